/*
 * Shows the items of one category as a list. onCreate reads the id and title extras, sets the
 * header, then sends a Volley GET to the category API while the progress dialog is up; both
 * listeners dismiss it. A response whose status is "1" fills the ListView from its infor list,
 * otherwise a toast shows the error code. Tapping a row opens the product screen for that row.
 */
package www.woon.com.cn.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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
import www.woon.com.cn.adapter.CategoryAdapter;

public class CategoryActivity extends BaseActivity {
	private RequestQueue mQueue;
	public List<Map<String,String>> data;
	private String id;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_category);
        // getExtras() must not be null here; _startCategoryActivity supplies both the id and title
        // extras read here.
        id=getIntent().getExtras().getString("id");
        String title=getIntent().getExtras().getString("title");
        _setHeaderTitle(title);
        _back(this);
        
        mQueue = Volley.newRequestQueue(this);
        
        /*=========这里做分类加载=======*/
        _showProgressDialog();
        // The category id replaces the %id placeholder in the API path.
        String url=Const.API_HOST+Const.API_CATEGORY.replace("%id", id);
        StringRequest stringRequest = new StringRequest(url, 
		        new Response.Listener<String>() { 
			        @Override 
			        public void onResponse(String response) {
			        	_dismissProgressDialog();
			        	// The response body goes through Functions.desDecrypt before it is parsed
			        	// as a JSON object.
			        	Map<String,Object> aResponse=Functions.getMapFromJson(Functions.desDecrypt(response));
			        	if(aResponse.get("status").toString().equals("1")){
			        		// infor is turned back into a string and parsed again as a JSON list,
			        		// one map per row.
			        		List<Map<String,Object>> aCategory=Functions.getListFromJson(aResponse.get("infor").toString());
		        			initListView(aCategory);
			        	}else{
			        		_showToast("操作失败,错误码:"+aResponse.get("error"));
			        	}
		            } 
		        }, 
		        new Response.ErrorListener() { 
		            @Override 
		            public void onErrorResponse(VolleyError error) { 
		            	_dismissProgressDialog();
		        		_showToast("网络错误,错误信息:"+error.getMessage());
		            } 
		        });
		mQueue.add(stringRequest);
	}
	
	private void initListView(List<Map<String,Object>> input){	
		ListView lv = (ListView) findViewById(R.id.listView1);
		lv.setAdapter(new CategoryAdapter(this,input));
		lv.setOnItemClickListener(new onCateItemClickListener());
	}
	
	private class onCateItemClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick (AdapterView<?> adapterView, View view, int position, long id){
			@SuppressWarnings("unchecked")
			Map<String,Object> aMap=(Map<String, Object>) adapterView.getItemAtPosition(position);
			// Opens the product screen with the row's id and name, passing null as the third
			// argument.
			_startProductActivity(aMap.get("id").toString(),aMap.get("name").toString(),null);
		}
	}


}
