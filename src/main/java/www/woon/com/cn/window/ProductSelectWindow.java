/*
 * Shows a spec-selection popup for a product: native views show the photo, price and stock, and a
 * WebView running a local HTML page renders the spec choices. Once the page finishes loading, the
 * product map is injected as JSON. The page then calls back through the JavaScript interface named
 * "wv" into showTost, doConfirm and showChange. The info map is held by reference, so the fields
 * that doConfirm writes are visible to the caller. flag decides whether confirming calls doBuy or
 * doAddCart on the DetailActivity that opened the popup.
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

import java.util.Map;

import www.woon.com.cn.Functions;
import www.woon.com.cn.R;
import www.woon.com.cn.activity.DetailActivity;
import www.woon.com.cn.util.ImageCacheManager;

@SuppressLint("InflateParams")
public class ProductSelectWindow extends PopupWindow {
	private View cView;
	private Activity context;
	private Map<String, Object> info;
	private WebView wv;
	/**
	 * Created in the constructor, so it posts to the constructing thread's looper. Calls from the
	 * page arrive on a WebView bridge thread, so view changes must be posted through it.
	 */
	private Handler handler = null;
	private int flag = 0;// 0购买,1加入购物车,
	public ProductSelectWindow(Activity context,Map<String, Object> info,int flag) {
		super(context);
		this.context = context;
		this.info = info;
		this.flag = flag;
		handler = new Handler();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		cView = inflater.inflate(R.layout.ac_product_detail_select_pop, null);
		// Runs before setContentView; it only needs cView, which is already inflated.
		initData();
		
		setContentView(cView);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		Functions.GT(cView, LinearLayout.class, R.id.backgrou_).setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				dismiss();
				return true;
			}
		});
	}
	
	private void initData(){
		ImageView imgView = (ImageView)cView.findViewById(R.id.imageView1);
		ImageListener listener = ImageLoader.getImageListener(imgView, R.drawable.ic_launcherdefault, R.drawable.ic_launcherdefault);
		// String.valueOf turns a missing "photo" entry into the text "null" rather than throwing.
		ImageCacheManager.LoadImg(String.valueOf(info.get("photo")), listener);
		
		dynamicData();
		
		wv = (WebView) cView.findViewById(R.id.webView1);
		// Exposes this window to the page under the name "wv"; the page's callbacks reach the
		// public methods below.
		wv.addJavascriptInterface(this, "wv");
		initWebView(wv, "file:///android_asset/detail_selected.html");
		Button confirm = (Button) cView.findViewById(R.id.button1);
		confirm.setOnClickListener(new onConfirmListener());
		
		Functions.GT(cView, ImageView.class, R.id.textView5).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void dynamicData(){
		Functions.GT(cView, TextView.class, R.id.textView1).setText("价格："+info.get("price"));
		Functions.GT(cView, TextView.class, R.id.textView2).setText("库存："+info.get("inventory"));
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
				// Waiting for 100% ensures specN exists on the page before initdata is called with
				// the whole info map as JSON.
				if (newProgress == 100) {
					view.loadUrl("javascript:specN.initdata("+Functions.mapToJson(info)+")");
				}
			}
		});
		wv.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true cancels every navigation, so the WebView stays on the asset page.
				return true;
			}
		});
	}

	public void showTost(String txt) {
		Toast.makeText(context, txt, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Expects JSON with keys butNum, info and id. A missing key stores null under quantity,
	 * selectName or specid. The activity action runs on the bridge thread; only the dismiss is
	 * posted. Flags other than 0 and 1 just dismiss.
	 */
	public void doConfirm(String str){
		Map<String, Object> map = Functions.getMapFromJson(str);
		info.put("quantity", map.get("butNum"));
		info.put("selectName", map.get("info"));
		info.put("specid", map.get("id"));
		// The context must be a DetailActivity here, or the cast throws ClassCastException.
		if(flag == 0){
			((DetailActivity)context).doBuy();
		}
		if(flag == 1){
			((DetailActivity)context).doAddCart();
		}
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				dismiss();
			}
		});
	}
	
	/**
	 * Called by the page when the selected spec changes. It updates the map first, so that
	 * dynamicData reads the new values once it runs on the handler's thread.
	 */
	public void showChange(String price,String stock){
		info.put("price", price);
		info.put("inventory", stock);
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
			// The native button only asks the page to confirm; the chosen values return through
			// doConfirm.
			wv.loadUrl("javascript:specN.confirm()");
		}
	}
}
