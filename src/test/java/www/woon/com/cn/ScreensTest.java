/*
 * Opens every activity declared in the manifest under a logged-in user and with the extras its
 * callers pass, runs its main looper briefly so server replies land, and gathers every failure
 * into one assertion. The extras come from real server data for user 1001: a transport order, an
 * address and the user record. They are stored per screen, keyed by class name relative to the
 * package, by put() before the loop reads them.
 */
package www.woon.com.cn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** Every declared screen opens with its callers' extras. */
public class ScreensTest extends ServerCase {

    /**
     * Keys are class names without the package prefix, for example "activity.OrderActivity". The
     * loop strips the package name and the dot to look them up.
     */
    private final Map<String, Bundle> extras = new HashMap<String, Bundle>();

    /** Starts each Activity of the manifest as its callers do, logged in, and lets its replies land. */
    @Test
    public void everyDeclaredActivityOpens() throws Exception {
        login("1001");
        // The first order on user 1001's logistics list supplies the order id, code, type and
        // total that the order and transport screens expect.
        JSONObject order = server(Const.API_TRANSPORT.replace("%uid", "1001").replace("%p", "1"), null)
                .getJSONObject("infor").getJSONArray("list").getJSONObject(0);
        JSONObject addr = server(Const.API_USER_ADDRESS.replace("%uid", "1001"), null).getJSONArray("infor")
                .getJSONObject(0);
        String user = server(Const.API_USER.replace("%uid", "1001"), null).toString();
        String goods = "[{\"cid\":0,\"pid\":\"2\",\"buy_num\":1}]";
        String oid = order.getString("id");
        put("activity.MainFragmentActivity", "tabIndex", 0);
        put("activity.DetailActivity", "id", "1");
        put("activity.NewGoodDetailActivity", "id", "1");
        put("activity.ProductCommentActivity", "id", "1");
        put("activity.ContactActivity", "pid", "1", "seller", "2001");
        put("activity.ShopDetailActivity", "id", "2001");
        put("activity.NShopActivity", "id", "2001", "company", "南京华为数码有限公司");
        put("activity.ShopActivity", "id", "2001");
        put("activity.CategoryActivity", "id", "1", "title", "数码");
        put("activity.ProductActivity", "id", "1", "title", "数码");
        put("activity.SearchGoodsResultActivity", "id", "1", "title", "数码");
        put("activity.SearchShopResultActivity", "title", "南京");
        put("activity.SearchShopActivity", "title", "搜索结果", "search", "南京");
        put("activity.OutLinkActivity", "link", "file:///android_asset/404.html");
        put("activity.OrderActivity", "params", goods, "type", "0");
        put("activity.OrderAddressActivity", "checkedId", addr.getString("id"));
        put("activity.OrderDetailActivity", "code", order.getString("code"), "type", order.getString("otype"));
        put("activity.NOrderPayActivity", "oid", oid, "price", order.getString("total_price"), "type", "1",
                "otype", order.getString("otype"));
        put("activity.OrderPayActivity", "oid", oid);
        put("activity.NTransportDetailActivity", "oid", oid);
        put("activity.UserOrderActivity", "status", 1);
        put("activity.UserInforActivity", "params", user);
        put("activity.UserUpdataPwdActivity", "email", "demo@example.com", "code", "1234", "signcode", "s");
        put("activity.UserNewFirstPWDActivity", "phoneNum", "13800000009", "sessionsign", "s");
        put("activity.UserNewValidateActivity", "mobile", "13800000000", "email", "demo@example.com", "uid", "1001");
        put("activity.UserNewRestartPWDActivity", "uid", "1001", "sendType", "1", "sessionsign", "s");
        // The address edit screen gets every field of the first address as a string extra, so each
        // value goes through toString().
        Bundle edit = new Bundle();
        for (Iterator<String> it = addr.keys(); it.hasNext(); ) {
            String k = it.next();
            edit.putString(k, addr.get(k).toString());
        }
        extras.put("activity.UserAddressEditActivity", edit);
        put("activity.job.JobDetailActivity", "ids", "1", "flag", "0");
        put("activity.job.JobCompangActivity", "shopid", "2051");
        put("activity.job.JobSearchResultActivity", "type", "0", "keyCode", "工程师");
        put("activity.job.JobChooseActivity", "map", "[]");
        put("activity.job.JobFinalChooseActivity", "id", "11", "map", "[]");
        put("activity.job.JobAreasActivity", "area", "全部");
        put("activity.job.JobTimtActivity", "timeChoose", "全部");
        put("activity.job.JobResumeActivity", "type", "0", "class_id", "1");
        put("activity.job.JobSelAreasActivity", "ids", "4", "type", "area", "content", "不限");
        put("activity.job.JobSelectionitemActivity", "title", "工作经验", "ids", "1", "type", "experience",
                "content", "不限");
        put("activity.tuangou.CategoryActivity", "id", "901");
        put("activity.tuangou.ProductActivity", "id", "9011");
        put("activity.tuangou.DetailActivity", "id", "9101");
        put("activity.tuangou.ProductCommentActivity", "id", "9101");

        Context c = RuntimeEnvironment.getApplication();
        StringBuilder failed = new StringBuilder();
        for (ActivityInfo a : c.getPackageManager().getPackageInfo(c.getPackageName(),
                PackageManager.GET_ACTIVITIES).activities) {
            Intent i = new Intent().setClassName(c, a.name);
            // Screens without an entry start with no extras.
            Bundle b = extras.get(a.name.substring(c.getPackageName().length() + 1));
            if (b != null) {
                i.putExtras(b);
            }
            try {
                Robolectric.buildActivity(Class.forName(a.name).asSubclass(Activity.class), i).setup();
                // Each screen gets 600 ms of wall-clock time, idling the looper every 20 ms, so
                // background replies can post their results and crash there if they would.
                for (long end = System.currentTimeMillis() + 600; System.currentTimeMillis() < end; ) {
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(20);
                }
            } catch (Throwable t) {
                // Errors are collected rather than thrown, so one broken screen does not hide the
                // others. The message lists each class with its error.
                failed.append(a.name).append(": ").append(t).append('\n');
            }
        }
        assertEquals("", failed.toString());
    }

    /** The start's extras for one screen: key, value pairs (String or int). */
    private void put(String screen, Object... kv) {
        Bundle b = new Bundle();
        for (int k = 0; k < kv.length; k += 2) {
            // Values must be Integer or String, in key, value pairs. Anything else fails the
            // String cast, and an odd count overruns kv.
            if (kv[k + 1] instanceof Integer) {
                b.putInt((String) kv[k], (Integer) kv[k + 1]);
            } else {
                b.putString((String) kv[k], (String) kv[k + 1]);
            }
        }
        extras.put(screen, b);
    }
}
