package www.woon.com.cn.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间工具.
 */
public class DateTimeUtils {

	/** 毫秒时间按格式转成文本 */
	public static String getDateStringByLong(String pattern, long millis) {
		return new SimpleDateFormat(pattern).format(new Date(millis));
	}

	/** 当前时间 (秒) */
	public static long getCurrentTime() {
		return System.currentTimeMillis() / 1000;
	}
}
