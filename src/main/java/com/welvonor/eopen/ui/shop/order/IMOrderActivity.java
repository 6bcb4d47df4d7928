/*
 * Shows an order screen with five tabs: a row of tab titles in a horizontal scroll strip with an
 * indicator bar under it, above a pager with one IMOrderFragment per tab. onCreate fills the title
 * list first, then builds the strip and the pager from it, so tab index and page index match.
 * Tapping a title pages the pager. Paging and dragging move the indicator and recolor the titles
 * through the page-change listener. The listener carries the indicator's position between
 * callbacks in the shared fields beginPosition, endPosition, currentFragmentIndex and isEnd.
 */
package com.welvonor.eopen.ui.shop.order;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.fragment.IMOrderFragment;
import com.welvonor.eopen.utils.DbTOPxUtil;
import com.welvonor.eopen.view.CustomViewPager;
import com.welvonor.eopen.view.LazyViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯订单
 */
public class IMOrderActivity extends BaseActivity{
	private CustomViewPager cvp_imorder;
	
	/**
	 * Index of the page last reported selected; the indicator rests at this times item_width.
	 */
	private int currentFragmentIndex;
	private int item_width,mScreenWidth;
	/**
	 * True while the pager settles, so drag updates stop moving the indicator; a new drag clears
	 * it.
	 */
	private boolean isEnd;
	/**
	 * Indicator x offsets in pixels: beginPosition is where the last animation left the bar,
	 * endPosition is where the latest drag step ends.
	 */
	private int endPosition,beginPosition;
	
