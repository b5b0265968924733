/*
 * Drives the cart screens and the cart API end to end against the server. Guest rows go straight
 * into the tmp_shopping_cart SQLite table through DBManager. User rows go through the cart
 * endpoints and come back grouped by shop. Each test builds its cart first with guestAdd or add,
 * opens a screen, then works it through the private helpers: views walks only visible views, click
 * taps one and drains the main looper, and pick confirms the spec picker through its JavaScript
 * bridge object. Assertions compare rows flattened to "pid/spec×quantity" strings, so order within
 * a shop and across shops matters.
 */
package www.woon.com.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import www.woon.com.cn.activity.DetailActivity;
import www.woon.com.cn.activity.MainFragmentActivity;
import www.woon.com.cn.activity.NewGoodDetailActivity;
import www.woon.com.cn.activity.OrderActivity;
import www.woon.com.cn.activity.ShoppingCartActivity;
import www.woon.com.cn.activity.UserLoginActivity;
import www.woon.com.cn.fragment.NCartServiceFragment;
import www.woon.com.cn.util.DBManager;
import www.woon.com.cn.window.ProductSelectWindow;
import www.woon.com.cn.window.ProductSelectWindow2;

/** Guest cart in SQLite, the user's cart on the server, merge at login, badge. */
@Config(qualifiers = "h2000dp") // the whole cart list in one screen
public class CartTest extends ServerCase {

    /** A guest adds through the spec picker; same goods+spec adds up; toast; badge. */
    @Test
    public void guestAddsOnNewGoodDetail() throws Exception {
        // goods waits until the big title is filled, so the picker below acts on loaded goods.
        NewGoodDetailActivity a = goods("4");
        // Two of spec 3 is the first guest row, so the badge reads 1 and the toast is the offline
        // one.
        pick(a, 2, "3");
        assertEquals("加入离线购物车成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1", text(a, R.id.tv_carnum));
        // Three more of spec 3 land on the existing 4/3 row (2 + 3 = 5), while 1 of spec 4 opens a
        // second row; the badge counts rows, so it reads 2 rather than 6.
        pick(a, 3, "3");
        pick(a, 1, "4");
        assertEquals("[4/3×5, 4/4×1]", guestRows().toString());
        assertEquals("2", text(a, R.id.tv_carnum));
    }

    /** The guest cart tab: shops, ticks and total, +/- and delete on SQLite, switch, settle → login. */
    @Test
    public void guestCartTab() throws Exception {
        // The last argument is the type column; goods 28 goes in as type 1, which keeps it out of
        // the goods list and puts it behind the switch tapped below.
        guestAdd("4", 3, 2, 0);
        guestAdd("2", 0, 1, 0);
        guestAdd("9", 5, 1, 0);
        guestAdd("28", 0, 1, 1);
        MainFragmentActivity m = openMain();
        m.findViewById(R.id.radioButton3).performClick();
        // The title waits on 2, matching the two shops asserted below: goods 4 and 2 under the
        // first, goods 9 under the second.
        untilShown(m, "购物车（2）");
        View cart = ((FragmentActivity) m).getSupportFragmentManager().findFragmentByTag("cart").getView();
        assertEquals(View.VISIBLE, cart.findViewById(R.id.is_login_layout).getVisibility());
        assertEquals("[南京华为数码有限公司, 南京米家电子商行]", texts(cart, R.id.goods_shop_name_tv).toString());
        // Totals traced through these steps: ticking the first row (4/3×2) gives 59.8; ticking its
        // shop adds goods 2's 1299 for 1358.8; select-all adds the other shop's 3999 for 5357.8.
        click(cart, R.id.every_goods_checkbox, 0);
        assertEquals("59.8", text(cart, R.id.goods_total_price_tv));
        click(cart, R.id.shop_check_box, 0);
        assertEquals("1358.8", text(cart, R.id.goods_total_price_tv));
        cart.findViewById(R.id.goods_all_selected_layout).performClick();
        assertEquals("5357.8", text(cart, R.id.goods_total_price_tv));
        // Plus and minus on row 0 write straight to SQLite, so the table reads 3 and then 2 again;
        // deleting row 1 removes goods 2 and takes 1299 off the total (5357.8 − 1299 = 4058.8).
        click(cart, R.id.goods_plus_tv, 0);
        assertEquals("[4/3×3, 2/0×1, 9/5×1, 28/0×1]", guestRows().toString());
        click(cart, R.id.goods_minus_tv, 0);
        click(cart, R.id.goods_delete_tv, 1);
        assertEquals("[4/3×2, 9/5×1, 28/0×1]", guestRows().toString());
        assertEquals("4058.8", text(cart, R.id.goods_total_price_tv));
        // A guest cannot settle: the tap opens the login screen instead of an order.
        click(cart, R.id.goods_settle_tv, 0);
        started(m, UserLoginActivity.class, null);
        // The switch shows the type 1 rows, one shop holding goods 28 with quantity 1, and the
        // switch button then reads 服务.
        click(cart, R.id.entry_service_switch_tv, 0);
        untilShown(m, "购物车（1）");
        assertEquals("服务", text(cart, R.id.entry_service_switch_tv));
        assertEquals("[1]", texts(cart, R.id.goods_num_tv).toString());
    }

