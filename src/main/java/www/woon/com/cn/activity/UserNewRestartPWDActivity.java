/*
 * Sets a new password during recovery. It reuses the registration password layout and changes its
 * label to the new-password text. onCreate reads uid, sendType and sessionsign from the intent
 * extras, and the button handler applies the same byte-length and match checks as registration
 * before setPWD posts all five values through Req. On status 1 the reply's error field is shown as
 * the message and the screen closes; otherwise that text is shown and the user can try again.
 */
package www.woon.com.cn.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.Map;

import www.woon.com.cn.BaseActivity;
import www.woon.com.cn.Const;
import www.woon.com.cn.Functions;
import www.woon.com.cn.R;
import www.woon.com.cn.util.Req;

//修改密码
public class UserNewRestartPWDActivity extends BaseActivity {
	private EditText et_firstpwd;
	private EditText et_secondpwd;
	public RequestQueue mQueue = null;
	private Button btn_register;
	private String uid;//唯一标示
	private String sendType;//类型
	private String sessionsign;//session密钥
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreateN(savedInstanceState);
		setContentView(R.layout.new_user_pwd);
		mQueue = Volley.newRequestQueue(this);
		initHeader(this, "修改密码");
		Functions.GT(this, View.class, R.id.header_menu).setVisibility(View.GONE);
		TextView tv_pwd=(TextView) findViewById(R.id.tv_pwd);
		tv_pwd.setText("新密码");
		et_firstpwd=(EditText)findViewById(R.id.et_firstpwd);
		et_secondpwd=(EditText)findViewById(R.id.et_secondpwd);
		btn_register=(Button)findViewById(R.id.btn_register);
		Intent i = getIntent();
		// getExtras returns null when no extras were attached, so the launching screen must supply
		// uid, sendType and sessionsign.
		Bundle bundle=i.getExtras();
		uid=bundle.getString("uid");
		sendType=bundle.getString("sendType");
		sessionsign=bundle.getString("sessionsign");
		inputPwd();
	}
	
	private void inputPwd() {
		btn_register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String firstpwd=	et_firstpwd.getText().toString().trim();
				String secondpwd= et_secondpwd.getText().toString().trim();
				// Counts bytes of the platform default charset, not characters, so a 6-character
				// password of multi-byte characters can go over 16 and be refused.
				if (firstpwd.getBytes().length < 6 || firstpwd.getBytes().length > 16) {
					et_firstpwd.requestFocus();
					_showToast("密码长度应该为6-16位");
				}else if(!secondpwd.equals(firstpwd)){
					et_secondpwd.requestFocus();
					_showToast("两次密码不一致");
				}else{
					setPWD(uid,sendType,sessionsign,firstpwd,secondpwd);
				}
			}
		});
	}
	
	private void setPWD(String uid,String sendType,String sessionsign,String pwd,String repeatPwd) {
		_showProgressDialog();
		String url = Const.API_HOST + Const.API_USER_RESETPASSWORD;
		// All five values go into the Req data map instead of a URL template.
		Map<String, Object> data = Req.getParame();
		data.put("uid", uid);
		data.put("sendType", sendType);
		data.put("sessionsign", sessionsign);
		data.put("pwd", pwd);
		data.put("repeatPwd",repeatPwd);
		Request<?> request = new Req(url, data).success(new Req.success() {
			@Override
			public void resp(Map<String, Object> resp) {
				_dismissProgressDialog();
				if (resp.get("status").equals(1)) {
					_showToast(resp.get("error").toString());
					finish();
				} else {
					_showToast(resp.get("error").toString());
				}
			}
		}).setMethod(Request.Method.POST).done();
		// The request is set to POST and finished with done before it is queued here.
		this.mQueue.add(request);
	}
}
