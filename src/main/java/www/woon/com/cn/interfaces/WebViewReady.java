package www.woon.com.cn.interfaces;

import android.webkit.WebView;

/**
 * 网页加载完成与页面加入购物车的回调.
 */
public interface WebViewReady {
	void onReady(WebView v);

	void onCartPost(String pid, String qty);
}
