package www.woon.com.cn.util;

/**
 * 数据校验.
 */
public class ValidateDataUtil {

	/** 11 位手机号, 1 开头 */
	public static boolean isMobile(String s) {
		return s.matches("1\\d{10}");
	}
}
