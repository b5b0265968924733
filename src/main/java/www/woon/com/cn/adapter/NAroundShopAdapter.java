/*
 * Lists nearby shops from string-keyed maps, showing each shop's logo, company name, goods count,
 * address and a formatted distance. Rows are recycled through a HolderView kept in the view tag,
 * and child views are looked up with Functions.GT only when a row is first inflated. A distance
 * under 1000 gets an "m" suffix. A larger one is divided by 1000, rounded to two decimals and
 * given a "km" suffix.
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

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

import www.woon.com.cn.Functions;
import www.woon.com.cn.R;
import www.woon.com.cn.util.ImageCacheManager;

public class NAroundShopAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	private List<Map<String, Object>> mData;
	private Context context;
	public NAroundShopAdapter(List<Map<String, Object>> data,Context context) { 
		// The inflater is fetched once from the context and reused for every new row.
		mInflater = (LayoutInflater)context.getSystemService(  
				Context.LAYOUT_INFLATER_SERVICE);  
		mData = data; 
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
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holderView = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.ac_new_around_shop_item, null);
			holderView = new HolderView();
			holderView.shopImage = Functions.GT(convertView, ImageView.class, R.id.shop_image);
			holderView.shopNameTv = Functions.GT(convertView, TextView.class,R.id.shop_name_tv);
			holderView.shopAddrTv = Functions.GT(convertView, TextView.class,R.id.shop_addr_tv);
			holderView.shopDistanceTv = Functions.GT(convertView, TextView.class,R.id.shop_distance_tv);
			holderView.shopNumTv = Functions.GT(convertView, TextView.class,R.id.shop_num_tv);
			convertView.setTag(holderView);
		}else{
			holderView= (HolderView) convertView.getTag();
		}
		
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(holderView.shopImage,
				   R.drawable.ic_launcherdefault, R.drawable.ic_launcherdefault);
		ImageCacheManager.LoadImg(getItem(position).get("logo").toString(),listener);
		holderView.shopNameTv.setText(getItem(position).get("company").toString());
		// A counts value of "12" is shown as "商品数量：12".
		holderView.shopNumTv.setText("商品数量：" + getItem(position).get("counts").toString());
		holderView.shopAddrTv.setText(getItem(position).get("address").toString());
		String temp = getItem(position).get("distance").toString();
		// The distance string is parsed as a double only for the threshold test. Below 1000 it is
		// shown unchanged with "m", so "850" becomes "850m". A non-numeric value throws
		// NumberFormatException.
		if(Double.parseDouble(temp) < 1000){
			temp += "m";
		}else{
			DecimalFormat df = new DecimalFormat("0.00");//格式化小数  
			// BigDecimal division by 1000 is exact for any finite decimal input, so no rounding
			// mode is needed. DecimalFormat then rounds to two places: "1234" gives 1.234, which
			// formats as "1.23".
			String s = df.format(new BigDecimal(temp).divide(new BigDecimal(1000)));//返回的是String类型的  
			// Converting through double drops trailing zeros. For example, "1500" formats to
			// "1.50" and is finally shown as "1.5km".
			temp = String.valueOf(new BigDecimal(s).doubleValue());
			temp += "km";
		}
		holderView.shopDistanceTv.setText(temp);
		return convertView;
	}

	 /**
	  * Holds a row's child views so that recycled rows skip the lookups.
	  */
	 class HolderView  

	    {  
		 	private ImageView shopImage; 
		 	private TextView shopNameTv;
		 	private TextView shopAddrTv;
		 	private TextView shopDistanceTv;
		 	private TextView shopNumTv;
	    } 
}
