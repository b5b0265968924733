/*
 * Adds a new delivery address or edits an existing one, depending on whether the launching intent
 * carries an id extra. Form values and the selected area ids collect in addressMap, which starts
 * with empty defaults, is overwritten from the intent in edit mode, updated by the area picker
 * result and the default checkbox, and filled from the text fields on save. The save listener
 * validates that map and posts it as the request parameters to the add or edit URL chosen in
 * onCreate. In edit mode a delete button also appears, which after confirmation sends the stored
 * addrId to the delete endpoint; a successful save or delete sets RESULT_OK and finishes.
 */
package www.woon.com.cn.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import www.woon.com.cn.BaseActivity;
import www.woon.com.cn.Const;
import www.woon.com.cn.Functions;
import www.woon.com.cn.R;

public class UserAddressEditActivity extends BaseActivity {
	private String url;
	private EditText consigneeEdit;
	private EditText mobileEdit;
	private TextView areaText;
	private EditText postCodeEdit;
	private EditText addressEdit;
	private Button deleteButton;
	private Button saveButton;
	private CheckBox defaultCheckBox;
	public List<Map<String,String>> data;
	/**
	 * Holds the form parameters sent on save; the keys checked by validation are seeded with empty
	 * strings in onCreate before any intent data overwrites them.
	 */
	private Map<String, String> addressMap=new HashMap<String, String>();
	/**
	 * One Volley queue for this screen, created in onCreate and shared by the save and delete
	 * requests.
	 */
	private RequestQueue mQueue;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_user_address_edit);
		initHeader(this, "收货地址管理");
		mQueue = Volley.newRequestQueue(this);
		areaText = (TextView) findViewById(R.id.textView1);
		deleteButton = (Button) findViewById(R.id.textView2);
		addressEdit = (EditText) findViewById(R.id.editText1);
		consigneeEdit = (EditText) findViewById(R.id.editText2);
		mobileEdit = (EditText) findViewById(R.id.editText3);
		postCodeEdit = (EditText) findViewById(R.id.editText4);
		areaText.setOnClickListener(new onAreaClickListener());
		defaultCheckBox = (CheckBox) findViewById(R.id.checkBox1);
		saveButton = (Button) findViewById(R.id.button1);
		// Defaults for add mode: empty fields, is_default "0", and the keys psection, pcode and
		// pext, which nothing in this class changes, so they are posted as empty values.
		addressMap.put("userid", _getUserInfo("userid"));
		addressMap.put("consignee", "");
		addressMap.put("proId", "");
		addressMap.put("cityId", "");
		addressMap.put("districtId", "");
		addressMap.put("postCode", "");
		addressMap.put("address", "");
		addressMap.put("mobile", "");
		addressMap.put("is_default", "0");
		addressMap.put("psection", "");
		addressMap.put("pcode", "");
		addressMap.put("pext", "");
		// An id extra switches to edit mode: the map and form are prefilled from the extras,
		// addrId is stored for the delete URL, and only then is the delete button shown and wired.
		if(getIntent().hasExtra("id")){
			Bundle bundle=getIntent().getExtras();
			addressMap.put("addrId", bundle.getString("id"));
			addressMap.put("consignee", bundle.getString("consignee"));
			addressMap.put("proId", bundle.getString("province_id"));
			addressMap.put("cityId", bundle.getString("city_id"));
			addressMap.put("districtId", bundle.getString("district_id"));
			addressMap.put("postCode", bundle.getString("post_code"));
			addressMap.put("address", bundle.getString("address"));
			addressMap.put("mobile", bundle.getString("mobile_phone"));
			addressMap.put("is_default", bundle.getString("is_default"));
			// The label joins the three area names with ">", e.g. names A, B and C show "A>B>C";
			// the matching ids go into the map separately.
			areaText.setText(bundle.getString("province")+">"+bundle.getString("city")+">"+bundle.getString("district"));
			addressEdit.setText(bundle.getString("address"));
			consigneeEdit.setText(bundle.getString("consignee"));
			mobileEdit.setText(bundle.getString("mobile_phone"));
			postCodeEdit.setText(bundle.getString("post_code"));
			// Only the exact string "1" checks the box; any other value leaves it unchecked.
			defaultCheckBox.setChecked(bundle.getString("is_default").equals("1")?true:false);
			url=Const.API_HOST+Const.API_USER_ADDRESS_EDIT;
			deleteButton.setVisibility(View.VISIBLE);
			deleteButton.setOnClickListener(new onDelClickListener());
		}else{
			url=Const.API_HOST+Const.API_USER_ADDRESS_ADD;
		}
		// Registered after prefilling, this listener keeps is_default in step with each later
		// toggle.
		defaultCheckBox.setOnCheckedChangeListener(new onDefaultCheckedChangeListener());
		saveButton.setOnClickListener(new onSaveClickListener());
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any OK result is taken as an area choice, whatever the request code; the returned extras
		// give names for the label and ids for the request.
		if(resultCode==RESULT_OK){
			Bundle bundle=data.getExtras();
			areaText.setText(bundle.getString("province")+">"+bundle.getString("city")+">"+bundle.getString("district"));
			addressMap.put("proId", bundle.getString("proId"));
			addressMap.put("cityId", bundle.getString("cityId"));
			addressMap.put("districtId", bundle.getString("districtId"));
		}
	}
	private class onAreaClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(UserAddressEditActivity.this, UserAddressAreaSelectActivity.class);
			startActivityForResult(intent, 0);
		}		
	}
	
	private class onDefaultCheckedChangeListener implements CompoundButton.OnCheckedChangeListener{
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			addressMap.put("is_default", isChecked?"1":"0");
		}
		
	}
	
	private class onSaveClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Text fields are copied into the map only at save time, so the checks below see what
			// is on screen now.
			addressMap.put("address", addressEdit.getText().toString());
			addressMap.put("consignee", consigneeEdit.getText().toString());
			addressMap.put("mobile", mobileEdit.getText().toString());
			addressMap.put("postCode", postCodeEdit.getText().toString());
			// Checks run in this order and stop at the first failure, each with its own toast;
			// only proId is tested for the area, since onActivityResult sets all three ids
			// together.
			if(addressMap.get("proId").toString().equals("")){
				_showToast("请选择省市区");
			}else if(addressMap.get("address").toString().equals("")){
				_showToast("请填写详细地址");
			}else if(addressMap.get("consignee").toString().equals("")){
				_showToast("请填写收货人姓名");
			}else if(addressMap.get("mobile").toString().getBytes().length!=11){
				_showToast("请填写有效的手机号码");
			}else if(addressMap.get("postCode").toString().getBytes().length!=6){
				_showToast("请填写有效的邮编");
			}else{
				StringRequest stringRequest=new StringRequest(Request.Method.POST,url,
		                new Response.Listener<String>() {
		                    @Override
		                    public void onResponse(String s) {
		                    	// The response text goes through Functions.desDecrypt and then
		                    	// getMapFromJson; success is a status whose string form is "1".
		                    	Map<String,Object> aResponse=Functions.getMapFromJson(Functions.desDecrypt(s));
		                    	if(aResponse.get("status").toString().equals("1")){
		                    		_showToast("保存成功");
		                    		Intent intent = new Intent();
		                			// RESULT_OK with an empty intent reports success to the
		                			// launching screen before this one closes.
		                			setResult(RESULT_OK,intent);
		                			finish();
		                    	}else{
		                    		_showToast("操作失败，错误码："+aResponse.get("error").toString());
		                    	}
		                    }
		                },new Response.ErrorListener() {
		                    @Override
		                    public void onErrorResponse(VolleyError volleyError) {
		                    }
		                }) {
		            @Override
		            protected Map<String, String> getParams() {
		                // Returns the live map, so every key in it is posted, including addrId in
		                // edit mode and the empty extra keys.
		                return addressMap;
		            }
		            @Override
	    	        public Map<String, String> getHeaders() throws AuthFailureError {
	    	            Map<String, String> params = new HashMap<String, String>();
	    	            // The only header added is Content-Type, matching the form-encoded params
	    	            // from getParams.
	    	            params.put("Content-Type", "application/x-www-form-urlencoded");
	    	            return params;
	    	        }
		        };
				mQueue.add(stringRequest);
			}
		}
		
	}
	
	private class onDelClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			AlertDialog.Builder builder = new AlertDialog.Builder(UserAddressEditActivity.this);
			builder.setTitle("操作提示");
			builder.setMessage("确认删除该地址信息?");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The "%id" placeholder in the delete path is replaced with addrId before the
					// host is prepended; this listener is attached only in edit mode, where addrId
					// was set.
					String del_url=Const.API_HOST+Const.API_USER_ADDRESS_DEL.replace("%id", addressMap.get("addrId"));
					// This constructor issues a GET, so the id travels only in the URL.
					StringRequest stringRequest=new StringRequest(del_url,
			                new Response.Listener<String>() {
			                    @Override
			                    public void onResponse(String s) {
			                    	Map<String,Object> aResponse=Functions.getMapFromJson(Functions.desDecrypt(s));
			                    	if(aResponse.get("status").toString().equals("1")){
			                    		_showToast("删除成功");
			                    		Intent intent = new Intent();
			                			setResult(RESULT_OK,intent);
			                			finish();
			                    	}else{
			                    		_showToast("操作失败，错误码："+aResponse.get("error").toString());
			                    	}
			                    }
			                },new Response.ErrorListener() {
			                    @Override
			                    public void onErrorResponse(VolleyError volleyError) {
			                    }
			                });
					mQueue.add(stringRequest);
				}
			});
			// Cancel does nothing beyond the dialog's own dismissal.
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			builder.show();
		}
	}
	


}
