/*
 * Calls MyNet's API methods against the server ShopServerRule starts, recording each outcome in a
 * Reply. The rule runs requests inline, so several calls in a row reach the server in call order.
 * One shop.idle then delivers all their callbacks on the main looper. The tests cover the code,
 * register, login and info flow, the server's refusals, a stopped server and a file upload.
 */
package com.welvonor.eopen.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.bean.UrlBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.testing.ShopServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/** MyNet against the stand-in shop server: the reply envelope, the session token, uploads, failures. */
@RunWith(RobolectricTestRunner.class)
public class MyNetTest {

    @Rule
    public ShopServerRule shop = new ShopServerRule();

    private final Context context = RuntimeEnvironment.getApplication();

    /** Records which callback ran, with what. */
    static class Reply implements ApiCallback {
        /**
         * Each field stays null until its callback runs, so the test can tell which path was
         * taken.
         */
        JSONObject success, error;
        String netError;

        public void onDataSuccess(JSONObject json) {
            success = json;
        }

        public void onDataError(JSONObject json) {
            error = json;
        }

        public void onNetError(String e) {
            netError = e;
        }
    }

    @Test
    public void registerThenLogInThenTheTokenOpensTheMerchantsData() {
        Reply code = new Reply(), reg = new Reply(), login = new Reply(), info = new Reply();
        // The code the reply returns must match the last code the server recorded for that mobile.
        MyNet.Inst().getMsg(context, "13911112222", "1", "0", code);
        shop.idle();
        assertEquals(shop.smsCode("13911112222"), code.success.getJSONObject("data").getString("code"));

        // Register and Login go out before a single idle. Because requests run inline, the account
        // exists on the server before Login is sent.
        MyNet.Inst().Register(context, "13911112222", "pw1234", "小李的店", reg);
        MyNet.Inst().Login(context, "13911112222", "pw1234", login);
        shop.idle();
        String merchantId = reg.success.getJSONObject("data").getString("merchant_id");
        assertEquals(merchantId, login.success.getJSONObject("data").getString("merchant_id"));

        MyNet.Inst().Merchantinfo(context, login.success.getJSONObject("data").getString("token"), merchantId, info);
        shop.idle();
        assertEquals("小李的店", info.success.getJSONObject("data").getString("merchant_name"));
        // The merchant info data must not contain a password field.
        assertNull(info.success.getJSONObject("data").get("password"));
    }

    @Test
    public void refusalsReachOnDataErrorWithTheServersMsg() {
        Reply badToken = new Reply(), noCode = new Reply(), taken = new Reply(), wrongPassword = new Reply();
        // All four refusals are sent first and delivered by one idle, each into its own Reply.
        MyNet.Inst().Merchantinfo(context, "not-a-token", "100", badToken);
        MyNet.Inst().Register(context, "13922223333", "pw1234", "店", noCode);
        MyNet.Inst().getMsg(context, "13800138000", "1", "0", taken);
        MyNet.Inst().Login(context, "13800138000", "wrong", wrongPassword);
        shop.idle();

        assertNull(badToken.success);
        assertEquals("登录已失效，请重新登录", badToken.error.getString("msg"));
        assertEquals("请先获取验证码", noCode.error.getString("msg"));
        // A Register refused for lack of an SMS code must leave no merchant row for that mobile.
        assertNull(shop.merchant("13922223333"));
        assertEquals("1", taken.error.getString("code"));
        assertEquals("账号或密码错误", wrongPassword.error.getString("msg"));
    }

    @Test
    public void serverDownGivesOnNetError() {
        // Once the server is stopped, the connection fails. Only onNetError runs, with
        // MyNet.NET_ERROR, and onDataError stays untouched.
        shop.server().stop();
        Reply r = new Reply();
        MyNet.Inst().Edition(context, r);
        shop.idle();
        assertEquals(MyNet.NET_ERROR, r.netError);
        assertNull(r.error);
    }

    @Test
    public void anUploadLandsOnTheServerAndBecomesTheShopBackground() throws Exception {
        JSONObject login = shop.register("13933334444", "pw1234", "上传店");
        File picture = File.createTempFile("shopbg", ".png");
        Files.write(picture.toPath(), new byte[]{1, 2, 3, 4});

        // Merchantedit's UrlBean supplies the upload address and version that
        // UploadHelper.postFile uses, together with the token, merchant_id and the background
        // file.
        UrlBean upload = MyNet.Inst().Merchantedit(context, login.getString("token"), login.getString("merchant_id"), "", "");
        Map<String, String> fields = new HashMap<>();
        fields.put("token", login.getString("token"));
        fields.put("merchant_id", login.getString("merchant_id"));
        fields.put("version", upload.getVersion());
        Map<String, String> files = new HashMap<>();
        files.put("background", picture.getPath());
        JSONObject result = UploadHelper.postFile(upload.getApiUri(), fields, files);

        // The reply's data is the stored file's URL. It must become the merchant's
        // shop_background, and the server must hold the same four bytes under it.
        String url = result.getString("data");
        assertEquals(url, shop.merchant("13933334444").getString("shop_background"));
        assertNotNull(shop.server().file(url));
        assertArrayEquals(new byte[]{1, 2, 3, 4}, shop.server().file(url));
    }
}
