package www.woon.com.cn.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 两页横向滑动布局: 子控件从左到右排, scroll() 在第一页与最后一页之间切换.
 * 第二页可以比本布局窄, 这时第一页仍露出一部分.
 */
public class MyScrollLayout extends ViewGroup {

	private Scroller mScroller;
	/** true: 显示的是第二页 */
	private boolean flag;

	public MyScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
	}

	public boolean getFlag() {
		return flag;
	}

	/** 切换到另一页 */
	public void scroll() {
		int target = flag ? 0 : Math.max(0, getChildAt(getChildCount() - 1).getRight() - getWidth());
		mScroller.startScroll(getScrollX(), 0, target - getScrollX(), 0, 300);
		flag = !flag;
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureChildren(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int x = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
	}
}