    /** A user adds from NewGoodDetailActivity (badge) and DetailActivity (number picker, spec picker). */
    @Test
    public void loggedInAdds() throws Exception {
        // login returns the uid used below to read the server cart; the badge changes only after
        // the add reply, hence the wait.
        String uid = login(newUser());
        final NewGoodDetailActivity a = goods("4");
        pick(a, 2, "3");
        until(new Callable<Boolean>() {
            public Boolean call() {
                return text(a, R.id.tv_carnum).equals("1");
            }
        });
        assertEquals("加入购物车成功", ShadowToast.getTextOfLatestToast());

        DetailActivity d = product("2");
        // Two taps on the number picker raise the quantity from 1 to 3, which the server row 2/0×3
        // confirms.
        d.findViewById(R.id.npicker_right).performClick();
        d.findViewById(R.id.npicker_right).performClick();
        d.findViewById(R.id.button2).performClick();
        d = product("9");
        d.findViewById(R.id.button2).performClick();
        ((ProductSelectWindow) bridge()).doConfirm("{\"butNum\":1,\"info\":\"黑色\",\"id\":\"6\"}");
        // Waits for the third row, since each add reaches the server asynchronously.
        until(rows(uid, 3));
        assertEquals("[4/3×2, 2/0×3, 9/6×1]", serverRows(uid).toString());
    }

