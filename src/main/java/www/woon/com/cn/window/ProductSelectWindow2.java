/*
 * Works like ProductSelectWindow, but for a map whose product data sits in a nested "pro" map:
 * price and "stock" are read from it, and its first photo URL is shown. The page
 * detail_selected2.html receives only the "pro" map as JSON. Its callbacks through "wv" update
 * "pro" (showChange) or write quantity, selectName and specid into the outer map (doConfirm).
 * Confirming calls doBuy or doAddCart on the NewGoodDetailActivity that opened the popup,
 * depending on flag.
 */
package www.woon.com.cn.window;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageListener;

import java.util.List;
import java.util.Map;

import www.woon.com.cn.Functions;
import www.woon.com.cn.R;
import www.woon.com.cn.activity.NewGoodDetailActivity;
import www.woon.com.cn.util.ImageCacheManager;

@SuppressLint("InflateParams")
public class ProductSelectWindow2 extends PopupWindow {
	private View cView;
	private Activity context;
	private Map<String, Object> info;
	private WebView wv;
	/**
	 * Posts view updates from the WebView bridge thread back to the constructing thread.
	 */
	private Handler handler = null;
	private int flag = 0;// 0购买,1加入购物车,
	public ProductSelectWindow2(Activity context,Map<String, Object> info,int flag) {
		super(context);
		this.context = context;
		this.info = info;
		this.flag = flag;
		handler = new Handler();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		cView = inflater.inflate(R.layout.ac_product_detail_select_pop, null);
		initData();
		
		setContentView(cView);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		Functions.GT(cView, LinearLayout.class, R.id.backgrou_).setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				dismiss();
				return true;
			}
		});
	}
	
	private void initData(){
		// Requires info.get("pro") to be a map whose "photo" is a non-empty list of strings. An
		// empty list throws IndexOutOfBoundsException, and a missing "pro" throws
		// NullPointerException.
		String url = ((List<String>)((Map<String, Object>)info.get("pro")).get("photo")).get(0);
		ImageView imgView = (ImageView)cView.findViewById(R.id.imageView1);
		ImageListener listener = ImageLoader.getImageListener(imgView, R.drawable.ic_launcherdefault, R.drawable.ic_launcherdefault);
		ImageCacheManager.LoadImg(url, listener);
		
		dynamicData();
		
		wv = (WebView) cView.findViewById(R.id.webView1);
		// The page reaches showTost, doConfirm and showChange through the name "wv".
		wv.addJavascriptInterface(this, "wv");
		initWebView(wv, "file:///android_asset/detail_selected2.html");
		Button confirm = (Button) cView.findViewById(R.id.button1);
		confirm.setOnClickListener(new onConfirmListener());
		
		Functions.GT(cView, ImageView.class, R.id.textView5).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void dynamicData(){
		// Price is shown with a currency sign and stock with a label; both come from "pro", so
		// showChange must write there.
		Functions.GT(cView, TextView.class, R.id.textView1).setText("￥"+((Map<String, Object>)info.get("pro")).get("price"));
		Functions.GT(cView, TextView.class, R.id.textView2).setText("库存："+((Map<String, Object>)info.get("pro")).get("stock"));
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView(WebView wv, String url) {
		wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		wv.setBackgroundColor(Color.TRANSPARENT);
		wv.loadUrl(url);
		wv.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Only the nested "pro" map is passed to specN.initdata, not the outer info map.
				if (newProgress == 100) {
					view.loadUrl("javascript:specN.initdata("+Functions.mapToJson((Map<String, Object>)info.get("pro"))+")");
				}
			}
		});
		wv.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Cancelling every navigation keeps the WebView on the local asset page.
				return true;
			}
		});
	}

	public void showTost(String txt) {
		Toast.makeText(context, txt, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The selected quantity, spec label and spec id go into the outer info map, not into "pro".
	 * Missing JSON keys store null, and flags other than 0 and 1 only dismiss.
	 */
	public void doConfirm(String str){
		Map<String, Object> map = Functions.getMapFromJson(str);
		info.put("quantity", map.get("butNum"));
		info.put("selectName", map.get("info"));
		info.put("specid", map.get("id"));
		// Throws ClassCastException unless the popup was built with a NewGoodDetailActivity.
		if(flag == 0){
			((NewGoodDetailActivity)context).doBuy();
		}
		if(flag == 1){
			((NewGoodDetailActivity)context).doAddCart();
		}
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				dismiss();
			}
		});
	}
	
	/**
	 * Mutates the shared "pro" map and then posts dynamicData, so the labels are redrawn on the
	 * handler's thread with the new values.
	 */
	public void showChange(String price,String stock){
		((Map<String, Object>)info.get("pro")).put("price", price);
		((Map<String, Object>)info.get("pro")).put("stock", stock);
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				dynamicData();
			}
		});
	}
	
	private class onConfirmListener implements OnClickListener{

		@Override
		public void onClick(View view) {
			// The native button only triggers the page's confirm; the result comes back through
			// doConfirm.
			wv.loadUrl("javascript:specN.confirm()");
		}
	}
}
