/*
 * Shows income and expense details as three IncomeFragment pages in a LazyViewPager, with three
 * radio tabs above it. Tapping a tab moves the pager to its page, and a page change checks the
 * matching tab, so tab and page stay in step whichever one the user moves. The back area finishes
 * the activity.
 */
package com.welvonor.eopen.ui.mine;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.fragment.IncomeFragment;
import com.welvonor.eopen.view.LazyViewPager;

public class IncomeDetailActivity extends BaseActivity {
	private LazyViewPager viewpager;
	private IncomeFragment fragment;
	/**
	 * data and fragment are overwritten on every getItem call, so they refer only to the most
	 * recently created page.
	 */
	private Bundle data;
	private RadioButton all_tab;
	private RadioButton income_tab;
	private RadioButton deposit_tab;
	private LayoutInflater inflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_income);
		inflater= LayoutInflater.from(this);
		initView();
	}

		/**
		 * Shared back-area listener, attached in initView.
		 */
		View.OnClickListener left = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		};

	private void initView() {
		View left_RL =findViewById(R.id.left_RL);
		left_RL.setOnClickListener(left);
		((TextView) findViewById(R.id.top_tittle)).setText("收支明细");
		all_tab= (RadioButton) findViewById(R.id.all_tab);
		income_tab= (RadioButton) findViewById(R.id.income_tab);
		deposit_tab= (RadioButton) findViewById(R.id.deposit_tab);
		viewpager = (LazyViewPager) findViewById(R.id.viewpager);
		MyAdapter adapter = new MyAdapter(getSupportFragmentManager());
		viewpager.setAdapter(adapter);
		// Page 0 is the all tab, 1 income, 2 deposit; the tab click handlers and onPageSelected
		// use the same mapping.
		viewpager.setCurrentItem(0);
		all_tab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				viewpager.setCurrentItem(0);
			}
		});

		income_tab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				viewpager.setCurrentItem(1);
			}
		});
		deposit_tab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				viewpager.setCurrentItem(2);
			}
		});
		viewpager.setOnPageChangeListener(new LazyViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// A position outside 0 to 2 leaves the tabs unchanged.
				switch (position){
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

	class MyAdapter extends FragmentPagerAdapter {
		public MyAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}
		@Override
		public Fragment getItem(int position) {
			// The three pages are the same fragment class; the only thing that tells them apart is
			// the "title" argument, set to the page position.
			data = new Bundle();
			data.putInt("title", position);
			fragment = new IncomeFragment();
			fragment.setArguments(data);
			return fragment;

		}

		@Override
		public int getCount() {
			// Must stay equal to the number of tabs, or a page would have no tab to check.
			return 3;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return super.getPageTitle(position);
		}
	}
}
