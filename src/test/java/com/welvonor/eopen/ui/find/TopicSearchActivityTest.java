/*
 * Reaches TopicSearchActivity the way a user would: the right_RL button on TopicMainActivity
 * starts it, and that Intent is then used to open it with the shop server rule. A blank search
 * must show an alert. A word search lists stories matched either by their text or by a tag,
 * reusing TopicMainActivityTest's row helpers.
 */
package com.welvonor.eopen.ui.find;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.welvonor.eopen.R;
import com.welvonor.eopen.testing.ShopServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Searching stories from the friend tab's 搜索. */
@RunWith(RobolectricTestRunner.class)
public class TopicSearchActivityTest {

	@Rule
	public ShopServerRule shop = new ShopServerRule();

	@Test
	public void findsStoriesByWordOrTagAndRefusesABlankSearch() {
		FindSession.login(shop);
		TopicMainActivity main = FindSession.open(shop, TopicMainActivity.class, null);
		main.findViewById(R.id.right_RL).performClick();
		Intent intent = FindSession.started(main, TopicSearchActivity.class);
		TopicSearchActivity search = FindSession.open(shop, TopicSearchActivity.class, intent);

		search.findViewById(R.id.search_TV).performClick();
		assertEquals("输入为空", FindSession.alert());

		((EditText) search.findViewById(R.id.product_ET)).setText("红茶");
		search.findViewById(R.id.search_TV).performClick();
		// idle lets the search request finish before the list is read.
		shop.idle();
		ListView list = search.findViewById(R.id.friend_list);
		assertEquals(2 + 1, list.getAdapter().getCount()); // 8103 (text) and 8101 (tag 红茶) + the footer
		assertEquals("龙井配红茶，一天好心情。", TopicMainActivityTest.text(TopicMainActivityTest.row(list, 0), R.id.content_text));
	}
}
