/*
 * Tests the gallery screens and post publishing against ShopServerRule's server. picked() writes
 * real PNG files into the cache dir and wraps their paths in the Intent shape
 * PhotoSelectorActivity hands back; receiveResult feeds that Intent to the screen under test. The
 * gallery tests count the photo rows of owner 102 after deleting, uploading and dragging. The post
 * tests chain the chooser screens by building each started Intent as its own activity, passing its
 * result back by hand and then reading the stored topic row.
 */
package com.welvonor.eopen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.bean.PicBean;
import com.welvonor.eopen.testing.ShopServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The user gallery (edit, add) and publishing a post with photos and related goods. */
@RunWith(RobolectricTestRunner.class)
public class GalleryAndPostsTest {

	@Rule
	public ShopServerRule shop = new ShopServerRule();

	/**
	 * Joins the texts of the latest dialog's window via TopSession.texts, so a test can look for a
	 * prompt anywhere in it.
	 */
	private static String dialogText() {
		return TopSession.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	/** n picked photos, as PhotoSelectorActivity hands them back ("photos": file paths). */
	private static Intent picked(int n) throws Exception {
		ArrayList<String> paths = new ArrayList<>();
		for (int i = 0; i < n; i++) {
			// The nanoTime suffix keeps each picked file apart from the others in the shared cache
			// dir.
			File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick-" + System.nanoTime() + ".png");
			// An 8 by 8 bitmap compressed to PNG gives a small but real image file, so the upload
			// reads actual bytes.
			Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
			try (FileOutputStream out = new FileOutputStream(f)) {
				b.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			paths.add(f.getPath());
		}
		return new Intent().putStringArrayListExtra("photos", paths);
	}

	/**
	 * Reads the server's photo table for owner_id 102, the rows the gallery tests change and
	 * count.
	 */
	private List<JSONObject> myPhotos() {
		return shop.store().table("photo").where("owner_id", "102");
	}

	@Test
	public void galleryEditDeletesAPhotoAfterConfirmingAndReloads() {
		TopSession.login(shop);
		// Round-trips the store rows through JSON to get PicBean objects, the form
		// UserCenterEditActivity reads from photo_list; the ArrayList goes in as a Serializable
		// extra.
		ArrayList<PicBean> mine = new ArrayList<>(JSON.parseArray(JSON.toJSONString(myPhotos()), PicBean.class));
		UserCenterEditActivity a = Robolectric.buildActivity(UserCenterEditActivity.class,
				new Intent().putExtra("photo_list", mine)).setup().get();
		GridView grid = a.findViewById(R.id.dragGridView);
		assertEquals(2, grid.getAdapter().getCount());

		// getView builds cell 0 on its own, so the click reaches the item_image listener without
		// the grid laying it out; the click asks for confirmation in a dialog.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.item_image).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.sweet_confirm_button).performClick();
		shop.idle();
		// Both the store and the grid must drop from 2 to 1: the delete reached the server and the
		// screen reloaded.
		assertEquals(1, myPhotos().size());
		assertEquals(1, grid.getAdapter().getCount());
	}

	@Test
	public void galleryAddUploadsThePickedPhotos() throws Exception {
		TopSession.login(shop);
		UserCenterAddActivity a = Robolectric.buildActivity(UserCenterAddActivity.class).setup().get();
		GridView grid = a.findViewById(R.id.dragGridView);
		// On a new gallery the first cell starts the photo picker, whose Intent is checked next.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.item_image).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(PhotoSelectorActivity.class.getName(), pick.getComponent().getClassName());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, picked(2));
		shop.idle();
		// 4 = the 2 rows from the start plus the 2 uploads; the newest row's img must name a
		// non-empty file on the server.
		assertEquals(4, myPhotos().size());
		assertTrue(shop.server().file(myPhotos().get(3).getString("img")).length > 0);
	}

	@Test
	public void draggingAPictureWhoseUploadFailedKeepsTheScreen() throws Exception {
		TopSession.login(shop);
		UserCenterAddActivity a = Robolectric.buildActivity(UserCenterAddActivity.class).setup().get();
		GridView grid = a.findViewById(R.id.dragGridView);
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.item_image).performClick();
		// Going offline after the picker started and before its result arrives makes the two
		// uploads fail.
		shop.offline();
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, picked(2));
		shop.idle();
		assertEquals(3, grid.getChildCount());
		dragSecondToFront(grid);
		shop.idle();
		assertEquals(3, grid.getAdapter().getCount());
		// The store still has its 2 rows: neither the failed uploads nor the drag changed it, and
		// the screen kept its 3 cells.
		assertEquals(2, myPhotos().size());
	}

