/*
 * Gathers chores shared by the app's screens around one Context: reading and clearing the stored
 * user record and search history in SharedPreferences, starting other screens with Intents, and
 * showing a progress dialog, toasts and an exit prompt. initWebview prepares a WebView from the
 * layout, loads a URL and reports full progress to a WebViewReady callback. It also takes over
 * link clicks, turning a JSON command carried in URLs under a fixed prefix into a cart post or a
 * screen launch. _showProgressDialog and _dismissProgressDialog share one dialog field, so a
 * dismiss closes only the latest dialog shown.
 */
package www.woon.com.cn.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Map;

import www.woon.com.cn.Const;
import www.woon.com.cn.Functions;
import www.woon.com.cn.R;
import www.woon.com.cn.interfaces.WebViewReady;

public class BaseFunctions {
	/**
	 * Used as a plain Context and also cast to Activity by initWebview and _setHeaderTitle, so
	 * callers of those two must pass an Activity.
	 */
	private Context aContext;
	public BaseFunctions(Context ctx) {
		aContext = ctx;
	}
	
	public Map<String,String> _getUserInfo(){
		SharedPreferences sp=aContext.getSharedPreferences(Const.STORAGE_USER, Context.MODE_PRIVATE);
		// Returns every entry of the user store; the cast is unchecked, so values are Strings only
		// if they were written as Strings.
		return (Map<String, String>) sp.getAll();
	}
	
	public void _cleanUserInfo(){
		SharedPreferences sp=aContext.getSharedPreferences(Const.STORAGE_USER, Context.MODE_PRIVATE);
		// Blanks userid instead of removing it; _getUserInfo(String) gives "" for both a blank and
		// a missing userid, so checkUserLogin treats them alike.
		sp.edit().putString("userid","").commit();
	}
	
	public String _getHistory(){
		SharedPreferences sp=aContext.getSharedPreferences(Const.STORAGE_HISTORY, Context.MODE_PRIVATE);
		// Falls back to an empty string when nothing was saved; _setHistory replaces the whole
		// stored value rather than appending to it.
		return sp.getString(Const.STORAGE_HISTORY_KEY, "");	
	}
	
	public void _setHistory(String key){
		SharedPreferences sp=aContext.getSharedPreferences(Const.STORAGE_HISTORY, Context.MODE_PRIVATE);
		sp.edit().putString(Const.STORAGE_HISTORY_KEY,key).commit();
	}
	
	public String _getUserInfo(String key){
		Map<String,String> userInfo=_getUserInfo();
		String ret="";
		// A missing key leaves ret as "", so callers get an empty string rather than null from
		// here.
		if(userInfo.containsKey(key)){
			ret=userInfo.get(key).toString();
		}
		return ret;
	}
	
	protected void _startUserLoginActivity(){
		Intent i = new Intent(aContext,UserLoginActivity.class);
		aContext.startActivity(i);
	}
	
	/**
	 * Holds the dialog from the latest _showProgressDialog call; _dismissProgressDialog does
	 * nothing before the first show.
	 */
	private Dialog dialog; 
	public void _showProgressDialog(){
		RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater
			    .from(aContext).inflate(R.layout.progress_dialog, null);
			// Each call builds a new Dialog with the myDialog style around the inflated progress
			// layout and replaces the field.
			dialog = new Dialog(aContext, R.style.myDialog);
			dialog.setContentView(relativeLayout);
			if (!dialog.isShowing()) {
				dialog.show();
			}           
	}
	
	public void _dismissProgressDialog(){
		if (dialog != null && dialog.isShowing()) {  
            dialog.dismiss(); 
        } 		
	}
	
	public void _showToast(String txt){
		Toast.makeText(aContext, txt, Toast.LENGTH_SHORT).show();
	}
	
	public void _startCategoryActivity(String id,String title){
		Intent i = new Intent(aContext,CategoryActivity.class);
		i.putExtra("id", id);
		i.putExtra("title", title);
		aContext.startActivity(i);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	public WebView initWebview(int id,String url,final WebViewReady webViewReady){
		WebView wv=(WebView)((Activity) aContext).findViewById(id);
		// With the cache disabled, each load fetches the page from the network.
		wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		wv.setBackgroundColor(Color.TRANSPARENT); 
		wv.loadUrl(url);
		wv.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) { // 页面加载完成后回调
				// onReady runs once progress reaches 100 and receives the loaded view.
				if (progress == 100) {
					webViewReady.onReady(view);
				}
			}
        });
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) { // 拦截页面跳转，按参数中的action处理
						// Both branches return true, so the WebView never follows a link itself;
						// only URLs with this prefix lead to an action.
						if (url.startsWith("http://redirect.com/")) {
								String params=url.replace("http://redirect.com/", "")
								.replace("%22", "\"")
								.replace("%7B", "{")
								.replace("%7D", "}");
								Map<String, Object> aParams=Functions.getMapFromJson(params);
								// An empty action means a cart post, with pid and qty passed on as
								// strings.
								if(aParams.get("action").equals("")){
									webViewReady.onCartPost(aParams.get("pid").toString(),aParams.get("qty").toString());
								}else if(aParams.get("action").equals("openOrderList")){
									// The order-list and user-info actions both forward the status
									// parameter as an Intent extra.
									Intent i = new Intent(aContext,UserOrderActivity.class);
									i.putExtra("status", aParams.get("status").toString());
									aContext.startActivity(i);
								}else if(aParams.get("action").equals("openUserInfor")){
									Intent i = new Intent(aContext,UserInforActivity.class);
									i.putExtra("status", aParams.get("status").toString());
									aContext.startActivity(i);
								}else if(aParams.get("action").equals("openUserAvatar")){

								}
								return true;
						}else{
							return true;
						}
					}

				// 加载网页失败时调用
				@Override
				public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
					// 显示错误提示页面
						view.loadUrl("file:///android_asset/404.html");
				}
		});
		return wv;
	}
	
	public void _setHeaderTitle(String title){
		// Expects the current Activity layout to contain the _app_name TextView.
		TextView tv=(TextView) ((Activity) aContext).findViewById(R.id._app_name);
		tv.setText(title);
	}
	
	public void _confirmExit(final Activity activity){
		AlertDialog.Builder ad=new AlertDialog.Builder(activity);
		  ad.setTitle(aContext.getString(R.string.exit_title));
		  // The $t placeholder in the message template is replaced with the app name.
		  ad.setMessage(aContext.getString(R.string.exit_txt).replace("$t", aContext.getString(R.string.app_name)));
		  ad.setPositiveButton(aContext.getString(R.string.exit_ok), new DialogInterface.OnClickListener(){
		   public void onClick(DialogInterface dialog, int i) {   
			   // Only the positive button finishes the given activity; the negative listener is
			   // empty, so that button just closes the dialog.
			   activity.finish();
		   }});
		  
		  ad.setNegativeButton(aContext.getString(R.string.exit_cancel), new DialogInterface.OnClickListener() {
		   public void onClick(DialogInterface dialog, int i) {   
		   }});
		  ad.show();// 显示对话框
	}
	
	public boolean checkUserLogin(){
		// Returns true when userid is missing or blank, that is when no user is stored.
		return "".equals(_getUserInfo("userid"));
	}

	/**
	 * 跳转到登录页面
	 */
	public void backToLogin(Context packageContext, String requestCode) {
		// Starts the login screen from the passed context rather than from the one held by this
		// helper.
		Intent i = new Intent(packageContext,UserLoginActivity.class);
		packageContext.startActivity(i);
	}

}
