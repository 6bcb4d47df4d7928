/*
 * Opens ConversationActivity the way RongIM does: it starts a private or group chat and launches
 * the Intent that call produces. The tests then drive the RongIM ConversationFragment's own views,
 * which they find by type and text through ImSession.find. After each send, shop.idle() lets the
 * activity's copy reach the shop server. The im_message table then shows what was sent, under kind
 * supplier or kind wx. Product and order picks are simulated by feeding a result Intent back with
 * receiveResult; awaitMessages then waits for the card to appear in the client's history.
 */
package com.welvonor.eopen.ui.im;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.R;
import com.welvonor.eopen.bean.OrderGoodsBean;
import com.welvonor.eopen.bean.ShopGoodsBean;
import com.welvonor.eopen.testing.ShopServerRule;
import com.welvonor.eopen.ui.shop.order.IMOrderActivity;
import com.welvonor.eopen.ui.shop.product.QuickBuyActivity;
import com.welvonor.eopen.webview.WebViewRongYunActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.VoiceMessage;

/** A conversation: the copies of sent messages, a group made from a private chat, and the product and order cards. */
@RunWith(RobolectricTestRunner.class)
public class ConversationActivityTest {

	@Rule
	public ShopServerRule shop = new ShopServerRule();

	/**
	 * setup runs the activity through resume, and idle lets its server requests finish before the
	 * test reads the header.
	 */
	private ConversationActivity open(boolean group, String target, String title) {
		ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, ImSession.conversation(group, target, title)).setup().get();
		shop.idle();
		return chat;
	}

	/**
	 * The fragment sits in the layout under R.id.conversation. Its view holds the EditText and the
	 * text-labelled buttons the tests look for.
	 */
	private static View chatView(ConversationActivity chat) {
		return ((ConversationFragment) chat.getSupportFragmentManager().findFragmentById(R.id.conversation)).getView();
	}

	/**
	 * Takes the first EditText in the fragment and the button labelled 发送, so the send goes
	 * through the fragment as a user's tap would.
	 */
	private static void type(ConversationActivity chat, String text) {
		ImSession.find(chatView(chat), EditText.class, null).setText(text);
		ImSession.find(chatView(chat), Button.class, "发送").performClick();
	}

	@Test
	public void textToASupplierIsSentAndCopiedToTheServer() {
		ImSession.login(shop);
		// The title passed in is 供应商, yet the header must show the name the server holds for
		// 20007.
		ConversationActivity chat = open(false, "20007", "供应商");
		assertEquals("孙丽", ((TextView) chat.findViewById(R.id.top_tittle)).getText().toString());

		type(chat, "请问龙井还有货吗");
		shop.idle();

		List<Message> sent = io.rong.imlib.RongIMClient.getInstance().getHistoryMessages(Conversation.ConversationType.PRIVATE, "20007", -1, 999);
		// Exactly one message in the client history shows the text was sent once.
		assertEquals(1, sent.size());
		// The copy stored under kind supplier records the target uid, the server's name for it,
		// message_type 1 and the text itself.
		JSONObject copy = shop.store().table("im_message").find("kind", "supplier");
		assertEquals("20007", copy.getString("uid"));
		assertEquals("孙丽", copy.getString("name"));
		assertEquals("1", copy.getString("message_type"));
		assertEquals("请问龙井还有货吗", copy.getString("content"));
	}

	@Test
	public void aVoiceMessageToASupplierIsCopiedByteForByte() throws Exception {
		ImSession.login(shop);
		open(false, "20007", "供应商");
		// The bytes are written to a temp file and sent as a VoiceMessage directly through the
		// client. The copy must have message_type 2, and its content, Base64-decoded, must equal
		// the file byte for byte.
		byte[] voice = { 0x23, 0x21, 0x41, 0x4D, 0x52, 0x0A, 0x3C, (byte) 0x91, 0x0D, 0x0A, 0x00, (byte) 0xFF, 0x0A };
		File file = File.createTempFile("voice", ".amr");
		Files.write(file.toPath(), voice);

		io.rong.imlib.RongIMClient.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, "20007",
				VoiceMessage.obtain(Uri.fromFile(file)), null, null, null);
		shop.idle();

		JSONObject copy = shop.store().table("im_message").find("kind", "supplier");
		assertEquals("2", copy.getString("message_type"));
		assertArrayEquals(voice, Base64.getDecoder().decode(copy.getString("content")));
	}

	@Test
	public void aPrivateChatOpensOnADeviceInTurkish() {
		ImSession.login(shop);
		Locale before = Locale.getDefault();
		// Turkish case rules treat the letter i differently from English. The default Locale is
		// switched only around the activity's start and restored in finally, so later tests keep
		// the original locale.
		Locale.setDefault(new Locale("tr", "TR"));
		try {
			ConversationActivity chat = open(false, "20002", "李强");
			assertEquals("李强", ((TextView) chat.findViewById(R.id.top_tittle)).getText().toString());
		} finally {
			Locale.setDefault(before);
		}
	}

	@Test
	public void aChatWithASupplierFromAfterSaleIsTitledWithItsName() {
		ImSession.login(shop);
		ConversationActivity chat = open(false, "9001", "供应商"); // as 售后's 联系卖家 starts it

		// Target 9001 is shown under its server name, and no alert may be left on screen.
		assertEquals("绿源茶业", ((TextView) chat.findViewById(R.id.top_tittle)).getText().toString());
		assertNull(ImSession.alert());
	}

	@Test
	public void textToAWeChatCustomerGoesToWeChatWithTheSendersName() {
		ImSession.login(shop);
		// For a target with the UNITEUSER_ prefix, the header keeps the title passed in, and the
		// copy goes to the store under kind wx.
		ConversationActivity chat = open(false, "UNITEUSER_50001", "小鹿");
		assertEquals("小鹿", ((TextView) chat.findViewById(R.id.top_tittle)).getText().toString());

		type(chat, "您好");
		shop.idle();

		// The wx copy names the customer as touser_id and the merchant's owner_id 102. Its data is
		// the username saved at login, then a colon, then the text.
		JSONObject copy = shop.store().table("im_message").find("kind", "wx");
		assertEquals("UNITEUSER_50001", copy.getString("touser_id"));
		assertEquals("102", copy.getString("owner_id"));
		assertEquals("示例小店:您好", copy.getString("data"));
	}

	@Test
	public void aPrivateChatBecomesAGroupWithThePartnersOfTheMerchantsSuppliers() {
		ImSession.login(shop);
		ConversationActivity chat = open(false, "20002", "李强");

		// right_text2 starts RongYunMemberActivity with isCreatGroup set and the private peer's id
		// and name; title_list must hold two entries from the seeded data.
		chat.findViewById(R.id.right_text2).performClick();

		Intent pick = shadowOf(chat).getNextStartedActivity();
		assertEquals(RongYunMemberActivity.class.getName(), pick.getComponent().getClassName());
		assertTrue(pick.getBooleanExtra("isCreatGroup", false));
		assertEquals("20002", pick.getStringExtra("private_person_id"));
		assertEquals("李强", pick.getStringExtra("private_person_name"));
		assertEquals(2, ((List<?>) pick.getSerializableExtra("title_list")).size());
	}

	@Test
	public void withoutPartnersNoGroupCanBeMadeFromAPrivateChat() {
		JSONObject me = ImSession.login(shop);
		// Deletes every im_partner row of this merchant from the store, so the same tap shows the
		// alert that no group member can be added.
		shop.store().table("im_partner").removeIf(p -> me.getString("merchant_id").equals(p.getString("merchant_id")));
		ConversationActivity chat = open(false, "20002", "李强");

		chat.findViewById(R.id.right_text2).performClick();

		assertEquals("抱歉,没有可以添加的群成员", ImSession.alert());
	}

	@Test
	public void theGroupHeaderOpensTheGroupsData() {
		JSONObject me = ImSession.login(shop);
		String group = (String) ImSession.data(shop, me, "rygroup", "group_name", "茶友群", "group_id", "");
		// For a group, the empty title is replaced by the group_name from the server, and right_RL
		// opens RongYunGroupChatQueryActivity with the group_id.
		ConversationActivity chat = open(true, group, "");
		assertEquals("茶友群", ((TextView) chat.findViewById(R.id.top_tittle)).getText().toString());

		chat.findViewById(R.id.right_RL).performClick();

		Intent info = shadowOf(chat).getNextStartedActivity();
		assertEquals(RongYunGroupChatQueryActivity.class.getName(), info.getComponent().getClassName());
		assertEquals(group, info.getStringExtra("group_id"));
	}

	@Test
	public void aProductPickedFromQuickBuyIsSentAsACardThatOpensTheProductPage() throws Exception {
		ImSession.login(shop);
		ConversationActivity chat = open(false, "20002", "李强");

		// The fragment's [商品] button starts QuickBuyActivity with is_imProduct set. The result
		// echoes that Intent's target id and conversation type back, as the picker would return
		// them.
		ImSession.find(chatView(chat), Button.class, "[商品]").performClick();
		Intent pick = shadowOf(chat).getNextStartedActivity();
		assertEquals(QuickBuyActivity.class.getName(), pick.getComponent().getClassName());
		assertTrue(pick.getBooleanExtra("is_imProduct", false));
		ShopGoodsBean product = new ShopGoodsBean();
		product.setName("祁门红茶 250g");
		product.setHighest_price("68.00");
		product.setDetail_url(shop.server().baseUrl() + "/product/9301");
		// The result carries a ShopGoodsBean under productBean whose detail_url points at the shop
		// server.
		Intent result = new Intent().putExtra("productBean", product)
				.putExtra("getTargetId", pick.getStringExtra("getTargetId"))
				.putExtra("getConversationType", pick.getStringExtra("getConversationType"));
		shadowOf(chat).receiveResult(pick, 67, result);

		// awaitMessages waits until the private history holds the card. The card's JSON content
		// must then carry the product name and the username saved at login.
		Message card = ImSession.awaitMessages(Conversation.ConversationType.PRIVATE, "20002", 1).get(0);
		JSONObject content = JSON.parseObject(((RYProductMessage) card.getContent()).getContent());
		assertEquals("祁门红茶 250g", content.getString("title"));
		assertEquals("示例小店", content.getString("username")); // the merchant logged in after the app started
		shop.idle();
		// The wx copy of the card is stored with content_type 6; it is checked only after idle
		// because the copy reaches the server asynchronously.
		assertEquals("6", shop.store().table("im_message").find("kind", "wx").getString("content_type"));

		ListView messages = ImSession.find(chatView(chat), ListView.class, null);
		// Row 0 of the fragment's message list renders the card with the name and a ¥-prefixed
		// price. Its start is read from the application's shadow, not the activity's, because the
		// tap on product_items opens WebViewRongYunActivity from there.
		View row = messages.getAdapter().getView(0, null, messages);
		assertEquals("祁门红茶 250g", ((TextView) row.findViewById(R.id.product_name)).getText().toString());
		assertEquals("¥68.00", ((TextView) row.findViewById(R.id.product_price)).getText().toString());
		row.findViewById(R.id.product_items).performClick();
		Intent page = shadowOf(chat.getApplication()).getNextStartedActivity();
		assertEquals(WebViewRongYunActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(product.getDetail_url(), page.getStringExtra("url"));
	}

	@Test
	public void aProductCardWithoutAWebPageSaysToLookInTheProductManager() {
		ImSession.login(shop);
		// A received card whose url is empty: tapping it must show the alert instead of opening a
		// page.
		io.rong.imlib.RongIMClient.getInstance().receiveMessage(Conversation.ConversationType.PRIVATE, "20002", "20002",
				RYProductMessage.obtain("{\"title\":\"滇红 500g\",\"price\":\"120.00\",\"url\":\"\"}"));
		ConversationActivity chat = open(false, "20002", "李强");

		ListView messages = ImSession.find(chatView(chat), ListView.class, null);
		messages.getAdapter().getView(0, null, messages).findViewById(R.id.product_items).performClick();

		assertEquals("无法查看详情，请在商品管理查看", ImSession.alert());
	}

	@Test
	public void aCustomerWhoCameFromAProductPageSeesThatProductAtTheTop() {
		ImSession.login(shop);
		// A ProfileNotificationMessage of type product, received before opening, makes the
		// activity show that product in its own product_items bar. A tap on the bar opens
		// GoodsWebViewActivity on the url, and rl_close hides the bar.
		io.rong.imlib.RongIMClient.getInstance().receiveMessage(Conversation.ConversationType.PRIVATE, "20002", "20002",
				io.rong.message.ProfileNotificationMessage.obtain("product", "{\"title\":\"西湖龙井 100g\",\"price\":\"98.00\",\"url\":\"http://shop/9302\"}"));
		ConversationActivity chat = open(false, "20002", "李强");

		assertEquals(View.VISIBLE, chat.findViewById(R.id.product_items).getVisibility());
		assertEquals("西湖龙井 100g", ((TextView) chat.findViewById(R.id.product_name)).getText().toString());
		chat.findViewById(R.id.product_items).performClick();
		Intent page = shadowOf(chat).getNextStartedActivity();
		assertEquals(com.welvonor.eopen.ui.shop.product.GoodsWebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://shop/9302", page.getStringExtra("url"));
		chat.findViewById(R.id.rl_close).performClick();
		assertEquals(View.GONE, chat.findViewById(R.id.product_items).getVisibility());
	}

	@Test
	public void anOrderPickedInTheOrderListIsSentAsACardWithItsState() throws Exception {
		JSONObject me = ImSession.login(shop);
		String group = (String) ImSession.data(shop, me, "rygroup", "group_name", "茶友群", "group_id", "");
		// This time it is a group chat, so the order picker receives GROUP as the conversation
		// type.
		ConversationActivity chat = open(true, group, "");

		ImSession.find(chatView(chat), Button.class, "[订单]").performClick();
		Intent pick = shadowOf(chat).getNextStartedActivity();
		assertEquals(IMOrderActivity.class.getName(), pick.getComponent().getClassName());
		assertEquals("GROUP", pick.getStringExtra("getConversationType"));
		// The OrderGoodsBean comes back under orderBean with the group as target. The card row
		// shows the order number after 订单号: and shows order_type as its state.
		OrderGoodsBean order = new OrderGoodsBean();
		order.setOrder_sn("2025010100001");
		order.setOrder_amount("148.00");
		order.setOrder_type("待发货");
		shadowOf(chat).receiveResult(pick, 66, new Intent().putExtra("orderBean", order)
				.putExtra("getTargetId", group).putExtra("getConversationType", "GROUP"));

		ImSession.awaitMessages(Conversation.ConversationType.GROUP, group, 1);
		ListView messages = ImSession.find(chatView(chat), ListView.class, null);
		View row = messages.getAdapter().getView(0, null, messages);
		assertEquals("订单号:2025010100001", ((TextView) row.findViewById(R.id.product_name)).getText().toString());
		assertEquals("待发货", ((TextView) row.findViewById(R.id.order_state)).getText().toString());
		assertNotNull(row.findViewById(R.id.product_items));
	}
}
