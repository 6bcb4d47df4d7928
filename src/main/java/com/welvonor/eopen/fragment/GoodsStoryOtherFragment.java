/*
 * Shows the stories attached to one product in a list and handles the actions the list adapter
 * reports back. onCreateView reads the fragment arguments and the session values held by MyApp.
 * initView then builds the header, the footer, the reply popup and the adapter, and initData fills
 * the shared `list` from the server. The Myflush callbacks open detail and preview screens, and
 * they edit `list` by each story's stored position before refreshing the adapter. A successful
 * reprint, or a result from the add-story (201) or collection (205) screen, asks the host
 * GoodsStoryActivity to reload through changge().
 */
package com.welvonor.eopen.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.PhotoPreviewActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.adapter.GoodStoryAdapter;
import com.welvonor.eopen.alert.alert.SweetAlertDialog;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.BigPicBean;
import com.welvonor.eopen.bean.FriendBean;
import com.welvonor.eopen.bean.PicBean;
import com.welvonor.eopen.bean.ReplyBean;
import com.welvonor.eopen.bean.ShopGoodsBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.myinterface.FlushListView;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.ui.find.AddStoryActivity;
import com.welvonor.eopen.ui.find.GoodsStoryActivity;
import com.welvonor.eopen.ui.find.GoodsStoryCollActivity;
import com.welvonor.eopen.ui.find.TopicDetailActivity;
import com.welvonor.eopen.utils.CommonUtils;
import com.welvonor.eopen.utils.Share;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.view.CircleImageView;
import com.welvonor.eopen.view.CustomViewPager;
import com.welvonor.eopen.widgets.SwipeRefreshLayout;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The host activity must be a GoodsStoryActivity, because several paths cast getActivity() to it.
 * Its layout must also contain right_text, viewpager and add_more, because initView looks these up
 * on the activity rather than on this fragment's view.
 */
public class GoodsStoryOtherFragment extends BaseFragment {
	String search_name = "";
	private SimpleDateFormat format = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	// 刷新数据需要
	int page = 1;
	/**
	 * 一页加载 20条产品
	 * 
	 **/
	int page_num = 20;
	SweetAlertDialog create1btAlerttest;
	private View no_img;
	private TextView title_TV1, no_text, more;
	private GoodStoryAdapter ownAdapter;
	private ListView listview, lv_fragment_story;

	private LayoutInflater inflater;
	private SwipeRefreshLayout swipe_ly, swipe_ly2, swipe_fragment_story;
	private Button sendBtn;
	private EditText replyEdit;
	public int goods_t;
	private View no_RL;
	/**
	 * The id of the comment being answered, sent with each reply by addReply. SendtoReplyItem sets
	 * it, and it stays empty until then.
	 */
	private String comment_id = "";
	private Boolean is_item = false;
	// 创建popview 评论
	private PopupWindow editWindow;
	boolean isLoading = false;
	/**
	 * 产品的缩略图列表
	 */
	private List<ShopGoodsBean> thumb_piclist = new ArrayList<ShopGoodsBean>();
	public List<PicBean> pics = new ArrayList<PicBean>();
	/**
	 * 图片地址列表
	 */
	private List<PicBean> img_uri = new ArrayList<PicBean>();
	private List<PicBean> pic = new ArrayList<PicBean>();
	// 刷新数据需要
	int pageIndex = 1;
	/**
	 * 一页加载 20条产品
	 * 
	 **/
	int pageNumber = 20;
	private String load_str;
	private MyApp myApp;
	/**
	 * sharedpreferences
	 * 
	 */
	private SharedPreferences sp;
	/**
	 * token,用于验证合法性
	 * 
	 */

	private String token;

	private String owner_id;
	/**
	 * merchant_id
	 * 
	 */

	private String merchant_id;
	/**
	 * userName
	 * 
	 */

	private String userName;

	private String user_id;

	private FriendBean friendBean;

	private FlushListView flush;
	private boolean isRefresh;

	private boolean noMoreData;
	private int visibleLastIndex;
	private int visibleItemCount;
	private FriendBean discuss_friend;
	private ReplyBean discuss_reply;

	/**
	 * The stories backing the adapter. Each FriendBean's getPosition() is used directly as an
	 * index into this list by deleteTopic, moreLook and toParise, so a stored position has to
	 * match where the bean actually sits.
	 */
	private List<FriendBean> list = new ArrayList<FriendBean>();

