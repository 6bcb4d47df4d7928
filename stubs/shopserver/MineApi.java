/*
 * Registers request handlers on the given ShopServer that read and change tables from its store,
 * each handler first resolving the calling merchant through the request and, in most cases,
 * keeping to rows carrying that merchant's merchant_id or owner_id. Balances are kept as decimal
 * strings with two places: withdrawals and transfers take from allow_cash only when it stays
 * non-negative, a transfer also credits the recipient's account, and each writes log rows that the
 * history handlers read back newest first. A transfer's two log rows share one order number.
 * Coupon and group-buy status is worked out at read time by comparing their stored time strings
 * with ShopServer.now(). Many handlers report success by throwing ApiError with CODE_OK, a message
 * and data, and some lists put their total in that message.
 */
package shopserver;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Stand-in for the shop server's endpoints of the mine screens: the merchant's account (balances,
 * earnings, withdrawals, transfers, recharge records), bank cards, coupons, group-buys, delivery
 * addresses, follows and fans, the home page's header, the merchant's own settings, feedback and
 * help numbers, VIP invitation codes, and the region list that the address pickers download.
 * Data that other parties create (banks, rebates, partners, other shops, help numbers) is in
 * seed-mine.json.
 */
public class MineApi {

    private static final Random RANDOM = new Random();
    private static final int PAGE = 20;

