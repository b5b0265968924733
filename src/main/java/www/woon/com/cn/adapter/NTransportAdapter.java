/*
 * Shows orders as rows, each with the seller's company name, a fixed logistics link and a nested
 * list of the order's products taken from its "pList". Tapping the link opens
 * NTransportDetailActivity with the order "id" as "oid"; tapping the shop name opens NShopActivity
 * with "seller" as "id". Private helpers in the same class work on the shared mData and mQueue:
 * one wires order buttons by status, one maps status codes to labels, one builds a cart-delete
 * listener, and one totals the checked products into contextView.
 */
package www.woon.com.cn.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import www.woon.com.cn.Const;
import www.woon.com.cn.Functions;
import www.woon.com.cn.R;
import www.woon.com.cn.activity.NOrderPayActivity;
import www.woon.com.cn.activity.NShopActivity;
import www.woon.com.cn.activity.NTransportDetailActivity;
import www.woon.com.cn.util.ImageCacheManager;

public class NTransportAdapter extends BaseAdapter {
	private LayoutInflater mInflater; //动态布局映射 
	private List<Map<String,Object>> mData; 
	private Context aCtx;
	private RequestQueue mQueue;
	/**
	 * The view updateData writes its totals into; it must contain TextViews with the ids
	 * cart_rela_2 and cart_totle_price.
	 */
	private View contextView;

