/*
 * Shows product reviews as plain text rows with the reviewer, time and content.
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

import www.woon.com.cn.Functions;
import www.woon.com.cn.R;

/**
 * 商品评价列表：每项 username, content, addtime（文字）。
 */
public class ProductCommentAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> list;

	public ProductCommentAdapter(Context context, List<Map<String, Object>> list) {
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
		// Reused rows are overwritten in all three fields, so no old text stays behind.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.item_product_comment, null);
		}
		Map<String, Object> data = getItem(i);
		// Each of the three keys must be present, since toString is called on its value.
		Functions.GT(view, TextView.class, R.id.tv_commentuser).setText(data.get("username").toString());
		Functions.GT(view, TextView.class, R.id.tv_commenttime).setText(data.get("addtime").toString());
		Functions.GT(view, TextView.class, R.id.tv_commentcontent).setText(data.get("content").toString());
		return view;
	}
}
