/*
 * Shows the signed-in user's orders for one status in a paged list. onCreate takes the status from
 * the intent, sets the header title and fetches the first page through initAccessNet; each
 * response is decrypted, parsed, appended to aInfor and handed to initListView, which builds the
 * adapter once and then advances or ends paging. Tapping the list footer calls initAccessNet again
 * for the next page. cond is shared state: cond[0] holds the status and cond[1] the next page
 * number, with "0" meaning no more pages.
 */
package www.woon.com.cn.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.List;
import java.util.Map;

import www.woon.com.cn.BaseActivity;
import www.woon.com.cn.Const;
import www.woon.com.cn.Functions;
import www.woon.com.cn.MyApplication;
import www.woon.com.cn.R;
import www.woon.com.cn.adapter.UserOrderAdapter;

public class UserOrderActivity extends BaseActivity {
	private String title;
	private View pager;
	private ListView lv;
	private UserOrderAdapter userOrderAdapter;
	private RequestQueue mQueue;
	private List<Map<String, Object>> aInfor;
	private MyApplication aMyApplication;

	private int total;
	// 访问数据需要用到的参数
	private String[] cond = { "0", "1" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_user_order);
		mQueue = Volley.newRequestQueue(this);

		// status also selects the title; values other than 0, 1, 2, 3 and 5 leave title null.
		int status = getIntent().getExtras().getInt("status");
		cond[0] = status + "";

		switch (status) {
		case 0:
			title = "全部";
			break;
		case 1:
			title = "未付款";
			break;
		case 2:
			title = "待发货";
			break;
		case 3:
			title = "待收货";
			break;
		case 5:
			title = "已取消";
			break;
		}
		_back(this);
		_setHeaderTitle(title);
		aMyApplication = (MyApplication) getApplication();
		initAccessNet();
	}

	private void initAccessNet() {
		// 页码为"0"表示没有更多数据
		if (!"0".equals(cond[1])) {
			_showProgressDialog();
			// Fills the %uid, %status and %p placeholders; e.g. status 2 on the first load gives
			// status 2 and page 1.
			String url = Const.API_HOST + Const.API_ORDER.replace("%uid", _getUserInfo("userid")).replace("%status", cond[0])
					.replace("%p", cond[1]);
			StringRequest stringRequest = new StringRequest(url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							_dismissProgressDialog();
							Map<String, Object> aResponse = Functions.getMapFromJson(Functions.desDecrypt(response));
							 if (aResponse.get("status").toString().equals("1")) {
								Map<String, Object> aTmp = Functions.getMapFromJson(aResponse.get("infor").toString());
								// The first page creates the list; later pages are appended to the
								// same list.
								if (aInfor == null) aInfor = Functions.getListFromJson(aTmp.get("list").toString());
								else aInfor.addAll(Functions.getListFromJson(aTmp.get("list").toString()));
								// total is compared with the page number in initListView to decide
								// whether another page exists.
								total = Integer.parseInt(aTmp.get("total").toString());
								initListView();	
							} else {
								_showToast("操作失败,错误码:"+aResponse.get("error").toString());
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							_dismissProgressDialog();
							_showToast("网络错误,错误信息:" + error.getMessage());
						}
					});
			mQueue.add(stringRequest);
		}
	}

	private void initListView() {
		// 初始化适配器
		if (userOrderAdapter == null) {
			pager = View.inflate(this, R.layout.ac_com_listview_more, null);
			TextView more = (TextView) pager.findViewById(R.id.more);
			more.setText("点击加载更多...");
			pager.setOnClickListener(new onPagerClickListener());
			//传入字段userid,status
			userOrderAdapter = new UserOrderAdapter(this, aInfor, mQueue, _getUserInfo("userid"),cond[0], aMyApplication);
			lv = (ListView)findViewById(R.id.listView1);
			lv.addFooterView(pager);
			lv.setAdapter(userOrderAdapter);
		} else {
			userOrderAdapter.notifyDataSetChanged();
		}
		// Example: total 3 after page 1 moves cond[1] to "2"; after page 3, 3 <= 3 removes the
		// footer. With total 0 the footer stays as a no-orders label and cond[1] becomes "0", so
		// taps on it no longer fetch.
		if (total <= Integer.parseInt(cond[1])) {
			if (total == 0) {
				cond[1] = "0";
				TextView more = (TextView) pager.findViewById(R.id.more);
				more.setText("暂无订单");
			} else {
				lv.removeFooterView(pager);
			}
		} else {
			cond[1] = (Integer.parseInt(cond[1]) + 1) + "";
		}
	}

	/**
	 * 
	 * 类描述:点击加载更多
	 */
	private class onPagerClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			initAccessNet();
		}
	}
}
