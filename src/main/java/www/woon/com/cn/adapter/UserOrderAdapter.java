/*
 * Renders the user's orders, one row per order map. Each row shows totals, order code, time and
 * seller, plus a nested row for each product parsed from the order's pList JSON. The order status
 * decides which action buttons appear: pay, cancel with a reason, or confirm receipt. Each action
 * is handled by an inner listener that captures the row position. Pay runs the Alipay class, while
 * cancel and confirm send Volley requests on the shared queue and decrypt the reply. On success
 * the order is either given a new status or removed, depending on the filter passed in, and the
 * list redraws.
 */
package www.woon.com.cn.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;

import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import www.woon.com.cn.Const;
import www.woon.com.cn.Functions;
import www.woon.com.cn.MyApplication;
import www.woon.com.cn.R;
import www.woon.com.cn.activity.DetailActivity;
import www.woon.com.cn.activity.ShopActivity;
import www.woon.com.cn.cache.BitmapCache;
import www.woon.com.cn.interfaces.OnPayResultListener;
import www.woon.com.cn.pay.alipay.Alipay;
import www.woon.com.cn.pay.alipay.Result;

/**
 * 我的订单适配器
 */
public class UserOrderAdapter extends BaseAdapter {

	private Context aCtx;
	private List<Map<String, Object>> aDatas;
	private ImageLoader mImageLoader;
	/**
	 * Reassigned for each product image just before it is passed to the loader.
	 */
	private ImageLoader.ImageListener mImageListener;
	private RequestQueue mQueue;
	private String aUid;
	/**
	 * Parsed from the status string given to the constructor. A value of 0 makes successful
	 * actions re-tag the order with its new status. Any other value makes them remove the order
	 * from the list instead.
	 */
	private int aStatus;
	private MyApplication aMyApplication;

	public UserOrderAdapter(Context ctx, List<Map<String, Object>> input, RequestQueue queue, String uid, String status, MyApplication application) {
		aCtx = ctx;
		aDatas = input;
		mQueue = queue;
		aUid = uid;
		// Integer.parseInt throws NumberFormatException if status is not a decimal integer string.
		aStatus = Integer.parseInt(status);
		aMyApplication = application;
		//创建图片加载器
		mImageLoader = new ImageLoader(queue, new BitmapCache());
	}

	@Override
	public int getCount() {
		return aDatas.size();
	}

