/*
 * Shows a list of orders, one mData entry per order, each with the shop name, a status label,
 * product rows, a freight and total footer and action buttons chosen by status. Product rows come
 * from the "pList" JSON text, parsed anew on each getView. renderOrderFun wires pay, cancel and
 * confirm-receipt actions for the footer. cancelOrder and confirmOrder ask for confirmation and
 * send a GET whose URL holds the user id, order type and order id. On status "1" they ask
 * NOrderFragment to reload through upDateInfo; the adapter does not edit mData itself.
 */
package www.woon.com.cn.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import www.woon.com.cn.Const;
import www.woon.com.cn.Functions;
import www.woon.com.cn.R;
import www.woon.com.cn.activity.BaseFunctions;
import www.woon.com.cn.activity.NOrderPayActivity;
import www.woon.com.cn.activity.NShopActivity;
import www.woon.com.cn.activity.OrderDetailActivity;
import www.woon.com.cn.fragment.NOrderFragment;
import www.woon.com.cn.util.ImageCacheManager;

public class NOrderProductAdapter extends BaseAdapter{
	private List<Map<String,Object>> mData;
	private LayoutInflater mInflater;
	private Context aCtx;
	private RequestQueue mQueue;
	private boolean doing;
	private View contextView;
	/**
	 * Supplies the user id put into the cancel and confirm URLs.
	 */
	private BaseFunctions aBase;
	/**
	 * Asked to reload the orders after a successful cancel or confirm.
	 */
	private NOrderFragment norderFragment;
	public NOrderProductAdapter(Context context, List<Map<String,Object>> mData,RequestQueue mQueue ,View contextView, BaseFunctions aBase, NOrderFragment norderFragment) {
		mInflater = (LayoutInflater) context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mData = mData;
		this.aCtx = context;
		this.mQueue = mQueue;
		this.contextView = contextView;
		this.aBase = aBase;
		this.norderFragment =norderFragment;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Map<String,Object> getItem(int arg0) {
		return mData.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {		
		if(convertView==null){
			convertView = mInflater.inflate(R.layout.n_com_chil_order_1, null);
		}
		TextView shop = Functions.GT(convertView, TextView.class	, R.id.item_name);
		shop.setText(getItem(position).get("company").toString());
		// The status is parsed here for the label and parsed again in renderOrderFun for the
		// buttons.
		int status = Integer.parseInt(getItem(position).get("status").toString());
		Functions.GT(convertView, TextView.class	, R.id.item_status).setText(getOrderStatus(status));
		//商铺详情
		shop.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(aCtx,NShopActivity.class);
				// Here the shop id comes from "seller", not "userid".
				i.putExtra("id", getItem(position).get("seller").toString());
				aCtx.startActivity(i);	
			}
		});
		
