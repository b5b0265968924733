/*
 * Shows one order's shipment: the tracking number, the ordered products and the logistics events,
 * fetched from the transport-detail API for the order id in the launching intent's "oid" extra.
 * onCreate sets up the pull-to-refresh scroll view and calls loadData, which also runs on every
 * pull. loadData queues a Volley request, decrypts and parses the response, then passes the
 * product list to renderProduct and the event list to renderTransport. Both render methods empty
 * their target container before filling it, so a reload replaces the old rows instead of adding to
 * them.
 */
package www.woon.com.cn.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.List;
import java.util.Map;

import www.woon.com.cn.BaseActivity;
import www.woon.com.cn.Const;
import www.woon.com.cn.Functions;
import www.woon.com.cn.R;
import www.woon.com.cn.util.ImageCacheManager;

public class NTransportDetailActivity extends BaseActivity {

	/**
	 * Volley queue created once in onCreate; every loadData call adds its request to it.
	 */
	private RequestQueue mQueue;
	private PullToRefreshScrollView mPullRefreshScrollView;
	private LayoutInflater mInflater;
	/**
	 * Order id from the "oid" extra; stays null when the intent carries no extras, and is put into
	 * the URL's %oid placeholder.
	 */
	private String oid;
	private PullToRefreshListView xListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.n_com_transport_detail);
		mQueue = Volley.newRequestQueue(this);
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initHeader(this, "物流详情");
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.scrollView1);
		mPullRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel("");
		mPullRefreshScrollView.getLoadingLayoutProxy().setPullLabel("下拉刷新");
		mPullRefreshScrollView.getLoadingLayoutProxy().setRefreshingLabel("刷新中");
		mPullRefreshScrollView.getLoadingLayoutProxy().setReleaseLabel("正在加载");
		// Only a pull down from the top starts a refresh; there is no pull-up loading on this
		// screen.
		mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						loadData();
						// Called right after the request is queued, so the pull header closes
						// before the data arrives; the progress dialog shown by loadData covers
						// the wait.
						mPullRefreshScrollView.onRefreshComplete();
					}
				});
		Bundle aBundle = this.getIntent().getExtras();
		if (aBundle != null) {
			this.oid = aBundle.getString("oid");
		}
		loadData();
	}

	private void initListView() {
		xListView = (PullToRefreshListView) findViewById(R.id.xlistview);
		xListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> reFreshView) {
					}
				});
		xListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						loadData();
					}
				});
	}

	private void loadData() {
		_showProgressDialog();
		// Both placeholders in the API path are replaced by literal text: %uid with the stored
		// user id and %oid with the order id.
		String url = Const.API_HOST  + Const.API_TRANSPORT_DETAIL.replace("%uid", _getUserInfo("userid")).replace("%oid", oid);
		StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						_dismissProgressDialog();
						// The body is decrypted first and only then parsed as JSON; status "1"
						// means success, and any other value goes to the error toast.
						Map<String, Object> aResponse = Functions
								.getMapFromJson(Functions.desDecrypt(response));
						if (aResponse.get("status").toString().equals("1")) {
							// "infor" holds nested JSON, so each level (infor, then orderinfo) is
							// turned back into a string and parsed again.
							Map<String, Object> aTmp = Functions
									.getMapFromJson(aResponse.get("infor")
											.toString());
							Map<String, Object> orderinfo = Functions.getMapFromJson(aTmp.get("orderinfo").toString());
							Functions
								.GT(NTransportDetailActivity.this, TextView.class, R.id.transt_num)
								.setText("运单号："+orderinfo.get("logistics_number"));
							// Products sit under orderinfo.pList, while the logistics events sit
							// beside orderinfo under infor.logistics.
							List<Map<String, Object>> pls = Functions.getListFromJson(orderinfo.get("pList").toString());
							List<Map<String, Object>> trs = Functions.getListFromJson(aTmp.get("logistics").toString());							
							renderProduct(pls);
							renderTransport(trs);
						} else {
							// The server's error code is shown as it is, after a fixed failure
							// prefix.
							_showToast("操作失败,错误码:"
									+ aResponse.get("error").toString());
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						_dismissProgressDialog();
						_showToast("网络错误,错误信息:" + error.getMessage());
					}
				});
		mQueue.add(stringRequest);
	}
	
	@SuppressLint({ "NewApi", "ResourceAsColor" }) private void renderTransport(List<Map<String, Object>> trs){
		// Container for the event rows; it is emptied first, so a refresh rebuilds the whole list.
		LinearLayout ply = Functions.GT(this, LinearLayout.class, R.id.lv_transport_info);
		ply.removeAllViews();
		
		for (int i = 0; i < trs.size(); i++) {
			Map<String, Object> map = trs.get(i);
			RelativeLayout view = (RelativeLayout) mInflater.inflate(R.layout.n_com_template, null);
			LinearLayout lin_transportitem = Functions.GT(view, LinearLayout.class, R.id.lin_transportitem);
			TextView tex = Functions.GT(view, TextView.class, R.id.hide_text);
			ImageView firstitem = Functions.GT(view, ImageView.class, R.id.iv_firstlistitem);
			tex.setText(String.valueOf(map.get("time")) + " " + String.valueOf(map.get("context")));
			// Only the first event gets the highlighted icon and text colour; with three events,
			// row 0 is highlighted and rows 1 and 2 keep the template's look.
			if (i == 0) {
				firstitem.setImageDrawable(getResources().getDrawable(R.drawable.ic_transport_first));
				tex.setTextColor(getResources().getColor(R.color.n_transport_first));
			}
			// The inner item layout still has the inflated template as its parent, and Android
			// refuses to add a view that has a parent, so the template is emptied to detach it
			// before addView.
			view.removeAllViews();
			ply.addView(lin_transportitem);
		}
	}
	
	private void renderProduct(List<Map<String, Object>> pls){
		// A new product card is inflated on each call, so it never holds rows from an earlier
		// load.
		View convertView = mInflater.inflate(R.layout.n_com_chil_order_1,null);
		TextView shop = Functions.GT(convertView, TextView.class, R.id.item_name);
		shop.setText("商品详情");
		// The order-status field of the shared card layout is hidden because this card only lists
		// products.
		Functions.GT(convertView, View.class, R.id.item_status).setVisibility(View.GONE);
		LinearLayout ly = Functions.GT(convertView, LinearLayout.class, R.id.item_product);
		for (int i = 0; i < pls.size(); i++) {
			Map<String, Object> map = pls.get(i);
			LinearLayout pView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.n_com_chil_order_2, null);
			LinearLayout product = Functions.GT(pView, LinearLayout.class, R.id.item_product);
			ImageView pic = Functions.GT(product, ImageView.class, R.id.imageView1);

			ImageLoader.ImageListener listener = ImageLoader.getImageListener(pic,
					R.drawable.ic_launcher, R.drawable.ic_launcher);
			// The image is loaded asynchronously by URL; the launcher icon shows while it loads
			// and if loading fails.
			ImageCacheManager.LoadImg(map.get("productphoto").toString(),
					listener);
			
			TextView name = Functions.GT(product, TextView.class, R.id.textView1);
			name.setText(map.get("producttitle").toString());
			TextView type = Functions.GT(product, TextView.class, R.id.textView3);
			type.setText(map.get("spec_content").toString());
			
			TextView byNum = Functions.GT(product, TextView.class, R.id.buy_num);
			byNum.setText(map.get("quantity").toString());
			TextView price = Functions.GT(product, TextView.class, R.id.product_price);
			// The price is prefixed with a full-width yuan sign; the other fields are shown
			// exactly as the server sends them.
			price.setText("￥" + map.get("price").toString());
			// Same detach step as in renderTransport: the inner product row is taken out of its
			// inflated wrapper so it can go into the card's list.
			pView.removeAllViews();
			ly.addView(product);
		}
		LinearLayout ply = Functions.GT(this, LinearLayout.class, R.id.transport_detail_product);
		// Any earlier card is removed before the new one is added, so a reload shows exactly one
		// product card.
		ply.removeAllViews();
		ply.addView(convertView);
	}
}
