/*
 * Drives the address screens through Robolectric against the in-process shop server held by the
 * rule, then checks both the UI and the server's address table. Each test logs in first. The list
 * and the editor talk to the server in the background, so shop.idle() is called after every action
 * that sends a request, before its alert or stored row is read. Results between screens are passed
 * by hand: the editor's result code and intent are read from its shadow and handed to the list
 * with receiveResult, which makes the list reload.
 */
package com.welvonor.eopen.ui.mine;

import static com.welvonor.eopen.ui.mine.BankCardTest.pickRegion;
import static com.welvonor.eopen.ui.mine.Mine.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.R;
import com.welvonor.eopen.bean.ReceiveAddressBean;
import com.welvonor.eopen.testing.ShopServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** My delivery addresses: the list, adding, editing, deleting; correcting a customer's address. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {

	@Rule
	public ShopServerRule shop = new ShopServerRule();

	/**
	 * Rows of the address table owned by user 102, in table order. The tests rely on the existing
	 * address being index 0 and a newly added one being index 1.
	 */
	private List<JSONObject> mine() {
		return shop.store().table("address").where("owner_id", "102");
	}

	@Test
	public void addsAnAddressAsTheDefault() throws InterruptedException {
		login(shop);
		AddressManagementActivity list = open(shop, AddressManagementActivity.class);
		assertEquals(1, rows(list, R.id.lv_address_management));
		click(list, R.id.rlyt_address_management_add);
		Intent add = started(list, AddressModifyActivity.class);
		AddressModifyActivity a = open(shop, AddressModifyActivity.class, add);
		type(a, R.id.et_name_address_modify, "李四");
		type(a, R.id.et_mobile_address_modify, "13912345678");
		type(a, R.id.et_detail_address_modify, "漕溪北路88号");
		click(a, R.id.tv_save_address_modify);
		// Saving with name, mobile and detail but no region is refused on the client with the
		// empty-field alert, and nothing is sent.
		assertEquals("信息不能为空！", alert());
		pickRegion(a, R.id.tv_select_address_modify);
		// Ticks the default box, which is why the new row is stored with is_default 1 and the
		// older row is flipped to 0.
		click(a, R.id.cb_address_modify);
		click(a, R.id.tv_save_address_modify);
		shop.idle();
		assertEquals("添加成功", alert());
		confirmAlert();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		JSONObject added = mine().get(1);
		assertEquals("上海市", added.getString("province"));
		assertEquals("1", added.getString("is_default"));
		assertEquals("0", mine().get(0).getString("is_default"));
		// Hands the editor's result back to the list; without this the list keeps showing one row.
		// The new consignee is expected at row 0, ahead of the former default.
		shadowOf(list).receiveResult(add, Activity.RESULT_OK, shadowOf(a).getResultIntent());
		shop.idle();
		assertEquals(2, rows(list, R.id.lv_address_management));
		assertEquals("李四", text(row(list, R.id.lv_address_management, 0), R.id.tv_consignee_address_management));
	}

	@Test
	public void theRegionPickerOpensWhenTheFirstCityHasNoDistricts() throws InterruptedException {
		// Replaces the region data with a province whose first city has no district. Picking the
		// first entries therefore leaves the district empty, and the text ends with a trailing
		// comma.
		shop.server().resource("/resource/open/province_data.xml", ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<root>"
				+ "<province name=\"广东省\"><city name=\"东莞市\"></city><city name=\"广州市\">"
				+ "<district name=\"天河区\" zipcode=\"510630\"/></city></province></root>").getBytes(java.nio.charset.StandardCharsets.UTF_8));
		login(shop);
		Bundle b = new Bundle();
		// Opens the editor directly with tag 1 rather than from the list.
		b.putInt("tag", 1);
		AddressModifyActivity a = open(shop, AddressModifyActivity.class, new Intent().putExtras(b));
		pickRegion(a, R.id.tv_select_address_modify);
		assertEquals("广东省,东莞市,", text(a, R.id.tv_select_address_modify));
	}

	@Test
	public void editsAnAddress() {
		login(shop);
		AddressManagementActivity list = open(shop, AddressManagementActivity.class);
		// Tapping the first row opens the editor prefilled with that address's region; the row is
		// 691 in the store.
		row(list, R.id.lv_address_management, 0).findViewById(R.id.llyt_item_address).performClick();
		AddressModifyActivity a = next(shop, list, AddressModifyActivity.class);
		assertEquals("上海市,上海市,黄浦区", text(a, R.id.tv_select_address_modify));
		type(a, R.id.et_detail_address_modify, "南京东路200号");
		click(a, R.id.tv_save_address_modify);
		shop.idle();
		assertEquals("修改成功", alert());
		assertEquals("南京东路200号", shop.store().table("address").get("691").getString("detail_address"));
	}

	@Test
	public void deletesAnAddressAfterConfirming() {
		login(shop);
		AddressManagementActivity list = open(shop, AddressManagementActivity.class);
		row(list, R.id.lv_address_management, 0).findViewById(R.id.llyt_item_address).performClick();
		AddressModifyActivity a = next(shop, list, AddressModifyActivity.class);
		click(a, R.id.right_RL);
		// Deleting asks first, and the request is sent only after the question is confirmed. The
		// second confirm closes the success alert, after which the editor reports RESULT_OK.
		assertEquals("是否删除地址信息", alert());
		confirmAlert();
		shop.idle();
		assertEquals("删除成功", alert());
		confirmAlert();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertNull(shop.store().table("address").get("691"));
	}

	@Test
	public void correctsACustomersAddress() {
		login(shop);
		// Works on a clone, so setting is_default to 0 changes only the bean handed to the editor
		// and not the stored row 62001.
		JSONObject row = (JSONObject) shop.store().table("address").get("62001").clone();
		row.put("is_default", "0");
		Bundle b = new Bundle();
		// Tag 2 with is_repair and repair_position opens the editor for correcting a customer's
		// address. On success it replies with result code 205 and the corrected bean under
		// AddressDetail.
		b.putInt("tag", 2);
		b.putBoolean("is_repair", true);
		b.putInt("repair_position", 0);
		b.putSerializable("AddressDetail", JSONObject.toJavaObject(row, ReceiveAddressBean.class));
		AddressModifyActivity a = open(shop, AddressModifyActivity.class, new Intent().putExtras(b));
		// An emptied mobile is refused before any request, with a different message from the one
		// the add screen shows.
		type(a, R.id.et_mobile_address_modify, "");
		click(a, R.id.tv_save_address_modify);
		assertEquals("信息不全", alert());
		type(a, R.id.et_mobile_address_modify, "13600000009");
		click(a, R.id.tv_save_address_modify);
		shop.idle();
		assertEquals(205, shadowOf(a).getResultCode());
		ReceiveAddressBean back = (ReceiveAddressBean) shadowOf(a).getResultIntent().getSerializableExtra("AddressDetail");
		assertEquals("13600000009", back.getMobile());
		assertEquals("13600000009", shop.store().table("address").get("62001").getString("mobile"));
		// A broadcast is also sent on success; only its presence is checked.
		assertTrue(shadowOf(a.getApplication()).getBroadcastIntents().size() > 0);
	}
}
