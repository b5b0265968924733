// Stand-in for the Alipay SDK: PayTask. No Alipay here: every payment comes back unpaid (user
// cancelled).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	public static final String UNPAID = "resultStatus={6001};memo={用户取消};result={}";

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		return UNPAID;
	}
}
