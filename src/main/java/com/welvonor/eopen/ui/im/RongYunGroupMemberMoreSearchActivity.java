/*
 * Searches one group's members by text. The search button checks the input, stores the trimmed
 * text in searchString and calls refreshData. refreshData sends group_id and searchString to
 * MyNet.user_search and, on success, replaces getGroupMemberList with the parsed "data" array and
 * refreshes the adapter. GroupMemberMoreAdapter draws each member with an avatar and a nickname or
 * name, and a tap opens RongYunGroupMemberDetailActivity for that member. A no_msg_rl footer sits
 * under the results.
 */
package com.welvonor.eopen.ui.im;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.RongYunGroupMemberBean;
import com.welvonor.eopen.bean.RongYunQueryGroupMemberBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.view.CircleImageView;
import com.welvonor.eopen.widgets.SwipeRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索
 */
public class RongYunGroupMemberMoreSearchActivity extends BaseActivity {

	int pageIndex = 1;
	int pageNumber = 20;
	int totalResult;
	private boolean isRefresh = false;
	boolean isLoading = false;
	boolean noMoreData = false;
	private SwipeRefreshLayout swipe_ly;
	private ListView search_list, rongyunmember_list;
	private View no_msg_rl;
	private TextView no_text;
	private View no_RL;
	private View right_RL, left_RL;
	private SharedPreferences sp;
	private MyApp myApp;
	private String token;
	private String merchant_id;
	private TextView top_tittle;
	String group_id = "";
	RongYunGroupMemberBean rongYunGroupMemberBean;
	/**
	 * Starts empty, so the list shows no rows before the first search. Each successful search
	 * replaces it with a new list object.
	 */
	List<RongYunQueryGroupMemberBean> getGroupMemberList = new ArrayList<RongYunQueryGroupMemberBean>();
	/**
	 * initView replaces this instance. The one set on search_list is also the one refreshData
	 * notifies, because both go through this field.
	 */
	GroupMemberMoreAdapter adapter = new GroupMemberMoreAdapter();
	LayoutInflater inflater;
	EditText member_ET;
	private Boolean isClear = false;
	private View search_TV;
	private String searchString;
	private Dialog dialog;
	private EditText homepage_ET;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rongyungroupmembermore_search);

		inflater = LayoutInflater.from(this);
		Intent intent = getIntent();
		group_id = intent.getStringExtra("group_id");

		// 初始化数据
		myApp = (MyApp) getApplicationContext();
		sp = myApp.getMustElement();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();

		// Runs after group_id and the session values are set. The search click reads
		// group_id and searchString only when tapped.
		initView();

	}

	private void initView() {
		// 返回键
		View left_RL = findViewById(R.id.left_RL);
		left_RL.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		search_TV = findViewById(R.id.search_TV);
		member_ET = (EditText) findViewById(R.id.member_ET);

		swipe_ly = (SwipeRefreshLayout) findViewById(R.id.swipe_ly);
		// Inflated with no parent because it is added below the results as a list footer.
		no_msg_rl = inflater.inflate(R.layout.no_msg_rl, null);
		no_RL = no_msg_rl.findViewById(R.id.no_RL);
		no_text = (TextView) no_msg_rl.findViewById(R.id.no_text);

		search_list = (ListView) findViewById(R.id.search_list);
		// The footer is added before setAdapter, as older ListView versions require.
		search_list.addFooterView(no_msg_rl);

		adapter = new GroupMemberMoreAdapter();
		search_list.setAdapter(adapter);

		search_TV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 判断是否为空
				if (StringUtils.isEmpty(member_ET.getText().toString().trim())
						&& StringUtils.isEmpty(group_id)) {
					AlertHelper.create1BTAlert(
							RongYunGroupMemberMoreSearchActivity.this, "输入为空");
				} else {
					// The trimmed text is stored in a field because refreshData reads searchString
					// instead of taking it as a parameter.
					searchString = member_ET.getText().toString().trim();
					refreshData();
				}
			}
		});

	}

	/**
	 * Sends the current group_id and searchString. Network and data errors have empty handlers, so
	 * the previous results stay on screen.
	 */
	public void refreshData() {
		MyNet.Inst().user_search(this, token, merchant_id, group_id,
				searchString, new ApiCallback() {

					@Override
					public void onNetError(String msg) {

					}

					@Override
					public void onDataSuccess(final JSONObject json) {
						// The field now points to a new list. The adapter reads the field on every
						// call, so notifyDataSetChanged picks up the new rows.
						getGroupMemberList = JSON.parseArray(
								json.getString("data"),
								RongYunQueryGroupMemberBean.class);
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onDataError(JSONObject json) {

					}
				});
	}

	public class GroupMemberMoreAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return getGroupMemberList.size();
		}

		@Override
		public Object getItem(int position) {
			return getGroupMemberList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.activity_rongyungroupmembermore_item, null);
				viewHolder = new ViewHolder();
				viewHolder.tv_member_name = (TextView) convertView
						.findViewById(R.id.tv_member_name);
				viewHolder.cm_member_icon = (CircleImageView) convertView
						.findViewById(R.id.cm_member_icon);
				viewHolder.rl_member_item = (RelativeLayout) convertView
						.findViewById(R.id.rl_member_item);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			if (StringUtils.isNotEmpty(getGroupMemberList.get(position)
					.getLogo())) {
				ImageLoader.getInstance().displayImage(
						getGroupMemberList.get(position).getLogo(),
						viewHolder.cm_member_icon);
			} else {
				// The cancel, the clearing and the default background reset a recycled row.
				// Without them, another member's avatar could stay or arrive late on this row.
				ImageLoader.getInstance().cancelDisplayTask(viewHolder.cm_member_icon);
				viewHolder.cm_member_icon.setImageDrawable(null);
				viewHolder.cm_member_icon
						.setBackgroundResource(R.drawable.group_default_logo);
			}
			// The nickname is preferred, with the user_name shown when the nickname is empty.
			if (StringUtils.isNotEmpty(getGroupMemberList.get(position)
					.getUser_nick())) {
				viewHolder.tv_member_name.setText(getGroupMemberList.get(
						position).getUser_nick());
			} else {
				viewHolder.tv_member_name.setText(getGroupMemberList.get(
						position).getUser_name());
			}
			viewHolder.rl_member_item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// enter groupmemberdetail
					Intent intent = new Intent(
							RongYunGroupMemberMoreSearchActivity.this,
							RongYunGroupMemberDetailActivity.class);
					// Passes user_id and title as in the full member list. The detail screen
					// therefore shows the member's home page and chat by user_id, not by
					// SEARCH_USERID.
					intent.putExtra("user_id", getGroupMemberList
							.get(position).getUser_id());
					intent.putExtra("title", getGroupMemberList
							.get(position).getUser_name());
					startActivity(intent);
				}
			});
			return convertView;
		}

		class ViewHolder {
			TextView tv_member_name;
			CircleImageView cm_member_icon;
			RelativeLayout rl_member_item;
		}

	}

}
