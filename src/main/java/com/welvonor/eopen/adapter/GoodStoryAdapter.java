/*
 * Adapts a list of story entries to rows of a scrolling list. Each row shows the author, text,
 * tags, counters, a nested comment list, a grid of likers and either one scaled image or a
 * nine-cell grid. getView sets the shared friend field and only then calls bindData, which reads
 * it, so that order must hold. Clickable views carry their FriendBean as a view tag; onClick reads
 * it back and passes the view to the FlushListView callbacks. The title mode picks which delete,
 * reprint and follow controls appear.
 */
package com.welvonor.eopen.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvonor.eopen.PhotoPreviewActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.FavoriteBean;
import com.welvonor.eopen.bean.FriendBean;
import com.welvonor.eopen.bean.PicBean;
import com.welvonor.eopen.bean.ReplyBean;
import com.welvonor.eopen.broadcast.BroadcastDefine;
import com.welvonor.eopen.fragment.TopicFragment;
import com.welvonor.eopen.myinterface.FlushListView;
import com.welvonor.eopen.ui.find.TopicDetailActivity;
import com.welvonor.eopen.ui.mine.HomePageActivity;
import com.welvonor.eopen.utils.CommonUtils;
import com.welvonor.eopen.utils.ScreenTools;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.utils.TimeUtil;
import com.welvonor.eopen.view.CircleImageView;
import com.welvonor.eopen.view.CustomImageView;
import com.welvonor.eopen.view.MyGridView;
import com.welvonor.eopen.view.MyListView;
import com.welvonor.eopen.view.NineGridlayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ResourceAsColor")
public class GoodStoryAdapter extends BaseAdapter implements View.OnClickListener{

	private Context context;
	private String userName,main_owner_id;
	private List<FriendBean> list = new ArrayList<FriendBean>();
	/**
	 * Bean of the row being bound right now; it is overwritten on every getView, so click handlers
	 * read the bean from view tags instead of this field.
	 */
	private FriendBean friend;
	/**
	 * Reassigned with a fresh ReplyAdapter for every row that has comments, so it only refers to
	 * the most recently bound row.
	 */
	private ReplyAdapter adapter;
	private MyListView replyList;
	private List<ReplyBean> replys;
	private ReplyBean reply;
	private Dialog dialog;
	private AlertDialog.Builder builder;
	private FlushListView flush;
	private MyApp myApp;
	private SharedPreferences sp;
	/**
	 * Row mode, read in bindData: 0 or 1 choose the control set. The four-argument constructor
	 * never sets it, so such an adapter runs in mode 0.
	 */
	private int title,screen_width;
	private Boolean reply_isAll = false;
	public void setIsAll(Boolean isAll,Boolean isMore){
		reply_isAll = isAll;
	}
	public GoodStoryAdapter(Context context,String main_owner_id,String userName,int title,int screen_width,FlushListView flush){
		this.context = context;
		this.main_owner_id = main_owner_id;
		this.title = title;
		this.screen_width = screen_width;
		this.userName = userName;
		this.flush = flush;
		myApp = (MyApp) context.getApplicationContext();
		sp = myApp.getMustElement();
	}
	
	/**
	 * Leaves title and screen_width at their default 0, so rows bound by this adapter take the
	 * mode 0 branch.
	 */
	public GoodStoryAdapter(Context context,String main_owner_id,String userName,FlushListView flush){
		this.context = context;
		this.main_owner_id = main_owner_id;
		this.userName = userName;
		this.flush = flush;
		myApp = (MyApp) context.getApplicationContext();
		sp = myApp.getMustElement();
	}
	
	
	/**
	 * Copies the given elements into the adapter's own list, so later changes to the caller's list
	 * are not seen. A null argument makes addAll throw. No redraw is triggered here; the caller
	 * must call notifyDataSetChanged.
	 */
	public void setData(List<FriendBean> list){
		this.list.clear();
		this.list.addAll(list);
	}
	@Override
	public int getCount() {
		return list == null ? 0:list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null ? null:list.get(position);
	}

