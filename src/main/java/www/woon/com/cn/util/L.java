package www.woon.com.cn.util;

import android.util.Log;

/**
 * 日志.
 */
public class L {
	private static final String TAG = "woon";

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
