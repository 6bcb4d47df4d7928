/*
 * Shows the stories posted about one product, fetched for the product_id passed in the intent, as
 * a list under a header that shows the shop logo. onCreate copies the session values from MyApp.
 * intiView then wires the header and the list and calls getRecommesStory, whose success callback
 * appends the parsed rows to list and refreshes StoryAdapter. Each bound row reads its FriendBean
 * from list. Its favourite area goes through Myflush.toParise, which flips the row's favourite
 * state and calls fa. Its picture grid gets a GridGoodsAdapter fed through the shared pic field,
 * and other taps open the collection, comment list, topic detail or image pager screens, or send a
 * carry request.
 */
package com.welvonor.eopen;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.FriendBean;
import com.welvonor.eopen.bean.PicBean;
import com.welvonor.eopen.bean.ReplyBean;
import com.welvonor.eopen.bean.TagBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.myinterface.FlushListView;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.view.CircleImageView;
import com.welvonor.eopen.view.MyGridView;
import com.welvonor.eopen.view.MyListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import com.welvonor.eopen.ui.find.GoodsStoryCollActivity;
import com.welvonor.eopen.ui.mine.HpCommentListActivity;
import com.welvonor.eopen.ui.find.TopicDetailActivity;

public class GoodsStoryOtherActivity extends BaseActivity {

