// Stand-in for the umeng social share SDK (4.x): QZoneSsoHandler (QQ Zone sign-on).
package com.umeng.socialize.sso;

import android.app.Activity;

public class QZoneSsoHandler extends UMSsoHandler {
	public QZoneSsoHandler(Activity activity, String appId, String appKey) {
	}
}
