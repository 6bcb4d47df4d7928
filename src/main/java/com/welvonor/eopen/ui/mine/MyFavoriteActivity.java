/*
 * Shows two lists of liked items in a swipeable pager whose pages stay in step with two radio
 * buttons. Swiping checks the matching button through the page-change listener, and tapping a
 * button moves the pager, so either control drives the other. MyAdapter builds the page fragments
 * as the pager asks for them.
 */
package com.welvonor.eopen.ui.mine;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.fragment.MyFavoriteGoodsFragment;
import com.welvonor.eopen.fragment.MyFavoriteStoryFragment;

/**
 * 我的喜欢: the goods (page 0) and stories (page 1) I liked, one fragment a page.
 */
public class MyFavoriteActivity extends BaseActivity {

	private ViewPager viewpager;
	private RadioButton goods;
	private RadioButton story;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_favorite);
		TextView top_tittle = (TextView) findViewById(R.id.top_tittle);
		top_tittle.setText("我的喜欢");
		findViewById(R.id.left_RL).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		goods = (RadioButton) findViewById(R.id.rb_favorite_goods);
		story = (RadioButton) findViewById(R.id.rb_favorite_story);
		viewpager = (ViewPager) findViewById(R.id.vp_my_favorite);
		viewpager.setAdapter(new MyAdapter(getSupportFragmentManager()));
		// Keeps the buttons in step with swipes; any index other than 0 checks the story button.
		viewpager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
				(index == 0 ? goods : story).setChecked(true);
			}
		});
		goods.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewpager.setCurrentItem(0);
			}
		});
		story.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewpager.setCurrentItem(1);
			}
		});
	}

	class MyAdapter extends FragmentPagerAdapter {

		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Called only when the pager has no fragment for that position yet, so a new instance
			// each time is expected; any position but 0 gives the story list.
			return position == 0 ? new MyFavoriteGoodsFragment() : new MyFavoriteStoryFragment();
		}

		@Override
		public int getCount() {
			return 2;
		}
	}
}
