/*
 * Backs a feed list of posts (FriendBean) with reusable rows. getView inflates or recycles a row,
 * caches its child views in a ViewHolder, and stores the post for that position in the shared
 * field friend. bindData then fills the row from that post: text, counters, tag line, reply list,
 * like strip and pictures. The post is also set as the tag of each clickable child. onClick reads
 * it back from the tag and either starts an activity itself or hands the view to the FlushListView
 * callback. setData must be called before any rows appear, because the internal list starts empty.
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
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.welvonor.eopen.bean.TagBean;
import com.welvonor.eopen.broadcast.BroadcastDefine;
import com.welvonor.eopen.fragment.TopicFragment;
import com.welvonor.eopen.myinterface.FlushListView;
import com.welvonor.eopen.ui.find.StoryGoodCarryActivity;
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

/**
 * The adapter is also the click listener for the row's action views, and onClick uses the clicked
 * view's id to pick the action.
 */
@SuppressLint("ClipboardManager")
public class FriendAdapter extends BaseAdapter implements OnClickListener {
	private Context context;
	/**
	 * Owned by the adapter and never reassigned. setData copies into it, so later changes to the
	 * caller's list are not seen until setData is called again.
	 */
	private List<FriendBean> list = new ArrayList<FriendBean>();
	/**
	 * Compared with each post's owner id to tell the viewer's own posts and likes from others'.
	 * bindData calls equals on it, so it must not be null.
	 */
	private String main_owner_id;
	private FlushListView flush;
	private AlertDialog.Builder builder;
	private Dialog dialog;
	/**
	 * Overwritten on every getView call. The listeners built in bindData read the post from view
	 * tags instead, because by the time they run this field holds whichever post was bound last.
	 */
	private FriendBean friend;
	private List<ReplyBean> replys;
	private ReplyBean reply;
	private ReplyAdapter adapter;
	private MyListView replyList;
	private int title;
	private int screen_width;
	private Boolean reply_isAll = false;
	private MyApp myApp;
	private SharedPreferences sp;
	private String userName;
	/**
	 * Pixel limit for a single picture's longer side, computed in handlerOneImage as the screen
	 * width minus 80dp.
	 */
	int totalWidth;
	// 单张图片显示的宽高
	int imageWidth;
	int imageHeight;

