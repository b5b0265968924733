/*
 * Backs the address pop-up list with the caller's list of maps, putting each map's "zone_sc" value
 * into one row inflated from the address pop item layout. The list reference is kept as passed,
 * and every row reports id 0.
 */
package www.woon.com.cn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import www.woon.com.cn.R;

public class AddressPopAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, Object>> datas;

	public AddressPopAdapter(Context context, List<Map<String, Object>> datas) {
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

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		// A row handed back for reuse is kept, and only its text is replaced.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.ac_user_address_pop_item,
					null);
		}

		TextView mTextView1;
		
		mTextView1 = (TextView) view.findViewById(R.id.textView1);
		
		// Each map must hold a non-null "zone_sc", since the text is read with toString.
		mTextView1.setText(getItem(i).get("zone_sc").toString());
		return view;
	}
}
