/*
 * Drives the browsing screens under Robolectric and checks the server's search, category and
 * shop-search rules. Each screen test waits for the screen's adapter to fill, sends the same query
 * straight to the server (server, data, goods) to learn what should be shown, then taps and checks
 * the intent that was started. The helpers unwrap header/footer adapters (adapter), read items and
 * reply lists (shown, column), and lay views out at a fixed 480x800 so that children exist to tap
 * or scroll (layout, scrollToEnd). The @Before method puts the instrumentation in touch mode for
 * every test.
 */
package www.woon.com.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import www.woon.com.cn.activity.*;
import www.woon.com.cn.activity.job.JobMainHomeActivity;
import www.woon.com.cn.fragment.NewHomeFragment;

/** Browsing: home, new home, categories, search, goods and shop results, product grid, life services. */
public class BrowseTest extends ServerCase {

    /** A phone's screen is touched, not driven by keys: lists keep no selection while scrolled. */
    @Before
    public void touchMode() {
        ActivityThread.currentActivityThread().getInstrumentation().setInTouchMode(true);
    }

    // ---- the jobs ----

    @Test
    public void homeTabOpensItsScreens() throws Exception {
        MainFragmentActivity a = openMain();
        ViewPager banner = a.findViewById(R.id.home_pageview);
        // A banner adapter means the home reply has been applied, so every tile below is filled.
        until(() -> banner.getAdapter() != null);
        // The same home data is fetched straight from the server to know what each tile must open.
        JSONObject home = server(Const.API_HOME, null).getJSONObject("infor");
        // recommend 0 is of type "1" (a category), 1 of type "2" (goods)
        JSONObject r0 = home.getJSONArray("recommend").getJSONObject(0), r1 = home.getJSONArray("recommend").getJSONObject(1);
        ViewGroup goods = (ViewGroup) a.<ViewGroup>findViewById(R.id.lingoods).getChildAt(0);
        goods.getChildAt(0).performClick();
        // The first recommend entry is a category and opens the product grid with its name as the
        // title; the second is goods and opens the detail screen.
        assertEquals(r0.getString("name"), started(a, ProductActivity.class, r0.getString("id")).getStringExtra("title"));
        goods.getChildAt(1).performClick();
        started(a, DetailActivity.class, r1.getString("id"));
        ((ViewGroup) a.<ViewGroup>findViewById(R.id.linptolist).getChildAt(1)).getChildAt(0).performClick();
        started(a, DetailActivity.class, home.getJSONArray("ptolist").getJSONObject(0).getString("id"));
        // Banner page 0 opens the outside-link screen with the first slide's link.
        page(banner, 0).performClick();
        assertEquals(home.getJSONArray("slides").getJSONObject(0).getString("link"),
                started(a, OutLinkActivity.class, null).getStringExtra("link"));
        // company pager: the second page starts at company 4
        ViewPager bottom = a.findViewById(R.id.viewPager_bottom);
        // The pager jumps to page 1 without animation and is laid out so that its company views
        // exist.
        bottom.setCurrentItem(1, false);
        layout(bottom);
        JSONObject company = home.getJSONArray("company").getJSONObject(4);
        ((View) withText(bottom, company.getString("company")).getParent()).performClick();
        started(a, NShopActivity.class, company.getString("userid"));
        long t = SystemClock.uptimeMillis();
        // The search box reacts to a touch-down rather than a click, so a raw ACTION_DOWN at (5,
        // 5) is sent.
        a.findViewById(R.id.home_editText).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        started(a, SearchActivity.class, null);
        a.findViewById(R.id.text).performClick();
        started(a, Newhome.class, null);
        ViewGroup fun = a.findViewById(R.id.home_fun), fun2 = a.findViewById(R.id.home_fun2);
        Class<?>[] row1 = {NCategoryActivity.class, UserLoginActivity.class, JobMainHomeActivity.class, NAroundShopActivity.class};
        Class<?>[] row2 = {WaitBuildActivity.class, LifeServiceActivity.class, SupermarketActivity.class, WaitBuildActivity.class};
        // For each column k, both function rows are tapped; the second tile of the first row goes
        // to login while no one is logged in.
        for (int k = 0; k < 4; k++) {
            fun.getChildAt(k).performClick();
            started(a, row1[k], null);
            fun2.getChildAt(k).performClick();
            started(a, row2[k], null);
        }
        login("1001");
        // Once logged in, the same tile opens the payment-service screen instead.
        fun.getChildAt(1).performClick();
        started(a, PaymentServiceActivity.class, null);
        PagerAdapter old = banner.getAdapter();
        pull(a.findViewById(R.id.home_scroll));
        // A new adapter instance shows that the pull fetched and applied a fresh home reply.
        until(() -> banner.getAdapter() != old);
    }

