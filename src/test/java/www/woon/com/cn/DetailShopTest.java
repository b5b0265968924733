/*
 * Walks the goods detail, shop, nearby-shop, business-district and web link screens against the
 * server, plus the favourite endpoints. Tests start an activity with an id extra, wait on shown
 * text or row counts, tap views, and check which activity was started with which id. Paging is
 * driven by scrollToEnd, which feeds the list's own scroll listener. Tests that reach the end
 * twice before a reply then settle and recount, so a page loaded twice would show as extra rows.
 * Favourites are read back through check, where type 2 is goods and type 1 a shop, as the calls
 * use them.
 */
package www.woon.com.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.Callable;

import www.woon.com.cn.activity.ContactActivity;
import www.woon.com.cn.activity.DetailActivity;
import www.woon.com.cn.activity.JinLingCricleActivity;
import www.woon.com.cn.activity.MainFragmentActivity;
import www.woon.com.cn.activity.NAroundShopActivity;
import www.woon.com.cn.activity.NShopActivity;
import www.woon.com.cn.activity.NewGoodDetailActivity;
import www.woon.com.cn.activity.OutLinkActivity;
import www.woon.com.cn.activity.ProductCommentActivity;
import www.woon.com.cn.activity.SearchActivity;
import www.woon.com.cn.activity.ShopActivity;
import www.woon.com.cn.activity.ShopDetailActivity;
import www.woon.com.cn.activity.ShoppingCartActivity;
import www.woon.com.cn.activity.UserLoginActivity;

/** Product detail and shop pages. */
public class DetailShopTest extends ServerCase {

    /**
     * Polls until the list reports n rows.
     */
    private static void untilRows(AbsListView v, int n) throws Exception {
        until(() -> rows(v) == n);
    }

    /** A finger scrolls the list to its end and lets go: the list's scroll listener hears it. */
    private static void scrollToEnd(AbsListView v) {
        scrollToEnd(v, 1);
    }

