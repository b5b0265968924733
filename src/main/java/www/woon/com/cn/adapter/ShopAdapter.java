/*
 * Binds a list of map rows to list item views, showing each row's title, price and sale figures as
 * text and loading its first_photo image through a Volley ImageLoader. The list passed in is held
 * by reference, so the adapter reads whatever that list holds at the time each row is drawn.
 */
package www.woon.com.cn.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

import java.util.List;
import java.util.Map;

import www.woon.com.cn.R;
import www.woon.com.cn.cache.BitmapCache;

public class ShopAdapter extends BaseAdapter {
	private Context aCtx;
	private List<Map<String, Object>> aDatas;
	private ImageLoader mImageLoader;
	
	public ShopAdapter(Context ctx, List<Map<String, Object>> input, RequestQueue mQueue) {
		this.aCtx = ctx;
		this.aDatas = input;
		// The loader puts its image fetches on the caller's RequestQueue and caches the results
		// through a BitmapCache made for this adapter.
		this.mImageLoader = new ImageLoader(mQueue, new BitmapCache());
	}

	@Override
	public int getCount() {
		return this.aDatas.size();
	}

	@Override
	public Map<String, Object> getItem(int position) {
		return this.aDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so row ids cannot be used to tell rows apart.
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A layout is inflated only when the list offers no view to reuse; no holder is kept, so
		// the child lookups below run on every bind.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(this.aCtx);
			convertView = inflater.inflate(R.layout.ac_shop_listview_item, null);
		}
		TextView tvItemTitle = (TextView) convertView.findViewById(R.id.textView1);
		
		TextView tvItemPrice = (TextView) convertView.findViewById(R.id.textView4);
		TextView tvItemSale = (TextView) convertView.findViewById(R.id.textView5);
		ImageView img = (ImageView) convertView.findViewById(R.id.imageView1);
		// title, price and sale must be present, because calling toString on a missing value
		// throws; first_photo goes through String.valueOf instead and becomes the text "null".
		tvItemTitle.setText(this.getItem(position).get("title").toString());
		tvItemPrice.setText("￥ " + this.getItem(position).get("price").toString());
		tvItemSale.setText("销量 " + this.getItem(position).get("sale").toString());
		// The launcher icon is shown both while the image loads and when the fetch fails.
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(img, R.drawable.ic_launcher, R.drawable.ic_launcher);
		this.mImageLoader.get(String.valueOf(this.getItem(position).get("first_photo")), listener);
		return convertView;
	}

}
