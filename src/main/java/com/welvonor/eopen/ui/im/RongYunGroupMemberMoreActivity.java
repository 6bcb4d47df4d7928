/*
 * Lists every member of a group from a list handed over in the intent; this screen makes no
 * network calls. onCreate takes the serialized "groupMemberList" and the "group_id". When the list
 * is non-empty, it attaches a search bar as the list header and a GroupMemberMoreAdapter that
 * reads getGroupMemberList directly. Tapping the search bar opens
 * RongYunGroupMemberMoreSearchActivity with the group_id. Tapping a row opens
 * RongYunGroupMemberDetailActivity with that member's user_id and user_name.
 */
package com.welvonor.eopen.ui.im;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.RongYunGroupMemberBean;
import com.welvonor.eopen.bean.RongYunQueryGroupMemberBean;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class RongYunGroupMemberMoreActivity extends BaseActivity {
	private SharedPreferences sp;
	private MyApp myApp;
	private String token;
	private String merchant_id;
	private TextView top_tittle;
	private ListView rongyunmember_list;
	private View right_RL, left_RL;
	private View search_left_LL, search_middle_LL, search_view;
	/**
	 * Replaced in onCreate by the list from the intent. The adapter reads this field on every
	 * call, so it must hold a list whenever the adapter is attached.
	 */
	private List<RongYunQueryGroupMemberBean> getGroupMemberList = new ArrayList<RongYunQueryGroupMemberBean>();
	GroupMemberMoreAdapter groupAdapter;
	LayoutInflater inflater;
	private String group_id = "";
	RongYunGroupMemberBean rongYunGroupMemberBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rongyungroupmembermore);

		inflater = LayoutInflater.from(this);
		initView();

		Intent intent = getIntent();
		// This is an unchecked cast of the serializable extra. It yields null when the extra is
		// absent, and the check below handles that case.
		getGroupMemberList = (List<RongYunQueryGroupMemberBean>) intent
				.getSerializableExtra("groupMemberList");
		group_id = intent.getStringExtra("group_id");

		// 初始化数据
		myApp = (MyApp) getApplicationContext();
		sp = myApp.getMustElement();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();

		// The second pass inflates a new search_view. The header added below is the one from this
		// pass, so its click handler reads the group_id that is now set.
		initView();

		// The header and adapter are attached only for a non-empty list. With a missing or empty
		// list the ListView has neither, so no search bar appears.
		if (getGroupMemberList != null) {
			if (getGroupMemberList.size() > 0) {
				rongyunmember_list = (ListView) findViewById(R.id.rongyunmember_list);
				// addHeaderView is called before setAdapter, as older ListView versions require.
				// The search bar becomes row 0 and the members follow.
				rongyunmember_list.addHeaderView(search_view);
				groupAdapter = new GroupMemberMoreAdapter();
				rongyunmember_list.setAdapter(groupAdapter);
				groupAdapter.notifyDataSetChanged();
			}

		}
	}

	public void initView() {

		TextView top_tittle = (TextView) findViewById(R.id.top_tittle);
		final TextView right_text = (TextView) findViewById(R.id.right_text);
		View left_RL = findViewById(R.id.left_RL);

		top_tittle.setText("全部群成员");
		left_RL.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		// Inflated with no parent because it is added to the list as a header, not placed in the
		// activity layout.
		search_view = getLayoutInflater().inflate(R.layout.search_view, null);
		search_middle_LL = search_view.findViewById(R.id.search_middle_LL);
		search_left_LL = search_view.findViewById(R.id.search_left_LL);
		search_left_LL.setVisibility(View.GONE);

		// The search bar works as a button. group_id is read when it is tapped, not when the
		// listener is created.
		search_middle_LL.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(
						RongYunGroupMemberMoreActivity.this,
						RongYunGroupMemberMoreSearchActivity.class);
				intent.putExtra("group_id", group_id);
				startActivity(intent);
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
			// Row ids are just positions, since the members carry no stable id used here.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder;
			// Views are recycled. A new row inflates the item layout and caches its child views in
			// a ViewHolder tag, and a reused row takes them back from the tag.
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
			// Both branches must reset the recycled icon. Without the cancel and the clearing in
			// the else branch, a row reused from another member could keep or later receive that
			// member's avatar.
			if (StringUtils.isNotEmpty(getGroupMemberList.get(position)
					.getLogo())) {
				ImageLoader.getInstance().displayImage(
						getGroupMemberList.get(position).getLogo(),
						viewHolder.cm_member_icon);
			} else {
				ImageLoader.getInstance().cancelDisplayTask(
						viewHolder.cm_member_icon);
				viewHolder.cm_member_icon.setImageDrawable(null);
				viewHolder.cm_member_icon
						.setBackgroundResource(R.drawable.group_default_logo);
			}
			// The nickname is shown when present, and otherwise the user_name.
			if (StringUtils.isNotEmpty(getGroupMemberList.get(position)
					.getUser_nick())) {
				viewHolder.tv_member_name.setText(getGroupMemberList.get(
						position).getUser_nick());
			} else {
				viewHolder.tv_member_name.setText(getGroupMemberList.get(
						position).getUser_name());
			}
			// The listener is set again on every bind, so the captured position always matches the
			// member the row shows now.
			viewHolder.rl_member_item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// enter groupmemberdetail
					Intent intent = new Intent(
							RongYunGroupMemberMoreActivity.this,
							RongYunGroupMemberDetailActivity.class);
					intent.putExtra("user_id", getGroupMemberList
							.get(position).getUser_id());
					// The detail screen stores this as its title extra. Only user_id is passed, so
					// that screen takes its user_id path.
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
