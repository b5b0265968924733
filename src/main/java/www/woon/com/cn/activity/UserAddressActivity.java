/*
 * Lists the logged-in user's delivery addresses in a pull-to-refresh list and opens the edit
 * screen to add one. initAccessNet builds the URL from the stored userid, passes the response
 * through Functions.desDecrypt, parses it, and appends the infor entries to plDa, the list the
 * adapter was created with. A pull, or a RESULT_OK coming back from the edit screen, clears plDa
 * and fetches again, so each load starts from an empty list. Both the success and the
 * network-error paths dismiss the dialog and end the pull animation.
 */
package www.woon.com.cn.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import www.woon.com.cn.BaseActivity;
import www.woon.com.cn.Const;
import www.woon.com.cn.Functions;
import www.woon.com.cn.R;
import www.woon.com.cn.adapter.UserAddressAdapter;

/**
 *
 * 用户收货地址列表
 */

public class UserAddressActivity extends BaseActivity{
	private PullToRefreshListView xListView;
	private List<Map<String, Object>> plDa = new ArrayList<Map<String, Object>>();
	private UserAddressAdapter userAddressAdapter;
	private RequestQueue mQueue;
	private Button btn;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_user_address);
		initHeader(this, "收货地址");
		mQueue = Volley.newRequestQueue(this);
		
		btn = (Button) this.findViewById(R.id.button1);
		btn.setOnClickListener(new onAddClickListener());
		
		initPullListView();
	}
	
	public void initPullListView() {
		xListView = (PullToRefreshListView)this.findViewById(R.id.xlistview);
		xListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				plDa.clear();
				// Redraws the emptied list right away so old rows disappear while the request
				// runs.
				userAddressAdapter.notifyDataSetChanged();
				initAccessNet();
			}
		});
		
		userAddressAdapter = new UserAddressAdapter(this, plDa);
		xListView.getRefreshableView().setAdapter(userAddressAdapter);
		xListView.setOnItemClickListener(new onItemClickListener());

		initAccessNet();
	}
	
	/**
	 * 编辑页返回成功后重新请求数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked; any RESULT_OK triggers a reload.
		if(resultCode == RESULT_OK){
			plDa.clear();
			userAddressAdapter.notifyDataSetChanged();
			initAccessNet();
		}
	}

	public void initAccessNet() {
		_showProgressDialog();
		// The %uid placeholder in the URL template is replaced with the stored userid.
		String url = Const.API_HOST + Const.API_USER_ADDRESS.replace("%uid", _getUserInfo("userid"));
		StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				_dismissProgressDialog();
				// The response text goes through Functions.desDecrypt before it is parsed as JSON.
				Map<String, Object> aResponse = Functions.getMapFromJson(Functions.desDecrypt(response));
				if (aResponse.get("status").toString().equals("1")) {
					List<Map<String, Object>> aInfor = Functions.getListFromJson(aResponse.get("infor").toString());
					for (int i = 0; i < aInfor.size(); i++) {
						plDa.add(aInfor.get(i));
					}
					userAddressAdapter.notifyDataSetChanged();
				} else {
					_showToast("操作失败,错误码:" + aResponse.get("error").toString());
				}
				// Ends the pull animation for both a success and a non-1 status.
				xListView.onRefreshComplete();
			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				_dismissProgressDialog();
				_showToast("网络错误,错误信息:" + error.getMessage());
				xListView.onRefreshComplete();
			}
		});
		mQueue.add(stringRequest);
	}
	
	private class onItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position,
				long id) {
		}
		
	}

	private class onAddClickListener implements View.OnClickListener{

		@Override
		public void onClick(View view) {
			Intent i = new Intent(UserAddressActivity.this, UserAddressEditActivity.class);
			// Request code 1 is not inspected in onActivityResult; only the result code matters.
			startActivityForResult(i, 1);
		}
		
	}
}
