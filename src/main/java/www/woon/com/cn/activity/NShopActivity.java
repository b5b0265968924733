/*
 * Shows one shop's details and a paged pull-to-refresh grid of its products, keyed by the intent's
 * "id" extra, plus a favourite button. loadData requests pageNo and ignores a response whose page
 * no longer matches. An accepted success renders the shop header, appends the list to plDa and
 * advances pageNo. Pulling down resets pageNo, islast and the list before loading again, and
 * reaching the last item loads the next page unless islast is set. onResume rechecks the favourite
 * status to set the icon.
 */
package www.woon.com.cn.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import www.woon.com.cn.BaseActivity;
import www.woon.com.cn.Const;
import www.woon.com.cn.Functions;
import www.woon.com.cn.R;
import www.woon.com.cn.adapter.NProductListAdapter;
import www.woon.com.cn.util.ImageCacheManager;
import www.woon.com.cn.util.Req;

public class NShopActivity extends BaseActivity {
	
	/**
	 * 请求队列
	 */
	public RequestQueue mQueue;

	/**
	 * 用户id
	 */
	private String uid;
	
	/**
	 * 下拉刷新
	 */
	private PullToRefreshGridView freshGridView;
	/**
	 * 数据源
	 */
	private List<Map<String,Object>> plDa = new ArrayList<Map<String,Object>>();
	/**
	 * 数据需要的适配器
	 */
	private NProductListAdapter productListAd;
	/**
	 * The next page to request, starting at 1; it advances only when a page returns at least one
	 * item.
	 */
	private int pageNo = 1;
	/**
	 * Set once the page just requested reaches the server's total; it stops last-item loading
	 * until a pull-down resets it.
	 */
	private boolean islast = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.n_com_shop);
		initHeader(NShopActivity.this, "店铺详情");
		mQueue = Volley.newRequestQueue(this);
		// The intent must carry extras with an "id"; if getExtras() returns null, this line
		// throws.
		uid = getIntent().getExtras().getString("id");
		initGrideView();
		initEvent();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the icon is rechecked each time the page comes back to the
		// front, for example after the login activity closes.
		checkSelected();
	}
	
	/**
	 * 初始化事件
	 */
	private void initEvent() {
		Functions.GT(NShopActivity.this, View.class, R.id.shop_fav_lin).setOnClickListener(getOnclickClass());
	}
	/**
	 * 设置操作的点击事件
	 * 
	 * @return
	 */
	private View.OnClickListener getOnclickClass() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.shop_fav_lin:
					doShopFav();
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * 收藏店铺
	 */
	private void doShopFav() {
		// An empty userid sends the user to UserLoginActivity instead of sending a request.
		if ("".equals(_getUserInfo("userid"))) {
			Intent i = new Intent(NShopActivity.this, UserLoginActivity.class);
			startActivity(i);
		} else {
			// uid here is the shop id from the intent; when it equals the logged-in user's id, the
			// request is refused locally.
			if (_getUserInfo("userid").equals(uid)) {
				_showToast("操作失败,自己不能收藏自己的店铺");
			} else {
				_showProgressDialog();
				String url = Const.API_HOST+Const.API_FAVORITE_ADD.
						replace("%uid", _getUserInfo("userid")).
						replace("%itemid", uid).replace("%type", "1");
				StringRequest stringRequest = new StringRequest(
						url, new Response.Listener<String>(){
							@Override
							public void onResponse(String response) {
								_dismissProgressDialog();
								Map<String,Object> aResponse = 
								        Functions.getMapFromJson(Functions.desDecrypt(response));
								if(aResponse.get("status").toString().equals("1")){
									_showToast("收藏成功");
								}else{
								    // A status of "000016" also shows the success toast.
								    if("000016".equals(aResponse.get("status"))){
										_showToast("收藏成功");
									}else {
										_showToast("操作失败,错误码:"+aResponse.get("error"));
									}
								}
							}
				},
				new Response.ErrorListener(){
							@Override
							public void onErrorResponse(VolleyError error) {
								_dismissProgressDialog();
								_showToast("网络错误,错误信息:"+error.getMessage());
							}
				});
				mQueue.add(stringRequest);
			}
		}
	}

	/**
     * 填装数据
     * @param shop
     */
	private void renderShop(Map<String,Object> shop){
		// The default launcher drawable shows both while the logo loads and if loading fails.
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(
				Functions.GT(NShopActivity.this, ImageView.class, R.id.user_center_top), 
				R.drawable.ic_launcherdefault, R.drawable.ic_launcherdefault);
		ImageCacheManager.LoadImg(shop.get("logo").toString(), listener);
		Functions.GT(NShopActivity.this, TextView.class, R.id.user_center_name).setText(shop.get("company").toString());
		Functions.GT(NShopActivity.this, TextView.class, R.id.shop_tel).setText(shop.get("telephone").toString());
		Functions.GT(NShopActivity.this, TextView.class, R.id.shop_price).setText(shop.get("capital")+"元");
		Functions.GT(NShopActivity.this, TextView.class, R.id.shop_center_type).setText(shop.get("groupname").toString());
	}
	
	/**
	 * 初始化下拉刷新的GridView
	 */
	private void initGrideView(){
		freshGridView = Functions.GT(NShopActivity.this, PullToRefreshGridView.class, R.id.pull_refresh_grid);
		GridView mGridView = freshGridView.getRefreshableView();
		TextView tv=new TextView(this);
        tv.setGravity(Gravity.CENTER);
        tv.setText("Empty Now!");
        freshGridView.setEmptyView(tv);
        freshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {  
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				// pageNo and islast are reset and the list emptied before loading, so the refresh
				// starts again from page 1 with an empty grid.
				pageNo = 1;
				islast = false;
				plDa.clear();
				productListAd.notifyDataSetChanged();
				loadData();
			}
		});  
        /**
         * 上拉刷新处理
         */
        freshGridView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener(){
			@Override
			public void onLastItemVisible() {
				// While islast is false, each time the last item shows it requests pageNo, which
				// may repeat a page whose response is still in flight.
				if(!islast){
					loadData();
				}
			}
        });
        
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                    int position, long id) {
            	Map<String,Object> aMap = (Map<String, Object>) parent.getItemAtPosition(position);
            	_startDetailActivity(aMap.get("id").toString());
            }
        });
		// The adapter holds plDa itself, so items added to plDa appear after notifyDataSetChanged.
		productListAd = new NProductListAdapter(this, plDa);
		mGridView.setAdapter(productListAd);
		// The first page is requested as soon as the grid is built.
		loadData();
	}
	
	
	/**
	 * 查看店铺是否被收藏
	 */
	private void checkSelected(){
		// The favourite check is skipped when no userid is stored, leaving the icon as it is in
		// the layout.
		if(!"".equals(_getUserInfo("userid"))) {
			String url = Const.API_HOST+Const.API_FAVORITE_CHECK.
					replace("%userid", _getUserInfo("userid")).
					replace("%id", uid).
					replace("%type", "1");
			StringRequest stringRequest = new StringRequest(
					url, new Response.Listener<String>(){
						@Override
						public void onResponse(String response) {
							Map<String,Object> aResponse = Functions.getMapFromJson(Functions.desDecrypt(response));
							ImageView img = Functions.GT(NShopActivity.this, ImageView.class, R.id.shop_fav_img);
							// The icon is reset to the unfavourited image first, so any response
							// other than status "1" shows the shop as not favourited.
							img.setImageResource(R.drawable.new_ic_shop_fav);
							if(aResponse.get("status").toString().equals("1")){
								img.setImageResource(R.drawable.new_ic_shop_faved);
							}
						}
			},
			null);
			// With a null error listener, a failed check changes nothing.
			mQueue.add(stringRequest);
		}
	}
	
	/**
	 * 数据加载
	 */
	private void loadData(){
		// The page number is captured at send time so the response can be matched against pageNo
		// when it arrives.
		final int page = pageNo;
		_showProgressDialog();
		String url = Const.API_HOST+Const.API_SHOP.
				replace("%id", uid).
				replace("%p", String.valueOf(pageNo));
		Request<?> request = new Req(url).success(new Req.success() {
			@Override
			public void resp(Map<String, Object> resp) {
				_dismissProgressDialog();
				if(page != pageNo){ // a page loaded already, or one from before a refresh
					return;
				}
				if(resp.get("status").toString().equals("1")){
					Map<String,Object> aInfor = (Map<String, Object>) resp.get("infor");
					// Example: with total 3, a response for page 3 sets islast, while a response
					// for page 2 leaves it false.
					int total = Integer.parseInt(aInfor.get("total").toString());
					// total is compared with the page just requested.
					if(pageNo>=total){
						islast = true;
					}
					renderShop((Map<String,Object>)aInfor.get("company"));
					List<Map<String, Object>> list = (List<Map<String, Object>>) aInfor.get("list");
					// An empty list leaves pageNo unchanged, so the next last-item load asks for
					// the same page again.
					if(list.size()>0){
						pageNo++;
						for(int i=0;i<list.size();i++){
							plDa.add(list.get(i));
						}
					}
					productListAd.notifyDataSetChanged();
				}
				// The refresh indicator is completed and the progress dialog dismissed for any
				// response or failure.
				freshGridView.onRefreshComplete();
			}
		}).error(new Req.error() {
			@Override
			public void err(Map<String, Object> msg) {
				// A failed request leaves pageNo and islast unchanged, so the next load retries
				// the same page.
				_dismissProgressDialog();
				freshGridView.onRefreshComplete();
			}
		}).done();
		mQueue.add(request);
	}
	
}
