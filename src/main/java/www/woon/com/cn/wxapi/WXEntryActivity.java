package www.woon.com.cn.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * 微信客户端回调activity(用于友盟分享)
 */
public class WXEntryActivity  extends WXCallbackActivity {
}
