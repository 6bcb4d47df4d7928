/*
 * Lists orders in six status tabs over a pager of OrderManageFragment pages, with a title strip,
 * indicator and page listener that work as in the other order screen. The static order_type comes
 * from the launching intent and is handed to each new page. A value of 3 turns on buyer mode,
 * which hides the agent/self radio tabs and the buyer-order banner. The radio tabs change
 * order_type and tell every fragment the manager holds to reload. The last title tab opens a
 * separate screen instead of paging. A back press goes first to the fragment registered through
 * setSelectedFragment.
 */
package com.welvonor.eopen.ui.shop.order;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.DisplayMetrics;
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

import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.callback.AlertCallback;
import com.welvonor.eopen.fragment.BackHandledFragment;
import com.welvonor.eopen.fragment.OrderManageFragment;
import com.welvonor.eopen.myinterface.BackHandledInterface;
import com.welvonor.eopen.utils.DbTOPxUtil;
import com.welvonor.eopen.view.CustomViewPager;
import com.welvonor.eopen.view.LazyViewPager;

import java.util.ArrayList;
import java.util.List;

public class OrderManageActivity extends BaseActivity implements BackHandledInterface {
	private HorizontalScrollView mHorizontalScrollView;
	private LinearLayout mLinearLayout;
	private ImageView mImageView;
	private int currentFragmentIndex;
	private int item_width,mScreenWidth;
	private boolean isEnd;
	private int endPosition,beginPosition;
    private CustomViewPager viewpager;
    private ArrayList<TextView> order_title_view=new ArrayList<TextView>();
    /**
     * Set in getItem, so it holds the page created most recently, which is not necessarily the one
     * on screen.
     */
    private OrderManageFragment fragment;
    private MyFragmentPagerAdapter fragmentPagerAdapter;
    //是否选中那一条
    public static List<Boolean> filter_list;
    private List<String> orderBand_list;
	/**
	 * Static, so it is shared by every instance of this screen and by setSecondFragment; each
	 * onCreate overwrites it from the intent, with 2 as the default.
	 */
	private static int order_type;//1：直发，2：代销，3：补货订单
	private boolean isToday;
	/**
	 * Tag of the title tab tapped last.
	 */
	private int index;
	private boolean isBuyerOrder;
	//Tab
	private RadioGroup RG_title;
	private RadioButton agent_tab,self_tab;
	private TextView huiyuanorder;
	/**
	 * Static; holds whichever fragment last called setSelectedFragment, until the activity that
	 * owns that fragment is destroyed.
	 */
	public static BackHandledFragment mBackHandedFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ordermanager);
		isToday=getIntent().getBooleanExtra("isToday", false);
		order_type = getIntent().getIntExtra("order_type", 2);
		// Only type 3 turns on buyer mode. initView, the last tab's click and each new page's
		// arguments all read isBuyerOrder.
		if(order_type == 3){
			isBuyerOrder = true; 
		}
		// initData must run first, because initNav and getCount read orderBand_list.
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
		orderBand_list.add("售后");
		//是否选中那一条
		filter_list=new ArrayList<Boolean>();
		filter_list.add(true);
		filter_list.add(false);
		filter_list.add(false);
	}
	
	private void initView(){
    	//标题
    	View left_RL=findViewById(R.id.left_RL);
    	left_RL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    	RG_title=(RadioGroup)findViewById(R.id.RG_title);
    	huiyuanorder = (TextView) findViewById(R.id.huiyuanorder);
    	agent_tab=(RadioButton) findViewById(R.id.agent_tab);
		self_tab=(RadioButton) findViewById(R.id.self_tab);
		// Buyer mode shows a plain heading in place of the radio tabs, so order_type cannot be
		// changed there.
		if(isBuyerOrder){
			RG_title.setVisibility(View.GONE);
			huiyuanorder.setVisibility(View.VISIBLE);
		}else{
			RG_title.setVisibility(View.VISIBLE);
			huiyuanorder.setVisibility(View.GONE);
		}
		agent_tab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The type is written before the reload, so pages that getItem creates later also
				// receive it. Every fragment the manager holds is cast to BackHandledFragment, so
				// each one must be of that type.
				order_type = 2;
				// every page that exists reloads, not only the one that started last
				for (Fragment f : getSupportFragmentManager().getFragments()) {
					((BackHandledFragment) f).onFirstFragment();
				}
			}
		});
		self_tab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Works like the agent tab, but with type 1 and onSecondFragment.
				order_type = 1;
				for (Fragment f : getSupportFragmentManager().getFragments()) {
					((BackHandledFragment) f).onSecondFragment();
				}
			}
		});
    	//HorizontalScrollView
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.hsv_view);
		mLinearLayout = (LinearLayout) findViewById(R.id.hsv_content);
		mImageView = (ImageView) findViewById(R.id.img1);
		// Six tabs of this width fill about the whole screen: 6 × 180 = 1080 on a 1080-pixel
		// screen.
		item_width = (int) (mScreenWidth / 6 + 0.5f);//下标线宽度
		mImageView.getLayoutParams().width = item_width;
		//viewpager
		viewpager=(CustomViewPager)findViewById(R.id.viewpager);
		final RelativeLayout rlyt_order_manage_buyerorder = (RelativeLayout) findViewById(R.id.rlyt_order_manage_buyerorder);
		TextView tv_order_manage_buyerorder = (TextView) findViewById(R.id.tv_order_manage_buyerorder);
		ImageView iv_order_manage = (ImageView) findViewById(R.id.iv_order_manage);
		tv_order_manage_buyerorder.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);  
		tv_order_manage_buyerorder.getPaint().setAntiAlias(true);
		// The banner linking to buyer orders is hidden in buyer mode and once MyApp's buy-order
		// flag is set; in every other case it is shown.
		if(this.isBuyerOrder){
			rlyt_order_manage_buyerorder.setVisibility(View.GONE);
		}else{
			if(MyApp.getInstance().getBuyOrder()){
				rlyt_order_manage_buyerorder.setVisibility(View.GONE);
			}else{
				rlyt_order_manage_buyerorder.setVisibility(View.VISIBLE);
			}
		}
		tv_order_manage_buyerorder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts a new instance in buyer mode and finishes this one, so Back from there
				// does not come back here.
				Intent intent = new Intent(OrderManageActivity.this,OrderManageActivity.class);
				intent.putExtra("order_type", 3);
				startActivity(intent);
				finish();
			}
		});
		iv_order_manage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertHelper.create2BTAlert(OrderManageActivity.this, "下次不再显示？", "是", "否", new AlertCallback() {

					@Override
					public void onConfirm(String data) {
						// Writes "Buy_Order" as true through the editor from
						// MyApp.getMustElement(), then hides the banner at once; Cancel leaves
						// both unchanged.
						MyApp.getInstance().getMustElement().edit().putBoolean("Buy_Order", true).commit();
						rlyt_order_manage_buyerorder.setVisibility(View.GONE);
					}
					
					@Override
					public void onCancel() {
						
					}
				});
			}
		});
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
			TextView title_TV=(TextView) itemView.findViewById(R.id.title_TV);
			title_TV.setTextSize(12);
			title_TV.setText(orderBand_list.get(i));
			order_title_view.add(title_TV);
			RelativeLayout layout=new RelativeLayout(this);
			RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			layout.addView(itemView,params);
			// Each cell uses the same width as item_width, so tab i starts at i * item_width,
			// right over the indicator.
			mLinearLayout.addView(layout,(int) (mScreenWidth / 6 + 0.5f),DbTOPxUtil.dip2px(this, 45));
			
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					index = (Integer)v.getTag();
					// The last tab does not page. In buyer mode it opens AfterSaleActivity.
					// Otherwise it opens RefundsActivity with order_type 1 when agent_tab is
					// checked and 2 when it is not.
					if(index == order_title_view.size()-1){
						Intent intent;
						if(isBuyerOrder){//买家
							intent = new Intent(OrderManageActivity.this, AfterSaleActivity.class);
						}else{
							intent = new Intent(OrderManageActivity.this, RefundsActivity.class);
							if(agent_tab.isChecked()){
								intent.putExtra("order_type", 1);
							}else{
								intent.putExtra("order_type", 2);
							}
						}
						startActivity(intent);
					}else{
						viewpager.setCurrentItem((Integer)v.getTag());
					}
				}
			});
			layout.setTag(i);
		}
	}
	
	private void initTitleViewPager(){
		fragmentPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
		viewpager.setAdapter(fragmentPagerAdapter);
		viewpager.setOnPageChangeListener(new MyOnPageChangeListener());
		viewpager.setCurrentItem(0);
		// The first title is colored here directly, so it shows as selected before any page-change
		// callback.
		order_title_view.get(0).setTextColor(getResources().getColor(R.color.red));
	}
	
	public class MyOnPageChangeListener implements LazyViewPager.OnPageChangeListener{
		
		/**
		 * Moves the bar to position * item_width at once, scrolls the strip so the previous tab is
		 * at the edge, and colors only the selected title red.
		 */
		public void onPageSelected(final int position) {
			// 动画效果
			Animation animation = new TranslateAnimation(endPosition, item_width * position, 0, 0);
			beginPosition = item_width * position;
			currentFragmentIndex = position;
			if (animation != null) {
				animation.setFillAfter(true);
				animation.setDuration(0);
				mImageView.startAnimation(animation);
				mHorizontalScrollView.smoothScrollTo((currentFragmentIndex - 1) * item_width, 0);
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
		 * Follows the drag: forward from page 1 at offset 0.5 with width 180, the bar ends at 180
		 * + 90 = 270, and that end becomes the next step's start.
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
				mImageView.startAnimation(mAnimation);
				mHorizontalScrollView.invalidate();
				beginPosition = endPosition;
			}
		}

		/**
		 * State 1 turns tracking on. State 2 turns it off, and if the page did not change, moves
		 * the bar back to its slot.
		 */
		public void onPageScrollStateChanged(int state) {
			if (state == 1) {
				isEnd = false;
			} else if (state == 2) {
				isEnd = true;
				beginPosition = currentFragmentIndex * item_width;
				if (viewpager.getCurrentItem() == currentFragmentIndex) {
					mImageView.clearAnimation();
					Animation mAnimation = new TranslateAnimation(endPosition, currentFragmentIndex * item_width, 0, 0);
					mAnimation.setFillAfter(true);
					mAnimation.setDuration(1);
					mImageView.startAnimation(mAnimation);
					mHorizontalScrollView.invalidate();
					mLinearLayout.invalidate();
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
		 * Each new page gets its index, isToday, the current static order_type and isBuyerOrder.
		 * Pages the FragmentManager already holds keep the arguments they were created with.
		 */
		@Override
		public Fragment getItem(int position) {
			data=new Bundle();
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
			return orderBand_list.size();
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			return super.getPageTitle(position);
		}
	}
	
	/**
	 * Returns true without adding any items.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * The registered fragment handles Back first. Only when no fragment is set, or it returns
	 * false, does the activity pop its fragment back stack, or take the default action when that
	 * stack is empty.
	 */
	@Override
    public void onBackPressed() {
        if (mBackHandedFragment == null || !mBackHandedFragment.onBackPressed()) {
            if(getSupportFragmentManager().getBackStackEntryCount() == 0) {
                super.onBackPressed();
            } else {
                getSupportFragmentManager().popBackStack();
            }
        }
    }

    /**
     * Overwrites the static field, whichever activity set it last.
     */
    @Override
    public void setSelectedFragment(BackHandledFragment selectedFragment) {
        mBackHandedFragment = selectedFragment;
    }

    @Override
    protected void onDestroy() {
        // The field is cleared only when the fragment belongs to this instance. The buyer-order
        // link starts a new instance before finishing this one, so the new instance's fragment may
        // already be registered when this onDestroy runs.
        if (mBackHandedFragment != null && mBackHandedFragment.getActivity() == this) {
            mBackHandedFragment = null;
        }
        super.onDestroy();
    }
    
    /**
     * Changes only the static type; open pages are not told, but pages that getItem creates later
     * receive 1.
     */
    public static void setSecondFragment(){
    	order_type = 1;
    }
}
