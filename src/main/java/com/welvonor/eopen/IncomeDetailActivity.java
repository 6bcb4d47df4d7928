/*
 * Shows a three-page pager of IncomeFragment instances under a fixed title, with three radio tabs
 * that select pages 0, 1 and 2. A tap on a tab moves the pager, and a page change checks the
 * matching tab, so both paths must use the same index mapping. Tapping the back area finishes the
 * activity.
 */
package com.welvonor.eopen;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welvonor.eopen.fragment.IncomeFragment;
import com.welvonor.eopen.view.LazyViewPager;

public class IncomeDetailActivity extends BaseActivity {
	private LayoutInflater inflater;
	private IncomeFragment fragment;
	private RadioButton all_tab, income_tab, deposit_tab;
	private LazyViewPager viewpager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_income);
		inflater = LayoutInflater.from(this);
		initView();
	}

	private void initView() {
		View left_RL = findViewById(R.id.left_RL);
		left_RL.setOnClickListener(left);
		TextView top_tittle = (TextView) findViewById(R.id.top_tittle);
		top_tittle.setText("收支明细");
		all_tab = (RadioButton) findViewById(R.id.all_tab);
		income_tab = (RadioButton) findViewById(R.id.income_tab);
		deposit_tab = (RadioButton) findViewById(R.id.deposit_tab);
		viewpager = (LazyViewPager) findViewById(R.id.viewpager);

		// The adapter is set and page 0 is chosen before any listener is attached, so page 0 shows
		// even if no tab is touched. The tab listeners below hard-code indexes that must stay
		// within getCount.
		MyAdapter adapter = new MyAdapter(getSupportFragmentManager());
		viewpager.setAdapter(adapter);
		viewpager.setCurrentItem(0);

		all_tab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				viewpager.setCurrentItem(0);
			}
		});
		income_tab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				viewpager.setCurrentItem(1);
			}
		});
		deposit_tab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				viewpager.setCurrentItem(2);
			}
		});
		// keep the tab buttons in sync with the visible page
		viewpager.setOnPageChangeListener(new LazyViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// A position outside 0 to 2 matches no case and leaves the tabs unchanged.
				switch (position) {
				case 0:
					all_tab.setChecked(true);
					break;
				case 1:
					income_tab.setChecked(true);
					break;
				case 2:
					deposit_tab.setChecked(true);
					break;
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	private Bundle data;

	class MyAdapter extends FragmentPagerAdapter {

		public MyAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		/**
		 * Each page gets its own IncomeFragment whose "title" argument is its position; for
		 * example, the deposit tab's page 2 gets title 2. FragmentPagerAdapter calls this only
		 * when its manager has no fragment for that position yet. The fragment and data fields
		 * hold only the most recent one built.
		 */
		@Override
		public Fragment getItem(int position) {
			data = new Bundle();
			data.putInt("title", position);
			fragment = new IncomeFragment();
			fragment.setArguments(data);
			return fragment;
		}

		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return super.getPageTitle(position);
		}
	}

	View.OnClickListener left = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			finish();
		}
	};
}
