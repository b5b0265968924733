/*
 * Shows past search keywords. When one is tapped, it records the keyword through the caller's
 * CallBack and opens the goods or shop search results for it, depending on the type given at
 * construction.
 */
package www.woon.com.cn.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import www.woon.com.cn.Functions;
import www.woon.com.cn.R;
import www.woon.com.cn.activity.SearchGoodsResultActivity;
import www.woon.com.cn.activity.SearchShopResultActivity;

public class SearchAdapter extends BaseAdapter{
	
	private Context ct;
	private List<String> list;
	private String type;//2商店  其他为商品
	/**
	 * Supplied by the caller, which decides how a chosen keyword is stored.
	 */
	private SearchAdapter.CallBack callBack;
	
	public SearchAdapter(Context ct, List<String> list,String type,SearchAdapter.CallBack callBack){
		this.ct=ct;
		this.list=list;
		this.type=type;
		this.callBack=callBack;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public String getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SearchAdapter.ViewHolder viewHolder;
		// On first use the row is inflated and its views cached in a ViewHolder on the tag. Reused
		// rows read them back from the tag.
		if(convertView == null){
			convertView = LayoutInflater.from(ct).inflate(R.layout.ac_search_item, parent, false);
			viewHolder = new SearchAdapter.ViewHolder();
			viewHolder.searchRecordItemTv = Functions.GT(convertView, TextView.class, R.id.search_record_item_tv);
			viewHolder.garbageImage = Functions.GT(convertView, ImageView.class, R.id.garbage_image);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (SearchAdapter.ViewHolder) convertView.getTag();
		}
		final String name = getItem(position);
		viewHolder.searchRecordItemTv.setText(name);
		// The listener is replaced on each bind so it captures this row's keyword, not one from an
		// earlier use of the view.
		Functions.GT(convertView, View.class, R.id.search_record_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search(name);
			}
		});
		return convertView;
	}
	
	private void search(String name){
		// The keyword is handed to the callback before the results screen starts.
		callBack.setKeyHistory(name);
		Class<?> cls = SearchGoodsResultActivity.class;
		// Only type "2" selects shop results. Any other value, null included, keeps goods results.
		if("2".equals(type)){
			cls = SearchShopResultActivity.class;
		}
		Intent i = new Intent(ct, cls);
		// The keyword travels to the results screen as the "title" extra.
		i.putExtra("title", name);
		ct.startActivity(i);
	}
	
	/**
	 * Holds the row's views, looked up once when the row is inflated.
	 */
	class ViewHolder {
        TextView searchRecordItemTv;
        ImageView garbageImage;
    }
	
	/**
	 * Implemented by the screen that owns the history, to record a keyword that was searched
	 * again.
	 */
	public interface CallBack{
		public void setKeyHistory(String name);
	}
}
