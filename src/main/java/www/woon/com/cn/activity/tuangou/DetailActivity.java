/*
 * Shows one product. A local HTML asset is loaded in a WebView with JavaScript on, and once the
 * page reports full progress the product is fetched, decrypted and pushed into the page through
 * its initPage function. The same response, kept in aProductInfor, decides whether the buy, cart
 * and quantity controls or the alternate button are shown, and enables the contact and favorite
 * actions. Favorite, cart and buy require a signed-in user and refuse when that user owns the
 * product; favorite and cart call the server directly, while buy builds an order payload and opens
 * OrderActivity. Links the page tries to open are intercepted and turned into native actions.
 */
package www.woon.com.cn.activity.tuangou;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import www.woon.com.cn.activity.OrderActivity;
import www.woon.com.cn.activity.UserLoginActivity;

public class DetailActivity extends BaseActivity{
	private WebView wv;
	private String id;
	private MyApplication aMyApplication ;
	private RequestQueue mQueue;
	private TextView tv1,tv2;
	private EditText et1;
	private Button btn1,btn2,btn3,btn4,btn5;
	private LinearLayout ly1;
	/**
	 * Parsed infor of the product response; it is null until that response arrives, and every
	 * action listener reads from it, which is why they are only attached after it is set.
	 */
	private Map<String,Object> aProductInfor;	//产品信息
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_detail);
        aMyApplication = (MyApplication) this.getApplication();
        this._back(this);
        // This id fills the %id placeholder of the product URL and the pid of a buy order.
        id = this.getIntent().getExtras().getString("id");

        mQueue = Volley.newRequestQueue(this);        
        
        // Quantity picker row: btn4 decrements and btn5 increments the number held in et1.
        ly1 = (LinearLayout) findViewById(R.id.npicker);
        tv1 = (TextView) this.findViewById(R.id._contact);
		tv2 = (TextView) this.findViewById(R.id._favorite);
		
		btn1 = (Button) this.findViewById(R.id.button1);
		btn2 = (Button) this.findViewById(R.id.button2);
		btn3 = (Button) this.findViewById(R.id.button3);
		btn4 = (Button) this.findViewById(R.id.npicker_left);
		btn5 = (Button) this.findViewById(R.id.npicker_right);
		et1 = (EditText) this.findViewById(R.id.npicker_center);

        // The page is a local asset; its product data arrives later through initPage.
        initWebviews("file:///android_asset/detail.html");		
	}
	
	/**
	 * Only delegates to super, so the result of the login screen started with request code 4 is
	 * not acted on here.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data){
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebviews(String url){		
		this._showProgressDialog();

		wv = (WebView) findViewById(R.id.webView1);		
		wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		// JavaScript is needed because the product data is injected by calling initPage inside the
		// page.
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		wv.setBackgroundColor(Color.TRANSPARENT);

		wv.loadUrl(url);

		wv.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int progress){
                // Progress 100 means the asset page and its scripts have loaded, so initPage
                // exists; the product request is only started then.
                if( progress == 100){
                    // Wait page do initPage() finished.
                    String url = Const.API_HOST
                    			+ Const.API_TUAN_VIEW.replace("%id", id);
                    StringRequest stringRequest = new StringRequest(url,new Response.Listener<String>(){
                        @Override
                        public void onResponse(String response){
                            _dismissProgressDialog();
                            Map<String,Object> aResponse = Functions.getMapFromJson(Functions.desDecrypt(response)) ;
                            if (aResponse.get("status").toString().equals("1")){
                                // infor is serialised back to text and reparsed into a map so its
                                // fields can be read by key.
                                aProductInfor = Functions.getMapFromJson(
                                						aResponse.get("infor").toString() );
                                //点击事件
                                wv.loadUrl("javascript:initPage("+aResponse.get("infor").toString().replace("%", "%25")+")");
            	                tv1.setOnClickListener(new onContactClickListener()) ;
            	                tv2.setOnClickListener(new onFavorClickListener()) ;
            	                // ispay equal to "1" shows and wires the buy and cart buttons and
            	                // the quantity picker; any other value hides them and shows btn3
            	                // instead.
            	                if(aProductInfor.get("ispay").toString().equals("1")) {
            	                	btn3.setVisibility(View.GONE);
            	                	btn1.setVisibility(View.VISIBLE);
                	                btn2.setVisibility(View.VISIBLE);
                	                ly1.setVisibility(View.VISIBLE);
            	                	btn1.setOnClickListener(new onBuyClickListener());
                	                btn2.setOnClickListener(new onCartClickListener());
                	                btn4.setOnClickListener(new onNumberPickerLeftClickListener());
                	                btn5.setOnClickListener(new onNumberPickerRightClickListener());
                	            }else {
                	            	btn3.setVisibility(View.VISIBLE);
                	            	btn1.setVisibility(View.GONE);
                	                btn2.setVisibility(View.GONE);
                	                ly1.setVisibility(View.GONE);
                	            }
                            }else
                                _showToast("操作失败,错误码:"+aResponse.get("error"));
                        }
                    },new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error){
                            _dismissProgressDialog();
                            _showToast("网络错误,错误信息:" + error.getMessage());
                        }
                    });
                    mQueue.add(stringRequest);
                }
            }
        });
		
		wv.setWebViewClient(new WebViewClient(){
			
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url){     
                // Only URLs with the fixed redirect prefix are treated as commands. The rest of
                // the URL is a JSON object with three escapes undone by hand: %22 to a quote, %7B
                // to { and %7D to }. For example, the suffix
                // %7B%22action%22:%22openProductComment%22,%22id%22:%227%22%7D becomes
                // {"action":"openProductComment","id":"7"} and opens the comment screen for id 7.
                if(url.startsWith("http://redirect.com/")){
                    String jsonString = url.replace("http://redirect.com/","")
                                           .replace("%22", "\"")
                                           .replace("%7B", "{")
                                           .replace("%7D", "}");
                    Map<String,Object> aMap = Functions.getMapFromJson(jsonString) ;
                    if (aMap.get("action").equals("_startShopActivity")){
                        
                    }else if (aMap.get("action").equals("openProductComment")){
						Intent i = new Intent(DetailActivity.this, 
								ProductCommentActivity.class);
                        i.putExtra("id", aMap.get("id").toString());
                        startActivity(i);
                    }                                                
                }
                // Returning true for every URL keeps the WebView on the current page; navigation
                // happens only through the actions above.
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            	// Any load error replaces the page with the bundled 404 asset.
            	view.loadUrl("file:///android_asset/404.html");
            }
        });	
	}
	
	/**
	 * Starts the login screen expecting a result; every caller here passes 4.
	 */
	private void openUserLoginActivity(int requestCode){
        Intent i = new Intent(this, UserLoginActivity.class);
        startActivityForResult(i, requestCode);		
	}
	
    private class onContactClickListener implements android.view.View.OnClickListener {
        @Override
        public void onClick(View view){
            // An empty userid means no one is signed in; the contact action only routes to login
            // in that case.
            if (_getUserInfo("userid").equals(""))
                openUserLoginActivity(4);
        }
    }
    
    private class onFavorClickListener implements android.view.View.OnClickListener {
        @Override
        public void onClick(View view){
            if (_getUserInfo("userid").equals(""))
                openUserLoginActivity(4);
    		else if (_getUserInfo("userid").equals(aProductInfor.get("uid").toString()))
				_showToast("操作失败,自己不能收藏自己的商品");
            else{
                String url = Const.API_HOST
                			+ Const.API_FAVORITE_ADD.replace("%uid", _getUserInfo("userid"))
                								  .replace("%itemid", aProductInfor.get("id").toString() )
                								  .replace("%type", "2");
                StringRequest stringRequest = new StringRequest(url,new Response.Listener<String>(){
                    @Override
                    public void onResponse(String response){
                        Map<String,Object> aResponse = Functions.getMapFromJson(Functions.desDecrypt(response)) ;
                        if (aResponse.get("status").toString().equals("1")){
                            _showToast("收藏成功");
                            // Records the change in the application-wide store held by
                            // MyApplication, so it is visible outside this activity.
                            aMyApplication.set("updateFav", true);
                        }else
                           _showToast("收藏失败,错误码:"+aResponse.get("error"));
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error){}
                });
                mQueue.add(stringRequest);
            }            
        }
    }
	
    private class onCartClickListener implements android.view.View.OnClickListener {
        @Override
        public void onClick(View view){
            if (_getUserInfo("userid").equals(""))
                openUserLoginActivity(4);
    		else if (_getUserInfo("userid").equals(aProductInfor.get("uid").toString()))
				_showToast("操作失败,自己不能购买自己的商品");
            else {
                String url = Const.API_HOST
                		        + Const.API_CART_ADD.replace("%uid", _getUserInfo("userid")) 
                		        				   .replace("%pid", aProductInfor.get("id").toString() )
                		        				   .replace("%qty", et1.getText().toString());
                StringRequest stringRequest = new StringRequest(url,new Response.Listener<String>(){
                    @Override
                    public void onResponse(String response){
                        Map<String,Object> aResponse = Functions.getMapFromJson(Functions.desDecrypt(response)) ;
                        if (aResponse.get("status").toString().equals("1")){
                            _showToast("加入购物车成功");
                            aMyApplication.set("updateCart",true);
                        }else
                            _showToast("加入购物车失败,错误码:"+aResponse.get("error"));
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error){}
                });
                mQueue.add(stringRequest);
            }            
        }
    }
    
    private class onBuyClickListener implements android.view.View.OnClickListener {
        @Override
        public void onClick(View view){
            if (_getUserInfo("userid").equals(""))
            	openUserLoginActivity(4);
    		else if (_getUserInfo("userid").equals(aProductInfor.get("uid").toString()))
				_showToast("操作失败,自己不能购买自己的商品");
            else
            {
				// Builds the params extra for OrderActivity: an array with one seller group
				// (userid, company name, checked) whose pList holds this single product with its
				// quantity, title, price, freight, photo and checked flag.
				String qty = et1.getText().toString();
				//组织参数
				JSONArray array = new JSONArray();
				JSONObject obj = new JSONObject();
				JSONArray arr = new JSONArray();
				JSONObject o = new JSONObject();
				try {
					obj.put("pid", id);
					obj.put("quantity", qty);
					obj.put("title",aProductInfor.get("title").toString());
					obj.put("price",aProductInfor.get("price").toString());
					obj.put("freight",aProductInfor.get("freight").toString());
					obj.put("photo",aProductInfor.get("photo").toString());
					obj.put("checked", true);
					array.put(obj);
					o.put("userid", aProductInfor.get("uid").toString());
					// The cast requires the nested company value in aProductInfor to be a
					// JSONObject; its company field supplies the seller name.
					o.put("company", ((JSONObject) aProductInfor.get("company")).getString("company"));
					o.put("pList", array);
					o.put("checked", true);
					arr.put(o);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				Intent i = new Intent(DetailActivity.this, OrderActivity.class);
				i.putExtra("params", arr.toString());
				startActivity(i);                
            }            
        }
    }
    
    private class onNumberPickerLeftClickListener implements android.view.View.OnClickListener {
        @Override
        public void onClick(View view){
            String val = et1.getText().toString();
            // An empty field counts as 1, so a press gives 0, which the clamp below raises back to
            // 1; this button never sets a value below 1.
            if(val.length() == 0){ val = "1";}
            int qty = Integer.parseInt(val);
            qty--;
            if(qty<1){qty=1;}
            et1.setText(String.valueOf(qty));
        }
    }
    
    private class onNumberPickerRightClickListener implements android.view.View.OnClickListener {
        @Override
        public void onClick(View view){
            String val = et1.getText().toString();
            // An empty field counts as 0, so the first press shows 1, and 3 becomes 4; there is no
            // upper bound here.
            if(val.length() == 0){ val = "0";}
            int qty = Integer.parseInt(val);
            qty++;
            et1.setText(String.valueOf(qty));
        }
    }
   
}
