/*
 * Serves a chat backend over two route groups, registered on the given ShopServer: /mobileapi.php
 * dispatches on the form field "action", and /xmpp/login, send, poll and logout carry the chat
 * itself, each answering a JSON object with status 1 on success or status 0 with a code and msg.
 * Apart from register, saveLog and putTmt, every action first looks up guestId in yst_device and
 * answers 401 when no device row has it. The chat routes depend on the session that login stores
 * on the device row, so a later login replaces it and the earlier session then gets 409. send
 * queues a yst_msg row for the recipient and moves the pair to the newest end of yst_conv for both
 * sides, while a note to PRESENCE_USER only sets the sender's online flag. poll removes the
 * caller's queued rows and queues a receipt back to the sender of each chat message, which that
 * sender collects on its own next poll.
 */
package shopserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the com.torvero chat SDK's servers, registered from ImApi:
 * the SDK's API (POST /mobileapi.php, form field "action"; bare JSON replies with "status" 1 = ok)
 * and its chat server (POST /xmpp/login|send|poll|logout), which keeps each user's messages until
 * that user polls them and then queues a delivery receipt for the sender.
 * Tables: yst_device (registered devices = chat accounts: openfireId, password, viIden, comId,
 * session, online), yst_bind (opID = MD5(comId+uid) -> the app user bound to a chat account),
 * yst_conv (user, peer, lastMsg, lastMsgDate: whom each account has chatted with), yst_msg (queued
 * messages: to, msgId, from, body, subject, type, date), yst_marketing (comId, registerTips, tips,
 * globalGoodsRule, goodsRule), yst_faq, yst_tmt, yst_log.
 */
public class YstApi {

    /** The hidden recipient of bind/unbind notes (the user opens/leaves the chat list). */
    public static final String PRESENCE_USER = "onoffline_server";

    public static void register(ShopServer s) {
        s.store().table("yst_device", "openfireId");
        s.store().table("yst_bind", "opID");
        s.raw("/mobileapi.php", r -> api(s, r));
        s.raw("/xmpp/login", r -> login(s, r));
        s.raw("/xmpp/send", r -> send(s, r));
        s.raw("/xmpp/poll", r -> poll(s, r));
        s.raw("/xmpp/logout", r -> logout(s, r));
    }

    private static JSONObject ok(Object... kv) {
        JSONObject o = ShopServer.obj(kv);
        o.put("status", 1);
        return o;
    }

    private static JSONObject fail(int code, String msg) {
        return ShopServer.obj("status", 0, "code", code, "msg", msg);
    }

    private static boolean empty(String v) {
        return v == null || v.trim().isEmpty() || "null".equals(v);
    }

    // ---------------- /mobileapi.php ----------------

    static JSONObject api(ShopServer s, Request r) {
        String action = r.p("action", "");
        switch (action) {
        case "register":
            return register(s, r);
        case "saveLog":
            s.store().table("yst_log").insert(ShopServer.obj("viIden", r.p("viIden"), "comId", r.p("comId"),
                    "guestId", r.p("guestId"), "logType", r.p("logType"), "logMsg", r.p("logMsg"), "time", ShopServer.now()));
            return ok();
        case "putTmt":
            s.store().table("yst_tmt").insert(ShopServer.obj("viIden", r.p("viIden"), "comId", r.p("comId"),
                    "guestId", r.p("guestId"), "tmtType", r.p("tmtType"), "data", r.p("data"), "time", ShopServer.now()));
            return ok();
        default:
            break;
        }
        JSONObject me = s.store().table("yst_device", "openfireId").get(r.p("guestId"));
        if (me == null) {
            return fail(401, "用户没有注册");
        }
        switch (action) {
        case "marketingList":
            return marketing(s, me);
        case "faqCount":
            return faqCount(s, r);
        case "bindUid":
            return bind(s, r, me);
        case "getOPInfo": {
            JSONObject b = s.store().table("yst_bind", "opID").get(r.p("opID"));
            if (b == null) {
                return fail(404, "用户不存在");
            }
            return ok("openfireId", b.getString("openfireId"), "userName", b.getString("uname"),
                    "userPhoto", b.getString("uimg"));
        }
        case "chatUserList":
            return chatUserList(s, me);
        case "deleteChatUser": {
            JSONObject b = s.store().table("yst_bind", "opID").get(r.p("opID"));
            if (b != null) {
                String peer = b.getString("openfireId");
                s.store().table("yst_conv").removeIf(c -> me.getString("openfireId").equals(c.getString("user"))
                        && peer.equals(c.getString("peer")));
            }
            return ok();
        }
        default:
            return fail(400, "没有这个动作: " + action);
        }
    }

