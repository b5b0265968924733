// Stand-in for UnionPay's payment plugin: UPPayAssistEx. No plugin here: startPay opens nothing,
// so the payment stays unpaid.
package com.unionpay;

import android.app.Activity;

public class UPPayAssistEx {
	public static void startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
	}
}
