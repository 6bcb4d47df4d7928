/*
 * Shows a swipeable full-screen gallery of the PicBean list passed in the "pics" extra, with each
 * page an ImageDetailFragment built with the is_center flag. A text indicator shows the 1-based
 * page number against the total, and the current page survives recreation through the saved
 * instance state.
 */
package com.welvonor.eopen;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.welvonor.eopen.bean.PicBean;
import com.welvonor.eopen.fragment.ImageDetailFragment;
import com.welvonor.eopen.view.HackyViewPager;

import java.util.ArrayList;
import java.util.List;

public class ImagePagerActivity extends BaseActivity {
	private HackyViewPager mPager;
	private int pagerPosition;
	private TextView indicator;
	private boolean is_center;

	public static final String EXTRA_IMAGE_URLS = "image_urls";
	public static final String EXTRA_IMAGE_INDEX = "image_index";
	private static final String STATE_POSITION = "STATE_POSITION";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_pager);
		is_center = getIntent().getBooleanExtra("is_center", false);
		pagerPosition = getIntent().getIntExtra("position", 0);
		// The list is read as a serializable extra and copied into the adapter's own list.
		List<PicBean> pics = (List<PicBean>) getIntent().getSerializableExtra("pics");
		mPager = (HackyViewPager) findViewById(R.id.pager);
		ImagePagerAdapter mAdapter = new ImagePagerAdapter(
				getSupportFragmentManager(), pics);
		mPager.setAdapter(mAdapter);
		indicator = (TextView) findViewById(R.id.indicator);
		// This uses the intent position, before any saved position is applied below. Position 2 of
		// 5 pages formats as 3 and 5.
		CharSequence text = getString(R.string.viewpager_indicator, pagerPosition + 1, mPager
				.getAdapter().getCount());
		indicator.setText(text);
		// 更新下标
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

				// arg0 is the leftmost visible page while scrolling, so the indicator updates
				// continuously during a swipe, not only when it settles.
				CharSequence text = getString(
						R.string.viewpager_indicator, arg0 + 1, mPager
								.getAdapter().getCount());
				indicator.setText(text);

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// A saved position takes precedence over the "position" extra when the activity is
		// recreated.
		if (savedInstanceState != null) {
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);
		}

		// This runs after setAdapter, so the requested page exists when it is selected.
		mPager.setCurrentItem(pagerPosition);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt(STATE_POSITION, mPager.getCurrentItem());
	}

	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		public List<PicBean> pics = new ArrayList<PicBean>();

		public ImagePagerAdapter(FragmentManager fm, List<PicBean> pics) {
			super(fm);
			this.pics.clear();
			// The adapter keeps its own copy, so later changes to the caller's list do not alter
			// the page count.
			this.pics.addAll(pics);
		}

		@Override
		public int getCount() {
			return pics == null ? 0 : pics.size();
		}

		@Override
		public Fragment getItem(int position) {
			PicBean picBean = pics.get(position);
			// FragmentStatePagerAdapter calls this on demand as pages come into range, so
			// fragments are created lazily.
			return ImageDetailFragment.newInstance(picBean, is_center);
		}
	}

	@Override
	public void onBackPressed() {
		System.out.println("111111111");
		finish();
		super.onBackPressed();
	}

}
