/*
 * Drives the order screens (checkout, address picking, payment, order lists, order detail,
 * logistics and phone recharge) through Robolectric against the server the build starts, and
 * checks each outcome on screen and through direct server calls. Each test creates its own buyer
 * through buyer(), which registers a user, adds addresses and stores the login. Orders come either
 * from the checkout screen or from place(), which posts straight to the order API. The screens are
 * then opened with the extras their callers send. mine() and detail() then read the server's view
 * of the same orders, so UI state and stored state are compared side by side.
 */
package www.woon.com.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.net.URLConnection;
import java.time.Duration;
import java.util.Scanner;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import www.woon.com.cn.activity.NOrderPayActivity;
import www.woon.com.cn.activity.NTransportDetailActivity;
import www.woon.com.cn.activity.NTransportInfoActivity;
import www.woon.com.cn.activity.NUserOrderActivity;
import www.woon.com.cn.activity.OrderActivity;
import www.woon.com.cn.activity.OrderAddressActivity;
import www.woon.com.cn.activity.OrderDetailActivity;
import www.woon.com.cn.activity.OrderPayActivity;
import www.woon.com.cn.activity.PaymentServiceActivity;
import www.woon.com.cn.activity.RechangeActivity;
import www.woon.com.cn.activity.UserAddressActivity;
import www.woon.com.cn.activity.UserOrderActivity;

public class OrderTest extends ServerCase {

    /**
     * Each constant is a province, city, district id triple in the order addAddress() expects
     * after the consignee. HZ and NJ are used as a buyer inside or outside a seller's area.
     */
    private static final String HZ = "330000,330100,330106", SZ = "440000,440300,440305", NJ = "320000,320100,320102";

    /** Checkout: goods per shop with their freight, totals, the first address, another template, a note; submit. */
    @Test
    public void checkoutPlacesUnpaidOrdersWithTemplateAndNote() throws Exception {
        // A single default address, so checkout preselects it and "收件人" shows that consignee
        // without any picking.
        String uid = buyer("张三," + HZ + ",1");
        // Three cart lines in one JSON array: pid 1 with spec 1 ×1, pid 2 ×2 and pid 10 ×1. Type
        // "0" is the goods checkout, against "1" for services further down.
        OrderActivity a = Robolectric.buildActivity(OrderActivity.class, checkout("[{\"cid\":0,\"pid\":\"1\",\"spec_id\":\"1\",\"buy_num\":1},"
                + "{\"cid\":0,\"pid\":\"2\",\"spec_id\":0,\"buy_num\":2},{\"cid\":0,\"pid\":\"10\",\"spec_id\":0,\"buy_num\":1}]", "0")).setup().get();
        // shown() also runs frames, so the address and the freight rows are laid out before the
        // decor view's texts are read.
        shown(a, "收件人：张三");
        String t = texts(a.getWindow().getDecorView());
        // The three lines show three freight states: a template with 0.0, free shipping and self
        // pickup. The goods total is 5999 + 1299×2 + 299 = 8896.
        assertTrue(t, t.contains("￥5999.00(运费:0.0)") && t.contains("￥1299.00(包邮)") && t.contains("￥299.00(自取)"));
        assertEquals("￥8896.00", text(a, R.id.shop_goods_total_price));
        assertEquals("￥0.00", text(a, R.id.goods_fare_total_price));

        ((View) find(a.getWindow().getDecorView(), "配送方式").getParent()).performClick();
        // Picking the courier in the dialog opened from the "配送方式" row switches the first shop's
        // template, and that row then carries a freight of 12.0.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "顺丰速运").performClick();
        shown(a, "￥5999.00(运费:12.0)");
        assertEquals("￥12.00", text(a, R.id.goods_fare_total_price));
        // The grand total is the goods plus the new freight: 8896 + 12 = 8908.
        assertEquals("8908.00", text(a, R.id.all_goods_total_price));
        assertNotNull(find(a.getWindow().getDecorView(), "顺丰速运"));
        ((EditText) ((ListView) a.findViewById(R.id.listView1)).getChildAt(0).findViewById(R.id.seler_mark)).setText("请发顺丰");

        // Checkout places one order per shop, so the three lines become two orders.
        a.findViewById(R.id.do_buy).performClick();
        // Passing null skips the "id" extra check and only checks that the pay screen was started.
        Intent pay = started(a, NOrderPayActivity.class, null);
        JSONArray list = mine(uid, "1");
        assertEquals(2, list.length());
        // The "oid" extra joins both order ids with a comma, the order at list index 1 first, so
        // one payment covers both orders.
        assertEquals(list.getJSONObject(1).getString("id") + "," + list.getJSONObject(0).getString("id"), pay.getStringExtra("oid"));
        // The price extra is the combined total as a double string, 8908.0, not the two-decimal
        // form.
        assertEquals("8908.0", pay.getStringExtra("price"));
        assertEquals("1", pay.getStringExtra("otype"));
        JSONObject huawei = detail(uid, list.getJSONObject(1).getString("code"));
        // That shop's order holds pid 1 and pid 2 plus the chosen freight: 5999 + 2598 + 12 =
        // 8609. The other order carries the remaining 299.
        assertEquals("8609.00", huawei.getString("price"));
        assertEquals("12.00", huawei.getString("freight"));
        assertEquals("请发顺丰", huawei.getString("remark"));
    }