    /** The user's cart on the tab and on ShoppingCartActivity: shops, switch, totals, +/-, delete, settle. */
    @Test
    public void loggedInCart() throws Exception {
        // The same script runs twice on fresh users: screen 0 is the cart tab inside the main
        // activity, screen 1 is ShoppingCartActivity, where the whole window is searched.
        for (int screen = 0; screen < 2; screen++) {
            final String uid = login(newUser());
            add(uid, "4", "3", 2);
            add(uid, "2", "0", 1);
            add(uid, "9", "5", 1);
            add(uid, "28", "0", 1);
            Activity a;
            View cart;
            if (screen == 0) {
                a = openMain();
                a.findViewById(R.id.radioButton3).performClick();
                untilShown(a, "购物车（2）");
                cart = ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag("cart").getView();
            } else {
                a = start(ShoppingCartActivity.class);
                untilShown(a, "购物车（2）");
                cart = a.getWindow().getDecorView();
            }
            // is_login_layout is the guest login prompt; with a logged-in user it is gone.
            assertEquals(View.GONE, cart.findViewById(R.id.is_login_layout).getVisibility());
            assertEquals("[南京华为数码有限公司, 南京米家电子商行]", texts(cart, R.id.goods_shop_name_tv).toString());
            click(cart, R.id.shop_check_box, 0);
            assertEquals("1358.8", text(cart, R.id.goods_total_price_tv));
            // Plus goes to the server, and the wait checks the first server row, 4/3; deleting
            // goods 2 leaves shown numbers [3, 1] for goods 4 and 9, and the total is the one
            // ticked row, 3 × 29.9 = 89.7.
            click(cart, R.id.goods_plus_tv, 0);
            until(quantity(uid, 3));
            click(cart, R.id.goods_delete_tv, 1);
            until(rows(a, "[3, 1]"));
            assertEquals("[4/3×3, 9/5×1, 28/0×1]", serverRows(uid).toString());
            assertEquals("89.7", text(cart, R.id.goods_total_price_tv));
            // Settling passes the ticked rows to OrderActivity as a JSON array in params; its one
            // entry carries pid 4, spec 3, quantity 3 and the server's cart row id as cid, with
            // type 0.
            click(cart, R.id.goods_settle_tv, 0);
            Intent order = started(a, OrderActivity.class, null);
            JSONObject g = new JSONArray(order.getStringExtra("params")).getJSONObject(0);
            assertEquals("4 3 3 " + cart(uid, "0").getJSONObject(0).getJSONArray("pList").getJSONObject(0).get("id"),
                    g.get("pid") + " " + g.get("spec_id") + " " + g.get("buy_num") + " " + g.get("cid"));
            assertEquals("0", order.getStringExtra("type"));
            click(cart, R.id.entry_service_switch_tv, 0);
            untilShown(a, "购物车（1）");
            assertEquals("[1]", texts(cart, R.id.goods_num_tv).toString());
        }
    }

    /** Two goods of one shop deleted before the first reply lands: those two go, the third stays. */
    @Test
    public void loggedInDeletesTwoGoodsAtOnce() throws Exception {
        // Goods 4 in two specs and goods 2 all sit under one shop, so the title reads 1.
        String uid = login(newUser());
        add(uid, "4", "3", 1);
        add(uid, "4", "4", 2);
        add(uid, "2", "0", 3);
        ShoppingCartActivity a = start(ShoppingCartActivity.class);
        untilShown(a, "购物车（1）");
        // Both deletes are tapped from one list taken before any reply returns; each row must go
        // on its own reply, leaving only 4/3×1.
        List<View> delete = views(a.getWindow().getDecorView(), R.id.goods_delete_tv, new ArrayList<View>());
        delete.get(1).performClick();
        delete.get(2).performClick();
        until(rows(a, "[1]"));
        assertEquals("[4/3×1]", serverRows(uid).toString());
    }

    /** Login from the guest cart merges it into the user's cart, which the cart then shows. */
    @Test
    public void loginMergesTheGuestCart() throws Exception {
        // The user is made with a known name so the login form can type it; the server already
        // holds 2/0×1 for them.
        String name = "cart" + System.nanoTime(), uid = newUser(name);
        add(uid, "2", "0", 1);
        guestAdd("2", 0, 2, 0);
        guestAdd("12", 10, 1, 0);
        // Built through a controller so the cart can be paused and resumed after login.
        ActivityController<ShoppingCartActivity> c = Robolectric.buildActivity(ShoppingCartActivity.class).setup();
        untilShown(c.get(), "购物车（2）");
        c.get().findViewById(R.id.login_tv).performClick();
        // The login_tv tap launched the login screen; start attaches to that launch.
        final UserLoginActivity l = start(c.get(), UserLoginActivity.class);
        type(l, R.id.editText1, name);
        type(l, R.id.editText2, "123456");
        l.findViewById(R.id.button1).performClick();
        // The login screen finishes once login and merge are done; the guest table is then empty
        // and the guest 2/0×2 has been added to the user's 2/0×1, giving 2/0×3.
        until(new Callable<Boolean>() {
            public Boolean call() {
                return l.isFinishing();
            }
        });
        assertEquals("[]", guestRows().toString());
        assertEquals("[2/0×3, 12/10×1]", serverRows(uid).toString());
        // Pause and resume makes the cart reload, now from the server, so the shown numbers [3, 1]
        // are the merged rows.
        c.pause().resume();
        until(rows(c.get(), "[3, 1]"));
        assertEquals(View.GONE, c.get().findViewById(R.id.is_login_layout).getVisibility());
    }

