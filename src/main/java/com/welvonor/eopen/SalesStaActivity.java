/*
 * Shows a three-page pager of SaleFragment pages, each told its own page index through the "title"
 * argument, with the pager opening on page 1. Before the views are built, onCreate stores
 * "data_type" = "2" in the preferences object that MyApp supplies. The pager and the three radio
 * buttons are kept in step: selecting a page checks its button, and clicking a button moves the
 * pager to that page (yestoday 0, today 1, month 2).
 */
package com.welvonor.eopen;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.fragment.SaleFragment;
import com.welvonor.eopen.view.LazyViewPager;

/**
 * @des :销售统计
 */
public class SalesStaActivity extends BaseActivity{

	private LazyViewPager viewpager;
	private Bundle data;
	private SaleFragment fragment;
	private LayoutInflater inflater;
	private RelativeLayout left_RL;
	private RelativeLayout layout_classify;// 进入分类的按钮
	private TextView top_tittle;
	private View title_RL;// 顶部背景层
	private RadioButton today;// 今天
	private RadioButton yestoday;// 昨天
	private Button data_classify_BT;// 数据分类
	private Boolean ispopu = false;// 分类选项卡展示标识
	private RadioButton month;// 本月
	PopupWindow popupWindow;
	private MyApp myApp;
	private SharedPreferences sp ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sale);
		inflater = LayoutInflater.from(this);
		myApp = (MyApp) getApplicationContext();
		sp = myApp.getMustElement();
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("data_type", "2");
		// commit() writes synchronously, so the value is already stored when initView creates the
		// adapter and its fragments.
		edit.commit();
		initView();
	}

	private void initView() {
	
		View left_RL = findViewById(R.id.left_RL);
		left_RL.setOnClickListener(left);
		layout_classify = (RelativeLayout) findViewById(R.id.layout_classify);
		data_classify_BT = (Button) findViewById(R.id.data_classify_BT);
		title_RL = findViewById(R.id.title_RL);
		data_classify_BT.setSelected(ispopu);

		today = (RadioButton) findViewById(R.id.today);
		yestoday = (RadioButton) findViewById(R.id.yestoday);

		month = (RadioButton) findViewById(R.id.month);

		viewpager = (LazyViewPager) findViewById(R.id.salesviewpager);
		MyAdapter adapter = new MyAdapter(getSupportFragmentManager());
		viewpager.setAdapter(adapter);
		// 选择今天
		viewpager.setCurrentItem(1);
		// The listener is attached only after setCurrentItem(1), so the first move to page 1 does
		// not check any radio button from code.
		viewpager.setOnPageChangeListener(new LazyViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Page positions map to buttons as 0 yestoday, 1 today, 2 month, matching the
				// indexes the click listeners below pass to setCurrentItem.
				switch (position) {
				case 0:
					yestoday.setChecked(true);
					break;
				case 1:
					today.setChecked(true);

					break;
				case 2:
					month.setChecked(true);
					break;

				default:
					break;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		yestoday.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				viewpager.setCurrentItem(0);
			}
		});

		today.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				viewpager.setCurrentItem(1);
			}
		});
		month.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				viewpager.setCurrentItem(2);

			}
		});

	}
	
	

	/**
	 * 返回键
	 */
	View.OnClickListener left = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};

	class MyAdapter extends FragmentPagerAdapter {

		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls this only for a page whose fragment is not already held
			// by the FragmentManager, so the data and fragment fields keep only the most recently
			// created page.
			data = new Bundle();
			data.putInt("title", position);
			fragment = new SaleFragment();
			fragment.setArguments(data);

			return fragment;
		}

		@Override
		public int getCount() {
			// Exactly three pages, covering positions 0 to 2 used by the radio buttons and the
			// page listener.
			return 3;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return super.getPageTitle(position);
		}
	}

}
