package www.woon.com.cn.interfaces;

import www.woon.com.cn.pay.alipay.Result;

/**
 * 支付结果回调.
 */
public interface OnPayResultListener {
	void onResult(Result result);
}
