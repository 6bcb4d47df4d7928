/*
 * Registers request handlers and badge counters on the given ShopServer for a shop app's goods,
 * goods groups, cart, orders, after-sale returns, check stand, invite codes and messages; the
 * handlers read and change rows of the server's store tables, and many of them reply with a
 * success message by throwing the ApiError that ok builds instead of returning a value.
 */
package shopserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the shop server's endpoints of the shop screens and the message centre:
 * goods (the merchant's own goods and the suppliers' goods it sells: on sale, sold out, in
 * the warehouse), goods groups, the cart, orders (as seller of own goods, as agent of suppliers'
 * goods, as buyer), after-sale requests and return addresses, the check stand, invite codes and
 * the messages. Seed: seed-shop.json (suppliers' goods, buyers' orders, notices and messages).
 *
 * Tables: product (id product_id; merchant_id = the shop, supplier_id "" = own goods, status "1" on
 * sale / "0" warehouse, stocks [{sku_id, size, selling_price, agent_price, usable_qty}], pics,
 * group_ids), product_group (id group_id; merchant_id, group_name, parent_id "0" = main), cart,
 * orders (id order_id; merchant_id = seller shop, buyer_id = the merchant that bought, type "1" own /
 * "2" supplier goods, status 0..4 = 待付款 待发货 已发货 交易成功 交易关闭, pay_status "0"/"1",
 * order_kind "1" gift / "8" check stand, products [{order_product_id, product_id, sku_id, num,
 * selling_price}]), order_return (id order_return_id; return_status 1 apply, 3 refused, 5 agreed,
 * 6 sent back, 7 closed, 9 refunding, 10 refunded), return_address, share_price, cashier_code,
 * message (merchant_id, type = category, owner_id = supplier's, is_read), category, return_reason,
 * logistics_company.
 */
public class ShopApi {

    static final String[] STATUS = {"待付款", "待发货", "已发货", "交易成功", "交易关闭"};
    /** Message categories (MsgBean items, the "type" the message screens send back). */
    static final String SCHOOL = "1", NOTICE = "2", MONEY = "3", ORDER = "4", PRODUCT = "5";
    private static final int[] COLORS = {0xEF5350, 0x42A5F5, 0x66BB6A, 0xFFA726, 0xAB47BC, 0x26A69A};

    public static void register(ShopServer s) {
        Store st = s.store();
        st.table("product", "product_id");
        st.table("product_group", "group_id");
        st.table("orders", "order_id");
        st.table("order_return", "order_return_id");
        st.table("supplier", "supplier_id");
        st.table("brand", "brand_id");
        st.table("category", "cid");
        st.table("logistics_company", "logistics_company_id");
        st.table("im_invite_code", "code");
        for (int i = 0; i < COLORS.length; i++) {
            s.publish("shop-" + (i + 1) + ".png", ImApi.png(COLORS[i]));
        }
        goods(s);
        groups(s);
        cart(s);
        orders(s);
        returns(s);
        checkstand(s);
        inviteCodes(s);
        messages(s);

        s.counter("shop_car_num", (m, r) -> cartOf(s, m).size());
        s.counter("all_selling", (m, r) -> shopGoods(s, m, "1").size());
        // 7日收入: the paid sales of the shop over the last 7 days
        s.counter("selling", (m, r) -> {
            String week = ShopServer.time(System.currentTimeMillis() - 7 * 86400000L);
            return fmt(sellerOrders(s, m).stream().filter(o -> paid(o) && String.valueOf(o.getString("create_time")).compareTo(week) >= 0)
                    .map(o -> money(o.getString("order_amount"))).reduce(BigDecimal.ZERO, BigDecimal::add));
        });
        s.counter("sale_out_product", (m, r) -> (int) shopGoods(s, m, "1").stream().filter(p -> stock(p) == 0).count());
        s.counter("order", (m, r) -> sellerOrders(s, m).size());
        s.counter("today_order", (m, r) -> (int) sellerOrders(s, m).stream()
                .filter(o -> String.valueOf(o.getString("create_time")).startsWith(ShopServer.now().substring(0, 10))).count());
        s.onMerchantCreated(m -> {
            Table msgs = s.store().table("message");
            if (msgs.where("merchant_id", m.getString("merchant_id")).isEmpty()) {
                msgs.insert(ShopServer.obj("merchant_id", m.getString("merchant_id"), "type", NOTICE, "title", "欢迎开店",
                        "content", "欢迎使用微店，完善店铺资料后即可开始经营。", "showabstract", "欢迎使用微店",
                        "create_date", ShopServer.now(), "is_read", "0"));
            }
        });
    }

    // =====================================================================================
    // goods
    // =====================================================================================

    private static void goods(ShopServer s) {
        Table products = s.store().table("product", "product_id");

        s.api("Productlist", r -> {
            JSONObject m = r.merchant();
            int type = r.intp("type", 1);
            List<JSONObject> rows = filterGoods(s, r, m, shopGoods(s, m, "1"));
            rows.removeIf(p -> type == 2 ? stock(p) > 0 : stock(p) == 0);
            return goodsPage(s, m, r, rows);
        });
        s.api("Productgranted", r -> {
            JSONObject m = r.merchant();
            return goodsPage(s, m, r, filterGoods(s, r, m, shopGoods(s, m, "0")));
        });
        s.api("ProductgranedForup", r -> {
            JSONObject m = r.merchant();
            String sup = r.need("supplier_id");
            String related = r.p("related_id", "");
            List<JSONObject> rows = shopGoods(s, m, "0");
            rows.removeIf(p -> !sup.equals(p.getString("supplier_id"))
                    || !related.isEmpty() && !related.equals(p.getString("related_id")));
            return goodsPage(s, m, r, rows);
        });
        s.api("getCount", r -> {
            JSONObject m = r.merchant();
            List<JSONObject> on = shopGoods(s, m, "1");
            long out = on.stream().filter(p -> stock(p) == 0).count();
            return ShopServer.obj("in_sale", String.valueOf(on.size() - out), "sold_out", String.valueOf(out),
                    "market", String.valueOf(shopGoods(s, m, "0").size()));
        });
        s.api("Productdetail", r -> view(s, ownGoods(s, r.merchant(), r.need("product_id"))));
        s.api("Supplierbrands", r -> {
            JSONObject m = r.merchant();
            int t = r.intp("goods_t", 0);
            List<JSONObject> rows = t == 1 ? shopGoods(s, m, "1") : t == 3 ? shopGoods(s, m, "0") : shopGoods(s, m, null);
            String only = r.p("supplier_id", "");
            String all = only.matches("0|-1|-2") ? "" : only; // "0" etc.: all suppliers
            Map<String, JSONObject> bySupplier = new LinkedHashMap<>();
            for (JSONObject p : rows) {
                String sup = supplierOf(m, p);
                if (!all.isEmpty() && !all.equals(sup)) {
                    continue;
                }
                JSONObject f = bySupplier.computeIfAbsent(sup, k -> ShopServer.obj("supplier_id", k,
                        "supplier_name", supplierName(s, m, p), "is_check", false, "list", new JSONArray(), "sub_group", new JSONArray()));
                JSONArray brands = f.getJSONArray("list");
                String bid = p.getString("brand_id");
                if (bid != null && brands.stream().noneMatch(b -> bid.equals(((JSONObject) b).getString("brand_id")))) {
                    brands.add(ShopServer.obj("brand_id", bid, "name", brandName(s, bid), "brand_name", brandName(s, bid),
                            "supplier_id", sup));
                }
            }
            return new ArrayList<>(bySupplier.values());
        });
        s.api("getMysuppliers", r -> {
            JSONObject m = r.merchant();
            Map<String, JSONObject> out = new LinkedHashMap<>();
            for (JSONObject p : shopGoods(s, m, null)) {
                out.computeIfAbsent(supplierOf(m, p), k -> ShopServer.obj("supplier_id", k, "supplier_name", supplierName(s, m, p),
                        "is_check", false));
            }
            return new ArrayList<>(out.values());
        });
        s.api("getBrand_list", r -> {
            JSONObject m = r.merchant();
            Map<String, JSONObject> out = new LinkedHashMap<>();
            for (JSONObject p : filterGoods(s, r, m, shopGoods(s, m, null))) {
                String bid = p.getString("brand_id");
                if (bid != null) {
                    JSONObject b = s.store().table("brand", "brand_id").get(bid);
                    out.putIfAbsent(bid, ShopServer.obj("brand_id", bid, "brand_name", brandName(s, bid),
                            "brand_logo", b == null ? "" : ImApi.url(s, b.getString("logo"))));
                }
            }
            return new ArrayList<>(out.values());
        });
        s.api("getGroup_list", r -> {
            JSONObject m = r.merchant();
            Table groups = s.store().table("product_group", "group_id");
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject main : sortedGroups(groups, m, "0")) {
                JSONArray subs = new JSONArray();
                for (JSONObject g : sortedGroups(groups, m, main.getString("group_id"))) {
                    subs.add(ShopServer.obj("group_id", g.getString("group_id"), "group_name", g.getString("group_name"),
                            "num", String.valueOf(groupGoods(s, m, g.getString("group_id")).size())));
                }
                out.add(ShopServer.obj("group_name", main.getString("group_name"), "supplier_id", main.getString("group_id"),
                        "is_check", false, "sub_group", subs, "list", new JSONArray()));
            }
            return out;
        });

        // on sale / down, single and in bulk
        s.api("Changeprostatus", r -> {
            JSONObject p = ownGoods(s, r.merchant(), r.need("product_id"));
            if (!own(p)) {
                throw new ApiError("只能操作自营商品");
            }
            String type = r.need("type");
            if ("1".equals(type) && stock(p) == 0) {
                throw new ApiError("商品库存为0，不能上架");
            }
            p.put("status", "1".equals(type) ? "1" : "0");
            throw ok("1".equals(type) ? "上架成功" : "下架成功");
        });
        s.api("Downproduct", r -> {
            JSONObject p = ownGoods(s, r.merchant(), r.need("product_id"));
            p.put("status", "0");
            throw ok("下架成功");
        });
        s.api("Agentproduct", r -> {
            JSONObject p = ownGoods(s, r.merchant(), r.need("product_id"));
            p.put("status", "1");
            throw ok("上架成功");
        });
        s.api("allUp", r -> bulkStatus(s, r, "1"));
        s.api("allDown", r -> bulkStatus(s, r, "0"));
        s.api("allTop", r -> {
            JSONObject m = r.merchant();
            String level = "1".equals(r.p("type", "0")) ? "0" : "1";
            for (String id : ids(r.need("product_ids"))) {
                ownGoods(s, m, id).put("recommend_level", level);
            }
            throw ok("1".equals(level) ? "推荐成功" : "已取消推荐");
        });
        s.api("Delproduct", r -> {
            JSONObject p = ownGoods(s, r.merchant(), r.need("product_id"));
            products.remove(p.getString("product_id"));
            throw ok("删除成功");
        });

        // publish and edit own goods
        s.api("Getcats", r -> {
            r.merchant();
            return s.store().table("category", "cid").all();
        });
        s.api("Catstylebrands", r -> {
            r.merchant();
            String cid = r.need("cid");
            List<JSONObject> brands = new ArrayList<>();
            for (JSONObject b : s.store().table("brand", "brand_id").filter(b -> cid.equals(b.getString("cid")))) {
                brands.add(ShopServer.obj("brand_id", b.getString("brand_id"), "brand_name", b.getString("brand_name"),
                        "brand_logo", ImApi.url(s, b.getString("logo"))));
            }
            return ShopServer.obj("brands", brands);
        });
        s.api("Addproduct", r -> {
            JSONObject m = r.merchant();
            JSONObject p = ShopServer.obj("merchant_id", m.getString("merchant_id"), "supplier_id", "", "status", "1",
                    "recommend_level", "0", "self_story", "0", "is_fx", "0", "vip_price", "", "limit_num", "0",
                    "add_time", ShopServer.now(), "pics", new JSONArray(), "group_ids", new JSONArray());
            fillGoods(s, r, p, true);
            List<String> pics = r.saveFiles("product_pics");
            if (pics.isEmpty() || pics.size() > 5) {
                throw new ApiError("请添加1~5张商品图片");
            }
            p.getJSONArray("pics").addAll(pics);
            products.insert(p);
            throw new ApiError(ShopServer.CODE_OK, "发布成功", p.getString("product_id"));
        });
        s.api("Editproduct", r -> {
            JSONObject p = ownGoods(s, r.merchant(), r.need("product_id"));
            if (!own(p)) {
                throw new ApiError("只能编辑自营商品");
            }
            fillGoods(s, r, p, false);
            List<String> pics = r.saveFiles("product_pics");
            if (p.getJSONArray("pics").size() + pics.size() > 5) {
                throw new ApiError("商品图片最多5张");
            }
            p.getJSONArray("pics").addAll(pics);
            throw ok("保存成功");
        });
        s.api("Productpicdel", r -> {
            JSONObject m = r.merchant();
            String url = r.need("url");
            String pid = r.p("product_id", "");
            for (JSONObject p : shopGoods(s, m, null)) {
                if (!pid.isEmpty() && !pid.equals(p.getString("product_id"))) {
                    continue;
                }
                JSONArray pics = p.getJSONArray("pics");
                if (pics != null && pics.removeIf(x -> url.equals(ImApi.url(s, String.valueOf(x))))) {
                    return null;
                }
            }
            throw new ApiError("图片不存在");
        });

        // sharing at a custom price
        Table shares = s.store().table("share_price");
        s.api("changeprice", r -> {
            JSONObject m = r.merchant();
            JSONObject p = ownGoods(s, m, r.need("product_id"));
            BigDecimal price = money(r.need("vip_price"));
            JSONObject v = view(s, p);
            if (price.compareTo(money(v.getString("highest_price"))) > 0) {
                throw new ApiError("分享价不能高于零售价");
            }
            if (price.compareTo(money(v.getString("min_agent_price"))) < 0) {
                throw new ApiError("分享价不能低于代理价");
            }
            JSONObject row = shares.insert(ShopServer.obj("merchant_id", m.getString("merchant_id"),
                    "product_id", p.getString("product_id"), "share_price", fmt(price),
                    "income_price", fmt(price.subtract(money(v.getString("min_agent_price")))),
                    "start_time", ShopServer.now(), "status", "0")); // "0" in force, "1" void
            String page = "share-" + row.getString("id") + ".html";
            publish(s, page, v.getString("name"), "分享价 ￥" + fmt(price));
            row.put("share_url", s.fileUrl(page));
            row.put("url", s.fileUrl(page));
            row.put("title", v.getString("name"));
            row.put("content", "分享价 ￥" + fmt(price));
            row.put("image", v.getString("spic"));
            row.put("share_info", ShopServer.obj("title", v.getString("name"), "content", "分享价 ￥" + fmt(price),
                    "logo", v.getString("spic")));
            return row;
        });
        s.api("changepricelist", r -> {
            JSONObject m = r.merchant();
            String pid = r.need("product_id");
            List<JSONObject> rows = shares.filter(x -> m.getString("merchant_id").equals(x.getString("merchant_id"))
                    && pid.equals(x.getString("product_id")));
            rows.sort(Comparator.comparing((JSONObject x) -> Long.parseLong(x.getString("id"))).reversed());
            return ShopServer.obj("total", String.valueOf(rows.size()),
                    "list", ShopServer.page(rows, r.intp("pageIndex", 1), r.intp("pageNumber", 20)));
        });
        s.api("changepriceinvalid", r -> {
            JSONObject m = r.merchant();
            JSONObject row = shares.get(r.need("share_id"));
            if (row == null || !m.getString("merchant_id").equals(row.getString("merchant_id"))) {
                throw new ApiError("分享记录不存在");
            }
            if ("1".equals(row.getString("status"))) {
                throw new ApiError("该链接已作废");
            }
            row.put("status", "1");
            throw ok("已作废");
        });

        // the handpicked goods of the shop (at most six)
        s.api("app_Product_Love_List", r -> {
            JSONObject m = r.merchant();
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject p : loved(s, m)) {
                JSONObject v = view(s, p);
                v.put("id", p.getString("product_id"));
                v.put("usable_qty", String.valueOf(stock(p)));
                v.put("owner_id", m.getString("owner_id"));
                v.put("supplier_id", supplierOf(m, p));
                out.add(v);
            }
            s.publish("love-help.html", ("<html><head><meta charset=\"utf-8\"><title>精选商品</title></head><body>"
                    + "<p>精选商品最多6个，展示在店铺首页，可拖动排序。</p></body></html>").getBytes(StandardCharsets.UTF_8));
            return ShopServer.obj("productlove_list", out, "share_url", m.getString("shop_url"), "help_url", s.fileUrl("love-help.html"));
        });
        s.api("appProductLoveSet", r -> {
            JSONObject m = r.merchant();
            List<String> ids = ids(r.need("products"));
            if (loved(s, m).size() + ids.size() > 6) {
                throw new ApiError("最多添加6个精选商品");
            }
            int order = loved(s, m).size();
            for (String id : ids) {
                JSONObject p = ownGoods(s, m, id);
                if (!"1".equals(p.getString("is_love"))) {
                    p.put("is_love", "1");
                    p.put("love_order", ++order);
                }
            }
            return null;
        });
        s.api("DeleteProductLove", r -> {
            JSONObject p = ownGoods(s, r.merchant(), r.need("id"));
            p.put("is_love", "0");
            return null;
        });
        s.api("appProductLoveOrder", r -> {
            // "id-rank,...": the highest rank comes first
            JSONObject m = r.merchant();
            List<String[]> ranked = new ArrayList<>();
            for (String x : ids(r.need("ids"))) {
                String[] idRank = x.split("-");
                ranked.add(new String[]{idRank[0], idRank.length > 1 ? idRank[1] : "0"});
            }
            ranked.sort(Comparator.comparingInt((String[] x) -> -Integer.parseInt(x[1])));
            int order = 0;
            for (String[] x : ranked) {
                ownGoods(s, m, x[0]).put("love_order", ++order);
            }
            return null;
        });
        s.api("RecommendedProductLove", r -> {
            JSONObject m = r.merchant();
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject p : shopGoods(s, m, "1")) {
                if (!"1".equals(p.getString("is_love"))) {
                    out.add(view(s, p));
                }
            }
            return ShopServer.obj("product_list", out);
        });
    }

    /** The shop's goods (status null = all), newest first, recommended first. */
    static List<JSONObject> shopGoods(ShopServer s, JSONObject m, String status) {
        String me = m.getString("merchant_id");
        List<JSONObject> rows = s.store().table("product", "product_id").filter(p -> me.equals(p.getString("merchant_id"))
                && (status == null || status.equals(p.getString("status"))));
        rows.sort(Comparator.comparing((JSONObject p) -> "1".equals(p.getString("recommend_level")) ? 0 : 1)
                .thenComparing(p -> -idNum(p.getString("product_id"))));
        return rows;
    }

    private static List<JSONObject> loved(ShopServer s, JSONObject m) {
        List<JSONObject> rows = shopGoods(s, m, null);
        rows.removeIf(p -> !"1".equals(p.getString("is_love")));
        rows.sort(Comparator.comparingInt(p -> p.getIntValue("love_order")));
        return rows;
    }

    private static List<JSONObject> filterGoods(ShopServer s, Request r, JSONObject m, List<JSONObject> rows) {
        String sup = r.p("supplier_id", "");
        if (sup.matches("0|-1|-2")) {
            sup = ""; // all suppliers ("-2": the group-buy picker's)
        }
        String brand = r.p("brand_id", r.p("band_id", ""));
        String word = r.p("product", "").trim();
        String group = r.p("group_id", "");
        String screen = r.p("screens_group_id", "0");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject p : rows) {
            if (!sup.isEmpty() && !sup.equals(supplierOf(m, p)) && !sup.equals(p.getString("supplier_id"))) {
                continue;
            }
            if (!brand.isEmpty() && !"0".equals(brand) && !brand.equals(p.getString("brand_id"))) {
                continue;
            }
            if (!word.isEmpty() && !String.valueOf(p.getString("name")).contains(word)) {
                continue;
            }
            if (!group.isEmpty() && !inGroup(p, group) || !screen.isEmpty() && !"0".equals(screen) && !inGroup(p, screen)) {
                continue;
            }
            out.add(p);
        }
        // rank_id 1: best sellers first, 2: the other way round
        String rank = r.p("rank_id", "0");
        if ("1".equals(rank) || "2".equals(rank)) {
            Map<String, Integer> sold = new LinkedHashMap<>();
            for (JSONObject o : s.store().table("orders", "order_id").all()) {
                JSONArray lines = o.getJSONArray("products");
                for (int i = 0; lines != null && i < lines.size(); i++) {
                    sold.merge(lines.getJSONObject(i).getString("product_id"), Integer.parseInt(def(lines.getJSONObject(i).getString("num"), "1")), Integer::sum);
                }
            }
            Comparator<JSONObject> bySales = Comparator.comparingInt(p -> sold.getOrDefault(p.getString("product_id"), 0));
            out.sort("1".equals(rank) ? bySales.reversed() : bySales);
        }
        return out;
    }

    private static JSONObject goodsPage(ShopServer s, JSONObject m, Request r, List<JSONObject> rows) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject p : ShopServer.page(rows, r.intp("pageIndex", 1), r.intp("pageNumber", 20))) {
            out.add(view(s, p));
        }
        return ShopServer.obj("total", String.valueOf(rows.size()), "products", out);
    }

    /** A goods row of the session's shop, or refused. */
    static JSONObject ownGoods(ShopServer s, JSONObject m, String productId) {
        JSONObject p = s.store().table("product", "product_id").get(productId);
        if (p == null || !m.getString("merchant_id").equals(p.getString("merchant_id"))) {
            throw new ApiError("商品不存在");
        }
        return p;
    }

    private static Object bulkStatus(ShopServer s, Request r, String status) {
        JSONObject m = r.merchant();
        List<String> all = new ArrayList<>(ids(r.p("user_products", "")));
        all.addAll(ids(r.p("supplier_products", "")));
        if (all.isEmpty()) {
            throw new ApiError("请选择商品");
        }
        for (String id : all) {
            JSONObject p = ownGoods(s, m, id);
            if ("1".equals(status) && stock(p) == 0) {
                throw new ApiError(p.getString("name") + " 库存为0，不能上架");
            }
        }
        for (String id : all) {
            ownGoods(s, m, id).put("status", status);
        }
        throw ok("1".equals(status) ? "上架成功" : "下架成功");
    }

    /** Sets the fields of Addproduct/Editproduct on the row. */
    private static void fillGoods(ShopServer s, Request r, JSONObject p, boolean create) {
        String name = create ? r.need("name").trim() : r.p("name", p.getString("name")).trim();
        if (name.isEmpty()) {
            throw new ApiError("请填写商品名称");
        }
        String cid = create ? r.need("cid") : r.p("cid", p.getString("cid"));
        String brand = create ? r.need("brand_id") : r.p("brand_id", p.getString("brand_id"));
        if (s.store().table("category", "cid").get(cid) == null) {
            throw new ApiError("请选择商品类目");
        }
        if (s.store().table("brand", "brand_id").get(brand) == null) {
            throw new ApiError("请选择品牌");
        }
        p.put("name", name);
        p.put("cid", cid);
        p.put("brand_id", brand);
        p.put("price", r.p("price", r.p("market", p.getString("price"))));
        p.put("detail", r.p("detail_info", r.p("description", p.getString("detail"))));
        p.put("has_invoice", r.p("has_invoice", p.getString("has_invoice") == null ? "0" : p.getString("has_invoice")));
        p.put("is_freightfree", r.p("is_freightfree", p.getString("is_freightfree") == null ? "0" : p.getString("is_freightfree")));
        JSONArray specs = JSON.parseArray(r.p("stock_list", "[]"));
        JSONArray stocks = new JSONArray();
        JSONArray old = p.getJSONArray("stocks");
        for (int i = 0; i < specs.size(); i++) {
            JSONObject spec = specs.getJSONObject(i);
            BigDecimal price = money(spec.getString("price"));
            if (price.signum() <= 0) {
                throw new ApiError("请填写规格价格");
            }
            String sku = old != null && i < old.size() ? old.getJSONObject(i).getString("sku_id") : s.store().newId();
            stocks.add(ShopServer.obj("sku_id", sku, "stock_id", sku, "size", spec.getString("sku_str"),
                    "style1_value", spec.getString("sku_str"), "selling_price", fmt(price), "price", fmt(price),
                    "agent_price", fmt(price), "usable_qty", String.valueOf((int) money(spec.getString("stock_num")).doubleValue())));
        }
        if (stocks.isEmpty()) {
            if (create || old == null || old.isEmpty()) {
                throw new ApiError("请添加商品规格");
            }
        } else {
            if (!create && "1".equals(p.getString("is_fx")) && stocks.size() > old.size()) {
                throw new ApiError("该商品已设置分销价并已铺货，不能添加规格");
            }
            p.put("stocks", stocks);
        }
    }

    /** The goods row with the keys of ShopGoodsBean. */
    static JSONObject view(ShopServer s, JSONObject p) {
        JSONObject v = (JSONObject) p.clone();
        String id = p.getString("product_id");
        JSONArray stocks = skus(p);
        BigDecimal low = null, high = null, agentLow = null, agentHigh = null, profitLow = null, profitHigh = null;
        int qty = 0;
        for (Object o : stocks) {
            JSONObject k = (JSONObject) o;
            k.putIfAbsent("style1_name", "规格");
            k.putIfAbsent("style1_value", k.getString("size"));
            BigDecimal sell = money(k.getString("selling_price"));
            BigDecimal agent = own(p) ? sell : money(k.getString("agent_price"));
            BigDecimal profit = sell.subtract(agent);
            low = low == null || sell.compareTo(low) < 0 ? sell : low;
            high = high == null || sell.compareTo(high) > 0 ? sell : high;
            agentLow = agentLow == null || agent.compareTo(agentLow) < 0 ? agent : agentLow;
            agentHigh = agentHigh == null || agent.compareTo(agentHigh) > 0 ? agent : agentHigh;
            profitLow = profitLow == null || profit.compareTo(profitLow) < 0 ? profit : profitLow;
            profitHigh = profitHigh == null || profit.compareTo(profitHigh) > 0 ? profit : profitHigh;
            qty += Integer.parseInt(k.getString("usable_qty"));
        }
        List<String> pics = new ArrayList<>();
        JSONArray raw = p.getJSONArray("pics");
        if (raw == null || raw.isEmpty()) {
            raw = new JSONArray();
            raw.add(p.getString("spic") == null || p.getString("spic").isEmpty() ? "shop-" + (idNum(id) % COLORS.length + 1) + ".png" : p.getString("spic"));
        }
        for (Object x : raw) {
            pics.add(ImApi.url(s, String.valueOf(x)));
        }
        String page = "goods-" + id + ".html";
        publish(s, page, p.getString("name"), String.valueOf(p.getString("detail") == null ? "" : p.getString("detail")));
        JSONObject cat = s.store().table("category", "cid").get(p.getString("cid"));
        v.remove("pics");
        v.remove("group_ids");
        v.put("id", id);
        v.put("title", p.getString("name"));
        v.put("stocks", stocks);
        v.put("stocks_num", String.valueOf(qty));
        v.put("stock", String.valueOf(qty));
        v.put("lowest_price", fmt(low));
        v.put("highest_price", fmt(high));
        v.put("min_selling_price", fmt(low));
        v.put("max_selling_price", fmt(high));
        v.put("selling_price", fmt(low));
        v.put("min_agent_price", fmt(agentLow));
        v.put("max_agent_price", fmt(agentHigh));
        v.put("min_profit", fmt(profitLow));
        v.put("max_profit", fmt(profitHigh));
        v.put("price", p.getString("price") == null ? fmt(high) : p.getString("price"));
        v.put("market_price", v.getString("price"));
        v.put("spic", pics.get(0));
        v.put("bpic", pics.get(0));
        v.put("pic", pics);
        v.put("thumb_pic", pics);
        v.put("detail_url", s.fileUrl(page));
        v.put("shareUrl", s.fileUrl(page));
        v.put("agent_level", own(p) ? "0" : def(p.getString("agent_level"), "1"));
        v.put("is_fx", def(p.getString("is_fx"), "0"));
        v.put("recommend_level", def(p.getString("recommend_level"), "0"));
        v.put("self_story", def(p.getString("self_story"), "0"));
        v.put("has_invoice", def(p.getString("has_invoice"), "0"));
        v.put("is_freightfree", def(p.getString("is_freightfree"), "0"));
        v.put("limit_num", def(p.getString("limit_num"), "0"));
        v.put("is_love", def(p.getString("is_love"), "0"));
        v.put("vip_price", p.getString("vip_price") == null || p.getString("vip_price").isEmpty() ? fmt(high) : p.getString("vip_price"));
        v.put("brand_name", brandName(s, p.getString("brand_id")));
        v.put("supplier_name", own(p) ? "自营" : supplierName(s, null, p));
        v.put("category", cat == null ? "" : cat.getString("name"));
        v.put("cat_name", v.getString("category"));
        v.put("cat_id", p.getString("cid"));
        v.put("is_sale", def(p.getString("status"), "0"));
        v.put("share_info", ShopServer.obj("title", p.getString("name"), "content", "￥" + fmt(low), "logo", pics.get(0)));
        return v;
    }

    /** The skus of a goods row; a row seeded without skus has one of its price. */
    static JSONArray skus(JSONObject p) {
        JSONArray stocks = p.getJSONArray("stocks");
        if (stocks == null || stocks.isEmpty()) {
            stocks = new JSONArray();
            String price = def(p.getString("selling_price"), "0.00");
            stocks.add(ShopServer.obj("sku_id", p.getString("product_id"), "stock_id", p.getString("product_id"), "size", "默认",
                    "style1_value", "默认", "selling_price", price, "price", price,
                    "agent_price", def(p.getString("agent_price"), price), "usable_qty", def(p.getString("stock"), "100")));
            p.put("stocks", stocks);
        }
        return stocks;
    }

    static int stock(JSONObject p) {
        int n = 0;
        for (Object o : skus(p)) {
            n += Integer.parseInt(((JSONObject) o).getString("usable_qty"));
        }
        return n;
    }

    static JSONObject sku(JSONObject p, String skuId) {
        for (Object o : skus(p)) {
            if (((JSONObject) o).getString("sku_id").equals(skuId)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    static boolean own(JSONObject p) {
        return p.getString("supplier_id") == null || p.getString("supplier_id").isEmpty();
    }

    /** The supplier key of a goods row for the filters: the supplier, or the merchant's owner id for own goods. */
    private static String supplierOf(JSONObject m, JSONObject p) {
        return own(p) ? m.getString("owner_id") : p.getString("supplier_id");
    }

    private static String supplierName(ShopServer s, JSONObject m, JSONObject p) {
        if (own(p)) {
            return m == null ? "自营" : m.getString("merchant_name");
        }
        JSONObject sup = s.store().table("supplier", "supplier_id").get(p.getString("supplier_id"));
        return sup == null ? "" : sup.getString("supplier_name");
    }

    private static String brandName(ShopServer s, String brandId) {
        JSONObject b = brandId == null ? null : s.store().table("brand", "brand_id").get(brandId);
        return b == null ? "" : b.getString("brand_name");
    }

    // =====================================================================================
    // goods groups
    // =====================================================================================

    private static void groups(ShopServer s) {
        Table groups = s.store().table("product_group", "group_id");

        s.api("productGroup", r -> {
            JSONObject m = r.merchant();
            if (r.p("product_id") != null) {
                String pid = r.p("product_id");
                List<JSONObject> out = new ArrayList<>();
                String word = r.p("product", ""); // ClassifySearchActivity's search word
                for (JSONObject main : sortedGroups(groups, m, "0")) {
                    for (JSONObject g : sortedGroups(groups, m, main.getString("group_id"))) {
                        if (!g.getString("group_name").contains(word)) {
                            continue;
                        }
                        JSONObject row = groupRow(s, m, g);
                        JSONObject p = s.store().table("product", "product_id").get(pid);
                        row.put("is_have", p != null && inGroup(p, g.getString("group_id")) ? "1" : "0");
                        row.put("isChecked", "1".equals(row.getString("is_have")));
                        out.add(row);
                    }
                }
                return ShopServer.obj("total", String.valueOf(out.size()), "data", out);
            }
            String parent = r.p("parent_id", "");
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject g : sortedGroups(groups, m, parent.isEmpty() ? "0" : parent)) {
                out.add(groupRow(s, m, g));
            }
            return out;
        });
        s.api("CreateGroup", r -> {
            JSONObject m = r.merchant();
            String name = r.p("group_main", r.p("classify_name", "")).trim();
            String parent = r.p("parent_id", "-1");
            if (name.isEmpty()) {
                throw new ApiError("名称不能为空");
            }
            if ("-1".equals(parent) || parent.isEmpty()) {
                String sub = r.p("group_more", "").trim();
                if (sub.isEmpty()) {
                    throw new ApiError("名称不能为空");
                }
                uniqueName(groups, m, "0", name, null);
                JSONObject main = groups.insert(ShopServer.obj("merchant_id", m.getString("merchant_id"), "group_name", name,
                        "parent_id", "0", "top", 0));
                JSONObject g = groups.insert(ShopServer.obj("merchant_id", m.getString("merchant_id"), "group_name", sub,
                        "parent_id", main.getString("group_id"), "top", 0));
                throw new ApiError(ShopServer.CODE_OK, "创建成功", g.getString("group_id"));
            }
            ownGroup(groups, m, parent);
            uniqueName(groups, m, parent, name, null);
            JSONObject g = groups.insert(ShopServer.obj("merchant_id", m.getString("merchant_id"), "group_name", name,
                    "parent_id", parent, "top", 0));
            throw new ApiError(ShopServer.CODE_OK, "创建成功", g.getString("group_id"));
        });
        s.api("UpdateGroup", r -> {
            JSONObject m = r.merchant();
            JSONObject g = ownGroup(groups, m, r.need("group_id"));
            String name = r.p("classify_name", "").trim();
            if (name.isEmpty()) {
                throw new ApiError("名称不能为空");
            }
            uniqueName(groups, m, g.getString("parent_id"), name, g.getString("group_id"));
            g.put("group_name", name);
            throw new ApiError(ShopServer.CODE_OK, "修改成功", g.getString("group_id"));
        });
        s.api("TopGroup", r -> {
            JSONObject g = ownGroup(groups, r.merchant(), r.need("group_id"));
            g.put("top", idNum(s.store().newId()));
            throw ok("置顶成功");
        });
        s.api("DeleteGroup", r -> {
            JSONObject m = r.merchant();
            JSONObject g = ownGroup(groups, m, r.need("group_id"));
            Set<String> gone = new LinkedHashSet<>();
            gone.add(g.getString("group_id"));
            for (JSONObject sub : groups.where("parent_id", g.getString("group_id"))) {
                gone.add(sub.getString("group_id"));
            }
            groups.removeIf(x -> gone.contains(x.getString("group_id")));
            for (JSONObject p : shopGoods(s, m, null)) {
                JSONArray in = p.getJSONArray("group_ids");
                if (in != null) {
                    in.removeIf(x -> gone.contains(String.valueOf(x)));
                }
            }
            throw ok("删除成功");
        });
        s.api("AddGroupsWhithProduct", r -> {
            JSONObject m = r.merchant();
            if ("1".equals(r.p("type"))) {
                JSONObject p = ownGoods(s, m, r.need("product_ids"));
                JSONArray in = new JSONArray();
                for (String gid : ids(r.p("group_id", ""))) {
                    ownGroup(groups, m, gid);
                    in.add(gid);
                }
                p.put("group_ids", in);
                throw ok("保存成功");
            }
            String gid = ownGroup(groups, m, r.need("group_id")).getString("group_id");
            List<String> pids = ids(r.need("product_ids"));
            for (String pid : pids) {
                JSONObject p = ownGoods(s, m, pid);
                if (!inGroup(p, gid)) {
                    groupIds(p).add(gid);
                }
            }
            throw ok("添加成功");
        });
        s.api("allDel", r -> {
            JSONObject m = r.merchant();
            String gid = ownGroup(groups, m, r.need("group_id")).getString("group_id");
            List<String> pids = ids(r.p("del_product", ""));
            if (pids.isEmpty()) {
                throw new ApiError("请选择商品");
            }
            for (String pid : pids) {
                groupIds(ownGoods(s, m, pid)).removeIf(x -> gid.equals(String.valueOf(x)));
            }
            throw ok("移除成功");
        });
        s.api("ClassifyProductlist", r -> {
            JSONObject m = r.merchant();
            String word = r.p("product", "").trim();
            List<JSONObject> rows = groupGoods(s, m, ownGroup(groups, m, r.need("group_id")).getString("group_id"));
            rows.removeIf(p -> !word.isEmpty() && !String.valueOf(p.getString("name")).contains(word));
            return goodsPage(s, m, r, rows);
        });
        s.api("GetGroupUrl", r -> {
            JSONObject m = r.merchant();
            JSONObject g = ownGroup(groups, m, r.need("group_id"));
            StringBuilder body = new StringBuilder();
            for (JSONObject p : groupGoods(s, m, g.getString("group_id"))) {
                body.append("<p>").append(p.getString("name")).append("</p>");
            }
            String page = "group-" + g.getString("group_id") + ".html";
            publish(s, page, m.getString("merchant_name") + " · " + g.getString("group_name"), body.toString());
            String logo = ImApi.url(s, m.getString("shop_logo"));
            return ShopServer.obj("url", s.fileUrl(page), "share_url", s.fileUrl(page), "title", g.getString("group_name"),
                    "content", m.getString("merchant_name") + "的商品分组", "image", logo,
                    "share_info", ShopServer.obj("title", g.getString("group_name"), "content", m.getString("merchant_name") + "的商品分组",
                            "logo", logo));
        });
    }

    static List<JSONObject> sortedGroups(Table groups, JSONObject m, String parent) {
        List<JSONObject> rows = groups.filter(g -> m.getString("merchant_id").equals(g.getString("merchant_id"))
                && parent.equals(g.getString("parent_id")));
        rows.sort(Comparator.comparingLong((JSONObject g) -> -g.getLongValue("top")).thenComparingLong(g -> idNum(g.getString("group_id"))));
        return rows;
    }

    private static JSONObject groupRow(ShopServer s, JSONObject m, JSONObject g) {
        Table groups = s.store().table("product_group", "group_id");
        int num = groupGoods(s, m, g.getString("group_id")).size();
        if ("0".equals(g.getString("parent_id"))) {
            for (JSONObject sub : groups.where("parent_id", g.getString("group_id"))) {
                num += groupGoods(s, m, sub.getString("group_id")).size();
            }
        }
        return ShopServer.obj("group_id", g.getString("group_id"), "group_name", g.getString("group_name"),
                "num", String.valueOf(num), "is_have", "0", "parent_id", g.getString("parent_id"));
    }

    private static JSONObject ownGroup(Table groups, JSONObject m, String id) {
        JSONObject g = groups.get(id);
        if (g == null || !m.getString("merchant_id").equals(g.getString("merchant_id"))) {
            throw new ApiError("分组不存在");
        }
        return g;
    }

    private static void uniqueName(Table groups, JSONObject m, String parent, String name, String except) {
        for (JSONObject g : sortedGroups(groups, m, parent)) {
            if (name.equals(g.getString("group_name")) && !g.getString("group_id").equals(except)) {
                throw new ApiError("分组名称已存在");
            }
        }
    }

    static List<JSONObject> groupGoods(ShopServer s, JSONObject m, String gid) {
        List<JSONObject> rows = shopGoods(s, m, null);
        rows.removeIf(p -> !inGroup(p, gid));
        return rows;
    }

    static boolean inGroup(JSONObject p, String gid) {
        JSONArray in = p.getJSONArray("group_ids");
        return in != null && in.stream().anyMatch(x -> gid.equals(String.valueOf(x)));
    }

    private static JSONArray groupIds(JSONObject p) {
        JSONArray in = p.getJSONArray("group_ids");
        if (in == null) {
            in = new JSONArray();
            p.put("group_ids", in);
        }
        return in;
    }

    // =====================================================================================
    // cart
    // =====================================================================================

    private static void cart(ShopServer s) {
        Table cart = s.store().table("cart");

        s.api("insetCars", r -> {
            JSONObject m = r.merchant();
            JSONObject p = ownGoods(s, m, r.need("product_id"));
            String skuId = r.need("sku_id");
            JSONObject k = sku(p, skuId);
            if (k == null) {
                throw new ApiError("请选择商品属性");
            }
            boolean gift = "true".equals(r.p("is_Gift", "false"));
            List<JSONObject> mine = cartOf(s, m);
            if (!mine.isEmpty() && gift != "1".equals(mine.get(0).getString("is_gift"))) {
                throw new ApiError(gift ? "购物车中有普通商品，请先清除购物车" : "购物车中有送礼商品，请先清除购物车");
            }
            int num = Integer.parseInt(r.p("num", "1"));
            if (num <= 0) {
                throw new ApiError("请选择数量");
            }
            JSONObject line = null;
            for (JSONObject c : mine) {
                if (skuId.equals(c.getString("sku_id"))) {
                    line = c;
                }
            }
            int total = num + (line == null ? 0 : line.getIntValue("num"));
            if (total > Integer.parseInt(k.getString("usable_qty"))) {
                throw new ApiError("库存不足");
            }
            int limit = Integer.parseInt(def(p.getString("limit_num"), "0"));
            if (limit > 0 && total > limit) {
                throw new ApiError("已超过限购数量");
            }
            if (line == null) {
                cart.insert(ShopServer.obj("merchant_id", m.getString("merchant_id"), "product_id", p.getString("product_id"),
                        "sku_id", skuId, "supplier_id", supplierOf(m, p), "brand_id", p.getString("brand_id"), "num", total,
                        "price", r.p("price", k.getString("selling_price")), "is_gift", gift ? "1" : "0"));
            } else {
                line.put("num", total);
            }
            throw ok("已加入购物车");
        });
        s.api("cleanCar", r -> {
            String me = r.merchant().getString("merchant_id");
            cart.removeIf(c -> me.equals(c.getString("merchant_id")));
            throw ok("购物车已清空");
        });
        s.api("delProduct", r -> {
            JSONObject m = r.merchant();
            String skuId = r.need("sku_id");
            int num = Integer.parseInt(r.p("num", "1"));
            for (JSONObject c : cartOf(s, m)) {
                if (skuId.equals(c.getString("sku_id"))) {
                    int left = c.getIntValue("num") - num;
                    if (left <= 0) {
                        cart.remove(c.getString("id"));
                    } else {
                        c.put("num", left);
                    }
                    return null;
                }
            }
            throw new ApiError("购物车中没有该商品");
        });
        s.api("delCartList", r -> {
            JSONObject m = r.merchant();
            Set<String> skus = new LinkedHashSet<>();
            for (Object o : JSON.parseArray(r.decrypted("cart_lists"))) {
                skus.add(((JSONObject) o).getString("sku_id"));
            }
            if (skus.isEmpty()) {
                throw new ApiError("请选择商品");
            }
            String me = m.getString("merchant_id");
            cart.removeIf(c -> me.equals(c.getString("merchant_id")) && skus.contains(c.getString("sku_id")));
            throw ok("删除成功");
        });
        s.api("getNewCarList", r -> {
            JSONObject m = r.merchant();
            List<JSONObject> mine = cartOf(s, m);
            Map<String, JSONObject> bySupplier = new LinkedHashMap<>();
            BigDecimal sum = BigDecimal.ZERO;
            for (JSONObject c : mine) {
                JSONObject p = s.store().table("product", "product_id").get(c.getString("product_id"));
                if (p == null) {
                    continue;
                }
                JSONObject k = sku(p, c.getString("sku_id"));
                JSONObject v = view(s, p);
                JSONObject sup = bySupplier.computeIfAbsent(c.getString("supplier_id"), id -> ShopServer.obj("supplier_id", id,
                        "supplier_name", supplierName(s, m, p), "supplier_logo", "", "ischeck", false, "is_item_check", false,
                        "data", new JSONArray()));
                String price = k == null ? c.getString("price") : k.getString("selling_price");
                sup.getJSONArray("data").add(ShopServer.obj("product_id", p.getString("product_id"), "sku_id", c.getString("sku_id"),
                        "supplier_id", c.getString("supplier_id"), "brand_id", p.getString("brand_id"), "name", p.getString("name"),
                        "description", p.getString("name"), "pic", v.getString("spic"), "sku_name", k == null ? "" : k.getString("size"),
                        "size", k == null ? "" : k.getString("size"), "selling_price", price, "price", price,
                        "num", c.getString("num"), "has_invoice", v.getString("has_invoice"),
                        "is_freightfree", v.getString("is_freightfree"), "is_checked", false,
                        "discount", ShopServer.obj("discount_id", "", "cut_money", "0", "cut_discount", "", "is_free_shipping", "0",
                                "gift_id", new JSONArray())));
                sum = sum.add(money(price).multiply(new BigDecimal(c.getString("num"))));
            }
            return ShopServer.obj("is_gift", !mine.isEmpty() && "1".equals(mine.get(0).getString("is_gift")) ? "1" : "0",
                    "list", new ArrayList<>(bySupplier.values()), "selling_price", fmt(sum));
        });
        s.api("get_Price", r -> {
            JSONObject m = r.merchant();
            BigDecimal sum = BigDecimal.ZERO;
            for (Object o : JSON.parseArray(r.decrypted("shopcar_info"))) {
                JSONObject it = (JSONObject) o;
                JSONObject p = s.store().table("product", "product_id").get(it.getString("product_id"));
                JSONObject k = p == null || !m.getString("merchant_id").equals(p.getString("merchant_id")) ? null : sku(p, it.getString("sku_id"));
                if (k == null) {
                    throw new ApiError("商品不存在");
                }
                sum = sum.add(money(k.getString("selling_price")).multiply(new BigDecimal(def(it.getString("num"), "1"))));
            }
            return ShopServer.obj("selling_price", fmt(sum));
        });
        s.api("giftdetail", r -> {
            r.merchant();
            return "<p>送礼说明：选择送礼商品并付款后，把礼物链接分享给好友，好友填写收货地址后由供应商发货。</p>";
        });
    }

    static List<JSONObject> cartOf(ShopServer s, JSONObject m) {
        return s.store().table("cart").where("merchant_id", m.getString("merchant_id"));
    }

    // =====================================================================================
    // orders
    // =====================================================================================

    private static void orders(ShopServer s) {
        Table orders = s.store().table("orders", "order_id");

        s.api("Orders", r -> {
            JSONObject m = r.merchant();
            int status = r.intp("status", 0);
            String role = r.p("order_type", "");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject o : ordersOf(s, m)) {
                if (status == 5 ? !"1".equals(o.getString("order_kind")) : !role.isEmpty() && !role.equals(role(m, o))) {
                    continue;
                }
                if (status >= 1 && status <= 4 && state(o) != status - 1) {
                    continue;
                }
                boolean checkstand = "8".equals(o.getString("order_kind"));
                if (r.intp("order_kind", 0) == 8 != checkstand || !inSpan(r, o)) {
                    continue;
                }
                rows.add(o);
            }
            return orderPage(s, m, r, rows);
        });
        s.api("OrdersSearch", r -> {
            JSONObject m = r.merchant();
            String who = r.p("consignee", "").trim();
            String phone = r.p("phone", "").trim();
            String role = r.p("order_type", "");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject o : ordersOf(s, m)) {
                if (!role.isEmpty() && !"0".equals(role) && !role.equals(role(m, o)) || !inSpan(r, o)) {
                    continue;
                }
                if (!who.isEmpty() && !String.valueOf(o.getString("consignee")).contains(who)
                        || !phone.isEmpty() && !phone.equals(o.getString("mobile"))) {
                    continue;
                }
                rows.add(o);
            }
            return orderPage(s, m, r, rows);
        });
        s.api("orderDetail", r -> {
            JSONObject m = r.merchant();
            return detail(s, m, myOrder(s, m, r.need("order_sn")));
        });
        s.api("neworderDetail", r -> {
            JSONObject m = r.merchant();
            JSONObject o = myOrder(s, m, r.need("order_sn"));
            JSONObject d = detail(s, m, o);
            JSONArray products = new JSONArray();
            for (Object x : d.getJSONArray("products")) {
                JSONObject line = (JSONObject) x;
                products.add(ShopServer.obj("product_info", ShopServer.obj("product_name", line.getString("product_name"),
                        "thumb", line.getString("thumb"), "sku", line.get("sku"), "selling_price", line.getString("selling_price"),
                        "profit_price", line.getString("profit_price"), "num", line.getString("num")),
                        "card_code", line.get("card"), "card_str", "", "card_url", ""));
            }
            d.put("products", products);
            return d;
        });
        s.api("Ordercancel", r -> {
            JSONObject m = r.merchant();
            JSONObject o = myOrder(s, m, r.need("order_sn"));
            if (state(o) != 0) {
                throw new ApiError("只有待付款的订单可以取消");
            }
            if ("2".equals(role(m, o))) {
                throw new ApiError("代销订单请联系供应商处理");
            }
            o.put("status", "4");
            restock(s, o);
            orderMessage(s, o, "订单已取消");
            throw ok("订单已取消");
        });
        s.api("Complete", r -> {
            JSONObject m = r.merchant();
            JSONObject o = myOrder(s, m, r.need("order_sn"));
            if (state(o) != 2) {
                throw new ApiError("订单尚未发货");
            }
            if (!"3".equals(role(m, o))) {
                throw new ApiError("只有买家可以确认收货");
            }
            o.put("status", "3");
            o.put("finish_time", ShopServer.now());
            orderMessage(s, o, "买家已确认收货，交易成功");
            throw ok("交易成功");
        });
        s.api("remindSend", r -> {
            JSONObject m = r.merchant();
            JSONObject o = myOrder(s, m, r.need("order_sn"));
            if (state(o) != 1) {
                throw new ApiError("该订单不是待发货状态");
            }
            if (o.getString("remind_time") != null && o.getString("remind_time").startsWith(ShopServer.now().substring(0, 10))) {
                throw new ApiError("今天已经提醒过了");
            }
            o.put("remind_time", ShopServer.now());
            orderMessage(s, o, "买家提醒您尽快发货");
            throw ok("已提醒卖家发货");
        });
        s.api("Purchase", r -> {
            JSONObject m = r.merchant();
            JSONObject o = myOrder(s, m, r.need("order_sn"));
            if (state(o) != 1 || !"2".equals(role(m, o))) {
                throw new ApiError("该订单无需采购");
            }
            o.put("purchased", "1");
            throw ok("已向供应商采购");
        });
        s.api("logisticsCompany", r -> {
            r.merchant();
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject c : s.store().table("logistics_company", "logistics_company_id").all()) {
                out.add(ShopServer.obj("logistics_company_id", c.getString("logistics_company_id"), "name", c.getString("name")));
            }
            return out;
        });
        s.api("shipMent", r -> {
            JSONObject m = r.merchant();
            JSONObject o = myOrder(s, m, r.need("order_sn"));
            if (state(o) != 1) {
                throw new ApiError("该订单不是待发货状态");
            }
            if ("3".equals(role(m, o))) {
                throw new ApiError("只有卖家可以发货");
            }
            setExpress(s, o, r.p("logistics_company_id", ""), r.p("logistics_order", ""));
            o.put("status", "2");
            o.put("delivery_status", "1");
            o.put("delivery_date", ShopServer.now());
            orderMessage(s, o, o.getString("logistics_order").isEmpty() ? "卖家已备好商品，请到店自提" : "卖家已发货");
            throw ok("发货成功");
        });
        s.api("logisticsmodify", r -> {
            JSONObject m = r.merchant();
            JSONObject o = myOrder(s, m, r.need("order_sn"));
            if (state(o) != 2 || "3".equals(role(m, o))) {
                throw new ApiError("该订单不能修改物流");
            }
            setExpress(s, o, r.need("logistics_company_id"), r.need("logistics_order"));
            throw ok("物流信息已修改");
        });
        s.api("getExpressUrl", r -> {
            r.merchant();
            String company = r.need("logistics_company_id");
            String number = r.need("logistics_order");
            JSONObject c = s.store().table("logistics_company", "logistics_company_id").get(company);
            JSONObject o = orders.find("logistics_order", number);
            String page = "express-" + number.replaceAll("[^A-Za-z0-9]", "_") + ".html";
            publish(s, page, (c == null ? "" : c.getString("name")) + " " + number,
                    o == null ? "暂无物流信息" : "<p>" + o.getString("delivery_date") + " 卖家已发货</p>");
            return ShopServer.obj("url", s.fileUrl(page));
        });
        s.api("Ordermodify", r -> {
            JSONObject m = r.merchant();
            JSONObject o = orders.get(r.need("order_id"));
            if (o == null || role(m, o) == null) {
                throw new ApiError("订单不存在");
            }
            if (state(o) > 1) {
                throw new ApiError("订单已发货，不能修改收货信息");
            }
            String phone = r.need("phone");
            if (!phone.matches("^1[3-9]\\d{9}$")) {
                throw new ApiError("手机号码格式不正确");
            }
            o.put("consignee", r.need("name"));
            o.put("mobile", phone);
            o.put("province", r.p("province", ""));
            o.put("city", r.p("city", ""));
            o.put("district", r.p("district", ""));
            o.put("street", r.need("address"));
            o.put("detail_address", r.need("address"));
            if (r.p("address_id") != null) {
                o.put("address_id", r.p("address_id"));
            }
            throw ok("修改成功");
        });
        s.api("SupplierMsg", r -> {
            JSONObject m = r.merchant();
            JSONObject o = myOrder(s, m, r.need("order_sn"));
            if ("3".equals(role(m, o))) {
                throw new ApiError("只有卖家可以修改售后信息");
            }
            o.put("supplier_msg", r.p("msg", ""));
            throw ok("保存成功");
        });
        s.api("appointment", r -> {
            JSONObject m = r.merchant();
            String code = r.need("card_code");
            for (JSONObject o : ordersOf(s, m)) {
                for (Object x : o.getJSONArray("products")) {
                    JSONArray cards = ((JSONObject) x).getJSONArray("card");
                    if (cards != null && cards.stream().anyMatch(c -> code.equals(((JSONObject) c).getString("card_code")))) {
                        String page = "booking-" + code + ".html";
                        publish(s, page, "预约", "<p>券码 " + code + "</p><p>请选择到店时间</p>");
                        return s.fileUrl(page);
                    }
                }
            }
            throw new ApiError("券码不存在");
        });
    }

    /** The orders the merchant sees: sold in its shop or bought by it, newest first. */
    static List<JSONObject> ordersOf(ShopServer s, JSONObject m) {
        String me = m.getString("merchant_id");
        List<JSONObject> rows = s.store().table("orders", "order_id").filter(o -> me.equals(o.getString("merchant_id"))
                || me.equals(o.getString("buyer_id")));
        rows.sort(Comparator.comparing((JSONObject o) -> String.valueOf(o.getString("create_time"))).reversed()
                .thenComparing(o -> -idNum(o.getString("order_id"))));
        return rows;
    }

    private static List<JSONObject> sellerOrders(ShopServer s, JSONObject m) {
        List<JSONObject> rows = ordersOf(s, m);
        rows.removeIf(o -> "3".equals(role(m, o)));
        return rows;
    }

    /** "1" seller of own goods, "2" agent of a supplier's goods, "3" buyer; null: not the merchant's. */
    static String role(JSONObject m, JSONObject o) {
        String me = m.getString("merchant_id");
        if (me.equals(o.getString("buyer_id"))) {
            return "3";
        }
        if (me.equals(o.getString("merchant_id"))) {
            return "1".equals(type(o)) ? "1" : "2";
        }
        return null;
    }

    static String type(JSONObject o) {
        if (o.getString("type") != null) {
            return o.getString("type");
        }
        return o.getString("supplier_id") == null || o.getString("supplier_id").isEmpty() ? "1" : "2";
    }

    static int state(JSONObject o) {
        String st = o.getString("status");
        return st == null || !st.matches("\\d") ? 0 : Math.min(4, Integer.parseInt(st));
    }

    private static boolean inSpan(Request r, JSONObject o) {
        String from = r.p("start_time", "").trim();
        String to = r.p("end_time", "").trim();
        String day = String.valueOf(o.getString("create_time"));
        day = day.length() >= 10 ? day.substring(0, 10) : day;
        return (from.isEmpty() || day.compareTo(from.substring(0, Math.min(10, from.length()))) >= 0)
                && (to.isEmpty() || day.compareTo(to.substring(0, Math.min(10, to.length()))) <= 0);
    }

    static JSONObject myOrder(ShopServer s, JSONObject m, String sn) {
        JSONObject o = s.store().table("orders", "order_id").find("order_sn", sn);
        if (o == null || role(m, o) == null) {
            throw new ApiError("订单不存在");
        }
        return o;
    }

    private static JSONObject orderPage(ShopServer s, JSONObject m, Request r, List<JSONObject> rows) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : ShopServer.page(rows, r.intp("pageIndex", 1), r.intp("pageNumber", 20))) {
            out.add(row(s, m, o));
        }
        return ShopServer.obj("total", String.valueOf(rows.size()), "orders", out);
    }

    /** The label of the order's state as the app shows it. */
    static String label(ShopServer s, JSONObject o) {
        if (state(o) >= 1 && state(o) <= 3 && s.store().table("order_return", "order_return_id")
                .filter(x -> o.getString("order_id").equals(x.getString("order_id")) && openReturn(x)).size() > 0) {
            return "退货处理";
        }
        if ("1".equals(o.getString("order_kind")) && state(o) == 1 && def(o.getString("consignee"), "").isEmpty()) {
            return "待送出";
        }
        // a paid order of a supplier's goods, sold in a shop, waits until its seller buys the goods (Purchase)
        if (state(o) == 1 && "2".equals(type(o)) && o.getString("merchant_id") != null
                && !o.getString("merchant_id").equals(o.getString("buyer_id")) && !"1".equals(o.getString("purchased"))) {
            return "待采购";
        }
        return STATUS[state(o)];
    }

    /** An order with the keys of OrderGoodsBean. */
    static JSONObject row(ShopServer s, JSONObject m, JSONObject o) {
        JSONArray lines = o.getJSONArray("products");
        JSONObject first = lines == null || lines.isEmpty() ? null
                : s.store().table("product", "product_id").get(lines.getJSONObject(0).getString("product_id"));
        JSONObject v = first == null ? null : view(s, first);
        String share = "gift-" + o.getString("order_sn") + ".html";
        if ("1".equals(o.getString("order_kind"))) {
            publish(s, share, "送你一份礼物", "<p>" + (v == null ? "" : v.getString("name")) + "</p><p>填写收货地址即可领取</p>");
        }
        return ShopServer.obj("order_id", o.getString("order_id"), "order_sn", o.getString("order_sn"),
                "order_type", label(s, o), "type", type(o), "card_type", def(o.getString("card_type"), "0"),
                "order_kind", def(o.getString("order_kind"), "0"), "pay_status", paid(o) ? "已支付" : "未支付",
                "delivery_status", def(o.getString("delivery_status"), "0"),
                "consignee", def(o.getString("consignee"), ""), "order_time", String.valueOf(o.getString("create_time")),
                "product_name", v == null ? "" : v.getString("name"), "product_thumb", v == null ? "" : v.getString("spic"),
                "order_amount", def(o.getString("order_amount"), "0.00"), "profit_price", profit(s, m, o),
                "selling_prices", goodsTotal(o), "purchase_price", fmt(money(goodsTotal(o)).subtract(money(profit(s, m, o)))),
                "logistics_company_id", def(o.getString("logistics_company_id"), ""),
                "logistics_order", def(o.getString("logistics_order"), ""),
                "pay_url", "1".equals(o.getString("order_kind")) ? s.fileUrl(share) : payUrl(s, o),
                "gif_share_info", "1".equals(o.getString("order_kind")) ? ShopServer.obj("title", "送你一份礼物",
                        "content", v == null ? "" : v.getString("name"), "logo", v == null ? "" : v.getString("spic"), "url", s.fileUrl(share)) : null);
    }

    static boolean paid(JSONObject o) {
        return "1".equals(o.getString("pay_status")) || state(o) >= 1 && state(o) <= 3;
    }

    private static String payUrl(ShopServer s, JSONObject o) {
        String page = "pay-" + o.getString("order_sn") + ".html";
        publish(s, page, "订单付款", "<p>订单号 " + o.getString("order_sn") + "</p><p>应付 ￥" + def(o.getString("order_amount"), "0.00") + "</p>");
        return s.fileUrl(page);
    }

    private static String goodsTotal(JSONObject o) {
        BigDecimal sum = BigDecimal.ZERO;
        JSONArray lines = o.getJSONArray("products");
        for (int i = 0; lines != null && i < lines.size(); i++) {
            JSONObject it = lines.getJSONObject(i);
            sum = sum.add(money(it.getString("selling_price")).multiply(new BigDecimal(def(it.getString("num"), "1"))));
        }
        return fmt(sum);
    }

    /** The seller's profit: selling price less the supplier's agent price (nothing for a buyer). */
    private static String profit(ShopServer s, JSONObject m, JSONObject o) {
        if ("3".equals(role(m, o))) {
            return "0.00";
        }
        BigDecimal sum = BigDecimal.ZERO;
        JSONArray lines = o.getJSONArray("products");
        for (int i = 0; lines != null && i < lines.size(); i++) {
            JSONObject it = lines.getJSONObject(i);
            sum = sum.add(money(lineProfit(s, it)).multiply(new BigDecimal(def(it.getString("num"), "1"))));
        }
        return fmt(sum);
    }

    private static String lineProfit(ShopServer s, JSONObject it) {
        JSONObject p = s.store().table("product", "product_id").get(it.getString("product_id"));
        if (p == null || own(p)) {
            return "0.00";
        }
        JSONObject k = sku(p, def(it.getString("sku_id"), p.getString("product_id")));
        BigDecimal agent = k == null ? money(it.getString("selling_price")) : money(k.getString("agent_price"));
        return fmt(money(it.getString("selling_price")).subtract(agent));
    }

    /** An order with the keys of OrderDetailBean (and CmOrderDetailBean). */
    static JSONObject detail(ShopServer s, JSONObject m, JSONObject o) {
        JSONObject d = row(s, m, o);
        JSONArray lines = new JSONArray();
        JSONArray items = o.getJSONArray("products");
        for (int i = 0; items != null && i < items.size(); i++) {
            JSONObject it = items.getJSONObject(i);
            if (it.getString("order_product_id") == null) {
                it.put("order_product_id", s.store().newId());
            }
            JSONObject p = s.store().table("product", "product_id").get(it.getString("product_id"));
            JSONObject v = p == null ? null : view(s, p);
            JSONObject k = p == null ? null : sku(p, def(it.getString("sku_id"), p.getString("product_id")));
            String returnState = returnOf(s, it.getString("order_product_id"));
            lines.add(ShopServer.obj("order_product_id", it.getString("order_product_id"), "product_id", it.getString("product_id"),
                    "product_name", v == null ? def(it.getString("name"), "") : v.getString("name"),
                    "thumb", v == null ? "" : v.getString("spic"), "detail_url", v == null ? "" : v.getString("detail_url"),
                    "sku", k == null ? ShopServer.obj("size", "") : k, "num", def(it.getString("num"), "1"),
                    "selling_price", it.getString("selling_price"),
                    "purchase_price", fmt(money(it.getString("selling_price")).subtract(money(lineProfit(s, it)))),
                    "profit_price", "3".equals(role(m, o)) ? "0.00" : lineProfit(s, it),
                    "can_type", "3".equals(role(m, o)) && paid(o) && state(o) != 4 && returnState == null ? "1" : "0",
                    "is_return", returnState == null ? "" : "1", "is_gift", "1".equals(o.getString("order_kind")) ? "1" : "0",
                    "card", it.get("card") == null ? new JSONArray() : it.get("card")));
        }
        JSONObject seller = s.store().table("merchant", "merchant_id").get(o.getString("merchant_id"));
        JSONObject buyer = o.getString("buyer_id") == null ? null : s.store().table("merchant", "merchant_id").get(o.getString("buyer_id"));
        JSONObject company = o.getString("logistics_company_id") == null ? null
                : s.store().table("logistics_company", "logistics_company_id").get(o.getString("logistics_company_id"));
        d.put("id", o.getString("order_id"));
        d.put("products", lines);
        d.put("mobile", def(o.getString("mobile"), ""));
        d.put("province", def(o.getString("province"), ""));
        d.put("city", def(o.getString("city"), ""));
        d.put("district", def(o.getString("district"), ""));
        d.put("detail_address", def(o.getString("detail_address"), def(o.getString("street"), "")));
        d.put("buyer_message", def(o.getString("buyer_message"), ""));
        d.put("express_fee", def(o.getString("freight"), "0.00"));
        d.put("cut_money", def(o.getString("cut_money"), "0.00"));
        d.put("pay_time", def(o.getString("pay_time"), ""));
        d.put("pay_type", paid(o) ? def(o.getString("pay_type"), "在线支付") : "");
        d.put("delivery_date", def(o.getString("delivery_date"), ""));
        d.put("logistics_company_name", company == null ? "" : company.getString("name"));
        JSONObject sup = s.store().table("supplier", "supplier_id").get(def(o.getString("supplier_id"), ""));
        boolean fromSupplier = seller == null || seller == buyer;
        d.put("merchant_name", fromSupplier ? (sup == null ? "" : sup.getString("supplier_name")) : seller.getString("merchant_name"));
        d.put("contactinfo", fromSupplier ? (sup == null ? "" : def(sup.getString("mobile"), "")) : seller.getString("contactinfo"));
        d.put("supplier_msg", def(o.getString("supplier_msg"), ""));
        d.put("supplier_id", def(o.getString("supplier_id"), ""));
        d.put("owner_id", m.getString("owner_id"));
        d.put("user_id", buyer == null ? def(o.getString("user_id"), "") : buyer.getString("owner_id"));
        d.put("invoice_type", o.getJSONObject("invoice") == null ? "0" : "1");
        if (o.getJSONObject("invoice") != null) {
            JSONObject inv = o.getJSONObject("invoice");
            d.put("invoice", ShopServer.obj("title", inv.getString("invoice_title"), "consignee", inv.getString("invoice_receiver_name"),
                    "province", inv.getString("invoice_receiver_province"), "city", inv.getString("invoice_receiver_city"),
                    "district", inv.getString("invoice_receiver_area"), "detail_address", inv.getString("invoice_receiver_address")));
        }
        if (o.getString("user_nick") != null) {
            d.put("order_user_info", ShopServer.obj("user_nick", o.getString("user_nick"), "mobile", o.getString("mobile"),
                    "user_id", def(o.getString("user_id"), ""), "head_img", ""));
        }
        return d;
    }

    private static void setExpress(ShopServer s, JSONObject o, String company, String number) {
        if (!company.isEmpty() && s.store().table("logistics_company", "logistics_company_id").get(company) == null) {
            throw new ApiError("请选择快递公司");
        }
        if (company.isEmpty() != number.isEmpty()) {
            throw new ApiError("请填写快递公司和运单号");
        }
        o.put("logistics_company_id", company);
        o.put("logistics_order", number);
    }

    /** Puts a cancelled order's goods back in stock. */
    private static void restock(ShopServer s, JSONObject o) {
        JSONArray lines = o.getJSONArray("products");
        for (int i = 0; lines != null && i < lines.size(); i++) {
            JSONObject it = lines.getJSONObject(i);
            JSONObject p = s.store().table("product", "product_id").get(it.getString("product_id"));
            JSONObject k = p == null || !"1".equals(o.getString("stock_taken")) ? null : sku(p, it.getString("sku_id"));
            if (k != null) {
                k.put("usable_qty", String.valueOf(Integer.parseInt(k.getString("usable_qty")) + Integer.parseInt(def(it.getString("num"), "1"))));
            }
        }
    }

    /** Tells the other side of the order what happened (an order message). */
    private static void orderMessage(ShopServer s, JSONObject o, String text) {
        for (String to : new String[]{o.getString("merchant_id"), o.getString("buyer_id")}) {
            if (to == null) {
                continue;
            }
            JSONObject mm = s.store().table("merchant", "merchant_id").get(to);
            if (mm == null) {
                continue;
            }
            s.store().table("message").insert(ShopServer.obj("merchant_id", to, "type", ORDER, "sub_type", "1",
                    "title", text, "content", text, "order_sn", o.getString("order_sn"),
                    "order_type", "1".equals(o.getString("card_type")) ? "1" : "0",
                    "order_info", Arrays.asList("订单号：" + o.getString("order_sn"), "收货人：" + def(o.getString("consignee"), ""),
                            "订单金额：￥" + def(o.getString("order_amount"), "0.00")),
                    "create_date", ShopServer.now(), "is_read", "0"));
        }
    }

    // =====================================================================================
    // after-sale
    // =====================================================================================

    private static void returns(ShopServer s) {
        Table returns = s.store().table("order_return", "order_return_id");
        Table addresses = s.store().table("return_address");

        s.api("Returnreason", r -> {
            r.merchant();
            String mode = r.p("return_mode", "1");
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject x : s.store().table("return_reason").all()) {
                if (x.getString("return_mode") == null || mode.equals(x.getString("return_mode"))) {
                    out.add(ShopServer.obj("id", x.getString("id"), "reason_name", x.getString("reason_name")));
                }
            }
            return out;
        });
        s.api("Applyreturn", r -> {
            JSONObject m = r.merchant();
            String opid = r.need("order_product_id");
            JSONObject o = null, line = null;
            for (JSONObject x : ordersOf(s, m)) {
                for (Object it : x.getJSONArray("products")) {
                    if (opid.equals(((JSONObject) it).getString("order_product_id"))) {
                        o = x;
                        line = (JSONObject) it;
                    }
                }
            }
            if (o == null || !"3".equals(role(m, o))) {
                throw new ApiError("订单不存在");
            }
            if (!paid(o) || state(o) == 4) {
                throw new ApiError("该订单不能申请售后");
            }
            if (returns.filter(x -> opid.equals(x.getString("order_product_id")) && openReturn(x)).size() > 0) {
                throw new ApiError("该商品的售后正在处理中");
            }
            JSONObject reason = s.store().table("return_reason").get(r.need("reason_id"));
            if (reason == null) {
                throw new ApiError("请选择退款原因");
            }
            BigDecimal paidLine = money(line.getString("selling_price")).multiply(new BigDecimal(def(line.getString("num"), "1")));
            BigDecimal money = money(r.need("return_money"));
            BigDecimal fee = money(r.p("express_fee", "0"));
            if (money.signum() <= 0 || money.compareTo(paidLine) > 0) {
                throw new ApiError("退款金额不能超过实付金额");
            }
            if (fee.compareTo(money(def(o.getString("freight"), "0"))) > 0) {
                throw new ApiError("退运费不能超过实付运费");
            }
            List<String> pics = r.saveFiles(null);
            if (pics.size() > 5) {
                throw new ApiError("最多上传5张图片");
            }
            JSONObject p = s.store().table("product", "product_id").get(line.getString("product_id"));
            JSONObject k = p == null ? null : sku(p, def(line.getString("sku_id"), p.getString("product_id")));
            String mode = r.p("return_mode", "1");
            JSONObject x = returns.insert(ShopServer.obj("order_id", o.getString("order_id"), "order_sn", o.getString("order_sn"),
                    "return_sn", "T" + o.getString("order_sn") + s.store().newId(), "order_product_id", opid,
                    "product_id", line.getString("product_id"), "product_name", p == null ? "" : p.getString("name"),
                    "style_value", k == null ? "" : k.getString("size"), "num", def(line.getString("num"), "1"),
                    "merchant_id", o.getString("merchant_id"), "buyer_id", m.getString("merchant_id"),
                    "supplier_id", def(o.getString("supplier_id"), ""), "reason_id", reason.getString("id"),
                    "reason_name", reason.getString("reason_name"), "reason_msg", r.p("reason_msg", ""),
                    "return_mode", mode, "return_money", fmt(money), "express_fee", fmt(fee), "contact", r.p("contact", ""),
                    "product_pic", pics, "return_status", "1", "create_date", ShopServer.now(), "update_date", ShopServer.now(),
                    "return_address_id", "0", "rebate_status", "1", "log", new JSONArray()));
            returnLog(x, m, "买家申请" + ("1".equals(mode) ? "退款" : "退货退款"));
            returnMessage(s, x, x.getString("merchant_id"), "买家申请了售后，请及时处理");
            throw ok("申请已提交，请等待卖家处理");
        });
        s.api("orderReturn", r -> {
            JSONObject m = r.merchant();
            if (r.p("order_return_id") != null) {
                JSONObject x = myReturn(s, m, r.need("order_return_id"));
                return changeReturn(s, m, x, r.need("status"), "", "", r.p("logistics_company_id", ""), r.p("logistics_order", ""));
            }
            // the callers fill the slots thus: "status" "1" all / "4" refunded; "order_sn" a tab's
            // return status (1 applied, 5 agreed, 7 refused or closed, 6 sent back) or an order number
            String type = r.p("order_type", "");
            String status = r.p("status", "").trim();
            String sn = r.p("order_sn", "").trim();
            String tab = sn.length() <= 2 ? sn : "";
            if (sn.length() <= 2) {
                sn = "";
            }
            String who = r.p("consignee", "").trim();
            String phone = r.p("phone", "").trim();
            String word = r.p("search", "").trim();
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject x : returnsOf(s, m)) {
                // 1 agent (consigned goods), 2 seller of own goods, 3 buyer: AfterSaleDetailActivity's order_type
                JSONObject sold = s.store().table("product", "product_id").get(x.getString("product_id"));
                String side = m.getString("merchant_id").equals(x.getString("buyer_id")) ? "3" : sold == null || own(sold) ? "2" : "1";
                if (!type.isEmpty() && !"0".equals(type) && !type.equals(side)) {
                    continue;
                }
                if ("4".equals(status) && !"10".equals(x.getString("return_status"))
                        || !tab.isEmpty() && !statusGroup(tab, x.getString("return_status"))) {
                    continue;
                }
                JSONObject o = s.store().table("orders", "order_id").get(x.getString("order_id"));
                if (!sn.isEmpty() && !sn.equals(x.getString("order_sn")) || !phone.isEmpty() && (o == null || !phone.equals(o.getString("mobile")))
                        || !who.isEmpty() && (o == null || !String.valueOf(o.getString("consignee")).contains(who))
                        || !word.isEmpty() && !(x.getString("order_sn").contains(word) || String.valueOf(x.getString("product_name")).contains(word))) {
                    continue;
                }
                rows.add(returnRow(s, m, x));
            }
            return ShopServer.obj("total", String.valueOf(rows.size()),
                    "data", ShopServer.page(rows, Integer.parseInt(r.p("pageIndex", "1")), r.intp("pageNumber", 20)));
        });
        s.api("Orderreturn", r -> {
            JSONObject m = r.merchant();
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject x : returnsOf(s, m)) {
                rows.add(returnRow(s, m, x));
            }
            return ShopServer.obj("total", String.valueOf(rows.size()),
                    "data", ShopServer.page(rows, r.intp("pageIndex", 1), r.intp("pageNumber", 20)));
        });
        s.api("orderReturnReason", r -> {
            JSONObject m = r.merchant();
            JSONObject x = myReturn(s, m, r.need("order_return_id"));
            return changeReturn(s, m, x, r.need("status"), r.p("data", ""), "", "", "");
        });
        s.api("changeReturn", r -> {
            JSONObject m = r.merchant();
            JSONObject x = myReturn(s, m, r.need("order_return_id"));
            return changeReturn(s, m, x, r.need("status"), r.p("data", ""), r.p("return_address_id", ""),
                    r.p("logistics_company_id", ""), r.p("return_to_seller_num", r.p("logistics_order", "")));
        });
        s.api("afterSaleDetail", r -> {
            JSONObject m = r.merchant();
            JSONObject x = myReturn(s, m, r.need("order_return_id"));
            JSONObject d = returnRow(s, m, x);
            JSONObject a = addresses.get(x.getString("return_address_id"));
            JSONObject seller = s.store().table("merchant", "merchant_id").get(x.getString("merchant_id"));
            JSONObject buyer = s.store().table("merchant", "merchant_id").get(x.getString("buyer_id"));
            JSONObject o = s.store().table("orders", "order_id").get(x.getString("order_id"));
            d.put("address", a == null ? "" : def(a.getString("province"), "") + def(a.getString("city"), "")
                    + def(a.getString("district"), "") + def(a.getString("detail_address"), ""));
            d.put("address_consignee", a == null ? "" : a.getString("consignee"));
            d.put("address_mobile", a == null ? "" : a.getString("mobile"));
            d.put("change_reason", def(x.getString("change_reason"), ""));
            d.put("user_name", buyer == null ? def(o == null ? null : o.getString("consignee"), "") : buyer.getString("merchant_name"));
            d.put("merchant_name", seller == null ? "" : seller.getString("merchant_name"));
            d.put("product_pic_thumb", d.get("product_pic"));
            // what the supplier refunds: the agent price of consigned goods; own goods: all of it
            JSONObject p = s.store().table("product", "product_id").get(x.getString("product_id"));
            JSONObject k = p == null || own(p) ? null : sku(p, def(x.getString("sku_id"), p.getString("product_id")));
            d.put("take_out", k == null ? x.getString("return_money")
                    : fmt(money(k.getString("agent_price")).multiply(new BigDecimal(def(x.getString("num"), "1")))));
            d.put("selling_prices", o == null ? "0.00" : goodsTotal(o));
            d.put("order_kind", o == null ? "0" : def(o.getString("order_kind"), "0"));
            d.put("rebate_status", def(x.getString("rebate_status"), "1"));
            d.put("return_address_id", def(x.getString("return_address_id"), "0"));
            return d;
        });
        s.api("orderReturnDetail", r -> {
            JSONObject m = r.merchant();
            return returnRow(s, m, myReturn(s, m, r.need("id")));
        });
        s.api("refundLog", r -> {
            JSONObject m = r.merchant();
            return myReturn(s, m, r.need("order_return_id")).getJSONArray("log");
        });

        // return addresses
        s.api("returnAddress", r -> {
            JSONObject m = r.merchant();
            List<JSONObject> rows = addresses.where("merchant_id", m.getString("merchant_id"));
            rows.sort(Comparator.comparing((JSONObject a) -> "1".equals(a.getString("is_default")) ? 0 : 1));
            return ShopServer.obj("total", String.valueOf(rows.size()), "data", rows);
        });
        s.api("returnAddressModify", r -> {
            JSONObject m = r.merchant();
            String id = r.p("id", "");
            JSONObject a = id.isEmpty() ? ShopServer.obj("merchant_id", m.getString("merchant_id")) : addresses.get(id);
            if (a == null || !m.getString("merchant_id").equals(a.getString("merchant_id"))) {
                throw new ApiError("退货地址不存在");
            }
            String mobile = r.need("mobile");
            if (!mobile.matches("^1[3-9]\\d{9}$")) {
                throw new ApiError("手机号码格式不正确");
            }
            a.put("consignee", r.need("consignee"));
            a.put("mobile", mobile);
            a.put("province", r.need("province"));
            a.put("city", r.p("city", ""));
            a.put("district", r.p("district", ""));
            a.put("detail_address", r.need("detail_address"));
            boolean first = addresses.where("merchant_id", m.getString("merchant_id")).isEmpty();
            String isDefault = first ? "1" : r.p("is_default", "0");
            if ("1".equals(isDefault)) {
                for (JSONObject other : addresses.where("merchant_id", m.getString("merchant_id"))) {
                    other.put("is_default", "0");
                }
            }
            a.put("is_default", isDefault);
            if (id.isEmpty()) {
                addresses.insert(a);
            }
            throw new ApiError(ShopServer.CODE_OK, "保存成功", a.getString("id"));
        });
    }

    static List<JSONObject> returnsOf(ShopServer s, JSONObject m) {
        String me = m.getString("merchant_id");
        List<JSONObject> rows = s.store().table("order_return", "order_return_id").filter(x -> me.equals(x.getString("merchant_id"))
                || me.equals(x.getString("buyer_id")));
        rows.sort(Comparator.comparing((JSONObject x) -> -idNum(x.getString("order_return_id"))));
        return rows;
    }

    private static JSONObject myReturn(ShopServer s, JSONObject m, String id) {
        JSONObject x = s.store().table("order_return", "order_return_id").get(id);
        String me = m.getString("merchant_id");
        if (x == null || !me.equals(x.getString("merchant_id")) && !me.equals(x.getString("buyer_id"))) {
            throw new ApiError("售后单不存在");
        }
        return x;
    }

    static boolean openReturn(JSONObject x) {
        String st = x.getString("return_status");
        return !"3".equals(st) && !"7".equals(st) && !"10".equals(st);
    }

    /** The seller's tabs: "5" agreed (and refunding), "7" refused or closed; others their own status. */
    private static boolean statusGroup(String tab, String st) {
        switch (tab) {
            case "5":
                return "5".equals(st) || "9".equals(st);
            case "7":
                return "3".equals(st) || "7".equals(st);
            default:
                return tab.equals(st);
        }
    }

    private static final Map<String, String> RETURN_STATUS = new LinkedHashMap<>();
    static {
        RETURN_STATUS.put("1", "买家申请售后");
        RETURN_STATUS.put("3", "卖家拒绝");
        RETURN_STATUS.put("5", "卖家同意");
        RETURN_STATUS.put("6", "买家已寄回");
        RETURN_STATUS.put("7", "售后关闭");
        RETURN_STATUS.put("9", "等待退款");
        RETURN_STATUS.put("10", "退款完成");
    }

    /** A return with the keys of RefundsBean / RefundsDetailBean / AfterSaleDetailBean. */
    private static JSONObject returnRow(ShopServer s, JSONObject m, JSONObject x) {
        JSONObject d = (JSONObject) x.clone();
        d.remove("log");
        JSONObject o = s.store().table("orders", "order_id").get(x.getString("order_id"));
        JSONObject p = s.store().table("product", "product_id").get(x.getString("product_id"));
        JSONObject company = x.getString("logistics_company_id") == null ? null
                : s.store().table("logistics_company", "logistics_company_id").get(x.getString("logistics_company_id"));
        JSONObject sup = s.store().table("supplier", "supplier_id").get(def(x.getString("supplier_id"), ""));
        JSONArray pics = new JSONArray();
        for (Object u : x.getJSONArray("product_pic") == null ? new JSONArray() : x.getJSONArray("product_pic")) {
            pics.add(ImApi.url(s, String.valueOf(u)));
        }
        d.put("return_status_name", RETURN_STATUS.getOrDefault(x.getString("return_status"), ""));
        d.put("return_mode_name", "1".equals(x.getString("return_mode")) ? "仅退款" : "退货退款");
        d.put("order_status_name", o == null ? "" : label(s, o));
        d.put("order_num", x.getString("num"));
        d.put("product_num", x.getString("num"));
        d.put("product_pic", pics);
        d.put("pic", p == null ? "" : view(s, p).getString("spic"));
        d.put("selling", o == null ? "0.00" : goodsTotal(o));
        d.put("consignee", o == null ? "" : def(o.getString("consignee"), ""));
        d.put("mobile", o == null ? "" : def(o.getString("mobile"), ""));
        d.put("supplier_name", sup == null ? "" : sup.getString("supplier_name"));
        d.put("logistics_company_name", company == null ? "" : company.getString("name"));
        d.put("delivery_sn", def(x.getString("logistics_order"), ""));
        d.put("from_user", p == null || own(p) ? "0" : "1");
        d.put("order_type", o == null ? "0" : "1".equals(o.getString("card_type")) ? "1" : "0");
        d.put("order_kind", o == null ? "0" : def(o.getString("order_kind"), "0"));
        d.put("profit", o == null ? "0.00" : profit(s, m, o));
        d.put("involve_status", "0");
        d.put("message", def(x.getString("change_reason"), ""));
        return d;
    }

    /** Moves a return to the next state, as the side of the session may. */
    private static Object changeReturn(ShopServer s, JSONObject m, JSONObject x, String to, String reason, String addressId,
                                       String company, String number) {
        boolean buyer = m.getString("merchant_id").equals(x.getString("buyer_id"));
        String st = x.getString("return_status");
        switch (to) {
            case "3": // seller refuses
                need(!buyer && ("1".equals(st) || "6".equals(st)), "当前状态不能拒绝");
                if (reason.trim().isEmpty()) {
                    throw new ApiError("请填写拒绝理由");
                }
                x.put("change_reason", reason.trim());
                returnMessage(s, x, x.getString("buyer_id"), "卖家拒绝了您的售后申请");
                break;
            case "5": // seller agrees (goods come back to a return address)
                need(!buyer && "1".equals(st), "当前状态不能同意");
                if ("2".equals(x.getString("return_mode"))) {
                    JSONObject a = s.store().table("return_address").get(addressId);
                    if (a == null || !m.getString("merchant_id").equals(a.getString("merchant_id"))) {
                        throw new ApiError("请选择退货地址");
                    }
                    x.put("return_address_id", a.getString("id"));
                } else {
                    to = "9";
                }
                returnMessage(s, x, x.getString("buyer_id"), "卖家同意了您的售后申请");
                break;
            case "6": // buyer sends the goods back
                need(buyer && "5".equals(st), "当前状态不能寄回商品");
                if (s.store().table("logistics_company", "logistics_company_id").get(company) == null || number.trim().isEmpty()) {
                    throw new ApiError("请填写快递公司和运单号");
                }
                x.put("logistics_company_id", company);
                x.put("logistics_order", number.trim());
                returnMessage(s, x, x.getString("merchant_id"), "买家已寄回商品");
                break;
            case "7": // buyer closes the request
                need(buyer && ("1".equals(st) || "3".equals(st) || "5".equals(st)), "当前状态不能撤销");
                break;
            case "9": // seller has the goods back and refunds
                need(!buyer && ("6".equals(st) || "1".equals(st) && "1".equals(x.getString("return_mode"))), "当前状态不能退款");
                if ("1".equals(x.getString("rebate_status"))) {
                    JSONObject account = MineApi.account(s.store().table("account", "merchant_id"), m);
                    BigDecimal left = money(account.getString("allow_cash")).subtract(money(x.getString("return_money")));
                    if (left.signum() < 0) {
                        throw new ApiError("账户余额不足，请先充值");
                    }
                    account.put("allow_cash", fmt(left));
                }
                to = "10";
                returnMessage(s, x, x.getString("buyer_id"), "卖家已退款，款项将退回原支付账户");
                break;
            default:
                throw new ApiError("状态不正确");
        }
        x.put("return_status", to);
        x.put("update_date", ShopServer.now());
        returnLog(x, m, RETURN_STATUS.get(to));
        throw ok("操作成功");
    }

    private static void need(boolean ok, String msg) {
        if (!ok) {
            throw new ApiError(msg);
        }
    }

    private static String returnOf(ShopServer s, String orderProductId) {
        for (JSONObject x : s.store().table("order_return", "order_return_id").where("order_product_id", orderProductId)) {
            if (openReturn(x) || "10".equals(x.getString("return_status"))) {
                return x.getString("order_return_id");
            }
        }
        return null;
    }

    private static void returnLog(JSONObject x, JSONObject m, String what) {
        JSONArray log = x.getJSONArray("log");
        if (log == null) {
            log = new JSONArray();
            x.put("log", log);
        }
        log.add(ShopServer.obj("operate_name", m.getString("merchant_name"), "content", what, "create_date", ShopServer.now()));
    }

    private static void returnMessage(ShopServer s, JSONObject x, String to, String text) {
        if (to == null || s.store().table("merchant", "merchant_id").get(to) == null) {
            return;
        }
        s.store().table("message").insert(ShopServer.obj("merchant_id", to, "type", ORDER, "sub_type", "2",
                "user_type", to.equals(x.getString("buyer_id")) ? "3" : "2", "order_type", "0",
                "related_id", x.getString("order_return_id"), "order_sn", x.getString("order_sn"), "title", text, "content", text,
                "order_info", Arrays.asList("订单号：" + x.getString("order_sn"), "商品：" + def(x.getString("product_name"), ""),
                        "退款金额：￥" + x.getString("return_money")),
                "create_date", ShopServer.now(), "is_read", "0"));
    }

    // =====================================================================================
    // check stand
    // =====================================================================================

    private static void checkstand(ShopServer s) {
        Table codes = s.store().table("cashier_code");

        s.api("cashIerurl", r -> {
            JSONObject m = r.merchant();
            String page = "cashier-" + m.getString("merchant_id") + ".html";
            publish(s, page, m.getString("merchant_name") + " 收银台", "<p>请输入付款金额</p>");
            String log = "cashier-log-" + m.getString("merchant_id") + ".html";
            StringBuilder body = new StringBuilder();
            for (JSONObject o : ordersOf(s, m)) {
                if ("8".equals(o.getString("order_kind"))) {
                    body.append("<p>").append(o.getString("create_time")).append(" ￥").append(o.getString("order_amount"))
                            .append(paid(o) ? " 已付款" : " 未付款").append("</p>");
                }
            }
            publish(s, log, "收款记录", body.length() == 0 ? "<p>暂无收款记录</p>" : body.toString());
            return ShopServer.obj("cashierurl", s.fileUrl(page), "loginurl", s.fileUrl(log));
        });
        s.api("gatherInguel", r -> {
            JSONObject m = r.merchant();
            String reason = r.p("appoint_reason_", "").trim();
            String amountText = r.p("appoint_acconut__", "").trim();
            if (reason.isEmpty() || amountText.isEmpty()) {
                throw new ApiError("请填写收款理由和金额");
            }
            BigDecimal amount = money(amountText);
            BigDecimal off = money(r.p("appoint_privilege_", "0"));
            if (amount.signum() <= 0 || amount.scale() > 2 || off.scale() > 2) {
                throw new ApiError("金额格式不正确");
            }
            if (off.compareTo(amount) > 0) {
                throw new ApiError("优惠金额不能大于收款金额");
            }
            JSONObject c = codes.insert(ShopServer.obj("merchant_id", m.getString("merchant_id"), "reason", reason,
                    "amount", fmt(amount), "privilege", fmt(off), "create_time", ShopServer.now()));
            String page = "cashier-code-" + c.getString("id") + ".html";
            publish(s, page, m.getString("merchant_name") + " 收款", "<p>" + reason + "</p><p>应付 ￥" + fmt(amount.subtract(off)) + "</p>");
            c.put("url", s.fileUrl(page));
            return ShopServer.obj("url", s.fileUrl(page), "amount", fmt(amount.subtract(off)));
        });
    }

    // =====================================================================================
    // invite codes (the codes of ImApi's inviteCode, table im_invite_code)
    // =====================================================================================

    /** The share_info of merchant m's invite code c (codelist's rows, shortInvite's reply). */
    static JSONObject shareInfo(ShopServer s, JSONObject m, JSONObject c) {
        JSONObject sup = s.store().table("supplier", "supplier_id").get(c.getString("supplier_id"));
        return ShopServer.obj("title", "邀请您成为" + (sup == null ? "" : sup.getString("supplier_name"))
                + "的" + c.getString("agent_level_name"), "content", "邀请码: " + c.getString("code"),
                "logo", ImApi.url(s, m.getString("shop_logo")));
    }

    private static void inviteCodes(ShopServer s) {
        Table codes = s.store().table("im_invite_code", "code");

        s.api("codelist", r -> {
            JSONObject m = r.merchant();
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject c : codes.where("merchant_id", m.getString("merchant_id"))) {
                JSONObject sup = s.store().table("supplier", "supplier_id").get(c.getString("supplier_id"));
                String link = def(c.getString("link"), "");
                rows.add(0, ShopServer.obj("id", c.getString("code"), "invite_code", c.getString("code"),
                        "supplier_id", c.getString("supplier_id"), "merchant_name", sup == null ? "" : sup.getString("supplier_name"),
                        "logo", sup == null ? "" : ImApi.url(s, sup.getString("logo")), "agent_level", c.getString("agent_level"),
                        "agent_level_name", c.getString("agent_level_name"), "add_time", c.getString("add_time"),
                        "end_time", def(c.getString("end_time"), ""), "status", def(c.getString("status"), "1"),
                        "total_num", def(c.getString("total_num"), "1"), "use_num", def(c.getString("use_num"), "0"),
                        "link", link, "share_info", shareInfo(s, m, c)));
            }
            return ShopServer.obj("total", String.valueOf(rows.size()),
                    "list", ShopServer.page(rows, r.intp("pageIndex", 1), r.intp("pageNumber", 20)));
        });
        s.api("Codecancel", r -> {
            JSONObject m = r.merchant();
            JSONObject c = codes.get(r.need("id"));
            if (c == null || !m.getString("merchant_id").equals(c.getString("merchant_id"))) {
                throw new ApiError("邀请码不存在");
            }
            if ("0".equals(c.getString("status"))) {
                throw new ApiError("该邀请码已作废");
            }
            c.put("status", "0");
            throw ok("已作废");
        });
        s.api("useInviteCode", r -> {
            JSONObject m = r.merchant();
            String code = r.need("newcode").trim();
            JSONObject c = codes.get(code);
            if (c == null || "0".equals(c.getString("status"))) {
                throw new ApiError("邀请码无效");
            }
            if (m.getString("merchant_id").equals(c.getString("merchant_id"))) {
                throw new ApiError("不能使用自己的邀请码");
            }
            int used = Integer.parseInt(def(c.getString("use_num"), "0"));
            if (used >= Integer.parseInt(def(c.getString("total_num"), "1"))) {
                throw new ApiError("邀请码已被使用");
            }
            Table members = s.store().table("supplier_member");
            String sup = c.getString("supplier_id");
            if (members.filter(x -> sup.equals(x.getString("supplier_id")) && m.getString("merchant_id").equals(x.getString("merchant_id"))).size() > 0) {
                throw new ApiError("您已经是该供应商的分销商");
            }
            JSONObject supplier = s.store().table("supplier", "supplier_id").get(sup);
            JSONObject inviter = s.store().table("merchant", "merchant_id").get(c.getString("merchant_id"));
            members.insert(ShopServer.obj("supplier_id", sup, "merchant_id", m.getString("merchant_id"),
                    "parent_name", inviter == null ? (supplier == null ? "" : supplier.getString("supplier_name")) : inviter.getString("merchant_name"),
                    "agent_level", c.getString("agent_level"), "invite_code", code));
            c.put("use_num", String.valueOf(used + 1));
            c.put("use_user_id", m.getString("merchant_id"));
            throw ok("邀请码使用成功");
        });
    }

    // =====================================================================================
    // messages
    // =====================================================================================

    private static void messages(ShopServer s) {
        Table msgs = s.store().table("message");

        // the 消息 badge: the merchant's unread messages, as newContents counts them
        s.counter("content", (m, r) -> (int) msgs.where("merchant_id", m.getString("merchant_id")).stream()
                .filter(x -> !"1".equals(x.getString("is_read"))).count());
        s.api("newContents", r -> {
            JSONObject m = r.merchant();
            List<JSONObject> mine = msgs.where("merchant_id", m.getString("merchant_id"));
            JSONObject out = new JSONObject();
            String[][] items = {{"school", SCHOOL}, {"notice", NOTICE}, {"money", MONEY}, {"order", ORDER}, {"product", PRODUCT}};
            for (String[] it : items) {
                JSONObject last = null;
                int unread = 0;
                for (JSONObject x : mine) {
                    if (it[1].equals(x.getString("type"))) {
                        if (last == null || String.valueOf(x.getString("create_date")).compareTo(String.valueOf(last.getString("create_date"))) >= 0) {
                            last = x;
                        }
                        unread += "1".equals(x.getString("is_read")) ? 0 : 1;
                    }
                }
                out.put(it[0], ShopServer.obj("type", it[1], "num", String.valueOf(unread),
                        "title", last == null ? "" : last.getString("title"), "content", last == null ? "" : def(last.getString("showabstract"), last.getString("content")),
                        "time", last == null ? "" : last.getString("create_date")));
            }
            Map<String, JSONObject> bySupplier = new LinkedHashMap<>();
            for (JSONObject x : mine) {
                if (x.getString("owner_id") == null || !"0".equals(def(x.getString("type"), "0"))) {
                    continue;
                }
                JSONObject sup = supplierByOwner(s, x.getString("owner_id"));
                JSONObject row = bySupplier.computeIfAbsent(x.getString("owner_id"), k -> ShopServer.obj("owner_id", k,
                        "supplier_name", sup == null ? "" : sup.getString("supplier_name"),
                        "supplier_logo", sup == null ? "" : ImApi.url(s, sup.getString("logo")), "num", "0"));
                row.put("title", x.getString("title"));
                row.put("create_date", x.getString("create_date"));
                if (!"1".equals(x.getString("is_read"))) {
                    row.put("num", String.valueOf(Integer.parseInt(row.getString("num")) + 1));
                }
            }
            out.put("suppliers", ShopServer.obj("total", String.valueOf(bySupplier.size()), "data", new ArrayList<>(bySupplier.values())));
            return out;
        });
        s.api("readCount", r -> {
            JSONObject m = r.merchant();
            String type = r.p("type", "0");
            String owner = r.p("mysupplier_id", "0");
            String contentId = r.p("content_id");
            for (JSONObject x : msgs.where("merchant_id", m.getString("merchant_id"))) {
                boolean hit = contentId != null ? contentId.equals(x.getString("id"))
                        : !"0".equals(owner) ? owner.equals(x.getString("owner_id")) && "0".equals(def(x.getString("type"), "0"))
                        : type.equals(x.getString("type"));
                if (hit) {
                    x.put("is_read", "1");
                }
            }
            return null;
        });
        s.api("contentDetail", r -> {
            JSONObject m = r.merchant();
            String owner = r.p("content_type", "0");
            String type = r.p("type", "0");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject x : msgs.where("merchant_id", m.getString("merchant_id"))) {
                boolean hit = !"0".equals(owner) ? owner.equals(x.getString("owner_id")) && "0".equals(def(x.getString("type"), "0"))
                        : type.equals(x.getString("type"));
                if (hit) {
                    rows.add(message(s, x));
                }
            }
            rows.sort(Comparator.comparing((JSONObject x) -> String.valueOf(x.getString("create_date"))).reversed());
            return ShopServer.obj("total", String.valueOf(rows.size()),
                    "data", ShopServer.page(rows, r.intp("pageIndex", 1), r.intp("pageNumber", 20)));
        });
    }

    private static JSONObject supplierByOwner(ShopServer s, String owner) {
        Table sups = s.store().table("supplier", "supplier_id");
        JSONObject sup = sups.find("owner_id", owner);
        return sup != null ? sup : sups.get(owner);
    }

    /** A message with the keys of BusinessCollegeBean; url "page": a page of its own text. */
    private static JSONObject message(ShopServer s, JSONObject x) {
        JSONObject d = (JSONObject) x.clone();
        d.put("content_id", x.getString("id"));
        d.put("img", ImApi.url(s, x.getString("img")));
        if ("page".equals(x.getString("url"))) {
            publish(s, "msg-" + x.getString("id") + ".html", x.getString("title"), "<p>" + def(x.getString("content"), "") + "</p>");
            d.put("url", s.fileUrl("msg-" + x.getString("id") + ".html"));
        } else {
            d.put("url", ImApi.url(s, x.getString("url")));
        }
        d.put("showabstract", def(x.getString("showabstract"), def(x.getString("content"), "")));
        JSONArray info = x.getJSONArray("order_info");
        d.put("order_info", info == null ? new JSONArray() : info);
        d.put("order_info_num", String.valueOf(info == null ? 0 : Math.min(3, info.size())));
        d.put("order_pic", ImApi.url(s, x.getString("order_pic")));
        return d;
    }

    // =====================================================================================
    // helpers
    // =====================================================================================

    /** A success with a message of its own (the app shows "msg"). */
    static ApiError ok(String msg) {
        return new ApiError(ShopServer.CODE_OK, msg, new JSONObject());
    }

    static List<String> ids(String list) {
        List<String> out = new ArrayList<>();
        for (String x : (list == null ? "" : list).split(",")) {
            if (!x.trim().isEmpty()) {
                out.add(x.trim());
            }
        }
        return out;
    }

    static long idNum(String id) {
        try {
            return Long.parseLong(id);
        } catch (Exception e) {
            return 0;
        }
    }

    static String def(String v, String d) {
        return v == null ? d : v;
    }

    static BigDecimal money(String v) {
        try {
            return new BigDecimal(v.trim());
        } catch (Exception e) {
            return BigDecimal.ZERO;
        }
    }

    static String fmt(BigDecimal v) {
        return (v == null ? BigDecimal.ZERO : v).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** Serves a small HTML page at /files/<name>. */
    static void publish(ShopServer s, String name, String title, String body) {
        s.publish(name, ("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3>"
                + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }
}
