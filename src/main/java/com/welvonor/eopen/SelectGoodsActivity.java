package com.welvonor.eopen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.welvonor.eopen.bean.ShopBandBean;
import com.welvonor.eopen.bean.ShopGoodsBean;
import com.welvonor.eopen.fragment.GoodSelectFilterFragment;
import com.welvonor.eopen.fragment.GoodsSelectCenterFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Choose goods: GoodsSelectCenterFragment in the middle (it reads the caller's extras and hands
 * back "product_ids"), the supplier/brand filter (GoodSelectFilterFragment) in a right-hand menu.
 */
public class SelectGoodsActivity extends BaseActivity {

	public DrawerLayout mSlidingMenu;
	public GoodSelectFilterFragment rightFragment;
	private GoodsSelectCenterFragment centerFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_goods);
		mSlidingMenu = (DrawerLayout) findViewById(R.id.drawer_layout);
		centerFragment = new GoodsSelectCenterFragment();
		rightFragment = new GoodSelectFilterFragment();
		rightFragment.setArguments(new Bundle());
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.center_frame, centerFragment)
				.replace(R.id.right_frame, rightFragment)
				.commit();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// SelectRelGoodActivity (it passes "ziying") reads the goods picked back as "image_list",
		// a list whose element 0 is the goods list; nothing picked closes as the fragment does.
		if (getIntent().hasExtra("ziying")) {
			findViewById(R.id.right_finish).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!GoodsSelectCenterFragment.mygoodlist.isEmpty()) {
						ArrayList<List<ShopGoodsBean>> image_list = new ArrayList<List<ShopGoodsBean>>();
						image_list.add(new ArrayList<ShopGoodsBean>(GoodsSelectCenterFragment.mygoodlist));
						setResult(RESULT_OK, new Intent().putExtra("image_list", image_list));
					}
					finish();
				}
			});
		}
	}

	/** Opens the filter menu, or closes it when it is open. */
	public void showRight(boolean animate) {
		if (mSlidingMenu.isDrawerOpen(GravityCompat.END)) {
			mSlidingMenu.closeDrawer(GravityCompat.END, animate);
		} else {
			mSlidingMenu.openDrawer(GravityCompat.END, animate);
		}
	}

	public void filterSupplier(String supplier_id) {
		centerFragment.filterSupplier(supplier_id);
	}

	public void filterBand(String supplier_id, ShopBandBean shopbandBean) {
		centerFragment.filterBand(supplier_id, shopbandBean);
	}
}
