// Stand-in for the umeng social share SDK (4.x): SinaSsoHandler (Sina Weibo sign-on).
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {
}
