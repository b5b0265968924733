package www.woon.com.cn.pay.wx;

/**
 * 常量
 * 
 *
 */
public class Constants {
	//商户号
	public static final String MCH_ID = "YOUR_MCH_ID";

	//API密钥，在商户平台设置
	public static final String API_KEY = "YOUR_API_KEY";

	//APP_ID 替换为你的应用从官方网站申请到的合法appId
	public static final String APP_ID = "YOUR_APP_ID";
	
}
