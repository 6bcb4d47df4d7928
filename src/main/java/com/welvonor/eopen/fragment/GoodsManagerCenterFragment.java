/*
 * Hosts a two-page pager, with goods management at index 0 and category management at index 1,
 * switched by two radio tabs. It forwards supplier and brand filters to the goods page. initView
 * creates both fragments, puts them in list in that order and gives the pager a
 * TabFragmentPagerAdapter on the activity's support FragmentManager. instantiateItem writes back
 * whatever fragment the manager actually returns, so list and both fields point at the live
 * instances. The static views right_RL and right_text expose parts of the latest created view to
 * other classes.
 */
package com.welvonor.eopen.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welvonor.eopen.R;
import com.welvonor.eopen.bean.ShopBandBean;
import com.welvonor.eopen.view.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

public class GoodsManagerCenterFragment extends BaseFragment {
	public static final String ARGUMENTS_NAME = "arg";
	private List<Fragment> list = new ArrayList<Fragment>();
	private CustomViewPager mViewPager;
	private View mView;
	/**
	 * Static, so other classes can reach it without this fragment; it holds the view from the
	 * latest onCreateView until that view is destroyed.
	 */
	public static View right_RL;
	private View left_RL;
	public static TextView right_text;
	private TabFragmentPagerAdapter mAdapter;
	private BackHandledFragment mBackHandedFragment;
	private RadioButton goods_tab, classify_tab;

	private GoodsManageFragment goodsManageFragment;
	private ClassifyManageFragment classifyManageFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_center, null);
		initView();
		return mView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The identity check clears the statics only if they still come from this fragment's view,
		// so a newer instance's views are not wiped.
		if (mView != null && right_RL == mView.findViewById(R.id.right_RL)) {
			right_RL = null;
		}
		if (mView != null && right_text == mView.findViewById(R.id.right_text)) {
			right_text = null;
		}
	}

	private void initView() {
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

		left_RL = mView.findViewById(R.id.left_RL);
		right_RL = mView.findViewById(R.id.right_RL);
		right_text = (TextView) mView.findViewById(R.id.right_text);

		goods_tab = (RadioButton) mView.findViewById(R.id.goods_tab);
		classify_tab = (RadioButton) mView.findViewById(R.id.classify_tab);

		mViewPager = (CustomViewPager) mView.findViewById(R.id.mViewPager);

		//返回按钮
		left_RL.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The back button finishes the whole hosting activity, not just this fragment.
				getActivity().finish();
			}
		});
		
		//商品管理fragment
		goodsManageFragment = new GoodsManageFragment();
		//分类管理fragment
		classifyManageFragment = new ClassifyManageFragment();
		
		// Clearing first keeps list at exactly two entries when the view is recreated; their order
		// must match the position check in instantiateItem.
		list.clear();
		list.add(goodsManageFragment);
		list.add(classifyManageFragment);

		mAdapter = new TabFragmentPagerAdapter(getActivity()
				.getSupportFragmentManager());

		mViewPager.setAdapter(mAdapter);
	
		goods_tab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mViewPager.setCurrentItem(0);
				// After switching pages, the tab also notifies the page it moved to.
				goodsManageFragment.onFirstFragment();
			}
		});
		classify_tab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mViewPager.setCurrentItem(1);
				classifyManageFragment.onSecondFragment();
			}
		});
	}

	public void filterSupplier(String supplier_id) {
		// Throws NullPointerException if called before initView has created goodsManageFragment.
		goodsManageFragment.filterSupplier(supplier_id);
	}

	public void filterBand(String supplier_id,ShopBandBean shopbandBean) {
		goodsManageFragment.filterBand(supplier_id,shopbandBean);
	}
	

	public class TabFragmentPagerAdapter extends FragmentPagerAdapter {

		public TabFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return list.get(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The manager may hand back a fragment it already holds, such as one restored after
			// recreation, instead of list's entry. Storing it keeps filterSupplier and filterBand
			// aimed at the fragment on screen.
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			list.set(position, fragment);
			if (position == 0) {
				goodsManageFragment = (GoodsManageFragment) fragment;
			} else {
				classifyManageFragment = (ClassifyManageFragment) fragment;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return 2;
		}
	}

}
