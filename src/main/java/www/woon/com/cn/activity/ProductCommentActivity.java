/*
 * Lists a product's reviews one page at a time, using the product id from the "id" extra.
 * conditions holds the id and the current page number as a string; initAccessNet requests that
 * page, and on success the decrypted list replaces the data on page 1 or is appended on later
 * pages before initListView shows it. The first successful reply creates the adapter and, when
 * total exceeds the current page, a "load more" footer that advances the page. loadFailed steps
 * the page back after any failed request.
 */
package www.woon.com.cn.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.List;
import java.util.Map;

import www.woon.com.cn.BaseActivity;
import www.woon.com.cn.Const;
import www.woon.com.cn.Functions;
import www.woon.com.cn.R;
import www.woon.com.cn.adapter.ProductCommentAdapter;

/**
 * 商品评论界面
 * 
 *
 */
public class ProductCommentActivity extends BaseActivity {

	public RequestQueue mQueue = null;
	
	private ListView listView;
	
	private ProductCommentAdapter commentAdapter = null;
	
	private List<Map<String,Object>> commentAdapterDatas = null;
	
	private String url = null;
	
	/**
	 * Index 0 is the product id, index 1 the page to request, starting at "1".
	 */
	private String[] conditions = {"0","1"};
	
	/**
	 * Page count from the latest reply, compared with the page number to decide whether the footer
	 * shows.
	 */
	private int total;
	
	// "加载更多" 行
	private View footer;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.ac_product_comment);
		_back(this);
		_setHeaderTitle("商品评价");
		
		// The extras Bundle must be present and carry "id".
		conditions[0] = getIntent().getExtras().getString("id");
		
		this.initAccessNet();
	}
	
	/**
	 * Only the first call builds the list; later calls just refresh the adapter, so whether a
	 * footer is added is decided once, from the first reply's total.
	 */
	private void initListView() {
		if (commentAdapter == null) {
			listView = (ListView) this.findViewById(R.id.listView1);
			// 是否显示更多按钮
			if (total > Integer.parseInt(conditions[1])) {
				View v = View.inflate(this, R.layout.ac_com_listview_more, null);
				footer = v;
				TextView tv = (TextView) v.findViewById(R.id.more);tv.setText("点击加载更多...");
				tv.setOnClickListener(new OnClickListener() {				
					@Override
					public void onClick(View v) {
						// Example with total 3: page 1 shows the footer; a tap requests page 2 and
						// keeps it; the next tap sets page 3, removes the footer and requests page
						// 3.
						conditions[1] = String.valueOf((Integer.parseInt(conditions[1])+1));
						// 最后一页: 去掉 "加载更多"
						if (total <= Integer.parseInt(conditions[1])) listView.removeFooterView((View) v.getParent());
						initAccessNet();
					}
				});
				// The footer is added before setAdapter, which older ListView versions require.
				listView.addFooterView(v);
			}
			commentAdapter = new ProductCommentAdapter(this, commentAdapterDatas);
			listView.setAdapter(commentAdapter);
		} else {
			commentAdapter.notifyDataSetChanged();
		}
	}
	
	private void initAccessNet() {
		_showProgressDialog();
		// The queue is created on the first request and reused for later pages.
		if (mQueue == null) {
			mQueue = Volley.newRequestQueue(this);
		} 
		url = Const.API_HOST + Const.API_PRODUCT_COMMENT.replace("%pid", conditions[0]).replace("%p", conditions[1]);
		StringRequest stringRequest = new StringRequest(url,new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				_dismissProgressDialog();
				Map<String,Object> aResponse = Functions.getMapFromJson(Functions.desDecrypt(response));
				// A failure carries no infor.
				if (!"1".equals(String.valueOf(aResponse.get("status")))) {
					loadFailed("操作失败,错误码:" + aResponse.get("error"));
					return;
				}
				Map<String,Object> aInfor = Functions.getMapFromJson(aResponse.get("infor").toString());
				total = Integer.parseInt(aInfor.get("total").toString());
				// After the first reply, later replies add into the commentAdapterDatas list
				// rather than replacing it, so initListView only needs notifyDataSetChanged.
				if (commentAdapterDatas != null) {
					// Page 1 replaces the old rows; any other page appends to them.
					if (conditions[1].equals("1")) {
						commentAdapterDatas.clear();
					}
					commentAdapterDatas.addAll(Functions.getListFromJson(aInfor.get("list").toString()));
				} else {
					commentAdapterDatas = Functions.getListFromJson(aInfor.get("list").toString());
				}
				initListView();
			}
		},new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				_dismissProgressDialog();
				loadFailed("网络错误,错误信息:" + error.getMessage());
			}
		});
		mQueue.add(stringRequest);
	}
	
	/**
	 * A page that did not load is said, and "load more" asks for it again: the page steps back and
	 * the footer, removed when that page was the last, returns.
	 */
	private void loadFailed(String msg) {
		_showToast(msg);
		if (!conditions[1].equals("1")) {
			conditions[1] = String.valueOf(Integer.parseInt(conditions[1]) - 1);
			if (listView.getFooterViewsCount() == 0) listView.addFooterView(footer);
		}
	}
}
