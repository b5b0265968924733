/*
 * Lists job filter rows and sets only each row's title from "name".
 */
package www.woon.com.cn.adapter.job;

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

/**
 * 职位筛选条件：每行标题 "name"，右边内容由 JobSelectionActivity 填入所选值。
 */
public class JobSelectionAdapter extends BaseAdapter {
	private List<Map<String, Object>> list;
	private Context context;

	public JobSelectionAdapter(List<Map<String, Object>> list, Context context) {
		this.list = list;
		this.context = context;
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

	@SuppressLint("InflateParams")
	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		if (view == null) {
			// A recycled row keeps whatever the activity last put in its other views. Only the
			// title is reset here.
			view = LayoutInflater.from(context).inflate(R.layout.item_job_selection, null);
		}
		((TextView) view.findViewById(R.id.tv_selectiontitle)).setText(getItem(i).get("name").toString());
		return view;
	}
}
