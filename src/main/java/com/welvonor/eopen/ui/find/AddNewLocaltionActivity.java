/*
 * Shows nearby places for the device's last known location and returns the one the user taps.
 * onCreate reads the token and merchant id from MyApp and keeps the launching intent. initView
 * then builds the list, picks the best enabled location provider and, if a cached fix exists,
 * formats it as "lat,lng" and calls getLocalList. getLocalList sends that string through MyNet. On
 * success it appends parsed GeoLocationBean rows to aroundPoiList, stores the city and refreshes
 * AroundPoiAdapter. Tapping a row sends "addr·name" back under "name" with result code 1. The
 * search bar opens LocationSearchNewActivity with the stored city.
 */
package com.welvonor.eopen.ui.find;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.MainActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.GeoLocationBean;
import com.welvonor.eopen.bean.LocationBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.widgets.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 地理位置列表
 * 
 */
public class AddNewLocaltionActivity extends BaseActivity implements LocationListener {

	/**
	 * Takes MainActivity's simple name, so any log tag here reads as MainActivity.
	 */
	private static final String TAG = MainActivity.class.getSimpleName();

	private Context context;

	private LayoutInflater inflater;

	private LocationManager locationManager;

	private String provider;// 位置提供器

	private double latitude = 0.0;

	private double longitude = 0.0;

	private LinearLayout search_LL;

	private ListView local_list;

	private AroundPoiAdapter mAroundPoiAdapter;

	private View no_msg_rl;

	private View no_RL, search_view, search_middle_LL,
			search_left_LL;

	private TextView no_text;

	/**
	 * Holds "latitude,longitude" from the last fix; it stays empty when there is no fix, and then
	 * getLocalList is never called.
	 */
	private String localtion = "";

	private boolean isRefresh = false;

	/**
	 * The city from the last successful response; it is empty until then and is passed to the
	 * search screen as it is.
	 */
	private String cityString = "";

	private String load_str;

	/**
	 * The launching intent, reused as the result intent, so its existing extras go back together
	 * with the chosen name.
	 */
	Intent nameIntent;

	private static List<LocationBean> searchPoiList;

	/**
	 * Backing list for the adapter; responses are only appended to it, so each successful
	 * getLocalList call adds rows.
	 */
	private List<GeoLocationBean> aroundPoiList = new ArrayList<GeoLocationBean>();

	private Location location;

	private MyApp myApp;

	private Dialog windowsBar;

	private String token, merchant_id;

