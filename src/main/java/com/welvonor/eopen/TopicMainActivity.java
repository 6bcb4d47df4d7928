/*
 * Hosts three TopicFragment pages in a pager, each told its position under the "title" argument,
 * with three radio buttons kept in step with the visible page. A button click changes the page,
 * and the page-change listener checks the matching button, so either path gives the same state.
 * The search button passes the current page index to TopicSearchActivity. onResume shows or hides
 * a dot according to the static ShopMainActivity.is_ATME flag.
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
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.UpdateInfo;
import com.welvonor.eopen.fragment.TopicFragment;
import com.welvonor.eopen.view.LazyViewPager;

import java.io.File;

public class TopicMainActivity extends BaseActivity {

	private LayoutInflater inflater;
	private TextView msg_TV;
	private TextView right_text;
	private View right_RL;
	private RadioButton all_RB;
	private RadioButton ilook_RB;
	private RadioButton atme_RB;
	private LazyViewPager topic_viewpager;
	private View dot;
	private String merchant_id; 

	private MyApp myApp;
	private String token; 
	private String userName; 
	private Button cancel_BT;
	private File file; 
	private Button confirm_BT;
	private SharedPreferences sp;
	private String owner_id;

	private View update_item;
	private UpdateInfo updateInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_topic);
		inflater = getLayoutInflater(); 
		myApp = (MyApp) getApplicationContext();
		merchant_id = myApp.getMerchant_id();
		token = myApp.getToken(); 
		merchant_id = myApp.getMerchant_id();  
		
		initView();
	}

	private void initView() {
		dot = findViewById(R.id.dot);
		right_RL = findViewById(R.id.right_RL);
		ilook_RB = (RadioButton) findViewById(R.id.ilook_RB);
		atme_RB = (RadioButton) findViewById(R.id.atme_RB);
		all_RB = (RadioButton) findViewById(R.id.all_RB);
		atme_RB.setText("@我");
		topic_viewpager = (LazyViewPager)findViewById(R.id.topic_viewpager); 
		Adapter adapter = new Adapter(getSupportFragmentManager());
		topic_viewpager.setAdapter(adapter); 
		// Opens on page 2, the page tied to all_RB.
		topic_viewpager.setCurrentItem(2);
		// Page index maps to buttons as 0 to ilook_RB, 1 to atme_RB and 2 to all_RB; the click
		// handlers below use the same mapping.
		topic_viewpager.setOnPageChangeListener(new LazyViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int i) {
				switch (i) {
				case 0: 
					ilook_RB.setChecked(true);
					 
					break; 
				case 1: 
					atme_RB.setChecked(true);
					  
					break;
				case 2: 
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
			public void onClick(View arg0) {
				topic_viewpager.setCurrentItem(0);
			}
		});
		
		atme_RB.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				topic_viewpager.setCurrentItem(1);
			}
		});
		
		all_RB.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				topic_viewpager.setCurrentItem(2);
			}
		});
		
		right_RL.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(TopicMainActivity.this, TopicSearchActivity.class); 	   
				// The "title" extra holds the int page index, not text; on the all tab it is 2.
				intent.putExtra("title", topic_viewpager.getCurrentItem());
				startActivity(intent); 	   
			}
		});
	}

	

	/**
	 * getItem builds a new TopicFragment for a position; FragmentPagerAdapter calls it only when
	 * the manager holds no fragment for that position, and the fragment field keeps the last one
	 * built.
	 */
	class Adapter extends FragmentPagerAdapter {
		
		private TopicFragment fragment;

		public Adapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Bundle arguments = new Bundle();
			arguments.putSerializable("title", position);
			fragment = new TopicFragment();
			fragment.setArguments(arguments);
			return fragment;
		}

		@Override
		public int getCount() {
			// Must stay at 3 to match the three radio buttons and the switch in the page listener.
			return 3;
		}
		 @Override
        public CharSequence getPageTitle(int position) {
            // Defers to PagerAdapter, which returns null, so pages have no titles.
            return super.getPageTitle(position);
        } 
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (ShopMainActivity.is_ATME) {
			dot.setVisibility(View.VISIBLE);
		}else {
			dot.setVisibility(View.GONE);
		}
	}
	 
}
