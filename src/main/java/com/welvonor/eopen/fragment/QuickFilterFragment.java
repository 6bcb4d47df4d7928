/*
 * Lists suppliers, each with its own nested brand list, inside the QuickBuyActivity that hosts the
 * fragment, and lets a tap on a supplier filter that activity by supplier. The host must call
 * setData with a merchant id after onCreateView has run, because refreshData shows the progress
 * bar found there. It then requests the supplier brands once through the shared callback, which
 * fills filter_list and redraws the adapter. Tapping a row opens the host's right-hand menu and
 * passes the supplier id to filterSupplier.
 */
package com.welvonor.eopen.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.R;
import com.welvonor.eopen.adapter.QuickBandAdapter;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.FilterBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.ui.shop.product.QuickBuyActivity;
import com.welvonor.eopen.view.MyListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 按供应商筛选品牌
 *
 */

public class QuickFilterFragment extends Fragment {

	private FilterAdapter adapter;
	private ListView listView;
	private ProgressBar pb;
	private LayoutInflater inflater;
	private MyApp myApp;
	private SharedPreferences sp;
	private String token;
	private View view;

	private int totalResult;
	int pageIndex = 1;
	int pageNumber = 20;
	private String merchant_id;
	private Boolean isClear = false;
	boolean isLoading = false;
	boolean noMoreData = false;
	private List<FilterBean> filter_list = new ArrayList<FilterBean>();
	private boolean isRefresh = false;
	/**
	 * The host activity, cast in onCreate; the fragment must be attached to a QuickBuyActivity or
	 * the cast fails.
	 */
	private QuickBuyActivity parentActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parentActivity = (QuickBuyActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_filter, null);
		myApp = (MyApp) getActivity().getApplicationContext();
		sp = myApp.getMustElement();
		token = myApp.getToken();
		this.inflater = inflater;
		pb = (ProgressBar) view.findViewById(R.id.pb);
		listView = (ListView) view.findViewById(R.id.listview);
		adapter = new FilterAdapter();
		listView.setAdapter(adapter);
		return view;
	}

	/**
	 * 设置商户并刷新数据
	 */
	public void setData(String merchant_id) {
		this.merchant_id = merchant_id;
		refreshData();
	}

	/**
	 * 读取数据
	 */

	private void loadingData() {

		// Requests the brand data for the current merchant with fixed arguments; pageIndex and
		// pageNumber are not sent.
		MyNet.Inst().Supplierbrands(getActivity(), token, merchant_id, 1, "0", callback);

	}

	/**
	 * 重置分页并重新加载
	 */

	private void refreshData() {
		// Shows the progress bar and resets paging. isClear makes the next response replace the
		// current supplier rows.
		pb.setVisibility(View.VISIBLE);
		isClear = true;
		totalResult = 0;
		pageIndex = 1;
		pageNumber = 20;
		isLoading = false;
		noMoreData = false;
		loadingData();

	}

	ApiCallback callback = new ApiCallback() {
		// On a network error the progress bar is hidden and loading may start again.
		@Override
		public void onNetError(String data) {
			isLoading = false;
			pb.setVisibility(View.GONE);
		}

		@Override
		public void onDataSuccess(JSONObject data) {
			// On a parse or UI error the list view is refreshed, the progress bar is hidden and
			// isLoading is reset. pageIndex is left as it was.
			try {
				if (isClear) {
					filter_list.clear();
				}

				// The response's data field is a JSON array, parsed straight into FilterBean rows.
				filter_list.addAll(JSON.parseArray(data.getString("data"), FilterBean.class));
				
				adapter.notifyDataSetChanged();
				pb.setVisibility(View.GONE);

				isClear = false;

				// totalResult stays 0 because no total is read from the response. On page 1 the
				// test 0 < 20 holds, so noMoreData is set after the first response.
				if ((filter_list.size() == 0) || pageIndex == 1 && totalResult < pageNumber || pageIndex == 1 && totalResult == pageNumber
						|| (filter_list.size() == totalResult)) {
					noMoreData = true;

				}

				isLoading = false;
				pageIndex++;
			} catch (Exception e) {
				e.printStackTrace();
				isClear = false;
				isLoading = false;
				adapter.notifyDataSetChanged();
				pb.setVisibility(View.GONE);
			}
		}

		@Override
		public void onDataError(JSONObject data) {
			isLoading = false;

		}

	};

	class FilterAdapter extends BaseAdapter {

		class ViewHolder {
			MyListView band_list;
			View item;
			TextView supplier_text;
		}

		@Override
		public int getCount() {

			return filter_list.size();
		}

		@Override
		public Object getItem(int position) {

			return filter_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private void fillHolder(ViewHolder h, View v) {
			h.supplier_text = (TextView) v.findViewById(R.id.supplier_text);
			h.band_list = (MyListView) v.findViewById(R.id.band_list);
			h.item = v.findViewById(R.id.item);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.filter_supplier_item, null);
				holder = new ViewHolder();
				// Views are looked up once per inflated row, and recycled rows get them back from
				// the tag.
				fillHolder(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.supplier_text.setText(filter_list.get(position).getSupplier_name());

			// A new QuickBandAdapter is built on every bind from the row's position, supplier id
			// and brand list, with the host activity passed on.
			holder.band_list
					.setAdapter(new QuickBandAdapter(getActivity(), position, filter_list.get(position).getSupplier_id(), filter_list.get(position)
							.getList(), parentActivity));

			holder.item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The tap does nothing until the host's sliding menu exists. After that it
					// opens the right menu and filters by this supplier.
					if (parentActivity.mSlidingMenu != null) {

						parentActivity.showRight();

						parentActivity.filterSupplier(filter_list.get(position).getSupplier_id());
					}
				}
			});
			return convertView;
		}
	}
}
