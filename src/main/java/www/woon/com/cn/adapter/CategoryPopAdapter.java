/*
 * Backs the product category pop-up list with the caller's list of maps, showing each map's "name"
 * in one text row inflated from the category pop item layout. A row handed back for reuse is kept,
 * and every row reports id 0.
 */
package www.woon.com.cn.adapter;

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

public class CategoryPopAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> datas;

	public CategoryPopAdapter(Context context, List<Map<String, Object>> datas) {
		this.context = context;
		this.datas = datas;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Map<String, Object> getItem(int i) {
		return datas.get(i);
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.ac_product_category_pop_item,
					null);
		}
		
		TextView mTextView1;
		mTextView1 = (TextView) view.findViewById(R.id.textView1);
		Map<String,Object> data = getItem(i);
		
		// Each map must hold a non-null "name", since the text is read with toString.
		mTextView1.setText(data.get("name").toString());

		return view;
	}
}
