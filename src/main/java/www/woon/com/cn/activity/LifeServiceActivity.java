/*
 * Shows a screen of twelve tappable life-service tiles, service_life_1 to service_life_12, under a
 * header titled 生活服务 with the header menu hidden. Each tile gets its own listener from
 * getFunListener. A tap looks up the tile's view id in Const.lifeService and opens the product
 * screen through _startProductActivity, passing that value and the tile's caption.
 */
package www.woon.com.cn.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import www.woon.com.cn.BaseActivity;
import www.woon.com.cn.Const;
import www.woon.com.cn.Functions;
import www.woon.com.cn.R;

public class LifeServiceActivity extends BaseActivity{
	 @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.n_com_life_service);
	        initHeader(this, "生活服务");
	        Functions.GT(this, View.class, R.id.header_menu).setVisibility(View.GONE);
	        Functions.GT(this, View.class, R.id.service_life_1).setOnClickListener(getFunListener());
	        Functions.GT(this, View.class, R.id.service_life_2).setOnClickListener(getFunListener());
	        Functions.GT(this, View.class, R.id.service_life_3).setOnClickListener(getFunListener());
	        Functions.GT(this, View.class, R.id.service_life_4).setOnClickListener(getFunListener());
	        Functions.GT(this, View.class, R.id.service_life_5).setOnClickListener(getFunListener());
	        
	        Functions.GT(this, View.class, R.id.service_life_6).setOnClickListener(getFunListener());
	        Functions.GT(this, View.class, R.id.service_life_7).setOnClickListener(getFunListener());
	        Functions.GT(this, View.class, R.id.service_life_8).setOnClickListener(getFunListener());
	        Functions.GT(this, View.class, R.id.service_life_9).setOnClickListener(getFunListener());
	        Functions.GT(this, View.class, R.id.service_life_10).setOnClickListener(getFunListener());
	        
	        Functions.GT(this, View.class, R.id.service_life_11).setOnClickListener(getFunListener());
	        Functions.GT(this, View.class, R.id.service_life_12).setOnClickListener(getFunListener());
	    }
	 
	 private View.OnClickListener getFunListener(){
		 return new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each tile must be a ViewGroup whose second child (index 1) is a TextView;
					// any other layout makes these casts throw ClassCastException on tap.
					TextView text = (TextView) ((ViewGroup)v).getChildAt(1);
					// The view id itself is the lookup key, so every tile id wired above needs a
					// matching entry in Const.lifeService.
					_startProductActivity(Const.lifeService.get(v.getId()), text.getText().toString(),null);
				}
			};
	 }
}
