/*
 * Builds a wrap-content dropdown menu from an array of titles, with a divider between each pair of
 * titles. Tapping a title reports its index and view to the optional CallBack and then closes the
 * popup.
 */
package www.woon.com.cn.window;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import www.woon.com.cn.Functions;
import www.woon.com.cn.R;

public class SelectMeumWindow extends PopupWindow {
	/**
	 * index is the position of the tapped title in the array given to the constructor.
	 */
	public interface CallBack{
		void fun(int index, View view);
	}
	private ViewGroup cView;
	private Activity context;
	private String[] data;
	private CallBack callBack = null;
	public SelectMeumWindow(Activity context,String[] title,CallBack callBack) {
		super(context);
		this.context = context;
		this.data = title;
		this.callBack = callBack;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		cView = (ViewGroup) inflater.inflate(R.layout.n_com_head_select, null);
		initMenu(inflater);
		setContentView(cView);
		setWidth(LayoutParams.WRAP_CONTENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		setAnimationStyle(R.style.mypopwindow_anim_show);
	}

	/**
	 * n titles give n text views and n-1 dividers, in the order T,L,T,L,T for three titles. An
	 * empty array gives an empty menu, and a null array throws NullPointerException.
	 */
	private void initMenu(LayoutInflater inflater){
		for(int i = 0;i<data.length;i++){
			// A final copy is needed because the anonymous listener captures the loop position.
			final int index = i;
			LinearLayout linear = (LinearLayout) inflater.inflate(R.layout.n_com_head_select_template, null);
			TextView title = Functions.GT(linear, TextView.class, R.id.template_title);
			View line = Functions.GT(linear, View.class, R.id.template_line);
			// detach the title and divider so they can be added to the menu container
			linear.removeAllViews();

			title.setText(data[i]);
			title.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					// A null callback only skips the report; the menu still closes.
					if(callBack!=null)callBack.fun(index, view);
					dismiss();
				}
			});
			cView.addView(title);
			if(i<data.length-1)cView.addView(line);
		}
	}
	

}