	private SwipeRefreshLayout swipe_ly;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_local);
		context = this;
		inflater = LayoutInflater.from(context);
		myApp = (MyApp) getApplicationContext();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		nameIntent = getIntent();
		// Must be set before initView runs, because initView asks it for a provider and the last
		// fix; without it that call would throw a NullPointerException.
		locationManager = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
		// 初始化组件
		initView();

	}

	public void initView() {
		// 通用头部
		View left_RL=findViewById(R.id.left_RL);
		TextView top_tittle=(TextView)findViewById(R.id.top_tittle);
		top_tittle.setText("附近位置");
		left_RL.setOnClickListener(left);
		search_LL = (LinearLayout) findViewById(R.id.search_LL);
		search_view = getLayoutInflater().inflate(R.layout.search_view, null);
		search_middle_LL = (View) search_view
				.findViewById(R.id.search_middle_LL);
		search_left_LL = search_view.findViewById(R.id.search_left_LL);
		search_left_LL.setVisibility(View.GONE);
		local_list = (ListView) findViewById(R.id.local_list);
		mAroundPoiAdapter = new AroundPoiAdapter();
		no_msg_rl = inflater.inflate(R.layout.no_msg_rl, null);
		no_RL = no_msg_rl.findViewById(R.id.no_RL);
		no_text = (TextView) no_msg_rl.findViewById(R.id.no_text);
		// The footer is added before setAdapter, which older Android versions require for
		// addFooterView.
		local_list.addFooterView(no_msg_rl);
		local_list.setAdapter(mAroundPoiAdapter);
		/** 搜索框的点击事件 **/
		search_LL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddNewLocaltionActivity.this,
						LocationSearchNewActivity.class);
				intent.putExtra("cityString", cityString);
				startActivity(intent);
			}
		});

		

		/** 设置要使用的地理位置信息提供器 **/
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);// 较高的精度
		criteria.setAltitudeRequired(true);// 返回海拔信息
		criteria.setBearingRequired(true);// 返回方向信息
		criteria.setCostAllowed(true);// 允许产生费用
		criteria.setPowerRequirement(Criteria.POWER_LOW);// 较低的电量消耗
		provider = locationManager.getBestProvider(criteria, true);// 获得最合适的已启用定位提供者
		// getBestProvider returns null when no enabled provider matches; getLastKnownLocation can
		// also return null when no fix is cached.
		location = provider != null ? locationManager.getLastKnownLocation(provider) : null;
		if (location != null) {
			// These locals shadow the fields, so only localtion carries the coordinates on; for
			// example 31.2 and 121.5 become "31.2,121.5".
			double latitude = location.getLatitude();
			double longitude = location.getLongitude();
			localtion = latitude + "," + longitude;
			getLocalList();
		} else {
			// With no fix, only the alert shows: no request is sent and the list stays empty apart
			// from the footer.
			AlertHelper.create1BTAlert(this, "获取地理位置失败!");
		}
	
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
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.activity_add_local_item, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.address = (TextView) convertView
						.findViewById(R.id.address);
				holder.item = (LinearLayout) convertView
						.findViewById(R.id.item_LL);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.name.setText(aroundPoiList.get(position).getName());
			holder.address.setText(aroundPoiList.get(position).getAddr());
			// The listener is reattached on every bind, so a recycled row uses its current
			// position and not the one it was first inflated for.
			holder.item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// For example, addr "Main St" and name "Cafe" give "Main St·Cafe".
					String localString = aroundPoiList.get(position).getAddr()
							+ "·" + aroundPoiList.get(position).getName();
					if (StringUtils.isNotEmpty(localString)) {
						Bundle bundle = new Bundle();
						bundle.putString("name", localString);
						nameIntent.putExtras(bundle);
						// Result code 1 together with the "name" extra is how the caller gets the
						// chosen place.
						setResult(1, nameIntent);
						AddNewLocaltionActivity.this.finish();
					}

				}
			});
			return convertView;
		}

		class ViewHolder {
			TextView name, address;
			LinearLayout item;
		}
	}

	View.OnClickListener left = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Finishes without setResult, so the caller gets the default RESULT_CANCELED and no
			// name.
			AddNewLocaltionActivity.this.finish();
		}
	};

	// 获得附近地址列表
	public void getLocalList() {
		// A new progress dialog is made for each call; every callback dismisses it only if it
		// exists and is still showing.
		windowsBar = null;
		windowsBar = ProgressBarHelper.createWindowsBar(this);
		MyNet.Inst().getLocalList(this, token, merchant_id, localtion,
				new ApiCallback() {

					@Override
					public void onNetError(String msg) {
						// A network error only closes the dialog; no message is shown and the list
						// stays as it was.
						if (windowsBar != null && windowsBar.isShowing()) {
							windowsBar.dismiss();
						}

					}

					@Override
					public void onDataSuccess(JSONObject jo) {
						// The response is read as data.list (a JSON array of GeoLocationBean) and
						// data.city; any parse failure is silently ignored after the dialog is
						// dismissed.
						try {
							if (windowsBar != null && windowsBar.isShowing()) {
								windowsBar.dismiss();
							}
							aroundPoiList.addAll(JSON.parseArray(jo
									.getJSONObject("data").getString("list"),
									GeoLocationBean.class));
							cityString = jo.getJSONObject("data").getString(
									"city");
							mAroundPoiAdapter.notifyDataSetChanged();

						} catch (Exception e) {
						}
					}

					@Override
					public void onDataError(JSONObject jo) {
						if (windowsBar != null && windowsBar.isShowing()) {
							windowsBar.dismiss();
						}
						// A server-side error shows a single-button "no results" alert.
						AlertHelper
								.create1BTAlert(AddNewLocaltionActivity.this,
										"无结果");

					}
				});
	}

	/**
	 * Left empty: initView reads only the last known fix and requests no updates, so a change in
	 * position never refreshes the list.
	 */
	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

}
