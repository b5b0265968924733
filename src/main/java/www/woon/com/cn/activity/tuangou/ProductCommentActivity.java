/*
 * Shows paged comments for the product id from the starting intent, adding each fetched page to
 * one list behind ProductCommentAdapter. initAccessNet fetches page cond[1], and initListView
 * builds or refreshes the list. The footer's click raises the page and fetches again, and
 * loadFailed lowers the page again when a fetch fails.
 */
package www.woon.com.cn.activity.tuangou;

import android.os.Bundle;
import android.view.View;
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

public class ProductCommentActivity extends BaseActivity{

	private ListView lv;
	private int total;
	public RequestQueue mQueue = null;
	
	private ProductCommentAdapter commentAdapter = null;
	private List<Map<String,Object>> commentAdapterDatas = null;
	
	private String url = null;
	/**
	 * Index 0 holds the product id and index 1 holds the page number as text.
	 */
	private String cond[] = new String[]{"0","1"};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_product_comment);
		_back(this);
		_setHeaderTitle("商品评价");
		cond[0] = getIntent().getExtras().getString("id");
		initAccessNet();
	}
	
	private void initListView() {
		if(commentAdapter == null){
			lv = (ListView)findViewById(R.id.listView1);
			// The footer is only considered while the adapter is first built, and it is added only
			// if the total is above the current page.
			if(total > Integer.parseInt(cond[1])){
				View v = View.inflate(this, R.layout.ac_com_listview_more, null);
				TextView tv = (TextView)v.findViewById(R.id.more);
				tv.setText("点击加载更多...");
				tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// The page is raised before the request is sent, so loadFailed can step it
						// back if the request fails.
						cond[1] = (Integer.parseInt(cond[1]) + 1) + "";
						initAccessNet();
					}
				});
				lv.addFooterView(v);
			}
			commentAdapter = new ProductCommentAdapter(this, commentAdapterDatas);
			lv.setAdapter(commentAdapter);
		}else{
			commentAdapter.notifyDataSetChanged();
		}
	}
	
	private void initAccessNet(){
		this._showProgressDialog();
		if (mQueue == null) {
			mQueue = Volley.newRequestQueue(this);
		}
		
		url = Const.API_HOST + Const.API_PRODUCT_COMMENT.replace("%pid", cond[0]).replace("%p", cond[1]);
		
		StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
			public void onResponse(String response) {
				ProductCommentActivity.this._dismissProgressDialog();
				Map<String,Object> aMap = Functions.getMapFromJson(Functions.desDecrypt(response));
				// A failure carries no infor.
				if(!"1".equals(String.valueOf(aMap.get("status")))){
					loadFailed("操作失败,错误码:" + aMap.get("error"));
					return;
				}
				Map<String,Object> aInfor = Functions.getMapFromJson(aMap.get("infor").toString());
				total = Integer.parseInt(aInfor.get("total").toString());
				if(commentAdapterDatas == null){
					commentAdapterDatas = Functions.getListFromJson(aInfor.get("list").toString());
				}else{
					// Page "1" starts over, so any earlier rows are cleared before the new ones
					// are appended.
					if(cond[1].equals("1"))
						commentAdapterDatas.clear();
					commentAdapterDatas.addAll(Functions.getListFromJson(aInfor.get("list").toString()));
				}
				initListView();
			}
		}, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				ProductCommentActivity.this._dismissProgressDialog();
				loadFailed("网络错误,错误信息:" + error.getMessage());
			}
		});
		mQueue.add(stringRequest);
	}
	
	/**
	 * A page that did not load is said, and the page steps back so "load more" asks for it again.
	 */
	private void loadFailed(String msg){
		_showToast(msg);
		if(!cond[1].equals("1"))
			cond[1] = (Integer.parseInt(cond[1]) - 1) + "";
	}
}