	private HorizontalScrollView hsv_imorder;
	private LinearLayout llyt_imorder_hsv;
	private ImageView iv_imorder_hsv;
	/**
	 * Titles in tab order; onPageSelected colors entry i for page i.
	 */
	private ArrayList<TextView> order_title_view=new ArrayList<TextView>();
	private List<String> orderBand_list;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imorder);
		// initData must run first, because initNav and the adapter's getCount read orderBand_list.
		initData();
		initView();
	}

	private void initData(){
		orderBand_list=new ArrayList<String>();
		orderBand_list.add("全部");
		orderBand_list.add("待付款");
		orderBand_list.add("待发货");
		orderBand_list.add("已发货");
		orderBand_list.add("已完成");
	}
	
	private void initView(){
		//标题
		View rlyt_imorder_left=findViewById(R.id.rlyt_imorder_left);
		rlyt_imorder_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//HorizontalScrollView
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		hsv_imorder=(HorizontalScrollView) findViewById(R.id.hsv_imorder);
		llyt_imorder_hsv=(LinearLayout) findViewById(R.id.llyt_imorder_hsv);
		iv_imorder_hsv=(ImageView) findViewById(R.id.iv_imorder_hsv);
		//下标线宽度
		item_width=(int) (mScreenWidth / 6 + 0.5f);
		iv_imorder_hsv.getLayoutParams().width = item_width;
		//viewpager	
		cvp_imorder=(CustomViewPager)findViewById(R.id.cvp_imorder);
		
		// initTitleViewPager reads order_title_view.get(0), so initNav must fill that list first.
		initNav();
		initTitleViewPager();
	}
	
	/**
	 * 个人订单标题填充
	 */
	private void initNav(){
		for (int i = 0; i < orderBand_list.size(); i++) {
			// 动态创建一个布局文件的View层次结构
			View itemView=getLayoutInflater().inflate(R.layout.order_textview, null);
			final TextView title_TV=(TextView) itemView.findViewById(R.id.title_TV);
			title_TV.setTextSize(12);
			title_TV.setText(orderBand_list.get(i));
			order_title_view.add(title_TV);
			RelativeLayout layout=new RelativeLayout(this);
			RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			layout.addView(itemView,params);
			// Each cell uses the same width formula as item_width, so tab i starts at i *
			// item_width, right over the indicator's offset.
			llyt_imorder_hsv.addView(layout,(int) (mScreenWidth / 6 + 0.5f),DbTOPxUtil.dip2px(this, 45));
			
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cvp_imorder.setCurrentItem((Integer)v.getTag());
				}
			});
			layout.setTag(i);
		}
	}
	
	private void initTitleViewPager(){
		MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
		cvp_imorder.setAdapter(adapter);
		cvp_imorder.setOnPageChangeListener(new MyOnPageChangeListener());
		cvp_imorder.setCurrentItem(0);
		// The first title is colored here directly, so it shows as selected before any page-change
		// callback.
		order_title_view.get(0).setTextColor(getResources().getColor(R.color.red));
	}

	public class MyOnPageChangeListener implements LazyViewPager.OnPageChangeListener {

		/**
		 * Moves the bar from where the last drag ended to position * item_width with a zero-length
		 * animation that is kept after it ends. It then scrolls the strip so the tab left of the
		 * selected one sits at the edge: position 3 with width 180 scrolls to 360.
		 */
		public void onPageSelected(final int position) {
			// 动画效果
			Animation animation = new TranslateAnimation(endPosition, item_width * position, 0, 0);
			beginPosition = item_width * position;
			currentFragmentIndex = position;
			if (animation != null) {
				animation.setFillAfter(true);
				animation.setDuration(0);
				iv_imorder_hsv.startAnimation(animation);
				hsv_imorder.smoothScrollTo((currentFragmentIndex - 1) * item_width, 0);
			}
			
			// 导航图标改变
			for (int i = 0; i < order_title_view.size(); i++) {
				if(i==position){
					order_title_view.get(i).setTextColor(getResources().getColor(R.color.red));
				}else{
					order_title_view.get(i).setTextColor(getResources().getColor(R.color.deep_grey));
				}
			}
		}

		/**
		 * Follows the drag. Going forward from page 2 at offset 0.25 with width 180 gives 360 + 45
		 * = 405. Going back reports position 1 at offset 0.75, which gives 360 - 135 = 225. Each
		 * step starts from beginPosition and then becomes the next start.
		 */
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if (!isEnd) {
				if (currentFragmentIndex == position) {
					endPosition = item_width * (currentFragmentIndex) + (int) (item_width * positionOffset);
				}
				if (currentFragmentIndex == position + 1) {
					endPosition = item_width * (currentFragmentIndex) - (int) (item_width * (1 - positionOffset));
				}
				Animation mAnimation = new TranslateAnimation(beginPosition, endPosition, 0, 0);
				mAnimation.setFillAfter(true);
				mAnimation.setDuration(0);
				iv_imorder_hsv.startAnimation(mAnimation);
				hsv_imorder.invalidate();
				beginPosition = endPosition;
			}
		}
		
		/**
		 * State 1 turns drag tracking on. State 2 turns it off, and if the pager stayed on the
		 * same page, moves the bar back to that page's slot.
		 */
		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == 1) {
				isEnd = false;
			} else if (state == 2) {
				isEnd = true;
				beginPosition = currentFragmentIndex * item_width;
				if (cvp_imorder.getCurrentItem() == currentFragmentIndex) {
					iv_imorder_hsv.clearAnimation();
					Animation mAnimation = new TranslateAnimation(endPosition, currentFragmentIndex * item_width, 0, 0);
					mAnimation.setFillAfter(true);
					mAnimation.setDuration(1);
					iv_imorder_hsv.startAnimation(mAnimation);
					hsv_imorder.invalidate();
					llyt_imorder_hsv.invalidate();
					endPosition = currentFragmentIndex * item_width;
				}
			}
		}
	}
	
	private class MyFragmentPagerAdapter extends FragmentPagerAdapter{
		private Bundle data;
		
		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * FragmentPagerAdapter calls this only for pages its FragmentManager does not hold yet;
		 * each new page gets its index under "title".
		 */
		@Override
		public Fragment getItem(int position) {
			data=new Bundle();
			data.putSerializable("title", position);
			
			IMOrderFragment imOrderFragment=new IMOrderFragment();
			imOrderFragment.setArguments(data);			
			return imOrderFragment;
		}

		@Override
		public int getCount() {
			return orderBand_list.size();
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			return super.getPageTitle(position);
		}	
	}
}