	/**
	 * The row position doubles as the item id, so ids are not stable across setData calls.
	 */
	@Override
	public long getItemId(int index) {
		return index;
	}

	/**
	 * Reuses the recycled row and its ViewHolder when one is given, and inflates a new row only
	 * when convertView is null.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.goodstory_items, null);
			holder = getHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		if (list != null){
			// Must run before bindData, which reads this field rather than taking the bean as an
			// argument.
			friend = list.get(position);
		    // Stores the row index in the bean, so click handlers that get only the bean from a
		    // view tag can report which row was used.
		    friend.setPosition(position);
		    // The row's view id becomes the numeric owner id; an owner id that is not a number
		    // makes parseInt throw NumberFormatException.
		    convertView.setId(Integer.parseInt(friend.getOwner_id()));
			bindData(holder,position);
		}
		return convertView;
	}
	/**
	 * Looks up every child view once per inflated row, so recycled rows skip the findViewById
	 * calls. replyContent and reply_content both resolve the same reply_content id.
	 */
	private ViewHolder getHolder(View convertView){
		ViewHolder holder = new ViewHolder();
		holder.photo = (CircleImageView) convertView.findViewById(R.id.photo);
		holder.name = (TextView) convertView.findViewById(R.id.name);
		holder.contentText = (TextView) convertView.findViewById(R.id.content_text);
		holder.sendDate = (TextView) convertView.findViewById(R.id.date);
		holder.nick_name = (TextView) convertView.findViewById(R.id.nick_name);
		holder.like_num = (TextView) convertView.findViewById(R.id.like_num);
		holder.replyList = (MyListView) convertView.findViewById(R.id.reply_list);
		holder.replyContent = (LinearLayout) convertView.findViewById(R.id.reply_content);
		holder.reply_more = (TextView) convertView.findViewById(R.id.reply_more);
		holder.images = (NineGridlayout) convertView.findViewById(R.id.iv_ngrid_layout);
		holder.like_GridView = (MyGridView) convertView.findViewById(R.id.like_image);
		holder.like_LL = convertView.findViewById(R.id.like_LL);
		holder.reply_content = convertView.findViewById(R.id.reply_content);
		holder.like_rl = convertView.findViewById(R.id.like_rl);
		holder.like_right_arrow = convertView.findViewById(R.id.like_right_arrow);
		holder.discuss_LL = convertView.findViewById(R.id.discuss_LL);
		holder.favuor_LL = convertView.findViewById(R.id.favuor_LL);
		holder.top_view = convertView.findViewById(R.id.top_view);
		holder.user_rl = convertView.findViewById(R.id.user_rl);
		holder.tag_LL = convertView.findViewById(R.id.tag_LL);
		holder.foucus_RL = convertView.findViewById(R.id.foucus_RL);
		holder.share_LL = convertView.findViewById(R.id.share_LL);
		holder.discuss_num = (TextView) convertView.findViewById(R.id.discuss_num);
		holder.favorite_num = (TextView) convertView.findViewById(R.id.favorite_num);
		holder.share_num = (TextView) convertView.findViewById(R.id.share_num);
		holder.foucus_text = (TextView) convertView.findViewById(R.id.foucus_text);
		holder.favorite_text = (TextView) convertView.findViewById(R.id.favorite_text);
		holder.tag_text = (TextView) convertView.findViewById(R.id.tag_text);
		holder.delete_text = (TextView) convertView.findViewById(R.id.delete_text);
		holder.delete_text1 = (TextView) convertView.findViewById(R.id.delete_text1);
		holder.location_text = (TextView) convertView.findViewById(R.id.location_text);
		holder.iv_oneimage = (CustomImageView) convertView.findViewById(R.id.iv_oneimage);
		holder.is_mystory = (TextView) convertView.findViewById(R.id.is_mystory);
		holder.delete_story = (TextView) convertView.findViewById(R.id.delete_story);
		return holder;
	}
	/**
	 * Shared by every handlerOneImage callback: totalWidth is the width limit, and the other two
	 * hold the computed size while one callback runs.
	 */
	int totalWidth,imageWidth,imageHeight;
	/**
	 * Fills every part of a row from the friend field. Several branches set a view only when data
	 * is present, so with empty data a recycled row keeps its previous text or enabled state.
	 */
	@SuppressLint("ResourceAsColor")
	private void bindData(final ViewHolder holder, final int position){
		if (friend != null){
			replys = friend.getComment_list();
			ImageLoader.getInstance().displayImage(friend.getPhoto(), holder.photo);
			if (StringUtils.isNotEmpty(friend.getLocation())) {
				holder.location_text.setVisibility(View.VISIBLE);
				holder.location_text.setText(friend.getLocation());
			}else {
				holder.location_text.setVisibility(View.GONE);
			}
			holder.contentText.setText(friend.getMessage());
			
			StringBuffer buffer = new StringBuffer();
			// Builds the tag line. For tags "a" and "b" the buffer becomes " #a#b#"; with no tags
			// it stays empty and the tag row is hidden.
			if (friend.getTag().size() != 0 ) {
				buffer.append(" #");
				for (int i = 0; i < friend.getTag().size(); i++) {
					buffer.append(friend.getTag().get(i).getTag_name()+"#");
				}
			}
			if (StringUtils.isNotEmpty(buffer.toString())) {
				holder.tag_LL.setVisibility(View.VISIBLE);
				holder.tag_text.setText(buffer.toString());
			}else {
				holder.tag_LL.setVisibility(View.GONE);
				holder.tag_text.setText(buffer.toString());
			}
			
			//0：个人中心我的故事 1：陌生人
			if (title ==0) {
				// A reprint owner id of "0" marks the user's own original story: the label is
				// blanked and delete_text shows. Any other value is a reprint, with delete_text1
				// and a label naming its source.
				if ("0".equals(friend.getReprint_owner_id())) {
					holder.is_mystory.setVisibility(View.VISIBLE);
					holder.is_mystory.setTextColor(context.getResources().getColor(R.color.white));
					holder.is_mystory.setText("");
					holder.delete_text.setVisibility(View.VISIBLE);
					holder.delete_text1.setVisibility(View.GONE);
					holder.foucus_RL.setVisibility(View.GONE);
				}
				else{
					holder.is_mystory.setVisibility(View.VISIBLE);
					if (StringUtils.isNotEmpty(friend.getReprint_name())) {
						holder.is_mystory.setText("搬用自—"+friend.getReprint_name());
					}else {
						holder.is_mystory.setText("搬用");
					}
					holder.is_mystory.setTextColor(context.getResources().getColor(R.color.white));
					holder.delete_text.setVisibility(View.GONE);
					holder.delete_text1.setVisibility(View.VISIBLE);
					holder.foucus_RL.setVisibility(View.GONE);
				}
			}else if (title ==1) {
				if (main_owner_id.equals(friend.getOwner_id())) {
					holder.is_mystory.setVisibility(View.GONE);
					holder.delete_text.setVisibility(View.GONE);
					holder.delete_text1.setVisibility(View.GONE);
					holder.foucus_RL.setVisibility(View.GONE);
				}else {
					holder.is_mystory.setVisibility(View.GONE);
					holder.delete_text.setVisibility(View.GONE);
					holder.delete_text1.setVisibility(View.GONE);
					holder.foucus_RL.setVisibility(View.VISIBLE);
					holder.foucus_text.setVisibility(View.VISIBLE);
					holder.foucus_text.setText("+搬用");
				}
			}
			// "1" enables the favorite control and any other number disables it. An empty value
			// leaves the state untouched, and text that is not a number throws.
			if (StringUtils.isNotEmpty(friend.getIs_favorite())) {
				if (Integer.parseInt(friend.getIs_favorite()) == 1) {
					holder.favorite_text.setEnabled(true);
				}else {
					holder.favorite_text.setEnabled(false);
				}
			}
			if (StringUtils.isNotEmpty(friend.getNick())) 
				holder.nick_name.setText(friend.getNick());
				
			// Each counter shows its number when checkNum finds it at least 1, for example "3",
			// and otherwise shows a word label.
			if (checkNum(friend.getComment_total())) 
				holder.discuss_num.setText(friend.getComment_total());
			else 
				holder.discuss_num.setText("评论");
			// A share count below 1 shows the plain word label.
			if (checkNum(friend.getShare_total())) 
				holder.share_num.setText(friend.getShare_total());
			else 
				holder.share_num.setText("分享");
			if (checkNum(friend.getFavorite_total()))	
				holder.favorite_num.setText(friend.getFavorite_total());
			else 
				holder.favorite_num.setText("喜欢");
			holder.sendDate.setText(TimeUtil.handTime(friend.getAdd_time()));
        
            // Builds a new ReplyAdapter for each bind, so a recycled row never shows the previous
            // row's comments.
            if (listIsEmpty(friend.getComment_list())) 
            	holder.reply_content.setVisibility(View.GONE);
            else{
            	 holder.reply_content.setVisibility(View.VISIBLE);
				adapter = new ReplyAdapter(context,main_owner_id,friend.getPosition(),flush);
				// Expanded rows show every comment. Otherwise a list of more than 4, say 5, shows
				// the more button and a truncated adapter, while 4 or fewer show in full.
				if (friend.getIsMoreLook()) {
					 holder.reply_more.setVisibility(View.GONE);
					 adapter.setIsAll(true);
				}else {
					if (friend.getComment_list().size() > 4) {
						 holder.reply_more.setVisibility(View.VISIBLE);
						 adapter.setIsAll(false);
					}else {
						holder.reply_more.setVisibility(View.GONE);
						adapter.setIsAll(true);
					}
				}
				// The adapter is also stored as the list's tag, so other code can find it from the
				// view.
				adapter.setData(friend.getComment_list(),friend.getId());
				 holder.replyList.setAdapter(adapter);
				 holder.replyList.setTag(adapter);
			}
            if (listIsEmpty(friend.getFavorite_list())){
            	holder.like_LL.setVisibility(View.GONE);
            }
            else {
            	// Picks the like sentence: with 3 likers, a favorited story reads "you and 2"
            	// (size minus one), while an unfavorited one reports all 3.
            	if (StringUtils.isNotEmpty(friend.getIs_favorite())) {
					if (Integer.parseInt(friend.getIs_favorite()) == 1) {
						if (friend.getFavorite_list().size() == 1) {
							holder.like_num.setText("你喜欢了");
						}else {
							holder.like_num.setText("你和"+(friend.getFavorite_list().size()-1)+"人都喜欢了");
						}
					}else {
						holder.like_num.setText("有"+friend.getFavorite_list().size()+"人都喜欢了");
					}
				}
            	 holder.like_LL.setVisibility(View.VISIBLE);
            	 // The cast requires the bean to return an ArrayList; any other List type throws
            	 // ClassCastException.
            	 ArrayList<FavoriteBean> list = (ArrayList<FavoriteBean>) friend.getFavorite_list();
            	//gridView 
            	if (list != null){
					LikeAdapter likeAdapter = new LikeAdapter(context,list,flush);
					holder.like_GridView.setAdapter(likeAdapter);
					likeAdapter.notifyDataSetChanged();
					holder.like_GridView.setTag(list);
					// The list is read back from the grid's tag at click time, so a recycled grid
					// opens profiles from the row now shown there.
					holder.like_GridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    			@Override
		    			public void onItemClick(AdapterView<?> parent,
		    					View view, int position, long id) {
		    					ArrayList<FavoriteBean> list = (ArrayList<FavoriteBean>) holder.like_GridView.getTag();
		    					Intent i = new Intent(context, HomePageActivity.class);
		    					i.putExtra("user_id", list.get(position).getUser_id());
		    					// Opening one's own profile passes isOther false, so the profile
		    					// screen treats it as the current user.
		    					if (list.get(position).getUser_id().equals(main_owner_id)) {
									i.putExtra("isOther", false);
								}else{
									i.putExtra("isOther", true);
								}
								context.startActivity(i);
		    			}
		    		});
            	}
			}
            
