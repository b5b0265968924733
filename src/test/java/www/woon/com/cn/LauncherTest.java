/*
 * Starts the main launcher screen and checks it against the server's home reply: the home tab is
 * checked, the banner holds one page per slide, and recommended goods are clickable.
 */
package www.woon.com.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.RadioButton;

import org.json.JSONObject;
import org.junit.Test;

import www.woon.com.cn.activity.MainFragmentActivity;

/**
 * Uses the server base class for its openMain, server and until helpers.
 */
public class LauncherTest extends ServerCase {

    /** The start: the launcher opens on the home tab with the server's home data. */
    @Test
    public void opensOnHomeTabWithTheServersData() throws Exception {
        final MainFragmentActivity a = openMain();
        JSONObject home = server(Const.API_HOME, null).getJSONObject("infor");
        final ViewPager banner = (ViewPager) a.findViewById(R.id.home_pageview);
        // The banner's adapter is set after the home data loads, so the test waits for it.
        until(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return banner != null && banner.getAdapter() != null;
            }
        });
        // Prints every shown text to help read a failing run.
        System.out.println(texts(a.getWindow().getDecorView()));
        // One banner page is expected for each slide in the server's home data.
        assertEquals(home.getJSONArray("slides").length(), banner.getAdapter().getCount());
        assertTrue(((RadioButton) a.findViewById(R.id.radioButton1)).isChecked());
        // the recommends are bound: each image opens its goods
        assertTrue(((ViewGroup) ((ViewGroup) a.findViewById(R.id.lingoods)).getChildAt(0)).getChildAt(0).hasOnClickListeners());
    }
}
