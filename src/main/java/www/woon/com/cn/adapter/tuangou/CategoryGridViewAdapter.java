/*
 * Backs a sub-category grid with a list of maps, showing each map's title in the
 * ac_tuan_category_gridview_item layout; getItem returns the map itself, which the click listener
 * in CategoryAdapter reads.
 */
package www.woon.com.cn.adapter.tuangou;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import www.woon.com.cn.R;

public class CategoryGridViewAdapter extends BaseAdapter {
	private List<Map<String, Object>> aDatas;
	private Context aCtx;

	public CategoryGridViewAdapter(Context ctx, List<Map<String, Object>> input) {
		aCtx = ctx;
		aDatas = input;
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
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled cells are reused as they are and only relabelled; a missing title key throws
		// NullPointerException.
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(aCtx).inflate(R.layout.ac_tuan_category_gridview_item, null);
		}
		TextView tv = (TextView) view.findViewById(R.id.textView1);
		tv.setText(getItem(position).get("title").toString());
		return view;
	}
}