	@Override
	public Map<String, Object> getItem(int position) {
		return aDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		//声明view用于返回处理后的列表项布局
		View view = null;
		//复用convertView,提高应用性能
		if (convertView != null) {
			view = convertView;
		} else {
			//通过LayoutInflater将布局转换为View对象
			view = LayoutInflater.from(aCtx).inflate(R.layout.ac_user_order_listview_item, null);
		}
		FrameLayout sc = (FrameLayout) view.findViewById(R.id.frameLayout1);
		TextView tv1 = (TextView) view.findViewById(R.id.textView1);
		TextView tv2 = (TextView) view.findViewById(R.id.textView2);
		TextView tv3 = (TextView) view.findViewById(R.id.textView3);
		TextView tv4 = (TextView) view.findViewById(R.id.textView4);
		TextView tv5 = (TextView) view.findViewById(R.id.textView5);
		Button btn1 = (Button) view.findViewById(R.id.button1);
		Button btn2 = (Button) view.findViewById(R.id.button2);

		//根据返回的数据动态显示或隐藏控件
		String freightString = " (含运费:￥" + Float.parseFloat(getItem(position).get("total_freight").toString()) + ")";
		tv1.setText("实付款：￥" + getItem(position).get("total_price").toString() + freightString);
		tv2.setText("订单号：" + getItem(position).get("code").toString());
		tv3.setText(getItem(position).get("ordertime").toString());
		tv4.setText("商家：" + getItem(position).get("company").toString());
		sc.setOnClickListener(new onOpenShopClickListener(getItem(position).get("seller").toString()));

		//根据订单状态设置按钮和状态文字
		btn1.setVisibility(View.GONE);
		btn2.setVisibility(View.GONE);
		tv5.setVisibility(View.GONE);
		// Status 1 offers pay and cancel, 2 shows awaiting shipment, 3 offers confirm receipt, and
		// 5 shows cancelled. Any other value shows the processing text, including 4, which is set
		// after confirming. The listeners below put Integer values while the map may also hold
		// strings, and reading the status through toString handles both.
		switch (Integer.parseInt(getItem(position).get("status").toString())) {
		case 1:
			//待付款
			btn1.setText("立即付款");
			btn1.setVisibility(View.VISIBLE);
			btn1.setOnClickListener(new onPayClickListener(position));
			btn2.setText("取消订单");
			btn2.setVisibility(View.VISIBLE);
			btn2.setOnClickListener(new onCancelClickListener(position));
			break;
		case 2:
			//已下单待发货
			tv5.setText("等待发货");
			tv5.setVisibility(View.VISIBLE);
			break;
		case 3:
			//已发货待收货
			btn1.setText("确认收货");
			btn1.setVisibility(View.VISIBLE);
			btn1.setOnClickListener(new onConfirmClickListener(position));
			break;
		case 5:
			tv5.setText("已取消");
			tv5.setVisibility(View.VISIBLE);
			break;
		default:
			tv5.setText("系统处理中");
			tv5.setVisibility(View.VISIBLE);
			break;
		}
		LinearLayout ly = (LinearLayout) view.findViewById(R.id.linearLayout1);
		// Product rows left in a recycled view are cleared before this order's products are added.
		ly.removeAllViews();

		//获取订单商品详细信息并动态添加到页面
		List<Map<String, Object>> aProducts = Functions.getListFromJson(getItem(position).get("pList").toString());
		for (Map<String, Object> map : aProducts) {
			// Each product row is freshly inflated and never recycled, so its views start with the
			// layout defaults.
			View pView = LayoutInflater.from(aCtx).inflate(R.layout.ac_user_order_listview_item_products, null);
			ImageView pIv = (ImageView) pView.findViewById(R.id.imageView1);
			TextView pTv1 = (TextView) pView.findViewById(R.id.textView1);
			TextView pTv2 = (TextView) pView.findViewById(R.id.textView2);
			TextView pTv3 = (TextView) pView.findViewById(R.id.textView3);
			//加载图片
			if (map.get("productphoto") != null && map.get("productphoto").toString().contains("://")) {
				mImageListener = ImageLoader.getImageListener(pIv, R.drawable.ic_launcher, R.drawable.ic_launcher);
				mImageLoader.get(map.get("productphoto").toString(), mImageListener);
			}
			pTv1.setText(map.get("producttitle").toString());
			pTv2.setText("数量：" + map.get("quantity").toString());
			pTv3.setText("金额：￥" + map.get("price").toString());
			//显示规格
			TextView pTv4 = Functions.GT(pView, TextView.class, R.id.textView4);
			// Every product map must carry non-null producttitle, quantity, price, spec_content
			// and productid values, since toString is called on each.
			pTv4.setText(map.get("spec_content").toString());
			//点击事件
			pView.setOnClickListener(new onOpenProductClickListener(map.get("productid").toString()));
			//添加到订单
			ly.addView(pView);
		}
		return view;
	}

	//打开商品详细页事件类
	private class onOpenProductClickListener implements View.OnClickListener {
		private String aId;

		public onOpenProductClickListener(String id) {
			aId = id;
		}

		@Override
		public void onClick(View view) {
			//启动Activity
			Intent i = new Intent(aCtx, DetailActivity.class);
			//存储参数
			i.putExtra("id", aId);
			// Opens DetailActivity with the product id passed under the extra key "id".
			aCtx.startActivity(i);
		}
	}
	
	//打开商店事件类
	private class onOpenShopClickListener implements View.OnClickListener {
		private String aId;

		public onOpenShopClickListener(String id) {
			aId = id;
		}

		@Override
		public void onClick(View view) {
			//启动Activity
			Intent i = new Intent(aCtx, ShopActivity.class);
			//存储参数
			i.putExtra("id", aId);
			// Opens ShopActivity with the seller value of the order passed under the extra key
			// "id".
			aCtx.startActivity(i);
		}
	}
	
	//立即支付
	private class onPayClickListener implements View.OnClickListener {
		private int aPosition;

		public onPayClickListener(int position) {
			// Only the position is stored; the order map is looked up through getItem when the
			// button is pressed.
			aPosition = position;
		}

