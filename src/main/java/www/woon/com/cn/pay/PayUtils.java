package www.woon.com.cn.pay;

import java.util.Map;

import android.app.Activity;
import android.widget.Toast;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;

import www.woon.com.cn.interfaces.OnPayResultListener;
import www.woon.com.cn.pay.alipay.Alipay;
import www.woon.com.cn.pay.alipay.Result;
import www.woon.com.cn.pay.wx.Wx;

/**
 * 按支付方式把服务端给的支付信息交给对应的 SDK.
 * status: 1 支付宝 (infor 为订单信息), 2 银联 (infor 为交易流水号 tn), 3 微信 (infor 为 PayReq 各字段).
 */
public class PayUtils {

	private Activity activity;
	private String status;
	private Object infor;

	public PayUtils(Activity activity, String status, Object infor) {
		this.activity = activity;
		this.status = status;
		this.infor = infor;
	}

	@SuppressWarnings("unchecked")
	public void done() {
		if ("1".equals(status)) {
			new Alipay(activity, null, new OnPayResultListener() {
				@Override
				public void onResult(Result result) {
					Toast.makeText(activity, result.isPaid() ? "支付成功" : result.getResultStatus(), Toast.LENGTH_SHORT).show();
				}
			}, null).pay(String.valueOf(infor));
		} else if ("2".equals(status)) {
			// 本应用不接收银联控件的结果 (没有 onActivityResult): 告诉用户未付款
			UPPayAssistEx.startPay(activity, null, null, String.valueOf(infor), "00");
			Toast.makeText(activity, "支付未完成", Toast.LENGTH_SHORT).show();
		} else if ("3".equals(status)) {
			// 本应用没有接收微信结果的 WXPayEntryActivity: 告诉用户未付款
			PayReq req = new Wx(activity, null, null, null).getReq((Map<String, Object>) infor);
			IWXAPI api = WXAPIFactory.createWXAPI(activity, null);
			api.registerApp(req.appId);
			api.sendReq(req);
			Toast.makeText(activity, "支付未完成", Toast.LENGTH_SHORT).show();
		}
	}
}
