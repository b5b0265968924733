/*
 * Stand-in for the shop server's browsing API (home pages, categories, search, product lists,
 * product detail and comments); the catalogue comes from stubs/seed/catalog.json.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import www.woon.com.cn.Const;

/**
 * Serves a read-only catalogue loaded from the catalog seed: products, shops and a category tree
 * indexed into maps. Nothing here changes that data, and favourites and group-buy items are taken
 * from ShopApi and TuanApi.
 */
public class BrowseApi {

    static JSONObject catalog;
    static final Map<String, JSONObject> products = new LinkedHashMap<String, JSONObject>();
    static final Map<String, JSONObject> shops = new LinkedHashMap<String, JSONObject>();
    /** Category id → node, and → parent id. */
    static final Map<String, JSONObject> cats = new HashMap<String, JSONObject>();
    static final Map<String, String> parents = new HashMap<String, String>();

    public static void register() throws Exception {
        load();
        Server.on(BrowseApi::handle, Const.API_HOME, Const.API_NEW_HOME, Const.API_SORT, Const.API_CATEGORY,
                Const.API_USER_CATELISTONE, Const.API_USER_CATELISTSOME, Const.API_SEARCH, Const.API_SEARCH_HOT,
                Const.API_SEARCH_GOODS, Const.API_SEARCH_STYLE_LIST, Const.API_USER_SHOPRESULT, Const.API_SEACH_SHOP,
                Const.API_PRODUCT, Const.API_PRODUCT_INFOR, Const.API_PRODUCT_COMMENT, Const.API_USER_PRODETAIL);
    }

    static void load() throws Exception {
        // Because of this guard the seed is read only once. Other APIs can therefore call product
        // or shop before register has run.
        if (catalog != null) {
            return;
        }
        catalog = Server.seed("catalog");
        JSONArray list = catalog.getJSONArray("products");
        for (int i = 0; i < list.length(); i++) {
            products.put(list.getJSONObject(i).getString("id"), list.getJSONObject(i));
        }
        list = catalog.getJSONArray("shops");
        for (int i = 0; i < list.length(); i++) {
            shops.put(list.getJSONObject(i).getString("userid"), list.getJSONObject(i));
        }
        index(catalog.getJSONArray("categories"), null);
    }

    private static void index(JSONArray nodes, String parent) throws Exception {
        for (int i = 0; i < nodes.length(); i++) {
            JSONObject n = nodes.getJSONObject(i);
            cats.put(n.getString("id"), n);
            parents.put(n.getString("id"), parent);
            if (n.has("son")) {
                index(n.getJSONArray("son"), n.getString("id"));
            }
        }
    }

    /** The seed product (id, title, price, uid, producttype, spac_str [{id,name,price,stock}], logistics_type, logisticsarray…), or null. */
    public static JSONObject product(String id) {
        try {
            load();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return products.get(id);
    }

    /** The seed shop (userid, company, shopname, logo, templates {key: name}, scope…), or null. */
    public static JSONObject shop(String userid) {
        product("");
        return shops.get(userid);
    }

    static String cover(JSONObject p) throws Exception {
        return p.getJSONArray("photo").getString(0);
    }

    static double num(JSONObject o, String key) {
        return Double.parseDouble(o.opt(key).toString());
    }

    /** A product as list rows show it (the keys the various lists read). */
    static JSONObject brief(JSONObject p) throws Exception {
        return new JSONObject().put("id", p.getString("id")).put("title", p.getString("title"))
                .put("price", p.getString("price")).put("sale", p.getInt("sale")).put("cover", cover(p))
                .put("first_photo", cover(p)).put("photo", cover(p)).put("type", p.getString("logistics_type"));
    }

    /** The shop's products. */
    static List<JSONObject> goodsOf(String uid) throws Exception {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject p : products.values()) {
            if (p.getString("uid").equals(uid)) {
                out.add(p);
            }
        }
        return out;
    }

