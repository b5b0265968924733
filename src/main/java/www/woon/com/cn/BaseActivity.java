/*
 * Shared base for the app's activities: onCreate pushes each activity onto the ScreenManager stack
 * and onDestroy pops it, and both create paths build a DBManager for local storage. Helpers read
 * and write two private SharedPreferences files, one for user fields and one for language and ad
 * settings, plus an encrypted comma-separated list of passed category ids. Navigation helpers
 * start other screens through intents, and initWebview configures the single WebView that
 * subclasses show. loadGoodsCarNum reports the cart count from the server when a userid is stored
 * and from a local table otherwise.
 */
package www.woon.com.cn;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import www.woon.com.cn.activity.UserLoginActivity;
import www.woon.com.cn.activity.UserSettingActivity;
import www.woon.com.cn.interfaces.WebViewReady;
import www.woon.com.cn.service.DataService;
import www.woon.com.cn.util.DBManager;
import www.woon.com.cn.util.Encrypt;
import www.woon.com.cn.util.Req;
import www.woon.com.cn.util.ScreenManager;
import www.woon.com.cn.window.HeaderSelectWindow;

public class BaseActivity extends Activity {
	/** BaseActivity 基类， 全局Activity方法之类 */
	
	protected WebView wv;
	/**
	 * One progress dialog reused by _showProgressDialog and _dismissProgressDialog; onDestroy
	 * dismisses it through the latter.
	 */
	private Dialog dialog;
	/**
	 * Set in both onCreate and onCreateN; queryShoppingCartOffLineNum reads through it, so it is
	 * null until one of them has run.
	 */
	public DBManager db;


	/**
	 * Name of the preferences file holding the language and ad settings.
	 */
	private String SP_SETTING = "setting";
	
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {         
        super.onCreate(savedInstanceState);
		// Paired with popCurrentActivity in onDestroy.
		ScreenManager.getScreenManager().pushActivity(BaseActivity.this);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		db =new DBManager(this);
    }
	
	/**
	 * Variant that only creates the DBManager, with no ScreenManager push and no transition;
	 * onDestroy still calls popCurrentActivity for such activities.
	 */
	public void onCreateN(Bundle savedInstanceState) {        
        super.onCreate(savedInstanceState);
        db =new DBManager(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without adding items leaves the options menu empty.
        return true;
    }

	/**
	 * Each header view is optional: a missing back, title or menu view is skipped. The back button
	 * finishes the passed activity, not necessarily this one.
	 */
	public void initHeader(final Activity a,String title) {
		/** 初始化头部导航栏 */

		final Activity activity = a;
        View iv = findViewById(R.id._back);

        if (iv != null) {
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });
        }

        TextView ti = (TextView) findViewById(R.id.header_title);
        if(ti != null){
            ti.setText(title);
        }
		