            // With no pictures both image views are hidden. Exactly one uses the single scaled
            // image, and two or more use the nine-cell grid.
            if(listIsEmpty(friend.getPic())){
            	holder.images.setVisibility(View.GONE);
            	holder.iv_oneimage.setVisibility(View.GONE);
            }else{
            	if (friend.getPic().size() == 1 ) {
                	// The picture list is put on the tag before loading. The load callback
                	// compares it with the requested PicBean to skip results meant for an earlier
                	// row.
                	holder.iv_oneimage.setTag(friend.getPic());
            		holder.iv_oneimage.setVisibility(View.VISIBLE);
            		holder.images.setVisibility(View.GONE);
            		handlerOneImage(holder,friend.getPic().get(0));
        			// Opens the preview with the whole one-item list at index 0, plus the "save"
        			// flag.
        			holder.iv_oneimage.setOnClickListener(new View.OnClickListener() {
						@SuppressWarnings("unchecked")
						@Override
						public void onClick(View v) {
							ArrayList<PicBean> list = (ArrayList<PicBean>) holder.iv_oneimage.getTag();
			    			Bundle bundle = new Bundle();
			    			bundle.putSerializable("pics", list);
			    			bundle.putInt("position", 0);
			    			bundle.putString("save", "save");
			    			CommonUtils.launchActivity(context, PhotoPreviewActivity.class, bundle);
							
						}
					});
				}else{
					holder.iv_oneimage.setVisibility(View.GONE);
					holder.images.setVisibility(View.VISIBLE);
					ArrayList<PicBean> list = (ArrayList<PicBean>) friend.getPic();
					holder.images.setImagesData(list,context);
				}
            }
            
           
            
