// Stand-in for the umeng social share SDK (4.x): BaseShareContent, one platform's share content.
package com.umeng.socialize.media;

public abstract class BaseShareContent {
	public void setTitle(String title) {
	}

	public void setShareContent(String text) {
	}

	public void setShareMedia(UMImage image) {
	}

	public void setTargetUrl(String url) {
	}
}
