/*
 * Shows a shopping cart grouped by shop, where each entry of mData is a shop map holding a "pList"
 * of product maps. getView builds one row per product plus a subtotal row inside each shop card.
 * The checkbox, quantity and delete listeners change those same maps in place and then call
 * updateData, which recomputes the selected count and price in contextView and redraws the list.
 * Quantity changes are posted through modifyProductNum, and the doing flag blocks further quantity
 * clicks until that request answers. A deletion is removed locally only after the server reports
 * status "1".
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import www.woon.com.cn.Const;
import www.woon.com.cn.Functions;
import www.woon.com.cn.R;
import www.woon.com.cn.activity.BaseFunctions;
import www.woon.com.cn.activity.DetailActivity;
import www.woon.com.cn.activity.NShopActivity;
import www.woon.com.cn.util.ImageCacheManager;

public class NCartProductAdapter extends BaseAdapter{
	/**
	 * Shop maps read here need "company", "userid", a Boolean "checked" and "pList"; each product
	 * map needs "photo", "pid", "title", "spec_string", "quantity", "checked", "price" and "id".
	 * The listeners write to this same list.
	 */
	private List<Map<String,Object>> mData;
	private LayoutInflater mInflater;
	private Context aCtx;
	private RequestQueue mQueue;
	/**
	 * Set when a quantity click starts and cleared by either modifyProductNum callback, or right
	 * away when a reduce at quantity 1 is refused; while it is true every quantity click is
	 * ignored.
	 */
	private boolean doing;
	/**
	 * Screen view holding cart_rela_2 and cart_totle_price, which updateData writes.
	 */
	private View contextView;
	public NCartProductAdapter(Context context, List<Map<String,Object>> mData,RequestQueue mQueue ,View contextView) {
		mInflater = (LayoutInflater) context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mData = mData;
		this.aCtx = context;
		this.mQueue = mQueue;
		this.contextView = contextView;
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

	@SuppressWarnings("unchecked")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {		
		// A recycled view keeps its old product rows, so the container is emptied below before it
		// is rebuilt.
		if(convertView==null){
			convertView = mInflater.inflate(R.layout.n_com_chil_cart_e_1, null);
		}
		TextView shop = Functions.GT(convertView, TextView.class	, R.id.item_name);
		shop.setText(getItem(position).get("company").toString());
		//商铺详情
		shop.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(aCtx,NShopActivity.class);
				i.putExtra("id", getItem(position).get("userid").toString());
				aCtx.startActivity(i);	
			}
		});
		//商家商品全选
		CheckBox shopCheck = Functions.GT(convertView,CheckBox.class,R.id.checkBox1);
		// Product index -1 marks this as the shop-wide checkbox for getCheckBoxClick.
		shopCheck.setOnClickListener(getCheckBoxClick(position,-1));
		// setChecked does not fire an OnClickListener, so restoring the stored state does not run
		// the handler.
		shopCheck.setChecked((Boolean) getItem(position).get("checked"));
	
		LinearLayout ly = Functions.GT(convertView, LinearLayout.class, R.id.item_product);
		ly.removeAllViews();	
		List<Map<String,Object>> pList = (List<Map<String, Object>>) getItem(position).get("pList");
		BigDecimal totlPrice = new BigDecimal(0);
		// Index of the current product in pList; listeners capture it to find the same map later.
		int cou = 0;
		for(final Map<String,Object> map : pList){
			// Each row is inflated into a throwaway parent, and product is taken out of it.
			LinearLayout pView = (LinearLayout)LayoutInflater.from(aCtx).inflate(R.layout.n_com_chil_cart_e_2, null);		
			LinearLayout product = Functions.GT(pView,LinearLayout.class,R.id.item_product);
			ImageView pic = Functions.GT(product, ImageView.class, R.id.imageView1);
			
			// The default drawable is shown while loading and when loading fails.
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(pic,R.drawable.ic_launcherdefault, R.drawable.ic_launcherdefault);
			ImageCacheManager.LoadImg(map.get("photo").toString(), listener);
			pic.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0) {
					Intent i = new Intent(aCtx,DetailActivity.class);
					i.putExtra("id",map.get("pid").toString());
					aCtx.startActivity(i);	
				}
			});
			
			TextView name = Functions.GT(product, TextView.class, R.id.textView1);
			name.setText(map.get("title").toString());
			TextView type = Functions.GT(product,TextView.class,R.id.textView3);
			type.setText(map.get("spec_string").toString());
			TextView byNum = Functions.GT(product,TextView.class,R.id.buy_num);
			byNum.setText(map.get("quantity").toString());
			
			CheckBox productCheck = Functions.GT(product, CheckBox.class, R.id.product_checkBox1);
			productCheck.setOnClickListener(getCheckBoxClick(position,cou));
			productCheck.setChecked((Boolean) map.get("checked"));
			
			Functions.GT(product, ImageView.class	, R.id.num_reduce).setOnClickListener(modifyNum(position,cou));
			Functions.GT(product, ImageView.class	, R.id.num_add	 ).setOnClickListener(modifyNum(position,cou));
			Functions.GT(product,ImageView.class	,R.id.fun_dele).setOnClickListener(deleteProduct(position,cou));
			
			// The row must be detached from pView before ly.addView, because a view can have only
			// one parent.
			pView.removeAllViews();
			ly.addView(product);
			
			
			// The subtotal counts every product of the shop, checked or not; e.g. 12.50 × 2 plus
			// 3.00 × 1 gives 28.00. BigDecimal keeps the decimal prices exact.
			totlPrice = totlPrice.add(new BigDecimal(map.get("price").toString()).multiply(new BigDecimal(map.get("quantity").toString())));
			cou++;
		}
		// The same layout is inflated again only to take its totals row, item_totle.
		LinearLayout pView = (LinearLayout)LayoutInflater.from(aCtx).inflate(R.layout.n_com_chil_cart_e_2,null);
		View totle = Functions.GT(pView, View.class	, R.id.item_totle);
		TextView totleV = Functions.GT(pView, TextView.class	, R.id.relat_2);
		// doubleValue drops trailing zeros, so 28.00 is shown as "28.0元".
		totleV.setText(totlPrice.doubleValue()+"元");
		pView.removeAllViews();
		
		ly.addView(totle);
		return convertView;
	}
	
	/**
	 * Returns a click handler for the shop at index shop; product is a pList index, or -1 for the
	 * shop checkbox.
	 */
	private OnClickListener getCheckBoxClick(final int shop,final int product){
		return new OnClickListener(){
			@SuppressWarnings("unchecked")
			@Override
			public void onClick(View arg0) {
				CheckBox cb = (CheckBox)arg0;
				// A CheckBox toggles before its click listener runs, so this is already the new
				// state.
				Boolean bool = cb.isChecked();
				List<Map<String,Object>> pList = (List<Map<String,Object>>) getItem(shop).get("pList");
				if(product==-1){
					//全选商品
					getItem(shop).put("checked",bool);
					for(Map<String,Object> map : pList){
						map.put("checked",bool);
					}
				}else{
					//选中某件商品
					pList.get(product).put("checked",bool);
					// The shop stays checked only if every product now has the new state and that
					// state is true; unchecking any one product unchecks the shop.
					boolean flag = true;
					for(int i=0;i<pList.size();i++){
						if(bool.equals( pList.get(i).get("checked") )==false){
							flag = false;break;
						}
					}
					getItem(shop).put("checked",flag && bool);
				}
				// Recompute totals and redraw so the shop and product boxes match the maps.
				updateData();
			}			
		};
	}
	
	
	private OnClickListener deleteProduct(final int shop,final int product){
		return new OnClickListener(){
			@SuppressWarnings("unchecked")
			@Override
			public void onClick(View arg0) {
				final List<Map<String,Object>> pList = (List<Map<String,Object>>)getItem(shop).get("pList");
				// The maps are captured, so the response handler removes objects rather than
				// positions.
				final Map<String,Object> shopMap = getItem(shop), item = pList.get(product);
				AlertDialog.Builder ad = new AlertDialog.Builder(aCtx);			
				ad.setTitle("操作提示");
				ad.setMessage("确定从购物车中删除该商品?");
				ad.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// The cart item id fills %id in the delete path; this StringRequest
						// constructor sends a GET.
						String url = Const.API_HOST + Const.API_CART_DEL.replace("%id", item.get("id").toString()   );	
						StringRequest stringRequest = new StringRequest(url, new Listener<String>() {
							@Override
							public void onResponse(String response) {
								// The response is passed through desDecrypt before JSON parsing;
								// status "1" means success.
								Map<String,Object> aResponse = Functions.getMapFromJson(Functions.desDecrypt(response));
								if(aResponse.get("status").toString().equals("1")){
									Toast.makeText(aCtx,"删除成功",Toast.LENGTH_SHORT).show();
									// Deleting the last product of a shop removes the whole shop
									// entry, so no empty card is left.
									if(pList.size()<=1){
										mData.remove(shopMap);
									}else{
										pList.remove(item);
									}
									updateData();
								}else{
									Toast.makeText(aCtx,"操作失败,错误码:"+aResponse.get("error"),Toast.LENGTH_SHORT).show();
								}
								
							}
						}, new Response.ErrorListener() {
							// On a network error nothing changes locally and no message is shown.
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
		};
	}
	
	
	/**
	 * One listener serves both quantity buttons and picks the action by view id.
	 */
	private OnClickListener modifyNum(final int shop,final int product){
		return new OnClickListener(){
			@SuppressWarnings("unchecked")
			@Override
			public void onClick(View v) {
				if(doing)return;
				doing =true;
				List<Map<String,Object>> pList = (List<Map<String,Object>>)getItem(shop).get("pList");
				int qty = Integer.valueOf(pList.get(product).get("quantity").toString());
				Map<String,Object> map;
				switch(v.getId()){
					case R.id.num_reduce:
						// Quantity never goes below 1; at 1 a reduce only clears the flag.
						if(qty<2){
							doing =false;return;
						}
						map = pList.get(product);
						qty--;
						// The local quantity is changed before the server answers; it is stored as
						// an Integer, and toString reads either form.
						map.put("quantity", qty);
						modifyProductNum(pList.get(product).get("id").toString(),String.valueOf(qty));
						break;
					case R.id.num_add:
						map = pList.get(product);
						qty++;
						map.put("quantity", qty);
						modifyProductNum(pList.get(product).get("id").toString(),String.valueOf(qty));
						break;
				}
				updateData();
			}			
		};
	}
	
	
	
	/**
	 * Posts the new quantity for cart item id; the response body is not read, and both callbacks
	 * only clear doing.
	 */
	public void modifyProductNum(final String id, final String num){
		String url = Const.API_HOST + Const.API_CART_MODIFY;	
		StringRequest stringRequest = new StringRequest(Method.POST, url, new Listener<String>() {
			@Override
			public void onResponse(String response) {
				doing = false;
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				doing = false;
			}
		}){
			@Override
			public byte[] getBody() throws AuthFailureError{
				// If building the JSON throws, "{}" is sent instead.
				String str = "{}";
				try {
					JSONObject info = new JSONObject();//用JSONObject来封装消息体,
					info.put("userid", new BaseFunctions(aCtx)._getUserInfo("userid"));
					info.put("cartid", id);
					info.put("num", num);
		            //将info对象转换成JSON文本
		            str = info.toString();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// getBytes uses the platform default charset.
				return str.getBytes();
			}
		};
		mQueue.add(stringRequest);
	}
	
	
	/**
	 * Counts quantity and price only for checked products across all shops; e.g. checked items of
	 * 2 × 5.00 and 1 × 3.50 give pickNum 3 and price 13.5.
	 */
	public void updateData(){
		int pickNum =0;
		BigDecimal price = new BigDecimal(0);
		for(int i=0;i<mData.size();i++){
			@SuppressWarnings("unchecked")
			List<Map<String,Object>> pList = (List<Map<String,Object>>)mData.get(i).get("pList");
			for(int j=0;j<pList.size();j++){
				Map<String,Object> map = pList.get(j);
				if((Boolean)map.get("checked")){
					pickNum += Integer.valueOf(map.get("quantity").toString());
					price = price.add(new BigDecimal(map.get("price").toString()).multiply(new BigDecimal(map.get("quantity").toString())));
				}
			}
		}
		
		Functions.GT(contextView	, TextView.class	, R.id.cart_rela_2		).setText(String.valueOf(pickNum));	
		Functions.GT(contextView	, TextView.class	, R.id.cart_totle_price	).setText(String.valueOf(price.doubleValue()));	
		// Redraws the visible rows so the checkboxes and subtotals follow the changed maps.
		this.notifyDataSetChanged();
		
	}
	
}
