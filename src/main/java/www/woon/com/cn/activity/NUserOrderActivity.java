/*
 * Shows the user's orders as four tabs, each a NOrderFragment built with a status code "1" to "4",
 * with a slide bar under the tab row and a count badge per tab. onCreate sets up the header, adds
 * all four fragments hidden, wires the tab clicks, then requests the counts over Volley. showTab
 * swaps the visible fragment: it hides currentF, shows the chosen one, records it and animates the
 * slide bar. The bar's width and offsets come from tabSlideWidth, which is only known after the
 * first layout pass, so a layout listener sizes the bar and animates it once more.
 */
package www.woon.com.cn.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Map;

import org.json.JSONArray;

import www.woon.com.cn.Const;
import www.woon.com.cn.Functions;
import www.woon.com.cn.R;
import www.woon.com.cn.fragment.NOrderFragment;
import www.woon.com.cn.window.HeaderSelectWindow;

public class NUserOrderActivity extends FragmentActivity{
	
	/**
	 * Bound to this activity; supplies the progress dialog, toasts and stored user info that
	 * loadOrders uses.
	 */
	private BaseFunctions aBase;
	public RequestQueue mQueue;
	private ImageView tab_slide;
	/**
	 * One quarter of the tab row's width; stays 0 until the first layout pass.
	 */
	private int tabSlideWidth = 0;
	/**
	 * X offset the bar was last animated to, so each move starts from the previous tab.
	 */
	private int nowPointX =0;
	/**
	 * Visible fragment; first set by the showTab call in InitFrament, before any tab click can
	 * read it.
	 */
	private Fragment currentF;
	
	@Override  
	public void onCreate(Bundle savedInstanceState) {
		// 不恢复已保存的Fragment: InitFrament() adds the tabs' own fragments again
		if (savedInstanceState != null) {
			savedInstanceState.putParcelable("android:support:fragments", null);
		}
		// Comes after the saved fragment state is cleared, because this super call is where that
		// state would be restored.
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.n_com_order);
		this.initHeader(this, "我的订单");
		mQueue = Volley.newRequestQueue(this);
		
