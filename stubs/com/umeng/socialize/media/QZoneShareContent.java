// Stand-in for the umeng social share SDK (4.x): QZoneShareContent.
package com.umeng.socialize.media;

public class QZoneShareContent extends BaseShareContent {
}
