/*
 * Registers a new account from username, email, password and confirmation fields. The button's
 * listener checks each field in order, stopping at the first failure with focus and a toast, then
 * POSTs username, email and password as a form. A status 1 response stores the returned id,
 * username, ispay and the current time through _setUserInfo, sets RESULT_OK for the calling screen
 * and closes; other statuses show the server error code, and network errors show Volley's message.
 */
package www.woon.com.cn.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import www.woon.com.cn.BaseActivity;
import www.woon.com.cn.Const;
import www.woon.com.cn.Functions;
import www.woon.com.cn.R;

public class UserRegisterActivity extends BaseActivity {
	public RequestQueue mQueue = null;
	private String username,email,password,cpassword;
	private EditText et1,et2,et3,et4;
	private Button btn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreateN(savedInstanceState);
		setContentView(R.layout.ac_user_register);

		initHeader(this,"用户注册");
		Functions.GT(this, View.class, R.id.header_menu).setVisibility(View.GONE);

		mQueue = Volley.newRequestQueue(this);
		et1=(EditText)findViewById(R.id.editText1);
		et2=(EditText)findViewById(R.id.editText2);
		et3=(EditText)findViewById(R.id.editText3);	
		et4=(EditText)findViewById(R.id.editText4);
		btn=(Button)findViewById(R.id.button1);

		btn.setOnClickListener(new onRegClickListener());
	}

	/**
	 * 
	 * 类描述:注册
	 */
	private class onRegClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			username = et1.getText().toString();
			email = et2.getText().toString();
			password = et3.getText().toString();
			cpassword = et4.getText().toString();

			// Username must be 6 to 18 bytes in its encoded form, so multibyte characters count
			// more than once.
			if(username.getBytes().length < 6 || username.getBytes().length > 18){
				et1.requestFocus();
				_showToast("用户名长度6-18位");
			}else if(!email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")){
				et2.requestFocus();
				_showToast("邮箱有误");
			}else if(password.getBytes().length < 6 || password.getBytes().length > 16){
				et3.requestFocus();
				_showToast("密码长度6-16位");
			}else if(!cpassword.equals(password)){
				et4.requestFocus();
				_showToast("两次输入的密码不同");
			}else{
				String url = Const.API_HOST + Const.API_USER_REG;
				StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
						new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						_dismissProgressDialog();
						Map<String, Object> aResponse = Functions.getMapFromJson(Functions.desDecrypt(response));
						if (aResponse.get("status").equals(1)) {
							Map<String, Object> aMap = Functions.getMapFromJson(aResponse.get("infor").toString());
							_setUserInfo("userid", aMap.get("id").toString());
							_setUserInfo("username", aMap.get("username").toString());
                            _setUserInfo("ispay",aMap.get("ispay").toString());
							// The login time is stored as epoch milliseconds in text form,
							// alongside the server's id, username and ispay.
							_setUserInfo("logintime",System.currentTimeMillis()+"");
							_showToast("注册成功");
							// RESULT_OK tells a caller that started this screen for a result that
							// registration succeeded; the user data is already stored before
							// finish.
							setResult(RESULT_OK);
							finish();
						} else {
							_showToast("操作失败,错误码:"+aResponse.get("error").toString());
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						_dismissProgressDialog();
						_showToast("网络错误,错误信息:" + error.getMessage());
					}
				}) {
					@Override
					protected Map<String, String> getParams() {
						Map<String, String> params = new HashMap<String, String>();
						params.put("username", username);
						params.put("email", email);
						params.put("password", password);
						return params;
					}

					@Override
					public Map<String, String> getHeaders() throws AuthFailureError {
						Map<String, String> params = new HashMap<String, String>();
						params.put("Content-Type", "application/x-www-form-urlencoded");
						return params;
					}
				};
				mQueue.add(stringRequest);
			}
		}
	}
}
