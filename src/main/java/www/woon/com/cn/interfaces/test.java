package www.woon.com.cn.interfaces;

import java.util.List;
import java.util.Map;

/**
 * 购物车勾选状态变化回调.
 */
public interface test {
	void updateCheckboxState(List<Map<String, Object>> datas);
}
