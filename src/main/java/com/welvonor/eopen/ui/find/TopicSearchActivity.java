/*
 * Shows a searchable, paged list of topic posts and lets the user comment, reply, like, follow,
 * share, delete posts and copy or delete replies. A search tap stores the query and calls
 * refreshData, which resets paging and goes through loadingMore to getTopiclist. The shared
 * callback then fills list, sets the widths of pictures and like avatars, and hands the list to
 * FriendAdapter. Most row actions come back through Myflush, which changes list locally first and
 * then sends a request whose response is not used. The isLoading, noMoreData, isClear and
 * isRefresh flags coordinate pull-down refresh, load-more and result handling, and a topic-refresh
 * broadcast reloads the first page.
 */
package com.welvonor.eopen.ui.find;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.PhotoPreviewActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.adapter.FriendAdapter;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.BigPicBean;
import com.welvonor.eopen.bean.FavoriteBean;
import com.welvonor.eopen.bean.FriendBean;
import com.welvonor.eopen.bean.ReplyBean;
import com.welvonor.eopen.broadcast.BroadcastDefine;
import com.welvonor.eopen.callback.AlertCallback;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.myinterface.FlushListView;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.ui.mine.HomePageActivity;
import com.welvonor.eopen.utils.CommonUtils;
import com.welvonor.eopen.utils.DbTOPxUtil;
import com.welvonor.eopen.utils.DeleteFileUtil;
import com.welvonor.eopen.utils.Share;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.widgets.SwipeRefreshLayout;
import com.welvonor.eopen.widgets.SwipeRefreshLayout.OnLoadListener;
import com.welvonor.eopen.widgets.SwipeRefreshLayout.OnRefreshListener;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the swipe layout's refresh and load listeners, so a pull-down calls onRefresh and a
 * pull-up calls onLoadMore.
 */
