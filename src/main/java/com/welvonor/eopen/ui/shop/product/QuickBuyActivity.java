package com.welvonor.eopen.ui.shop.product;

import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;

import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.bean.ShopBandBean;
import com.welvonor.eopen.fragment.QuickBuyFragment;
import com.welvonor.eopen.fragment.QuickFilterFragment;
import com.welvonor.eopen.utils.StringUtils;

/**
 * Quick buy: QuickBuyFragment (supplier goods by brand, add to cart, or pick one for a chat) with
 * the supplier/brand filter (QuickFilterFragment) in a right-hand menu. A "supplier_id" extra opens
 * that supplier's goods.
 */
public class QuickBuyActivity extends BaseActivity {

	public DrawerLayout mSlidingMenu;
	public QuickFilterFragment rightFragment;
	private QuickBuyFragment centerFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_goods);
		mSlidingMenu = (DrawerLayout) findViewById(R.id.drawer_layout);
		centerFragment = new QuickBuyFragment();
		rightFragment = new QuickFilterFragment();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.center_frame, centerFragment)
				.replace(R.id.right_frame, rightFragment)
				.commitNow();
		String supplier_id = getIntent().getStringExtra("supplier_id");
		if (StringUtils.isNotEmpty(supplier_id)) {
			centerFragment.filterSupplier(supplier_id);
		}
	}

	/** Opens the filter menu, or closes it when it is open. */
	public void showRight() {
		if (mSlidingMenu.isDrawerOpen(GravityCompat.END)) {
			mSlidingMenu.closeDrawer(GravityCompat.END);
		} else {
			mSlidingMenu.openDrawer(GravityCompat.END);
		}
	}

	public void filterSupplier(String supplier_id) {
		centerFragment.filterSupplier(supplier_id);
	}

	public void filterBand(String supplier_id, ShopBandBean shopbandBean) {
		centerFragment.filterBand(supplier_id, shopbandBean);
	}
}