    /** The server's cart rules: adding up, grouping by shop, type filter, modify/delete of the user's rows. */
    @Test
    public void serverCartRules() throws Exception {
        // Two users, so one user's rows and rights can be checked against the other's.
        String a = newUser(), b = newUser();
        // The same goods and spec added twice sum on the server (2 + 3 = 5), and a new spec makes
        // a new row, as in the guest cart.
        add(a, "4", "3", 2);
        add(a, "4", "3", 3);
        add(a, "4", "4", 1);
        add(a, "28", "0", 1);
        add(a, "9", "5", 1);
        add(b, "2", "0", 1);
        assertEquals("[4/3×5, 4/4×1, 28/0×1, 9/5×1]", serverRows(a).toString());
        // Type 0 returns shops 2001 and 2002 for the goods, type 1 only shop 2009 holding goods
        // 28, and the empty type used by serverRows returns all of them.
        JSONArray shops = cart(a, "0");
        assertEquals("2001 2002", shops.getJSONObject(0).get("userid") + " " + shops.getJSONObject(1).get("userid"));
        assertEquals("39.90", shops.getJSONObject(0).getJSONArray("pList").getJSONObject(1).get("price"));
        assertEquals("2009", cart(a, "1").getJSONObject(0).get("userid"));
        // The count endpoint reports 4, the number of rows, not the summed quantity.
        assertEquals("4", server(Const.API_GOODS_CAR_NUM.replace(Const.API_HOST, ""), "{\"userid\":\"" + a + "\"}")
                .getJSONObject("data").get("content"));
        // An unknown spec, unknown goods and unknown user are each refused.
        assertFalse(ok(add(a, "4", "99", 1)) || ok(add(a, "999", "0", 1)) || ok(add("no-user", "2", "0", 1)));

        String id = shops.getJSONObject(0).getJSONArray("pList").getJSONObject(0).getString("id");
        // Modifying needs the owning user and a quantity above zero.
        assertFalse(ok(modify(b, id, 9)) || ok(modify(a, id, 0)));
        assertTrue(ok(modify(a, id, 7)));
        assertEquals("[4/3×7, 4/4×1, 28/0×1, 9/5×1]", serverRows(a).toString());
        // Deleting by cart id succeeds once; the repeat fails because the row is gone, and user
        // b's cart is untouched.
        assertTrue(ok(server(Const.API_CART_DEL.replace("%id", id), null)));
        assertFalse(ok(server(Const.API_CART_DEL.replace("%id", id), null)));
        assertEquals("[4/4×1, 28/0×1, 9/5×1]", serverRows(a).toString());
        assertEquals("[2/0×1]", serverRows(b).toString());

        // The offline cart endpoint prices a guest list without any user; the three goods come
        // back as two list entries.
        JSONObject off = server(Const.API_OFF_LINE_SHOPPING_CART.replace(Const.API_HOST, ""),
                "{\"type\":\"0\",\"list\":[{\"pid\":\"4\",\"num\":2,\"spec\":3},{\"pid\":\"28\",\"num\":1,\"spec\":0},"
                        + "{\"pid\":\"12\",\"num\":1,\"spec\":10}]}");
        assertEquals(2, off.getJSONObject("data").getJSONArray("list").length());
        // Merging into a user that does not exist is refused.
        assertFalse(ok(server(Const.API_MERGE_CART.replace(Const.API_HOST, ""),
                "{\"userid\":\"no-user\",\"list\":[{\"pid\":\"2\",\"num\":1,\"spec\":0}]}")));
    }

