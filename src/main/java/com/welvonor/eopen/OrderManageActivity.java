/*
 * Shows an order list screen: a strip of six tab labels above a swipeable pager of
 * OrderManageFragment pages, with an indicator image under the strip that follows the pages.
 * onCreate reads the token, merchant id and intent extras, then initData fills the labels and
 * initView builds the strip and pager. The agent and self radio buttons change order_type and call
 * into the fragment registered through setSelectedFragment. That fragment also gets first chance
 * at back presses.
 */
package com.welvonor.eopen;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.fragment.BackHandledFragment;
import com.welvonor.eopen.fragment.OrderManageFragment;
import com.welvonor.eopen.myinterface.BackHandledInterface;
import com.welvonor.eopen.utils.DbTOPxUtil;
import com.welvonor.eopen.view.CustomViewPager;
import com.welvonor.eopen.view.LazyViewPager;

import java.util.ArrayList;
import java.util.List;

public class OrderManageActivity extends BaseActivity implements
		BackHandledInterface {
	private ArrayList<TextView> order_title_view = new ArrayList<TextView>();// 快捷bar集合
	private int currentFragmentIndex;// 当前Fragment的index
	/**
	 * Screen width divided by six, the width of each strip cell and of the indicator.
	 */
	private int item_width;// 每个tab页对应的宽度
	private LinearLayout mLinearLayout;
	private RadioButton self_tab, agent_tab;
	private HorizontalScrollView mHorizontalScrollView;// HorizontalScrollView容器布局
	private List<String> orderBand_list;
	private CustomViewPager viewpager;// 页卡切换
	private List<Fragment> list;
	private OrderManageFragment fragment;
	private MyFragmentPagerAdapter fragmentPagerAdapter;
	private Bundle data;
	private LayoutInflater inflater;
	private SharedPreferences sp;
	private String token;
	private boolean isEnd;
	private RadioGroup RG_title;// 顶部控件布局
	private BackHandledFragment mBackHandedFragment;
	private int mScreenWidth;
	private MyApp myApp;
	private String content_id, merchant_id;
	private TextView huiyuanorder;
	private boolean isBuyerOrder;
	private boolean isToday;
	private int order_type;
	/**
	 * Indicator x offsets in pixels, used as TranslateAnimation start and end points while pages
	 * scroll.
	 */
	private int beginPosition, endPosition;

	private ImageView mImageView;
	private Boolean ispopu = false;
	private int index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ordermanager);
		inflater = LayoutInflater.from(this);
		myApp = (MyApp) getApplicationContext();
		sp = myApp.getMustElement();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		isToday = getIntent().getBooleanExtra("isToday", false);
		// Defaults to 2 when the extra is absent; only the value 3 marks the screen as a buyer
		// order list.
		order_type = getIntent().getIntExtra("order_type", 2);
		if (order_type == 3) {
			isBuyerOrder = true;
		}

		// initData must run first, since initNav and the adapter's count both read orderBand_list.
		initData();
		initView();
	}

	private void initData() {
		content_id = getIntent().getStringExtra("content_id");
		orderBand_list = new ArrayList<String>();
		orderBand_list.add("全部");
		orderBand_list.add("待付款");
		orderBand_list.add("待发货");
		orderBand_list.add("已发货");
		orderBand_list.add("已完成");
		orderBand_list.add("售后");
	}

	private void initView() {
		View left_RL = findViewById(R.id.left_RL);
		left_RL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				OrderManageActivity.this.finish();
			}
		});
		RG_title = (RadioGroup) findViewById(R.id.RG_title);
		huiyuanorder = (TextView) findViewById(R.id.huiyuanorder);
		agent_tab = (RadioButton) findViewById(R.id.agent_tab);
		self_tab = (RadioButton) findViewById(R.id.self_tab);
		// 判断是买家订单还是商家订单
		if (isBuyerOrder == true)// 买家订单
		{
			RG_title.setVisibility(View.GONE);
			huiyuanorder.setVisibility(View.VISIBLE);
		} else// 商家订单
		{
			RG_title.setVisibility(View.VISIBLE);
			huiyuanorder.setVisibility(View.GONE);
		}
		agent_tab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// order_type only reaches fragments the adapter creates afterwards, because
				// getItem reads it at creation. mBackHandedFragment must already be registered, or
				// this throws.
				order_type = 2;
				mBackHandedFragment.onFirstFragment();
			}
		});
		self_tab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				order_type = 1;
				mBackHandedFragment.onSecondFragment();
			}

		});
		DisplayMetrics dm = new DisplayMetrics();
		// 调用Activity的getWindowManager()
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;

		mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.hsv_view);
		mLinearLayout = (LinearLayout) findViewById(R.id.hsv_content);
		mImageView = (ImageView) findViewById(R.id.img1);
		// Integer division happens before the 0.5 is added, so the result is truncated. For
		// example, 1082 px gives 180, then 180.5, then 180.
		item_width = (int) (mScreenWidth / 6 + 0.5f);
		mImageView.getLayoutParams().width = item_width;
		viewpager = (CustomViewPager) findViewById(R.id.viewpager);
		// initNav must come before initTitleViewPager, which colors order_title_view.get(0).
		initNav();
		initTitleViewPager();

	}

	// 初始化快捷bar
	private void initNav() {
		for (int i = 0; i < orderBand_list.size(); i++) {

			// 导航条目布局
			View itemView = getLayoutInflater().inflate(
					R.layout.order_textview, null);
			TextView title_TV = (TextView) itemView
					.findViewById(R.id.title_TV);
			title_TV.setText(orderBand_list.get(i));
			order_title_view.add(title_TV);

			// 把Item添加到HorizontalScrollView容器中
			RelativeLayout layout = new RelativeLayout(this);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);

			layout.addView(itemView, params);
			// Each cell is exactly item_width wide, so the indicator offset item_width * position
			// lines up under tab position. The height is 45dp converted to pixels.
			mLinearLayout.addView(layout, (int) (mScreenWidth / 6 + 0.5f),
					DbTOPxUtil.dip2px(this, 45));
			// 快捷bar单击监听
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

						// The tag is read at click time, so setting it after the listener is
						// attached still works.
						index = (Integer) v.getTag();
						// The last label (售后, index 5) opens RefundsActivity instead of paging, so
						// a tap never moves the pager to page 5. The type sent comes from the
						// agent_tab checked state, not from order_type.
						if (index == order_title_view.size()-1) {
							Intent intent = new Intent(
									OrderManageActivity.this,
									RefundsActivity.class);
							if(agent_tab.isChecked())
							{
								
								intent.putExtra("order_type", 2);//点击代理商
							}else
							{
								intent.putExtra("order_type", 1);//点击零售
							}
							intent.putExtra("isBuyerOrder", isBuyerOrder);
							startActivity(intent);
						} else {
							viewpager.setCurrentItem((Integer) v.getTag());
						}

				}
			});

			layout.setTag(i);
		}
	}

	// 初始化ViewPager
	private void initTitleViewPager() {
		fragmentPagerAdapter = new MyFragmentPagerAdapter(
				getSupportFragmentManager());
		viewpager.setAdapter(fragmentPagerAdapter);
		viewpager.setOnPageChangeListener(new MyOnPageChangeListener());
		viewpager.setCurrentItem(0);
		// Later label colors are set in onPageSelected; the first label is colored here for the
		// starting page.
		order_title_view.get(0).setTextColor(getResources().getColor(R.color.red));
	}

	// Fragment 适配器
	private class MyFragmentPagerAdapter extends FragmentPagerAdapter {
		private Bundle data;

		public MyFragmentPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);

		}

		@Override
		public Fragment getItem(int position) {
			// Each call builds a new fragment whose arguments capture the position and the current
			// isToday, order_type and isBuyerOrder values.
			data = new Bundle();
			// The position is stored as a serializable Integer under the key title.
			data.putSerializable("title", position);
			data.putBoolean("isToday", isToday);
			data.putInt("order_type", order_type);
			data.putBoolean("isBuyerOrder", isBuyerOrder);
			fragment = new OrderManageFragment();
			fragment.setArguments(data);
			return fragment;
		}

		@Override
		public int getCount() {
			// Six pages, matching the six labels, including the refunds label.
			return orderBand_list.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {

			return super.getPageTitle(position);
		}

	}

	/**
	 * 
	 * 监听
	 * 
	 * */
	public class MyOnPageChangeListener implements LazyViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			// With zero duration this jumps the indicator from its last tracked offset to the
			// selected cell. For example, position 2 with a width of 180 lands at 360.
			Animation animation = new TranslateAnimation(endPosition, item_width
					* position, 0, 0);
			beginPosition = item_width * position;

			currentFragmentIndex = position;
			if (animation != null) {
				animation.setFillAfter(true);// true:图片停在动画结束位置
				animation.setDuration(0);
				mImageView.startAnimation(animation);
				// Scrolls the strip so one cell stays visible left of the selected one. Position 3
				// with a width of 180 scrolls to x 360.
				mHorizontalScrollView.smoothScrollTo((currentFragmentIndex - 1)
						* item_width, 0);

			}
			for (int i = 0; i < order_title_view.size(); i++) {
				if (i == position) {
					((TextView) order_title_view.get(i))
							.setTextColor(getResources().getColor(R.color.red));
				} else {
					((TextView) order_title_view.get(i)).setTextColor(getResources()
							.getColor(R.color.deep_grey));

				}
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			// Tracks the finger only while isEnd is false, that is, after state 1 and before state
			// 2.
			if (!isEnd) {
				// Dragging forward from the current page: with current 1, offset 0.25 and width
				// 180, the result is 180 + 45 = 225.
				if (currentFragmentIndex == position) {
					endPosition = item_width * currentFragmentIndex
							+ (int) (item_width * positionOffset);
				}
				// Dragging back toward the previous page: with current 2, position 1, offset 0.75
				// and width 180, the result is 360 - 45 = 315.
				if (currentFragmentIndex == position + 1) {
					endPosition = item_width * currentFragmentIndex
							- (int) (item_width * (1 - positionOffset));

				}

				Animation mAnimation = new TranslateAnimation(beginPosition,
						endPosition, 0, 0);
				mAnimation.setFillAfter(true);// true:图片停在动画结束位置
				mAnimation.setDuration(0);
				mImageView.startAnimation(mAnimation);
				mHorizontalScrollView.invalidate();
				// The next frame starts where this one ended, so the indicator moves continuously.
				beginPosition = endPosition;
			}
		}

		@SuppressWarnings("incomplete-switch")
		@Override
		public void onPageScrollStateChanged(int state) {
			switch (state) {
			case 1:
				// Dragging started, so onPageScrolled resumes moving the indicator.
				isEnd = false;
				break;
			case 2:

				// Finger tracking stops once settling begins. The indicator snaps to the current
				// page's cell only if the pager is still on that page; a page change has already
				// been handled by onPageSelected.
				isEnd = true;
				beginPosition = currentFragmentIndex * (item_width);
				if (viewpager.getCurrentItem() == currentFragmentIndex) {
					mImageView.clearAnimation();
					Animation animation = new TranslateAnimation(endPosition,
							item_width * currentFragmentIndex, 0, 0);
					animation.setFillAfter(true);// true:图片停在动画结束位置
					animation.setDuration(1);
					mImageView.startAnimation(animation);
					mHorizontalScrollView.invalidate();
					mLinearLayout.invalidate();
					endPosition = item_width * currentFragmentIndex;
				}
				break;
			case 0:

				break;
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return true;
	}

	@Override
	public void onBackPressed() {
		// The registered fragment may consume the back press. Otherwise a fragment back stack
		// entry is popped, and with an empty stack the activity handles it normally.
		if (mBackHandedFragment == null || !mBackHandedFragment.onBackPressed()) {
		if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
			super.onBackPressed();
			
		} else {
			getSupportFragmentManager().popBackStack();
		}
		}

	}

	@Override
	public void setSelectedFragment(BackHandledFragment selectedFragment) {
		// Fragments register themselves here, becoming the target of the tab buttons and of back
		// presses.
		this.mBackHandedFragment = selectedFragment;

	}

}
