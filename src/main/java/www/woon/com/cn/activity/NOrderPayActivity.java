/*
 * Pays for an order. It reads oid, price, type and otype from the intent extras, shows the price,
 * and hides either the tips or the weixin row depending on type. Tapping one of the three payment
 * rows sets tag and calls doPay. doPay builds the pay URL and sends it through Req on the Volley
 * queue; on status "1" it hands the returned "infor" to PayUtils for the chosen method.
 */
package www.woon.com.cn.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.Map;

import www.woon.com.cn.BaseActivity;
import www.woon.com.cn.Const;
import www.woon.com.cn.Functions;
import www.woon.com.cn.R;
import www.woon.com.cn.pay.PayUtils;
import www.woon.com.cn.util.Req;

public class NOrderPayActivity extends BaseActivity implements 
											View.OnClickListener {
	/**
	 * 选择的支付方式
	 */
	private String tag;
	
	/**
	 * 付款页面类型，3 为充值
	 */
	private String type;
	
	private String oid;
	
	private RequestQueue mQueue;
	
	private String price;
	/**
	 * 订单类型
	 * 1 服务订单
	 * 2 产品订单
	 */
	private String otype;
	private Button orderPay;
	
	/**
	 * 获取订单
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.n_com_order_pay);
		initHeader(NOrderPayActivity.this, "订单付款");
		mQueue = Volley.newRequestQueue(this);
		Bundle aBundle = getIntent().getExtras();
		// Without extras every field stays null and neither row is hidden.
		if(aBundle!=null){
			oid = aBundle.getString("oid");
			price = aBundle.getString("price");
			type = aBundle.getString("type");
			otype = aBundle.getString("otype");
			// type "1" hides the tips, type "3" hides the weixin row, and any other type leaves
			// both visible.
			if("1".equals(type)){
				Functions.GT(NOrderPayActivity.this, View.class,R.id.order_pay_tips).setVisibility(View.GONE);
			}else if("3".equals(type)){
				Functions.GT(NOrderPayActivity.this, View.class,R.id.weixin_layout).setVisibility(View.GONE);
			}
		}
		initView();
	};
	/**
	 * 初始化视图中数据
	 */
	private void initView() {
		Functions.GT(NOrderPayActivity.this, TextView.class, R.id.order_pay_price).setText(price);
		Functions.GT(NOrderPayActivity.this, View.class,R.id.weixin_layout).setOnClickListener(this);
		Functions.GT(NOrderPayActivity.this, View.class,R.id.union_layout).setOnClickListener(this);
		Functions.GT(NOrderPayActivity.this, View.class,R.id.alipay_layout).setOnClickListener(this);
		// tag starts as "1", but onClick overwrites it before every doPay call.
		tag="1";
	}
	/**
	 * 订单支付通用接口
	 * @param status
	 * 1	支付宝
	 * 2	银联
	 * 3	微信
	 */
	private void doPay(final String status){
		String payType = "";
		// The method code maps to a server paytype: status "1" gives "111", "3" gives "401", "2"
		// gives "203", and any other value leaves it empty.
		if("1".equals(status)){	payType = "111"; }
		else if("3".equals(status)){	payType = "401"; }
		else if("2".equals(status)){ payType = "203";}
		// Example: userid "5", oid "88", status "1" and otype "2" end the URL with
		// "/userid/5/oids/88/paytype/111/type/2".
		String url = Const.API_HOST+Const.API_ORDER_ALIPAY+"/userid/"+_getUserInfo("userid")+
				"/oids/"+oid+"/paytype/"+payType+"/type/"+otype;
		if("3".equals(type)){//充值
			// A recharge replaces the whole URL and uses only oid, so the chosen payType and
			// userid are not sent.
			url = Const.API_HOST+Const.API_RECHANGE_PAY.replace("%oid",oid);
		}
		Request<?> request = new Req(url).success(new Req.success() {
			@Override
			public void resp(Map<String, Object> resp) {
				if(resp.get("status").toString().equals("1")){
					// PayUtils gets the method code status, not the paytype, along with the
					// server's "infor" payload.
					PayUtils payUtils = new PayUtils(NOrderPayActivity.this, status,resp.get("infor"));
					payUtils.done();
				} else if("003".equals(resp.get("status").toString())){
					_showToast("服务订单暂时不支持支付");
				}else{
					_showToast("订单存在错误");
				}
			}
		}).done();
		mQueue.add(request);
	}
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Any view other than the weixin and union rows, which here is the alipay row, falls to
		// the default and selects "1".
		switch (v.getId()) {
		case R.id.weixin_layout:	tag = "3";break;
		case R.id.union_layout:tag = "2";break;//银联
		default:tag = "1";break;
		}
		doPay(tag);
	}
}
