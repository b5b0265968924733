/*
 * Lists nearby shops page by page around the device's location, with a loading view that stays
 * until both a 2 s delay and the first location fix have come. location starts the shared location
 * client and, on the first fix, stores the coordinates in local and calls loadData; without a
 * client or a timely fix, the default coordinates are used. loadData requests the current pageNo,
 * appends the results to plDa and advances the page. Reaching the end of the list while scrolling
 * loads the next page, and tapping a row opens that shop's details.
 */
package www.woon.com.cn.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import www.woon.com.cn.BaseActivity;
import www.woon.com.cn.Const;
import www.woon.com.cn.Functions;
import www.woon.com.cn.MyApplication;
import www.woon.com.cn.R;
import www.woon.com.cn.adapter.NAroundShopAdapter;
import www.woon.com.cn.util.Req;

public class NAroundShopActivity extends BaseActivity{
	/**商家列表*/
	private ListView xListView;
	/**当前页码*/
	private int pageNo = 1;
	/** 是否是最后一页. */
    private boolean islast;
    /** 是否已经定位完成. */
    private boolean isLocation;
    /** 加载中视图. */
    private View loading;
    /** For volley */
	public RequestQueue mQueue;
	/** 接受商家数据的变量. */
	private List<Map<String, Object>> plDa = new ArrayList<Map<String, Object>>();
	/** 商家列表适配器. */
	private NAroundShopAdapter shopListAd;
	/** 位置信息类. */
    private LocationClient locationClient = null;
    /** 本页注册在定位上的监听, 销毁时注销. */
    private BDLocationListener locationListener;
	/** 滚动条是否到达底部. */
	private boolean scrollTag = false;
	/** 延时与定位是否已有一方完成. */
	private  boolean isFinash = false;
	/** 默认纬度、经度. */
	private String[] local = new String[]{"32.168025","118.704836"};
	