	public NTransportAdapter(Context context,List<Map<String, Object>> data,RequestQueue queue){
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		this.mData = data; 		
		this.aCtx = context;
		this.mQueue = queue;
	}
			
	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Map<String, Object> getItem(int position) {
		return mData.get(position); 
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// There is no holder, so every binding below looks up its views and resets listeners
		// whether the row is new or recycled.
		if(null == view){
			view = mInflater.inflate(R.layout.n_com_chil_order_1, null);
		}

		//商铺名称
		TextView shop = Functions.GT(view, TextView.class, R.id.item_name);	
		shop.setText(getItem(position).get("company").toString());
		
		TextView text = Functions.GT(view, TextView.class, R.id.item_status);
		text.setText("物流查询");
		text.setTextColor(Color.rgb(107, 203, 116));
		text.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				Intent i = new Intent(aCtx,NTransportDetailActivity.class);
				// The order id is read when the link is tapped, not when the row is bound.
				i.putExtra("oid", getItem(position).get("id").toString());
				aCtx.startActivity(i);
			}
		});
		
		shop.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				//商铺详情
				Intent i = new Intent(aCtx,NShopActivity.class);
				i.putExtra("id", getItem(position).get("seller").toString());
				aCtx.startActivity(i);
			}
		});
		 

		//订单中的商品列表信息
		LinearLayout ly = Functions.GT(view, LinearLayout.class, R.id.item_product);
		// A recycled row still holds the product views of the order it showed before; without
		// clearing, products from different orders would pile up.
		ly.removeAllViews();
		// "pList" must be a List of maps; an empty list leaves the product area empty, while a
		// missing one throws in the loop.
		List<Map<String,Object>> pList = (List<Map<String, Object>>) getItem(position).get("pList");
		BigDecimal b = new BigDecimal(0);
		for(Map<String, Object> map : pList){
			// Each product row is inflated on its own with no parent, only so its inner
			// item_product layout can be taken out of it.
			LinearLayout pView = (LinearLayout) LayoutInflater.from(aCtx).inflate(R.layout.n_com_chil_order_2, null);
			
			LinearLayout product = Functions.GT(pView, LinearLayout.class, R.id.item_product);
			
			ImageView pic = Functions.GT(product, ImageView.class, R.id.imageView1);
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(pic, R.drawable.ic_launcherdefault,R.drawable.ic_launcherdefault);
			ImageCacheManager.LoadImg( map.get("productphoto").toString(), listener);
			
			TextView name = Functions.GT(product, TextView.class, R.id.textView1);
			name.setText(map.get("producttitle").toString());
			
			TextView type = Functions.GT(product, TextView.class, R.id.textView3);
			type.setText(map.get("spec_content").toString());
			
			TextView byNum = Functions.GT(product, TextView.class, R.id.buy_num);
			byNum.setText(map.get("quantity").toString());
			
			TextView price = Functions.GT(product, TextView.class, R.id.product_price);
			price.setText("￥"+map.get("price").toString());
			
			//从临时父布局中移出后加入订单商品列表
			pView.removeAllViews();
			// A view may have only one parent, so addView would throw an IllegalStateException if
			// product were still attached to pView.
			ly.addView(product);
		}
						
		return view;
	}
	

	
	/**
	 * Wires an order's bottom buttons by status: 1 makes relat_6 open NOrderPayActivity with the
	 * order's id, total price, otype and type "1"; 2 hides order_funs; 3 hides relat_7 and
	 * relabels relat_6 with a click handler that does nothing. Any other status leaves the view
	 * untouched, and a status that is not numeric makes parseInt throw.
	 */
	private void renderOrderFun(View view,final Map<String,Object> info){
		//1待支付, 2待发货, 3待收货
		switch(Integer.parseInt(info.get("status").toString())){
			case 1:
				Functions.GT(view, View.class, R.id.relat_6).setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						//继续支付
							Intent i = new Intent(aCtx,NOrderPayActivity.class);
							i.putExtra("oid", info.get("id").toString());
							i.putExtra("price", info.get("total_price").toString());
							i.putExtra("otype", info.get("otype").toString());
							i.putExtra("type", "1");
							aCtx.startActivity(i);
					}
				});		
				
			// Without this break, status 1 would fall through into case 2 and also hide
			// order_funs.
			break;		
			case 2:
				Functions.GT(view, View.class, R.id.order_funs).setVisibility(View.GONE);
				
			break;
			case 3:
				Functions.GT(view, View.class, R.id.relat_7).setVisibility(View.GONE);
				TextView textV = Functions.GT(view, TextView.class, R.id.relat_6);
				textV.setText("确认收货");
				textV.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View arg0) {
					}
					
				});		
			break;
			default:
			break;
		}
	}
	
	/**
	 * Codes 1, 2, 3 and 5 have their own labels; every other code, such as 4 or 0, gets the
	 * processing label from the default branch.
	 */
	private String getOrderStatus(int status){
		String val = "";
		switch(status){
			case 1:val = "待付款";break;
			case 2:val = "等待发货";break;
			case 3:val = "待收货";break;
			case 5:val = "已取消";break;
			default:val = "系统处理中";break;
		}
		return val;
	}
	
	/**
	 * 商品删除事件
	 */
	private View.OnClickListener deleteProduct(final int shop,final int product){
		// The shop and product indexes are fixed when the listener is created, so they must still
		// match mData when the user confirms.
		return new View.OnClickListener(){
			public void onClick(View view){
				final List<Map<String,Object>> pList = (List<Map<String, Object>>) getItem(shop).get("pList"); 
				AlertDialog.Builder ad = new AlertDialog.Builder(aCtx);  
			 	ad.setTitle("操作提示"); 
			 	ad.setMessage("确定从购物车中删除该商品?");
			 	ad.setPositiveButton("确定", new DialogInterface.OnClickListener(){  
					public void onClick(DialogInterface dialog, int i) {
						 // The cart item id is read from pList when the user confirms, so the
						 // index must still be valid at that point.
						 String url = Const.API_HOST + Const.API_CART_DEL.replace("%id", pList.get(product).get("id").toString());
						 StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
			                    @Override
			                    public void onResponse(String response) {
			                    	Map<String,Object> aResponse = Functions.getMapFromJson(Functions.desDecrypt(response));//必须解密
			                    	if(aResponse.get("status").toString().equals("1")){
			                    		Toast.makeText(aCtx,"删除成功", Toast.LENGTH_SHORT).show();
			                    		// Both remove calls take an int, so they remove by index:
			                    		// if this was the shop's last product, the whole shop
			                    		// entry at index shop goes; otherwise only the product at
			                    		// index product is removed.
			                    		if(pList.size() <= 1){
				                    		mData.remove(shop);
				                    	}else{
				                    		pList.remove(product);
				                    	}
			                    		//更新相关信息
										updateData();  
			                    	}else{
			                    		Toast.makeText(aCtx,"操作失败,错误码:" + aResponse.get("error"), Toast.LENGTH_SHORT).show();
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
			
					ad.setNegativeButton("取消", new DialogInterface.OnClickListener(){  
						public void onClick(DialogInterface dialog, int arg1) {
							dialog.dismiss();  
					 	}  
					}); 
					ad.show(); 
			}
		};
	}


	/**
	 * 数据更新，更新显示区域
	 */
	private void updateData(){
		//计算选中的商品数,合计价格
		int pickNum = 0;
		BigDecimal price = new BigDecimal(0);
		// Counts every product whose "checked" is true across all shops and adds price × quantity
		// in BigDecimal to avoid binary rounding; for example, a price of "19.90" with quantity
		// "2" adds 39.80. A null "checked" fails when unboxed.
		for(int i = 0;i < mData.size();i++){
			List<Map<String,Object>> pList = (List<Map<String, Object>>) mData.get(i).get("pList");
			for(int j = 0;j < pList.size();j++){
				Map<String,Object> map =  pList.get(j);
				if((Boolean)map.get("checked")==true){
					pickNum += 1;
					price = price.add( (new BigDecimal(map.get("price").toString())).multiply(new BigDecimal(map.get("quantity").toString())) );
				}
			}
		}
		Functions.GT(contextView, TextView.class, R.id.cart_rela_2).setText(String.valueOf(pickNum));
		// doubleValue drops trailing zeros, so a total of 39.80 is shown as "39.8".
		Functions.GT(contextView, TextView.class, R.id.cart_totle_price).setText(String.valueOf(price.doubleValue()));
		
		// Called after the totals are written, so the list redraws without the removed product or
		// shop.
		notifyDataSetChanged();
	}
}
