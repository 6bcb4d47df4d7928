/*
 * Shows a paged, pull-to-refresh list of stories for one product and lets the user like, share,
 * reply to comments, delete or un-carry stories, and open detail, preview, add and collection
 * screens. onCreateView reads session values from MyApp and the fragment arguments, then initView
 * wires the buttons and adapter and calls refreshData, which resets paging and calls loadingMore.
 * Responses reach callback, which parses FriendBean rows into the shared list, pushes it to the
 * adapter and updates the paging flags. Row events come back through Myflush, which edits that
 * same list in place and sends requests. A change is drawn locally before its request returns, and
 * only failed likes are rolled back.
 */
package com.welvonor.eopen.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.PhotoPreviewActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.adapter.GoodStoryAdapter;
import com.welvonor.eopen.alert.alert.SweetAlertDialog;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.BigPicBean;
import com.welvonor.eopen.bean.FriendBean;
import com.welvonor.eopen.bean.ReplyBean;
import com.welvonor.eopen.bean.ShopGoodsBean;
import com.welvonor.eopen.callback.AlertCallback;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.callback.LatestRequest;
import com.welvonor.eopen.myinterface.FlushListView;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.ui.find.AddStoryActivity;
import com.welvonor.eopen.ui.find.GoodsStoryCollActivity;
import com.welvonor.eopen.ui.find.TopicDetailActivity;
import com.welvonor.eopen.utils.CommonUtils;
import com.welvonor.eopen.utils.DbTOPxUtil;
import com.welvonor.eopen.utils.DeleteFileUtil;
import com.welvonor.eopen.utils.Share;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.view.CustomViewPager;
import com.welvonor.eopen.widgets.SwipeRefreshLayout;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class GoodsStoryFragment extends BaseFragment implements
		SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener {
	private boolean isAdd;
	private List<ShopGoodsBean> thumb_piclist;
	/**
	 * Read from the arguments with a default of 0, and passed unchanged to AddStoryActivity.
	 */
	private int broadcastDefinetype = 0;
	/**
	 * Kept in a field so the confirm and cancel handlers in deleteTopic can dismiss the dialog
	 * that created them.
	 */
	SweetAlertDialog create1btAlerttest;
	private CustomViewPager viewpager;
	private LayoutInflater inflater;
	private Display display;
	private InputMethodManager manager;
	private SwipeRefreshLayout swipe_fragment_story;
	private ListView lv_fragment_story;
	private View view;
	private GoodStoryAdapter adpter;
	private Dialog dialog;
	/**
	 * Backs the adapter: it is cleared on refresh, appended page by page, and edited in place by
	 * Myflush and the send button, whose indexes assume its order.
	 */
	private List<FriendBean> list = new ArrayList<FriendBean>();
	private MyApp myApp;
	/**
	 * Set by refreshData and cleared by the next response that parses, so the list is emptied only
	 * when new data arrives.
	 */
	private Boolean isClear = false;
	private String owner_id;
	int heightOffset;
	/**
	 * Pixel width of one picture cell, computed once in onCreateView and copied into each picture
	 * bean.
	 */
	private int widthOffset;
	View invite_code;
	String search_name = "";
	private String merchant_id;
	private String product_id;
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * 1-based page sent to the server, advanced after each response that parses; page_num is the
	 * page size.
	 */
	int page = 1;
	int page_num = 20;
	private String load_str;
	boolean isLoading = false;
	boolean noMoreData = false;
	private String token;
	private EditText replyEdit;
	private Button sendBtn;
	private PopupWindow editWindow;
	/**
	 * Set by showDiscussDialog and dynamic; the send button reads its id when is_item is false.
	 */
	private FriendBean discuss_friend;
	/**
	 * Row of list that the pending reply is inserted into.
	 */
	private int index;
	private ReplyBean discuss_reply;
	private String userName;
	/**
	 * Id of the comment being answered, sent by addReply; empty until a reply handler sets it.
	 */
	private String comment_id="";
	/**
	 * Both reply handlers set this to true and nothing here sets it back, so after the first one
	 * runs the send button always takes its first branch.
	 */
	private Boolean is_item=false;
	private View add_more;
	private int position;
	/**
	 * Chooses whether callback stops the refresh or the load indicator; onRefresh sets it true,
	 * onLoadMore false, and the first load runs with false.
	 */
	private boolean isRefresh=false;
	private final LatestRequest latest = new LatestRequest();
	/**
	 * Reset to 0 in onCreate and passed to the adapter.
	 */
	private int title;
	private FriendBean sharefriend;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title=0;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_mygoodstory, null);
		this.inflater = inflater;
		myApp = (MyApp) getActivity().getApplicationContext();
		merchant_id = myApp.getMerchant_id();
		token = myApp.getToken();
		owner_id = myApp.getOwner_id();
		userName = myApp.getUserName();
		WindowManager windowManager = getActivity().getWindowManager();
		display = windowManager.getDefaultDisplay();
		// Three cells share the width left after 75 dp and two 5 dp gaps; with a 1080 px display
		// and dip2px giving 225 and 15, that is (1080-225-30)/3 = 275 px, with integer division.
		widthOffset=(display.getWidth()-DbTOPxUtil.dip2px(getActivity(),75)-DbTOPxUtil.dip2px(getActivity(),5)*2)/3;
		// Without arguments product_id stays null and the other values keep their defaults.
		Bundle b = getArguments();
		if (b!=null) {
			product_id = b.getString("product_id");
			isAdd = b.getBoolean("isAdd");
			thumb_piclist = (List<ShopGoodsBean>) b.getSerializable("list");
			broadcastDefinetype= b.getInt("broadcastDefinetype", 0);
		}
		initView();
		return view;
	}

	private void initView() {
		initPopWindow();
		// These views are looked up in the host activity, not in this fragment's view, so the
		// activity's layout must contain these ids.
		add_more = getActivity().findViewById(R.id.add_more);
		add_more.setVisibility(View.VISIBLE);
		viewpager = (CustomViewPager) getActivity().findViewById(R.id.viewpager);
		View right_text = getActivity().findViewById(R.id.right_text);
		right_text.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),GoodsStoryCollActivity.class);
				intent.putExtra("product_id", product_id);
				// Request code 208 is matched in onActivityResult, which reloads when the
				// "ischange" extra is true.
				startActivityForResult(intent, 208);
			}
		});
		add_more.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),AddStoryActivity.class);
				intent.putExtra("product_id", product_id);
				intent.putExtra("broadcastDefinetype", broadcastDefinetype);
				intent.putExtra("list", (Serializable) thumb_piclist);
				intent.putExtra("isAdd", true);
				// Request code 201 is matched in onActivityResult, which reloads when the "Result"
				// extra is true.
				startActivityForResult(intent, 201);
			}
		});
		swipe_fragment_story = (SwipeRefreshLayout) view
				.findViewById(R.id.swipe_fragment_story);
		lv_fragment_story = (ListView) view
				.findViewById(R.id.lv_fragment_story);
		swipe_fragment_story
				.setOnRefreshListener(GoodsStoryFragment.this);
		swipe_fragment_story
				.setOnLoadListener(GoodsStoryFragment.this);
		// Passing Myflush lets the adapter's row clicks call back into this fragment.
		adpter = new GoodStoryAdapter(getActivity(),owner_id,userName,title,widthOffset,new Myflush());
		lv_fragment_story.setAdapter(adpter);
		// 动态 刷新
		refreshData();
	}
	/**
	 * Resets every paging flag before loading; clearing isLoading here lets a new first-page
	 * request go out even while an older request is still pending, and latest.next() is called
	 * first.
	 */
	private void refreshData() {
		latest.next();
		isClear = true;
		page = 1;
		page_num = 20;
		isLoading = false;
		noMoreData = false;
		loadingMore();
	}
	private void initPopWindow() {
		// Relies on the inflater field, which onCreateView sets before calling initView.
		View editView = inflater.inflate(R.layout.friend__replay_input, null);
		editWindow = new PopupWindow(editView,
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		editWindow
				.setBackgroundDrawable(getResources().getDrawable(R.color.white));
		editWindow.setOutsideTouchable(true);
		replyEdit = (EditText) editView.findViewById(R.id.reply_ET);
		sendBtn = (Button) editView.findViewById(R.id.send_msg);
		sendBtn.setOnClickListener(new OnClickListener() {

			private FriendBean friend;

			@Override
			public void onClick(View v) {
				// Blank input, or no prepared discuss_reply, does nothing and leaves the popup
				// open.
				if (StringUtils.isNotEmpty(replyEdit.getText().toString()
						.trim())) {
					if (discuss_reply != null) {
						String content = replyEdit.getText().toString().trim();
						// A reply to a comment already has its fields from the reply handler; the
						// other branch fills nick, type "0" and the story id of discuss_friend.
						// Either way the reply goes to the top of that story's comments, and
						// removing and re-adding at index keeps the row order.
						if (is_item) {
							discuss_reply.setComment(content);
							friend = list.remove(index);
							friend.getComment_list().add(0, discuss_reply);
							list.add(index, friend);
						} else {
							discuss_reply.setComment(content);
							discuss_reply.setComment_nick(userName);
							discuss_reply.setType("0");
							discuss_reply.setStory_id(discuss_friend.getId());
							friend = list.remove(index);
							friend.getComment_list().add(0, discuss_reply);
							list.add(index, friend);
						}
						// 刷新adapter
						adpter.setData(list);
						adpter.notifyDataSetChanged();
						replyEdit.setText("");
						editWindow.dismiss();
						// Sent after the local insert; addReply's callbacks are empty, so the
						// reply stays on screen whatever the server answers.
						addReply(discuss_reply);
					}
				}
			}
		});
	
	}
	/**
	 * Sends a request only when none is marked in flight and the end has not been reached, using
	 * the current page and page_num.
	 */
	public void loadingMore() {
		if (!isLoading && !noMoreData) {
			isLoading = true;
			MyNet.Inst().getStoryOfproduct(getActivity(), token, merchant_id, product_id, owner_id, 1 , page, page_num,
					latest.only(callback));
		}
	}
	// 弹出点评编辑栏
	private void showDiscuss(String hint) {
		replyEdit.setFocusable(true);
		replyEdit.requestFocus();
		replyEdit.setHint(hint);
		// 让PopupWindow获取焦点
		editWindow.setFocusable(true);
		// The second setSoftInputMode replaces the first, so the mode in effect is
		// SOFT_INPUT_ADJUST_RESIZE.
		editWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
		editWindow
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		editWindow.showAtLocation(swipe_fragment_story, Gravity.BOTTOM, 0, 0);
		// 切换软键盘
		manager = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard's state, so it is toggled once on showing here and
		// once more in the dismiss listener below.
		manager.toggleSoftInput(0,
				InputMethodManager.HIDE_NOT_ALWAYS);
		editWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// 这段代码是用来关闭软键盘的
				manager.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
	}
	/**
	 * Receives every list page request made by loadingMore.
	 */
	ApiCallback callback = new ApiCallback() {

		@Override
		public void onNetError(String data) {
			if (isRefresh) {
				swipe_fragment_story.setRefreshing(false, "刷新失败");
			}else {
				swipe_fragment_story.setLoading(false, "加载失败");
			}
			isLoading = false;
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
		}

		@Override
		public void onDataSuccess(JSONObject data) {
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
			if (isClear) {
				list.clear();
			}
			try {
				// total and the rows come from data.data; if total is not a number the catch skips
				// the rest, so isLoading stays true and page does not advance until refreshData
				// resets them.
				totalResult = Integer.parseInt(JSON.parseObject(
						data.getString("data")).getString("total"));
				list.addAll(JSON.parseArray(
						data.getJSONObject("data").getString("data"),
						FriendBean.class));
				if (list.size()==0) {
					// With no stories, the pager switches to its page 1.
					viewpager.setCurrentItem(1);
				}
				// Each picture bean gets the cell width so the adapter can size it.
				for (int i = 0; i < list.size(); i++) {
					for (int j = 0; j < list.get(i).getPic().size(); j++) {
						list.get(i).getPic().get(j).setWidthOffset(widthOffset);
					}
				}
				adpter.setData(list);
				adpter.notifyDataSetChanged();
				if (isRefresh) {
					swipe_fragment_story.setRefreshing(false, "刷新成功");
				}else {
					swipe_fragment_story.setLoading(false, "加载成功");
				}
				isClear = false;
				// The list is cumulative, so with total 45 and page_num 20 the sizes go 20, 40,
				// 45, and the last equals total and ends paging; a first page with total 20 or 12
				// ends it at once.
				if (list.size() == 0||(page==1&&totalResult<page_num)
					||	(page==1&&totalResult==page_num)
					||	(list.size()==totalResult)) {
					noMoreData = true;
					if (adpter.getCount() == 0)
						load_str = "没有发现";
					else
						load_str = "";
					// isLoading is set false again just below, so noMoreData alone is what stops
					// further calls to loadingMore.
					isLoading = true;
				}
				page++;
				isLoading = false;
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			adpter.notifyDataSetChanged();
		}

		@Override
		public void onDataError(JSONObject data) {
			if (isRefresh) {
				swipe_fragment_story.setRefreshing(false, "刷新失败");
			}else {
				swipe_fragment_story.setLoading(false, "加载失败");
			}
			isLoading = false;
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
			load_str ="没有发现";
			adpter.notifyDataSetChanged();
		}
	};
	/**
	 * Total count from the last response that parsed, compared with the list size to detect the
	 * end.
	 */
	int totalResult;
	@Override
	public void onLoadMore() {
		if (noMoreData) {
			new Handler().postDelayed(new Runnable() {

				public void run() {
					// 更新数据
					swipe_fragment_story.setLoading(false, "没有更多");
				}
			}, 1000);
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
		} else {
			isRefresh = false;
			loadingMore();
		}
	}
	@Override
	public void onRefresh() {
		new Handler().postDelayed(new Runnable() {
			public void run() {
			isRefresh = true;
				// 更新数据
				refreshData();
			}
		}, 2000);
	}
	/**
	 * Handles the adapter's row events; the clicked views carry the FriendBean, ReplyBean or
	 * BigPicBean as their tag.
	 */
	private class Myflush implements FlushListView {
		private SweetAlertDialog create2btAlerttest;

		@Override
		public void flush() {
		}

		@Override
		public void showDiscussDialog(View v) {
			discuss_friend = (FriendBean) v.getTag();
			Intent intent = new Intent(getActivity(),
					TopicDetailActivity.class);
			intent.putExtra("story_id", discuss_friend.getId());
			intent.putExtra("owner_id", discuss_friend.getOwner_id());
			startActivity(intent);
		}

		@Override
		public void ReplytoReplyItem(View v) {
			is_item = true;
			ReplyBean bean = (ReplyBean) v.getTag();
			position = bean.getPosition();
			index = bean.getIndex();
			if (!bean.getComment_at_nick().trim().equals(userName)) {
				discuss_reply = new ReplyBean();
				showDiscuss("回复" + bean.getComment_at_nick());
				discuss_reply.setComment_nick(userName);
				discuss_reply.setComment_at_nick(bean.getComment_at_nick());
				discuss_reply.setUser_id(owner_id);
				discuss_reply.setComment_at_user_id(bean
						.getComment_at_user_id());
				discuss_reply.setType("1");
				comment_id = bean.getId();
				discuss_reply.setStory_id(bean.getStory_id());
			}
		}

		@Override
		public void SendtoReplyItem(ReplyBean reply) {
			is_item = true;
			position = reply.getPosition();
			index = reply.getIndex();
			if (!reply.getComment_nick().trim().equals(userName)) {
				discuss_reply = new ReplyBean();
				showDiscuss("回复" + reply.getComment_nick());
				discuss_reply.setComment_nick(userName);
				discuss_reply.setComment_at_nick(reply.getComment_nick());
				discuss_reply.setUser_id(owner_id);
				discuss_reply.setComment_at_user_id(reply
						.getUser_id());
				discuss_reply.setType("1");
				comment_id = reply.getId();
				discuss_reply.setStory_id(reply.getStory_id());
			}
		}

		@Override
		public void DelReply(View v) {
		}

		@Override
		public void dynamic(View v) {
			discuss_friend = (FriendBean) v.getTag();
			Intent intent = new Intent(getActivity(),
					TopicDetailActivity.class);
			intent.putExtra("story_id", discuss_friend.getId());
			intent.putExtra("owner_id", discuss_friend.getOwner_id());
			startActivity(intent);
		}

		@Override
		public void toShare(View v) {
			sharefriend = (FriendBean) v.getTag();
			String title = "";
			String content = "";
			String photo = "";
			if (StringUtils.isNotEmpty(sharefriend.getShare_info().getTitle())) {
				title = sharefriend.getShare_info().getTitle();
			}else {
				title = sharefriend.getNick();
			}
			if (StringUtils.isNotEmpty(sharefriend.getShare_info().getContent())) {
				content = sharefriend.getShare_info().getContent();
			}else {
				content = sharefriend.getMessage();
			}
			if (StringUtils.isNotEmpty(sharefriend.getShare_info().getLogo())) {
				photo = sharefriend.getShare_info().getLogo();
			}else {
				photo = sharefriend.getPhoto();
			}
			if (StringUtils.isNotEmpty(title)&&StringUtils.isNotEmpty(content)&&StringUtils.isNotEmpty(sharefriend.getUrl())&&StringUtils.isNotEmpty(photo)) {
				Share share = new Share();
		        share.showShare(getActivity(), title, content,sharefriend.getUrl(),photo);
			}else {
				AlertHelper.create1BTAlert(getActivity(), "分享失败");
			}
			
		}

		@Override
		public void toParise(View v) {
			FriendBean friend = (FriendBean) v.getTag();
			String good = friend.getFavorite_total();
			TextView praise_text = (TextView) v
					.findViewById(R.id.favorite_text);
			boolean enabled = praise_text.isEnabled();
			praise_text.setEnabled(!enabled);
			if (enabled) {// 取消赞
				friend.setIs_favorite("0");
				friend.setFavorite_total((Integer.parseInt(good) - 1) + "");
				delFavorite(friend);
			} else {// 赞
				friend.setIs_favorite("1");
				friend.setFavorite_total((Integer.parseInt(good) + 1) + "");
				addFavorite(friend);
			}
			// The bean's stored position is used as its index in list, and it is re-inserted at
			// the same spot.
			int index = friend.getPosition();
			list.remove(index);
			list.add(index, friend);
			adpter.setData(list);
			adpter.notifyDataSetChanged();
		}

		@Override
		public void showBigImg(View v) {
			// The preview gets all the paths, the tapped picture's position and a "save" flag.
			BigPicBean bigPicBean = (BigPicBean) v.getTag();
			Bundle bundle=new Bundle();
			bundle.putSerializable("pics", (Serializable)bigPicBean.getPaths());
			bundle.putInt("position", bigPicBean.getPicBean().getPosition());
			bundle.putString("save", "save");
			CommonUtils.launchActivity(getActivity(), PhotoPreviewActivity.class, bundle);
		}

		@Override
		public void toUserCenter(View v) {
			FriendBean tag = (FriendBean) v.getTag();
			if (tag.getOwner_id().trim().equals(owner_id)) {
			}
		}

		@Override
		public void moreLook(View v) {
			FriendBean tag = (FriendBean) v
					.getTag();
			FriendBean remove = list.remove(tag.getPosition());
			remove.setIsMoreLook(true);
			list.add(remove.getPosition(), remove);
			adpter.setData(list);
			adpter.notifyDataSetChanged();

		}

		@Override
		public void deleteTopic(View v) {
			create1btAlerttest = AlertHelper.create2BTAlerttest(getActivity(), "注意", "此处删除，将同时删除你个人的该条故事记录，确认删除吗？", "确定", "取消", new AlertCallback() {
				
				@Override
				public void onConfirm(String data) {
					create1btAlerttest.dismiss();
					MyNet.Inst().storyDel(getActivity(),token,merchant_id,owner_id,((FriendBean)v.getTag()).getId(),mcallback);
					// Removes by the position stored in the tagged bean, so that value must match
					// the bean's index in list.
					list.remove(((FriendBean)v.getTag()).getPosition());
					adpter.setData(list);
					adpter.notifyDataSetChanged();
					if (list.size()==0) {
						viewpager.setCurrentItem(1);
					}
				}
				
				@Override
				public void onCancel() {
					create1btAlerttest.dismiss();
				}
			});
		}

		@Override
		public void setFoucus(View v) {
		}

		@Override
		public void Delcarry(View v) {
			create2btAlerttest = AlertHelper.create2BTAlerttest(getActivity(), "注意", "删除后，可重新在故事集中搬用该条故事哦", "确定", "取消", new AlertCallback() {
				
				@Override
				public void onConfirm(String data) {
					create2btAlerttest.dismiss();
					MyNet.Inst().storyCancelCarry(getActivity(),token,merchant_id,owner_id,product_id,((FriendBean)v.getTag()).getId(),mcallback);
					list.remove(((FriendBean)v.getTag()).getPosition());
					adpter.setData(list);
					adpter.notifyDataSetChanged();
					if (list.size()==0) {
						viewpager.setCurrentItem(1);
					}
				}
				
				@Override
				public void onCancel() {
					create2btAlerttest.dismiss();
				}
			});
		}
	}


	/**
	 * Shared by the delete and un-carry requests: success does nothing, and errors only show an
	 * alert, so a row already removed stays removed.
	 */
	ApiCallback mcallback = new ApiCallback() {

		@Override
		public void onNetError(String data) {
			AlertHelper.create1BTAlert(getActivity(), data);
		}

		@Override
		public void onDataSuccess(JSONObject data) {
		}

		@Override
		public void onDataError(JSONObject data) {
			AlertHelper.create1BTAlert(getActivity(),
					data.getString("msg"));
		}
	};
//----------------------------------以下是网络请求--------------------------------
	private void addReply(ReplyBean discuss_reply) {
		// Sends the story id, text, type ("0" for a comment on a story, "1" for a reply),
		// comment_id and the target user id; every result is ignored.
		MyNet.Inst().Storycommentadd(getActivity(), token, merchant_id,
				owner_id, discuss_reply.getStory_id(),
				discuss_reply.getComment(), discuss_reply.getType(), comment_id,
				discuss_reply.getComment_at_user_id(), new ApiCallback() {
					@Override
					public void onNetError(String data) {
					}
					@Override
					public void onDataSuccess(JSONObject data) {
					}
					@Override
					public void onDataError(JSONObject data) {
					}
				});

	}
	private void addFoucus(FriendBean bean) {
		// Passes the story owner's id as both of its id arguments.
		MyNet.Inst().Followadd(getActivity(), token, merchant_id,
				bean.getOwner_id(), bean.getOwner_id(), new ApiCallback() {
					@Override
					public void onNetError(String data) {
					}
					@Override
					public void onDataSuccess(JSONObject data) {
					}
					@Override
					public void onDataError(JSONObject data) {
					}
				});
	}
	private void Followcancel(FriendBean bean) {
		MyNet.Inst().Followcancel(getActivity(), token, merchant_id,
				bean.getOwner_id(), bean.getOwner_id(), new ApiCallback() {
					@Override
					public void onNetError(String data) {
					}
					@Override
					public void onDataSuccess(JSONObject data) {
					}
					@Override
					public void onDataError(JSONObject data) {
					}
				});
	}
	// 添加赞
	private void addFavorite(final FriendBean friend) {
		// A failed like calls restoreFavorite with false, which lowers the count by one again.
		MyNet.Inst().addFavorite(getActivity(), token, merchant_id, owner_id,
				friend.getId(), new ApiCallback() {
					@Override
					public void onNetError(String data) {
						restoreFavorite(friend, false);
					}
					@Override
					public void onDataSuccess(JSONObject data) {
					}
					@Override
					public void onDataError(JSONObject data) {
						restoreFavorite(friend, false);
					}
				});
	}
	// 取消赞
	private void delFavorite(final FriendBean friend) {
		// A failed unlike calls restoreFavorite with true, which raises the count by one again.
		MyNet.Inst().delFavorite(getActivity(), token, merchant_id, owner_id,
				friend.getId(), new ApiCallback() {
					@Override
					public void onNetError(String data) {
						restoreFavorite(friend, true);
					}
					@Override
					public void onDataSuccess(JSONObject data) {
					}
					@Override
					public void onDataError(JSONObject data) {
						restoreFavorite(friend, true);
					}
				});
	}

	// A failed like or unlike puts back the state and count that were changed before the request.
	private void restoreFavorite(FriendBean friend, boolean liked) {
		// For a failed like that raised 5 to 6, liked is false, so it sets "0" and 6 - 1 = 5.
		friend.setIs_favorite(liked ? "1" : "0");
		int total = Integer.parseInt(friend.getFavorite_total());
		friend.setFavorite_total((liked ? total + 1 : total - 1) + "");
		adpter.notifyDataSetChanged();
	}

	/**
	 * A path that does not exist does nothing; a file and a directory go to separate delete
	 * helpers.
	 */
	public void DeleteFolder(String sPath) {
		File file = new File(sPath);
		// 判断文件是否存在

		if (file.exists()) {
			// 判断是否是文件
			if (file.isFile()) {
				// 删除文件

				DeleteFileUtil.deleteFile(sPath);
			} else {

				// 删除目录

				DeleteFileUtil.deleteDirectory(sPath);
			}
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null&&(requestCode==201)) {
			Boolean isChange=data.getBooleanExtra("Result", false);
			if (isChange) {
				refreshData();
			}
		}else if (data!=null&&requestCode==208) {
			boolean ischange = data.getBooleanExtra("ischange", false);
			if (ischange) {
				refreshData();
			}
		}
	}
}
