/*
 * Tests publishing and editing own goods under Robolectric against the ShopServerRule server. Each
 * test logs in, fills form fields with type or spec, clicks the save control right_RL, and then
 * checks the alert or the server's product table. The publish test also gets through the photo
 * picker by calling onActivityResult with a result from pickedPhoto, written to a temporary
 * folder. Edits are made on product 9311, whose stored fields the later tests assert on.
 */
package com.welvonor.eopen.ui.shop.product;

import static com.welvonor.eopen.ui.shop.ShopSession.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.PhotoSelectorActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.testing.ShopServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** Publishing own goods (name, category, brand, spec, photo) and editing them. */
@RunWith(RobolectricTestRunner.class)
public class AddGoodsTest {

	@Rule
	public ShopServerRule shop = new ShopServerRule();
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/** A picture on the device as the photo picker hands it back. */
	private Intent pickedPhoto() throws Exception {
		// Writes the fixed decoded bytes to goods.png in the rule's temporary folder, which JUnit
		// deletes after the test.
		File f = dir.newFile("goods.png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(java.util.Base64.getDecoder().decode(
					"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGNoaGgAAAMEAYFL09IQAAAAAElFTkSuQmCC"));
		}
		ArrayList<String> photos = new ArrayList<>();
		photos.add(f.getPath());
		Bundle b = new Bundle();
		b.putSerializable("photos", photos);
		// The path list goes under "photos" as a Serializable, the shape the screen reads from the
		// picker's result.
		return new Intent().putExtras(b);
	}

	static void spec(android.app.Activity a, int i, String size, String price, String stock) {
		// Fills the size, price and stock fields of spec row i of the form's list.
		View row = row(a, R.id.listview, i);
		((TextView) row.findViewById(R.id.size_ET)).setText(size);
		((TextView) row.findViewById(R.id.price_ET)).setText(price);
		((TextView) row.findViewById(R.id.stock_ET)).setText(stock);
	}

	@Test
	public void publishesGoodsWithASpecAndAPhoto() throws Exception {
		login(shop);
		AddGoodsActivity add = open(shop, AddGoodsActivity.class);
		// A new goods form comes prefilled with the server's default category and brand.
		assertEquals("食品", text(add, R.id.classify_TV));
		assertEquals("小店烘焙", text(add, R.id.band_TV));
		type(add, R.id.name_ET, "蔓越莓司康");
		type(add, R.id.market_ET, "30");
		type(add, R.id.description_ET, "当日现烤");
		spec(add, 0, "单个", "18", "20");
		click(add, R.id.right_RL);
		// Every other field is valid, so the missing photo is what blocks publishing.
		assertEquals("请添加图片", alert());

		GridView photos = (GridView) add.findViewById(R.id.my_goods_GV);
		// The first grid cell carries the add button that opens the picker.
		photos.getAdapter().getView(0, null, photos).findViewById(R.id.add_IB).performClick();
		Intent pick = started(add, PhotoSelectorActivity.class);
		// The picker is asked for at most five photos.
		assertEquals(5, pick.getIntExtra("limit", 0));
		// Hands the picked photo straight to the screen instead of running the picker.
		add.onActivityResult(0, android.app.Activity.RESULT_OK, pickedPhoto());
		click(add, R.id.right_RL);
		shop.idle();
		assertEquals("发布成功", alert());
		JSONObject p = table(shop, "product").find("name", "蔓越莓司康");
		assertNotNull(p);
		// The price typed as "18" is stored with two decimals.
		assertEquals("18.00", p.getJSONArray("stocks").getJSONObject(0).getString("selling_price"));
		assertEquals(1, p.getJSONArray("pics").size());
	}

	@Test
	public void editsOwnGoods() {
		login(shop);
		EditGoodsActivity edit = open(shop, EditGoodsActivity.class, new Intent().putExtra("product_id", "9311"));
		assertEquals("手工黄油饼干", text(edit, R.id.name_ET));
		// Clearing the name makes the save fail the completeness check.
		type(edit, R.id.name_ET, "");
		click(edit, R.id.right_RL);
		assertEquals("请完整信息", alert());
		type(edit, R.id.name_ET, "手工黄油曲奇");
		click(edit, R.id.right_RL);
		shop.idle();
		assertEquals("手工黄油曲奇", get(shop, "product", "9311").getString("name"));
	}

	@Test
	public void keepsChangedAndAddedSpecs() {
		login(shop);
		EditGoodsActivity edit = open(shop, EditGoodsActivity.class, new Intent().putExtra("product_id", "9311"));
		spec(edit, 0, "原味 200g", "26", "40");
		// Adds a spec row; the new row is index 2, and three stocks are saved, so product 9311
		// starts with two specs.
		click(edit, R.id.add_RL);
		spec(edit, 2, "红茶 200g", "30", "15");
		click(edit, R.id.right_RL);
		shop.idle();
		assertEquals("保存成功", alert());
		com.alibaba.fastjson.JSONArray stocks = get(shop, "product", "9311").getJSONArray("stocks");
		assertEquals(3, stocks.size());
		// Row 0 is updated in place: its price is stored as "26.00" and its stock as "40".
		assertEquals("26.00", stocks.getJSONObject(0).getString("selling_price"));
		assertEquals("40", stocks.getJSONObject(0).getString("usable_qty"));
		assertEquals("红茶 200g", stocks.getJSONObject(2).getString("size"));
		assertEquals("15", stocks.getJSONObject(2).getString("usable_qty"));
	}

	@Test
	public void aNewCategoryNeedsItsOwnBrandBeforeSaving() {
		login(shop);
		EditGoodsActivity edit = open(shop, EditGoodsActivity.class, new Intent().putExtra("product_id", "9311"));
		click(edit, R.id.classify_TV);
		((kankan.wheel.widget.WheelView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.id_express)).setCurrentItem(1); // 服饰
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.express_confirm).performClick();
		shop.idle();
		click(edit, R.id.right_RL);
		shop.idle();
		assertEquals("请完整信息", alert());
		// After switching category without choosing a brand the save is refused and the server
		// still holds category 1.
		assertEquals("1", get(shop, "product", "9311").getString("cid"));
		click(edit, R.id.band_TV);
		// The brand dialog's confirm picks the only brand of the new category.
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.express_confirm).performClick(); // 小店衣橱, its only brand
		click(edit, R.id.right_RL);
		shop.idle();
		assertEquals("2", get(shop, "product", "9311").getString("cid"));
		assertEquals("9603", get(shop, "product", "9311").getString("brand_id"));
	}
}
