/*
 * Signs the user in with an account and password, adding an image captcha after three failed
 * tries. The button handler trims and checks the fields, then calls doLogin1 while count is under
 * 3 and doLogin2 afterwards. doLogin2 sends the captcha text with the PHPSESSID that was also used
 * to fetch the captcha image. Each success stores userid and runs mergeCartInfo, which uploads the
 * local offline cart and then finishes with RESULT_OK.
 */
package www.woon.com.cn.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import www.woon.com.cn.BaseActivity;
import www.woon.com.cn.Const;
import www.woon.com.cn.Functions;
import www.woon.com.cn.R;
import www.woon.com.cn.util.ImageCacheManager;
import www.woon.com.cn.util.Req;

public class UserLoginActivity extends BaseActivity {
	private EditText et1;
	private EditText et2;
	private TextView tv3;
	private TextView tv4;
	private Button btn;

	/**
	 * Each request method replaces this with a new queue. mergeCartInfo reuses whichever queue the
	 * preceding doLogin1 or doLogin2 call created, so it must only run from their success
	 * callbacks.
	 */
	public RequestQueue mQueue = null;
	
	private EditText et_logincode;
	private ImageView iv_logincode;
	private LinearLayout lin_code;
	//用户输错标识
	private int count = 0;
	//获取PHPSESSID
	private String PHPSESSID;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreateN(savedInstanceState);
		setContentView(R.layout.ac_user_login);
		initHeader(UserLoginActivity.this, "用户登录");
		Functions.GT(UserLoginActivity.this, View.class, R.id.header_menu).setVisibility(View.GONE);
		// A UUID with its dashes removed gives 32 hex characters, made once per activity instance.
		// The same value goes into the captcha image URL and the doLogin2 URL.
		PHPSESSID = UUID.randomUUID().toString().replace("-", "");
		
		et1  = (EditText) findViewById(R.id.editText1);
		et2  = (EditText) findViewById(R.id.editText2);
		tv3  = (TextView) findViewById(R.id.textView3);
		tv4  = (TextView) findViewById(R.id.textView4);
		btn  = (Button) findViewById(R.id.button1);
		et_logincode  = (EditText) findViewById(R.id.et_logincode);
		iv_logincode  = (ImageView) findViewById(R.id.iv_logincode);
		
