/*
 * Opens SelectGoodsDelActivity with picked ShopGoodsBean items under "mygoodlist", checks each
 * row's profit and type labels, removes one row and checks the list handed back on return. goods()
 * builds each bean from JSON with the same stock, price and profit fields; only id, name and
 * agent_level differ.
 */
package com.welvonor.eopen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.welvonor.eopen.bean.ShopGoodsBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The picked goods that the goods chooser (GoodsSelectCenterFragment) opens for review. */
@RunWith(RobolectricTestRunner.class)
public class SelectGoodsDelActivityTest {

	/**
	 * min_profit 5 and max_profit 8 render as "收益:￥5~8". Per the assertions, agent_level "1" shows
	 * 代销商品 and "0" shows 自营商品.
	 */
	private static ShopGoodsBean goods(String id, String name, String agentLevel) {
		return JSON.parseObject("{\"product_id\":\"" + id + "\",\"name\":\"" + name + "\",\"spic\":\"\",\"stocks_num\":\"8\","
				+ "\"min_profit\":\"5\",\"max_profit\":\"8\",\"lowest_price\":\"68\",\"highest_price\":\"68\","
				+ "\"min_agent_price\":\"60\",\"max_agent_price\":\"60\",\"agent_level\":\"" + agentLevel + "\"}", ShopGoodsBean.class);
	}

	@Test
	public void removingOneAndGoingBackHandsTheRestBack() {
		ArrayList<ShopGoodsBean> picked = new ArrayList<>();
		picked.add(goods("9301", "祁门红茶 250g", "1"));
		picked.add(goods("9304", "自家桂花糕", "0"));
		SelectGoodsDelActivity del = Robolectric.buildActivity(SelectGoodsDelActivity.class,
				new Intent().putExtra("mygoodlist", picked)).setup().get();

		ListView list = del.findViewById(R.id.listview);
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("收益:￥5~8", ((TextView) first.findViewById(R.id.income)).getText().toString());
		assertEquals("代销商品", ((TextView) first.findViewById(R.id.goods_type_TV)).getText().toString());
		assertEquals("自营商品", ((TextView) ((TextView) list.getAdapter().getView(1, null, list)
				.findViewById(R.id.goods_type_TV))).getText().toString());

		// Tapping choice on row 0 removes 9301, leaving one row.
		first.findViewById(R.id.choice).performClick();
		assertEquals(1, list.getAdapter().getCount());
		del.findViewById(R.id.left_RL).performClick();

		// Going back through left_RL sets result code 200, with the remaining items under
		// "returnchiocelist", so only 9304 comes back.
		assertEquals(200, shadowOf(del).getResultCode());
		@SuppressWarnings("unchecked")
		ArrayList<ShopGoodsBean> back = (ArrayList<ShopGoodsBean>) shadowOf(del).getResultIntent()
				.getSerializableExtra("returnchiocelist");
		assertEquals(1, back.size());
		assertEquals("9304", back.get(0).getProduct_id());
	}
}