	private Boolean isClear = false;

	private boolean isAdd;

	/**
	 * The index of the story that a new reply is added to. SendtoReplyItem copies it from the
	 * ReplyBean, and the send button reads it.
	 */
	private int index;
	private int position;

	private CustomViewPager viewpager;
	private Boolean ownstory;
	private int broadcastDefinetype = 0;

	private String product_id = "";
	private String user_products = "";
	private String supplier_products = "";
	private String product_ids = "";

	private ArrayList<TextView> title_view1 = new ArrayList<TextView>();
	private boolean goods_is_Gift = false;

	/**
	 * Progress dialog created lazily by initData and reused on later loads. Each initData callback
	 * dismisses it only if it is showing.
	 */
	private Dialog dialog;

	private int mScreenWidth;
	private LinearLayout mLinearLayout1;
	private RelativeLayout layout1;
	private RelativeLayout.LayoutParams params;

	private int item_width;

	private InputMethodManager manager;

	private FriendBean sharefriend;

	View invite_code;
	int heightOffset;

	private View view;
	private int widthOffset;

	private View left_RL;

	private View right_RL;

	private String shoplogo;

	private View no_msg_rl;

	private int title;

	private CircleImageView top_photo;

	private int totalWidth;

	private View write_story;

	private View add_more;

	private int totalResult;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		title = 1;
		view = inflater
				.inflate(R.layout.fragment_goodstoryother, null);
		this.inflater = inflater;
		Bundle bu = this.getArguments();
		// Arguments must be set before this fragment is created, since bu is dereferenced without
		// a null check. product_id falls back to "0" when the key is absent.
		product_id = bu.getString("product_id", "0");
		isAdd = bu.getBoolean("isAdd");
		// Kept only so that the header tap can forward the same thumbnail list to
		// AddStoryActivity.
		this.thumb_piclist = (List<ShopGoodsBean>) bu.getSerializable("list");
		broadcastDefinetype = bu.getInt("broadcastDefinetype", 0);

		// 获取屏幕的宽度
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;

		// One fifth of the screen width, rounded to the nearest pixel by adding 0.5 before
		// truncating. For example, 1080 px gives 216.0 + 0.5 = 216, and 1083 px gives 216.6 + 0.5
		// = 217.
		int itemWidth = (int) (mScreenWidth / 5.0 + 0.5);

