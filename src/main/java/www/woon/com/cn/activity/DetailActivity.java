/*
 * Shows one product's detail page. onCreate reads the product id from the intent and loads a
 * bundled HTML page into a WebView. Once that page reports full progress, the product record is
 * fetched and handed to the page's initPage script. The fetched map, aProductInfor, is shared
 * state: the buy, cart, favourite, contact and quantity handlers all return early while it is
 * null, and afterwards they read it or update its quantity. The page talks back by navigating to a
 * fixed redirect prefix whose JSON action is dispatched to native methods.
 */
package www.woon.com.cn.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.woon.com.cn.BaseActivity;
import www.woon.com.cn.Const;
import www.woon.com.cn.Functions;
import www.woon.com.cn.MyApplication;
import www.woon.com.cn.R;
import www.woon.com.cn.util.Req;
import www.woon.com.cn.window.ProductSelectWindow;

/**
 * 商品详情界面
 */
public class DetailActivity extends BaseActivity {
	/**
	 * Product id from the "id" extra. It replaces %pid in the info URL and is sent as pid in buy
	 * and cart requests.
	 */
	private String id;
	private MyApplication aMyApplication;
	private RequestQueue mQueue;
	private LinearLayout ly1;
	private Button btn1;
	private Button btn2;
	private Button btn3;
	private Button btn4;
	private Button btn5;
	private TextView et1;
	private WebView wv;
	/**
	 * Product record from the info response; null until that response succeeds. Its "quantity" key
	 * starts at 1 and is kept in step with the number picker.
	 */
	private Map<String,Object> aProductInfor;
	/**
	 * True when the product's spac_str is anything but "[]". Buy and cart then open
	 * ProductSelectWindow instead of acting directly, and the inline picker is hidden.
	 */
	private boolean flag;
	/**
	 * producttype from the info response, passed to OrderActivity as "type".
	 */
	private String idType;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_detail);
		initHeader(this, "商品详情");
		aMyApplication = (MyApplication) getApplication();
		// The activity must be started with extras carrying an "id" string, since getExtras() is
		// dereferenced directly.
		id = getIntent().getExtras().getString("id");
		mQueue = Volley.newRequestQueue(this);
		ly1 = (LinearLayout) findViewById(R.id.npicker);
		btn1 = (Button) findViewById(R.id.button1);
		btn2 = (Button) findViewById(R.id.button2);
		btn3 = (Button) findViewById(R.id.button3);
		btn4 = (Button) findViewById(R.id.npicker_left);
		btn5 = (Button) findViewById(R.id.npicker_right);
		et1 = (TextView) findViewById(R.id.npicker_center);
		// The product fetch is deferred to onProgressChanged, so the page's initPage script is
		// defined by the time the response calls it.
		initWebviews("file:///android_asset/ndetail.html");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	    
	}	
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebviews(String url) {
		// Only the success callback dismisses this dialog; the error callback closes the activity
		// instead.
		_showProgressDialog();
		wv = (WebView) findViewById(R.id.webView1);
		wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		wv.setBackgroundColor(Color.TRANSPARENT);
		wv.loadUrl(url);
		wv.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// The info request is issued only once the page reports 100% progress.
				if(progress==100){
					String url1 = Const.API_HOST+Const.API_PRODUCT_INFOR.replace("%pid", id);
					Request<?> request = new Req(url1).success(new Req.success(){
						@Override
						public void resp(Map<String, Object> resp) {
							_dismissProgressDialog();
							// Status "1" means the product exists; any other status shows a
							// not-found toast and closes the screen.
							if(resp.get("status").toString().equals("1")){
								aProductInfor = (Map<String, Object>) resp.get("infor");
								idType = aProductInfor.get("producttype").toString();
								// The map is serialised to JSON and passed as a literal argument
								// to initPage. This runs before quantity is added, so the page
								// never receives that key.
								wv.loadUrl("javascript:initPage("+Functions.mapToJson(aProductInfor)+")");
								aProductInfor.put("quantity", 1);
								// spac_str is compared as text. For "[]" the inline picker stays
								// visible and flag stays false; for any other value, such as a
								// non-empty list, flag is set and the picker is hidden.
								if(!"[]".equals(aProductInfor.get("spac_str").toString())){
									flag = true;
									ly1.setVisibility(View.GONE);
								}
								// When ispay is "1", buy and cart are shown and the picker is
								// wired. Otherwise only btn3 shows, and the buy, cart and picker
								// listeners are never attached.
								if(aProductInfor.get("ispay").toString().equals("1")){
									btn3.setVisibility(View.GONE);
									btn1.setVisibility(View.VISIBLE);
									btn2.setVisibility(View.VISIBLE);
									btn1.setOnClickListener(new onBuyClickListener());
									btn2.setOnClickListener(new onCartClickListener());
									btn4.setOnClickListener(new onNumberPickerLeftClickListener());
									btn5.setOnClickListener(new onNumberPickerRightClickListener());
								}else{
									btn3.setVisibility(View.VISIBLE);
									btn1.setVisibility(View.GONE);
									btn2.setVisibility(View.GONE);
									ly1.setVisibility(View.GONE);
								}
								// Contact is wired in both branches, so it works even when the
								// product cannot be bought.
								findViewById(R.id._contact).setOnClickListener(new onContactClickListener());
								// Called here because checkShopFav needs aProductInfor to be set.
								checkShopFav();
							}else{
								_showToast("商品不存在或被删除");
								finish();
							}
						}
					}).error(new Req.error(){
						@Override
						public void err(Map<String, Object> msg) {
							_showToast("商品不存在或被删除");
							finish();
						}
					}).done();
					mQueue.add(request);
				}
			}
		});
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if(url.startsWith("http://redirect.com/")){
					String jsonString = url.replace("http://redirect.com/", "").replace("%22", "\"").replace("%7B", "{").replace("%7D", "}");
					Map<String, Object> aMap = Functions.getMapFromJson(jsonString);
					// The actions are checked in independent ifs. _startShopActivity and
					// openProductComment open screens with the page-supplied id, funFavShop
					// favourites that shop id, and funFav favourites the current product.
					if(aMap.get("action").equals("_startShopActivity")){
						Intent i = new Intent(DetailActivity.this, ShopDetailActivity.class);
						i.putExtra("id", aMap.get("id").toString());
						startActivity(i);	
					}
					if(aMap.get("action").equals("openProductComment")){
						Intent i = new Intent(DetailActivity.this, ProductCommentActivity.class);
						i.putExtra("id", aMap.get("id").toString());
						startActivity(i);		
					}
					if("funFavShop".equals(aMap.get("action"))){
						doFavShop(aMap.get("id").toString());
					}
					if("funFav".equals(aMap.get("action"))){
						doFav();
					}
				}
				// Returning true for every URL keeps the WebView on its page; non-redirect links
				// are simply not followed.
				return true;
			}
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Any load error swaps the page for the bundled 404 page.
				view.loadUrl("file:///android_asset/404.html");
			}
		});
	}

	/**
	 * Does nothing when no user is logged in (empty userid). Otherwise it checks favourite status
	 * with type "2" and the product id. The reply is DES-decrypted, then parsed, and status "1"
	 * calls the page's selected() script.
	 */
	private void checkShopFav(){
		if(this.aProductInfor == null || "".equals(_getUserInfo("userid"))){
			return;
		}
		String url1 = Const.API_HOST+Const.API_FAVORITE_CHECK.replace("%userid", _getUserInfo("userid")).replace("%id", this.aProductInfor.get("id").toString()).replace("%type", "2");
		StringRequest stringRequest = new StringRequest(url1,
			new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					response = Functions.desDecrypt(response);
					Map<String, Object> result = Functions.getMapFromJson(response);
					if(result.get("status").toString().equals("1")){
						wv.loadUrl("javascript:selected()");
					}
				}
			},
			null);
		mQueue.add(stringRequest);	
	}
	
	/**
	 * A missing login opens the login screen with request code 4. The seller (userid equal to the
	 * product's uid) is refused. Otherwise the shop id from the page is favourited with type "1".
	 */
	private void doFavShop(String shopid){
		if(this.aProductInfor == null){
			return;
		}
		if(_getUserInfo("userid").equals("")){
			openUserLoginActivity(4);
		}else if(_getUserInfo("userid").equals(aProductInfor.get("uid").toString())){
			_showToast("操作失败,自己不能收藏店铺");
		}else{
			String url1 = Const.API_HOST+Const.API_FAVORITE_ADD.replace("%uid", _getUserInfo("userid")).replace("%itemid", shopid).replace("%type", "1");
			StringRequest stringRequest = new StringRequest(url1, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					response = Functions.desDecrypt(response);
					Map<String, Object> aResponse = Functions.getMapFromJson(response);
					// equals(1) matches only an Integer 1, not the string "1". The string "000016"
					// is also reported as success.
					if(aResponse.get("status").equals(1)){
						_showToast("收藏成功");
					}else if("000016".equals(aResponse.get("status"))){
						_showToast("收藏成功");
					}else{
						_showToast("收藏失败");
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
				}
			});
			mQueue.add(stringRequest);
		}
	}
	
	/**
	 * Same flow as doFavShop but for the current product, using type "2" and the product id. The
	 * failure toast includes the response's error field.
	 */
	private void doFav(){
		if(this.aProductInfor == null){
			return;
		}
		if(_getUserInfo("userid").equals("")){
			openUserLoginActivity(4);
		}else if(_getUserInfo("userid").equals(aProductInfor.get("uid").toString())){
			_showToast("操作失败,自己不能收藏自己的商品");
		}else{
			String url1 = Const.API_HOST+Const.API_FAVORITE_ADD.replace("%uid", _getUserInfo("userid")).replace("%itemid", aProductInfor.get("id").toString()).replace("%type", "2");
			StringRequest stringRequest = new StringRequest(url1, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					 response = Functions.desDecrypt(response);
					Map<String, Object> aResponse = Functions.getMapFromJson(response);
					if(aResponse.get("status").equals(1)){
						_showToast("收藏成功");
					}else if("000016".equals(aResponse.get("status"))){
						_showToast("收藏成功");
					}else{
						_showToast("收藏失败,错误码:"+aResponse.get("error"));
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
				}
			});
			mQueue.add(stringRequest);
		}
	}
	
	/**
	 * Builds a one-element JSON array, e.g. [{"cid":0,"pid":"12","spec_id":5,"buy_num":2}], and
	 * opens OrderActivity with it as "params" and idType as "type".
	 */
	public void doBuy() {
		if(this.aProductInfor == null){
			return;
		}
		if("".equals(_getUserInfo("userid"))){
			openUserLoginActivity(4);
		}else if(_getUserInfo("userid").equals(aProductInfor.get("uid").toString())){
			_showToast("操作失败,自己不能购买自己的商品");
		}else{
			// Fallback passed to OrderActivity if building the array throws.
			String str = "{}";
			try {
				JSONArray jsonArray = new JSONArray();
				JSONObject info = new JSONObject();
				info.put("cid", 0);
				info.put("pid", id);
				// When specid is absent, JSONObject.put with a null value leaves spec_id out of
				// the entry.
				info.put("spec_id", aProductInfor.get("specid"));
				info.put("buy_num", aProductInfor.get("quantity"));
				jsonArray.put(info);
				str = jsonArray.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Intent i = new Intent(this, OrderActivity.class);
			i.putExtra("params", str);
			i.putExtra("type", idType);
			startActivity(i);
		}
	}
	
	/**
	 * Posts userid plus a goodsinfo map with pid, spec_id and buy_num, where spec_id falls back to
	 * 0 when specid is missing. On status "1" it records updateCart=true in the application
	 * object.
	 */
	public void doAddCart() {
		if(this.aProductInfor == null){
			return;
		}
		if("".equals(_getUserInfo("userid"))){
			this.openUserLoginActivity(4);
		}else if(_getUserInfo("userid").equals(aProductInfor.get("uid").toString())){
			_showToast("操作失败,自己不能购买自己的商品");
		}else{
			String url = Const.API_HOST+Const.API_CART_ADD_NEW;
			Request<?> request = new Req(url)
				.setMethod(Request.Method.POST)
				.setType(1)
				.success(new Req.success() {
					@Override
					public void resp(Map<String, Object> resp) {
						if(resp.get("status").toString().equals("1")){
							_showToast("加入购物车成功");
							// Marks the cart as changed in the application-wide store.
							aMyApplication.set("updateCart", true);
						}else{
							_showToast("加入购物车失败,错误码:"+resp.get("error"));
						}
					}
				})
				.setData(new Req.data() {
					@Override
					public void parame(Map<String, Object> da) {
						da.put("userid", _getUserInfo("userid"));
						Map<String, Object> cl = Req.getParame();
						cl.put("pid", id);
						cl.put("spec_id", aProductInfor.get("specid")==null?0:aProductInfor.get("specid"));
						cl.put("buy_num", aProductInfor.get("quantity"));
						da.put("goodsinfo", cl);
					}
				}).done();
			mQueue.add(request);
		}
	}
	
	/**
	 * Every login prompt uses request code 4. onActivityResult only calls super, so returning from
	 * login does not resume the interrupted action.
	 */
	private void openUserLoginActivity(int requestCode){
		Intent i = new Intent(this, UserLoginActivity.class);
        startActivityForResult(i, requestCode);
	}
	
	//联系卖家
	private class onContactClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			if(DetailActivity.this.aProductInfor == null){
				return;
			}
			if(_getUserInfo("userid").equals("")){
				openUserLoginActivity(4);
			}else{
				Intent i = new Intent(DetailActivity.this, ContactActivity.class);
				i.putExtra("pid", aProductInfor.get("id").toString());
				i.putExtra("seller", aProductInfor.get("uid").toString());
			    startActivity(i);
			}
		}
    }	

	//立即购买
	private class onBuyClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			if(DetailActivity.this.aProductInfor == null){
				return;
			}
			// The third ProductSelectWindow argument is 0 here and 1 in the cart listener.
			if(!flag)
				doBuy();
			else{
				ProductSelectWindow pop = new ProductSelectWindow(DetailActivity.this, aProductInfor, 0);
				pop.setAnimationStyle(R.style.mypopwindow_anim_show);
				pop.showAtLocation(view, Gravity.BOTTOM|Gravity.RIGHT, 0, 0);
			}

		}
    }

	//加入到购物车
	private class onCartClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			if(DetailActivity.this.aProductInfor == null){
				return;
			}
			if(!flag)
				doAddCart();
			else{
				new ProductSelectWindow(DetailActivity.this, aProductInfor, 1).showAtLocation(view, Gravity.BOTTOM|Gravity.RIGHT, 0, 0);
			}
		}
    }	
	
	//输入框减1
	private class onNumberPickerLeftClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			if(DetailActivity.this.aProductInfor == null){
				return;
			}
			// Empty text counts as 1 and the result is clamped to at least 1; for example, "1"
			// becomes 0, which is raised back to 1.
			String val = et1.getText().toString();
			if (val.length() == 0) val = "1";
			int qty = Integer.parseInt(val);
			qty--;
			if (qty < 1) qty = 1;
			et1.setText(qty + "");
			aProductInfor.put("quantity", qty);
		}
	}

	//输入框加1
	private class onNumberPickerRightClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			if(DetailActivity.this.aProductInfor == null){
				return;
			}
			// Empty text counts as 0, so the first press shows 1. There is no upper bound.
			String val = et1.getText().toString();
			if (val.length() == 0) val = "0";
			int qty = Integer.parseInt(val);
			qty++;
			et1.setText(qty + "");
			aProductInfor.put("quantity", qty);
		}
	}
}
