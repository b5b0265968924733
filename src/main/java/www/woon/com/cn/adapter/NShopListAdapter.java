/*
 * Lists the shops the user has saved as favourites, each with a logo, company name, group name and
 * a delete button. Pressing the button opens a confirm dialog; confirming calls deleteFavShop.
 * That method builds the favourite-delete URL from the item's "ucid" and the user id supplied by
 * aBase, then queues it on mQueue. When the decrypted reply has status "1", it removes the shop
 * from mData and redraws the list. Rows are recycled through a ViewHolder kept in each view's tag.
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
 * 收藏商家列表的适配器类
 *
 */
public class NShopListAdapter extends BaseAdapter {
	private LayoutInflater mInflater; //动态布局映射 
	private List<Map<String,Object>> mData; 
	private RequestQueue mQueue;
	/**
	 * Source of the current user id for the delete URL and of the toasts that report the result.
	 */
	private BaseFunctions aBase;
	private Context context;
	
	public static class ViewHolder{
		public ImageView img;	//展示图片
		public TextView name;	//标题
		public TextView type;	//商家分组
		/**
		 * Each time a row is bound, this button gets a new click listener for that row's position.
		 */
		public TextView fun;	//删除按钮
	}
	
	public NShopListAdapter(Context context,List<Map<String, Object>> data,BaseFunctions aBase,RequestQueue mQueue){ 
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		this.mData = data; 
		this.mQueue = mQueue;
		this.aBase = aBase;
		this.context = context;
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
		// Only a new row is inflated and searched for its views; a recycled one reuses the holder
		// saved in its tag.
		if (null == view) {
			view = mInflater.inflate(R.layout.n_com_chil_shop_list, null);
			
			holder = new ViewHolder(); 
			
			holder.img = (ImageView) view.findViewById(R.id.item_img_img);
		  	holder.name = (TextView) view.findViewById(R.id.item_text_name);
		  	holder.type = (TextView) view.findViewById(R.id.item_text_type);
		  	holder.fun = (TextView) view.findViewById(R.id.item_fun_del); //删除按钮
		  	
			view.setTag(holder); 
		}else{ 
			holder = (ViewHolder)view.getTag(); //用于读取已显示 
		} 
		
		
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.img,  
			   		    R.drawable.ic_launcherdefault, R.drawable.ic_launcherdefault);
		// ic_launcherdefault serves as both the loading and the error image; the item must have a
		// non-null "logo".
		ImageCacheManager.LoadImg( getItem(position).get("logo").toString(), listener);
		
		holder.name.setText( getItem(position).get("company").toString() );
		// A null "groupname" throws at toString before the empty string is appended, so every item
		// needs that key as well as "company".
		holder.type.setText( getItem(position).get("groupname").toString() + "" );
		
		holder.fun.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// The shop is looked up when the button is tapped, using the position captured
				// when the row was bound.
				final Map<String, Object> item = getItem(position);
				AlertDialog.Builder ad = new AlertDialog.Builder(context);  
			 	ad.setTitle("操作提示"); 
			 	ad.setMessage("确定删除该收藏的店铺?");
			 	ad.setPositiveButton("确定", new DialogInterface.OnClickListener(){  
				public void onClick(DialogInterface dialog, int i) {
						deleteFavShop(item);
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
	
	//删除收藏商家
	private void deleteFavShop(final Map<String, Object> item){
		// The same favourite-delete endpoint used for products is filled here with the shop
		// entry's "ucid" and the user id; for example, ucid 15 and user 7 replace "%id" with "15"
		// and "%uid" with "7".
		String url = Const.API_HOST + Const.API_FAVORITE_DEL.replace("%id",item.get("ucid").toString())
																.replace("%uid", aBase._getUserInfo("userid"));
		StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            	Map<String,Object> aResponse = Functions.getMapFromJson(Functions.desDecrypt(response));//必须解密
            	// Only a status of exactly "1" counts as success; any other value shows its
            	// "error" code in a toast.
            	if(aResponse.get("status").toString().equals("1")){
            		aBase._showToast("删除成功");
            		// Removal by object keeps this correct even if the list changed while the
            		// request was pending.
            		mData.remove(item);
            		notifyDataSetChanged();
            	}else{
            		aBase._showToast("操作失败,错误码:" + aResponse.get("error"));
            	}
            }
        }, new Response.ErrorListener() {
            // Network errors leave the list unchanged and show nothing.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // Replies come back on the main thread, so the listener may edit mData and call
        // notifyDataSetChanged directly.
        mQueue.add(stringRequest);
	}
}
