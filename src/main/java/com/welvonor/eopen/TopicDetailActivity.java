/*
 * Shows one story in detail: its author, text, tags, location, pictures, linked products and
 * counters, plus a tab list of either comments or likers. The detail request in loadMore fills
 * friendBean, and its success handler then chains loadDetailMore, so the tab list always loads
 * after the story. Liking, following, commenting and deleting comments update the screen and
 * friendBean at once, then call MyNet, and some failure callbacks undo the change. Leaving sends a
 * broadcast with is_like, is_foucus, position and manage_type so the opening screen can update its
 * own row.
 */
package com.welvonor.eopen;

import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.FavoriteBean;
import com.welvonor.eopen.bean.FriendBean;
import com.welvonor.eopen.bean.PicBean;
import com.welvonor.eopen.bean.GoodsBean;
import com.welvonor.eopen.bean.ReplyBean;
import com.welvonor.eopen.broadcast.BroadcastDefine;
import com.welvonor.eopen.callback.AlertCallback;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.controller.ActionSheet;
import com.welvonor.eopen.controller.ActionSheet.OnActionSheetSelected;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.DbTOPxUtil;
import com.welvonor.eopen.utils.ScreenTools;
import com.welvonor.eopen.utils.Share;
import com.welvonor.eopen.view.CircleImageView;
import com.welvonor.eopen.view.CustomImageView;
import com.welvonor.eopen.view.MyListView;
import com.welvonor.eopen.view.NineGridlayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Most click handlers read friendBean, which stays null until the detail callback has run, so they
 * assume the story has loaded.
 */
public class TopicDetailActivity extends BaseActivity {
	private MyListView goods_listview, tab_listview;
	private CircleImageView photo;
	private TextView name, contentText, sendDate, like_num, location_text,
			favorite_num, share_num;
	public TextView discuss_num;
	private LayoutInflater inflater;
	private MyApp myApp;
	private String merchant_id, token, userName, shoplogo;
	private GoodsAdapter goodsAdapter;
	private DetailAdapter detailAdapter;
	/**
	 * Rows for the comment tab, filled only by loadDetailMore. A comment that was just sent goes
	 * into friendBean's own list, not this one, and shows here after the reload.
	 */
	private List<ReplyBean> comment_list = new ArrayList<ReplyBean>();
	/**
	 * Rows for the likers tab. Only one of these two lists is filled at a time, because each tab
	 * switch clears the other list.
	 */
	private List<FavoriteBean> favorite_list = new ArrayList<FavoriteBean>();
	private String story_id, owner_id;
	public FriendBean friendBean;
	private TextView top_tittle, right_text, favorite_text;
	private Dialog windowsBar;
	private SimpleDateFormat format = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	private View left_RL, right_RL, sendBtn, top_view, footer_view, load_pb,
			view_item, right_Share, foucus_RL, share_LL, like_LL, discuss_LL,
			favuor_LL, user_rl,tag_img;
	public RadioButton comment_RB;
	private RadioButton like_RB;
	// 关注
	private TextView foucus_text,tag_text;

	/**
	 * Copy of friendBean's product list that backs GoodsAdapter. The detail callback clears and
	 * refills it in place, so the adapter keeps the same list object.
	 */
	private List<GoodsBean> product_list = new ArrayList<GoodsBean>();
	private TextView load_text;

	private int manage_type = 0;// 0：返回 1：点赞或留言 2：关注 3：删除动态
	/**
	 * Largest height topLayout has had so far. The layout listener compares each new height
	 * against it to tell when the soft keyboard has shrunk the window.
	 */
	private int max_height = 0;
	private EditText replyEdit;
	private InputMethodManager manager;
	private boolean is_success = false;
	/**
	 * Sent back in the closing broadcast. The favorite toggle sets it, and addFavorite's
	 * network-error path turns it back off.
	 */
	private boolean is_like = false;
	/**
	 * Set by the follow toggle and reported in the closing broadcast. Nothing resets it if the
	 * follow request fails.
	 */
	private boolean is_foucus = false;
	/**
	 * The comment being replied to when is_comment is false, or the new top-level comment when it
	 * is true. addReply() reads its fields, so it must be set before that call.
	 */
	private ReplyBean discuss_reply;
	/**
	 * Trimmed text from the send handler. addReply(ReplyBean) reads this field rather than a
	 * parameter, so it has to be set first.
	 */
	private String content;
	private boolean is_comment = true;// 判断是否点击的是回复留言

