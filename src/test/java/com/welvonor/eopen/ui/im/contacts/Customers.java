package com.welvonor.eopen.ui.im.contacts;

import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.testing.ShopServerRule;

import java.util.Base64;

/** Orders placed for customers through the quick order (TopApi's orderAdd), which make their history. */
final class Customers {

	static JSONObject order(ShopServerRule shop, JSONObject me, String consignee, String mobile, String district, String street) {
		return order(shop, me, consignee, mobile, district, street, "9001");
	}

	/** An order of the merchant's own goods when supplier is "". */
	static JSONObject order(ShopServerRule shop, JSONObject me, String consignee, String mobile, String district, String street, String supplier) {
		String items = "[{\"product_id\":\"9301\",\"num\":\"2\",\"selling_price\":\"68.00\",\"sku_id\":\"\"}]";
		return shop.call("orderAdd", "token", me.getString("token"), "merchant_id", me.getString("merchant_id"),
				"consignee", consignee, "mobile", mobile, "province", "上海市", "city", "上海市", "district", district,
				"street", street, "supplier_id", supplier, "freight", "12",
				"products", Base64.getEncoder().encodeToString(items.getBytes())).getJSONObject("data");
	}

	private Customers() {
	}
}