	/**
	 * The application context must be a MyApp, or the cast throws ClassCastException. The shared
	 * preferences come from that application object.
	 */
	public FriendAdapter(Context context, String main_owner_id,
			String userName, int title, int screen_width, FlushListView flush) {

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
	 * Same as the other constructor, except title and screen_width stay at 0.
	 */
	public FriendAdapter(Context context, String main_owner_id,
			String userName, FlushListView flush) {

		this.context = context;
		this.main_owner_id = main_owner_id;
		this.userName = userName;
		this.flush = flush;
		myApp = (MyApp) context.getApplicationContext();
		sp = myApp.getMustElement();
	}

	public void setIsAll(Boolean isAll, Boolean isMore) {
		this.reply_isAll = isAll;
	}

	/**
	 * Replaces the contents in place; a null argument makes addAll throw. This method does not
	 * notify the list view, so callers must call notifyDataSetChanged afterwards.
	 */
	public void setData(List<FriendBean> list) {
		this.list.clear();
		this.list.addAll(list);

	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they do not stay stable across setData calls.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated only when there is no recycled view; otherwise the ViewHolder
		// stored in the tag is reused.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.friend_items, null);
			holder = getHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (list != null) {
			friend = list.get(position);
			// Stores the row index inside the post, so ReplyAdapter and the TopicDetailActivity
			// intents in onClick can refer back to this row.
			friend.setPosition(position);
			// The row's view id becomes the numeric owner id, so owner "1024" gives id 1024. A
			// non-numeric owner id throws NumberFormatException.
			convertView.setId(Integer.parseInt(friend.getOwner_id()));
			bindData(holder, position);
		}
		return convertView;
	}

	/**
	 * 绑定holder
	 * 
	 * @param convertView
	 * @return
	 */
	private ViewHolder getHolder(View convertView) {
		// Each child view is looked up once per inflated row, so recycled rows skip findViewById.
		ViewHolder holder = new ViewHolder();
		holder.photo = (CircleImageView) convertView.findViewById(R.id.photo);
		holder.name = (TextView) convertView.findViewById(R.id.name);
		holder.contentText = (TextView) convertView
				.findViewById(R.id.content_text);
		holder.sendDate = (TextView) convertView.findViewById(R.id.date);
		holder.like_num = (TextView) convertView.findViewById(R.id.like_num);
		holder.replyList = (MyListView) convertView
				.findViewById(R.id.reply_list);
		holder.replyContent = (LinearLayout) convertView
				.findViewById(R.id.reply_content);
		holder.reply_more = (TextView) convertView.findViewById(R.id.reply_more);
		holder.images = (NineGridlayout) convertView
				.findViewById(R.id.iv_ngrid_layout);
		holder.like_GridView = (MyGridView) convertView
				.findViewById(R.id.like_image);
		holder.like_LL = convertView.findViewById(R.id.like_LL);
		holder.reply_content = convertView.findViewById(R.id.reply_content);
		holder.like_rl = convertView.findViewById(R.id.like_rl);
		holder.like_right_arrow = convertView
				.findViewById(R.id.like_right_arrow);
		holder.discuss_LL = convertView.findViewById(R.id.discuss_LL);
		holder.carry_LL = convertView.findViewById(R.id.carry_LL);
		holder.favuor_LL = convertView.findViewById(R.id.favuor_LL);
		holder.top_view = convertView.findViewById(R.id.top_view);
		holder.user_rl = convertView.findViewById(R.id.user_rl);
		holder.tag_LL = convertView.findViewById(R.id.tag_LL);
		holder.trans_form = (TextView) convertView.findViewById(R.id.trans_form);
		holder.foucus_RL = convertView.findViewById(R.id.foucus_RL);
		holder.share_LL = convertView.findViewById(R.id.share_LL);
		holder.content_more = convertView.findViewById(R.id.content_more);
		holder.discuss_num = (TextView) convertView
				.findViewById(R.id.discuss_num);
		holder.favorite_num = (TextView) convertView
				.findViewById(R.id.favorite_num);
		holder.share_num = (TextView) convertView.findViewById(R.id.share_num);
		holder.foucus_text = (TextView) convertView
				.findViewById(R.id.foucus_text);
		holder.favorite_text = (TextView) convertView
				.findViewById(R.id.favorite_text);
		holder.tag_text = (TextView) convertView.findViewById(R.id.tag_text);
		holder.delete_text = (TextView) convertView
				.findViewById(R.id.delete_text);
		holder.location_text = (TextView) convertView
				.findViewById(R.id.location_text);
		holder.iv_oneimage = (CustomImageView) convertView.findViewById(R.id.iv_oneimage);

		
		return holder;
	}

	/**
	 * 绑定界面
	 * 
	 * @param holder
	 * @param position
	 */
	private void bindData(final ViewHolder holder, int position) {
		if (friend != null) {
			replys = friend.getComment_list();
			ImageLoader.getInstance().displayImage(friend.getPhoto(),
					holder.photo);
			if (StringUtils.isNotEmpty(friend.getMessage())) {
				// A 450-character message shows its first 300 characters plus "..." and reveals
				// content_more, which opens the detail page. The other branches hide content_more
				// because the recycled row may have shown it for an earlier post.
				if (friend.getMessage().length() > 300) {
					holder.contentText.setText(friend.getMessage().subSequence(
							0, 300)
							+ "...");
					holder.content_more.setVisibility(View.VISIBLE);
				} else {
					holder.contentText.setText(friend.getMessage());
					holder.content_more.setVisibility(View.GONE);
				}
			} else {
				holder.contentText.setText("");
				holder.content_more.setVisibility(View.GONE);
			}
			holder.location_text.setText(friend.getLocation());

			// For tags A and B the buffer becomes " #A#B#". getTag must not return null.
			StringBuffer buffer = new StringBuffer();
			if (friend.getTag().size() != 0) {
				buffer.append(" #");
				for (int i = 0; i < friend.getTag().size(); i++) {
					buffer.append(friend.getTag().get(i).getTag_name() + "#");
				}
			}
			
			// A reprint owner id of "0" means the post is not carried from anyone. The listener is
			// cleared because a recycled row may still hold the listener of a carried post.
			if("0".equals(friend.getReprint_owner_id())){
				holder.trans_form.setText(""); 
				holder.trans_form.setOnClickListener(null);
			}else{
				// The click handler reads the post from the view tag, so it opens the home page of
				// the reprint owner bound last to this row.
				if (StringUtils.isNotEmpty(friend.getReprint_name())) {
					holder.trans_form.setText("搬用自—" + friend.getReprint_name());
					holder.trans_form.setTag(friend);
					holder.trans_form.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context,HomePageActivity.class); 
							intent.putExtra("isOther", true); 
							intent.putExtra("user_id", ((FriendBean) v.getTag()).getReprint_owner_id());
							context.startActivity(intent);
						}
					});
				} else {
					holder.trans_form.setText("搬用"); 
				}
			}

			// The tag row is shown only when at least one tag was appended.
			if (StringUtils.isNotEmpty(buffer.toString())) {
				holder.tag_LL.setVisibility(View.VISIBLE);
				holder.tag_text.setText(buffer.toString());
			} else {
				holder.tag_LL.setVisibility(View.GONE);
			}

			// On the viewer's own post the follow control is hidden and delete is shown; on other
			// posts it is the reverse.
			if (main_owner_id.equals(friend.getOwner_id())) {
				holder.foucus_RL.setVisibility(View.GONE);
				holder.delete_text.setVisibility(View.VISIBLE);
			} else {
				holder.foucus_RL.setVisibility(View.VISIBLE);
				holder.delete_text.setVisibility(View.GONE);

				// is_follow "1" shows the followed label with the view enabled, and any other
				// number shows the follow label disabled. A non-numeric value throws
				// NumberFormatException.
				if (StringUtils.isNotEmpty(friend.getIs_follow())) {
					if (Integer.parseInt(friend.getIs_follow()) == 1) {
						holder.foucus_text.setText("已关注");
						holder.foucus_text.setEnabled(true);
					} else {
						holder.foucus_text.setText("关注");
						holder.foucus_text.setEnabled(false);
					}
				}
			}

			// favorite_text is enabled only when is_favorite parses to 1.
			if (StringUtils.isNotEmpty(friend.getIs_favorite())) {
				if (Integer.parseInt(friend.getIs_favorite()) == 1) {
					holder.favorite_text.setEnabled(true);
				} else {
					holder.favorite_text.setEnabled(false);
				}

			}
			holder.name.setText(friend.getNick());

			// A count of "12" is shown as "12", while "0" or a negative count shows the word label
			// instead. A null or non-numeric count throws in checkNum.
			if (checkNum(friend.getComment_total())) {
				holder.discuss_num.setText(friend.getComment_total());
			} else {
				holder.discuss_num.setText("评论");
			}

			if (checkNum(friend.getShare_total())) {
				holder.share_num.setText(friend.getShare_total());
			} else {
				holder.share_num.setText("分享");
			}

			if (checkNum(friend.getFavorite_total())) {
				holder.favorite_num.setText(friend.getFavorite_total());
			} else {
				holder.favorite_num.setText("喜欢");
			}
			holder.sendDate.setText(TimeUtil.handTime(friend.getAdd_time()));

			if (listIsEmpty(friend.getComment_list())) {
				holder.reply_content.setVisibility(View.GONE);
			} else {
				holder.reply_content.setVisibility(View.VISIBLE);
				// A fresh ReplyAdapter is made on every bind and given the post's row position, so
				// its callbacks through flush can name this post.
				adapter = new ReplyAdapter(context, main_owner_id,
						friend.getPosition(), flush);

				// An expanded post shows every reply. Otherwise 6 comments show reply_more and put
				// the adapter in limited mode, while 3 comments hide the button and show all of
				// them.
				if (friend.getIsMoreLook()) {
					holder.reply_more.setVisibility(View.GONE);
					adapter.setIsAll(true);
				} else {
					if (friend.getComment_list().size() > 4) {
						holder.reply_more.setVisibility(View.VISIBLE);
						adapter.setIsAll(false);
					} else {
						holder.reply_more.setVisibility(View.GONE);
						adapter.setIsAll(true);
					}
				} 
				adapter.setData(friend.getComment_list(), friend.getId());
				holder.replyList.setAdapter(adapter);
				// The reply adapter is kept as the list view's tag so code holding the row can
				// reach it.
				holder.replyList.setTag(adapter);

			}

			// With n likers, a viewer who liked sees "你喜欢了" when n is 1; with n=5 they see
			// "你和4人都喜欢了". A viewer who has not liked, or an empty is_favorite, sees the plain
			// count n.
			if (listIsEmpty(friend.getFavorite_list())) {
				holder.like_LL.setVisibility(View.GONE);
			} else {
				if (StringUtils.isNotEmpty(friend.getIs_favorite())) {
					if (Integer.parseInt(friend.getIs_favorite()) == 1) {
						if (friend.getFavorite_list().size() == 1) {
							holder.like_num.setText("你喜欢了");
						} else {
							holder.like_num.setText("你和"
									+ (friend.getFavorite_list().size() - 1)
									+ "人都喜欢了");
						}
					} else {
						holder.like_num.setText("有"
								+ friend.getFavorite_list().size() + "人都喜欢了");
					}
				} else {
					holder.like_num.setText("有"
							+ friend.getFavorite_list().size() + "人都喜欢了");
				}

				holder.like_LL.setVisibility(View.VISIBLE);
				// The cast requires getFavorite_list to return an ArrayList, or it throws
				// ClassCastException. This local variable shadows the adapter's list field.
				ArrayList<FavoriteBean> list = (ArrayList<FavoriteBean>) friend
						.getFavorite_list();
				if (list != null) {
					LikeAdapter likeAdapter = new LikeAdapter(context, list,
							flush);
					holder.like_GridView.setAdapter(likeAdapter);
					likeAdapter.notifyDataSetChanged();

					// The click handler reads the liker list from the grid's tag, so a recycled
					// row resolves taps against its current post rather than a captured one.
					holder.like_GridView.setTag(list);
					holder.like_GridView
							.setOnItemClickListener(new OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									ArrayList<FavoriteBean> list = (ArrayList<FavoriteBean>) holder.like_GridView
											.getTag();
									Intent intent = new Intent(context,
											HomePageActivity.class);
									intent.putExtra("user_id", list
											.get(position).getUser_id());
									// isOther is false when the tapped liker is the viewer.
									if (list.get(position).getUser_id()
											.equals(main_owner_id))
										intent.putExtra("isOther", false);
									else
										intent.putExtra("isOther", true);
									context.startActivity(intent);
								}
							});
				}
			}

			// No pictures hides both picture views. Exactly one uses iv_oneimage with its
			// thumbnail, and two or more use the nine-grid layout. The view not in use is hidden
			// each time because rows are recycled.
			if (listIsEmpty(friend.getPic())) {
				holder.images.setVisibility(View.GONE);
				holder.iv_oneimage.setVisibility(View.GONE);
			} else {
				
				// 当为1张的时候特殊处理
				if (friend.getPic().size() == 1) {
					
					// The whole picture list rides on the tag, so the click opens the preview of
					// this row's current post at index 0 with the "save" extra. The tag is cast to
					// ArrayList on click.
					holder.iv_oneimage.setTag(friend.getPic());
					holder.iv_oneimage.setVisibility(View.VISIBLE);
					holder.images.setVisibility(View.GONE);
					holder.iv_oneimage.setImageUrl(friend.getPic().get(0).getImg_thumb());
					holder.iv_oneimage.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Bundle bundle = new Bundle();
							bundle.putSerializable("pics", (ArrayList<PicBean>) holder.iv_oneimage.getTag());
							bundle.putInt("position", 0);
							bundle.putString("save", "save");
							CommonUtils.launchActivity(context, PhotoPreviewActivity.class, bundle);
						}
					});
				} else {
					holder.iv_oneimage.setVisibility(View.GONE);
					holder.images.setVisibility(View.VISIBLE);
					
					ArrayList<PicBean> list = (ArrayList<PicBean>) friend.getPic();
					holder.images.setImagesData(list, context);
				
				}
				
			}
			


			// These tags are the only link from a clicked view back to its post. onClick and the
			// FlushListView callbacks read them, so every bind must refresh them.
			holder.discuss_LL.setTag(friend);
			holder.favuor_LL.setTag(friend);
			holder.foucus_RL.setTag(friend);
			holder.delete_text.setTag(friend);
			holder.share_LL.setTag(friend);
			holder.user_rl.setTag(friend);
			holder.photo.setTag(friend);
			holder.reply_more.setTag(friend);
			holder.like_right_arrow.setTag(friend);
			holder.content_more.setTag(friend);
			holder.carry_LL.setTag(friend);
			holder.discuss_LL.setOnClickListener(this);
			holder.favuor_LL.setOnClickListener(this);
			holder.foucus_RL.setOnClickListener(this);
			holder.delete_text.setOnClickListener(this);
			holder.share_LL.setOnClickListener(this);
			holder.user_rl.setOnClickListener(this);
			holder.photo.setOnClickListener(this);
			holder.reply_more.setOnClickListener(this);
			holder.like_right_arrow.setOnClickListener(this);
			holder.content_more.setOnClickListener(this);
			holder.carry_LL.setOnClickListener(this);

			// A long press copies the post message to the clipboard. Before Honeycomb it uses the
			// android.text clipboard; later versions use a ClipData whose label and text are both
			// the message. It first clears BroadcastDefine.IS_Detail_ONLONGCLICK, and it returns
			// true so the press is treated as handled.
			holder.user_rl.setOnLongClickListener(new OnLongClickListener() {

				@SuppressWarnings("deprecation")
				@Override
				public boolean onLongClick(View v) {
                     BroadcastDefine.IS_Detail_ONLONGCLICK = false;
					FriendBean friend = (FriendBean) holder.user_rl.getTag();
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
						ClipboardManager clipboard = (ClipboardManager) context
								.getApplicationContext()
								.getSystemService(Context.CLIPBOARD_SERVICE);
						clipboard.setText(friend.getMessage());
					} else {
						android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context
								.getApplicationContext()
								.getSystemService(Context.CLIPBOARD_SERVICE);
						String stuff = friend.getMessage();// 提取文本内容转成ClipData
						ClipData clip = ClipData.newPlainText(stuff, stuff);

						clipboard.setPrimaryClip(clip);
					}
					Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
					return true;
				}
			});
		}
	}

	/**
	 * Loads the bitmap, doubles its size, then scales the longer side down to totalWidth keeping
	 * the aspect ratio. With totalWidth 640, a 200x500 bitmap becomes 400x1000 and then 256x640; a
	 * 600x300 bitmap becomes 1200x600 and then 640x320. Integer division truncates. The result
	 * goes into iv_oneimage's layout params before the image is displayed.
	 */
	private void handlerOneImage(final ViewHolder viewHolder, final PicBean image) {
		ScreenTools screenTools = ScreenTools.instance(context);
		totalWidth = screenTools.getScreenWidth() - screenTools.dip2px(80);
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(image.getImg_thumb(), new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				imageWidth = loadedImage.getWidth() * 2;
				imageHeight = loadedImage.getHeight() * 2;
				
				if(imageWidth <= imageHeight){
					//如果高大于宽度
					if(imageHeight > totalWidth){
						// When the image is taller than wide, height is capped first and width
						// scaled by the same ratio.
						imageWidth = (totalWidth * imageWidth) / imageHeight;
						imageHeight = totalWidth;
					}
				} else  {
					 if(imageWidth > totalWidth){
						 imageHeight = (totalWidth * imageHeight) / imageWidth;
						 imageWidth = totalWidth;
					 }
					
				}

				

				ViewGroup.LayoutParams layoutParams = viewHolder.iv_oneimage.getLayoutParams();
				layoutParams.height = imageHeight;
				layoutParams.width = imageWidth;
				viewHolder.iv_oneimage.setLayoutParams(layoutParams); 
				com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(image.getImg_thumb(), viewHolder.iv_oneimage);
				
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
			}
		});
	
	}
	@Override
	public void onClick(View v) {
		// The ids match the views given this listener in bindData. Most cases pass the view, with
		// its post tag, to flush.
		switch (v.getId()) {
		case R.id.share_LL:
			flush.toShare(v);
			break;
		case R.id.favuor_LL:
			flush.toParise(v);
			break;
		case R.id.discuss_LL:
			// TopicFragment.is_onlong is cleared before the comment dialog opens.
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
		case R.id.carry_LL:
			// The carry screen receives the whole post as the "friend" extra, so FriendBean must
			// be serializable or parcelable for putExtra.
			FriendBean friend = (FriendBean) v.getTag();
			Intent intent = new Intent(context, StoryGoodCarryActivity.class);
			intent.putExtra("friend", friend);
			context.startActivity(intent);

			break;
		case R.id.delete_RL:
			flush.deleteTopic(v);
			break;
		case R.id.content_more:
			// Opens the detail page with the post id, owner and row position, and also passes the
			// full post.
			FriendBean friend3 = (FriendBean) v.getTag();
			Intent intent3 = new Intent(context, TopicDetailActivity.class);
			intent3.putExtra("story_id", friend3.getId());
			intent3.putExtra("owner_id", friend3.getOwner_id());
			intent3.putExtra("position", friend3.getPosition());
			intent3.putExtra("friend", friend3);
			context.startActivity(intent3);

			break;
		case R.id.delete_text:
			flush.deleteTopic(v);
			break;
		case R.id.like_right_arrow:
			// Opens the same detail page as content_more but without the post object, passing
			// is_adpter true instead.
			FriendBean friend2 = (FriendBean) v.getTag();
			Intent intent2 = new Intent(context, TopicDetailActivity.class);
			intent2.putExtra("story_id", friend2.getId());
			intent2.putExtra("owner_id", friend2.getOwner_id());
			intent2.putExtra("position", friend2.getPosition());
			intent2.putExtra("is_adpter", true);
			context.startActivity(intent2);
			break;
		case R.id.reply_more:
			flush.moreLook(v);
			break;

		default:
			break;
		}

	}

	/**
	 * Holds the child views found once in getHolder, so a recycled row can be rebound without
	 * lookups.
	 */
	private class ViewHolder {
		public CircleImageView photo;
		public TextView name;
		public TextView contentText;
		public TextView sendDate;
		public TextView delText;
		public LinearLayout linkContent;
		public ImageView linkIcon;
		public TextView linkDescription;
		public ImageButton replyIcon;
		public TextView like_num;
		public MyListView replyList;
		private LinearLayout content;
		public LinearLayout replyContent;
		public TextView reply_more;
		public NineGridlayout images;
		public MyGridView like_GridView;
		View like_LL;
		View reply_content;
		View like_rl;
		View like_right_arrow;
		View discuss_LL;
		View favuor_LL;
		View foucus_RL;
		View content_more;
		View share_LL;
		View top_view;
		View user_rl;
		View tag_LL;
		TextView discuss_num;
		TextView favorite_num;
		TextView share_num;
		TextView foucus_text;
		TextView favorite_text;
		TextView tag_text;
		TextView delete_text;
		TextView location_text;
		View carry_LL;
		TextView trans_form;
		
		CustomImageView iv_oneimage;
	}

	/**
	 * Treats null, "", the literal "null" and "[]" all as empty.
	 */
	private boolean isEmpty(String value) {
		return value == null || "".equals(value) || "null".equals(value)
				|| "[]".equals(value);
	}

	/**
	 * True for null or size zero; bindData uses it to hide the reply, like and picture sections.
	 */
	private boolean listIsEmpty(List value) {
		return value == null || value.size() <= 0;
	}

	private void toast(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	private void getViewPosition(int pos) {

		View view = null;
		int[] location = new int[2];
		view.getLocationInWindow(location);
		int x = location[0]; // 获取x坐标
		int y = location[1]; // 获取y坐标
		String result = "x=" + x + "                   y=" + y;

		toast(result);

	}

	/**
	 * Parses the count and returns true only for 1 or more. Null or non-numeric input throws
	 * NumberFormatException.
	 */
	private Boolean checkNum(String num) {
		return Integer.parseInt(num) >= 1;
	}

}