    /** NCartServiceFragment, hosted: reaching the end of the goods grid appends the next page. */
    @Test
    public void serviceGridLoadsTheNextPage() throws Exception {
        // The fragment is hosted on a started activity rather than reached through a tab.
        MainFragmentActivity m = start(MainFragmentActivity.class);
        NCartServiceFragment f = host(m, new NCartServiceFragment());
        PullToRefreshGridView ptr = f.getView().findViewById(R.id.pull_refresh_grid);
        GridView grid = ptr.getRefreshableView();
        until(() -> grid.getAdapter().getCount() == 10);
        // Reports items 0 to 9 of 10 visible, then the scroll going idle, which asks for the next
        // page; page 2 adds ten more.
        ptr.onScroll(grid, 0, 10, 10);
        ptr.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        until(() -> grid.getAdapter().getCount() == 20);
        // Page 2's first id, fetched directly, must be the grid item at position 10.
        String page2 = Const.API_PRODUCT.replace("%catid", "0").replace("%keycode", "0").replace("%orderType", "0").replace("%p", "2");
        assertEquals(server(page2, null).getJSONObject("infor").getJSONArray("list").getJSONObject(0).getString("id"),
                ((Map<?, ?>) grid.getItemAtPosition(10)).get("id").toString());
    }

    // ---- helpers

    private static JSONObject add(String uid, String pid, String spec, int n) throws Exception {
        // The JSON body is built by concatenation: uid, pid and spec go in as strings, the
        // quantity as a number.
        return server(Const.API_CART_ADD_NEW, "{\"userid\":\"" + uid + "\",\"goodsinfo\":{\"pid\":\"" + pid
                + "\",\"spec_id\":\"" + spec + "\",\"buy_num\":" + n + "}}");
    }

    private static JSONObject modify(String uid, String cartId, int n) throws Exception {
        return server(Const.API_CART_MODIFY, "{\"userid\":\"" + uid + "\",\"cartid\":\"" + cartId + "\",\"num\":" + n + "}");
    }

    /**
     * String.valueOf makes a numeric 1 and a string "1" both pass; a missing status becomes "null"
     * and fails.
     */
    private static boolean ok(JSONObject reply) {
        return "1".equals(String.valueOf(reply.opt("status")));
    }

    private static JSONArray cart(String uid, String type) throws Exception {
        // Returns the infor array: one object per shop, with its goods in pList.
        return server(Const.API_CART_NEW, "{\"userid\":\"" + uid + "\",\"type\":\"" + type + "\"}").getJSONArray("infor");
    }

    /** The user's server cart as "pid/spec×quantity", shop by shop. */
    private static List<String> serverRows(String uid) throws Exception {
        List<String> rows = new ArrayList<String>();
        // The empty type asks for every row, goods and service alike; rows follow shop order, then
        // pList order.
        JSONArray shops = cart(uid, "");
        for (int i = 0; i < shops.length(); i++) {
            JSONArray goods = shops.getJSONObject(i).getJSONArray("pList");
            for (int j = 0; j < goods.length(); j++) {
                JSONObject g = goods.getJSONObject(j);
                rows.add(g.get("pid") + "/" + g.get("spec") + "×" + g.get("quantity"));
            }
        }
        return rows;
    }

