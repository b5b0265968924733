/*
 * Stand-in for the shop server's cart API: the users' carts kept in memory (the demo user's first
 * rows from stubs/seed/orders.json), goods from the catalogue (BrowseApi), shown grouped by shop;
 * a guest's offline cart is grouped the same way.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import www.woon.com.cn.Const;

public class CartApi {

    /** userid → rows {id, pid, spec ("0" = none), quantity}, oldest first. */
    private static final Map<String, List<JSONObject>> carts = new HashMap<String, List<JSONObject>>();
    private static int nextId;

    public static void register() throws Exception {
        JSONObject seed = Server.seed("orders").getJSONObject("carts");
        for (Iterator<String> it = seed.keys(); it.hasNext(); ) {
            String uid = it.next();
            JSONArray rows = seed.getJSONArray(uid);
            for (int i = 0; i < rows.length(); i++) {
                JSONObject r = rows.getJSONObject(i);
                add(uid, r.getString("pid"), r.getString("spec"), r.getInt("quantity"));
            }
        }
        Server.on(CartApi::handle, Const.API_CART_NEW, Const.API_CART_ADD_NEW, Const.API_CART_ADD,
                Const.API_CART_MODIFY, Const.API_CART_DEL, Const.API_MERGE_CART, Const.API_OFF_LINE_SHOPPING_CART,
                Const.API_GOODS_CAR_NUM);
    }

    private static Object handle(String api, Server.Call c) throws Exception {
        String uid = c.get("userid");
        JSONObject r;
        switch (api.replace(Const.API_HOST, "")) {
        case Const.API_CART_NEW:
            return Server.ok(groups(rows(uid), c.get("type")));
        case Const.API_CART_ADD_NEW:
            JSONObject g = c.json.optJSONObject("goodsinfo");
            return g == null ? Server.fail(0, "缺少商品") : added(uid, g.optString("pid"), g.optString("spec_id"),
                    g.optString("buy_num"));
        case Const.API_CART_ADD:
            return added(c.get("uid"), c.get("pid"), "0", c.get("qty"));
        case Const.API_CART_MODIFY:
            r = row(rows(uid), c.get("cartid"));
            if (r == null || c.num("num", 0) < 1) {
                return Server.fail(0, "购物车中没有该商品");
            }
            r.put("quantity", c.num("num", 0));
            return Server.ok(new JSONObject());
        case Const.API_CART_DEL:
            for (List<JSONObject> rows : carts.values()) {
                if ((r = row(rows, c.get("id"))) != null) {
                    rows.remove(r);
                    return Server.ok(new JSONObject());
                }
            }
            return Server.fail(0, "购物车中没有该商品");
        case "/api/cart/merge":
            if (AccountApi.user(uid) == null) {
                return Server.fail("0000101", "请重新登录");
            }
            JSONArray list = c.json.optJSONArray("list");
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject o = list.getJSONObject(i);
                added(uid, o.optString("pid"), o.optString("spec"), o.optString("num"));
            }
            return Server.ok(new JSONObject());
        case "/api/cart/offline":
            List<JSONObject> rows = new ArrayList<JSONObject>();
            list = c.json.optJSONArray("list");
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject o = list.getJSONObject(i);
                rows.add(new JSONObject().put("id", "0").put("pid", o.optString("pid")).put("spec", o.optString("spec"))
                        .put("quantity", o.optInt("num")));
            }
            return Server.data(new JSONObject().put("list", groups(rows, c.get("type"))));
        default: // API_GOODS_CAR_NUM
            return Server.data(new JSONObject().put("content", String.valueOf(rows(uid).size())));
        }
    }

    private static JSONObject added(String uid, String pid, String spec, String num) throws Exception {
        int n;
        try {
            n = Integer.parseInt(num);
        } catch (NumberFormatException e) {
            n = 0;
        }
        if (AccountApi.user(uid) == null) {
            return Server.fail("0000101", "请重新登录");
        } else if (product(pid) == null || n < 1 || (!noSpec(spec) && spec(product(pid), spec) == null)) {
            return Server.fail(0, "商品不存在");
        }
        add(uid, pid, spec, n);
        return Server.ok(new JSONObject());
    }

    /** Adds n to the user's row of this goods and spec, or a new row. */
    private static void add(String uid, String pid, String spec, int n) throws Exception {
        spec = noSpec(spec) ? "0" : spec;
        for (JSONObject r : rows(uid)) {
            if (r.getString("pid").equals(pid) && r.getString("spec").equals(spec)) {
                r.put("quantity", r.getInt("quantity") + n);
                return;
            }
        }
        rows(uid).add(new JSONObject().put("id", String.valueOf(++nextId)).put("pid", pid).put("spec", spec)
                .put("quantity", n));
    }

    /** Takes the ordered row off the user's cart. */
    static void remove(String uid, String cartId) {
        rows(uid).remove(row(rows(uid), cartId));
    }

    private static List<JSONObject> rows(String uid) {
        List<JSONObject> rows = carts.get(uid);
        if (rows == null) {
            rows = new ArrayList<JSONObject>();
            carts.put(uid, rows);
        }
        return rows;
    }

    private static JSONObject row(List<JSONObject> rows, String id) {
        for (JSONObject r : rows) {
            if (r.optString("id").equals(id)) {
                return r;
            }
        }
        return null;
    }

    /** The rows of one type ("" = all) as shops {company, userid, pList}; unknown goods left out. */
    private static JSONArray groups(List<JSONObject> rows, String type) throws Exception {
        Map<String, JSONObject> shops = new LinkedHashMap<String, JSONObject>();
        for (JSONObject r : rows) {
            JSONObject p = product(r.getString("pid"));
            if (p == null || !type.isEmpty() && !type.equals(p.getString("producttype"))) {
                continue;
            }
            String seller = p.getString("uid");
            if (!shops.containsKey(seller)) {
                shops.put(seller, new JSONObject().put("company", company(p)).put("userid", seller)
                        .put("pList", new JSONArray()));
            }
            JSONObject spec = spec(p, r.getString("spec"));
            shops.get(seller).getJSONArray("pList").put(new JSONObject().put("id", r.getString("id"))
                    .put("pid", r.getString("pid")).put("spec", r.getString("spec")).put("price", price(p, spec))
                    .put("quantity", r.getInt("quantity")).put("photo", p.getJSONArray("photo").getString(0))
                    .put("title", p.getString("title")).put("spec_string", spec == null ? "" : spec.getString("name")));
        }
        return new JSONArray(shops.values());
    }

    /** A catalogue product, or a group-buy item in the same shape, or null. */
    static JSONObject product(String pid) throws Exception {
        JSONObject p = BrowseApi.product(pid);
        JSONObject t = p == null ? TuanApi.item(pid) : null;
        if (t != null) {
            p = new JSONObject().put("id", pid).put("uid", t.getString("uid")).put("title", t.getString("title"))
                    .put("price", t.getString("price")).put("photo", new JSONArray().put(t.getString("photo")))
                    .put("producttype", "0").put("logistics_type", "1").put("company", t.getJSONObject("company")
                    .getString("company"));
        }
        return p;
    }

    static boolean noSpec(String spec) {
        return spec == null || spec.isEmpty() || spec.equals("0") || spec.equals("null");
    }

    /** The product's spec with this id, or null. */
    static JSONObject spec(JSONObject p, String id) throws Exception {
        JSONArray specs = p.optJSONArray("spac_str");
        for (int i = 0; specs != null && i < specs.length(); i++) {
            if (specs.getJSONObject(i).getString("id").equals(id)) {
                return specs.getJSONObject(i);
            }
        }
        return null;
    }

    static String price(JSONObject p, JSONObject spec) throws Exception {
        return (spec == null ? p : spec).getString("price");
    }

    /** The seller's company name (a group-buy item carries its own). */
    static String company(JSONObject p) throws Exception {
        JSONObject s = BrowseApi.shop(p.getString("uid"));
        return s == null ? p.optString("company") : s.getString("company");
    }
}