	/**
	 * Reads the session values from MyApp and the story extras from the intent before initView
	 * runs, because initView's handlers and loadMore use them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_detail);
		inflater = this.getLayoutInflater();
		myApp = (MyApp) getApplicationContext();
		merchant_id = myApp.getMerchant_id();
		token = myApp.getToken();
		userName = myApp.getUserName();
		shoplogo = myApp.getShoplogo();
		story_id = this.getIntent().getStringExtra("story_id");
		owner_id = this.getIntent().getStringExtra("owner_id");
		position=getIntent().getIntExtra("position", 0);
		is_adpter=getIntent().getBooleanExtra("is_adpter", false);
		
		WindowManager manager = getWindowManager();
		Display display = manager.getDefaultDisplay();
		// Width of one grid cell: the screen width minus dip2px(15) and twice dip2px(4), split
		// into three. For example, a 1080 width with dip2px results of 45 and 12 gives
		// (1080-45-24)/3 = 337.
		widthOffset = (display.getWidth()
				- DbTOPxUtil.dip2px(TopicDetailActivity.this, 15) - DbTOPxUtil
				.dip2px(TopicDetailActivity.this, 4) * 2) / 3;

		initView();
	}

	/**
	 * Binds every view, sets up all handlers and both adapters, creates the progress dialog, and
	 * last of all calls loadMore. The adapters must exist before loadMore, because its callback
	 * notifies them.
	 */
	public void initView() {
		top_tittle = (TextView) findViewById(R.id.top_tittle);
		right_text = (TextView) findViewById(R.id.right_text);
		left_RL = findViewById(R.id.left_RL);
		right_RL = findViewById(R.id.right_RL);
		top_tittle.setText("详情");
		left_RL.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Tells the opening screen what changed, then closes. Before friendBean has loaded,
				// the owner_id from the intent is sent instead.
				Intent intent = BroadcastDefine
						.createIntent(41);
				intent.putExtra("is_like", is_like);
				intent.putExtra("is_foucus", is_foucus);
				intent.putExtra("position", position);
				intent.putExtra("manage_type", manage_type);
				intent.putExtra("owner_id", friendBean != null ? friendBean.getOwner_id() : owner_id);
				TopicDetailActivity.this.sendBroadcast(intent);
					finish();
			}

		});
		// 悬浮窗口 start
		initPopWindow();
		topLayout = this.findViewById(R.id.topLayout);
		photo = (CircleImageView) this.findViewById(R.id.photo);
		name = (TextView) this.findViewById(R.id.name);
		contentText = (TextView) this.findViewById(R.id.content_text);
		sendDate = (TextView) this.findViewById(R.id.date);
		like_num = (TextView) findViewById(R.id.like_num);
		goods_listview = (MyListView) this.findViewById(R.id.goods_list);
		tab_listview = (MyListView) this.findViewById(R.id.tab_listview);
		images = (NineGridlayout) this.findViewById(R.id.iv_ngrid_layout);
		iv_oneimage = (CustomImageView) this.findViewById(R.id.iv_oneimage);
		discuss_LL = this.findViewById(R.id.discuss_LL);
		favuor_LL = this.findViewById(R.id.favuor_LL);
		top_view = this.findViewById(R.id.top_view);
		user_rl = this.findViewById(R.id.user_rl);
		tag_img = this.findViewById(R.id.tag_img);
		right_Share = this.findViewById(R.id.right_Share);
		foucus_RL = this.findViewById(R.id.foucus_RL);
		share_LL = this.findViewById(R.id.share_LL);
		like_LL = this.findViewById(R.id.like_LL);
		discuss_num = (TextView) this.findViewById(R.id.discuss_num);
		favorite_num = (TextView) this.findViewById(R.id.favorite_num);
		share_num = (TextView) this.findViewById(R.id.share_num);
		foucus_text = (TextView) this.findViewById(R.id.foucus_text);
		favorite_text = (TextView) this.findViewById(R.id.favorite_text);
		tag_text = (TextView) this.findViewById(R.id.tag_text);
		location_text = (TextView) this.findViewById(R.id.location_text);
		comment_RB = (RadioButton) this.findViewById(R.id.comment_RB);
		like_RB = (RadioButton) this.findViewById(R.id.like_RB);
		// The footer is inflated by hand and added before the adapter is set. loadDetailMore uses
		// it for the empty-list message and the spinner.
		footer_view = getLayoutInflater().inflate(R.layout.loadmore_footer,
				null);
		load_text = (TextView) footer_view.findViewById(R.id.load_text);
		load_pb = footer_view.findViewById(R.id.load_pb);
		view_item = footer_view.findViewById(R.id.view_item);
		tab_listview.addFooterView(footer_view);

		comment_LL = this.findViewById(R.id.comment_LL);
		// These two assignments replace the replyEdit and sendBtn that initPopWindow set earlier.
		// From here on, those fields point at the views in the activity layout, and the listener
		// below is the one on that button.
		sendBtn = this.findViewById(R.id.send_msg);
		replyEdit = (EditText) this.findViewById(R.id.reply_ET);
		// An is_adpter extra of true opens the likers tab first, and otherwise the comment tab
		// opens. The title field has to be set here because the first loadDetailMore reads it.
		if (is_adpter) {
			title = 1;
			like_RB.setChecked(true);
		}else {
			title = 0;
			comment_RB.setChecked(true);
		}
		// Sends either a new top-level comment or a reply, depending on is_comment. The counter is
		// raised before the request; replyFailed lowers it again if addReply() fails.
		sendBtn.setOnClickListener(new OnClickListener() {

			private FriendBean remove;

			@Override
			public void onClick(View arg0) {
				if (StringUtils.isNotEmpty(replyEdit.getText().toString())) {
					content = replyEdit.getText().toString().trim();
					manage_type = 1;
					// A top-level comment is built locally with type "0" and put at the front of
					// friendBean's list. The tab list is refreshed only when the reload after a
					// successful send comes back.
					if (is_comment) {
						discuss_reply = new ReplyBean();
						discuss_reply.setComment(content);
						discuss_reply.setComment_nick(userName);
						discuss_reply.setType("0");
						discuss_reply.setStory_id(friendBean.getId());
						discuss_reply.setComment_photo(myApp.getShoplogo());

						friendBean.getComment_list().add(0, discuss_reply);
						String num=friendBean.getComment_total();
						// The counter is parsed from friendBean's string. For example, a total of
						// "3" shows 4 on both the counter and the tab label, and "4" is stored
						// back.
						discuss_num.setText((Integer.parseInt(num)+1)+"");
						comment_RB.setText("评论("+(Integer.parseInt(num)+1)+")");
						friendBean.setComment_total(Integer.parseInt(num)+1+"");
						replyEdit.setText("");
						addReply();
					} else {
						
						// Reply path: discuss_reply was set when a comment row was tapped, and
						// addReply(ReplyBean) sends it as the parent.
						String num=friendBean.getComment_total();
						discuss_num.setText((Integer.parseInt(num)+1)+"");
						comment_RB.setText("评论("+(Integer.parseInt(num)+1)+")");
						friendBean.setComment_total(Integer.parseInt(num)+1+"");
						replyEdit.setText("");
						addReply(discuss_reply);
					}
				}
				// Toggles the keyboard through the manager field, which only showDiscuss sets.
				manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);// 隐藏
			}
		});
		// Detects the soft keyboard by height alone. For example, if the maximum is 1800 and the
		// window shrinks to 1100, the input row is shown and focused. When the height returns to
		// 1800, the row is hidden again.
		topLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						int height = topLayout.getHeight();
						if (height > max_height) {
							max_height = height;
						}
						if (height != max_height) {
							comment_LL.setVisibility(View.VISIBLE);
							replyEdit.setFocusable(true);
							replyEdit.setFocusableInTouchMode(true);
							replyEdit.requestFocus();

						} else {
							comment_LL.setVisibility(View.GONE);
						}
					}
				});
		// 悬浮窗口 end

		contentText.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				// Copies the story text only when it is not empty. Returning false lets other
				// long-press handling go on.
				if (StringUtils.isNotEmpty(friendBean.getMessage())) {
					// Before API level 11 only the android.text clipboard exists, so the text is
					// set directly. Newer levels take a ClipData whose label and text are both the
					// message.
					if (android.os.Build.VERSION.SDK_INT < 11) {
						android.text.ClipboardManager clipboard = (android.text.ClipboardManager) TopicDetailActivity.this
								.getApplicationContext().getSystemService(
										Context.CLIPBOARD_SERVICE);
						clipboard.setText(friendBean.getMessage());
					} else {
						android.content.ClipboardManager clipboard = (android.content.ClipboardManager) TopicDetailActivity.this
								.getApplicationContext().getSystemService(
										Context.CLIPBOARD_SERVICE);
						ClipData clip = ClipData.newPlainText(
								friendBean.getMessage(),
								friendBean.getMessage());
						clipboard.setPrimaryClip(clip);
					}

					Toast.makeText(TopicDetailActivity.this, "复制成功",
							Toast.LENGTH_SHORT).show();
				}
				return false;
			}
		});
		comment_RB.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Clears the likers list and notifies while title is still 1. The adapter then
				// counts zero rows before it switches to the comment list, and the list stays
				// hidden until the reload answers.
				favorite_list.clear();
				detailAdapter.notifyDataSetChanged();
				tab_listview.setVisibility(View.GONE);
				title = 0;
				loadDetailMore();
			}
		});
		like_RB.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Same as the comment tab, the other way round: the comment list is emptied before
				// title switches to 1.
				comment_list.clear();
				detailAdapter.notifyDataSetChanged();
				tab_listview.setVisibility(View.GONE);
				title = 1;
				loadDetailMore();
			}
		});

		/**
		 * 删除或举报动态
		 */
		right_RL.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Ownership is judged by the owner_id extra from the intent, not by friendBean.
				// Owners get a delete sheet and everyone else gets a report sheet that opens
				// JubaoTopicActivity.
				if (myApp.getOwner_id().equals(owner_id)) {
					ActionSheet.showTopicSheet(TopicDetailActivity.this, "删除",
							new OnActionSheetSelected() {

								@Override
								public void onClick(int whichButton) {
									switch (whichButton) {
									case 0:// 删除
										deletTopic();
										break;
									default:
										break;
									}
								}
							}, new OnCancelListener() {

								@Override
								public void onCancel(DialogInterface arg0) {

								}
							});
				} else {
					ActionSheet.showTopicSheet(TopicDetailActivity.this, "举报",
							new OnActionSheetSelected() {

								@Override
								public void onClick(int whichButton) {
									switch (whichButton) {
									case 0:// 举报
										Intent intent = new Intent(
												TopicDetailActivity.this,
												JubaoTopicActivity.class);
										intent.putExtra("story_id", story_id);
										intent.putExtra("user_id", owner_id);
										startActivity(intent);
										break;
									default:
										break;
									}
								}
							}, new OnCancelListener() {

								@Override
								public void onCancel(DialogInterface arg0) {

								}
							});
				}
			}
		});
		// Opens the product's URL in WebViewActivity. The position here is the list row, which
		// indexes product_list directly.
		goods_listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Intent intent = new Intent(TopicDetailActivity.this,
						WebViewActivity.class);
				intent.putExtra("url", product_list.get(position)
						.getProduct_url());
				intent.putExtra("title", "商品详情");
				startActivity(intent);
			}
		});
		favuor_LL.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The enabled state of favorite_text serves as the liked flag: enabled means
				// already liked. The count and both labels change at once, before the request goes
				// out.
				String favorite_total = friendBean.getFavorite_total();
				boolean is_favorite = favorite_text.isEnabled();
				favorite_text.setEnabled(!is_favorite);
				if (is_favorite) {
					int tmp = Integer.parseInt(favorite_total) - 1;
					// When the count falls to zero, the plain label is shown instead of a number.
					// For example, "1" becomes the label alone, while "5" becomes 4 and the tab
					// reads with (4).
					if (tmp == 0) {
						favorite_num.setText("喜欢");
						like_RB.setText("喜欢");
						friendBean.setFavorite_total("0");
					} else {
						favorite_num.setText(tmp + "");
						like_RB.setText("喜欢("+tmp+")");
						friendBean.setFavorite_total(favorite_num.getText()
								.toString().trim());
					}				
					is_like = false;
					delFavorite();
				} else {
					// Liking adds one. For example, "5" becomes "6", and the new value is read
					// back from the view into friendBean.
					favorite_num.setText(Integer.parseInt(favorite_total) + 1
							+ "");
					friendBean.setFavorite_total(favorite_num.getText()
							.toString().trim());
					like_RB.setText("喜欢("+friendBean.getFavorite_total()+")");
					is_like = true;
					addFavorite();
				}
			}
		});
		/**
		 * 评论
		 */
		discuss_LL.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Puts the input back into top-level mode, so a reply target chosen before is
				// ignored by the next send.
				is_comment = true;
				showDiscuss("评论");
			}
		});
		foucus_RL.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The enabled state of foucus_text means "following", as set by the detail
				// callback. The label flips at once and the request follows.
				boolean is_focus = foucus_text.isEnabled();
				foucus_text.setEnabled(!is_focus);
				if (is_focus) {
					foucus_text.setText("关注");
					is_foucus = false;
					Followcancel(friendBean);
				} else {
					foucus_text.setText("已关注");
					is_foucus = true;
					addFoucus(friendBean);
				}
			}

		});
		// The share sheet is given the nick, message, URL, photo and picture list from friendBean.
		share_LL.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Share share = new Share();
				share.showStoryShare(TopicDetailActivity.this,
						friendBean.getNick(), friendBean.getMessage(),
						friendBean.
								getUrl(), friendBean.getPhoto(), friendBean.getPic());
			}
		});
		right_Share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Share share = new Share();
				share.showStoryShare(TopicDetailActivity.this,
						friendBean.getNick(), friendBean.getMessage(),
						friendBean.
						getUrl(), friendBean.getPhoto(), friendBean.getPic());
			}
		});

		// The adapters are created after the handlers but before loadMore, because the detail
		// callback calls goodsAdapter.notifyDataSetChanged.
		goodsAdapter = new GoodsAdapter();
		goods_listview.setAdapter(goodsAdapter);
		detailAdapter = new DetailAdapter();
		tab_listview.setAdapter(detailAdapter);

		windowsBar = null;
		// The progress dialog is dismissed by the tab-list callbacks, or by this detail callback
		// when it fails.
		windowsBar = ProgressBarHelper.createWindowsBar(this);
		// Starts the chain: loadMore, then the detail callback, then loadDetailMore.
		loadMore();
	}

	/**
	 * Handles the story detail response. On success it builds friendBean from the "data" string
	 * and fills every header view. On either failure it only dismisses the progress dialog, so
	 * friendBean stays null.
	 */
	ApiCallback callback = new ApiCallback() {

		@Override
		public void onNetError(String data) {
			windowsBar.dismiss();

		}

		@Override
		public void onDataSuccess(JSONObject data) {
			// From here on, every handler that reads friendBean can run safely, since it has been
			// set.
			friendBean = JSON.parseObject(data.getString("data"),
					FriendBean.class);

			ImageLoader.getInstance().displayImage(friendBean.getPhoto(),
					photo);
			contentText.setText(friendBean.getMessage());
			location_text.setText(friendBean.getLocation());
			// Tag names are joined with a leading "#" each. For example, two tags a and b give
			// "#a#b", and no tags gives an empty string, which hides both tag views.
			StringBuffer buffer = new StringBuffer();
			for (int i = 0;i < friendBean.getTag().size();i++) {
					buffer.append("#"+friendBean.getTag().get(i).getTag_name());
			}
			if (StringUtils.isEmpty(buffer.toString())){
				tag_img.setVisibility(View.GONE);
				tag_text.setVisibility(View.GONE);
			}else{
				tag_img.setVisibility(View.VISIBLE);
				tag_text.setVisibility(View.VISIBLE);
				tag_text.setText(buffer.toString());
			}
			 // The follow control is hidden for your own story. Otherwise the is_follow value ("1"
			 // means following) sets both its text and the enabled flag that the follow toggle
			 // reads.
			 if (myApp.getOwner_id().equals(friendBean.getOwner_id())) {
				 foucus_RL.setVisibility(View.GONE);
			 } else {
				 foucus_RL.setVisibility(View.VISIBLE);
				// parseInt throws on a null or non-numeric value, so these fields are expected as
				// numeric strings.
				Integer is_follow = Integer.parseInt(friendBean
						.getIs_follow());
				if (is_follow == 1) {
					foucus_text.setText("已关注");
					foucus_text.setEnabled(true);
				} else {
					foucus_text.setText("关注");
					foucus_text.setEnabled(false);
				}
			}
			// Sets the liked flag that the favorite toggle reads. Only "1" counts as liked.
			Integer is_fav = Integer.parseInt(friendBean.getIs_favorite());
			if (is_fav == 1) {
				favorite_text.setEnabled(true);
			} else {
				favorite_text.setEnabled(false);
			}
			name.setText(friendBean.getNick());
			// A count below one leaves the counter and the tab label as the layout defines them,
			// so a zero is never shown as a number.
			if (checkNum(friendBean.getComment_total())) {
				discuss_num.setText(friendBean.getComment_total());
			}
			if (checkNum(friendBean.getFavorite_total())) {
				favorite_num.setText(friendBean.getFavorite_total());
			}
			if (checkNum(friendBean.getShare_total())) {
				share_num.setText(friendBean.getShare_total());
			}
			// The product list is hidden when empty, so no space is left for an empty list.
			product_list.clear();
			product_list.addAll(friendBean.getProduct_list());
			if (product_list.size() == 0) {
				goods_listview.setVisibility(View.GONE);
			} else {
				goods_listview.setVisibility(View.VISIBLE);
			}
			goodsAdapter.notifyDataSetChanged();
			sendDate.setText(handTime(friendBean.getAdd_time()));
			if (checkNum(friendBean.getComment_total())) {
				comment_RB.setText("评论("+friendBean.getComment_total()+")");
			}
			if (checkNum(friendBean.getFavorite_total())) {
				like_RB.setText("喜欢("+friendBean.getFavorite_total()+")");
			}
			// Each picture gets the grid cell width worked out in onCreate before it is passed to
			// a view.
			for (int i = 0; i < friendBean.getPic().size(); i++) {
				friendBean.getPic().get(i).setWidthOffset(widthOffset);
			}
			// No pictures hides both image views. A single picture uses the sized single view, and
			// two or more go to the grid.
			if (listIsEmpty(friendBean.getPic())) {
				images.setVisibility(View.GONE);
				iv_oneimage.setVisibility(View.GONE);
			} else {

				if (friendBean.getPic().size() == 1) {
					iv_oneimage.setVisibility(View.VISIBLE);
					images.setVisibility(View.GONE);
					handlerOneImage(friendBean.getPic().get(0));
					iv_oneimage.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// 点击显示大图
							Intent intent = new Intent(
									TopicDetailActivity.this,
									ImagePagerActivity.class);
							// The viewer gets the whole picture list and starts at index 0.
							intent.putExtra("pics",
									(Serializable) friendBean.getPic());
							intent.putExtra("position", 0);
							startActivity(intent);
						}
					});

				} else {
					iv_oneimage.setVisibility(View.GONE);
					images.setVisibility(View.VISIBLE);
					// The cast needs the parsed picture list to be an ArrayList.
					ArrayList<PicBean> list = (ArrayList<PicBean>) friendBean
							.getPic();
					images.setImagesData(list, TopicDetailActivity.this);
				}
			}
			// The tab list loads only after the detail has arrived, because its handlers read
			// friendBean.
			loadDetailMore();
		}

		@Override
		public void onDataError(JSONObject data) {
			windowsBar.dismiss();
		}
	};
	/**
	 * Page for the tab list. loadDetailMore resets it to 1 each time, so its later increment never
	 * carries over to another request.
	 */
	int pageIndex = 1;
	int pageNumber = 20;
	private int title = 0;// 0为评论1为点赞
	private NineGridlayout images;
	private CustomImageView iv_oneimage;
	/**
	 * Grid cell width from onCreate, stored on each picture.
	 */
	private int widthOffset;
	/**
	 * Scratch sizes for handlerOneImage. The load callback writes them, and totalWidth is set just
	 * before the load starts.
	 */
	int imageWidth, totalWidth, imageHeight;

	/**
	 * Fetches the story for story_id as the signed-in owner. The response goes to callback.
	 */
	public void loadMore() {
		MyNet.Inst().TopicDetail(this, merchant_id, token, story_id,
				myApp.getOwner_id(), callback);
	}

	private View topLayout;
	private View comment_LL;

	/**
	 * Caches the views of one tab row, so getView looks them up only when it inflates a new row.
	 */
	class ViewHolder {
		TextView comment_name, comment_date, comment_text, comment_name2,
				comment_middle;
		CircleImageView comment_pic;
		View comment_RL;
	}

	class GoodsViewHolder {
		TextView description, price;
		ImageView pic;
	}

	/**
	 * Lists product_list with a reused holder per row, showing the image, name and price of each
	 * product.
	 */
	public class GoodsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return product_list.size();
		}

		@Override
		public Object getItem(int position) {
			return product_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private void fillHolder(GoodsViewHolder h, View v) {
			h.pic = (ImageView) v.findViewById(R.id.pic);
			h.description = (TextView) v.findViewById(R.id.description);
			h.price = (TextView) v.findViewById(R.id.price);
		}

		/**
		 * A new row is inflated only when no convertView is given. Otherwise the holder stored in
		 * its tag is reused.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			GoodsViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.topic_goods_item, null);
				holder = new GoodsViewHolder();
				fillHolder(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (GoodsViewHolder) convertView.getTag();
			}
			ImageLoader.getInstance().displayImage(
					product_list.get(position).getProduct_img(), holder.pic);
			holder.description.setText(product_list.get(position)
					.getProduct_name());
			holder.price
					.setText(product_list.get(position).getProduct_price());
			return convertView;

		}

		protected void setResult(int resultOk, Intent intent) {

		}

	}

	/**
	 * Backs the tab list. title picks comment_list (0) or favorite_list (1), and the same row
	 * layout serves both, with the comment-only views hidden for likers.
	 */
	public class DetailAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Count and item must follow the same title as getView. That is why the tab handlers
			// clear the old list before changing title.
			return title == 0 ? comment_list.size() : favorite_list.size();
		}

		@Override
		public Object getItem(int position) {
			return title == 0 ? comment_list.get(position) : favorite_list
					.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private void fillHolder(ViewHolder h, View v) {
			h.comment_pic = (CircleImageView) v.findViewById(R.id.comment_pic);
			h.comment_name = (TextView) v.findViewById(R.id.comment_name);
			h.comment_text = (TextView) v.findViewById(R.id.comment_text);
			h.comment_date = (TextView) v.findViewById(R.id.comment_date);
			h.comment_middle = (TextView) v.findViewById(R.id.comment_middle);
			h.comment_name2 = (TextView) v.findViewById(R.id.comment_name2);
			h.comment_RL = v.findViewById(R.id.comment_RL);
		}

		/**
		 * Fills one row and attaches its click handlers. The handlers capture position, so they
		 * act on the row as it was when it was bound.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			final ViewHolder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.fragment_topicdetail_item, null);
				holder = new ViewHolder();
				fillHolder(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Comment rows show the text. When there is an at-nick, they also show the middle
			// label and the second name, in the form "nick (middle) at-nick".
			if (title == 0) {
				holder.comment_text.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(
						comment_list.get(position).getUser_photo(),
						holder.comment_pic);
				if (StringUtils.isNotEmpty(comment_list.get(position)
						.getComment_at_nick())) {
					holder.comment_middle.setVisibility(View.VISIBLE);
					holder.comment_name2.setVisibility(View.VISIBLE);
					holder.comment_name.setText(comment_list.get(position)
							.getUser_nick());
					holder.comment_name2.setText(comment_list.get(position)
							.getComment_at_nick());
				} else {
					holder.comment_middle.setVisibility(View.GONE);
					holder.comment_name2.setVisibility(View.GONE);
					holder.comment_name.setText(comment_list.get(position)
							.getUser_nick());
				}
				holder.comment_text.setText(comment_list.get(position)
						.getComment());
				holder.comment_date.setText(handTime(comment_list.get(position)
						.getAdd_time()));
			} else if (title == 1) {
				holder.comment_text.setVisibility(View.GONE);
				holder.comment_middle.setVisibility(View.GONE);
				holder.comment_name2.setVisibility(View.GONE);
				ImageLoader.getInstance().displayImage(
						favorite_list.get(position).getUser_photo(),
						holder.comment_pic);
				holder.comment_name.setText(favorite_list.get(position)
						.getUser_nick());
				holder.comment_date.setText(handTime(favorite_list
						.get(position).getAdd_time()));
			}
			// Tapping a row either starts a reply to that comment or opens that liker's home page.
			holder.comment_RL.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (title == 0) {
						// Comments whose nick, trimmed, equals your own user name are skipped, so
						// you cannot reply to yourself.
						if (!comment_list.get(position).getUser_nick().trim()
								.equals(userName)) {// 点击自己不做处理
							is_comment = false;
							discuss_reply = comment_list.get(position);
							showDiscuss("回复"
									+ comment_list.get(position).getUser_nick());
						}
					} else {
						Intent intent = new Intent(TopicDetailActivity.this,
								HomePageActivity.class);
						intent.putExtra("user_id", favorite_list.get(position)
								.getUser_id());
						// isOther is false only when the liker is the signed-in owner.
						if (favorite_list.get(position).getUser_id()
								.equals(myApp.getOwner_id())) {
							intent.putExtra("isOther", false);
						} else {
							intent.putExtra("isOther", true);
						}
						startActivity(intent);
					}
				}
			});
			// Returns true in every case, so a long press never also fires the tap handler. Long
			// presses on liker rows do nothing.
			holder.comment_RL.setOnLongClickListener(new OnLongClickListener() {

				private Dialog replyEditDialog;

				@Override
				public boolean onLongClick(View arg0) {
					if (title == 0) {
						// For your own comment, a dialog offers copy (confirm) or delete (cancel).
						// Other people's comments are copied to the clipboard at once.
						if (comment_list.get(position).getUser_id()
								.equals(myApp.getOwner_id())) {
							replyEditDialog = AlertHelper
									.createReplyEditDialog(
											TopicDetailActivity.this,
											getLayoutInflater(),
											new AlertCallback() {

												// Copies the comment text with the same API-level
												// split as the story text, then closes the dialog.
												@Override
												public void onConfirm(
														String data) {
													String code = comment_list
															.get(position)
															.getComment();
													if (android.os.Build.VERSION.SDK_INT < 11) {
														android.text.ClipboardManager clipboard = (android.text.ClipboardManager) TopicDetailActivity.this
																.getApplicationContext()
																.getSystemService(
																		Context.CLIPBOARD_SERVICE);
														clipboard
																.setText(code);
													} else {
														android.content.ClipboardManager clipboard = (android.content.ClipboardManager) TopicDetailActivity.this
																.getApplicationContext()
																.getSystemService(
																		Context.CLIPBOARD_SERVICE);
														ClipData clip = ClipData
																.newPlainText(
																		code,
																		code);
														clipboard
																.setPrimaryClip(clip);
													}
													Toast.makeText(
															TopicDetailActivity.this,
															"复制成功",
															Toast.LENGTH_SHORT)
															.show();
													replyEditDialog.dismiss();
												}

												private String del_type;

												// Deletes the comment: the dialog closes, the
												// counters drop by one, the request goes out, and
												// then the row is removed from the list.
												@Override
												public void onCancel() {
													replyEditDialog.dismiss();// 关闭窗口
																				// 在进行删除
													if (StringUtils
															.isNotEmpty(comment_list
																	.get(position)
																	.getComment_at_nick())) {
														// del_type is "1" for a reply, meaning it has an
														// at-nick, and "0" for a top-level comment.
														del_type = "1";
													} else {
														del_type = "0";
													}
													// The counter is lowered before the server answers.
													// For example, "4" becomes 3 in the tab label, the
													// counter and friendBean.
													String num=friendBean.getComment_total();
													comment_RB.setText("评论("+(Integer.parseInt(num)-1)+")");
													discuss_num.setText((Integer.parseInt(num)-1)+"");
													friendBean.setComment_total(Integer.parseInt(num)-1+"");;
													MyNet.Inst()
													.Delstorycomment(
															TopicDetailActivity.this,
															myApp.getToken(),
															myApp.getMerchant_id(),
															comment_list
																	.get(position)
																	.getUser_id(),
															comment_list
																	.get(position)
																	.getId(),
															del_type,
															story_id,
															new ApiCallback() {

																// A failed delete raises the counter again and
																// reloads the list. Because of that reload, the row
																// removed below comes back from the server.
																@Override
																public void onNetError(
																		String data) {
																	restoreDeletedComment();
																	
																}

																@Override
																public void onDataSuccess(
																		JSONObject data) {
																	

																}

																@Override
																public void onDataError(
																		JSONObject data) {
																	restoreDeletedComment();

																}
															});
													// The row is removed locally right after the request
													// is started, so it disappears without waiting for
													// the answer.
													comment_list.remove(position);
													detailAdapter
															.notifyDataSetChanged();
												}
											});
						} else {
							// Non-owners get a copy of the comment text only, with no dialog.
							String code = comment_list.get(position)
									.getComment();
							if (android.os.Build.VERSION.SDK_INT < 11) {
								android.text.ClipboardManager clipboard = (android.text.ClipboardManager) TopicDetailActivity.this
										.getApplicationContext()
										.getSystemService(
												Context.CLIPBOARD_SERVICE);
								clipboard.setText(code);
							} else {
								android.content.ClipboardManager clipboard = (android.content.ClipboardManager) TopicDetailActivity.this
										.getApplicationContext()
										.getSystemService(
												Context.CLIPBOARD_SERVICE);
								ClipData clip = ClipData.newPlainText(code,
										code);
								clipboard.setPrimaryClip(clip);
							}
							Toast.makeText(TopicDetailActivity.this, "复制成功",
									Toast.LENGTH_SHORT).show();

						}

					}
					return true;
				}
			});
			return convertView;
		}

		protected void setResult(int resultOk, Intent intent) {

		}

	}

	/**
	 * 初始化回复对话框
	 */

	private void initPopWindow() {
		// Inflates a separate input layout and sets a send handler on its button. initView then
		// points replyEdit and sendBtn at other views, so these fields no longer refer to this
		// layout.
		View editView = inflater.inflate(R.layout.friend__replay_input, null);
		replyEdit = (EditText) editView.findViewById(R.id.reply_ET);
		sendBtn = (Button) editView.findViewById(R.id.send_msg);

		// This handler sends only top-level comments and does not look at is_comment.
		sendBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (StringUtils.isNotEmpty(replyEdit.getText().toString()
						.trim())) {
					String content = replyEdit.getText().toString().trim();
					discuss_reply = new ReplyBean();
					discuss_reply.setComment(content);
					discuss_reply.setComment_nick(userName);
					discuss_reply.setType("0");
					discuss_reply.setStory_id(friendBean.getId());
					discuss_reply.setComment_photo(myApp.getShoplogo());
					friendBean.getComment_list().add(0, discuss_reply);
					String num=friendBean.getComment_total();
					discuss_num.setText((Integer.parseInt(num)+1)+"");
					comment_RB.setText("评论("+(Integer.parseInt(num)+1)+")");
					friendBean.setComment_total(Integer.parseInt(num)+1+"");
					replyEdit.setText("");

					addReply();

				}
			}
		});

	}

	/**
	 * 显示回复
	 */

	private void showDiscuss(String tittle) {

		// Shows the mode in the hint, such as the comment label or "reply + nick", and then
		// toggles the soft keyboard.
		replyEdit.setHint(tittle);
		// The manager field is first set here, and the send handler uses it afterwards.
		manager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);// 弹出
	}

	/**
	 * Reloads the first page (up to pageNumber, 20) of the tab that title selects, and replaces
	 * the whole list. It is called again after each like, comment or failed delete, so the list
	 * shows what the server holds.
	 */
	private void loadDetailMore() {
		// Always page 1: each call replaces the list instead of adding to it.
		pageIndex = 1;
		if (title == 0) {
			MyNet.Inst().storycommentget(TopicDetailActivity.this, token,
					merchant_id, story_id, pageIndex, pageNumber,
					new ApiCallback() {

						@Override
						public void onNetError(String data) {
							tab_listview.setVisibility(View.VISIBLE);
							windowsBar.dismiss();
						}

						@Override
						public void onDataSuccess(JSONObject data) {
							tab_listview.setVisibility(View.VISIBLE);
							try {
								windowsBar.dismiss();
								comment_list.clear();
								// Reads data.total for the full count and data.data for the rows.
								// A missing or non-numeric field throws, which the catch below
								// turns into the empty message.
								totalResult = Integer.parseInt(data
										.getJSONObject("data")
										.getString("total"));
								comment_list.addAll(JSON.parseArray(
										data.getJSONObject("data").getString(
												"data"), ReplyBean.class));
								detailAdapter.notifyDataSetChanged();
								// The footer counts as finished when there are no rows, when the
								// total fits in one page (for example, total 20 with a page of
								// 20), or when every row is loaded. Only the empty case shows the
								// no-comments text.
								if (comment_list.size() == 0
										|| (pageIndex == 1 && totalResult < pageNumber)
										|| (pageIndex == 1 && totalResult == pageNumber)
										|| comment_list.size() == totalResult) {
									if (comment_list.size() == 0) {
										footer_view.setVisibility(View.VISIBLE);
										load_text.setText("暂无评论");
										load_pb.setVisibility(View.INVISIBLE);
										load_text.setVisibility(View.VISIBLE);
									} else {
										load_text
												.setVisibility(View.INVISIBLE);
										load_pb.setVisibility(View.INVISIBLE);

									}
								} else {
									// A total larger than the rows loaded, for example 35 with 20
									// shown, leaves the footer text visible and hides the spinner.
									load_pb.setVisibility(View.INVISIBLE);
									load_text.setVisibility(View.VISIBLE);
								}
								// This increment is overwritten by the reset at the start of the
								// next call.
								pageIndex++;
								topLayout.invalidate();
							} catch (Exception e) {
								// Any failure while parsing the reply shows the same empty message
								// as an empty list.
								footer_view.setVisibility(View.VISIBLE);
								load_text.setText("暂无评论");
								load_pb.setVisibility(View.INVISIBLE);
								load_text.setVisibility(View.VISIBLE);
							}
						}

						@Override
						public void onDataError(JSONObject data) {
							tab_listview.setVisibility(View.VISIBLE);
							windowsBar.dismiss();
							footer_view.setVisibility(View.VISIBLE);
							load_text.setText("暂无评论");
							load_pb.setVisibility(View.INVISIBLE);
							load_text.setVisibility(View.VISIBLE);
						}
					});
		} else {
			// Likers tab: the same flow and footer rules as the comment branch, with FavoriteBean
			// rows and the no-likers text.
			MyNet.Inst().storyfavoriteget(TopicDetailActivity.this, token,
					merchant_id, story_id, pageIndex, pageNumber,
					new ApiCallback() {

						@Override
						public void onNetError(String data) {
							tab_listview.setVisibility(View.VISIBLE);
							windowsBar.dismiss();
						}

						@Override
						public void onDataSuccess(JSONObject data) {
							tab_listview.setVisibility(View.VISIBLE);
							try {
								windowsBar.dismiss();
								favorite_list.clear();
								totalResult = Integer.parseInt(data
										.getJSONObject("data")
										.getString("total"));
								favorite_list.addAll(JSON.parseArray(data
										.getJSONObject("data").getString(
												"data"), FavoriteBean.class));
								detailAdapter.notifyDataSetChanged();
								if (favorite_list.size() == 0
										|| (pageIndex == 1 && totalResult < pageNumber)
										|| (pageIndex == 1 && totalResult == pageNumber)
										|| favorite_list.size() == totalResult) {
									if (favorite_list.size() == 0) {
										footer_view.setVisibility(View.VISIBLE);
										load_text.setText("暂无喜欢的人");
										load_pb.setVisibility(View.INVISIBLE);
										load_text.setVisibility(View.VISIBLE);
									} else {
										load_text
												.setVisibility(View.INVISIBLE);
										load_pb.setVisibility(View.INVISIBLE);
									}
								} else {
									load_pb.setVisibility(View.INVISIBLE);
									load_text.setVisibility(View.VISIBLE);
								}
								pageIndex++;
								topLayout.invalidate();
							} catch (Exception e) {
								footer_view.setVisibility(View.VISIBLE);
								load_text.setText("暂无喜欢的人");
								load_pb.setVisibility(View.INVISIBLE);
								load_text.setVisibility(View.VISIBLE);
							}
						}

						@Override
						public void onDataError(JSONObject data) {
							tab_listview.setVisibility(View.VISIBLE);
							windowsBar.dismiss();
							footer_view.setVisibility(View.VISIBLE);
							load_text.setText("暂无喜欢的人");
							load_pb.setVisibility(View.INVISIBLE);
							load_text.setVisibility(View.VISIBLE);
						}
					});
		}
	}

	/**
	 * Sizes the single picture so its longer side is at most totalWidth and then loads it. On
	 * models whose name matches the check below, it shows the thumbnail directly with no sizing.
	 */
	private void handlerOneImage(final PicBean image) {

		// This match uses the device's model string and skips the bitmap load and the layout
		// sizing.
		if (android.os.Build.MODEL.trim().contains("Lenovo")) {// 乐Phone上显示问题
			ImageLoader.getInstance().displayImage(image.getImg_thumb(),
					iv_oneimage);
		} else {
			ScreenTools screentools = ScreenTools.instance(this);
			// The width available is the screen width minus dip2px(80).
			totalWidth = screentools.getScreenWidth() - screentools.dip2px(80);
			ImageLoader.getInstance().loadImage(image.getImg_thumb(),
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {

							// The bitmap is first shown at twice its pixel size. For example, a
							// 300x200 thumbnail starts at 600x400.
							imageWidth = loadedImage.getWidth() * 2;
							imageHeight = loadedImage.getHeight() * 2;
							// The longer side is capped at totalWidth and the ratio is kept. For
							// example, 1000x1400 against a limit of 840 gives 1000*840/1400 = 600
							// wide and 840 high. The multiplication comes before the integer
							// division so the result is not truncated too early.
							if (imageWidth <= imageHeight) {
								if (imageHeight > totalWidth) {
									imageWidth = imageWidth * totalWidth
											/ imageHeight;
									imageHeight = totalWidth;
								}
							} else {
								if (imageWidth > totalWidth) {
									imageHeight = imageHeight * totalWidth
											/ imageWidth;
									imageWidth = totalWidth;
								}
							}
							// Sizes the view as worked out above and then loads the same thumbnail
							// URL into it.
							LayoutParams layoutparams = iv_oneimage
									.getLayoutParams();
							layoutparams.height = imageHeight;
							layoutparams.width = imageWidth;
							iv_oneimage.setLayoutParams(layoutparams);
							iv_oneimage.setClickable(true);
							iv_oneimage.setScaleType(ScaleType.FIT_XY);
							iv_oneimage.setImageUrl(image.getImg_thumb());
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
						}
					});
		}
	}

	/**
	 * 处理时间
	 */

	private String handTime(String time) {
		// Returns "" for null or blank input, null if parsing fails, and otherwise a relative
		// label.
		String rest = "";
		if (time != null && !"".equals(time.trim())) {
			try {
				Date d = format.parse(time);
				// Age in whole seconds. The parse uses the device's default time zone.
				long s = (System.currentTimeMillis() - d.getTime()) / 1000;
				long day = s / (60 * 60 * 24);
				long hour = s / (60 * 60);
				long minute = s / 60;
				// The coarsest unit that is nonzero wins. For example, 90000 s gives 1 day and
				// 5000 s gives 1 hour. Anything under 60 s, including a time in the future (which
				// gives a negative value), counts as just now.
				if (day > 0) {
					rest = day + "天前";
				} else if (hour > 0) {
					rest = hour + "小时前";
				} else if (minute > 0) {
					rest = minute + "分钟前";
				} else {
					rest = "刚刚";
				}
			} catch (ParseException e) {

				e.printStackTrace();
				rest = null;

			}
		}
		return rest;
	}

	/**
	 * 判断是否有喜欢或者为评论
	 */

	private Boolean checkNum(String num) {
		// True for counts of one or more. A null or non-numeric string throws
		// NumberFormatException rather than returning false.
		if (Integer.parseInt(num) >= 1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 判断集合是否为null
	 */

	private boolean listIsEmpty(List list) {
		// Treats null and size zero alike, so callers need no separate null check.
		if (list == null || list.size() <= 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 提交喜欢数据
	 */

	private void addFavorite() {
		// Sends the like. A network error undoes the optimistic change from the toggle: it clears
		// the liked flag and lowers the count. For example, 6 goes back to 5, and 0 shows the
		// plain label.
		MyNet.Inst().addFavorite(this, token, merchant_id,
				myApp.getOwner_id(), friendBean.getId(), new ApiCallback() {

					@Override
					public void onNetError(String data) {
						favorite_text.setEnabled(false);
						is_like = false;
						int tmp = Integer.parseInt(friendBean.getFavorite_total()) - 1;
						friendBean.setFavorite_total(tmp + "");
						favorite_num.setText(tmp == 0 ? "喜欢" : tmp + "");
						like_RB.setText(tmp == 0 ? "喜欢" : "喜欢(" + tmp + ")");

					}

					@Override
					public void onDataSuccess(JSONObject data) {
						// Success marks the change for the closing broadcast and reloads the
						// likers list.
						manage_type = 1;
						loadDetailMore();
					}

					@Override
					public void onDataError(JSONObject data) {
						// A data error only shows the server's message, and the count keeps the
						// optimistic value.
						AlertHelper.create1BTAlert(TopicDetailActivity.this,
								data.getString("data"));
					}
				});

	}

	/**
	 * 删除喜欢
	 */

	private void delFavorite() {
		// Removes the like. Success marks manage_type and reloads, a data error shows the server's
		// message, and a network error changes nothing.
		MyNet.Inst().delFavorite(this, token, merchant_id,
				myApp.getOwner_id(), friendBean.getId(), new ApiCallback() {

					@Override
					public void onNetError(String data) {

					}

					@Override
					public void onDataSuccess(JSONObject data) {
						manage_type = 1;
						loadDetailMore();
					}

					@Override
					public void onDataError(JSONObject data) {
						AlertHelper.create1BTAlert(TopicDetailActivity.this,
								data.getString("data"));
					}
				});

	}

	/**
	 * 添加动态评论
	 */
	private void addReply() {
		// Sends the comment held in discuss_reply, using its type, id and at-user id. Both
		// failures go through replyFailed, and success reloads the list.
		MyNet.Inst().Storycommentadd(TopicDetailActivity.this, token,
				merchant_id, myApp.getOwner_id(),
				discuss_reply.getStory_id(), discuss_reply.getComment(),
				discuss_reply.getType(), discuss_reply.getId(),
				discuss_reply.getComment_at_user_id(), new ApiCallback() {

					@Override
					public void onNetError(String data) {
						replyFailed();
					}

					@Override
					public void onDataSuccess(JSONObject data) {
						loadDetailMore();
					}

					@Override
					public void onDataError(JSONObject data) {
						replyFailed();

					}
				});
	}

	/**
	 * Writes one total to the counter, the tab label and friendBean, so the three stay in step.
	 */
	private void setCommentTotal(int total) {
		discuss_num.setText(total + "");
		comment_RB.setText("评论(" + total + ")");
		friendBean.setComment_total(total + "");
	}

	/**
	 * Takes back the optimistic rise from the send handler. For example, 4 goes back to 3.
	 */
	private void replyFailed() {
		setCommentTotal(Integer.parseInt(friendBean.getComment_total()) - 1);
		Toast.makeText(this, "评论失败", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Takes back the optimistic drop from the delete handler, then reloads, which also brings back
	 * the row removed locally.
	 */
	private void restoreDeletedComment() {
		setCommentTotal(Integer.parseInt(friendBean.getComment_total()) + 1);
		Toast.makeText(this, "删除失败", Toast.LENGTH_SHORT).show();
		loadDetailMore();
	}

	/**
	 * 关注
	 */
	private void addFoucus(FriendBean friendBean) {
		// Follows the story's author. Only success records manage_type 2, and both failures leave
		// the toggled label as it is.
		MyNet.Inst().Followadd(this, token, merchant_id,
				myApp.getOwner_id(), friendBean.getOwner_id(),
				new ApiCallback() {

					@Override
					public void onNetError(String data) {

					}

					@Override
					public void onDataSuccess(JSONObject data) {
						manage_type = 2;
					}

					@Override
					public void onDataError(JSONObject data) {

					}
				});
	}

	/**
	 * 取消关注
	 */
	private void Followcancel(FriendBean friendBean2) {
		// Unfollows the author. It uses the parameter rather than the field, but the caller passes
		// friendBean.
		MyNet.Inst().Followcancel(this, token, merchant_id,
				myApp.getOwner_id(), friendBean2.getOwner_id(),
				new ApiCallback() {

					@Override
					public void onNetError(String data) {

					}

					@Override
					public void onDataSuccess(JSONObject data) {
						manage_type = 2;
					}

					@Override
					public void onDataError(JSONObject data) {

					}
				});
	}

	/**
	 * 删除动态
	 */
	private void deletTopic() {
		// Deletes the story using friendBean's owner and id. The server's "msg" is shown on both
		// success and data error.
		MyNet.Inst().DeleteTopic(TopicDetailActivity.this, token, merchant_id,
				friendBean.getOwner_id(), friendBean.getId(), new ApiCallback() {

					@Override
					public void onNetError(String data) {

					}

					@Override
					public void onDataSuccess(JSONObject data) {
						// Sets manage_type to 3 before the broadcast, so the opening screen can
						// remove the row at position.
						manage_type = 3;
						is_success = true;
						AlertHelper.create1BTAlert(TopicDetailActivity.this,
								data.getString("msg"), new AlertCallback() {

									@Override
									public void onConfirm(String data) {
										// This broadcast carries only position and manage_type,
										// unlike the back-button broadcast.
										Intent intent = BroadcastDefine
												.createIntent(41);
										intent.putExtra("position", position);
										intent.putExtra("manage_type",
												manage_type);
										TopicDetailActivity.this
												.sendBroadcast(intent);
																				finish();
									}

									@Override
									public void onCancel() {

									}
								});
					}

					@Override
					public void onDataError(JSONObject data) {
						AlertHelper.create1BTAlert(TopicDetailActivity.this,
								data.getString("msg"));
					}

				});
	}
	
	/**
	 * Boxed flag from the intent. getBooleanExtra always returns a value, so unboxing it in
	 * initView cannot see null.
	 */
	private Boolean is_adpter;
	private int position;

	/**
	 * Total rows reported by the last tab-list response. It is compared with the loaded count to
	 * decide how the footer looks.
	 */
	private int totalResult;

	/**
	 * 添加留言
	 */
	private void addReply(ReplyBean discuss_reply2) {
		// Sends a reply, with type "1", to the comment discuss_reply2, naming its id and author.
		// The text comes from the content field, and only success reloads the list.
		MyNet.Inst().Storycommentadd(TopicDetailActivity.this, token,
				merchant_id, myApp.getOwner_id(), friendBean.getId(), content,
				"1", discuss_reply2.getId(), discuss_reply2.getUser_id(),
				new ApiCallback() {

					@Override
					public void onNetError(String data) {

					}

					@Override
					public void onDataSuccess(JSONObject data) {
						loadDetailMore();
					}

					@Override
					public void onDataError(JSONObject data) {

					}
				});
	}

	/**
	 * Sends the same result broadcast as the on-screen back button, then finishes.
	 */
	@Override
	public void onBackPressed() {

		// Same broadcast as the on-screen back button. Before friendBean has loaded, the owner_id
		// from the intent is sent instead.
		Intent intent = BroadcastDefine
				.createIntent(41);
		intent.putExtra("is_like", is_like);
		intent.putExtra("is_foucus", is_foucus);
		intent.putExtra("position", position);
		intent.putExtra("manage_type", manage_type);
		intent.putExtra("owner_id", friendBean != null ? friendBean.getOwner_id() : owner_id);
		TopicDetailActivity.this.sendBroadcast(intent);
		finish();
		super.onBackPressed();
	}

}
