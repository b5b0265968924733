/*
 * Shows a payment page for one order in a WebView. onCreate builds the payment URL from the user
 * id and the "oid" extra, and initWebView loads it with JavaScript enabled. On API 17 and above,
 * the activity registers itself as the script object "wv", so the page can call backOrder to jump
 * to the order list.
 */
package www.woon.com.cn.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import www.woon.com.cn.BaseActivity;
import www.woon.com.cn.Const;
import www.woon.com.cn.Functions;
import www.woon.com.cn.R;

public class OrderPayActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_to_pay);
        
        _back(this);
        Functions.GT(this, TextView.class, R.id._favorite).setVisibility(View.GONE);
        Functions.GT(this, TextView.class, R.id._contact).setText("请支付");
        
        Bundle bData = getIntent().getExtras();
        String oid = bData.getString("oid");
        
        // The paytype value is fixed, and oid is appended as given.
        String link = Const.API_HOST + Const.API_ORDER_ALIPAY + "?userid=" +_getUserInfo("userid") + "&oids=" + oid + "&paytype=111";
        
        initWebView(link);
    }
	
	@SuppressLint("SetJavaScriptEnabled")
	public void initWebView(String link){
		WebView webView = Functions.GT(this, WebView.class, R.id.webView1);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setBackgroundColor(Color.TRANSPARENT);
		// Registration happens only from API 17 up, so on older devices backOrder cannot be called
		// from the page.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			webView.addJavascriptInterface(this, "wv");
		}
		
		webView.loadUrl(link);
		
		WebChromeClient webChromeClient = new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress){
				
			}
		};
		webView.setWebChromeClient(webChromeClient);
		
		// Navigation away from the payment page is blocked
		WebViewClient webViewClient = new WebViewClient(){
			@Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		        // This callback runs for navigations the page starts, not for the loadUrl call
		        // above.
		        return true;
		    }
		};
		webView.setWebViewClient(webViewClient);
	}
	
	@JavascriptInterface
	public void backOrder(){
		Intent i = new Intent(this, UserOrderActivity.class);
		i.putExtra("status", 1);
		startActivity(i);
		finish();
	}
}
