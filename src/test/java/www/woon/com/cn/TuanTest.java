/*
 * Robolectric tests that run the group-buy screens, the group-buy fragment and a few screens no
 * other path opens against the stub server, using helpers inherited from ServerCase. Each test
 * starts an activity with string extras given as key/value pairs and waits with until, untilShown
 * or untilToast for the asynchronous loads. It then clicks views and checks texts, adapter counts,
 * toasts and the extras of the intents the screens start. The one private helper, title, reads the
 * "title" of a list row's map item. It is what most paging checks compare.
 */
package www.woon.com.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import www.woon.com.cn.activity.ListViewTest;
import www.woon.com.cn.activity.MainFragmentActivity;
import www.woon.com.cn.activity.NFavActivity;
import www.woon.com.cn.activity.NewGoodDetailActivity;
import www.woon.com.cn.activity.OrderActivity;
import www.woon.com.cn.activity.SearchGoodsResultActivity;
import www.woon.com.cn.activity.ShopDetailActivity;
import www.woon.com.cn.activity.tuangou.CategoryActivity;
import www.woon.com.cn.activity.tuangou.DetailActivity;
import www.woon.com.cn.activity.tuangou.ProductActivity;
import www.woon.com.cn.activity.tuangou.ProductCommentActivity;
import www.woon.com.cn.activity.tuangou.UserOrderAppraisel;
import www.woon.com.cn.fragment.TuanFragment;

/** The group-buy screens and the other screens no path opens, started with their extras. */
public class TuanTest extends ServerCase {

    /** The sections with their children; a child opens its group-buy list. */
    @Test
    public void categoryShowsSectionsAndOpensAChild() throws Exception {
        // The id "901" selects the category. The list is expected to show three sections, and the
        // section at position 1 has a grid of two children.
        Activity a = start(CategoryActivity.class, "id", "901");
        ListView lv = loaded(a, R.id.listView1);
        assertEquals(3, lv.getAdapter().getCount());
        View row = lv.getAdapter().getView(1, null, lv);
        assertEquals("休闲娱乐", ((TextView) row.findViewById(R.id.textView1)).getText().toString());
        GridView gv = (GridView) row.findViewById(R.id.gridView1);
        assertEquals(2, gv.getAdapter().getCount());
        // Tapping the second child must start ProductActivity with that child's id and name as the
        // "id" and "title" extras.
        gv.performItemClick(gv.getAdapter().getView(1, null, gv), 1, 0);
        Intent i = started(a, ProductActivity.class, null);
        assertEquals("9022/电影", i.getStringExtra("id") + "/" + i.getStringExtra("title"));
    }

    /** One item a page, load more, the four sorts, the category popup, an item opens its detail. */
    @Test
    public void productListsSortsAndOpensDetail() throws Exception {
        Activity a = start(ProductActivity.class, "id", "9013", "title", "甜品饮品");
        ListView lv = loaded(a, R.id.listView1);
        assertEquals("提拉米苏蛋糕8寸", title(lv, 0));
        // With one item a page, position 1 is the footer row, and tapping it fetches page 2. A
        // count of 2 with an item at position 1 means the second item has arrived and the footer
        // no longer counts, since title gives null for a footer.
        lv.performItemClick(null, 1, 0);
        until(() -> lv.getCount() == 2 && "鲜榨果汁4杯".equals(title(lv, 1)));
        // price, sales, default, 人气 high, then 人气 again: low
        int[] taps = {R.id.radio1, R.id.radio3, R.id.radio0, R.id.radio2, R.id.radio2};
        String[] first = {"提拉米苏蛋糕8寸", "鲜榨果汁4杯", "提拉米苏蛋糕8寸", "鲜榨果汁4杯", "提拉米苏蛋糕8寸"};
        for (int k = 0; k < taps.length; k++) {
            a.findViewById(taps[k]).performClick();
            // The lambda needs an effectively final value, and first[k] reads the changing loop
            // variable k, so the expected title is copied first.
            String want = first[k];
            // Each sort reloads from page one, so the list must again hold one row with its footer
            // back and the expected first title.
            until(() -> rows(lv) == 1 && lv.getFooterViewsCount() == 1 && want.equals(title(lv, 0)));
        }
        // Page 2 is loaded again after the last sort, so the category popup is tried on a list
        // that has already paged.
        lv.performItemClick(null, 1, 0);
        until(() -> lv.getCount() == 2 && title(lv, 1) != null);
        View menu = a.findViewById(R.id._menu);
        // The menu gets its click listener only after its data loads, and a click before that
        // would open no popup.
        until(menu::hasOnClickListeners);
        menu.performClick();
        // Robolectric's shadow application keeps the most recently shown popup window, which is
        // the one the menu tap opened.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        GridView gv = (GridView) pop.getContentView().findViewById(R.id.gridView1);
        assertEquals(4, gv.getCount());
        // The fourth entry must leave the popup open, while the first closes it and leaves the
        // title as passed in.
        gv.performItemClick(null, 3, 0);
        assertTrue(pop.isShowing());
        gv.performItemClick(null, 0, 0);
        assertFalse(pop.isShowing());
        assertEquals("甜品饮品", text(a, R.id._app_name));
        lv.performItemClick(null, 0, 0);
        // Position 0 is the first product, so its id is the extra of whatever activity the tap
        // started.
        assertEquals("9104", started(a).getStringExtra("id"));
    }

