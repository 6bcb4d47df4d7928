/*
 * Drives the goods, group, message, waybill and picture-viewer screens under Robolectric against a
 * ShopServerRule whose store holds seeded tables that tests read and change directly. Most tests
 * log in through TopSession, build the activity with the extras it reads, then call shop.idle() so
 * pending server replies reach the screen before rows or dialogs are inspected. Effects of a click
 * are checked either in freshly built list rows or in store tables after another idle. The helpers
 * pictures and tapPicture seed two pictures on a story and read back the list and position the
 * picture viewer was started with.
 */
package com.welvonor.eopen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.bean.PicBean;
import com.welvonor.eopen.bean.PushLogBean;
import com.welvonor.eopen.testing.ShopServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Goods and messages: others' stories on a product, product groups, a push message, a waybill, a picture. */
@RunWith(RobolectricTestRunner.class)
public class ProductScreensTest {

	/**
	 * JUnit builds a new test instance per method, so each test gets its own rule and store.
	 */
	@Rule
	public ShopServerRule shop = new ShopServerRule();

	/**
	 * Gathers every text in the latest dialog's window through TopSession.texts, so a test can
	 * match a prompt with contains() without knowing the dialog's view ids.
	 */
	private static String dialogText() {
		return TopSession.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	@Test
	public void othersStoriesOnAProductCanBeReprintedIntoMine() {
		TopSession.login(shop);
		GoodsStoryOtherActivity a = Robolectric.buildActivity(GoodsStoryOtherActivity.class,
				new Intent().putExtra("product_id", "9301")).setup().get();
		// Idling lets the story request finish; before it, the list has no rows to read.
		shop.idle();
		ListView list = a.findViewById(R.id.listview);
		String rows = TopSession.rows(list);
		assertTrue(rows, rows.contains("新到的祁门红茶") && rows.contains("龙井配红茶"));

		// Row 0 is built fresh with getView and its carry button clicked. The reprint is then
		// found as a story owned by 102 whose product_ids still include 9301.
		list.getAdapter().getView(0, null, list).findViewById(R.id.carry).performClick();
		shop.idle();
		JSONObject copy = shop.store().table("story").find("owner_id", "102");
		assertTrue(copy.getJSONArray("product_ids").contains("9301"));
	}

	@Test
	public void aLikeOnAnothersStoryIsSent() {
		TopSession.login(shop);
		GoodsStoryOtherActivity a = Robolectric.buildActivity(GoodsStoryOtherActivity.class,
				new Intent().putExtra("product_id", "9301")).setup().get();
		shop.idle();
		ListView list = a.findViewById(R.id.listview);
		// Exactly one product_favorite row for owner 102 and product 9301 shows that the tap sent
		// a single like.
		list.getAdapter().getView(0, null, list).findViewById(R.id.favuor_LL).performClick();
		shop.idle();
		assertEquals(1, shop.store().table("product_favorite").filter(f -> "102".equals(f.getString("owner_id"))
				&& "9301".equals(f.getString("product_id"))).size());
	}

	@Test
	public void aLikeOnTheSecondStoryIsShownOnThatStory() {
		TopSession.login(shop);
		GoodsStoryOtherActivity a = Robolectric.buildActivity(GoodsStoryOtherActivity.class,
				new Intent().putExtra("product_id", "9301")).setup().get();
		shop.idle();
		ListView list = a.findViewById(R.id.listview);
		// Liking row 1 must change only row 1. After both rows are rebuilt, row 0's favorite_text
		// stays disabled and row 1's is enabled, so the liked state is kept per story.
		list.getAdapter().getView(1, null, list).findViewById(R.id.favuor_LL).performClick();
		shop.idle();
		assertFalse(list.getAdapter().getView(0, null, list).findViewById(R.id.favorite_text).isEnabled());
		assertTrue(list.getAdapter().getView(1, null, list).findViewById(R.id.favorite_text).isEnabled());
	}

	/** Gives the seeded story two pictures, name-1.png and name-2.png. */
	private void pictures(String storyId, String name) {
		// Replaces the story's pic field in place in the store. img_thumb is empty, so only img
		// carries the given name.
		shop.store().table("story").get(storyId).put("pic", JSON.parseArray("[{\"img\":\"http://127.0.0.1/" + name
				+ "-1.png\",\"img_thumb\":\"\"},{\"img\":\"http://127.0.0.1/" + name + "-2.png\",\"img_thumb\":\"\"}]"));
	}

	/** Taps a picture in the grid of a row of others' stories; returns the pictures the viewer gets. */
	@SuppressWarnings("unchecked")
	private static List<PicBean> tapPicture(GoodsStoryOtherActivity a, int row, int picture) {
		ListView list = a.findViewById(R.id.listview);
		GridView grid = list.getAdapter().getView(row, null, list).findViewById(R.id.image_content);
		// Position and id are both the picture index, the two values the grid's item listener
		// receives.
		grid.performItemClick(null, picture, picture);
		// The viewer's Intent is taken off the queue of started activities, so each tap must be
		// read before the next one.
		Intent pager = shadowOf(a).getNextStartedActivity();
		// The default of -1 makes a missing position extra fail here instead of matching index 0.
		assertEquals(picture, pager.getIntExtra("position", -1));
		return (List<PicBean>) pager.getSerializableExtra("pics");
	}

	@Test
	public void aPictureOfAStoryOpensThePicturesOfThatStory() {
		TopSession.login(shop);
		// Story 8101 gets "old" pictures and 8103 gets "new". Row 0 is expected to be 8103, so
		// every picture the viewer gets from row 0 must have "/new-" in its URL.
		pictures("8101", "old");
		pictures("8103", "new");
		GoodsStoryOtherActivity a = Robolectric.buildActivity(GoodsStoryOtherActivity.class,
				new Intent().putExtra("product_id", "9301")).setup().get();
		shop.idle();
		for (PicBean p : tapPicture(a, 0, 1)) {
			assertTrue(p.getImg(), p.getImg().contains("/new-"));
		}
	}

	@Test
	public void aPictureTappedTwiceOpensAllThePicturesOfItsStoryOnce() {
		TopSession.login(shop);
		pictures("8103", "new");
		GoodsStoryOtherActivity a = Robolectric.buildActivity(GoodsStoryOtherActivity.class,
				new Intent().putExtra("product_id", "9301")).setup().get();
		shop.idle();
		// The first tap's result is dropped. The second tap on the same picture must still hand
		// over exactly the two seeded pictures in order, not a list grown by the earlier tap.
		tapPicture(a, 0, 0);
		List<PicBean> pics = tapPicture(a, 0, 0);
		assertEquals(2, pics.size());
		assertEquals("http://127.0.0.1/new-1.png", pics.get(0).getImg());
		assertEquals("http://127.0.0.1/new-2.png", pics.get(1).getImg());
	}

	@Test
	public void eachStoryRowShowsItsOwnPictures() {
		TopSession.login(shop);
		pictures("8101", "old");
		pictures("8103", "new");
		GoodsStoryOtherActivity a = Robolectric.buildActivity(GoodsStoryOtherActivity.class,
				new Intent().putExtra("product_id", "9301")).setup().get();
		shop.idle();
		ListView list = a.findViewById(R.id.listview);
		// Row 0's grid is kept and then row 1 is built. Row 0's grid adapter must still return its
		// own first picture, so building a later row must not overwrite an earlier row's data.
		GridView first = list.getAdapter().getView(0, null, list).findViewById(R.id.image_content);
		list.getAdapter().getView(1, null, list);
		assertEquals("http://127.0.0.1/new-1.png", ((PicBean) first.getAdapter().getItem(0)).getImg());
	}

	@Test
	public void groupSearchNeedsAWordAndFindsGroups() {
		TopSession.login(shop);
		ClassifySearchActivity a = Robolectric.buildActivity(ClassifySearchActivity.class).setup().get();
		a.findViewById(R.id.search_TV).performClick();
		// An empty word must raise the "输入为空" prompt before any request is sent.
		assertTrue(dialogText().contains("输入为空"));
		((EditText) a.findViewById(R.id.product_ET)).setText("新");
		a.findViewById(R.id.search_TV).performClick();
		shop.idle();
		String rows = TopSession.rows((ListView) a.findViewById(R.id.listview));
		assertTrue(rows, rows.contains("春季上新") && !rows.contains("本周推荐"));
	}

	@Test
	public void groupSearchClosesItsProgressWhenTheGroupsArrive() {
		TopSession.login(shop);
		ClassifySearchActivity a = Robolectric.buildActivity(ClassifySearchActivity.class).setup().get();
		((EditText) a.findViewById(R.id.product_ET)).setText("新");
		a.findViewById(R.id.search_TV).performClick();
		shop.idle();
		// The latest dialog is the search's progress. Once the idle delivers the groups, it must
		// be dismissed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aGroupNamedLongerThanTheFieldOpensForRenaming() {
		TopSession.login(shop);
		Intent intent = new Intent().putExtra("group_id", "9701").putExtra("group_name", "春夏季节新品推荐").putExtra("group_num", "2")
				.putExtra("tiltle", "编辑分组");
		EditClassifyNameActivity a = Robolectric.buildActivity(EditClassifyNameActivity.class, intent).setup().get();
		// The eight-character name 春夏季节新品推荐 comes back as its first six characters, 春夏季节新品, which
		// is the length the field keeps.
		assertEquals("春夏季节新品", ((EditText) a.findViewById(R.id.classifyName_ET)).getText().toString());
	}

	@Test
	public void renamingAGroupNeedsANameAndSavesIt() {
		TopSession.login(shop);
		Intent intent = new Intent().putExtra("group_id", "9701").putExtra("group_name", "热销").putExtra("group_num", "2")
				.putExtra("tiltle", "编辑分组");
		EditClassifyNameActivity a = Robolectric.buildActivity(EditClassifyNameActivity.class, intent).setup().get();
		((EditText) a.findViewById(R.id.classifyName_ET)).setText("");
		a.findViewById(R.id.right_RL).performClick();
		assertTrue(dialogText().contains("名称不能为空"));
		((EditText) a.findViewById(R.id.classifyName_ET)).setText("爆款");
		a.findViewById(R.id.right_RL).performClick();
		shop.idle();
		// This table view is keyed by group_id, so get("9701") finds the renamed group.
		assertEquals("爆款", shop.store().table("product_group", "group_id").get("9701").getString("group_name"));
	}

	@Test
	public void aPushMessageIsMarkedReadAndLeadsToMyAccount() {
		TopSession.login(shop);
		JSONObject msg = shop.store().table("message").where("merchant_id", "100").get(0);
		// The bean is built by serialising a JSONObject and parsing it back as a PushLogBean.
		// content_id points at the seeded message and is_read starts at "0".
		PushLogBean push = JSON.parseObject(JSON.toJSONString(JSONObject.parseObject("{\"content_id\":\"" + msg.getString("id")
				+ "\",\"type\":\"2\",\"type_name\":\"收入通知\",\"is_read\":\"0\",\"content\":\"<p>到账</p>\",\"create_date\":\"2024-03-01\"}")), PushLogBean.class);
		MessageDetailActivity a = Robolectric.buildActivity(MessageDetailActivity.class,
				new Intent().putExtra("pushLogBean", push)).setup().get();
		shop.idle();
		// The store's own JSONObject is checked, so "1" shows that opening the detail marked the
		// message read on the server.
		assertEquals("1", msg.getString("is_read"));
		a.findViewById(R.id.msg_RL).performClick();
		// For this type "2" message, tapping msg_RL starts IncomeActivity.
		assertEquals(IncomeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aWaybillShowsItsTrackingNewestFirst() {
		TopSession.login(shop);
		Intent intent = new Intent().putExtra("classform", true).putExtra("Logistics_order", "SF1000000003")
				.putExtra("Logistics_company_id", "1").putExtra("Consignee", "李雷").putExtra("Order_time", "2024-03-12 10:00:00")
				.putExtra("Order_amount", "56.00").putExtra("Selling_prices", "56.00").putExtra("Purchase_price", "40.00")
				.putExtra("Type", "1");
		ExpressDetailActvity a = Robolectric.buildActivity(ExpressDetailActvity.class, intent).setup().get();
		shop.idle();
		String rows = TopSession.rows((ListView) a.findViewById(R.id.listview));
		// TopSession.rows joins each row's texts with "|". The newest tracking step must come
		// first, and the "订单已提交" step appears further down.
		assertTrue(rows, rows.startsWith("2024-03-13 08:00:00|卖家已发货，运单号 SF1000000003|") && rows.contains("订单已提交"));
	}

	@Test
	public void thePictureViewerOpensAtTheChosenPicture() {
		ArrayList<PicBean> pics = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			pics.add(JSON.parseObject("{\"img\":\"\"}", PicBean.class));
		}
		ImagePagerActivity a = Robolectric.buildActivity(ImagePagerActivity.class,
				new Intent().putExtra("pics", pics).putExtra("position", 1)).setup().get();
		// With three pictures and position 1, the indicator shows the one-based place over the
		// count: 1 + 1 = 2 of 3.
		assertEquals("2/3", ((TextView) a.findViewById(R.id.indicator)).getText().toString());
	}
}
