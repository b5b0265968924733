/*
 * Binds a list of favourite records, each a string-keyed map, to list rows, reusing a recycled row
 * view when one is given. A row shows a product when its map has a "title" key, with title, price
 * and photo. Otherwise it shows a shop, with company, group name and logo. The row's second and
 * third text views are switched between visible and gone to match the kind of row. All row images
 * go through one Volley ImageLoader, built in the constructor over the caller's request queue and
 * a BitmapCache.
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

public class FavoriteAdapter extends BaseAdapter {

	private List<Map<String, Object>> aData;

	private Context aContext;

	private ImageLoader mImageLoader;

	public FavoriteAdapter(Context c, List<Map<String, Object>> data,
			RequestQueue mQueue) {
		this.aContext = c;
		this.aData = data;
		// One loader serves the adapter's whole lifetime; getView hands it each row's image URL
		// with a listener bound to that row's ImageView.
		mImageLoader = new ImageLoader(mQueue, new BitmapCache());
	}

	@Override
	public int getCount() {

		return aData.size();
	}

	@Override
	public Map<String, Object> getItem(int position) {
		return aData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so rows cannot be told apart by id.
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(aContext).inflate(
					R.layout.ac_favorite_item, null);
		}
		TextView t1 = (TextView) convertView.findViewById(R.id.textView1);
		TextView t2 = (TextView) convertView.findViewById(R.id.textView2);
		TextView t3 = (TextView) convertView.findViewById(R.id.textView3);
		ImageView img = (ImageView) convertView.findViewById(R.id.imageView1);
		// The launcher icon is shown both while the image loads and if the request fails.
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(img,
				R.drawable.ic_launcher, R.drawable.ic_launcher);

		// Each branch sets both visibilities because a recycled view may still carry the other
		// kind of row's state. Each branch needs its own keys present, since toString on a missing
		// key throws.
		if (getItem(position).containsKey("title")) {
			t2.setVisibility(View.GONE);
			t3.setVisibility(View.VISIBLE);
			t1.setText(getItem(position).get("title").toString());
			// A price of "12.5" is shown as "￥ 12.5".
			t3.setText("￥ "+getItem(position).get("price").toString());
			mImageLoader.get(getItem(position).get("photo").toString(),
					listener);
		} else {
			t2.setVisibility(View.VISIBLE);
			t3.setVisibility(View.GONE);
			t1.setText(getItem(position).get("company").toString());
			t2.setText(getItem(position).get("groupname").toString());
			mImageLoader.get(getItem(position).get("logo").toString(),
					listener);
		}

		return convertView;
	}

}
