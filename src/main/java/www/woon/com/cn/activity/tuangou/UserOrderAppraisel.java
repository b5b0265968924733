package www.woon.com.cn.activity.tuangou;

import android.os.Bundle;

import www.woon.com.cn.BaseActivity;
import www.woon.com.cn.R;

/**
 * Shows the order appraisal layout under a header titled "商品评价"; it loads no data and handles no
 * input.
 */
public class UserOrderAppraisel extends BaseActivity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.n_com_order_appraisel);
		this.initHeader(this, "商品评价");
	}
	
}
