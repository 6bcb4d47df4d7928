/*
 * Hosts a two-page view pager of TopicFragment instances, with two radio buttons kept in step with
 * it. Each button sets the pager page, and onPageSelected checks the matching button in return, so
 * page 0 pairs with ilook_RB and page 1 with all_RB. The right header area opens
 * TopicSearchActivity with the current page index.
 */
package com.welvonor.eopen.ui.find;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.UpdateInfo;
import com.welvonor.eopen.fragment.TopicFragment;
import com.welvonor.eopen.view.LazyViewPager;

import java.io.File;

public class TopicMainActivity extends  BaseActivity{
	private LayoutInflater inflater;
	private UpdateInfo updateInfo;
	private RadioButton ilook_RB,all_RB;
	private LazyViewPager topic_viewpager;

	private View  dot, update_item;
	private Button confirm_BT,cancel_BT;
	private TextView msg_TV;
	private File file;
	private MyApp myApp;
	private String userName,merchant_id,token,owner_id;
	private View right_RL;
	private TextView right_text;
	private SharedPreferences sp;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_main_topic);
		inflater = getLayoutInflater();
		myApp = (MyApp) getApplicationContext();
		merchant_id = myApp.getMerchant_id();
		token = myApp.getToken();
		initView();
	}
	private void initView() {
		
		
		dot = findViewById(R.id.dot);
		right_RL = findViewById(R.id.right_RL);
		ilook_RB = (RadioButton) findViewById(R.id.ilook_RB);
		all_RB = (RadioButton) findViewById(R.id.all_RB);
		topic_viewpager = (LazyViewPager) findViewById(R.id.topic_viewpager);
		// The adapter builds the fragments, and the page index is the only thing that tells them
		// apart.
		Adapter adapter = new Adapter(getSupportFragmentManager());
		topic_viewpager.setAdapter(adapter);
		topic_viewpager.setCurrentItem(2);
		topic_viewpager.setOnPageChangeListener(new LazyViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Only pages 0 and 1 map to a button; any other index leaves the checked state
				// unchanged.
				switch (position) {
				case 0:
					ilook_RB.setChecked(true);
					break;
				case 1:
					all_RB.setChecked(true);
					break;
				default:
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
		ilook_RB.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				topic_viewpager.setCurrentItem(0);
			}
		});
		all_RB.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				topic_viewpager.setCurrentItem(1);
			}
		});
		right_RL.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(TopicMainActivity.this, TopicSearchActivity.class);
				// Passes the page index as an int extra under "title", the same key the fragments
				// use for their index.
				intent.putExtra("title", topic_viewpager.getCurrentItem());
				startActivity(intent);
			}
		});

	}
	@Override
	protected void onResume() {

		super.onResume();
		

	}
	/**
	 * FragmentPagerAdapter calls getItem only when the FragmentManager holds no fragment for that
	 * position yet, so fragment holds the last one created, which is not necessarily the visible
	 * page.
	 */
	class Adapter extends FragmentPagerAdapter{
		private TopicFragment fragment;
		public Adapter(FragmentManager fm) {
			super(fm);
		}
		

		@Override
		public Fragment getItem(int position) {
			Bundle args = new Bundle();
			// Each TopicFragment gets its page index, 0 or 1, as the "title" argument.
			args.putSerializable("title", position);
			fragment = new TopicFragment();
			fragment.setArguments(args);
			return fragment;
		}
		
		@Override
		public int getCount() {
			// Fixed at two pages, matching the two radio buttons.
			return 2;
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			
			return super.getPageTitle(position);
		}
		
	}
	

}
