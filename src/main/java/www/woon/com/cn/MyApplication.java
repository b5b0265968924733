/*
 * Provides process-wide state: a static application context, a map of named flags that screens set
 * and read, a list of main-screen tab names, and a single lazily created location client.
 */
package www.woon.com.cn;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.app.Application;
import android.content.Context;

import com.baidu.location.LocationClient;

/**
 * 应用: 全局标记 (updateCart, updateUser, updateFav), 主界面标签栈, 定位.
 */
public class MyApplication extends Application {

	/**
	 * Stays null until onCreate runs.
	 */
	private static Context context;
	private Map<String, Object> values = new HashMap<String, Object>();
	private List<String> mainAc = new ArrayList<String>();
	private LocationClient locationClient;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}

	public static Context getContext() {
		return context;
	}

	public void set(String key, Object value) {
		values.put(key, value);
	}

	public boolean getBool(String key) {
		// Only a stored Boolean.TRUE counts as true. A missing key or any other value gives false.
		return Boolean.TRUE.equals(values.get(key));
	}

	public List<String> getMainAc() {
		// Returns the live list, so callers change the shared stack directly.
		return mainAc;
	}

	public LocationClient getLocationClient() {
		// The client is created on the first call and the same instance is returned afterwards.
		if (locationClient == null) {
			locationClient = new LocationClient(this);
		}
		return locationClient;
	}
}