    /** Checkout without an address: "请选择收货地址"; one added in address management is picked in OrderAddressActivity. */
    @Test
    public void checkoutTakesAnAddressPickedInOrderAddressActivity() throws Exception {
        String uid = buyer();
        ActivityController<OrderActivity> c = Robolectric.buildActivity(OrderActivity.class,
                checkout("[{\"cid\":0,\"pid\":\"2\",\"spec_id\":0,\"buy_num\":1}]", "0")).setup();
        OrderActivity a = c.get();
        shown(a, "没有收货地址");
        a.findViewById(R.id.addr).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        // Pausing and resuming without a result simulates returning from the picker with no
        // choice, so the screen must still lack an address.
        c.pause().resume(); // back without a choice
        // Submitting with no address has to stop on the client with a prompt and must not place an
        // order.
        a.findViewById(R.id.do_buy).performClick();
        shown(a, "请选择收货地址");

        // The picker is built from the intent checkout started for a result, so it gets the same
        // extras.
        OrderAddressActivity p = Robolectric.buildActivity(OrderAddressActivity.class, pick).setup().get();
        p.findViewById(R.id.button1).performClick();
        Intent manage = started(p, UserAddressActivity.class, null);
        // The address is added on the server before the result arrives, as if it had been saved in
        // address management, so the refresh has something to list.
        addAddress(uid, "李四," + SZ + ",0");
        // An OK result from address management makes the picker reload its list from the server.
        shadowOf(p).receiveResult(manage, Activity.RESULT_OK, null);
        shown(p, "李四");
        ((ListView) p.findViewById(R.id.listView1)).performItemClick(null, 0, 0);
        // The checkout screen is paused before receiving the picker's result and resumed
        // afterwards, as in a real return from another screen.
        c.pause();
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, shadowOf(p).getResultIntent());
        c.resume();
        shown(a, "收件人：李四");
        assertTrue(texts(a.getWindow().getDecorView()).contains("广东省深圳市南山区路1号"));
        a.findViewById(R.id.do_buy).performClick();
        until(() -> { // the picker's intent may still be queued before the pay screen's
            Intent i = shadowOf(a).getNextStartedActivity();
            return i != null && i.getComponent().getClassName().equals(NOrderPayActivity.class.getName());
        });
        // The user had no orders before, so index 0 of the unpaid list is the order just placed.
        JSONObject o = detail(uid, mine(uid, "1").getJSONObject(0).getString("code"));
        assertEquals("李四", o.getJSONObject("addressinfo").getString("consignee"));

