/*
 * Pages through LinearLayouts that the caller builds and fills in advance. Pages are never created
 * here.
 */
package www.woon.com.cn.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.List;

/**
 * 首页底部商家翻页：每页是一个已填好的 LinearLayout。
 */
public class ViewPagerAdapterBottom extends PagerAdapter {
	private List<LinearLayout> list;

	public ViewPagerAdapterBottom(List<LinearLayout> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The same view object is added on every show. Each one must have no other parent when
		// added.
		container.addView(list.get(position));
		return list.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removing the view on destroy lets the pager add it again later without a parent
		// conflict.
		container.removeView((View) object);
	}
}
