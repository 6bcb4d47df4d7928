package shopserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Random;
import java.util.UUID;

/**
 * Stand-in for the shop server's endpoints of the start: SMS codes, registration, login, password
 * set and reset, WeChat login binding (with WeChat's own token and user-info addresses, which
 * MyNet.local points here), and the merchant's data that MainActivity's tabs load.
 */
public class StartApi {

    private static final Random RANDOM = new Random();
    /** A 1x1 grey PNG: the WeChat users' head picture. */
    static final byte[] PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGNoaGgAAAMEAYFL09IQAAAAAElFTkSuQmCC");

    public static void register(ShopServer s) {
        Table merchants = s.store().table("merchant", "merchant_id");
        s.store().table("session", "token");
        Table sms = s.store().table("sms");
        Table wx = s.store().table("wx_token", "access_token");
        Table wxUsers = s.store().table("wx_user", "unite_id");

        s.onMerchantCreated(m -> shopPage(s, m));
        // each merchant's placeholder portrait (one colour), which Merchantinfo and userInfo give while it has none of its own
        s.onMerchantCreated(m -> s.publish("portrait-" + m.getString("merchant_id") + ".png", ImApi.png(0x90A4AE)));
        s.api("getMsg", r -> sendCode(s, r, merchants, sms));
        s.api("Register", r -> register(s, r, merchants));
        s.api("Login", r -> {
            JSONObject m = merchants.find("mobile", r.need("mobile"));
            if (m == null || !r.need("password").equals(m.getString("password"))) {
                throw new ApiError("账号或密码错误");
            }
            s.login(m);
            return loginBean(m);
        });
        s.api("Repass", r -> {
            JSONObject m = registered(merchants, r.need("mobile"));
            codeSent(s, m.getString("mobile"), "2");
            m.put("password", r.need("password"));
            return null;
        });
        s.api("rePass", r -> {
            JSONObject m = merchants.get(r.need("merchant_id"));
            if (m == null || !m.getString("mobile").equals(r.need("mobile"))) {
                throw new ApiError("手机号码与商户不符");
            }
            codeSent(s, m.getString("mobile"), "12");
            m.put("pay_password", r.need("pay_password"));
            return null;
        });
        s.api("loGout", r -> {
            r.merchant();
            s.store().table("session").remove(r.p("token"));
            return null;
        });
        s.publish("protocol.html", ("<html><head><meta charset=\"utf-8\"><title>使用协议</title></head>"
                + "<body><h3>使用协议</h3><p>注册即表示同意本店铺平台的使用协议。</p></body></html>").getBytes(StandardCharsets.UTF_8));
        s.publish("wx-head.png", PNG);
        s.api("getAgreementUrl", r -> ShopServer.obj("protocol", s.fileUrl("protocol.html")));

        // the merchant's own data, loaded by MainActivity's tabs and the shop settings
        s.api("Merchantinfo", r -> view(s, r.merchant(), r));
        s.api("userInfo", r -> view(s, r.merchant(), r));
        s.api("Stat", r -> {
            JSONObject m = r.merchant();
            JSONObject stat = new JSONObject(true);
            for (String k : STAT) {
                stat.put(k, s.count(k, m, r));
            }
            return stat;
        });
        s.api("storyGetat", r -> s.count("story_at", r.merchant(), r));
        s.api("gettags", r -> {
            // a merchant without a shop asks with merchant_id "0": the session alone tells who it is
            JSONObject m = s.sessionMerchant(r.p("token"));
            if (m == null) {
                throw new ApiError(ShopServer.CODE_TOKEN, "登录已失效，请重新登录");
            }
            return new JSONArray(java.util.Arrays.asList("merchant", "merchant_" + m.getString("merchant_id"),
                    "role_" + m.getString("role_type")));
        });
        s.api("Edition", r -> {
            java.util.List<JSONObject> all = s.store().table("edition").all();
            if (all.isEmpty()) {
                throw new ApiError("没有版本信息");
            }
            return all.get(all.size() - 1);
        });
        s.api("Merchantedit", r -> {
            JSONObject m = r.merchant();
            String url = null;
            for (String field : new String[]{"background", "shop_logo"}) {
                for (String u : r.saveFiles(field)) {
                    m.put("background".equals(field) ? "shop_background" : "shop_logo", u);
                    url = u;
                }
            }
            if (r.p("shop_desc") != null) {
                m.put("shop_desc", r.p("shop_desc"));
            }
            shopPage(s, m);
            if (url == null) {
                throw new ApiError("请选择图片");
            }
            return url;
        });
        s.api("Merchantedit1", r -> {
            JSONObject m = r.merchant();
            m.put("merchant_name", r.need("merchant_name"));
            for (String k : new String[]{"shop_desc", "shop_logo"}) {
                if (r.p(k) != null) {
                    m.put(k, r.p(k));
                }
            }
            shopPage(s, m);
            return view(s, m, r);
        });
        s.api("pushopen", r -> {
            r.merchant().put("is_push", r.need("is_open"));
            return null;
        });

        // WeChat login: check the WeChat account, bind it to a mobile
        s.api("checkMobile", r -> {
            registered(merchants, r.need("mobile"));
            return null;
        });
        s.api("wechatCheck", r -> {
            JSONObject m = merchants.find("unite_id", r.need("unite_id"));
            if (m == null) {
                wxUsers.removeIf(u -> r.p("unite_id").equals(u.getString("unite_id")));
                wxUsers.insert(ShopServer.obj("unite_id", r.p("unite_id"), "nick", r.p("user_nick", ""),
                        "portrait", r.p("head_img", "")));
                throw new ApiError(2, "请绑定手机号码");
            }
            s.login(m);
            return loginBean(m);
        });
        s.api("wechatBindMobile", r -> {
            String mobile = r.need("mobile");
            codeSent(s, mobile, "22");
            JSONObject m = merchants.find("mobile", mobile);
            if (m == null) {
                JSONObject wxUser = wxUsers.find("unite_id", r.need("unite_id"));
                // a new account bound from WeChat has no shop yet: AddShopActivity opens one (Merchantedit1)
                m = newMerchant(s, merchants, mobile, r.p("password", ""), "");
                if (wxUser != null && !wxUser.getString("nick").isEmpty()) {
                    m.put("nick", wxUser.getString("nick"));
                    m.put("portrait", wxUser.getString("portrait"));
                }
            } else if (!r.p("password", "").isEmpty()) {
                m.put("password", r.p("password"));
            }
            m.put("unite_id", r.need("unite_id"));
            m.put("unite_type", r.p("unite_type", "1"));
            s.login(m);
            return loginBean(m);
        });
        // Unlike WeChat's access_token endpoint, which takes a code only once and only for a few
        // minutes after it is issued, and which checks the app secret and grant_type, this stub
        // accepts any non-empty code and ignores secret and grant_type. Every sign-in with the
        // same appid gets the same openid, an "o" followed by the first 27 hex digits of the
        // appid's SHA-256, whereas WeChat gives each user their own openid per app. The
        // refresh_token it returns is not stored.
        s.raw("/sns/oauth2/access_token", r -> {
            String code = r.p("code", "");
            if (code.isEmpty()) {
                return ShopServer.obj("errcode", 40029, "errmsg", "invalid code");
            }
            // each sign-in brings a fresh code, but it is the one WeChat user of this device: openid per app
            JSONObject t = wx.insert(ShopServer.obj("access_token", UUID.randomUUID().toString().replace("-", ""),
                    "openid", "o" + digest(r.p("appid", "")).substring(0, 27)));
            return ShopServer.obj("access_token", t.getString("access_token"), "expires_in", 7200,
                    "refresh_token", UUID.randomUUID().toString().replace("-", ""),
                    "openid", t.getString("openid"), "scope", "snsapi_userinfo");
        });
        // WeChat's userinfo refuses an access_token once its expires_in time has passed, and
        // returns the user's own nickname together with province, city, country and, where the
        // account is bound, a unionid. This handler checks no expiry. Its reply has a nickname
        // built from the last four characters of the openid, the one fixed head picture, and no
        // location or unionid fields.
        s.raw("/sns/userinfo", r -> {
            JSONObject t = wx.get(r.p("access_token"));
            if (t == null || !t.getString("openid").equals(r.p("openid"))) {
                return ShopServer.obj("errcode", 40001, "errmsg", "invalid access_token");
            }
            String openid = t.getString("openid");
            return ShopServer.obj("openid", openid, "nickname", "微信用户" + openid.substring(openid.length() - 4),
                    "sex", 0, "headimgurl", s.fileUrl("wx-head.png"), "privilege", new JSONArray());
        });
    }

