/*
 * Shows one order's details and the actions allowed for it. onCreate reads the order code and
 * type, and loadData fetches the order through the shared Volley queue, decrypts the reply with
 * Functions.desDecrypt and parses it as JSON. On success, renderDetail fills in the status and
 * address, and renderProduct builds the shop block and item rows; renderProduct then calls
 * renderFun to set up the two action buttons. The cancel and confirm buttons each open a dialog
 * and send a request, and on success they call loadData again so every view is rebuilt from fresh
 * server data.
 */
package www.woon.com.cn.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.List;
import java.util.Map;

import www.woon.com.cn.BaseActivity;
import www.woon.com.cn.Const;
import www.woon.com.cn.Functions;
import www.woon.com.cn.R;
import www.woon.com.cn.util.DateTimeUtils;
import www.woon.com.cn.util.ImageCacheManager;

@SuppressLint("InflateParams")
public class OrderDetailActivity extends BaseActivity {
	/**
	 * Created in onCreate before loadData runs, and shared by the detail, cancel and confirm
	 * requests.
	 */
	private RequestQueue mQueue;
	/**
	 * Both come from the intent extras and are substituted into the detail URL; type is also
	 * passed on as "otype" when opening the payment screen.
	 */
	private String code;
	private String type;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.n_com_order_detail);
        initHeader(this, "订单详情");
        mQueue = Volley.newRequestQueue(this);
        
        // The caller must supply the "code" and "type" extras, because they are used in the URL
        // without checks.
        Bundle bData = getIntent().getExtras();
        code = bData.getString("code");
        type = bData.getString("type");
        
        // Must come after the fields are set, because the request URL is built from code and type.
        loadData();
    }
	
	/**
	 * Maps the server's status codes to labels: 1 awaiting payment, 2 awaiting shipment, 3
	 * shipped, 4 completed, 5 cancelled; any other value shows "unknown". renderFun branches on
	 * the same codes.
	 */
	private String getStatusName(String status){
		if("1".equals(status))return "等待买家付款";
		if("2".equals(status))return "等待卖家发货";
		if("3".equals(status))return "卖家已发货";
		if("4".equals(status))return "交易完成";
		if("5".equals(status))return "已取消";
		return "未知";
	}
	
	private void renderDetail(Map<String,Object> info){
		// The "status" and "code" keys must be present, because toString on a missing value
		// throws.
		Functions.GT(this, TextView.class, R.id.detail_status).setText(getStatusName(info.get("status").toString()));
		Functions.GT(this, TextView.class, R.id.transt_num).setText("订单号：" + info.get("code").toString());
		
		// addressinfo is a JSON string nested inside the order, so it is parsed a second time.
		Map<String,Object> infoMap = Functions.getMapFromJson(info.get("addressinfo").toString());
		Functions.GT(this, TextView.class, R.id.textView1).setText("收货人：" + infoMap.get("consignee"));
		// String.valueOf and string concatenation print a missing field as "null" instead of
		// throwing.
		Functions.GT(this, TextView.class, R.id.textView2).setText(String.valueOf(infoMap.get("mobile_phone")));
		// The region parts are joined with no separator; for example, province "A", city "B",
		// district "C" and address "D" show as "ABCD".
		Functions.GT(this, TextView.class, R.id.textView3).setText(String.valueOf(infoMap.get("zonePr")) + infoMap.get("zoneCity") + infoMap.get("zoneQ") + infoMap.get("address"));
	}
	
	/**
	 * Sets up the primary (tv1) and secondary (tv2) buttons by status. Status 1 gets pay and
	 * cancel; 2 and 5 hide both; 3 gets confirm receipt, plus tracking only when otype is "1"; 4
	 * hides tv1 and shows tracking only for otype "1". Any other status leaves the layout defaults
	 * untouched.
	 */
	private void renderFun(final Map<String,Object> info){
		String status = info.get("status").toString();
		TextView tv1 = Functions.GT(this, TextView.class, R.id.detail_confirm);
		TextView tv2 = Functions.GT(this, TextView.class, R.id.detail_confirm2);
		if("1".equals(status)){
			tv1.setText("立即付款");
			tv1.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// The payment screen receives the order id, the total price, a fixed type "1",
					// and this screen's own type as otype.
					Intent i = new Intent(OrderDetailActivity.this, NOrderPayActivity.class);
					i.putExtra("oid", info.get("id").toString());
					i.putExtra("price", info.get("price").toString());
					i.putExtra("type", "1");
					i.putExtra("otype", type);
					OrderDetailActivity.this.startActivity(i);
				}
			});
			tv2.setText("取消订单");
			tv2.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					cancelOrder(info);
				}
			});
		}else if("2".equals(status) || "5".equals(status)){
			tv1.setVisibility(View.GONE);
			tv2.setVisibility(View.GONE);
		}else if("3".equals(status)){
			tv1.setText("确认收货");
			tv1.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					confirmOrder(info);
				}
			});
			// otype here is read from the order record returned by the server, not from the
			// activity's type field.
			if("1".equals(info.get("otype").toString())){
				tv2.setText("查看物流");
				tv2.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						Intent i = new Intent(OrderDetailActivity.this, NTransportDetailActivity.class);
						i.putExtra("oid", info.get("id").toString());
						OrderDetailActivity.this.startActivity(i);
					}
				});
			}else{
				tv2.setVisibility(View.GONE);
			}
		}else if("4".equals(status)){
			tv1.setVisibility(View.GONE);
			if("1".equals(info.get("otype").toString())){
				// tv1 is gone in this state, so tv2 is pinned to the parent's right edge to take
				// its place. The cast requires tv2 to sit inside a RelativeLayout.
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)tv2.getLayoutParams();
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				tv2.setLayoutParams(layoutParams); 
				
				tv2.setText("查看物流");
				tv2.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						Intent i = new Intent(OrderDetailActivity.this, NTransportDetailActivity.class);
						i.putExtra("oid", info.get("id").toString());
						OrderDetailActivity.this.startActivity(i);
					}
				});
			}else{
				tv2.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Asks for confirmation first, and sends the cancel request only from the positive button. A
	 * reply with status "1" triggers loadData, so renderFun redraws the buttons for the new
	 * status.
	 */
	private void cancelOrder(final Map<String,Object> info){
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle("操作提示");
		ad.setMessage("确定要取消该订单吗?");
		ad.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The %uid, %otype and %oids placeholders are replaced in turn; %oids receives
				// just this one order's id.
				String url = Const.API_HOST + Const.API_ORDER_CANCEL2.replace("%uid", _getUserInfo("userid")).replace("%otype", info.get("otype").toString()).replace("%oids", info.get("id").toString());
				StringRequest stringRequest = new StringRequest(url,
						new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								Map<String,Object> resMap = Functions.getMapFromJson(Functions.desDecrypt(response));
								if (resMap.get("status").toString().equals("1")) {
									Toast.makeText(OrderDetailActivity.this, "取消成功", Toast.LENGTH_SHORT).show();
									loadData();
								} else {
									Toast.makeText(OrderDetailActivity.this, "操作失败,错误码:" + resMap.get("error"), Toast.LENGTH_SHORT).show();
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								
							}
						});
				mQueue.add(stringRequest);
			}
		});
		ad.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
			}
		});
		ad.show();
	}
	
	/**
	 * Same flow as cancelOrder, but calls the confirm endpoint; it is offered only for status 3
	 * (shipped).
	 */
	private void confirmOrder(final Map<String,Object> info){
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle("操作提示");
		ad.setMessage("你是否要确认订单完成?");
		ad.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Uses the same placeholder substitution as the cancel URL.
				String url = Const.API_HOST + Const.API_ORDER_CONFIRM.replace("%uid", _getUserInfo("userid")).replace("%otype", info.get("otype").toString()).replace("%oids", info.get("id").toString());
				StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							Map<String,Object> resMap = Functions.getMapFromJson(Functions.desDecrypt(response));
							if (resMap.get("status").toString().equals("1")) {
								Toast.makeText(OrderDetailActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
								loadData();
							} else {
								Toast.makeText(OrderDetailActivity.this, "操作失败,错误码:" + resMap.get("error"), Toast.LENGTH_SHORT).show();
							}
						}
				}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
						}
				});
				mQueue.add(stringRequest);
			}
		});
		ad.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
			}
		});
		ad.show();
	}
	
	/**
	 * Inflates the shop block and fills in the seller, freight, total, code and order time. It
	 * then adds one row per entry in the nested ptolist JSON, sums the quantities, and finishes by
	 * calling renderFun.
	 */
	private void renderProduct(final Map<String,Object> info){
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout shop = (LinearLayout) mInflater.inflate(R.layout.n_com_order_detail_child, null);
		
		TextView tv = Functions.GT(shop, TextView.class, R.id.textView1);
		tv.setText(info.get("company").toString() + ">");
		tv.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent i = new Intent(OrderDetailActivity.this, NShopActivity.class);
				// The seller field is passed as the shop id.
				i.putExtra("id", info.get("seller").toString());
				OrderDetailActivity.this.startActivity(i);
			}
		});
		Functions.GT(shop, TextView.class, R.id.detail_freight).setText("￥" + info.get("freight").toString());
		Functions.GT(shop, TextView.class, R.id.detail_price).setText("￥" + info.get("price").toString());
		Functions.GT(shop, TextView.class, R.id.detail_code).setText(info.get("code").toString());
		// ordertime is in seconds and is multiplied by 1000 for milliseconds; for example,
		// 1400000000 becomes 1400000000000 ms.
		Functions.GT(shop, TextView.class, R.id.detail_time).setText(DateTimeUtils.getDateStringByLong("yyyy-MM-dd HH:mm:ss", Long.valueOf(info.get("ordertime").toString()) * 1000));
		
		// The container is cleared first, so a reload after cancel or confirm replaces the block
		// instead of appending a second copy.
		Functions.GT(this, LinearLayout.class, R.id.transport_detail_product).removeAllViews();
		Functions.GT(this, LinearLayout.class, R.id.transport_detail_product).addView(shop);
		
		List<Map<String,Object>> list = Functions.getListFromJson(info.get("ptolist").toString());
		// Running total of item quantities; for example, rows with quantities 2 and 3 give
		// "共5件商品".
		int q = 0;
		for(int i = 0; i < list.size(); i++){
			LinearLayout buy = (LinearLayout) mInflater.inflate(R.layout.n_com_order_detail_child_1, null);
			
			// The default launcher drawable is shown both while the photo loads and if loading
			// fails.
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(Functions.GT(buy, ImageView.class, R.id.imageView1), R.drawable.ic_launcherdefault, R.drawable.ic_launcherdefault);
			ImageCacheManager.LoadImg(list.get(i).get("first_photo").toString(), listener);
			
			Functions.GT(buy, TextView.class, R.id.textView1).setText(String.valueOf(list.get(i).get("producttitle")));
			Functions.GT(buy, TextView.class, R.id.textView3).setText(String.valueOf(list.get(i).get("spec_content")));
			Functions.GT(buy, TextView.class, R.id.detail_price).setText("￥" + list.get(i).get("price"));
			// quantity must parse as an integer, or Integer.valueOf throws.
			q += Integer.valueOf(list.get(i).get("quantity").toString());
			Functions.GT(buy, TextView.class, R.id.detail_num2).setText("X" + list.get(i).get("quantity"));
			
			// Copied into a final local so each row's click listener captures its own product id.
			final String id = list.get(i).get("productid").toString();
			buy.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent i = new Intent(OrderDetailActivity.this, NewGoodDetailActivity.class);
					i.putExtra("id", id);
					OrderDetailActivity.this.startActivity(i);
				}
			});
			// Rows go inside the shop block, which is already attached to the page.
			Functions.GT(shop, LinearLayout.class, R.id.detail_product).addView(buy);
		}
		Functions.GT(shop, TextView.class, R.id.detail_num).setText("共" + q + "件商品");
		// Buttons are configured only after a successful load, because renderProduct runs only on
		// status "1".
		renderFun(info);
	}
	
	/**
	 * Shows a progress dialog that both the success and error listeners dismiss. A reply with
	 * status "1" carries the order as the JSON string "infor", which is parsed again before
	 * rendering.
	 */
	private void loadData(){
		_showProgressDialog();
		// The %userid, %code and %type placeholders are replaced with the logged-in user id and
		// the two extras.
		String url = Const.API_HOST + Const.API_ORDER_DETAIL.replace("%userid", _getUserInfo("userid")).replace("%code", code).replace("%type", type);
		StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				_dismissProgressDialog();
				Map<String,Object> resMap = Functions.getMapFromJson(Functions.desDecrypt(response));
				if (resMap.get("status").toString().equals("1")) {
					Map<String,Object> infoMap = Functions.getMapFromJson(resMap.get("infor").toString());
					renderDetail(infoMap);
					renderProduct(infoMap);
				} else {
					_showToast("操作失败,错误码:" + resMap.get("error").toString());
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				_dismissProgressDialog();
				_showToast("网络错误,错误信息:" + error.getMessage());
			}
		});
		mQueue.add(stringRequest);
	}
}
