// Stand-in for the umeng social share SDK (4.x): SocializeEntity, handed to share listeners.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
