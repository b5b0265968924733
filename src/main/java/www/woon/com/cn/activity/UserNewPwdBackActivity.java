/*
 * Starts password recovery: the user enters an account name, it is posted to the server, and on
 * success the account's mobile, email and uid are passed to the validation screen. initView
 * connects the button, which rejects only an empty entry before it calls finduserexits. That
 * method adds userCount to the parameters from Req.getParame and queues the request built by Req.
 * This screen finishes once the next screen starts, so going back skips it.
 */
package www.woon.com.cn.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.Map;

import www.woon.com.cn.BaseActivity;
import www.woon.com.cn.Const;
import www.woon.com.cn.Functions;
import www.woon.com.cn.R;
import www.woon.com.cn.util.Req;

//找回密码
public class UserNewPwdBackActivity extends BaseActivity {
	private EditText et_usercount;
	private Button btn_next;
	private RequestQueue mQueue = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreateN(savedInstanceState);
		setContentView(R.layout.new_user_pwdback);
		mQueue = Volley.newRequestQueue(this);
		initHeader(this, "找回密码");
		Functions.GT(this, View.class, R.id.header_menu).setVisibility(View.GONE);
		initView();
	}

	private void initView() {
		et_usercount = (EditText) findViewById(R.id.et_usercount);
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String userCount = et_usercount.getText().toString().trim();
				// The text is trimmed first, so input made only of spaces also counts as empty.
				if (TextUtils.isEmpty(userCount)) {
					_showToast("请输入用户名");
				} else {
					finduserexits(userCount);
				}
			}
		});
	}

	// 校验用户是否存在
	private void finduserexits(String userCount) {
		_showProgressDialog();
		String url = Const.API_HOST + Const.API_USER_USEREXITS;
		Map<String, Object> data = Req.getParame();
		data.put("userCount", userCount);
		Request<?> request = new Req(url, data).success(new Req.success() {
			@Override
			public void resp(Map<String, Object> resp) {
				_dismissProgressDialog();
				if (resp.get("status").equals(1)) {
					// Here infor is cast straight to a Map, while the Volley-based screens parse
					// infor from a string.
					Map<String, Object> aMap = (Map) resp.get("infor");
					// mobile, email and uid must all be present in infor, because toString on a
					// missing key throws NullPointerException.
					String mobile = aMap.get("mobile").toString();
					String email = aMap.get("email").toString();
					String uid = aMap.get("uid").toString();
					Intent i = new Intent(UserNewPwdBackActivity.this, UserNewValidateActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("mobile", mobile);
					bundle.putString("email", email);
					bundle.putString("uid", uid);
					i.putExtras(bundle);
					startActivity(i);
					// Removes this screen from the back stack after the validation screen has been
					// launched.
					finish();
				} else {
					_showToast(resp.get("error").toString());
				}
			}
		}).setMethod(Request.Method.POST).done();
		this.mQueue.add(request);
	}
}
