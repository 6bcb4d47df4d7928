/*
 * Drives the first registration screen with the test shop server in place: each call to enter
 * types a phone number, fills the image code and taps next. A malformed number must raise the
 * format alert and start nothing. An eleven-digit number starting with 13 must open the SMS step,
 * carrying the number as the phoneString extra.
 */
package com.welvonor.eopen.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.welvonor.eopen.R;
import com.welvonor.eopen.RegistActivity;
import com.welvonor.eopen.RegistSmsActivity;
import com.welvonor.eopen.testing.ShopServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The phone number check of the first registration step. */
@RunWith(RobolectricTestRunner.class)
public class ValidateHelperTest {

    @Rule
    public ShopServerRule shop = new ShopServerRule();

    @Test
    public void onlyElevenDigitMobileNumbersGoOnToTheSmsStep() {
        RegistActivity screen = Robolectric.setupActivity(RegistActivity.class);
        // Each bad number breaks one rule: ten digits, twelve digits, a second digit of 2, a first
        // digit of 2, or a letter at the end.
        for (String bad : new String[] { "1381234567", "138123456789", "12812345678", "23812345678", "1381234567a" }) {
            enter(screen, bad);
            Dialog alert = ShadowDialog.getLatestDialog();
            assertEquals(bad, "号码格式不正确", ((TextView) alert.findViewById(R.id.sweet_content_text)).getText().toString());
            alert.dismiss();
            assertNull(bad, shadowOf(screen).getNextStartedActivity());
        }

        enter(screen, "13812345678");
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(RegistSmsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("13812345678", next.getStringExtra("phoneString"));
    }

    private static void enter(RegistActivity screen, String phone) {
        ((EditText) screen.findViewById(R.id.user_edit)).setText(phone);
        ((TextView) screen.findViewById(R.id.img_code)).setText(BPUtil.getInstance().getCode());
        screen.findViewById(R.id.regist_next).performClick();
    }
}