    /** The page gets the item; favourite (own refused) listed in the favourites and opened in the goods detail, picker, cart, buy, comments. */
    @Test
    public void detailFavouritesAddsToCartBuysAndOpensComments() throws Exception {
        DetailActivity d = start(DetailActivity.class, "id", "9103");
        WebView wv = (WebView) d.findViewById(R.id.webView1);
        // Robolectric's WebView renders nothing, so the test reports 100% progress itself. Only
        // after that does the page get its data through a javascript:initPage(...) URL carrying
        // the item's JSON.
        shadowOf(wv).getWebChromeClient().onProgressChanged(wv, 100);
        until(() -> d.findViewById(R.id._favorite).hasOnClickListeners());
        assertTrue(shadowOf(wv).getLastLoadedUrl().startsWith("javascript:initPage({"));
        assertTrue(shadowOf(wv).getLastLoadedUrl().contains("米兰西餐厅牛排套餐"));
        // User 2062 is the seller of item 9103, so the favourite is refused with a toast. A user
        // made by newUser then succeeds.
        login("2062");
        d.findViewById(R.id._favorite).performClick();
        assertEquals("操作失败,自己不能收藏自己的商品", ShadowToast.getTextOfLatestToast());
        String uid = login(newUser());
        d.findViewById(R.id._favorite).performClick();
        untilToast("收藏成功");
        NFavActivity fav = start(NFavActivity.class);
        untilShown(fav, "米兰西餐厅牛排套餐");
        fav.<PullToRefreshGridView>findViewById(R.id.pull_refresh_grid).getRefreshableView().performItemClick(null, 0, 0);
        NewGoodDetailActivity g = start(fav, NewGoodDetailActivity.class); // the goods detail shows it
        until(() -> "￥128.00".equals(text(g, R.id.tv_woonprice)));
        assertEquals("米兰西餐厅牛排套餐", text(g, R.id.tv_goodbigtitle));
        g.findViewById(R.id.rel_toshop).performClick();
        ShopDetailActivity s = start(g, ShopDetailActivity.class); // 进店: the seller and its items
        untilShown(s, "米兰西餐厅");
        ListView goods = (ListView) s.findViewById(R.id.shop_list_lv);
        until(() -> rows(goods) == 2);
        // The two rows together must name all three of the seller's items, so a row holds more
        // than one item. The joined text is also the failure message.
        String items = goods.getAdapter().getItem(1) + "" + goods.getAdapter().getItem(2);
        assertTrue(items, items.contains("米兰西餐厅牛排套餐") && items.contains("提拉米苏蛋糕8寸") && items.contains("鲜榨果汁4杯"));
        // Two taps right and one left leave 2, so the picker starts at 1: 1 + 1 + 1 − 1 = 2.
        d.findViewById(R.id.npicker_right).performClick();
        d.findViewById(R.id.npicker_right).performClick();
        d.findViewById(R.id.npicker_left).performClick();
        assertEquals("2", text(d, R.id.npicker_center));
        d.findViewById(R.id.button2).performClick();
        untilToast("加入购物车成功");
        // The cart is read straight from the server for the new user, so the quantity checked is
        // what was stored, not what the screen shows.
        String cart = server(Const.API_CART_NEW, "{\"userid\":\"" + uid + "\"}").toString();
        assertTrue(cart, cart.contains("\"pid\":\"9103\"") && cart.contains("\"quantity\":2"));
        d.findViewById(R.id.button1).performClick();
        OrderActivity o = start(d, OrderActivity.class);
        untilShown(o, "米兰西餐厅"); // the checkout takes the group-buy goods, 2 of them
        assertTrue(texts(o.getWindow().getDecorView()).contains("X 2"));
        // The WebView client intercepts this URL. Its encoded path is the JSON
        // {"action":"openProductComment","id":"9103"}, which makes the detail screen start the
        // comment screen.
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv,
                "http://redirect.com/%7B%22action%22:%22openProductComment%22,%22id%22:%229103%22%7D");
        ProductCommentActivity c = start(d, ProductCommentActivity.class);
        ListView lv = (ListView) c.findViewById(R.id.listView1);
        until(() -> rows(lv) == 5); // the first page of its comments
        assertEquals("商品评价", text(c, R.id._app_name));
        assertTrue(texts(lv).contains("牛排火候刚好"));
        // page 2 fails to load: said, and asked for again by the next tap
        RequestQueue q = c.mQueue;
        // The request queue is swapped for an offline one so that the page-2 request fails.
        // Restoring it and tapping again must then load the missing page, taking the list from 5
        // rows to 7.
        c.mQueue = offline();
        c.findViewById(R.id.more).performClick();
        untilToast("网络错误,错误信息:offline");
        c.mQueue = q;
        c.findViewById(R.id.more).performClick();
        until(() -> rows(lv) == 7);
    }

    /** TuanFragment, hosted, shows the categories and the first page, and loads more; a row opens its
     *  detail; after the last page of one type the next type still loads more. */
    @Test
    public void tuanFragmentShowsWhenHosted() throws Exception {
        MainFragmentActivity m = start(MainFragmentActivity.class);
        TuanFragment f = host(m, new TuanFragment());
        ListView lv = (ListView) f.getView().findViewById(R.id.listView1);
        until(() -> lv.getAdapter() != null);
        assertEquals("老码头火锅4人套餐", title(lv, 0));
        GridView gv = (GridView) f.getView().findViewById(R.id.gridView1);
        assertEquals("美食", ((Map<?, ?>) gv.getAdapter().getItem(0)).get("name"));
        // Position 1 is the footer after the first page. After it loads, the count of 3 is two
        // items plus the footer, so the next tap at position 1 hits an item.
        lv.performItemClick(null, 1, 0);
        until(() -> lv.getCount() == 3 && "米兰西餐厅牛排套餐".equals(title(lv, 1)));
        lv.performItemClick(null, 1, 0);
        started(m, DetailActivity.class, ((Map<?, ?>) lv.getItemAtPosition(1)).get("id").toString());
        // Position n − 1 is always the footer while one exists. Each pass waits until the list
        // grows or the footer goes away after the last page.
        while (lv.getFooterViewsCount() > 0) { // the recommended type to its last page
            int n = lv.getCount();
            lv.performItemClick(null, n - 1, 0);
            until(() -> lv.getCount() > n || lv.getFooterViewsCount() == 0);
        }
        // Switching type must reload that type's first page with its footer back, so the footer
        // removed by the last page of the first type does not carry over.
        f.getView().findViewById(R.id.radioButton1).performClick();
        until(() -> "提拉米苏蛋糕8寸".equals(title(lv, 0)));
        assertEquals(1, lv.getFooterViewsCount());
    }

    /** CategoryActivity lists a category's children (→ goods search); ListViewTest; UserOrderAppraisel. */
    @Test
    public void otherScreensShowTheirContent() throws Exception {
        // The name is fully qualified because a tuangou CategoryActivity of the same simple name
        // is imported.
        Activity a = start(www.woon.com.cn.activity.CategoryActivity.class, "id", "1", "title", "数码家电");
        ListView lv = loaded(a, R.id.listView1);
        assertEquals("数码家电", text(a, R.id._app_name));
        String name = ((Map<?, ?>) lv.getItemAtPosition(0)).get("name").toString();
        lv.performItemClick(null, 0, 0);
        Intent i = started(a, SearchGoodsResultActivity.class, null);
        // The first child's id is 11, and its name is passed on as the title of the goods search.
        assertEquals("11/" + name, i.getStringExtra("id") + "/" + i.getStringExtra("title"));
        a = start(ListViewTest.class);
        lv = (ListView) a.findViewById(R.id.listView1);
        assertEquals(10, lv.getCount());
        assertEquals("测试\n", texts(lv.getAdapter().getView(0, null, lv)));
        a = start(UserOrderAppraisel.class);
        String t = texts(a.getWindow().getDecorView());
        assertTrue(t, t.contains("商品评价\n暂无待评价的商品"));
    }

    /**
     * Footer positions have no map item and give null here. A map without a "title" key gives the
     * text "null", because String.valueOf receives a null Object.
     */
    private static String title(ListView lv, int pos) {
        Map<?, ?> m = (Map<?, ?>) lv.getItemAtPosition(pos);
        return m == null ? null : String.valueOf(m.get("title"));
    }
}