		aBase = new BaseFunctions(this);
		tab_slide=Functions.GT(this, ImageView.class, R.id.tab_slide);		
		// Must run before initTab, since the click handler calls currentF.onPause() and currentF
		// is first set here.
		InitFrament(getSupportFragmentManager());
		initTab(getSupportFragmentManager());
		//加载订单
		loadOrders();
	}
	
	private void InitFrament(final FragmentManager fragmentManager) {
		FragmentTransaction ft = fragmentManager.beginTransaction();
		// The string is the order status each fragment lists; the tag given in add is how the
		// click handler and the slide animation find it.
		Fragment waitOrder = new NOrderFragment("1");
		Fragment frightOrder = new NOrderFragment("2");
		Fragment confirmOrder = new NOrderFragment("3");
		Fragment commOrder = new NOrderFragment("4");
		ft.add(R.id.tab_content,waitOrder,"waitOrder");
		ft.hide(waitOrder);
		ft.add(R.id.tab_content,frightOrder,"frightOrder");
		ft.hide(frightOrder);
		ft.add(R.id.tab_content,confirmOrder,"confirmOrder");
		ft.hide(confirmOrder);
		ft.add(R.id.tab_content,commOrder,"commOrder");
		ft.hide(commOrder);
		// Queued before showTab's own transaction, so the show runs after the adds.
		ft.commit();
		showTab(0,fragmentManager,waitOrder);
		
		//计算
		ViewTreeObserver vto = findViewById(R.id.tabs_rg).getViewTreeObserver();
		// The tab row has no measured width during onCreate, so sizing waits for the first global
		// layout.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
			  
            @Override  
            public void onGlobalLayout() {
                // Removed at once so the bar is sized only on the first pass.
                findViewById(R.id.tabs_rg).getViewTreeObserver().removeGlobalOnLayoutListener(this);  
                // For example a 1080 px tab row gives a 270 px bar and tab offsets 0, 270, 540 and
                // 810.
                tabSlideWidth = Functions.GT(NUserOrderActivity.this, View.class, R.id.tabs_rg).getMeasuredWidth()/4;  
                
                ViewGroup.LayoutParams params = tab_slide.getLayoutParams();  
                params.width = tabSlideWidth;  
                tab_slide.setLayoutParams(params);  
            
                InitBottomSlide();
            } 
        });
	}
	
	public void loadOrders(){
		aBase._showProgressDialog();
		
		// The stored user id replaces the %uid placeholder in the order-count path.
		String url = Const.API_HOST + Const.API_ORDER_NUM.replace("%uid", aBase._getUserInfo("userid"));
		StringRequest sRequest = new StringRequest(url, new Response.Listener<String>() {
			
			@Override
			public void onResponse(String response) {
				aBase._dismissProgressDialog();
				// The body is DES-encrypted JSON, decrypted before it is parsed into a map.
				Map<String, Object> aResponse = Functions.getMapFromJson(Functions.desDecrypt(response));
				if(aResponse.get("status").toString().equals("1")){
					try {
						// infor holds four counts in tab order; a count of 0 hides that tab's
						// badge, any other value becomes its text.
						JSONArray orderNums = (JSONArray)aResponse.get("infor");
						//待付款
						if("0".equals(String.valueOf(orderNums.get(0)))){
							Functions.GT(NUserOrderActivity.this, TextView.class, R.id.order_num_1).setVisibility(View.GONE);
						}else{
							Functions.GT(NUserOrderActivity.this, TextView.class, R.id.order_num_1).setVisibility(View.VISIBLE);
							Functions.GT(NUserOrderActivity.this, TextView.class, R.id.order_num_1).setText(String.valueOf(orderNums.get(0)));
						}
						//待发货
						if("0".equals(String.valueOf(orderNums.get(1)))){
							Functions.GT(NUserOrderActivity.this, TextView.class, R.id.order_num_2).setVisibility(View.GONE);
						}else{
							Functions.GT(NUserOrderActivity.this, TextView.class, R.id.order_num_2).setVisibility(View.VISIBLE);
							Functions.GT(NUserOrderActivity.this, TextView.class, R.id.order_num_2).setText(String.valueOf(orderNums.get(1)));
						}
						//待收货
						if("0".equals(String.valueOf(orderNums.get(2)))){
							Functions.GT(NUserOrderActivity.this, TextView.class, R.id.order_num_3).setVisibility(View.GONE);
						}else{
							Functions.GT(NUserOrderActivity.this, TextView.class, R.id.order_num_3).setVisibility(View.VISIBLE);
							Functions.GT(NUserOrderActivity.this, TextView.class, R.id.order_num_3).setText(String.valueOf(orderNums.get(2)));
						}
						//待评价
						if("0".equals(String.valueOf(orderNums.get(3)))){
							Functions.GT(NUserOrderActivity.this, TextView.class, R.id.order_num_4).setVisibility(View.GONE);
						}else{
							Functions.GT(NUserOrderActivity.this, TextView.class, R.id.order_num_4).setVisibility(View.VISIBLE);
							Functions.GT(NUserOrderActivity.this, TextView.class, R.id.order_num_4).setText(String.valueOf(orderNums.get(3)));
						}
						
							
					} catch (Exception e) {
						// If infor has fewer than four entries, badges updated before the failure
						// keep their new state and the rest keep their old one.
						e.printStackTrace();
					}
				}else{
					aBase._showToast("操作失败,错误码:"+aResponse.get("error").toString());
				}
			}
		}, new Response.ErrorListener() {
			// Also closes the progress dialog, so it does not stay open on network failure.
			public void onErrorResponse(VolleyError error) {
				aBase._dismissProgressDialog();
				aBase._showToast("网络错误,错误信息:"+error.getMessage());
			}
		});
		mQueue.add(sRequest);
	}
	
	private void initTab(final FragmentManager fragmentManager) {
		LinearLayout lly = Functions.GT(this, LinearLayout.class, R.id.tabs_rg);
		
		// Every child of the tab row shares one listener that tells the tabs apart by view id.
		for(int i=0;i<lly.getChildCount();i++) {
			lly.getChildAt(i).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {						
					FragmentTransaction nft = fragmentManager.beginTransaction();
					// hide and show leave a fragment's lifecycle state unchanged, so onPause and
					// onResume are called directly on the outgoing and incoming fragments.
					currentF.onPause();
					Fragment nF = null;
					switch (arg0.getId()) {
					case R.id.tab_a:
						nF = fragmentManager.findFragmentByTag("waitOrder");
						break;
					case R.id.tab_b:
						nF = fragmentManager.findFragmentByTag("frightOrder");
						break;
					case R.id.tab_c:
						nF = fragmentManager.findFragmentByTag("confirmOrder");
						break;
					case R.id.tab_d:
						nF = fragmentManager.findFragmentByTag("commOrder");
						break;

					default:
						break;
					}
					if(nF!=null){
						nF.onResume();
					}
					nft.commit();
					showTab(0,fragmentManager,nF);
				}				
			});
		}
	}
	
	private void InitBottomSlide() {
		tab_slide.startAnimation(getTabSlideAnimation());
	}
	
	/**
	 * Moves the bar horizontally from nowPointX to tab index times tabSlideWidth; e.g. from the
	 * third tab to the second with a 270 px width runs from 540 to 270.
	 */
	private Animation getTabSlideAnimation(){
		int[] location = new int[2];  
		tab_slide.getLocationOnScreen(location); 
		
		// The screen position read above is replaced by the target offset whenever currentF has
		// one of the four tags.
		if("waitOrder".equals(currentF.getTag())){
			location[1] = tabSlideWidth*0;
		}
		if("frightOrder".equals(currentF.getTag())){
			location[1] = tabSlideWidth*1;
		}
		if("confirmOrder".equals(currentF.getTag())){
			location[1] = tabSlideWidth*2;
		}
		if("commOrder".equals(currentF.getTag())){
			location[1] = tabSlideWidth*3;		
		}
		
		TranslateAnimation animation = new TranslateAnimation(nowPointX, location[1], 0, 0);
		nowPointX = location[1];
		// Keeps the bar at its end position after the 300 ms run, as the view itself is never
		// moved.
		animation.setFillAfter(true);
		animation.setDuration(300);
		return animation;
	}
	
	private void showTab(int idx,FragmentManager fragmentManager,Fragment showF) {	
		FragmentTransaction ftn = fragmentManager.beginTransaction();
		// Hiding only the previous fragment is enough because InitFrament added every fragment
		// hidden.
		if (currentF != null) {
			ftn.hide(currentF);
		}
		ftn.show(showF);
		currentF = showF;
		ftn.commit();
		InitBottomSlide();
	}
	
	/**
	 * Back closes the given activity, the title is set, and the menu icon opens a
	 * HeaderSelectWindow dropped below the header; each view is skipped if the layout lacks it.
	 */
	public void initHeader(final Activity activity,String title){
		View iv=this.findViewById(R.id._back);  
		if(null!=iv){
			
			iv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					activity.finish();
				}
			});
		}
		
		TextView ti=(TextView)this.findViewById(R.id.header_title);
		if(null!=ti){
			ti.setText(title);
		}
		
		ImageView me=(ImageView)activity.findViewById(R.id.header_menu);
		if(me!=null){
			
			me.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					HeaderSelectWindow menu = new HeaderSelectWindow(activity);
					menu.showAsDropDown(activity.findViewById(R.id.com_headerf));
				}
			});
		}
	
	}
}
