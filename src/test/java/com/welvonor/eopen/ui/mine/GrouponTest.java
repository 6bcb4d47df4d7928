/*
 * Tests group-buys against the shop server rule, through two creation screens, the status lists
 * and the detail. Tests either fill a form or set up a group-buy through groupon, which calls the
 * server directly. Forms get their dates through pickDate and their goods from a result with code
 * 4 and a mygoodlist extra. The stored rows in the groupon table are then checked for the values
 * the server keeps, such as prices with two decimals and the fixed hour that pickDate gives.
 */
package com.welvonor.eopen.ui.mine;

import static com.welvonor.eopen.ui.mine.Mine.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.R;
import com.welvonor.eopen.SelectGoodsActivity;
import com.welvonor.eopen.bean.GrouponBean;
import com.welvonor.eopen.bean.ShopGoodsBean;
import com.welvonor.eopen.testing.ShopServerRule;
import com.welvonor.eopen.utils.ImageUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

/** Group-buys: creating, the lists by status, the detail, editing and sharing. */
@RunWith(RobolectricTestRunner.class)
public class GrouponTest {

	@Rule
	public ShopServerRule shop = new ShopServerRule();

	/**
	 * Creates a group-buy with the first session's token, so it must run after login, and returns
	 * the stored row looked up by name. The name is fixed, so each test creates at most one.
	 */
	private JSONObject groupon(String start, String end) {
		shop.call("grouponCreate", "token", shop.store().table("session").all().get(0).getString("token"), "merchant_id", "100",
				"name", "黄油饼干三人团", "price", "39.90", "rebate", "2", "start_time", start, "end_time", end,
				"product_id", "9311", "join_num", "3", "picUrl", "", "time_limit", "24", "tuan_id", "", "buying_limit", "2");
		return shop.store().table("groupon").find("name", "黄油饼干三人团");
	}

	@Test
	public void createsAGroupBuyForAProduct() {
		login(shop);
		GrouponCreateActivity c = open(shop, GrouponCreateActivity.class);
		type(c, R.id.et_groupon_create_title, "黄油饼干三人团");
		click(c, R.id.tv_groupon_create_commit);
		// Only the title is filled, so the client refuses.
		assertEquals("请正确填写拼团信息", alert());
		pickDate(c, R.id.tv_groupon_create_start_time, 2025, 1, 10);
		// An end before the start is refused with a toast rather than an alert, and the end must
		// be picked again.
		pickDate(c, R.id.tv_groupon_create_end_time, 2025, 1, 5);
		assertEquals("请正确选择结束时间", ShadowToast.getTextOfLatestToast());
		pickDate(c, R.id.tv_groupon_create_end_time, 2099, 1, 5);
		click(c, R.id.tv_groupon_create_goods);
		Intent select = started(c, SelectGoodsActivity.class);
		ShopGoodsBean goods = new ShopGoodsBean();
		goods.setProduct_id("9311");
		goods.setName("手工黄油饼干");
		ArrayList<ShopGoodsBean> picked = new ArrayList<>();
		picked.add(goods);
		// Returns one product under result code 4, as the goods chooser would.
		shadowOf(c).receiveResult(select, 4, new Intent().putExtra("mygoodlist", picked));
		type(c, R.id.et_groupon_create_price, "39.9");
		type(c, R.id.et_groupon_create_people_num, "3");
		type(c, R.id.et_groupon_create_people_per, "2");
		type(c, R.id.et_groupon_create_rebate, "2");
		type(c, R.id.et_groupon_create_time_limit, "24");
		click(c, R.id.tv_groupon_create_commit);
		shop.idle();
		assertEquals("拼团创建成功", alert());
		JSONObject g = shop.store().table("groupon").find("name", "黄油饼干三人团");
		assertEquals("2025-01-10 10:00", g.getString("start_time"));
		assertEquals("手工黄油饼干", g.getString("product_name"));
		// The typed 39.9 is stored as 39.90, and the day chosen by pickDate comes back with a
		// 10:00 time.
		assertEquals("39.90", g.getString("price"));
	}

