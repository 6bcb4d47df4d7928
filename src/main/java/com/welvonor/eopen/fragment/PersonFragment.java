/*
 * Shows a pageable, pull-to-refresh list of a supplier's partners with a check mark per row, and
 * sends the checked ones either back to the calling activity or to a group. onCreate reads the
 * token, the merchant id and the supplier_id, title and group_id arguments. initView wires up the
 * list and starts the first page through refreshData, getGroupMemberloadMore and the shared
 * callback, which appends rows to list and advances pageIndex. Selection lives in wait_check,
 * which is indexed like list and grown by the adapter; the add button reads both lists to build a
 * comma-separated id string.
 */
package com.welvonor.eopen.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.ContactSupplierBean;
import com.welvonor.eopen.bean.GroupMemberBean;
import com.welvonor.eopen.bean.RongYunQueryGroupMemberBean;
import com.welvonor.eopen.bean.ShopBandBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.view.CircleImageView;
import com.welvonor.eopen.widgets.SwipeRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 联系人选择列表
 *
 */
public class PersonFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener {

	private int UP_TYPE = 1;

	private MyApp myApp;
	private SharedPreferences sp;
	private LayoutInflater inflater;
	private SwipeRefreshLayout swipe_ly;
	private View no_msg_rl;
	private ListView listview;

	private String token;
	private String merchant_id;
	private TextView supply_name, supplys_num;
	private View add_LL, bootom_LL;

	private ImageView all_check;

	private View search_RL;
	private TextView right_text;
	private PopupWindow supplier_popup;
	private View tab_title;
	private View right_RL;
	private View no_RL;
	private TextView no_text;

	private ShopBandBean upBean, bandBean;

	private int totalResult;
	int pageIndex = 1;
	int pageNumber = 20;
	boolean isLoading = false;
	boolean noMoreData = false;
	private String load_str;
	private View all_up;
	private Boolean is_agent;
	private int visibleLastIndex = 0;// 最后的可视项索引
	private int visibleItemCount;// 当前窗口可见项总数
	/**
	 * Check flags by row position, parallel to list. The adapter appends false entries on each
	 * getView so that any shown position has a flag, and this list may grow longer than list.
	 */
	private List<Boolean> wait_check = new ArrayList<Boolean>();
	private Boolean is_check;

	private Boolean isSeek = false;

	private Boolean can_wait = false;
	/**
	 * Set by refreshData so that the next successful response replaces list instead of appending
	 * to it. The callback clears it afterwards.
	 */
	private Boolean isClear = false;

	private Boolean isSearch = false;

