package shopserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the shop server's endpoints of the top-level screens without a namesake:
 * the user gallery (Topicindex, addPhoto, sortPhoto, deletePhoto), posts (AddTopic), reprinting a
 * story (storyCarry), the flagship stores of the merchant's suppliers (newMerchants, openstore,
 * getFlagCount, supplierbrand, getSupplierBrand), coupon campaigns (getCouponlist), the quick order
 * (deliveryType, getFreight, orderAdd) and the cash that may be drawn (allowCash).
 */
public class TopApi {

    public static void register(ShopServer s) {
        Table photos = s.store().table("photo");
        Table topics = s.store().table("topic");
        Table suppliers = s.store().table("supplier", "supplier_id");
        Table members = s.store().table("supplier_member");
        Table brands = s.store().table("brand", "brand_id");
        Table products = s.store().table("product", "product_id");
        Table acts = s.store().table("coupon_act", "act_id");
        Table delivery = s.store().table("delivery_type", "delivery_type_id");
        Table orders = s.store().table("orders", "order_id");
        Table stories = s.store().table("story");
        Table accounts = s.store().table("account", "merchant_id");

        // the user gallery and posts
        s.api("Topicindex", r -> {
            JSONObject m = r.merchant();
            String owner = r.p("owner_id", m.getString("owner_id"));
            JSONObject who = s.store().table("merchant").find("owner_id", owner);
            List<JSONObject> pics = gallery(photos, owner);
            List<JSONObject> posts = topics.where("owner_id", owner);
            return ShopServer.obj("portrait", who == null ? "" : who.getString("portrait"),
                    "photo_count", String.valueOf(pics.size()), "topic_count", String.valueOf(posts.size()),
                    "fans_count", s.count("fans_total", who == null ? m : who, r),
                    "follow_count", s.count("follow_total", who == null ? m : who, r),
                    "is_follow", "0", "photo_list", pics, "topic_list", posts);
        });
        s.api("addPhoto", r -> {
            JSONObject m = r.merchant();
            List<String> urls = r.saveFiles(null);
            if (urls.isEmpty()) {
                throw new ApiError("请添加图片");
            }
            int order = gallery(photos, m.getString("owner_id")).size();
            for (String url : urls) {
                photos.insert(ShopServer.obj("owner_id", m.getString("owner_id"), "img", url, "img_thumb", url, "path_thumb", url,
                        "sort_order", ++order));
            }
            return null;
        });
        s.api("sortPhoto", r -> {
            JSONObject p = ownPhoto(photos, r);
            p.put("sort_order", r.intp("sort_order", 0));
            return null;
        });
        s.api("deletePhoto", r -> {
            photos.remove(ownPhoto(photos, r).getString("id"));
            return null;
        });
        s.api("AddTopic", r -> {
            JSONObject m = r.merchant();
            if (r.p("content", "").trim().isEmpty()) {
                throw new ApiError("请输入内容");
            }
            List<String> pics = r.saveFiles(null);
            JSONObject t = topics.insert(ShopServer.obj("merchant_id", m.getString("merchant_id"),
                    "owner_id", m.getString("owner_id"), "content", r.p("content"), "supplier_id", r.p("supplier_id", ""),
                    "product", r.p("product", ""), "pics", pics, "create_time", ShopServer.now()));
            return ShopServer.obj("id", t.getString("id"));
        });
        s.api("storyCarry", r -> {
            // reprints another's story about the product into the merchant's own stories (like FindApi's storyReprint)
            JSONObject m = r.merchant();
            JSONObject story = stories.get(r.need("id"));
            if (story == null) {
                throw new ApiError("该动态已被删除");
            }
            JSONObject copy = stories.filter(x -> story.getString("id").equals(x.getString("reprint_of"))
                    && m.getString("owner_id").equals(x.getString("owner_id"))).stream().findFirst().orElse(null);
            if (copy == null) {
                copy = (JSONObject) story.clone();
                copy.remove("id");
                copy.put("owner_id", m.getString("owner_id"));
                copy.put("merchant_id", m.getString("merchant_id"));
                copy.put("reprint_owner_id", "0".equals(story.getString("reprint_owner_id")) || story.getString("reprint_owner_id") == null
                        ? story.getString("owner_id") : story.getString("reprint_owner_id"));
                copy.put("reprint_of", story.getString("id"));
                copy.put("product_ids", new JSONArray());
                copy.put("add_time", ShopServer.now());
                stories.insert(copy);
            }
            String product = r.p("product_id", "");
            if (!product.isEmpty() && !copy.getJSONArray("product_ids").contains(product)) {
                copy.getJSONArray("product_ids").add(product);
            }
            return ShopServer.obj("id", copy.getString("id"));
        });

        // the flagship stores of the merchant's suppliers
        s.api("newMerchants", r -> {
            JSONObject m = r.merchant();
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject link : members.where("merchant_id", m.getString("merchant_id"))) {
                JSONObject sup = suppliers.get(link.getString("supplier_id"));
                if (sup == null) {
                    continue;
                }
                String store = link.getString("store_id");
                rows.add(ShopServer.obj("merchant_id", store == null ? "0" : store, "supplier_id", sup.getString("supplier_id"),
                        "supplier_name", sup.getString("supplier_name"), "merchant_name", sup.getString("supplier_name") + "旗舰店",
                        "parent_name", link.getString("parent_name"), "shop_logo", sup.getString("logo"), "owner_id", m.getString("owner_id"),
                        "shop_name", sup.getString("supplier_name") + "旗舰店", "url", flagshipPage(s, sup, store))); // shop: ShopManage's row opens url
            }
            return ShopServer.obj("total", String.valueOf(rows.size()),
                    "merchants", ShopServer.page(rows, r.intp("pageIndex", r.intp("page", 1)), r.intp("pageNumber", 20)));
        });
        s.api("openstore", r -> {
            // the merchant runs the supplier's flagship store under its own merchant id
            JSONObject m = r.merchant();
            JSONObject link = membership(members, m, r.need("supplier_id"));
            if (link.getString("store_id") != null) {
                throw new ApiError("旗舰店已激活");
            }
            link.put("store_id", m.getString("merchant_id"));
            return null;
        });
        s.api("getFlagCount", r -> {
            String me = r.merchant().getString("merchant_id");
            String sup = r.need("supplier_id");
            long inSale = products.filter(p -> sup.equals(p.getString("supplier_id")) && me.equals(p.getString("merchant_id"))
                    && "1".equals(p.getString("status")) && ShopApi.stock(p) > 0).size();
            long market = products.filter(p -> sup.equals(p.getString("supplier_id")) && me.equals(p.getString("merchant_id"))
                    && "0".equals(p.getString("status"))).size();
            return ShopServer.obj("in_sale", String.valueOf(inSale), "market", String.valueOf(market));
        });
        s.api("supplierbrand", r -> {
            r.merchant();
            return brands.where("supplier_id", r.need("supplier_id"));
        });
        s.api("getSupplierBrand", r -> {
            membership(members, r.merchant(), r.need("supplier_id"));
            return brands.where("supplier_id", r.p("supplier_id"));
        });

