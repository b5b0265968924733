/*
 * Lets the user set a new password as the last step of a password-reset flow. The email, code and
 * signcode come from the launching intent's extras. They are sent back unchanged together with the
 * new password. Input is checked locally before a form-encoded POST is sent. The reply is
 * decrypted, and a status of 1 closes the screen while anything else shows the server's error
 * code.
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import www.woon.com.cn.BaseActivity;
import www.woon.com.cn.Const;
import www.woon.com.cn.Functions;
import www.woon.com.cn.R;

public class UserUpdataPwdActivity extends BaseActivity {
    /**
     * Created in onCreate before the button listener is set, so it exists by the time a click can
     * send a request.
     */
    public RequestQueue mQueue = null;
    private Button btn;
    private EditText et1;
    private EditText et2;
    /**
     * These three values are read once in onCreate and only used to build the request body.
     */
    private String email;
    private String code;
    private String signcode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_user_reset);
        this.initHeader(this,"密码重置");
        // Hides the header menu for this screen.
        Functions.GT(this,View.class, R.id.header_menu).setVisibility(View.GONE);

        // getExtras() is used without a null check, so this screen must be started with extras.
        Bundle aBundle = this.getIntent().getExtras();
        code = aBundle.getString("code");
        email = aBundle.getString("email");
        signcode = aBundle.getString("signcode");

        mQueue = Volley.newRequestQueue(this);
        et1 = (EditText) this.findViewById(R.id.editText1);
        et2 = (EditText) this.findViewById(R.id.editText2);
        btn = (Button) this.findViewById(R.id.dochange);
        btn.setOnClickListener(new onFindClickListener());
    }

    // 表单字段编码,避免值中的 & = + 等字符破坏请求参数
    private String encode(String value) {
        try {
            // String.valueOf turns null into the text "null", which is then sent.
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // This fallback sends the raw value unencoded. UTF-8 is a charset every Java platform
            // must support, so the encode call does not throw for it.
            return String.valueOf(value);
        }
    }


    /**
     * Checks run in a fixed order, length first and then equality. Example: "abc12" (5 chars) only
     * shows the length toast. "abc123" against "abc124" shows the mismatch toast. Two equal
     * entries of 6 or more characters send the request.
     */
    private class onFindClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            String pwd1 = et1.getText().toString();
            String pwd2 = et2.getText().toString();

            if (pwd1.length() < 6) {
                _showToast("长度不容许低于6位");
            } else if (!pwd1.equals(pwd2)) {
                _showToast("二次密码不一致");
            } else {

                // The dialog is dismissed in both the success and the error callback, so each
                // outcome closes it.
                _showProgressDialog();
                String url = Const.API_HOST + Const.API_USER_PWD_FIND_RESEAT;
                StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                _dismissProgressDialog();
                                Map<String, Object> aResponse = Functions.getMapFromJson(Functions.desDecrypt(response));

                                // equals(1) compares against a boxed Integer, so the check passes
                                // only when the parsed status is an Integer 1.
                                if(aResponse.get("status").equals(1)){
                                    finish();
                                }else{
                                    _showToast("操作失败,错误码:"+aResponse.get("error").toString());
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        _dismissProgressDialog();
                        _showToast("网络错误,错误信息:"+error.getMessage());
                    }
                }) {
                    @Override
                    public byte[] getBody() throws AuthFailureError {
                        return (
                            "email=" + encode(email)
                                + "&code=" + encode(code)
                                + "&signcode=" + encode(signcode)
                                + "&password=" + encode(et1.getText().toString())
                        ).getBytes();
                    }

                };
                mQueue.add(stringRequest);
            }
        }
    }

}
