/*
 * Runs the first step of registration: it sends an SMS code to a phone number, checks the code,
 * and then opens the password screen. A click on the send link validates the number, requests a
 * code and starts a 60-second countdown, and a successful reply stores the returned sign. The
 * check button needs that sign before it calls checkSmscode. A successful check passes phoneNum
 * and sessionsign to UserNewFirstPWDActivity with request code 1, and when that screen returns
 * RESULT_OK this one passes the result on and closes.
 */
package www.woon.com.cn.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import www.woon.com.cn.BaseActivity;
import www.woon.com.cn.Const;
import www.woon.com.cn.Functions;
import www.woon.com.cn.R;
import www.woon.com.cn.util.ValidateDataUtil;

public class UserNewRegisterActivity extends BaseActivity {
	private EditText et_phonenumber;
	private EditText et_phonecode;
	public RequestQueue mQueue = null;
	private TextView tv_getcode;// 获取验证码
	/**
	 * Created once in onCreate; it runs for 60000 ms and ticks every 1000 ms.
	 */
	private TimeCount time;//定时器
	private Button btn_re; //注册
	/**
	 * Set only by a successful sendCode reply and null until then, which the register button
	 * checks.
	 */
	private String sign;
	/**
	 * Read by the send handler and reused by checkSmscode, so the code is checked against the
	 * number it was sent to even if the field is edited later.
	 */
	private String number;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreateN(savedInstanceState);
		setContentView(R.layout.new_user_register);
		mQueue = Volley.newRequestQueue(this);
		initHeader(this, "用户注册");
		time = new TimeCount(60000, 1000);
		Functions.GT(this, View.class, R.id.header_menu).setVisibility(View.GONE);
		et_phonenumber = (EditText) findViewById(R.id.et_phonenumber);
		getCode();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode is not checked, so any RESULT_OK, such as the one the password screen sets
		// after a successful registration, closes this screen with the same result.
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	private void getCode() {
		tv_getcode = (TextView) findViewById(R.id.tv_getcode);
		et_phonecode = (EditText) findViewById(R.id.et_phonecode);
		// 发送验证码
		tv_getcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				number = et_phonenumber.getText().toString().trim();
				if (TextUtils.isEmpty(number)) {
					_showToast("请输入手机号");
				} else if (!ValidateDataUtil.isMobile(number)) {
					_showToast("请输入正确的手机号");
				}else{
					// The countdown starts when the request is queued, not when the reply arrives,
					// so the link stays disabled for 60 seconds either way.
					sendCode(number);
					time.start();
				}
			}
		});

		// 校验验证码
		btn_re = (Button) findViewById(R.id.btn_re);
		btn_re.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String etcode=et_phonecode.getText().toString().trim();
				// Checking is allowed only after a send reply has supplied sign.
				if(sign==null){
					_showToast("请重新获取验证码");
				}else{
					checkSmscode(number,etcode,sign);
				}
			}
		});
	}

	// 发送验证码
	private void sendCode(String number) {
		_showProgressDialog();
		// The request is a GET, so the encoded number travels in the URL itself.
		String url = Const.API_HOST + Const.API_USER_SENDSMSCODE.replace("%phoneNum", encodeParam(number));
		StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				_dismissProgressDialog();
				Map<String, Object> aResponse = Functions.getMapFromJson(Functions.desDecrypt(response));
				if (aResponse.get("status").equals(1)) {
					Map<String, Object> map = Functions.getMapFromJson(aResponse.get("infor").toString());
					 // String.valueOf turns a missing sign into the text "null" rather than a null
					 // reference, so the check button's null test passes.
					 sign=String.valueOf(map.get("sign"));
				} else {
					_showToast(aResponse.get("error").toString());
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				_dismissProgressDialog();
			}
		});
		this.mQueue.add(stringRequest);
	}
	
	//校验验证码
	private void checkSmscode(String number,String smscode,String sign) {
		_showProgressDialog();
		// All three values are URL-encoded before they fill their placeholders.
		String url = Const.API_HOST + Const.API_USER_CHECKSMSCODE.replace("%phoneNum", encodeParam(number))
				.replace("%smscode",encodeParam(smscode)).replace("%sign", encodeParam(sign));
		StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				_dismissProgressDialog();
				Map<String, Object> aResponse = Functions.getMapFromJson(Functions.desDecrypt(response));
				if (aResponse.get("status").equals(1)) {
					Map<String, Object> infor = Functions.getMapFromJson(aResponse.get("infor").toString());
					String phoneNum = infor.get("phoneNum").toString();
					String sessionsign = infor.get("sessionsign").toString();
					Intent i = new Intent(UserNewRegisterActivity.this, UserNewFirstPWDActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("phoneNum", phoneNum);
					bundle.putString("sessionsign", sessionsign);
					i.putExtras(bundle);
					// Started for a result with request code 1 so that onActivityResult can close
					// this screen once registration is done.
					startActivityForResult(i, 1);
				} else {
					_showToast(aResponse.get("error").toString());
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				_dismissProgressDialog();
			}
		});
		this.mQueue.add(stringRequest);
	}

	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Inner class, so it can reach tv_getcode, which getCode assigns before the countdown can
	 * start.
	 */
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			tv_getcode.setClickable(false);
			// Shows whole seconds remaining, cut down rather than rounded: with 59999 ms left it
			// shows 59.
			tv_getcode.setText(millisUntilFinished / 1000 + "秒后可重新发送");
		}

		@Override
		public void onFinish() {
			 tv_getcode.setText("发送手机验证码");
			 // Makes the link clickable again so another code can be requested.
			 tv_getcode.setClickable(true);
		}
	}
}
