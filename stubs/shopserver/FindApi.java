/*
 * Registers handlers on a ShopServer for stories and their comments, likes and tags, for each
 * user's tag history and product favourites, and for places; it also registers two counters, and
 * answers are built as JSON by the static helpers below. Every handler except the waybill branch
 * of Express first calls r.merchant(). The owner_id it returns then decides what is visible, whom
 * the caller follows and what they may delete. Listings are sorted by newestFirst and cut by
 * ShopServer.page. Each shown story is rebuilt by story(), which looks up its author, comments,
 * likes and linked products again on every call and publishes an HTML page for it.
 */
package shopserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import standin.Places;

/**
 * Stand-in for the shop server's endpoints of the find screens: stories (the friend
 * tab's feed, detail, comments, likes, posting with photos, tags and a place, reprinting onto my
 * goods), the stories and goods of a person's home page, favourite goods, and places around a
 * point (from stubs/places.json through standin.Places). Other people (merchants) and their stories
 * come from seed-find.json. Follows are MineApi's table "follow" (owner_id follows follow_user_id).
 */
public class FindApi {

    public static void register(ShopServer s) {
        Table stories = s.store().table("story");
        Table comments = s.store().table("story_comment");
        Table likes = s.store().table("story_favorite");
        Table tags = s.store().table("story_tag", "tag_id");
        Table tagHistory = s.store().table("story_tag_history");
        Table goodsLikes = s.store().table("product_favorite");
        s.store().table("story_report_reason");
        s.publish("story-share.png", StartApi.PNG);

        s.counter("story_total", (m, r) -> stories.where("owner_id", m.getString("owner_id")).size());
        // storyGetat: "1" when a comment names me (comment_at_user_id) after lastTime (seconds)
        s.counter("story_at", (m, r) -> {
            String since = ShopServer.time(Long.parseLong(r.p("lastTime", "0")) * 1000);
            return comments.filter(c -> m.getString("owner_id").equals(c.getString("comment_at_user_id"))
                    && String.valueOf(c.getString("add_time")).compareTo(since) >= 0).isEmpty() ? 0 : 1;
        });

        // the feed: 关注 (topic_type 1: people I follow and me) or 全部 (3); search by text, tag or name
        s.api("Topiclist", r -> {
            String me = r.merchant().getString("owner_id");
            Set<String> followed = following(s, me);
            followed.add(me);
            String type = r.p("topic_type", "3");
            String search = r.p("search", "").trim();
            List<JSONObject> rows = stories.filter(st -> visible(st, me)
                    && (!"1".equals(type) || followed.contains(st.getString("owner_id")))
                    && (search.isEmpty() || matches(s, st, search)));
            return pageOf(s, newestFirst(rows), r.intp("pageIndex", 1), r.intp("pageNumber", 20), me);
        });
        s.api("TopicDetail", r -> {
            String me = r.merchant().getString("owner_id");
            JSONObject st = stories.get(r.need("story_id"));
            if (st == null || !visible(st, me)) {
                throw new ApiError("该动态已被删除");
            }
            return story(s, st, me);
        });
        s.api("storycommentget", r -> {
            r.merchant();
            List<JSONObject> rows = newestFirst(comments.filter(c -> r.need("story_id").equals(c.getString("story_id"))
                    && !"2".equals(c.getString("type"))));
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject c : ShopServer.page(rows, r.intp("pageIndex", 1), r.intp("pageNumber", 20))) {
                out.add(comment(s, c));
            }
            return ShopServer.obj("total", String.valueOf(rows.size()), "data", out);
        });
        s.api("storyfavoriteget", r -> {
            r.merchant();
            List<JSONObject> rows = newestFirst(likes.where("story_id", r.need("story_id")));
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject l : ShopServer.page(rows, r.intp("pageIndex", 1), r.intp("pageNumber", 20))) {
                out.add(like(s, l));
            }
            return ShopServer.obj("total", String.valueOf(rows.size()), "data", out);
        });
        // a comment (type 0), a reply (1, to comment_at_user_id), or a report with its reason (2)
        s.api("Storycommentadd", r -> {
            String me = r.merchant().getString("owner_id");
            JSONObject st = stories.get(r.need("story_id"));
            if (st == null) {
                throw new ApiError("该动态已被删除");
            }
            String type = r.p("type", "0");
            String text = r.p("comment", "").trim();
            if (text.isEmpty() && !"2".equals(type)) {
                throw new ApiError("评论内容不能为空");
            }
            JSONObject c = comments.insert(ShopServer.obj("story_id", st.getString("id"), "user_id", me, "comment", text,
                    "type", type, "comment_id", r.p("comment_id", ""),
                    "comment_at_user_id", "1".equals(type) ? r.p("comment_at_user_id", "") : "", "add_time", ShopServer.now()));
            return ShopServer.obj("id", c.getString("id"));
        });
        s.api("Delstorycomment", r -> {
            String me = r.merchant().getString("owner_id");
            JSONObject c = comments.get(r.need("id"));
            if (c == null) {
                throw new ApiError("该评论已被删除");
            }
            JSONObject st = stories.get(c.getString("story_id"));
            if (!me.equals(c.getString("user_id")) && (st == null || !me.equals(st.getString("owner_id")))) {
                throw new ApiError("只能删除自己的评论");
            }
            comments.remove(c.getString("id"));
            return null;
        });
        s.api("addFavorite", r -> {
            String me = r.merchant().getString("owner_id");
            JSONObject st = stories.get(r.need("id"));
            if (st == null) {
                throw new ApiError("该动态已被删除");
            }
            if (likes.filter(l -> l.getString("story_id").equals(st.getString("id")) && me.equals(l.getString("user_id"))).isEmpty()) {
                likes.insert(ShopServer.obj("story_id", st.getString("id"), "user_id", me, "add_time", ShopServer.now()));
            }
            return null;
        });
        s.api("delFavorite", r -> {
            String me = r.merchant().getString("owner_id");
            String id = r.need("id");
            likes.removeIf(l -> id.equals(l.getString("story_id")) && me.equals(l.getString("user_id")));
            return null;
        });
        s.api("DeleteTopic", r -> deleteStory(stories, r, r.need("id")));
        s.api("storyDel", r -> deleteStory(stories, r, r.need("id")));
        s.api("storyreportget", r -> {
            r.merchant();
            JSONArray reasons = new JSONArray();
            for (JSONObject row : s.store().table("story_report_reason").all()) {
                reasons.add(row.getString("reason"));
            }
            return reasons;
        });

        // posting: the form of AddStoryActivity with its photos in the field "files"
        s.api("storyadd", r -> {
            JSONObject m = r.merchant();
            String me = m.getString("owner_id");
            String message = r.p("message", "").trim();
            List<String> productIds = ids(r.p("product_ids", ""));
            List<String> urls = r.saveFiles("files");
            if (message.isEmpty() && productIds.isEmpty() && urls.isEmpty()) {
                throw new ApiError("发布信息不完整");
            }
            if (message.length() > 2000) {
                throw new ApiError("字数已超出限制");
            }
            if (urls.size() > 9) {
                throw new ApiError("最多上传9张");
            }
            JSONArray pics = new JSONArray();
            for (String u : urls) {
                pics.add(ShopServer.obj("id", s.store().newId(), "img", u, "img_thumb", u));
            }
            JSONArray storyTags = new JSONArray();
            for (String t : ids(r.p("tag_list", ""))) {
                JSONObject tag = tags.get(t);
                if (tag == null) {
                    tag = tag(tags, t);
                }
                tag.put("uses", tag.getIntValue("uses") + 1);
                used(tagHistory, me, tag.getString("tag_id"));
                storyTags.add(ShopServer.obj("tag_id", tag.getString("tag_id"), "tag_name", tag.getString("tag_name")));
            }
            JSONObject st = stories.insert(ShopServer.obj("owner_id", me, "merchant_id", m.getString("merchant_id"),
                    "message", message, "location", r.p("location", ""), "pic", pics, "tag", storyTags,
                    "product_ids", new JSONArray(new ArrayList<Object>(productIds)), "is_private", r.p("is_private", "0"),
                    "at_user_ids", new JSONArray(new ArrayList<Object>(ids(r.p("at_user_ids", "")))),
                    "reprint_owner_id", "0", "add_time", ShopServer.now()));
            return ShopServer.obj("id", st.getString("id"));
        });

        // tags: my recent ones, the most used, a new one, forgetting mine
        s.api("storyhistorytagget", r -> {
            String me = r.merchant().getString("owner_id");
            List<JSONObject> rows = newestFirst(tagHistory.where("owner_id", me));
            JSONArray out = new JSONArray();
            for (JSONObject h : rows.subList(0, Math.min(rows.size(), r.intp("num", 5)))) {
                JSONObject tag = tags.get(h.getString("tag_id"));
                out.add(ShopServer.obj("tag_id", tag.getString("tag_id"), "tag_name", tag.getString("tag_name")));
            }
            return out;
        });
        s.api("storyhottagget", r -> {
            r.merchant();
            List<JSONObject> rows = new ArrayList<>(tags.all());
            rows.sort(Comparator.comparingInt((JSONObject t) -> t.getIntValue("uses")).reversed());
            JSONArray out = new JSONArray();
            for (JSONObject t : ShopServer.page(rows, r.intp("pageIndex", 1), r.intp("num", 5))) {
                out.add(ShopServer.obj("tag_id", t.getString("tag_id"), "tag_name", t.getString("tag_name")));
            }
            return out;
        });
        s.api("storytagadd", r -> {
            String me = r.merchant().getString("owner_id");
            String name = r.need("data").trim();
            if (name.length() > 9) {
                throw new ApiError("标签最长9个字");
            }
            JSONObject tag = tags.find("tag_name", name);
            if (tag == null) {
                tag = tag(tags, name);
            }
            used(tagHistory, me, tag.getString("tag_id"));
            return ShopServer.obj("id", tag.getString("tag_id"), "tag_name", tag.getString("tag_name"));
        });
        s.api("storyhistorytagdel", r -> {
            String me = r.merchant().getString("owner_id");
            tagHistory.removeIf(h -> me.equals(h.getString("owner_id")));
            return null;
        });

        // places: around "lat,lng" (within 3 km, with the city of the nearest), by keyword in a city
        s.api("getLocalList", r -> {
            r.merchant();
            String[] at = r.need("localtion").split(",");
            double lat, lng;
            try {
                lat = Double.parseDouble(at[0].trim());
                lng = Double.parseDouble(at[1].trim());
            } catch (RuntimeException e) {
                throw new ApiError("获取地理位置失败!");
            }
            JSONArray list = new JSONArray();
            for (Places.Place p : Places.near(lat, lng, 3000)) {
                list.add(ShopServer.obj("name", p.name, "addr", p.address));
            }
            Places.Place nearest = Places.nearest(lat, lng);
            return ShopServer.obj("city", nearest == null ? "" : nearest.city, "list", list);
        });
        s.api("getLocalQuery", r -> {
            r.merchant();
            JSONArray out = new JSONArray();
            for (Places.Place p : Places.search(r.p("city", ""), r.need("local").trim(), 20)) {
                out.add(ShopServer.obj("name", p.name, "city", p.city, "addr", p.address));
            }
            return out;
        });

        // stories of a product: mine (type 1) or other people's (2); reprinting one onto my goods
        s.api("getStoryOfproduct", r -> {
            String me = r.merchant().getString("owner_id");
            String product = r.need("product_id");
            boolean mine = r.intp("type", 1) == 1;
            List<JSONObject> rows = stories.filter(st -> visible(st, me) && me.equals(st.getString("owner_id")) == mine
                    && products(st).contains(product));
            return pageOf(s, newestFirst(rows), r.intp("page", 1), r.intp("page_num", 20), me);
        });
        s.api("storyReprint", r -> {
            JSONObject m = r.merchant();
            String me = m.getString("owner_id");
            JSONObject st = stories.get(r.need("id"));
            if (st == null) {
                throw new ApiError("该动态已被删除");
            }
            List<String> productIds = ids(r.p("product_id", ""));
            if (productIds.isEmpty()) {
                throw new ApiError("请先关联商品");
            }
            String origin = "0".equals(st.getString("reprint_owner_id")) ? st.getString("owner_id") : st.getString("reprint_owner_id");
            JSONObject copy = stories.find("reprint_of", st.getString("id"));
            if (copy == null || !me.equals(copy.getString("owner_id"))) {
                copy = (JSONObject) st.clone();
                copy.remove("id");
                copy.put("owner_id", me);
                copy.put("merchant_id", m.getString("merchant_id"));
                copy.put("reprint_owner_id", origin);
                copy.put("reprint_of", st.getString("id"));
                copy.put("product_ids", new JSONArray());
                copy.put("add_time", ShopServer.now());
                stories.insert(copy);
            }
            JSONArray linked = copy.getJSONArray("product_ids");
            for (String p : productIds) {
                if (!linked.contains(p)) {
                    linked.add(p);
                }
            }
            return ShopServer.obj("id", copy.getString("id"));
        });
        s.api("storyCancelCarry", r -> {
            String me = r.merchant().getString("owner_id");
            JSONObject st = stories.get(r.need("id"));
            if (st == null || !me.equals(st.getString("owner_id"))) {
                throw new ApiError("该动态已被删除");
            }
            JSONArray linked = st.getJSONArray("product_ids");
            linked.remove(r.need("product_id"));
            if (linked.isEmpty() && !"0".equals(st.getString("reprint_owner_id"))) {
                stories.remove(st.getString("id"));
            }
            return null;
        });

        // a person's home page: stories (user_id = the person's owner_id; empty = me) and shop goods
        s.api("storymystory", r -> {
            JSONObject m = r.merchant();
            String me = m.getString("owner_id");
            String who = owner(s, r.p("user_id", ""), me);
            String search = r.p("search", "").trim();
            List<JSONObject> rows = newestFirst(stories.filter(st -> who.equals(st.getString("owner_id")) && visible(st, me)
                    && (search.isEmpty() || matches(s, st, search))));
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject st : ShopServer.page(rows, r.intp("pageIndex", 1), r.intp("pageNumber", 20))) {
                out.add(story(s, st, me));
            }
            return ShopServer.obj("total", String.valueOf(rows.size()), "data", out);
        });
        s.api("storymyproduct", r -> {
            String me = r.merchant().getString("owner_id");
            JSONObject shop = s.store().table("merchant").find("owner_id", owner(s, r.p("user_id", ""), me));
            List<JSONObject> out = new ArrayList<>();
            if (shop != null) {
                for (JSONObject p : s.store().table("product", "product_id").filter(p -> shop.getString("merchant_id").equals(p.getString("merchant_id"))
                        && !"0".equals(p.getString("status")))) {
                    out.add(product(s, goodsLikes, p, me));
                }
            }
            return ShopServer.obj("total", String.valueOf(out.size()), "data", out);
        });
        s.api("myFavoriteGoods", r -> {
            String me = r.merchant().getString("owner_id");
            Table products = s.store().table("product", "product_id");
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject f : newestFirst(goodsLikes.where("owner_id", me))) {
                JSONObject p = products.get(f.getString("product_id"));
                if (p != null) {
                    out.add(product(s, goodsLikes, p, me));
                }
            }
            return ShopServer.obj("total", String.valueOf(out.size()), "data", ShopServer.page(out, r.intp("page", 1), r.intp("page_num", 20)));
        });
        // type = the state the user sees: "1" (favourite) takes it away, "0" adds it
        s.api("productfavoriteedit", r -> {
            String me = r.merchant().getString("owner_id");
            String product = r.need("product_id");
            if (s.store().table("product", "product_id").get(product) == null) {
                throw new ApiError("该商品已下架");
            }
            goodsLikes.removeIf(f -> me.equals(f.getString("owner_id")) && product.equals(f.getString("product_id")));
            if (!"1".equals(r.need("type"))) {
                goodsLikes.insert(ShopServer.obj("owner_id", me, "product_id", product,
                        "product_merchant_id", r.p("product_merchant_id", ""), "add_time", ShopServer.now()));
            }
            return null;
        });
        s.api("myFavoriteStory", r -> {
            String me = r.merchant().getString("owner_id");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject l : newestFirst(likes.where("user_id", me))) {
                JSONObject st = stories.get(l.getString("story_id"));
                if (st != null && visible(st, me)) {
                    rows.add(st);
                }
            }
            return pageOf(s, rows, r.intp("page", 1), r.intp("page_num", 20), me);
        });
        // web views: an order's tracking page (WebViewActivity), the wish list to share (JavaScriptinterface);
        // the script WebViewHomePageActivity adds to its pages is MineApi's /resource/js/androidgetinfo.js
        s.api("Express", r -> {
            if (r.p("order_sn") == null && r.p("logistics_order") != null) {
                return TopApi.tracking(s, r); // ExpressDetailActvity's form: by waybill
            }
            r.merchant();
            JSONObject o = s.store().table("orders", "order_id").find("order_sn", r.need("order_sn"));
            if (o == null || o.getString("logistics_order") == null || o.getString("logistics_order").isEmpty()) {
                throw new ApiError("该订单暂无物流信息");
            }
            String page = "express-" + o.getString("order_sn").replaceAll("[^A-Za-z0-9]", "_") + ".html";
            s.publish(page, ("<html><head><meta charset=\"utf-8\"><title>物流跟踪</title></head><body><p>运单号 "
                    + o.getString("logistics_order") + "</p><p>" + o.getString("delivery_date") + " 卖家已发货</p></body></html>")
                    .getBytes(StandardCharsets.UTF_8));
            return ShopServer.obj("url", s.fileUrl(page));
        });
        s.api("shareWish", r -> {
            JSONObject m = r.merchant();
            String page = "wish-" + m.getString("merchant_id") + ".html";
            s.publish(page, ("<html><head><meta charset=\"utf-8\"><title>" + m.getString("merchant_name")
                    + "的心愿清单</title></head><body><h3>" + m.getString("merchant_name") + "的心愿清单</h3></body></html>")
                    .getBytes(StandardCharsets.UTF_8));
            return ShopServer.obj("title", m.getString("merchant_name") + "的心愿清单", "url", s.fileUrl(page),
                    "img", m.getString("shop_logo") == null ? "" : m.getString("shop_logo"));
        });
    }

    private static Object deleteStory(Table stories, Request r, String id) {
        String me = r.merchant().getString("owner_id");
        JSONObject st = stories.get(id);
        if (st == null) {
            throw new ApiError("该动态已被删除");
        }
        if (!me.equals(st.getString("owner_id"))) {
            throw new ApiError("只能删除自己的动态");
        }
        stories.remove(id);
        return null;
    }

    /** A private story shows to its author alone. */
    static boolean visible(JSONObject st, String viewer) {
        return !"1".equals(st.getString("is_private")) || viewer.equals(st.getString("owner_id"));
    }

    static Set<String> following(ShopServer s, String owner) {
        Set<String> out = new HashSet<>();
        for (JSONObject f : s.store().table("follow").where("owner_id", owner)) {
            out.add(f.getString("follow_user_id"));
        }
        return out;
    }

    private static boolean matches(ShopServer s, JSONObject st, String text) {
        if (st.getString("message").contains(text) || person(s, st.getString("owner_id")).getString("nick").contains(text)) {
            return true;
        }
        for (Object t : st.getJSONArray("tag")) {
            if (((JSONObject) t).getString("tag_name").contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** Rows by add_time, then id, newest first. */
    static List<JSONObject> newestFirst(List<JSONObject> rows) {
        List<JSONObject> out = new ArrayList<>(rows);
        out.sort(Comparator.comparing((JSONObject o) -> o.getString("add_time"))
                .thenComparingLong(o -> Long.parseLong(o.getString("id"))).reversed());
        return out;
    }

    private static JSONObject pageOf(ShopServer s, List<JSONObject> rows, int page, int size, String viewer) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject st : ShopServer.page(rows, page, size)) {
            out.add(story(s, st, viewer));
        }
        return ShopServer.obj("total", String.valueOf(rows.size()), "data", out);
    }

    static List<String> ids(String list) {
        List<String> out = new ArrayList<>();
        for (String id : list.split(",")) {
            if (!id.trim().isEmpty() && !out.contains(id.trim())) {
                out.add(id.trim());
            }
        }
        return out;
    }

    static List<String> products(JSONObject st) {
        return st.getJSONArray("product_ids").toJavaList(String.class);
    }

    private static JSONObject tag(Table tags, String name) {
        return tags.insert(ShopServer.obj("tag_name", name, "uses", 0));
    }

    private static void used(Table history, String owner, String tagId) {
        history.removeIf(h -> owner.equals(h.getString("owner_id")) && tagId.equals(h.getString("tag_id")));
        history.insert(ShopServer.obj("owner_id", owner, "tag_id", tagId, "add_time", ShopServer.now()));
    }

    /** user_id of a home page: a person's owner_id, a merchant's user_id, or empty for me. */
    private static String owner(ShopServer s, String userId, String me) {
        if (userId.isEmpty()) {
            return me;
        }
        JSONObject m = s.store().table("merchant").find("user_id", userId);
        return m != null && s.store().table("merchant").find("owner_id", userId) == null ? m.getString("owner_id") : userId;
    }

    /** A person by owner_id: a merchant of the app (seed-find.json adds other people's). */
    static JSONObject person(ShopServer s, String ownerId) {
        JSONObject m = s.store().table("merchant").find("owner_id", ownerId);
        if (m == null) {
            return ShopServer.obj("owner_id", ownerId, "user_id", ownerId, "nick", "", "photo", "", "motto", "");
        }
        String nick = m.getString("nick");
        return ShopServer.obj("owner_id", ownerId, "user_id", ownerId,
                "nick", nick == null || nick.isEmpty() ? m.getString("merchant_name") : nick,
                "photo", m.getString("portrait") == null ? "" : m.getString("portrait"),
                "motto", m.getString("signature") == null ? "" : m.getString("signature"));
    }

    /** A story as the feed and the detail read it (FriendBean, HpStoryBean). */
    static JSONObject story(ShopServer s, JSONObject st, String viewer) {
        String id = st.getString("id");
        JSONObject author = person(s, st.getString("owner_id"));
        List<JSONObject> commentRows = newestFirst(s.store().table("story_comment").filter(c -> id.equals(c.getString("story_id"))
                && !"2".equals(c.getString("type"))));
        JSONArray commentList = new JSONArray();
        for (JSONObject c : commentRows) {
            commentList.add(comment(s, c));
        }
        List<JSONObject> likeRows = newestFirst(s.store().table("story_favorite").where("story_id", id));
        JSONArray likeList = new JSONArray();
        boolean liked = false;
        for (JSONObject l : likeRows) {
            likeList.add(like(s, l));
            liked |= viewer.equals(l.getString("user_id"));
        }
        JSONArray goods = new JSONArray();
        Table products = s.store().table("product", "product_id");
        for (String p : products(st)) {
            JSONObject row = products.get(p);
            if (row != null) {
                goods.add(ShopServer.obj("product_name", first(row, "name", "product_name"),
                        "product_img", first(row, "spic", "product_img"), "product_price", first(row, "selling_price", "price"),
                        "product_url", productUrl(s, row), "merchant_id", row.getString("merchant_id")));
            }
        }
        String reprint = st.getString("reprint_owner_id");
        JSONObject origin = "0".equals(reprint) ? null : person(s, reprint);
        String page = "story-" + id + ".html";
        s.publish(page, ("<html><head><meta charset=\"utf-8\"><title>" + author.getString("nick") + "的动态</title></head><body><p>"
                + st.getString("message") + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
        JSONArray pics = st.getJSONArray("pic");
        JSONObject v = ShopServer.obj("id", id, "owner_id", st.getString("owner_id"), "nick", author.getString("nick"),
                "photo", author.getString("photo"), "message", st.getString("message"), "location", st.getString("location"),
                "add_time", st.getString("add_time"), "pic", pics, "tag", st.getJSONArray("tag"), "product_list", goods,
                "comment_list", commentList, "comment_total", String.valueOf(commentList.size()),
                "favorite_list", likeList, "favorite_total", String.valueOf(likeList.size()), "is_favorite", liked ? "1" : "0",
                "is_follow", following(s, viewer).contains(st.getString("owner_id")) ? "1" : "0",
                "share_total", String.valueOf(st.getIntValue("share_total")), "reprint_owner_id", reprint == null ? "0" : reprint,
                "reprint_name", origin == null ? "" : origin.getString("nick"), "reprint_photo", origin == null ? "" : origin.getString("photo"),
                "url", s.fileUrl(page));
        v.put("share_info", ShopServer.obj("title", author.getString("nick") + "的动态", "content", st.getString("message"),
                "logo", !pics.isEmpty() ? pics.getJSONObject(0).getString("img")
                : !author.getString("photo").isEmpty() ? author.getString("photo") : s.fileUrl("story-share.png")));
        return v;
    }

    /** A comment (ReplyBean): the author's nick under both names the screens read. */
    static JSONObject comment(ShopServer s, JSONObject c) {
        JSONObject who = person(s, c.getString("user_id"));
        String at = c.getString("comment_at_user_id");
        return ShopServer.obj("id", c.getString("id"), "story_id", c.getString("story_id"), "user_id", c.getString("user_id"),
                "user_nick", who.getString("nick"), "comment_nick", who.getString("nick"), "user_photo", who.getString("photo"),
                "comment_photo", who.getString("photo"), "comment", c.getString("comment"), "type", c.getString("type"),
                "comment_id", c.getString("comment_id"), "comment_at_user_id", at,
                "comment_at_nick", at == null || at.isEmpty() ? "" : person(s, at).getString("nick"), "add_time", c.getString("add_time"));
    }

    /** A like (FavoriteBean). */
    static JSONObject like(ShopServer s, JSONObject l) {
        JSONObject who = person(s, l.getString("user_id"));
        return ShopServer.obj("user_id", l.getString("user_id"), "user_nick", who.getString("nick"),
                "user_photo", who.getString("photo"), "photo", who.getString("photo"), "add_time", l.getString("add_time"));
    }

    /** A product of a shop as the home page and favourites read it (HpProductBean). */
    private static JSONObject product(ShopServer s, Table goodsLikes, JSONObject p, String viewer) {
        String id = p.getString("product_id");
        List<JSONObject> fans = goodsLikes.where("product_id", id);
        boolean mine = fans.stream().anyMatch(f -> viewer.equals(f.getString("owner_id")));
        return ShopServer.obj("product_id", id, "merchant_id", p.getString("merchant_id"),
                "product_name", first(p, "name", "product_name"), "product_img", ShopApi.view(s, p).getString("spic"),
                "product_price", first(p, "selling_price", "price"), "product_url", productUrl(s, p),
                "usable_qty", first(p, "usable_qty", "stock"), "favorite_total", String.valueOf(fans.size()), "is_favorite", mine ? "1" : "0");
    }

    private static String productUrl(ShopServer s, JSONObject p) {
        String url = first(p, "product_url", "url");
        if (!url.isEmpty()) {
            return url;
        }
        String page = "product-" + p.getString("product_id") + ".html";
        s.publish(page, ("<html><head><meta charset=\"utf-8\"><title>" + first(p, "name", "product_name") + "</title></head><body><h3>"
                + first(p, "name", "product_name") + "</h3><p>¥" + first(p, "selling_price", "price") + "</p></body></html>")
                .getBytes(StandardCharsets.UTF_8));
        return s.fileUrl(page);
    }

    private static String first(JSONObject row, String... keys) {
        for (String k : keys) {
            String v = row.getString(k);
            if (v != null && !v.isEmpty()) {
                return v;
            }
        }
        return "";
    }
}
