/*
 * Lists job categories and shows only each item's "name" in a simple row.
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
 * 职位类别列表，每行只显示 "name"（JobsChooseAdapter 子列表和 JobFinalChooseActivity 共用）。
 */
public class JobsChoose_1Adapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> list;

	public JobsChoose_1Adapter(Context context, List<Map<String, Object>> list) {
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

	@SuppressLint("InflateParams")
	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.item_job_name, null);
		}
		((TextView) view.findViewById(R.id.tv_jobname)).setText(getItem(i).get("name").toString());
		return view;
	}
}