	/** A post being written: the text and two photos picked. */
	private DynamicActivity post(String text) throws Exception {
		TopSession.login(shop);
		DynamicActivity a = Robolectric.buildActivity(DynamicActivity.class).setup().get();
		((EditText) a.findViewById(R.id.description_ET)).setText(text);
		GridView grid = a.findViewById(R.id.MyGridView);
		// The first cell's add_IB starts the photo picker; its Intent is taken and answered with
		// two picked files.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.add_IB).performClick();
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, picked(2));
		return a;
	}

	/** 选择供应商 (request 6): the second supplier of the list, confirmed, handed back to the post. */
	private void chooseTheSecondSupplierAsScope(DynamicActivity a) {
		// right_RL starts SelectShareActivity; Robolectric only records the Intent, so the test
		// builds that activity from it.
		a.findViewById(R.id.right_RL).performClick();
		Intent shareIntent = shadowOf(a).getNextStartedActivity();
		SelectShareActivity share = Robolectric.buildActivity(SelectShareActivity.class, shareIntent).setup().get();
		shop.idle();
		ListView suppliers = share.findViewById(R.id.id_listview);
		// Row 1 is the second supplier; the tests later expect its id 9002 as the topic's
		// supplier_id.
		suppliers.getAdapter().getView(1, null, suppliers).findViewById(R.id.item).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.sweet_confirm_button).performClick();
		// right_RL finishes the chooser with its result, which is fed back to the post as if the
		// chooser had returned.
		share.findViewById(R.id.right_RL).performClick();
		assertTrue(share.isFinishing());
		shadowOf(a).receiveResult(shareIntent, shadowOf(share).getResultCode(), shadowOf(share).getResultIntent());
	}

	@Test
	public void aPostTakesRelatedGoodsAndPhotosAndItsScopeFromTheSupplierList() throws Exception {
		DynamicActivity a = post("新茶到店");

		a.findViewById(R.id.icn).performClick();
		Intent relIntent = shadowOf(a).getNextStartedActivity();
		SelectRelGoodActivity rel = Robolectric.buildActivity(SelectRelGoodActivity.class, relIntent).setup().get();
		shop.idle();
		// helpsale_RL opens SelectGoodsActivity too; reading that Intent here consumes it, so the
		// next read returns the one own_tran_RL starts.
		rel.findViewById(R.id.helpsale_RL).performClick();
		assertEquals(SelectGoodsActivity.class.getName(), shadowOf(rel).getNextStartedActivity().getComponent().getClassName());
		rel.findViewById(R.id.own_tran_RL).performClick();
		Intent pickIntent = shadowOf(rel).getNextStartedActivity();
		SelectGoodsActivity pick = Robolectric.buildActivity(SelectGoodsActivity.class, pickIntent).setup().get();
		shop.idle();
		// FragmentPagerAdapter tags its fragments "android:switcher:" + pager id + ":" + position,
		// so this finds the goods list on page 0.
		ListView goods = pick.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":0")
				.getView().findViewById(R.id.listview);
		// The first data row, past any header; its description is kept to look up the product's id
		// in the store afterwards.
		View good = goods.getAdapter().getView(goods.getHeaderViewsCount(), null, goods);
		String name = ((TextView) good.findViewById(R.id.description)).getText().toString();
		good.findViewById(R.id.item).performClick();
		pick.findViewById(R.id.right_finish).performClick();
		// Results go back by hand, innermost first: the picked goods to SelectRelGoodActivity,
		// then its result to the post.
		shadowOf(rel).receiveResult(pickIntent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		rel.findViewById(R.id.ok).performClick();
		shadowOf(a).receiveResult(relIntent, shadowOf(rel).getResultCode(), shadowOf(rel).getResultIntent());

		chooseTheSecondSupplierAsScope(a);

		// right_text publishes; the topic row is found by its content text, since that text is
		// unique to this test.
		a.findViewById(R.id.right_text).performClick();
		shop.idle();
		JSONObject topic = shop.store().table("topic").find("content", "新茶到店");
		assertEquals("9002", topic.getString("supplier_id"));
		// The topic's product field must hold the product_id of the goods picked by name.
		assertEquals(shop.store().table("product").find("name", name).getString("product_id"), topic.getString("product"));
		assertEquals(2, topic.getJSONArray("pics").size());
	}

	@Test
	public void aPostWithoutRelatedGoodsKeepsItsPhotosAndChosenScope() throws Exception {
		DynamicActivity a = post("今天到了两款新茶");

		chooseTheSecondSupplierAsScope(a);

		a.findViewById(R.id.right_text).performClick();
		shop.idle();
		JSONObject topic = shop.store().table("topic").find("content", "今天到了两款新茶");
		assertEquals("9002", topic.getString("supplier_id"));
		assertEquals(2, topic.getJSONArray("pics").size());
	}

	@Test
	public void aPostWithoutPhotosAsksForOne() {
		TopSession.login(shop);
		DynamicActivity a = Robolectric.buildActivity(DynamicActivity.class).setup().get();
		((EditText) a.findViewById(R.id.description_ET)).setText("只有文字");
		a.findViewById(R.id.right_text).performClick();
		shop.idle();
		// With no photo the post is refused with this prompt and no topic row is stored.
		assertTrue(dialogText().contains("请添加图片"));
		assertEquals(null, shop.store().table("topic").find("content", "只有文字"));
	}

	/** Long-presses the grid's second cell and drops it on the first. */
	private static void dragSecondToFront(GridView grid) {
		// Reads child views, so the grid must already be laid out with at least two cells on
		// screen.
		View from = grid.getChildAt(1), to = grid.getChildAt(0);
		float x = from.getLeft() + from.getWidth() / 2f, y = from.getTop() + from.getHeight() / 2f;
		float x0 = to.getLeft() + to.getWidth() / 2f, y0 = to.getTop() + to.getHeight() / 2f;
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		// Advancing the main looper by the long-press timeout fires the long press that starts the
		// drag before any move.
		ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout(), TimeUnit.MILLISECONDS);
		// Move and up land on the first cell's centre, dropping the dragged cell there.
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x0, y0, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x0, y0, 0));
	}

	@Test
	public void draggingTheLastPhotoToTheFrontSortsThatPhoto() {
		TopSession.login(shop);
		ArrayList<PicBean> mine = new ArrayList<>(JSON.parseArray(JSON.toJSONString(myPhotos()), PicBean.class));
		// The id of the second photo, the one the drag moves to the front.
		String last = mine.get(1).getId();
		UserCenterEditActivity a = Robolectric.buildActivity(UserCenterEditActivity.class,
				new Intent().putExtra("photo_list", mine)).setup().get();
		GridView grid = a.findViewById(R.id.dragGridView);
		shop.idle();
		dragSecondToFront(grid);
		shop.idle();
		// The moved photo must be stored with sort_order 1, showing the new order reached the
		// server.
		assertEquals(1, shop.store().table("photo").find("id", last).getIntValue("sort_order"));
	}

	@Test
	public void aLongPressReleasedWithoutMovingKeepsTheGallery() {
		TopSession.login(shop);
		ArrayList<PicBean> mine = new ArrayList<>(JSON.parseArray(JSON.toJSONString(myPhotos()), PicBean.class));
		UserCenterEditActivity a = Robolectric.buildActivity(UserCenterEditActivity.class,
				new Intent().putExtra("photo_list", mine)).setup().get();
		GridView grid = a.findViewById(R.id.dragGridView);
		shop.idle();
		View cell = grid.getChildAt(0);
		float x = cell.getLeft() + cell.getWidth() / 2f;
		float y = cell.getTop() + cell.getHeight() / 2f;
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout(), TimeUnit.MILLISECONDS);
		// After the long-press timeout the pressed cell is INVISIBLE; lifting at the same point
		// must show it again and delete nothing.
		assertEquals(View.INVISIBLE, grid.getChildAt(0).getVisibility());
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		shop.idle();
		assertEquals(View.VISIBLE, grid.getChildAt(0).getVisibility());
		assertEquals(2, myPhotos().size());
	}
}
