// Stand-in for the WeChat SDK: WXAPIFactory. No WeChat app is here: a request is kept in lastReq
// (for tests) and nothing is paid; the app has no handler that a WeChat answer would reach.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {
	/** Test hook: the last request sent to "WeChat". */
	public static BaseReq lastReq;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				lastReq = req;
				return true;
			}
		};
	}
}
