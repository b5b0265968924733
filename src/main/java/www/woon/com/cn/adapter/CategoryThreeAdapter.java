/*
 * Lists categories from the caller's maps either as text-only rows or as photo-and-text rows.
 * Tapping a row opens SearchGoodsResultActivity with that category's "id" and "name". isOnlyText
 * chooses the layout for every row at once from the photos, and a ViewHolder stored as the row's
 * tag saves repeated view lookups when a row is reused.
 */
package www.woon.com.cn.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;

import java.util.List;
import java.util.Map;

import www.woon.com.cn.Functions;
import www.woon.com.cn.R;
import www.woon.com.cn.activity.SearchGoodsResultActivity;
import www.woon.com.cn.util.ImageCacheManager;

public class CategoryThreeAdapter extends BaseAdapter {

	private Context ct;
	private List<Map<String, Object>> list;

	public CategoryThreeAdapter(Context ct, List<Map<String, Object>> list) {
		this.ct = ct;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Map<String, Object> getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int pos, View convertView, ViewGroup group) {

		// isOnlyText scans the whole list on each bind, so one "null" photo anywhere switches all
		// rows to text.
		if (isOnlyText()) {
			final ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(ct).inflate(
						R.layout.new_categorythreeitem1, null);
				holder = new ViewHolder();
				holder.tv = Functions.GT(convertView, TextView.class,
						R.id.tv_title);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv.setText(getItem(pos).get("name").toString());
		} else {
			final ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(ct).inflate(
						R.layout.new_categorythreeitem2, null);
				holder = new ViewHolder();
				holder.tv = Functions.GT(convertView, TextView.class,
						R.id.tv_title);
				holder.iv = Functions
						.GT(convertView, ImageView.class, R.id.iv_img);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The default launcher drawable shows while the photo loads and if loading fails.
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.iv,
					R.drawable.ic_launcherdefault,
					R.drawable.ic_launcherdefault);
			ImageCacheManager.LoadImg(getItem(pos).get("photo").toString(),
					listener);

			holder.tv.setText(getItem(pos).get("name").toString());

		}

		// A new listener is set on each bind, so a reused row opens the category at its current
		// position.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(ct, SearchGoodsResultActivity.class);

				i.putExtra("id", getItem(pos).get("id").toString());
				i.putExtra("title", getItem(pos).get("name").toString());

				ct.startActivity(i);
			}
		});

		return convertView;
	}

	/**
	 * Returns true as soon as any map's "photo" reads as the string "null". Photos "a.jpg",
	 * "null", "b.jpg" stop the scan at index 1 and return true, and an empty list returns false.
	 */
	public boolean isOnlyText() {
		boolean flag = false;
		for (int i = 0; i < list.size(); i++) {
			String photo = getItem(i).get("photo").toString();
			if ("null".equals(photo)) {
				flag = true;
				break;

			}

		}
		return flag;

	}

	class ViewHolder {
		ImageView iv;
		TextView tv;
	}

}
