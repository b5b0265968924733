/*
 * Lists products from a search API for the category id and keyword passed in the starting intent,
 * with four sort buttons, an optional category drop-down and a load-more footer. The array cond
 * holds all query state: onCreate fills it from the extras and calls initAccessNet and
 * initCategoryPop. initAccessNet builds the URL from cond, then decrypts and parses the response
 * and merges it into productAdapterDatas. initListView then refreshes the adapter, shows or
 * removes the footer and advances the page in cond[3]. The sort buttons and the category pop-up
 * edit cond, reset the page to "1" and fetch again, while footer clicks fetch with the page
 * already advanced.
 */
package www.woon.com.cn.activity.tuangou;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import www.woon.com.cn.BaseActivity;
import www.woon.com.cn.Const;
import www.woon.com.cn.Functions;
import www.woon.com.cn.R;
import www.woon.com.cn.adapter.TuanListViewAdapter;
import www.woon.com.cn.window.CategoryPopupWindow;

public class ProductActivity extends BaseActivity {

	private View pager;
	private ListView lv;
	private int total;
	public RequestQueue mQueue;
	private TuanListViewAdapter productAdapter;
	private String title;
	private String url;

	/**
	 * The page in cond[3] holds the next page to ask for, because initListView raises it after
	 * each response that reports more rows.
	 */
	public String[] cond = new String[] { "0", "0", "0", "1" };//分类、关键词、排序、分页

	private List<Map<String, Object>> aInfor;
	private List<Map<String, Object>> productAdapterDatas;

	private ImageView iv;
	private CategoryPopupWindow popupWindow;

