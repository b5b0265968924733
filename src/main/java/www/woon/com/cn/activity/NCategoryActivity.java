/*
 * Shows a two-level category browser. On create it fetches the top-level categories, decrypts and
 * parses the JSON response, and fills a grid with them. Tapping a grid cell does one of two
 * things: if myScroll.getFlag() is false it fetches that category's children into a list,
 * otherwise it scrolls myScroll and hides the testview view. Tapping a child opens the product
 * activity with the child's id and name. Both requests use the one Volley queue made in onCreate,
 * and each shows the progress dialog until its response or error arrives.
 */
package www.woon.com.cn.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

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
import www.woon.com.cn.adapter.HomeAdapter;
import www.woon.com.cn.adapter.CategoryAdapter;
import www.woon.com.cn.view.MyScrollLayout;

public class NCategoryActivity extends BaseActivity {

	
	/**
	 * 请求队列
	 */
	public RequestQueue mQueue;
	
	private MyScrollLayout myScroll;
	
	/**
	 * Handles no message types; every message falls through to the empty default branch.
	 */
	Handler handler = new Handler(){

		/* (non-Javadoc)
		 * @see android.os.Handler#handleMessage(android.os.Message)
		 */
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				break;
			}
		}
		
		
	};
	
	private View v;
	
	private GridView gridview;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById or Functions.GT lookup below, or those
		// lookups find nothing.
		setContentView(R.layout.n_com_cag);
		initHeader(NCategoryActivity.this, "所有分类");
		// The queue has to exist before loadCateData runs, because that method adds its request to
		// mQueue.
		mQueue = Volley.newRequestQueue(this);
		myScroll = Functions.GT(this, MyScrollLayout.class, R.id.cat_scroll);
		v = findViewById(R.id.testview);
		loadCateData();
	}
	
	/**
	 * 初始化所有分类的GridView
	 * @param input
	 */
	private void initAllCate(List<Map<String,Object>> input){
		// The grid is looked up only once top-level data has arrived, so gridview stays null until
		// the first successful response.
		gridview = (GridView)findViewById(R.id.cat_gridview);
		gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		HomeAdapter adapter = new HomeAdapter(NCategoryActivity.this, mQueue, input);
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
            	// Each grid item is one category Map from the parsed "infor" list; its "id" entry
            	// must be present, or toString throws.
            	Map<String,Object> aMap = (Map<String, Object>) parent.getItemAtPosition(position);
            	// The flag decides the tap's meaning: while it is false a tap loads children, and
            	// once it is true a tap scrolls back and hides testview.
            	if(!myScroll.getFlag()){
            		loadCateChilData(aMap.get("id").toString());
            	}else{
            		myScroll.scroll();
            		v.setVisibility(View.INVISIBLE);
            	}
            }
        });
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * 初始化类目下子目录的ListView
	 * @param input
	 */
	private void initListView(List<Map<String,Object>> input){
		// A new CategoryAdapter is set on every child load, so the list shows only the most
		// recently tapped category's children.
		ListView listView = (ListView) findViewById(R.id.cat_list);
		listView.setAdapter(new CategoryAdapter(NCategoryActivity.this, input)); 
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
			  
	            @Override  
	            public void onItemClick(AdapterView<?> parent, final View view,  
	                    int position, long id) {  
	            	Map<String,Object> aMap = (Map<String, Object>) parent.getItemAtPosition(position);
	            	// Both "id" and "name" must be present in the child map; the third argument is
	            	// passed as null.
	            	_startProductActivity(aMap.get("id").toString(), aMap.get("name").toString(), null);
	            }  
	        });  
	}
	
	/**
	 * 加载子类目数据
	 * @param id
	 */
	public void loadCateChilData(String id){
		_showProgressDialog();
		// The tapped category id replaces "%id" in the category path, e.g. id "12" puts "12" where
		// "%id" stood.
		String url = Const.API_HOST+Const.API_CATEGORY.replace("%id", id);
		StringRequest stringRequest = new StringRequest(
				url, new Response.Listener<String>(){
					@Override
					public void onResponse(String response) {
						_dismissProgressDialog();
						// The body is DES-decrypted before JSON parsing; a "status" of "1" means
						// success and any other value shows the "error" field.
						Map<String,Object> aResponse = Functions.getMapFromJson(Functions.desDecrypt(response));
						if(aResponse.get("status").toString().equals("1")){
							List<Map<String,Object>> aCategory = Functions.getListFromJson(aResponse.get("infor").toString());
							initListView(aCategory);
						}else{
							_showToast("操作失败,错误码:"+aResponse.get("error"));
						}
						// The scroll and the visibility change run after any parsed response,
						// including a non-"1" status, but not after a network error.
						myScroll.scroll();
						v.setVisibility(View.VISIBLE);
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
	
	/**
	 * 加载所有分类数据
	 */
	public void loadCateData(){
		_showProgressDialog();
		// No parameters are substituted here; the sort endpoint returns every top-level category.
		String url = Const.API_HOST+Const.API_SORT;
		StringRequest stringRequest = new StringRequest(
				url, new Response.Listener<String>(){
					@Override
					public void onResponse(String response) {
						_dismissProgressDialog();
						Map<String,Object> aResponse = Functions.getMapFromJson(Functions.desDecrypt(response));
						if(aResponse.get("status").toString().equals("1")){
							List<Map<String,Object>> aMap = 
								Functions.getListFromJson(aResponse.get("infor").toString());
							initAllCate(aMap);
						}else{
							_showToast("操作失败,错误码:"+aResponse.get("error"));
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
