/*
 * Runs the first half of password recovery by email, in two steps that must happen in order. The
 * send button validates the address, throttles repeat sends to one per 60 seconds and posts the
 * email; a successful reply stores the signcode from its nested infor object. The next button
 * requires that signcode and a typed code, posts all three values, and on success opens
 * UserUpdataPwdActivity with email, code and signcode as extras, then finishes. The fields email,
 * signcode and time carry this state between the two clicks.
 */
package www.woon.com.cn.activity;

import android.content.Intent;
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

import java.util.Map;

import www.woon.com.cn.BaseActivity;
import www.woon.com.cn.Const;
import www.woon.com.cn.Functions;
import www.woon.com.cn.R;

public class UserFindPwdActivity extends BaseActivity {
	public RequestQueue mQueue = null;

	private EditText et1, code;
	private String email;
	private Button btn;
	/**
	 * Time of the last send in milliseconds; it starts at 0, so the first click always passes the
	 * throttle.
	 */
	private long time;

	private String signcode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreateN(savedInstanceState);
		setContentView(R.layout.ac_user_find);
		initHeader(this, "找回密码");
		Functions.GT(this, View.class, R.id.header_menu).setVisibility(View.GONE);
		mQueue = Volley.newRequestQueue(this);
		et1 = (EditText) findViewById(R.id.editText1);
		code = Functions.GT(this, EditText.class, R.id.code);
		btn = (Button) findViewById(R.id.button1);
		btn.setOnClickListener(new onFindClickListener());
		View next = Functions.GT(this, View.class, R.id.next);
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				checkCode();
			}
		});
	}

	private void checkCode() {
		// A null signcode means no send has succeeded yet, or the last email entered was invalid.
		if (signcode == null) {
			_showToast("请先发送验证码");
		} else if ("".equals(code.getText().toString())) {
			_showToast("请输入验证码");
		} else {
			_showProgressDialog();
			String url = Const.API_HOST + Const.API_USER_PWD_FIND_CHECK;
			StringRequest stringRequest = new StringRequest(
					Request.Method.POST, url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							_dismissProgressDialog();
							Map<String, Object> aResponse = Functions.getMapFromJson(Functions.desDecrypt(response));
							if (aResponse.get("status").equals(1)) {
								Intent intent = new Intent(UserFindPwdActivity.this, UserUpdataPwdActivity.class);
								intent.putExtra("email", email);
								// The code is read from the field again here, at response time,
								// not when next was clicked.
								intent.putExtra("code", code.getText().toString());
								intent.putExtra("signcode", signcode);
								startActivity(intent);
								finish();
							} else {
								_showToast("操作失败,错误码:"
										+ aResponse.get("error").toString());
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError arg0) {
							_dismissProgressDialog();
							_showToast("网络错误,错误信息:" + arg0.getMessage());
						}
					}) {
				@Override
				public byte[] getBody() throws AuthFailureError {
					StringBuffer sb = new StringBuffer();
					sb.append("email=" + email);
					sb.append("&code=" + code.getText().toString());
					sb.append("&signcode=" + signcode);
					return sb.toString().getBytes();
				}
			};
			mQueue.add(stringRequest);
		}
	}

	private class onFindClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			email = et1.getText().toString();
			// Checked before the email is validated; e.g. a click 30000 ms after a send gives
			// 30000 < 60000 and is refused.
			if (System.currentTimeMillis() - time < 60000) {
				_showToast("不容许重复发送，请稍后再试");
				return;
			}
			// 验证邮箱
			if (!email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) {
				et1.requestFocus();
				_showToast("邮箱有误");
				// Clearing signcode forces a fresh send before next can be used.
				signcode = null;
			} else {
				// The timestamp is taken before the request, so the 60-second wait applies even if
				// the send then fails.
				time = System.currentTimeMillis();
				_showProgressDialog();
				String url = Const.API_HOST + Const.API_USER_PWD_FIND_EMAIL;
				StringRequest stringRequest = new StringRequest(
						Request.Method.POST, url,
						new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								_dismissProgressDialog();
								Map<String, Object> aResponse = Functions.getMapFromJson(Functions.desDecrypt(response));
								if (aResponse.get("status").equals(1)) {
									// infor holds a nested JSON string that is parsed again to
									// reach signcode.
									Map<String, Object> info = Functions.getMapFromJson(aResponse.get("infor").toString());
									_showToast("找回密码邮件已发送");
									signcode = String.valueOf(info.get("signcode"));
								} else {
									_showToast("操作失败,错误码:"
											+ aResponse.get("error").toString());
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError arg0) {
								_dismissProgressDialog();
								_showToast("网络错误,错误信息:" + arg0.getMessage());
							}
						}) {
					@Override
					public byte[] getBody() throws AuthFailureError {
						StringBuffer sb = new StringBuffer();
						sb.append("email=" + email);
						return sb.toString().getBytes();
					}
				};
				mQueue.add(stringRequest);
			}
		}
	}
}
