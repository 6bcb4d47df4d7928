/*
 * Lets the user pick partners, sorted into group tabs, to put into a RongIM group chat. onCreate
 * reads the token, merchant id and extras, and getTitleData fetches the tabs, builds them and
 * loads the first one. refreshData and getGroupMemberloadMore page that tab's members through the
 * shared callback into list. Picks live in groupMemberList, which is kept across tabs and pages
 * and drives the counter. Confirming joins the picks and then creates a group and adds them, adds
 * them to an existing group, or, when the group id is "0", hands them back to the caller as result
 * 61.
 */
package com.welvonor.eopen.ui.im;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.GroupBean;
import com.welvonor.eopen.bean.GroupMemberBean;
import com.welvonor.eopen.bean.RongYunQueryGroupMemberBean;
import com.welvonor.eopen.broadcast.BroadcastDefine;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.fragment.PersonFragment;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.view.CircleImageView;
import com.welvonor.eopen.widgets.SwipeRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.RongIM;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RongYunMemberActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener {
	/**
	 * Tab labels in the same order as title_list; a tab's index is also stored as the tag of its
	 * container and read when it is tapped.
	 */
	private ArrayList<TextView> title_view = new ArrayList<TextView>();
	private SharedPreferences sp;
	PersonAdapter personAdapter;
	
	String tagId;
	private LayoutInflater inflater;
	private MyApp myApp;
	private RelativeLayout layout1;
	private LinearLayout mLinearLayout1;
	private ListView listview;
	private TextView no_text;
	private View no_RL, no_msg_rl,search_middle_LL,search_left_LL,search_view,add_LL;
 	/**
 	 * Set by refreshData so the next successful page replaces list instead of being appended to
 	 * it.
 	 */
 	private Boolean isClear = false;
	/**
	 * Set only by pull-to-refresh; it picks whether the refreshing or the loading indicator gets
	 * closed, and with which text.
	 */
	private boolean isRefresh = false;
	String searchKeywords;
	private int totalResult;
	private Dialog windowsBar;
	private int mScreenWidth;
	double defaultdate;
	private String token, merchant_id,private_person_id,private_person_name;
	private Handler mHandler = new Handler();
	StringBuffer sbId = new StringBuffer();
	StringBuffer sbName = new StringBuffer();
	
	private SwipeRefreshLayout swipe_ly;
	private CheckBox all_check;
	PersonFragment fragment;
	View parentView;
	/**
	 * Pages are 1-based; pageIndex moves on only after a page loads successfully.
	 */
	int pageIndex = 1;
	int pageNumber = 20;
	
	/**
	 * isLoading stops a second request while one is in flight; noMoreData stops paging once the
	 * end condition in the callback is met.
	 */
	boolean isLoading = false, noMoreData = false;
	/**
	 * The selected group; its supplier id filters the member request, and null leads to the empty
	 * message instead of a request.
	 */
	private GroupBean bandBean;
	private TextView supplys_num;
    int i = 0;
    /**
     * Group id from the intent. The first non-create fetch turns "" into "0", so later checks of
     * "0" in confirm and select-all also cover that case.
     */
    private String getGroup_idString="";
    /**
     * Picked people, shared across all tabs and pages; every adding path first looks for an entry
     * with the same user id.
     */
    private List<RongYunQueryGroupMemberBean> groupMemberList = new ArrayList<RongYunQueryGroupMemberBean>() ;
    /**
     * Rows of the current tab; pages are appended until a refresh clears it.
     */
    private List<GroupMemberBean> list = new ArrayList<GroupMemberBean>() ;
    private List<GroupBean> title_list = new ArrayList<GroupBean>() ;
    private String load_str,user_ids="",user_names="",group_id="";
    private Boolean isCreatGroup=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Session values come from the application object; the extras decide the mode: create a
        // group, add to group_id, or return picks.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addperson);
        inflater = LayoutInflater.from(this);
        myApp = (MyApp) getApplicationContext();
        sp = myApp.getMustElement();
        token = myApp.getToken();
        merchant_id = myApp.getMerchant_id();
        Intent intent = getIntent();
        getGroup_idString = intent.getStringExtra("group_id");
        isCreatGroup=intent.getBooleanExtra("isCreatGroup",false);
        private_person_id=intent.getStringExtra("private_person_id");
        private_person_name=intent.getStringExtra("private_person_name");
        
        //获取屏幕分辨率
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;
        initView();
    }

    
    @SuppressWarnings("deprecation")
	private void initView() {
    	// The search bar is inflated as a list header, and its left part is hidden.
    	search_view = this.getLayoutInflater().inflate(R.layout.search_view, null);
		search_middle_LL = search_view.findViewById(R.id.search_middle_LL);
		search_left_LL = search_view.findViewById(R.id.search_left_LL);
		search_left_LL.setVisibility(View.GONE);
        View left_RL = findViewById(R.id.left_RL);
        TextView top_tittle = (TextView) findViewById(R.id.top_tittle);
        top_tittle.setText("添加群成员");
        left_RL.setOnClickListener(left);
        mLinearLayout1 = (LinearLayout) findViewById(R.id.hsv_content1);
        no_msg_rl = inflater.inflate(R.layout.no_msg_rl, null);
        no_RL = no_msg_rl.findViewById(R.id.no_RL);
        no_text = (TextView) no_msg_rl.findViewById(R.id.no_text);
        add_LL = findViewById(R.id.add_LL);
        supplys_num= (TextView) findViewById(R.id.supplys_num);
        all_check= (CheckBox) findViewById(R.id.all_check);
        add_LL.setOnClickListener(confirmOnClick);
        all_check.setOnClickListener(all_checkOnClick);
        swipe_ly = (SwipeRefreshLayout) findViewById(R.id.swipe_ly);
		listview = (ListView) findViewById(R.id.listview);
		// Footer and header are added before setAdapter, which older Android versions require; the
		// footer holds the empty-state text.
		listview.addFooterView(no_msg_rl);
		listview.addHeaderView(search_view);
		personAdapter = new PersonAdapter();
		listview.setAdapter(personAdapter);
		swipe_ly.setOnRefreshListener(this);
		swipe_ly.setOnLoadListener(this);
		search_middle_LL.setOnClickListener(new View.OnClickListener() {
 			@Override
			public void onClick(View v) {
 				// Search opens with request code 61; onActivityResult passes its result straight
 				// back to this screen's caller.
 				Intent intent=new Intent(RongYunMemberActivity.this,RongYunMemberSearchActivity.class);
 				intent.putExtra("group_id", getGroup_idString);
 				RongYunMemberActivity.this.startActivityForResult(intent, 61);
			}
 		});
 		// Starts the load chain: tabs first, then the first tab's members.
 		getTitleData();
    }
    /**
     * Asks for the partner group list, builds one tab per group, and loads members for the first
     * group or for the tapped one.
     */
    private void getTitleData() {
		MyNet.Inst().myPartnerGroup(this, token, merchant_id, "1", "1000",  "2",new ApiCallback() {
			@Override
			public void onNetError(String data) {
			}
			@Override
			public void onDataSuccess(JSONObject data) {
				try {
					title_list.clear();
					// The groups sit in a JSON array at data.data.
					title_list.addAll(JSON.parseArray(data.getJSONObject("data").getString("data"), GroupBean.class));
					title_view.clear();
					for (int i = 0; i < title_list.size(); i++) {
						// A group's selected flag is the select-all state of that tab, so every
						// tab starts with select-all off.
						title_list.get(i).setSelected(false);
					}
					//在布局中增加并设置标题
					if (title_list.size()!=0) {
						for (int i = 0; i < title_list.size(); i++) {
							View view = getLayoutInflater().inflate(R.layout.textview, null);
							final TextView title_TV = (TextView) view.findViewById(R.id.title_TV);
							
							title_TV.setText("  "+title_list.get(i).getSupplier_name()+"  ");
							
							// Only the first tab is highlighted, matching bandBean being set to
							// the first group further down.
							if(i==0){
								title_TV.setSelected(true);
							}
							title_view.add(title_TV);
							
							// Each tab gets its own wrapper; the layout1 field keeps only the last
							// one.
							layout1 = new RelativeLayout(RongYunMemberActivity.this);
			                layout1.addView(view);
			                mLinearLayout1.addView(layout1);
			                
			                layout1.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// The tag is set after the listener but is read only at tap
									// time, so it already holds the tab's index.
									int tag1 = (Integer) v.getTag();
									for (int i = 0; i < title_view.size(); i++) {
										// The tapped tab becomes current (highlight, bandBean,
										// title_position) and reloads from page 1; every other tab
										// is unhighlighted.
										if (i == tag1) {
											title_view.get(i).setSelected(true);
											bandBean=title_list.get(tag1);
											title_position=tag1;
											System.out.println("--title_position--"+title_position);
											if (bandBean!=null) {
												refreshData();
											}
										} else {
											title_view.get(i).setSelected(false);
										}
									}
								}
							});
			                layout1.setTag(i);
						}
					
					}
					if (title_list.size()!=0) {
						bandBean=title_list.get(0);
					}
					
					// Runs even with no groups; bandBean is then null, and the load shows the
					// empty message.
					refreshData();
				}catch(Exception e ){
					e.printStackTrace();
					no_text.setText("抱歉,没有！");
					no_RL.setVisibility(View.VISIBLE);
				}
 			}
			@Override
			public void onDataError(JSONObject data) {
				AlertHelper.create1BTAlert(RongYunMemberActivity.this, data.getString("msg"));
			}

	});
}
	/**
	 * Fetches the next page for bandBean unless a load is running or paging has ended; a new
	 * progress dialog replaces any one still shown.
	 */
	private void getGroupMemberloadMore() {
		if (!isLoading && !noMoreData) {
			isLoading = true;
			if (windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
			windowsBar = null;
			windowsBar = ProgressBarHelper.createWindowsBar(this);
			if (bandBean != null && StringUtils.isNotEmpty(bandBean.getSupplier_id())) {
				// Create mode also sends private_person_id with the request.
				if (isCreatGroup) {
					MyNet.Inst().mypartners(this, token, merchant_id, pageNumber, pageIndex, bandBean.getSupplier_id(),getGroup_idString,private_person_id,callback);
				}else {
					// An empty group id is stored as "0" before the request; otherwise the same
					// call is made with the id as given.
					if (getGroup_idString.equals("")) {
						 getGroup_idString="0";
						MyNet.Inst().mypartners(this, token, merchant_id, pageNumber, pageIndex, bandBean.getSupplier_id(),getGroup_idString, callback);
					}else {
						MyNet.Inst().mypartners(this, token, merchant_id, pageNumber, pageIndex, bandBean.getSupplier_id(),getGroup_idString, callback);
					}
				}
			}else {
				// With no group or an empty supplier id, no request is made; only the empty
				// message is shown.
				load_str="抱歉,没有！";
				if (windowsBar != null && windowsBar.isShowing()) {
					windowsBar.dismiss();
				}
				no_text.setText(load_str);
				no_RL.setVisibility(View.VISIBLE);
			}
		}
	}
	/**
	 * Resets paging to page 1 of 20 and clears both guards, so the request always goes out, and
	 * the result replaces the current rows.
	 */
	public void refreshData() {
		isClear = true;
		totalResult = 0;
		pageIndex = 1;
		pageNumber = 20;
		isLoading = false;
		noMoreData = false;
		getGroupMemberloadMore();
	}
	@Override
	public void onRefresh() {
		// Pull-to-refresh waits 2 seconds, then reloads from page 1.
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
		// When paging has ended, no request is made; the footer closes after 1 second with the
		// no-more text.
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
	/**
	 * Closes whichever indicator is active with a failure text, then returns to load-more mode.
	 */
	private void stopSwipeIndicator() {
		if (isRefresh) {
			swipe_ly.setRefreshing(false, "刷新失败");
		} else {
			swipe_ly.setLoading(false, "加载失败");
		}
		isRefresh = false;
	}
	/**
	 * Linear scan of the picks by user id.
	 */
	private boolean isPicked(String userId) {
		for (int k = 0; k < groupMemberList.size(); k++) {
			if (groupMemberList.get(k).getUser_id().equals(userId)) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Shared by every member page request; it merges the page into list and restores each row's
	 * check state.
	 */
	ApiCallback callback = new ApiCallback() {
		@Override
		public void onNetError(String data) {
			if (windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
			isLoading = false;
			stopSwipeIndicator();
			AlertHelper.create1BTAlert(RongYunMemberActivity.this, data);
		}
		@Override
		public void onDataSuccess(JSONObject data) {
			if (windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
			int i = 0;
			if (isClear) {
				list.clear();
			}
			// The total is read from data.total as an int; a value that is not a number throws
			// here.
			totalResult = Integer.parseInt(JSON.parseObject(data.getString("data")).getString("total"));
			list.addAll(JSON.parseArray(data.getJSONObject("data").getString("list"), GroupMemberBean.class));
			if (list.size() == 0) {
				no_RL.setVisibility(View.VISIBLE);
			}else {
				no_RL.setVisibility(View.GONE);
			}
			// Every row's flag is reset and then worked out again, so the checks follow the picks
			// rather than an earlier page's state.
			for (int i1 = 0; i1 < list.size(); i1++) {
				list.get(i1).setSelected(false);
			}
			// With picks present, a row is checked when its partner_id equals a pick's user_id,
			// even if that pick was made on another tab.
			if (groupMemberList.size() != 0) {
				for (int j = 0; j < list.size(); j++) {
					for (int k = 0; k < groupMemberList.size(); k++) {
						if (groupMemberList.get(k).getUser_id().equals(list.get(j).getPartner_id())) {
							i++;
							list.get(j).setSelected(true);
							personAdapter.notifyDataSetChanged();
						}else {
							personAdapter.notifyDataSetChanged();
						}
					}
				}
			}else {
				// With no picks, a row comes up checked only when a group id is set and its join
				// is "1".
				for (int i1 = 0; i1 < list.size(); i1++) {
					if (getGroup_idString.equals("")) {
						list.get(i1).setSelected(false);
					}else if (list.get(i1).getJoin().equals("1")) {
						list.get(i1).setSelected(true);
					}else {
						list.get(i1).setSelected(false);
					}
					personAdapter.notifyDataSetChanged();
				}
			}
			personAdapter.notifyDataSetChanged();
			if (isRefresh) {
				swipe_ly.setRefreshing(false, "刷新成功");
			} else {
				swipe_ly.setLoading(false, "加载成功");
			}
			isRefresh = false;
			isClear = false;
			// Paging ends on an empty list, a first page whose total is at most 20, or a list that
			// holds the total. With a total of 45, pages 1 and 2 give 40 rows, and page 3 brings
			// 45, which ends paging.
			if (list.size() == 0 || (pageIndex == 1 && totalResult < pageNumber) || (pageIndex == 1 && totalResult == pageNumber) || list.size() == totalResult) {
				noMoreData = true;
				// The footer shows the no-contacts text only when nothing is listed; otherwise it
				// is blanked.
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
			pageIndex++;
			isLoading = false;
			
		}
		@Override
		public void onDataError(JSONObject data) {
			if (windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
			isLoading = false;
			stopSwipeIndicator();
			AlertHelper.create1BTAlert(RongYunMemberActivity.this, data.getString("msg"));
		}
	};
	
	/**
	 * Index of the current tab, used by select-all; 0 matches the first tab, which starts
	 * selected.
	 */
	private int title_position=0;
	
    View.OnClickListener left = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };
    /**
     * Toggles select-all for the current tab, using that group's selected flag as the state rather
     * than the checkbox.
     */
    View.OnClickListener all_checkOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean handpick = title_list.get(title_position).isSelected();
            // Turning it off unchecks the rows and clears all picks, the other tabs' picks
            // included.
            if (handpick) {
	            title_list.get(title_position).setSelected(false);
	            all_check.setChecked(false);
				for (int i = 0; i < list.size(); i++) {
					list.get(i).setSelected(false);
					groupMemberList.clear();
				}
				personAdapter.notifyDataSetChanged();
				gettotalnumber();
			} else {
				title_list.get(title_position).setSelected(true);
				all_check.setChecked(true);
				
				// Turning it on checks every loaded row, but adds as picks only rows not yet
				// picked whose join is "0".
				if (isCreatGroup) {
					for (int i = 0; i < list.size(); i++) {
						list.get(i).setSelected(true);
						if (!isPicked(list.get(i).getPartner_id()) && !list.get(i).getJoin().equals("1") && list.get(i).getJoin().equals("0")) {
							RongYunQueryGroupMemberBean rongYunMemberBean = new RongYunQueryGroupMemberBean();
							rongYunMemberBean.setUser_id(list.get(i).getPartner_id());
							rongYunMemberBean.setUser_name(list.get(i).getPartner_name());
							rongYunMemberBean.setLogo(list.get(i).getPartner_logo());
							rongYunMemberBean.setSelected(true);
							groupMemberList.add(rongYunMemberBean);
						}
					}
					personAdapter.notifyDataSetChanged();
					gettotalnumber();
				}else {
					// For group id "0", every loaded row not yet picked is added, whatever its
					// join value.
					if (getGroup_idString.equals("0")) {
						System.out.println("list.size():" + list.size());
						for (int i = 0; i < list.size(); i++) {
							list.get(i).setSelected(true);
							if (isPicked(list.get(i).getPartner_id())) {
								continue;
							}
							
							RongYunQueryGroupMemberBean rongYunMemberBean = new RongYunQueryGroupMemberBean();
							rongYunMemberBean.setUser_id(list.get(i).getPartner_id());
							rongYunMemberBean.setUser_name(list.get(i).getPartner_name());
							rongYunMemberBean.setLogo(list.get(i).getPartner_logo());
							rongYunMemberBean.setSelected(true);
							groupMemberList.add(rongYunMemberBean);
						}
						personAdapter.notifyDataSetChanged();
						gettotalnumber();
					}else {
						for (int i = 0; i < list.size(); i++) {
							list.get(i).setSelected(true);
							if (!isPicked(list.get(i).getPartner_id()) && !list.get(i).getJoin().equals("1") && list.get(i).getJoin().equals("0")) {
								RongYunQueryGroupMemberBean rongYunMemberBean = new RongYunQueryGroupMemberBean();
								rongYunMemberBean.setUser_id(list.get(i).getPartner_id());
								rongYunMemberBean.setUser_name(list.get(i).getPartner_name());
								rongYunMemberBean.setLogo(list.get(i).getPartner_logo());
								rongYunMemberBean.setSelected(true);
								groupMemberList.add(rongYunMemberBean);
							}
						}
						personAdapter.notifyDataSetChanged();
						gettotalnumber();
					}
				}
			}
        }
    };
    /**
     * Builds the comma-joined ids and names of the picks and sends them the way the mode requires.
     */
    View.OnClickListener confirmOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        		sbId.setLength(0);
        		sbName.setLength(0);
        		user_ids="";
        		user_names="";
        		// The extras are read again so the ids and names joined by an earlier tap don't
        		// pile up.
        		private_person_id=getIntent().getStringExtra("private_person_id");
        		private_person_name=getIntent().getStringExtra("private_person_name");
        		for (int i = 0; i < groupMemberList.size(); i++) {
					sbId.append(","+groupMemberList.get(i).getUser_id());
					sbName.append(","+groupMemberList.get(i).getUser_name());
					
					// Each id and name is written with a leading comma, and substring(1) drops the
					// first one: picks 7 and 9 give ",7,9" and then "7,9". With nothing picked,
					// user_ids stays empty.
					user_ids = sbId.toString().substring(1);
					user_names = sbName.toString().substring(1);
				}
        		// When both extras are set, the picks come first and the private person last:
        		// picks "7,9" and private id 3 give "7,9,3".
        		if(StringUtils.isNotEmpty(private_person_name) && StringUtils.isNotEmpty(private_person_id)){
        			private_person_name=user_names +","+private_person_name;
        			private_person_id=user_ids+","+private_person_id;
        		}
        		// More than 50 picks only shows an alert, and nothing is sent.
        		if (groupMemberList.size()>50) {
        			AlertHelper.create1BTAlert(RongYunMemberActivity.this, "一次最多添加50人");
        		} else {
        			if (isCreatGroup) {
        				// The new group is named after the joined names; creatGroup then adds the
        				// joined ids.
        				creatGroup(private_person_name,"");
        			}else {
        				// Group id "0" returns the ids and the pick list to the caller as result
        				// 61, without a request.
        				if (getGroup_idString.equals("0")) {
        					Intent intent = getIntent();
        	                Bundle bundle = new Bundle();
        	                bundle.putString("user_ids", user_ids);
        	                bundle.putSerializable("getGroupMemberList", (Serializable) groupMemberList);
        	                intent.putExtras(bundle);
        	                setResult(61, intent);
        					finish();
        				}else if (StringUtils.isNotEmpty(user_ids) && !user_ids.equals("") && StringUtils.isNotEmpty(getGroup_idString) && !getGroup_idString.equals("")) {
        					group_add_user(user_ids, getGroup_idString);
        				}else{
        					AlertHelper.create1BTAlert(RongYunMemberActivity.this, "添加失败");
        				}
        			}
        		}
        	
        			 }
    };
    
    /**
     * Adds the comma-joined user ids to a group. On success, create mode opens that group's chat,
     * and otherwise a refresh broadcast goes out; both then close the screen.
     */
    public void group_add_user(String user_id, String group_id) {
		MyNet.Inst().group_add_user(this, token, merchant_id, user_id, group_id, new ApiCallback() {
			
			@Override
			public void onNetError(String data) {
				AlertHelper.create1BTAlert(RongYunMemberActivity.this, data);
			}
			
			@Override
			public void onDataSuccess(JSONObject data) {
				if (isCreatGroup) {
					AlertHelper.create1BTAlert(RongYunMemberActivity.this, data.getString("msg"));
 					if (RongIM.getInstance() != null)
 						RongIM.getInstance().startGroupChat(RongYunMemberActivity.this, group_id, "");
 					finish();
				}else {
					AlertHelper.create1BTAlert(RongYunMemberActivity.this, data.getString("msg"));
					sendBroadcast(BroadcastDefine.createIntent(BroadcastDefine.TYPE_GROUP_CHAT_QUERY_REFRESH));
					finish();
				}
			}
			
			@Override
			public void onDataError(JSONObject data) {
				AlertHelper.create1BTAlert(RongYunMemberActivity.this, data.getString("msg"));
			}
		});
	}
    
	/**
	 * Creates a group; the response's data is the new group id, which is kept in group_id and used
	 * to add private_person_id, by then the joined id list.
	 */
	public void creatGroup(String gtoupName, String groupIdString) {
		MyNet.Inst().rygroup(this, token, merchant_id, gtoupName, groupIdString, new ApiCallback() {
			@Override
			public void onNetError(String data) {
				AlertHelper.create1BTAlert(RongYunMemberActivity.this, data);
			}

			@Override
			public void onDataSuccess(JSONObject data) {
				group_id = data.getString("data");
				group_add_user(private_person_id, group_id);
			}

			@Override
			public void onDataError(JSONObject data) {
				AlertHelper.create1BTAlert(RongYunMemberActivity.this, data.getString("msg"));
			}
		});
	}

	/** The picks made in the search (result 61) go back to the caller as this screen's own. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 61 && resultCode == 61) {
			setResult(61, data);
			finish();
		}
	}
    /**
     * Rows over list. A tap toggles a row and keeps groupMemberList in step, and each change
     * updates the counter.
     */
    public class PersonAdapter extends BaseAdapter {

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

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.fragment_person_item, null);
                holder = new ViewHolder();
                holder.cv_logo = (CircleImageView) convertView.findViewById(R.id.cv_logo);
                holder.tv_member_name = (TextView) convertView.findViewById(R.id.tv_member_name);
                holder.item= convertView.findViewById(R.id.item);
                holder.goods_check = (CheckBox) convertView.findViewById(R.id.goods_check);
                holder.ll_fargment = (LinearLayout) convertView.findViewById(R.id.ll_fargment);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Shown as name followed by agent level in brackets.
            holder.tv_member_name.setText(list.get(position).getPartner_name()+"("+list.get(position).getAgent_level_name()+")");
            
            
            if (StringUtils.isNotEmpty(list.get(position).getPartner_logo())) {
				 ImageLoader.getInstance().displayImage(list.get(position).getPartner_logo(),holder.cv_logo);
			 } else {
				 // A recycled row's pending image load is cancelled, so it can't show an earlier
				 // row's logo.
				 ImageLoader.getInstance().cancelDisplayTask(holder.cv_logo);
				 holder.cv_logo.setImageDrawable(null);
				 holder.cv_logo.setBackgroundResource(R.drawable.person_default_logo);
			 }
            if (list.get(position).isSelected()) {
				holder.goods_check.setChecked(true);
			} else {
				holder.goods_check.setChecked(false);
			}
            // In create mode, rows with join "1" are dimmed and made untappable with the checkbox
            // hidden; rows with join "0" are restored.
            if (isCreatGroup) {
            	if (list.get(position).getJoin().equals("1")) {
            		holder.ll_fargment.setBackgroundResource(R.color.bantouming);
            		holder.item.setEnabled(false);
            		holder.goods_check.setVisibility(View.INVISIBLE);
            	}else if (list.get(position).getJoin().equals("0")) {
            		holder.ll_fargment.setBackgroundResource(R.color.white);
            		holder.item.setEnabled(true);
            		holder.goods_check.setVisibility(View.VISIBLE);
            	}
        	}
            // The same styling applies whenever a group id is set, so rows already in the group
            // (join "1") cannot be picked.
            if (StringUtils.isNotEmpty(getGroup_idString)) {
            	if (list.get(position).getJoin().equals("1")) {
            		holder.ll_fargment.setBackgroundResource(R.color.bantouming);
            		holder.item.setEnabled(false);
            		holder.goods_check.setVisibility(View.INVISIBLE);
            	}else if (list.get(position).getJoin().equals("0")) {
            		holder.ll_fargment.setBackgroundResource(R.color.white);
            		holder.item.setEnabled(true);
            		holder.goods_check.setVisibility(View.VISIBLE);
            	}
        	}
            final ViewHolder holder1=holder;
            // Unchecking removes the pick with a matching id (the last match, if several).
            // Checking adds a new pick at the front only if none exists yet.
            holder.item.setOnClickListener(new View.OnClickListener() {
            	private RongYunQueryGroupMemberBean rongYunQueryGroupMemberBean;
				@Override
				public void onClick(View v) {
					boolean handpick = list.get(position).isSelected();
					if (handpick) {
						list.get(position).setSelected(false);
						holder1.goods_check.setChecked(false); 
						int tag=-1;
						for (int i = 0; i < groupMemberList.size(); i++) {
							if (groupMemberList.get(i).getUser_id().equals(list.get(position).getPartner_id())) {
								rongYunQueryGroupMemberBean = groupMemberList.get(i);
								tag=i;
							}
						}
						if (tag!=-1) {
							groupMemberList.remove(tag);
							personAdapter.notifyDataSetChanged();
						}
						gettotalnumber();
					}else{
						holder1.goods_check.setChecked(true);
						list.get(position).setSelected(true);
						 int tag=-1;
						for (int i = 0; i < groupMemberList.size(); i++) {
							if (groupMemberList.get(i).getUser_id().equals(list.get(position).getPartner_id())) {
								rongYunQueryGroupMemberBean=groupMemberList.get(i);
								tag=i;
							}
						}
						if (tag==-1) {
							RongYunQueryGroupMemberBean rongYunMemberBean = new RongYunQueryGroupMemberBean();
							rongYunMemberBean.setUser_id(list.get(position).getPartner_id());
							rongYunMemberBean.setUser_name(list.get(position).getPartner_name());
							rongYunMemberBean.setLogo(list.get(position).getPartner_logo());
							rongYunMemberBean.setSelected(true);
							groupMemberList.add(0, rongYunMemberBean);
							personAdapter.notifyDataSetChanged();
						}
						gettotalnumber();
					}
				}
			});
            
            
            return convertView;
        }

        class ViewHolder {
        	CheckBox goods_check;
            CircleImageView cv_logo;
            TextView tv_member_name;
            LinearLayout ll_fargment;
            View item;
        }
    }
    /**
     * The counter shows the picks across all tabs, not only the rows checked on this tab.
     */
    public void gettotalnumber() {
    	supplys_num.setText(groupMemberList.size()+"");
    }
}
