/*
 * Lists top-level categories by their "name". The row at the selected position has a white
 * background and the others a light grey. changeSelected moves the highlight and redraws the list.
 */
package www.woon.com.cn.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import www.woon.com.cn.R;

/**
 * 分类页左侧一级分类，显示 "name"，选中项白底。
 */
public class CategoryOneAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> list;
	/**
	 * The first row starts out highlighted.
	 */
	private int selected = 0;

	public CategoryOneAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
	}

	public void changeSelected(int position) {
		selected = position;
		// Redraws every visible row so the old highlight is removed and the new one applied.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Map<String, Object> getItem(int i) {
		return list.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Every row reports id 0, so callers must use the position.
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		if (view == null) {
			// Rows are inflated without a parent and reused when Android passes one back.
			view = LayoutInflater.from(context).inflate(R.layout.item_category_one, null);
		}
		TextView tv = (TextView) view.findViewById(R.id.tv_catone);
		tv.setText(getItem(i).get("name").toString());
		// Both branches set a color, so a reused row never keeps a stale highlight.
		view.setBackgroundColor(i == selected ? Color.WHITE : 0xFFF0F0F0);
		return view;
	}
}
