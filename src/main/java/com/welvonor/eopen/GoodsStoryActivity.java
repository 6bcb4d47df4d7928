/*
 * Shows two story fragments for one product in a CustomViewPager, with the shop logo on top. The
 * product id and a thumbnail list come from the intent and go into each fragment's arguments. The
 * self_story_state extra chooses the first page: page 0 when true, page 1 otherwise. Leaving
 * through the back button or the back key sets result 203. changge and rechangge switch between
 * the two pages.
 */
package com.welvonor.eopen;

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

import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.FriendBean;
import com.welvonor.eopen.bean.PicBean;
import com.welvonor.eopen.fragment.GoodsStoryFragment;
import com.welvonor.eopen.fragment.GoodsStoryOtherFragment;
import com.welvonor.eopen.myinterface.FlushListView;
import com.welvonor.eopen.utils.DbTOPxUtil;
import com.welvonor.eopen.view.CircleImageView;
import com.welvonor.eopen.view.CustomViewPager;
import com.welvonor.eopen.view.LazyViewPager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class GoodsStoryActivity extends BaseActivity {

	private SharedPreferences sp;
	private MyApp myApp;

	private String shoplogo;
	private LayoutInflater inflater;
	
	private Adapter adapter;
	private String merchant_id;
	private View left_RL ;
	private String owner_id;
	private Boolean ownstory;
	private String user_id;
	private View write_story;
	
	private String product_id = "";
	private CircleImageView top_photo;
	
	private View right_RL;
	private TextView more;
	private List<String> thumb_piclist;
	private GoodsStoryFragment goodsStoryFragment;
	private GoodsStoryOtherFragment goodsStoryotherFragment;
	
	private View right_text;
	private int totalResult;// 上下文传递的总结果数
	// 刷新 加载更多
	private boolean isRefresh;
	private Dialog dialog;
	private int visibleLastIndex; // 最后的可视
	private int visibleItemCount; // 当前窗口可见项总数
	boolean isLoading = false;
	boolean noMoreData = false;
	/**
	 * Holds the two fragment instances that Adapter returns by position; their order decides which
	 * page each index shows.
	 */
	private List<Fragment> list = new ArrayList<Fragment>();
	public List<PicBean> pics = new ArrayList<PicBean>();
	private List<PicBean> img_uri = new ArrayList<PicBean>();
	private List<PicBean> pic = new ArrayList<PicBean>();
	private String token;
	private int widthOffset;
	private CustomViewPager viewpager;
	private boolean self_story_state;
	int pageIndex = 1;
	int pageNumber = 20;

	private Boolean isClear = false;

	private String load_str;

	private FlushListView flush;

	private FriendBean friendBean;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goodstory_show);
		this.inflater = LayoutInflater.from(this);
		myApp = (MyApp) this.getApplicationContext();
		shoplogo = myApp.getShoplogo();
		sp = myApp.getMustElement();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		owner_id = myApp.getOwner_id();
		user_id = myApp.getUser_id();
		Intent intent = getIntent();
		if (intent != null) {
			// If the extra is absent, product_id becomes null in place of its empty default, and
			// that null goes on to the fragments and to GoodsStoryCollActivity.
			product_id = intent.getStringExtra("product_id");

			// Unchecked cast; getSerializableExtra returns null when the list extra is missing.
			thumb_piclist = (List<String>)intent.getSerializableExtra("list");
			self_story_state = intent.getBooleanExtra("self_story_state", false);

		}
		WindowManager wm = this.getWindowManager();  
        Display d = wm.getDefaultDisplay();  
		int width2 = (d.getWidth() - DbTOPxUtil.dip2px(this, 65) - DbTOPxUtil
				.dip2px(this, 3) * 2) / 3;
		
		intiView();
	}

	private void intiView() {
		left_RL = findViewById(R.id.left_RL);
		
		top_photo = (CircleImageView) findViewById(R.id.top_photo);
		
		right_text = findViewById(R.id.right_text);
		viewpager = (CustomViewPager) findViewById(R.id.viewpager);
		
		left_RL.setOnClickListener(new View.OnClickListener() { // 返回

					@Override
					public void onClick(View v) {
						// Uses the same result code as the back key, so the calling screen sees
						// the same result from either exit.
						GoodsStoryActivity.this.setResult(203);
						finish();
					}
				});
		
		
		goodsStoryFragment = new GoodsStoryFragment();
		
		goodsStoryotherFragment = new GoodsStoryOtherFragment();
		list.add(goodsStoryFragment);
		list.add(goodsStoryotherFragment);
		adapter = new Adapter(getSupportFragmentManager());
		viewpager.setAdapter(adapter);
		
		// The starting page is set after the adapter is attached: page 0 when self_story_state is
		// true, page 1 otherwise.
		if (self_story_state) {
			viewpager.setCurrentItem(0);
		} else {
			viewpager.setCurrentItem(1);
		}
		viewpager.setOnPageChangeListener(new LazyViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		
		// The logo is loaded only when shoplogo is non-empty; otherwise top_photo keeps what the
		// layout gives it.
		if (StringUtils.isNotEmpty(shoplogo)) {
			ImageLoader.getInstance().displayImage(shoplogo, top_photo);
		}
		
		// Opens GoodsStoryCollActivity for the same product_id that the fragments received.
		right_text.setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GoodsStoryActivity.this, GoodsStoryCollActivity.class);
				intent.putExtra("product_id", product_id);
				startActivity(intent);
			}
		});

	}

	class Adapter extends FragmentPagerAdapter {

		public Adapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Builds a new Bundle on each call, with product_id, isAdd set to true and the thumbnail
		 * list, and sets it on the fragment already made for that position.
		 */
		@Override
		public Fragment getItem(int position) {
			Bundle bundle = new Bundle();
			bundle.putString("product_id", product_id);
			bundle.putBoolean("isAdd", true);
			bundle.putSerializable("list", (Serializable) thumb_piclist);
			list.get(position).setArguments(bundle);
			return list.get(position);
		}

		@Override
		public int getCount() {

			// Fixed at 2 to match the two fragments added to list in intiView.
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return super.getPageTitle(position);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key sets result 203 and finishes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.setResult(203);
			finish();
		}
		// The event is still passed to the superclass after finish, for every key.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Public switches to the first page (changge) or the second page (rechangge) of the pager.
	 */
	public void changge() {
		viewpager.setCurrentItem(0);
	}
	public void rechangge() {
		viewpager.setCurrentItem(1);
	}

}