    /** One page of product briefs: {total (page count), list}. */
    static JSONObject page(List<JSONObject> all, int p, int size) throws Exception {
        JSONArray a = new JSONArray();
        for (JSONObject o : all) {
            a.put(brief(o));
        }
        return Server.page(a, p, size);
    }

    /** The category and every category below it. */
    static Set<String> under(String id) throws Exception {
        Set<String> out = new TreeSet<String>();
        out.add(id);
        JSONObject n = cats.get(id);
        if (n != null && n.has("son")) {
            JSONArray son = n.getJSONArray("son");
            for (int i = 0; i < son.length(); i++) {
                out.addAll(under(son.getJSONObject(i).getString("id")));
            }
        }
        return out;
    }

    static JSONObject flat(JSONObject n) throws Exception {
        return new JSONObject().put("id", n.getString("id")).put("name", n.getString("name"))
                .put("photo", n.getString("photo")).put("src", n.getString("photo"));
    }

    /** The children of a category (the top level for null), without their own children. */
    static JSONArray children(String id) throws Exception {
        JSONArray nodes = id == null ? catalog.getJSONArray("categories")
                : cats.containsKey(id) ? cats.get(id).optJSONArray("son") : null;
        JSONArray out = new JSONArray();
        for (int i = 0; nodes != null && i < nodes.length(); i++) {
            out.put(flat(nodes.getJSONObject(i)));
        }
        return out;
    }

    /** Title, subtitle or category name holds the keyword ("" matches all). */
    static boolean matches(JSONObject p, String key) throws Exception {
        return p.getString("title").contains(key) || p.getString("subtitle").contains(key)
                || cats.get(p.getString("cat")).getString("name").contains(key);
    }

    /** Shop name, company or address holds the keyword. */
    static boolean shopMatches(JSONObject s, String key) throws Exception {
        return s.getString("shopname").contains(key) || s.getString("company").contains(key)
                || s.getString("address").contains(key);
    }

