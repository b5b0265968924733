// Stand-in for the umeng social share SDK (4.x): SocializeConfig, the shared share settings.
package com.umeng.socialize.bean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {
	private static final SocializeConfig config = new SocializeConfig();

	private List<SHARE_MEDIA> platforms = new ArrayList<SHARE_MEDIA>();
	private List<SnsPostListener> listeners = new ArrayList<SnsPostListener>();

	public static SocializeConfig getSocializeConfig() {
		return config;
	}

	public void setPlatforms(SHARE_MEDIA... media) {
		platforms = new ArrayList<SHARE_MEDIA>(Arrays.asList(media));
	}

	public List<SHARE_MEDIA> getPlatforms() {
		return platforms;
	}

	public void setSsoHandler(UMSsoHandler handler) {
	}

	/** No SSO screen is ever opened here, so no activity result belongs to a handler. */
	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}

	public void registerListener(SnsPostListener listener) {
		listeners.add(listener);
	}

	public List<SnsPostListener> getListeners() {
		return new ArrayList<SnsPostListener>(listeners);
	}

	public void cleanListeners() {
		listeners.clear();
	}
}
