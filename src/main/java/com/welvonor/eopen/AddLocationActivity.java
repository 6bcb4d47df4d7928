/*
 * Lets the user pick a nearby place name and hands it back to the screen that launched this one.
 * initView starts a location fix through locate(), whose success passes the coordinates to
 * reverseGeoCode, which appends a city row and the nearby places to aroundPoiList and refreshes
 * AroundPoiAdapter. Tapping a row builds a name from the city row and the tapped row, returns it
 * with result code 1 on the launching intent, and finishes. The search bar opens
 * LocationSearchActivity only after mLocationBean holds a non-empty city.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.baiduMap.BaiduMapUtilByRacer;
import com.welvonor.eopen.bean.LocationBean;
import com.welvonor.eopen.widgets.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class AddLocationActivity extends BaseActivity {
	private MyApp myApp;
	private SharedPreferences sp;
	private String token;
	private String merchant_id;

	private LinearLayout search_LL;
	private View search_view;
	private View search_middle_LL;
	private View search_left_LL;
	private Handler mHandler;
	private LayoutInflater inflater;
	private View no_msg_rl;
	private View no_RL;
	private TextView no_text;
	private boolean isRefresh = false;
	private ListView local_list;
	private String load_str;
	boolean isLoading = false;
	boolean noMoreData = false;
	private static List<LocationBean> searchPoiList;
	private SwipeRefreshLayout swipe_ly;

	/**
	 * Backing list for AroundPoiAdapter; click handling assumes index 0 is the city row that
	 * reverseGeoCode adds first.
	 */
	private List<PoiInfo> aroundPoiList = new ArrayList<PoiInfo>();
	private AroundPoiAdapter mAroundPoiAdapter;

	private Dialog windowsBar;
	/**
	 * Set first from the location fix, then replaced by the geocode result; the search bar reads
	 * its city.
	 */
	private LocationBean mLocationBean;
	/**
	 * The launching intent, reused as the result intent so the chosen name goes back as an extra.
	 */
	Intent nameIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_local);

		// The inflater must exist before initView, since the footer and every list row are
		// inflated with it.
		inflater = LayoutInflater.from(this);
		mHandler = new Handler();
		nameIntent = getIntent();
		initView();

	}

	Intent intent = getIntent();

	public void initView() {
		locate();
		View left_RL = findViewById(R.id.left_RL);
		TextView top_tittle = (TextView) findViewById(R.id.top_tittle);
		top_tittle.setText("附近位置");
		left_RL.setOnClickListener(left);

		search_LL = (LinearLayout) findViewById(R.id.search_LL);
		search_view = getLayoutInflater().inflate(R.layout.search_view, null);
		search_middle_LL = search_view.findViewById(R.id.search_middle_LL);
		search_left_LL = search_view.findViewById(R.id.search_left_LL);
		search_left_LL.setVisibility(View.GONE);
		local_list = (ListView) findViewById(R.id.local_list);

		mAroundPoiAdapter = new AroundPoiAdapter();

		no_msg_rl = inflater.inflate(R.layout.no_msg_rl, null);
		no_RL = no_msg_rl.findViewById(R.id.no_RL);
		no_text = (TextView) no_msg_rl.findViewById(R.id.no_text);
		// The footer is added before setAdapter, which older Android ListView versions require.
		local_list.addFooterView(no_msg_rl);

		local_list.setAdapter(mAroundPoiAdapter);
		windowsBar = ProgressBarHelper.createWindowsBar(this);
		search_LL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The search screen is scoped to a city, so taps do nothing until a fix with a
				// city has arrived.
				if (mLocationBean != null
						&& StringUtils.isNotEmpty(mLocationBean.getCity())) {
					Intent intent = new Intent(AddLocationActivity.this,
							LocationSearchActivity.class);
					intent.putExtra("city", mLocationBean.getCity());
					startActivity(intent);
				}

			}
		});
	}

	View.OnClickListener left = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {

			AddLocationActivity.this.finish();
		}
	};

	public void locate() {
		// A successful fix is stored and its coordinates go on to reverseGeoCode; failure and
		// progress only print to standard output.
		BaiduMapUtilByRacer.locateByBaiduMap(this, 1000,
				new BaiduMapUtilByRacer.LocateListener() {

					@Override
					public void onLocateSucceed(LocationBean locationBean) {
						mLocationBean = locationBean;
						reverseGeoCode(new LatLng(locationBean.getLatitude(),
								locationBean.getLongitude()), false);
					}

					@Override
					public void onLocateFiled() {
						System.out.println("onLocateFiled");
					}

					@Override
					public void onLocating() {
						System.out.println("onLocating");
					}
				});
	}

	public void reverseGeoCode(LatLng ll, boolean isShowTextView) {
		BaiduMapUtilByRacer.getPoisByGeoCode(ll.latitude, ll.longitude,
				new BaiduMapUtilByRacer.GeoCodePoiListener() {

					@Override
					public void onGetSucceed(LocationBean locationBean,
							List<PoiInfo> poiList) {
						if (windowsBar != null && windowsBar.isShowing()) {
							windowsBar.dismiss();
						}
						// Replaces the fix from locate() with the geocoded bean, whose city
						// becomes the first row and the search scope.
						mLocationBean = (LocationBean) locationBean.clone();
						if (poiList != null) {
							// 首项为城市名，选中其他项时用作前缀
							PoiInfo pi1 = new PoiInfo();
							pi1.name = mLocationBean.getCity();
							pi1.address = "";
							aroundPoiList.add(pi1);
							aroundPoiList.addAll(poiList);
						} else {
							Toast.makeText(AddLocationActivity.this,
									"获取周边位置失败", Toast.LENGTH_SHORT).show();
						}
						// Runs on both branches, so the list redraws whether or not places were
						// added.
						mAroundPoiAdapter.notifyDataSetChanged();
					}

					@Override
					public void onGetFailed() {
						if (windowsBar != null && windowsBar.isShowing()) {
							windowsBar.dismiss();
						}
						Toast.makeText(AddLocationActivity.this, "获取周边位置失败",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	class ViewHolder {
		TextView name;
		TextView address;
		LinearLayout item;
	}

	class AroundPoiAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return aroundPoiList.size();
		}

		@Override
		public Object getItem(int position) {
			return aroundPoiList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are positions, so they are only stable while aroundPoiList keeps its order.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse the ViewHolder stored in the tag instead of looking the child
			// views up again.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.activity_add_local_item,
						null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.address = (TextView) convertView.findViewById(R.id.address);
				holder.item = (LinearLayout) convertView.findViewById(R.id.item_LL);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.name.setText(aroundPoiList.get(position).name);
			holder.address.setText(aroundPoiList.get(position).address);
			// The listener is set on every bind so that it captures the row's current position,
			// not the one from when the view was first created.
			holder.item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// For example, city "A" and place "B" give "A·B". Picking the city entry
					// itself gives just "A".
					String adresname=position==0?aroundPoiList.get(0).name:aroundPoiList.get(0).name+"·"+aroundPoiList.get(position).name;
					// If the chosen name is empty, nothing is returned and the screen stays open.
					if (StringUtils.isNotEmpty(adresname)) {
						Bundle bundle = new Bundle();
						bundle.putString("name", adresname);

						nameIntent.putExtras(bundle);
						// Result code 1 with the extra "name" is what the caller receives; the
						// screen closes right after.
						AddLocationActivity.this.setResult(1, nameIntent);
						AddLocationActivity.this.finish();
					}
				}
			});

			return convertView;
		}
	}

}
