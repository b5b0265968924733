/*
 * Shows one merchant's shop page: a header with company name, group and logo, a product list and a
 * tap-to-load-more footer. initAccessNet fetches the page in cond[1] for the shop in cond[0],
 * decrypts and parses the JSON reply, stores the company info, total and product rows, then calls
 * initListView. The first call of initListView builds the header, footer and adapter; later calls
 * only refresh the list. It then either removes the footer or advances cond[1] for the next
 * request. A tap on the footer requests the next page, a tap on a product opens its detail screen,
 * and the header's favorite button adds the shop to the user's favorites, opening login first when
 * no user id is stored.
 */
package www.woon.com.cn.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.List;
import java.util.Map;

import www.woon.com.cn.BaseActivity;
import www.woon.com.cn.Const;
import www.woon.com.cn.Functions;
import www.woon.com.cn.R;
import www.woon.com.cn.adapter.ShopAdapter;
import www.woon.com.cn.cache.BitmapCache;

public class ShopActivity extends BaseActivity {

	/** 商家店铺页面 */

	private String url;
	public RequestQueue mQueue;
	/**
	 * cond[0] is the shop id and cond[1] the page number as a string, both put into the request
	 * URL.
	 */
	private String[] cond = {"0", "1"};
	private Map<String, Object> shopInfor;
	private List<Map<String, Object>> shopAdapterDatas;
	private ShopAdapter shopAdapter;
	private ListView lv;
	private View pager;
	private ImageLoader mImageLoader;
	private int total;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_shop);
		initHeader(this,"商家店铺");
		mQueue = Volley.newRequestQueue(this);
		Bundle bundle = getIntent().getExtras();
		// Without an "id" extra the shop id stays "0".
		cond[0] = (bundle.getString("id") != null) ? bundle.getString("id"):"0";
		initAccessNet();

	}

	private void initListView() {
		// The adapter acts as a built-once marker: header, footer and adapter are created only on
		// the first successful reply.
		if(this.shopAdapter == null){
			View headerView = View.inflate(this, R.layout.ac_shop_listview_header,null);
			TextView tv1 = (TextView)headerView.findViewById(R.id.textView1);
			TextView tv5 = (TextView)headerView.findViewById(R.id.textView5);
			ImageView iv =  (ImageView) headerView.findViewById(R.id.imageView1);
			Functions.GT(headerView, View.class, R.id.shop_head_fav).setOnClickListener(new onFacoriteClickListener());

			tv1.setText(this.shopInfor.get("company").toString());
			tv5.setText(this.shopInfor.get("groupname").toString());

			this.mImageLoader = new ImageLoader(mQueue,new BitmapCache());
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(iv,
					R.drawable.ic_launcher, R.drawable.ic_launcher);
			// The launcher icon serves as both the placeholder and the error image for the logo.
			this.mImageLoader.get(this.shopInfor.get("logo").toString(), listener);

			this.pager = View.inflate(this, R.layout.ac_com_listview_more, null);
			this.lv = (ListView)findViewById(R.id.listView1);
			// Header and footer are added before setAdapter, and neither has item data, which the
			// item click listener relies on.
			this.lv.addHeaderView(headerView);
			this.lv.addFooterView(this.pager);

			this.shopAdapter = new ShopAdapter(this,this.shopAdapterDatas,this.mQueue);
			this.lv.setAdapter(shopAdapter);

			this.lv.setOnItemClickListener(new onProductItemClickListener());

		} else {
			this.shopAdapter.notifyDataSetChanged();
		}

		// total is compared against the page just requested.
		if(this.total <= Integer.parseInt(cond[1])){
			this.lv.removeFooterView(this.pager);
		}else {
			cond[1] = (Integer.parseInt(cond[1]) + 1)+"";
		}

	}

	private void initAccessNet() {
		_showProgressDialog();
		url = Const.API_HOST + Const.API_SHOP.replace("%id", cond[0]).replace("%p", cond[1]);
		StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {
					public void onResponse(String response) {
						_dismissProgressDialog();
						// Each reply is decrypted with desDecrypt before JSON parsing.
						Map<String, Object> result = Functions.getMapFromJson(Functions.desDecrypt(response));
						if (result.get("status").toString().equals("1")) {
							Map<String,Object> infor = Functions.getMapFromJson(result.get("infor").toString());

							shopInfor = Functions.getMapFromJson(infor.get("company").toString());
							total = Integer.parseInt(infor.get("total").toString());


							// The list object is created once and later changed in place, since
							// the adapter keeps a reference to it.
							if(shopAdapterDatas == null){
								shopAdapterDatas = Functions.getListFromJson(infor.get("list").toString());
							}else {
								if(cond[1].equals("1")){
									shopAdapterDatas.clear();
									// The scroll to the top is posted so it runs after the list
									// has handled the cleared data.
									lv.post(new Runnable() {
										@Override
										public void run() {
											lv.setSelection(0);
										}
									});

								}
								shopAdapterDatas.addAll(Functions.getListFromJson(infor.get("list").toString()));
							}

							initListView();

						}else{
							_showToast("操作失败,错误码:"+result.get("error"));
						}
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						_dismissProgressDialog();
						_showToast("网络错误,错误信息:"+error.getMessage());
					}
				});
		mQueue.add(stringRequest);
	}


	public class onProductItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position,long id) {
            @SuppressWarnings("unchecked")
            Map<String,Object> itemMap = (Map<String,Object>) adapterView.getItemAtPosition(position);
            if(itemMap != null){
				_startDetailActivity(itemMap.get("id").toString());
            }else {
	            //点击底部加载更多
	            if(position != 0){
		            initAccessNet();
	            }
            }
        }
    }

    private void openUserLoginActivity(int requestCode) {
        Intent login = new Intent(this ,UserLoginActivity.class);
        startActivityForResult(login,requestCode);
    }


//	点击收藏商家店铺
	private class onFacoriteClickListener implements View.OnClickListener{

		@Override
		public void onClick(View view) {
			if(_getUserInfo("userid").equals("")){
				openUserLoginActivity(4);
			} else if(shopInfor.get("userid").toString().equals(_getUserInfo("userid"))){						// 不能收藏自己的店铺
				_showToast("操作失败,自己不能收藏自己的店铺");
			} else {
				_showProgressDialog();
				String url = Const.API_HOST + Const.API_FAVORITE_ADD.replace("%uid", _getUserInfo("userid")).replace("%itemid", shopInfor.get("userid").toString()).replace("%type","1");
				StringRequest stringRequest = new StringRequest(url,
						new Response.Listener<String>() {
							public void onResponse(String response) {
								_dismissProgressDialog();
								Map<String, Object> result = Functions.getMapFromJson(Functions.desDecrypt(response));

								if (result.get("status").toString().equals("1")) {
									_showToast("收藏成功");
								}else if ("000016".equals(result.get("status"))) {
									_showToast("收藏成功");
								}else{
									_showToast("操作失败,错误码:"+result.get("error"));
								}
							}
						}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						_dismissProgressDialog();
						_showToast("网络错误,错误信息:"+error.getMessage());
					}
				});
				mQueue.add(stringRequest);
			}
		}
	}



}
