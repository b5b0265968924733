/*
 * Shows a single-choice list that reads each row's text from a configurable key, "zone_sc" by
 * default. The row whose text equals current shows a check image and carries the tag "choose", so
 * callers can find the chosen row from its views. Subclasses choose a different key through the
 * protected constructor.
 */
package www.woon.com.cn.adapter.job;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import www.woon.com.cn.R;

/**
 * 地区单选列表：每行显示 "zone_sc"；与 current 相同的行打勾并带 tag "choose"。
 */
public class MyAreaChooseAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> list;
	/**
	 * Compared as text with each row's label. When it is null, no row is checked.
	 */
	private String current;
	/** 行文字取的键 */
	private String key;

	public MyAreaChooseAdapter(Context context, List<Map<String, Object>> list, String current) {
		// The public constructor always uses "zone_sc".
		this(context, list, current, "zone_sc");
	}

	protected MyAreaChooseAdapter(Context context, List<Map<String, Object>> list, String current, String key) {
		this.context = context;
		this.list = list;
		this.current = current;
		this.key = key;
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
			view = LayoutInflater.from(context).inflate(R.layout.item_job_area, null);
		}
		// String.valueOf gives "null" for a missing key, so the row still draws.
		String text = String.valueOf(getItem(i).get(key));
		((TextView) view.findViewById(R.id.tv_area)).setText(text);
		ImageView iv = (ImageView) view.findViewById(R.id.iv_areaselected);
		// Matching is exact string equality on the displayed text, so two rows with the same text
		// are both checked.
		if (text.equals(current)) {
			iv.setImageResource(R.drawable.new_ic_job_ok);
			iv.setTag("choose");
		} else {
			// The image and tag are cleared so a recycled row does not keep the check.
			iv.setImageDrawable(null);
			iv.setTag(null);
		}
		return view;
	}
}
