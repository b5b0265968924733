/*
 * Fills home-page product cells with a cover image, title and price. Tapping a cell opens the
 * product detail screen with the item's "id".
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
import www.woon.com.cn.activity.NewGoodDetailActivity;
import www.woon.com.cn.util.ImageCacheManager;

/**
 * 首页底部商品格子：每项 id, cover, title, price；点击进商品详情。
 */
public class HomeGridViewAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> list;

	public HomeGridViewAdapter(Context context, List<Map<String, Object>> list) {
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
			view = LayoutInflater.from(context).inflate(R.layout.item_home_grid, null);
		}
		// Final so the click listener below captures this exact item.
		final Map<String, Object> data = getItem(i);
		// The listener shows the loading drawable while the image loads and if the load fails.
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(
				Functions.GT(view, ImageView.class, R.id.iv_homegrid),
				R.drawable.ic_loading, R.drawable.ic_loading);
		ImageCacheManager.LoadImg(data.get("cover").toString(), listener);
		Functions.GT(view, TextView.class, R.id.tv_homegridtitle).setText(data.get("title").toString());
		// "￥" is added in front of the raw value, so a price of 12.5 shows as ￥12.5.
		Functions.GT(view, TextView.class, R.id.tv_homegridprice).setText("￥" + data.get("price"));
		// The listener is replaced on each bind, so a recycled cell opens the item it currently
		// shows.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// context 是 ApplicationContext，需要 NEW_TASK
				Intent intent = new Intent(context, NewGoodDetailActivity.class);
				// The detail screen reads the product id from the "id" extra.
				intent.putExtra("id", data.get("id").toString());
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
		return view;
	}
}
