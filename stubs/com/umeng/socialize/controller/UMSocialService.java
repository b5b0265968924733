// Stand-in for the umeng social share SDK (4.x): UMSocialService. Nothing is shared: openShare
// tells the listeners at once that the share failed.
package com.umeng.socialize.controller;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.BaseShareContent;

public class UMSocialService {
	/** Status code given to listeners: not shared (only 200 means shared). */
	public static final int NOT_SHARED = -1;

	private final SocializeEntity entity = new SocializeEntity();

	public SocializeConfig getConfig() {
		return SocializeConfig.getSocializeConfig();
	}

	public void setShareMedia(BaseShareContent content) {
	}

	public void registerListener(SnsPostListener listener) {
		getConfig().registerListener(listener);
	}

	public void openShare(Activity activity, boolean forceAllPlatform) {
		SHARE_MEDIA platform = getConfig().getPlatforms().isEmpty() ? null : getConfig().getPlatforms().get(0);
		for (SnsPostListener l : getConfig().getListeners()) {
			l.onStart();
			l.onComplete(platform, NOT_SHARED, entity);
		}
	}
}
