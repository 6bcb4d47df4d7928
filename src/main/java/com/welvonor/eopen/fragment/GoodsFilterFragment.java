/*
 * Shows suppliers, each with its own nested brand list, for the merchant and goods type passed to
 * setData, and lets the user pick one as a filter. setData stores both values and calls
 * refreshData, which resets the paging flags, starts a new LatestRequest round and sends the
 * request. The callback then fills filter_list and notifies FilterAdapter. Tapping a supplier row
 * asks the hosting GoodsManageActivity to open its right-hand menu and filter by that supplier.
 * The touch and gesture listener methods consume nothing and return false.
 */
package com.welvonor.eopen.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.GoodsManageActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.adapter.BandAdapter;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.FilterSupplierBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.callback.LatestRequest;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.view.MyListView;

import java.util.ArrayList;
import java.util.List;

public class GoodsFilterFragment extends Fragment implements View.OnTouchListener,
		GestureDetector.OnGestureListener {
	private View view;
	private ListView listView;
	private MyApp myApp;
	private SharedPreferences sp;
	private String token;
	private LayoutInflater inflater;
	private FilterAdapter adapter;
	private GestureDetector mGestureDetector;
	int pageIndex = 1;// 页码
	int pageNumber = 20;// 每页多少条 默认为 20
	private Boolean isClear = false;
	boolean isLoading = false;// true 正在加载中 false
							// 没有加载或者已经加载完成，这是为了防止多次重复加载一次数据
	boolean noMoreData = false;// 没有更多数据了
	private boolean isRefresh = false;
	private final LatestRequest latest = new LatestRequest();// 只传递最新一次refreshData的回复
	private ProgressBar pb;
	private String merchant_id;
	private int goods_t;
	private int totalResult;
	private GoodsManageActivity parentActivity;
	
	/* 过滤供应商信息 */
	private List<FilterSupplierBean> filter_list = new ArrayList<FilterSupplierBean>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The cast throws ClassCastException if this fragment is hosted by any activity other than
		// GoodsManageActivity.
		parentActivity = (GoodsManageActivity)getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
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
	 * Call only after onCreateView has run, because refreshData calls pb.setVisibility and pb is
	 * null until then.
	 */
	public void setData(String merchant_id,int goods_t) {
		this.merchant_id = merchant_id;
		this.goods_t = goods_t;
		refreshData();
	}
	
	

	private void loadingData() {
		// The page argument is the fixed string "0", so pageIndex and pageNumber never reach the
		// request.
		MyNet.Inst().Supplierbrands(getActivity(), token, merchant_id, goods_t,"0", latest.only(callback));
	}

	/**
	 * Shows the progress bar and resets all paging state before the request goes out, so the next
	 * successful reply starts the list over.
	 */
	private void refreshData() {
		pb.setVisibility(View.VISIBLE);
		// With isClear set, the next successful reply clears filter_list before adding its items,
		// instead of appending to them.
		isClear = true;
		totalResult = 0;
		pageIndex = 1;
		pageNumber = 20;
		isLoading = false;
		noMoreData = false;
		// next() runs before loadingData wraps the callback with latest.only, so this request
		// belongs to the new round.
		latest.next();
		loadingData();
	}
	ApiCallback callback = new ApiCallback() {

		@Override
		public void onNetError(String data) {
			// Resets isLoading and hides the spinner; the list keeps whatever it showed before.
			isLoading = false;
			pb.setVisibility(View.GONE);
		}

		@Override
		public void onDataSuccess(JSONObject data) {
			try {
				// Only the response to the latest refreshData replaces the list; later ones append.
				if (isClear) {
					// Clearing happens before parsing, so if parsing then throws, the list is left
					// empty and isClear stays true.
					filter_list.clear();
				}
				filter_list.addAll(JSON.parseArray(
						data.getString("data"),
						FilterSupplierBean.class));

				adapter.notifyDataSetChanged();
				pb.setVisibility(View.GONE);
				isClear = false;
				
				// Because && binds tighter than ||, this reads as: empty list, or first page with
				// totalResult below or equal to pageNumber, or all results loaded. After a
				// refresh, totalResult is 0, pageIndex is 1 and pageNumber is 20, so 0 < 20 sets
				// noMoreData to true.
				if (filter_list.size() == 0 || pageIndex == 1
						&& totalResult < pageNumber || pageIndex == 1
						&& totalResult == pageNumber || filter_list.size() == totalResult) {
					noMoreData = true;
				}
				isLoading = false;
				// Incremented only after a successful parse, so a failed reply leaves the page
				// number unchanged.
				pageIndex++;
			} catch (Exception e) {
				Log.e("GoodsFilterFragment", "parse supplier data failed", e);
				adapter.notifyDataSetChanged();
				pb.setVisibility(View.GONE);
				isLoading = false;
			}
		}

		@Override
		public void onDataError(JSONObject data) {
			// Only isLoading is reset here, so the progress bar keeps its current visibility.
			isLoading = false;
		}
	};

	/**
	 * Reads filter_list directly, so every change to that list must be followed by
	 * notifyDataSetChanged, as the callback does.
	 */
	class FilterAdapter extends BaseAdapter {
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

		class ViewHolder {
			TextView supplier_text;
			MyListView band_list;
			View item;
		}
		
		private void fillHolder(ViewHolder holder, View convertView) {
			holder.supplier_text = (TextView) convertView.findViewById(R.id.supplier_text);
			holder.band_list = (MyListView) convertView.findViewById(R.id.band_list);
			holder.item = convertView.findViewById(R.id.item);
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.filter_supplier_item, null);
				holder = new ViewHolder();
				fillHolder(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.supplier_text.setText(filter_list.get(position).getSupplier_name());
			
			// A new BandAdapter is built on every bind, so a recycled row never keeps the brand
			// list of the supplier it showed before.
			holder.band_list.setAdapter(new BandAdapter(getActivity(),position,filter_list.get(position).getSupplier_id(),filter_list.get(position).getList(),parentActivity));
			
			// The listener is set again on each bind so that the captured position matches the
			// row's current supplier once convertView is reused.
			holder.item.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// The right menu is opened and the filter applied only when the activity's
					// mSlidingMenu exists; otherwise the tap does nothing.
					if(parentActivity.mSlidingMenu!=null){
						parentActivity.showRight();
						
						parentActivity.filterSupplier(filter_list.get(position).getSupplier_id());
					}
				}
			});
			
			return convertView;

		}
	}

	/**
	 * Returning false leaves the touch unconsumed, so it still reaches the view's normal handling.
	 */
	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		return false;
	}

	@Override
	public boolean onDown(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent arg0) {
	}

	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent arg0) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		return false;
	}

}
