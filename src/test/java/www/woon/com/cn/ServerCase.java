package www.woon.com.cn;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

    /** Logs the user in as the app stores it. */
    protected static void login(String userid) {
        Context c = RuntimeEnvironment.getApplication();
        c.getSharedPreferences(Const.STORAGE_USER, 0).edit().putString("userid", userid).commit();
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
