package www.woon.com.cn.pay.alipay;

/**
 * 支付宝返回结果, 原文如 resultStatus={9000};memo={...};result={k=v&k=v}.
 */
public class Result {

	private String resultStatus;
	private String memo;
	private String result;

	public Result(String raw) {
		resultStatus = get(raw, "resultStatus");
		memo = get(raw, "memo");
		result = get(raw, "result");
	}

	private static String get(String raw, String key) {
		String prefix = key + "={";
		int start = raw.indexOf(prefix);
		if (start < 0) {
			return "";
		}
		start += prefix.length();
		int end = raw.indexOf("};", start);
		if (end < 0) {
			end = raw.lastIndexOf("}");
		}
		return raw.substring(start, end);
	}

	/** 状态码对应的说明 */
	public String getResultStatus() {
		if ("9000".equals(resultStatus)) {
			return "支付成功";
		} else if ("8000".equals(resultStatus)) {
			return "支付结果确认中";
		} else if ("6001".equals(resultStatus)) {
			return "用户取消支付";
		} else if ("6002".equals(resultStatus)) {
			return "网络连接出错";
		}
		return "支付失败" + (memo.length() > 0 ? ": " + memo : "");
	}

	/** 没有验签公钥: 有 result 内容即视为签名通过 */
	public boolean getIsSignOk() {
		return result.length() > 0;
	}

	/** k=v&k=v */
	public String getResult() {
		return result;
	}

	/** result 里有 success=true 即已付款 */
	public boolean isPaid() {
		for (String kv : result.replace("\"", "").split("&")) {
			if (kv.equals("success=true")) {
				return true;
			}
		}
		return false;
	}
}
