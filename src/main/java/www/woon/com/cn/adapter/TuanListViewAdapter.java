/*
 * Binds a list of product maps to rows of ac_product_listview_item, filling title, company, sales
 * and price text and loading each row's cover image. The Volley ImageLoader is built once in the
 * constructor over the caller's RequestQueue and a BitmapCache, so every row shares one queue and
 * one cache.
 */
package www.woon.com.cn.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

import java.util.List;
import java.util.Map;

import www.woon.com.cn.R;
import www.woon.com.cn.cache.BitmapCache;

/**
 * 商品列表适配器
 */
public class TuanListViewAdapter extends BaseAdapter {

	private Context aCtx;
	private List<Map<String, Object>> aDatas;
	//图片加载器
	private ImageLoader mImageLoader;

	/**构造函数
	 * @param ctx 上下文
	 * @param input 数据源
	 * @param queue 请求队列
	 */
	public TuanListViewAdapter(Context ctx, List<Map<String, Object>> input, RequestQueue queue) {
		aCtx = ctx;
		aDatas = input;
		mImageLoader = new ImageLoader(queue, new BitmapCache());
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
		// Every row reports id 0, so rows can only be told apart by position through getItem.
		return 0;
	}

	@Override
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		if (convertView != null) {
			view = convertView;
		} else {
			// A recycled convertView is reused as is; only a missing one is inflated. Because it
			// is inflated without a parent, the layout's root layout parameters are not applied.
			view = LayoutInflater.from(aCtx).inflate(R.layout.ac_product_listview_item,null);
		}
		TextView tv1 = (TextView) view.findViewById(R.id.textView1);
		TextView tv2 = (TextView) view.findViewById(R.id.textView2);
		TextView tv3 = (TextView) view.findViewById(R.id.textView3);
		TextView tv4 = (TextView) view.findViewById(R.id.textView4);
		TextView tv5 = (TextView) view.findViewById(R.id.textView5);
		// Each row map must hold non-null title, company, sales, tuan_price and cover values,
		// since toString is called on each. For example, sales 12 and tuan_price 9.9 show as "销量
		// 12" and "￥ 9.9".
		tv1.setText(getItem(position).get("title").toString());
		tv2.setText(getItem(position).get("company").toString());
		tv4.setText("销量 " + getItem(position).get("sales").toString());
		tv5.setText("￥ " + getItem(position).get("tuan_price").toString());
		//确定ImageView UI组件
		ImageView iv = (ImageView) view.findViewById(R.id.imageView1);
		//确定ImageView默认显示和加载错误时显示的图片
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(iv, R.drawable.ic_launcher, R.drawable.ic_launcher);
		//加载图片
		mImageLoader.get(getItem(position).get("cover").toString(), listener);
		return view;
	}
}
