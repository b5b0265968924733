// Stand-in for the umeng social share SDK (4.x): WXCallbackActivity, the screen WeChat returns to
// after a share. No share ever leaves, so it just closes.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