	/**
	 * The 2000 ms message and the first location fix race on isFinash. Whichever arrives second
	 * hides the loading view, so it stays up at least 2 s and until the location arrives; with no
	 * fix by then the default coordinates are loaded.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(!isLocation){ // 未定位: 用默认坐标
				isLocation = isFinash = true;
				loadData();
			}
			if(isFinash){ // 关闭进度条
				loading.setVisibility(View.INVISIBLE);
			}
			isFinash = true;
		}
	};
	
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
	     super.onCreate(savedInstanceState);
	     setContentView(R.layout.n_com_around_shop);
	     initHeader(this,"周边推荐");
	     loading = Functions.GT(this, View.class, R.id.logind_parent);
	     mQueue = Volley.newRequestQueue(this);
	     
	     // 读取定位信息
	     locationClient = ((MyApplication) getApplication()).getLocationClient();
	     // 初始化列表
	     initListView();
	     // 定位模块
	     location();
	     // 加载动画
	     Animation anim = AnimationUtils.loadAnimation(this, R.anim.in_out);
	     View load = findViewById(R.id.loading_img);
	     load.startAnimation(anim);
	     // 解决进入该activity ，等待定位信息.
	     handler.sendEmptyMessageDelayed(1, 2000);
	 }
	 
	 /**
	  * 初始化列表
	  */
	 private void initListView(){
		 xListView = (ListView) findViewById(R.id.xlistview);
		 xListView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					switch (scrollState) {
					case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
						scrollTag = false;
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						// Stopping idle at the last row marks a pending load; notifyDataSetChanged
						// relays out the list, which calls onScroll, where the pending flag
						// triggers loadData.
						scrollTag = false;
						// 判断滚动到底部
						if (xListView.getLastVisiblePosition() == (xListView
								.getCount() - 1)) {
							scrollTag = true;
							shopListAd.notifyDataSetChanged();
						}
						break;

					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// A load needs both the pending flag and the last row in view, and clearing
					// the flag afterwards keeps repeated scroll callbacks from sending the same
					// page twice; once islast is set, no further pages load.
					if (scrollTag && (visibleItemCount + firstVisibleItem) == totalItemCount) {
						if(!islast){
							loadData();
							scrollTag = false;
						}
					}
				}
			});
			shopListAd = new NAroundShopAdapter(plDa, this);
			xListView.setAdapter(shopListAd);
			xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent i = new Intent(NAroundShopActivity.this, ShopDetailActivity.class);
					// The position indexes plDa directly; each shop's userid field becomes the
					// detail screen's id extra.
					i.putExtra("id", plDa.get(position).get("userid").toString());
					startActivity(i);					
				}
			});
	 }
	 
	 /**
	  * 加载数据.
	  */
	 private void loadData(){
		 // The page is captured at send time. The replace calls apply to the API_SHOP_AROUND
		 // template before it is joined to API_HOST, filling userid with none, the page number and
		 // the current lat/lng.
		 final int page = pageNo;
		 // 初始参数
		 String url = Const.API_HOST + Const.API_SHOP_AROUND
				 	  .replace("%userid", "none")
				 	  .replace("%p", String.valueOf(pageNo))
				 	  .replace("%lat", local[0])
				 	  .replace("%lng", local[1]);
		 Request<?> request = new Req(url).success(new Req.success(){
			 @SuppressWarnings("unchecked")
			@Override
			 public void resp(Map<String, Object> resp){
				// A response whose page no longer matches pageNo is dropped. For example, if two
				// requests for page 2 are in flight, the first advances pageNo to 3, so the second
				// returns here and adds nothing.
				if(page != pageNo){ // a page loaded already
					return;
				}
				if("1".equals(resp.get("status").toString())){
					Map<String, Object> aInfor = (Map<String, Object>) resp.get("infor");
					// 总条数
					int total = Integer.parseInt(aInfor.get("total").toString());
					// Marks the end once the requested page reaches total.
					if(pageNo >= total){
						islast = true;
					}
					List<Map<String, Object>> list = (List<Map<String, Object>>)aInfor.get("list");
					// pageNo advances only when rows arrive, so an empty page leaves it unchanged
					// and the next scroll asks for the same page again.
					if(list.size() > 0){
						pageNo += 1; // 改变当前的页数.
						for (int i = 0; i < list.size(); i++) {
							plDa.add(list.get(i));
						}
					}
					shopListAd.notifyDataSetChanged(); // 更新加载信息
				}else{
					_showToast("操作失败,错误码:"+resp.get("error"));
				}
			 }
		 }).done();
		 mQueue.add(request);
	 }
	 
	 /**
     * 启动定位引擎 .
     */
    private void location() {
    	// 定位服务未开启，加载附近店铺
        if (locationClient == null) {
        	// With no location client, the list loads at once with the default coordinates in
        	// local.
        	loadData();
        	_showToast("定位失败");
        } else {
            locationClient.start();
            locationClient.registerLocationListener(locationListener = new BDLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation location) {
                    if (location == null) {
                    	// 定位失败给予对应的提示
                        _showToast("定位失败");
                    } else {
                        // Only the first fix is used; later fixes leave local and the list alone.
                        // If the 2 s message came first, isFinash is already true and the loading
                        // view hides here.
                        if (!isLocation) { // 未定位
                            if (!isLocation) {
                                isLocation = true;
                            }
                            // 获取坐标信息
                            local[0] = String.valueOf(location.getLatitude());
                            local[1] = String.valueOf(location.getLongitude());
                            // 获取列表信息
                            loadData();
                            // 延时已到则关闭加载视图
                            if (isFinash) {
                                loading.setVisibility(View.INVISIBLE);
                            }
                            isFinash = true;
                        }
                    }
                }
            });
        }
    }
    
    @Override
    protected void onStop() {
    	if (locationClient != null) {
    		// Stops the shared client when this screen stops.
    		locationClient.stop();
    	}
    	super.onStop();
    }

    @Override
    protected void onDestroy() {
    	if (locationClient != null) {
    		// The client comes from the application and outlives this screen, so the listener
    		// saved at registration is removed here.
    		locationClient.unRegisterLocationListener(locationListener);
    	}
    	super.onDestroy();
    }
}
