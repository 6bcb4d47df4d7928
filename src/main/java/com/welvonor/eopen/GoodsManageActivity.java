package com.welvonor.eopen;

import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;

import com.welvonor.eopen.bean.ShopBandBean;
import com.welvonor.eopen.fragment.GoodsFilterFragment;
import com.welvonor.eopen.fragment.GoodsManagerCenterFragment;

/**
 * Goods admin of the fragments: GoodsManagerCenterFragment (goods and categories tabs) in the
 * middle, the supplier/brand filter (GoodsFilterFragment) in a right-hand menu.
 */
public class GoodsManageActivity extends BaseActivity {

	public DrawerLayout mSlidingMenu;
	public GoodsFilterFragment rightFragment;
	private GoodsManagerCenterFragment centerFragment;
	private boolean menuShown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goodsmanage_menu);
		mSlidingMenu = (DrawerLayout) findViewById(R.id.drawer_layout);
		centerFragment = new GoodsManagerCenterFragment();
		rightFragment = new GoodsFilterFragment();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.center_frame, centerFragment)
				.replace(R.id.right_frame, rightFragment)
				.commit();
	}

	/** The filter menu's width: 0 until the menu has been opened once. */
	public int getMenuWidth() {
		return menuShown ? findViewById(R.id.right_frame).getWidth() : 0;
	}

	/** Opens the filter menu, or closes it when it is open. */
	public void showRight() {
		menuShown = true;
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
