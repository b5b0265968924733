/*
 * Pages through a product's images, one freshly created ImageView per page, loading each "img" URL
 * through the shared image cache.
 */
package www.woon.com.cn.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;

import java.util.List;
import java.util.Map;

import www.woon.com.cn.R;
import www.woon.com.cn.util.ImageCacheManager;

/**
 * 商品详情图片翻页，每项的 "img" 是图片地址。
 */
public class NewGoodDetailViewAdapter extends PagerAdapter {
	private List<Map<String, Object>> list;
	private Context context;

	public NewGoodDetailViewAdapter(List<Map<String, Object>> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page key is the ImageView itself, as returned by instantiateItem.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A new view is made for every page, with no reuse. FIT_CENTER shows the whole image
		// without cropping.
		ImageView iv = new ImageView(context);
		iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(iv,
				R.drawable.ic_loading, R.drawable.ic_loading);
		ImageCacheManager.LoadImg(list.get(position).get("img").toString(), listener);
		// The view must be added to the container before it is returned.
		container.addView(iv);
		return iv;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removing the view lets the pager make a fresh one if the page comes back.
		container.removeView((View) object);
	}
}
