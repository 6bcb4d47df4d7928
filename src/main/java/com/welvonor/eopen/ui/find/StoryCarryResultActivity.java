/*
 * Result screen titled 搬用结果 that shows the goods passed in as a grid and, when the user does not
 * yet follow the story's author, an avatar with a follow box. onCreate computes the square cell
 * size from the screen width and reads goods_list, fouseState, user_img and follow_user_id from
 * the intent before inteView builds the header, grid and message. fouseState picks which message
 * shows and whether the follow controls appear; fouseState_enable guards the follow box so
 * add_fouce is sent once, and restoreFollowBox reverses the hiding when the request fails. Tapping
 * a goods cell that has a detail url opens GoodsWebViewActivity with that goods bean.
 */
package com.welvonor.eopen.ui.find;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.ShopGoodsBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.ui.shop.product.GoodsWebViewActivity;
import com.welvonor.eopen.utils.DbTOPxUtil;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.view.MyGridView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 搬用结果
 *
 */
public class StoryCarryResultActivity extends BaseActivity {

	private MyGridView h_listview;
	private LayoutInflater inflater;
	private SharedPreferences sp;
	/**
	 * Starts empty but is replaced by the goods_list extra in onCreate when an intent is present.
	 */
	private ArrayList<ShopGoodsBean> good_list = new ArrayList<>();
	private MyAdapter myAdapter;
	private CheckBox fouse_state;
	private ImageView user_img;
	/**
	 * True when the author is already followed; then the avatar and follow box are hidden and the
	 * other message is shown.
	 */
	private boolean fouseState = false;
	/**
	 * True once a follow request has been sent; restoreFollowBox sets it back to false on failure
	 * so the box can be tapped again.
	 */
	private boolean fouseState_enable = false;
	private String merchant_id;
	private String token;
	private String owner_id;
	private int hOffset;// 每一个item的offset
	private String follow_user_id;
	private String user_photoString;
	boolean is_fouce = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_storycarry_result);

		inflater = LayoutInflater.from(this);

		MyApp myApp = (MyApp) getApplicationContext();
		sp = myApp.getMustElement();

		WindowManager wm = this.getWindowManager();
		Display display = wm.getDefaultDisplay();

		// Width left after a 20dp margin and five 5dp gaps, then split into six equal cells.
		// Example: if 20dp is 40px and 5dp is 10px, a 720px screen gives 720 - 40 - 50 = 630, and
		// hOffset = 630 / 6 = 105px.
		int screenWidth = display.getWidth() - DbTOPxUtil.dip2px(this, 20)
				- DbTOPxUtil.dip2px(this, 5) * 5;
		hOffset = screenWidth / 6;// item的宽度offset

		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		owner_id = myApp.getOwner_id();
		Intent intent = getIntent();
		if (intent != null) {
			// Unchecked cast: the extra is expected to be an ArrayList of ShopGoodsBean.
			good_list = (ArrayList<ShopGoodsBean>) intent
					.getSerializableExtra("goods_list");
			fouseState = intent.getBooleanExtra("fouseState", false);
			user_photoString = intent.getStringExtra("user_img");
			follow_user_id = intent.getStringExtra("follow_user_id");
		}

		inteView();
	}

	private void inteView() {
		TextView top_tittle = (TextView) findViewById(R.id.top_tittle);
		TextView rigth_text = (TextView) findViewById(R.id.right_text);
		TextView view = (TextView) findViewById(R.id.left_text);
		RelativeLayout left_RL = (RelativeLayout) findViewById(R.id.left_RL);
		RelativeLayout right_RL = (RelativeLayout) findViewById(R.id.right_RL);
		top_tittle.setText("搬用结果");
		rigth_text.setText("关闭");

		left_RL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		right_RL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		h_listview = (MyGridView) findViewById(R.id.myGridView);
		myAdapter = new MyAdapter();
		h_listview.setAdapter(myAdapter);
		user_img = (ImageView) findViewById(R.id.user_img);
		fouse_state = (CheckBox) findViewById(R.id.fouse_state);
		TextView result = (TextView) findViewById(R.id.result);

		// Already following: only the thank-you message shows. Otherwise the avatar and follow box
		// appear with the follow prompt.
		if (fouseState) {
			result.setText("恭喜您成功搬用了我的故事，希望这则故事对您有帮助");
			user_img.setVisibility(View.GONE);
			fouse_state.setVisibility(View.GONE);
		} else {
			user_img.setVisibility(View.VISIBLE);
			fouse_state.setVisibility(View.VISIBLE);
			result.setText("恭喜您成功搬用了我的故事，关注我获取更多优质故事哦~");
			// The avatar is loaded only when a non-empty url was passed, so an empty one leaves
			// the view as laid out.
			if (StringUtils.isNotEmpty(user_photoString)) {
				ImageLoader.getInstance().displayImage(user_photoString,
						user_img);
			}
			// Allows the first tap on the follow box to send the request.
			fouseState_enable = false;
		}

		/** 是否关注状态修改事件 */
		fouse_state.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The guard keeps a second follow request from going out while one is pending or
				// done. The avatar and box are hidden at once, without waiting for the server reply.
				if (!fouseState_enable) {
					add_fouce();
					fouse_state.setChecked(true);
					fouseState_enable = true;
					user_img.setVisibility(View.GONE);
					fouse_state.setVisibility(View.GONE);
				}
			}
		});
	}

	public class MyAdapter extends BaseAdapter {

		private TextView image_sel;
		/**
		 * One holder field shared by the adapter and reassigned on each getView; the click
		 * listener uses the captured position, not this holder.
		 */
		MyViewHolder holder = null;

		@Override
		public int getCount() {
			return good_list.size();
		}

		@Override
		public Object getItem(int position) {
			return good_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			if (convertView == null) {
				holder = new MyViewHolder();
				convertView = inflater.inflate(R.layout.shopmain_image_item,
						null);

				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.image_sel = (TextView) convertView
						.findViewById(R.id.image_sel);

				holder.items = convertView.findViewById(R.id.items);
				convertView.setTag(holder);
			} else {
				holder = (MyViewHolder) convertView.getTag();
			}

			// Every cell is forced to an hOffset by hOffset square, whatever the item layout
			// declares.
			AbsListView.LayoutParams param = new AbsListView.LayoutParams(
					hOffset, hOffset);
			convertView.setLayoutParams(param);
			if (StringUtils.isNotEmpty(good_list.get(position).getSpic())) {
				ImageLoader.getInstance().displayImage(
						good_list.get(position).getSpic(), holder.image);
			}
			// The selection marker from the shared item layout is always hidden on this screen.
			holder.image_sel.setVisibility(View.GONE);
			holder.items.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only goods with a non-empty detail url open the web page; other cells ignore
					// taps.
					if (StringUtils.isNotEmpty(good_list.get(position)
							.getDetail_url())) {
						Intent intent = new Intent(StoryCarryResultActivity.this,
								GoodsWebViewActivity.class);
						ShopGoodsBean goodsBean = good_list.get(position);
						intent.putExtra("goodsBean", goodsBean);
						intent.putExtra("is_share", false);
						startActivity(intent);
					}
				}
			});
			return convertView;
		}

		class MyViewHolder {
			ImageView image;
			TextView image_sel;
			View items;

		}
	}

	/**
	 * Undoes what the follow tap did: unchecks and shows the box and avatar again, clears the
	 * guard so the user can retry, and shows a failure alert.
	 */
	private void restoreFollowBox() {
		fouse_state.setChecked(false);
		fouseState_enable = false;
		user_img.setVisibility(View.VISIBLE);
		fouse_state.setVisibility(View.VISIBLE);
		AlertHelper.create1BTAlert(StoryCarryResultActivity.this, "关注失败");
	}

	/**
	 * 关注
	 */
	private void add_fouce() {
		// Sends owner_id and follow_user_id. Success marks the box as followed; both failure
		// callbacks bring the follow box back and show an error.
		MyNet.Inst().Followadd(StoryCarryResultActivity.this, token, merchant_id,
				owner_id, follow_user_id, new ApiCallback() {
					@Override
					public void onNetError(String data) {
						restoreFollowBox();
					}

					@Override
					public void onDataSuccess(JSONObject data) {
						// Marks the box as followed; it stays hidden, since the tap already hid
						// it.
						fouse_state.setText("已关注");
						AlertHelper.create1BTAlert(StoryCarryResultActivity.this,
								"已关注");
					}

					@Override
					public void onDataError(JSONObject data) {
						restoreFollowBox();
					}
				});
	}

}
