package www.woon.com.cn.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 能报告滚动距离的 ListView (按首行高度估算).
 */
public class ShopDetailListView extends ListView {

	public interface OnDefinedScrollListener {
		void onScroll(int scrollY);
	}

	private OnDefinedScrollListener onDefinedScrollListener;

	public ShopDetailListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnDefinedScrollListener(OnDefinedScrollListener listener) {
		this.onDefinedScrollListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		View first = getChildAt(0);
		if (onDefinedScrollListener != null && first != null) {
			onDefinedScrollListener.onScroll(getFirstVisiblePosition() * first.getHeight() - first.getTop());
		}
	}
}
