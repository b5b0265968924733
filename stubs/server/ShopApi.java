/*
 * Stand-in for the shop server's shop API (shop pages, shops around, business districts) and the
 * favourites (shops; goods and group-buy items); shops come from stubs/seed/catalog.json (the shop page and
 * favourites also show group-buy sellers, stubs/seed/tuan.json), favourites
 * live in memory (seeded there).
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import www.woon.com.cn.Const;

public class ShopApi {

    /** Favourites {ucid, uid, itemid, type 1 shop / 2 product}, oldest first. */
    private static final List<JSONObject> favorites = new ArrayList<JSONObject>();
    private static int nextUcid;

    public static void register() throws Exception {
        BrowseApi.load();
        JSONArray seed = BrowseApi.catalog.getJSONArray("favorites");
        for (int i = 0; i < seed.length(); i++) {
            favorites.add(seed.getJSONObject(i));
            nextUcid = Math.max(nextUcid, seed.getJSONObject(i).getInt("ucid"));
        }
        Server.on(ShopApi::handle, Const.API_SHOP, Const.API_SHOP_DETAIL, Const.API_SHOP_GOODS_LIST,
                Const.API_SHOP_AROUND, Const.API_DISTRIC, Const.API_DISTRICSHOP, Const.API_FAVORITE,
                Const.API_FAVORITE_ADD, Const.API_FAVORITE_CHECK, Const.API_FAVORITE_DEL, Const.API_NEW_FAV_ADD);
    }

    /** The user's favourites of both kinds. */
    public static int favoriteCount(String uid) {
        int n = 0;
        for (JSONObject f : favorites) {
            n += f.optString("uid").equals(uid) ? 1 : 0;
        }
        return n;
    }

    public static boolean isFavorite(String uid, String itemid, String type) {
        return find(uid, itemid, type) != null;
    }

    private static JSONObject find(String uid, String itemid, String type) {
        for (JSONObject f : favorites) {
            if (f.optString("uid").equals(uid) && f.optString("itemid").equals(itemid) && f.optString("type").equals(type)) {
                return f;
            }
        }
        return null;
    }

    private static Object add(String uid, String itemid, String type) throws Exception {
        if (isFavorite(uid, itemid, type)) {
            return Server.fail("000016", "已经收藏过了");
        }
        String ucid = String.valueOf(++nextUcid);
        favorites.add(new JSONObject().put("ucid", ucid).put("uid", uid).put("itemid", itemid).put("type", type));
        return Server.ok(ucid);
    }

    /** The catalogue shop, else the group-buy seller as a shop (shop page and favourites), or null. */
    private static JSONObject shop(String id) throws Exception {
        JSONObject s = BrowseApi.shop(id);
        return s != null ? s : TuanApi.seller(id);
    }

    /** A catalogue shop's products, else a group-buy seller's items. */
    private static List<JSONObject> goodsOf(String id) throws Exception {
        return BrowseApi.shop(id) != null ? BrowseApi.goodsOf(id) : TuanApi.goodsOf(id);
    }

    private static Object handle(String api, Server.Call c) throws Exception {
        JSONArray out = new JSONArray();
        JSONObject s;
        switch (api.replace(Const.API_HOST, "")) {
        case Const.API_SHOP:
            s = BrowseApi.shop(c.get("id"));
            if (s == null) {
                return Server.fail("0", "店铺不存在");
            }
            JSONObject company = new JSONObject().put("userid", s.getString("userid")).put("company", s.getString("company"))
                    .put("groupname", s.getString("groupname")).put("logo", s.getString("logo"))
                    .put("telephone", s.getString("telephone")).put("capital", s.getString("capital"));
            return Server.ok(BrowseApi.page(BrowseApi.goodsOf(s.getString("userid")), c.num("p", 1), 6).put("company", company));
        case "/api/shop/detail":
            s = shop(c.get("shopId"));
            if (s == null) {
                return Server.fail("0", "店铺不存在");
            }
            return Server.data(new JSONObject().put("userid", s.getString("userid")).put("photo", s.getString("logo"))
                    .put("capital", s.getString("capital")).put("shopname", s.getString("shopname"))
                    .put("contactmobile", s.getString("contactmobile")).put("level", s.getInt("level"))
                    .put("yingyeshijian", s.getString("yingyeshijian")).put("address", s.getString("address"))
                    .put("proTotal", goodsOf(s.getString("userid")).size())
                    .put("isCollect", isFavorite(c.get("userid"), s.getString("userid"), "1") ? 1 : 0));
        case "/api/shop/goods":
            // isFlag 2 = new goods only, newest first; isPrice 1 = high to low, 2 = low to high
            List<JSONObject> list = new ArrayList<JSONObject>();
            for (JSONObject p : goodsOf(c.get("shopId"))) {
                if (!"2".equals(c.get("isFlag")) || p.optInt("isnew") == 1) {
                    list.add(p);
                }
            }
            if ("2".equals(c.get("isFlag"))) {
                BrowseApi.sort(list, "begintime", true);
            }
            if ("1".equals(c.get("isPrice")) || "2".equals(c.get("isPrice"))) {
                BrowseApi.sort(list, "price", "1".equals(c.get("isPrice")));
            }
            return Server.data(BrowseApi.page(list, c.num("pageNo", 1), 5).put("total", list.size()));
        case Const.API_SHOP_AROUND:
            final double lat = Double.parseDouble(c.get("lat")), lng = Double.parseDouble(c.get("lng"));
            List<JSONObject> near = new ArrayList<JSONObject>();
            for (JSONObject shop : BrowseApi.shops.values()) {
                near.add(new JSONObject().put("userid", shop.getString("userid")).put("logo", shop.getString("logo"))
                        .put("company", shop.getString("company")).put("address", shop.getString("address"))
                        .put("counts", BrowseApi.goodsOf(shop.getString("userid")).size())
                        .put("distance", String.valueOf(Math.round(distance(lat, lng, shop.getDouble("lat"), shop.getDouble("lng"))))));
            }
            Collections.sort(near, new Comparator<JSONObject>() {
                public int compare(JSONObject a, JSONObject b) {
                    return Long.compare(Long.parseLong(a.optString("distance")), Long.parseLong(b.optString("distance")));
                }
            });
            return Server.ok(Server.page(new JSONArray(near), c.num("p", 1), 8));
        case Const.API_DISTRIC:
            return Server.ok(BrowseApi.catalog.getJSONArray("districts"));
        case Const.API_DISTRICSHOP:
            double x1 = Double.parseDouble(c.get("x1")), x2 = Double.parseDouble(c.get("x2"));
            double y1 = Double.parseDouble(c.get("y1")), y2 = Double.parseDouble(c.get("y2"));
            for (JSONObject shop : BrowseApi.shops.values()) {
                double x = shop.getDouble("lng"), y = shop.getDouble("lat");
                if (x >= x1 && x <= x2 && y >= y1 && y <= y2) {
                    JSONArray pro = new JSONArray();
                    for (JSONObject p : BrowseApi.goodsOf(shop.getString("userid"))) {
                        if (pro.length() < 3) {
                            pro.put(new JSONObject().put("id", p.getString("id")).put("photo", BrowseApi.cover(p))
                                    .put("price", p.getString("price")));
                        }
                    }
                    out.put(new JSONObject().put("userid", shop.getString("userid")).put("logo", shop.getString("logo"))
                            .put("company", shop.getString("company")).put("yingyeshijian", shop.getString("yingyeshijian"))
                            .put("collect", isFavorite(c.get("userid"), shop.getString("userid"), "1") ? 1 : 0).put("pro", pro));
                }
            }
            return Server.ok(Server.page(out, c.num("p", 1), 3));
        case Const.API_FAVORITE:
            for (int i = favorites.size() - 1; i >= 0; i--) {
                JSONObject f = favorites.get(i);
                if (!f.getString("uid").equals(c.get("uid")) || !f.getString("type").equals(c.get("type"))) {
                    continue;
                }
                if ("1".equals(c.get("type")) && shop(f.getString("itemid")) != null) {
                    s = shop(f.getString("itemid"));
                    out.put(new JSONObject().put("ucid", f.getString("ucid")).put("id", s.getString("userid"))
                            .put("userid", s.getString("userid")).put("company", s.getString("company"))
                            .put("groupname", s.getString("groupname")).put("logo", s.getString("logo")));
                } else if ("2".equals(c.get("type")) && BrowseApi.product(f.getString("itemid")) != null) {
                    out.put(BrowseApi.brief(BrowseApi.product(f.getString("itemid"))).put("ucid", f.getString("ucid")));
                } else if ("2".equals(c.get("type")) && TuanApi.item(f.getString("itemid")) != null) {
                    s = TuanApi.item(f.getString("itemid"));
                    out.put(new JSONObject().put("ucid", f.getString("ucid")).put("id", s.getString("id"))
                            .put("title", s.getString("title")).put("price", s.getString("price"))
                            .put("first_photo", s.getString("photo")).put("photo", s.getString("photo")));
                }
            }
            return Server.ok(Server.page(out, c.num("p", 1), 10));
        case Const.API_FAVORITE_ADD:
            return add(c.get("uid"), c.get("itemid"), c.get("type"));
        case "/api/favorite/new":
            return add(c.get("userid"), c.get("itemid"), c.get("type"));
        case Const.API_FAVORITE_CHECK:
            return isFavorite(c.get("userid"), c.get("id"), c.get("type")) ? Server.ok("") : Server.fail("0", "");
        case Const.API_FAVORITE_DEL:
            for (JSONObject f : favorites) {
                if (f.getString("ucid").equals(c.get("id")) && f.getString("uid").equals(c.get("uid"))) {
                    favorites.remove(f);
                    return Server.ok("");
                }
            }
            return Server.fail("0", "收藏不存在");
        }
        return Server.fail("404", api);
    }

    /** Metres between two points. */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
