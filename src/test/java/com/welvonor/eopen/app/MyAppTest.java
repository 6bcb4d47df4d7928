/*
 * Asks the server for a registration SMS for 13911112222 through MyNet, then completes the last
 * registration screen with a shop name and password. The test then checks that MyApp's getters
 * return the token, merchant id and owner id of the record the server created, as well as the
 * typed mobile and shop name. It also checks that MainActivity is started next.
 */
package com.welvonor.eopen.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.MainActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.RegistLoginActivity;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.testing.ShopServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** What the registration screen stores is what MyApp hands every other screen. */
@RunWith(RobolectricTestRunner.class)
public class MyAppTest {

    @Rule
    public ShopServerRule shop = new ShopServerRule();

    @Test
    public void theLastRegistrationStepLogsTheNewShopIn() {
        MyApp app = MyApp.getInstance();
        // The SMS request must come before the screen, because registration continues from it. The
        // callback does nothing in any case, since the test judges by the server record
        // afterwards.
        MyNet.Inst().getMsg(app, "13911112222", "1", "0", new ApiCallback() {
            public void onDataSuccess(JSONObject data) {
            }

            public void onDataError(JSONObject data) {
            }

            public void onNetError(String data) {
            }
        });
        shop.idle();

        Intent intent = new Intent(app, RegistLoginActivity.class).putExtra("phoneString", "13911112222");
        // The phoneString extra carries the mobile into the registration screen.
        RegistLoginActivity screen = Robolectric.buildActivity(RegistLoginActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.user_name)).setText("小李的店");
        ((EditText) screen.findViewById(R.id.user_password)).setText("pw1234");
        screen.findViewById(R.id.regist_login).performClick();
        shop.idle();

        JSONObject merchant = shop.merchant("13911112222");
        // Each value is compared with the record the server holds for the new mobile, so MyApp
        // must hold exactly what registration stored.
        assertEquals(merchant.getString("token"), app.getToken());
        assertEquals(merchant.getString("merchant_id"), app.getMerchant_id());
        assertEquals(merchant.getString("owner_id"), app.getOwner_id());
        assertEquals("13911112222", app.getMobile());
        assertEquals("小李的店", app.getMerchant_Name());
        // Robolectric records the started activity instead of launching it, so the recorded intent
        // shows where the screen went.
        assertEquals(MainActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
