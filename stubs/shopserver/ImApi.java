package shopserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Stand-in for the shop server's endpoints of chat and contacts: the RongYun groups
 * (create, rename, members, nick, dismiss), the people behind chat ids, the merchant's suppliers,
 * partners, customers, WeChat friends, partner applications and invitations, and the com.torvero
 * servers (YstApi). Each endpoint is one line in register(); see StartApi.
 *
 * Data: people who are not merchants of this server (partners, suppliers' referees) are rows of
 * im_user (id = their chat id). A merchant's suppliers are its rows of supplier_member (with the
 * tables supplier and brand, TopApi's); what this area adds to a supplier (referee, contact,
 * agent levels, QR card) is in im_supplier, and the merchant's level with it in im_my_supplier.
 * Partners (im_partner), customers (im_customer + customer_address; figures from the orders
 * shipped to their mobiles), WeChat friends (im_wxfriend) and applications (im_apply) are the
 * merchant's rows (seed-im.json for the seeded merchant). A merchant's own chat id is its owner_id.
 * Logos of the seed name files this server publishes.
 */
public class ImApi {

    private static final int[] COLORS = {0xE57373, 0x64B5F6, 0x81C784, 0xFFB74D, 0xBA68C8, 0x4DB6AC,
            0xF06292, 0x7986CB, 0xAED581, 0xFFD54F, 0xA1887F, 0x90A4AE};

