package www.woon.com.cn.util;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import www.woon.com.cn.MyApplication;
import www.woon.com.cn.cache.BitmapCache;

/**
 * 全局图片加载: 一个请求队列, 一个内存缓存.
 */
public class ImageCacheManager {

	private static ImageLoader mImageLoader;

	public static void LoadImg(String url, ImageLoader.ImageListener listener) {
		if (mImageLoader == null) {
			RequestQueue queue = Volley.newRequestQueue(MyApplication.getContext());
			mImageLoader = new ImageLoader(queue, new BitmapCache());
		}
		mImageLoader.get(url, listener);
	}
}
