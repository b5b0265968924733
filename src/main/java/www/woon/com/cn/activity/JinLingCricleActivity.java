/*
 * Shows a business-district screen: a row of tabs built from a district list, and a paged list of
 * shops for the selected tab. loadData fetches the districts, stores them in XY and builds the
 * tabs, and inithead selects the first tab and loads its first page. Each tab becomes a box (x1,
 * x2, y1, y2) taken from its two coordinates, which is sent with page number p; the returned rows
 * are appended to plDa, which the adapter displays. The isloading flag allows one page request at
 * a time.
 */
package www.woon.com.cn.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import www.woon.com.cn.BaseActivity;
import www.woon.com.cn.Const;
import www.woon.com.cn.Functions;
import www.woon.com.cn.R;
import www.woon.com.cn.adapter.JinLingCricleAdapter;
import www.woon.com.cn.util.Req;

/**
 * 金陵商圈
 */
public class JinLingCricleActivity extends BaseActivity {

	public RequestQueue mQueue;
	private PullToRefreshListView lv_list;
	private JinLingCricleAdapter adapter;
	/**
	 * Next page to request. It starts at 1 and advances only when a response contains rows.
	 */
	private int pageNo = 1;
	/**
	 * Set once pageNo reaches the server's total. It blocks further last-item loads until reFresh
	 * clears it.
	 */
	private boolean isLast = false;
	private LinearLayout lin_head;
	private LayoutInflater mLayoutInflater;
	/**
	 * Position of the selected tab in both lin_head and XY, so scroll paging reloads the same
	 * area.
	 */
	private int index=0;
	private boolean isloading = false;
	/**
	 * Raw district entries in tab order. plDa holds the shop rows and is the same list instance
	 * the adapter reads.
	 */
	private List<Map<String, Object>> XY = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> plDa = new ArrayList<Map<String, Object>>();	
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_ac_jlcircle);
		initHeader(this, "金陵商圈");
		
		mQueue = Volley.newRequestQueue(this);
		mLayoutInflater = LayoutInflater.from(this);
		
		// The district response arrives on the main thread after onCreate returns, so the adapter
		// built by initListView exists when inithead starts loading shops.
		loadData();
		initListView();
	}

	// 初始化头部选项卡
	@SuppressLint("InflateParams")
	private void inithead(List<Map<String, Object>> list) {

		lin_head = Functions.GT(this, LinearLayout.class,R.id.lin_head);
		// Clears the row so that rebuilding it does not duplicate tabs.
		lin_head.removeAllViews();
		for (int i = 0; i < list.size(); i++) {
			View view = mLayoutInflater.inflate(R.layout.new_ac_headitem, null);
			TextView tv = (TextView) view.findViewById(R.id.tv_headitem);
			tv.setText(list.get(i).get("name").toString());
			lin_head.addView(view);

			// The first tab is selected and loaded without a click, with index left at 0.
			if (i == 0) {
				view.setSelected(true);//默认选中第一个
				Map<String, Object> mapParame = getXY(list.get(i));
				loadData2(mapParame);
			}
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 只选中被点击的选项卡，其余取消选中
					for (int i = 0; i < lin_head.getChildCount(); i++) {
						View cv = lin_head.getChildAt(i);
						if (cv != v) {
							cv.setSelected(false);
						} else {
							cv.setSelected(true);
							index=i;
						}
					}
					// The old area's page request is dropped, paging reset and old rows cleared
					// before the new area loads, so pages from two areas are never mixed.
					mQueue.cancelAll(JinLingCricleActivity.this);
					// A cancelled Volley request delivers no callback, so isloading must be
					// cleared here or every later load would be skipped.
					isloading = false;
					reFresh();
					plDa.clear();
					adapter.notifyDataSetChanged();
					loadData2(getXY(XY.get(index)));
					lv_list.getRefreshableView()
							.setSelection(0);
				}
			});
		}

	}

	// 重置下拉刷新未加载完全的参数
	private void reFresh() {
		isLast = false;
		pageNo = 1;
	}

	// 从两个坐标点取出X1、X2、Y1、Y2
	private Map<String, Object> getXY(Map<String, Object> map) {

		// coordinate1 supplies x1 and y1, and coordinate2 supplies x2 and y2, each list ordered as
		// [x, y]. For example, ["118.7","32.0"] and ["118.9","32.1"] give x1=118.7, y1=32.0,
		// x2=118.9, y2=32.1. A null map returns null.
		Map<String, Object> mapParame = null;
		if (map != null) {
			mapParame = new HashMap<String, Object>();
			List<String> bigXy = (List<String>) map.get("coordinate2");
			List<String> smallXy = (List<String>) map.get("coordinate1");	

			mapParame.put("x1", smallXy.get(0));
			mapParame.put("x2", bigXy.get(0));	
			mapParame.put("y1", smallXy.get(1));			
			mapParame.put("y2", bigXy.get(1));
		}
		return mapParame;
	}

	private void initListView() {
		
		lv_list = (PullToRefreshListView) findViewById(R.id.PullToRefreshListView);
		// Pull-to-refresh is off; new pages come only from reaching the last item.
		lv_list.setMode(PullToRefreshBase.Mode.DISABLED);
		lv_list.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// Calls that arrive while a page is still loading are dropped by the isloading
				// check in loadData2.
				if (!isLast) {
					loadData2(getXY(XY.get(index)));
				}
			}
		});
		adapter = new JinLingCricleAdapter(getApplicationContext(),plDa,this,mQueue);
		lv_list.setAdapter(adapter);
	}

	//加载下部分列表数据
	private void loadData2(final Map<String, Object> map) {

		if(!isloading){
			isloading=true;
			_showProgressDialog();
			Request<?> request = new Req(Const.API_HOST+Const.API_DISTRICSHOP)
					.setMethod(Request.Method.GET)
					.success(new Req.success() {

						@Override
						public void resp(Map<String, Object> resp) {

							_dismissProgressDialog();
							if (resp.get("status").toString().equals("1")) {
								Map<String, Object> aMap = (Map<String, Object>) resp.get("infor");
								List<Map<String, Object>> list = (List<Map<String, Object>>) aMap.get("list");
								// total acts as a page count and is compared before pageNo
								// advances. With total 3, the request for page 3 sets isLast.
								int total = Integer.parseInt(aMap.get("total").toString());

								if (pageNo >= total) {
									isLast = true;
								}
								// An empty page leaves pageNo unchanged.
								if (list.size() > 0) {
									pageNo++;
									for (int i = 0; i < list.size(); i++) {
										plDa.add(list.get(i));
									}
								}
								adapter.notifyDataSetChanged();
								lv_list.onRefreshComplete();
							}
							// Cleared for any status, not only "1", so a failed page does not
							// block later loads.
							isloading=false;
						}
					}).error(new Req.error() {

						@Override
						public void err(Map<String, Object> msg) {
							_dismissProgressDialog();
							isloading=false;
						}
					}).setData(
							new Req.data() {
								@Override
								public void parame(Map<String, Object> da) {
									da.put("x1", map.get("x1").toString());
									da.put("x2", map.get("x2").toString());
									da.put("y1", map.get("y1").toString());
									da.put("y2", map.get("y2").toString());			
									da.put("p", pageNo);
									da.put("userid", _getUserInfo("userid"));
								}
							}).done();
			// The tag lets the tab click's cancelAll(this) drop this request. The district request
			// in loadData carries no tag.
			request.setTag(this);
			mQueue.add(request);
		}

	}

	// 初始化头部数据
	private void loadData() {
		Request<?> request = new Req(Const.API_HOST
				+ Const.API_DISTRIC).setMethod(Request.Method.POST)
				.setType(1).success(new Req.success() {

					@Override
					public void resp(Map<String, Object> resp) {

						// For any status other than "1", no tabs are built and no shops are
						// loaded.
						if (resp.get("status").toString().equals("1")) {
							List<Map<String, Object>> list = (List<Map<String, Object>>) resp.get("infor");
							for (int i = 0; i < list.size(); i++) {
								XY.add(list.get(i));
							}
							inithead(list);
						}
					}
				}).done();
		mQueue.add(request);
	
	}
	
}