    public static void register(ShopServer s) {
        YstApi.register(s); // the com.torvero SDK's /mobileapi.php and /xmpp/*

        Store st = s.store();
        st.table("im_user");
        st.table("im_supplier", "supplier_id");
        Table groups = st.table("im_group", "group_id");
        st.table("im_my_supplier");
        st.table("supplier", "supplier_id");
        st.table("brand", "brand_id");
        st.table("orders", "order_id");
        Table partners = st.table("im_partner");
        st.table("im_customer");
        Table addresses = st.table("address");
        Table wx = st.table("im_wxfriend");
        Table applys = st.table("im_apply");
        Table codes = st.table("im_invite_code", "code");
        Table messages = st.table("im_message");
        for (int i = 0; i < COLORS.length; i++) {
            s.publish("im-" + (i + 1) + ".png", png(COLORS[i]));
        }
        // the picture of a gift order's share (KeHuDetailActivity)
        s.resource("/scm/resouce/images/weishang/songli.png", png(0xF93F25));
        s.counter("address_total", (m, r) -> customers(s, m).size());
        s.counter("partners_total", (m, r) -> partnerIds(s, m).size());
        s.counter("suppliers_total", (m, r) -> mySuppliers(s, m).size());
        s.counter("wx_friend", (m, r) -> wx.where("merchant_id", m.getString("merchant_id")).size());

        // ---- RongYun groups ----
        s.api("rygroup", r -> {
            JSONObject m = r.merchant();
            String gid = r.p("group_id", "");
            String name = r.p("group_name", "").trim();
            List<String> logo = r.saveFiles("group_logo");
            if (gid.isEmpty() || "0".equals(gid)) {
                if (name.isEmpty()) {
                    throw new ApiError("群名不能为空");
                }
                JSONArray members = new JSONArray();
                members.add(ShopServer.obj("user_id", m.getString("owner_id"), "user_nick", ""));
                JSONObject g = groups.insert(ShopServer.obj("group_name", name, "group_logo", logo.isEmpty() ? "" : logo.get(0),
                        "create_id", m.getString("owner_id"), "create_date", ShopServer.now(), "notice", "", "members", members));
                return g.getString("group_id");
            }
            JSONObject g = ownGroup(groups, m, gid, "只有群主可以修改群资料");
            if (!name.isEmpty()) {
                g.put("group_name", name);
            }
            if (!logo.isEmpty()) {
                g.put("group_logo", logo.get(0));
            }
            return g.getString("group_id");
        });
        s.api("group_add_user", r -> {
            JSONObject m = r.merchant();
            JSONObject g = group(groups, r.need("group_id"));
            if (member(g, m.getString("owner_id")) == null) {
                throw new ApiError("你不在该群中");
            }
            for (String id : ids(r.need("user_id"))) {
                if (person(s, id) == null) {
                    throw new ApiError("用户不存在: " + id);
                }
                if (member(g, id) == null) {
                    g.getJSONArray("members").add(ShopServer.obj("user_id", id, "user_nick", ""));
                }
            }
            return null;
        });
        s.api("group_del_user", r -> {
            JSONObject m = r.merchant();
            String me = m.getString("owner_id");
            JSONObject g = group(groups, r.need("group_id"));
            Set<String> gone = ids(r.need("user_id"));
            boolean creator = me.equals(g.getString("create_id"));
            if (!creator && !(gone.size() == 1 && gone.contains(me))) {
                throw new ApiError("只有群主可以移除群成员");
            }
            if (creator) {
                gone.remove(me);
            }
            g.getJSONArray("members").removeIf(o -> gone.contains(((JSONObject) o).getString("user_id")));
            return null;
        });
        s.api("group_del", r -> {
            JSONObject g = ownGroup(groups, r.merchant(), r.need("group_id"), "只有群主可以解散该群");
            groups.remove(g.getString("group_id"));
            return null;
        });
        s.api("get_group_info", r -> {
            JSONObject m = r.merchant();
            String me = m.getString("owner_id");
            JSONObject g = group(groups, r.need("group_id"));
            JSONObject mine = member(g, me);
            JSONArray list = new JSONArray();
            for (Object o : g.getJSONArray("members")) {
                list.add(memberRow(s, (JSONObject) o));
            }
            return ShopServer.obj("group_id", g.getString("group_id"), "group_name", g.getString("group_name"),
                    "group_logo", g.getString("group_logo"), "create_id", g.getString("create_id"),
                    "create_date", g.getString("create_date"), "notice", g.getString("notice"), "my_id", me,
                    "owner_name", displayName(m), "owner_nick", mine == null ? "" : mine.getString("user_nick"),
                    "is_insert", mine == null ? "0" : "1", "user_num", String.valueOf(list.size()), "user_list", list);
        });
        s.api("user_search", r -> {
            r.merchant();
            JSONObject g = group(groups, r.need("group_id"));
            String q = r.p("search", "");
            JSONArray out = new JSONArray();
            for (Object o : g.getJSONArray("members")) {
                JSONObject row = memberRow(s, (JSONObject) o);
                if (has(row, q, "user_name", "user_nick")) {
                    out.add(row);
                }
            }
            return out;
        });
        s.api("set_nick", r -> {
            JSONObject m = r.merchant();
            JSONObject g = group(groups, r.need("groupId"));
            // user_id is the app's user id of the same merchant: the nick is always the caller's own
            JSONObject mine = member(g, m.getString("owner_id"));
            if (mine == null) {
                throw new ApiError("你不在该群中");
            }
            mine.put("user_nick", r.p("repair", "").trim());
            return null;
        });
        s.api("ry_group_list", r -> {
            String me = r.merchant().getString("owner_id");
            String q = r.p("search", "");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject g : groups.filter(g -> member(g, me) != null && has(g, q, "group_name"))) {
                rows.add(groupRow(g));
            }
            return ShopServer.obj("total", String.valueOf(rows.size()),
                    "data", ShopServer.page(rows, r.intp("pageIndex", 1), r.intp("pageNumber", 20)));
        });
        s.api("btgroups", r -> {
            r.merchant();
            JSONArray out = new JSONArray();
            for (String id : ids(r.p("groupId", ""))) {
                JSONObject g = groups.get(id);
                if (g != null) {
                    out.add(groupRow(g));
                }
            }
            return out;
        });
        s.api("btusers", r -> {
            r.merchant();
            JSONArray out = new JSONArray();
            for (String id : ids(r.p("memberId", ""))) {
                JSONObject p = person(s, id);
                if (p != null) {
                    out.add(ShopServer.obj("user_id", id, "user_name", p.getString("name"), "logo", p.getString("logo"),
                            "auth_name", p.getString("auth_name"), "time_out", p.getString("time_out")));
                }
            }
            return out;
        });
        s.api("get_user_info", r -> {
            r.merchant();
            JSONObject p = person(s, r.need("user_id"));
            JSONObject sup = p == null ? supplier(s, r.p("user_id")) : null;
            if (sup != null) { // a supplier's chat (售后's 联系卖家)
                p = ShopServer.obj("user_id", sup.getString("supplier_id"), "name", sup.getString("supplier_name"), "user_nick", "",
                        "logo", sup.getString("supplier_logo"), "mobile", "", "auth_name", "", "time_out", "0",
                        "contactinfo_type", sup.getString("contactinfo_type"), "contactinfo", sup.getString("contactinfo"));
            }
            if (p == null) {
                throw new ApiError("用户不存在");
            }
            return p;
        });
        // Copies of what the merchant sends in a private chat: to a supplier (title 供应商) and to a
        // WeChat customer (apptowx); kept for the other side.
        s.api("imaddmessage", r -> messages.insert(ShopServer.obj("kind", "supplier",
                "merchant_id", r.merchant().getString("merchant_id"), "uid", r.need("uid"), "name", r.p("name", ""),
                "portrait_url", r.p("portrait_url", ""), "message_type", r.need("message_type"),
                "content", r.p("content", ""), "base64", r.p("base64", ""), "time", ShopServer.now())).getString("id"));
        s.api("apptowx", r -> messages.insert(ShopServer.obj("kind", "wx",
                "merchant_id", r.merchant().getString("merchant_id"), "owner_id", r.p("owner_id", ""),
                "touser_id", r.need("touser_id"), "content_type", r.need("content_type"), "data", r.p("data", ""),
                "time", ShopServer.now())).getString("id"));

        // ---- contacts: the hub ----
        s.api("contactstat", r -> {
            JSONObject m = r.merchant();
            String mid = m.getString("merchant_id");
            List<JSONObject> pending = applys.filter(a -> mid.equals(a.getString("merchant_id"))
                    && "0".equals(a.getString("auto")) && "0".equals(a.getString("status")));
            JSONObject last = pending.isEmpty() ? null : pending.get(pending.size() - 1);
            return ShopServer.obj("address_total", s.count("address_total", m, r),
                    "partners_total", s.count("partners_total", m, r),
                    "suppliers_total", s.count("suppliers_total", m, r), "wx_friend", s.count("wx_friend", m, r),
                    "applys_info", ShopServer.obj("applys_name", last == null ? "" : last.getString("user_name"),
                            "applys_content", last == null ? "" : "申请成为" + last.getString("supplier_name") + "的合伙人",
                            "num", String.valueOf(pending.size())));
        });

