/*
 * Shows a pull-to-refresh, paged list of topic posts, either the "care" list or the "all" list,
 * chosen by the "title" argument. getTopiclist fetches pages through MyNet, and the shared
 * callback parses each reply into list, then pushes list to FriendAdapter. The adapter reports row
 * taps to the inner Myflush handler. For likes, follows, comments, replies and deletions, Myflush
 * edits list in place, refreshes the adapter and then fires a network call that ignores its
 * result. Before a comment or reply is typed, Myflush fills the fields is_item, discuss_friend,
 * item_reply and discuss_reply, and the popup's send button reads them when it builds the request.
 * A broadcast whose type is TYPE_TOPIC_REFRESH reloads the list from page one.
 */
package com.welvonor.eopen.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.PhotoPreviewActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.adapter.FriendAdapter;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.BigPicBean;
import com.welvonor.eopen.bean.FavoriteBean;
import com.welvonor.eopen.bean.FriendBean;
import com.welvonor.eopen.bean.PicBean;
import com.welvonor.eopen.bean.ReplyBean;
import com.welvonor.eopen.broadcast.BroadcastDefine;
import com.welvonor.eopen.callback.AlertCallback;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.myinterface.FlushListView;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.ui.find.TopicDetailActivity;
import com.welvonor.eopen.ui.mine.HomePageActivity;
import com.welvonor.eopen.utils.CommonUtils;
import com.welvonor.eopen.utils.DbTOPxUtil;
import com.welvonor.eopen.utils.DeleteFileUtil;
import com.welvonor.eopen.utils.Share;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.widgets.SwipeRefreshLayout;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class TopicFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener {
	/**
	 * These values are compared with title in refreshData: 0 selects topic_type "1" and 1 selects
	 * topic_type "3".
	 */
	public static final int TYPE_TOPIC_CARE = 0;
	public static final int TYPE_TOPIC_ALL = 1;
	private String merchant_id, owner_id, token,userName;
	private SwipeRefreshLayout swipe_ly;
	private ListView friend_list;
	private LayoutInflater inflater;
	/**
	 * Tab kind read from the arguments in onCreate. It is also handed to the adapter.
	 */
	private int title;
	private FriendAdapter adpter;
	private Display display;
	/**
	 * Holds every loaded row across pages. Row indexes that come from FriendBean.getPosition and
	 * ReplyBean.getIndex point into this list, and it is passed to the adapter again after each
	 * edit.
	 */
	private List<FriendBean> list = new ArrayList<FriendBean>();
	String search_name = "";
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Paging state: pageIndex is the next page to request and starts at 1, and pageNumber is the
	 * page size sent with every request.
	 */
	int pageIndex = 1;
	int pageNumber = 20;
	/**
	 * isLoading stops a second request while one is running. noMoreData stops further requests
	 * once the end test in the callback has passed.
	 */
	boolean isLoading = false;
	boolean noMoreData = false;
	private MyApp myApp;
	int totalResult;
	private View view;
	private RelativeLayout my_item;

	private int max_height = 0;
	private int position;
	private int index;
	/**
	 * Id of the comment being answered. Only the reply handlers in Myflush set it, and addReply
	 * sends whatever value it holds.
	 */
	private String comment_id = "";
	/**
	 * discuss_reply is the draft built by whichever handler opened the input popup. item_reply is
	 * the reply being answered, and its getIndex gives the row to update.
	 */
	private ReplyBean discuss_reply,item_reply;

	private FriendBean discuss_friend;
	private FriendBean sharefriend;
	private String load_str;
	private InputMethodManager manager;
	private Handler mHandler;

	private View no_RL, right_RL, left_RL;
	private TextView no_text, right_text, des, brand;
	public static Boolean is_onlong = false;
	private View no_msg_rl;
	private Dialog dialog;
	private View topLayout;
	private String topic_type;
	/**
	 * True when the popup answers an existing reply and false for a new comment on a post. It
	 * picks the branch taken by the send button.
	 */
	private Boolean is_item = false;
	private Boolean is_first = true;
	/**
	 * Decides how a finished request is reported: setRefreshing for a pull-down refresh,
	 * setLoading for load-more.
	 */
	private boolean isRefresh = false;
	private SharedPreferences sp;
	/**
	 * Pixel widths computed once in onCreateView and stamped onto every picture bean and favorite
	 * bean.
	 */
	private int widthOffset, like_widthOffset;
	int heightOffset;
	private Dialog downloadalert;
	private String shareContent = "";
	/**
	 * Set by refreshData so that the next successful response replaces list instead of appending
	 * to it. It is cleared after that response is handled.
	 */
	private Boolean isClear = false;
	private View dot;
	private TextView top_tittle;

	private View editView;
	private PopupWindow editWindow;
	private PopupWindow stickWindow;
	private View stick_TV;
	private EditText replyEdit;
	private View sendBtn;
	View invite_code;
	private int keyHeight = 0;
	/**
	 * Guards registration, so the receiver is registered at most once and unregistered only if it
	 * was registered.
	 */
	private boolean receiverRegistered = false;
	private BroadcastReceiver bReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra yields TYPE_NONE, which matches no case, so the broadcast is
			// ignored.
			int nType = intent.getIntExtra("type", BroadcastDefine.TYPE_NONE);
			switch (nType) {
					case BroadcastDefine.TYPE_TOPIC_REFRESH:
						refreshData();
					break;

			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// The fragment must be created with arguments that hold an Integer under "title". Unboxing
		// a missing value throws.
		title = (Integer)bundle.get("title");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_alltopic, null);
		this.inflater = inflater;
		myApp = (MyApp) getActivity().getApplicationContext();
		// Session values are copied from the application once, when the view is created, and every
		// network call below reuses them.
		sp = myApp.getMustElement();
		merchant_id = myApp.getMerchant_id();
		token = myApp.getToken();
		owner_id = myApp.getOwner_id();
		userName = myApp.getUserName();
		is_first = true;
		mHandler = new Handler();
		WindowManager manager = getActivity().getWindowManager();
		display = manager.getDefaultDisplay();
		// Splits the width left after a 75dp margin and two 4dp gaps into three. For example, a
		// 1080px screen at density 3 gives (1080 - 225 - 24) / 3 = 277px.
		widthOffset = (display.getWidth() - DbTOPxUtil.dip2px(getActivity(), 75) - DbTOPxUtil.dip2px(getActivity(), 4) * 2) / 3;
		// Same idea for like avatars, with a 100dp margin and six 2dp gaps split into seven. On
		// that screen, (1080 - 300 - 36) / 7 = 106px after integer division.
		like_widthOffset = (display.getWidth() - DbTOPxUtil.dip2px(getActivity(), 100) - DbTOPxUtil.dip2px(getActivity(), 2) * 6) / 7;
		// One third of the display height in pixels.
		keyHeight = display.getHeight()/3;
		initView();
		// initView has already called initReceiver, so the receiverRegistered guard turns this
		// call into a no-op.
		initReceiver();
		return view;
	}

	private void initView() {
		// Must run first because the adapter callbacks open this popup. It uses the inflater
		// assigned just before.
		initPopWindow();
		dot = getActivity().findViewById(R.id.dot);
		no_msg_rl = inflater.inflate(R.layout.no_msg_rl, null);
		no_RL = no_msg_rl.findViewById(R.id.no_RL);
		no_text = (TextView) no_msg_rl.findViewById(R.id.no_text);
		swipe_ly = (SwipeRefreshLayout)view.findViewById(R.id.swipe_ly);
		friend_list = (ListView)view.findViewById(R.id.friend_list);
		// The footer is added before setAdapter, which older ListView versions require. Its no_RL
		// view doubles as the empty-state message.
		friend_list.addFooterView(no_msg_rl);
		swipe_ly.setOnRefreshListener(this);
		swipe_ly.setOnLoadListener(this);
		topLayout = view.findViewById(R.id.topLayout);
		// Myflush is the adapter's callback for every row action.
		adpter = new FriendAdapter(getActivity(), owner_id, userName, title, display.getWidth(), new Myflush());
		friend_list.setAdapter(adpter);
		initReceiver();
		dialog = null;
		// The progress dialog is only created here. Every callback dismisses it only if it is
		// showing.
		dialog = ProgressBarHelper.createWindowsBar(getActivity());
		refreshData();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		if (receiverRegistered) {
			// The receiver is removed from myApp, the same application context it was registered
			// on. Skipping the guard would throw if it had never been registered.
			myApp.unregisterReceiver(bReceiver);
			receiverRegistered = false;
		}
		super.onDestroyView();
	}

	private void initReceiver() {
		if (receiverRegistered) {
			return;
		}
		IntentFilter intentFilter = new IntentFilter("com.welvonor.eopen.broadcast");
		// The receiver is registered on the application context with the
		// "com.welvonor.eopen.broadcast" action.
		getActivity().getApplicationContext().registerReceiver(bReceiver, intentFilter);
		receiverRegistered = true;
	}

	private void initPopWindow() {
		editView = inflater.inflate(R.layout.friend__replay_input, null);
		// The popup is focusable, so its EditText can receive keyboard input.
		editWindow = new PopupWindow(editView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
		editWindow.setBackgroundDrawable(getResources().getDrawable(R.color.white));
		editWindow.setOutsideTouchable(true);
		replyEdit = (EditText) editView.findViewById(R.id.reply_ET);
		sendBtn = editView.findViewById(R.id.send_msg);
		stick_TV = editView.findViewById(R.id.stick_TV);
		sendBtn.setOnClickListener(new View.OnClickListener() {
			private FriendBean  remove;

			@Override
			public void onClick(View arg0) {
				// Nothing is sent when the trimmed text is empty or when no handler has created a
				// draft yet.
				if (StringUtils.isNotEmpty(replyEdit.getText().toString().trim()) && discuss_reply != null) {
					String content = replyEdit.getText().toString().trim();
					// For a reply to a reply, the draft's other fields were already filled by
					// ReplytoReplyItem or SendtoReplyItem. Only the text is added here, and the
					// comment count is left unchanged.
					if (is_item) {
						discuss_reply.setComment(content);
						// The row is removed and reinserted at the same index, so list order is
						// kept. The new reply goes to the top of that row's comment list.
						remove = list.remove(item_reply.getIndex());
						remove.getComment_list().add(0, discuss_reply);
						list.add(item_reply.getIndex(),remove);
					} else {
						// showDiscussDialog created an empty draft, so a top-level comment gets
						// its text, author, type "0", story id and user id here.
						discuss_reply.setComment(content);
						discuss_reply.setComment_nick(userName);
						discuss_reply.setType("0");
						discuss_reply.setStory_id(discuss_friend.getId());
						discuss_reply.setUser_id(owner_id);
						remove = list.remove(discuss_friend.getPosition());
						remove.getComment_list().add(0, discuss_reply);
						// The count is stored as text: "4" becomes "5", and an empty count becomes
						// "1".
						if (StringUtils.isNotEmpty(remove.getComment_total())) {
							remove.setComment_total(Integer.parseInt(remove.getComment_total()) + 1 + "");
						}else{
							remove.setComment_total("1");
						}
						list.add(discuss_friend.getPosition(),remove);
					}
					// The screen is updated before the request. addReply ignores the server's
					// answer, so the local comment stays whatever the outcome.
					adpter.setData(list);
					adpter.notifyDataSetChanged();
					replyEdit.setText("");
					editWindow.dismiss();
					addReply(discuss_reply);
				}
			}
		});
		replyEdit.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				// A long press reveals the paste view. Returning false lets the EditText's own
				// long-click handling run as well.
				stick_TV.setVisibility(View.VISIBLE);
				return false;
			}
		});
		stick_TV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				stick_TV.setVisibility(View.GONE);
				// Pastes the text of the first clip item and moves the cursor to the end. Any
				// exception here, such as a clip without text, is swallowed.
				try {
					ClipboardManager clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
					if (clipboardManager.hasPrimaryClip()) {
						CharSequence text = clipboardManager.getPrimaryClip().getItemAt(0).getText();
						replyEdit.setText(text);
						replyEdit.setSelection(text.length());
					}
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Opens the reply popup at the bottom of topLayout with the given hint and raises the
	 * keyboard.
	 */
	private void showDiscuss(String hint) {
		replyEdit.setFocusable(true);
		replyEdit.requestFocus();
		replyEdit.setHint(hint);
		editWindow.setFocusable(true);
		replyEdit.setSelectAllOnFocus(true);
		editWindow.setSoftInputMode(PopupWindow.INPUT_METHOD_NEEDED);
		editWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		editWindow.showAtLocation(topLayout, Gravity.BOTTOM, 0, 0);
		manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard state, so opening calls it once to show the keyboard
		// and the dismiss listener calls it once to hide it.
		manager.toggleSoftInput(InputMethodManager.RESULT_UNCHANGED_SHOWN, InputMethodManager.HIDE_NOT_ALWAYS);
		// The listener is set again on each open. On dismiss it hides the paste view and toggles
		// the keyboard back.
		editWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				stick_TV.setVisibility(View.GONE);
				manager.toggleSoftInput(InputMethodManager.RESULT_UNCHANGED_SHOWN, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});

	}

	/**
	 * Resets paging to page 1 with 20 rows per page and marks the next response to replace the
	 * list. isLoading is cleared so the reload starts even if a page request is still pending.
	 */
	private void refreshData() {
		isClear = true;
		pageIndex = 1;
		pageNumber = 20;
		isLoading = false;
		noMoreData = false;
		// A title other than the two constants leaves topic_type as it was.
		if (title == TYPE_TOPIC_CARE) {
			topic_type = "1";
		} else if (title == TYPE_TOPIC_ALL) {
			topic_type = "3";
		}
		loadingMore();
	}

	// 加载数据
	public void loadingMore() {
		// A request starts only when none is running and the end has not been reached. isLoading
		// stays true until the callback clears it.
		if (!isLoading && !noMoreData) {
			isLoading = true;
			getTopiclist();
		}
	}

	private void getTopiclist() {
		// All three outcomes of this request go to the shared callback field.
		MyNet.Inst().Topiclist(getActivity(), token, merchant_id, owner_id, topic_type, "", pageIndex, pageNumber, callback);
	}

	@Override
	public void onLoadMore() {
		// Once the end is reached, no request is made. The load footer is closed after one second
		// with the "no more" message.
		if (noMoreData) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					swipe_ly.setLoading(false, "没有更多");
				}
			}, 1000);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		} else {
			// Clearing isRefresh makes the callback report through setLoading.
			isRefresh = false;
			loadingMore();
		}
	}

	@Override
	public void onRefresh() {
		// The reload starts two seconds after the pull. isRefresh is set inside the delayed task,
		// so it applies to that request.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				isRefresh = true;
				refreshData();
			}
		}, 2000);
	}

	/**
	 * Every outcome clears isLoading, so the next loadingMore call can run.
	 */
	ApiCallback callback = new ApiCallback() {
		@Override
		public void onNetError(String data) {
			isLoading = false;
			if (isRefresh) {
				swipe_ly.setRefreshing(false, "刷新失败");
			} else {
				swipe_ly.setLoading(false, "加载失败");
			}
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}

		@Override
		public void onDataSuccess(JSONObject data) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			try {
				// After refreshData the old rows are dropped before the new page is added. Later
				// pages append.
				if (isClear) {
					list.clear();
				}
				// Expects a reply shaped like {"data":{"total":N,"data":[rows]}}. A missing or
				// non-numeric total throws, and the catch below reports failure.
				totalResult = Integer.parseInt(JSON.parseObject(data.getString("data")).getString("total"));
				list.addAll(JSON.parseArray(data.getJSONObject("data").getString("data"), FriendBean.class));
				if(list.size() == 0){
					no_RL.setVisibility(View.VISIBLE);
				}else{
					no_RL.setVisibility(View.GONE);
				}
				// Widths are stamped onto every picture and favorite in the whole list, including
				// rows from earlier pages.
				for (int i = 0; i < list.size(); i++) {
					for (int j = 0; j <list.get(i).getPic().size(); j++) {
						list.get(i).getPic().get(j).setWidthOffset(widthOffset);
					}
				}

				for (int i = 0; i < list.size(); i++) {
					for (int j = 0; j < list.get(i).getFavorite_list().size(); j++) {
						list.get(i).getFavorite_list().get(j).setWidthOffset(like_widthOffset);
					}
				}
				adpter.setData(list);
				adpter.notifyDataSetChanged();
				if (isRefresh) {
					swipe_ly.setRefreshing(false, "刷新成功");
				} else {
					swipe_ly.setLoading(false, "加载成功");
				}
				isClear = false;
				// End-of-data test. With 20 rows per page, a total of 20 ends after page 1. A
				// total of 45 ends after page 3, when list.size() reaches 45.
				if (list.size() == 0 || (pageIndex == 1 && totalResult < pageNumber) || (pageIndex == 1 && totalResult == pageNumber) || list.size() == totalResult) {
					noMoreData = true;
					// The footer shows the "nothing found" text only when the adapter has no rows.
					// Otherwise it is left blank.
					if (adpter.getCount() == 0) {
						load_str = "没有发现";
					} else {
						load_str = "";
					}
					no_text.setText(load_str);
					isLoading = true;
				}
				// Advances after every page that parses, so the next loadingMore asks for the
				// following page.
				pageIndex++;
				isLoading = false;
			} catch (Exception e) {
				// Parsing or shape errors are reported on the swipe layout. The dialog was already
				// dismissed at the top of this method.
				isLoading = false;
				if (isRefresh) {
					swipe_ly.setRefreshing(false, "刷新失败");
				} else {
					swipe_ly.setLoading(false, "加载失败");
				}
			}

		}

		@Override
		public void onDataError(JSONObject data) {
			if (isRefresh) {
				swipe_ly.setRefreshing(false, "刷新失败");
			} else {
				swipe_ly.setLoading(false, "加载失败");
			}
			isLoading = false;
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			load_str = "没有发现";
			no_text.setText(load_str);
			no_RL.setVisibility(View.VISIBLE);
			adpter.notifyDataSetChanged();
		}
	};

	private void addReply(final ReplyBean discuss_reply) {
		// Sends the draft's story id, text and type, the stored comment_id and the at-user id. The
		// result is ignored.
		MyNet.Inst().Storycommentadd(getActivity(), token, merchant_id, owner_id, discuss_reply.getStory_id(), discuss_reply.getComment(), discuss_reply.getType(), comment_id, discuss_reply.getComment_at_user_id(), new ApiCallback() {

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

	private void addFoucus(final FriendBean friendBean) {
		// Like the favorite and delete wrappers below, this passes the session values and the
		// post's ids, and its callback does nothing. The local change Myflush already made is
		// never rolled back.
		MyNet.Inst().Followadd(getActivity(), token, merchant_id, owner_id, friendBean.getOwner_id(), new ApiCallback() {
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

	private void Followcancel(FriendBean friendBean) {
		MyNet.Inst().Followcancel(getActivity(), token, merchant_id, owner_id, friendBean.getOwner_id(), new ApiCallback() {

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

	private void addFavorite(final FriendBean friendBean) {
		MyNet.Inst().addFavorite(getActivity(), token, merchant_id, owner_id, friendBean.getId(), new ApiCallback() {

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

	private void delFavorite(final FriendBean friendBean) {
		MyNet.Inst().delFavorite(getActivity(), token, merchant_id, owner_id, friendBean.getId(), new ApiCallback() {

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

	private void deletTopic(FriendBean friendBean) {
		// Unlike the other wrappers, this sends the post's own owner id rather than the session
		// owner_id.
		MyNet.Inst().DeleteTopic(getActivity(), token, merchant_id, friendBean.getOwner_id(), friendBean.getId(), new ApiCallback() {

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

	public void DeleteFolder(String sPath) {
		// Dispatches to DeleteFileUtil according to whether the path is a file or a directory.
		File file = new File(sPath);
		// 判断目录或文件是否存在
		if (!file.exists()) { // 不存在时直接返回
			return;
		} else {
			// 判断是否为文件
			if (file.isFile()) { // 为文件时调用删除文件方法
				DeleteFileUtil.deleteFile(sPath);
			} else { // 为目录时调用删除目录方法
				DeleteFileUtil.deleteDirectory(sPath);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results from TopicDetailActivity, started with request code 112 below, are only passed
		// to the superclass here.
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Receives the adapter's row actions. Each handler reads its bean from the view tag the
	 * adapter set, edits list, and calls setData and notifyDataSetChanged.
	 */
	private class Myflush implements FlushListView {

		private String is_add;
		private Dialog replyEditDialog;
		private ReplyBean tag;
		private List<FavoriteBean> favorite_list;
		private FavoriteBean favoriteBean;
		/**
		 * This field shadows the fragment's index, so every assignment to index inside these
		 * handlers changes this one.
		 */
		private int index;

		@Override
		public void showDiscussDialog(View view) {
			// Starts a new top-level comment on the tapped post with a blank draft. The send
			// button fills in the rest.
			is_item = false;
			discuss_friend = (FriendBean) view.getTag();
			index = discuss_friend.getPosition();
			discuss_reply = new ReplyBean();
			showDiscuss("评论");
		}

		@Override
		public void toParise(View v) {
			FriendBean friend = (FriendBean) v.getTag();
			String favorite_total = friend.getFavorite_total();
			TextView praise_text = (TextView) v.findViewById(R.id.favorite_text);
			// The favorite label's enabled state is the current like state: enabled means liked,
			// so this tap unlikes. The label is flipped at once.
			boolean enabled = praise_text.isEnabled();
			praise_text.setEnabled(!enabled);
			if (enabled) {
				index = -1;
				// Looks for the current user's entry and keeps the last match, or -1 if there is
				// none.
				for (int i = 0; i < friend.getFavorite_list().size(); i++) {
					if (friend.getFavorite_list().get(i).getUser_id().equals(myApp.getOwner_id())) {
						index = i;
					}
				}
				list.get(friend.getPosition()).setIs_favorite("0");
				// The count text is parsed and changed by one, for example "3" becomes "2", even
				// when no own entry was found.
				list.get(friend.getPosition()).setFavorite_total((Integer.parseInt(favorite_total) - 1) + "");
				if (index >= 0) {
					list.get(friend.getPosition()).getFavorite_list().remove(index);
				}
				delFavorite(friend);
			} else {
				list.get(friend.getPosition()).setIs_favorite("1");
				list.get(friend.getPosition()).setFavorite_total((Integer.parseInt(favorite_total) + 1) + "");
				favorite_list = list.get(friend.getPosition()).getFavorite_list();
				favoriteBean = new FavoriteBean();
				favoriteBean.setUser_id(myApp.getOwner_id());
				favoriteBean.setPhoto(myApp.getUserlogo());
				favoriteBean.setWidthOffset(like_widthOffset);
				// The user's own avatar is put first, with the same like width the callback stamps
				// on loaded favorites.
				favorite_list.add(0, favoriteBean);
				addFavorite(friend);
			}
			adpter.setData(list);
			adpter.notifyDataSetChanged();
		}

		@Override
		public void setFoucus(View v) {
			FriendBean friend = (FriendBean) v.getTag();
			TextView foucus_text = (TextView) v.findViewById(R.id.foucus_text);
			// An enabled follow label means the author is followed, so this tap unfollows.
			boolean enabled = foucus_text.isEnabled();
			foucus_text.setEnabled(!enabled);
			// The follow flag changes on every row by the same author, so all of that author's
			// posts stay in agreement.
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getOwner_id().equals(friend.getOwner_id())) {
					if (enabled) {
						list.get(i).setIs_follow("0");
					} else {
						list.get(i).setIs_follow("1");
					}
				}
			}
			adpter.setData(list);
			adpter.notifyDataSetChanged();
			if (enabled) {
				Followcancel(friend);
			} else {
				addFoucus(friend);
			}
		}

		@Override
		public void toShare(View v) {
			try {
				sharefriend = (FriendBean) v.getTag();
				// The title falls back to the post message when the share title is empty.
				String title = "";
				if (StringUtils.isNotEmpty(sharefriend.getShare_info().getTitle())) {
					title = sharefriend.getShare_info().getTitle();
				} else {
					title = sharefriend.getMessage();
				}
				// When the share title is empty, the content is taken from the message. A
				// 20-character message becomes its first 14 characters plus "...".
				if (StringUtils.isNotEmpty(sharefriend.getShare_info().getTitle())) {
					shareContent = sharefriend.getShare_info().getContent();
				} else if (sharefriend.getMessage().length() > 15) {
					shareContent = sharefriend.getMessage().subSequence(0, 14) + "...";
				} else {
					shareContent = sharefriend.getMessage();
				}
				String imgUri = "";
				if (StringUtils.isNotEmpty(sharefriend.getShare_info().getLogo())) {
					imgUri = sharefriend.getShare_info().getLogo();
				} else if (StringUtils.isNotEmpty(sharefriend.getPhoto())) {
					imgUri = sharefriend.getPhoto();
				} else {
					// Uses the first picture when there is no share logo and no photo. With no
					// pictures this throws, and the catch ends the share silently.
					imgUri = sharefriend.getPic().get(0).getImg();
				}
				// All four of title, message, link and image must be non-empty. Otherwise a
				// failure alert is shown.
				if (StringUtils.isNotEmpty(title) && StringUtils.isNotEmpty(sharefriend.getMessage()) && StringUtils.isNotEmpty(sharefriend.getUrl()) && StringUtils.isNotEmpty(imgUri)) {
					// Posts with pictures use the story share and pass the picture list. Both
					// branches shorten the message to 15 characters plus "...".
					if (sharefriend.getPic().size() > 0) {
						String url = "";
						if (sharefriend.getMessage().length() > 15) {
							url = sharefriend.getMessage().subSequence(0, 15) + "...";
						} else {
							url = sharefriend.getMessage();
						}
						Share share = new Share();
						share.showStoryShare(getActivity(), title, url, sharefriend.getUrl(), imgUri, sharefriend.getPic());
					} else {
						String url = "";
						if (sharefriend.getMessage().length() > 15) {
							url = sharefriend.getMessage().subSequence(0, 15) + "...";
						} else {
							url = sharefriend.getMessage();
						}
						Share share = new Share();
						share.showShare(getActivity(), title, url, sharefriend.getUrl(), imgUri);
					}
				} else {
					AlertHelper.create1BTAlert(getActivity(), "分享失败");
				}
			} catch (Exception e) {

			}

		}

		@Override
		public void flush() {

		}

		@Override
		public void dynamic(View v) {
			// Opens the post detail with its id, owner, row position and the whole bean, using
			// request code 112.
			discuss_friend = (FriendBean) v.getTag();
			Intent intent = new Intent(getActivity(), TopicDetailActivity.class);
			intent.putExtra("story_id", discuss_friend.getId());
			intent.putExtra("owner_id", discuss_friend.getOwner_id());
			intent.putExtra("position", discuss_friend.getPosition());
			intent.putExtra("friend", discuss_friend);
			startActivityForResult(intent, 112);
		}

		@Override
		public void ReplytoReplyItem(View view) {
			// Answers the reply's at-user rather than its author. If that nick is the current
			// user, no popup opens, but is_item and item_reply are already set.
			is_item = true;
			ReplyBean tag = (ReplyBean) view.getTag();
			item_reply = tag;
			position = tag.getPosition();
			index = tag.getIndex();
			if (!tag.getComment_at_nick().trim().equals(userName)) {
				discuss_reply = new ReplyBean();
				showDiscuss("回复" + tag.getComment_at_nick());
				discuss_reply.setComment_nick(userName);
				discuss_reply.setComment_at_nick(tag.getComment_at_nick());
				discuss_reply.setUser_id(owner_id);
				discuss_reply.setComment_at_user_id(tag.getComment_at_user_id());
				discuss_reply.setType("1");
				comment_id = tag.getId();
				discuss_reply.setStory_id(tag.getStory_id());
			}
		}

		@Override
		public void SendtoReplyItem(ReplyBean tag) {
			// Runs only while both static flags are set. IS_ONCLICK is cleared once the popup
			// opens, and DelReply clears IS_ONLONGCLICK.
			if (BroadcastDefine.IS_ONCLICK && BroadcastDefine.IS_ONLONGCLICK) {
				is_item = true;
				item_reply = tag;
				position = tag.getPosition();
				index = tag.getIndex();
				// Replies to the tapped reply's author. The reply is skipped when that author is
				// the current user.
				if (!tag.getComment_nick().trim().equals(userName)) {
					discuss_reply = new ReplyBean();
					showDiscuss("回复" + tag.getComment_nick());
					BroadcastDefine.IS_ONCLICK = false;
					discuss_reply.setComment_nick(userName);
					discuss_reply.setComment_at_nick(tag.getComment_nick());
					discuss_reply.setUser_id(owner_id);
					discuss_reply.setComment_at_user_id(tag.getUser_id());
					discuss_reply.setType("1");
					comment_id = tag.getId();
					discuss_reply.setStory_id(tag.getStory_id());
				}
			}
		}

		@Override
		public void toUserCenter(View v) {
			FriendBean friend = (FriendBean) v.getTag();
			Intent intent = new Intent(getActivity(), HomePageActivity.class);
			if (!friend.getOwner_id().trim().equals(owner_id)) {
				intent.putExtra("user_id", friend.getOwner_id());
				intent.putExtra("isOther", true);
				if (friend.getIs_follow().equals("0")) {
					intent.putExtra("isfouce", false);
				} else {
					intent.putExtra("isfouce", true);
				}
			}
			startActivity(intent);
		}

		@Override
		public void deleteTopic(View view) {
			FriendBean tag = (FriendBean) view.getTag();
			list.remove(tag.getPosition());
			adpter.setData(list);
			adpter.notifyDataSetChanged();
			deletTopic(tag);
		}

		@Override
		public void DelReply(View v) {
			// For the user's own reply, a dialog offers copy (confirm) or delete (cancel). For
			// anyone else's reply, the text is copied at once.
			BroadcastDefine.IS_ONLONGCLICK = false;
			tag = (ReplyBean) v.getTag();
			if (tag.getUser_id().equals(owner_id)) {
				replyEditDialog = AlertHelper.createReplyEditDialog(getActivity(), getActivity().getLayoutInflater(), new AlertCallback() {
					@Override
					public void onConfirm(String code) {
						String str = tag.getComment();
						// Devices before Honeycomb use the older text-only clipboard service.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
							android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getActivity().getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
							clipboard.setText(str);
						} else {
							ClipboardManager clipboard = (ClipboardManager) getActivity().getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
							ClipData clip = ClipData.newPlainText(str, str);
							clipboard.setPrimaryClip(clip);
						}

						Toast.makeText(getActivity(), "复制成功", Toast.LENGTH_SHORT).show();
						replyEditDialog.dismiss();
					}

					@Override
					public void onCancel() {
						replyEditDialog.dismiss();
						// tag.getIndex is the post's row and tag.getPosition is the reply's place
						// in its comment list. The count text drops by one, for example "5"
						// becomes "4".
						String comment_total = list.get(tag.getIndex()).getComment_total();
						list.get(tag.getIndex()).getComment_list().remove(tag.getPosition());
						list.get(tag.getIndex()).setComment_total((Integer.parseInt(comment_total) - 1) + "");
						adpter.setData(list);
						adpter.notifyDataSetChanged();
						MyNet.Inst().Delstorycomment(getActivity(), myApp.getToken(), myApp.getMerchant_id(), tag.getUser_id(), tag.getId(), tag.getDel_type(), tag.getStory_id(), new ApiCallback() {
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
				});
			} else {
				String str = tag.getComment();
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getActivity().getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
					clipboard.setText(str);
				} else {
					ClipboardManager clipboard = (ClipboardManager) getActivity().getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData clip = ClipData.newPlainText(str, str);
					clipboard.setPrimaryClip(clip);
				}

				Toast.makeText(getActivity(), "复制成功", Toast.LENGTH_SHORT).show();
				// IS_ONLONGCLICK is set again after one second, so SendtoReplyItem stays blocked
				// for that time after a copy.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						BroadcastDefine.IS_ONLONGCLICK = true;
					}
				}, 1000);
			}
		}

		@Override
		public void showBigImg(View v) {
			// The tag carries the whole path list and the tapped picture. The preview opens at
			// that picture's position, with the "save" option passed.
			BigPicBean tag = (BigPicBean) v.getTag();
			Bundle bundle = new Bundle();
			bundle.putSerializable("pics", (Serializable) tag.getPaths());
			bundle.putInt("position", tag.getPicBean().getPosition());
			bundle.putString("save", "save");
			CommonUtils.launchActivity(getActivity(), PhotoPreviewActivity.class, bundle);
		}

		@Override
		public void moreLook(View v) {
			// Opens the post detail like dynamic, but without passing the bean itself.
			discuss_friend = (FriendBean) v.getTag();
			Intent intent = new Intent(getActivity(), TopicDetailActivity.class);
			intent.putExtra("story_id", discuss_friend.getId());
			intent.putExtra("owner_id", discuss_friend.getOwner_id());
			intent.putExtra("position", discuss_friend.getPosition());
			startActivityForResult(intent, 112);
		}

		@Override
		public void Delcarry(View v) {

		}
	}
}