    /**
     * Poll conditions for until; each call reads the server afresh.
     */
    private static Callable<Boolean> rows(final String uid, final int n) {
        return new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return serverRows(uid).size() == n;
            }
        };
    }

    private static Callable<Boolean> quantity(final String uid, final int n) {
        return new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Only the first row's quantity is checked, the row the cart screen's plus acts
                // on.
                return serverRows(uid).get(0).endsWith("×" + n);
            }
        };
    }

    /** The shown goods numbers are these. */
    private static Callable<Boolean> rows(final Activity a, final String nums) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // Compares the visible goods_num_tv texts, so rows in hidden views do not count.
                return texts(a.getWindow().getDecorView(), R.id.goods_num_tv).toString().equals(nums);
            }
        };
    }

    private static DBManager db() {
        // A new DBManager on each call, all on the application's database.
        return new DBManager(RuntimeEnvironment.getApplication());
    }

    private static void guestAdd(String pid, int spec, int num, int type) {
        db().insert("insert into tmp_shopping_cart(pid, num, addTime, type, specId) values (?, ?, ?, ?, ?)",
                new Object[] {pid, num, 0, type, spec});
    }

    /** The guest cart as "pid/spec×num". */
    private static List<String> guestRows() {
        List<String> rows = new ArrayList<String>();
        for (Map<String, Object> r : db().queryForList(false, "tmp_shopping_cart", new String[] {"pid", "num", "specId"},
                null, null, null, null, null, null)) {
            // Flattened like serverRows so both carts compare the same way, with num in place of
            // quantity.
            rows.add(r.get("pid") + "/" + r.get("specId") + "×" + r.get("num"));
        }
        return rows;
    }

    /** NewGoodDetailActivity for these goods, as the lists start it, once its data has come. */
    private static NewGoodDetailActivity goods(String pid) throws Exception {
        // start passes the goods id under the id extra; a filled big title marks the goods reply
        // as handled.
        final NewGoodDetailActivity a = start(NewGoodDetailActivity.class, "id", pid);
        until(new Callable<Boolean>() {
            public Boolean call() {
                return text(a.getWindow().getDecorView(), R.id.tv_goodbigtitle).length() > 0;
            }
        });
        return a;
    }

    /** DetailActivity for these goods; its page reports loaded, then the goods come. */
    private static DetailActivity product(String pid) throws Exception {
        final DetailActivity a = start(DetailActivity.class, "id", pid);
        WebView wv = (WebView) a.findViewById(R.id.webView1);
        // The WebView loads no real page here, so its chrome client is told the page reached 100;
        // the activity waits for that before fetching the goods.
        shadowOf(wv).getWebChromeClient().onProgressChanged(wv, 100);
        until(new Callable<Boolean>() {
            public Boolean call() {
                // Visibility alone is not enough: the click listener is set when the goods data
                // arrives.
                return a.findViewById(R.id.button2).getVisibility() == View.VISIBLE && a.findViewById(R.id.button2).hasOnClickListeners();
            }
        });
        return a;
    }

    /** 加入购物车, then the spec picker's page confirms n of this spec. */
    private static void pick(Activity a, int n, String spec) {
        // The add button opens the spec picker popup; doConfirm is what its page would call with
        // the chosen count and spec id.
        a.findViewById(R.id.btn_jointocar).performClick();
        ((ProductSelectWindow2) bridge()).doConfirm("{\"butNum\":" + n + ",\"info\":\"\",\"id\":\"" + spec + "\"}");
        // Drains the main looper so the add, its toast and the badge change run before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The "wv" object of the latest picker's page. */
    private static Object bridge() {
        // Takes the most recent popup, so it must run right after the picker opens.
        WebView wv = (WebView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.webView1);
        // The picker page reaches the app through the object registered under the name wv.
        return shadowOf(wv).getJavascriptInterface("wv");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The texts of the shown views with this id under root, in order. */
    private static List<String> texts(View root, int id) {
        List<String> out = new ArrayList<String>();
        for (View v : views(root, id, new ArrayList<View>())) {
            out.add(((TextView) v).getText().toString());
        }
        return out;
    }

    /**
     * Depth first, parent before children, so the result follows layout order; a view that is not
     * VISIBLE is skipped with its whole subtree, which keeps hidden rows and other tabs out of the
     * indexes.
     */
    private static List<View> views(View v, int id, List<View> out) {
        if (v.getVisibility() == View.VISIBLE) {
            if (v.getId() == id) {
                out.add(v);
            }
            for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
                views(((ViewGroup) v).getChildAt(i), id, out);
            }
        }
        return out;
    }

    /** Clicks the index-th shown view with this id. */
    private static void click(View root, int id, int index) {
        // The index counts only visible matches, e.g. index 1 is the second shown delete button;
        // idling afterwards lets posted UI changes land.
        views(root, id, new ArrayList<View>()).get(index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