	private Boolean isVisiable = false;
	private EditText title_ET;
	private List<ContactSupplierBean> suppiers_list = new ArrayList<ContactSupplierBean>();
	private String user_ids = "";
	/**
	 * Chooses which indicator the callbacks stop: setRefreshing after a pull-down refresh,
	 * setLoading otherwise.
	 */
	private boolean isRefresh = false;// 刷新
	private Handler mHandler = new Handler();
	private List<GroupMemberBean> list = new ArrayList<GroupMemberBean>();
	View parentView;
	PersonAdapter personAdapter;
	String tagId;
	String searchKeywords;
	private Boolean is_allcheck = false;
	StringBuffer sb = new StringBuffer();
	/**
	 * Scratch counter of checked rows, recomputed on each row click.
	 */
	int i = 0;
	/**
	 * Group id from the arguments. "0" means the picked users are returned to the caller, and
	 * another non-empty value means they are added to that group. An empty value is turned into
	 * "0" before the first request.
	 */
	private String getGroup_idString = "";
	private String supplier_id = "";
	private String title = "";
	private boolean is_ctrl;
	private Dialog windowsBar;
	private List<RongYunQueryGroupMemberBean> groupMemberList = new ArrayList<RongYunQueryGroupMemberBean>();
	double max, low, defaultdate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApp = (MyApp) getActivity().getApplicationContext();
		sp = myApp.getMustElement();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		Bundle bundle = getArguments();
		supplier_id = bundle.getString("supplier_id");
		title = bundle.getString("title");
		getGroup_idString = bundle.getString("group_id");
		inflater = LayoutInflater.from(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.fragment_person, null);
		initView();
		return parentView;
	}

	private void initView() {
		// The empty-state view is added as a list footer, so its message shows below the rows
		// instead of replacing the list.
		no_msg_rl = inflater.inflate(R.layout.no_msg_rl, null);
		no_RL = no_msg_rl.findViewById(R.id.no_RL);
		no_text = (TextView) no_msg_rl.findViewById(R.id.no_text);
		bootom_LL = parentView.findViewById(R.id.bootom_LL);
		add_LL = parentView.findViewById(R.id.add_LL);
		supply_name = (TextView) parentView.findViewById(R.id.supplys_name);
		supplys_num = (TextView) parentView.findViewById(R.id.supplys_num);
		all_check = (ImageView) parentView.findViewById(R.id.all_check);
		add_LL.setOnClickListener(addOnClick);
		all_check.setOnClickListener(all_checkOnClick);
		swipe_ly = (SwipeRefreshLayout) parentView.findViewById(R.id.swipe_ly);
		listview = (ListView) parentView.findViewById(R.id.listview);
		listview.addFooterView(no_msg_rl);
		personAdapter = new PersonAdapter();
		listview.setAdapter(personAdapter);
		swipe_ly.setOnRefreshListener(this);
		swipe_ly.setOnLoadListener(this);
		// Loads the first page as soon as the views exist. refreshData touches all_check and
		// supplys_num, so it must run after they are found.
		refreshData();
	}

	View.OnClickListener addOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// The buffer and the member list are shared fields, so they are reset before each
			// collection; otherwise ids from an earlier tap would be carried over.
			sb.setLength(0);
			groupMemberList.clear();
			user_ids = "";
			for (int i = 0; i < wait_check.size(); i++) {
				if (wait_check.get(i)) {
					sb.append("," + list.get(i).getPartner_id());
					// Drops the leading comma: with partners 5 and 9 checked, sb becomes ",5,9"
					// and user_ids becomes "5,9".
					user_ids = sb.toString().substring(1);
					RongYunQueryGroupMemberBean bean = new RongYunQueryGroupMemberBean();
					bean.setUser_id(list.get(i).getPartner_id());
					bean.setUser_name(list.get(i).getPartner_name());
					bean.setLogo(list.get(i).getPartner_logo());
					groupMemberList.add(bean);
				}
			}

			// With group id "0", the picks go back to the caller as result code 61, carrying the
			// id string and the member beans, and this activity closes.
			if (getGroup_idString.equals("0")) {
				Intent intent = getActivity().getIntent();
				Bundle bundle = new Bundle();
				bundle.putString("user_ids", user_ids);
				bundle.putSerializable("getGroupMemberList", (Serializable) groupMemberList);
				intent.putExtras(bundle);
				getActivity().setResult(61, intent);
				getActivity().finish();
			} else {
				// A request is sent only when both the selection and the group id are non-empty;
				// otherwise an alert reports the failure.
				if (StringUtils.isNotEmpty(user_ids) && !user_ids.equals("") && StringUtils.isNotEmpty(getGroup_idString)
						&& !getGroup_idString.equals("")) {
					// 接口联网连接
					group_add_user(user_ids, getGroup_idString);
				} else {
					AlertHelper.create1BTAlert(getActivity(), "添加失败");
				}
			}
		}
	};
	/* 全选 */
	View.OnClickListener all_checkOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Turning select-all off leaves wait_check empty, and the next getView pass refills it
			// with false flags.
			wait_check.clear();
			is_allcheck = !is_allcheck;
			all_check.setSelected(is_allcheck);
			if (is_allcheck) {
				wait_check.clear();
				for (int i = 0; i < list.size(); i++) {
					// Rows whose join value is "0" get checked and the others keep false, so rows
					// already joined are not counted.
					if (list.get(i).getJoin().equals("0")) {
						System.out.println("---6666--");
						wait_check.add(true);
					} else {
						wait_check.add(false);
					}
				}
			}
			personAdapter.notifyDataSetChanged();
			if (is_allcheck) {
				// The count shown is the number of true flags; for example, 3 rows with join "0"
				// among 5 rows gives 3.
				supplys_num.setText("" + Collections.frequency(wait_check, true));
			} else {
				supplys_num.setText("0");
			}

		}
	};

	private void getGroupMemberloadMore() {
		// The dialog is created before the loading check. The callbacks and the empty-supplier
		// branch dismiss it if it is showing.
		windowsBar = null;
		windowsBar = ProgressBarHelper.createWindowsBar(getActivity());
		// Guards against overlapping requests and against asking past the last page. refreshData
		// clears both flags.
		if (!isLoading && !noMoreData) {
			isLoading = true;
			if (!supplier_id.equals("")) {
				// An empty group id is stored as "0", so this request and later ones send "0" and
				// the add handler then returns the picks to the caller.
				if (getGroup_idString.equals("")) {
					getGroup_idString = "0";
					MyNet.Inst().mypartners(getActivity(), token, merchant_id, pageNumber, pageIndex, supplier_id, getGroup_idString, callback);
				} else {
					MyNet.Inst().mypartners(getActivity(), token, merchant_id, pageNumber, pageIndex, supplier_id, getGroup_idString, callback);
				}
			} else {
				// Without a supplier id no request is made, and the footer shows load_str instead.
				load_str = "抱歉,没有！";
				if (windowsBar != null && windowsBar.isShowing()) {
					windowsBar.dismiss();
				}
				no_text.setText(load_str);
				no_RL.setVisibility(View.VISIBLE);
			}

		}
	}

	/**
	 * 重置分页并重新加载
	 */
	public void refreshData() {
		// Resets paging, the select-all state and the shown count, then reloads page 1. isClear
		// makes the response replace the current rows.
		isClear = true;
		wait_check.clear();
		is_allcheck = false;
		all_check.setSelected(false);
		supplys_num.setText("0");
		totalResult = 0;
		pageIndex = 1;
		pageNumber = 20;
		isLoading = false;
		noMoreData = false;
		visibleLastIndex = 0;
		visibleItemCount = 0;
		getGroupMemberloadMore();
	}

	ApiCallback callback = new ApiCallback() {

		@Override
		public void onNetError(String data) {
			if (windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
			isLoading = false;
			// Ends whichever indicator started the request and passes the error text to it.
			if (isRefresh) {
				isRefresh = false;
				swipe_ly.setRefreshing(false, data);
			} else {
				swipe_ly.setLoading(false, data);
			}
			AlertHelper.create1BTAlert(getActivity(), data);
		}

		@Override
		public void onDataSuccess(JSONObject data) {
			if (windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
			if (isClear) {
				list.clear();
			}

			// The response holds a data object with total, the overall row count, and list, the
			// rows of this page.
			totalResult = Integer.parseInt(JSON.parseObject((data.getString("data"))).getString("total"));
			list.addAll(JSON.parseArray(data.getJSONObject("data").getString("list"), GroupMemberBean.class));
			if (list.size() == 0) {
				no_RL.setVisibility(View.VISIBLE);
			} else {
				no_RL.setVisibility(View.GONE);
			}

			personAdapter.notifyDataSetChanged();
			if (isRefresh) {
				isRefresh = false;
				swipe_ly.setRefreshing(false, "刷新成功");
			} else {
				swipe_ly.setLoading(false, "加载成功");
			}

			isClear = false;

			// Marks the end when nothing came back, when the first page already holds the whole
			// result (for example total 15 or 20 with 20 per page), or when every row has been
			// loaded.
			if (list.size() == 0 || pageIndex == 1 && totalResult < pageNumber || pageIndex == 1 && totalResult == pageNumber
					|| (list.size() == totalResult)) {
				noMoreData = true;
				// The footer shows the no-contacts text only when the adapter has no rows, and is
				// blank otherwise.
				if (personAdapter.getCount() == 0) {
					load_str = "抱歉,暂时没有联系人~";

				} else {
					load_str = "";
				}
				no_text.setText(load_str);
			}
			if (windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
			// pageIndex moves on only after a successful page, so the next load asks for the
			// following page.
			pageIndex++;
			isLoading = false;

		}

		@Override
		public void onDataError(JSONObject data) {
			if (windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
			isLoading = false;
			AlertHelper.create1BTAlert(getActivity(), data.getString("msg"));

		}

	};

	@Override
	public void onRefresh() {
		// The reload starts 2 seconds after the pull. isRefresh is set just before it, so the
		// callback ends the refresh indicator rather than the load one.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				isRefresh = true;
				refreshData();
			}
		}, 2000);

	}

	@Override
	public void onLoadMore() {
		// Once all pages are loaded, the load indicator is stopped after 1 second with a message,
		// and no request is sent.
		if (noMoreData) {
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {

					swipe_ly.setLoading(false, "没有更多");
				}
			}, 1000);
		} else {
			getGroupMemberloadMore();
		}
	}

	/* 适配器 */
	public class PersonAdapter extends BaseAdapter {

		class ViewHolder {
			CircleImageView cv_logo;
			TextView tv_member_name;
			View item;
			ImageView goods_check;
			LinearLayout ll_fargment;

		}

		@Override
		public int getCount() {

			return list.size();
		}

		@Override
		public Object getItem(int position) {

			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.fragment_person_check_item, null);
				holder = new ViewHolder();
				holder.cv_logo = (CircleImageView) convertView.findViewById(R.id.cv_logo);
				holder.tv_member_name = (TextView) convertView.findViewById(R.id.tv_member_name);

				holder.item = convertView.findViewById(R.id.item);
				holder.goods_check = (ImageView) convertView.findViewById(R.id.goods_check);
				holder.ll_fargment = (LinearLayout) convertView.findViewById(R.id.ll_fargment);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Appends list.size() false flags on each call so that wait_check.get(position) below
			// has an entry. Earlier flags, including checked ones, keep their positions.
			for (int i = 0; i < list.size(); i++) {
				wait_check.add(false);

			}
			holder.tv_member_name.setText(list.get(position).getPartner_name());
			// A recycled row may still have an image load pending, so a missing logo cancels it
			// and clears the image before the default background is set.
			if (list.get(position).getPartner_logo() != null) {
				ImageLoader.getInstance().displayImage(list.get(position).getPartner_logo(), holder.cv_logo);
			} else {
				ImageLoader.getInstance().cancelDisplayTask(holder.cv_logo);
				holder.cv_logo.setImageDrawable(null);
				holder.ll_fargment.setBackgroundResource(R.drawable.person_default_logo);
			}

			// With an empty group id, every row is checkable. Otherwise rows with join "1" are
			// shown checked on a translucent background and cannot be toggled.
			if (getGroup_idString.equals("")) {
				holder.goods_check.setVisibility(View.VISIBLE);
				holder.goods_check.setSelected(wait_check.get(position));
			} else {
				if (list.get(position).getJoin().equals("1")) {
					holder.goods_check.setSelected(true);
					holder.ll_fargment.setBackgroundResource(R.color.bantouming);
				} else {
					holder.goods_check.setVisibility(View.VISIBLE);
					holder.goods_check.setSelected(wait_check.get(position));
				}
			}
			holder.item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Toggles this row's flag in place, redraws the list and recounts all true
					// flags for the count label.
					if (!list.get(position).getJoin().equals("1")) {
						i = 0;
						is_check = wait_check.get(position);
						wait_check.remove(position);
						wait_check.add(position, !is_check);
						personAdapter.notifyDataSetChanged();
						for (int j = 0; j < wait_check.size(); j++) {
							if (wait_check.get(j)) {
								i = i + 1;
							}
						}
						supplys_num.setText("" + i);
					}
				}
			});
			return convertView;
		}

	}

	/* 添加用户到群组 */
	public void group_add_user(String user_id, String group_id) {
		// On success the server message is shown and the activity closes. On either error only an
		// alert with the message or error text is shown.
		MyNet.Inst().group_add_user(getActivity(), token, merchant_id, user_id, group_id, new ApiCallback() {

			@Override
			public void onNetError(String data) {
				AlertHelper.create1BTAlert(getActivity(), data);
			}

			@Override
			public void onDataSuccess(JSONObject data) {
				AlertHelper.create1BTAlert(getActivity(), data.getString("msg"));
				getActivity().finish();
			}

			@Override
			public void onDataError(JSONObject data) {
				AlertHelper.create1BTAlert(getActivity(), data.getString("msg"));
			}
		});
	}
}
