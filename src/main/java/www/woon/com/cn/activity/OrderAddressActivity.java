/*
 * Shows the user's saved addresses so one can be picked during checkout. init fetches and decrypts
 * the address list and hands it to OrderAddressAdapter together with the checkedId extra. Tapping
 * a row returns every field of that row as a string extra with RESULT_OK and closes the screen.
 * The manage button opens UserAddressActivity, and any return from it reloads the list.
 */
package www.woon.com.cn.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import www.woon.com.cn.BaseActivity;
import www.woon.com.cn.Const;
import www.woon.com.cn.Functions;
import www.woon.com.cn.R;
import www.woon.com.cn.adapter.OrderAddressAdapter;

public class OrderAddressActivity extends BaseActivity {
	private RequestQueue mQueue;
	public List<Map<String, String>> data;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_order_address);
		initHeader(this,"选择收货地址");


		mQueue = Volley.newRequestQueue(this);
		Button btn = (Button) findViewById(R.id.button1);
		btn.setOnClickListener(new onManageAddressClickListener());

		this.init();
	}
	
	/**
	 * Reloads on every return, whatever the result, so edits made in UserAddressActivity show up
	 * here.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		this.init();
	}
	
	private void init(){
		this._showProgressDialog();
		// Same address endpoint as OrderActivity.initUserAddress, fetched here with a plain GET.
		String url = Const.API_HOST + Const.API_USER_ADDRESS.replace("%uid", this._getUserInfo("userid"));
		StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {
					@SuppressWarnings("unchecked")
					@Override
					public void onResponse(String response) {
						OrderAddressActivity.this._dismissProgressDialog();
						Map<String, Object> aResponse = Functions.getMapFromJson(Functions.desDecrypt(response));
						if (aResponse.get("status").toString().equals("1")) {
							List<Map<String, Object>> aAddressInfor = Functions.getListFromJson(aResponse.get("infor").toString());
							OrderAddressActivity.this.initListView(aAddressInfor);
						}else{
							OrderAddressActivity.this._showToast("操作失败,错误码:"+aResponse.get("error").toString());
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						OrderAddressActivity.this._dismissProgressDialog();
						OrderAddressActivity.this._showToast("网络错误,错误信息:"+ error.getMessage());
					}
				});
		mQueue.add(stringRequest);
	}
	
	private void initListView(List<Map<String, Object>> input){
		ListView lv = (ListView) OrderAddressActivity.this.findViewById(R.id.listView1);
		// The caller must pass the checkedId extra; OrderActivity sends its current address id,
		// which may be empty.
		lv.setAdapter(new OrderAddressAdapter(this,input,this.getIntent().getExtras().getString("checkedId")));
		lv.setOnItemClickListener(new onItemClickListener());
	}
	
	public class onItemClickListener implements AdapterView.OnItemClickListener {

		@SuppressWarnings("unchecked")
		public void onItemClick(AdapterView<?> adapterView,View view, int position, long id) {
			// Each value is stringified into the result intent. OrderActivity reads id, consignee,
			// mobile_phone, province, city, district, address and is_default from it.
			Map<String, Object> aMap = (Map<String, Object>) adapterView.getItemAtPosition(position);
			Intent i = new Intent();
			Set<String> keySet = aMap.keySet();
			Iterator<String> iter = keySet.iterator();
			
			while (iter.hasNext()) {
				String key = iter.next();
				i.putExtra(key, aMap.get(key).toString());
			}
			
			OrderAddressActivity.this.setResult(RESULT_OK,i);
			OrderAddressActivity.this.finish();
		}

	}

	private class onManageAddressClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			Intent i = new Intent(OrderAddressActivity.this,UserAddressActivity.class);
			OrderAddressActivity.this.startActivityForResult(i, 1);
		}
	}

}