    /** The device's chat account: the same one again for a device already registered with the appKey. */
    static JSONObject register(ShopServer s, Request r) {
        String viIden = r.p("viIden");
        String comId = r.p("comId");
        if (empty(viIden) || empty(comId)) {
            return fail(400, "appKey或设备号为空");
        }
        List<JSONObject> found = s.store().table("yst_device", "openfireId")
                .filter(d -> viIden.equals(d.getString("viIden")) && comId.equals(d.getString("comId")));
        JSONObject d;
        if (found.isEmpty()) {
            d = ShopServer.obj("openfireId", "yk" + s.store().newId(),
                    "password", UUID.randomUUID().toString().substring(0, 8), "viIden", viIden, "comId", comId,
                    "appName", r.p("appName"), "appTitle", r.p("appTitle"), "brand", r.p("brand"),
                    "phoneModel", r.p("phoneModel"), "phoneSize", r.p("phoneSize"), "nickName", r.p("nickName"),
                    "inTime", r.p("inTime"), "userPhoto", "", "online", "0", "session", "");
            s.store().table("yst_device", "openfireId").insert(d);
        } else {
            d = found.get(0);
        }
        return ok("openfireId", d.getString("openfireId"), "openfireP", d.getString("password"),
                "userPhoto", d.getString("userPhoto"));
    }

    static JSONObject marketing(ShopServer s, JSONObject me) {
        JSONObject res = ok();
        List<JSONObject> rows = s.store().table("yst_marketing")
                .filter(m -> empty(m.getString("comId")) || m.getString("comId").equals(me.getString("comId")));
        if (!rows.isEmpty()) {
            JSONObject m = rows.get(rows.size() - 1);
            for (String k : new String[] {"registerTips", "tips", "globalGoodsRule", "goodsRule"}) {
                if (m.get(k) != null) {
                    res.put(k, m.get(k));
                }
            }
        }
        return res;
    }

    static JSONObject faqCount(ShopServer s, Request r) {
        String qid = r.p("qid");
        String kind = r.p("tableType");
        if (empty(qid) || !("yes".equals(kind) || "no".equals(kind) || "click".equals(kind))) {
            return fail(400, "参数错误");
        }
        JSONObject row = s.store().table("yst_faq").find("qid", qid);
        if (row == null) {
            row = s.store().table("yst_faq").insert(ShopServer.obj("qid", qid, "yes", 0, "no", 0, "click", 0));
        }
        synchronized (row) {
            row.put(kind, row.getIntValue(kind) + r.intp("c", 1));
        }
        return ok("data", ShopServer.obj("qid", qid, "yes", row.get("yes"), "no", row.get("no"), "click", row.get("click")));
    }

    /** Binds the app user (uid, name, photo...) under opID to the caller's chat account. */
    static JSONObject bind(ShopServer s, Request r, JSONObject me) {
        String opID = r.p("opID");
        if (empty(opID) || empty(r.p("uid")) || empty(r.p("uname"))) {
            return fail(400, "绑定的用户id和名称不能为空");
        }
        s.store().table("yst_bind", "opID").remove(opID);
        s.store().table("yst_bind", "opID").insert(ShopServer.obj("opID", opID, "comId", me.getString("comId"),
                "uid", r.p("uid"), "uname", r.p("uname"), "uimg", r.p("uimg", ""), "tell", r.p("tell", ""),
                "qq", r.p("qq", ""), "email", r.p("email", ""), "other1", r.p("other1", ""),
                "openfireId", me.getString("openfireId")));
        return ok("opID", opID);
    }

