/*
 * Hosts two fragment pages in a CustomViewPager, GoodsStoryFragment at index 0 and
 * GoodsStoryOtherFragment at index 1, and starts on page 0 only when the launching intent sets
 * self_story_state. Both fragments get the same arguments, built from intent extras: product_id,
 * type and a serialized ShopGoodsBean list. Leaving through left_RL or the back key finishes with
 * result code 203, carrying "Self_story" as "1" for page 0 and "0" otherwise, plus the position
 * received from the caller.
 */
package com.welvonor.eopen.ui.find;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.FriendBean;
import com.welvonor.eopen.bean.PicBean;
import com.welvonor.eopen.bean.ShopGoodsBean;
import com.welvonor.eopen.fragment.GoodsStoryFragment;
import com.welvonor.eopen.fragment.GoodsStoryOtherFragment;
import com.welvonor.eopen.myinterface.FlushListView;
import com.welvonor.eopen.utils.DbTOPxUtil;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.view.CircleImageView;
import com.welvonor.eopen.view.CustomViewPager;
import com.welvonor.eopen.view.LazyViewPager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GoodsStoryActivity extends BaseActivity {
	
	private View left_RL, right_text;
	private FlushListView flush;
	private List<ShopGoodsBean> ShopGoodsBeanlist;
	private CircleImageView top_photo;
	/**
	 * change_poosition comes from the intent's position extra, -1 if absent, and is returned
	 * unchanged with the 203 result.
	 */
	private int visibleLastIndex, visibleItemCount, widthOffset, change_poosition;
	private LayoutInflater inflater;
	private FriendBean friendBean;
	private Dialog dialog;
	private boolean isRefresh;
	private String load_str;
	private View write_story, right_RL;
	boolean isLoading = false;// 是否正在加载
	boolean noMoreData = false;// 是否已没有更多数据
	private GoodsStoryFragment goodsStoryFragment;
	private GoodsStoryOtherFragment goodsStoryotherFragment;
	/**
	 * Fixed pages indexed by pager position; Adapter.getItem returns them from here, so its count
	 * of 2 must match this list.
	 */
	private List<Fragment> list = new ArrayList<Fragment>();

	public List<PicBean> pics = new ArrayList<PicBean>();
	private List<PicBean> img_uri = new ArrayList<PicBean>();
	private List<PicBean> pic = new ArrayList<PicBean>();
	int pageIndex = 1;
	int pageNumber = 20;
	private Boolean isClear = false;
	private Boolean ownstory;
	private boolean self_story_state;
	private TextView more;
	private SharedPreferences sp;
	private String token, merchant_id, owner_id, shoplogo, user_id;
	private MyApp myApp;
	private Adapter adapter;
	private CustomViewPager viewpager;
	private int totalResult;
	private String product_id = "";
	/**
	 * Read from the intent's type extra, 0 by default, and handed to both fragments as
	 * broadcastDefinetype.
	 */
	private int broadcastDefinetype = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goodstory_show);
		inflater = LayoutInflater.from(GoodsStoryActivity.this);
		myApp = (MyApp) getApplicationContext();
		shoplogo = myApp.getShoplogo();
		sp = myApp.getMustElement();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		owner_id = myApp.getOwner_id();
		user_id = myApp.getUser_id();
		Intent intent = getIntent();
		if (intent != null) {
			product_id = intent.getStringExtra("product_id");
			broadcastDefinetype = intent.getIntExtra("type", 0);
			change_poosition = intent.getIntExtra("position", -1);
			// The list arrives as a Serializable extra and is null when the caller did not add
			// one.
			ShopGoodsBeanlist = (List<ShopGoodsBean>) intent.getSerializableExtra("list");
			self_story_state = intent.getBooleanExtra("self_story_state", false);
		}
		WindowManager wm = getWindowManager();
		Display display = wm.getDefaultDisplay();
		// Splits the screen width, less one dip2px(65) margin and two dip2px(3) gaps, into three
		// equal columns. With a 1080-pixel width and dip2px giving 195 and 9, each column is (1080
		// - 195 - 18) / 3 = 289 pixels.
		int hh = (display.getWidth() - DbTOPxUtil.dip2px(GoodsStoryActivity.this, 65) - DbTOPxUtil.dip2px(GoodsStoryActivity.this, 3) * 2) / 3;

		intiView();
	}

	private void intiView() {
		left_RL = findViewById(R.id.left_RL);
		top_photo = (CircleImageView) findViewById(R.id.top_photo);
		right_text = findViewById(R.id.right_text);
		viewpager = (CustomViewPager) findViewById(R.id.viewpager);

		left_RL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent();
				// The page shown at the moment of leaving tells the caller which list was open:
				// page 0 sends "1".
				int current_pager = viewpager.getCurrentItem();
				if (current_pager == 0) {
					intent.putExtra("Self_story", "1");
				} else {
					intent.putExtra("Self_story", "0");
				}
				intent.putExtra("change_poosition", change_poosition);
				GoodsStoryActivity.this.setResult(203, intent);
				finish();
			}
		});

		goodsStoryFragment = new GoodsStoryFragment();
		goodsStoryotherFragment = new GoodsStoryOtherFragment();
		list.add(goodsStoryFragment);
		list.add(goodsStoryotherFragment);
		adapter = new Adapter(getSupportFragmentManager());
		// The adapter is set before setCurrentItem so the starting page choice has pages to
		// select.
		viewpager.setAdapter(adapter);
		if (self_story_state) {
			viewpager.setCurrentItem(0);
		} else {
			viewpager.setCurrentItem(1);
		}
		// All three callbacks are empty, so page changes have no side effects here.
		viewpager.setOnPageChangeListener(new LazyViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// Shows the shop logo from the app object in the round header image when it is non-empty.
		if (StringUtils.isNotEmpty(shoplogo)) {
			ImageLoader.getInstance().displayImage(shoplogo, top_photo);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key sets the same 203 result as the left_RL back button before finishing.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			// Other keys get the default handling.
			return super.onKeyDown(keyCode, event);
		}
		Intent intent = new Intent();
		int current_pager = viewpager.getCurrentItem();
		if (current_pager == 0) {
			intent.putExtra("Self_story", "1");
		} else {
			intent.putExtra("Self_story", "0");
		}
		intent.putExtra("change_poosition", change_poosition);
		GoodsStoryActivity.this.setResult(203, intent);
		finish();

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * changge selects page 0; rechangge below selects page 1.
	 */
	public void changge() {
		viewpager.setCurrentItem(0);
	}

	public void rechangge() {
		viewpager.setCurrentItem(1);
	}

	class Adapter extends FragmentPagerAdapter {

		public Adapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Each fragment receives a fresh bundle with the same values, and isAdd is always
			// true. The list is cast to Serializable because its declared type is List.
			Bundle bundle = new Bundle();
			bundle.putString("product_id", product_id);
			bundle.putInt("broadcastDefinetype", broadcastDefinetype);
			bundle.putBoolean("isAdd", true);
			bundle.putSerializable("list", (Serializable) ShopGoodsBeanlist);
			list.get(position).setArguments(bundle);
			return list.get(position);
		}

		@Override
		public int getCount() {
			// Matches the two fragments added to list in intiView.
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {

			return super.getPageTitle(position);
		}

	}

}
