/*
 * Displays categories fetched from the group-buy category endpoint. onCreate reads the id extra,
 * sets the header title and back handling, shows a progress dialog and queues one string request.
 * The response body is DES-decrypted with Functions.desDecrypt and parsed as JSON; status "1"
 * leads to initListView with the parsed infor list, while any other status, or a network error,
 * ends in a toast that carries the error text.
 */
package www.woon.com.cn.activity.tuangou;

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
import www.woon.com.cn.adapter.tuangou.CategoryAdapter;

public class CategoryActivity extends BaseActivity{
	private RequestQueue mQueue;
	public List<Map<String,String>> data;
	private String id;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_tuan_category);
        // getExtras is dereferenced directly, so the launching intent must carry extras.
        id = this.getIntent().getExtras().getString("id");
        this._setHeaderTitle("团购分类");
        this._back(this);
        
        mQueue = Volley.newRequestQueue(this);
        this._showProgressDialog();
        String url = Const.API_HOST + Const.API_TUAN_CATEGORY;
        // A StringRequest built from only a URL and listeners is sent as GET.
        StringRequest stringRequest = new StringRequest(url,new Response.Listener<String>() {
            @Override
            public void onResponse(String response){
                // The dialog is closed on every response, before the status is checked.
                _dismissProgressDialog();
                Map<String,Object> aResponse = Functions.getMapFromJson(Functions.desDecrypt(response)) ;
                if (aResponse.get("status").toString().equals("1")){
                    // infor is turned back into a string and reparsed as a JSON array, giving one
                    // map per category.
                    List<Map<String,Object>> aCategory = Functions.getListFromJson(aResponse.get("infor").toString());
                    initListView(aCategory);
                }else
                    _showToast("操作失败,错误码:"+aResponse.get("error"));
            }
        }, new Response.ErrorListener() {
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
        // The adapter gets the raw category maps, so the list rows mirror the order of the
        // server's array.
        CategoryAdapter aAdapter = new CategoryAdapter(this, input) ;
        lv.setAdapter(aAdapter);
        lv.setOnItemClickListener(new onCateItemClickListener());
	}
	
    private class onCateItemClickListener implements AdapterView.OnItemClickListener{
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position , long id){
            // Reads the tapped category's map back from the adapter by position.
            @SuppressWarnings("unchecked")
			Map<String,Object> aCateInfo = (Map<String,Object>) adapterView.getItemAtPosition(position);                       
        }
    }			
}
