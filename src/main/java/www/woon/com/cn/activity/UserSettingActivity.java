/*
 * Shows the settings screen and checks for app updates as soon as it opens. It sends one request
 * for the latest version and decrypts the response. It compares the installed version code with
 * the server's and updates the status text to match. Only when a newer version exists does tapping
 * the first row open the download link. Logout clears the stored user id and returns RESULT_OK to
 * the caller, and the feedback row opens the feedback screen.
 */
package www.woon.com.cn.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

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

/**
 * 设置界面
 * */
public class UserSettingActivity extends BaseActivity {

    /**
     * Created in onCreate and used only for the single version-check request.
     */
    private RequestQueue mQueue;
    private TextView tv;
    private FrameLayout fl1;
    private FrameLayout fl2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_user_setting);
        this.initHeader(this,"设置");
        mQueue = Volley.newRequestQueue(this);

        // Status text for the version check; its text and color are set by the response or error
        // callbacks.
        tv = (TextView) this.findViewById(R.id._update);
        fl1 = (FrameLayout) this.findViewById(R.id.frameLayout1);
        fl2 = (FrameLayout) this.findViewById(R.id.frameLayout2);

        Functions.GT(this, Button.class, R.id.button1).setOnClickListener(new onLogoutClickListener());
        fl2.setOnClickListener(new onFeedbackClickListener());

        // StringRequest built with only a URL and listeners sends a GET.
        String url = Const.API_HOST + Const.API_VERSION_CHECK;
        StringRequest stringRequest = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The body is decrypted before parsing, and its "infor" value is itself a
                        // JSON string, so it is parsed a second time.
                        Map<String, Object> aResponse = Functions.getMapFromJson(Functions.desDecrypt(response));
                        Map<String, Object> aInfor = Functions.getMapFromJson(aResponse.get("infor").toString());

                        // Both codes are compared as integers.
                        if (Integer.parseInt(_getDeviceParams().get("versionCode").toString()) < Integer.parseInt(aInfor.get("versionCode").toString())) {
                            tv.setText(getResources().getString(R.string.s_version_yes));
                            tv.setTextColor(getResources().getColor(R.color.red));
                            // The click listener is attached only in this branch, so when there is
                            // no newer version or the check fails, tapping this row does nothing.
                            // Example: installed 12, server 13 gives the red update text and a
                            // live link.
                            fl1.setOnClickListener(new onUpdateClickListener(aInfor.get("downLine").toString()));
                        } else {
                            tv.setText(getResources().getString(R.string.s_version_no));
                            tv.setTextColor(getResources().getColor(R.color.green));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only the text changes on failure; the color and click behaviour are left as they
                // were.
                tv.setText(getResources().getString(R.string.s_version_error));
            }
        });
        mQueue.add(stringRequest);
    }

    /**
     * Logout empties the stored "userid" instead of removing it, then reports RESULT_OK so the
     * opener can react.
     */
    private class onLogoutClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            _setUserInfo("userid", "");
            UserSettingActivity.this.setResult(RESULT_OK);
            UserSettingActivity.this.finish();
        }
    }

    private class onFeedbackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(UserSettingActivity.this, UserFeedbackActivity.class);
            startActivity(i);
        }
    }

    /**
     * Holds the "downLine" value from the version response and opens it when the row is tapped.
     */
    private class onUpdateClickListener implements View.OnClickListener {
        private String aUrl;

        public onUpdateClickListener(String url) { aUrl = url; }
        @Override
        public void onClick(View v) {
            _startWebUrlAction(this.aUrl);
        }
    }
}
