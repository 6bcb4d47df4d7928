/*
 * Searches places by keyword within the city passed in the intent and lists the results; picking
 * one opens AddStoryActivity with a city-and-place string. Results live in the static
 * searchPoiList, which onCreate clears so rows from an earlier instance do not show. The search
 * button shows a progress dialog and calls getPoiByPoiSearch, whose listener fills the list and
 * refreshes SearchPoiAdapter. A footer view is also added below the list rows.
 */
package com.welvonor.eopen;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.search.poi.PoiResult;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.baiduMap.BaiduMapUtilByRacer;
import com.welvonor.eopen.bean.LocationBean;
import com.welvonor.eopen.widgets.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import com.welvonor.eopen.ui.find.AddStoryActivity;

public class LocationSearchActivity extends BaseActivity {
	private EditText local_ET;
	private TextView search_TV;
	private LayoutInflater inflater;
	/**
	 * Being static, the list is shared by every instance of this activity and outlives each one;
	 * the adapter reads it directly.
	 */
	private static List<LocationBean> searchPoiList = new ArrayList<LocationBean>();
	private View no_msg_rl, no_RL, search_view, search_left_LL,
			search_middle_LL;
	private ListView local_list;
	private TextView no_text;
	private SearchPoiAdapter searchPoiAdapter;
	private SwipeRefreshLayout swipe_ly;
	private Handler mHandler;
	private boolean isRefresh = false;
	boolean isLoading = false;
	boolean noMoreData = false;
	private MyApp myApp;
	private String merchant_id;
	private String token;
	private String load_str;
	private Dialog windowsBar;
	/**
	 * It starts false, so the first successful search appends to the list that onCreate emptied.
	 * Every later successful search replaces the previous results.
	 */
	private Boolean isClear = false;// 是否清除已有的搜索结果
	private String cityString;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_locationsearch);
		inflater = LayoutInflater.from(this);
		cityString = getIntent().getStringExtra("city");
		searchPoiList.clear();
		initView();
	}

	public void initView() {
		View left_RL = findViewById(R.id.left_RL);
		left_RL.setOnClickListener(left);
		local_ET = (EditText) findViewById(R.id.local_ET);
		local_list = (ListView) findViewById(R.id.local_list);
		search_TV = (TextView) findViewById(R.id.search_TV);
		no_msg_rl = inflater.inflate(R.layout.no_msg_rl, null);
		no_RL = no_msg_rl.findViewById(R.id.no_RL);
		no_text = (TextView) no_msg_rl.findViewById(R.id.no_text);
		searchPoiAdapter = new SearchPoiAdapter();

		// ListView on older Android versions accepts a footer only before setAdapter, so this
		// order matters.
		local_list.addFooterView(no_msg_rl);
		local_list.setAdapter(searchPoiAdapter);
		search_TV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				windowsBar = null;
				windowsBar = ProgressBarHelper.createWindowsBar(LocationSearchActivity.this);
				getPoiByPoiSearch(cityString);
			}
		});
	}

	public void getPoiByPoiSearch(String cityString) {
		// The keyword is trimmed first, so input of only spaces counts as empty and shows the
		// alert instead of searching. The same trimmed text is what gets searched.
		if (StringUtils.isNotEmpty(local_ET.getText().toString().trim())) {
			BaiduMapUtilByRacer.getPoiByPoiSearch(cityString, local_ET
					.getText().toString().trim(), 20,
					new BaiduMapUtilByRacer.PoiSearchListener() {

						@Override
						public void onGetSucceed(List<LocationBean> poiList,
								PoiResult res) {
							if (windowsBar != null && windowsBar.isShowing()) {
								windowsBar.dismiss();
							}
							if (isClear) {
								searchPoiList.clear();
							}
							// A null result adds nothing. If the list is then empty, as after a
							// first search with no hits, the user sees the no-results alert, and
							// the adapter is refreshed either way.
							if (poiList != null)
								searchPoiList.addAll(poiList);
							if (searchPoiList.size() == 0)
								AlertHelper.create1BTAlert(LocationSearchActivity.this, "搜索无结果");
							searchPoiAdapter.notifyDataSetChanged();
							isClear = true;
						}

						@Override
						public void onGetFailed() {
							if (windowsBar != null && windowsBar.isShowing()) {
								windowsBar.dismiss();
							}
							System.out
									.println("搜索附近位置失败");
							AlertHelper.create1BTAlert(LocationSearchActivity.this, "搜索无结果");
						}

					});
		} else {
			AlertHelper.create1BTAlert(LocationSearchActivity.this, "请输入关键字");
		}

	}

	class SearchPoiAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return searchPoiList.size();
		}

		@Override
		public Object getItem(int position) {
			return searchPoiList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.activity_add_local_item,
						null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.address = (TextView) convertView
						.findViewById(R.id.address);
				holder.item_LL = (LinearLayout) convertView
						.findViewById(R.id.item_LL);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Both texts are set on every call because rows are recycled.
			holder.name.setText(searchPoiList.get(position).getLocName());
			holder.address.setText(searchPoiList.get(position).getAddStr());
			holder.item_LL.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(LocationSearchActivity.this,
							AddStoryActivity.class);
					// The extra joins the result's city field and its location name with a middle
					// dot; for example, city A and place B give "A·B". This activity then
					// finishes, so going back skips the search screen.
					String localString = searchPoiList.get(
							position).city
							+ "·" + searchPoiList.get(position).getLocName();
					intent.putExtra("localString", localString);
					startActivity(intent);
					finish();
				}
			});
			return convertView;
		}

		class ViewHolder {
			TextView name;
			TextView address;
			LinearLayout item_LL;
		}
	}

	View.OnClickListener left = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			finish();
		}
	};

}
