/*
 * Shows the refund and return list as a two-page pager of RefoundsFragment instances, each told
 * its page index and whether the list is for a buyer order. The intent's "order_type" extra picks
 * the starting page and the checked radio button. Listeners then keep the buttons and the pager in
 * step: page 0 pairs with otherself and page 1 with myself. For buyer orders the tab group is
 * hidden and a buyer label is shown instead. Back presses go first to the fragment registered
 * through setSelectedFragment, then to the fragment back stack, and only then to the default
 * handling.
 */
package com.welvonor.eopen;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.welvonor.eopen.fragment.BackHandledFragment;
import com.welvonor.eopen.fragment.RefoundsFragment;
import com.welvonor.eopen.myinterface.BackHandledInterface;
import com.welvonor.eopen.view.LazyViewPager;

//退款/退货列表
public class RefundsActivity extends BaseActivity implements BackHandledInterface {

	private int order_type;
	private RefoundsFragment fragment;
	private Bundle data;
	private LazyViewPager viewpager;
	private boolean isBuyerOrder;

	private BackHandledFragment mBackHandedFragment;

	private final int AGENT = 1, SUPPPLY = 2, BUYER = 3;
	private TextView buyer;
	private RadioGroup refund_tab_group;
	private RadioButton myself;
	private RadioButton otherself;

	View.OnClickListener left = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refounds);

		// A missing extra defaults to 1, which opens page 1 with myself checked.
		order_type = getIntent().getIntExtra("order_type", 1);
		isBuyerOrder = getIntent().getBooleanExtra("isBuyerOrder", false);
		boolean isEnd = getIntent().getBooleanExtra("isEnd", false);
		initView();
	}

	private void initView() {
		View left_RL = findViewById(R.id.left_RL);
		left_RL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		buyer = (TextView) findViewById(R.id.buyer);
		refund_tab_group = (RadioGroup) findViewById(R.id.refund_tab_group);
		myself = (RadioButton) findViewById(R.id.myself);
		otherself = (RadioButton) findViewById(R.id.otherself);
		viewpager = (LazyViewPager) findViewById(R.id.refounds_viewpager);
		// Buyer orders get the single label and no tabs, so only swiping can change the page.
		if (isBuyerOrder) {
			buyer.setVisibility(android.view.View.VISIBLE);
			refund_tab_group.setVisibility(android.view.View.GONE);
		} else {
			buyer.setVisibility(android.view.View.GONE);
			refund_tab_group.setVisibility(android.view.View.VISIBLE);
		}

		getData();
	}

	/**
	 * 初始化数据
	 */
	public void getData() {
		// The adapter must be attached before setCurrentItem below, or the pager has no pages to
		// select.
		FragmentPagerAdapter adapter = new Adapter(getSupportFragmentManager());
		viewpager.setAdapter(adapter);
		// Only 1 and 2 are handled; any other value leaves both buttons and the pager's current
		// item as they were.
		switch (order_type) {
		case 1:
			myself.setChecked(true);
			otherself.setChecked(false);
			viewpager.setCurrentItem(1);
			break;
		case 2:
			myself.setChecked(false);
			otherself.setChecked(true);
			viewpager.setCurrentItem(0);
			break;
		}
		// 监听当前选中的页面改变
		viewpager.setOnPageChangeListener(new LazyViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				// 根据页面的改变改变当前的点击链子
				switch (arg0) {
				// The mapping here must stay the inverse of the two click listeners below: page 0
				// with otherself, page 1 with myself.
				case 0:
					otherself.setChecked(true);
					break;
				case 1:
					myself.setChecked(true);
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		otherself.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewpager.setCurrentItem(0);
			}
		});
		myself.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewpager.setCurrentItem(1);
			}
		});
	}

	/**
	 * 适配器
	 */
	class Adapter extends FragmentPagerAdapter {
		public Adapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int arg0) {
			// FragmentPagerAdapter calls this only when it holds no fragment for the position yet.
			// The data and fragment fields are overwritten on each call, so they refer to
			// whichever page was built last.
			data = new Bundle();
			data.putInt("position", arg0);
			data.putBoolean("isBuyerOrder", isBuyerOrder);
			fragment = new RefoundsFragment();
			fragment.setArguments(data);
			return fragment;
		}

		@Override
		public int getCount() {
			// Two pages, matching the two tabs and the indices 0 and 1 used above.
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return super.getPageTitle(position);

		}
	}

	@Override
	public void onBackPressed() {
		// Short-circuits: when no fragment is registered, or the registered one returns false,
		// back handling falls through to the activity.
		if (mBackHandedFragment == null || !mBackHandedFragment.onBackPressed()) {
			// With an empty back stack the default behaviour runs (normally finishing the
			// activity); otherwise only the top entry is popped.
			if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
				super.onBackPressed();
			} else {
				getSupportFragmentManager().popBackStack();
			}
		}
	}

	@Override
	public void setSelectedFragment(BackHandledFragment selectedFragment) {
		// A later call replaces the earlier fragment, so only the most recently registered one
		// gets first chance at back presses.
		this.mBackHandedFragment = selectedFragment;
	}

}