    /** Everyone the caller has chatted with who is bound to an app user, newest first. */
    static JSONObject chatUserList(ShopServer s, JSONObject me) {
        JSONArray list = new JSONArray();
        List<JSONObject> convs = s.store().table("yst_conv").where("user", me.getString("openfireId"));
        for (int i = convs.size() - 1; i >= 0; i--) {
            JSONObject c = convs.get(i);
            String peer = c.getString("peer");
            List<JSONObject> binds = s.store().table("yst_bind", "opID").where("openfireId", peer);
            if (binds.isEmpty()) {
                continue;
            }
            JSONObject b = binds.get(binds.size() - 1);
            JSONObject d = s.store().table("yst_device", "openfireId").get(peer);
            list.add(ShopServer.obj("opID", b.getString("opID"), "openfireId", peer, "name", b.getString("uname"),
                    "userPhoto", b.getString("uimg"), "tell", b.getString("tell"),
                    "online", d == null ? "0" : d.getString("online"),
                    "lastMsg", c.getString("lastMsg"), "lastMsgDate", c.getString("lastMsgDate")));
        }
        return ok("data", list);
    }

    // ---------------- /xmpp ----------------

    static JSONObject login(ShopServer s, Request r) {
        JSONObject d = s.store().table("yst_device", "openfireId").get(r.p("user"));
        if (d == null || !d.getString("password").equals(r.p("password"))) {
            return fail(401, "帐号或密码错误");
        }
        String session = UUID.randomUUID().toString().replace("-", "");
        d.put("session", session);
        d.put("online", "1");
        return ok("session", session);
    }

    /** The account of a current session, or null (never logged in, logged out, or logged in elsewhere). */
    private static JSONObject session(ShopServer s, Request r) {
        JSONObject d = s.store().table("yst_device", "openfireId").get(r.p("user"));
        String session = r.p("session");
        return d != null && !empty(session) && session.equals(d.getString("session")) ? d : null;
    }

    static JSONObject send(ShopServer s, Request r) {
        JSONObject me = session(s, r);
        if (me == null) {
            return fail(409, "登录已失效(帐号在别处登录了)");
        }
        String from = me.getString("openfireId");
        String to = r.p("to");
        String body = r.p("body", "");
        if (PRESENCE_USER.equals(to)) {
            try {
                String type = JSON.parseObject(body).getString("type");
                if ("bind".equals(type)) {
                    me.put("online", "1");
                } else if ("unbind".equals(type)) {
                    me.put("online", "0");
                }
            } catch (RuntimeException e) {
                return fail(400, "消息格式错误");
            }
            return ok();
        }
        if (s.store().table("yst_device", "openfireId").get(to) == null) {
            return fail(404, "用户不存在: " + to);
        }
        String now = ShopServer.now();
        s.store().table("yst_msg").insert(ShopServer.obj("to", to, "msgId", r.p("msgId"), "from", from,
                "body", body, "subject", r.p("subject", ""), "type", r.p("type", "chat"), "date", now));
        conv(s, from, to, body, now);
        conv(s, to, from, body, now);
        return ok();
    }

    /** Puts the pair at the end (newest) of the user's conversations. */
    private static void conv(ShopServer s, String user, String peer, String body, String date) {
        Table t = s.store().table("yst_conv");
        t.removeIf(c -> user.equals(c.getString("user")) && peer.equals(c.getString("peer")));
        t.insert(ShopServer.obj("user", user, "peer", peer, "lastMsg", body, "lastMsgDate", date));
    }

    /** Hands over the caller's queued messages (removing them) and queues receipts for their senders. */
    static JSONObject poll(ShopServer s, Request r) {
        JSONObject me = session(s, r);
        if (me == null) {
            return fail(409, "登录已失效(帐号在别处登录了)");
        }
        String user = me.getString("openfireId");
        Table t = s.store().table("yst_msg");
        List<JSONObject> mine;
        synchronized (t) {
            mine = t.where("to", user);
            t.removeIf(m -> user.equals(m.getString("to")));
        }
        for (JSONObject m : mine) {
            if ("chat".equals(m.getString("type"))) {
                t.insert(ShopServer.obj("to", m.getString("from"), "msgId", m.getString("msgId"), "from", user,
                        "body", "", "subject", "", "type", "receipt", "date", ShopServer.now()));
            }
        }
        JSONArray data = new JSONArray();
        for (JSONObject m : mine) {
            JSONObject out = new JSONObject(true);
            out.putAll(m);
            out.remove("id");
            data.add(out);
        }
        return ok("data", data);
    }

    static JSONObject logout(ShopServer s, Request r) {
        JSONObject me = session(s, r);
        if (me != null) {
            me.put("session", "");
            me.put("online", "0");
        }
        return ok();
    }
}
