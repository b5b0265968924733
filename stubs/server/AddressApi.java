/*
 * Stand-in for the shop server's address API: delivery addresses of the users and the
 * province/city/district tree, from stubs/seed/account.json.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import www.woon.com.cn.Const;

/**
 * Delivery addresses live only in an in-memory list seeded from the account seed, so changes last
 * only as long as the process. New ids count up from the largest seed id. The area tree is indexed
 * by zonecode with "" as the root, so province, city and district lookups all go through the same
 * map.
 */
public class AddressApi {

    private static final List<JSONObject> addresses = new ArrayList<JSONObject>();
    /** zonecode → area node {zonecode, zone_sc, sub}; "" is the root holding the provinces. */
    private static final Map<String, JSONObject> areas = new HashMap<String, JSONObject>();
    private static int nextId;

    public static void register() throws Exception {
        JSONObject seed = Server.seed("account");
        JSONArray list = seed.getJSONArray("addresses");
        for (int i = 0; i < list.length(); i++) {
            addresses.add(list.getJSONObject(i));
            nextId = Math.max(nextId, Integer.parseInt(list.getJSONObject(i).getString("id")));
        }
        index(new JSONObject().put("zonecode", "").put("sub", seed.getJSONArray("areas")));
        Server.on(AddressApi::handle, Const.API_USER_ADDRESS, Const.API_USER_ADDRESS_ADD, Const.API_USER_ADDRESS_EDIT,
                Const.API_USER_ADDRESS_DEL, Const.API_USER_ADDRESS_DEFAULADDRESS, Const.API_USER_ADDRESS_PROVINCE,
                Const.API_USER_ADDRESS_CITY, Const.API_USER_ADDRESS_DISTRICT);
    }

    private static void index(JSONObject node) throws Exception {
        areas.put(node.getString("zonecode"), node);
        JSONArray sub = node.optJSONArray("sub");
        for (int i = 0; sub != null && i < sub.length(); i++) {
            index(sub.getJSONObject(i));
        }
    }

    /** The user's address as the app reads it, or null when the user has none with this id. */
    public static JSONObject address(String uid, String addrId) throws Exception {
        JSONObject a = find(addrId);
        return a == null || !a.getString("userid").equals(uid) ? null : view(a);
    }

    private static Object handle(String api, Server.Call c) throws Exception {
        JSONObject a;
        switch (api) {
        case Const.API_USER_ADDRESS:
            JSONArray list = new JSONArray();
            for (String def : new String[] {"1", "0"}) {
                for (JSONObject o : addresses) {
                    if (o.getString("userid").equals(c.get("uid")) && o.getString("is_default").equals(def)) {
                        list.put(view(o));
                    }
                }
            }
            return Server.ok(list);
        case Const.API_USER_ADDRESS_ADD:
            if (AccountApi.user(c.get("userid")) == null) {
                return Server.fail(0, "用户不存在");
            }
            a = new JSONObject().put("id", String.valueOf(++nextId)).put("userid", c.get("userid"));
            addresses.add(a);
            return save(a, c);
        case Const.API_USER_ADDRESS_EDIT:
            a = find(c.get("addrId"));
            if (a == null || !a.getString("userid").equals(c.get("userid"))) {
                return Server.fail(0, "地址不存在");
            }
            return save(a, c);
        case Const.API_USER_ADDRESS_DEL:
            a = find(c.get("id"));
            if (a == null) {
                return Server.fail(0, "地址不存在");
            }
            addresses.remove(a);
            return Server.ok(new JSONObject());
        case Const.API_USER_ADDRESS_DEFAULADDRESS:
            a = find(c.get("addrId"));
            if (a == null || !a.getString("userid").equals(c.get("userid"))) {
                return Server.fail(0, "地址不存在");
            }
            makeDefault(a);
            return Server.ok(new JSONObject());
        default: // PROVINCE, CITY, DISTRICT: the areas under the code
            JSONObject node = areas.get(api.equals(Const.API_USER_ADDRESS_PROVINCE) ? "" : c.get("code"));
            if (node == null || !node.has("sub")) {
                return Server.fail(0, "地区不存在");
            }
            JSONArray out = new JSONArray();
            JSONArray sub = node.getJSONArray("sub");
            for (int i = 0; i < sub.length(); i++) {
                out.put(new JSONObject().put("zonecode", sub.getJSONObject(i).getString("zonecode"))
                        .put("zone_sc", sub.getJSONObject(i).getString("zone_sc")));
            }
            return Server.ok(out);
        }
    }

    private static JSONObject save(JSONObject a, Server.Call c) throws Exception {
        a.put("consignee", c.get("consignee")).put("mobile_phone", c.get("mobile")).put("province_id", c.get("proId"))
                .put("city_id", c.get("cityId")).put("district_id", c.get("districtId")).put("address", c.get("address"))
                .put("post_code", c.get("postCode")).put("psection", c.get("psection")).put("pcode", c.get("pcode"))
                .put("pext", c.get("pext")).put("is_default", "0");
        if (c.get("is_default").equals("1")) {
            makeDefault(a);
        }
        return Server.ok(new JSONObject().put("id", a.getString("id")));
    }

    private static void makeDefault(JSONObject a) throws Exception {
        for (JSONObject o : addresses) {
            if (o.getString("userid").equals(a.getString("userid"))) {
                o.put("is_default", o == a ? "1" : "0");
            }
        }
    }

    private static JSONObject find(String id) throws Exception {
        for (JSONObject o : addresses) {
            if (o.getString("id").equals(id)) {
                return o;
            }
        }
        return null;
    }

    /** A copy with the area names; every value a string. */
    private static JSONObject view(JSONObject a) throws Exception {
        JSONObject v = new JSONObject();
        for (Iterator<String> it = a.keys(); it.hasNext(); ) {
            String k = it.next();
            v.put(k, a.getString(k));
        }
        return v.put("province", name(a.optString("province_id"))).put("city", name(a.optString("city_id")))
                .put("district", name(a.optString("district_id")));
    }

    private static String name(String code) {
        JSONObject n = areas.get(code);
        return n == null ? "" : n.optString("zone_sc");
    }
}