        addAddress(uid, "王五," + HZ + ",1"); // the default comes first; 李四's row reuses its view
        ListView l = loaded(start(OrderAddressActivity.class, "checkedId", "0"), R.id.listView1);
        // Row 1 is rendered into the view just made for row 0, the default row. This checks that a
        // recycled view drops the default tag when it is bound to a non-default address.
        String r = texts(l.getAdapter().getView(1, l.getAdapter().getView(0, null, l), l));
        assertTrue(r, r.contains("李四") && !r.contains("[默认]"));
    }

    /** Checkout: an address outside the seller's area → the "00006" message; a service order goes by _NEW2, unpayable. */
    @Test
    public void checkoutRefusesOutOfAreaAndPlacesServiceOrders() throws Exception {
        String service = "[{\"cid\":0,\"pid\":\"27\",\"spec_id\":\"16\",\"buy_num\":1}]";
        buyer("张三," + HZ + ",1");
        OrderActivity a = Robolectric.buildActivity(OrderActivity.class, checkout(service, "1")).setup().get();
        shown(a, "收件人：张三");
        a.findViewById(R.id.do_buy).performClick();
        shown(a, "您的收货地址不在经营范围，请核实。");

        String uid = buyer("王五," + NJ + ",1");
        a = Robolectric.buildActivity(OrderActivity.class, checkout(service, "1")).setup().get();
        shown(a, "收件人：王五");
        a.findViewById(R.id.do_buy).performClick();
        Intent pay = started(a);
        // The service order is sent with otype "2" to the pay screen, and the server stores it as
        // otype "2" too.
        assertEquals("2", pay.getStringExtra("otype"));
        // The service pid 27, spec 16, ×1 totals 80.0, with no freight line.
        assertEquals("80.0", pay.getStringExtra("price"));
        assertEquals("2", mine(uid, "1").getJSONObject(0).getString("otype"));
        // The pay screen is built from the exact intent checkout sent, so it sees otype "2" and
        // refuses payment with a toast.
        NOrderPayActivity p = Robolectric.buildActivity(NOrderPayActivity.class, pay).setup().get();
        p.findViewById(R.id.alipay_layout).performClick();
        untilToast("服务订单暂时不支持支付");
    }

    /** Pay: Alipay, UnionPay and WeChat fetch their payment data and hand it to their stand-in; the user is told. */
    @Test
    public void payHandsEachMethodToItsStandIn() throws Exception {
        String uid = buyer("张三," + HZ + ",1");
        // Goods without "cid" or "logistics" fields still form a valid order through the API.
        JSONObject o = place(uid, "[{\"pid\":\"3\",\"buy_num\":1}]");
        NOrderPayActivity p = start(NOrderPayActivity.class, "oid", o.getString("id"), "price", o.getString("price"),
                "otype", "1", "type", "1");
        assertEquals("149.00", text(p, R.id.order_pay_price));
        p.findViewById(R.id.alipay_layout).performClick();
        untilToast("用户取消支付");
        p.findViewById(R.id.union_layout).performClick();
        untilToast("支付未完成");
        // Clearing the last request first ensures the assertion below reads the request sent by
        // this click.
        WXAPIFactory.lastReq = null;
        p.findViewById(R.id.weixin_layout).performClick();
        untilToast("支付未完成");
        // The prepay id fetched from the server and put into the pay request starts with "wx".
        assertTrue(((PayReq) WXAPIFactory.lastReq).prepayId.startsWith("wx"));
        // None of the three attempts completes, so the order is still status "1", unpaid.
        assertEquals("1", mine(uid, "1").getJSONObject(0).getString("status"));
    }

    /** My orders: badges, the unpaid tab, pay, cancel with confirm (list and badge follow), goods → detail, shop → shop. */
    @Test
    public void myOrdersPayCancelAndOpen() throws Exception {
        String uid = buyer("张三," + HZ + ",1");
        place(uid, "[{\"pid\":\"3\",\"buy_num\":1}]");
        JSONObject last = place(uid, "[{\"pid\":\"7\",\"buy_num\":1}]");
        NUserOrderActivity a = start(NUserOrderActivity.class);
        shown(a, "66W 快充充电器");
        // The unpaid badge counts both placed orders.
        assertEquals("2", text(a, R.id.order_num_1));
        // The second badge is hidden when its count is zero rather than showing "0".
        assertEquals(View.GONE, a.findViewById(R.id.order_num_2).getVisibility());
        View root = a.getWindow().getDecorView();

        find(root, "付款").performClick();
        Intent pay = started(a);
        assertEquals(last.getString("id"), pay.getStringExtra("oid"));
        assertEquals("699.00", pay.getStringExtra("price"));
        ((View) find(root, "FreeBuds 蓝牙耳机").getParent().getParent()).performClick();
        assertEquals(mine(uid, "1").getJSONObject(0).getString("code"), started(a).getStringExtra("code"));
        find(root, "南京华为数码有限公司").performClick();
        assertEquals("2001", started(a).getStringExtra("id"));

        // The unpaid list shows the newest order first, so this cancels the order found first in
        // view order, the one just opened through its goods and shop.
        find(root, "取消订单").performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        untilToast("取消成功");
        // The badge and the list both refresh after the cancel. The cancelled goods must vanish
        // while the other order stays.
        until(() -> "1".equals(text(a, R.id.order_num_1)) && find(root, "FreeBuds 蓝牙耳机") == null);
        // Status "5" holds cancelled orders, so one remains unpaid and one is cancelled.
        assertEquals(1, mine(uid, "1").length());
        assertEquals(1, mine(uid, "5").length());
    }

    /** My orders: re-created by the system (a rotation), the screen comes back with one set of order lists. */
    @Test
    public void myOrdersSurviveRecreation() throws Exception {
        place(buyer("张三," + HZ + ",1"), "[{\"pid\":\"3\",\"buy_num\":1}]");
        ActivityController<NUserOrderActivity> c = Robolectric.buildActivity(NUserOrderActivity.class).setup();
        shown(c.get(), "66W 快充充电器");
        // recreate() destroys and rebuilds the activity with its saved state, as a rotation does.
        // Restored fragments and freshly added ones could otherwise stack.
        c.recreate();
        shown(c.get(), "66W 快充充电器");
        // Four children in tab_content, one per order tab. A duplicated set would double this
        // count.
        assertEquals(4, ((ViewGroup) c.get().findViewById(R.id.tab_content)).getChildCount()); // one set of tabs
    }

    /** My orders: the shipped tab (all its pages) and confirming receipt moves the order on. */
    @Test
    public void myOrdersConfirmReceipt() throws Exception {
        login("1001");
        JSONArray before = server(Const.API_ORDER_NUM.replace("%uid", "1001"), null).getJSONArray("infor");
        // The counts array is read by position: index 2 is the shipped count and index 3 the
        // completed count. These are compared against the UI after confirming.
        final int shipped = before.getInt(2), done = before.getInt(3);
        NUserOrderActivity a = start(NUserOrderActivity.class);
        a.findViewById(R.id.tab_c).performClick();
        shown(a, "确认收货");
        final ListView lv = ((PullToRefreshListView) a.getSupportFragmentManager().findFragmentByTag("confirmOrder")
                .getView().findViewById(R.id.xlistview)).getRefreshableView();
        // The first page has to be in before a scroll to its end can ask for the next one.
        until(() -> rows(lv) > 0);
        AbsListView.OnScrollListener end = shadowOf(lv).getOnScrollListener(); // the user scrolls to the end: next page
        // With the first visible item at 0 and visible equal to total, the last row counts as
        // visible. The following idle state then triggers the next page load.
        end.onScroll(lv, 0, lv.getCount(), lv.getCount());
        end.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Once every page has loaded, the rows equal the server's shipped count.
        until(() -> rows(lv) == shipped);
        find(a.getWindow().getDecorView(), "确认收货").performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        untilToast("操作成功");
        // Confirming must lower both the shipped badge and the rows by one.
        until(() -> String.valueOf(shipped - 1).equals(text(a, R.id.order_num_3)) && rows(lv) == shipped - 1);
        // The confirmed order has moved into the completed count on the server.
        assertEquals(done + 1, server(Const.API_ORDER_NUM.replace("%uid", "1001"), null).getJSONArray("infor").getInt(3));
    }

    /** Order detail: address, goods, totals, time; pay, cancel (the screen follows), 查看物流 and confirm. */
    @Test
    public void orderDetailPaysCancelsConfirmsAndShowsLogistics() throws Exception {
        String uid = buyer("张三," + HZ + ",1");
        JSONObject o = place(uid, "[{\"pid\":\"3\",\"buy_num\":2}]");
        // The buyer is new, so index 0 is the order just placed: pid 3 ×2 at 149.00 gives 298.00.
        OrderDetailActivity d = detailScreen(mine(uid, "1").getJSONObject(0).getString("code"));
        shown(d, "等待买家付款");
        String t = texts(d.getWindow().getDecorView());
        assertTrue(t, t.contains("收货人：张三") && t.contains("浙江省杭州市西湖区路1号") && t.contains("66W 快充充电器")
                && t.contains("X2") && t.contains("￥298.00") && t.contains("共2件商品"));
        // The placed time is shown as yyyy-MM-dd HH:mm:ss.
        assertTrue(text(d, R.id.detail_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        find(d.getWindow().getDecorView(), "立即付款").performClick();
        Intent pay = started(d);
        assertEquals(o.getString("id"), pay.getStringExtra("oid"));
        assertEquals("298.00", pay.getStringExtra("price"));
        find(d.getWindow().getDecorView(), "取消订单").performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shown(d, "已取消");
        // After a cancel the screen reloads the order, and the pay button disappears with the
        // unpaid state.
        assertEquals(null, find(d.getWindow().getDecorView(), "立即付款"));
        assertEquals(1, mine(uid, "5").length());

        login("1001");
        // User 1001 is expected to have at least one shipped order, status "3", on the server.
        JSONObject shipped = mine("1001", "3").getJSONObject(0);
        d = detailScreen(shipped.getString("code"));
        shown(d, "卖家已发货");
        find(d.getWindow().getDecorView(), "查看物流").performClick();
        assertEquals(shipped.getString("id"), started(d).getStringExtra("oid"));
        find(d.getWindow().getDecorView(), "确认收货").performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shown(d, "交易完成");
        // Confirming receipt moves the order from status 3 to status 4.
        assertEquals("4", detail("1001", shipped.getString("code")).getString("status"));
    }

    /** Logistics: the orders sent out → one's traces, newest first. */
    @Test
    public void logisticsShowsTracesNewestFirst() throws Exception {
        login("1001");
        NTransportInfoActivity a = start(NTransportInfoActivity.class);
        until(() -> find(a.findViewById(R.id.xlistview), "物流查询") != null); // a row's button, not the title
        find(a.findViewById(R.id.xlistview), "物流查询").performClick();
        Intent i = started(a);
        JSONObject info = server(Const.API_TRANSPORT_DETAIL.replace("%uid", "1001").replace("%oid", i.getStringExtra("oid")), null)
                .getJSONObject("infor");
        NTransportDetailActivity d = Robolectric.buildActivity(NTransportDetailActivity.class, i).setup().get();
        shown(d, "运单号：" + info.getJSONObject("orderinfo").getString("logistics_number"));
        ViewGroup traces = (ViewGroup) d.findViewById(R.id.lv_transport_info);
        JSONArray l = info.getJSONArray("logistics");
        assertEquals(l.length(), traces.getChildCount());
        // Times are compared as strings, which orders them correctly for this fixed-width date
        // format. The first trace must be later than the second.
        assertTrue(l.length() > 1 && l.getJSONObject(0).getString("time").compareTo(l.getJSONObject(1).getString("time")) > 0);
        assertTrue(texts(traces.getChildAt(0)).startsWith(l.getJSONObject(0).getString("time")));
    }

    /** Phone recharge: amount, carrier and price on 11 digits, wrong number refused, order → pay screen (type "3"). */
    @Test
    public void rechargeChecksNumberAndOpensPayment() throws Exception {
        login("1001");
        PaymentServiceActivity s = start(PaymentServiceActivity.class);
        s.findViewById(R.id.rechange).performClick();
        RechangeActivity r = start(s, RechangeActivity.class);
        EditText mobile = (EditText) r.findViewById(R.id.rechange_moblie);
        mobile.setText("13812345678");
        shown(r, "中国移动");
        // The price follows the amount preselected for the carrier found from an 11-digit number:
        // 49.00 here, and 98.00 once "100元" is picked.
        assertEquals("49.00", text(r, R.id.rechange_price));
        find(r.getWindow().getDecorView(), "100元").performClick();
        shown(r, "98.00");
        // A 10-digit number is refused on submit with a toast, not while typing.
        mobile.setText("2381234567");
        r.findViewById(R.id.rechange_do).performClick();
        untilToast("请输入正确的手机号");
        mobile.setText("13812345678");
        r.findViewById(R.id.rechange_do).performClick();
        Intent pay = started(r);
        assertEquals("3", pay.getStringExtra("type"));
        assertEquals("98.00", pay.getStringExtra("price"));
        NOrderPayActivity p = Robolectric.buildActivity(NOrderPayActivity.class, pay).setup().get();
        // The weixin option is hidden for recharge payments, type "3".
        assertEquals(View.GONE, p.findViewById(R.id.weixin_layout).getVisibility());
        p.findViewById(R.id.alipay_layout).performClick();
        untilToast("用户取消支付");
    }

    /** UserOrderActivity (started with its "status"): list, pay through Alipay, cancel with a reason, confirm receipt; OrderPayActivity's page. */
    @Test
    public void userOrderListPaysCancelsAndConfirms() throws Exception {
        String uid = buyer("张三," + HZ + ",1");
        JSONObject o = place(uid, "[{\"pid\":\"3\",\"buy_num\":1}]");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), UserOrderActivity.class).putExtra("status", 1);
        UserOrderActivity u = Robolectric.buildActivity(UserOrderActivity.class, i).setup().get();
        shown(u, "订单号：" + mine(uid, "1").getJSONObject(0).getString("code"));
        find(u.getWindow().getDecorView(), "立即付款").performClick();
        untilToast("用户取消支付");

        // OrderPayActivity's web pay page: the order's code and total; its link goes back to the unpaid orders
        OrderPayActivity p = start(OrderPayActivity.class, "oid", o.getString("id"));
        String link = shadowOf((WebView) p.findViewById(R.id.webView1)).getLastLoadedUrl();
        // The web page is loaded from a URL that carries the user id, the order id and paytype
        // 111, so the server can check the order's owner.
        assertEquals(Const.API_HOST + Const.API_ORDER_ALIPAY + "?userid=" + uid + "&oids=" + o.getString("id") + "&paytype=111", link);
        String html = payPage(link);
        assertTrue(html, html.contains(mine(uid, "1").getJSONObject(0).getString("code")) && html.contains(o.getString("price"))
                && html.contains("wv.backOrder()"));
        // backOrder() is invoked directly, as the page's link does through wv.backOrder(). It
        // returns to the order list on the unpaid status.
        p.backOrder();
        assertEquals(1, started(p, UserOrderActivity.class, null).getIntExtra("status", 0));

        find(u.getWindow().getDecorView(), "取消订单").performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        untilToast("取消成功");
        assertEquals(1, mine(uid, "5").length());

        login("1001");
        JSONObject shipped = mine("1001", "3").getJSONObject(0);
        // The same intent is reused with its "status" extra overwritten to 3, so the list shows
        // shipped orders.
        u = Robolectric.buildActivity(UserOrderActivity.class, i.putExtra("status", 3)).setup().get();
        shown(u, "订单号：" + shipped.getString("code"));
        find(u.getWindow().getDecorView(), "确认收货").performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        untilToast("操作成功");
        assertEquals("4", detail("1001", shipped.getString("code")).getString("status"));
    }

    /** Server rules: freight per template × quantity, unknown template refused, only 1→5 and 3→4, only one's own orders, counts. */
    @Test
    public void serverOrderRules() throws Exception {
        String other = buyer("李四," + HZ + ",1");
        String uid = buyer("张三," + HZ + ",1");
        JSONObject o = place(uid, "[{\"pid\":\"6\",\"buy_num\":2,\"logistics\":\"2\"}]");
        // pid 6 ×2 with template "2" comes to 288.00, of which the freight is 30.00, or 15 per
        // unit × 2, and the goods 258.00.
        assertEquals("288.00", o.getString("price"));
        assertEquals("30.00", detail(uid, mine(uid, "1").getJSONObject(0).getString("code")).getString("freight"));
        String addr = server(Const.API_USER_ADDRESS.replace("%uid", uid), null).getJSONArray("infor").getJSONObject(0).getString("id");
        // An unknown template id "9" is refused with an error message, and no second order is
        // placed, as the count below shows.
        assertEquals("请选择配送方式", server(Const.API_ORDER_DO_NEW1.replace("%uid", uid), "{\"address_id\":\"" + addr
                + "\",\"goodsinfo\":[{\"pid\":\"6\",\"buy_num\":1,\"logistics\":\"9\"}]}").getString("error"));
        // One unpaid order, and zero in the three other states.
        assertEquals("[1,0,0,0]", num(uid));
        String id = o.getString("id");
        assertFalse(ok(Const.API_ORDER_CANCEL2.replace("%uid", other).replace("%otype", "1").replace("%oids", id)));
        assertEquals(0, mine(other, "1").length());
        // Confirming an unpaid order is refused, since only status 3 moves to 4.
        assertFalse(ok(Const.API_ORDER_CONFIRM.replace("%uid", uid).replace("%otype", "1").replace("%oids", id)));
        assertTrue(ok(Const.API_ORDER_CANCEL2.replace("%uid", uid).replace("%otype", "1").replace("%oids", id)));
        // A second cancel of the same order fails because it is no longer unpaid.
        assertFalse(ok(Const.API_ORDER_CANCEL2.replace("%uid", uid).replace("%otype", "1").replace("%oids", id)));
        // Cancelled orders count in none of the four positions.
        assertEquals("[0,0,0,0]", num(uid));
        // the web pay page refuses an order no longer unpaid, and another user's order
        String page = Const.API_HOST + Const.API_ORDER_ALIPAY + "?userid=%u&oids=" + id + "&paytype=111";
        assertTrue(payPage(page.replace("%u", uid)).contains("订单存在错误"));
        assertTrue(payPage(page.replace("%u", other)).contains("订单存在错误"));
    }

    /**
     * The intent checkout is opened with: "params" is the cart JSON array and "type" is "0" for
     * goods or "1" for a service.
     */
    private static Intent checkout(String params, String type) {
        return new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class).putExtra("params", params).putExtra("type", type);
    }

    // ---- helpers

    /** A new logged-in user with addresses "consignee,province,city,district,is_default". */
    private static String buyer(String... addresses) throws Exception {
        // The user name comes from System.nanoTime(), so each call registers a distinct account.
        String uid = newUser();
        for (String s : addresses) {
            addAddress(uid, s);
        }
        return login(uid);
    }

    private static void addAddress(String uid, String s) throws Exception {
        // The string must have five comma-separated fields, consignee, three region ids and
        // is_default, or indexing f throws. The phone number and the street "路1号" are fixed.
        String[] f = s.split(",");
        server(Const.API_USER_ADDRESS_ADD, new JSONObject().put("userid", uid).put("consignee", f[0])
                .put("mobile", "13900001111").put("proId", f[1]).put("cityId", f[2]).put("districtId", f[3])
                .put("address", "路1号").put("is_default", f[4]).toString());
    }

    /** Places an order of the goods through the server, to the user's first address. */
    private static JSONObject place(String uid, String goods) throws Exception {
        // The first address in the server's list is used, so with several addresses the server's
        // order decides which one.
        String addr = server(Const.API_USER_ADDRESS.replace("%uid", uid), null).getJSONArray("infor").getJSONObject(0).getString("id");
        JSONObject orders = server(Const.API_ORDER_DO_NEW1.replace("%uid", uid), "{\"address_id\":\"" + addr
                + "\",\"goodsinfo\":" + goods + "}").getJSONObject("infor").getJSONObject("orders");
        // The reply maps keys to orders; this returns the entry its iterator yields first, the
        // only one when the goods come from one shop.
        return orders.getJSONObject(orders.keys().next());
    }

    private static OrderDetailActivity detailScreen(String code) {
        return start(OrderDetailActivity.class, "code", code, "type", "1");
    }

    /** OrderPayActivity's web pay page at the link, checked to be a plain HTML page. */
    private static String payPage(String link) throws Exception {
        URLConnection c = new URL(link).openConnection();
        assertEquals("text/html; charset=utf-8", c.getContentType());
        // The "\A" delimiter makes next() return the whole stream as one token. An empty body
        // would throw.
        return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    private static String num(String uid) throws Exception {
        // The order counts per state, rendered as a JSON array string such as "[1,0,0,0]".
        return server(Const.API_ORDER_NUM.replace("%uid", uid), null).getJSONArray("infor").toString();
    }

    private static boolean ok(String path) throws Exception {
        // A call counts as succeeded only when the reply's status is 1.
        return server(path, null).getInt("status") == 1;
    }

    private static JSONArray mine(String uid, String status) throws Exception {
        // Only page 1 of the user's list for this status is read.
        return server(Const.API_MY_ORDER.replace("%uid", uid).replace("%status", status).replace("%p", "1"), null)
                .getJSONObject("infor").getJSONArray("list");
    }

    private static JSONObject detail(String uid, String code) throws Exception {
        // The detail API takes the user, the order code and type "1".
        return server(Const.API_ORDER_DETAIL.replace("%userid", uid).replace("%code", code).replace("%type", "1"), null)
                .getJSONObject("infor");
    }

    /** Runs the main looper (and its frames) until the screen shows the text. */
    private static void shown(final Activity a, final String text) throws Exception {
        until(() -> {
            // Unlike untilShown(), each poll also advances the main looper 20 ms, so delayed posts
            // such as layout passes and list refreshes run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return texts(a.getWindow().getDecorView()).contains(text);
        });
    }
}