	private CircleImageView top_photo;
	private View left_RL, right_RL, no_story;
	private Dialog dialog;
	private SharedPreferences sp;
	private MyApp myApp;
	private Myflush flush;
	/**
	 * Session values are copied from MyApp once in onCreate and reused by every request;
	 * product_id comes from the intent extra and stays null if the extra is absent.
	 */
	private String token, merchant_id, product_id, shoplogo, owner_id;
	private StoryAdapter ownAdapter;
	private MyListView listview;
	private LayoutInflater inflater;
	/**
	 * List handed to ImagePagerActivity; it is cleared and refilled on each picture tap.
	 */
	public List<PicBean> pics = new ArrayList<PicBean>();
	/**
	 * Backing data of StoryAdapter: rows are only appended, by getRecommesStory, and toParise
	 * edits them in place by position.
	 */
	private List<FriendBean> list = new ArrayList<FriendBean>();
	private List<PicBean> img_uri = new ArrayList<PicBean>();
	/**
	 * Hand-off slot read by each new GridGoodsAdapter; getView points it at the current row's
	 * pictures before building one.
	 */
	private List<PicBean> pic = new ArrayList<PicBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The adapter and the listeners read inflater, the session fields and flush, so all of
		// these are set before intiView runs.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_good_otherstory_show);
		inflater = LayoutInflater.from(this);
		myApp = (MyApp) getApplicationContext();
		sp = myApp.getMustElement();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		shoplogo = myApp.getShoplogo();
		owner_id = myApp.getOwner_id();
		no_story = inflater.inflate(R.layout.no_story, null);
		final Intent intent = getIntent();
		if (intent != null) {
			product_id = intent.getStringExtra("product_id");
		}
		WindowManager wm = this.getWindowManager();
		wm.getDefaultDisplay();
		flush = new Myflush();
		intiView();
	}

	// 初始化view
	private void intiView() {
		// Top
		left_RL = findViewById(R.id.left_RL);
		top_photo = (CircleImageView) findViewById(R.id.top_photo);
		// A null or empty logo falls back to the launcher icon.
		if (StringUtils.isNotEmpty(shoplogo)) {
			ImageLoader.getInstance().displayImage(shoplogo, top_photo);
		} else
			top_photo.setImageResource(R.drawable.ic_launcher);
		left_RL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		right_RL = findViewById(R.id.right_RL);
		right_RL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(GoodsStoryOtherActivity.this,
						GoodsStoryCollActivity.class);
				intent.putExtra("product_id", product_id);
				startActivity(intent);
			}
		});

		listview = (MyListView) findViewById(R.id.listview);
		ownAdapter = new StoryAdapter();
		listview.setAdapter(ownAdapter);
		// The list is loaded only here; it stays empty until the request returns.
		getRecommesStory();
	}

	// 获取好品好事信息
	private void getRecommesStory() {
		// The progress dialog is built once and reused by later calls; each callback dismisses it
		// only if it is showing.
		if (dialog == null) {
			dialog = ProgressBarHelper.createWindowsBar(this);
		}
		MyNet.Inst().getStoryOfproduct(GoodsStoryOtherActivity.this, token,
				merchant_id, product_id, owner_id, 2, 1, 2, new ApiCallback() {

					@Override
					public void onNetError(String data) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
					}

					@Override
					public void onDataSuccess(JSONObject data) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						// The rows sit two levels down: the response's data object holds a data
						// string that is parsed as a FriendBean array and appended to whatever
						// list already holds.
						JSONObject object = data.getJSONObject("data");
						list.addAll(JSON.parseArray(object.getString("data"),
								FriendBean.class));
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
	 * Single handler shared by every row's favourite click; only toParise has a body, and every
	 * other callback is empty.
	 */
	private class Myflush implements FlushListView {

		private ReplyBean tag;
		private String is_add;
		private Dialog replyEditDialog;

		@Override
		public void flush() {
		}

		@Override
		public void showDiscussDialog(View v) {

		}

		@Override
		public void SendtoReplyItem(ReplyBean reply) {

		}

		@Override
		public void toParise(View v) {

			// The clicked favourite area carries its row's FriendBean as its tag, set in getView,
			// and getPosition gives that row's index in list; the enabled state of favorite_text
			// mirrors is_favorite, since getView enables it when is_favorite is 1.
			FriendBean tag = (FriendBean) v.getTag();
			System.err.println(tag.getPosition());
			final TextView praise_text = (TextView) v
					.findViewById(R.id.favorite_text);
			TextView favourite_number = (TextView) v
					.findViewById(R.id.favorite_num);
			boolean isEnabled = praise_text.isEnabled();
			praise_text.setEnabled(!isEnabled);
			// The case is chosen from the state before the flip: if the text was enabled, the row
			// gets is_favorite "0", fa is sent "1" and the count shows the favourite total plus
			// one, so "5" shows 6; otherwise the row gets "1", fa is sent "0" and "5" shows 4.
			if (isEnabled) {
				list.get(tag.getPosition()).setIs_favorite("0");
				fa(tag, "1");
				// The favourite total must be a number string, or parseInt throws
				// NumberFormatException.
				int c = Integer.parseInt(tag.getFavorite_total()) + 1;
				favourite_number.setText(c + "");
			} else {
				list.get(tag.getPosition()).setIs_favorite("1");
				fa(tag, "0");
				int c = Integer.parseInt(tag.getFavorite_total()) - 1;
				favourite_number.setText(c + "");
			}
			// Rebinding runs getView again for the visible rows, which sets favorite_text from the
			// is_favorite value just stored.
			ownAdapter.notifyDataSetChanged();
		}

		@Override
		public void setFoucus(View v) {

		}

		@Override
		public void toShare(View v) {

		}

		@Override
		public void ReplytoReplyItem(View v) {

		}

		@Override
		public void DelReply(View v) {

		}

		@Override
		public void showBigImg(View v) {

		}

		@Override
		public void toUserCenter(View v) {

		}

		@Override
		public void deleteTopic(View v) {

		}

		@Override
		public void dynamic(View v) {

		}

		@Override
		public void Delcarry(View v) {
		}

		@Override
		public void moreLook(View v) {
		}

	}

	public class StoryAdapter extends BaseAdapter {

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
			// Views are inflated and looked up only when no recycled view is passed; a recycled
			// row brings its holder back through the view tag.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.activity_good_otherstory_item, null);
				// 初始化item视图
				holder = new ViewHolder();

				holder.carry = (TextView) convertView.findViewById(R.id.carry);

				holder.date = (TextView) convertView.findViewById(R.id.date);
				holder.localtion = (TextView) convertView
						.findViewById(R.id.localtion);
				holder.tag_text = (TextView) convertView
						.findViewById(R.id.tag_text);
				holder.content_text = (TextView) convertView
						.findViewById(R.id.content_text);
				holder.favorite_num = (TextView) convertView
						.findViewById(R.id.favorite_num);
				holder.discuss_num = (TextView) convertView
						.findViewById(R.id.discuss_num);

				holder.image_content = (MyGridView) convertView
						.findViewById(R.id.image_content);

				holder.favorite_text = (TextView) convertView
						.findViewById(R.id.favorite_text);
				holder.favuor_LL = (LinearLayout) convertView
						.findViewById(R.id.favuor_LL);
				holder.discuss_LL = (LinearLayout) convertView
						.findViewById(R.id.discuss_LL);
				holder.item = (LinearLayout) convertView
						.findViewById(R.id.item);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Date, location, message and counts are set only when non-empty, so a null or empty
			// value leaves the text the view already had.
			if (StringUtils.isNotEmpty(list.get(position).getAdd_time())) {
				holder.date.setText(list.get(position).getAdd_time());
			}
			if (StringUtils.isNotEmpty(list.get(position).getLocation())) {
				holder.localtion.setText(list.get(position).getLocation());
			}

			
			/*
			 * 输出用#标志分割的标签
			 */
			StringBuffer sb = new StringBuffer();
			String tag_textString;
			// Tags are joined with '#' and the leading '#' is dropped, so names "a" and "b" build
			// "#a#b" and show "a#b". The text is reset after each tag, so the last pass leaves the
			// full string; a null or empty tag list leaves tag_text unchanged.
			if (list.get(position).getTag() != null) {
				for (int i = 0; i < list.get(position).getTag().size(); i++) {
					sb.append("#"
							+ list.get(position).getTag().get(i).getTag_name());
					if (sb != null) {
						tag_textString = sb.toString().substring(1);
						holder.tag_text.setText(tag_textString);
					}
				}
			}

			if (StringUtils.isNotEmpty(list.get(position).getMessage())) {
				holder.content_text.setText(list.get(position).getMessage());
			}

			if (StringUtils.isNotEmpty(list.get(position).getFavorite_total())) {
				holder.favorite_num.setText(list.get(position)
						.getFavorite_total());
			}
			if (StringUtils.isNotEmpty(list.get(position).getComment_total())) {
				holder.discuss_num.setText(list.get(position)
						.getComment_total());
			}
			// is_favorite must be a number string, or parseInt throws NumberFormatException; 1
			// enables favorite_text and any other value disables it.
			if (Integer.parseInt(list.get(position).getIs_favorite()) == 1) {
				holder.favorite_text.setEnabled(true);
			} else {
				holder.favorite_text.setEnabled(false);
			}
			// toParise reads this bean back from the clicked view's tag, and its row from
			// getPosition().
			list.get(position).setPosition(position);
			holder.favuor_LL.setTag(list.get(position));
			holder.favuor_LL.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					flush.toParise(v);
				}
			});
			// position is captured as final, so each listener acts on the row it was bound for;
			// the listeners are replaced each time the view is rebound.
			holder.discuss_LL.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(GoodsStoryOtherActivity.this,
							HpCommentListActivity.class);
					intent.putExtra("story_id", list.get(position).getId());
					startActivity(intent);
				}
			});
			//点击图片
			holder.image_content
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						// 点击gridview 的item 进入详细界面
						private PicBean pc;

						// position is the story's row; index is the tapped picture in its grid.
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int index, long id) {
							System.out.println("pics"
									+ list.get(position).getPic().size());
							System.out.println("--position-" + index);
							Intent intent = new Intent(
									GoodsStoryOtherActivity.this,
									ImagePagerActivity.class);
							List<PicBean> pics2 = list.get(position).getPic();
							// pics is cleared first so that only this row's pictures are passed
							// on, each copied into a new PicBean carrying just img and img_thumb.
							pics.clear();
							for (int i = 0; i < list.get(position).getPic()
									.size(); i++) {
								pc = new PicBean();
								pc.setImg(list.get(position).getPic().get(i)
										.getImg());
								pc.setImg_thumb(list.get(position).getPic()
										.get(i).getImg_thumb());
								pics.add(pc);
							}
							intent.putExtra("pics", (Serializable) pics);
							// The tapped picture's index goes in the position extra.
							intent.putExtra("position", index);
							startActivity(intent);
						}

					});
			// Tapping the row body opens the topic detail screen with the story's id and owner id.
			holder.item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(GoodsStoryOtherActivity.this,
							TopicDetailActivity.class);
					intent.putExtra("story_id", list.get(position).getId());
					intent.putExtra("owner_id",list.get(position).getOwner_id());
					startActivity(intent);
				}
			});

			// GridGoodsAdapter keeps the pic list it finds when built, so pic is pointed at this
			// row's pictures just before the grid adapter is built.
			if (list.get(position).getPic() != null) {
				pic = list.get(position).getPic();
				GridGoodsAdapter gridAdapter = new GridGoodsAdapter();
				holder.image_content.setAdapter(gridAdapter);
				gridAdapter.notifyDataSetChanged();

			}

			// ///转发
			holder.carry.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Sends the carry request with this row's story id; only a success shows the
					// server's msg in a one-button alert, and network or data errors show nothing.
					MyNet.Inst().storyCarry(GoodsStoryOtherActivity.this,
							token, merchant_id, owner_id, product_id,
							list.get(position).getId(), new ApiCallback() {
								@Override
								public void onNetError(String data) {

								}

								@Override
								public void onDataSuccess(JSONObject data) {
									AlertHelper.create1BTAlert(
											GoodsStoryOtherActivity.this,
											data.getString("msg"));
								}

								@Override
								public void onDataError(JSONObject data) {
								}
							});
				}
			});
			return convertView;
		}

		class ViewHolder {
			 TextView tag_text, date, localtion,
					discuss_num, favorite_num, content_text, favorite_text,
					carry;
			 CircleImageView qcb;
			 MyGridView image_content;
			 LinearLayout favuor_LL,discuss_LL,item;
			 RelativeLayout items;
			
		}
	}

	// 好品好事点赞
	public void fa(FriendBean tag, String is_del) {
		// Sends the favourite edit for the product with is_del as given. Only a data error is
		// reported, with the server's msg, and the change toParise already made on screen is kept
		// either way.
		MyNet.Inst().productfavoriteedit(GoodsStoryOtherActivity.this, token,
				merchant_id, owner_id, product_id, merchant_id,
				is_del, new ApiCallback() {

					@Override
					public void onNetError(String data) {
					}

					@Override
					public void onDataSuccess(JSONObject data) {
					}

					@Override
					public void onDataError(JSONObject data) {
						AlertHelper.create1BTAlert(GoodsStoryOtherActivity.this,
								data.getString("msg"));
					}
				});
	}

	// grid适配器
	class GridGoodsAdapter extends BaseAdapter implements ListAdapter {
		private int position;
		// This row's pictures: the outer pic moves on to the next row that is bound.
		private final List<PicBean> pic = GoodsStoryOtherActivity.this.pic;

		@Override
		public int getCount() {
			// Counts the list captured at construction, not the current outer pic.
			return pic.size();
		}

		@Override
		public Object getItem(int position) {
			return pic.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new grid_return_detail view is inflated on every call, and convertView is not
			// reused; a null entry leaves the image as the layout sets it.
			this.position = position;
			// 加载布局为一个视图
			View view = inflater.inflate(R.layout.grid_return_detail, null);
			ViewHolder istHolder;
			
				istHolder = new ViewHolder();
				istHolder.add_IB = (ImageView) view.findViewById(R.id.add_IB);
				if (pic.get(position) != null) {
					ImageLoader.getInstance().displayImage(pic.get(position).getImg(),
							istHolder.add_IB);
				}
			return view;
		}

		class ViewHolder {
			ImageView add_IB;
		}

	}

}
