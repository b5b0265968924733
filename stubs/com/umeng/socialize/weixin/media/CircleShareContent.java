// Stand-in for the umeng social share SDK (4.x): CircleShareContent (WeChat share content).
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

public class CircleShareContent extends BaseShareContent {
}
