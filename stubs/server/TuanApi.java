/*
 * Stand-in for the shop server's group-buy (tuan) API: index, categories, search and item view;
 * the items, their sellers and comments come from stubs/seed/tuan.json, their view counts (人气) are kept in memory;
 * an item's sale began when the server started and ends after its days left.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import www.woon.com.cn.Const;

public class TuanApi {

    private static JSONObject seed;
    private static final Map<String, JSONObject> items = new LinkedHashMap<String, JSONObject>();
    /** child category id → top category id */
    private static final Map<String, String> parents = new LinkedHashMap<String, String>();

    public static void register() throws Exception {
        seed = Server.seed("tuan");
        JSONArray list = seed.getJSONArray("items");
        long now = System.currentTimeMillis() / 1000;
        for (int i = 0; i < list.length(); i++) {
            JSONObject t = list.getJSONObject(i);
            items.put(t.getString("id"), t.put("begintime", now).put("endtime", now + t.getInt("days") * 86400L));
        }
        list = seed.getJSONArray("categories");
        for (int i = 0; i < list.length(); i++) {
            JSONArray child = list.getJSONObject(i).getJSONArray("child");
            for (int k = 0; k < child.length(); k++) {
                parents.put(child.getJSONObject(k).getString("id"), list.getJSONObject(i).getString("id"));
            }
        }
        Server.on(TuanApi::handle, Const.API_TUAN_INDEX, Const.API_TUAN_CATEGORY, Const.API_TUAN_SEARCH,
                Const.API_TUAN_VIEW);
    }

    /** The group-buy item with this id as the view gives it, or null (for other areas: cart, orders). */
    public static JSONObject item(String id) throws Exception {
        JSONObject t = items.get(id);
        if (t == null) {
            return null;
        }
        return new JSONObject().put("id", id).put("uid", t.getString("uid")).put("ispay", t.getString("ispay"))
                .put("title", t.getString("title")).put("price", t.getString("tuan_price"))
                .put("tuan_price", t.getString("tuan_price")).put("market_price", t.getString("market_price"))
                .put("freight", t.getString("freight")).put("photo", img(id)).put("sales", t.getInt("sales"))
                .put("content", t.getString("content"))
                .put("company", new JSONObject().put("company", company(t)).put("uid", t.getString("uid")));
    }

    /** The item as the goods detail (API_USER_PRODETAIL) gives it: {pro, shop (its seller), likePro (none)}, or null. */
    static JSONObject detail(String id, String uid) throws Exception {
        JSONObject t = items.get(id);
        if (t == null) {
            return null;
        }
        JSONObject s = seed.getJSONObject("sellers").getJSONObject(t.getString("uid"));
        JSONObject pro = new JSONObject().put("id", id).put("uid", t.getString("uid")).put("title", t.getString("title"))
                .put("subtitle", "").put("price", t.getString("tuan_price")).put("market", t.getString("market_price"))
                .put("type", delivery(t)).put("scope", s.getString("scope"))
                .put("discount", "").put("begintime", t.getLong("begintime")).put("endtime", t.getLong("endtime"))
                .put("expand", BrowseApi.times(t)).put("photo", new JSONArray().put(img(id)))
                .put("state", "1".equals(t.getString("ispay")) ? 1 : 3).put("isCollect", ShopApi.isFavorite(uid, id, "2") ? 1 : 0)
                .put("contactmobile", s.getString("contactmobile")).put("content", "<p>" + t.getString("content") + "</p>")
                .put("producttype", "0").put("stock", t.getInt("stock")).put("spac_str", new JSONArray());
        JSONObject shop = new JSONObject().put("userid", t.getString("uid")).put("cover", img(t.getString("uid")))
                .put("shopname", s.getString("company")).put("totalPro", goodsOf(t.getString("uid")).size()).put("newTotalPro", 0)
                .put("isCollect", ShopApi.isFavorite(uid, t.getString("uid"), "1") ? 1 : 0)
                .put("capital", Double.parseDouble(s.getString("capital"))).put("level", s.getString("level"));
        return new JSONObject().put("pro", pro).put("shop", shop).put("likePro", new JSONArray());
    }

    /** The seller as a catalogue shop (userid, company, shopname, logo, groupname, contactmobile, level, capital, address, yingyeshijian), or null. */
    static JSONObject seller(String uid) throws Exception {
        JSONObject s = seed.getJSONObject("sellers").optJSONObject(uid);
        return s == null ? null : new JSONObject(s.toString()).put("userid", uid).put("shopname", s.getString("company"))
                .put("logo", img(uid));
    }

    /** The seller's items as a shop's products (id, title, price, sale, photo, logistics_type; none new). */
    static List<JSONObject> goodsOf(String uid) throws Exception {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject t : items.values()) {
            if (t.getString("uid").equals(uid)) {
                out.add(new JSONObject().put("id", t.getString("id")).put("title", t.getString("title"))
                        .put("price", t.getString("tuan_price")).put("sale", t.getInt("sales"))
                        .put("photo", new JSONArray().put(img(t.getString("id"))))
                        .put("logistics_type", delivery(t)));
            }
        }
        return out;
    }

    /** The group-buy item's comments from the seed, none for an unknown id (for API_PRODUCT_COMMENT). */
    static JSONArray comments(String id) {
        JSONObject t = items.get(id);
        return t == null ? new JSONArray() : BrowseApi.comments(t);
    }

    private static Object handle(String api, Server.Call c) throws Exception {
        List<JSONObject> found = new ArrayList<JSONObject>();
        switch (api) {
        case Const.API_TUAN_INDEX:
            // type 1 推荐, 2 最新, 3 热销
            String type = c.get("type");
            for (JSONObject t : items.values()) {
                if (!"1".equals(type) || t.getBoolean("rec")) {
                    found.add(t);
                }
            }
            sort(found, "2".equals(type) ? "days" : "3".equals(type) ? "sales" : "id", "3".equals(type));
            JSONArray cats = new JSONArray();
            for (int i = 0; i < seed.getJSONArray("categories").length(); i++) {
                JSONObject cat = seed.getJSONArray("categories").getJSONObject(i);
                cats.put(new JSONObject().put("id", cat.getString("id")).put("name", cat.getString("name"))
                        .put("src", cat.getString("src")));
            }
            return Server.ok(page(found, c).put("category", cats));
        case Const.API_TUAN_CATEGORY:
            JSONArray tree = new JSONArray();
            for (int i = 0; i < seed.getJSONArray("categories").length(); i++) {
                JSONObject cat = seed.getJSONArray("categories").getJSONObject(i);
                tree.put(new JSONObject().put("title", cat.getString("name")).put("child", cat.getJSONArray("child")));
            }
            return Server.ok(tree);
        case Const.API_TUAN_SEARCH:
            // c: category (top or child, "0" all); key: words in the title or shop ("0" none); b, m: unused ("0")
            String cat = c.get("c"), key = c.get("key").trim();
            for (JSONObject t : items.values()) {
                if (("0".equals(cat) || cat.equals(t.getString("cate")) || cat.equals(parents.get(t.getString("cate"))))
                        && ("0".equals(key) || (t.getString("title") + company(t)).contains(key))) {
                    found.add(t);
                }
            }
            // z: 1/2 price high/low, 6/5 人气 high/low, 3/4 sales high/low, 0 default
            int z = c.num("z", 0);
            sort(found, z == 1 || z == 2 ? "tuan_price" : z == 5 || z == 6 ? "hits" : z == 3 || z == 4 ? "sales" : "id",
                    z == 1 || z == 6 || z == 3);
            return Server.ok(page(found, c));
        default: // API_TUAN_VIEW
            JSONObject t = items.get(c.get("id"));
            if (t == null) {
                return Server.fail(0, "团购不存在");
            }
            t.put("hits", t.getInt("hits") + 1);
            return Server.ok(item(t.getString("id")));
        }
    }

    /** The placeholder image the server hands out for an item or a seller. */
    private static String img(String id) {
        return Server.host + "/img/tuan-" + id + ".png";
    }

    /** The item's delivery type as goods carry it: 1 包邮 where it has no freight, else 3 快递. */
    private static String delivery(JSONObject t) throws Exception {
        return Double.parseDouble(t.getString("freight")) == 0 ? "1" : "3";
    }

    private static String company(JSONObject t) throws Exception {
        return seed.getJSONObject("sellers").getJSONObject(t.getString("uid")).getString("company");
    }

    /** Sorts by a numeric field, ascending unless desc. */
    private static void sort(List<JSONObject> list, final String field, final boolean desc) {
        Collections.sort(list, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                int r = Double.compare(a.optDouble(field), b.optDouble(field));
                return desc ? -r : r;
            }
        });
    }

    /** {total (pages), list} of %page with %perpage items, each as the lists show it. */
    private static JSONObject page(List<JSONObject> found, Server.Call c) throws Exception {
        JSONArray all = new JSONArray();
        for (JSONObject t : found) {
            all.put(new JSONObject().put("id", t.getString("id")).put("title", t.getString("title"))
                    .put("company", company(t)).put("sales", t.getInt("sales")).put("tuan_price", t.getString("tuan_price"))
                    .put("cover", img(t.getString("id"))));
        }
        return Server.page(all, c.num("page", 1), Math.max(c.num("perpage", 10), 1));
    }
}