        // coupon campaigns
        s.api("getCouponlist", r -> {
            // the campaigns of coupon_act (MineApi's table); status "1" in force, "2" ended
            r.merchant();
            String status = r.p("status", "");
            String search = r.p("search", "");
            String sup = r.p("supplier_id", "");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject a : acts.all()) {
                JSONObject v = (JSONObject) a.clone();
                boolean live = !"1".equals(a.getString("stopped")) && a.getString("end_time").compareTo(ShopServer.now()) >= 0;
                v.put("status", live ? "1" : "2");
                v.put("left_num", String.valueOf(s.store().table("coupon_number").filter(c -> a.getString("act_id").equals(c.getString("act_id"))
                        && String.valueOf(c.getString("user_id")).isEmpty()).size()));
                if ((status.isEmpty() || status.equals(v.getString("status"))) && (sup.isEmpty() || sup.equals(a.getString("supplier_id")))
                        && (search.isEmpty() || a.getString("activity_name").contains(search))) {
                    rows.add(v);
                }
            }
            return ShopServer.obj("total", String.valueOf(rows.size()),
                    "data", ShopServer.page(rows, r.intp("pageIndex", 1), r.intp("pageNumber", 20)));
        });

        // the quick order
        s.api("deliveryType", r -> {
            r.merchant();
            return delivery.where("supplier_id", r.need("supplier_id"));
        });
        s.api("getFreight", r -> {
            r.merchant();
            JSONObject type = delivery.get(r.need("delivery_type_id"));
            if (type == null) {
                throw new ApiError("请选择配送方式");
            }
            int num = 0;
            for (Object o : JSON.parseArray(r.decrypted("products"))) {
                num += Integer.parseInt(((JSONObject) o).getString("num"));
            }
            double fee = type.getDoubleValue("fee") + Math.max(0, num - 1) * type.getDoubleValue("add_fee");
            return String.format("%.2f", fee);
        });
        s.api("orderAdd", r -> {
            JSONObject m = r.merchant();
            JSONArray items;
            try {
                items = JSON.parseArray(r.decrypted("products")); // QuickPayActivity: MyEncryptor's list
            } catch (ApiError e) {
                items = JSON.parseArray(new String(Base64.getDecoder().decode(r.need("products")), StandardCharsets.UTF_8));
            }
            if (items.isEmpty()) {
                throw new ApiError("请选择商品");
            }
            double total = 0;
            for (Object o : items) {
                JSONObject it = (JSONObject) o;
                total += Double.parseDouble(it.getString("selling_price")) * Integer.parseInt(it.getString("num"));
            }
            double freight = Double.parseDouble(r.p("freight", "0"));
            String sn = new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date()) + s.store().newId();
            // a coupon this merchant received and has not used, of a campaign whose threshold the goods reach
            JSONObject c = s.store().table("coupon_number").find("card_code", r.p("card_code", ""));
            JSONObject a = c == null ? null : acts.get(c.getString("act_id"));
            if (a != null && m.getString("merchant_id").equals(c.getString("user_id")) && !"2".equals(c.getString("status"))
                    && total >= Double.parseDouble(a.getString("fill"))) {
                total -= Double.parseDouble(a.getString("subtract"));
                c.put("status", "2");
                c.put("status_text", "已使用");
                c.put("use_time", ShopServer.now());
                c.put("order_code", sn);
            }
            JSONObject o = orders.insert(ShopServer.obj("order_sn", sn, "merchant_id", m.getString("merchant_id"),
                    "consignee", r.need("consignee"), "mobile", r.need("mobile"), "province", r.p("province", ""),
                    "city", r.p("city", ""), "district", r.p("district", ""), "street", r.p("street", ""),
                    "supplier_id", r.p("supplier_id", ""), "brand_id", r.p("brand_id", ""),
                    "delivery_type_id", r.p("delivery_type_id", ""), "freight", String.format("%.2f", freight),
                    "buyer_message", r.p("buyer_message", ""), "card_code", r.p("card_code", ""),
                    "order_kind", r.p("order_kind", "0"), "products", items,
                    "order_amount", String.format("%.2f", total + freight), "status", "0", "create_time", ShopServer.now(),
                    "buyer_id", m.getString("merchant_id"), "type", "2", "pay_status", "0", "invoice", r.p("invoiceBean") == null ? null : JSON.parseObject(r.p("invoiceBean"))));
            return ShopServer.obj("order_id", o.getString("order_id"), "order_sn", sn);
        });

        // sales figures by brand over a span of days: data_type "1" own goods, "2" goods of suppliers
        s.api("collection", r -> {
            String me = r.merchant().getString("merchant_id");
            String from = r.need("start_time").trim();
            String to = r.need("end_time").trim();
            boolean own = "1".equals(r.p("data_type", "2"));
            java.util.Map<String, JSONObject> byBrand = new java.util.LinkedHashMap<>();
            for (JSONObject o : orders.where("merchant_id", me)) {
                String day = String.valueOf(o.getString("create_time"));
                day = day.length() < 10 ? "" : day.substring(0, 10);
                if (day.compareTo(from) < 0 || day.compareTo(to) > 0) {
                    continue;
                }
                java.util.Set<String> counted = new java.util.HashSet<>();
                for (Object x : o.getJSONArray("products")) {
                    JSONObject it = (JSONObject) x;
                    JSONObject p = products.get(it.getString("product_id"));
                    if (p == null || own != (p.getString("supplier_id") == null || p.getString("supplier_id").isEmpty())) {
                        continue;
                    }
                    JSONObject b = brands.get(p.getString("brand_id"));
                    String brand = b == null ? "" : b.getString("brand_name");
                    JSONObject row = byBrand.computeIfAbsent(brand, k -> ShopServer.obj("brand_name", k, "num", 0,
                            "order_num", 0, "prices", 0.0, "selling_prices", 0.0));
                    int num = Integer.parseInt(it.getString("num"));
                    double price = Double.parseDouble(it.getString("selling_price"));
                    double cost = own ? 0 : p.getDoubleValue("agent_price");
                    for (Object k : p.getJSONArray("stocks") == null ? new JSONArray() : p.getJSONArray("stocks")) {
                        if (!own && ((JSONObject) k).getString("sku_id").equals(it.getString("sku_id"))) {
                            cost = ((JSONObject) k).getDoubleValue("agent_price");
                        }
                    }
                    row.put("num", row.getIntValue("num") + num);
                    row.put("prices", row.getDoubleValue("prices") + price * num);
                    row.put("selling_prices", row.getDoubleValue("selling_prices") + (price - cost) * num);
                    if (counted.add(brand)) {
                        row.put("order_num", row.getIntValue("order_num") + 1);
                    }
                }
            }
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject row : byBrand.values()) {
                rows.add(ShopServer.obj("brand_name", row.getString("brand_name"), "num", row.getString("num"),
                        "order_num", row.getString("order_num"), "prices", String.format("%.2f", row.getDoubleValue("prices")),
                        "selling_prices", String.format("%.2f", row.getDoubleValue("selling_prices"))));
            }
            return rows;
        });

        // the cash that may be drawn now
        s.api("allowCash", r -> {
            JSONObject a = accounts.get(r.merchant().getString("merchant_id"));
            return a == null || a.getString("allow_cash") == null ? "0.00" : a.getString("allow_cash");
        });
    }

    /** The tracking of a waybill: [time, text] pairs, newest first (Express by logistics_order). */
    static JSONArray tracking(ShopServer s, Request r) {
        String me = r.merchant().getString("merchant_id");
        String waybill = r.need("logistics_order");
        String company = r.p("logistics_company_id", "");
        JSONObject o = s.store().table("orders", "order_id").filter(x -> waybill.equals(x.getString("logistics_order"))
                && (company.isEmpty() || company.equals(x.getString("logistics_company_id")))
                && me.equals(x.getString("merchant_id"))).stream().findFirst().orElse(null);
        if (o == null) {
            throw new ApiError("暂无物流信息");
        }
        JSONArray out = new JSONArray();
        out.add(new JSONArray(java.util.Arrays.asList(String.valueOf(o.getString("delivery_date")), "卖家已发货，运单号 " + waybill)));
        if (o.getString("pay_time") != null) {
            out.add(new JSONArray(java.util.Arrays.asList(o.getString("pay_time"), "买家已付款")));
        }
        out.add(new JSONArray(java.util.Arrays.asList(String.valueOf(o.getString("create_time")), "订单已提交")));
        return out;
    }

    /** The page of a supplier's flagship store in the merchant's shop (shop: ShopManageActivity, FlagShopWebViewActivity). */
    private static String flagshipPage(ShopServer s, JSONObject sup, String store) {
        String page = "flagship-" + sup.getString("supplier_id") + "-" + (store == null ? "0" : store) + ".html";
        s.publish(page, StartApi.page(sup.getString("supplier_name") + "旗舰店", "",
                ImApi.supplier(s, sup.getString("supplier_id")).getString("supplier_logo")));
        return s.fileUrl(page);
    }

    private static List<JSONObject> gallery(Table photos, String owner) {
        List<JSONObject> pics = photos.where("owner_id", owner);
        pics.sort(Comparator.comparingInt(p -> p.getIntValue("sort_order")));
        return pics;
    }

    private static JSONObject ownPhoto(Table photos, Request r) {
        JSONObject p = photos.get(r.need("id"));
        if (p == null || !p.getString("owner_id").equals(r.merchant().getString("owner_id"))) {
            throw new ApiError("图片不存在");
        }
        return p;
    }

    private static JSONObject membership(Table members, JSONObject m, String supplierId) {
        for (JSONObject link : members.where("merchant_id", m.getString("merchant_id"))) {
            if (supplierId.equals(link.getString("supplier_id"))) {
                return link;
            }
        }
        throw new ApiError("您还不是该供应商的分销商");
    }
}
