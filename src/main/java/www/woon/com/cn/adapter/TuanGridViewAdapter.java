/*
 * Fills grid cells with a name and an image, one cell per map in the supplied list. A cell layout
 * is inflated only when no view is offered for reuse, and the src URL is loaded through an
 * ImageLoader on the caller's RequestQueue. In this constructor the queue comes before the list.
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

public class TuanGridViewAdapter extends BaseAdapter {
	private Context aCtx;
	private List<Map<String, Object>> aDatas;
	private ImageLoader mImageLoader;

	public TuanGridViewAdapter(Context ctx, RequestQueue mQueue,
			List<Map<String, Object>> input) {
		this.aCtx = ctx;
		this.aDatas = input;
		this.mImageLoader = new ImageLoader(mQueue, new BitmapCache());
	}

	@Override
	public int getCount() {
		return aDatas.size();
	}

	@Override
	public Map<String, Object> getItem(int position) {
		return aDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every cell reports id 0, so cell ids cannot be used to tell items apart.
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(this.aCtx);
			convertView = inflater.inflate(R.layout.ac_category_gridview_item,
					null);
		}
		TextView mTitle = (TextView) convertView.findViewById(R.id.home_title);
		ImageView mImage = (ImageView) convertView
				.findViewById(R.id.home_image);
		// name and src must both be present, because calling toString on a missing value throws.
		mTitle.setText(this.getItem(position).get("name").toString());
		// The launcher icon is shown while the image loads and again if the fetch fails.
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(mImage,
				R.drawable.ic_launcher, R.drawable.ic_launcher);
		this.mImageLoader.get(
				this.getItem(position).get("src").toString(), listener);
		return convertView;
	}

}