    /** The home fragment's view gone: its banner stops turning, and a home reply still on its way is dropped. */
    @Test
    public void homeFragmentStopsWithItsView() throws Exception {
        MainFragmentActivity a = start(MainFragmentActivity.class);
        android.support.v4.app.FragmentManager fm = a.getSupportFragmentManager();
        // The first pass removes the fragment after its reply has arrived, the second before it.
        for (boolean late : new boolean[] {false, true}) {
            NewHomeFragment f = host(a, new NewHomeFragment());
            ViewPager banner = f.getView().findViewById(R.id.home_pageview);
            if (!late) { // the second goes before its reply
                until(() -> banner.getAdapter() != null);
            }
            fm.beginTransaction().remove(f).commit();
            fm.executePendingTransactions();
            int shown = banner.getCurrentItem();
            // The real-time sleep gives work running on other threads time to post back before the
            // looper runs.
            Thread.sleep(300);
            // Ten seconds of looper time covers several banner turns, so an unchanged page shows
            // that the cycle stopped.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            assertEquals(shown, banner.getCurrentItem());
            // No dialog may be left showing by the removed fragment.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void newhomeShowsNoticeThemesGoodsAndBannerOpensEachType() throws Exception {
        Newhome a = start(Newhome.class);
        GridView grid = a.findViewById(R.id.gv_homebotgoods);
        until(() -> grid.getAdapter() != null);
        JSONObject infor = server(Const.API_NEW_HOME, "{}").getJSONObject("infor");
        JSONArray content = infor.getJSONArray("content");
        ViewGroup themes = a.findViewById(R.id.lin_content);
        // One theme view is built per content entry, and each shows its entry's name.
        assertEquals(content.length(), themes.getChildCount());
        for (int k = 0; k < content.length(); k++) {
            assertTrue(texts(themes).contains(content.getJSONObject(k).getString("name")));
        }
        assertEquals(infor.getJSONArray("productList").length(), grid.getAdapter().getCount());
        // row() builds a fresh view for item 0; its click must open the first product's detail
        // screen.
        row(grid, 0).performClick();
        started(a, NewGoodDetailActivity.class, infor.getJSONArray("productList").getJSONObject(0).getString("id"));
        untilShown(a, infor.getJSONObject("message").getJSONArray("children").getJSONObject(1).getString("title"));
        ViewPager vp = a.findViewById(R.id.home_pageview);
        ImageView picture = (ImageView) ((ViewGroup) page(vp, 0)).getChildAt(0);
        // Volley's image loader hands on its answers 100 ms later
        until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shadowOf(picture.getDrawable()).getCreatedFromResId() != R.drawable.ic_loading;
        });
        JSONArray banner = infor.getJSONObject("banner").getJSONArray("children");
        // Indexed by dataType - 1: 1 outside link, 2 goods, 3 shop, 4 goods search; e.g. dataType
        // 3 gives screens[2], ShopDetailActivity.
        Class<?>[] screens = {OutLinkActivity.class, NewGoodDetailActivity.class, ShopDetailActivity.class,
                SearchGoodsResultActivity.class};
        for (int k = 0; k < banner.length(); k++) {
            JSONObject b = banner.getJSONObject(k);
            page(vp, k).performClick();
            Intent i = started(a, screens[b.getInt("dataType") - 1], null);
            // Only dataType 1 carries its link under "link"; the other types pass the same value
            // under "id".
            assertEquals(b.getString("link"), i.getStringExtra(b.getInt("dataType") == 1 ? "link" : "id"));
        }
    }

    /** Leaving the new home screen ends its banner cycle, its notice timer and its request queue. */
    @Test
    public void newhomeStopsItsCyclesWhenLeft() throws Exception {
        // The threads running before the screen opens are recorded, so any new Timer thread can be
        // put down to this screen.
        Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
        ActivityController<Newhome> c = Robolectric.buildActivity(Newhome.class).setup();
        GridView grid = c.get().findViewById(R.id.gv_homebotgoods);
        until(() -> grid.getAdapter() != null);
        List<Thread> timers = new ArrayList<Thread>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // java.util.Timer names its threads "Timer-N", so that prefix picks out timers.
            if (!before.contains(t) && t.getName().startsWith("Timer")) {
                timers.add(t);
            }
        }
        assertEquals(1, timers.size());
        // The count taken while the screen is live is the baseline that the count after teardown
        // must fall below.
        int queues = dispatchers();
        ViewPager vp = c.get().findViewById(R.id.home_pageview);
        c.pause().stop().destroy();
        // The page shown just after destroy must not change during the ten seconds of looper time
        // that follow.
        int page = vp.getCurrentItem();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(page, vp.getCurrentItem());
        // Both the timer thread and the extra dispatchers may end a little later, so the test
        // waits for them instead of checking once.
        until(() -> !timers.get(0).isAlive() && dispatchers() < queues);
    }

    @Test
    public void allCategoriesGridOpensSubListThenGoods() throws Exception {
        NCategoryActivity a = start(NCategoryActivity.class);
        GridView grid = a.findViewById(R.id.cat_gridview);
        until(() -> grid.getAdapter() != null);
        JSONArray sorts = server(Const.API_SORT, null).getJSONArray("infor");
        // One grid cell is shown per top-level sort.
        assertEquals(sorts.length(), grid.getCount());
        // The second sort's cell fills the side list from the category endpoint for that sort's
        // id.
        grid.performItemClick(null, 1, 0);
        ListView list = a.findViewById(R.id.cat_list);
        until(() -> list.getAdapter() != null);
        JSONArray subs = server(Const.API_CATEGORY.replace("%id", sorts.getJSONObject(1).getString("id")), null)
                .getJSONArray("infor");
        assertEquals(subs.length(), list.getCount());
        list.performItemClick(null, 1, 0);
        // The sub-category's name goes to the goods results as the title, and its id goes as the
        // id.
        assertEquals(subs.getJSONObject(1).getString("name"),
                started(a, SearchGoodsResultActivity.class, subs.getJSONObject(1).getString("id")).getStringExtra("title"));
    }

    @Test
    public void categoryTabPicksLeftThenRightThenGoods() throws Exception {
        MainFragmentActivity a = openMain();
        tab(a, R.id.radioButton5);
        until(() -> a.findViewById(R.id.lv_two) != null);
        ListView one = a.findViewById(R.id.lv_one), two = a.findViewById(R.id.lv_two);
        until(() -> two.getAdapter() != null);
        // The left list holds the top-level categories, as read through data(), which strips the
        // host.
        JSONArray tops = data(Const.API_USER_CATELISTONE, "{}").getJSONArray("list");
        assertEquals(tops.length(), one.getCount());
        // The old right-hand adapter is kept so that its replacement can be detected after the
        // tap.
        Adapter first = two.getAdapter();
        one.performItemClick(null, 2, 0);
        until(() -> two.getAdapter() != first);
        JSONArray seconds = data(Const.API_USER_CATELISTSOME, "{parentid:'" + tops.getJSONObject(2).getString("id") + "'}")
                .getJSONArray("list");
        assertEquals(seconds.length(), two.getCount());
        // Each right-hand row holds a grid of that category's "son" entries.
        GridView cells = row(two, 1).findViewById(R.id.gv_cattwo);
        JSONObject cell = seconds.getJSONObject(1).getJSONArray("son").getJSONObject(0);
        assertEquals(cell.getString("name"), row(cells, 0).<TextView>findViewById(R.id.tv_title).getText().toString());
        row(cells, 0).performClick();
        assertEquals(cell.getString("name"), started(a, SearchGoodsResultActivity.class, cell.getString("id")).getStringExtra("title"));
    }

    @Test
    public void searchSuggestsGoodsAndShopsAndOpensTheirResults() throws Exception {
        SearchActivity a = start(SearchActivity.class);
        EditText et = a.findViewById(R.id.search_et);
        ListView rows = a.findViewById(R.id.search_record_layout);
        et.setText("手"); // typed quickly: the reply for "手" comes too late to show
        et.setText("手机");
        List<String> goods = column(data(Const.API_SEARCH, "{name:'手机',type:'1'}"), "title");
        // shown(rows, null) turns each item into a string; equality with the titles for "手机" means
        // the later query's answer is the one shown.
        until(() -> shown(rows, null).equals(goods));
        // search_text_tv searches for the typed word and opens the goods results with it as the
        // title.
        a.findViewById(R.id.search_text_tv).performClick();
        assertEquals("手机", started(a, SearchGoodsResultActivity.class, null).getStringExtra("title"));
        // Coming back leaves the suggestions in place.
        until(() -> shown(rows, null).equals(goods));
        // The second radio button switches the suggestions to shops (type '2').
        a.<RadioGroup>findViewById(R.id.check_radio_group).getChildAt(1).performClick();
        et.setText("数码");
        List<String> shops = column(data(Const.API_SEARCH, "{name:'数码',type:'2'}"), "title");
        assertFalse(shops.isEmpty());
        until(() -> shown(rows, null).equals(shops));
        // The row's inner search_record_layout is the tap target that opens the shop results.
        row(rows, 0).findViewById(R.id.search_record_layout).performClick();
        assertEquals(shops.get(0), started(a, SearchShopResultActivity.class, null).getStringExtra("title"));
    }

    @Test
    public void searchHistoryIsSavedShownAndCleared() throws Exception {
        SearchActivity a = start(SearchActivity.class);
        for (String key : new String[] {"手机", "零食", "手机"}) {
            type(a, R.id.search_et, key);
            a.findViewById(R.id.search_text_tv).performClick();
        }
        // a new search screen shows the history, newest last, once each
        SearchActivity b = start(SearchActivity.class);
        ListView rows = b.findViewById(R.id.search_record_layout);
        // Three searches, one of them repeated, give two entries; the repeated word counts as the
        // newest and comes last.
        assertEquals(Arrays.asList("零食", "手机"), shown(rows, null));
        View clear = b.findViewById(R.id.search_delete_record_layout);
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        assertEquals(0, rows.getCount());
        // INVISIBLE, not GONE: the cleared button keeps its space in the layout.
        assertEquals(View.INVISIBLE, clear.getVisibility());
    }

    @Test
    public void goodsResultsSortShowCartBadgeAndOpenRow() throws Exception {
        // Logging in gives the cart badge a user to count for.
        login("1001");
        SearchGoodsResultActivity a = start(SearchGoodsResultActivity.class, "title", "手机");
        ListView list = a.findViewById(R.id.xlistview);
        int total = goods("{name:'手机'}").getInt("total");
        until(() -> adapter(list).getCount() == total);
        // The title shows the keyword and the total in full-width parentheses.
        untilShown(a, "手机（" + total + "）");
        List<String> types = shown(list, "type"); // a row that showed a type 1 goods, rebound to a type 3 one
        // indexOf finds the first item of each type; the row built for the type 1 item is passed
        // as the recycled view, so the result must show the type 3 labels instead of anything left
        // from before.
        View r = adapter(list).getView(types.indexOf("3"), row(list, types.indexOf("1")), list);
        assertTrue(texts(r).contains("快递\n货柜"));
        a.findViewById(R.id.price_order_tv).performClick();
        // The first price tap sorts from high to low (sorted(..., true)); the second tap reverses
        // it.
        until(() -> adapter(list).getCount() == total && sorted(shown(list, "price"), true));
        a.findViewById(R.id.price_order_tv).performClick();
        until(() -> adapter(list).getCount() == total && sorted(shown(list, "price"), false));
        a.findViewById(R.id.amount_order_tv).performClick();
        // The sales sort puts the best sellers first.
        until(() -> adapter(list).getCount() == total && sorted(shown(list, "sale"), true));
        row(list, 0).findViewById(R.id.every_goods_layout).performClick();
        started(a, NewGoodDetailActivity.class, shown(list, "id").get(0));
        String inCart = data(Const.API_GOODS_CAR_NUM, "{userid:'1001'}").getString("content");
        TextView badge = a.findViewById(R.id.goods_car_num_tv);
        // A count of "0" hides the badge; any other count is shown as it is.
        until(() -> "0".equals(inCart) ? badge.getVisibility() == View.INVISIBLE
                : badge.getVisibility() == View.VISIBLE && inCart.equals(badge.getText().toString()));
        a.findViewById(R.id.goods_car_data_iv).performClick();
        started(a, ShoppingCartActivity.class, null);
    }

    @Test
    public void goodsFilterDialogNarrowsByStylePriceAndMail() throws Exception {
        SearchGoodsResultActivity a = start(SearchGoodsResultActivity.class, "id", "1", "title", "数码家电");
        ListView list = a.findViewById(R.id.xlistview);
        // The dialog builds its groups from the private styleList field, so the test waits for
        // that as well as for rows.
        until(() -> adapter(list).getCount() > 0 && ReflectionHelpers.getField(a, "styleList") != null);
        a.findViewById(R.id.filter_order_tv).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        JSONArray styles = data(Const.API_SEARCH_STYLE_LIST, "{parentid:'1'}").getJSONArray("list");
        ViewGroup groups = d.findViewById(R.id.goods_style_sv);
        assertEquals(styles.length(), groups.getChildCount());
        // The third option of the first style group; its TextView's parent is the tap target.
        JSONObject son = styles.getJSONObject(0).getJSONArray("son").getJSONObject(2);
        ((View) withText(groups, son.getString("value")).getParent()).performClick();
        d.<EditText>findViewById(R.id.start_price_et).setText("100");
        d.<EditText>findViewById(R.id.end_price_et).setText("5000");
        // baoyou_check_box is a group whose second child is the actual box, as the reopened dialog
        // shows below.
        d.findViewById(R.id.baoyou_check_box).performClick();
        d.findViewById(R.id.search_confirm_tv).performClick();
        // The expected query mirrors the dialog: the price range, mail '1' and the chosen option's
        // id as cate.
        JSONObject want = goods("{parentid:'1',isfilter:{startPrice:'100',endPrice:'5000',mail:'1',cate:'" + son.getString("id") + "'}}");
        int n = want.getInt("total");
        // The filter must narrow the results without emptying them, so a filter that is ignored
        // fails here.
        assertTrue(n > 0 && n < goods("{parentid:'1'}").getInt("total"));
        // Ids are compared as sets, so only membership is checked, not order.
        until(() -> adapter(list).getCount() == n && new HashSet<String>(shown(list, "id")).equals(new HashSet<String>(column(want, "id"))));
        untilShown(a, "数码家电（" + n + "）");
        // reopened, the dialog shows the filter in force
        a.findViewById(R.id.filter_order_tv).performClick();
        Dialog e = ShadowDialog.getLatestDialog();
        assertTrue(((CheckBox) e.<ViewGroup>findViewById(R.id.baoyou_check_box).getChildAt(1)).isChecked());
        assertEquals("100", e.<EditText>findViewById(R.id.start_price_et).getText().toString());
        assertEquals("5000", e.<EditText>findViewById(R.id.end_price_et).getText().toString());
        // two empty results, then rows: no empty text stays over them
        e.<EditText>findViewById(R.id.start_price_et).setText("99999");
        e.findViewById(R.id.search_confirm_tv).performClick();
        untilShown(a, "暂无相关商品");
        // A different sort runs a second query while the filter still gives nothing.
        a.findViewById(R.id.amount_order_tv).performClick();
        // The private "dialog" field is read by reflection, since the progress dialog has no view
        // id.
        until(() -> !ReflectionHelpers.<Dialog>getField(a, "dialog").isShowing());
        a.findViewById(R.id.filter_order_tv).performClick();
        // Cancelling in the dialog brings rows back; the empty text from the two empty replies
        // must not stay over them.
        ShadowDialog.getLatestDialog().findViewById(R.id.search_cancel_tv).performClick();
        until(() -> adapter(list).getCount() > 0);
        assertFalse(texts(a.getWindow().getDecorView()).contains("暂无相关商品"));
    }

    @Test
    public void goodsResultsLoadTheNextPage() throws Exception {
        SearchGoodsResultActivity a = start(SearchGoodsResultActivity.class, "id", "5", "title", "生活服务");
        ListView list = a.findViewById(R.id.xlistview);
        int total = goods("{parentid:'5'}").getInt("total");
        // More than one page of ten is needed to test paging.
        assertTrue(total > 10);
        until(() -> adapter(list).getCount() == 10);
        scrollToEnd(list);
        until(() -> adapter(list).getCount() == total);
        // Across both pages, every id appears once.
        assertEquals(total, new HashSet<String>(shown(list, "id")).size());
    }

    @Test
    public void shopResultsPageSortAndOpenShop() throws Exception {
        SearchShopResultActivity a = start(SearchShopResultActivity.class, "title", "南京");
        ListView list = a.<PullToRefreshBase<ListView>>findViewById(R.id.lv_list).getRefreshableView();
        // istime '1' orders shops by time, so its first shop is the newest.
        JSONObject byTime = data(Const.API_USER_SHOPRESULT, "{name:'南京',istime:'1'}");
        int total = byTime.getInt("total");
        until(() -> adapter(list).getCount() == 10);
        untilShown(a, "南京（" + total + "）");
        String top = shown(list, "userid").get(0);
        scrollToEnd(list);
        // The second scroll comes before the next page arrives; settle() then lets any late reply
        // land, and the count and distinct ids must both still equal total.
        scrollToEnd(list); // again before the next page has come
        until(() -> adapter(list).getCount() == total);
        settle();
        assertEquals(total, adapter(list).getCount());
        assertEquals(total, new HashSet<String>(shown(list, "userid")).size());
        String newest = byTime.getJSONArray("list").getJSONObject(0).getString("userid");
        // The default order's top shop differs from the newest, so the sort switches below can be
        // told apart.
        assertFalse(top.equals(newest));
        a.findViewById(R.id.rbtn_time).performClick();
        // Two sorts are tapped before the first reply arrives, so the second sort must win.
        a.findViewById(R.id.rbtn_synthesize).performClick(); // before the first sort's reply: the second one's rows
        until(() -> adapter(list).getCount() == 10);
        settle();
        // Both values are compared as one list so a failure shows them together.
        assertEquals(Arrays.asList(10, top), Arrays.asList(adapter(list).getCount(), shown(list, "userid").get(0)));
        a.findViewById(R.id.rbtn_time).performClick();
        until(() -> adapter(list).getCount() == 10 && newest.equals(shown(list, "userid").get(0)));
        row(list, 0).performClick();
        started(a, ShopDetailActivity.class, newest);
        layout(list);
        a.findViewById(R.id.rbtn_synthesize).performClick();
        layout(list); // a frame before the reply: the emptied list was told, so no old row is left to tap
        // Every child left after the emptying is tapped, and none may act on a row that no longer
        // exists.
        for (int k = 0; k < list.getChildCount(); k++) {
            list.getChildAt(k).performClick();
        }
    }

    @Test
    public void shopSearchPagesAndOpensShop() throws Exception {
        SearchShopActivity a = start(SearchShopActivity.class, "search", "南京");
        ListView list = a.<PullToRefreshBase<ListView>>findViewById(R.id.xlistview).getRefreshableView();
        until(() -> adapter(list).getCount() == 10);
        scrollToEnd(list);
        until(() -> adapter(list).getCount() > 10);
        assertEquals(adapter(list).getCount(), new HashSet<String>(shown(list, "userid")).size());
        // In a shop row, shop_top opens that shop's page with its userid.
        row(list, 0).findViewById(R.id.shop_top).performClick();
        started(a, NShopActivity.class, shown(list, "userid").get(0));
    }

    @Test
    public void productGridTabsColumnsRefreshMoreAndCell() throws Exception {
        ProductActivity a = start(ProductActivity.class, "id", "5", "title", "生活服务");
        PullToRefreshBase<GridView> ptr = a.findViewById(R.id.pull_refresh_grid);
        GridView grid = ptr.getRefreshableView();
        // Category 5's product grid holds 12 goods: one page of 10, then 2 more.
        until(() -> adapter(grid).getCount() == 10);
        scrollToEnd(grid);
        until(() -> adapter(grid).getCount() == 12);
        // a new order starts again and pages again to the end
        a.findViewById(R.id.product_text2).performClick();
        until(() -> adapter(grid).getCount() == 10 && sorted(shown(grid, "sale"), true));
        scrollToEnd(grid);
        until(() -> adapter(grid).getCount() == 12 && sorted(shown(grid, "sale"), true));
        a.findViewById(R.id.product_text3).performClick();
        until(() -> adapter(grid).getCount() == 10 && sorted(shown(grid, "sale"), false));
        // product_type switches the grid to a single column, which shows once the grid is laid out
        // again.
        a.findViewById(R.id.product_type).performClick();
        layout(grid);
        assertEquals(1, grid.getNumColumns());
        scrollToEnd(grid);
        until(() -> adapter(grid).getCount() == 12);
        a.findViewById(R.id.product_text1).performClick();
        drag(grid, 100, 400); // scrolled before the reply: the emptied grid was told
        until(() -> adapter(grid).getCount() == 10);
        // Scrolls back up, in at most 50 steps of 100 px, until item 0 is first and its top is not
        // above the grid, so that the pull can start.
        for (int k = 0; k < 50 && (grid.getChildAt(0).getTop() < 0 || grid.getFirstVisiblePosition() > 0); k++) {
            grid.scrollListBy(-100);
        }
        pull(ptr);
        until(() -> adapter(grid).getCount() == 10);
        grid.performItemClick(null, 0, 0);
        started(a, DetailActivity.class, shown(grid, "id").get(0));
    }

    @Test
    public void pullToRefreshEndsWhenTheNetworkFails() throws Exception {
        ProductActivity p = start(ProductActivity.class, "id", "5", "title", "生活服务");
        PullToRefreshBase<GridView> grid = p.findViewById(R.id.pull_refresh_grid);
        until(() -> adapter(grid.getRefreshableView()).getCount() == 10);
        layout(grid.getRefreshableView());
        SearchShopActivity s = start(SearchShopActivity.class, "search", "南京");
        PullToRefreshBase<ListView> shops = s.findViewById(R.id.xlistview);
        until(() -> adapter(shops.getRefreshableView()).getCount() == 10);
        layout(shops.getRefreshableView());
        // Both screens' request queues are swapped for the one offline() gives, so every later
        // request fails.
        p.mQueue = s.mQueue = offline();
        for (PullToRefreshBase<?> v : Arrays.asList(grid, shops)) {
            pull(v);
            // Each failed pull must show the network error toast and then stop refreshing.
            untilToast("网络错误,错误信息:offline");
            assertFalse(v.isRefreshing());
            assertTrue(texts(v).contains("Empty Now!")); // the emptied list was told
        }
    }

    @Test
    public void lifeServiceTilesOpenTheirCategoryAndPlainPagesShow() throws Exception {
        LifeServiceActivity a = start(LifeServiceActivity.class);
        // the tiles' categories: the children of 51 and 52
        String cats = server(Const.API_CATEGORY.replace("%id", "51"), null).toString()
                + server(Const.API_CATEGORY.replace("%id", "52"), null);
        // Const.lifeService maps each tile's view id to a category id, and each tile opens the
        // goods results for that id.
        for (Map.Entry<Integer, String> e : Const.lifeService.entrySet()) {
            a.findViewById(e.getKey()).performClick();
            String title = started(a, SearchGoodsResultActivity.class, e.getValue()).getStringExtra("title");
            // The title must match that category's name, found as the raw "id":"…","name":"…" text
            // in the children of 51 or 52; this depends on id being written just before name.
            assertTrue(cats.contains("\"id\":\"" + e.getValue() + "\",\"name\":\"" + title + "\""));
        }
        assertTrue(texts(start(SupermarketActivity.class).getWindow().getDecorView()).contains("极速超市即将开放"));
        assertTrue(texts(start(WaitBuildActivity.class).getWindow().getDecorView()).contains("建设中"));
    }

    @Test
    public void headerMenuOpensHomeAndMine() throws Exception {
        NCategoryActivity a = start(NCategoryActivity.class);
        a.findViewById(R.id.header_menu).performClick();
        // The header menu is a PopupWindow, reached through the application's shadow.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(R.id.head_pop_home).performClick();
        // "Home" opens the main screen with no tab extra; "mine" asks for tab index 3.
        assertFalse(started(a, MainFragmentActivity.class, null).hasExtra("tabIndex"));
        menu.getContentView().findViewById(R.id.head_pop_my).performClick();
        assertEquals(3, started(a, MainFragmentActivity.class, null).getIntExtra("tabIndex", 0));
    }

    @Test
    public void updatePopupOnlyWhenTheServersVersionDiffers() throws Exception {
        JSONObject version = server(Const.API_VERSION, null).getJSONObject("infor");
        Context c = RuntimeEnvironment.getApplication();
        // The installed version matches the server's at first, so no update dialog may appear.
        assertEquals(version.getString("versionNum"), c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName);
        // tab() waits for the version reply that arms the tabs, so the null check below runs after
        // that reply has been handled.
        tab(start(MainFragmentActivity.class), R.id.radioButton1);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Changing the installed versionName makes the next main screen see a different version
        // and offer the update.
        shadowOf(c.getPackageManager()).getInternalMutablePackageInfo(c.getPackageName()).versionName = "0.0.1-old";
        MainFragmentActivity a = start(MainFragmentActivity.class);
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button's work is posted to the looper, so the looper is idled before
        // reading the started intent.
        shadowOf(Looper.getMainLooper()).idle();
        Intent i = started(a);
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        // The update opens the server's apkUrl with ACTION_VIEW.
        assertEquals(version.getString("apkUrl"), i.getDataString());
    }

    @Test
    public void backReturnsHomeThenTwiceLeaves() throws Exception {
        MainFragmentActivity a = start(MainFragmentActivity.class);
        tab(a, R.id.radioButton5);
        until(() -> a.getSupportFragmentManager().findFragmentByTag("sear") != null);
        // From another tab, back returns to the home tab by showing "home" and hiding the category
        // fragment, without leaving the screen.
        back(a);
        assertTrue(a.<RadioButton>findViewById(R.id.radioButton1).isChecked());
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("sear").isHidden());
        assertFalse(a.getSupportFragmentManager().findFragmentByTag("home").isHidden());
        assertNull(shadowOf(a).getNextStartedActivity());
        // On the home tab the first back only warns with a toast.
        back(a);
        assertEquals("再按一次返回桌面", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        // A second back right after the warning starts the launcher's home intent.
        back(a);
        assertTrue(started(a).hasCategory(Intent.CATEGORY_HOME));
    }

    // ---- the server's rules ----

    @Test
    public void goodsSearchRules() throws Exception {
        // An empty name matches every goods item, so this total is the whole catalogue.
        int all = goods("{name:''}").getInt("total");
        // keyword: title, subtitle or category name
        JSONObject phones = goods("{name:'手机'}");
        // Goods 9 matches the keyword and goods 11 does not, so the total falls below the whole
        // catalogue.
        assertTrue(column(phones, "id").contains("9") && !column(phones, "id").contains("11") && phones.getInt("total") < all);
        // a category holds the goods of its children
        assertEquals(goods("{parentid:'1'}").getInt("total"),
                goods("{parentid:'11'}").getInt("total") + goods("{parentid:'12'}").getInt("total"));
        // price range, both ends included
        List<String> mid = column(goods("{name:'',isprice:'2',isfilter:{startPrice:'29.9',endPrice:'299'}}"), "price");
        // With isprice '2' prices come in ascending order (sorted with desc false). The first
        // price equals the lower bound 29.90, which shows that end is included; the last is at
        // most 299.
        assertTrue(mid.get(0).equals("29.90") && sorted(mid, false) && Double.parseDouble(mid.get(mid.size() - 1)) <= 299);
        // mail: 1 express (types 1, 3), 2 pick-up (2, 3), 3 both (3)
        int[] n = new int[4];
        for (int m = 1; m <= 3; m++) {
            JSONObject r = goods("{name:'',isfilter:{mail:'" + m + "'}}");
            n[m] = r.getInt("total");
            for (String type : column(r, "type")) {
                assertTrue(type.equals("3") || type.equals("" + m));
            }
        }
        // Mail 1 counts types 1 and 3 and mail 2 counts types 2 and 3, so their sum counts type 3
        // twice; subtracting mail 3 gives the catalogue, which holds only if every goods item is
        // of type 1, 2 or 3.
        assertEquals(all, n[1] + n[2] - n[3]);
        // isprice '1' sorts prices and issale '1' sorts sales, both from high to low.
        assertTrue(sorted(column(goods("{name:'',isprice:'1'}"), "price"), true));
        assertTrue(sorted(column(goods("{name:'',issale:'1'}"), "sale"), true));
        // pages of 10, none repeated, the last one partial
        HashSet<String> seen = new HashSet<String>();
        // Rounds up: e.g. all = 23 gives (23 + 9) / 10 = 3 pages, the last holding 23 - 20 = 3.
        int pages = (all + 9) / 10;
        for (int p = 1; p <= pages; p++) {
            JSONObject r = goods("{name:'',pageNo:" + p + "}");
            assertEquals(p < pages ? 10 : all - 10 * (pages - 1), r.getJSONArray("list").length());
            seen.addAll(column(r, "id"));
        }
        // No id appears on two pages, and together the pages cover the whole catalogue.
        assertEquals(all, seen.size());
    }

    @Test
    public void categoryHotAndShopSearchAnswer() throws Exception {
        // group-buy category ids the catalogue lacks still answer, with no sub-categories
        for (String id : new String[] {"901", "9011", "9032"}) {
            // Each of these ids answers with status 1 and an empty list instead of an error.
            JSONObject r = server(Const.API_CATEGORY.replace("%id", id), null);
            assertEquals(1, r.getInt("status"));
            assertEquals(0, r.getJSONArray("infor").length());
        }
        JSONArray hot = server(Const.API_SEARCH_HOT, null).getJSONArray("infor");
        assertTrue(hot.length() > 0 && hot.getJSONObject(0).getString("name").length() > 0);
        // shops by name, company or address; total counts shops, pages of 10
        JSONObject two = data(Const.API_USER_SHOPRESULT, "{name:'南京',pageNo:2}");
        // Page 2 holds total - 10 shops, so the whole result fits in two pages.
        assertEquals(two.getInt("total") - 10, two.getJSONArray("list").length());
        assertEquals(1, data(Const.API_USER_SHOPRESULT, "{name:'中山南路'}").getInt("total"));
    }

    // ---- helpers ----

    /** The "data" of a POST to a Const path given with its host. */
    private static JSONObject data(String api, String body) throws Exception {
        // These endpoints wrap their payload under "data", unlike the "infor" of the others.
        return server(api.replace(Const.API_HOST, ""), body).getJSONObject("data");
    }

    private static JSONObject goods(String body) throws Exception {
        return data(Const.API_SEARCH_GOODS, body);
    }

    /** The values under key of a reply's list. */
    private static List<String> column(JSONObject page, String key) throws Exception {
        // getString returns numbers in their string form; a reply without "list", or an item
        // without the key, throws JSONException.
        List<String> out = new ArrayList<String>();
        for (int k = 0; k < page.getJSONArray("list").length(); k++) {
            out.add(page.getJSONArray("list").getJSONObject(k).getString(key));
        }
        return out;
    }

    /**
     * desc true means no value may rise over the one before it; each pair of neighbours is
     * compared as doubles. Lists of zero or one value count as sorted, and ["30", "20", "20"]
     * passes with desc true (differences -10 and 0).
     */
    private static boolean sorted(List<String> v, boolean desc) {
        for (int k = 1; k < v.size(); k++) {
            double d = Double.parseDouble(v.get(k)) - Double.parseDouble(v.get(k - 1));
            if (desc ? d > 0 : d < 0) {
                return false;
            }
        }
        return true;
    }

    /** Taps a bottom tab once the version reply has armed the tabs. */
    private static void tab(Activity a, int id) throws Exception {
        View t = a.findViewById(id);
        // Tapping before a listener exists would do nothing, so the test waits for the listener.
        until(() -> t.hasOnClickListeners());
        t.performClick();
    }

    /**
     * Sends a full press, down then up, and then idles the main looper so that work posted by the
     * key handling runs before the test checks.
     */
    private static void back(Activity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The pager's page at position, once the user has swiped to it. */
    private static View page(ViewPager vp, int position) {
        vp.setCurrentItem(position, false);
        // instantiateItem returns the page object, which these adapters make the page's View.
        return (View) vp.getAdapter().instantiateItem(vp, position);
    }

    private static Adapter adapter(AdapterView<?> v) {
        Adapter a = v.getAdapter();
        // A list with headers or footers wraps its adapter (e.g. HeaderViewListAdapter);
        // unwrapping gives item positions without the header offset.
        return a instanceof WrapperListAdapter ? ((WrapperListAdapter) a).getWrappedAdapter() : a;
    }

    /** The row view at position k as the list shows it. */
    private static View row(AdapterView<?> v, int k) {
        // Builds a fresh view each call, not the child on screen, so it works for items that are
        // not laid out.
        return adapter(v).getView(k, null, v);
    }

    /** The list's items as shown, or their values under key. */
    private static List<String> shown(AdapterView<?> v, String key) {
        List<String> out = new ArrayList<String>();
        for (int k = 0; k < adapter(v).getCount(); k++) {
            Object o = adapter(v).getItem(k);
            // With a null key the item itself becomes the string; otherwise its map value does,
            // and a missing key gives "null".
            out.add(String.valueOf(key == null ? o : ((Map<?, ?>) o).get(key)));
        }
        return out;
    }

    /**
     * Searches depth first in child order and returns the first TextView whose whole text matches,
     * or null if there is none.
     */
    private static TextView withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return (TextView) v;
        }
        for (int k = 0; v instanceof ViewGroup && k < ((ViewGroup) v).getChildCount(); k++) {
            TextView t = withText(((ViewGroup) v).getChildAt(k), text);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    /** The user scrolls the list down to its last row and lets go. */
    private static void scrollToEnd(AbsListView list) {
        // Lays the list out first so it has children and positions to scroll.
        layout(list);
        // Scrolls at most 50 steps of 100 px, 5000 px in all, stopping once the last item is
        // visible.
        for (int k = 0; k < 50 && list.getLastVisiblePosition() < list.getCount() - 1; k++) {
            list.scrollListBy(100);
        }
        AbsListView.OnScrollListener l = ReflectionHelpers.getField(list, "mOnScrollListener");
        // scrollListBy makes no touch gesture, so the idle state that a finger's release would
        // bring is sent to the list's private scroll listener, read by reflection.
        l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // A second layout shows the rows that the scroll callback may have added.
        layout(list);
    }

    /** Lays the view out on a 480x800 screen. */
    private static void layout(View v) {
        // EXACTLY specs force the size, so the view's parent plays no part.
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 800);
    }
}
