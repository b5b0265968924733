/*
 * Sends free-text user feedback: the button reads the text field, rejects it when empty, and
 * otherwise posts it form-encoded to the feedback endpoint, closing the screen when the decoded
 * reply reports status 1.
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

public class UserFeedbackActivity extends BaseActivity {
	public RequestQueue mQueue = null;

	private EditText et1;
	/**
	 * Written on each click and read later by getParams when Volley builds the body, so it carries
	 * the text from the latest click.
	 */
	private String content;
	private Button btn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_user_feedback);
		initHeader(this, "用户反馈");
		mQueue = Volley.newRequestQueue(this);
		et1 = (EditText) findViewById(R.id.editText1);
		btn = (Button) findViewById(R.id.button1);
		btn.setOnClickListener(new onFeedbackClickListener());
	}

	private class onFeedbackClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			content = et1.getText().toString();
			// A zero byte length means the field is empty; whitespace alone still counts as
			// content.
			if (content.getBytes().length < 1) {
				et1.requestFocus();
				_showToast("请说点什么吧");
			} else {
				String url = Const.API_HOST + Const.API_USER_FEEDBACK;
				StringRequest stringRequest = new StringRequest(
						Request.Method.POST, url,
						new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								_dismissProgressDialog();
								Map<String, Object> aResponse = Functions.getMapFromJson(Functions.desDecrypt(response));
								// equals(1) compares with an Integer, so success needs the parsed
								// status to be the number 1.
								if (aResponse.get("status").equals(1)) {
									_showToast("反馈成功");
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
								// Network failures show the VolleyError message instead of a
								// server error code.
								_showToast("网络错误,错误信息:" + arg0.getMessage());
							}
						}) {
					@Override
					protected Map<String, String> getParams() {
						Map<String, String> map = new HashMap<String, String>();
						map.put("content", content);
						return map;
					}

					@Override
					public Map<String, String> getHeaders()
							throws AuthFailureError {
						Map<String, String> params = new HashMap<String, String>();
						params.put("Content-Type",
								"application/x-www-form-urlencoded");
						return params;
					}
				};
				mQueue.add(stringRequest);
			}
		}
	}
}
