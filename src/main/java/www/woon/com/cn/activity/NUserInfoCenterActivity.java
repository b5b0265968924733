/*
 * Sets up the user-center screen by loading its layout, setting the header title and giving the
 * header's menu button a new image and click listener.
 */
package www.woon.com.cn.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.RequestQueue;

import www.woon.com.cn.BaseActivity;
import www.woon.com.cn.Functions;
import www.woon.com.cn.R;

public class NUserInfoCenterActivity extends BaseActivity {
	private RequestQueue mQueue;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.n_com_user_center);
		initHeader(this, "我的网能");
		
		// The header button is looked up in the content view, so this must run after
		// setContentView.
		ImageView me = Functions.GT(this, ImageView.class, R.id.header_menu);
		me.setImageResource(R.drawable.new_ic_user_center_set);
		me.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
			}
		});
	}
}
