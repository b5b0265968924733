// Stand-in for the umeng social share SDK (4.x): SHARE_MEDIA, the share platforms.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN, WEIXIN_CIRCLE, QZONE, SINA
}
