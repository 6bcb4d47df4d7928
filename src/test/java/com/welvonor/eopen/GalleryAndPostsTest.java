package com.welvonor.eopen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.bean.PicBean;
import com.welvonor.eopen.bean.ShopGoodsBean;
import com.welvonor.eopen.testing.ShopServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The user gallery (edit, add) and publishing a post with photos and related goods. */
@RunWith(RobolectricTestRunner.class)
public class GalleryAndPostsTest {

	@Rule
	public ShopServerRule shop = new ShopServerRule();

	private static String dialogText() {
		return TopSession.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	/** A picked photo, as a picker hands it back under "filepaths" (request 4). */
	private static Intent picked() throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick-" + System.nanoTime() + ".png");
		Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ArrayList<String> paths = new ArrayList<>();
		paths.add(f.getPath());
		return new Intent().putStringArrayListExtra("filepaths", paths);
	}

	private List<JSONObject> myPhotos() {
		return shop.store().table("photo").where("owner_id", "102");
	}

	@Test
	public void galleryEditDeletesAPhotoAfterConfirmingAndReloads() {
		TopSession.login(shop);
		ArrayList<PicBean> mine = new ArrayList<>(JSON.parseArray(JSON.toJSONString(myPhotos()), PicBean.class));
		UserCenterEditActivity a = Robolectric.buildActivity(UserCenterEditActivity.class,
				new Intent().putExtra("photo_list", mine)).setup().get();
		GridView grid = a.findViewById(R.id.dragGridView);
		assertEquals(2, grid.getAdapter().getCount());

		grid.getAdapter().getView(0, null, grid).findViewById(R.id.item_image).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.sweet_confirm_button).performClick();
		shop.idle();
		assertEquals(1, myPhotos().size());
		assertEquals(1, grid.getAdapter().getCount());
	}

	@Test
	public void galleryAddUploadsThePickedPhoto() throws Exception {
		TopSession.login(shop);
		UserCenterAddActivity a = Robolectric.buildActivity(UserCenterAddActivity.class).setup().get();
		shop.idle();
		a.onActivityResult(4, Activity.RESULT_OK, picked());
		shop.idle();
		assertEquals(3, myPhotos().size());
		assertTrue(shop.server().file(myPhotos().get(2).getString("img")).length > 0);
	}

	@Test
	public void aPostTakesRelatedGoodsAndPhotosAndItsScopeFromTheSupplierList() throws Exception {
		TopSession.login(shop);
		DynamicActivity a = Robolectric.buildActivity(DynamicActivity.class).setup().get();
		a.findViewById(R.id.icn).performClick();
		Intent rel = shadowOf(a).getNextStartedActivity();
		assertEquals(SelectRelGoodActivity.class.getName(), rel.getComponent().getClassName());
		ArrayList<ShopGoodsBean> goods = new ArrayList<>();
		goods.add(JSON.parseObject("{\"product_id\":\"9301\",\"owner_id\":\"9001\",\"name\":\"祁门红茶 250g\"}", ShopGoodsBean.class));
		ArrayList<List<ShopGoodsBean>> chosen = new ArrayList<>();
		chosen.add(goods);
		shadowOf(a).receiveResult(rel, Activity.RESULT_OK, new Intent().putExtra("image_list", chosen));
		assertTrue(TopSession.rows((ListView) a.findViewById(R.id.listview)).contains("祁门红茶 250g"));

		a.onActivityResult(4, Activity.RESULT_OK, picked());
		assertEquals(2, ((GridView) a.findViewById(R.id.MyGridView)).getAdapter().getCount());

		a.findViewById(R.id.right_RL).performClick();
		assertEquals(SelectShareActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