		@Override
		public void onClick(View view) {
			// aCtx must be an Activity for the cast below. The order map is handed to Alipay
			// together with the shared request queue.
			final Map<String, Object> order = getItem(aPosition);
			Alipay alipay = new Alipay((Activity) aCtx,order,new OnPayResultListener() {
				
				@Override
				public void onResult(Result result) {
					//显示支付宝返回的结果状态
					Toast.makeText(aCtx, result.getResultStatus(), Toast.LENGTH_SHORT).show();
					if (result.getIsSignOk()) {
						// The signed result string is split into key=value pairs on "&" and "=".
						// For example, "a=1&success=true" yields the pair success/true, which
						// counts as a successful payment.
						String[] p = result.getResult().split("&");
						for (String s : p) {
							String[] p1 = s.split("=");
							// A paid order becomes status 2 when all orders are shown, or is
							// removed from a filtered list. remove matches the map by equals, and
							// notifyDataSetChanged then redraws the rows.
							if (p1[0].equals("success") && p1[1].equals("true")) {
								//支付成功,按照传入的status显示该订单
								if (aStatus == 0) {
									//全部
									order.put("status", 2);
								} else {
									//待付款
									aDatas.remove(order);
								}
								//刷新
								notifyDataSetChanged();
							}
						}
					}
				}
			},mQueue);
			alipay.pay();
		}
	}	
	
	//取消订单事件类
	private class onCancelClickListener implements View.OnClickListener {
		private String[] aItems = {"我不想买了","信息填写错误，重新拍","卖家缺货","同城见面交易","其他原因"};
		/**
		 * The index into aItems chosen in the dialog. It starts at 0 to match the first reason,
		 * which is preselected below.
		 */
		private int aIndex = 0;
		private int aPosition;

		public onCancelClickListener(int position) {
			aPosition = position;
		}

		@Override
		public void onClick(View view) {
			final Map<String, Object> order = getItem(aPosition);
			AlertDialog ad = new AlertDialog.Builder(aCtx).setTitle("请选择关闭理由?").setSingleChoiceItems(aItems, 0, new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface dialog, int which) { 
					// Records the latest choice; it is read only when the confirm button is
					// pressed.
					aIndex = which;					   
				} 
			}).setPositiveButton("确认", new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface dialog, int which) { 
					//提交取消订单请求
					String url = Const.API_HOST + Const.API_ORDER_CANCEL.replace("%uid",aUid).replace("%oid",order.get("id").toString()).replace("%reason",URLEncoder.encode(aItems[aIndex]));
					StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							Map<String, Object> aResponse = Functions.getMapFromJson(Functions.desDecrypt(response));
							// A cancelled order becomes status 5 when all orders are shown;
							// otherwise it is removed from the list.
							if (aResponse.get("status").toString().equals("1")) {
								//取消成功,按照传入的status显示该订单
								if (aStatus == 0) {
									//全部
									order.put("status", 5);
								} else {
									//待付款
									aDatas.remove(order);
								}
								//刷新
								notifyDataSetChanged();
								// Sets the updateUser flag on the shared application object after
								// a successful cancel, just as the confirm handler does.
								aMyApplication.set("updateUser", true);
								Toast.makeText(aCtx, "取消成功", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(aCtx, "操作失败,错误码:" + aResponse.get("error").toString(), Toast.LENGTH_SHORT).show();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
						}
					});
			        mQueue.add(stringRequest);
			    }
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface dialog, int which) { 
				    //DO NOTHING 
				} 
			}).create(); 
			ad.show(); 
		}
	}		

	//确认收货事件类
	private class onConfirmClickListener implements View.OnClickListener {
		private int aPosition;

		public onConfirmClickListener(int position) {
			aPosition = position;
		}

		@Override
		public void onClick(View view) {
			final Map<String, Object> order = getItem(aPosition);
			// A confirmation dialog guards the request; its cancel button has no listener, so
			// pressing it only closes the dialog.
			new AlertDialog.Builder(aCtx).setTitle("操作提示").setMessage("你是否要确认订单完成?").setPositiveButton("确定", new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface dialog, int which) { 
					// %otype and %oids are filled from the order's otype and id fields, so only
					// this one order id is sent.
					String url = Const.API_HOST + Const.API_ORDER_CONFIRM.replace("%uid",aUid).replace("%otype",order.get("otype").toString()).replace("%oids",order.get("id").toString());
					mQueue.add(new StringRequest(url, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							Map<String, Object> aResponse = Functions.getMapFromJson(Functions.desDecrypt(response));
							if (aResponse.get("status").toString().equals("1")) {
								//确认成功,按照传入的status显示该订单
								if (aStatus == 0) {
									// A confirmed order becomes status 4, which getView renders
									// through its default branch with the processing text.
									order.put("status", 4);
								} else {
									aDatas.remove(order);
								}
								notifyDataSetChanged();
								aMyApplication.set("updateUser", true);
								Toast.makeText(aCtx, "操作成功", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(aCtx, "操作失败,错误码:" + aResponse.get("error").toString(), Toast.LENGTH_SHORT).show();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
						}
					}));
				}
			}).setNegativeButton("取消", null).create().show();
		}
	}

}
