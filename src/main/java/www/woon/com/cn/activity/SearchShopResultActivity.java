/*
 * Shows a paged shop-search result list for the title passed in the intent, with two sort orders,
 * a back-to-top button and a cart badge. onCreate reads the title, finds the views and calls
 * initView, which wires the list and requests page 1; onResume then attaches the sort, cart,
 * scroll and back-to-top listeners. loadData posts the title, sort flags and page number, appends
 * the returned rows to dataList and advances pageNo. reFresh cancels pending requests and restarts
 * from page 1, either on pull-to-refresh or when the sort button changes. isLast stops further
 * loads once the row count reaches the server total.
 */
package www.woon.com.cn.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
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
import www.woon.com.cn.adapter.ShopSearchResultAdapter;
import www.woon.com.cn.util.Req;

public class SearchShopResultActivity extends BaseActivity {
	// 接收传来的标题名
	private String title;
	private ImageView iv_top;
	private RadioGroup rg_btns;
	private PullToRefreshListView lv_list;
	/**
	 * Shared with the adapter by reference: loadData appends to it, reFresh clears it, and each
	 * change is followed by notifyDataSetChanged.
	 */
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	/**
	 * Next page to request; it moves forward only after a successful response and goes back to 1
	 * in reFresh.
	 */
	private int pageNo = 1; // 获取数据的页码
	private boolean isLast = false; // 用于标识是否为最后一页
	private ShopSearchResultAdapter adapter;
	/**
	 * True only while a finger drags the list, so onScroll toggles the back-to-top button only
	 * during a touch scroll.
	 */
	private boolean scrollFlag = false; // 标记是否滑动
	// 购物车
	private LinearLayout lin;
	private ImageView rel_car;
	public RequestQueue mQueue;
	private TextView tv_carnum;
	/**
	 * isfix and istime always hold opposite "1"/"0" values, set together by the sort buttons and
	 * sent with every page request.
	 */
	private String isfix;
	private String istime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_shop_searchresult);

		this.title = getIntent().getStringExtra("title");
		// Each list request is tagged with this activity, so reFresh can cancel all of them with
		// cancelAll(this).
		mQueue = Volley.newRequestQueue(this);
		rg_btns = Functions.GT(this, RadioGroup.class,
				R.id.rg_btns);
		iv_top = Functions.GT(this, ImageView.class, R.id.iv_top);
		lin = Functions.GT(this, LinearLayout.class, R.id.lin_header);
		rel_car = Functions.GT(this, ImageView.class, R.id.rel_car);
		tv_carnum = Functions.GT(this, TextView.class, R.id.tv_carnum);
		// initView must run here, before onResume, because it creates lv_list, which the scroll
		// listener in onResume uses.
		initView();
		// 获取购物车数量
		getcarNum();
	}

	@Override
	protected void onResume() {
		super.onResume();
		rg_btns.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each sort button sets its flag pair and reloads from page 1; any other id
				// changes nothing.
				switch (checkedId) {
				case R.id.rbtn_synthesize:
					// 综合排序
					isfix = "1";
					istime = "0";
					reFresh();
					break;

				case R.id.rbtn_time:
					// 日期排序
					isfix = "0";
					istime = "1";
					reFresh();
					break;

				default:
					break;
				}
			}
		});
		// 跳转购物车选择
		rel_car.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent i = new Intent(SearchShopResultActivity.this,
						ShoppingCartActivity.class);
				SearchShopResultActivity.this.startActivity(i);
			}
		});
		lv_list.setOnScrollListener(
				new AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						switch (scrollState) {
						case SCROLL_STATE_TOUCH_SCROLL:
							scrollFlag = true;
							break;
						case SCROLL_STATE_IDLE:
							scrollFlag = false;
							// At rest, a first visible row above 9 shows the button and row 0
							// hides it; rows 1 to 9 leave its state as it was.
							if (lv_list.getRefreshableView()
									.getFirstVisiblePosition() > 9) {
								Log.i("msc", "getFirstVisiblePosition"
										+ lv_list
												.getRefreshableView()
												.getFirstVisiblePosition());
								iv_top.setVisibility(View.VISIBLE);
							}
							if (lv_list.getRefreshableView()
									.getFirstVisiblePosition() == 0) {
								iv_top.setVisibility(View.GONE);
							}
							break;
						case SCROLL_STATE_FLING:
							scrollFlag = false;
							break;
						default:
							break;
						}
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {
						if (scrollFlag) {
							if (firstVisibleItem > 9) {
								iv_top.setVisibility(View.VISIBLE);
							} else {
								iv_top.setVisibility(View.GONE);
							}
						}
					}
				});
		// 返回顶部
		iv_top.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				lv_list.getRefreshableView().setSelection(0);
				iv_top.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		pageNo = 1;
		isLast = false;
		LinearLayout lin_back = Functions.GT(this, LinearLayout.class,
				R.id.lin_back);
		lin_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		RadioButton zonghe = Functions.GT(this, RadioButton.class,
				R.id.rbtn_synthesize);
		// The group listener is attached only later in onResume, so this check does not trigger
		// reFresh; the first load comes from loadData at the end of initView.
		zonghe.setChecked(true);

		// 搜索
		RelativeLayout rel = Functions.GT(this, RelativeLayout.class,
				R.id.rel_search);
		rel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SearchShopResultActivity.this,
						SearchActivity.class);
				startActivity(intent);
				// The activity finishes after opening the search screen, so a new search replaces
				// this result page.
				finish();
			}
		});
		lv_list = (PullToRefreshListView) findViewById(R.id.lv_list);
		lv_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				reFresh();
			}
		});
		lv_list.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// Once isLast is set, reaching the bottom loads nothing more until reFresh clears
				// it.
				if (!isLast)
					loadData(); // 加载下一页数据
			}
		});
		adapter = new ShopSearchResultAdapter(this, dataList, mQueue);
		lv_list.setAdapter(adapter);
		// The default flags match the synthesize button checked above.
		isfix = "1";
		istime = "0";
		loadData();
	}

	/**
	 * Clearing the list and resetting isLast lets the last-item listener load again after a
	 * re-sort or pull-to-refresh; a page still on its way for the old order is dropped.
	 */
	private void reFresh() {
		mQueue.cancelAll(this);
		dataList.clear();
		adapter.notifyDataSetChanged();
		isLast = false;
		pageNo = 1;
		loadData();
		iv_top.setVisibility(View.GONE);
	}

	/**
	 * 列表为空时
	 */
	@SuppressLint("InflateParams")
	private void emptyView() {
		// 动态创建数据为空的视图, 只建一次
		if (lv_list.getRefreshableView().getEmptyView() != null) {
			return;
		}
		View view = LayoutInflater.from(this).inflate(
				R.layout.new_search_listempty, null);
		((ViewGroup) lv_list.getParent()).addView(view);
		lv_list.setEmptyView(view);
	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		// The page number is captured at send time so the response can be matched against the
		// current pageNo.
		final int page = pageNo;
		_showProgressDialog();
		Request<?> request = new Req(Const.API_USER_SHOPRESULT).setMethod(Request.Method.POST)
				.setType(1).success(new Req.success() {
					@SuppressWarnings("unchecked")
					@Override
					public void resp(Map<String, Object> resp) {
						_dismissProgressDialog();
						// Example: if page 1 was requested twice, the first reply raises pageNo to
						// 2 and the second (page 1 != 2) is dropped; a reply from before reFresh
						// reset pageNo is dropped the same way.
						if (page != pageNo) { // a page loaded already
							return;
						}
						// Only status "1" changes the list. Any other status just dismisses the
						// progress dialog and ends a pull-to-refresh.
						if (resp.get("status").toString().equals("1")) {
							Map<String, Object> aMap = (Map<String, Object>) resp
									.get("data");
							int total = Integer.parseInt(aMap.get("total")
									.toString());
							List<Map<String, Object>> list = (List<Map<String, Object>>) aMap
									.get("list");
							dataList.addAll(list);
							pageNo += 1;
							// Paging stops once the collected rows reach the server total.
							if (dataList.size() >= total) {
								isLast = true;
							}
							if (dataList.isEmpty()) {
								emptyView();
							}
							adapter.notifyDataSetChanged();

							// 仅第一页回到顶部
							if (pageNo == 2) {
								lv_list.getRefreshableView()
										.setSelection(0);
							}

							lv_list.onRefreshComplete();
							// With title "shoes" and total 25 the header reads "shoes（25）".
							Functions.GT(
									SearchShopResultActivity.this,
									TextView.class, R.id.tv_searchtitle)
									.setText(title + "（" + total + "）");
						} else {
							lv_list.onRefreshComplete();
						}
					}
				}).error(new Req.error() {
					@Override
					public void err(Map<String, Object> msg) {
						_dismissProgressDialog();
						lv_list.onRefreshComplete();
					}
				}).setData(new Req.data() {
					@Override
					public void parame(Map<String, Object> params) {
						params.put("name", title);
						params.put("isfix", isfix);
						params.put("istime", istime);
						params.put("pageNo", pageNo);
					}
				}).done();
		// The tag lets reFresh cancel this request.
		request.setTag(this);
		mQueue.add(request);
	}

	/**
	 * 获取购物车数量
	 */
	private void getcarNum() {
		loadGoodsCarNum(mQueue, new BaseActivity.DataListener() {

			@Override
			public void setShoppingCartNum(int cartNum) {
				// INVISIBLE hides the badge but keeps its space in the layout.
				if (cartNum == 0) {
					tv_carnum.setVisibility(View.INVISIBLE);
				} else {
					tv_carnum.setText(String.valueOf(cartNum));
					tv_carnum.setVisibility(View.VISIBLE);
				}
			}
		});
	}
}