	@Test
	public void theListsSortGroupBuysByStatusAndOpenOne() {
		login(shop);
		String id = groupon("2024-01-01 10:00", "2099-01-01 10:00").getString("id");
		GrouponActivity a = open(shop, GrouponActivity.class);
		// Only the ongoing group-buy is listed, and its row opens the detail with its id.
		assertEquals(1, rows(a, R.id.lv_fragment_groupon));
		row(a, R.id.lv_fragment_groupon, 0).findViewById(R.id.llyt_item_lv_group_item).performClick();
		assertEquals(id, started(a, GrouponDetailActivity.class).getStringExtra("id"));
		click(a, R.id.rlyt_groupon_right);
		started(a, GrouponCreateActivity.class);
	}

	@Test
	public void theDetailSharesAnOngoingGroupBuyAndOpensTheEditor() {
		login(shop);
		String id = groupon("2024-01-01 10:00", "2099-01-01 10:00").getString("id");
		// Status 2 shows the ongoing panel, which offers sharing and editing.
		GrouponDetailActivity d = open(shop, GrouponDetailActivity.class, new Intent().putExtra("id", id).putExtra("status", 2));
		assertEquals(View.VISIBLE, d.findViewById(R.id.rlyt_group_detail_ongoing).getVisibility());
		click(d, R.id.tv_group_detail_share);
		assertEquals("黄油饼干三人团", share(0).getTitle());
		click(d, R.id.tv_group_detail_edit);
		Intent edit = started(d, GrouponCreateActivity.class);
		assertTrue(edit.getBooleanExtra("edit", false));
		// The editor opens in edit mode with the group-buy passed as a GrouponBean.
		assertEquals(id, ((GrouponBean) edit.getSerializableExtra("GrouponBean")).getId());
	}

	@Test
	public void editingChangesTheGroupBuy() {
		login(shop);
		JSONObject g = groupon("2024-01-01 10:00", "2099-01-01 10:00");
		GrouponBean bean = JSONObject.toJavaObject(g, GrouponBean.class);
		GrouponCreateActivity c = open(shop, GrouponCreateActivity.class,
				new Intent().putExtra("edit", true).putExtra("GrouponBean", bean));
		assertEquals("黄油饼干三人团", text(c, R.id.et_groupon_create_title));
		type(c, R.id.et_groupon_create_price, "35");
		click(c, R.id.tv_groupon_create_commit);
		shop.idle();
		assertEquals("拼团修改成功", alert());
		// The price is saved on the same id as 35.00 and no row keeps the old price, so editing
		// changes the row instead of adding one.
		assertEquals("35.00", shop.store().table("groupon").get(g.getString("id")).getString("price"));
		assertNull(shop.store().table("groupon").find("price", "39.90"));
	}

	@Test
	public void aGroupPriceWithTwoDecimalsTakesADigitBeforeItsPoint() {
		login(shop);
		AddGrouponActivity a = open(shop, AddGrouponActivity.class);
		android.widget.EditText price = (android.widget.EditText) a.findViewById(R.id.groupon_price);
		price.setText("12.34");
		// Inserting a digit before the point of a price that already has two decimals must still
		// be accepted.
		price.getText().insert(0, "1");
		assertEquals("112.34", price.getText().toString());
	}

