/*
 * Walks the user through three levels of area choice in one list (province, then city, then
 * district) and returns the choices to the caller. initAccessNet picks the URL for a level:
 * provinces first, then the children of the chosen code. On success it refills aInfor in place and
 * records the new level. The click listener stores the chosen zonecode and zone_sc in aBundle
 * under level-specific keys and requests the next level. At level 2 it returns the whole bundle
 * with RESULT_OK and finishes.
 */
package www.woon.com.cn.activity;

import android.content.Intent;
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
import www.woon.com.cn.adapter.AddressAreaAdapter;

/**
 * 省市区地址选择
 */
public class UserAddressAreaSelectActivity extends BaseActivity{
	
	private ListView lv;
	private RequestQueue mQueue;
	/**
	 * Level of the list on screen: 0 province, 1 city, 2 district. It changes only when a fetch
	 * succeeds, so after a failed fetch clicks still act on the old level.
	 */
	private int level = 0;
	private String url;
	/**
	 * Gathers proId/province, cityId/city and districtId/district across the three clicks, and is
	 * returned as the result extras.
	 */
	private Bundle aBundle = new Bundle();
	private List<Map<String, Object>> aInfor;
	private AddressAreaAdapter addressAreaAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_user_address_area);
		initHeader(this, "省市区选择");
		mQueue = Volley.newRequestQueue(this);
		initAccessNet(level, null);
	}
	
	private void initAccessNet(final int level, String area_code){
		_showProgressDialog();
		// For any other level, url keeps the previous request's value.
		switch (level) {
		case 0:
			url = Const.API_HOST + Const.API_USER_ADDRESS_PROVINCE;
			break;
		case 1:
			url = Const.API_HOST + Const.API_USER_ADDRESS_CITY.replace("%code", area_code);
			break;
		case 2:
			url = Const.API_HOST + Const.API_USER_ADDRESS_DISTRICT.replace("%code", area_code);
			break;
		default:
			break;
		}
		StringRequest stringRequest = new StringRequest(
			url,
			new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					_dismissProgressDialog();
					Map<String, Object> aResponse = Functions.getMapFromJson(Functions.desDecrypt(response));
					if(aResponse.get("status").toString().equals("1")){
						// 列表换成下一级后才进入该级
						UserAddressAreaSelectActivity.this.level = level;
						// The first response creates the list. Later responses refill the same
						// list object the adapter was created with, and initListView then redraws
						// it.
						if(aInfor == null){
							aInfor = Functions.getListFromJson(aResponse.get("infor").toString());
						}else{
							aInfor.clear();
							aInfor.addAll(Functions.getListFromJson(aResponse.get("infor").toString()));
						}
						initListView();
					}else{
						_showToast("操作失败,错误码:" + aResponse.get("error").toString());
					}
				}
			}, 
			new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					_dismissProgressDialog();
					_showToast("网络错误,错误信息:" + error.getMessage());
				}
			}
			);
		mQueue.add(stringRequest);
	}
	
	private class onItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position,
				long id) {
			// Items are read as string maps, with zonecode as the code and zone_sc as the display
			// name.
			Map<String, String> aTmp = (Map<String, String>) adapterView.getItemAtPosition(position);
			String area_code = aTmp.get("zonecode"), area_name = aTmp.get("zone_sc");
			switch (level) {
			case 0:
				aBundle.putString("proId", area_code);
				aBundle.putString("province", area_name);
				break;
			case 1:
				aBundle.putString("cityId", area_code);
				aBundle.putString("city", area_name);
				break;
			case 2:
				aBundle.putString("districtId", area_code);
				aBundle.putString("district", area_name);
				Intent i = new Intent();
				i.putExtras(aBundle);
				setResult(RESULT_OK, i);
				finish();
				break;
			default:
				break;
			}
			// Example: clicking a province at level 0 stores proId and requests level 1 with that
			// code in place of %code. At level 2 finish has already been called, so no further
			// request is made.
			if(level <2){
				initAccessNet(level + 1, area_code);
			}
		}
		
	}
	
	private void initListView(){
		// The adapter, the view lookup and the click listener are set up once, on the first
		// successful response; later responses only trigger a redraw.
		if(addressAreaAdapter == null){
			addressAreaAdapter = new AddressAreaAdapter(this, aInfor);
			lv = (ListView)this.findViewById(R.id.listView1);
			lv.setAdapter(addressAreaAdapter);
			lv.setOnItemClickListener(new onItemClickListener());
		}else{
			addressAreaAdapter.notifyDataSetChanged();
		}
	}
}