		LinearLayout ly = Functions.GT(convertView, LinearLayout.class, R.id.item_product);
		ly.removeAllViews();	
		// pList is stored as JSON text, so each call builds fresh product maps.
		List<Map<String,Object>> pList = Functions.getListFromJson(getItem(position).get("pList").toString());
		BigDecimal totlPrice = new BigDecimal(0);
		int cou = 0;
		for(final Map<String,Object> map : pList){
			LinearLayout pView = (LinearLayout)LayoutInflater.from(aCtx).inflate(R.layout.n_com_chil_order_2, null);		
			LinearLayout product = Functions.GT(pView,LinearLayout.class,R.id.item_product);
			// Tapping any product row opens the order detail by order code and type, not the
			// product.
			product.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0) {
					Intent i = new Intent(aCtx,OrderDetailActivity.class);
					i.putExtra("code",  getItem(position).get("code").toString() );
					i.putExtra("type",  getItem(position).get("otype").toString() );
					aCtx.startActivity(i);	
				}
			});
			
			ImageView pic = Functions.GT(product, ImageView.class, R.id.imageView1);
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(pic,R.drawable.ic_launcherdefault, R.drawable.ic_launcherdefault);
			ImageCacheManager.LoadImg(map.get("productphoto").toString(), listener);
			
			TextView name = Functions.GT(product, TextView.class, R.id.textView1);
			name.setText(map.get("producttitle").toString());
			TextView type = Functions.GT(product,TextView.class,R.id.textView3);
			// String.valueOf shows "null" for a missing spec_content instead of throwing.
			type.setText(String.valueOf(map.get("spec_content")));
			TextView byNum = Functions.GT(product,TextView.class,R.id.buy_num);
			byNum.setText(map.get("quantity").toString());
			TextView price = Functions.GT(product,TextView.class,R.id.product_price);
			price.setText("￥"+map.get("price").toString());
			
			pView.removeAllViews();
			ly.addView(product);			
			// Counts product rows, not quantities; e.g. three product maps give "共3件商品".
			cou++;
		}
		LinearLayout pView = (LinearLayout)LayoutInflater.from(aCtx).inflate(R.layout.n_com_chil_order_2,null);
		View totle = Functions.GT(pView, View.class	, R.id.item_totle);
		
		TextView payPrice = Functions.GT(totle,TextView.class,R.id.relat_5);
		// The pay total and freight are shown as sent by the server, not computed here.
		payPrice.setText("￥"+getItem(position).get("total_price").toString() );
		
		TextView fri = Functions.GT(totle,TextView.class,R.id.relat_2);
		fri.setText("￥"+getItem(position).get("freight").toString() );
		
		TextView productNum = Functions.GT(totle,TextView.class,R.id.relat_1);
		
		productNum.setText("共"+cou+"件商品");
		//订单功能
		renderOrderFun(totle,getItem(position));
		pView.removeAllViews();
		ly.addView(totle);
		return convertView;
	}


	/**
	 * Wires the footer by order status 1 to 5; any other value leaves the footer as inflated.
	 */
	private void renderOrderFun(View view,final Map<String,Object> info){
		switch(Integer.parseInt(info.get("status").toString())){
		case 1:
			//待付款
			Functions.GT(view,View.class,R.id.relat_6).setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0) {
					Intent i = new Intent(aCtx,NOrderPayActivity.class);
					i.putExtra("oid", info.get("id").toString());
					i.putExtra("price", info.get("total_price").toString());
					i.putExtra("otype", info.get("otype").toString());
					// "type" is always "1" from this screen.
					i.putExtra("type", "1");
					aCtx.startActivity(i);	
				}
			});
			Functions.GT(view,View.class,R.id.relat_7).setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0) {
					cancelOrder(info);
				}
				
			});
			break;
		case 2:
			// An order awaiting shipment gets no actions, so the whole action area is hidden.
			Functions.GT(view,View.class,R.id.order_funs).setVisibility(View.GONE);		
			break;
		case 3:
			//待收货
			Functions.GT(view,View.class,R.id.relat_7).setVisibility(View.GONE);
			TextView textV = Functions.GT(view,TextView.class,R.id.relat_6);
			textV.setText("确认收货");
			textV.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0) {
					confirmOrder(info);
				}
				
			});
			break;
		case 4:
		case 5:
			Functions.GT(view,View.class,R.id.order_funs).setVisibility(View.GONE);
			break;
				
		}
	}
	
	/**
	 * Turns a status code into its label; unknown codes get the default text.
	 */
	private String getOrderStatus(int status){
		String val;
		switch(status){
			case 1: val = "待付款";break;
			case 2: val = "等待发货";break;
			case 3: val = "待收货";break;
			case 4: val = "已完成";break;
			case 5: val = "已取消";break;
			default: val = "系统处理中";break;
		}
		return val;
	}
	
	private void cancelOrder(final Map<String,Object> info){
		AlertDialog.Builder ad = new AlertDialog.Builder(aCtx);			
		ad.setTitle("操作提示");
		ad.setMessage("确定要取消该订单吗?");
		ad.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// The user id, order type and a single order id fill %uid, %otype and %oids in the
				// cancel path.
				String url = Const.API_HOST + Const.API_ORDER_CANCEL2
						.replace("%uid", aBase._getUserInfo("userid") )
						.replace("%otype",  info.get("otype").toString() )
						.replace("%oids", info.get("id").toString()   );	
				StringRequest stringRequest = new StringRequest(url, new Listener<String>() {
					@Override
					public void onResponse(String response) {
						Map<String,Object> aResponse = Functions.getMapFromJson(Functions.desDecrypt(response));
						if(aResponse.get("status").toString().equals("1")){
							Toast.makeText(aCtx,"取消成功",Toast.LENGTH_SHORT).show();
							// The fragment reloads the list instead of the adapter editing mData.
							norderFragment.upDateInfo();
						}else{
							Toast.makeText(aCtx,"操作失败,错误码:"+aResponse.get("error"),Toast.LENGTH_SHORT).show();
						}	
					}
				}, new Response.ErrorListener() {
					// On a network error nothing happens and no message is shown.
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
	 * Same flow as cancelOrder, but it calls the confirm endpoint and shows a different prompt and
	 * success message.
	 */
	private void confirmOrder(final Map<String,Object> info){
		AlertDialog.Builder ad = new AlertDialog.Builder(aCtx);			
		ad.setTitle("操作提示");
		ad.setMessage("你是否要确认订单完成?");
		ad.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				String url = Const.API_HOST + Const.API_ORDER_CONFIRM
						.replace("%uid", aBase._getUserInfo("userid") )
						.replace("%otype",  info.get("otype").toString() )
						.replace("%oids", info.get("id").toString()   );	
				StringRequest stringRequest = new StringRequest(url, new Listener<String>() {
					@Override
					public void onResponse(String response) {
						Map<String,Object> aResponse = Functions.getMapFromJson(Functions.desDecrypt(response));
						if(aResponse.get("status").toString().equals("1")){
							Toast.makeText(aCtx,"操作成功",Toast.LENGTH_SHORT).show();
							norderFragment.upDateInfo();
						}else{
							Toast.makeText(aCtx,"操作失败,错误码:"+aResponse.get("error"),Toast.LENGTH_SHORT).show();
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

}
