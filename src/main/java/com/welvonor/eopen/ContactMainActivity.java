/*
 * Hosts two ContactManagerFragment pages in a CustomViewPager, with two radio buttons that each
 * jump the pager to one page.
 */
package com.welvonor.eopen;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.RadioButton;

import com.welvonor.eopen.fragment.ContactManagerFragment;
import com.welvonor.eopen.view.CustomViewPager;

public class ContactMainActivity extends BaseActivity {

	private Boolean isView = false;
	RadioButton contact_RB;
	RadioButton chat_RB;
	private CustomViewPager viewpager;
	private Bundle data;
	private ContactManagerFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_main);
		initView();

	}

	private void initView() {
		contact_RB = (RadioButton) findViewById(R.id.contact_RB);
		chat_RB = (RadioButton) findViewById(R.id.chat_RB);
		viewpager = (CustomViewPager) findViewById(R.id.contact_viewpager);
		getData();
	}

	class Adapter extends FragmentPagerAdapter {
		public Adapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}
		@Override
		public Fragment getItem(int position) {
			data = new Bundle();
			data.putInt("title", position);
			fragment = new ContactManagerFragment();
			fragment.setArguments(data);
			return fragment;
		}

		@Override
		public int getCount() {
			// Fixed at two, matching the two radio buttons wired in getData.
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The base PagerAdapter returns null here, so the pages have no titles.
			return super.getPageTitle(position);
		}
	}

	public void getData() {
		Adapter adapter = new Adapter(getSupportFragmentManager());
		viewpager.setAdapter(adapter);
		// Page 0 belongs to contact_RB; chat_RB selects page 1.
		viewpager.setCurrentItem(0);

		contact_RB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				viewpager.setCurrentItem(0);
			}
		});
		chat_RB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				viewpager.setCurrentItem(1);
			}
		});
	}
	View.OnClickListener left = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			finish();
		}
	};
	
}
