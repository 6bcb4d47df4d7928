/*
 * Shows the group members passed in through the launching intent as a checkable list and sends the
 * checked members' user ids to the server for removal from the group. The list wait_check holds
 * one flag per member at the same index as getGroupMemberList, and the adapter rows, the
 * select-all toggle and the delete button all read and rewrite it. The delete button joins the
 * checked user ids into one comma-separated string for deleGroup. On success deleGroup sends a
 * group refresh broadcast and closes the screen.
 */
package com.welvonor.eopen.ui.im;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.RongYunQueryGroupMemberBean;
import com.welvonor.eopen.bean.ShopBandBean;
import com.welvonor.eopen.broadcast.BroadcastDefine;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 融云群成员删除界面
 */
public class RongYunGroupChatDeleActivity extends BaseActivity {
	private View search_view;
	private TextView supplys_num;
	private TextView supply_name;
	private String title;
	private String merchant_id;
	private ImageView all_check;
	private View bootom_LL, add_LL; // 底部布局(删除)
	private ListView rongyunmemberdele_list; // 群成员列表
	private LayoutInflater inflater; // 布局装载器
	/**
	 * One flag per member, index-aligned with getGroupMemberList; a row's tick state and the
	 * selected count are both derived from it.
	 */
	private List<Boolean> wait_check = new ArrayList<Boolean>();
	private View search_left_LL, search_middle_LL;
	/**
	 * Reused buffer for building the comma-separated id string; it is reset before each delete
	 * request.
	 */
	StringBuffer sb = new StringBuffer();
	private String user_ids = "";
	private List<RongYunQueryGroupMemberBean> getGroupMemberList = new ArrayList<RongYunQueryGroupMemberBean>();
	private Dialog dialog = null;
	private Boolean is_needRefresh = false;
	private ShopBandBean bandBean;
	private SharedPreferences sp;
	private MyApp myApp;
	private String token;
	int i = 0;
	private String supplier_id;
	private String group_idString;
	double defaultdate;
	double low;
	double max;
	View parentView;
	private Boolean isSeek = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rongyun_groupdelete);
		Intent intent = getIntent();
		// The member list and group id come only from the launching intent; nothing in this class
		// fetches them.
		getGroupMemberList = (List<RongYunQueryGroupMemberBean>) intent.getSerializableExtra("groupMemberList");
		group_idString = intent.getStringExtra("group_id");
		myApp = (MyApp) getApplicationContext();
		sp = myApp.getMustElement();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		inflater = LayoutInflater.from(this);

		initView();

		// The adapter and the flags are only set up when at least one member was passed in, so
		// wait_check has exactly as many entries as the list.
		if (getGroupMemberList != null && getGroupMemberList.size() > 0) {
			rongyunmemberdele_list = (ListView) findViewById(R.id.rongyunmemberdele_list);
			// Adding the search row as a header does not shift adapter positions: getView still
			// receives data indexes, so wait_check.get(position) lines up with the member at that
			// index.
			rongyunmemberdele_list.addHeaderView(search_view);
			deleAdapter = new DeleAdapter();
			rongyunmemberdele_list.setAdapter(deleAdapter);
			deleAdapter.notifyDataSetChanged();
			for (int i = 0; i < getGroupMemberList.size(); i++) {
				wait_check.add(false);
			}
		}
	}

	public void initView() {
		TextView top_tittle = (TextView) this.findViewById(R.id.top_tittle);
		final TextView right_text = (TextView) this.findViewById(R.id.right_text);
		View left_RL = this.findViewById(R.id.left_RL);
		top_tittle.setText("删除群成员");

		left_RL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		search_view = getLayoutInflater().inflate(R.layout.search_view, null);
		search_middle_LL = search_view.findViewById(R.id.search_middle_LL);
		search_left_LL = search_view.findViewById(R.id.search_left_LL);
		search_left_LL.setVisibility(View.GONE);

		// Tapping the search box opens a separate search screen for the same group id rather than
		// filtering this list.
		search_middle_LL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(RongYunGroupChatDeleActivity.this, RongYunGroupChatDeleSearchActivity.class);
				intent.putExtra("group_id", group_idString);
				startActivity(intent);
			}

		});

		bootom_LL = this.findViewById(R.id.bootom_LL);
		add_LL = this.findViewById(R.id.add_LL);
		supply_name = (TextView) findViewById(R.id.supplys_name);
		supplys_num = (TextView) this.findViewById(R.id.supplys_num);
		all_check = (ImageView) this.findViewById(R.id.all_check);
		add_LL.setOnClickListener(addOnClick);
		all_check.setOnClickListener(all_checkOnClick);
		supply_name.setText(title);

	}

	View.OnClickListener addOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View arg0)      {
			// 只统计已勾选的成员数量
			int checkedCount = 0;
			for (Boolean checked : wait_check) {
				if (checked) {
					checkedCount++;
				}
			}
			if (checkedCount > 50) {
				AlertHelper.create1BTAlert(RongYunGroupChatDeleActivity.this, "一次最多删除50人");
			} else if (checkedCount > 0) {
				// Each id is appended with a leading comma and the first character is then cut
				// off, for example checked ids 7 and 9 give ",7,9" and then "7,9".
				sb.setLength(0);
				user_ids = "";
				for (int i = 0; i < wait_check.size(); i++) {
					if (wait_check.get(i)) {
						sb.append("," + getGroupMemberList.get(i).getUser_id());
						user_ids = sb.toString().substring(1);
					}
				}
				deleGroup(user_ids, group_idString);
			}

		}
	};
	private Boolean is_allcheck = false;
	View.OnClickListener all_checkOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// Each tap flips is_allcheck and rebuilds every flag to that one value, so earlier
			// per-row choices are replaced, not merged.
			wait_check.clear();
			is_allcheck = !is_allcheck;
			all_check.setSelected(is_allcheck);
			if (is_allcheck) {
				wait_check.clear();
				for (int i = 0; i < getGroupMemberList.size(); i++) {
					wait_check.add(true);
				}
			} else {
				wait_check.clear();
				for (int i = 0; i < getGroupMemberList.size(); i++) {
					wait_check.add(false);
				}
			}
			deleAdapter.notifyDataSetChanged();
			if (is_allcheck) {
				// When all are selected the count equals the number of members, e.g. 12 members
				// show "12".
				supplys_num.setText("" + wait_check.size());
			} else {
				supplys_num.setText("0");
			}

		}
	};

	DeleAdapter deleAdapter;
	String tagId;
	private String load_str;
	private EditText title_ET;
	String searchKeywords;
	private Boolean is_check;

	public class DeleAdapter extends BaseAdapter {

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
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				// New row views are inflated only when the ListView has none to recycle; the
				// ViewHolder kept in the tag avoids repeated findViewById calls.
				convertView = inflater.inflate(R.layout.activity_rongyun_groupdelete_item, null);
				holder = new ViewHolder();
				holder.cv_member_icon = (CircleImageView) convertView.findViewById(R.id.cv_member_icon);
				holder.tv_member_name = (TextView) convertView.findViewById(R.id.tv_member_name);
				holder.rl_groupmemberdelete_item = convertView.findViewById(R.id.rl_groupmemberdelete_item);
				holder.goods_check = (ImageView) convertView.findViewById(R.id.goods_check);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Shows the nickname when it is not empty and otherwise falls back to the user name.
			if (StringUtils.isNotEmpty(getGroupMemberList.get(position).getUser_nick())) {
				holder.tv_member_name.setText(getGroupMemberList.get(position).getUser_nick());
			} else {
				holder.tv_member_name.setText(getGroupMemberList.get(position).getUser_name());
			}
				if (StringUtils.isNotEmpty(getGroupMemberList.get(position).getLogo())) {
				ImageLoader.getInstance().displayImage(getGroupMemberList.get(position).getLogo(), holder.cv_member_icon);
			}else{
				// A recycled row may still have an image load pending for an earlier member, so
				// that task is cancelled before the default avatar is shown; otherwise the old
				// picture could arrive later and replace it.
				ImageLoader.getInstance().cancelDisplayTask(holder.cv_member_icon);
				holder.cv_member_icon.setImageDrawable(null);
				holder.cv_member_icon.setBackgroundResource(R.drawable.person_default_logo);
			}
			
			// The tick is set from the flag on every bind because recycled views keep the previous
			// row's state.
			holder.goods_check.setSelected(wait_check.get(position));
			holder.rl_groupmemberdelete_item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					i = 0;
					// Toggles this row's flag in place by removing and re-inserting it at the same
					// index, keeping the list aligned with the members.
					is_check = wait_check.get(position);
					wait_check.remove(position);
					wait_check.add(position, !is_check);
					deleAdapter.notifyDataSetChanged();
					// Recounts all true flags after the toggle and shows the total, using the
					// shared field i as the counter.
					for (int j = 0; j < wait_check.size(); j++) {
						if (wait_check.get(j)) {
							i++;
						}
					}
					supplys_num.setText("" + i);
				}
			});
			return convertView;
		}

		class ViewHolder {
			CircleImageView cv_member_icon;
			TextView tv_member_name;
			View rl_groupmemberdelete_item;
			ImageView goods_check;
		}
	}

	public void deleGroup(String user_id, String group_id) {
		// The progress dialog is created once and reused; each callback below dismisses it only if
		// it is showing.
		if (dialog == null) {
			dialog = ProgressBarHelper.createWindowsBar(this);
		}
		// user_id carries the comma-separated id string built by the delete button.
		MyNet.Inst().group_del_user(this, token, merchant_id, user_id, group_id, new ApiCallback() {

			@Override
			public void onNetError(String data) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				AlertHelper.create1BTAlert(RongYunGroupChatDeleActivity.this, data);
			}

			@Override
			public void onDataSuccess(JSONObject data) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// On success the refresh broadcast tells listeners to reload the group's data
				// before this screen finishes.
				is_needRefresh = true;
				AlertHelper.create1BTAlert(RongYunGroupChatDeleActivity.this, data.getString("msg"));
				sendBroadcast(BroadcastDefine.createIntent(BroadcastDefine.TYPE_GROUP_CHAT_QUERY_REFRESH));
				finish();
			}

			@Override
			public void onDataError(JSONObject data) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// On a server-side error the message from the response's msg field is shown and
				// the screen stays open with the selection kept, so the user can retry.
				AlertHelper.create1BTAlert(RongYunGroupChatDeleActivity.this, data.getString("msg"));
			}
		});
	}
}
