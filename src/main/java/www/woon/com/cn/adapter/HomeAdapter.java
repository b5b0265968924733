/*
 * Fills grid cells with a name and an image taken from each string-keyed map in the supplied list.
 * A cell layout is inflated only when no recycled view is given. Each image is requested through
 * the static ImageCacheManager.LoadImg with the cell's "src" value. The RequestQueue passed to the
 * constructor is not kept.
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
import www.woon.com.cn.util.ImageCacheManager;

public class HomeAdapter extends BaseAdapter {

	private List<Map<String, Object>> aDatas;

	private Context aCtx;

	public HomeAdapter(Context c, RequestQueue mQueue,
			List<Map<String, Object>> datas) {
		aCtx = c;
		aDatas = datas;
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
		// Every cell reports id 0.
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(aCtx).inflate(
					R.layout.ac_category_gridview_item, null);
		}
		// No holder is cached in the view tag, so these lookups run on every call, even for
		// recycled cells.
		TextView t1 = (TextView) convertView.findViewById(R.id.home_title);
		ImageView img = (ImageView) convertView.findViewById(R.id.home_image);
		t1.setText(getItem(position).get("name").toString());
		// The listener binds the request to this cell's ImageView and shows the launcher icon both
		// while loading and on error.
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(img,
				R.drawable.ic_launcher, R.drawable.ic_launcher);
		ImageCacheManager.LoadImg(getItem(position).get("src").toString(),
				listener);
		return convertView;
	}

}
