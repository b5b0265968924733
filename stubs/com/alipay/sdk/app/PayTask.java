// Stand-in for the Alipay SDK: PayTask. No Alipay here: every payment comes back unpaid (user
// cancelled), unless a test has put a result into nextResult, which the next pay() returns once.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	public static final String UNPAID = "resultStatus={6001};memo={用户取消};result={}";

	/** Test hook: the result string the next pay() returns; null = unpaid. */
	public static String nextResult;

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		String r = nextResult != null ? nextResult : UNPAID;
		nextResult = null;
		return r;
	}
}
