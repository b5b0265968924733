/*
 * Shows the seller's contact for one product. onCreate reads "pid" from the intent and queues a
 * POST for the product detail. When the reply has status "1", the handler reads the shop name and
 * contact mobile from it. The dial button reads the mobile field filled in by that handler, so a
 * tap before the reply arrives shows a toast instead of dialing.
 */
package www.woon.com.cn.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.Map;

import www.woon.com.cn.BaseActivity;
import www.woon.com.cn.Const;
import www.woon.com.cn.Functions;
import www.woon.com.cn.R;
import www.woon.com.cn.util.Req;

/**
 * 联系卖家：按 "pid" 取商品详情，显示店名和联系电话，拨号按钮打开拨号盘。
 */
public class ContactActivity extends BaseActivity {
	private RequestQueue mQueue;
	/**
	 * The empty string means "no number yet". The click handler checks for exactly this value.
	 */
	private String mobile = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_contact);
		mQueue = Volley.newRequestQueue(this);
		findViewById(R.id.btn_contactdial).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ("".equals(mobile)) {
					_showToast("店家的联系方式不存在");
				} else {
					// ACTION_DIAL opens the dialer with the number filled in but does not place
					// the call.
					startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile)));
				}
			}
		});
		loadData(getIntent().getStringExtra("pid"));
	}

	@SuppressWarnings("unchecked")
	private void loadData(final String pid) {
		// Req builds the Volley request. success supplies the reply handler and setData fills the
		// POST parameters.
		Request<?> request = new Req(Const.API_USER_PRODETAIL).setMethod(Request.Method.POST).setType(1)
				.success(new Req.success() {
					@Override
					public void resp(Map<String, Object> resp) {
						// Any status other than "1" leaves the labels and mobile unchanged.
						if (resp.get("status").toString().equals("1")) {
							Map<String, Object> data = (Map<String, Object>) resp.get("data");
							// Reads data.pro.contactmobile. mobile is set before the labels so the
							// dial button can use it.
							mobile = ((Map<String, Object>) data.get("pro")).get("contactmobile").toString();
							Functions.GT(ContactActivity.this, TextView.class, R.id.tv_contactshop)
									.setText(((Map<String, Object>) data.get("shop")).get("shopname").toString());
							Functions.GT(ContactActivity.this, TextView.class, R.id.tv_contactmobile).setText(mobile);
						}
					}
				}).setData(new Req.data() {
					@Override
					public void parame(Map<String, Object> da) {
						da.put("pid", pid);
						// Sends the logged-in user's id from local user storage together with the
						// product id.
						da.put("userid", _getUserInfo("userid"));
					}
				}).done();
		mQueue.add(request);
	}
}
