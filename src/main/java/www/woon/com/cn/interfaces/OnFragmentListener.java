package www.woon.com.cn.interfaces;

/**
 * Fragment 刷新回调.
 */
public interface OnFragmentListener {
	void onUpdate();
}
