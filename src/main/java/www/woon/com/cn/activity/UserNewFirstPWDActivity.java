/*
 * Completes registration by asking for a password twice and posting it for a phone number that was
 * already verified. onCreate reads phoneNum and sessionsign from the launching intent's extras and
 * connects the button through inputPwd. A pair that passes the checks goes to setPWD, which fills
 * the URL template with the encoded phone number and session sign and sends both passwords as POST
 * form fields. On status 1 the returned user id is stored, RESULT_OK is set and the screen closes.
 */
package www.woon.com.cn.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import www.woon.com.cn.BaseActivity;
import www.woon.com.cn.Const;
import www.woon.com.cn.Functions;
import www.woon.com.cn.R;

//注册设置密码
public class UserNewFirstPWDActivity extends BaseActivity {
	private EditText et_firstpwd;
	private EditText et_secondpwd;
	/**
	 * Created in onCreate; setPWD adds its request here, so the queue must exist before the button
	 * can be clicked.
	 */
	public RequestQueue mQueue = null;
	private Button btn_register;
	private String phoneNum;//手机号码
	private String sessionsign;//session密钥
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreateN(savedInstanceState);
		setContentView(R.layout.new_user_pwd);
		mQueue = Volley.newRequestQueue(this);
		initHeader(this, "用户注册");
		Functions.GT(this, View.class, R.id.header_menu).setVisibility(View.GONE);
		et_firstpwd=(EditText)findViewById(R.id.et_firstpwd);
		et_secondpwd=(EditText)findViewById(R.id.et_secondpwd);
		btn_register=(Button)findViewById(R.id.btn_register);
		Intent i = getIntent();
		// getExtras returns null when the intent carries no extras, so this screen has to be
		// started with both keys set, as the registration screen does.
		Bundle bundle=i.getExtras();
		phoneNum=bundle.getString("phoneNum");
		sessionsign=bundle.getString("sessionsign");
		inputPwd();
	}
	
	private void inputPwd() {
		btn_register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String firstpwd=	et_firstpwd.getText().toString().trim();
				String secondpwd= et_secondpwd.getText().toString().trim();
				// Length is counted in bytes of the platform default charset, not in characters,
				// so a multi-byte character counts more than once; for example "abc123" is 6 bytes
				// and passes.
				if (firstpwd.getBytes().length < 6 || firstpwd.getBytes().length > 16) {
					et_firstpwd.requestFocus();
					_showToast("密码长度应该为6-16位");
				}else if(!secondpwd.equals(firstpwd)){
					et_secondpwd.requestFocus();
					_showToast("两次密码不一致");
				}else{
					setPWD(phoneNum,sessionsign,firstpwd,secondpwd);
				}
			}
		});
	}
	
	//设置密码
	private void setPWD(String phoneNum,String sessionsign,final String pwd,final String repeatPwd) {
		_showProgressDialog();
		// Each value is URL-encoded before it replaces its placeholder, so characters such as & or
		// + stay inside their parameter.
		String url =Const.API_HOST + Const.API_USER_SETPWD.replace("%phoneNum",encodeParam(phoneNum))
				.replace("%sessionsign",encodeParam(sessionsign));
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						_dismissProgressDialog();
						// The body is decrypted before it is parsed as JSON, and status 1 means
						// success.
						Map<String, Object> aResponse = Functions.getMapFromJson(Functions.desDecrypt(response));
						if (aResponse.get("status").equals(1)) {
							_showToast("注册成功");
							// infor arrives as a JSON string, so it is parsed a second time to
							// read the new user's id.
							_setUserInfo("userid", Functions.getMapFromJson(aResponse.get("infor").toString()).get("id").toString());
							setResult(RESULT_OK);
							finish();
						} else {
							_showToast(aResponse.get("error").toString());
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						_dismissProgressDialog();
					}
				}) {
			// 密码放在请求体里, 不进地址
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				// Volley calls getParams when it builds the POST body; pwd and repeatPwd are final
				// so this anonymous class can capture them.
				params.put("pwd", pwd);
				params.put("repeatPwd", repeatPwd);
				return params;
			}
		};
		this.mQueue.add(stringRequest);
	}

	/**
	 * Encodes a value as UTF-8 form data; Java requires UTF-8 to be supported, so the rethrow
	 * should not run in practice.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
