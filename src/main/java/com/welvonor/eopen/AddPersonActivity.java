/*
 * Shows partner groups as a row of tabs above a pager, with one PersonFragment per group. onCreate
 * reads the token and merchant id from MyApp, then getTitleData requests the groups from MyNet; on
 * success it builds one fixed-width tab per group and only then calls initTitleViewPager, so the
 * pager has no adapter until the data arrives. MyOnPageChangeListener moves a cursor image under
 * the tabs and recolours the titles. Its three callbacks share beginPosition, endPosition,
 * currentFragmentIndex and isEnd, which must stay in step for the cursor to land on the selected
 * tab.
 */
package com.welvonor.eopen;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.GroupBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.fragment.PersonFragment;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.view.LazyViewPager;

import java.util.ArrayList;
import java.util.List;

public class AddPersonActivity extends BaseActivity {

	private MyApp myApp;
	private SharedPreferences sp;
	private String token;
	private String merchant_id;
	private View search_left_LL;
	private View search_middle_LL;
	private View search_view;

	private MyFragmentPagerAdapter fragmentPagerAdapter;
	private List<GroupBean> title_list = new ArrayList<GroupBean>();
	private ArrayList<TextView> title_view = new ArrayList<TextView>();

	private HorizontalScrollView mHorizontalScrollView;
	private LinearLayout mLinearLayout;
	private LazyViewPager pager;
	private ImageView mImageView;
	PersonFragment fragment;
	private int mScreenWidth; // 手机分辨率width
	/**
	 * True while the pager settles after a release, which stops onPageScrolled from moving the
	 * cursor; reset to false when a drag starts.
	 */
	private boolean isEnd;
	private String supplier_id;
	/**
	 * Cursor x offset in pixels where the last cursor animation ended; beginPosition is where the
	 * next one starts.
	 */
	private int endPosition;
	private int beginPosition;
	private int currentFragmentIndex;
	private int item_width;// 每个标题项的宽度

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addperson);
		myApp = (MyApp) getApplicationContext();
		sp = myApp.getMustElement();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		getTitleData();

	}

	private void getTitleData() {
		View left_RL = findViewById(R.id.left_RL);
		final TextView top_tittle = (TextView) findViewById(R.id.top_tittle);
		top_tittle.setText("私密Ta");
		left_RL.setOnClickListener(left);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.hsv_view);
		mLinearLayout = (LinearLayout) findViewById(R.id.hsv_content);
		mImageView = (ImageView) findViewById(R.id.img1);

		// Five tabs fill the screen width, rounded to the nearest pixel, e.g. a 1080 px screen
		// gives (int)(216 + 0.5) = 216.
		item_width = (int) (mScreenWidth / 5.0 + 0.5f);
		ViewGroup.LayoutParams cursor_Params = mImageView.getLayoutParams();
		// The cursor image is made one tab wide by editing its existing layout params in place.
		cursor_Params.width = item_width;
		pager = (LazyViewPager) findViewById(R.id.pager);

		MyNet.Inst().myPartnerGroup(AddPersonActivity.this, token, merchant_id,
				"2", new ApiCallback() {

					@Override
					public void onNetError(String data) {

					}

					@Override
					public void onDataSuccess(JSONObject data) {
						title_list.clear();
						// The group list arrives as a JSON string nested under data.data and is
						// parsed into GroupBean objects.
						title_list
								.addAll(JSON.parseArray(
										data.getJSONObject("data")
												.getString("data"),
										GroupBean.class));
						title_view.clear();
						for (int i = 0; i < title_list.size(); i++) {
							final View view = getLayoutInflater().inflate(
									R.layout.textview, null);
							TextView title_TV = (TextView) view
									.findViewById(R.id.title_TV);
							title_TV.setText("  "
									+ title_list.get(i).getSupplier_name()
									+ "  ");
							title_view.add(title_TV);
							
							RelativeLayout layout = new RelativeLayout(
									AddPersonActivity.this);
							RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
									RelativeLayout.LayoutParams.WRAP_CONTENT,
									RelativeLayout.LayoutParams.MATCH_PARENT);
							layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
							layout.addView(view, layoutParams);
							// Each tab gets the fixed item_width, so tab i's left edge is at i *
							// item_width, which the cursor math relies on.
							mLinearLayout.addView(layout, new LinearLayout.LayoutParams(
									item_width, LinearLayout.LayoutParams.MATCH_PARENT));
							layout.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									pager.setCurrentItem((Integer) arg0
											.getTag());
								}
							});
							// The click listener reads this tag back as the page index to show.
							layout.setTag(i);
						}
						// The adapter is built only here, after title_list is filled, because its
						// page count and fragment arguments come from that list.
						initTitleViewPager();
					}

					@Override
					public void onDataError(JSONObject data) {

					}
				});

	}

	private void initTitleViewPager() {
		fragmentPagerAdapter = new MyFragmentPagerAdapter(
				getSupportFragmentManager());
		pager.setAdapter(fragmentPagerAdapter);
		pager.setOnPageChangeListener(new MyOnPageChangeListener());
		pager.setCurrentItem(0);
		if (!title_view.isEmpty()) {
			// onPageSelected does not colour the first page when the pager is first set up, so it
			// is coloured red here.
			title_view.get(0).setTextColor(getResources().getColor(R.color.red));
		}
	}

	View.OnClickListener left = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {

			AddPersonActivity.this.finish();
		}
	};

	private class MyFragmentPagerAdapter extends FragmentPagerAdapter {
		private Bundle data;

		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Each page gets the group name, its supplier id and an empty group id as fragment
			// arguments.
			data = new Bundle();
			data.putSerializable("title", title_list.get(position).getSupplier_name());
			data.putString("supplier_id", title_list.get(position).getSupplier_id());
			data.putString("group_id", "");

			// Holds the most recently created page, which need not be the visible one.
			fragment = new PersonFragment();
			fragment.setArguments(data);
			return fragment;
		}

		@Override
		public int getCount() {
			return title_list.size();

		}

		@Override
		public CharSequence getPageTitle(int position) {
			return super.getPageTitle(position);
		}
	}

	public class MyOnPageChangeListener implements LazyViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			// A zero-length animation moves the cursor from where it last stopped straight to the
			// selected tab's slot.
			Animation mAnimation = new TranslateAnimation(endPosition, item_width
					* position, 0, 0);
			beginPosition = item_width * position;
			currentFragmentIndex = position;
			if (mAnimation != null) {
				mAnimation.setFillAfter(true);
				mAnimation.setDuration(0);
				mImageView.startAnimation(mAnimation);
				// Scrolls the strip so the tab left of the selected one sits at the left edge,
				// e.g. page 3 with 216 px tabs scrolls to 432.
				mHorizontalScrollView.smoothScrollTo(
						(currentFragmentIndex - 1) * item_width, 0);
			}
			for (int i = 0; i < title_view.size(); i++) {
				if (i == position) {
					title_view.get(i).setTextColor(
							getResources().getColor(R.color.red));
				} else {
					title_view
							.get(i)
							.setTextColor(
									getResources().getColor(R.color.deep_grey));
				}
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if (!isEnd) {
				// 游标跟随手指滑动的偏移量移动
				if (currentFragmentIndex == position) {
					endPosition = item_width * currentFragmentIndex
							+ (int) (item_width * positionOffset);
				}
				// Dragging back toward page 1 gives position 1, offset 0.75 and endPosition 432 -
				// (int)(216 * 0.25) = 378.
				if (currentFragmentIndex == position + 1) {
					endPosition = item_width * currentFragmentIndex
							- (int) (item_width * (1 - positionOffset));

				}
				Animation mAnimation = new TranslateAnimation(beginPosition,
						endPosition, 0, 0);
				mAnimation.setFillAfter(true);
				mAnimation.setDuration(0);
				mImageView.startAnimation(mAnimation);
				mHorizontalScrollView.invalidate();
				// Each frame's animation starts where the previous one ended, chaining zero-length
				// moves that follow the finger.
				beginPosition = endPosition;
				// Highlights the page left of the finger, so the red title can differ from the
				// selected page during a drag.
				for (int i = 0; i < title_view.size(); i++) {
					if (i == position) {
						title_view.get(i).setTextColor(
								getResources().getColor(R.color.red));
					} else {
						title_view.get(i).setTextColor(
								getResources().getColor(R.color.deep_grey));
					}
				}
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// 1 is treated as the start of a drag, re-enabling cursor tracking; 2 is treated as
			// the settle after release.
			if (state == 1) {
				isEnd = false;
			} else if (state == 2) {
				isEnd = true;
				beginPosition = currentFragmentIndex * item_width;
				// Snaps the cursor to the exact slot only if the pager is settling on the page
				// that onPageSelected recorded, then resets endPosition to that slot for the next
				// drag.
				if (pager.getCurrentItem() == currentFragmentIndex) {
					mImageView.clearAnimation();
					Animation mAnimation = new TranslateAnimation(endPosition,
							currentFragmentIndex * item_width, 0, 0);
					mAnimation.setFillAfter(true);
					mAnimation.setDuration(1);
					mImageView.startAnimation(mAnimation);
					mHorizontalScrollView.invalidate();
					mLinearLayout.invalidate();
					endPosition = currentFragmentIndex * item_width;
				}
			}
		}
	}

}
