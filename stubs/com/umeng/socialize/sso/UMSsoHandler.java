// Stand-in for the umeng social share SDK (4.x): UMSsoHandler, a platform's single sign-on.
// No sign-on is ever started.
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {
	public void addToSocialSDK() {
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
