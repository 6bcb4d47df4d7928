/*
 * Shows a supplier's goods as brand tabs over a paged list. It reads supplier and merchant ids
 * from the launching intent, then asks the network layer for the supplier's brands and adds an
 * "all" entry first. It builds one tab label and one PickGoodsFragment page for each entry. A
 * strip of fixed-width tabs with an indicator image follows the pager: the page-change listener
 * moves the indicator with zero-length translate animations and recolors the labels. The strip and
 * the pager are only set up after the brand request succeeds.
 */
package com.welvonor.eopen;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.ShopBandBean;
import com.welvonor.eopen.bean.ShopBandListBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.fragment.BackHandledFragment;
import com.welvonor.eopen.fragment.PickGoodsFragment;
import com.welvonor.eopen.myinterface.BackHandledInterface;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.view.LazyViewPager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PickGoodsActivty extends BaseActivity implements BackHandledInterface {
	private LayoutInflater inflater;
	private SharedPreferences sp;
	private TextView title_TV;
	private String token;
	private String merchant_id;
	private Boolean is_agent;
	private String supplier_id;
	private String flag_supplier_id;
	private String flag_merchant_id;
	
	private String supplier_name;
	private String flag_supplier_name;
	private Boolean is_flag;
	private ViewPager viewPager;
	private List<Fragment> views;
	
	private LazyViewPager pager;
	private FragmentPagerAdapter adapter;
	private ImageView imageView;// 动画图片
	private int offset = 0;// 动画图片偏移量
	private int currIndex = 0;// 当前页卡编号
	private int bmpW;// 动画图片宽度

	private int temp_i;
	private Bundle data;
    private PickGoodsFragment  fragment;
    // 是否滚动结束
    private boolean isEnd;
    
 // 横向滚动布局
 	private HorizontalScrollView mHorizontalScrollView;
 	private LinearLayout mLinearLayout;
 	private ImageView mImageView;
 	private int mScreenWidth;
 	private int item_width;
 	// 滚动条开始位置
 	private int beginPosition;
 	/**
 	 * Indicator x offset, in pixels, reached by the last drag frame or snap; the next animation
 	 * starts from here.
 	 */
 	private int endPosition;
 	private int currentFragmentIndex;//当前的页面select  fragment
 	private MyFragmentPagerAdapter fragmentPagerAdapter;
 	/**
 	 * Index in title_list equals the page index and the index in title_view, so labels can be
 	 * looked up by pager position.
 	 */
 	private ArrayList<ShopBandBean> title_list=new ArrayList<ShopBandBean>();
 	private ArrayList<TextView> title_view=new ArrayList<TextView>();
 	private ShopBandListBean shopBandListBean;
 	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pickgoods);
		getLayoutInflater();
		inflater = LayoutInflater.from(this);
		MyApp myApp = (MyApp) getApplicationContext();
		sp = myApp.getMustElement();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();

		// 获取数据
		is_agent=getIntent().getBooleanExtra("is_agent", false);
		is_flag=getIntent().getBooleanExtra("is_flag", false);
		supplier_name = getIntent().getStringExtra("supplier_name");
		supplier_id = getIntent().getStringExtra("supplier_id");// 供应商的id
		flag_supplier_id =getIntent().getStringExtra("flag_supplier_id");
		flag_merchant_id=getIntent().getStringExtra("flag_merchant_id");
		flag_supplier_name=getIntent().getStringExtra("flag_supplier_name");
		// When is_flag is set, the flag_ extras replace supplier id, name and also the merchant id
		// taken from MyApp, so the title, the brand request and every fragment use them.
		if(is_flag){
			supplier_id=flag_supplier_id;
			merchant_id=flag_merchant_id;
			supplier_name=flag_supplier_name;
		}
		
		initView();
		getTitleData();
	}

	private void initView() {
		TextView top_tittle = (TextView) findViewById(R.id.top_tittle);
		TextView right_text = (TextView) findViewById(R.id.right_text);
		View left_RL = findViewById(R.id.left_RL);
		right_text.setText("编辑");
		top_tittle.setText(supplier_name);
		
		left_RL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	private void getTitleData(){
		MyNet.Inst().getSupplierBrand(this, token, merchant_id, supplier_id, new ApiCallback() {

			@Override
			public void onDataSuccess(JSONObject data) {
				// The "data" string is parsed into ShopBandBean objects, and an entry with id "0"
				// named "全部" is put at index 0. Page 0 is then the all-brands page and server
				// brand k becomes page k+1. A label is made for each entry in the same order. Any
				// exception is swallowed, and data or network errors do nothing, so a failed
				// request leaves no tabs and no pager adapter.
				try {
					title_list.clear();
					
					title_list=(ArrayList<ShopBandBean>) JSON.parseArray(data.getString("data"), ShopBandBean.class);
					title_list.add(0,new ShopBandBean("0","全部"));
					title_view.clear();
					for(int i=0;i<title_list.size();i++){
						TextView title_TV=new TextView(PickGoodsActivty.this);
						title_TV.setText(title_list.get(i).getBrand_name());
						title_view.add(title_TV);
					}
					initData();
				}catch(Exception e){ }
			}

			@Override
			public void onDataError(JSONObject data) { }

			@Override
			public void onNetError(String data) {

			}
		});
	}
	
	private void initData() { 
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;// 获取分辨率宽度
		mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.hsv_view);
		mLinearLayout =  (LinearLayout) findViewById(R.id.hsv_content);
		mImageView =(ImageView) findViewById(R.id.img1);
		// 动画图片宽度为mScreenWidth的1/5
		item_width= (int) (mScreenWidth / 5.0 + 0.5);
		mImageView.getLayoutParams().width = item_width;
		pager = (LazyViewPager) findViewById(R.id.pager);
		initNav();
		//初始化pager
		initTitleViewPager();
		
	}


	private void initNav() {
		// 横向伸缩布局添加内容
		for (int i = 0; i < title_list.size(); i++) {
			RelativeLayout layout = new RelativeLayout(this);
			TextView view = title_view.get(i);

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			layout.addView(view, params);
			// The cell width here uses integer division before adding 0.5f, so it truncates: 1083
			// px gives 216. The height is a fixed 50 px.
			mLinearLayout.addView(layout, (int) (mScreenWidth / 5 + 0.5f), 50);
			// 点击事件
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					pager.setCurrentItem((Integer) arg0.getTag());
				}
			});
			// The tab index stored as the tag is read back by the click listener to select the
			// matching page.
			layout.setTag(i);
		}
	}

	/**
	 * 初始化viewpager
	 */
	private void initTitleViewPager() {
		
		fragmentPagerAdapter=new MyFragmentPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(fragmentPagerAdapter);
		pager.setOnPageChangeListener(new MyOnPageChangeListener());
		pager.setCurrentItem(0);	
		// Marks the first label, the all page, as selected from the start.
		title_view.get(0).setTextColor(getResources().getColor(R.color.red));

	
	}

	/**
	 * beginPosition and endPosition are indicator x offsets and currentFragmentIndex is the
	 * selected page. isEnd stops drag tracking once the pager is settling.
	 */
	public class MyOnPageChangeListener implements LazyViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {

			// A zero-duration, fill-after animation jumps the indicator from where dragging left
			// it to item_width * position: page 3 with 216 px tabs gives 648. The strip then
			// scrolls so the tab before the selected one sits at its left edge.
			Animation mAnimation = new TranslateAnimation(endPosition, item_width * position, 0, 0);
			beginPosition = item_width * position;
			currentFragmentIndex = position;
			if (mAnimation != null) {
				mAnimation.setFillAfter(true);
				mAnimation.setDuration(0);
				mImageView.startAnimation(mAnimation);
				mHorizontalScrollView.smoothScrollTo((currentFragmentIndex - 1) * ( item_width), 0);
			}
			/** 设置字体颜色 */
			for (int i = 0; i < title_view.size(); i++) {
				if (i == position) {
					title_view.get(i).setTextColor(getResources().getColor(R.color.red));
				} else {
					title_view.get(i).setTextColor(getResources().getColor(R.color.deep_grey));
				}
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if (isEnd) {
			} else {
				// Swiping forward, position equals the current page and the offset grows from 0,
				// so the indicator moves right of its tab. Swiping back, position is one less and
				// the offset falls from 1. Example: current page 2, 216 px tabs, offset 0.75 gives
				// 432 - 54 = 378.
				if (currentFragmentIndex == position) {
					endPosition = item_width * currentFragmentIndex + (int) (item_width * positionOffset);
				}
				if (currentFragmentIndex == position + 1) {
					endPosition = item_width * currentFragmentIndex - (int) (item_width * (1 - positionOffset));
				}

				Animation mAnimation = new TranslateAnimation(beginPosition, endPosition, 0, 0);
				mAnimation.setFillAfter(true);
				mAnimation.setDuration(0);
				mImageView.startAnimation(mAnimation);
				mHorizontalScrollView.invalidate();
				// Each frame animates from the previous frame's end point, so beginPosition must
				// advance here.
				beginPosition = endPosition;
				// During a swipe, position is the left-hand page of the two in view, so that label
				// turns red even while dragging toward the next page.
				for (int i = 0; i < title_view.size(); i++) {
					if (i == position) {
						title_view.get(i).setTextColor(getResources().getColor(R.color.red));
					} else {
						title_view.get(i).setTextColor(getResources().getColor(R.color.deep_grey));
					}
				}
			}

		}

		@Override
		public void onPageScrollStateChanged(int state) {

			if (state == ViewPager.SCROLL_STATE_DRAGGING) {
				// 开始拖拽
				isEnd = false;
			} else if (state == ViewPager.SCROLL_STATE_SETTLING) {
				// 紧接着手势DRAGGING的操作
				isEnd = true;
				// When settling, drag updates stop and beginPosition is reset to the selected tab.
				// If the pager's item still equals currentFragmentIndex, the indicator snaps from
				// the last drag point back to that tab in 1 ms. endPosition is set to match, so
				// the next drag starts from there.
				beginPosition = currentFragmentIndex * item_width;
				// 当前页面index与pager的index一样
				if (pager.getCurrentItem() == currentFragmentIndex) {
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

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		return true;
	}

	@Override
	public void setSelectedFragment(BackHandledFragment selectedFragment) {
		
	}
	private class MyFragmentPagerAdapter extends FragmentPagerAdapter{
		private Bundle data;
		
		public MyFragmentPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}
		
		/**
		 * FragmentPagerAdapter calls this only when it holds no fragment for the position yet.
		 * Each call builds a new PickGoodsFragment whose arguments hold this page's brand bean,
		 * the supplier and merchant ids and is_agent. The outer fragment field keeps the last one
		 * built, which need not be the page on screen.
		 */
		@Override
		public Fragment getItem(int position) {
			data=new Bundle();
			data.putSerializable("title",(Serializable) title_list.get(position));
			data.putString("supplier_id",supplier_id);
			data.putString("merchant_id", merchant_id);
			data.putBoolean("is_agent", is_agent);
			fragment =new PickGoodsFragment();
			fragment.setArguments(data);
			return fragment;
		}

		@Override
		public int getCount() {
			
			// One page for the all entry plus one per brand returned.
			return title_list.size();
		}
		@Override
		public CharSequence getPageTitle(int position) {
			return super.getPageTitle(position);
		}
		
	}
	
}
