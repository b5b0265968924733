/*
 * Shows the shopping cart as a list of shops, each holding a pList of goods, and lets the user
 * switch between physical goods (type 0) and services (type 1) and check out the goods they tick.
 * On every resume it sets the login panel and reloads: refresh clears dataList, then
 * isLineLoadData asks the server cart when a userid is stored, or otherwise posts the rows of the
 * local tmp_shopping_cart table to the offline endpoint. Both loaders reset every checked flag to
 * false before appending to dataList, which the ShoppingCartAdapter shares and renders. Checkout
 * gathers the checked goods with getCheckProduct and hands them to OrderActivity as JSON.
 */
package www.woon.com.cn.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import www.woon.com.cn.Const;
import www.woon.com.cn.Functions;
import www.woon.com.cn.R;
import www.woon.com.cn.activity.OrderActivity;
import www.woon.com.cn.activity.UserLoginActivity;
import www.woon.com.cn.adapter.ShoppingCartAdapter;
import www.woon.com.cn.util.Req;

public class NewCartFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * True when no userid is stored; toggle then shows isLoginLayout and wires the login link.
	 */
	private boolean isLogin;
	private Activity ac;
	private ListView xList;
	/**
	 * One map per shop, each carrying a pList of goods maps; the adapter holds this same list
	 * object, so it is changed in place with clear and addAll and never reassigned.
	 */
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	private ShoppingCartAdapter cartAdapter;
	/**
	 * Flipped by entry_service_switch_tv and sent with every cart load and with checkout.
	 */
	private String type = "0";// 类型(0实物1服务)
	private RequestQueue mQueue;
	private TextView entryServiceSwitchTv, goodsSettleTv;
	private LinearLayout isLoginLayout;
	private View parent, blankTmp;
	private LinearLayout shoppingCartAllCheckBox;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ac = getActivity();
		mQueue = Volley.newRequestQueue(ac);
		parent = inflater.inflate(R.layout.ac_shopping_cart, container, false);
		// The header is inflated separately and added into the shopping_cart_header container of
		// the main layout.
		View header = LayoutInflater.from(ac).inflate(R.layout.shopping_cart_main_header, null);
		Functions.GT(parent, LinearLayout.class, R.id.shopping_cart_header).addView(header);
		return parent;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// init must run before initView, because initView uses xList and shoppingCartAllCheckBox,
		// which init looks up.
		init();
		initView();
	}

	private void init() {
		blankTmp = Functions.GT(parent, View.class, R.id.blank_tmp);
		entryServiceSwitchTv = Functions.GT(parent, TextView.class, R.id.entry_service_switch_tv);
		shoppingCartAllCheckBox = Functions.GT(parent, LinearLayout.class, R.id.goods_all_selected_layout);
		isLoginLayout = Functions.GT(parent, LinearLayout.class, R.id.is_login_layout);
		xList = Functions.GT(parent, ListView.class, R.id.xList);
		goodsSettleTv = Functions.GT(parent, TextView.class, R.id.goods_settle_tv);
		goodsSettleTv.setOnClickListener(this);
		entryServiceSwitchTv.setOnClickListener(this);
	}

	private void initView() {
		cartAdapter = new ShoppingCartAdapter(ac, dataList, mQueue, db);
		xList.setAdapter(cartAdapter);
		// The select-all row uses the adapter's own click listener; -1, -1 is the index pair
		// passed for it.
		shoppingCartAllCheckBox.setOnClickListener(cartAdapter.getCheckBoxClick(-1, -1));
		emptyView();
	}
	
	private void refresh() {
		// Clearing first keeps a resume or type switch from appending the same shops a second
		// time.
		dataList.clear();
		isLineLoadData();
	}
	
	private void emptyView() {
		View view = LayoutInflater.from(ac).inflate(R.layout.shopping_cart_listempty, null);
		((ViewGroup) xList.getParent()).addView(view);
		xList.setEmptyView(view);
	}

	private void loadData() {
		_showProgressDialog();
		Request<?> request = new Req(Const.API_HOST + Const.API_CART_NEW).setMethod(Request.Method.POST).setType(1).
			success(new Req.success() {
			@Override
			public void resp(Map<String, Object> resp) {
				_dismissProgressDialog();
				// The status is compared as a string, so a numeric 1 and a string "1" both count
				// as success.
				if ("1".equals(String.valueOf(resp.get("status")))) {
					List<Map<String, Object>> shopsList = (List<Map<String, Object>>) resp.get("infor");
					// Every good and shop starts unchecked, so a reload drops any earlier
					// selection.
					for (Map<String, Object> shop : shopsList) {
						List<Map<String, Object>> pList = (List<Map<String, Object>>) shop.get("pList");
						for (Map<String, Object> good : pList) {
							good.put("checked", false);	//商品选种状态
						}
						shop.put("checked", false);	//父控件选种状态
					}
					dataList.addAll(shopsList);
					cartAdapter.updateData();
					// The count is the number of shops, not goods.
					Functions.GT(ac, TextView.class, R.id.shopping_cart_num_tv).setText("购物车（" + shopsList.size() +"）");
				}
			}
		}).setData(new Req.data() {
			@Override
			public void parame(Map<String, Object> da) {
				// The server cart is chosen by the stored userid and the current type.
				da.put("userid", aBase._getUserInfo("userid"));
				da.put("type", type);
			}
		}).done();
		mQueue.add(request);
	}
	
	public void isLineLoadData() {
		// A null or empty userid means no one is logged in, so the cart comes from the local table
		// instead of the account.
		if (aBase._getUserInfo("userid") == null || "".equals(aBase._getUserInfo("userid"))) {
			_showProgressDialog();
			Request<?> request = new Req(Const.API_OFF_LINE_SHOPPING_CART).setMethod(Request.Method.POST).setType(1).
				success(new Req.success() {
				@Override
				public void resp(Map<String, Object> resp) {
					_dismissProgressDialog();
					if ("1".equals(String.valueOf(resp.get("status")))) {
						Map<String, Object> infor = (Map<String, Object>) resp.get("data");
						List<Map<String, Object>> shopsList = (List<Map<String, Object>>) infor.get("list");
						for (Map<String, Object> shop : shopsList) {
							List<Map<String, Object>> pList = (List<Map<String, Object>>) shop.get("pList");
							for (Map<String, Object> good : pList) {
								good.put("checked", false);	//商品选种状态
							}
							shop.put("checked", false);	//父控件选种状态
						}
						dataList.addAll(shopsList);
						cartAdapter.updateData();
						Functions.GT(ac, TextView.class, R.id.shopping_cart_num_tv).setText("购物车（" + shopsList.size() +"）");
					}
				}
			}).setData(new Req.data() {
				@Override
				public void parame(Map<String, Object> da) {
					// This local dataList hides the field of the same name; it holds the local
					// table rows of the current type that are posted to the server.
					List<Map<String, Object>> dataList = db.queryForList(false,
							"tmp_shopping_cart",
							new String[]{"pid","num","addTime","type","specId"},
							" type=? ",
							new String[]{ type },
							null, null, null, null);
					for (Map<String, Object> dataMap : dataList) {
						// Each row's specId is copied to the spec key, the key that
						// getCheckProduct reads.
						dataMap.put("spec", dataMap.get("specId"));
					}
					da.put("list", dataList);
					da.put("type", type);
				}
			}).done();
			mQueue.add(request);
		} else {
			loadData();
		}
	}
	
	/**
	 * Builds one JSON object per checked good across all shops, for example two shops with one
	 * ticked good each give an array of length 2, each object holding spec_id, cid, pid and
	 * buy_num.
	 */
	private JSONArray getCheckProduct() {
		JSONArray shops = new JSONArray();
		try {
			for (int i = 0; i < dataList.size(); i++) {
				List<Map<String, Object>> pList = (List<Map<String, Object>>) dataList.get(i).get("pList");
				for (int j = 0; j < pList.size(); j++) {
					Map<String, Object> map = pList.get(j);
					if ((boolean) map.get("checked")) {
						JSONObject shop = new JSONObject();
						shop.put("spec_id", map.get("spec"));
						shop.put("cid", map.get("id"));
						shop.put("pid", map.get("pid").toString());
						shop.put("buy_num", map.get("quantity").toString());
						shops.put(shop);
					}
				}
			}
		} catch (Exception e) {
			// Any exception while reading a good ends the loop, and the goods collected so far are
			// still returned.
			e.printStackTrace();
		}
		return shops;
	}
	
	/**
	 * true shows the login prompt layout and hides the blank spacer; false does the reverse.
	 */
	private void toggle(boolean isLogin) {
		if (isLogin) {
			isLoginLayout.setVisibility(View.VISIBLE);
			blankTmp.setVisibility(View.GONE);
			Functions.GT(ac, View.class, R.id.login_tv).setOnClickListener(this);
		} else {
			blankTmp.setVisibility(View.VISIBLE);
			isLoginLayout.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		Intent i;
		switch (v.getId()) {
			case R.id.go_back:
				ac.finish();
				break;
			case R.id.login_tv:
				startActivity(new Intent(ac,UserLoginActivity.class));
				break;
			case R.id.goods_settle_tv:
				JSONArray shops = getCheckProduct();
				// With nothing checked the user gets a toast and no screen is opened.
				if (shops.length() < 1) {
					_showToast("请勾选要结算的商品");
					return;
				}
				i = new Intent(ac,OrderActivity.class);
				// A logged-in user goes to OrderActivity with the JSON array as a string plus the
				// type; otherwise the login screen opens instead.
				if (aBase._getUserInfo("userid") != null && !"".equals(aBase._getUserInfo("userid"))) {
					i.putExtra("params", shops.toString());
					i.putExtra("type", type);
					startActivity(i);
				} else {
					i = new Intent(ac,UserLoginActivity.class);
					startActivity(i);
				}
				break;
			case R.id.entry_service_switch_tv:
				String name = entryServiceSwitchTv.getText().toString();
				// The label shows the mode the button switches to: tapping while it reads "实物"
				// sets type to "1" and changes the label to "服务", then refresh reloads the cart
				// for the new type.
				if ("实物".equals(name)) {
					type = "1";
					entryServiceSwitchTv.setText("服务");
				} else {
					type = "0";
					entryServiceSwitchTv.setText("实物");
				}
				refresh();
				break;
			default:
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// A stored userid sets isLogin to false, which hides the login prompt; no userid sets it
		// to true.
		if (aBase._getUserInfo("userid") != null && !"".equals(aBase._getUserInfo("userid"))) {
			isLogin = false;
		} else {
			isLogin = true;
		}
		toggle(isLogin);
		// Reloading on every resume picks up changes made on other screens, such as an order
		// placed or a login done.
		refresh();
	}

}
