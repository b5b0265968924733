/*
 * Shows the recharge-and-payments service screen under a header titled 充值缴费, hides the header's
 * menu view, and opens RechangeActivity when the rechange view is tapped.
 */
package www.woon.com.cn.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import www.woon.com.cn.BaseActivity;
import www.woon.com.cn.Functions;
import www.woon.com.cn.R;

/**
 * 生活缴费服务
 * 
 *
 */
public class PaymentServiceActivity extends BaseActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.n_com_service);
		this.initHeader(this, "充值缴费");
		Functions.GT(this,View.class,R.id.header_menu).setVisibility(View.GONE);
		// Each tap starts a new RechangeActivity with no extras, so that screen starts from its
		// own defaults.
		Functions.GT(this,View.class,R.id.rechange).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(PaymentServiceActivity.this,RechangeActivity.class));
			}
		});
	}

	
}
