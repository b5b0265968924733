/*
 * Shows second-level categories, each with its "name" and a grid of its children built from the
 * "son" list.
 */
package www.woon.com.cn.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import www.woon.com.cn.R;

/**
 * 分类页右侧：每行二级分类 "name" 加其 "son" 三级分类格子（CategoryThreeAdapter）。
 */
public class CategoryTwoAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> list;

	public CategoryTwoAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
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
		return 0;
	}

	/**
	 * "son" must already be a java.util.List of maps, as jsonToMap produces. A JSONArray left by
	 * getMapFromJson fails the cast. Each bind attaches a new CategoryThreeAdapter, including on
	 * reused rows.
	 */
	@SuppressWarnings("unchecked")
	@SuppressLint("InflateParams")
	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.item_category_two, null);
		}
		((TextView) view.findViewById(R.id.tv_cattwo)).setText(getItem(i).get("name").toString());
		((GridView) view.findViewById(R.id.gv_cattwo)).setAdapter(new CategoryThreeAdapter(
				context, (List<Map<String, Object>>) getItem(i).get("son")));
		// Every row is rebuilt completely, so a recycled row shows only the current item.
		return view;
	}
}
