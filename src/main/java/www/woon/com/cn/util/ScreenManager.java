package www.woon.com.cn.util;

import java.util.Stack;

import android.app.Activity;

/**
 * Activity 栈.
 */
public class ScreenManager {

	private static ScreenManager instance;
	private Stack<Activity> activityStack = new Stack<Activity>();

	public static ScreenManager getScreenManager() {
		if (instance == null) {
			instance = new ScreenManager();
		}
		return instance;
	}

	public void pushActivity(Activity activity) {
		activityStack.add(activity);
	}

	/** 移出栈 (Activity 销毁时调用) */
	public void popCurrentActivity(Activity activity) {
		activityStack.remove(activity);
	}
}
