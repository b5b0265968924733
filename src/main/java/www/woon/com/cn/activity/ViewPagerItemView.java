/*
 * Builds one carousel page as a frame holding a center-cropped image loaded through the shared
 * image cache. setData stores the page's map and loads its "img" URL at once. reload must
 * therefore come only after setData.
 */
package www.woon.com.cn.activity;

import java.util.Map;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;

import www.woon.com.cn.R;
import www.woon.com.cn.util.ImageCacheManager;

/**
 * 轮播图的一页: 一张图 (数据的 "img").
 */
public class ViewPagerItemView extends FrameLayout {

	private ImageView mImageView;
	private Map<String, Object> mData;

	public ViewPagerItemView(Context context) {
		super(context);
		mImageView = new ImageView(context);
		mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The image fills the whole page.
		addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setData(Map<String, Object> data) {
		mData = data;
		reload();
	}

	/** 重新加载图片 */
	public void reload() {
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(mImageView, R.drawable.ic_loading, R.drawable.ic_loading);
		// String.valueOf turns a missing "img" into the text "null" rather than throwing here.
		// While the image loads, and if the load fails, the loading drawable is shown.
		ImageCacheManager.LoadImg(String.valueOf(mData.get("img")), listener);
	}

	/** 页面移出时释放图片 (图片仍在缓存里, 不回收位图) */
	public void recycle() {
		// Clearing the drawable detaches the image from the view. A later reload fetches it again
		// from the cache.
		mImageView.setImageDrawable(null);
	}
}
