/*
 * Shows a full-screen popup with a category grid over a translucent dark backdrop. The caller
 * supplies the grid rows and the item-click listener, so picking a category is handled entirely
 * outside this class. A touch listener on the root view closes the popup when a touch is released
 * outside the grid's bounds.
 */
package www.woon.com.cn.window;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;

import java.util.List;
import java.util.Map;

import www.woon.com.cn.R;
import www.woon.com.cn.adapter.CategoryPopAdapter;

public class CategoryPopupWindow extends PopupWindow {
	private View mView;
	private GridView gv;

	@SuppressLint("InflateParams")
	public CategoryPopupWindow(Activity context, List<Map<String, Object>> data, AdapterView.OnItemClickListener onItemClickListener) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		mView = inflater.inflate(R.layout.ac_product_category_pop, null);
		gv = (GridView) mView.findViewById(R.id.gridView1);
		// The grid's rows and the click handler both come from the caller; this class never reads
		// the data itself.
		gv.setAdapter(new CategoryPopAdapter(context, data));
		gv.setOnItemClickListener(onItemClickListener);
		
		this.setContentView(mView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(dw);
		// dismiss when a touch is released outside the grid
		mView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// getTop and the other bounds are relative to the grid's parent, while event
				// coordinates are relative to mView. The test therefore lines up only when the
				// grid is laid out directly inside mView. Example: bounds 100..700 vertically; a
				// release at y=900 dismisses, one at y=400 inside the horizontal bounds keeps the
				// popup open.
				int top = gv.getTop();
				int left = gv.getLeft();
				int bottom = gv.getBottom();
				int right = gv.getRight();
				int y = (int) event.getY();
				int x = (int) event.getX();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < top || y > bottom || x < left || x > right) {
						dismiss();
					}
				}
				// Returning true consumes every touch that reaches the root, including the DOWN
				// and MOVE events that are otherwise ignored.
				return true;
			}
		});
	}
}
