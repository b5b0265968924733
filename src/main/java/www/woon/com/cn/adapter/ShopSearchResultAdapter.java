/*
 * Shows shop search results as list rows of shop name, goods total, address and shop photo,
 * reading each value from a map by key. A ViewHolder stored in the view's tag lets recycled rows
 * reuse their child lookups. The photo loads through an ImageLoader on the caller's RequestQueue,
 * and tapping a row opens ShopDetailActivity for that shop's userid.
 */
package www.woon.com.cn.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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
import www.woon.com.cn.activity.ShopDetailActivity;
import www.woon.com.cn.cache.BitmapCache;

public class ShopSearchResultAdapter extends BaseAdapter {
	private Context aCtx;
	private List<Map<String, Object>> aDatas;
	private ImageLoader mImageLoader;
	public ShopSearchResultAdapter(Context ctx, List<Map<String, Object>> input, RequestQueue mQueue) {
		this.aCtx = ctx;
		this.aDatas = input;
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
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(this.aCtx);
			convertView = inflater.inflate(R.layout.new_shop_searchlistitem, null);
			holder = new ViewHolder();
			holder.shopname = (TextView) convertView.findViewById(R.id.tv_shopname);
			holder.num = (TextView) convertView.findViewById(R.id.tv_goodsnum);
			holder.address = (TextView) convertView.findViewById(R.id.tv_shopaddress);
			holder.iv = (ImageView) convertView.findViewById(R.id.iv_shopimg);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Every text goes through String.valueOf, so a missing key shows as the text "null"
		// instead of throwing.
		holder.shopname.setText(String.valueOf(this.getItem(position).get("shopname")));
		holder.num.setText(String.valueOf(this.getItem(position).get("total")));
		holder.address.setText(String.valueOf(this.getItem(position).get("address")));
		
		// The default image is shown while the photo loads and again if the fetch fails.
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.iv, R.drawable.ic_launcherdefault,
				R.drawable.ic_launcherdefault);
		this.mImageLoader.get(String.valueOf(this.getItem(position).get("photo")), listener);
		// A new listener replaces the old one on each bind, so a recycled row opens the shop at
		// its current position; that position is looked up again at click time.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(aCtx,ShopDetailActivity.class);
				// The shop's userid is sent under the "id" extra key.
				i.putExtra("id", String.valueOf(getItem(position).get("userid")));
				aCtx.startActivity(i);
			}
		});
		return convertView;
	}
	
	/**
	 * Holds the four child views, which are found once for each inflated row.
	 */
	class ViewHolder{
		ImageView iv;
		TextView num;
		TextView shopname;
		TextView address;
	}
}
