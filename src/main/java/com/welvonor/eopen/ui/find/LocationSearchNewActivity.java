/*
 * Lets the user search places by keyword within a city handed over in the intent, then passes the
 * picked place to AddStoryActivity. onCreate reads the token and merchant id from the application
 * and cityString from the intent, and initView sets up the list, its footer view and the search
 * button. Each search tap creates a progress dialog and calls getLocalQuery, which checks the
 * trimmed keyword, sends it with the city and fills searchPoiList from the reply's "data" array.
 * Tapping a row starts AddStoryActivity with a combined "city·name" string and finishes this
 * screen.
 */
package com.welvonor.eopen.ui.find;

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

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.SearchLocalBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.widgets.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索位置
 */
public class LocationSearchNewActivity extends BaseActivity {

	private MyApp myApp;
	private SwipeRefreshLayout swipe_ly;
	private boolean isRefresh = false;
	private LayoutInflater inflater;
	private ListView local_list;
	private Handler mHandler;
	boolean isLoading = false;
	boolean noMoreData = false;
	private SharedPreferences sp;
	private EditText local_ET;
	private TextView search_TV;
	private View search_left_LL;
	private View search_middle_LL;
	private Dialog windowsBar;
	private String token;
	private View search_view;
	private String merchant_id;
	private Boolean isClear = false;
	/**
	 * Rows shown by SearchPoiAdapter; its whole content is swapped on each successful search.
	 */
	private List<SearchLocalBean> searchPoiList = new ArrayList<SearchLocalBean>();
	private SearchPoiAdapter searchPoiAdapter;
	private String load_str;
	private View no_msg_rl;
	private View no_RL;
	private TextView no_text;
	/**
	 * getStringExtra returns null when the extra is absent, and that null then replaces this empty
	 * default before being sent with each search.
	 */
	private String cityString = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_locationsearch);
		inflater = LayoutInflater.from(this);
		myApp = (MyApp) getApplicationContext();
		sp = myApp.getMustElement();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		cityString = getIntent().getStringExtra("cityString");
		initView();
	}

	public void initView() {

		View left_RL = findViewById(R.id.left_RL);
		left_RL.setOnClickListener(left);

		local_ET = (EditText) findViewById(R.id.local_ET);
		local_list = (ListView) findViewById(R.id.local_list);
		search_TV = (TextView) findViewById(R.id.search_TV);
		// Inflated with no parent and added as a list footer; it is added before setAdapter, the
		// order older ListView versions require for footers.
		no_msg_rl = inflater.inflate(R.layout.no_msg_rl, null);
		no_RL = no_msg_rl.findViewById(R.id.no_RL);
		no_text = (TextView) no_msg_rl.findViewById(R.id.no_text);
		searchPoiAdapter = new SearchPoiAdapter();
		local_list.addFooterView(no_msg_rl);
		local_list.setAdapter(searchPoiAdapter);
		search_TV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				windowsBar = null;
				// A new progress bar is created on each tap. Every search callback dismisses it,
				// and a blank keyword dismisses it before showing the prompt.
				windowsBar = ProgressBarHelper
						.createWindowsBar(LocationSearchNewActivity.this);
				getLocalQuery(cityString);
			}

		});

	}

	public void getLocalQuery(String cityString) {
		// The keyword is trimmed, so input of only spaces counts as empty and leads to the prompt
		// instead of a request; the same trimmed text is what gets sent.
		if (StringUtils.isNotEmpty(local_ET.getText().toString().trim())) {
			MyNet.Inst().getLocalQuery(LocationSearchNewActivity.this, token,
					merchant_id, local_ET.getText().toString().trim(),
					cityString, new ApiCallback() {

						// A network failure only dismisses the dialog: no alert, and the previous
						// rows stay on screen.
						@Override
						public void onNetError(String data) {
							if (windowsBar != null && windowsBar.isShowing()) {
								windowsBar.dismiss();
							}
						}

						@Override
						public void onDataSuccess(JSONObject data) {
							if (windowsBar != null && windowsBar.isShowing()) {
								windowsBar.dismiss();
							}
							// Earlier results are cleared, so each new search replaces the rows shown.
							searchPoiList.clear();
							// The "data" field is parsed as an array of SearchLocalBean, one row
							// per element.
							searchPoiList.addAll(JSON.parseArray(
									data.getString("data"),
									SearchLocalBean.class));
							searchPoiAdapter.notifyDataSetChanged();
						}

						@Override
						public void onDataError(JSONObject data) {
							if (windowsBar != null && windowsBar.isShowing()) {
								windowsBar.dismiss();
							}
							AlertHelper.create1BTAlert(
									LocationSearchNewActivity.this,
									data.getString("msg"));
						}
					});
		} else {
			if (windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
			AlertHelper.create1BTAlert(LocationSearchNewActivity.this, "请输入关键字");
		}
	}

	/**
	 * Adapter over searchPoiList; each bind reads the row's bean directly from that list.
	 */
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

			ViewHolder holder = null;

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
			// The view with id name shows getCity and the view with id address shows getName, as
			// set here.
			holder.name.setText(searchPoiList.get(position).getCity());
			holder.address.setText(searchPoiList.get(position).getName());
			// Set on every bind so a recycled row opens the place at its current position.
			holder.item_LL.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(LocationSearchNewActivity.this,
							AddStoryActivity.class);
					// Joins city and name with a middle dot; for example city "A" and name "B"
					// give the extra "A·B".
					intent.putExtra(
							"localString",
							searchPoiList.get(position).getCity()
									+ "·"
									+ searchPoiList.get(position).getName());
					startActivity(intent);
					// Finishing after the start keeps this search screen off the back stack behind
					// AddStoryActivity.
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

	/**
	 * Back button handler that closes the screen.
	 */
	View.OnClickListener left = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

}
