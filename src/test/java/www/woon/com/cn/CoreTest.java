/*
 * Checks the app's building blocks apart from its screens: Req requests sent through a Volley
 * queue to the server, Functions' JSON parsing, Encrypt's DES round trip, the guest cart's SQL on
 * tmp_shopping_cart through DBManager, and DataService's category lists read from R.xml.cn. Each
 * test stands alone. The request test shares one result list across its two requests and waits for
 * it to grow, which tells it each reply has arrived.
 */
package www.woon.com.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import www.woon.com.cn.service.DataService;
import www.woon.com.cn.util.DBManager;
import www.woon.com.cn.util.DateTimeUtils;
import www.woon.com.cn.util.Encrypt;
import www.woon.com.cn.util.Req;

/** Req against the server, Functions' parse rules, Encrypt, the guest cart's SQL. */
public class CoreTest extends ServerCase {

    /** POST with a nested JSON body and GET with data in the query; replies decrypted and deep-parsed. */
    @Test
    @SuppressWarnings("unchecked")
    public void reqRoundTrip() throws Exception {
        // A real Volley queue on the application context, so requests reach the server as the app
        // sends them.
        RequestQueue q = Volley.newRequestQueue(RuntimeEnvironment.getApplication());
        final List<Map<String, Object>> got = new ArrayList<Map<String, Object>>();
        // the guest cart as ShoppingCartActivity sends it: goods of two shops
        q.add(new Req(Const.API_OFF_LINE_SHOPPING_CART).setMethod(Request.Method.POST).setType(1)
                .setData(da -> {
                    da.put("type", "0");
                    da.put("list", Arrays.asList(row("2", 3), row("10", 1)));
                }).success((Req.success) got::add).done());
        // The list's size tells which reply has come: 1 after the cart, 2 after the shop query.
        until(() -> got.size() == 1);
        Map<String, Object> resp = got.get(0);
        // Numbers parse to Integer and strings stay String: status and quantity are Integer, pid
        // and userid String.
        assertEquals(Integer.valueOf(1), resp.get("status"));
        List<Map<String, Object>> shops = (List<Map<String, Object>>) ((Map<String, Object>) resp.get("data")).get("list");
        assertEquals(2, shops.size());
        Map<String, Object> goods = ((List<Map<String, Object>>) shops.get(0).get("pList")).get(0);
        assertEquals("2", goods.get("pid"));
        assertEquals(Integer.valueOf(3), goods.get("quantity"));
        // The two goods belong to different shops, so the reply holds two shop entries, the second
        // being 2002.
        assertEquals("2002", shops.get(1).get("userid"));

        // JinLingCricleActivity's shops in a map box: only shop 2001 lies in this one
        q.add(new Req(Const.API_HOST + Const.API_DISTRICSHOP).setData(da -> {
            // x1/x2 and y1/y2 bound the box; the narrow y range leaves one shop inside.
            da.put("x1", "118.79");
            da.put("x2", "118.80");
            da.put("y1", "32.06");
            da.put("y2", "32.061");
            da.put("p", 1);
        }).success((Req.success) got::add).done());
        until(() -> got.size() == 2);
        Map<String, Object> infor = (Map<String, Object>) got.get(1).get("infor");
        List<Map<String, Object>> list = (List<Map<String, Object>>) infor.get("list");
        assertEquals(1, list.size());
        assertEquals("2001", list.get(0).get("userid"));
        // Each shop's goods come nested under pro and are parsed into a List as well.
        assertTrue(list.get(0).get("pro") instanceof List);
    }

    /** Shallow parse keeps org.json values; Map.toString() text parses; jsonToMap goes deep. */
    @Test
    public void functionsParseRules() throws Exception {
        // getMapFromJson parses one level: nested arrays and objects stay org.json JSONArray and
        // JSONObject.
        Map<String, Object> m = Functions.getMapFromJson("{\"status\":1,\"infor\":[{\"id\":\"7\"}],\"company\":{\"name\":\"c\"}}");
        assertTrue(m.get("infor") instanceof JSONArray);
        assertTrue(m.get("company") instanceof JSONObject);
        assertEquals(Integer.valueOf(1), m.get("status"));
        m.put("p", "2");
        // A nested JSONArray's text feeds getListFromJson, which returns one map per element.
        assertEquals("7", Functions.getListFromJson(m.get("infor").toString()).get(0).get("id"));

        // JobSelectionActivity hands its filters on as Map.toString()
        Map<String, Object> filters = new LinkedHashMap<String, Object>();
        filters.put("salary", "3");
        filters.put("area", "440305");
        // LinkedHashMap.toString gives {salary=3, area=440305}, not JSON, yet getMapFromJson reads
        // it back; String.valueOf lets the values come back as numbers or strings.
        Map<String, Object> back = Functions.getMapFromJson(filters.toString());
        assertEquals("3", String.valueOf(back.get("salary")));
        assertEquals("440305", String.valueOf(back.get("area")));

        // jsonToMap converts every level, so a.b[0].c comes back as Integer 2 through Map and
        // List.
        Map<String, Object> deep = Functions.jsonToMap(new JSONObject("{\"a\":{\"b\":[{\"c\":2}]}}"));
        Object c = ((Map<?, ?>) ((List<?>) ((Map<?, ?>) deep.get("a")).get("b")).get(0)).get("c");
        assertEquals(Integer.valueOf(2), c);
    }