	private RadioButton[] rb = new RadioButton[4]; // 排序按钮

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_product);

		Bundle aBundle = getIntent().getExtras();
		// Missing extras fall back to "0", which leaves the category unset (initCategoryPop then
		// hides the menu) and puts "0" in the keyword slot.
		cond[0] = aBundle.getString("id") != null ? aBundle.getString("id") : "0";
		cond[1] = aBundle.getString("search") != null ? aBundle.getString("search") : "0";
		title = getIntent().getExtras().getString("title");
		this._setHeaderTitle(title);
		this._back(this);
		mQueue = Volley.newRequestQueue(this);
		iv = (ImageView) findViewById(R.id._menu);
		rb[0] = (RadioButton) findViewById(R.id.radio0);
		rb[1] = (RadioButton) findViewById(R.id.radio1);
		rb[2] = (RadioButton) findViewById(R.id.radio2);
		rb[3] = (RadioButton) findViewById(R.id.radio3);

		lv = (ListView) findViewById(R.id.listView1);
		for (int i = 0; i < rb.length; i++)
			rb[i].setOnClickListener(new onOrderClickListener(i));
		initAccessNet();
		initCategoryPop();
	}

	private void initAccessNet() {
		this._showProgressDialog();
		// Only the keyword is URL-encoded; brand and the other slots are fixed to "0", and
		// per-page is fixed to "1".
		url = Const.API_HOST
				+ Const.API_TUAN_SEARCH.replace("%c", cond[0]).replace("%b", "0").replace("%m", "0")
						.replace("%key", URLEncoder.encode(cond[1])).replace("%z", cond[2]).replace("%page", cond[3])
						.replace("%perpage", "1");

		StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
			public void onResponse(String response) {
				ProductActivity.this._dismissProgressDialog();
				// The body is decrypted before it is parsed as JSON; only a status of "1" is
				// handled as data, and any other status shows the server's error code.
				Map<String, Object> aResponse = Functions.getMapFromJson(Functions.desDecrypt(response));

				if (aResponse.get("status").toString().equals("1")) {
					Map<String, Object> aInfor = Functions.getMapFromJson(aResponse.get("infor").toString());
					total = Integer.parseInt(aInfor.get("total").toString());
					// The first response's list becomes the adapter's list; later responses clear
					// and extend this same object rather than replacing it, so initListView only
					// has to call notifyDataSetChanged.
					if (productAdapterDatas == null) {
						productAdapterDatas = Functions.getListFromJson(aInfor.get("list").toString());
					} else {
						// Page "1" here means a new sort or category, so earlier rows are dropped;
						// the scroll to the top is posted so it runs after initListView has
						// refreshed the adapter in this callback.
						if (cond[3].equals("1")) {
							productAdapterDatas.clear();
							lv.post(new Runnable() {
								@Override
								public void run() {
									lv.setSelection(0);
								}
							});
						}
						productAdapterDatas.addAll(Functions.getListFromJson(aInfor.get("list").toString()));
					}
					initListView();
				} else {
					ProductActivity.this._showToast("操作失败,错误码:" + aResponse.get("error"));
				}
			}
		}, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				ProductActivity.this._dismissProgressDialog();
				ProductActivity.this._showToast("网络错误,错误信息:" + error.getMessage());
			}
		});
		mQueue.add(stringRequest);
	}

	/**
	 * Becomes false only when the server reports a total of 0, so footer clicks then fetch
	 * nothing.
	 */
	private Boolean hasmore = true;

	private void initListView() {
		if (productAdapter == null) {
			// The footer is inflated once and reused, so the lines below can remove it and add it
			// back.
			pager = View.inflate(this, R.layout.ac_com_listview_more, null);
			productAdapter = new TuanListViewAdapter(this, productAdapterDatas, mQueue);
			lv.addFooterView(pager);
			lv.setAdapter(productAdapter);
			lv.setOnItemClickListener(new onProductItemClickListener());
		} else {
			productAdapter.notifyDataSetChanged();
		}

		// A new sort or category gets back the footer that an earlier last page removed.
		if (lv.getFooterViewsCount() == 0)
			lv.addFooterView(pager);
		// The server's total is compared with the page number.
		if (total <= Integer.parseInt(cond[3])) {//总数小于等于当前页数
			if (total > 0)//判断是否还有商品可滑动，有的话隐藏更多按钮
				lv.removeFooterView(pager);
			else {
				hasmore = false;
				((TextView) pager.findViewById(R.id.more)).setText("暂无数据!");
			}
		} else {
			hasmore = true;
			// For example, with a total of 3 and page "1", this sets the page to "2"; after page
			// "3" loads, 3 <= 3 and the footer is removed.
			cond[3] = (Integer.parseInt(cond[3]) + 1) + "";
			((TextView) pager.findViewById(R.id.more)).setText("点击加载更多...");
		}
	}

	private void initCategoryPop() {
		if (cond[0].equals("0")) {
			iv.setVisibility(View.GONE);
			findViewById(R.id.view1).setVisibility(View.GONE);
		} else {
			// The drop-down is only fetched for a category id. If this request fails, the menu
			// icon never gets its click listener.
			url = Const.API_HOST + Const.API_CATEGORY.replace("%id", cond[0]);
			StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
				public void onResponse(String response) {
					Map<String, Object> aResponse = Functions.getMapFromJson(Functions.desDecrypt(response));
					aInfor = Functions.getListFromJson(aResponse.get("infor").toString());

					Map<String, Object> aAll = new HashMap<String, Object>();
					aAll.put("id", cond[0]);
					aAll.put("name", "全部");
					// The "全部" entry carries the starting category id, so picking it reloads that
					// category and brings back the original title.
					aInfor.add(0, aAll);

					int aSize = aInfor.size();
					// Pads the list to a multiple of 4. For example, 5 entries give x = 3 and 8
					// entries in all, while 8 entries give x = 4, which the check skips.
					int x = 4 - aSize % 4;

					// 补齐空项，使每行凑满4个
					if (x > 0 && x < 4) {
						for (int i = 0; i < x; i++) {
							Map<String, Object> aMap = new HashMap<String, Object>();
							aMap.put("id", "");
							aMap.put("name", "");
							aInfor.add(aMap);
						}
					}
					iv.setOnClickListener(new onMenuClickListener());
				}
			}, new Response.ErrorListener() {
				public void onErrorResponse(VolleyError error) {

				}
			});
			mQueue.add(stringRequest);
		}
	}

	private class onMenuClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			// The pop-up is rebuilt from aInfor on each click, and blank padding cells are ignored
			// because their id is empty.
			popupWindow = new CategoryPopupWindow(ProductActivity.this, aInfor, new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Map<String, Object> aMap = (Map<String, Object>) parent.getItemAtPosition(position);
					if (!aMap.get("id").equals("")) {
						_setHeaderTitle(aMap.get("name").equals("全部") ? title : aMap.get("name").toString());
						cond[0] = aMap.get("id").toString();
						// Resetting the page to "1" makes the response replace the rows instead of
						// appending to them.
						cond[3] = "1";
						initAccessNet();
						popupWindow.dismiss();
					}
				}
			});
			popupWindow.showAsDropDown(view);
		}

	}

	/**
	 * Button 0 clears the sort. Each of the other buttons toggles between two codes: button 1
	 * between 1 and 2, button 2 between 6 and 5, and button 3 between 3 and 4. The first press
	 * picks the first code of the pair with the desc arrow, and a second press picks the other
	 * code with the asc arrow.
	 */
	private class onOrderClickListener implements View.OnClickListener {

		private int aIndex;

		public onOrderClickListener(int index) {
			this.aIndex = index;
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onClick(View view) {
			clearCheckState();
			RadioButton rb = (RadioButton) view;

			switch (aIndex) {
			case 0: {
				cond[2] = "0";
				cond[3] = "1";
			}
				break;
			case 1: {
				// cond[2] holds only the last pressed button's code, so coming back after another
				// button starts again at this button's first code.
				if (cond[2].equals("1")) {
					cond[2] = "2";
					Drawable d = getResources().getDrawable(R.drawable.ic_arrow_asc_s);
					d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
					rb.setCompoundDrawables(null, null, d, null);
				} else {
					cond[2] = "1";
					Drawable d = getResources().getDrawable(R.drawable.ic_arrow_desc_s);
					d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
					rb.setCompoundDrawables(null, null, d, null);
				}
				cond[3] = "1";
			}
				break;
			case 2: {
				if (cond[2].equals("6")) {
					cond[2] = "5";
					Drawable d = getResources().getDrawable(R.drawable.ic_arrow_asc_s);
					d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
					rb.setCompoundDrawables(null, null, d, null);
				} else {
					cond[2] = "6";
					Drawable d = getResources().getDrawable(R.drawable.ic_arrow_desc_s);
					d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
					rb.setCompoundDrawables(null, null, d, null);
				}
				cond[3] = "1";
			}
				break;
			case 3: {
				if (cond[2].equals("3")) {
					cond[2] = "4";
					Drawable d = getResources().getDrawable(R.drawable.ic_arrow_asc_s);
					d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
					rb.setCompoundDrawables(null, null, d, null);
				} else {
					cond[2] = "3";
					Drawable d = getResources().getDrawable(R.drawable.ic_arrow_desc_s);
					d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
					rb.setCompoundDrawables(null, null, d, null);
				}
				cond[3] = "1";
			}
				break;
			}
			initAccessNet();
		}

		@SuppressWarnings("deprecation")
		private void clearCheckState() {
			// Only buttons 1 to 3 get an icon, in the dimmed set: index 2 gets the asc icon and
			// indices 1 and 3 get the desc icon.
			for (int i = 0; i < rb.length; i++) {
				if (i != aIndex) {
					rb[i].setChecked(false);
					if (i > 0) {
						Drawable d;
						if (i % 2 == 0) {
							d = getResources().getDrawable(R.drawable.ic_arrow_asc_d);
						} else {
							d = getResources().getDrawable(R.drawable.ic_arrow_desc_d);
						}
						d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
						rb[i].setCompoundDrawables(null, null, d, null);
					}
				}
			}
		}
	}

	private class onProductItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// A click on the footer gives null here, because addFooterView registers it with no
			// data, so a null item means "load more".
			Map<String, Object> aMap = (Map<String, Object>) parent.getItemAtPosition(position);
			if (aMap != null) {
				Intent intent = new Intent(ProductActivity.this, DetailActivity.class);
				intent.putExtra("id", aMap.get("id").toString());
				startActivity(intent);
			} else if (hasmore) {
				initAccessNet();
			}
		}

	}
}