		tv3.setOnClickListener(new onToRegClickListener());
		tv4.setOnClickListener(new onToFindClickListener());
		btn.setOnClickListener(new onClickListener());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Registration is started with request code 1. If it returns OK, login also ends, passing
		// RESULT_OK on to its own caller.
		if (resultCode == RESULT_OK && requestCode == 1) {
			setResult(RESULT_OK);
			finish();
		}
	}
	//验证码
	private void showCode(){
		// Shows the captcha row and loads its image. Tapping the image clears it and fetches again
		// with the same PHPSESSID.
		lin_code = (LinearLayout) findViewById(R.id.lin_code);
		lin_code.setVisibility(View.VISIBLE);
		et_logincode  = (EditText) findViewById(R.id.et_logincode);
		iv_logincode  = (ImageView) findViewById(R.id.iv_logincode);
		
		getImg(PHPSESSID,iv_logincode);
		iv_logincode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				iv_logincode.setImageDrawable(null);
				getImg(PHPSESSID,iv_logincode);
			}
		});
	}
	
	//获取图片
	private void getImg(String PHPSESSID,final ImageView iv){
		mQueue = Volley.newRequestQueue(this);
		// 随机参数避免缓存
		final String url = Const.API_HOST + Const.API_USER_VALIDATEIMG.replace("%PHPSESSID", Uri.encode(PHPSESSID)) + "?math=" + Math.random();
		StringRequest stringRequest = new StringRequest(Request.Method.GET,url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						/* 加载图片,参数：Imageview控件、缺省图、加载失败图 */
						ImageLoader.ImageListener listener = ImageLoader.getImageListener(iv, R.color.ivory, R.color.ivory);
						/* 加载图片，参数：地址、ImageListener对象 */
						ImageCacheManager.LoadImg(url, listener);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						_showToast("网络错误,错误信息:" + error.getMessage());
					}
				});
		// 将请求添加到请求队列中
				mQueue.add(stringRequest);
	}
	
	//正常登录请求
	private void doLogin1(String userCount, final String pwd) {
		_showProgressDialog();
		mQueue = Volley.newRequestQueue(this);
		// The account is URL-encoded into the %userCount placeholder.
		final String url = Const.API_HOST + Const.API_USER_DOLOGIN1.replace("%userCount", Uri.encode(userCount));
		
		StringRequest stringRequest = new StringRequest(Request.Method.POST,url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						_dismissProgressDialog();
						Map<String, Object> aResponse = Functions.getMapFromJson(Functions.desDecrypt(response));
						// Success needs the parsed status to equal Integer 1, so a string "1" or
						// another number type takes the failure branch.
						if (aResponse.get("status").equals(1)) {
							Map<String, Object> aMap = Functions.getMapFromJson(aResponse.get("infor").toString());
							_showToast(aResponse.get("error").toString());
							_setUserInfo("userid", aMap.get("id").toString());
							_showToast("登录成功");
							mergeCartInfo();
						} else {
							_showToast(aResponse.get("error").toString());
							//用户登录输错需要验证识别码
							count += 1;
							if (count >= 3){
								showCode();
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						_dismissProgressDialog();
						_showToast("网络错误,错误信息:" + error.getMessage());
					}
				}) {
			// 密码放在请求体里, 不进地址
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("Pwd", pwd);
				return params;
			}
		};
		// 将请求添加到请求队列中
		mQueue.add(stringRequest);
	}

	//校验验证码提交请求
	private void doLogin2(String userCount, final String pwd ,String verifyCode ,String PHPSESSID) {
		_showProgressDialog();
		mQueue = Volley.newRequestQueue(this);
		// Fills three placeholders, each URL-encoded: account, typed captcha and the session id
		// shared with the captcha image.
		final String url = Const.API_HOST + Const.API_USER_DOLOGIN2.replace("%userCount", Uri.encode(userCount)).replace("%verifyCode", Uri.encode(verifyCode)).replace("%PHPSESSID", Uri.encode(PHPSESSID));
		
		StringRequest stringRequest = new StringRequest(Request.Method.POST,url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						_dismissProgressDialog();
						Map<String, Object> aResponse = Functions.getMapFromJson(Functions.desDecrypt(response));
						if (aResponse.get("status").equals(1)) {
							Map<String, Object> aMap = Functions.getMapFromJson(
									aResponse.get("infor").toString());
							_setUserInfo("userid", aMap.get("id").toString());
							_showToast("登录成功");
							mergeCartInfo();
						} else {
							// A failure here leaves count unchanged, so later presses keep using
							// doLogin2.
							_showToast(aResponse.get("error").toString());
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
				params.put("Pwd", pwd);
				return params;
			}
		};
		// 将请求添加到请求队列中
		mQueue.add(stringRequest);
	}
	

	private void mergeCartInfo() {
		// Reads every row of the local cart table (pid, num, specId). An empty table sends an
		// empty list.
		final List<Map<String, Object>> dataList = db.queryForList(false,
				"tmp_shopping_cart", new String[] { "pid", "num", "specId" },
				null, null, null, null, null, null);
		// 登录合并本地离线购物车到在线会员购物车
		Request<?> request = new Req(Const.API_MERGE_CART).setMethod(
				Request.Method.POST).setType(1)
				.success(new Req.success() {
					@Override
					public void resp(Map<String, Object> resp) {
						// Converting with String.valueOf lets a numeric or string 1 both count as
						// success; only then is the local cart cleared.
						if ("1".equals(String.valueOf(resp.get("status")))) {
							clearCartInfo();
						}
						// Finishes with RESULT_OK whether or not the merge succeeded, since login
						// itself already succeeded.
						setResult(RESULT_OK);
						finish();
					}
				}).error(new Req.error() {
					@Override
					public void err(Map<String, Object> msg) {
						setResult(RESULT_OK);
						finish();
					}
				}).setData(new Req.data() {
					@Override
					public void parame(Map<String, Object> da) {
						// Renames the key in each row before sending, for example {pid, num,
						// specId:5} becomes {pid, num, spec:5}.
						for (Map<String, Object> dataMap : dataList) {
							dataMap.put("spec", dataMap.get("specId"));
							dataMap.remove("specId");
						}
						da.put("userid", _getUserInfo("userid"));
						da.put("list", dataList);
					}
				}).done();
		mQueue.add(request);
	}

	private void clearCartInfo() {
		// Removes every row of the local cart table once the server has merged it.
		db.delete(" delete from tmp_shopping_cart ");
	}

	//登录按钮点击事件
	private class onClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			String userCount = et1.getText().toString().trim();// 获取用户输入的账号
			String pwd = et2.getText().toString().trim();//获取用户输入的密码

			// 判定账号和密码是否为空
			if (TextUtils.isEmpty(userCount)) {
				UserLoginActivity.this._showToast("请输入用户名");
			} else if (TextUtils.isEmpty(pwd)) {
				UserLoginActivity.this._showToast("请输入密码");
			} else {
				// Below three failures, the plain login is used. After that the captcha text must
				// be included.
				if (count < 3) {
					doLogin1(userCount, pwd);
				}else{
					String verifyCode=et_logincode.getText().toString().trim();
					
					doLogin2(userCount, pwd, verifyCode, PHPSESSID);
					
				}
			}
		}

	}
	
	/**
	 * 监听登录控件，检查输入验证
	 */
	private class onLoginClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			final String username = et1.getText().toString();
			final String password = et2.getText().toString();
			if (username.getBytes().length >= 6 && username.getBytes().length <= 18) {
				if (password.getBytes().length >= 6 && password.getBytes().length <= 16) {
					_showProgressDialog();
					mQueue = Volley.newRequestQueue(UserLoginActivity.this);
					String url = Const.API_HOST + Const.API_USER_LOGIN;
					
					StringRequest stringRequest = new StringRequest(Request.Method.POST,
							url, new Response.Listener<String>() {
								@Override
								public void onResponse(String response) {
									_dismissProgressDialog();
									Map<String, Object> aResponse = Functions.getMapFromJson(Functions.desDecrypt(response));
									if (aResponse.get("status").equals(1)) {
										Map<String, Object> aMap = Functions.getMapFromJson(
												aResponse.get("infor").toString());
										_setUserInfo("userid", aMap.get("id").toString());
										_setUserInfo("username", aMap.get("username").toString());
										_setUserInfo("ispay", aMap.get("ispay").toString());
										// Stores the login moment as epoch milliseconds in string
										// form.
										_setUserInfo("logintime", System.currentTimeMillis() + "");
										_showToast("登录成功");
										Intent i = new Intent();
										setResult(RESULT_OK, i);
										finish();
									} else {
										_showToast("账号或密码错误");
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
						protected Map<String, String> getParams()
								throws AuthFailureError {
							Map<String, String> params = new HashMap<String, String>();
							params.put("username", username);
							params.put("password", password);
							return params;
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

				} else {
					et2.requestFocus();
					_showToast("密码长度6-16位");
				}
			} else {
				et1.requestFocus();
				_showToast("用户名长度6-18位");
			}
		}

	}

	private class onToRegClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent i = new Intent(UserLoginActivity.this,
					UserNewRegisterActivity.class);
			startActivityForResult(i, 1);
		}
	}
	private class onToFindClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent i = new Intent(UserLoginActivity.this,
					UserNewPwdBackActivity.class);
			startActivity(i);
		}
	}

}
