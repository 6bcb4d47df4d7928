/*
 * Shows the user's favorited stories as a paged list with pull-to-refresh, and lets the user like,
 * follow, share, reply to and open them. onCreateView reads session values from the application
 * object, builds the list, the reply popup and a progress dialog, then calls refreshData.
 * refreshData resets paging and calls loadingMore, which guards on isLoading and noMoreData before
 * getTopiclist sends the request; callback then fills the shared list. The Myflush handlers given
 * to the adapter change that same list in place and push it back to the adapter. Like and follow
 * changes show at once and are sent afterwards. The receiver is registered on the application
 * context in onCreateView and unregistered in onDestroyView, so those two must stay paired.
 */
package com.welvonor.eopen.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.PhotoPreviewActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.adapter.FriendAdapter;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.BigPicBean;
import com.welvonor.eopen.bean.FriendBean;
import com.welvonor.eopen.bean.ReplyBean;
import com.welvonor.eopen.broadcast.BroadcastDefine;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.myinterface.FlushListView;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.ui.find.TopicDetailActivity;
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

/**
 * 我收藏的故事 Fragment
 */
public class MyFavoriteStoryFragment extends Fragment implements
		SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener {

	/**
	 * Empty-state view inside the list footer; the load callbacks make it visible when there is
	 * nothing to show.
	 */
	private View no_RL;

	private LayoutInflater inflater;

	private View view;

	private MyApp myApp;
	private String merchant_id;
	private String token;
	private String owner_id;
	private int title;
	private ListView lv_fragment_story;
	private SwipeRefreshLayout swipe_fragment_story;
	private FriendAdapter adpter;
	/**
	 * The one data list shared by the loader and every Myflush handler; the positions and indexes
	 * stored on beans are used as indexes into it.
	 */
	private List<FriendBean> list = new ArrayList<FriendBean>();
	private String userName;
	private Display display;
	/**
	 * Width given to each picture of a story, computed once in onCreateView.
	 */
	private int widthOffset;
	/**
	 * Set by refreshData so the next successful response replaces the list instead of appending to
	 * it; cleared after that response.
	 */
	private Boolean isClear = false;
	private Dialog dialog;
	private PopupWindow editWindow;
	private FriendBean discuss_friend;
	private FriendBean sharefriend;

	private EditText replyEdit;
	private Button sendBtn;
	private InputMethodManager manager;
	/**
	 * Reply being composed; built by ReplytoReplyItem or SendtoReplyItem and read by the send
	 * button.
	 */
	private ReplyBean discuss_reply;

	
	int heightOffset;
	View invite_code;

	/**
	 * 刷新数据广播
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			// A missing extra reads as TYPE_NONE, so only a topic-refresh broadcast reloads the
			// list; other types are ignored.
			if (arg1.getIntExtra("type", BroadcastDefine.TYPE_NONE) == BroadcastDefine.TYPE_TOPIC_REFRESH) {
				refreshData();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Passed to FriendAdapter as its title argument.
		title = 3;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_my_favorite_story, null);
		this.inflater = inflater;

		myApp = ((MyApp) getActivity().getApplicationContext());
		merchant_id = myApp.getMerchant_id();
		token = myApp.getToken();
		owner_id = myApp.getOwner_id();
		userName = myApp.getUserName();

		WindowManager windowManager = getActivity().getWindowManager();
		display = windowManager.getDefaultDisplay();

		// Screen width, minus 75dp and two 3dp gaps, split three ways. For example, a 1080 px
		// screen where dip2px gives 225 and 9 yields (1080 - 225 - 18) / 3 = 279.
		widthOffset = (display.getWidth() - DbTOPxUtil.dip2px(getActivity(), 75) - DbTOPxUtil
				.dip2px(getActivity(), 3) * 2)/ 3;

		initView();
		initReceiver();
		return view;
	}

	private void initReceiver() {
		// The action string must match the one the sender uses, or onReceive never runs.
		IntentFilter filter = new IntentFilter("com.welvonor.eopen.broadcast");
		// Registered on the application context, so onDestroyView must unregister on that same
		// context.
		getActivity().getApplicationContext().registerReceiver(receiver,
				filter);
	}

	private void initView() {
		initPopWindow();
		no_msg_rl = inflater.inflate(R.layout.no_msg_rl, null);
		no_RL = no_msg_rl.findViewById(R.id.no_RL);
		no_text = (TextView) no_msg_rl
				.findViewById(R.id.no_text);
		swipe_fragment_story = (SwipeRefreshLayout) view
				.findViewById(R.id.swipe_fragment_story);
		lv_fragment_story = (ListView) view
				.findViewById(R.id.lv_fragment_story);
		
		// The footer is added before setAdapter because older ListView versions require that
		// order.
		lv_fragment_story.addFooterView(no_msg_rl);
		
		swipe_fragment_story.setOnRefreshListener(this);
		swipe_fragment_story.setOnLoadListener(this);
		// Myflush routes row actions from the adapter back into this fragment's list.
		adpter = new FriendAdapter(getActivity(), owner_id, userName, title,
				display.getWidth(), new Myflush());
		lv_fragment_story.setAdapter(adpter);

		dialog = null;
		// The dialog is only created here; the callbacks dismiss it only when it is showing.
		dialog = ProgressBarHelper.createWindowsBar(getActivity());

		// First load; isRefresh is still false, so the callback reports the result on the load
		// footer.
		refreshData();

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		getActivity().getApplicationContext().unregisterReceiver(receiver);
		super.onDestroyView();
	}

	/**
	 * Going back to page 1 of 20 and clearing both flags lets loadingMore pass its guard again,
	 * even after the end of the data was reached.
	 */
	private void refreshData() {
		isClear = true;
		page = 1;
		page_num = 20;
		isLoading = false;
		noMoreData = false;
		topic_type = "3";
		loadingMore();
	}

	// 弹出回复框
	private void initPopWindow() {
        View editView = inflater.inflate(R.layout.friend__replay_input, null);
        // The popup is focusable so the EditText can take keyboard input.
        editWindow = new PopupWindow(editView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT, true);
        editWindow.setBackgroundDrawable(getResources().getDrawable(R.color.white));
        editWindow.setOutsideTouchable(true);//设置点击窗口外边窗口消失
        replyEdit = (EditText) editView.findViewById(R.id.reply_ET);
        sendBtn = (Button) editView.findViewById(R.id.send_msg);
	      
		sendBtn.setOnClickListener(new View.OnClickListener() {
			private FriendBean friend;

			@Override
			public void onClick(View arg0) {

				// Nothing is sent unless the trimmed text is non-empty and a reply draft exists.
				if (StringUtils.isNotEmpty(replyEdit.getText().toString()
						.trim()) && discuss_reply != null) {
					String content = replyEdit.getText().toString().trim();
					// A reply to a comment already has its nicks, type and story id filled in; the
					// other branch fills them in from the current user and discuss_friend.
					if (is_item) {
						discuss_reply.setComment(content);
						// Removing and re-adding at the same index replaces the story row at that
						// index with its updated comment list.
						friend = list.remove(index);
						friend.getComment_list()
								.add(0, discuss_reply);
						list.add(index, friend);
					} else {
						discuss_reply.setComment(content);
						discuss_reply.setComment_nick(userName);
						discuss_reply.setType("0");
						discuss_reply.setStory_id(discuss_friend.getId());
						friend = list.remove(index);
						friend.getComment_list().add(0,
								discuss_reply);
						list.add(index, friend);
					}

					// The row shows the new reply before the server call; addReply's callbacks
					// leave the list unchanged on either outcome.
					adpter.setData(list);
					adpter.notifyDataSetChanged();
					replyEdit.setText("");
					editWindow.dismiss();

					addReply(discuss_reply);
				}
			}
		});
	}

	/**
	 * isLoading is set before the request and cleared in the callbacks, so repeated scroll events
	 * do not start overlapping loads.
	 */
	public void loadingMore() {
		if (!isLoading && !noMoreData) {
			isLoading = true;
			getTopiclist();
		}
	}
	

	private void getTopiclist() {
		// page and page_num are read when the request is sent, so refreshData must set them before
		// calling loadingMore.
		MyNet.Inst().myFavoriteStory(getActivity(), token, merchant_id, owner_id,
				page, page_num, callback);
	}

	/**
	 * Shared handler for list requests; isRefresh decides whether the result text goes to the
	 * refresh header or the load footer.
	 */
	ApiCallback callback = new ApiCallback() {

		@Override
		public void onNetError(String data) {
			if (isRefresh) {
				swipe_fragment_story.setRefreshing(false, "刷新失败");
			} else {
				swipe_fragment_story.setLoading(false, "加载失败");
			}
			isLoading = false;
			if (dialog != null) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		}

		@Override
		public void onDataSuccess(JSONObject data) {
			if (dialog != null) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
			// The list is cleared only on success, so a failed refresh keeps the old items.
			if (isClear) {
				list.clear();
			}
			try {

				// If total is not a number, the catch block skips the list update and the page
				// advance.
				totalResult = Integer.parseInt(JSON.parseObject(
						data.getString("data")).getString("total"));

				list.addAll(JSON.parseArray(
						data.getJSONObject("data").getString("data"),
						FriendBean.class));

				if (list.size() == 0) {
					no_RL.setVisibility(View.VISIBLE);
				}else{
					no_RL.setVisibility(View.GONE);
				}
				// Every picture of every story gets the computed width.
				for (int i = 0; i < list.size(); i++) {
					for(int j=0;j<list.get(i).getPic().size();j++){
						list.get(i).getPic().get(j).setWidthOffset(widthOffset);
					}
				}

				// The list now holds the new items, so the adapter is refreshed with it.
				adpter.setData(list);
				adpter.notifyDataSetChanged();

				if (isRefresh) {
					swipe_fragment_story.setRefreshing(false, "刷新成功");
				} else {
					swipe_fragment_story.setLoading(false, "加载成功");
				}
				isClear = false;
				// 加载完毕，当前没有更多的数据了
				if ((list.size() == 0)
						|| (page == 1 && totalResult < page_num)
						|| (page == 1 && totalResult == page_num)
						|| list.size() == totalResult) {
					noMoreData = true;
					if (adpter.getCount() == 0) {
						load_str = "没有发现";
					} else {
						load_str = "";
					}
					no_text.setText(load_str);
					isLoading = true;

				}
				// The page only advances after a response has been parsed.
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
			} else {
				swipe_fragment_story.setLoading(false, "加载失败");
			}

			isLoading = false;
			if (dialog != null) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
			// A data error shows the empty-state view even if older items are still listed.
			load_str = "没有发现";
			no_RL.setVisibility(View.VISIBLE);
			adpter.notifyDataSetChanged();
		}
	};

	/**
	 * Text for the empty-state label.
	 */
	private String load_str;
	/**
	 * Next page to request, starting at 1.
	 */
	int page = 1;
	private String topic_type;
	int page_num = 20;
	private TextView no_text;
	boolean isLoading = false;
	boolean noMoreData = false;
	private View no_msg_rl;
	/**
	 * Server-reported item count, compared against the list size to detect the end.
	 */
	int totalResult;

	private String comment_id = "";
	String search_name = "";
	private Boolean is_item = false;
	private int position;

	/**
	 * Story index taken from the ReplyBean; the send button uses it to find the row to update.
	 */
	private int index;

	private SimpleDateFormat format = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	private class Myflush implements FlushListView {
		@Override
		public void flush() {

		}

		@Override
		public void showDiscussDialog(View v) {
			// The tapped row's bean is carried as the view tag.
			discuss_friend = (FriendBean) v.getTag();
			
			Intent intent = new Intent(getActivity(),
					TopicDetailActivity.class);
			intent.putExtra("story_id", discuss_friend.getId());
			intent.putExtra("owner_id", discuss_friend.getOwner_id());
			startActivity(intent);
		}

		@Override
		public void toParise(View v) {
			FriendBean friend = (FriendBean) v.getTag();
			String favorite_total = friend.getFavorite_total();
			TextView praise_text = (TextView) v
					.findViewById(R.id.favorite_text);
			// The label's enabled state serves as the liked flag. When enabled, the story is
			// unliked, so a count of "5" becomes "4"; otherwise it is liked and becomes "6".
			// parseInt throws if the count is not numeric.
			Boolean b = praise_text.isEnabled();
			praise_text.setEnabled(!b);
			if (b) {
				friend.setIs_favorite("0");
				friend.setFavorite_total((Integer.parseInt(favorite_total) - 1)+"");
				delFavorite(friend);
			} else {
				friend.setIs_favorite("1");
				friend.setFavorite_total((Integer.parseInt(favorite_total) + 1)+"");
				addFavorite(friend);
			}
			// The bean's own position is used as its index in the list.
			int index = friend.getPosition();
			list.remove(index);
			list.add(index, friend);

			adpter.setData(list);
			adpter.notifyDataSetChanged();
		}

		@Override
		public void setFoucus(View v) {
			FriendBean friend = (FriendBean) v.getTag();
			TextView foucus_text = (TextView) v
					.findViewById(R.id.foucus_text);
			Boolean b = foucus_text.isEnabled();
			foucus_text.setEnabled(!b);

			// The same author can appear on several rows, so every row with that owner_id gets the
			// new follow state.
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getOwner_id().equals(friend.getOwner_id())) {
					if (b) {
						list.get(i).setIs_follow("0");
					} else {
						list.get(i).setIs_follow("1");
					}

				}
			}

			adpter.setData(list);
			adpter.notifyDataSetChanged();

			// The request is sent after the UI change; its callbacks ignore the outcome.
			if (b) {
				Followcancel(friend);

			} else {
				addFoucus(friend);
			}
		}

		@Override
		public void toShare(View v) {
			sharefriend = (FriendBean) v.getTag();
			String title = "";
			String content = "";
			String logo = "";
			// Share info is used where present. Otherwise the story's nick, message and photo fill
			// in the title, content and logo.
			if (StringUtils.isNotEmpty(sharefriend.getShare_info().getTitle())) {
				title = sharefriend.getShare_info().getTitle();
			} else {
				title = sharefriend.getNick();
			}
			if (StringUtils.isNotEmpty(sharefriend.getShare_info().getContent())) {
				content = sharefriend.getShare_info().getContent();
			} else {
				content = sharefriend.getMessage();
			}
			if (StringUtils.isNotEmpty(sharefriend.getShare_info().getLogo())) {
				logo = sharefriend.getShare_info().getLogo();
			} else {
				logo = sharefriend.getPhoto();
			}

			// Sharing needs all four values, including the story URL; if any is empty, a
			// one-button alert is shown instead.
			if (StringUtils.isNotEmpty(title)&&StringUtils.isNotEmpty(content)&&StringUtils.isNotEmpty(sharefriend.getUrl())&&StringUtils.isNotEmpty(logo)) {
				Share s = new Share();
				s.showShare(getActivity(), title, content, sharefriend.getUrl(), logo);
			}else{
				AlertHelper.create1BTAlert(getActivity(), "分享失败");
			}
		}

		@Override
		public void dynamic(View v) {
			// Opens the same detail screen as showDiscussDialog.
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

			//回复别人
			ReplyBean reply = (ReplyBean) v.getTag();
			position = reply.getPosition();
			index = reply.getIndex();

			// No reply is drafted when the target is the current user's own name.
			if (!reply.getComment_at_nick().trim().equals(userName)) {
				discuss_reply = new ReplyBean();
				showDiscuss("回复" + reply.getComment_at_nick());
				discuss_reply.setComment_nick(userName);
				discuss_reply.setComment_at_nick(reply
						.getComment_at_nick());
				discuss_reply
						.setUser_id(owner_id);
				discuss_reply.setComment_at_user_id(reply
						.getComment_at_user_id());
				discuss_reply.setType("1");
				// Sent with the reply so the server links it to this comment.
				comment_id = reply.getId();
				discuss_reply.setStory_id(reply.getStory_id());
			}

		}

		@Override
		public void SendtoReplyItem(ReplyBean reply) {
			is_item = true;
			position = reply.getPosition();
			index = reply.getIndex();
			// Unlike ReplytoReplyItem, the target here is the comment's author (comment_nick and
			// user_id) rather than its at-nick.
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
		public void showBigImg(View v) {
			BigPicBean bigPicBean = (BigPicBean) v.getTag();
			 
             Bundle bundle = new Bundle();
             // The cast requires the paths list to be Serializable at runtime, or putSerializable
             // cannot store it.
             bundle.putSerializable("pics",  ( Serializable )bigPicBean.getPaths());
             bundle.putInt("position", bigPicBean.getPicBean().getPosition());
             bundle.putString("save", "save");
             CommonUtils.launchActivity(getActivity(), PhotoPreviewActivity.class, bundle);
		}

		@Override
		public void toUserCenter(View v) {

			FriendBean friend = (FriendBean) v.getTag();
			if (friend.getOwner_id().trim().equals(owner_id)) {
			}
		}

		@Override
		public void Delcarry(View v) {
		}

		@Override
		public void deleteTopic(View v) {
			FriendBean friend = (FriendBean) v.getTag();

			// The row is removed only from the local list; no server request is made here.
			list.remove(friend.getPosition());

			adpter.setData(list);
			adpter.notifyDataSetChanged();
		}

		@Override
		public void DelReply(View v) {
		}

		@Override
		public void moreLook(View v) {
			FriendBean friend = (FriendBean) v.getTag();
			// The bean is re-added at the position stored on it, now flagged to show more.
			FriendBean remove = list.remove(friend.getPosition());
			remove.setIsMoreLook(true);
			list.add(remove.getPosition(), remove);
			adpter.setData(list);
			adpter.notifyDataSetChanged();
		}

	}

	private void showDiscuss(String hint) {
		replyEdit.setFocusable(true);
		replyEdit.requestFocus();
		replyEdit.setHint(hint);

		editWindow.setFocusable(true);
		editWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
		editWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		editWindow.showAtLocation(swipe_fragment_story, Gravity.BOTTOM, 0, 0);
		manager = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard state, so it is called once here to show it and once
		// on dismiss to hide it.
		manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS); //显示软件盘
		
		// Setting the listener again on each call replaces the earlier one.
		editWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				manager.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});

	}

	@Override
	public void onLoadMore() {

		// With no more data, the footer is reset after one second with a "no more" message instead
		// of sending another request.
		if (noMoreData) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					swipe_fragment_story.setLoading(false, "没有更多");
				}
			}, 1000);

			if (dialog != null) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		} else {
			// Marks this load as paging, so the callback reports on the footer.
			isRefresh = false;
			loadingMore();
		}
	}

	@Override
	public void onRefresh() {
		// The reload starts after a two-second delay; isRefresh is set inside the delayed task,
		// just before refreshData.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				isRefresh = true;
				refreshData();
			}
		}, 2000);
	}

	/**
	 * True after a pull-down refresh until the next onLoadMore sets it false.
	 */
	private boolean isRefresh = false;

	/**
	 * comment_id comes from the field set by the reply handlers, not from the bean passed in.
	 */
	private void addReply(ReplyBean discuss_reply) {
		MyNet.Inst().Storycommentadd(getActivity(), token, merchant_id,
				owner_id, discuss_reply.getStory_id(),
				discuss_reply.getComment(), discuss_reply.getType(),
				comment_id,discuss_reply.getComment_at_user_id(), new ApiCallback() {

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
	 * The follow-add result is not checked; the UI has already changed.
	 */
	private void addFoucus(FriendBean friendBean) {
		MyNet.Inst().Followadd(getActivity(), token, merchant_id, owner_id,
				friendBean.getOwner_id(), new ApiCallback() {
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
	 * The unfollow result is not checked either.
	 */
	private void Followcancel(FriendBean friendBean) {
		MyNet.Inst().Followcancel(getActivity(), token, merchant_id, owner_id,
				friendBean.getOwner_id(), new ApiCallback() {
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
	 * On a network or data error the optimistic like is undone. For example, a count raised from
	 * "5" to "6" goes back to "5" and is_favorite returns to "0".
	 */
	private void addFavorite(final FriendBean friendBean) {
		MyNet.Inst().addFavorite(getActivity(), token, merchant_id, owner_id,
				friendBean.getId(), new ApiCallback() {
					@Override
					public void onNetError(String data) {
						restoreFavorite(friendBean, false);
					}

					@Override
					public void onDataSuccess(JSONObject data) {
					}

					@Override
					public void onDataError(JSONObject data) {
						restoreFavorite(friendBean, false);
					}
				});
	}

	/**
	 * On failure the unlike is undone: the count goes back up by one and is_favorite returns to
	 * "1".
	 */
	private void delFavorite(final FriendBean friendBean) {
		MyNet.Inst().delFavorite(getActivity(), token, merchant_id, owner_id,
				friendBean.getId(), new ApiCallback() {
					@Override
					public void onNetError(String data) {
						restoreFavorite(friendBean, true);
					}

					@Override
					public void onDataSuccess(JSONObject data) {
					}

					@Override
					public void onDataError(JSONObject data) {
						restoreFavorite(friendBean, true);
					}
				});
	}

	// A failed like or unlike puts back the state and count that were changed before the request.
	private void restoreFavorite(FriendBean friend, boolean liked) {
		friend.setIs_favorite(liked ? "1" : "0");
		int total = Integer.parseInt(friend.getFavorite_total());
		friend.setFavorite_total((liked ? total + 1 : total - 1) + "");
		// Only the adapter is notified, because the bean inside the list was changed in place.
		adpter.notifyDataSetChanged();
	}

	public void DeleteFolder(String sPath) {
		// A path that does not exist is a no-op; otherwise files and directories go to different
		// delete helpers.
		File file = new File(sPath);
		// 判断目录或文件是否存在
		if (!file.exists()) {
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

}
