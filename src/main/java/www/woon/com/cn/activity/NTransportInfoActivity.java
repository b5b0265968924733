/*
 * Lists the user's shipments page by page from the transport API in a pull-to-refresh list. plDa
 * is the list shared with NTransportAdapter: loadData adds each page's entries to it and notifies
 * the adapter, pageNo holds the next page to request, and islast stops further loads once the
 * server's total is reached. Pulling down clears the list and starts again from page 1; scrolling
 * to the last item asks for the next page.
 */
package www.woon.com.cn.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.android.volley.Request;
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
import www.woon.com.cn.adapter.NTransportAdapter;
import www.woon.com.cn.util.Req;

/**
 * @功能描述:物流界面
 * 
 */
public class NTransportInfoActivity extends BaseActivity {
	private RequestQueue mQueue;
	private PullToRefreshListView xListView;
	/**
	 * Backing list handed to the adapter by reference, so each change must be followed by
	 * notifyDataSetChanged.
	 */
	private List<Map<String, Object>> plDa = new ArrayList<Map<String, Object>>();
	/**
	 * Next page to fetch; it goes up only after a non-empty page arrives, so an empty page is
	 * requested again on the next load.
	 */
	private int pageNo = 1;
	private NTransportAdapter shopListAd;
	/**
	 * Set once pageNo reaches the server's total, and reset only by a pull-down refresh.
	 */
	private boolean islast;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.n_com_transport_order);
		mQueue = Volley.newRequestQueue(this);
		initHeader(this, "物流查询");
		initListView();
	}

	private void initListView() {
		xListView = (PullToRefreshListView) findViewById(R.id.xlistview);
		xListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Clearing, resetting islast and setting pageNo back to 1 before loading makes a
				// refresh refill the list from the first page; the page check in loadData then
				// drops any reply still pending for an older page.
				plDa.clear();
				shopListAd.notifyDataSetChanged();
				islast = false;
				pageNo = 1;
				loadData();
			}
		});
		xListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				if (!islast) {
					loadData();
				}
			}
		});
		shopListAd = new NTransportAdapter(this, plDa, mQueue);
		xListView.getRefreshableView().setAdapter(shopListAd);
		loadData();
	}

	private void loadData() {
		// The page number is captured when the request is built, so its reply can be matched
		// against pageNo when it returns.
		final int page = pageNo;
		_showProgressDialog();
		// The %uid and %p placeholders are replaced with the stored user id and the current page
		// number.
		String url = Const.API_HOST
				+ Const.API_TRANSPORT.replace("%uid", _getUserInfo("userid"))
						.replace("%p", String.valueOf(pageNo));

		Request<?> request = new Req(url).success(new Req.success() {
			@Override
			public void resp(Map<String, Object> resp) {
				Map<String, Object> aTmp;
				_dismissProgressDialog();
				if (page != pageNo) { // a page loaded already, or one from before a refresh
					return;
				}
				if (resp.get("status").toString().equals("1")) {
					// Req passes back the response already parsed, so infor and list are cast
					// directly instead of being parsed again from strings.
					aTmp = (Map<String, Object>) resp.get("infor");
					int total = Integer.parseInt(aTmp.get("total").toString());
					// total is compared with the page number, so it is read as a page count: with
					// total 3, the reply for page 3 sets islast and stops further scroll loads.
					if (pageNo >= total) {
						islast = true;
					}
				List<Map<String, Object>> ordlers = (List<Map<String, Object>>) aTmp.get("list");
					if (ordlers.size() > 0) {
						for (Map<String, Object> order : ordlers) {
							plDa.add(order);
						}
						// If two scroll loads for the same page overlap, the first reply moves
						// pageNo on here and the second reply is dropped by the page check.
						pageNo++;
						shopListAd.notifyDataSetChanged();
					}
				} else {
					_showToast("操作失败,错误码:" + resp.get("error"));
				}
				// Ends the pull indicator after both success and server errors; the error callback
				// below does the same for network failures.
				xListView.onRefreshComplete();
			}
		}).error(new Req.error() {
			@Override
			public void err(Map<String, Object> msg) {
				_dismissProgressDialog();
				_showToast("网络错误,错误信息:" + msg.get("error"));
				xListView.onRefreshComplete();
			}
		}).done();
		
		new StringRequest(url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						_dismissProgressDialog();
						Map<String, Object> aResponse = Functions
								.getMapFromJson(Functions.desDecrypt(response));
						if (aResponse.get("status").toString().equals("1")) {
							Map<String, Object> aTmp = Functions
									.getMapFromJson(aResponse.get("infor")
											.toString());

							List<Map<String, Object>> ordlers = Functions
									.getListFromJson(aTmp.get("list")
											.toString());
							if (ordlers.size() > 0) {
								for (Map<String, Object> order : ordlers) {
									plDa.add(order);
								}
								pageNo++;
								shopListAd.notifyDataSetChanged();
							}
							xListView.onRefreshComplete();
						} else {
							_showToast("操作失败,错误码:"
									+ aResponse.get("error").toString());
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						_dismissProgressDialog();
						_showToast("网络错误,错误信息:" + error.getMessage());
					}
				});
		// Only the Req-built request is queued; the StringRequest built above is never added to
		// mQueue.
		mQueue.add(request);
	}
}
