// Stand-in for the umeng social share SDK (4.x): SinaShareContent.
package com.umeng.socialize.media;

public class SinaShareContent extends BaseShareContent {
}
