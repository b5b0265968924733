/*
 * Shows a static screen titled "建设中", with the header's menu view hidden.
 */
package www.woon.com.cn;

import android.os.Bundle;
import android.view.View;

public class WaitBuildActivity extends BaseActivity{
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.n_com_building);
		initHeader(this, "建设中");
		Functions.GT(this, View.class, R.id.header_menu).setVisibility(View.GONE);
		
	}
	

}
