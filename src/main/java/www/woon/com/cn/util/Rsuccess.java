package www.woon.com.cn.util;

import org.json.JSONObject;

/**
 * Req 的成功回调, 拿解密后的原始 JSONObject (setResType(1) 时用).
 */
public interface Rsuccess {
	void resp(JSONObject json);
}
