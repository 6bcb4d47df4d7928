/*
 * Shows two pages of GrouponFragment in a LazyViewPager and keeps two radio buttons, create and
 * recive, in step with the page shown. Page 0 goes with create and page 1 with recive, and each
 * fragment receives its position as the "title" argument. Swiping selects the matching button, and
 * tapping a button moves the pager to that page. The left header area closes the screen, and the
 * right one opens AddGrouponActivity.
 */
package com.welvonor.eopen;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.fragment.GrouponFragment;
import com.welvonor.eopen.view.LazyViewPager;

public class GrouponActivity extends BaseActivity{
	private TextView top_tittle;
	private MyApp myApp;
	private SharedPreferences sp;
	private LayoutInflater inflater;
	private LazyViewPager viewpager;
	private MyAdapter adapter;
	private GrouponFragment fragment;
	private RadioButton create,recive;
	private Bundle data;
	private View popview,title_RL;
	private RelativeLayout left_RL;
	/** 弹窗是否弹出 **/
	private Boolean ispopu = false;
	PopupWindow popupWindow;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groupon);
		inflater = LayoutInflater.from(this);
		// The cast assumes the application object is a MyApp; any other application class would
		// throw ClassCastException here.
		myApp = (MyApp) getApplicationContext();
		initView();
	}

	private void initView() {
		TextView top_tittle = (TextView) findViewById(R.id.top_tittle);
		TextView right_text = (TextView) findViewById(R.id.right_text);
		View left_RL = findViewById(R.id.left_RL);
		View right_RL = findViewById(R.id.right_RL);
		top_tittle.setText("我的拼团");
		// The right header slot shows an image background instead of text, as the add button.
		right_text.setBackgroundResource(R.drawable.addtopic_img);
		
		left_RL.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		right_RL.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(GrouponActivity.this,AddGrouponActivity.class);
				startActivity(intent);
			}
		});

		// Inflated with a null parent, so the root's layout params are not applied until the view
		// is attached somewhere.
		popview = inflater.inflate(R.layout.popview_data_item, null);
		title_RL = findViewById(R.id.title_RL);
		create = (RadioButton) findViewById(R.id.create);
		recive = (RadioButton) findViewById(R.id.recive);
		viewpager = (LazyViewPager) findViewById(R.id.salesviewpager);
		adapter = new MyAdapter(getSupportFragmentManager());
		viewpager.setAdapter(adapter);
		// The page-change listener is only attached below, so this initial selection does not pass
		// through it.
		viewpager.setCurrentItem(0);

		// Swipes set the checked button from the page index; the switch has a case for each of the
		// two positions the adapter reports.
		viewpager.setOnPageChangeListener(new LazyViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// title : 0创建团，1参团
				switch (position) {
				case 0:
					create.setChecked(true);
					break;
				case 1:
					recive.setChecked(true);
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

		// The button-to-page indices here must match the adapter positions: create is 0 and recive
		// is 1.
		create.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				viewpager.setCurrentItem(0);
			}
		});
		recive.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				viewpager.setCurrentItem(1);
			}
		});
	}
	
	/**
	 * FragmentPagerAdapter calls getItem only when the fragment manager holds no fragment for that
	 * position yet. Each call overwrites the activity's data and fragment fields, so they end up
	 * holding the page built most recently.
	 */
	class MyAdapter extends FragmentPagerAdapter {
		
		public MyAdapter(final FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(final int position) {
			data = new Bundle();
			data.putInt("title", position);
			fragment = new GrouponFragment();
			fragment.setArguments(data);

			return fragment;
		}

		@Override
		public int getCount() {
			// Fixed at two pages, one for each radio button.
			return 2;

		}

		@Override
		public CharSequence getPageTitle(final int position) {

			// No titles are set, so the PagerAdapter default of null is returned.
			return super.getPageTitle(position);
		}
	}
	
	
}