    /** The same, times over before any reply can land. */
    private static void scrollToEnd(AbsListView v, int times) {
        // n is read once, and the loop does not idle the looper, so no reply can land between
        // rounds.
        int n = v.getCount();
        v.setSelection(n - 1);
        shadowOf(Looper.getMainLooper()).idle();
        AbsListView.OnScrollListener l = shadowOf(v).getOnScrollListener();
        for (int i = 0; i < times; i++) {
            // Each round reports the last item visible, the scroll settling, and the position
            // again; times 2 asks twice before page 2 can arrive.
            l.onScroll(v, v.getFirstVisiblePosition(), n - v.getFirstVisiblePosition(), n);
            l.onScrollStateChanged(v, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            l.onScroll(v, v.getFirstVisiblePosition(), n - v.getFirstVisiblePosition(), n);
        }
    }

    private static JSONObject check(String uid, String id, String type) throws Exception {
        // Fills the favourite check URL; status 1 means the user holds this id as a favourite of
        // that type.
        return server(Const.API_FAVORITE_CHECK.replace("%userid", uid).replace("%id", id).replace("%type", type), null);
    }

    @Test
    public void goodsDetailShowsTheProductAndLeadsOn() throws Exception {
        NewGoodDetailActivity a = start(NewGoodDetailActivity.class, "id", "1");
        untilShown(a, "华为 Mate 60 手机");
        // The image counter is position + 1 over the count: 1/3 first, 3/3 after moving to index
        // 2.
        assertEquals("1/3", text(a, R.id.tv_numimg));
        ((ViewPager) a.findViewById(R.id.viewpager)).setCurrentItem(2);
        assertEquals("3/3", text(a, R.id.tv_numimg));
        assertEquals("￥5999.00", text(a, R.id.tv_woonprice));
        assertEquals("￥6999.00", text(a, R.id.tv_marketprice));
        assertEquals("快递", text(a, R.id.tv_goodtype));
        Map<?, ?> param = (Map<?, ?>) ((ListView) a.findViewById(R.id.lv_goodenpand)).getAdapter().getItem(0);
        assertEquals("上架时间", param.get("name"));
        // The expected text is formatted in the default time zone, as the page formats it, so the
        // assertion holds in any zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(1704067200000L)), param.get("content"));
        assertEquals("华为数码旗舰店", text(a, R.id.tv_shopname));
        assertEquals("旗舰店", text(a, R.id.tv_shoplevel));
        assertEquals("50000元担保", text(a, R.id.tv_money));
        // lin_goodstats is the not-on-sale banner, hidden for goods on sale; goods 8 below shows
        // it.
        assertEquals(View.GONE, a.findViewById(R.id.lin_goodstats).getVisibility());

        ((ViewGroup) a.findViewById(R.id.lin_likeproview)).getChildAt(0).performClick();
        // A liked-goods tile opens another goods, so its id differs from 1.
        assertNotEquals("1", started(a, NewGoodDetailActivity.class, null).getStringExtra("id"));
        a.findViewById(R.id.rel_toshop).performClick();
        started(a, ShopDetailActivity.class, "2001");
        a.findViewById(R.id.iv_contactbuyer).performClick();
        // The contact tap dials the shop's phone rather than starting an activity.
        Intent dial = started(a);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900002001", dial.getDataString());
        a.findViewById(R.id.iv_share).performClick();
        // Sharing fails in this environment and says so; the expected text keeps its trailing
        // space.
        untilToast("分享失败 ");
        a.findViewById(R.id.iv_search).performClick();
        started(a, SearchActivity.class, null);
        a.findViewById(R.id.iv_tohome1).performClick();
        started(a, MainFragmentActivity.class, null);
        a.findViewById(R.id.rel_mycar).performClick();
        started(a, ShoppingCartActivity.class, null);
    }

    @Test
    public void goodsDetailSecondPageAndUnbuyableState() throws Exception {
        NewGoodDetailActivity a = start(NewGoodDetailActivity.class, "id", "1");
        untilShown(a, "华为 Mate 60 手机");
        // at the bottom of the first page the user pulls up
        a.findViewById(R.id.my_scroll_view).scrollTo(0, 100000);
        drag(a.findViewById(R.id.myhomescrollview), 600, 100);
        WebView wv = (WebView) a.findViewById(R.id.webView);
        assertEquals("file:///android_asset/product.html", shadowOf(wv).getLastLoadedUrl());
        // Once the product page reports full progress, the activity loads javascript:initPage with
        // the goods data, which includes 卫星通话.
        shadowOf(wv).getWebChromeClient().onProgressChanged(wv, 100);
        String js = shadowOf(wv).getLastLoadedUrl();
        assertTrue(js, js.startsWith("javascript:initPage(") && js.contains("卫星通话"));

        // product 8 is not on sale yet: the banner shows and buying does nothing
        NewGoodDetailActivity b = start(NewGoodDetailActivity.class, "id", "8");
        untilShown(b, "还未开始售卖");
        b.findViewById(R.id.btn_buynow).performClick();
        // Buy now starts no activity for goods not yet on sale.
        assertEquals(null, shadowOf(b).getNextStartedActivity());
    }

    @Test
    public void goodsDetailCollectsGoodsAndShopAfterLogin() throws Exception {
        NewGoodDetailActivity a = start(NewGoodDetailActivity.class, "id", "9");
        untilShown(a, "小米 14 手机");
        a.findViewById(R.id.iv_isgoodcollect).performClick();
        // A guest's tap goes to login; after login the same tap collects goods 9.
        started(a, UserLoginActivity.class, null);
        String uid = login(newUser());
        a.findViewById(R.id.iv_isgoodcollect).performClick();
        untilToast("收藏成功");
        // lin_collect collects the shop, 2002 for goods 9, and its text turns to 已收藏.
        a.findViewById(R.id.lin_collect).performClick();
        untilShown(a, "已收藏");
        assertEquals(1, check(uid, "9", "2").get("status"));
        assertEquals(1, check(uid, "2002", "1").get("status"));
        // shown as collected when the user comes back
        untilShown(start(NewGoodDetailActivity.class, "id", "10"), "已收藏");
    }

    @Test
    public void oldDetailPageFillsItsWebPageAndFollowsItsLinks() throws Exception {
        String uid = login(newUser());
        DetailActivity a = start(DetailActivity.class, "id", "2");
        final WebView wv = (WebView) a.findViewById(R.id.webView1);
        assertEquals("file:///android_asset/ndetail.html", shadowOf(wv).getLastLoadedUrl());
        shadowOf(wv).getWebChromeClient().onProgressChanged(wv, 100);
        until(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(wv).getLastLoadedUrl().startsWith("javascript:initPage(");
            }
        });
        assertTrue(shadowOf(wv).getLastLoadedUrl().contains("荣耀 Play 手机"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.button1).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.button2).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.button3).getVisibility());

        WebViewClient page = shadowOf(wv).getWebViewClient();
        // Page links carry a JSON action, percent-escaped, in the URL path; the client acts on it
        // instead of loading the URL.
        String go = "http://redirect.com/%7B%22action%22:%22";
        page.shouldOverrideUrlLoading(wv, go + "funFav%22%7D");
        untilToast("收藏成功");
        page.shouldOverrideUrlLoading(wv, go + "funFavShop%22,%22id%22:%222001%22%7D");
        untilToast("收藏成功");
        assertEquals(1, check(uid, "2", "2").get("status"));
        assertEquals(1, check(uid, "2001", "1").get("status"));
        page.shouldOverrideUrlLoading(wv, go + "openProductComment%22,%22id%22:%222%22%7D");
        started(a, ProductCommentActivity.class, "2");
        page.shouldOverrideUrlLoading(wv, go + "_startShopActivity%22,%22id%22:%222001%22%7D");
        started(a, ShopDetailActivity.class, "2001");
        // 联系卖家: a guest goes to login; a user sees the seller's shop and phone
        login("");
        a.findViewById(R.id._contact).performClick();
        started(a, UserLoginActivity.class, null);
        login(uid);
        a.findViewById(R.id._contact).performClick();
        Intent c = started(a, ContactActivity.class, null);
        // The contact screen gets the goods and seller ids, then fetches the shop name and phone,
        // shown on two lines.
        assertEquals("2/2001", c.getStringExtra("pid") + "/" + c.getStringExtra("seller"));
        ContactActivity contact = Robolectric.buildActivity(ContactActivity.class, c).setup().get();
        untilShown(contact, "华为数码旗舰店\n13900002001");

        // the next visit marks the goods as a favourite
        final WebView wv2 = (WebView) start(DetailActivity.class, "id", "2").findViewById(R.id.webView1);
        shadowOf(wv2).getWebChromeClient().onProgressChanged(wv2, 100);
        until(new Callable<Boolean>() {
            public Boolean call() {
                // javascript:selected() is what the page is told when the goods is already a
                // favourite.
                return "javascript:selected()".equals(shadowOf(wv2).getLastLoadedUrl());
            }
        });
    }

    @Test
    public void commentsPageUntilTheLast() throws Exception {
        ProductCommentActivity a = start(ProductCommentActivity.class, "id", "1");
        ListView lv = (ListView) a.findViewById(R.id.listView1);
        untilRows(lv, 5);
        assertTrue(texts(lv.getAdapter().getView(0, null, lv)).contains("手机很流畅"));
        // the last page fails to load: said, and asked for again by the next tap
        RequestQueue q = a.mQueue;
        a.mQueue = offline();
        a.findViewById(R.id.more).performClick();
        untilToast("网络错误,错误信息:offline");
        a.mQueue = q;
        // The more button is waited on again before the retry.
        until(() -> a.findViewById(R.id.more) != null);
        a.findViewById(R.id.more).performClick();
        // The retry loads the last page, 5 + 2 = 7 rows, and the list's footer is removed since
        // nothing remains.
        untilRows(lv, 7);
        assertEquals(0, lv.getFooterViewsCount());
    }

    @Test
    public void shopDetailPairsGoodsAcrossPagesSortsAndCollects() throws Exception {
        String uid = login(newUser());
        ShopDetailActivity a = start(ShopDetailActivity.class, "id", "2001");
        untilShown(a, "华为数码旗舰店");
        assertEquals("旗舰店", text(a, R.id.shop_type_tv));
        ListView lv = (ListView) a.findViewById(R.id.shop_list_lv);
        untilRows(lv, 3);
        scrollToEnd(lv, 2); // twice before page 2 has come
        // 8 goods in 4 full rows: the half row of page 1 took the first of page 2
        untilRows(lv, 4);
        settle();
        assertEquals(4, rows(lv));
        for (int i = 0; i < 4; i++) {
            // Position 0 is not a goods row, so rows sit at 1 to 4; each holds id1, a second
            // goods, so no row is left half.
            assertTrue(((Map<?, ?>) lv.getAdapter().getItem(i + 1)).containsKey("id1"));
        }
        // The new-goods filter shows two rows, all goods three again.
        a.findViewById(R.id.new_goods_shop_tv).performClick();
        untilRows(lv, 2);
        a.findViewById(R.id.shop_all_goods_tv).performClick();
        untilRows(lv, 3);
        // The price toggle sorts high to low first, comparing row 1's two goods, then low to high
        // on the next tap.
        a.findViewById(R.id.price_shop_layout).performClick();
        untilRows(lv, 3);
        Map<?, ?> row = (Map<?, ?>) lv.getAdapter().getItem(1);
        assertTrue(Double.parseDouble(row.get("price0").toString()) >= Double.parseDouble(row.get("price1").toString()));
        a.findViewById(R.id.price_shop_layout).performClick();
        untilRows(lv, 3);
        row = (Map<?, ?>) lv.getAdapter().getItem(1);
        assertTrue(Double.parseDouble(row.get("price0").toString()) <= Double.parseDouble(row.get("price1").toString()));
        a.findViewById(R.id.price_shop_layout).performClick();
        a.findViewById(R.id.price_shop_layout).performClick(); // before the first sort's reply: the second one's rows
        untilRows(lv, 3);
        // After settling, the order is the fourth tap's, ascending, with no late reply from the
        // third tap overwriting it.
        settle();
        row = (Map<?, ?>) lv.getAdapter().getItem(1);
        assertTrue(Double.parseDouble(row.get("price0").toString()) <= Double.parseDouble(row.get("price1").toString()));

        a.findViewById(R.id.shop_collect_layout).performClick();
        untilToast("收藏成功");
        assertEquals(1, check(uid, "2001", "1").get("status"));
        a.findViewById(R.id.contact_shop_layout).performClick();
        assertEquals("tel:13900002001", started(a).getDataString());
        a.findViewById(R.id.share_shop_tv).performClick();
    }

    @Test
    public void nShopAndShopPageTheirGoodsAndCollect() throws Exception {
        String uid = login(newUser());
        // Built through a controller so the activity can be paused and resumed later.
        ActivityController<NShopActivity> c = Robolectric.buildActivity(NShopActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NShopActivity.class).putExtra("id", "2001")).setup();
        NShopActivity a = c.get();
        untilShown(a, "南京华为数码有限公司");
        PullToRefreshGridView pull = (PullToRefreshGridView) a.findViewById(R.id.pull_refresh_grid);
        GridView grid = pull.getRefreshableView();
        // Six goods on the first page and eight after page 2; settling and recounting shows the
        // double end-reach loaded it once.
        untilRows(grid, 6);
        scrollToEnd(grid, 2); // twice before page 2 has come
        untilRows(grid, 8);
        settle();
        assertEquals(8, rows(grid));
        grid.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Back at the top, a pull-to-refresh reloads from page 1, dropping back to six.
        pull(pull);
        untilRows(grid, 6);
        grid.performItemClick(null, 0, 0);
        started(a, DetailActivity.class, "1");
        a.findViewById(R.id.shop_fav_lin).performClick();
        untilToast("收藏成功");
        a.findViewById(R.id.shop_fav_lin).performClick(); // already a favourite ("000016")
        untilToast("收藏成功");
        // Pause and resume fetches the shop's favourite state again; the image then shows
        // new_ic_shop_faved.
        c.pause().resume();
        final ImageView fav = (ImageView) a.findViewById(R.id.shop_fav_img);
        until(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(fav.getDrawable()).getCreatedFromResId() == R.drawable.new_ic_shop_faved;
            }
        });

        ShopActivity s = start(ShopActivity.class, "id", "2002");
        untilShown(s, "南京米家电子商行");
        ListView lv = (ListView) s.findViewById(R.id.listView1);
        // Shop 2002 fits on one page, so no more footer is added.
        assertEquals(2, rows(lv));
        assertEquals(0, lv.getFooterViewsCount());
        ShopActivity s2 = start(ShopActivity.class, "id", "2001");
        ListView lv2 = (ListView) s2.findViewById(R.id.listView1);
        untilRows(lv2, 6);
        lv2.performItemClick(null, 7, 0); // the "more" footer
        untilRows(lv2, 8);
        assertEquals(0, lv2.getFooterViewsCount());
        lv2.performItemClick(null, 1, 0);
        started(s2, DetailActivity.class, "1");
        s2.findViewById(R.id.shop_head_fav).performClick();
        untilToast("收藏成功");
    }

    @Test
    public void shopsAroundTheFixNearestFirstPaged() throws Exception {
        // These properties set the location fix on shop 2001, so its distance reads 0m; the
        // finally block clears them so later tests start without a fix.
        System.setProperty("location.lat", "32.0603");
        System.setProperty("location.lng", "118.7969");
        try {
            NAroundShopActivity a = start(NAroundShopActivity.class);
            ListView lv = (ListView) a.findViewById(R.id.xlistview);
            untilRows(lv, 8);
            String first = texts(lv.getAdapter().getView(0, null, lv));
            assertTrue(first, first.contains("南京华为数码有限公司") && first.contains("0m"));
            // The eighth row lies further away and is shown in km.
            assertTrue(texts(lv.getAdapter().getView(7, null, lv)).contains("km"));
            scrollToEnd(lv, 2); // twice before page 2 has come
            untilRows(lv, 12);
            settle();
            assertEquals(12, rows(lv));
            lv.performItemClick(null, 0, 0);
            started(a, ShopDetailActivity.class, "2001");
        } finally {
            System.clearProperty("location.lat");
            System.clearProperty("location.lng");
        }
    }

    @Test
    public void shopsAroundWithoutAFixUseTheDefaultPlace() throws Exception {
        // Only created, so the location client can be stopped before the activity starts waiting
        // for a fix.
        ActivityController<NAroundShopActivity> c = Robolectric.buildActivity(NAroundShopActivity.class).create();
        ((MyApplication) RuntimeEnvironment.getApplication()).getLocationClient().stop(); // no fix comes
        NAroundShopActivity a = c.start().resume().visible().get();
        // Two seconds of main-looper time pass with no fix, after which the list is built around
        // the default place, whose nearest shop is 洁家家政.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ListView lv = (ListView) a.findViewById(R.id.xlistview);
        untilRows(lv, 8);
        assertTrue(texts(lv.getAdapter().getView(0, null, lv)).contains("洁家家政"));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.logind_parent).getVisibility());
    }

    @Test
    public void shopsAroundClosedBeforeTheFixLeaveTheFixAlone() throws Exception {
        ActivityController<NAroundShopActivity> c = Robolectric.buildActivity(NAroundShopActivity.class).create();
        ((MyApplication) RuntimeEnvironment.getApplication()).getLocationClient().stop(); // no fix yet
        // This activity runs its whole life before any fix; when a fix later comes for the second
        // activity, the destroyed one's list stays empty.
        ListView closed = (ListView) c.start().resume().pause().stop().destroy().get().findViewById(R.id.xlistview);
        untilRows((ListView) start(NAroundShopActivity.class).findViewById(R.id.xlistview), 8); // the fix comes
        settle();
        assertEquals(0, rows(closed));
    }

    @Test
    public void businessDistrictTabsShowShopsWithGoodsAndCollect() throws Exception {
        JinLingCricleActivity a = start(JinLingCricleActivity.class);
        ViewGroup tabs = (ViewGroup) a.findViewById(R.id.lin_head);
        // The first tab's name shows once the districts arrive.
        untilShown(a, "浦口");
        ListView lv = ((PullToRefreshListView) a.findViewById(R.id.PullToRefreshListView)).getRefreshableView();
        untilRows(lv, 3);
        View row = lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv);
        assertTrue(texts(row).contains("南京华为数码有限公司"));
        // Each shop row shows its goods, three for this shop.
        assertEquals(3, ((ViewGroup) row.findViewById(R.id.lin)).getChildCount());
        scrollToEnd(lv);
        untilRows(lv, 4);
        row.findViewById(R.id.lin_shop).performClick();
        started(a, ShopDetailActivity.class, "2001");
        // A guest's collect tap goes to login.
        row.findViewById(R.id.lin_collect).performClick();
        started(a, UserLoginActivity.class, null);

        String uid = login(newUser());
        tabs.getChildAt(1).performClick();
        tabs.getChildAt(2).performClick(); // before 鼓楼's shops have come
        // The last tap wins the selection, and the rows shown are tab 2's, not the earlier tab's.
        assertTrue(tabs.getChildAt(2).isSelected() && !tabs.getChildAt(0).isSelected());
        untilRows(lv, 3);
        row = lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv);
        assertTrue(texts(row).contains("浦口坚果零食铺"));
        String shop = ((Map<?, ?>) lv.getAdapter().getItem(lv.getHeaderViewsCount())).get("userid").toString();
        row.findViewById(R.id.lin_collect).performClick();
        untilToast("收藏成功");
        assertEquals("已收藏", ((TextView) row.findViewById(R.id.tv_iscollecttext)).getText().toString());
        row = lv.getAdapter().getView(lv.getHeaderViewsCount(), row, lv); // rebound, as on a scroll
        // Rebinding the row, as a recycled view would be, still shows 已收藏.
        assertEquals("已收藏", ((TextView) row.findViewById(R.id.tv_iscollecttext)).getText().toString());
        assertEquals(1, check(uid, shop, "1").get("status"));
    }

    @Test
    public void outLinkShowsThePageAndOpensItemAndShopLinksNatively() throws Exception {
        String link = Const.API_HOST + "/img/ad1.png";
        OutLinkActivity a = start(OutLinkActivity.class, "link", link);
        WebView wv = (WebView) a.findViewById(R.id.webview);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(link, shadowOf(wv).getLastLoadedUrl());
        // History is pushed by hand so the back button has somewhere to go.
        shadowOf(wv).pushEntryToHistory(link);
        shadowOf(wv).getWebChromeClient().onReceivedTitle(wv, "新用户专享");
        assertEquals("新用户专享", text(a, R.id.tv_shopname));
        WebViewClient page = shadowOf(wv).getWebViewClient();
        // the links the app itself shares (NewGoodDetailActivity, ShopDetailActivity)
        page.shouldOverrideUrlLoading(wv, "http://m.shop.example/page/shop/item.html?itemid=5");
        started(a, NewGoodDetailActivity.class, "5");
        page.shouldOverrideUrlLoading(wv, "http://m.shop.example/page/shop/shop.html?itemid=2001");
        started(a, ShopDetailActivity.class, "2001");
        page.shouldOverrideUrlLoading(wv, Const.API_HOST + "/img/ad2.png");
        assertEquals(Const.API_HOST + "/img/ad2.png", shadowOf(wv).getLastLoadedUrl());
        shadowOf(wv).pushEntryToHistory(Const.API_HOST + "/img/ad2.png");
        a.findViewById(R.id.iv_refresh).performClick();
        assertEquals(1, shadowOf(wv).getReloadInvocations());
        a.findViewById(R.id.iv_share).performClick();
        // Back with history steps back in the page instead of closing; only tv_close finishes the
        // activity.
        a.findViewById(R.id.iv_back).performClick();
        assertEquals(1, shadowOf(wv).getGoBackInvocations());
        assertFalse(a.isFinishing());
        a.findViewById(R.id.tv_close).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void favouritesArePerUserAndAddedOnce() throws Exception {
        String u1 = login(newUser()), u2 = login(newUser());
        String add = Const.API_FAVORITE_ADD.replace("%itemid", "3").replace("%type", "2");
        // The first add answers status 1; a repeat answers the string 000016, and the newer add
        // endpoint answers the same for the same pair.
        assertEquals(1, server(add.replace("%uid", u1), null).get("status"));
        assertEquals("000016", server(add.replace("%uid", u1), null).get("status"));
        String addNew = Const.API_NEW_FAV_ADD.replace(Const.API_HOST, "") + "?userid=" + u1 + "&itemid=3&type=2";
        assertEquals("000016", server(addNew, null).get("status"));
        assertEquals(1, check(u1, "3", "2").get("status"));
        // Favourites are per type and per user: u1's goods 3 is no shop favourite, and u2 lacks it
        // until adding it.
        assertNotEquals(1, check(u1, "3", "1").get("status"));
        assertNotEquals(1, check(u2, "3", "2").get("status"));
        assertEquals(1, server(add.replace("%uid", u2), null).get("status"));
        assertEquals(1, check(u2, "3", "2").get("status"));
    }
}
