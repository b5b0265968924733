/*
 * Shows a full-screen address list over a translucent dark backdrop. The caller supplies the rows
 * and the item-click listener, so the choice is handled outside this class. A touch listener on
 * the root view closes the popup when a touch is released above, below or to the left of the list.
 */
package www.woon.com.cn.window;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.List;
import java.util.Map;

import www.woon.com.cn.R;
import www.woon.com.cn.adapter.AddressPopAdapter;

public class SelectAddressPopupWindow extends PopupWindow {

	private Button btn_take_photo, btn_pick_photo, btn_cancel;
	private View mMenuView;
	private ListView lv;

	public SelectAddressPopupWindow(Activity context, List<Map<String, Object>> data, AdapterView.OnItemClickListener onItemClickListener) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		mMenuView = inflater.inflate(R.layout.ac_user_address_pop, null);
		// The list's getTop and the other bounds are in its parent's coordinates and are compared
		// with touch coordinates on mMenuView.
		lv = (ListView) mMenuView.findViewById(R.id.listView1);
		lv.setAdapter(new AddressPopAdapter(context,data));
		lv.setOnItemClickListener(onItemClickListener);
		
		this.setContentView(mMenuView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(dw);
		// dismiss when a touch is released above, below or left of the list
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int top = lv.getTop();
				int left = lv.getLeft();
				int bottom = lv.getBottom();
				// Example: list bounds top=200, bottom=1200, left=300; releasing at x=100
				// dismisses, while releasing at x=900, y=600 keeps the popup open.
				int y = (int) event.getY();
				int x = (int) event.getX();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < top || y > bottom || x < left) {
						dismiss();
					}
				}
				// Consumes every touch on the root view, whether or not it dismisses.
				return true;
			}
		});
	}
}
