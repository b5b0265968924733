/*
 * Shows categories as rows, each with a title and a GridView of sub-categories. For each row,
 * getView parses the child JSON into a list of maps, wraps it in a CategoryGridViewAdapter and
 * installs a click listener that opens ProductActivity for the tapped cell.
 */
package www.woon.com.cn.adapter.tuangou;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import www.woon.com.cn.Functions;
import www.woon.com.cn.R;
import www.woon.com.cn.activity.tuangou.ProductActivity;

/**
 * Each row shows a "title" and a grid of sub-categories; tapping a grid cell opens ProductActivity
 * with that cell's "id" and "title".
 */
public class CategoryAdapter extends BaseAdapter {
	private List<Map<String, Object>> aDatas;
	private Context aCtx;

	public CategoryAdapter(Context ctx, List<Map<String, Object>> input) {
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
		// No holder is used, so both views are looked up on every bind, recycled or not.
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(aCtx).inflate(R.layout.ac_tuan_category_listview_item, null);
		}
		TextView tv = (TextView) view.findViewById(R.id.textView1);
		GridView gv = (GridView) view.findViewById(R.id.gridView1);
		tv.setText(getItem(position).get("title").toString());
		// Unlike the job chooser, child arrives as a JSON string and is parsed again on every
		// bind; a missing child key throws NullPointerException at toString.
		List<Map<String, Object>> input = Functions.getListFromJson(getItem(position).get("child").toString());
		gv.setAdapter(new CategoryGridViewAdapter(aCtx, input));
		gv.setOnItemClickListener(new onCateItemClickListener());
		return view;
	}

	private class onCateItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
			// The grid adapter's getItem returns the cell's map; id and title must hold String
			// values, because the putExtra(String, String) overload casts them.
			Map<String, String> aMap = (Map<String, String>) adapterView.getAdapter().getItem(pos);
			Intent intent = new Intent(aCtx, ProductActivity.class);
			intent.putExtra("id", aMap.get("id"));
			intent.putExtra("title", aMap.get("title"));
			aCtx.startActivity(intent);
		}
	}
}