    /** getMsg: makes a 6-digit code for the mobile and the purpose (type) and returns it as data.code. */
    private static Object sendCode(ShopServer s, Request r, Table merchants, Table sms) {
        String mobile = r.need("mobile");
        String type = r.need("type");
        if (!mobile.matches("1\\d{10}")) {
            throw new ApiError(3, "手机号码格式不正确");
        }
        if ("1".equals(type) && merchants.find("mobile", mobile) != null) {
            throw new ApiError(1, "该手机号码已注册，请直接登录");
        }
        if ("2".equals(type)) {
            registered(merchants, mobile);
        }
        if (type.startsWith("1") && type.length() == 2) {
            if (!mobile.equals(r.merchant().getString("mobile"))) {
                throw new ApiError(3, "手机号码与商户不符");
            }
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        sms.insert(ShopServer.obj("mobile", mobile, "type", type, "voice", r.p("voice", "0"), "code", code,
                "time", ShopServer.now()));
        return ShopServer.obj("code", code);
    }

    private static Object register(ShopServer s, Request r, Table merchants) {
        String mobile = r.need("mobile");
        String password = r.need("password");
        String name = r.need("merchant_name");
        if (merchants.find("mobile", mobile) != null) {
            throw new ApiError("该手机号码已注册");
        }
        codeSent(s, mobile, "1");
        JSONObject m = newMerchant(s, merchants, mobile, password, name);
        s.login(m);
        return loginBean(m);
    }

    static JSONObject newMerchant(ShopServer s, Table merchants, String mobile, String password, String name) {
        JSONObject m = ShopServer.obj("user_id", s.store().newId(), "owner_id", s.store().newId(),
                "mobile", mobile, "password", password, "username", mobile, "real_name", "",
                "merchant_name", name, "nick", name, "portrait", "", "signature", "", "sex", "0", "role_type", "1",
                "shop_desc", "", "shop_logo", "", "shop_background", "", "contactinfo", mobile, "contactinfo_type", "手机",
                "email", "", "is_push", "1", "create_time", ShopServer.now());
        merchants.insert(m);
        s.merchantCreated(m);
        return m;
    }

    /** The keys of Stat (StatBean), each supplied by the area that keeps its data. */
    static final String[] STAT = {"all_selling", "selling", "sale_product", "sale_out_product", "today_order", "order",
            "distributor", "content", "custom", "income", "shop_car_num", "address_total", "partners_total",
            "suppliers_total", "wx_friend", "applys_info"};
    /** The figures that Merchantinfo and userInfo add to the merchant's row. */
    static final String[] FIGURES = {"fans_total", "follow_total", "story_total", "bank"};

    /** The merchant as Merchantinfo and userInfo give it (UserBean, SpInforBean): no secrets, with its figures. */
    static JSONObject view(ShopServer s, JSONObject m, Request r) {
        JSONObject v = new JSONObject(true);
        v.putAll(m);
        v.remove("password");
        v.remove("pay_password");
        v.remove("token");
        v.put("url", m.getString("shop_url"));
        if (m.getString("portrait") == null || m.getString("portrait").isEmpty()) {
            v.put("portrait", s.fileUrl("portrait-" + m.getString("merchant_id") + ".png"));
        }
        v.put("user_name", m.getString("username"));
        v.put("is_set_pay", m.getString("pay_password") == null ? "0" : "1");
        for (String k : FIGURES) {
            v.put(k, s.count(k, m, r));
        }
        return v;
    }

    /** Publishes the merchant's own shop page (shop_url); called again when the shop is edited. */
    static void shopPage(ShopServer s, JSONObject m) {
        String page = "shop-" + m.getString("merchant_id") + ".html";
        s.publish(page, page(m.getString("merchant_name"), m.getString("shop_desc"), ImApi.url(s, m.getString("shop_logo"))));
        m.put("shop_url", s.fileUrl(page));
    }

    /** A shop's page with what androidgetinfo.js reads for a share: the title, meta description and first picture. */
    static byte[] page(String title, String desc, String img) {
        return ("<html><head><meta charset=\"utf-8\"><meta name=\"description\" content=\"" + desc + "\"><title>" + title
                + "</title></head><body>" + (img.isEmpty() ? "" : "<img src=\"" + img + "\">") + "<h3>" + title + "</h3><p>" + desc
                + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
    }

    /** What the app keeps of a login (LoginBean's keys); merchant_id "0" = no shop yet. */
    static JSONObject loginBean(JSONObject m) {
        String name = m.getString("merchant_name");
        return ShopServer.obj("user_id", m.get("user_id"), "username", m.get("username"), "real_name", m.get("real_name"),
                "mobile", m.get("mobile"), "token", m.get("token"),
                "merchant_id", name == null || name.isEmpty() ? "0" : m.get("merchant_id"),
                "owner_id", m.get("owner_id"), "merchant_name", m.get("merchant_name"));
    }

    private static JSONObject registered(Table merchants, String mobile) {
        JSONObject m = merchants.find("mobile", mobile);
        if (m == null) {
            throw new ApiError(2, "该手机号码未注册");
        }
        return m;
    }

    /** Refuses unless a code of the type was sent to the mobile. */
    private static void codeSent(ShopServer s, String mobile, String type) {
        if (s.smsCode(mobile, type) == null) {
            throw new ApiError("请先获取验证码");
        }
    }

    private static String digest(String text) {
        try {
            StringBuilder out = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                out.append(String.format("%02x", b));
            }
            return out.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
