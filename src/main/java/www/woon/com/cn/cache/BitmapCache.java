/*
 * Implements Volley's image cache with an in-memory LruCache sized by bitmap bytes. Once the total
 * goes over the limit, the least recently used bitmaps are evicted first.
 */
package www.woon.com.cn.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * 图片内存缓存 (LruCache, 按字节计, 最多 8M).
 */
public class BitmapCache implements ImageLoader.ImageCache {

	private LruCache<String, Bitmap> mCache;

	public BitmapCache() {
		// 8 × 1024 × 1024 = 8,388,608 bytes in total.
		mCache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Bytes per row times the row count. For example, a 100 × 100 ARGB_8888 bitmap
				// counts 400 × 100 = 40,000 bytes.
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}

	@Override
	public Bitmap getBitmap(String url) {
		return mCache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		mCache.put(url, bitmap);
	}
}
