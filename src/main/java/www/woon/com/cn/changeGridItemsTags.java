/*
 * Callback interface offering confirm (ok) and cancel hooks to implementers.
 */
package www.woon.com.cn;

public interface changeGridItemsTags {
	/**
	 * 确定
	 */
	public void ok();
	/**
	 * 取消
	 */
	public void cancel();
}
