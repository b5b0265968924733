package www.woon.com.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NoCache;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import www.woon.com.cn.activity.MainFragmentActivity;
import www.woon.com.cn.util.Encrypt;

/** Robolectric tests against the server replacement (stubs/server), which the build starts. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerCase {

    /** A device's package has its signature; Robolectric's has none until given one. */
    @Before
    public void signPackage() {
        Context c = RuntimeEnvironment.getApplication();
        shadowOf(c.getPackageManager()).getInternalMutablePackageInfo(c.getPackageName()).signatures =
                new Signature[] {new Signature("00")};
    }

    /** Lets the replies a test left in flight land before the next test starts. */
    @After
    public void settle() throws Exception {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Opens the launcher and waits for its version check, after which the tabs answer. */
    protected static MainFragmentActivity openMain() throws Exception {
        final MainFragmentActivity a = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        until(new Callable<Boolean>() {
            public Boolean call() {
                return a.findViewById(R.id.radioButton1).hasOnClickListeners();
            }
        });
        return a;
    }

    /** Runs the main looper, where Volley answers, until the condition holds. */
    protected static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** Waits until the screen shows the text. */
    protected static void untilShown(final Activity a, final String text) throws Exception {
        until(new Callable<Boolean>() {
            public Boolean call() {
                return texts(a.getWindow().getDecorView()).contains(text);
            }
        });
    }

    /** The texts of the shown TextViews under v, one a line. */
    protected static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /** Logs the user in as the app stores it; answers the id. */
    protected static String login(String userid) {
        Context c = RuntimeEnvironment.getApplication();
        c.getSharedPreferences(Const.STORAGE_USER, 0).edit().putString("userid", userid).commit();
        return userid;
    }

    /** Registers the user name (password 123456) through the server; answers its id. */
    protected static String newUser(String name) throws Exception {
        return server(Const.API_USER_REG, new JSONObject().put("username", name).put("email", name + "@x.cn")
                .put("password", "123456").toString()).getJSONObject("infor").getString("id");
    }

    /** Registers a new user through the server; answers its id. */
    protected static String newUser() throws Exception {
        return newUser("u" + System.nanoTime());
    }

    /** Starts the screen as its callers do, with their string extras (name, value, ...). */
    protected static <T extends Activity> T start(Class<T> c, String... extras) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
        for (int k = 0; k < extras.length; k += 2) {
            i.putExtra(extras[k], extras[k + 1]);
        }
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /** Hosts the fragment in the screen's content, as a tab would; answers it, its view made. */
    protected static <F extends Fragment> F host(FragmentActivity a, F f) {
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
        a.getSupportFragmentManager().executePendingTransactions();
        return f;
    }

    /** Starts the screen a started next, checked by class. */
    protected static <T extends Activity> T start(Activity a, Class<T> c) throws Exception {
        return Robolectric.buildActivity(c, started(a, c, null)).setup().get();
    }

    /** The next screen a started, once it has. */
    protected static Intent started(Activity a) throws Exception {
        until(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    /** The next screen a started, checked by class and, when given, by its "id" extra. */
    protected static Intent started(Activity a, Class<?> c, String id) throws Exception {
        Intent i = started(a);
        assertEquals(c.getName(), i.getComponent().getClassName());
        if (id != null) {
            assertEquals(id, i.getStringExtra("id"));
        }
        return i;
    }

    /** The text of the TextView id. */
    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Types the text into the field id. */
    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The shown view under v with this text, or null. */
    protected static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        } else if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    /** The list id once it has rows. */
    protected static ListView loaded(Activity a, int id) throws Exception {
        ListView lv = (ListView) a.findViewById(id);
        until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
        return lv;
    }

    /** Rows of a list without its headers and footers. */
    protected static int rows(AbsListView v) {
        int n = v.getAdapter() == null ? 0 : v.getAdapter().getCount();
        return v instanceof ListView ? n - ((ListView) v).getHeaderViewsCount() - ((ListView) v).getFooterViewsCount() : n;
    }

    /** Clicks v and answers the toast that follows. */
    protected static String toastAfter(View v) throws Exception {
        int n = ShadowToast.shownToastCount();
        v.performClick();
        until(() -> ShadowToast.shownToastCount() > n);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits until the latest toast says the text, then forgets the toasts. */
    protected static void untilToast(String text) throws Exception {
        until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    /** A finger drags on v from y0 to y1 and lets go. */
    protected static void drag(View v, int y0, int y1) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y0, 0));
        for (int i = 1; i <= 20; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 5 * i, MotionEvent.ACTION_MOVE, 100, y0 + (y1 - y0) * i / 20, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, y1, 0));
    }

    /** A finger pulls v down from its top and lets go (a refresh). */
    protected static void pull(View v) {
        drag(v, 10, 1000);
    }

    /** Live request-queue threads. */
    protected static int dispatchers() {
        int n = 0;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            n += t instanceof NetworkDispatcher || t instanceof CacheDispatcher ? 1 : 0;
        }
        return n;
    }

    /** A request queue for a screen while the network is down: every request fails. */
    protected static RequestQueue offline() {
        RequestQueue q = new RequestQueue(new NoCache(), r -> {
            throw new VolleyError("offline");
        }, 1);
        q.start();
        return q;
    }

    /** Calls the server directly (GET, or POST with a JSON body) and decrypts its reply. */
    protected static JSONObject server(String path, String jsonBody) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(Const.API_HOST + path).openConnection();
        if (jsonBody != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = c.getOutputStream();
            out.write(jsonBody.getBytes("UTF-8"));
            out.close();
        }
        InputStream in = c.getInputStream();
        String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        return new JSONObject(Encrypt.desDecrypt(body));
    }
}