    /** DES both ways: Chinese, longer than one Base64 line, sent as one line of text (a reply body). */
    @Test
    public void encryptBothWays() {
        String plain = "{\"status\":1,\"error\":\"\",\"infor\":\"南京华为数码有限公司 — 订单已提交, 请尽快付款\"}";
        String secret = Encrypt.desEncrypt(plain);
        // The plain text's first eight characters must not appear in the cipher text, and the
        // cipher text must be a single line.
        assertFalse(secret.contains(plain.substring(0, 8)));
        assertFalse(secret.contains("\n"));
        assertEquals(plain, Encrypt.desDecrypt(secret));
    }

    /** The guest cart's statements (NewGoodDetailActivity, ShoppingCartAdapter, UserLoginActivity). */
    @Test
    public void guestCartStatements() {
        DBManager db = new DBManager(RuntimeEnvironment.getApplication());
        String[] cols = {"pid", "num", "addTime", "type", "specId"};
        // num is bound as Long and type and specId as strings; the reads below compare num against
        // Long.
        db.insert("insert into tmp_shopping_cart(pid, num, addTime, type, specId) values (?, ?, ?, ?, ?) ",
                new Object[] {"5", 2L, DateTimeUtils.getCurrentTime(), "0", "0"});
        db.insert("insert into tmp_shopping_cart(pid, num, addTime, type, specId) values (?, ?, ?, ?, ?) ",
                new Object[] {"27", 1L, DateTimeUtils.getCurrentTime(), "1", "3"});
        // the same goods again adds to its row
        db.update("update tmp_shopping_cart set num = num + ?, addTime = ? where pid = ? and specId = ? and type = ? ",
                new Object[] {3L, DateTimeUtils.getCurrentTime(), "5", "0", "0"});
        // The update added 3 to the 2 already stored, so the single matching row holds 5.
        List<Map<String, Object>> rows = db.queryForList(false, "tmp_shopping_cart", cols,
                " pid=? and type=? and specId=? ", new String[] {"5", "0", "0"}, null, null, null, null);
        assertEquals(1, rows.size());
        assertEquals(Long.valueOf(5), rows.get(0).get("num"));
        assertEquals("5", rows.get(0).get("pid"));
        assertTrue(rows.get(0).get("addTime") instanceof Long);
        // the cart screen changes and deletes by pid and String.valueOf(spec)
        Object spec = rows.get(0).get("specId");
        // Binding specId through String.valueOf matches the row whatever Java type the query
        // returned for it.
        db.update("update tmp_shopping_cart set num = ? where pid = ? and specId = ? ",
                new Object[] {"7", "5", String.valueOf(spec)});
        assertEquals(Long.valueOf(7), db.queryForList(false, "tmp_shopping_cart", cols, " type=? ",
                new String[] {"0"}, null, null, null, null).get(0).get("num"));
        db.delete("delete from tmp_shopping_cart where pid = ? and specId = ? ", new Object[] {"5", String.valueOf(spec)});
        assertEquals(1, db.queryForList(false, "tmp_shopping_cart", new String[] {"pid"}, null, null, null, null,
                null, null).size());
        // a time in milliseconds comes back whole
        db.update("update tmp_shopping_cart set addTime = ? ", new Object[] {1700000000123L});
        // 1700000000123 does not fit in an int, so this checks that 64-bit values survive the
        // round trip.
        assertEquals(Long.valueOf(1700000000123L), db.queryForList(false, "tmp_shopping_cart", cols, null, null,
                null, null, null, null).get(0).get("addTime"));
        // With no where clause every row goes, leaving the table empty.
        db.delete(" delete from tmp_shopping_cart ");
        assertEquals(0, db.queryForList(false, "tmp_shopping_cart", new String[] {"pid"}, null, null, null, null,
                null, null).size());
    }

    /** DataService groups R.xml.cn's keys: every category, and every entry of a category, the last too. */
    @Test
    public void categoryDataKeepsTheLastGroup() {
        DataService ds = new DataService(RuntimeEnvironment.getApplication(), 0);
        List<Map<String, String>> cats = ds.getCategoryListData();
        // Two categories; the second one is checked so the last group is known to be kept, and
        // Cat1's second entry is its last.
        assertEquals(2, cats.size());
        assertEquals("服装鞋包/Cat2", cats.get(1).get("title") + "/" + cats.get(1).get("tag"));
        List<Map<String, String>> items = ds.getCategoryDetailData("Cat1");
        assertEquals(2, items.size());
        assertEquals("电脑", items.get(1).get("title"));
    }

    /**
     * One guest cart row as the app posts it, carrying both the specId and spec keys.
     */
    private static Map<String, Object> row(String pid, int num) {
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        r.put("pid", pid);
        r.put("num", num);
        r.put("type", 0);
        r.put("specId", 0);
        r.put("spec", 0);
        return r;
    }
}