		ImageView me = (ImageView) findViewById(R.id.header_menu);
		if (me != null) {
			me.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new popup is built on each tap and anchored below the com_header view of
                    // the passed activity.
                    HeaderSelectWindow menu = new HeaderSelectWindow(activity);
                    // 显示窗口
                    menu.showAsDropDown(activity.findViewById(R.id.com_header));
                }
            });
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// No item id is handled here; every selection goes to the framework.
		switch (item.getItemId()) {  
		default:;
		}
		return super.onOptionsItemSelected(item);
	}
	

	/**
	 * Requires a webView1 view in the current layout; the cache is off, so each load fetches from
	 * the network, and JavaScript is on.
	 */
	protected void initWebview(String url, final WebViewReady webViewReady){
		/** webview 初始化 */
	    wv = (WebView) findViewById(R.id.webView1);
		wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		wv.getSettings().setJavaScriptEnabled(true);

        wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		wv.setBackgroundColor(Color.TRANSPARENT);
		wv.loadUrl(url);

        wv.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // onReady is called each time progress reaches 100.
                if (progress == 100) {
                    webViewReady.onReady(view);
                }
            }
        });

		wv.setWebViewClient(new WebViewClient() {

			// 拦截所有页面跳转
			public boolean shouldOverrideUrlLoading(WebView view, String vurl) {
				// Returning true stops the WebView from following any link or redirect, so it
				// keeps showing the URL loaded here.
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Load errors replace the page with a bundled asset page.
				view.loadUrl("file:///android_asset/404.html");
			}
		});

	
	}
	
	// 获取手机固定参数
	protected Map<String, Object> _getDeviceParams() {
		// Keys: Metric-X and Metric-Y as pixel ints, Imei, and versionName and versionCode as
		// strings; if the package lookup fails, the two version keys are absent.
		Map<String, Object> dListHashMap = new HashMap<String, Object>();

		DisplayMetrics metrics = new android.util.DisplayMetrics();    
	    getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    
	    dListHashMap.put("Metric-X", metrics.widthPixels);
	    dListHashMap.put("Metric-Y", metrics.heightPixels);
	    
	    TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
	    dListHashMap.put("Imei", tm.getDeviceId());
	    
	    try {
	        PackageManager pm = this.getPackageManager();
	        PackageInfo pi;
	        pi = pm.getPackageInfo(this.getPackageName(), 0);
		    dListHashMap.put("versionName", pi.versionName);
		    dListHashMap.put("versionCode", String.valueOf(pi.versionCode));
	    } catch (PackageManager.NameNotFoundException e1) {
	        e1.printStackTrace();
	    }
	    
	    return dListHashMap;
	}
	
	
	// 启动CategoryActivity
	public void _startCategoryActivity(String id,String title) {
		// Passes id and title as string extras.
		Intent i = new Intent(this, www.woon.com.cn.activity.CategoryActivity.class);
		i.putExtra("id",id);
		i.putExtra("title",title);
		startActivity(i);
	}
	public void _startProductActivity(String id,String title,String search) {
		Intent i = new Intent(this, www.woon.com.cn.activity.SearchGoodsResultActivity.class);
		i.putExtra("id",id);
		i.putExtra("title",title);
		i.putExtra("search", search);
		startActivity(i);
	}
	// 启动DetailActivity
	public void _startDetailActivity(String id) {
		Intent i = new Intent(this, www.woon.com.cn.activity.DetailActivity.class);
		i.putExtra("id",id);
		startActivity(i);
	}
	
	// 启动UserLoginActivity
	protected void _startUserLoginActivity() {
		Intent i = new Intent(this, UserLoginActivity.class);
		startActivity(i);
	}
	
	// 启动SettingActivity
	public void _startSettingActivity() {
		Intent i = new Intent(this, UserSettingActivity.class);
		startActivity(i);
	}
		
	/**
	 * Hands the URL to whichever app handles ACTION_VIEW for it.
	 */
	public void _startWebUrlAction(String url) {
		/** 启动默认浏览器浏览网址  */
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		startActivity(i);
	}
	
	public void _startShareAction(String title, String content) {
		/** 跳转分享功能 */
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(Intent.EXTRA_SUBJECT, title);
		i.putExtra(Intent.EXTRA_TEXT,  content);
		// The chooser is titled with this activity's title.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(Intent.createChooser(i, getTitle()));
	}
	
	protected void _setHeaderTitle(String title) {
		// Unlike initHeader there is no null check, so the layout must contain _app_name.
		TextView tv = (TextView) findViewById(R.id._app_name);
		tv.setText(title);
	}

	// 获取用户信息
	@SuppressWarnings("unchecked")
	protected Map<String, String> _getUserInfo() {
		// The cast assumes every entry is a string, as _setUserInfo writes them with putString.
		SharedPreferences sp = getSharedPreferences(Const.STORAGE_USER, MODE_PRIVATE);
		return (Map<String, String>) sp.getAll();
	}
	
	
	// 获取用户信息
	public String _getUserInfo(String key) {
		// Returns an empty string for a missing key, never null.
		String ret = "";
		Map<String, String> userInfo = this._getUserInfo();
		if(userInfo.containsKey(key)) {
			ret = userInfo.get(key).toString();
		}
		return ret;
	}
	
	
	// 设置用户信息
	protected void _setUserInfo(String key, String value) {	
		SharedPreferences sp = getSharedPreferences(Const.STORAGE_USER, MODE_PRIVATE);
		Editor edit = sp.edit(); 
		edit.putString(key, value);
		// commit writes synchronously; its success flag is ignored here.
		edit.commit();
	}
	
	// 检查用户是否登录
	protected void _checUserLogin() {
		// Opens the login screen when no userid entry is stored; the current activity stays open.
		Map<String, String> aUserInfo = _getUserInfo();
		// 是否登录
		if (!aUserInfo.containsKey("userid") || aUserInfo.get("userid").equals(null)) {
			_startUserLoginActivity();
		}
	}
	
	// 获取分类数据
	public List<Map<String, String>> _getCategoryListData() {
		// A new DataService is built per call with the current language, so a language change
		// applies on the next call.
		DataService ds = new DataService(this, _getLangSetting());
		return ds.getCategoryListData();
	}
	public List<Map<String, String>> _getCategoryDetailData(String tag) {
		DataService ds = new DataService(this, _getLangSetting());
		return ds.getCategoryDetailData(tag);

	}
		
	// 系统设置，获取语言
	public int _getLangSetting() {
		SharedPreferences sp = getSharedPreferences(SP_SETTING, MODE_PRIVATE);
		// Defaults to 0 when no language has been saved.
		return sp.getInt("lang", 0);
	}
	
	//	系统设置，设置语言
	public void _setLangSetting(int lang) {
	
		SharedPreferences sp = getSharedPreferences(SP_SETTING, MODE_PRIVATE);
		sp.edit().putInt("lang", lang).commit();
	}

	
	// 系统设置，获取广告状态
	public String _getAdStateSetting() {
		SharedPreferences sp = getSharedPreferences(SP_SETTING, MODE_PRIVATE);
		// Returns the default state string until _setAdStateSetting has stored its value.
		return sp.getString("ad_state", "tsing_admob_state_off");
	}
	//	系统设置，设置广告状态
	public void _setAdStateSetting() {
		SharedPreferences sp = getSharedPreferences(SP_SETTING, MODE_PRIVATE);
		// Takes no argument and always writes the same value.
		sp.edit().putString("ad_state", "tsing_admob_state_on_20130320").commit();
	}
	
	// 系统设置，获取广告显示设置	
	public String _getAdSetting() {
		SharedPreferences sp = getSharedPreferences(SP_SETTING, MODE_PRIVATE);
		return sp.getString("ad", "tsing_admob_on");
	}
	
	//	系统设置，设置广告显示
	public void _setAdSetting(boolean b) {
		SharedPreferences sp = getSharedPreferences(SP_SETTING, MODE_PRIVATE);
		// true stores the same string as the read default, so "on" and never-set read alike.
		if(b) sp.edit().putString("ad", "tsing_admob_on").commit();
		else  sp.edit().putString("ad", "tsing_admob_off_20130320").commit();
	}
	
	// 用于判断访问通关权限
	public List<String> _getPassCategories() {
		// Ids live under cids in MyPoints as one encrypted comma-separated string.
		SharedPreferences sp = getSharedPreferences("MyPoints", MODE_PRIVATE);
		String cats = sp.getString("cids", "");
		
		//解密
		try {
			// An empty value skips decryption; if decryption throws, cats keeps the stored
			// encrypted text.
			if(cats.equalsIgnoreCase("")) {
				cats = "";
			}
			else {
				cats = Encrypt.desDecrypt(cats);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		List<String> strings = new ArrayList<String>();
		// Example: "3,7" gives ["3", "7"]; an empty string gives a one-element list holding "".
		String[] ss = cats.split(",");
		for(String items : ss) {
			strings.add(items);
		}
		
		return strings;
	}
	
	/**
	 * Decrypts, appends and re-encrypts the list, returning commit's success flag.
	 */
	public boolean _putPassCategories(String cid) {
		SharedPreferences sp = getSharedPreferences("MyPoints", MODE_PRIVATE);
		String cats = sp.getString("cids", "");
		//解密
		try {
			if(cats.equalsIgnoreCase("")) {
				cats = "";
			}
			else {
				cats = Encrypt.desDecrypt(cats);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Example: empty plus 5 gives "5"; "3" plus 5 gives "3,5". No duplicate check, so adding 7
		// to "3,7" gives "3,7,7".
		if(cats.equalsIgnoreCase("")) {
			cats = cid;
		}
		else {
			cats = cats + "," + cid;
		}
		
		//加密
		cats = Encrypt.desEncrypt(cats);
		return sp.edit().putString("cids", cats).commit();
	}
	
	public void _showProgressDialog(){
		// A dialog is inflated and shown only when none is showing, so repeat calls while visible
		// do nothing.
		if(dialog==null||!dialog.isShowing()){
			RelativeLayout i=(RelativeLayout) 
					LayoutInflater.from(this).inflate(R.layout.progress_dialog, null);
			dialog =new Dialog(this,R.style.myDialog);
			dialog.setContentView(i);
			
			if(!dialog.isShowing()){
				try{
					// Any exception from show is swallowed, leaving the dialog unshown.
					dialog.show();
				}catch(Exception e){}
			}
		}
	}
	
	public void _dismissProgressDialog(){
		if(dialog!=null&&dialog.isShowing()){
			dialog.dismiss();
		}
	}
	
	public void _showToast(String txt) {
		Toast.makeText(this, txt, Toast.LENGTH_SHORT).show();
	}
	
	
	//显示心愿弹出页面
	public void _showCentDialog(final Context activity, int cent,String[] strings,changeGridItemsTags ch){
		// strings needs at least five entries: index 0 titles the dialog and indexes 2 to 4 label
		// the three buttons, each of which only dismisses it.
		AlertDialog.Builder ad=new AlertDialog.Builder(activity);
		ad.setTitle(strings[0]);
		ad.setPositiveButton(strings[2], 
				new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int i){
				dialog.dismiss();
			}
		});
		ad.setNeutralButton(strings[3],
				new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int i){
				dialog.dismiss();
			}
		});
		ad.setNegativeButton(strings[4],
				new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int i){
				dialog.dismiss();
			}
		});
		
		ad.show();
				
	}
	
	
	// 返回上一级事件
	public void _back(final Activity a) {
		// Requires an ImageView with id _back; unlike initHeader there is no null check.
		ImageView iv = (ImageView) findViewById(R.id._back);
		iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                a.finish();
            }
        });
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses a still-visible progress dialog so it is not left attached to the destroyed
		// activity.
		_dismissProgressDialog();

		// Removes this activity from the ScreenManager stack that onCreate pushed it onto.
		ScreenManager.getScreenManager().popCurrentActivity(this);
	}
	
	
	public void _confirmExit(final Activity a) {
		
		AlertDialog.Builder ad = new AlertDialog.Builder(a);
		ad.setTitle(getString(R.string.exit_title));
		String msg = getString(R.string.exit_txt);
		// The $t placeholder in the exit text is replaced with the app name.
		msg = msg.replace("$t", getString(R.string.app_name));
		ad.setMessage(msg);
		ad.setPositiveButton(getString(R.string.exit_ok),
				new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int i){
				a.finish();
			}
		});
		// The empty handler still closes the dialog, since the builder's buttons dismiss it after
		// the click.
		ad.setNegativeButton(getString(R.string.exit_cancel),
				new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int i){
			}
		});
		ad.show();
		
	}
	public int queryShoppingCartOffLineNum(){
    	// Fetches only the pid column of tmp_shopping_cart; the row count is the offline cart
    	// size.
    	List<Map<String,Object>> dataList = db.queryForList(false,
    			"tmp_shopping_cart", new String[]{"pid"}, null, null, null, null, null, null);
    		
    	return dataList.size();
    }

	public void loadGoodsCarNum(RequestQueue mQueue, final DataListener listener) {
		// A stored userid selects the server path; otherwise the local count is passed to the
		// listener at once, before this method returns.
		if(_getUserInfo("userid")!=null&&!"".equals(_getUserInfo("userid"))){
			final Request<?> request = new Req(Const.API_GOODS_CAR_NUM).setType(1).setMethod(Request.Method.POST).success(new Req.success() {
				@Override
				public void resp(Map<String, Object> resp) {
					// Reads data.content from the response and parses it as an int; a non-numeric
					// value throws NumberFormatException inside the callback.
					listener.setShoppingCartNum(Integer.parseInt(
							String.valueOf(((Map)resp.get("data")).get("content"))));
					}
			}).setData(new Req.data() {
				@Override
				public void parame(Map<String, Object> da) {
					// userid is read again from preferences when the request builds its
					// parameters.
					da.put("userid", BaseActivity.this._getUserInfo().get("userid"));
				}
			}).done();
			mQueue.add(request);
		} else{
			listener.setShoppingCartNum(queryShoppingCartOffLineNum());
		}
	}
	/**
	 * Receives the cart count, from the network callback or directly from the local table.
	 */
	public interface DataListener{
		public void setShoppingCartNum(int num);
	}
}