            // Every clickable view carries the current bean, because onClick shares one listener
            // across all rows and cannot rely on the friend field.
            holder.discuss_LL.setTag(friend);
            holder.favuor_LL.setTag(friend);
            holder.foucus_RL.setTag(friend);
            holder.delete_text.setTag(friend);
            holder.delete_text1.setTag(friend);
            holder.share_LL.setTag(friend);
            holder.user_rl.setTag(friend);
            holder.photo.setTag(friend);
            holder.reply_more.setTag(friend);
            holder.like_right_arrow.setTag(friend);
            holder.contentText.setTag(friend);
            
            holder.discuss_LL.setOnClickListener(this);
            holder.favuor_LL.setOnClickListener(this);
            holder.foucus_RL.setOnClickListener(this);
            holder.delete_text.setOnClickListener(this);
            holder.delete_text1.setOnClickListener(this);
            holder.share_LL.setOnClickListener(this);
            holder.user_rl.setOnClickListener(this);
            holder.photo.setOnClickListener(this);
            holder.reply_more.setOnClickListener(this);
            holder.like_right_arrow.setOnClickListener(this);
            holder.contentText.setOnClickListener(this);
            // A long press on the author area copies the story text to the clipboard. Returning
            // true consumes the press, so the ordinary click on user_rl does not also fire.
            holder.user_rl.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// Reset before copying, so the copy is not treated as a long press on a detail
					// screen.
					BroadcastDefine.IS_Detail_ONLONGCLICK = false;
					FriendBean code = (FriendBean) holder.user_rl.getTag();
					   // Before Honeycomb only the old text clipboard exists; later versions use a
					   // ClipData holding the message as both label and text.
					   if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) 
					   {  
						ClipboardManager clipboard = (ClipboardManager) context.getApplicationContext()
								.getSystemService(Context.CLIPBOARD_SERVICE);  
						clipboard.setText(code.getMessage());  
					   } else {  
						android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getApplicationContext()
								.getSystemService(Context.CLIPBOARD_SERVICE);  
						ClipData clip = ClipData.newPlainText(code.getMessage(),code.getMessage());  
						clipboard.setPrimaryClip(clip);  
					   }
					   Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
					return true;
				}
			});
           
		}	
	}
 
    /**
     * Loads the thumbnail to learn its size, then sizes the single image view before letting the
     * view show the same URL. The limit is the screen width minus 80dp.
     */
    private void handlerOneImage(final ViewHolder viewHolder, final PicBean info ) {

  		ScreenTools screenTools = ScreenTools.instance(context);
  		totalWidth = screenTools.getScreenWidth() - screenTools.dip2px(80);
  		ImageLoader.getInstance().loadImage(info.getImg_thumb(), new ImageLoadingListener() {
  				@Override
  				public void onLoadingStarted(String s, View view) {
  				}

  				@Override
  				public void onLoadingFailed(String s, View view, FailReason failReason) {
  				}

  				@Override
  				public void onLoadingComplete(String s, View view, Bitmap bitmap) {
  					// Drops the result when the view is hidden or its tag no longer holds this
  					// exact PicBean (reference comparison), which happens after the row was
  					// recycled during the load.
  					Object tag = viewHolder.iv_oneimage.getTag();
  					if (viewHolder.iv_oneimage.getVisibility() != View.VISIBLE || !(tag instanceof List)
  							|| ((List) tag).isEmpty() || ((List) tag).get(0) != info) {
  						return;
  					}
  					// scale the doubled bitmap size down so its longer side fits totalWidth
  					imageWidth = bitmap.getWidth() * 2;
  					imageHeight = bitmap.getHeight() * 2;
  					// Example: a 300x200 bitmap doubles to 600x400. With totalWidth 500 the height
  					// becomes 500*400/600 = 333 (integer division) and the width 500. A square
  					// image takes the else branch.
  					if (imageWidth > imageHeight) {
  					if (imageWidth > totalWidth) {
  					// The new height must be computed before imageWidth is overwritten, since it
  					// needs the old width.
  					imageHeight = totalWidth * imageHeight / imageWidth;
  					imageWidth = totalWidth;
  					}
  					} else {
  					if (imageHeight > totalWidth) {
  					imageWidth = totalWidth * imageWidth / imageHeight;
  					imageHeight = totalWidth;
  					}
  					}
  					// The existing layout params are changed and set again so the view relayouts
  					// at the computed size.
  					ViewGroup.LayoutParams para = viewHolder.iv_oneimage.getLayoutParams();
  					para.height = imageHeight;
  					para.width = imageWidth;
  					viewHolder.iv_oneimage.setLayoutParams(para);
  					viewHolder.iv_oneimage.setImageUrl(info.getImg_thumb());
  				}

  				@Override
  				public void onLoadingCancelled(String s, View view) {
  				}
  		});

  	}

	/**
	 * Per-row cache of child views stored as the row's tag. Fields that getHolder does not look up
	 * stay null.
	 */
	private class ViewHolder{
		public CircleImageView photo;
		public TextView name;
		public TextView contentText,sendDate,nick_name;
		public TextView like_num;
		public MyListView replyList;
		public LinearLayout replyContent;
		public TextView reply_more;
		public NineGridlayout images;
		public MyGridView like_GridView;
		public TextView delText;
		View tag_LL;
		TextView delete_text;
		TextView delete_text1;
		View user_rl;
		View foucus_RL;
		TextView foucus_text;
		TextView favorite_text;
		TextView tag_text;
		View discuss_LL,reply_content,share_LL,like_LL;
		View like_rl,top_view,like_right_arrow;
		TextView location_text;
		CustomImageView iv_oneimage;
		TextView is_mystory;
		TextView delete_story;
		private LinearLayout content;
		public LinearLayout linkContent;
		public ImageView linkIcon;
		public TextView linkDescription;
		public ImageButton replyIcon;
		TextView favorite_num,discuss_num,share_num;
		View favuor_LL;
		
	}

	/**
	 * Routes clicks by view id. Every handled view carries its FriendBean as a tag, which the
	 * FlushListView callbacks or the detail launch read from the view.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.share_LL:
				flush.toShare(v);
			break;
			case R.id.favuor_LL:
				flush.toParise(v);
			break;
			case R.id.discuss_LL:
				// Cleared before the comment dialog opens, so the dialog is not treated as coming
				// from a long press.
				TopicFragment.is_onlong = false;
				flush.showDiscussDialog(v);
				break;
			case R.id.user_rl:
				flush.dynamic(v);
			break;
			case R.id.foucus_RL:
				flush.setFoucus(v);
			break;
			case R.id.photo:
				flush.toUserCenter(v);
			break;
			// delete_RL and delete_text both lead to deleteTopic, while delete_text1 for reprinted
			// stories goes to Delcarry.
			case R.id.delete_RL:
				flush.deleteTopic(v);
			break;
			case R.id.delete_text:
				flush.deleteTopic(v);
			break;
			// The arrow beside the likes and the story text open the same detail screen with the
			// same four extras; is_adpter tells it the launch came from a list row.
			case R.id.like_right_arrow:
				FriendBean friend2 = (FriendBean) v.getTag();
    			Intent intent = new Intent(context, TopicDetailActivity.class);
				intent.putExtra("story_id", friend2.getId());
				intent.putExtra("owner_id", friend2.getOwner_id());
				intent.putExtra("position", friend2.getPosition());
				intent.putExtra("is_adpter", true);
				context.startActivity(intent);
			break;
			case R.id.reply_more:
				flush.moreLook(v);
			break;
			case R.id.delete_text1:
				flush.Delcarry(v);
			break;
			case R.id.content_text:
				FriendBean friend = (FriendBean) v.getTag();
    			Intent i = new Intent(context, TopicDetailActivity.class);
				i.putExtra("story_id", friend.getId());
				i.putExtra("owner_id", friend.getOwner_id());
				i.putExtra("position", friend.getPosition());
				i.putExtra("is_adpter", true);
				context.startActivity(i);
				break;

		}
	}
	
	
	private void getViewPosition(int position){
		int[] location =new int[2] ;
		View view =null;
		view.getLocationInWindow(location); //获取在当前窗口内的绝对坐标
		int x  = location[0];
		int y = location[1];
		String str = "x="+x+"                   y="+y;
		toast(str);
	}

	
	 /**
	  * Treats null, "", the text "null" and "[]" all as empty values.
	  */
	 private boolean isEmpty(String str) {
		 return (null == str || "".equals(str) || "null".equals(str) || "[]".equals(str));
	 }
	 
	 /**
	  * Null and zero-size lists both count as empty, so callers need no separate null check.
	  */
	 private boolean listIsEmpty(List list){
		 return list == null || list.size() <=0 ;
	 }
	 
	   private void toast(String str){
	    	Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
	    }
	   /**
	    * Parses the counter text and returns true from 1 upward, so "0" gives false and a label
	    * shows. Null or text that is not a number makes parseInt throw NumberFormatException.
	    */
	   private Boolean checkNum(String num){
			if (Integer.parseInt(num) >= 1) return true;
			else return false;
		}
}
