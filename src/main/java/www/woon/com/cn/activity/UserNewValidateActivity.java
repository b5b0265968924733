/*
 * Lets a user pick mobile or email for an identity check, request a code over that channel, and
 * submit the code to move on to UserNewRestartPWDActivity. onCreate reads mobile, email and uid
 * from the intent extras and fills map, which initView uses to show the available choices and wire
 * both buttons. The send button sets sendType and calls sendCode, whose successful response stores
 * sign. The next button passes uid, sendType, the typed code and that sign to checkValidatecode,
 * so a code must be sent successfully before the check can carry a sign.
 */
package www.woon.com.cn.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import www.woon.com.cn.BaseActivity;
import www.woon.com.cn.Const;
import www.woon.com.cn.Functions;
import www.woon.com.cn.R;
import www.woon.com.cn.util.Req;

public class UserNewValidateActivity extends BaseActivity {

	private TimeCount time;	
	private Button btn_sendcode,btn_next;
	private RadioButton rdobtn_mobile,rdobtn_email;
	private RadioGroup rgp_chooses;
	private TextView tv_showmobile,tv_showemail;
	private EditText et_code;
	/**
	 * sendType and sign stay null until the send button is pressed and the send response succeeds;
	 * both are read later by the next button.
	 */
	private String mobile,email,uid,sendType,sign;
	public RequestQueue mQueue = null;
	private Map<String, Object> map;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreateN(savedInstanceState);
		setContentView(R.layout.new_user_validate);
		mQueue = Volley.newRequestQueue(this);

		initHeader(this, "身份验证");
		Functions.GT(this, View.class, R.id.header_menu).setVisibility(View.GONE);

		// Runs 60 seconds in 1-second ticks: the send button stays disabled and shows the
		// countdown, e.g. 59秒后重新发送, until onFinish restores it.
		time = new TimeCount(60000, 1000);

		et_code = (EditText) findViewById(R.id.et_code);

		btn_sendcode = (Button)findViewById(R.id.btn_sendcode);
		btn_next = (Button)findViewById(R.id.btn_next);

		rgp_chooses = (RadioGroup)findViewById(R.id.rgp_chooses);

		Bundle bundle = getIntent().getExtras();
		mobile = bundle.getString("mobile");
		email = bundle.getString("email");
		uid = bundle.getString("uid");

		map=new HashMap<String, Object>();
		// An entry is skipped only when the extra is the literal text "null"; initView shows a
		// channel only for keys present here.
		if(!"null".equals(mobile)){
			map.put("mobile", mobile);
		}
		if(!"null".equals(email)){
			map.put("email", email);
		}

		// 初始化视图
		initView(map);
	}
	/**
	 * 根据传入的手机号、邮箱显示可选的验证方式
	 * @param map
	 */
	private void initView(Map<String, Object> map) {
		rdobtn_mobile = (RadioButton)findViewById(R.id.rdobtn_mobile);
		rdobtn_email = (RadioButton)findViewById(R.id.rdobtn_email);

		tv_showmobile = (TextView)findViewById(R.id.tv_showmobile);
		tv_showemail = (TextView)findViewById(R.id.tv_showemail);		

		if(map.containsKey("mobile")){
			rdobtn_mobile.setVisibility(View.VISIBLE);
			tv_showmobile.setVisibility(View.VISIBLE);
			tv_showmobile.setText(map.get("mobile").toString());
		}
		if(map.containsKey("email")){
			rdobtn_email.setVisibility(View.VISIBLE);
			tv_showemail.setVisibility(View.VISIBLE);
			tv_showemail.setText(map.get("email").toString());
			// With only an email, that choice is preselected; when a mobile is present this code
			// checks no button.
			if(!map.containsKey("mobile")){
				rdobtn_email.setChecked(true);
			}
		}

		btn_sendcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If no button is checked, neither case matches and sendType keeps its previous
				// value.
				switch (rgp_chooses.getCheckedRadioButtonId()) {
				case R.id.rdobtn_mobile:
					sendType="mobile";
					break;
				case R.id.rdobtn_email:
					sendType="email";
					break;
				}
				sendCode(uid,sendType);
				// The countdown starts as soon as the request is queued, whatever the server later
				// answers.
				time.start();
			}
		});

		btn_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String getcode = et_code.getText().toString().trim();
				if(TextUtils.isEmpty(getcode)){
					_showToast("请输入验证码");
				}else{
					checkValidatecode(uid,sendType,getcode,sign);
				}
			}
		});
	}


	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			btn_sendcode.setText("发送验证码");
			btn_sendcode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished){// 计时过程显示
			// Clickability is cleared on every tick, so taps during the countdown do nothing until
			// onFinish.
			btn_sendcode.setClickable(false);
			btn_sendcode.setText(millisUntilFinished / 1000 + "秒后重新发送");
		}
	}
	/**
	 * 发送验证码
	 */
	private void sendCode(final String uid,final String sendType) {
		_showProgressDialog();
		String url = Const.API_HOST+Const.API_USER_SENDCODE;
		Map<String, Object> data = Req.getParame();
		data.put("uid",uid);
		data.put("sendType",sendType);
		Request request = new Req(url, data)
		.success(new Req.success() {
			@Override
			public void resp(Map<String, Object> resp) {
				_dismissProgressDialog();
				// status must equal the Integer 1; any other value, including the text "1", shows
				// the server's error text instead.
				if (resp.get("status").equals(1)) {
					@SuppressWarnings("unchecked")
					Map<String,Object> aMap = (Map<String, Object>)resp.get("infor");
					// sign is kept in the field for checkValidatecode; String.valueOf turns a
					// missing sign into the text "null".
					sign=String.valueOf(aMap.get("sign"));
				} else {
					_showToast(resp.get("error").toString());
				}
			}
		}).setMethod(Request.Method.GET).done();
		mQueue.add(request);
	}

	/**
	 * 验证邮箱或者手机验证码
	 */
	private void checkValidatecode(final String uid,final String sendType,String code,String sign){
		_showProgressDialog();
		String url = Const.API_HOST+Const.API_USER_CHECKVALIDATECODE;
		Map<String, Object> data = Req.getParame();
		data.put("uid",uid);
		data.put("sendType",sendType);
		data.put("code",code);
		data.put("sign", sign);

		Request request = new Req(url, data).success(new Req.success() {

			@Override
			public void resp(Map<String, Object> resp) {
				_dismissProgressDialog();
				if (resp.get("status").equals(1)) {

					@SuppressWarnings("unchecked")
					Map<String,Object> aMap = (Map<String, Object>)resp.get("infor");
					// On success the uid, sendType and returned sessionsign are handed to the
					// password-reset screen, and finish() removes this screen from the back stack.
					String sessionsign = aMap.get("sessionsign").toString();
					Intent i =new Intent(UserNewValidateActivity.this,UserNewRestartPWDActivity.class);
					Bundle bundle=new Bundle();
					bundle.putString("uid",uid);
					bundle.putString("sendType",sendType);
					bundle.putString("sessionsign",sessionsign);
					i.putExtras(bundle);
					startActivity(i);
					finish();
				} else {
					_showToast(resp.get("error").toString());
				}
			}
		}).setMethod(Request.Method.GET).done();
		mQueue.add(request);
	}

}
