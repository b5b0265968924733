/*
 * Shows a list of product maps as rows with a photo, title, price and payer count, using one of
 * two row layouts chosen by the Type passed to setType. getView reads the keys "first_photo",
 * "title", "price" and "sale" from the map at each position and starts an asynchronous image load
 * through ImageCacheManager for the row's picture.
 */
package www.woon.com.cn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;

import java.util.List;
import java.util.Map;

import www.woon.com.cn.Functions;
import www.woon.com.cn.R;
import www.woon.com.cn.util.ImageCacheManager;

public class NProductListAdapter extends BaseAdapter {
	private LayoutInflater mInflater; //动态布局映射 
	private List<Map<String,Object>> mData; 
	/**
	 * Defaults to LINE_TWO, so rows use n_com_chil_product_list unless setType(LINE_ONE) is
	 * called; rows already on screen keep their layout until the list redraws them, for example
	 * after notifyDataSetChanged.
	 */
	private Type type = Type.LINE_TWO;
	
	public static class ViewHolder{
		public ImageView img;	//展示图片
		public TextView name;	//标题
		public TextView price;	//商品价格
		public TextView num;	//商品付款人数
	}
	
	public enum Type {
		LINE_ONE,
		LINE_TWO
	}
	
	public NProductListAdapter(Context context,List<Map<String, Object>> data){ 
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		// The caller's list is kept by reference, so changes the caller makes to it show here once
		// the list is redrawn.
		this.mData = data; 
	}
	
	public void setType(Type aType){
		this.type = aType;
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
		// Every row reports id 0, so rows cannot be told apart by id.
		return 0;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		//每次都重新创建视图，布局随类型变化
		View view = null;
		ViewHolder holder = null; 
		if (null == view) {
			if(Type.LINE_ONE == this.type){
				view = mInflater.inflate(R.layout.n_com_chil_product_list2, null); 
			}else{
				view = mInflater.inflate(R.layout.n_com_chil_product_list, null); 
			}
			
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
		// Each item needs non-null "first_photo", "title" and "price" values, because toString on
		// a missing one throws a NullPointerException; ic_loading is shown both while the image
		// loads and if it fails.
		ImageCacheManager.LoadImg( getItem(position).get("first_photo").toString(), listener);
		
		holder.name.setText( getItem(position).get("title").toString() );
		holder.price.setText( "￥"+getItem(position).get("price").toString() );
		// "sale" is concatenated without toString, so a missing value shows as "null" instead of
		// throwing; for example, a sale of 12 is shown as "12人付款".
		holder.num.setText( getItem(position).get("sale")+"人付款" );
		
		return view; 
	}
}