    static void sort(List<JSONObject> list, final String key, final boolean desc) {
        Collections.sort(list, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                int r = Double.compare(num(a, key), num(b, key));
                return desc ? -r : r;
            }
        });
    }

    private static Object handle(String api, Server.Call c) throws Exception {
        List<JSONObject> list = new ArrayList<JSONObject>();
        JSONArray out = new JSONArray();
        switch (api.replace(Const.API_HOST, "")) {
        case Const.API_HOME:
            JSONArray rec = catalog.getJSONArray("recommend");
            for (int i = 0; i < rec.length(); i++) {
                JSONObject r = rec.getJSONObject(i);
                boolean cat = "1".equals(r.getString("type"));
                out.put(new JSONObject(r.toString()).put("name", cat ? cats.get(r.getString("id")).getString("name")
                        : products.get(r.getString("id")).getString("title"))
                        .put("img", cat ? cats.get(r.getString("id")).getString("photo") : cover(products.get(r.getString("id")))));
            }
            JSONArray pto = new JSONArray();
            JSONArray ids = catalog.getJSONArray("ptolist");
            for (int i = 0; i < ids.length(); i++) {
                String id = ids.getString(i);
                JSONObject p = products.get(id);
                pto.put(new JSONObject().put("id", id).put("title", p.getString("title")).put("first_photo", cover(p)));
            }
            list.addAll(shops.values());
            sort(list, "level", true);
            JSONArray company = new JSONArray();
            for (JSONObject s : list) {
                company.put(new JSONObject().put("userid", s.getString("userid")).put("company", s.getString("shopname"))
                        .put("first_photo", s.getString("logo")));
            }
            return Server.ok(new JSONObject().put("slides", catalog.getJSONArray("banner")).put("banner", catalog.getJSONArray("banner"))
                    .put("recommend", out).put("ptolist", pto).put("company", company).put("category", children(null)));
        case Const.API_NEW_HOME:
            JSONArray msg = catalog.getJSONArray("message");
            for (int i = 0; i < msg.length(); i++) {
                out.put(new JSONObject().put("title", msg.get(i)));
            }
            JSONArray content = new JSONArray();
            JSONArray themes = catalog.getJSONArray("themes");
            for (int i = 0; i < themes.length(); i++) {
                JSONObject t = themes.getJSONObject(i);
                JSONArray kids = new JSONArray();
                if (t.has("ids")) {
                    for (int j = 0; j < t.getJSONArray("ids").length(); j++) {
                        String id = t.getJSONArray("ids").getString(j);
                        kids.put(new JSONObject().put("id", id).put("img", cover(products.get(id))));
                    }
                } else {
                    for (JSONObject s : shops.values()) {
                        kids.put(new JSONObject().put("id", s.getString("userid")).put("img", s.getString("logo")));
                    }
                }
                content.put(new JSONObject().put("theme", t.getString("theme")).put("name", t.getString("name")).put("children", kids));
            }
            list.addAll(products.values());
            sort(list, "sale", true);
            return Server.ok(new JSONObject().put("message", new JSONObject().put("children", out))
                    .put("banner", new JSONObject().put("children", catalog.getJSONArray("banner")))
                    .put("content", content).put("productList", page(list, 1, 10).getJSONArray("list")));
        case Const.API_SORT:
            return Server.ok(children(null));
        case Const.API_CATEGORY:
            return Server.ok(children(c.get("id")));
        case "/api/catelist/one":
            return Server.data(new JSONObject().put("list", children(null)));
        case "/api/catelist/some":
            JSONArray kids = children(c.get("parentid"));
            for (int i = 0; i < kids.length(); i++) {
                out.put(kids.getJSONObject(i).put("son", children(kids.getJSONObject(i).getString("id"))));
            }
            return Server.data(new JSONObject().put("list", out));
        case "/api/search":
            String name = c.get("name");
            if ("2".equals(c.get("type"))) {
                for (JSONObject s : shops.values()) {
                    if (!name.isEmpty() && s.getString("shopname").contains(name)) {
                        out.put(new JSONObject().put("title", s.getString("shopname")).put("userid", s.getString("userid")));
                    }
                }
            } else {
                for (JSONObject p : products.values()) {
                    if (!name.isEmpty() && p.getString("title").contains(name) && out.length() < 10) {
                        out.put(new JSONObject().put("title", p.getString("title")).put("id", p.getString("id")));
                    }
                }
            }
            return Server.data(new JSONObject().put("list", out));
        case Const.API_SEARCH_HOT:
            // the categories of the best sellers
            list.addAll(products.values());
            sort(list, "sale", true);
            Set<String> seen = new TreeSet<String>();
            for (JSONObject p : list) {
                if (seen.add(p.getString("cat")) && out.length() < 8) {
                    out.put(new JSONObject().put("name", cats.get(p.getString("cat")).getString("name")));
                }
            }
            return Server.ok(out);
        case "/api/search/goods":
            return searchGoods(c);
        case "/api/search/style":
            String top = c.get("parentid");
            while (parents.get(top) != null) {
                top = parents.get(top);
            }
            JSONArray styles = catalog.getJSONObject("styles").optJSONArray(top);
            return Server.data(new JSONObject().put("list", styles == null ? out : styles));
        case "/api/search/shops":
            for (JSONObject s : shops.values()) {
                if (shopMatches(s, c.get("name"))) {
                    list.add(s);
                }
            }
            if ("1".equals(c.get("istime"))) {
                sort(list, "addtime", true);
            }
            for (JSONObject s : list) {
                out.put(new JSONObject().put("userid", s.getString("userid")).put("shopname", s.getString("shopname"))
                        .put("total", goodsOf(s.getString("userid")).size()).put("address", s.getString("address"))
                        .put("photo", s.getString("logo")));
            }
            return Server.data(Server.page(out, c.num("pageNo", 1), 10).put("total", out.length()));
        case Const.API_SEACH_SHOP:
            for (JSONObject s : shops.values()) {
                if (shopMatches(s, c.get("keyCode"))) {
                    out.put(new JSONObject().put("userid", s.getString("userid")).put("company", s.getString("company"))
                            .put("introduce", s.getString("introduce")).put("logo", s.getString("logo")));
                }
            }
            return Server.ok(Server.page(out, c.num("p", 1), 10));
        case Const.API_PRODUCT:
            return Server.ok(page(productList(c), c.num("p", 1), 10));
        case Const.API_PRODUCT_INFOR:
            JSONObject p = products.get(c.get("pid"));
            if (p == null) {
                return Server.fail("0", "商品不存在");
            }
            JSONObject s = shops.get(p.getString("uid"));
            return Server.ok(new JSONObject().put("id", p.getString("id")).put("uid", p.getString("uid"))
                    .put("title", p.getString("title")).put("subtitle", p.getString("subtitle")).put("price", p.getString("price"))
                    .put("market", p.getString("market")).put("sale", p.getInt("sale")).put("inventory", p.getInt("stock"))
                    .put("photo", cover(p)).put("producttype", p.getString("producttype"))
                    .put("spac_str", p.has("spac_str") ? p.optJSONArray("spac_str") : new JSONArray())
                    .put("ispay", p.getInt("state") == 1 ? "1" : "0").put("logistics_type", p.getString("logistics_type"))
                    .put("company", s.getString("company")).put("comments", comments(p).length()));
        case Const.API_PRODUCT_COMMENT:
            p = products.get(c.get("pid"));
            // A product id that is not in the catalogue falls back to TuanApi's comments, and
            // product detail falls back the same way.
            return Server.ok(Server.page(p == null ? TuanApi.comments(c.get("pid")) : comments(p), c.num("p", 1), 5));
        case "/api/product/detail":
            return detail(c.get("pid"), c.get("userid"));
        }
        return Server.fail("404", api);
    }

    static JSONArray comments(JSONObject p) {
        return p.has("comments") ? p.optJSONArray("comments") : new JSONArray();
    }

    /** API_PRODUCT: catid ("0" all), keycode ("0" none), orderType 1/2 price up/down, 3/4 newest/oldest, 5/6 sales up/down. */
    private static List<JSONObject> productList(Server.Call c) throws Exception {
        Set<String> in = "0".equals(c.get("catid")) ? null : under(c.get("catid"));
        String key = "0".equals(c.get("keycode")) ? "" : c.get("keycode");
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject p : products.values()) {
            if ((in == null || in.contains(p.getString("cat"))) && matches(p, key)) {
                list.add(p);
            }
        }
        String t = c.get("orderType");
        if (t.matches("[1-6]")) {
            int o = Integer.parseInt(t);
            sort(list, o <= 2 ? "price" : o <= 4 ? "begintime" : "sale", o == 2 || o == 3 || o == 6);
        }
        return list;
    }

    private static Object searchGoods(Server.Call c) throws Exception {
        JSONObject f = c.json.optJSONObject("isfilter");
        if (f == null) {
            f = new JSONObject();
        }
        Set<String> in = c.get("parentid").isEmpty() ? null : under(c.get("parentid"));
        String start = f.optString("startPrice"), end = f.optString("endPrice"), mail = f.optString("mail");
        List<String> cate = new ArrayList<String>();
        for (String id : f.optString("cate").split(",")) {
            if (!id.isEmpty()) {
                cate.add(id);
            }
        }
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject p : products.values()) {
            double price = num(p, "price");
            String lt = p.getString("logistics_type");
            boolean styled = cate.isEmpty();
            JSONArray st = p.optJSONArray("style");
            for (int i = 0; st != null && i < st.length(); i++) {
                styled |= cate.contains(st.getString(i));
            }
            // logistics_type 1 express, 2 pick-up, 3 both; mail 1 包邮, 2 自取, 3 both wanted
            if ((in == null ? matches(p, c.get("name")) : in.contains(p.getString("cat")))
                    && (start.isEmpty() || price >= Double.parseDouble(start))
                    && (end.isEmpty() || price <= Double.parseDouble(end))
                    && (mail.isEmpty() || mail.equals(lt) || "3".equals(lt)) && styled) {
                list.add(p);
            }
        }
        // isprice 1 = high to low (down arrow), 2 = low to high; issale 1 = best sellers first
        if (!"0".equals(c.get("isprice")) && !c.get("isprice").isEmpty()) {
            sort(list, "price", "1".equals(c.get("isprice")));
        } else if ("1".equals(c.get("issale"))) {
            sort(list, "sale", true);
        }
        return Server.data(page(list, c.num("pageNo", 1), 10).put("total", list.size()));
    }

    /** The goods detail's 上架时间 and 下架时间 parameters (epoch seconds) from begintime and endtime. */
    static JSONArray times(JSONObject p) throws Exception {
        return new JSONArray().put(new JSONObject().put("name", "上架时间").put("content", p.get("begintime").toString()))
                .put(new JSONObject().put("name", "下架时间").put("content", p.get("endtime").toString()));
    }

    private static Object detail(String pid, String uid) throws Exception {
        JSONObject p = products.get(pid);
        if (p == null) {
            JSONObject t = TuanApi.detail(pid, uid);
            return t == null ? Server.fail("0", "商品不存在") : Server.data(t);
        }
        JSONObject s = shops.get(p.getString("uid"));
        JSONArray expand = times(p);
        JSONArray more = p.optJSONArray("expand");
        for (int i = 0; more != null && i < more.length(); i++) {
            expand.put(more.get(i));
        }
        // The detail HTML is generated from the title, the subtitle and one img tag per photo. The
        // seed holds no description text.
        StringBuilder html = new StringBuilder("<p>" + p.getString("title") + " " + p.getString("subtitle") + "</p>");
        for (int i = 0; i < p.getJSONArray("photo").length(); i++) {
            html.append("<img src=\"").append(p.getJSONArray("photo").getString(i)).append("\"/>");
        }
        JSONObject pro = new JSONObject().put("id", pid).put("uid", p.getString("uid")).put("title", p.getString("title"))
                .put("subtitle", p.getString("subtitle")).put("price", p.getString("price")).put("market", p.getString("market"))
                .put("type", p.getString("logistics_type")).put("scope", s.getString("scope")).put("discount", p.optString("discount"))
                .put("begintime", p.getLong("begintime")).put("endtime", p.getLong("endtime")).put("expand", expand)
                .put("photo", p.getJSONArray("photo")).put("state", p.getInt("state"))
                .put("isCollect", ShopApi.isFavorite(uid, pid, "2") ? 1 : 0).put("contactmobile", s.getString("contactmobile"))
                .put("content", html.toString()).put("producttype", p.getString("producttype")).put("stock", p.getInt("stock"))
                .put("spac_str", p.has("spac_str") ? p.optJSONArray("spac_str") : new JSONArray());
        List<JSONObject> goods = goodsOf(s.getString("userid"));
        int fresh = 0;
        for (JSONObject g : goods) {
            fresh += g.optInt("isnew");
        }
        JSONObject shop = new JSONObject().put("userid", s.getString("userid")).put("cover", s.getString("logo"))
                .put("shopname", s.getString("shopname")).put("totalPro", goods.size()).put("newTotalPro", fresh)
                .put("isCollect", ShopApi.isFavorite(uid, s.getString("userid"), "1") ? 1 : 0)
                .put("capital", Double.parseDouble(s.getString("capital"))).put("level", s.getString("level"));
        // related: other goods of the same top category
        String top = p.getString("cat");
        while (parents.get(top) != null) {
            top = parents.get(top);
        }
        Set<String> in = under(top);
        JSONArray like = new JSONArray();
        for (JSONObject g : products.values()) {
            if (!g.getString("id").equals(pid) && in.contains(g.getString("cat")) && like.length() < 4) {
                like.put(brief(g));
            }
        }
        return Server.data(new JSONObject().put("pro", pro).put("shop", shop).put("likePro", like));
    }
}