    public static void register(ShopServer s) {
        Table merchants = s.store().table("merchant", "merchant_id");
        Table accounts = s.store().table("account", "merchant_id");
        Table log = s.store().table("account_log");
        Table rebates = s.store().table("rebate");
        Table notCash = s.store().table("not_cash");
        Table banks = s.store().table("bank");
        Table cards = s.store().table("bank_card");
        Table acts = s.store().table("coupon_act", "act_id");
        Table codes = s.store().table("coupon_number");
        Table groupons = s.store().table("groupon");
        Table addresses = s.store().table("address");
        Table follows = s.store().table("follow");
        Table shopFavorites = s.store().table("shop_favorite");
        Table vipCodes = s.store().table("vip_code", "vip_code");

        s.counter("fans_total", (m, r) -> follows.where("follow_user_id", m.getString("owner_id")).size());
        s.counter("follow_total", (m, r) -> follows.where("owner_id", m.getString("owner_id")).size());
        s.counter("bank", (m, r) -> cards.where("merchant_id", m.getString("merchant_id")).size());

        // ---- my account ----
        s.api("spAccountPool", r -> {
            JSONObject a = account(accounts, r.merchant());
            BigDecimal total = money(a.getString("allow_cash")).add(money(a.getString("not_cash")));
            return ShopServer.obj("account_money", fmt(total), "all_money", a.getString("all_money"),
                    "allow_cash", a.getString("allow_cash"), "coming_money", a.getString("coming_money"),
                    "not_cash", a.getString("not_cash"));
        });
        s.api("allowTransfer", r -> account(accounts, r.merchant()).getString("allow_cash"));
        s.api("accountInfo", r -> {
            // type: 0 all, 1 income, 2 expense, 3 withdrawals; msg carries the total
            String type = r.p("type", "0");
            String id = r.merchant().getString("merchant_id");
            List<JSONObject> rows = newestFirst(log.filter(l -> id.equals(l.getString("merchant_id"))
                    && ("0".equals(type) || "1".equals(type) && isIncome(l) || "2".equals(type) && !isIncome(l) || "3".equals(type) && "cash".equals(l.getString("kind")))));
            throw new ApiError(ShopServer.CODE_OK, String.valueOf(rows.size()), ShopServer.page(rows, r.intp("pageIndex", 1), PAGE));
        });
        s.api("accountinfo", r -> {
            // type 4: all my transfers; msg carries the total
            String id = r.merchant().getString("merchant_id");
            List<JSONObject> rows = unsigned(newestFirst(log.filter(l -> id.equals(l.getString("merchant_id"))
                    && "transfer".equals(l.getString("kind")))));
            throw new ApiError(ShopServer.CODE_OK, String.valueOf(rows.size()), ShopServer.page(rows, r.intp("pageIndex", 1), PAGE));
        });
        s.api("rechargeLog", r -> {
            String id = r.merchant().getString("merchant_id");
            List<JSONObject> rows = newestFirst(log.filter(l -> id.equals(l.getString("merchant_id"))
                    && "recharge".equals(l.getString("kind"))));
            throw new ApiError(ShopServer.CODE_OK, String.valueOf(rows.size()), ShopServer.page(rows, r.intp("pageIndex", 1), PAGE));
        });
        s.api("rebateDetail", r -> {
            // type 0: not yet credited; 3: all
            String id = r.merchant().getString("merchant_id");
            String type = r.p("type", "3");
            List<JSONObject> rows = newestFirst(rebates.filter(x -> id.equals(x.getString("merchant_id"))
                    && (!"0".equals(type) || !"1".equals(x.getString("rebate_status")))));
            BigDecimal all = BigDecimal.ZERO;
            for (JSONObject x : rows) {
                all = all.add(money(x.getString("profit")));
            }
            return ShopServer.obj("total", rows.size(), "all_money", fmt(all),
                    "data", ShopServer.page(rows, r.intp("pageIndex", 1), PAGE));
        });
        s.api("accountnot", r -> {
            List<JSONObject> rows = newestFirst(notCash.where("merchant_id", r.merchant().getString("merchant_id")));
            return ShopServer.obj("total", rows.size(), "list", rows);
        });
        s.api("cashapply", r -> {
            JSONObject m = r.merchant();
            codeSent(s, m, "11");
            payPassword(m, r.need("input_password"));
            JSONObject card = cards.get(r.need("id"));
            if (card == null || !m.getString("merchant_id").equals(card.getString("merchant_id"))) {
                throw new ApiError("请选择银行卡");
            }
            BigDecimal amount = amount(r.need("input_money"));
            JSONObject a = account(accounts, m);
            take(a, amount, "可提现金额不足");
            addLog(log, m, a, amount.negate(), "提现", "cash", "提现到" + card.getString("bank_name") + "(" + tail(card) + ")", null, "0");
            return null;
        });

        // ---- bank cards ----
        s.api("bankList", r -> {
            r.merchant();
            return banks.all();
        });
        s.api("accountList", r -> {
            String id = r.merchant().getString("merchant_id");
            String type = r.p("type", "1");
            return cards.filter(c -> id.equals(c.getString("merchant_id")) && type.equals(c.getString("type")));
        });
        s.api("binDingCard", r -> {
            JSONObject m = r.merchant();
            JSONObject bank = banks.get(r.need("bankId"));
            if (bank == null) {
                throw new ApiError("请选择银行");
            }
            JSONObject card = cards.insert(ShopServer.obj("merchant_id", m.getString("merchant_id"), "type", r.p("type", "1"),
                    "bank_id", bank.getString("id"), "bank_name", bank.getString("bank_name"),
                    "card_name", r.need("bankuser_name"), "card_no", cardNo(r.need("card_no")),
                    "bank_info", ShopServer.obj("area_id", r.need("area_id"))));
            throw new ApiError(ShopServer.CODE_OK, "绑定成功", card);
        });
        s.api("bindingcard", r -> {
            JSONObject m = r.merchant();
            JSONObject card = cards.get(r.need("id"));
            if (card == null || !m.getString("merchant_id").equals(card.getString("merchant_id"))) {
                throw new ApiError("银行卡不存在");
            }
            JSONObject bank = banks.get(r.need("bank_id"));
            if (bank == null) {
                throw new ApiError("请选择银行");
            }
            card.put("bank_id", bank.getString("id"));
            card.put("bank_name", bank.getString("bank_name"));
            card.put("card_name", r.need("bankuser_name"));
            card.put("card_no", cardNo(r.need("card_no")));
            card.put("bank_info", ShopServer.obj("area_id", r.need("area_id")));
            throw new ApiError(ShopServer.CODE_OK, "修改成功", card);
        });

        // ---- transfers ----
        s.api("searchPartner", r -> {
            // the merchant's partners (ImApi's im_partner), each once
            JSONObject m = r.merchant();
            String q = r.need("search");
            List<JSONObject> rows = new ArrayList<>();
            java.util.Set<String> seen = new java.util.HashSet<>();
            for (JSONObject p : s.store().table("im_partner").where("merchant_id", m.getString("merchant_id"))) {
                JSONObject u = ImApi.person(s, p.getString("partner_id"));
                if (u != null && (u.getString("name").contains(q) || u.getString("mobile").contains(q))
                        && seen.add(p.getString("partner_id"))) {
                    rows.add(ShopServer.obj("partner_id", p.getString("partner_id"), "partner_name", u.getString("name"),
                            "partner_mobile", u.getString("mobile"), "partner_logo", u.getString("logo")));
                }
            }
            return ShopServer.obj("total", rows.size(),
                    "list", ShopServer.page(rows, r.intp("page_num", 1), r.intp("per_page", PAGE)));
        });
        s.api("searchSupplier", r -> {
            String q = r.need("search");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject sup : ImApi.mySuppliers(s, r.merchant())) {
                if (sup.getString("supplier_name").contains(q) || String.valueOf(sup.getString("contactinfo")).contains(q)) {
                    rows.add(ShopServer.obj("supplier_id", sup.getString("supplier_id"), "supplier_name", sup.getString("supplier_name"),
                            "supplier_mobile", sup.getString("contactinfo"), "supplier_logo", sup.getString("supplier_logo")));
                }
            }
            return ShopServer.obj("total", rows.size(),
                    "list", ShopServer.page(rows, r.intp("page_num", 1), r.intp("per_page", PAGE)));
        });
        s.api("transFer", r -> {
            JSONObject m = r.merchant();
            codeSent(s, m, "19");
            payPassword(m, r.need("paypassword"));
            String to = r.need("tran_own_id");
            JSONObject other = recipient(s, to);
            if (other == null || other.getString("merchant_id").equals(m.getString("merchant_id"))) {
                throw new ApiError("收款人不存在");
            }
            BigDecimal amount = amount(r.need("tran_money"));
            JSONObject a = account(accounts, m);
            take(a, amount, "余额不足");
            JSONObject b = account(accounts, other);
            b.put("allow_cash", fmt(money(b.getString("allow_cash")).add(amount)));
            String sn = orderSn();
            String remark = r.p("remark", "");
            addLog(log, m, a, amount.negate(), "转出", "transfer", remark.isEmpty() ? "转账给" + other.getString("nick") : remark, sn, "1")
                    .put("owner_id", to);
            addLog(log, other, b, amount, "转入", "transfer", remark.isEmpty() ? "来自" + m.getString("nick") + "的转账" : remark, sn, "1")
                    .put("owner_id", m.getString("owner_id"));
            return sn;
        });
        s.api("transferlist", r -> {
            String id = r.merchant().getString("merchant_id");
            String with = r.need("tran_own_id");
            List<JSONObject> rows = unsigned(newestFirst(log.filter(l -> id.equals(l.getString("merchant_id"))
                    && "transfer".equals(l.getString("kind")) && with.equals(l.getString("owner_id")))));
            return ShopServer.obj("total", rows.size(), "data", ShopServer.page(rows, r.intp("pageIndex", 1), PAGE));
        });
        s.api("transferdetail", r -> {
            String id = r.merchant().getString("merchant_id");
            String sn = r.need("order_sn");
            JSONObject l = log.find("order_sn", sn);
            for (JSONObject x : log.where("order_sn", sn)) {
                if (id.equals(x.getString("merchant_id"))) {
                    l = x;
                }
            }
            if (l == null || !id.equals(l.getString("merchant_id"))) {
                throw new ApiError("没有这笔转账");
            }
            JSONObject other = recipient(s, l.getString("owner_id"));
            JSONObject d = new JSONObject(true);
            d.putAll(l);
            d.put("account", l.getBigDecimal("account").abs().toPlainString());
            d.put("account_type", "转入".equals(l.getString("account_type")) ? "10" : "11");
            d.put("portrait", other == null ? "" : other.getString("portrait"));
            d.put("mobile", other == null ? "" : other.getString("mobile"));
            d.put("nick", other == null ? "" : other.getString("nick"));
            return d;
        });

