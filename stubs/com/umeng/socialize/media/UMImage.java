// Stand-in for the umeng social share SDK (4.x): UMImage, an image to share (url or resource).
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
	public UMImage(Context context, String url) {
	}

	public UMImage(Context context, int resId) {
	}
}
