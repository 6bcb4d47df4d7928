/*
 * Shows the detail screen for one topic post, with a tab list under it of the post's comments or
 * of the users who liked it. onCreate reads the intent extras and the screen width, then initView
 * finds the views, wires the handlers, builds both adapters and the progress dialog, and calls
 * loadMore. The detail callback fills the header from the server's FriendBean and then calls
 * loadDetailMore to fill the tab list. Likes, follows and comments change the shown counters at
 * once and then call the server, and several failure callbacks roll those changes back. Leaving
 * through the back arrow, the back key or a confirmed delete broadcasts a refresh intent carrying
 * position and manage_type so the caller can update its row.
 */
package com.welvonor.eopen.ui.find;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.PhotoPreviewActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.FavoriteBean;
import com.welvonor.eopen.bean.FriendBean;
import com.welvonor.eopen.bean.GoodsBean;
import com.welvonor.eopen.bean.PicBean;
import com.welvonor.eopen.bean.ReplyBean;
import com.welvonor.eopen.broadcast.BroadcastDefine;
import com.welvonor.eopen.callback.AlertCallback;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.controller.ActionSheet;
import com.welvonor.eopen.controller.ActionSheet.OnActionSheetSelected;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.ui.mine.HomePageActivity;
import com.welvonor.eopen.utils.CommonUtils;
import com.welvonor.eopen.utils.DbTOPxUtil;
import com.welvonor.eopen.utils.Share;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.utils.TimeUtil;
import com.welvonor.eopen.view.CircleImageView;
import com.welvonor.eopen.view.CustomImageView;
import com.welvonor.eopen.view.MyListView;
import com.welvonor.eopen.view.NineGridlayout;
import com.welvonor.eopen.webview.WebViewActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The two inner adapters read the activity's lists directly, and the int field title picks which
 * list DetailAdapter shows, so a tab switch only has to change title, swap the data and notify.
 */
public class TopicDetailActivity extends BaseActivity{
	private View topLayout;
	private LayoutInflater inflater;
	private InputMethodManager manager;
	/**
	 * Progress dialog built at the end of initView; the detail and tab-load callbacks dismiss it,
	 * and a successful detail load leaves it open until the tab load answers.
	 */
	private Dialog windowsBar;
	//data
	public FriendBean friendBean;
	//appdata
	private	MyApp myApp;
	/**
	 * Copied from the application object in onCreate and sent with every server request, together
	 * with token.
	 */
	private String merchant_id;
	private String token;
	private String userName;
	private String shoplogo;
	/**
	 * Post id from the intent extra "story_id", used by the detail, comment, like and report
	 * requests.
	 */
	private String story_id;
	/**
	 * Author id from the intent; compared with the logged-in owner id to offer delete or report,
	 * and used in the broadcasts while friendBean is still null.
	 */
	private String owner_id;
	/**
	 * The comment being posted (new-comment mode) or the existing comment being answered (reply
	 * mode), set by the send handler or by a row click.
	 */
	private ReplyBean discuss_reply;
	/**
	 * Rows of the comments tab, cleared and refilled on each comment load.
	 */
	private List<ReplyBean> comment_list=new ArrayList<ReplyBean>();
	private GoodsAdapter goodsAdapter;
	private DetailAdapter detailAdapter;
	/**
	 * Rows of the likes tab, cleared and refilled on each like load.
	 */
	private List<FavoriteBean> favorite_list=new ArrayList<FavoriteBean>();
	/**
	 * Goods linked to the post, refilled from each detail response and shown by GoodsAdapter.
	 */
	private List<GoodsBean> product_list = new ArrayList<GoodsBean>();
	//Navi
	private TextView top_tittle;
	private TextView right_text;
	private View left_RL,right_RL,right_Share;
	//userinfo
	private View user_rl;
	private CircleImageView photo;
	private TextView location_text;
	private TextView name;
	private TextView contentText;
	private TextView sendDate;
	private TextView tag_text;
	//images
	private NineGridlayout images;
	private CustomImageView iv_oneimage;
	//content
	public TextView discuss_num;
	private TextView favorite_num,share_num;
	//comments
	private View discuss_LL;
	private View favuor_LL;
	private View comment_LL;
	private View like_LL;
	private TextView like_num;
	//foucus
	private View foucus_RL;
	private TextView foucus_text;
	//favorite
	private View favorite_text;
	//share
	private View share_LL;
	//sendMsg
	private View sendBtn;
	private EditText replyEdit;
	//tab
	private String content;
	/**
	 * Server total for the current tab, used only to choose the footer state after a load.
	 */
	private int totalResult;
	public RadioButton comment_RB;
	private RadioButton like_RB;
	/**
	 * 0 selects the comments tab and 1 the likes tab; read by loadDetailMore, DetailAdapter and
	 * the row handlers.
	 */
	private int title;//0discuss1like
	//goodlist
	private MyListView goods_listview;
	//tag
	private View tag_img,carry_LL,top_view;
	private TextView transform;
	//func
	private int manage_type=0;
	/**
	 * Largest height of topLayout seen so far; any smaller height is taken to mean the soft
	 * keyboard is covering the screen.
	 */
	private int max_height=0;
	private boolean is_success=false;