        // ---- coupons ----
        s.api("Couponusefields", r -> rows(s, r, "coupon_use_field"));
        s.api("Couponways", r -> rows(s, r, "coupon_way"));
        s.api("Couponrules", r -> rows(s, r, "coupon_rule"));
        s.api("couponLevels", r -> rows(s, r, "coupon_level"));
        s.api("Couponfielddata", r -> {
            r.merchant();
            String field = r.need("use_field");
            String kw = r.p("product", "");
            List<JSONObject> rows = s.store().table("coupon_field").filter(x -> field.equals(x.getString("use_field"))
                    && x.getString("name").contains(kw));
            return ShopServer.obj("total", rows.size(),
                    "data", ShopServer.page(rows, r.intp("pageIndex", 1), r.intp("pageNumber", PAGE)));
        });
        s.api("Couponcreate", r -> {
            JSONObject m = r.merchant();
            String start = r.need("start_time");
            String end = r.need("end_time");
            if (end.compareTo(start) <= 0) {
                throw new ApiError("结束时间必须晚于开始时间");
            }
            int number = r.intp("number", 0);
            if (number <= 0) {
                throw new ApiError("请填写发放数量");
            }
            String way = r.need("preferential_type");
            String fill = "1".equals(way) ? r.need("fill") : "0";
            String subtract = r.need("subtract");
            String prefix = r.need("card_prefix");
            JSONObject act = acts.insert(ShopServer.obj("merchant_id", m.getString("merchant_id"),
                    "supplier_id", m.getString("merchant_id"), "supplier_name", m.getString("merchant_name"),
                    "activity_name", r.need("activity_name"), "title", r.p("activity_name"),
                    "start_time", start, "end_time", end, "use_field", r.p("use_field", ""),
                    "field_check", r.p("field_check", ""), "preferential_type", way, "fill", fill, "subtract", subtract,
                    "max_subtract", r.p("max_subtract", subtract), "card_prefix", prefix, "num_rule", r.p("num_rule", "1"),
                    "agent_level", r.p("agent_level", ""), "broadcast", r.p("broadcast", "0"), "number", number,
                    "received_num", "0", "used_num", "0", "buyed_num", String.valueOf(number), "is_self", "1",
                    "img_url", m.getString("shop_logo"), "logo", m.getString("shop_logo"),
                    "coupon_shop_url", m.getString("shop_url"), "create_time", ShopServer.now()));
            String id = act.getString("act_id");
            act.put("use_text", "1".equals(way) ? "满" + fill + "减" + subtract : "立减" + subtract);
            act.put("use_long_text", act.getString("use_text") + "，" + start + "至" + end + "有效");
            act.put("content", act.getString("use_text"));
            String page = "coupon-" + id + ".html";
            s.publish(page, ("<html><head><meta charset=\"utf-8\"><title>" + act.getString("activity_name") + "</title></head><body><h3>"
                    + act.getString("activity_name") + "</h3><p>" + act.getString("use_long_text") + "</p></body></html>")
                    .getBytes(StandardCharsets.UTF_8));
            act.put("share_url", s.fileUrl(page));
            act.put("share_img_url", m.getString("shop_logo"));
            act.put("share_info", ShopServer.obj("title", act.getString("activity_name"), "content", act.getString("use_long_text"),
                    "logo", m.getString("shop_logo")));
            for (int i = 1; i <= number; i++) {
                codes.insert(ShopServer.obj("act_id", id, "card_code", prefix + cardNumber(r.p("num_rule", "1"), i),
                        "user", "", "user_id", "", "use_time", "", "order_code", "", "status", "0", "status_text", "未领取"));
            }
            throw new ApiError(ShopServer.CODE_OK, "优惠券创建成功", ShopServer.obj("act_id", id));
        });
        s.api("Couponnumbercreate", r -> {
            JSONObject a = ownAct(acts, r.need("pay_act_id"), r);
            payPassword(r.merchant(), r.need("password"));
            int number = r.intp("number", 0);
            if (number <= 0) {
                throw new ApiError("请填写发放数量");
            }
            int had = codes.where("act_id", a.getString("act_id")).size();
            for (int i = 1; i <= number; i++) {
                codes.insert(ShopServer.obj("act_id", a.getString("act_id"), "card_code", r.need("prefix")
                        + cardNumber(r.p("num_rule", "1"), had + i), "user", "", "user_id", "", "use_time", "",
                        "order_code", "", "status", "0", "status_text", "未领取"));
            }
            throw new ApiError(ShopServer.CODE_OK, "券号已生成", null);
        });
        s.api("Couponlist", r -> {
            // status 1: in force; 2: ended (stopped or past its end)
            String id = r.merchant().getString("merchant_id");
            String status = r.p("status", "1");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject a : newestFirst(acts.where("merchant_id", id))) {
                JSONObject v = act(a, codes);
                if ("1".equals(status) == "0".equals(v.getString("flag"))) {
                    rows.add(v);
                }
            }
            return ShopServer.obj("total", rows.size(),
                    "data", ShopServer.page(rows, r.intp("pageIndex", 1), r.intp("pageNumber", PAGE)));
        });
        s.api("Couponinfo", r -> {
            r.merchant();
            JSONObject a = acts.get(r.need("act_id"));
            if (a == null) {
                throw new ApiError("优惠券不存在");
            }
            return ShopServer.obj("data", act(a, codes));
        });
        s.api("Couponnumberlist", r -> {
            JSONObject a = ownAct(acts, r.need("act_id"), r);
            List<JSONObject> rows = codes.where("act_id", a.getString("act_id"));
            return ShopServer.obj("total", rows.size(),
                    "data", ShopServer.page(rows, r.intp("pageIndex", 1), r.intp("pageNumber", PAGE)));
        });
        s.api("couponactdel", r -> {
            JSONObject a = ownAct(acts, r.need("act_id"), r);
            a.put("stopped", "1");
            throw new ApiError(ShopServer.CODE_OK, "优惠券已结束", null);
        });
        s.api("Couponbind", r -> {
            JSONObject m = r.merchant();
            JSONObject c = codes.find("card_code", r.need("product"));
            JSONObject a = c == null ? null : acts.get(c.getString("act_id"));
            if (a == null) {
                throw new ApiError("优惠券不存在");
            }
            if (!c.getString("user_id").isEmpty()) {
                throw new ApiError(c.getString("user_id").equals(m.getString("merchant_id")) ? "您已领取过该优惠券" : "该优惠券已被领取");
            }
            if (!"0".equals(act(a, codes).getString("flag"))) {
                throw new ApiError("该优惠券已失效");
            }
            c.put("user_id", m.getString("merchant_id"));
            c.put("user", m.getString("nick"));
            c.put("status", "1");
            c.put("status_text", "已领取");
            throw new ApiError(ShopServer.CODE_OK, "领取成功", null);
        });
        s.api("Couponreceived", r -> {
            // pro_id (a quick order's goods, "supplier_id-product_id-sku_id-num,..."): only the coupons of their suppliers
            String id = r.merchant().getString("merchant_id");
            String goods = "," + r.p("pro_id", "");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject c : codes.where("user_id", id)) {
                JSONObject a = acts.get(c.getString("act_id"));
                if (goods.length() > 1 && !goods.contains("," + a.getString("supplier_id") + "-")) {
                    continue;
                }
                JSONObject v = act(a, codes);
                v.put("card_code", c.getString("card_code"));
                v.put("id", c.getString("id"));
                JSONObject shop = merchants.get(a.getString("merchant_id"));
                if (shop != null && (v.getString("coupon_shop_url") == null || v.getString("coupon_shop_url").isEmpty())) {
                    v.put("coupon_shop_url", shop.getString("shop_url"));
                }
                if ("2".equals(c.getString("status"))) {
                    v.put("flag", "1");
                }
                rows.add(v);
            }
            return ShopServer.obj("total", rows.size(),
                    "data", ShopServer.page(rows, r.intp("pageIndex", 1), r.intp("pageNumber", PAGE)));
        });
        s.api("checkPromoCode", r -> {
            JSONObject m = r.merchant();
            JSONObject c = codes.find("card_code", r.need("code"));
            JSONObject a = c == null ? null : acts.get(c.getString("act_id"));
            if (a == null || !a.getString("merchant_id").equals(r.p("supplier_id", a.getString("merchant_id")))) {
                throw new ApiError("优惠码无效");
            }
            if ("2".equals(c.getString("status"))) {
                throw new ApiError("优惠码已使用");
            }
            if (!c.getString("user_id").isEmpty() && !c.getString("user_id").equals(m.getString("merchant_id"))) {
                throw new ApiError("优惠码已被他人领取");
            }
            if (!"0".equals(act(a, codes).getString("flag"))) {
                throw new ApiError("优惠码已失效");
            }
            return ShopServer.obj("full_money", a.getString("fill"), "cut_money", a.getString("subtract"));
        });

        // ---- group-buys ----
        s.api("grouponCreate", r -> {
            JSONObject m = r.merchant();
            String tuan = r.p("tuan_id", "");
            JSONObject g = tuan.isEmpty() ? new JSONObject(true) : groupons.get(tuan);
            if (g == null || !tuan.isEmpty() && !m.getString("merchant_id").equals(g.getString("merchant_id"))) {
                throw new ApiError("拼团不存在");
            }
            groupon(s, r, m, g, r.need("name"), r.need("price"), r.need("rebate"), r.p("product_id", r.p("product_ids")),
                    r.need("join_num"));
            g.put("time_limit", r.need("time_limit"));
            g.put("buying_limit", r.need("buying_limit"));
            if (tuan.isEmpty()) {
                groupons.insert(g);
            }
            shareGroupon(s, g);
            throw new ApiError(ShopServer.CODE_OK, tuan.isEmpty() ? "拼团创建成功" : "拼团修改成功", null);
        });
        s.api("pintuanadd", r -> {
            JSONObject m = r.merchant();
            JSONObject g = new JSONObject(true);
            groupon(s, r, m, g, r.need("title"), r.need("tprice"), r.need("ticheng"), r.p("product_id", r.p("product_ids")),
                    r.need("pepnum"));
            g.put("level_ids", r.p("level_ids", ""));
            g.put("broadcast", r.p("broadcast", "0"));
            groupons.insert(g);
            shareGroupon(s, g);
            throw new ApiError(ShopServer.CODE_OK, "拼团创建成功", null);
        });
        s.api("grouponList", r -> {
            String id = r.merchant().getString("merchant_id");
            String status = r.p("status", "2");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject g : newestFirst(groupons.where("merchant_id", id))) {
                if (status.equals(grouponStatus(g))) {
                    rows.add(withStatus(g));
                }
            }
            return ShopServer.obj("total", rows.size(),
                    "list", ShopServer.page(rows, r.intp("page_num", 1), r.intp("page_size", PAGE)));
        });
        s.api("grouponDetail", r -> {
            JSONObject g = groupons.get(r.need("id"));
            if (g == null || !r.merchant().getString("merchant_id").equals(g.getString("merchant_id"))) {
                throw new ApiError("拼团不存在");
            }
            return withStatus(g);
        });

        // ---- delivery addresses (mine, and my customers' that I correct) ----
        s.api("getAddress", r -> {
            String owner = r.merchant().getString("owner_id");
            List<JSONObject> rows = addresses.where("owner_id", owner);
            rows.sort((a, b) -> b.getString("is_default").compareTo(a.getString("is_default")));
            return ShopServer.obj("total", rows.size(),
                    "address", ShopServer.page(rows, r.intp("page_num", 1), r.intp("page_size", PAGE)));
        });
        s.api("addOrChangeAddress", r -> {
            JSONObject m = r.merchant();
            String owner = m.getString("owner_id");
            String id = r.p("id", "");
            JSONObject a = id.isEmpty() ? ShopServer.obj("owner_id", owner) : addresses.get(id);
            if (a == null || !owner.equals(a.getString("owner_id"))) {
                throw new ApiError("地址不存在");
            }
            address(r, a);
            String isDefault = "1".equals(r.p("isDefault")) ? "1" : "0";
            if ("1".equals(isDefault)) {
                for (JSONObject o : addresses.where("owner_id", owner)) {
                    o.put("is_default", "0");
                }
            }
            a.put("is_default", isDefault);
            if (id.isEmpty()) {
                addresses.insert(a);
            }
            throw new ApiError(ShopServer.CODE_OK, id.isEmpty() ? "添加成功" : "修改成功", a);
        });
        s.api("deleteAddress", r -> {
            JSONObject a = ownAddress(addresses, r.merchant(), r.need("id"));
            addresses.remove(a.getString("id"));
            throw new ApiError(ShopServer.CODE_OK, "删除成功", null);
        });
        s.api("repairAddress", r -> {
            JSONObject a = ownAddress(addresses, r.merchant(), r.need("id"));
            address(r, a);
            throw new ApiError(ShopServer.CODE_OK, "修改成功", a);
        });
        String provinces = provinceXml();
        s.resource("/resource/open/province_data.xml", provinces.getBytes(StandardCharsets.UTF_8));

        // ---- follows and the home page ----
        s.api("Followadd", r -> {
            JSONObject m = r.merchant();
            String me = m.getString("owner_id");
            String other = r.need("follow_user_id");
            if (merchants.find("owner_id", other) == null) {
                throw new ApiError("用户不存在");
            }
            if (other.equals(me)) {
                throw new ApiError("不能关注自己");
            }
            if (follow(follows, me, other) == null) {
                follows.insert(ShopServer.obj("owner_id", me, "follow_user_id", other, "time", ShopServer.now()));
            }
            throw new ApiError(ShopServer.CODE_OK, "关注成功", null);
        });
        s.api("Followcancel", r -> {
            String me = r.merchant().getString("owner_id");
            String other = r.need("follow_user_id");
            follows.removeIf(f -> me.equals(f.getString("owner_id")) && other.equals(f.getString("follow_user_id")));
            throw new ApiError(ShopServer.CODE_OK, "已取消关注", null);
        });
        s.api("storyfollowget", r -> {
            // type 1: who follows owner_id (fans); 2: whom owner_id follows
            String me = r.merchant().getString("owner_id");
            String owner = r.p("owner_id", me);
            boolean fans = "1".equals(r.p("type", "1"));
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject f : newestFirst(follows.where(fans ? "follow_user_id" : "owner_id", owner))) {
                JSONObject u = merchants.find("owner_id", f.getString(fans ? "owner_id" : "follow_user_id"));
                if (u != null) {
                    rows.add(ShopServer.obj("user_id", u.getString("owner_id"), "name", u.getString("nick"),
                            "photo", u.getString("portrait"), "motto", u.getString("signature"),
                            "is_follow", follow(follows, me, u.getString("owner_id")) == null ? "0" : "1", "state", false));
                }
            }
            return ShopServer.obj("total", rows.size(),
                    "data", ShopServer.page(rows, r.intp("pageIndex", 1), r.intp("pageNumber", PAGE)));
        });
        s.api("storymine", r -> {
            JSONObject m = r.merchant();
            JSONObject u = merchants.find("owner_id", r.p("owner_id", m.getString("owner_id")));
            if (u == null) {
                throw new ApiError("用户不存在");
            }
            return ShopServer.obj("merchant_id", u.getString("merchant_id"), "user_id", u.getString("user_id"),
                    "owner_id", u.getString("owner_id"), "nick", u.getString("nick"), "motto", u.getString("signature"),
                    "sex", u.getString("sex"), "photo", u.getString("portrait"), "background", u.getString("background"),
                    "shop_url", u.getString("shop_url"), "url", u.getString("shop_url"), "merchant_name", u.getString("merchant_name"),
                    "shop_name", u.getString("merchant_name"), "shop_logo", u.getString("shop_logo"), "shop_desc", u.getString("shop_desc"),
                    "fans_total", s.count("fans_total", u, r), "follow_total", s.count("follow_total", u, r),
                    "story_total", s.count("story_total", u, r),
                    "is_follow", follow(follows, m.getString("owner_id"), u.getString("owner_id")) == null ? "0" : "1");
        });
        s.api("useredit", r -> {
            JSONObject m = r.merchant();
            String url = null;
            for (String field : new String[]{"portrait", "background"}) {
                for (String u : r.saveFiles(field)) {
                    m.put(field, u);
                    url = u;
                }
            }
            if (url != null) {
                return url;
            }
            // what the screen did not change comes empty (sex "0" = not chosen)
            if (!r.p("nickname", "").isEmpty()) {
                m.put("nick", r.p("nickname"));
            }
            if (!r.p("motto", "").isEmpty()) {
                m.put("signature", r.p("motto"));
            }
            if ("1".equals(r.p("sex")) || "2".equals(r.p("sex"))) {
                m.put("sex", r.p("sex"));
            }
            throw new ApiError(ShopServer.CODE_OK, "修改成功", null);
        });

        // ---- my settings ----
        s.api("userEdit", r -> {
            JSONObject m = r.merchant();
            if (r.p("new_pay_pw") != null) {
                String old = m.getString("pay_password");
                if (old != null && !old.equals(r.p("old_pay_pw"))) {
                    throw new ApiError("原支付密码错误");
                }
                m.put("pay_password", r.need("new_pay_pw"));
            }
            if (!r.p("new_pw", "").isEmpty()) {
                if (!m.getString("password").equals(r.p("old_pw"))) {
                    throw new ApiError("原密码错误");
                }
                m.put("password", r.p("new_pw"));
            }
            if (!r.p("loginname", "").isEmpty()) {
                JSONObject o = merchants.find("username", r.p("loginname"));
                if (o != null && o != m) {
                    throw new ApiError("该登录名已被使用");
                }
                m.put("username", r.p("loginname"));
            }
            if (!r.p("name", "").isEmpty()) {
                m.put("real_name", r.p("name"));
            }
            if (!r.p("email", "").isEmpty()) {
                m.put("email", r.p("email"));
            }
            if (!r.p("mobile", "").isEmpty()) {
                m.put("mobile", r.p("mobile"));
            }
            throw new ApiError(ShopServer.CODE_OK, "修改成功", null);
        });
        s.api("repairShopName", r -> {
            String name = r.need("shop_name");
            if (name.length() > 20) {
                throw new ApiError("店铺名称不能超过20字");
            }
            r.merchant().put("merchant_name", name);
            StartApi.shopPage(s, r.merchant());
            throw new ApiError(ShopServer.CODE_OK, "修改成功", null);
        });
        s.api("repairShopDes", r -> {
            String des = r.need("shop_des");
            if (des.length() > 40) {
                throw new ApiError("店铺简介不能超过40字");
            }
            r.merchant().put("shop_desc", des);
            StartApi.shopPage(s, r.merchant());
            throw new ApiError(ShopServer.CODE_OK, "修改成功", null);
        });
        s.api("merchanteditType", r -> {
            JSONObject m = r.merchant();
            String[] types = {"QQ", "电话号码", "旺旺", "微信"};
            int type = r.intp("typeid", 0);
            if (type < 1 || type > types.length) {
                throw new ApiError("请选择联系方式");
            }
            m.put("contactinfo", r.need("new_num"));
            m.put("contactinfo_type", types[type - 1]);
            throw new ApiError(ShopServer.CODE_OK, "修改成功", null);
        });
        s.api("productvipprice", r -> {
            JSONObject m = r.merchant();
            JSONObject p = s.store().table("product", "product_id").get(r.need("product_id"));
            if (p == null || p.getString("merchant_id") != null && !m.getString("merchant_id").equals(p.getString("merchant_id"))) {
                throw new ApiError("商品不存在");
            }
            if (money(r.need("vip_price")).signum() <= 0) {
                throw new ApiError("请填写正确的价格");
            }
            p.put("vip_price", fmt(money(r.p("vip_price"))));
            throw new ApiError(ShopServer.CODE_OK, "设置成功", null);
        });
        s.api("VipInvitetion", r -> {
            JSONObject m = r.merchant();
            String code;
            do {
                code = String.format("%06d", RANDOM.nextInt(1000000));
            } while (vipCodes.get(code) != null);
            vipCodes.insert(ShopServer.obj("vip_code", code, "merchant_id", m.getString("merchant_id"), "time", ShopServer.now()));
            return ShopServer.obj("vip_code", code, "url", m.getString("shop_url") + "?vip_code=" + code);
        });
        s.api("feedback", r -> {
            JSONObject m = r.merchant();
            s.store().table("feedback").insert(ShopServer.obj("merchant_id", m.getString("merchant_id"),
                    "type", r.p("type", "1"), "content", r.need("content"), "time", ShopServer.now()));
            throw new ApiError(ShopServer.CODE_OK, "感谢您的反馈", null);
        });
        s.api("customer", r -> rows(s, r, "customer_service"));
        s.api("shopfavoriteget", r -> {
            String owner = r.merchant().getString("owner_id");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject f : newestFirst(shopFavorites.where("owner_id", owner))) {
                JSONObject shop = merchants.get(f.getString("favorite_merchant_id"));
                if (shop != null) {
                    rows.add(ShopServer.obj("merchant_id", shop.getString("merchant_id"),
                            "merchant_name", shop.getString("merchant_name"), "shop_desc", shop.getString("shop_desc"),
                            "shop_logo", shop.getString("shop_logo"), "shop_url", shop.getString("shop_url")));
                }
            }
            return ShopServer.obj("total", rows.size(),
                    "data", ShopServer.page(rows, r.intp("pageIndex", 1), r.intp("pageNumber", PAGE)));
        });
        s.api("shopCancelFavorite", r -> {
            String owner = r.merchant().getString("owner_id");
            String shop = r.need("favorite_merchant_id");
            if (shopFavorites.removeIf(f -> owner.equals(f.getString("owner_id"))
                    && shop.equals(f.getString("favorite_merchant_id"))) == 0) {
                throw new ApiError("未收藏该店铺");
            }
            throw new ApiError(ShopServer.CODE_OK, "已取消收藏", null);
        });

        // ---- pages the mine screens open ----
        s.resource("/api/getTaoBaoMoveUrl", html("淘宝搬家", "<p>填写淘宝店铺地址，商品将搬到本店的仓库中。</p>"
                + "<form method=\"post\"><input name=\"taobao_url\" placeholder=\"淘宝店铺地址\"/><button>开始搬家</button></form>"));
        s.publish("help.png", ImApi.png(0x42A5F5)); // the 使用帮助 picture: a plain placeholder
        s.api("helppic", r -> {
            r.merchant();
            return ShopServer.obj("url", s.fileUrl("help.png"));
        });
        s.resource("/shopwei.php", html("提现手续费说明", "<p>每笔提现收取提现金额的0.6%作为手续费，最低1元。</p>"
                + "<p>提现申请提交后1-3个工作日到账。</p>"));
        s.resource("/resource/js/androidgetinfo.js", ("function androidGetInfo(){var m=document.querySelector('meta[name=description]');"
                + "var i=document.querySelector('img');jsAndroid.getShareInfo(location.href,document.title,i?i.src:'',"
                + "m?m.content:document.title);}").getBytes(StandardCharsets.UTF_8));
    }

    // ---- money ----

    static BigDecimal money(String v) {
        try {
            return v == null || v.trim().isEmpty() ? BigDecimal.ZERO : new BigDecimal(v.trim());
        } catch (NumberFormatException e) {
            throw new ApiError("金额格式不正确");
        }
    }

    static String fmt(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** The merchant's account, made with nothing in it on first use. */
    static JSONObject account(Table accounts, JSONObject m) {
        JSONObject a = accounts.get(m.getString("merchant_id"));
        if (a == null) {
            a = accounts.insert(ShopServer.obj("merchant_id", m.getString("merchant_id"), "allow_cash", "0.00",
                    "not_cash", "0.00", "coming_money", "0.00", "all_money", "0.00"));
        }
        return a;
    }

    /**
     * Whom a transfer goes to: a merchant (by owner_id or merchant_id), else one of ImApi's
     * people or suppliers; as {merchant_id (the key of its account), nick, portrait, mobile}.
     */
    private static JSONObject recipient(ShopServer s, String id) {
        Table merchants = s.store().table("merchant", "merchant_id");
        JSONObject m = merchants.find("owner_id", id);
        if (m == null) {
            m = merchants.get(id);
        }
        if (m != null) {
            return m;
        }
        JSONObject u = ImApi.person(s, id);
        if (u != null) {
            return ShopServer.obj("merchant_id", id, "nick", u.getString("name"), "portrait", u.getString("logo"),
                    "mobile", u.getString("mobile"));
        }
        JSONObject sup = ImApi.supplier(s, id);
        return sup == null ? null : ShopServer.obj("merchant_id", id, "nick", sup.getString("supplier_name"),
                "portrait", sup.getString("supplier_logo"), "mobile", sup.getString("contactinfo"));
    }

    private static BigDecimal amount(String v) {
        BigDecimal a = money(v);
        if (a.compareTo(new BigDecimal("0.01")) < 0) {
            throw new ApiError("金额不能小于0.01元");
        }
        return a;
    }

    private static void take(JSONObject account, BigDecimal amount, String refusal) {
        BigDecimal left = money(account.getString("allow_cash")).subtract(amount);
        if (left.signum() < 0) {
            throw new ApiError(refusal);
        }
        account.put("allow_cash", fmt(left));
    }

    private static JSONObject addLog(Table log, JSONObject m, JSONObject account, BigDecimal amount, String type, String kind, String desc,
                                     String sn, String status) {
        return log.insert(ShopServer.obj("merchant_id", m.getString("merchant_id"), "operation_user", m.getString("nick"),
                "account", fmt(amount), "account_type", type, "kind", kind, "operation_date", ShopServer.now(),
                "opertion_desc", desc, "status", status, "order_sn", sn == null ? orderSn() : sn, "keyword", type,
                "balance", account.getString("allow_cash")));
    }

    /** Transfers as the history lists them: the amount without its sign (account_type tells in from out). */
    private static List<JSONObject> unsigned(List<JSONObject> rows) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject l : rows) {
            JSONObject v = new JSONObject(true);
            v.putAll(l);
            v.put("account", l.getBigDecimal("account").abs().toPlainString());
            out.add(v);
        }
        return out;
    }

    private static boolean isIncome(JSONObject l) {
        return l.getBigDecimal("account").signum() >= 0;
    }

    private static String orderSn() {
        return new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date())
                + String.format("%04d", RANDOM.nextInt(10000));
    }

    private static void payPassword(JSONObject m, String given) {
        String pay = m.getString("pay_password");
        if (pay == null || pay.isEmpty()) {
            throw new ApiError(5, "请先设置支付密码");
        }
        if (!pay.equals(given)) {
            throw new ApiError("支付密码错误");
        }
    }

    /** Refuses unless a code of the type was sent to the merchant's mobile. */
    private static void codeSent(ShopServer s, JSONObject m, String type) {
        if (s.smsCode(m.getString("mobile"), type) == null) {
            throw new ApiError("请先获取验证码");
        }
    }

    private static String cardNo(String no) {
        String digits = no.replace(" ", "");
        if (!digits.matches("\\d{12,19}")) {
            throw new ApiError("银行卡号格式不正确");
        }
        return digits;
    }

    private static String tail(JSONObject card) {
        String no = card.getString("card_no");
        return no.substring(Math.max(0, no.length() - 4));
    }

    // ---- lists ----

    private static List<JSONObject> newestFirst(List<JSONObject> rows) {
        List<JSONObject> out = new ArrayList<>(rows);
        Collections.reverse(out);
        return out;
    }

    /** A seeded list the app only reads. */
    private static List<JSONObject> rows(ShopServer s, Request r, String table) {
        r.merchant();
        return s.store().table(table).all();
    }

    // ---- coupons ----

    private static String cardNumber(String rule, int i) {
        String n = String.format("%08d", RANDOM.nextInt(100000000));
        return "2".equals(rule) ? (char) ('A' + RANDOM.nextInt(26)) + n.substring(1) + i : n + String.format("%03d", i);
    }

    /** A campaign as the app shows it, with its counts and flag (0 in force, 1 stopped, 2 past its end). */
    private static JSONObject act(JSONObject a, Table codes) {
        JSONObject v = new JSONObject(true);
        v.putAll(a);
        v.remove("stopped");
        int received = 0, used = 0, total = 0;
        for (JSONObject c : codes.where("act_id", a.getString("act_id"))) {
            total++;
            received += c.getString("user_id").isEmpty() ? 0 : 1;
            used += "2".equals(c.getString("status")) ? 1 : 0;
        }
        v.put("left_num", String.valueOf(total - received));
        v.put("received_num", String.valueOf(received));
        v.put("used_num", String.valueOf(used));
        v.putIfAbsent("return_num", "0");
        String flag = "1".equals(a.getString("stopped")) ? "1"
                : a.getString("end_time").compareTo(ShopServer.now()) < 0 ? "2" : "0";
        v.put("flag", flag);
        v.put("status", "0".equals(flag) ? "1" : "2");
        v.put("status_text", "0".equals(flag) ? "进行中" : "1".equals(flag) ? "已结束" : "已过期");
        v.put("expired", String.valueOf(Math.max(0, days(a.getString("end_time")))));
        v.put("level_name", a.getString("agent_level") == null || a.getString("agent_level").isEmpty() ? "全部" : a.getString("agent_level"));
        return v;
    }

    private static long days(String end) {
        try {
            String day = end.length() >= 10 ? end.substring(0, 10) : end;
            return java.time.temporal.ChronoUnit.DAYS.between(java.time.LocalDate.now(), java.time.LocalDate.parse(day));
        } catch (Exception e) {
            return 0;
        }
    }

    private static JSONObject ownAct(Table acts, String id, Request r) {
        JSONObject a = acts.get(id);
        if (a == null || !r.merchant().getString("merchant_id").equals(a.getString("merchant_id"))) {
            throw new ApiError("优惠券不存在");
        }
        return a;
    }

    // ---- group-buys ----

    private static void groupon(ShopServer s, Request r, JSONObject m, JSONObject g, String name, String price, String rebate,
                                String productId, String joinNum) {
        String start = r.need("start_time");
        String end = r.need("end_time");
        if (end.compareTo(start) <= 0) {
            throw new ApiError("结束时间必须晚于开始时间");
        }
        if (productId == null || productId.isEmpty()) {
            throw new ApiError("请选择拼团商品");
        }
        if (money(price).signum() <= 0) {
            throw new ApiError("请填写正确的拼团价");
        }
        g.put("merchant_id", m.getString("merchant_id"));
        g.put("name", name);
        g.put("price", fmt(money(price)));
        g.put("rebate", rebate);
        g.put("ticheng", rebate);
        g.put("start_time", start);
        g.put("end_time", end);
        g.put("product_id", productId);
        JSONObject p = s.store().table("product", "product_id").get(productId);
        g.put("product_name", p != null && p.getString("name") != null ? p.getString("name") : g.getString("product_name"));
        g.put("join_num", joinNum);
        g.put("pep_num", joinNum);
        List<String> pics = r.saveFiles("pic");
        String pic = pics.isEmpty() ? r.p("picUrl", g.getString("pic")) : pics.get(0);
        g.put("pic", pic);
        g.put("thumbpic", pic);
        g.put("mobile", m.getString("mobile"));
        if (g.getString("add_time") == null) {
            g.put("add_time", ShopServer.now());
            g.put("sales_num", "0");
            g.put("tuan_num", "0");
            g.put("succtuan_num", "0");
        }
    }

    private static void shareGroupon(ShopServer s, JSONObject g) {
        String page = "groupon-" + g.getString("id") + ".html";
        s.publish(page, html(g.getString("name"), "<p>拼团价￥" + g.getString("price") + "，" + g.getString("join_num")
                + "人成团</p><p>" + g.getString("start_time") + " 至 " + g.getString("end_time") + "</p>"));
        g.put("shareurl", s.fileUrl(page));
        g.put("sharetitle", g.getString("name"));
        g.put("sharecontent", "拼团价￥" + g.getString("price") + "，" + g.getString("join_num") + "人成团");
    }

    /** 1 not started, 2 going on, 3 ended; times as the app writes them ("yyyy-MM-dd HH:mm"). */
    private static String grouponStatus(JSONObject g) {
        String now = ShopServer.now();
        return now.compareTo(g.getString("start_time")) < 0 ? "1" : now.compareTo(g.getString("end_time")) < 0 ? "2" : "3";
    }

    private static JSONObject withStatus(JSONObject g) {
        JSONObject v = new JSONObject(true);
        v.putAll(g);
        v.put("status", grouponStatus(g));
        return v;
    }

    // ---- addresses ----

    private static void address(Request r, JSONObject a) {
        String mobile = r.need("mobile");
        if (!mobile.matches("1[3-9]\\d{9}")) {
            throw new ApiError("手机号码格式不正确");
        }
        a.put("consignee", r.need("consignee"));
        a.put("mobile", mobile);
        a.put("province", r.need("province"));
        a.put("city", r.p("city", r.p("province")));
        a.put("district", r.need("district"));
        a.put("detail_address", r.need("street"));
    }

    /** An address of the merchant's own, or of one of its customers (rows with its merchant_id). */
    private static JSONObject ownAddress(Table addresses, JSONObject m, String id) {
        JSONObject a = addresses.get(id);
        if (a == null || !m.getString("owner_id").equals(a.getString("owner_id"))
                && !m.getString("merchant_id").equals(a.getString("merchant_id"))) {
            throw new ApiError("地址不存在");
        }
        return a;
    }

    /** The region list of the address pickers: a few provinces, their cities and districts. */
    private static String provinceXml() {
        String[][] regions = {
                {"上海市", "上海市", "黄浦区:200001", "徐汇区:200030", "浦东新区:200120"},
                {"北京市", "北京市", "东城区:100010", "朝阳区:100020", "海淀区:100080"},
                {"浙江省", "杭州市", "上城区:310002", "西湖区:310013"},
                {"浙江省", "宁波市", "海曙区:315000", "鄞州区:315100"},
                {"广东省", "广州市", "越秀区:510030", "天河区:510630"},
                {"广东省", "深圳市", "福田区:518033", "南山区:518052"}};
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<root>");
        String open = null;
        for (String[] c : regions) {
            if (!c[0].equals(open)) {
                xml.append(open == null ? "" : "</province>").append("<province name=\"").append(c[0]).append("\">");
                open = c[0];
            }
            xml.append("<city name=\"").append(c[1]).append("\">");
            for (int i = 2; i < c.length; i++) {
                String[] d = c[i].split(":");
                xml.append("<district name=\"").append(d[0]).append("\" zipcode=\"").append(d[1]).append("\"/>");
            }
            xml.append("</city>");
        }
        return xml.append("</province></root>\n").toString();
    }

    // ---- follows ----

    private static JSONObject follow(Table follows, String owner, String other) {
        for (JSONObject f : follows.where("owner_id", owner)) {
            if (other.equals(f.getString("follow_user_id"))) {
                return f;
            }
        }
        return null;
    }

    static byte[] html(String title, String body) {
        return ("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3>"
                + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
    }
}
