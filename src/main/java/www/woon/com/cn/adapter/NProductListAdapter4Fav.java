/*
 * Lists the user's favourite products as rows with a photo, title and price, and lets the user
 * delete each favourite after confirming in a dialog. Tapping a row's num view opens the dialog,
 * and confirming calls deleteFavProduct. That method fills the delete URL with the item's "ucid"
 * and the current user id from aBase, then sends the request on the shared mQueue. When the
 * decrypted reply has status "1", it removes the item from mData and refreshes the list. Rows are
 * recycled through the ViewHolder stored in each view's tag.
 */
package www.woon.com.cn.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;

import java.util.List;
import java.util.Map;

import www.woon.com.cn.Const;
import www.woon.com.cn.Functions;
import www.woon.com.cn.R;
import www.woon.com.cn.activity.BaseFunctions;
import www.woon.com.cn.util.ImageCacheManager;

/**
 * 收藏商品列表的适配器类
 *
 */
public class NProductListAdapter4Fav extends BaseAdapter {
	private LayoutInflater mInflater; //动态布局映射 
	private List<Map<String,Object>> mData; 
	private RequestQueue mQueue;	//请求队列
	private Context context;		//Context
	/**
	 * Supplies the logged-in user's id for the delete URL and shows the result toasts.
	 */
	private BaseFunctions aBase;
	
	public static class ViewHolder{
		public ImageView img;	//展示图片
		public TextView name;	//标题
		public TextView price;	//商品价格
		public TextView num;	//商品付款人数
	}
	
	public NProductListAdapter4Fav(Context context,List<Map<String, Object>> data,BaseFunctions aBase,RequestQueue mQueue){ 
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		this.mData = data; 
		this.context = context;
		this.aBase = aBase;
		this.mQueue = mQueue;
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
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder = null; 
		// A recycled row already carries its ViewHolder in its tag, so only new rows pay for
		// inflating and looking up views.
		if (null == view) {
			view = mInflater.inflate(R.layout.n_com_chil_product_list4fav, null);
			
			holder = new ViewHolder(); 
			
			holder.img = (ImageView) view.findViewById(R.id.item_img_img);
		  	holder.name = (TextView) view.findViewById(R.id.item_text_name);
		  	holder.price = Functions.GT(view, TextView.class, R.id.item_text_price); //商品价格
		  	holder.num = Functions.GT(view, TextView.class, R.id.item_text_num); //商品付款人数
			
			view.setTag(holder); 
		}else{ 
			holder = (ViewHolder)view.getTag(); //用于读取已显示 
		} 
		
		
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.img,  
			   		    R.drawable.ic_loading, R.drawable.ic_loading);
		ImageCacheManager.LoadImg( getItem(position).get("first_photo").toString(), listener);
		
		holder.name.setText( getItem(position).get("title").toString() );
		holder.price.setText( "￥"+getItem(position).get("price").toString() );
		
		// The payer-count view serves as the delete control here, and its text is not set.
		holder.num.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// The item is fetched when the view is tapped, using the position captured at bind
				// time; binding a recycled row replaces its earlier listener, so a tap always
				// matches the row's latest position.
				final Map<String, Object> item = getItem(position);
				AlertDialog.Builder ad = new AlertDialog.Builder(context);  
			 	ad.setTitle("操作提示"); 
			 	ad.setMessage("确定删除该收藏的商品?");
			 	ad.setPositiveButton("确定", new DialogInterface.OnClickListener(){  
				public void onClick(DialogInterface dialog, int i) {
						// The delete request is sent only after the user confirms; cancelling just
						// dismisses the dialog.
						deleteFavProduct(item);
					}  
				}); 
		
				ad.setNegativeButton("取消", new DialogInterface.OnClickListener(){  
					public void onClick(DialogInterface dialog, int arg1) {
						dialog.dismiss();  
					}
				}); 
				ad.show(); 
			}
		});
		
		return view; 
	}
	

	//删除收藏商品
	private void deleteFavProduct(final Map<String, Object> item){
		// Both placeholders in API_FAVORITE_DEL are replaced; for example, a ucid of 42 and a user
		// id of 7 turn "%id" into "42" and "%uid" into "7". A missing "ucid" throws before any
		// request is made.
		String url = Const.API_HOST + Const.API_FAVORITE_DEL.replace("%id",item.get("ucid").toString())
																.replace("%uid", aBase._getUserInfo("userid"));
		StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            	// The body must be DES-decrypted before it can be parsed as JSON; the reply is
            	// expected to carry "status", plus "error" when the status is not "1".
            	Map<String,Object> aResponse = Functions.getMapFromJson(Functions.desDecrypt(response));//必须解密
            	if(aResponse.get("status").toString().equals("1")){
            		aBase._showToast("删除成功");
            		// The entry is removed by object, not by index, so the right entry goes even
            		// if positions shifted while the request was in flight; notifyDataSetChanged
            		// then redraws the rows.
            		mData.remove(item);
            		notifyDataSetChanged();
            	}else{
            		aBase._showToast("操作失败,错误码:" + aResponse.get("error"));
            	}
            }
        }, new Response.ErrorListener() {
            // Network failures are dropped silently: no toast is shown and the list stays as it
            // was.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // Volley runs the request off the main thread and delivers the listeners on it, so
        // onResponse may change mData and the adapter directly.
        mQueue.add(stringRequest);
	}
}
