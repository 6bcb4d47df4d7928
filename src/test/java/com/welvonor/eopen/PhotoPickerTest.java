/*
 * Tests the photo selector, the album list and the photo preview, with a fake MediaStore provider
 * registered before each test that serves the three pictures in PICTURES. Screens are opened and
 * driven through the static ShopSession helpers; picks come back in result intents, and refusals
 * or confirmations as toasts.
 */
package com.welvonor.eopen;

import static com.welvonor.eopen.ui.shop.ShopSession.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.GridView;
import android.widget.ListView;

import com.welvonor.eopen.bean.PicBean;
import com.welvonor.eopen.testing.ShopServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Choosing pictures of the device (MediaStore): all or by album, within the limit; previewing them. */
@RunWith(RobolectricTestRunner.class)
public class PhotoPickerTest {

	@Rule
	public ShopServerRule shop = new ShopServerRule();

	/** The device's pictures: bucket, path. */
	static final String[][] PICTURES = { { "Camera", "/sdcard/DCIM/a.jpg" }, { "Camera", "/sdcard/DCIM/b.jpg" },
			{ "Screenshots", "/sdcard/Pictures/c.png" } };

	/**
	 * Answers every query from PICTURES. With selection args, only rows whose bucket equals
	 * args[0] are returned; the _data column gets the path, and every other requested column gets
	 * the bucket name. For example, args of Screenshots give one row, and no args give three.
	 */
	public static class Media extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(columns);
			for (String[] p : PICTURES) {
				if (args != null && !args[0].equals(p[0])) {
					continue;
				}
				Object[] row = new Object[columns.length];
				for (int i = 0; i < columns.length; i++) {
					row[i] = columns[i].equals("_data") ? p[1] : p[0];
				}
				c.addRow(row);
			}
			return c;
		}

		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues v) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Before
	public void device() {
		Media media = new Media();
		media.onCreate();
		// Registered under media, the MediaStore authority, so the screens' media queries reach
		// this provider.
		ShadowContentResolver.registerProviderInternal("media", media);
	}

	@Test
	public void choosesUpToTheLimitAndHandsBackThePaths() {
		PhotoSelectorActivity pick = open(shop, PhotoSelectorActivity.class, new Intent().putExtra("limit", 1));
		GridView grid = (GridView) pick.findViewById(R.id.gv_photos);
		assertEquals(3, grid.getAdapter().getCount());
		click(pick, R.id.right_RL);
		// Committing with nothing picked is refused with a toast.
		assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());
		grid.performItemClick(null, 0, 0);
		// With a limit of 1, this second pick is refused with a toast, and only the first picture
		// stays chosen.
		grid.performItemClick(null, 1, 1);
		assertEquals("最多选择1张图片", ShadowToast.getTextOfLatestToast());
		click(pick, R.id.tv_preview);
		Intent preview = started(pick, PhotoPreviewActivity.class);
		assertEquals("file:///sdcard/DCIM/a.jpg", ((List<PicBean>) preview.getSerializableExtra("pics")).get(0).getImg());
		click(pick, R.id.right_RL);
		// The result holds the bare path of the one picture kept.
		assertEquals("[/sdcard/DCIM/a.jpg]", shadowOf(pick).getResultIntent().getSerializableExtra("photos").toString());
	}

	@Test
	public void anAlbumShowsOnlyItsPictures() {
		PhotoAlbumActivity albums = open(shop, PhotoAlbumActivity.class);
		ListView list = (ListView) albums.findViewById(R.id.lv_album);
		// The three pictures fall into two buckets, Camera with two and Screenshots with one,
		// hence 2 albums and Screenshots(1) in row 1.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Screenshots(1)", text(list.getAdapter().getView(1, null, list), R.id.tv_album_name));
		list.performItemClick(null, 1, 1);
		PhotoSelectorActivity pick = next(shop, albums, PhotoSelectorActivity.class);
		GridView grid = (GridView) pick.findViewById(R.id.gv_photos);
		// Opening an album passes its bucket on, so the selector's query returns only that
		// bucket's one picture.
		assertEquals(1, grid.getAdapter().getCount());
	}

	@Test
	public void thePreviewSavesThePictureShown() throws InterruptedException {
		ArrayList<PicBean> pics = new ArrayList<>();
		PicBean pic = new PicBean();
		// The picture is a file served by the test server, so saving means downloading it.
		pic.setImg(shop.server().fileUrl("shop-1.png"));
		pics.add(pic);
		Intent intent = new Intent().putExtra("pics", pics).putExtra("position", 0).putExtra("save", "save");
		PhotoPreviewActivity preview = open(shop, PhotoPreviewActivity.class, intent);
		click(preview, R.id.save_BT);
		// Polls up to 100 times at 50 ms, idling each time, until a toast appears.
		for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
			Thread.sleep(50);
			shop.idle();
		}
		assertEquals("图片已保存到相册", ShadowToast.getTextOfLatestToast());
		intent.removeExtra("save");
		// Without the save extra, the preview has no save button at all.
		org.junit.Assert.assertNull(open(shop, PhotoPreviewActivity.class, intent).findViewById(R.id.save_BT));
	}
}
