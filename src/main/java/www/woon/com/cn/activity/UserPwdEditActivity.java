/*
 * Changes the login password: the button's listener reads the current, new and confirm fields,
 * validates them in order, and only then POSTs the user id with the current and new passwords. The
 * response is passed through Functions.desDecrypt and parsed into a map; status 1 shows success
 * and closes the screen, any other status shows the server error code, and network failures show
 * Volley's message.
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

public class UserPwdEditActivity extends BaseActivity {
	public RequestQueue mQueue = null;
	private EditText et1,et2,et3;
	private Button btn;
	private String pwd,npwd,cpwd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_user_pwd_edit);

		initHeader(this, "登录密码修改");

		mQueue = Volley.newRequestQueue(this);

		et1=(EditText)findViewById(R.id.editText1);
		et2=(EditText)findViewById(R.id.editText2);
		et3=(EditText)findViewById(R.id.editText3);
		btn=(Button)findViewById(R.id.button1);

		btn.setOnClickListener(new onEditPwdClickListener());
	}

	/**
	 * 
	 * 类描述:修改密码
	 */
	private class onEditPwdClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			pwd=et1.getText().toString();
			npwd=et2.getText().toString();
			cpwd=et3.getText().toString();
			// Lengths are counted in encoded bytes, not characters, so a multibyte character
			// counts several times; e.g. "abc12" is 5 bytes and is rejected. The first failing
			// field gets focus and the later checks are skipped.
			if(pwd.getBytes().length < 6 || pwd.getBytes().length > 16){
				et1.requestFocus();
				_showToast("密码长度6-16位");
			}else if(npwd.getBytes().length<6 || npwd.getBytes().length>16){
				et2.requestFocus();
				_showToast("新密码长度6-16位");
			}else if(cpwd.getBytes().length<6 || cpwd.getBytes().length>16){
				et3.requestFocus();
				_showToast("确认密码长度6-16位");
			}else if(!cpwd.equals(npwd)){
				et3.requestFocus();
				_showToast("两次输入的密码不同");
			}else{
				_showProgressDialog();
				String url = Const.API_HOST + Const.API_USER_PWD_MODIFY;
				StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
						new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								_dismissProgressDialog();
								Map<String, Object> aResponse = Functions.getMapFromJson(Functions.desDecrypt(response));
								if (aResponse.get("status").equals(1)) {
									_showToast("修改成功");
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
						params.put("userid", _getUserInfo("userid"));
						params.put("password", pwd);
						params.put("newpwd", npwd);
						return params;
					}

					@Override
					public Map<String, String> getHeaders() throws AuthFailureError {
						Map<String, String> params = new HashMap<String, String>();
						// Declares the body as form-encoded, matching the key-value params above.
						params.put("Content-Type", "application/x-www-form-urlencoded");
						return params;
					}
				};
				mQueue.add(stringRequest);
			}
		}
	}
}