		this.params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);

		LayoutInflater.from(getActivity());

		// Session values are read once here, and every later request uses these copies rather than
		// asking MyApp again.
		MyApp myApp = (MyApp) getActivity().getApplicationContext();
		sp = myApp.getMustElement();
		// token
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		// 这是自已的id
		owner_id = myApp.getOwner_id();
		this.userName = myApp.getUserName();
		// 添加到主app 进行控制
		MyApp.addActivity(getActivity());

		// Must run last, because initView uses view, inflater, owner_id and userName, which are
		// all set above.
		initView();

		return view;
	}

	/**
	 * 初始化views相关
	 * 
	 */

	private void initView() {

		View right_text = getActivity().findViewById(R.id.right_text);

		viewpager = (CustomViewPager) getActivity().findViewById(R.id.viewpager);

		add_more = getActivity().findViewById(R.id.add_more);
		// The activity-level add_more control is hidden while this fragment builds its view.
		add_more.setVisibility(View.GONE);

		listview = (ListView) view.findViewById(R.id.listview);
		View no_story = inflater.inflate(R.layout.no_story, null);
		no_msg_rl = inflater.inflate(R.layout.no_msg_rl, null);
		no_RL = no_msg_rl.findViewById(R.id.no_RL);
		no_img = no_msg_rl.findViewById(R.id.no_img);
		more = (TextView) no_msg_rl.findViewById(R.id.more);
		no_img.setVisibility(View.GONE);
		no_text = (TextView) no_msg_rl.findViewById(R.id.no_text);
		View header = no_story;
		// The header is the no_story layout, and tapping it opens the add-story screen.
		listview.addHeaderView(header);

		// The footer holds the empty-state text and the "more" label, which initData toggles after
		// each load.
		listview.addFooterView(no_msg_rl);

		// 回复评论的输入框，showDiscuss 弹出
		View editView = inflater.inflate(R.layout.friend__replay_input, null);
		// Passing focusable = true lets the EditText inside the popup take keyboard input.
		editWindow = new PopupWindow(editView,
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		// A background drawable is set together with outside-touchable, so that a touch outside
		// the popup dismisses it.
		editWindow
				.setBackgroundDrawable(getResources().getDrawable(R.color.white));
		editWindow.setOutsideTouchable(true);
		replyEdit = (EditText) editView.findViewById(R.id.reply_ET);
		sendBtn = (Button) editView.findViewById(R.id.send_msg);
		// Sending requires non-blank text and a draft built by SendtoReplyItem. The draft is
		// inserted locally, the field is cleared and the popup is dismissed before the server
		// call. Dismissing the popup fires the listener that toggles the keyboard.
		sendBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// discuss_reply is only built by SendtoReplyItem, for someone else's comment.
				if (StringUtils.isNotEmpty(replyEdit.getText().toString().trim())
						&& discuss_reply != null) {
					discuss_reply.setComment(replyEdit.getText().toString().trim());
					// The new reply goes first in the comment list of the story at index.
					list.get(index).getComment_list().add(0, discuss_reply);
					ownAdapter.notifyDataSetChanged();
					replyEdit.setText("");
					editWindow.dismiss();
					// addReply's callbacks are empty, so the locally inserted reply stays in the
					// list whatever the server answers.
					addReply(discuss_reply);
				}
			}
		});

		no_story.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(),
						AddStoryActivity.class);
				intent.putExtra("product_id", product_id);
				intent.putExtra("broadcastDefinetype", broadcastDefinetype);
				intent.putExtra("list", (Serializable) thumb_piclist);
				intent.putExtra("isAdd", true);
				// Request code 201 is matched in onActivityResult, which asks the host to reload.
				startActivityForResult(intent, 201);
			}
		});

		// 集合
		right_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(),
						GoodsStoryCollActivity.class);
				intent.putExtra("product_id", product_id);

				// Request code 205 is matched in onActivityResult. That screen's result reports
				// through the "ischange" extra whether a reload is needed.
				startActivityForResult(intent, 205);
			}
		});

		// Myflush receives every action from the adapter rows. The data is not set here, because
		// initData supplies it after the request.
		ownAdapter = new GoodStoryAdapter(getActivity(), owner_id, userName,
				title, widthOffset, new Myflush());

		listview.setAdapter(ownAdapter);

		// 请求列表数据
		initData();

	}

	/* 数据加载 */
	private void initData() {

		if (dialog == null) {
			dialog = ProgressBarHelper.createWindowsBar(getActivity());
		}

		// Fetches the product's story list. All three callbacks dismiss the progress dialog, but
		// only onDataSuccess touches the list.
		MyNet.Inst().getStoryOfproduct(getActivity(), token, merchant_id,
				product_id, owner_id, 2, 1, 2, new ApiCallback() {

					@Override
					public void onNetError(String msg) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}

					}

					@Override
					public void onDataSuccess(JSONObject data) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}

						// Clearing before adding makes a reload replace the shown stories rather
						// than append to them.
						if (list != null) {
							list.clear();
						}
						// The stories are expected as a JSON array string under data.data and are
						// parsed into FriendBean objects.
						list.addAll(JSON.parseArray(data.getJSONObject("data")
								.getString("data"), FriendBean.class));

						ownAdapter.setData(list);
						// 显示是否有数据
						if (list.size() == 0) {
							no_RL.setVisibility(View.VISIBLE);
							more.setVisibility(View.GONE);
							no_text.setVisibility(View.VISIBLE);
							no_text.setText("没有推荐故事哦~");

						} else {
							no_RL.setVisibility(View.VISIBLE);
							no_text.setVisibility(View.GONE);
							more.setVisibility(View.VISIBLE);
							no_text.setText("查看更多");
						}

						ownAdapter.notifyDataSetChanged();

					}

					@Override
					public void onDataError(JSONObject data) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}

					}
				});

	}

	/**
	 * Opens the reply popup at the bottom of the list with the given hint and toggles the soft
	 * keyboard on. The dismiss listener toggles it again to hide it.
	 */
	private void showDiscuss(String text) {
		this.replyEdit.setFocusable(true);

		this.replyEdit.requestFocus();

		this.replyEdit.setHint(text);
		this.editWindow.setFocusable(true);

		// 下面这两行言解决popwindow弹框出现时键盘遮挡问题好用
		this.editWindow
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);

		this.editWindow
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		this.editWindow.showAtLocation(listview, Gravity.BOTTOM, 0, 0);

		this.manager = (InputMethodManager) getActivity().getSystemService(
				getActivity().INPUT_METHOD_SERVICE);
		manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

		// The listener is replaced on every call, so only one dismiss handler is attached at a
		// time.
		this.editWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});

	}

	/**
	 * Callbacks invoked by GoodStoryAdapter. Most read the FriendBean for the row from the clicked
	 * view's tag.
	 */
	private class Myflush implements FlushListView {

		@Override
		public void toUserCenter(View view) {

			FriendBean friendBean = (FriendBean) view.getTag();
			if (friendBean.getOwner_id().trim().equals(owner_id)) {

			}

		}

		@Override
		public void dynamic(View view) {
			discuss_friend = (FriendBean) view.getTag();
			Intent intent = new Intent(getActivity(), TopicDetailActivity.class);
			intent.putExtra("story_id", discuss_friend.getId());
			intent.putExtra("owner_id", discuss_friend.getOwner_id());

			startActivity(intent);

		}

		@Override
		public void ReplytoReplyItem(View view) {

		}

		@Override
		public void SendtoReplyItem(ReplyBean replybean) {
			is_item = true;
			position = replybean.getPosition();
			index = replybean.getIndex();

			if (!replybean.getComment_nick().trim().equals(userName)) {

				discuss_reply = new ReplyBean();

				showDiscuss("回复" + replybean.getComment_nick());
				discuss_reply.setComment_nick(userName);
				discuss_reply.setComment_at_nick(replybean.getComment_nick());
				discuss_reply.setUser_id(owner_id);
				discuss_reply.setComment_at_user_id(replybean.getUser_id());
				discuss_reply.setType("1");

				comment_id = replybean.getId();
				discuss_reply.setStory_id(replybean.getStory_id());

			}

		}

		@Override
		public void showBigImg(View view) {
			BigPicBean bpb = (BigPicBean) view.getTag();
			Bundle bundle = new Bundle();
			bundle.putSerializable("pics", (Serializable) bpb.getPaths());
			bundle.putInt("position", bpb.getPicBean().getPosition());
			bundle.putString("save", "save");
			CommonUtils.launchActivity(getActivity(),
					PhotoPreviewActivity.class, bundle);

		}

		@Override
		public void DelReply(View view) {

		}

		@Override
		public void Delcarry(View view) {

		}

		@Override
		public void setFoucus(View view) {
			final FriendBean obj = (FriendBean) view.getTag();

			MyNet.Inst().storyReprint(getActivity(), token, merchant_id,
					product_id, obj.getId(), new ApiCallback() {

						@Override
						public void onNetError(String msg) {
							AlertHelper.create1BTAlert(getActivity(), msg);

						}

						@Override
						public void onDataSuccess(JSONObject data) {
							((GoodsStoryActivity) getActivity()).changge();
						}

						@Override
						public void onDataError(JSONObject data) {

							AlertHelper.create1BTAlert(getActivity(),
									data.getString("msg"));

						}
					});
		}

		@Override
		public void deleteTopic(View view) {
			FriendBean obj = (FriendBean) view.getTag();
			list.remove(obj.getPosition());
			ownAdapter.setData(list);
			ownAdapter.notifyDataSetChanged();
		}

		@Override
		public void flush() {

		}

		@Override
		public void moreLook(View view) {
			FriendBean obj = (FriendBean) view.getTag();
			FriendBean bean = list.remove(obj.getPosition());
			bean.setIsMoreLook(true);
			list.add(bean.getPosition(), bean);

		}

		@Override
		public void toShare(View view) {
			// share_btn
			sharefriend = (FriendBean) view.getTag();

			String share_title = StringUtils.isNotEmpty(sharefriend
					.getShare_info().getTitle()) ? sharefriend.getShare_info()
					.getTitle() : sharefriend.getNick();

			String share_context = StringUtils.isNotEmpty(sharefriend
					.getShare_info().getContent()) ? sharefriend.getShare_info()
					.getContent() : sharefriend.getMessage();

			String share_logo = StringUtils.isNotEmpty(sharefriend
					.getShare_info().getLogo()) ? sharefriend.getShare_info()
					.getLogo() : sharefriend.getPhoto();

			if (StringUtils.isNotEmpty(share_title)
					&& StringUtils.isNotEmpty(share_context)
					&& StringUtils.isNotEmpty(sharefriend.getUrl())
					&& StringUtils.isNotEmpty(share_logo)) {
				Share share = new Share();
				share.showShare(getActivity(), share_title, share_context,
						sharefriend.getUrl(), share_logo);
			} else {
				AlertHelper.create1BTAlert(getActivity(), "分享失败");
			}

		}

		@Override
		public void toParise(View view) {
			FriendBean obj = (FriendBean) view.getTag();
			String total = obj.getFavorite_total();
			TextView textView = (TextView) view.findViewById(R.id.favorite_text);
			boolean isSelected = textView.isEnabled();
			textView.setEnabled(!isSelected);
			if (isSelected) {
				obj.setIs_favorite("0");
				total = Integer.parseInt(total) - 1 + "";
				obj.setFavorite_total(total);
				// The count and icon change before the request is sent. If the request fails, the
				// callbacks restore the previous count and state.
				delFavorite(obj);
			} else {
				obj.setIs_favorite("1");
				total = Integer.parseInt(total) + 1 + "";
				obj.setFavorite_total(total);
				addFavorite(obj);
			}

			// The updated bean is put back at the same index before the adapter is refreshed.
			int tag = obj.getPosition();
			list.remove(tag);
			list.add(tag, obj);

			ownAdapter.setData(list);
			ownAdapter.notifyDataSetChanged();
		}

		@Override
		public void showDiscussDialog(View view) {

			discuss_friend = (FriendBean) view.getTag();
			Intent intent = new Intent(getActivity(), TopicDetailActivity.class);
			intent.putExtra("story_id", discuss_friend.getId());
			intent.putExtra("owner_id", discuss_friend.getOwner_id());

			startActivity(intent);

		}

	}

	/**
	 * Posts the reply, addressed to comment_id and the original commenter. No outcome is acted on.
	 */
	private void addReply(ReplyBean reply) {

		// story_id ,comment,type

		MyNet.Inst().Storycommentadd(getActivity(), token, merchant_id,
				owner_id, reply.getStory_id(), reply.getComment(),
				reply.getType(), comment_id, reply.getComment_at_user_id(),
				new ApiCallback() {

					@Override
					public void onNetError(String msg) {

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
	 * If the unlike fails, restoreFavorite puts the story back to liked and adds one back to the
	 * count.
	 */
	private void delFavorite(final FriendBean obj) {
		MyNet.Inst().delFavorite(getActivity(), token, merchant_id, owner_id,
				obj.getId(), new ApiCallback() {

					@Override
					public void onNetError(String msg) {
						restoreFavorite(obj, true);
					}

					@Override
					public void onDataSuccess(JSONObject data) {

					}

					@Override
					public void onDataError(JSONObject data) {
						restoreFavorite(obj, true);
					}
				});
	}

	/**
	 * If the like fails, restoreFavorite puts the story back to not liked and takes one off the
	 * count.
	 */
	private void addFavorite(final FriendBean obj) {

		MyNet.Inst().addFavorite(getActivity(), token, merchant_id, owner_id,
				obj.getId(), new ApiCallback() {

					@Override
					public void onNetError(String msg) {
						restoreFavorite(obj, false);
					}

					@Override
					public void onDataSuccess(JSONObject data) {

					}

					@Override
					public void onDataError(JSONObject data) {
						restoreFavorite(obj, false);
					}
				});
	}

	/**
	 * Reverses the optimistic change in toParise. For example, an unlike that lowered "5" to "4"
	 * is restored to "5" with is_favorite "1". Only the bean's fields are changed before the
	 * adapter is notified.
	 */
	private void restoreFavorite(FriendBean obj, boolean liked) {
		obj.setIs_favorite(liked ? "1" : "0");
		int total = Integer.parseInt(obj.getFavorite_total());
		obj.setFavorite_total((liked ? total + 1 : total - 1) + "");
		ownAdapter.notifyDataSetChanged();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// A screen that finishes without a result intent causes no reload, whatever its request
		// code.
		if (data == null) {
			return;
		}

		// 201: 添加故事, 205: 故事集合
		if (requestCode == 201) {

			((GoodsStoryActivity) getActivity()).changge();

		} else if (requestCode == 205) {

			// The collection screen triggers a reload only when it reports a change; any non-null
			// result from the add-story screen always triggers one.
			boolean istrue = data.getBooleanExtra("ischange", false);
			if (istrue) {

				((GoodsStoryActivity) getActivity()).changge();
			}

		}

	}

}