	/**
	 * Whether the viewer likes the post at exit time, sent back in the refresh broadcast.
	 */
	private boolean is_like=false;
	/**
	 * Whether the viewer follows the author at exit time, sent back in the refresh broadcast.
	 */
	private boolean is_foucus=false;
	/**
	 * True when the send button posts a new top-level comment; false after a tap on another user's
	 * comment row, when it posts a reply to discuss_reply.
	 */
	private boolean is_comment=true;
	private MyListView tab_listview;
	private View view_item;
	private View footer_view;
	private TextView load_text;
	private View load_pb;
	/**
	 * Reset to 1 at the start of each loadDetailMore and raised after a successful parse.
	 */
	int pageIndex=1;
	int pageNumber=20;
	/**
	 * Index of this post in the calling list, taken from the intent and returned unchanged in
	 * every broadcast.
	 */
	private int position;
	/**
	 * Intent flag; true opens the screen on the likes tab instead of the comments tab.
	 */
	private Boolean is_adpter;
	/**
	 * Handles the topic detail response; on success it rebuilds the whole header from the parsed
	 * bean and then starts the tab load.
	 */
	ApiCallback callback = new ApiCallback() {
		@Override
		public void onNetError(String error) {
			windowsBar.dismiss();
		}
		@Override
		public void onDataSuccess(JSONObject response) {
			// Replaces any bean passed in the intent, so every handler after this point reads
			// server data.
			friendBean = JSON.parseObject(response.getString("data"),FriendBean.class);
			ImageLoader.getInstance().displayImage(friendBean.getPhoto(),photo);
			contentText.setText(friendBean.getMessage());
			location_text.setText(friendBean.getLocation());
			
			// Each tag gets a "#" prefix with no separator, so tags "a" and "b" give "#a#b"; no
			// tags give an empty string, which hides both the tag icon and the text.
			StringBuffer stringBuffer = new StringBuffer();
			for (int i = 0; i < friendBean.getTag().size(); i++) {
				stringBuffer.append("#" + friendBean.getTag().get(i).getTag_name());
			}
			if (StringUtils.isEmpty(stringBuffer.toString())) {
				tag_img.setVisibility(View.GONE);
				tag_text.setVisibility(View.GONE);
			}else{
				tag_img.setVisibility(View.VISIBLE);
				tag_text.setVisibility(View.VISIBLE);
				tag_text.setText(stringBuffer.toString());
			}
			// The follow control is hidden on the viewer's own post. Elsewhere the enabled flag of
			// foucus_text holds the follow state (enabled means followed), and the follow click
			// handler reads and flips that flag.
			if (myApp.getOwner_id().equals(friendBean.getOwner_id())) {
				foucus_RL.setVisibility(View.GONE);
			}else{
				foucus_RL.setVisibility(View.VISIBLE);
				if (Integer.parseInt(friendBean.getIs_follow())==1) {
					foucus_text.setText("已关注");
					foucus_text.setEnabled(true);
				}else{
					foucus_text.setText("关注");
					foucus_text.setEnabled(false);
				}
			}
			// The enabled flag of favorite_text holds the like state in the same way, and the like
			// click handler reads and flips it.
			if (Integer.parseInt(friendBean.getIs_favorite())==1) {
				favorite_text.setEnabled(true);
			}else{
				favorite_text.setEnabled(false);
			}
			name.setText(friendBean.getNick());
			// Counts below 1 keep the layout's default text instead of showing "0"; each count
			// string must be numeric, because checkNum parses it with Integer.parseInt.
			if (checkNum(friendBean.getComment_total())) {
				discuss_num.setText(friendBean.getComment_total());
			}
			if (checkNum(friendBean.getFavorite_total())) {
				favorite_num.setText(friendBean.getFavorite_total());
			}
			if (checkNum(friendBean.getShare_total())) {
				share_num.setText(friendBean.getShare_total());
			}
			//goodslist
			product_list.clear();
			// The list is cleared first so a repeated detail load does not duplicate goods; the
			// goods list view is hidden when the post has none.
			product_list.addAll(friendBean.getProduct_list());
			if (product_list.size()==0) {
				goods_listview.setVisibility(View.GONE);
			}else{
				goods_listview.setVisibility(View.VISIBLE);
			}
			goodsAdapter.notifyDataSetChanged();

			sendDate.setText(TimeUtil.handTime(friendBean.getAdd_time()));

			if (checkNum(friendBean.getComment_total())) {
				comment_RB.setText("评论("+friendBean.getComment_total()+")");
			}
			if (checkNum(friendBean.getFavorite_total())) {
				like_RB.setText("喜欢("+friendBean.getFavorite_total()+")");
			}
			// Each picture gets the precomputed third-of-screen width so the image views can size
			// themselves.
			for (int i = 0; i < friendBean.getPic().size(); i++) {
				friendBean.getPic().get(i).setWidthOffset(widthOffset);
			}
			//images
			if (listIsEmpty(friendBean.getPic())) {
				images.setVisibility(View.GONE);
				iv_oneimage.setVisibility(View.GONE);
			}else if (friendBean.getPic().size()==1) {
				iv_oneimage.setVisibility(View.VISIBLE);
				images.setVisibility(View.GONE);
				iv_oneimage.setImageUrl(friendBean.getPic().get(0).getImg_thumb());
				iv_oneimage.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Bundle b = new Bundle();
						b.putSerializable("pics",(Serializable) friendBean.getPic());
						b.putInt("position", 0);
						b.putString("save", "save");
						CommonUtils.launchActivity(TopicDetailActivity.this, PhotoPreviewActivity.class, b);
					}
				});
			}else{
				iv_oneimage.setVisibility(View.GONE);
				images.setVisibility(View.VISIBLE);
				ArrayList<PicBean> list = (ArrayList<PicBean>) friendBean.getPic();
				images.setImagesData(list,TopicDetailActivity.this);
			}
			// The tab list loads only after the header is filled, and its callbacks close the
			// progress dialog.
			loadDetailMore();
		}
		@Override
		public void onDataError(JSONObject error) {
			windowsBar.dismiss();
		}
	};
	int imageHeight;
	int imageWidth;
	/**
	 * Width of one grid cell in pixels, computed once in onCreate and handed to every picture of
	 * the post.
	 */
	private int widthOffset;
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_detail);
		inflater=getLayoutInflater();
		myApp=(MyApp) getApplicationContext();
		merchant_id=myApp.getMerchant_id();
		token=myApp.getToken();
		userName=myApp.getUserName();
		shoplogo=myApp.getShoplogo();
		story_id=getIntent().getStringExtra("story_id");
		owner_id=getIntent().getStringExtra("owner_id");
		position = getIntent().getIntExtra("position", 0);
		is_adpter = getIntent().getBooleanExtra("is_adpter", false);
		// May be null; initView uses it only for the reprint label, and the detail callback
		// replaces it.
		friendBean=(FriendBean) getIntent().getSerializableExtra("friend");
		//屏幕信息
		WindowManager wm = this.getWindowManager();
		Display display = wm.getDefaultDisplay();
		//浏览图片宽度
		widthOffset = (display.getWidth()-DbTOPxUtil.dip2px(this, 2.0f)*2)/3;
		
		// Runs after the intent fields and widthOffset are set, because initView reads is_adpter
		// and friendBean and ends by starting the network load.
		initView();
	}
	
	@SuppressWarnings("deprecation")
	public void initView() {
		top_tittle = (TextView)findViewById(R.id.top_tittle);
		right_text = (TextView)findViewById(R.id.right_text);
		left_RL=findViewById(R.id.left_RL);
		right_RL=findViewById(R.id.right_RL);
		top_tittle.setText("详情");
		// Tells the calling list what changed here (like, follow, position, manage_type, author
		// id) before closing.
		left_RL.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = BroadcastDefine.createIntent(BroadcastDefine.TYPE_TOPIC_REFRESH);
				intent.putExtra("is_like", is_like);
				intent.putExtra("is_foucus", is_foucus);
				intent.putExtra("position", position);
				intent.putExtra("manage_type", manage_type);
				intent.putExtra("owner_id", friendBean != null ? friendBean.getOwner_id() : owner_id);
				sendBroadcast(intent);
				finish();
			}
		});
		//===================================layout====================================
		initPopWindow();
		topLayout=findViewById(R.id.topLayout);
		photo=(CircleImageView)findViewById(R.id.photo);
		name=(TextView)findViewById(R.id.name);
		contentText=(TextView)findViewById(R.id.content_text);
		sendDate=(TextView)findViewById(R.id.date);
		like_num=(TextView)findViewById(R.id.like_num);
		transform=(TextView) findViewById(R.id.transform);
		goods_listview=(MyListView)findViewById(R.id.goods_list);
		tab_listview=(MyListView)findViewById(R.id.tab_listview);
		images=(NineGridlayout)findViewById(R.id.iv_ngrid_layout);
		iv_oneimage = (CustomImageView)findViewById(R.id.iv_oneimage);
		discuss_LL=findViewById(R.id.discuss_LL);
		favuor_LL=findViewById(R.id.favuor_LL);
		top_view=findViewById(R.id.top_view);
		user_rl=findViewById(R.id.user_rl);
		tag_img=findViewById(R.id.tag_img);
		right_Share=findViewById(R.id.right_Share);
		carry_LL=findViewById(R.id.carry_LL);
		// Reprint label: an owner id of "0" clears it; otherwise the text shows the source name
		// when there is one, or the plain label when there is not. This runs only when the intent
		// carried a bean.
		if (friendBean!=null) {
			if ("0".equals(friendBean.getReprint_owner_id())) {
				transform.setText("");
			}else {
				if (StringUtils.isNotEmpty(friendBean.getReprint_name())) {
					transform.setText("搬用自—"+friendBean.getReprint_name());
				}else {
					transform.setText("搬用");
				}
			}
		}
		foucus_RL =findViewById(R.id.foucus_RL);
		share_LL=findViewById(R.id.share_LL);
		like_LL =findViewById(R.id.like_LL);

		discuss_num=(TextView)findViewById(R.id.discuss_num);
		favorite_num=(TextView)findViewById(R.id.favorite_num);
		share_num=(TextView)findViewById(R.id.share_num);
		foucus_text=(TextView)findViewById(R.id.foucus_text);
		favorite_text=findViewById(R.id.favorite_text);
		tag_text=(TextView)findViewById(R.id.tag_text);
		location_text=(TextView)findViewById(R.id.location_text);

		comment_RB=(RadioButton)findViewById(R.id.comment_RB);
		like_RB=(RadioButton)findViewById(R.id.like_RB);
		
		// The footer is added before setAdapter further down, the order ListView requires on older
		// platform versions.
		footer_view= getLayoutInflater().inflate(R.layout.loadmore_footer, null);
		load_text = (TextView) footer_view.findViewById(R.id.load_text);
		load_pb = footer_view.findViewById(R.id.load_pb);
		view_item = footer_view.findViewById(R.id.view_item);
		tab_listview.addFooterView(footer_view);
		
		comment_LL=findViewById(R.id.comment_LL);
		sendBtn=findViewById(R.id.send_msg);
		replyEdit=(EditText)findViewById(R.id.reply_ET);

		// Picks the starting tab; title must match the checked button, because the first
		// loadDetailMore reads it.
		if(is_adpter){
			title=1;
			like_RB.setChecked(true);
		}else {
			title=0;
			comment_RB.setChecked(true);
		}
		//======================================indexlistener============================================

		sendBtn.setOnClickListener(new OnClickListener(){
			private FriendBean remove;
			@Override
			public void onClick(View view){
				//评论
				if(StringUtils.isNotEmpty(replyEdit.getText().toString().trim())){
					content=replyEdit.getText().toString().trim();
					manage_type=1;
					if(is_comment){
						discuss_reply=new ReplyBean();
						discuss_reply.setComment(content);
						discuss_reply.setComment_nick(userName);
						discuss_reply.setType("0");
						discuss_reply.setStory_id(friendBean.getId());
						discuss_reply.setComment_photo(myApp.getShoplogo());
						// The new comment goes into friendBean's own list, not comment_list; the
						// visible tab gets it only when a successful post triggers loadDetailMore.
						friendBean.getComment_list().add(0, discuss_reply);
						String discuss=friendBean.getComment_total();
						discuss_num.setText((Integer.parseInt(discuss)+1)+"");
						comment_RB.setText("评论("+(Integer.parseInt(discuss)+1)+")");
						friendBean.setComment_total((Integer.parseInt(discuss)+1)+"");
						replyEdit.setText("");
						addReply();
					}else{
						String discuss=friendBean.getComment_total();
						discuss_num.setText((Integer.parseInt(discuss)+1)+"");
						comment_RB.setText("评论("+(Integer.parseInt(discuss)+1)+")");
						friendBean.setComment_total((Integer.parseInt(discuss)+1)+"");
						replyEdit.setText("");
						addReply(discuss_reply);
					}
				}
				// Hides the keyboard after sending; manager is assigned in showDiscuss.
				manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		// Detects the keyboard from layout size: with a tallest height of 1800 and a current
		// height of 1100, the comment bar is shown and the input field takes focus; when the
		// height returns to 1800 the bar is hidden.
		topLayout.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout(){
				int height=topLayout.getHeight();
				if(height>max_height){
					max_height=height;
				}
				if(height!=max_height){
					comment_LL.setVisibility(View.VISIBLE);
					replyEdit.setFocusable(true);
					replyEdit.setFocusableInTouchMode(true);
					replyEdit.requestFocus();
				}else{
					comment_LL.setVisibility(View.GONE);
				}
			}
		});

		// Copies the post text, using the old text clipboard before Honeycomb and ClipData after
		// it. Returning false leaves the long press unconsumed.
		contentText.setOnLongClickListener(new OnLongClickListener() {
			@SuppressLint("NewApi")
			@Override
			public boolean onLongClick(View v) {
				if (StringUtils.isNotEmpty(friendBean.getMessage())) {
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
						android.text.ClipboardManager clipboard = (android.text.ClipboardManager) (TopicDetailActivity.this
								.getApplicationContext())
								.getSystemService(Activity.CLIPBOARD_SERVICE);
						clipboard.setText(friendBean.getMessage());
					}else {
						android.content.ClipboardManager clipboard = (android.content.ClipboardManager) (TopicDetailActivity.this
								.getApplicationContext())
								.getSystemService(Activity.CLIPBOARD_SERVICE);
						ClipData clip = ClipData.newPlainText(friendBean.getMessage(), friendBean.getMessage());
						clipboard.setPrimaryClip(clip);
					}
					Toast.makeText(TopicDetailActivity.this,"复制成功", Toast.LENGTH_SHORT).show();
				}
				return false;
			}
		});
		// The other tab's list is cleared and the list view hidden until the load callback shows
		// it again, so rows from the old tab are not drawn under the new title.
		comment_RB.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				favorite_list.clear();
				detailAdapter.notifyDataSetChanged();
				tab_listview.setVisibility(View.GONE);
				title=0;
				loadDetailMore();
			}
		});
		like_RB.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				comment_list.clear();
				detailAdapter.notifyDataSetChanged();
				tab_listview.setVisibility(View.GONE);
				title=1;
				loadDetailMore();
			}
		});
		// The author of the post gets a one-item sheet whose button 0 deletes it; anyone else gets
		// a sheet whose button 0 opens the report screen with the post and author ids. Other
		// indexes and cancel do nothing.
		right_RL.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (myApp.getOwner_id().equals(owner_id)) {
					ActionSheet.showTopicSheet(TopicDetailActivity.this,"删除", new OnActionSheetSelected() {
						@Override
						public void onClick(int whichButton) {
							switch (whichButton) {
							case 0:
								deletTopic();
								break;
							default:
								break;
							}
						}
					},new OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
						}
					});
				}else {
					ActionSheet.showTopicSheet(TopicDetailActivity.this, "举报", new OnActionSheetSelected() {
						@Override
						public void onClick(int whichButton) {
							switch (whichButton) {
							case 0:
								Intent intent = new Intent(TopicDetailActivity.this, JubaoTopicActivity.class);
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
						public void onCancel(DialogInterface dialog) {

						}
					});
				}
			}
		});
		// Passes the whole current bean to the goods screen.
		carry_LL.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TopicDetailActivity.this,StoryGoodCarryActivity.class);
				intent.putExtra("friend", friendBean);
				startActivity(intent);
			}
		});
		// The position parameter here is the tapped row in product_list and hides the activity's
		// position field.
		goods_listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Intent intent = new Intent(TopicDetailActivity.this, WebViewActivity.class);
				intent.putExtra("url", product_list.get(position).getProduct_url());
				intent.putExtra("title", "商品详情");
				startActivity(intent);
			}
		});
		//----------------------------like------------------------------
		favuor_LL.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String favorite=friendBean.getFavorite_total();
				boolean status=favorite_text.isEnabled();
				favorite_text.setEnabled(!status);
				if(status){
					int num=Integer.parseInt(favorite)-1;
					if (num==0) {
						favorite_num.setText("喜欢");
						like_RB.setText("喜欢");
						friendBean.setFavorite_total("0");
					}else {
						favorite_num.setText(num+"");
						like_RB.setText("喜欢("+num+")");
						friendBean.setFavorite_total(favorite_num.getText().toString().trim());
					}
					is_like=false;
					delFavorite();
				}else{
					favorite_num.setText((Integer.parseInt(favorite)+1)+"");
					friendBean.setFavorite_total(favorite_num.getText().toString().trim());
					like_RB.setText("喜欢("+friendBean.getFavorite_total()+")");
					is_like=true;
					addFavorite();
				}
			}
		});
		// Switches the send button back to new-comment mode and opens the keyboard; the layout
		// listener then shows the input bar.
		discuss_LL.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				is_comment=true;
				showDiscuss("评论");
			}
		});
		// Same toggle pattern as the like button: an enabled flag means followed, so a tap
		// unfollows; the display changes before the request is sent.
		foucus_RL.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean status=foucus_text.isEnabled();
				foucus_text.setEnabled(!status);
				if(status){
					foucus_text.setText("关注");
					is_foucus=false;
					Followcancel(friendBean);
				}else{
					foucus_text.setText("已关注");
					is_foucus=true;
					addFoucus(friendBean);
				}

			}
		});
		// Sharing needs a nickname, message, link and avatar. Posts with pictures use the story
		// share, which takes the picture list; posts without use the plain share. If any field is
		// empty, an alert is shown.
		share_LL.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (StringUtils.isNotEmpty(friendBean.getNick())&&StringUtils.isNotEmpty(friendBean.getMessage())&&StringUtils.isNotEmpty(friendBean.getUrl())&&StringUtils.isNotEmpty(friendBean.getPhoto())) {
					if (friendBean.getPic().size()>0) {
						Share share = new Share();
						share.showStoryShare(TopicDetailActivity.this, friendBean.getMessage(),friendBean.getMessage(),friendBean.getUrl(),friendBean.getPhoto(),friendBean.getPic());
					}else{
						Share share = new Share();
						share.showShare(TopicDetailActivity.this, friendBean.getMessage(),friendBean.getMessage(),friendBean.getUrl(),friendBean.getPhoto());
					}
				}else {
					AlertHelper.create1BTAlert(TopicDetailActivity.this, "分享失败");
				}
			}
		});
		// The top-bar share always uses the story share, with the nickname as its title.
		right_Share.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Share share = new Share();
				share.showStoryShare(TopicDetailActivity.this, friendBean.getNick(),friendBean.getMessage(),friendBean.getUrl(),friendBean.getPhoto(),friendBean.getPic());
			}
		});
		// The adapters and the progress dialog are created before loadMore, because the detail
		// callback notifies goodsAdapter and dismisses windowsBar.
		goodsAdapter=new GoodsAdapter();
		goods_listview.setAdapter(goodsAdapter);
		detailAdapter=new DetailAdapter();
		tab_listview.setAdapter(detailAdapter);
		windowsBar=null;
		windowsBar = ProgressBarHelper.createWindowsBar(this);
		loadMore();
	}
	//============================================init==========================================
	public void loadMore(){
		MyNet.Inst().TopicDetail(this, merchant_id,token,story_id,myApp.getOwner_id(),callback);
	}
	//=====================================popwindow==========================================
	private void initPopWindow(){
		View editView = inflater.inflate(R.layout.friend__replay_input, null);
		replyEdit = (EditText) editView.findViewById(R.id.reply_ET);
		sendBtn =  editView.findViewById(R.id.send_msg);
		sendBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (StringUtils.isNotEmpty(replyEdit.getText().toString().trim())) {
					String content = replyEdit.getText().toString().trim();
					discuss_reply = new ReplyBean();
					discuss_reply.setComment(content);
					discuss_reply.setComment_nick(userName);
					discuss_reply.setType("0");
					discuss_reply.setStory_id(friendBean.getId());
					discuss_reply.setComment_photo(myApp.getShoplogo());
					friendBean.getComment_list().add(0, discuss_reply);
					String discuss=friendBean.getComment_total();
					discuss_num.setText((Integer.parseInt(discuss)+1)+"");
					comment_RB.setText("评论("+(Integer.parseInt(discuss)+1)+")");
					friendBean.setComment_total((Integer.parseInt(discuss)+1)+"");
					replyEdit.setText("");
					addReply();
				}
			}
		});
	}
	/**
	 * Sets the input hint (new comment, or reply to a named user) and toggles the soft keyboard;
	 * the global layout listener reacts to the keyboard by showing the comment bar.
	 */
	private void showDiscuss(String discuss){
		replyEdit.setHint(discuss);
		manager= (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
	//================================================tab list===========================================
	private void loadDetailMore(){
		pageIndex=1;
		if (title==0) {
			MyNet.Inst().storycommentget(this, token, merchant_id, story_id, pageIndex, pageNumber, new ApiCallback() {
				@Override
				public void onNetError(String error) {
					tab_listview.setVisibility(View.VISIBLE);
					windowsBar.dismiss();
				}
				@Override
				public void onDataSuccess(JSONObject response) {
					tab_listview.setVisibility(View.VISIBLE);
					try {
						// Dismissing comes first inside the try, so the progress dialog closes
						// even when parsing the response throws. The empty text is then shown.
						windowsBar.dismiss();
						comment_list.clear();
						totalResult = Integer.parseInt(response.getJSONObject("data").getString("total"));
						comment_list.addAll(JSON.parseArray(response.getJSONObject("data").getString("data"), ReplyBean.class));
						detailAdapter.notifyDataSetChanged();
						// No "load more" text when the list is empty, when page 1 already holds
						// every result (total at most 20), or when the list size equals the total.
						// With total 35 and 20 rows, the text is shown; with total 12, it is
						// hidden.
						if (comment_list.size()==0||(pageIndex==1&&totalResult<pageNumber)||(pageIndex==1&&totalResult==pageNumber)||(comment_list.size()==totalResult)) {
							if (comment_list.size()==0) {
								footer_view.setVisibility(View.VISIBLE);
								load_text.setText("暂无评论");
								load_pb.setVisibility(View.INVISIBLE);
								load_text.setVisibility(View.VISIBLE);
							}else {
								load_text.setVisibility(View.INVISIBLE);
								load_pb.setVisibility(View.INVISIBLE);
							}
						}else {
							load_pb.setVisibility(View.INVISIBLE);
							load_text.setText("加载更多");
							load_text.setVisibility(View.VISIBLE);
						}
						pageIndex++;
						topLayout.invalidate();
					} catch (Exception e) {
						footer_view.setVisibility(View.VISIBLE);
						load_text.setText("暂无评论");
						load_pb.setVisibility(View.INVISIBLE);
						load_text.setVisibility(View.VISIBLE);
					}
				}
				@Override
				public void onDataError(JSONObject response) {
					tab_listview.setVisibility(View.VISIBLE);
					windowsBar.dismiss();
					footer_view.setVisibility(View.VISIBLE);
					load_text.setText("暂无评论");
					load_pb.setVisibility(View.INVISIBLE);
					load_text.setVisibility(View.VISIBLE);
				}
			});
		}else {
			// Likes tab: fills favorite_list through the same footer rules, with the likes
			// empty-list text.
			MyNet.Inst().storyfavoriteget(this, token, merchant_id, story_id, pageIndex, pageNumber, new ApiCallback() {
				@Override
				public void onNetError(String error) {
					tab_listview.setVisibility(View.VISIBLE);
					windowsBar.dismiss();
				}
				@Override
				public void onDataSuccess(JSONObject response) {
					tab_listview.setVisibility(View.VISIBLE);
					try {
						windowsBar.dismiss();
						favorite_list.clear();
						totalResult = Integer.parseInt(response.getJSONObject("data").getString("total"));
						favorite_list.addAll(JSON.parseArray(response.getJSONObject("data").getString("data"), FavoriteBean.class));
						detailAdapter.notifyDataSetChanged();
						if (favorite_list.size()==0||(pageIndex==1&&totalResult<pageNumber)||(pageIndex==1&&totalResult==pageNumber)||(favorite_list.size()==totalResult)) {
							if (favorite_list.size()==0) {
								footer_view.setVisibility(View.VISIBLE);
								load_text.setText("暂无喜欢的人");
								load_pb.setVisibility(View.INVISIBLE);
								load_text.setVisibility(View.VISIBLE);
							}else {
								load_text.setVisibility(View.INVISIBLE);
								load_pb.setVisibility(View.INVISIBLE);
							}
						}else {
							load_pb.setVisibility(View.INVISIBLE);
							load_text.setText("加载更多");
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
				public void onDataError(JSONObject response) {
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

	//=========================================================================================
	private Boolean checkNum(String str){
		if (Integer.parseInt(str)>=1) {
			return true;
		}else{
			return false;
		}
	}
	@SuppressWarnings("rawtypes")
	private boolean listIsEmpty(List list) {
		if (list == null || list.size() <= 0)
			return true;
		else
			return false;
	}
	//点赞
	private void addFavorite(){
		// On success, the current tab is reloaded. On error, the server's "data" text is shown. A
		// network error undoes the like shown locally.
		MyNet.Inst().addFavorite(this, token, merchant_id, myApp.getOwner_id(), friendBean.getId(), new ApiCallback() {

			// Undoes the local like: a total of 6 becomes 5; a total of 1 becomes 0 and shows the
			// bare label.
			@Override
			public void onNetError(String error) {
				favorite_text.setEnabled(false);
				is_like = false;
				int tmp = Integer.parseInt(friendBean.getFavorite_total()) - 1;
				friendBean.setFavorite_total(tmp + "");
				favorite_num.setText(tmp == 0 ? "喜欢" : tmp + "");
				like_RB.setText(tmp == 0 ? "喜欢" : "喜欢(" + tmp + ")");
			}

			@Override
			public void onDataSuccess(JSONObject response) {
				// Marks the change for the broadcast and reloads the current tab, so the likes tab
				// shows the new liker.
				manage_type=1;
				loadDetailMore();
			}

			@Override
			public void onDataError(JSONObject error) {
				AlertHelper.create1BTAlert(TopicDetailActivity.this, error.getString("data"));
			}
		});
	}
	//取消点赞
	private void delFavorite(){
		// Removes the viewer's like on the server; the like count was already lowered by the click
		// handler.
		MyNet.Inst().delFavorite(this, token, merchant_id, myApp.getOwner_id(), friendBean.getId(), new ApiCallback() {

			@Override
			public void onNetError(String error) {

			}

			@Override
			public void onDataSuccess(JSONObject response) {
				// Marks the change for the broadcast and reloads the current tab.
				manage_type=1;
				loadDetailMore();
			}

			@Override
			public void onDataError(JSONObject error) {
				AlertHelper.create1BTAlert(TopicDetailActivity.this, error.getString("data"));
			}
		});
	}
	//评论 回复
	private void addReply(){
		// Posts discuss_reply as a new comment of type "0". On success the tab reloads; both error
		// paths call replyFailed to undo the early +1.
		MyNet.Inst().Storycommentadd(this, token, merchant_id, myApp.getOwner_id(), discuss_reply.getStory_id(), discuss_reply.getComment(), discuss_reply.getType(), discuss_reply.getId(), discuss_reply.getComment_at_user_id(), new ApiCallback() {

			@Override
			public void onNetError(String error) {
				replyFailed();
			}

			@Override
			public void onDataSuccess(JSONObject response) {
				loadDetailMore();
			}

			@Override
			public void onDataError(JSONObject error) {
				replyFailed();
			}
		});
	}

	/**
	 * Keeps the counter text, the tab label and the bean's total in step.
	 */
	private void setCommentTotal(int total) {
		discuss_num.setText(total + "");
		comment_RB.setText("评论(" + total + ")");
		friendBean.setComment_total(total + "");
	}

	/**
	 * Undoes the +1 made when sending: a total of 8 goes back to 7, and a toast is shown.
	 */
	private void replyFailed() {
		setCommentTotal(Integer.parseInt(friendBean.getComment_total()) - 1);
		Toast.makeText(this, "评论失败", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Undoes the -1 made when deleting and reloads the tab from the server, which brings back the
	 * row removed locally.
	 */
	private void restoreDeletedComment() {
		setCommentTotal(Integer.parseInt(friendBean.getComment_total()) + 1);
		Toast.makeText(this, "删除失败", Toast.LENGTH_SHORT).show();
		loadDetailMore();
	}
	//关注
	private void addFoucus(FriendBean friendBean){
		MyNet.Inst().Followadd(this, token, merchant_id, myApp.getOwner_id(), friendBean.getOwner_id(), new ApiCallback() {

			@Override
			public void onNetError(String error) {
				foucus_text.setEnabled(false);
				foucus_text.setText("关注");
				is_foucus=false;
			}

			@Override
			public void onDataSuccess(JSONObject response) {
				manage_type=2;
			}

			@Override
			public void onDataError(JSONObject error) {
				foucus_text.setEnabled(false);
				foucus_text.setText("关注");
				is_foucus=false;
			}
		});
	}
	//取消关注
	private void Followcancel(FriendBean friendBean){
		MyNet.Inst().Followcancel(this, token, merchant_id, myApp.getOwner_id(), friendBean.getOwner_id(), new ApiCallback() {

			@Override
			public void onNetError(String error) {

			}

			@Override
			public void onDataSuccess(JSONObject response) {
				manage_type=2;
			}

			@Override
			public void onDataError(JSONObject error) {

			}
		});
	}
	//删除朋友圈
	private void deletTopic(){
		MyNet.Inst().DeleteTopic(this, token, merchant_id, friendBean.getOwner_id(), friendBean.getId(), new ApiCallback() {

			@Override
			public void onNetError(String error) {

			}

			@Override
			public void onDataSuccess(JSONObject response) {
				manage_type=3;
				is_success=true;
				AlertHelper.create1BTAlert(TopicDetailActivity.this, response.getString("msg"), new AlertCallback() {

					@Override
					public void onConfirm(String data) {
						Intent intent = BroadcastDefine.createIntent(BroadcastDefine.TYPE_TOPIC_REFRESH);
						intent.putExtra("position", position);
						intent.putExtra("manage_type", manage_type);
						sendBroadcast(intent);
						finish();
					}

					@Override
					public void onCancel() {

					}
				});
			}

			@Override
			public void onDataError(JSONObject error) {
				AlertHelper.create1BTAlert(TopicDetailActivity.this, error.getString("msg"));
			}
		});
	}
	//回复评论
		private void addReply(ReplyBean discuss_reply) {
			MyNet.Inst().Storycommentadd(this, token, merchant_id, myApp.getOwner_id(),
										 friendBean.getId(), content,
										 "1",discuss_reply.getId(),  discuss_reply.getUser_id(), new ApiCallback(){

				@Override
				public void onNetError(String error) {

				}

				@Override
				public void onDataSuccess(JSONObject o) {
					loadDetailMore();
				}

				@Override
				public void onDataError(JSONObject e) {

				}
			});
		}
	
	//final adapter====================================GoodsAdapter======================
	public class GoodsAdapter extends BaseAdapter{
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
		class ViewHolder{
			ImageView pic;
			TextView description;
			TextView price;
		}
		private void fillHolder(ViewHolder h,View v) {
			h.pic=(ImageView) v.findViewById(R.id.pic);
			h.description=(TextView) v.findViewById(R.id.description);
			h.price=(TextView) v.findViewById(R.id.price);
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row reuses its holder, so findViewById runs only when a row is first
			// inflated.
			if(convertView==null){
				convertView=inflater.inflate(R.layout.topic_goods_item, null);
				holder=new ViewHolder();
				fillHolder(holder, convertView);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			ImageLoader.getInstance().displayImage(product_list.get(position).getProduct_img(),holder.pic);
			holder.description.setText(product_list.get(position).getProduct_name());
			holder.price.setText(product_list.get(position).getProduct_price());
			return convertView;
		}	
		protected void setResult(int resultOk, Intent intent) {

		}
	}
//=============================detail adapter===================================================
	public class DetailAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			if (title==0) {
				return comment_list.size();
			}else {
				return favorite_list.size();
			}
		}

		@Override
		public Object getItem(int position) {
			if (title==0) {
				return comment_list.get(position);
			}else {
				return favorite_list.get(position);
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		class ViewHolder{
			CircleImageView comment_pic;
			TextView comment_name;
			TextView comment_text;
			TextView comment_date;
			TextView comment_middle,comment_name2;
			View comment_RL;
		}
		private void fillHolder(ViewHolder h,View v) {
			h.comment_pic=(CircleImageView) v.findViewById(R.id.comment_pic);
			h.comment_name=(TextView) v.findViewById(R.id.comment_name);
			h.comment_text=(TextView) v.findViewById(R.id.comment_text);
			h.comment_date=(TextView) v.findViewById(R.id.comment_date);
			h.comment_middle=(TextView) v.findViewById(R.id.comment_middle);
			h.comment_name2=(TextView) v.findViewById(R.id.comment_name2);
			h.comment_RL=v.findViewById(R.id.comment_RL);
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView==null){
				convertView=getLayoutInflater().inflate(R.layout.fragment_topicdetail_item, null);
				holder=new ViewHolder();
				fillHolder(holder, convertView);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			// Comment row: a non-empty at-nick marks a reply, so the connector and the second name
			// are shown; a plain comment hides them.
			if (title==0) {
				holder.comment_text.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(comment_list.get(position).getUser_photo(), holder.comment_pic);
				if (StringUtils.isNotEmpty(comment_list.get(position).getComment_at_nick())) {
					holder.comment_middle.setVisibility(View.VISIBLE);
					holder.comment_name2.setVisibility(View.VISIBLE);
					holder.comment_name.setText(comment_list.get(position).getUser_nick());
					holder.comment_name2.setText(comment_list.get(position).getComment_at_nick());
				}else {
					holder.comment_middle.setVisibility(View.GONE);
					holder.comment_name2.setVisibility(View.GONE);
					holder.comment_name.setText(comment_list.get(position).getUser_nick());
				}
				holder.comment_text.setText(comment_list.get(position).getComment());
				holder.comment_date.setText(TimeUtil.handTime(comment_list.get(position).getAdd_time()));
			}else if (title==1) {
				holder.comment_text.setVisibility(View.GONE);
				holder.comment_middle.setVisibility(View.GONE);
				holder.comment_name2.setVisibility(View.GONE);
				ImageLoader.getInstance().displayImage(favorite_list.get(position).getUser_photo(), holder.comment_pic);
				holder.comment_name.setText(favorite_list.get(position).getUser_nick());
				holder.comment_date.setText(TimeUtil.handTime(favorite_list.get(position).getAdd_time()));
			}
			// In the comments tab, tapping another user's comment (nick compared with userName)
			// enters reply mode for that comment, and tapping one's own does nothing. In the likes
			// tab, the liker's home page opens, with isOther false when the liker is the viewer.
			holder.comment_RL.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					if (title==0) {
						if (!comment_list.get(position).getUser_nick().trim().equals(userName)) {
							is_comment=false;
							discuss_reply=comment_list.get(position);
							showDiscuss("回复"+comment_list.get(position).getUser_nick());
						}
					}else {
						Intent intent= new Intent(TopicDetailActivity.this, HomePageActivity.class);
						intent.putExtra("user_id", favorite_list.get(position).getUser_id());
						if(favorite_list.get(position).getUser_id().equals(myApp.getOwner_id())){
							intent.putExtra("isOther", false);
						}else {
							intent.putExtra("isOther", true);
						}
						startActivity(intent);
					}
				}
			});
			// Own comments (user id match) open a dialog whose confirm copies the text and whose
			// cancel deletes the comment; other users' comments are copied at once. The likes tab
			// ignores long presses. Returning true consumes the press so the tap handler does not
			// also run.
			holder.comment_RL.setOnLongClickListener(new OnLongClickListener() {
				private Dialog replyEditDialog;
				@SuppressLint("NewApi")
				public boolean onLongClick(View v) {
					if (title==0) {
						if (comment_list.get(position).getUser_id().equals(myApp.getOwner_id())) {
							replyEditDialog= AlertHelper.createReplyEditDialog(TopicDetailActivity.this, getLayoutInflater(), new AlertCallback() {
								private String del_type;
								@Override
								public void onConfirm(String data){
									String code=comment_list.get(position).getComment();
									if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
										android.text.ClipboardManager clipboard = (android.text.ClipboardManager) (TopicDetailActivity.this
												.getApplicationContext())
												.getSystemService(Activity.CLIPBOARD_SERVICE);
										clipboard.setText(code);
									}else {
										android.content.ClipboardManager clipboard = (android.content.ClipboardManager) (TopicDetailActivity.this
												.getApplicationContext())
												.getSystemService(Activity.CLIPBOARD_SERVICE);
										ClipData clip = ClipData.newPlainText(code, code);
										clipboard.setPrimaryClip(clip);
									}
									Toast.makeText(TopicDetailActivity.this,"复制成功", Toast.LENGTH_SHORT).show();
									replyEditDialog.dismiss();
								}
								@Override
								public void onCancel(){
									replyEditDialog.dismiss();
								// del_type "1" marks the comment as a reply (it has an at-nick)
								// and "0" as a top-level comment.
								if (StringUtils.isNotEmpty(comment_list.get(position).getComment_at_nick())) {
									del_type="1";
								}else {
									del_type="0";
								}
								// The counters drop by one and the row is removed right away,
								// without waiting for the delete response; a failed delete puts
								// the count back and reloads the list.
								String discuss=friendBean.getComment_total();
								comment_RB.setText("评论("+(Integer.parseInt(discuss)-1)+")");
								discuss_num.setText((Integer.parseInt(discuss)-1)+"");
								friendBean.setComment_total((Integer.parseInt(discuss)-1)+"");
								MyNet.Inst().Delstorycomment(TopicDetailActivity.this,
																			 myApp.getToken(),
																			 myApp.getMerchant_id(),
																			 comment_list.get(position).getUser_id(),
																			 comment_list.get(position).getId(),
																			 del_type,
																			 story_id,
																			 new ApiCallback() {
									@Override
									public void onNetError(String error) {
										restoreDeletedComment();
									}
									@Override
									public void onDataSuccess(JSONObject response) {}

									@Override
									public void onDataError(JSONObject error) {
										restoreDeletedComment();
									}
								});
								// The row at this index is removed after the request is sent but
								// before any answer arrives.
								comment_list.remove(position);
								detailAdapter.notifyDataSetChanged();
								}
							});
						}else {
							String code=comment_list.get(position).getComment();
							if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
								android.text.ClipboardManager clipboard = (android.text.ClipboardManager) (TopicDetailActivity.this
										.getApplicationContext())
										.getSystemService(Activity.CLIPBOARD_SERVICE);
								clipboard.setText(code);
							}else {
								android.content.ClipboardManager clipboard = (android.content.ClipboardManager) (TopicDetailActivity.this
										.getApplicationContext())
										.getSystemService(Activity.CLIPBOARD_SERVICE);
								ClipData clip = ClipData.newPlainText(code, code);
								clipboard.setPrimaryClip(clip);
							}
							Toast.makeText(TopicDetailActivity.this,"复制成功", Toast.LENGTH_SHORT).show();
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

	@Override
	public void onBackPressed() {
		// Sends the same state as the back arrow before closing. Before friendBean has loaded, the
		// owner_id from the intent is sent instead.
		Intent intent = BroadcastDefine.createIntent(BroadcastDefine.TYPE_TOPIC_REFRESH);
		intent.putExtra("is_like", is_like);
		intent.putExtra("is_foucus", is_foucus);
		intent.putExtra("position", position);
		intent.putExtra("manage_type", manage_type);
		intent.putExtra("owner_id", friendBean != null ? friendBean.getOwner_id() : owner_id);
		sendBroadcast(intent);
		finish();
		super.onBackPressed();
	}
}
