/*
 * Shows a full-screen, transparent header menu with two entries that both open
 * MainFragmentActivity. The home entry starts it with no extras, and the "my" entry passes a
 * tabIndex extra. Any touch that reaches the backdrop layout closes the menu.
 */
package www.woon.com.cn.window;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import www.woon.com.cn.Functions;
import www.woon.com.cn.R;
import www.woon.com.cn.activity.MainFragmentActivity;

public class HeaderSelectWindow extends PopupWindow {
	private View cView;
	private Activity context;
	/**
	 * The activity is kept because the click listener needs it to start the next screen.
	 */
	public HeaderSelectWindow(Activity context) {
		super(context);
		this.context = context;
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		cView = inflater.inflate(R.layout.n_com_head_pop, null);
		setContentView(cView);
		
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		setFocusable(true);
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		setBackgroundDrawable(dw);
		
		// The same show animation style is used by SelectMeumWindow.
		setAnimationStyle(R.style.mypopwindow_anim_show);
		
		// The popup closes on the first touch event that reaches the backdrop, usually
		// ACTION_DOWN, not on release as in the grid and address popups.
		Functions.GT(cView, RelativeLayout.class, R.id.head_pop_relat).setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				dismiss();
				return true;
			}
		});
		// getClick() is called once per entry, so each entry gets its own listener, but both
		// dispatch on the clicked view's id.
		Functions.GT(cView, LinearLayout.class, R.id.head_pop_home).setOnClickListener(getClick());
		Functions.GT(cView, LinearLayout.class, R.id.head_pop_my).setOnClickListener(getClick());
	}
	
	/**
	 * Ids other than the two entries fall through to default and do nothing. The popup is not
	 * dismissed here after an activity is started.
	 */
	private OnClickListener getClick(){
		return new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.head_pop_home:{
					Intent homeIntent = new Intent(context, MainFragmentActivity.class);
					context.startActivity(homeIntent);
					break;}
				case R.id.head_pop_my:{
					Intent myIntent = new Intent(context, MainFragmentActivity.class);
					Bundle bundle = new Bundle();
					// The key "tabIndex" and the value 3 must match what MainFragmentActivity
					// reads from its extras.
					bundle.putInt("tabIndex", 3);
					myIntent.putExtras(bundle);
					context.startActivity(myIntent);
					break;}

				default:
					break;
				}
			}
		};
	}
}