	@Test
	public void aGroupBuyWithACoverPhoto() throws Exception {
		login(shop);
		AddGrouponActivity a = open(shop, AddGrouponActivity.class);
		click(a, R.id.next_bt);
		// The empty form is refused before anything else.
		assertEquals("请填完拼团信息", alert());
		type(a, R.id.groupon_name, "红茶五人团");
		pickDate(a, R.id.start_RL, 2025, 2, 1);
		pickDate(a, R.id.end_RL, 2099, 2, 1);
		click(a, R.id.goods_RL);
		Intent select = started(a, SelectGoodsActivity.class);
		ShopGoodsBean goods = new ShopGoodsBean();
		goods.setProduct_id("9311");
		ArrayList<ShopGoodsBean> picked = new ArrayList<>();
		picked.add(goods);
		// This screen also reads the product_ids extra.
		shadowOf(a).receiveResult(select, 4, new Intent().putExtra("mygoodlist", picked).putExtra("product_ids", "9311"));
		type(a, R.id.groupon_price, "88");
		type(a, R.id.master_coupon, "5");
		type(a, R.id.pepnum_ET, "5");
		click(a, R.id.activity_RL);
		// Chooses the album entry of the photo sheet, then picks and crops one picture.
		sheet("从相册选择");
		pickAndCrop(a, 1);
		click(a, R.id.next_bt);
		shop.idle();
		assertEquals("拼团创建成功", alert());
		JSONObject g = shop.store().table("groupon").find("name", "红茶五人团");
		assertEquals("5", g.getString("join_num"));
		// The cover is uploaded and stored as a path under /files/.
		assertTrue(g.getString("pic").contains("/files/"));
	}

	@Test
	public void theDetailShowsTheWholeGroupsRebateAsMoney() {
		login(shop);
		JSONObject g = groupon("2024-01-01 10:00", "2099-01-01 10:00");
		// Changes the stored row before opening, so the detail reads a rebate of 1.1; times the
		// join_num of 3 this gives ￥3.3.
		g.put("rebate", "1.1");
		GrouponDetailActivity d = open(shop, GrouponDetailActivity.class,
				new Intent().putExtra("id", g.getString("id")).putExtra("status", 2));
		assertEquals("￥3.3", text(d, R.id.tv_group_detail_rebate_total));
	}

	@Test
	public void anEndPickedBeforeTheStartIsKept() {
		login(shop);
		GrouponCreateActivity c = open(shop, GrouponCreateActivity.class);
		// With no start chosen, the end is kept as picked.
		pickDate(c, R.id.tv_groupon_create_end_time, 2099, 1, 5);
		assertEquals("2099-01-05 10:00", text(c, R.id.tv_groupon_create_end_time));
	}

	@Test
	public void anEndAtHalfPastTwelveGivesTheTimeLimit() {
		login(shop);
		GrouponCreateActivity c = open(shop, GrouponCreateActivity.class);
		// pickDate sets the start to 10:00 of that day.
		pickDate(c, R.id.tv_groupon_create_start_time, 2099, 1, 5);
		click(c, R.id.tv_groupon_create_end_time);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		TimePicker time = find(d.getWindow().getDecorView(), TimePicker.class);
		// Sets the end by hand to 12:30 of the same day, two and a half hours after the start.
		time.setCurrentHour(12);
		time.setCurrentMinute(30);
		// DatePicker months are zero-based, so 0 is January.
		find(d.getWindow().getDecorView(), DatePicker.class).updateDate(2099, 0, 5);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets the main looper run what the button posted before the fields are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2099-01-05 12:30", text(c, R.id.tv_groupon_create_end_time));
		// The time limit filled in is 3, so the half hour counts as a whole hour.
		assertEquals("3", text(c, R.id.et_groupon_create_time_limit));
	}

	@Test
	public void aSecondPictureReplacesTheFirst() throws Exception {
		login(shop);
		GrouponCreateActivity c = open(shop, GrouponCreateActivity.class);
		click(c, R.id.llyt_groupon_create_pic);
		sheet("从相册选择");
		pickAndCrop(c, 1);
		// Remembers the first crop file.
		File first = new File(ImageUtils.cropImageUri.getPath());
		// Advances the main looper by one second before the second pick.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		click(c, R.id.llyt_groupon_create_pic);
		sheet("从相册选择");
		pickAndCrop(c, 1);
		// The second crop removes the first file and keeps its own.
		assertFalse(first.exists());
		assertTrue(new File(ImageUtils.cropImageUri.getPath()).exists());
	}
}
