/*
 * Holds the WeChat app ID, the shared API key and the merchant number as string constants.
 */
package www.woon.com.cn.wxapi;

public class Constants {
    /**
     * Application identifier for the WeChat open platform.
     */
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    // 微信开放平台和商户约定的密钥
    public static final String API_KEY = "YOUR_WECHAT_API_KEY";
    // 商户号
    public static final String MCH_ID = "YOUR_MCH_ID";
}
