package www.woon.com.cn.pay.alipay;

import java.util.Map;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.android.volley.RequestQueue;

import www.woon.com.cn.BaseActivity;
import www.woon.com.cn.Const;
import www.woon.com.cn.interfaces.OnPayResultListener;
import www.woon.com.cn.util.Req;

/**
 * 支付宝支付: 向服务端取订单信息, 交给支付宝 SDK (PayTask), 结果回到主线程.
 */
public class Alipay {

	private Activity activity;
	private Map<String, Object> order;
	private OnPayResultListener listener;
	private RequestQueue mQueue;
	private Handler handler = new Handler(Looper.getMainLooper());

	public Alipay(Activity activity, Map<String, Object> order, OnPayResultListener listener, RequestQueue queue) {
		this.activity = activity;
		this.order = order;
		this.listener = listener;
		this.mQueue = queue;
	}

	/** 按订单 (id, otype) 取支付宝订单信息再支付 */
	public void pay() {
		String uid = ((BaseActivity) activity)._getUserInfo("userid");
		String url = Const.API_HOST + Const.API_ORDER_ALIPAY + "/userid/" + uid + "/oids/" + order.get("id").toString()
				+ "/paytype/111/type/" + order.get("otype").toString();
		mQueue.add(new Req(url).success(new Req.success() {
			@Override
			public void resp(Map<String, Object> resp) {
				if ("1".equals(String.valueOf(resp.get("status")))) {
					pay(String.valueOf(resp.get("infor")));
				}
			}
		}).done());
	}

	/** 用支付宝订单信息支付 (SDK 会阻塞, 放在子线程) */
	public void pay(final String orderInfo) {
		new Thread() {
			@Override
			public void run() {
				final Result result = new Result(new PayTask(activity).pay(orderInfo));
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onResult(result);
					}
				});
			}
		}.start();
	}
}