public class TopicSearchActivity extends BaseActivity implements
		OnRefreshListener, OnLoadListener {
	private LayoutInflater inflater;
	private View no_RL;
	private View no_msg_rl;
	private String load_str;
	private TextView no_text;
	private ListView friend_list;
	/**
	 * Posts shown in the list, in display order. The position and index values carried by
	 * FriendBean and ReplyBean tags are used as indexes into this list, so removing an item shifts
	 * the indexes of every item after it.
	 */
	private List<FriendBean> list = new ArrayList<FriendBean>();
	private String merchant_id;
	private String token;
	private String owner_id;
	private String userName;
	private FriendAdapter adpter;
	/**
	 * Set by refreshData so the next successful response replaces list instead of appending to it.
	 * It is cleared once that response has been applied.
	 */
	private Boolean isClear = false;
	String search_name = "";
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * pageIndex is the next page to request; it starts at 1 and goes up after each successful
	 * load. pageNumber is the page size sent to the server.
	 */
	int pageIndex = 1;
	int pageNumber = 20;
	/**
	 * isLoading blocks a second request while one is pending. noMoreData stops loadingMore once
	 * the last page has arrived, until refreshData resets both.
	 */
	boolean isLoading = false;
	boolean noMoreData = false;
	private PopupWindow editWindow;
	private TextView top_tittle;
	private View search_LL;
	private View right_RL;
	private View left_RL;
	private TextView right_text;
	private Display display;
	private int index;
	private MyApp myApp;
	/**
	 * Read from the "title" extra, with 1 as the default. The values 0 (TYPE_TOPIC_CARE) and 1
	 * (TYPE_TOPIC_ALL) choose the topic_type sent with each request.
	 */
	private int title;
	private View search_TV;
	private EditText product_ET;
	private Dialog dialog;
	private SwipeRefreshLayout swipe_ly;
	private View topLayout;
	private View comment_LL;
	private View sendBtn;
	private Handler mHandler;
	private EditText replyEdit;
	/**
	 * discuss_friend is the post being commented on, discuss_reply is the reply being composed,
	 * and item_reply is the existing reply it answers. The send button reads all three.
	 */
	private FriendBean discuss_friend;
	private ReplyBean discuss_reply;
	private ReplyBean item_reply;
	int totalResult;
	private int position;
	/**
	 * Id of the reply being answered. It is set when a reply-to-reply starts and is passed with
	 * every comment sent by addReply.
	 */
	private String comment_id = "";
	/**
	 * is_item picks the reply-to-reply path on send. is_comment lets the layout listener show the
	 * comment bar when the keyboard opens.
	 */
	private Boolean is_item = false;
	private Boolean is_comment = false;
	/**
	 * Tells the callbacks whether to stop the pull-down refresh indicator or the load-more
	 * indicator.
	 */
	private boolean isRefresh = false;
	private SharedPreferences sp;
	private InputMethodManager manager;
	private TextView brand;
	private TextView des;
	private Dialog downloadalert;
	/**
	 * Tallest height of topLayout seen so far; any smaller height means the keyboard is up.
	 */
	private int max_height = 0;
	private RelativeLayout my_item;
	private String searchString;
	private int widthOffset;
	private int like_widthOffset;
	int heightOffset;
	View invite_code;
	private FriendBean sharefriend;
	/**
	 * Each manage_type from 1 to 4 reloads the first page. Any other manage_type, or a broadcast
	 * of another type, is ignored.
	 */
	private BroadcastReceiver bReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int type = intent.getIntExtra("type", BroadcastDefine.TYPE_NONE);
			if (type == BroadcastDefine.TYPE_TOPIC_REFRESH) {
				switch (intent.getIntExtra("manage_type", 0)) {
				case 1:
					refreshData();
					break;
				case 2:
					refreshData();
					break;
				case 3:
					refreshData();
					break;
				case 4:
					refreshData();
					break;
				}
			}
		}
	};
	public static final int TYPE_TOPIC_CARE = 0;
	public static final int TYPE_TOPIC_ALL = 1;
	
	/**
	 * "1" for followed topics and "3" for all topics. It is set in refreshData and read only by
	 * getTopiclist.
	 */
	private String topic_type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchtopic);
		inflater = getLayoutInflater();
		myApp = (MyApp) getApplicationContext();
		sp = myApp.getMustElement();
		merchant_id = myApp.getMerchant_id();
		token = myApp.getToken();
		owner_id = myApp.getOwner_id();
		userName = myApp.getUserName();
		title = getIntent().getIntExtra("title", 1);

		// Picture cell width is the screen width minus 75dp and two 3dp gaps, split in three. On a
		// 1080px screen at density 3 that is (1080 - 225 - 18) / 3 = 279px. Like avatars use 100dp
		// and six 2dp gaps over seven cells: (1080 - 300 - 36) / 7 = 106px after integer division.
		WindowManager windowManager = getWindowManager();
		display = windowManager.getDefaultDisplay();
		widthOffset = (display.getWidth() - DbTOPxUtil.dip2px(this, 75) - DbTOPxUtil
				.dip2px(this, 3) * 2) / 3;
		like_widthOffset = (display.getWidth() - DbTOPxUtil.dip2px(this, 100) - DbTOPxUtil
				.dip2px(this, 2) * 6) / 7;

		initView();
		initReceiver();
	}

	private void initView() {
		View left_RL = findViewById(R.id.left_RL);
		left_RL.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		search_LL = findViewById(R.id.search_LL);
		search_TV = findViewById(R.id.search_TV);
		product_ET = (EditText) findViewById(R.id.product_ET);
		// initPopWindow sets replyEdit and sendBtn to the popup's views. The lines below then
		// point both fields at the activity's own comment bar, so the send listener here goes on
		// the activity's button.
		initPopWindow();
		no_msg_rl = inflater.inflate(R.layout.no_msg_rl, null);
		no_RL = no_msg_rl.findViewById(R.id.no_RL);
		no_text = (TextView) no_msg_rl.findViewById(R.id.no_text);
		swipe_ly = (SwipeRefreshLayout) findViewById(R.id.swipe_ly);
		friend_list = (ListView) findViewById(R.id.friend_list);
		// The footer holds the empty-result text. It is added before setAdapter, which older
		// ListView versions require.
		friend_list.addFooterView(no_msg_rl);

		swipe_ly.setOnRefreshListener(this);
		swipe_ly.setOnLoadListener(this);

		topLayout = findViewById(R.id.topLayout);
		comment_LL = findViewById(R.id.comment_LL);
		sendBtn = findViewById(R.id.send_msg);
		replyEdit = (EditText) findViewById(R.id.reply_ET);

		
		sendBtn.setOnClickListener(new OnClickListener() {
			private FriendBean friend;

			@Override
			public void onClick(View arg0) {
				// Sends only when the trimmed text is non-empty and a reply was set up by
				// showDiscussDialog, ReplytoReplyItem or SendtoReplyItem.
				if (StringUtils.isNotEmpty(replyEdit.getText().toString()
						.trim()) && discuss_reply != null) {
					String content = replyEdit.getText().toString().trim();
					// Reply to a reply: the other fields were filled in when the reply started, so
					// only the text is added here and comment_total is left unchanged.
					if (is_item) {
						discuss_reply.setComment(content);
						// Removing the post and re-inserting it at the same index updates it in
						// place and keeps the list order.
						friend = list.remove(item_reply.getIndex());
						friend.getComment_list().add(0, discuss_reply);
						list.add(item_reply.getIndex(), friend);
					} else {
						// Top-level comment: type "0", tied to the post by its id. The count goes
						// up by one, e.g. "4" becomes "5", and an empty count becomes "1".
						discuss_reply.setComment(content);
						discuss_reply.setComment_nick(userName);
						discuss_reply.setType("0");
						discuss_reply.setStory_id(discuss_friend.getId());
						discuss_reply.setUser_id(owner_id);
						friend = list.remove(discuss_friend.getPosition());
						friend.getComment_list().add(0, discuss_reply);
						if (StringUtils.isNotEmpty(friend.getComment_total())) {
							friend.setComment_total(Integer.parseInt(friend
									.getComment_total())
									+ 1
									+ "");
						} else {
							friend.setComment_total("1");
						}
						list.add(discuss_friend.getPosition(), friend);
					}
					// The list is changed locally before addReply sends the comment, so the new
					// comment shows at the top of the post at once.
					adpter.setData(list);
					adpter.notifyDataSetChanged();
					replyEdit.setText("");
					editWindow.dismiss();
					addReply(discuss_reply);
				}
			}
		});

		// 布局高度变小说明软键盘弹出，此时显示评论输入栏
		topLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// max_height keeps the tallest height of topLayout seen, so any shorter
						// height is read as the soft keyboard being open. Only while is_comment is
						// true does this show or hide the inline comment bar.
						int height = topLayout.getHeight();
						if (height > max_height) {
							max_height = height;
						}
						if (is_comment) {
							if (height != max_height) {
								comment_LL.setVisibility(View.VISIBLE);
								replyEdit.setFocusable(true);
								replyEdit.setFocusableInTouchMode(true);
								replyEdit.requestFocus();
							} else {
								comment_LL.setVisibility(View.GONE);
							}
						}
					}
				});

		// Myflush is the adapter's way back into this activity. Each row action arrives there with
		// its bean in the clicked view's tag.
		adpter = new FriendAdapter(this, owner_id, userName, title,
				display.getWidth(), new Myflush());
		friend_list.setAdapter(adpter);
		search_TV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// An empty query shows an alert and sends nothing.
				if (StringUtils.isEmpty(product_ET.getText().toString().trim())) {
					AlertHelper
							.create1BTAlert(TopicSearchActivity.this, "输入为空");
				} else {
					searchString = product_ET.getText().toString().trim();
					swipe_ly.setVisibility(View.VISIBLE);
					// A new progress dialog is shown for each search; every callback dismisses it
					// if it is still showing.
					dialog = null;
					dialog = ProgressBarHelper
							.createWindowsBar(TopicSearchActivity.this);
					no_RL.setVisibility(View.GONE);
					refreshData();
				}
			}
		});
		product_ET.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Tapping the search box clears is_comment, so the keyboard it opens does not
				// bring up the comment bar.
				is_comment = false;
			}
		});

	}

	private void initReceiver() {
		// Registered on the application context, so the receiver stays registered until onDestroy
		// unregisters it on that same context.
		IntentFilter intentFilter = new IntentFilter("com.welvonor.eopen.broadcast");
		getApplicationContext().registerReceiver(bReceiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		// Unregisters before super.onDestroy so no broadcast reaches the activity after it is
		// gone.
		getApplicationContext().unregisterReceiver(bReceiver);
		super.onDestroy();
	}

	private void refreshData() {
		// Resets paging to page 1 with 20 items and clears both flags so loadingMore is not
		// blocked. isClear makes the next response replace the list.
		isClear = true;
		pageIndex = 1;
		pageNumber = 20;
		isLoading = false;
		noMoreData = false;
		// Any other title value leaves topic_type as it was, which is unset on the first call.
		if (title == TYPE_TOPIC_CARE) {
			topic_type = "1";
		} else if (title == TYPE_TOPIC_ALL) {
			topic_type = "3";
		}

		loadingMore();
	}

	private void initPopWindow() {
		View editView = inflater.inflate(R.layout.friend__replay_input, null);
		// A focusable popup with a white background that closes on an outside touch. Its send
		// button gets a listener that does nothing.
		editWindow = new PopupWindow(editView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT,
				true);
		editWindow.setBackgroundDrawable(getResources().getDrawable(
				R.color.white));
		editWindow.setOutsideTouchable(true);
		replyEdit = (EditText) editView.findViewById(R.id.reply_ET);
		sendBtn = editView.findViewById(R.id.send_msg);

		sendBtn.setOnClickListener(new OnClickListener() {
			private FriendBean remove;

			@Override
			public void onClick(View arg0) {
			}
		});
	}

	public void loadingMore() {
		// Allows only one request at a time and none after the last page. The flag is cleared
		// again when the callback finishes.
		if (!isLoading && !noMoreData) {
			isLoading = true;
			getTopiclist();
		}
	}

	/**
	 * Shared by every page request. The server reply is read as data.data.total and
	 * data.data.data, the latter a JSON array of FriendBean.
	 */
	ApiCallback callback = new ApiCallback() {

		@Override
		public void onNetError(String data) {
			isLoading = false;
			// Stops whichever indicator started the request, pull-down or load-more.
			if (isRefresh) {
				swipe_ly.setRefreshing(false, "刷新失败");
			} else {
				swipe_ly.setLoading(false, "加载失败");
			}
			if (null != dialog && dialog.isShowing()) {
				dialog.dismiss();
			}
		}

		@Override
		public void onDataSuccess(JSONObject data) {
			if (null != dialog && dialog.isShowing()) {
				dialog.dismiss();
			}
			// On a refresh, the old posts are removed only once the new page has arrived, so a
			// failed refresh keeps them.
			if (isClear) {
				list.clear();
			}

			try {
				// A non-numeric total throws NumberFormatException, which is caught below and
				// skips the rest of this method.
				totalResult = Integer.parseInt(JSON.parseObject(
						data.getString("data")).getString("total"));
				list.addAll(JSON.parseArray(
						data.getJSONObject("data").getString("data"),
						FriendBean.class));
				if (list.size() == 0) {
					no_RL.setVisibility(View.VISIBLE);
				} else {
					no_RL.setVisibility(View.GONE);
				}

				// Every picture and every like avatar gets the widths computed in onCreate,
				// including those on earlier pages.
				for (int i = 0; i < list.size(); i++) {
					for (int j = 0; j < list.get(i).getPic().size(); j++) {
						list.get(i).getPic().get(j)
								.setWidthOffset(widthOffset);
					}
				}
				for (int i = 0; i < list.size(); i++) {
					for (int j = 0; j < list.get(i).getFavorite_list().size(); j++) {
						list.get(i).getFavorite_list().get(j)
								.setWidthOffset(like_widthOffset);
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
				// This is the last page when nothing came back, when the first page held no more
				// than a full page, or when the list has reached the total. Example: with
				// pageNumber 20 and total 35, page 1 gives 20 posts and loading continues; page 2
				// adds 15, the list reaches 35 and noMoreData is set.
				if (list.size() == 0
						|| (pageIndex == 1 && totalResult < pageNumber)
						|| (pageIndex == 1 && totalResult == pageNumber)
						|| list.size() == totalResult) {
					noMoreData = true;
					if (adpter.getCount() == 0) {
						// The footer text is shown only when the adapter is empty.
						load_str = "没有发现";
					} else {
						load_str = "";
					}
					no_text.setText(load_str);
					isLoading = true;
				}
				pageIndex++;
				// isLoading ends false after every successful pass, so after the last page only
				// noMoreData stops further loads.
				isLoading = false;
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onDataError(JSONObject data) {
			// The list is left as it was, and the footer with its text is shown.
			if (isRefresh) {
				swipe_ly.setRefreshing(false, "刷新成功");
			} else {
				swipe_ly.setLoading(false, "加载成功");
			}
			isLoading = false;
			if (null != dialog && dialog.isShowing()) {
				dialog.dismiss();
			}
			load_str = "没有发现";
			no_text.setText(load_str);
			no_RL.setVisibility(View.VISIBLE);
			adpter.notifyDataSetChanged();
		}
	};

	private void getTopiclist() {
		// Sends the current search string with the page to fetch; the reply arrives in callback.
		System.out.println("topic_type  ----" + topic_type);
		MyNet.Inst().Topiclist(this, token, merchant_id, owner_id, topic_type,
				searchString, pageIndex, pageNumber,
				callback);
	}

	private void showDiscuss(String hint) {
		// Toggling the soft keyboard changes topLayout's height. The layout listener uses that
		// change to show the comment bar when is_comment is true.
		replyEdit.setHint(hint);
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Handles row actions from FriendAdapter. Most change list locally, refresh the adapter and
	 * then call one of the request methods below.
	 */
	private class Myflush implements FlushListView {

		/**
		 * index is shared by several actions, and each one overwrites it.
		 */
		private List<FavoriteBean> favorite_list;
		private int index;
		private Dialog replyEditDialog;
		private ReplyBean tag;
		private FavoriteBean favoriteBean;
		private String is_add;

		@Override
		public void showDiscussDialog(View v) {
			is_item = false;
			discuss_friend = (FriendBean) v.getTag();
			index = discuss_friend.getPosition();
			// A fresh reply is created for each new comment; the send handler fills in its other
			// fields.
			discuss_reply = new ReplyBean();

			is_comment = true;
			showDiscuss("评论");
		}

		@Override
		public void toParise(View v) {
			FriendBean friend = (FriendBean) v.getTag();
			String favorite_total = friend.getFavorite_total();
			TextView praise_text = (TextView) v
					.findViewById(R.id.favorite_text);
			// An enabled favorite text goes with the liked state, so this tap removes the like,
			// and the view is flipped to match.
			boolean enabled = praise_text.isEnabled();
			praise_text.setEnabled(!enabled);
			if (enabled) {

				// The last favorite whose user_id matches the current user is the entry removed.
				// If nothing matches, no entry is removed.
				index = -1;
				for (int i = 0; i < friend.getFavorite_list().size(); i++) {
					if (friend.getFavorite_list().get(i).getUser_id()
							.equals(myApp.getOwner_id())) {
						index = i;
					}
				}
				list.get(friend.getPosition()).setIs_favorite("0");
				// The count is computed from the value read before the change, e.g. "3" becomes
				// "2". A non-numeric count throws NumberFormatException.
				list.get(friend.getPosition()).setFavorite_total(
						(Integer.parseInt(favorite_total) - 1) + "");
				if (index >= 0) {
					list.get(friend.getPosition()).getFavorite_list().remove(index);
				}
				delFavorite(friend);
			} else {
				list.get(friend.getPosition()).setIs_favorite("1");
				list.get(friend.getPosition()).setFavorite_total(
						(Integer.parseInt(favorite_total) + 1) + "");
				favorite_list = list.get(friend.getPosition())
						.getFavorite_list();
				// The new like goes first in the list, with the current user's id and photo and
				// the like width.
				favoriteBean = new FavoriteBean();
				favoriteBean.setUser_id(myApp.getOwner_id());
				favoriteBean.setPhoto(myApp.getUserlogo());
				favoriteBean.setWidthOffset(like_widthOffset);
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
            boolean enabled = foucus_text.isEnabled();
            foucus_text.setEnabled(!enabled);
            // Every post by the same owner gets the new follow state, so all of that owner's rows
            // agree.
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
            // The server request follows the local change: cancel when the owner was followed, add
            // otherwise.
            if (enabled) {
                Followcancel(friend);
            } else {
                addFoucus(friend);
            }
        }
		@Override
		public void toShare(View v) {
			sharefriend = (FriendBean) v.getTag();
			try {
				Share share = new Share();
				sharefriend.getShare_info().getContent();
				sharefriend.getShare_info().getLogo();
				String title;
				// Title, text and logo fall back to the post's nick, message and photo when the
				// share info lacks them.
				if (StringUtils.isNotEmpty(sharefriend.getShare_info().getTitle())) {
					title = sharefriend.getShare_info().getTitle();
				}else {
					title = sharefriend.getNick();
				}
				String content1;
				if (StringUtils.isNotEmpty(sharefriend.getShare_info().getContent())) {
					content1 = sharefriend.getShare_info().getContent();
				}else {
					content1 = sharefriend.getMessage();
				}
				String logo;
				if (StringUtils.isNotEmpty(sharefriend.getShare_info().getLogo())) {
					logo = sharefriend.getShare_info().getLogo();
				}else {
					logo = sharefriend.getPhoto();
				}
				// Sharing needs all three values and at least one picture; otherwise an alert is
				// shown. Any exception in this method is caught, and nothing is shown.
				if (StringUtils.isNotEmpty(title) && StringUtils.isNotEmpty(content1) && StringUtils.isNotEmpty(logo)) {
					if (sharefriend.getPic().size()==0) {
						AlertHelper.create1BTAlert(TopicSearchActivity.this,
								"分享失败");
					}else {
						share.showStoryShare(TopicSearchActivity.this, title, content1,
								sharefriend.getUrl(),
								logo, sharefriend.getPic());
					}
				}else {
					AlertHelper.create1BTAlert(TopicSearchActivity.this,
							"分享失败");
				}
				
			} catch (Exception e) {
			}

		}

		@Override
		public void dynamic(View v) {
			discuss_friend = (FriendBean) v.getTag();
			Intent intent = new Intent(TopicSearchActivity.this,
					TopicDetailActivity.class);
			intent.putExtra("story_id", discuss_friend.getId());
			intent.putExtra("owner_id", discuss_friend.getOwner_id());
			intent.putExtra("position", discuss_friend.getPosition());
			// Request code 112 is used for the detail screen; moreLook starts it with the same
			// code.
			startActivityForResult(intent, 112);
		}

		@Override
		public void ReplytoReplyItem(View v) {
			is_item = true;
			ReplyBean reply = (ReplyBean) v.getTag();
			item_reply = reply;
			position = reply.getPosition();
			index = reply.getIndex();
			// No reply is set up when the target nick is the current user.
			if (!reply.getComment_at_nick().trim().equals(userName)) {
				discuss_reply = new ReplyBean();
				showDiscuss("回复" + reply.getComment_at_nick());

				discuss_reply.setComment_nick(userName);
				discuss_reply.setComment_at_nick(reply.getComment_at_nick());
				discuss_reply.setUser_id(owner_id);
				discuss_reply.setComment_at_user_id(reply.getComment_at_user_id());
				// Type "1" marks a reply to a reply, and comment_id keeps the id of the reply
				// being answered.
				discuss_reply.setType("1");
				comment_id = reply.getId();
				discuss_reply.setStory_id(reply.getStory_id());
			}
		}

		@Override
		public void SendtoReplyItem(ReplyBean reply) {
			// Both static flags must be set. DelReply clears IS_ONLONGCLICK so a long press does
			// not also start a reply, and this method clears IS_ONCLICK once a reply starts.
			if (BroadcastDefine.IS_ONCLICK && BroadcastDefine.IS_ONLONGCLICK) {
				is_item = true;
				item_reply = reply;
				position = reply.getPosition();
				index = reply.getIndex();
				if (!reply.getComment_nick().trim().equals(userName)) {
					discuss_reply = new ReplyBean();
					is_comment = true;
					showDiscuss("回复" + reply.getComment_nick());
					BroadcastDefine.IS_ONCLICK = false;

					discuss_reply.setComment_nick(userName);
					discuss_reply.setComment_at_nick(reply.getComment_nick());
					discuss_reply.setUser_id(owner_id);
					discuss_reply.setComment_at_user_id(reply.getUser_id());
					discuss_reply.setType("1");
					comment_id = reply.getId();
					discuss_reply.setStory_id(reply.getStory_id());
				}
			}
		}

		@Override
		public void showBigImg(View v) {
			BigPicBean bigPicBean = (BigPicBean) v.getTag();
			Bundle bundle = new Bundle();
			// The preview gets the picture paths, the index of the picture to open first, and a
			// "save" extra.
			bundle.putSerializable("pics", (Serializable) bigPicBean.getPaths());
			bundle.putInt("position", bigPicBean.getPicBean().getPosition());
			bundle.putString("save", "save");
			CommonUtils.launchActivity(TopicSearchActivity.this,
					PhotoPreviewActivity.class, bundle);
		}

		@Override
		public void toUserCenter(View v) {
			FriendBean friend = (FriendBean) v.getTag();
			Intent intent = new Intent(TopicSearchActivity.this,
					HomePageActivity.class);
			// For the user's own post no extras are added. For other users the intent carries the
			// user id, isOther, and a follow flag that is false only when is_follow is "0".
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
		public void deleteTopic(View v) {
			FriendBean friend = (FriendBean) v.getTag();
			// The post is removed from list and the view before deletTopic sends the request.
			list.remove(friend.getPosition());
			adpter.setData(list);
			adpter.notifyDataSetChanged();
			deletTopic(friend);

		}

		@Override
		public void Delcarry(View v) {
		}

		@Override
		public void moreLook(View v) {
			discuss_friend = (FriendBean) v.getTag();
			Intent intent = new Intent(TopicSearchActivity.this,
					TopicDetailActivity.class);
			intent.putExtra("story_id", discuss_friend.getId());
			intent.putExtra("owner_id", discuss_friend.getOwner_id());
			intent.putExtra("position", discuss_friend.getPosition());
			startActivityForResult(intent, 112);
		}

		@Override
		public void DelReply(View v) {
			BroadcastDefine.IS_ONLONGCLICK = false;
			tag = (ReplyBean) v.getTag();
			// Own replies get a dialog whose confirm copies the text and whose cancel deletes the
			// reply. Other users' replies are copied at once.
			if (tag.getUser_id().equals(owner_id)) {
				replyEditDialog = AlertHelper.createReplyEditDialog(
						TopicSearchActivity.this, getLayoutInflater(),
						new AlertCallback() {
							@Override
							public void onConfirm(String data) {
								String code = tag.getComment();
								if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
									ClipboardManager clipboard = (ClipboardManager) getApplicationContext()
											.getSystemService(
													Context.CLIPBOARD_SERVICE);
									clipboard.setText(code);
								} else {
									android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getApplicationContext()
											.getSystemService(
													Context.CLIPBOARD_SERVICE);
									// Both the clip label and the clip text are the reply text.
									// Before Honeycomb, the older text clipboard service is used
									// instead.
									ClipData clip = ClipData.newPlainText(code,
											code);
									clipboard.setPrimaryClip(clip);
								}
								Toast.makeText(TopicSearchActivity.this, "复制成功",
										Toast.LENGTH_SHORT).show();
								replyEditDialog.dismiss();
							}

							@Override
							public void onCancel() {
								replyEditDialog.dismiss();
								// Deleting: the post is at tag.getIndex() in list and the reply is
								// at tag.getPosition() in its comment list. The count drops by
								// one, e.g. "5" to "4", before the server request.
								String comment_total = list
										.get(tag.getIndex())
										.getComment_total();
								list.get(tag.getIndex()).getComment_list()
										.remove(tag.getPosition());
								list.get(tag.getIndex()).setComment_total(
										(Integer.parseInt(comment_total) - 1)
												+ "");
								adpter.setData(list);
								adpter.notifyDataSetChanged();
								MyNet.Inst().Delstorycomment(TopicSearchActivity.this, myApp.getToken(),
										myApp.getMerchant_id(), tag.getUser_id(), tag.getId(), tag.getDel_type(), tag.getStory_id(), new ApiCallback() {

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
				String code = tag.getComment();
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					ClipboardManager clipboard = (ClipboardManager) getApplicationContext()
							.getSystemService(Context.CLIPBOARD_SERVICE);
					clipboard.setText(code);
				} else {
					android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getApplicationContext()
							.getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData clip = ClipData.newPlainText(code, code);
					clipboard.setPrimaryClip(clip);
				}
				Toast.makeText(TopicSearchActivity.this, "复制成功",
						Toast.LENGTH_SHORT).show();
				// IS_ONLONGCLICK is set again after one second, so a tap right after the copy does
				// not start a reply.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						BroadcastDefine.IS_ONLONGCLICK = true;
					}
				}, 1 * 1000);
			}
		}

		@Override
		public void flush() {
		}

	}

	public void onLoadMore() {
		// When the last page is already loaded, the load-more indicator stops after one second
		// with a no-more message, and no request is sent.
		if (noMoreData) {
			new Handler().postDelayed(new Runnable() {
				public void run() {
					swipe_ly.setLoading(false, "没有更多");
				}
			}, 1 * 1000);
			if (null != dialog && dialog.isShowing()) {
				dialog.dismiss();
			}
		} else {
			// Marks this load as load-more so the callback stops the right indicator.
			isRefresh = false;
			loadingMore();
		}
	}

	@Override
	public void onRefresh() {
		// The refresh starts two seconds after the pull; isRefresh is set only then, just before
		// refreshData.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				isRefresh = true;
				refreshData();
			}
		}, 2 * 1000);
	}
	/**
	 * Sends a comment or reply. The type "0" or "1" and comment_id come from the reply set up
	 * earlier. The response is not used, as in the other request methods below.
	 */
	private void addReply(ReplyBean discuss_reply) {
		MyNet.Inst().Storycommentadd(TopicSearchActivity.this, token, merchant_id, owner_id,
				discuss_reply.getStory_id(), discuss_reply.getComment(),
				discuss_reply.getType(), comment_id, discuss_reply.getComment_at_user_id(),
				new ApiCallback() {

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
	/**
	 * Follow and unfollow requests use the post owner's id; the favorite requests below use the
	 * post id.
	 */
	private void addFoucus(FriendBean friend) {
		MyNet.Inst().Followadd(this, token, merchant_id, owner_id, friend.getOwner_id(), new ApiCallback() {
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
	private void Followcancel(FriendBean friend) {
		MyNet.Inst().Followcancel(this, token, merchant_id, owner_id, friend.getOwner_id(), new ApiCallback() {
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
	private void addFavorite(FriendBean friend) {
		MyNet.Inst().addFavorite(this, token, merchant_id, owner_id, friend.getId(), new ApiCallback() {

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

	private void delFavorite(FriendBean friend) {
		MyNet.Inst().delFavorite(this, token, merchant_id, owner_id, friend.getId(), new ApiCallback() {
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
	/**
	 * Sends the post owner's id, rather than the current user's, together with the post id.
	 */
	private void deletTopic(FriendBean friend) {
		MyNet.Inst().DeleteTopic(this, token, merchant_id, friend.getOwner_id(), friend.getId(), new ApiCallback() {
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
	/**
	 * 删除指定路径的文件或目录
	 * @param sPath 被删除文件或目录的路径
	 */

	public void DeleteFolder(String sPath) {
		// Existing paths are passed to DeleteFileUtil according to isFile, so anything that exists
		// and is not a regular file goes to deleteDirectory.
		File file = new File(sPath);
		// 判断目录或文件是否存在
		if (!file.exists()) {
			return;
		} else {
			// 判断是否为文件
			if (file.isFile()) { // 为文件时调用删除文件方法
				DeleteFileUtil.deleteFile(sPath);
			} else {	// 为目录时调用删除目录方法
				DeleteFileUtil.deleteDirectory(sPath); 
			}
		}
	}
}