        // ---- customers ----
        s.api("Address", r -> {
            JSONObject m = r.merchant();
            if (r.p("user_id") != null || r.p("consignee") != null) {
                String uid = r.p("user_id", "");
                String name = r.p("consignee", "");
                for (JSONObject c : customers(s, m)) {
                    if (!uid.isEmpty() ? uid.equals(c.getString("use_user_id")) : name.equals(c.getString("consignee"))) {
                        return customerRow(s, m, c);
                    }
                }
                throw new ApiError("没有该客户");
            }
            return customerPage(s, m, r);
        });
        s.api("newaddress", r -> customerPage(s, r.merchant(), r));
        s.api("Kehu_Orders", r -> {
            JSONObject m = r.merchant();
            Set<String> mobiles = new LinkedHashSet<>();
            for (String id : ids(r.p("allid", ""))) {
                JSONObject a = addresses.get(id);
                if (a != null && m.getString("merchant_id").equals(a.getString("merchant_id"))) {
                    mobiles.add(a.getString("mobile"));
                }
            }
            String[] tabs = {null, "待付款", "待发货", "已发货", "交易成功"};
            int t = r.intp("all_order", 0);
            String want = t > 0 && t < tabs.length ? tabs[t] : null;
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject o : ordersOf(s, m)) {
                JSONObject row = ShopApi.row(s, m, o);
                if (mobiles.contains(o.getString("mobile")) && (want == null || want.equals(row.getString("order_type")))) {
                    rows.add(row);
                }
            }
            rows.sort(Comparator.comparing((JSONObject o) -> o.getString("order_time")).reversed());
            return ShopServer.obj("total", String.valueOf(rows.size()),
                    "orders", ShopServer.page(rows, r.intp("pageIndex", 1), r.intp("pageNumber", 20)));
        });

        // ---- suppliers ----
        s.api("Mysuppliers", r -> supplierPage(s, r.merchant(), r, ""));
        s.api("SearchMysuppliers", r -> supplierPage(s, r.merchant(), r, r.p("search_name", "")));
        s.api("MysupplierDetail", r -> {
            JSONObject m = r.merchant();
            JSONArray out = new JSONArray();
            out.add(supplierRow(s, m, mySupplier(s, m, r.need("supplier_id"))));
            return out;
        });
        s.api("Brandlist", r -> {
            JSONObject m = r.merchant();
            String sup = r.need("supplier_id");
            // "0": all the merchant's suppliers (as "0" reads elsewhere); its own owner_id: its own brands (no supplier)
            List<JSONObject> brands = new ArrayList<>();
            for (JSONObject x : "0".equals(sup) ? mySuppliers(s, m)
                    : List.of(sup.equals(m.getString("owner_id")) ? ShopServer.obj("supplier_id", "") : mySupplier(s, m, sup))) {
                brands.addAll(brands(s, x.getString("supplier_id")));
            }
            return ShopServer.obj("up", brands, "all", brands);
        });
        s.api("mypartnertable", r -> {
            JSONObject m = r.merchant();
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject p : partners.filter(p -> m.getString("merchant_id").equals(p.getString("merchant_id"))
                    && r.p("supply_id", "").equals(p.getString("supplier_id")))) {
                JSONObject u = person(s, p.getString("partner_id"));
                rows.add(ShopServer.obj("distributor_id", p.getString("partner_id"), "name", u.getString("name"),
                        "distributor_num", p.getString("partner_num"), "distributor_selling", p.getString("selling_prices"),
                        "distributor_rebate", p.getString("partner_rebate")));
            }
            return ShopServer.obj("total", String.valueOf(rows.size()), "data", ShopServer.page(rows, r.intp("pageIndex", 1), 20));
        });

        // ---- partners ----
        s.api("myPartnerGroup", r -> {
            JSONObject m = r.merchant();
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject sup : mySuppliers(s, m)) {
                List<JSONObject> people = new ArrayList<>();
                for (JSONObject p : partnersOf(partners, m, sup.getString("supplier_id"))) {
                    people.add(partnerRow(s, p, null));
                }
                int n = people.size();
                if (n > 0 || !"2".equals(r.p("type"))) {
                    rows.add(ShopServer.obj("group_id", sup.getString("supplier_id"), "group_name", sup.getString("supplier_name"),
                            "supplier_id", sup.getString("supplier_id"), "supplier_name", sup.getString("supplier_name"),
                            "supplier_photo", sup.getString("supplier_logo"), "num", String.valueOf(n), "groupPersonList", people));
                }
            }
            return ShopServer.obj("total", String.valueOf(rows.size()),
                    "data", ShopServer.page(rows, r.intp("pageIndex", 1), r.intp("pageNumber", 1000)));
        });
        s.api("mypartners", r -> {
            JSONObject m = r.merchant();
            JSONObject g = groups.get(r.p("group_id", ""));
            String skip = r.p("private_person_id", "");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject p : partnersOf(partners, m, r.need("supplier_id"))) {
                if (!skip.equals(p.getString("partner_id"))) {
                    rows.add(partnerRow(s, p, g));
                }
            }
            return partnerPage(rows, r);
        });
        s.api("myPartners", r -> partnerSearch(s, r, "", groups.get(r.p("group_id", ""))));
        s.api("newpartners_search", r -> partnerSearch(s, r, r.p("bandId", ""), null));
        s.api("newpartners_index", r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject p : partnersOf(partners, r.merchant(), r.p("id", ""))) {
                rows.add(partnerRow(s, p, null));
            }
            String by = r.p("order_by_type", "0");
            if ("1".equals(by)) {
                rows.sort(Comparator.comparing((JSONObject p) -> num(p.getString("selling_prices"))).reversed());
            } else if ("2".equals(by)) {
                rows.sort(Comparator.comparing((JSONObject p) -> num(p.getString("partner_num"))).reversed());
            } else {
                rows.sort(Comparator.comparing((JSONObject p) -> p.getString("start_date")).reversed());
            }
            return partnerPage(rows, r);
        });
        s.api("myPartnerDetail", r -> {
            JSONObject m = r.merchant();
            String pid = r.need("partner_id");
            JSONArray out = new JSONArray();
            for (JSONObject p : partners.filter(p -> m.getString("merchant_id").equals(p.getString("merchant_id"))
                    && pid.equals(p.getString("partner_id")))) {
                JSONObject sup = supplier(s, p.getString("supplier_id"));
                out.add(ShopServer.obj("supplier_id", sup.getString("supplier_id"), "supplier_name", sup.getString("supplier_name"),
                        "supplier_logo", sup.getString("supplier_logo"), "agent_level_name", p.getString("agent_level_name"),
                        "distributor_num", p.getString("partner_num"), "selling", p.getString("selling_prices"),
                        "rebate", p.getString("partner_rebate"), "start_date", p.getString("start_date"),
                        "status_name", "合作中", "brand_name", brandNames(s, sup)));
            }
            if (out.isEmpty()) {
                throw new ApiError("没有该合伙人");
            }
            if ("1".equals(r.p("type"))) {
                return ShopServer.obj("list", out); // CustomerDetailActivity's form
            }
            return out;
        });
        s.api("accountfriend", r -> {
            JSONObject m = r.merchant();
            String pid = r.need("partner_id");
            List<JSONObject> rows = partners.filter(p -> m.getString("merchant_id").equals(p.getString("merchant_id"))
                    && pid.equals(p.getString("partner_id")));
            if (rows.isEmpty()) {
                throw new ApiError("没有该合伙人");
            }
            for (JSONObject p : rows) {
                p.put("partner_nick", r.p("name", "").trim());
            }
            return null;
        });

        // ---- partner applications ----
        s.api("supplierapply", r -> {
            JSONObject m = r.merchant();
            String mid = m.getString("merchant_id");
            if (r.p("id") != null) {
                JSONObject a = applys.get(r.p("id"));
                if (a == null || !mid.equals(a.getString("merchant_id")) || !"1".equals(a.getString("auto"))) {
                    throw new ApiError("该记录不存在");
                }
                applys.remove(a.getString("id"));
                return null;
            }
            List<JSONObject> manual = applyList(applys, mid, "0");
            if (r.p("pageIndex") == null) {
                return ShopServer.obj("auto_applys", String.valueOf(applyList(applys, mid, "1").size()),
                        "applys", String.valueOf(manual.size()));
            }
            return ShopServer.obj("total", String.valueOf(manual.size()),
                    "list", ShopServer.page(manual, r.intp("pageIndex", 1), r.intp("pageNumber", 20)));
        });
        s.api("supplierapply2", r -> {
            List<JSONObject> auto = applyList(applys, r.merchant().getString("merchant_id"), "1");
            return ShopServer.obj("total", String.valueOf(auto.size()),
                    "list", ShopServer.page(auto, r.intp("pageIndex", 1), r.intp("pageNumber", 20)));
        });
        s.api("supplierapply_apply", r -> {
            JSONObject m = r.merchant();
            JSONObject a = applys.get(r.need("id"));
            if (a == null || !m.getString("merchant_id").equals(a.getString("merchant_id")) || !"0".equals(a.getString("status"))) {
                throw new ApiError("该申请不存在或已处理");
            }
            a.put("status", "1");
            partners.insert(ShopServer.obj("merchant_id", m.getString("merchant_id"), "supplier_id", a.getString("supplier_id"),
                    "partner_id", a.getString("user_id"), "agent_level_name", a.getString("agent_level_name"),
                    "selling_prices", "0.00", "partner_num", "0", "partner_rebate", "0.00", "cost_price", "0.00",
                    "sale_price", "0.00", "partner_nick", "", "start_date", ShopServer.now().substring(0, 10)));
            return null;
        });

        // ---- WeChat customers ----
        s.api("wxfriends", r -> wxPage(s, wx, r.merchant(), r, ""));
        s.api("wxfriends_search", r -> wxPage(s, wx, r.merchant(), r, r.p("search_name", "")));
        s.api("wxfriendinfo_index", r -> wxRow(s, wxFriend(wx, r.merchant(), r.need("unite_user_id"))));
        s.api("wxfriendinfo_wx_info", r -> {
            JSONObject f = wxFriend(wx, r.merchant(), r.need("unite_user_id"));
            return ShopServer.obj("unite_user_id", f.getString("unite_user_id"), "user_nick", f.getString("user_nick"),
                    "sex", f.getString("sex"), "mobile", f.getString("mobile"),
                    "auth_num", String.valueOf(f.getJSONArray("auths").size()));
        });
        s.api("wxfriendinfo_auths", r -> {
            JSONArray auths = wxFriend(wx, r.merchant(), r.need("unite_user_id")).getJSONArray("auths");
            List<JSONObject> rows = new ArrayList<>();
            for (Object o : auths) {
                JSONObject a = (JSONObject) ((JSONObject) o).clone();
                a.put("head_img", url(s, a.getString("head_img")));
                rows.add(a);
            }
            return ShopServer.obj("total", String.valueOf(rows.size()),
                    "list", ShopServer.page(rows, r.intp("pageIndex", 1), r.intp("pageNumber", 20)));
        });

        // ---- invitations ----
        s.api("suppliercodes", r -> {
            JSONObject m = r.merchant();
            JSONArray out = new JSONArray();
            for (JSONObject sup : mySuppliers(s, m)) {
                out.add(ShopServer.obj("supplier_name", sup.getString("supplier_name"),
                        "supplier_photo", sup.getString("supplier_logo"), "auth_name", sup.getString("agent_level_name"),
                        "path", sup.getString("qrcode")));
            }
            return out;
        });
        s.api("chooseSuppliers", r -> {
            JSONObject m = r.merchant();
            JSONArray out = new JSONArray();
            for (JSONObject sup : mySuppliers(s, m)) {
                out.add(ShopServer.obj("merchant_id", sup.getString("supplier_id"), "merchant_name", sup.getString("supplier_name")));
            }
            return out;
        });
        s.api("agentLevel", r -> {
            JSONObject rel = mySupplier(s, r.merchant(), r.need("supplyId"));
            int mine = Integer.parseInt(rel.getString("agent_level"));
            JSONArray out = new JSONArray();
            for (Object o : rel.getJSONArray("levels")) {
                if (Integer.parseInt(((JSONObject) o).getString("agent_level")) > mine) {
                    out.add(o);
                }
            }
            if (out.isEmpty()) {
                throw new ApiError("您没有权限邀请下级");
            }
            return out;
        });
        s.api("inviteCode", r -> {
            JSONObject m = r.merchant();
            JSONObject rel = mySupplier(s, m, r.need("supplyId"));
            String level = r.need("levelId");
            JSONObject lv = null;
            for (Object o : rel.getJSONArray("levels")) {
                if (level.equals(((JSONObject) o).getString("agent_level"))) {
                    lv = (JSONObject) o;
                }
            }
            if (lv == null || Integer.parseInt(level) <= Integer.parseInt(rel.getString("agent_level"))) {
                throw new ApiError("您没有权限邀请该等级");
            }
            String code;
            do {
                code = String.valueOf(100000 + new java.util.Random().nextInt(900000));
            } while (codes.get(code) != null);
            String page = "invite-" + code + ".html";
            s.publish(page, ("<html><head><meta charset=\"utf-8\"><title>邀请码 " + code + "</title></head><body><h3>"
                    + displayName(m) + " 邀请您成为" + rel.getString("supplier_name")
                    + "的" + lv.getString("agent_level_name") + "</h3><p>邀请码: " + code + "</p></body></html>")
                    .getBytes(StandardCharsets.UTF_8));
            s.publish("invite-" + code + ".png", png(COLORS[code.charAt(5) % COLORS.length]));
            codes.insert(ShopServer.obj("code", code, "merchant_id", m.getString("merchant_id"),
                    "supplier_id", rel.getString("supplier_id"), "agent_level", level, "agent_level_name", lv.getString("agent_level_name"),
                    "type", r.p("type", "1"), "unm_name", r.p("unm_name", ""), "valid_hours", r.p("valid_hours", ""),
                    "add_time", ShopServer.now(), "link", s.fileUrl(page)));
            return ShopServer.obj("code", code, "url", s.fileUrl("invite-" + code + ".png"),
                    "logo", rel.getString("supplier_logo"));
        });
        s.api("shortInvite", r -> {
            JSONObject m = r.merchant();
            JSONObject c = codes.get(r.need("code"));
            if (c == null || !m.getString("merchant_id").equals(c.getString("merchant_id"))) {
                throw new ApiError("邀请码不存在");
            }
            String title = displayName(m) + "邀请您成为" + supplier(s, c.getString("supplier_id")).getString("supplier_name")
                    + "的" + c.getString("agent_level_name");
            return ShopServer.obj("merchant_name", m.getString("merchant_name"), "nick", m.getString("nick"),
                    "user_photo", m.getString("portrait"), "shop_logo", m.getString("shop_logo"), "link", c.getString("link"),
                    "title", title, "content", "邀请码: " + c.getString("code"), "url", c.getString("link"),
                    "share_url", c.getString("link"), "image", m.getString("shop_logo"), "share_info", ShopApi.shareInfo(s, m, c));
        });
    }

    // ---- people and groups ----

    /**
     * The person behind a chat id, with the keys of RongYunGroupMemberBean: a merchant of this
     * server (by owner_id), a seeded person (im_user) or a WeChat customer ("UNITEUSER_" + id).
     */
    static JSONObject person(ShopServer s, String id) {
        JSONObject m = s.store().table("merchant", "merchant_id").find("owner_id", id);
        if (m != null) {
            return ShopServer.obj("user_id", id, "name", displayName(m), "user_nick", m.getString("nick"),
                    "logo", m.getString("portrait"), "mobile", m.getString("mobile"), "auth_name", "", "time_out", "0",
                    "contactinfo_type", m.getString("contactinfo_type"), "contactinfo", m.getString("contactinfo"));
        }
        JSONObject u = s.store().table("im_user").get(id);
        if (u != null) {
            return ShopServer.obj("user_id", id, "name", u.getString("real_name"), "user_nick", u.getString("nick"),
                    "logo", url(s, u.getString("logo")), "mobile", u.getString("mobile"), "auth_name", u.getString("auth_name"),
                    "time_out", u.getString("time_out"),
                    "contactinfo_type", "手机", "contactinfo", u.getString("mobile"));
        }
        if (id.startsWith("UNITEUSER_")) {
            JSONObject f = s.store().table("im_wxfriend").find("unite_user_id", id.substring("UNITEUSER_".length()));
            if (f != null) {
                return ShopServer.obj("user_id", id, "name", f.getString("user_nick"), "user_nick", f.getString("user_nick"),
                        "logo", url(s, f.getString("head_img")), "mobile", f.getString("mobile"), "auth_name", f.getString("supplier_auth_name"),
                        "time_out", f.getString("time_out"), "contactinfo_type", "手机", "contactinfo", f.getString("mobile"));
            }
        }
        return null;
    }

    private static String displayName(JSONObject m) {
        String n = m.getString("real_name");
        return n == null || n.isEmpty() ? m.getString("merchant_name") : n;
    }

    private static JSONObject group(Table groups, String id) {
        JSONObject g = groups.get(id);
        if (g == null) {
            throw new ApiError("该群不存在");
        }
        return g;
    }

    private static JSONObject ownGroup(Table groups, JSONObject m, String id, String refusal) {
        JSONObject g = group(groups, id);
        if (!m.getString("owner_id").equals(g.getString("create_id"))) {
            throw new ApiError(refusal);
        }
        return g;
    }

    private static JSONObject member(JSONObject g, String userId) {
        for (Object o : g.getJSONArray("members")) {
            if (((JSONObject) o).getString("user_id").equals(userId)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private static JSONObject memberRow(ShopServer s, JSONObject mem) {
        JSONObject p = person(s, mem.getString("user_id"));
        return ShopServer.obj("user_id", mem.getString("user_id"), "user_name", p == null ? "" : p.getString("name"),
                "user_nick", mem.getString("user_nick"), "logo", p == null ? "" : p.getString("logo"));
    }

    private static JSONObject groupRow(JSONObject g) {
        return ShopServer.obj("group_id", g.getString("group_id"), "group_name", g.getString("group_name"),
                "group_logo", g.getString("group_logo"));
    }

    // ---- suppliers and partners ----

    /**
     * A supplier (TopApi's table supplier, with what im_supplier adds and its brand names):
     * supplier_id, supplier_name, supplier_logo, contactinfo, contactinfo_type, referee_id, levels,
     * qrcode. Null when there is no such supplier.
     */
    static JSONObject supplier(ShopServer s, String id) {
        JSONObject sup = s.store().table("supplier", "supplier_id").get(id);
        if (sup == null) {
            return null;
        }
        JSONObject more = s.store().table("im_supplier", "supplier_id").get(id);
        JSONObject row = ShopServer.obj("supplier_id", id, "supplier_name", sup.getString("supplier_name"),
                "supplier_logo", url(s, empty(sup.getString("logo")) && more != null ? more.getString("logo") : sup.getString("logo")),
                "contactinfo", more == null ? sup.getString("mobile") : more.getString("contactinfo"),
                "contactinfo_type", more == null ? "2" : more.getString("contactinfo_type"),
                "referee_id", more == null ? "" : more.getString("referee_id"),
                "levels", more == null ? new JSONArray() : more.getJSONArray("levels"),
                "qrcode", url(s, more == null ? "" : more.getString("qrcode")));
        row.put("brand_name", brandNames(s, row));
        return row;
    }

    /**
     * The merchant's suppliers (its rows of supplier_member), each a supplier() with the merchant's
     * standing: agent_level, agent_level_name, status, status_name, start_date and the referee of
     * its im_my_supplier row, where the supplier's own referee and its first level stand in.
     */
    static List<JSONObject> mySuppliers(ShopServer s, JSONObject m) {
        List<JSONObject> out = new ArrayList<>();
        String mid = m.getString("merchant_id");
        for (JSONObject link : s.store().table("supplier_member").where("merchant_id", mid)) {
            JSONObject sup = supplier(s, link.getString("supplier_id"));
            if (sup == null) {
                continue;
            }
            JSONObject rel = null;
            for (JSONObject x : s.store().table("im_my_supplier").where("merchant_id", mid)) {
                if (sup.getString("supplier_id").equals(x.getString("supplier_id"))) {
                    rel = x;
                }
            }
            JSONArray levels = sup.getJSONArray("levels");
            JSONObject first = levels.isEmpty() ? ShopServer.obj("agent_level", "1", "agent_level_name", "代理")
                    : levels.getJSONObject(0);
            sup.put("agent_level", rel == null ? first.getString("agent_level") : rel.getString("agent_level"));
            sup.put("agent_level_name", rel == null ? first.getString("agent_level_name") : rel.getString("agent_level_name"));
            sup.put("status", "1");
            sup.put("status_name", "合作中");
            sup.put("start_date", rel == null ? "" : rel.getString("start_date"));
            if (rel != null && rel.getString("referee_id") != null) {
                sup.put("referee_id", rel.getString("referee_id"));
            }
            out.add(sup);
        }
        return out;
    }

    private static JSONObject mySupplier(ShopServer s, JSONObject m, String supplierId) {
        for (JSONObject sup : mySuppliers(s, m)) {
            if (sup.getString("supplier_id").equals(supplierId)) {
                return sup;
            }
        }
        throw new ApiError("您还不是该供应商的分销商");
    }

    /** A supplier of the merchant with the keys of ContactSupplierBean / SupplierBean. */
    private static JSONObject supplierRow(ShopServer s, JSONObject m, JSONObject sup) {
        JSONObject ref = empty(sup.getString("referee_id")) ? null : person(s, sup.getString("referee_id"));
        List<JSONObject> mine = partnersOf(s.store().table("im_partner"), m, sup.getString("supplier_id"));
        double selling = 0;
        double rebate = 0;
        for (JSONObject p : mine) {
            selling += num(p.getString("selling_prices"));
            rebate += num(p.getString("partner_rebate"));
        }
        JSONObject row = (JSONObject) sup.clone();
        row.remove("levels");
        row.remove("qrcode");
        row.put("supplier_mobile", sup.getString("contactinfo"));
        row.put("referee_name", ref == null ? "" : ref.getString("name"));
        row.put("agentlevel", sup.getString("agent_level_name"));
        row.put("distributor_num", String.valueOf(mine.size()));
        row.put("selling", String.format("%.2f", selling));
        row.put("rebate", String.format("%.2f", rebate));
        return row;
    }

    private static JSONObject supplierPage(ShopServer s, JSONObject m, Request r, String q) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject sup : mySuppliers(s, m)) {
            JSONObject row = supplierRow(s, m, sup);
            if (has(row, q, "supplier_name", "referee_name") || row.getJSONArray("brand_name").toString().contains(q)) {
                rows.add(row);
            }
        }
        return ShopServer.obj("total", String.valueOf(rows.size()),
                "list", ShopServer.page(rows, r.intp("pageIndex", 1), r.intp("pageNumber", 20)));
    }

    private static JSONArray brandNames(ShopServer s, JSONObject sup) {
        JSONArray out = new JSONArray();
        for (JSONObject b : brands(s, sup.getString("supplier_id"))) {
            out.add(b.getString("brand_name"));
        }
        return out;
    }

    /** The supplier's brands (table brand), each brand_id once. */
    private static List<JSONObject> brands(ShopServer s, String supplierId) {
        List<JSONObject> out = new ArrayList<>();
        Set<String> seen = new LinkedHashSet<>();
        for (JSONObject b : s.store().table("brand", "brand_id").where("supplier_id", supplierId)) {
            if (seen.add(b.getString("brand_id"))) {
                out.add(b);
            }
        }
        return out;
    }

    private static List<JSONObject> partnersOf(Table partners, JSONObject m, String supplierId) {
        return partners.filter(p -> m.getString("merchant_id").equals(p.getString("merchant_id"))
                && supplierId.equals(p.getString("supplier_id")));
    }

    private static Set<String> partnerIds(ShopServer s, JSONObject m) {
        Set<String> out = new LinkedHashSet<>();
        for (JSONObject p : s.store().table("im_partner").where("merchant_id", m.getString("merchant_id"))) {
            out.add(p.getString("partner_id"));
        }
        return out;
    }

    /** A partner with the keys of GroupMemberBean; join "1" when already in the RongYun group g. */
    private static JSONObject partnerRow(ShopServer s, JSONObject p, JSONObject g) {
        JSONObject u = person(s, p.getString("partner_id"));
        return ShopServer.obj("partner_id", p.getString("partner_id"), "partner_name", u.getString("name"),
                "real_name", u.getString("name"), "partner_nick", p.getString("partner_nick"),
                "partner_logo", u.getString("logo"), "partner_mobile", u.getString("mobile"),
                "agent_level_name", p.getString("agent_level_name"), "selling_prices", p.getString("selling_prices"),
                "partner_num", p.getString("partner_num"), "partner_rebate", p.getString("partner_rebate"),
                "cost_price", p.getString("cost_price"), "sale_price", p.getString("sale_price"),
                "supplier_id", p.getString("supplier_id"), "start_date", p.getString("start_date"), "join", g != null && member(g, p.getString("partner_id")) != null ? "1" : "0");
    }

    /** The merchant's partners (each once) whose name, remark or mobile holds the search, of one supplier if given. */
    private static JSONObject partnerSearch(ShopServer s, Request r, String supplierId, JSONObject g) {
        JSONObject m = r.merchant();
        String q = r.p("search_name", "");
        List<JSONObject> rows = new ArrayList<>();
        Set<String> seen = new LinkedHashSet<>();
        for (JSONObject p : s.store().table("im_partner").where("merchant_id", m.getString("merchant_id"))) {
            JSONObject row = partnerRow(s, p, g);
            if ((supplierId.isEmpty() || supplierId.equals(p.getString("supplier_id")))
                    && has(row, q, "partner_name", "partner_nick", "partner_mobile") && seen.add(p.getString("partner_id"))) {
                rows.add(row);
            }
        }
        return partnerPage(rows, r);
    }

    private static JSONObject partnerPage(List<JSONObject> rows, Request r) {
        return ShopServer.obj("total", String.valueOf(rows.size()),
                "list", ShopServer.page(rows, r.intp("pageIndex", 1), r.intp("pageNumber", 20)));
    }

    private static List<JSONObject> applyList(Table applys, String mid, String auto) {
        List<JSONObject> rows = applys.filter(a -> mid.equals(a.getString("merchant_id")) && auto.equals(a.getString("auto"))
                && ("1".equals(auto) || "0".equals(a.getString("status"))));
        rows.sort(Comparator.comparing((JSONObject a) -> a.getString("add_time")).reversed());
        return rows;
    }

    // ---- customers ----

    /**
     * The merchant's customers. Whoever an order of the merchant was shipped to is one (matched by
     * mobile): a new consignee becomes a customer, a new address of a customer one of its addresses.
     */
    static List<JSONObject> customers(ShopServer s, JSONObject m) {
        Table customers = s.store().table("im_customer");
        Table addresses = s.store().table("address");
        String mid = m.getString("merchant_id");
        for (JSONObject o : ordersOf(s, m)) {
            String mobile = o.getString("mobile");
            if (mobile == null || mobile.isEmpty()) {
                continue;
            }
            JSONObject c = null;
            for (JSONObject x : customers.where("merchant_id", mid)) {
                if (mobile.equals(x.getString("mobile"))) {
                    c = x;
                }
            }
            if (c == null) {
                c = customers.insert(ShopServer.obj("merchant_id", mid, "use_user_id", "", "consignee", o.getString("consignee"),
                        "mobile", mobile, "logo", ""));
            }
            String cid = c.getString("id");
            String street = o.getString("street") == null ? "" : o.getString("street");
            if (addresses.filter(a -> cid.equals(a.getString("customer_id")) && street.equals(a.getString("detail_address"))
                    && String.valueOf(o.getString("district")).equals(a.getString("district"))).isEmpty()) {
                // a customer's first address is the default one
                String isDefault = addresses.where("customer_id", cid).isEmpty() ? "1" : "0";
                addresses.insert(ShopServer.obj("merchant_id", mid, "customer_id", cid, "is_default", isDefault, "consignee", o.getString("consignee"),
                        "mobile", mobile, "province", o.getString("province"), "city", o.getString("city"),
                        "district", o.getString("district"), "district_code", "", "detail_address", street, "street", street));
            }
        }
        return customers.where("merchant_id", mid);
    }

    /** A customer with the keys of ContactSupplierBean: its addresses under "list" (OrderDetailBean keys), its order figures. */
    private static JSONObject customerRow(ShopServer s, JSONObject m, JSONObject c) {
        JSONObject row = (JSONObject) c.clone();
        List<JSONObject> list = s.store().table("address").where("customer_id", c.getString("id"));
        int n = 0;
        int toShip = 0;
        double sum = 0;
        for (JSONObject o : ordersOf(s, m)) {
            if (c.getString("mobile").equals(o.getString("mobile"))) {
                n++;
                toShip += "待发货".equals(ShopApi.label(s, o)) ? 1 : 0;
                sum += num(o.getString("order_amount"));
            }
        }
        row.put("list", list);
        row.put("address_total", String.valueOf(list.size()));
        row.put("trade_num", String.valueOf(n));
        row.put("order_num", String.valueOf(toShip));
        row.put("prices", String.format("%.2f", sum));
        return row;
    }

    private static JSONObject customerPage(ShopServer s, JSONObject m, Request r) {
        String q = r.p("search_name", "");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject c : customers(s, m)) {
            if (has(c, q, "consignee", "mobile")) {
                rows.add(customerRow(s, m, c));
            }
        }
        return ShopServer.obj("total", String.valueOf(rows.size()),
                "list", ShopServer.page(rows, r.intp("pageIndex", 1), r.intp("pageNumber", 20)));
    }

    private static List<JSONObject> ordersOf(ShopServer s, JSONObject m) {
        return s.store().table("orders", "order_id").where("merchant_id", m.getString("merchant_id"));
    }

    // ---- WeChat friends ----

    private static JSONObject wxFriend(Table wx, JSONObject m, String uniteUserId) {
        for (JSONObject f : wx.where("merchant_id", m.getString("merchant_id"))) {
            if (uniteUserId.equals(f.getString("unite_user_id"))) {
                return f;
            }
        }
        throw new ApiError("没有该微信好友");
    }

    private static JSONObject wxRow(ShopServer s, JSONObject f) {
        JSONObject row = (JSONObject) f.clone();
        row.remove("auths");
        row.put("head_img", url(s, f.getString("head_img")));
        row.put("auth_num", String.valueOf(f.getJSONArray("auths").size()));
        return row;
    }

    private static JSONObject wxPage(ShopServer s, Table wx, JSONObject m, Request r, String q) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject f : wx.where("merchant_id", m.getString("merchant_id"))) {
            if (has(f, q, "user_nick", "mobile")) {
                rows.add(wxRow(s, f));
            }
        }
        return ShopServer.obj("total", String.valueOf(rows.size()),
                "list", ShopServer.page(rows, r.intp("pageIndex", 1), r.intp("pageNumber", 20)));
    }

    // ---- small helpers ----

    /** Comma-separated ids, each once, blanks dropped. */
    private static Set<String> ids(String list) {
        Set<String> out = new LinkedHashSet<>();
        for (String id : Arrays.asList(list.split(","))) {
            if (!id.trim().isEmpty()) {
                out.add(id.trim());
            }
        }
        return out;
    }

    /** True when q is empty or one of the keys' values holds it. */
    private static boolean has(JSONObject row, String q, String... keys) {
        if (q == null || q.isEmpty()) {
            return true;
        }
        for (String k : keys) {
            String v = row.getString(k);
            if (v != null && v.contains(q)) {
                return true;
            }
        }
        return false;
    }

    private static boolean empty(String v) {
        return v == null || v.isEmpty();
    }

    private static double num(String v) {
        try {
            return Double.parseDouble(v);
        } catch (Exception e) {
            return 0;
        }
    }

    /** A seeded picture name as its address on this server; addresses and blanks stay as they are. */
    static String url(ShopServer s, String v) {
        return v == null || v.isEmpty() || v.contains("://") ? (v == null ? "" : v) : s.fileUrl(v);
    }

    /** A 16x16 PNG of one colour. */
    static byte[] png(int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < 16; y++) {
                raw.write(0);
                for (int x = 0; x < 16; x++) {
                    raw.write(rgb >> 16);
                    raw.write(rgb >> 8);
                    raw.write(rgb);
                }
            }
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
                d.write(raw.toByteArray());
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", new byte[]{0, 0, 0, 16, 0, 0, 0, 16, 8, 2, 0, 0, 0});
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(new byte[]{(byte) (data.length >> 24), (byte) (data.length >> 16), (byte) (data.length >> 8), (byte) data.length});
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }
}
