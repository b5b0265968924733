/*
 * Starts a WeChat payment for one order. pay reads the user id from the hosting activity and
 * passes it to loadData. loadData builds the order URL from the order map's "id" and "otype" and
 * queues a request through Req on the shared Volley queue. When the response's status is "1", its
 * "infor" map is turned into a PayReq by getReq, and a WXAPI instance registers the app id and
 * sends the request to WeChat.
 */
package www.woon.com.cn.pay.wx;

import android.app.Activity;
import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Map;

import www.woon.com.cn.BaseActivity;
import www.woon.com.cn.Const;
import www.woon.com.cn.interfaces.OnPayResultListener;
import www.woon.com.cn.util.Req;

/**
 * @类名：Wx.java
 * @主要功能：实现微信支付
 */
public class Wx {
	private IWXAPI msgApi = null;
	Map<String, String> resultunifiedorder;
	private Map<String, Object> aMap;
	private Context context;
	private RequestQueue mQueue;

	public Wx(Activity act, Map<String, Object> m, OnPayResultListener listener, RequestQueue q) {
		super();
       //构造Map
	   aMap = m;
	   context = act;
	   mQueue = q;
	}
	/**
	 * 
	 *@方法名称：pay
	 *@功能描述：微信支付
	 */
	public void pay(){
		// The context stored by the constructor must be a BaseActivity, or this cast throws
		// ClassCastException.
		String uid = ((BaseActivity)context)._getUserInfo("userid");
		loadData(uid);
	}
	/**
	 * @方法名称：loadData
	 * @功能描述：读取服务器端获取的数据
	 */
	public void loadData(String userid) {

		// aMap must hold non-null "id" and "otype" entries, or toString throws
		// NullPointerException; their values go into the path segments as they are.
		String url = Const.API_HOST + Const.API_ORDER_ALIPAY + "/userid/" + userid + "/oids/" + aMap.get("id").toString() + "/paytype/401/type/" + aMap.get("otype").toString();

		Request<?> re = new Req(url).success(new Req.success() {

			@Override
			public void resp(Map<String, Object> data) {
				// String.valueOf turns a missing status into "null", so it fails the "1" check.
				// Any status other than "1" ends the callback without doing anything.
				String status = String.valueOf(data.get("status"));
				if("1".equals(status)){
					Map<String, Object> infor = (Map<String, Object>) data.get("infor");
					PayReq req = getReq(infor);
					// The app is registered with the appId from the server response before
					// sendReq, so the id WeChat sees matches the one in the signed request.
					msgApi = WXAPIFactory.createWXAPI(context, null);

					// 将该app注册到微信
					msgApi.registerApp(req.appId);
					//调用接口，打开微信进行支付
					msgApi.sendReq(req);
				}
			}
		}).done();
		mQueue.add(re);
	}

	/**
	 * @方法名称：getReq
	 * @功能描述：获取数据
	 * @param infor
	 * @return PayReq
	 */
	public PayReq getReq(Map<String, Object> infor) {
		// All seven keys must be present with non-null values, or toString throws
		// NullPointerException; "package" goes into packageValue.
		PayReq req = new PayReq();
		req.appId = infor.get("appid").toString();
		req.partnerId = infor.get("partnerid").toString();
		req.prepayId = infor.get("prepayid").toString();
		req.packageValue = infor.get("package").toString();
		req.nonceStr = infor.get("noncestr").toString();
		req.timeStamp = infor.get("timestamp").toString();
		req.sign = infor.get("sign").toString();
		return req;
	}

}
