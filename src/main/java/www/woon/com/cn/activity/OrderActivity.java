/*
 * Runs the checkout screen. It posts the params extra to the pre-order endpoint, turns the
 * decrypted reply into per-shop product maps in aInfor, totals goods and freight, then fills the
 * product list and the first saved address. Picking another address goes through
 * OrderAddressActivity and comes back in onActivityResult, which overwrites aAddr and the address
 * fields. Confirming posts a JSON body built from aInfor and aAddr to one of two order endpoints,
 * chosen by the type extra. On success it opens NOrderPayActivity with the new order ids and their
 * summed price, while errors show in floatToastLayout and disable the buy button until the next
 * onResume.
 */
package www.woon.com.cn.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.woon.com.cn.BaseActivity;
import www.woon.com.cn.Const;
import www.woon.com.cn.Functions;
import www.woon.com.cn.MyApplication;
import www.woon.com.cn.R;
import www.woon.com.cn.activity.job.LvScrollViewUtil;
import www.woon.com.cn.adapter.OrderAdapter;
import www.woon.com.cn.util.Req;

public class OrderActivity extends BaseActivity {
	private TextView doBuy,tv2,tv3,tv4,tv5,isDefaultTv;
	/**
	 * One map per shop, built by doDataTransport, holding its products under pList plus its
	 * freight-template data; the adapter, initFreight and getBuyProduct all read these same maps.
	 */
	private List<Map<String, Object>> aInfor;
	private OrderAdapter orderAdapter;
	private ListView lv;
	/**
	 * Raw type extra: "1" selects the second order endpoint and pay type "2"; any other value
	 * selects the first endpoint and pay type "1".
	 */
	private String type;
	public RequestQueue mQueue;
	private RelativeLayout addrTmp, addrTmp1;
	/**
	 * Selected address id; an empty string means none is chosen, which blocks submitting an order.
	 */
	private String aAddr = "";
	/**
	 * Message overlay whose first child is the TextView that every error text is written into.
	 */
	private FrameLayout floatToastLayout;
	private MyApplication aMyApplication;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_order);
		initHeader(this,"结算信息");
		
		this.aMyApplication = (MyApplication)this.getApplication();
		
		mQueue = Volley.newRequestQueue(this);
		// getExtras() must be non-null here; the params string is sent unchanged as the request
		// body in getPageData.
		String params = this.getIntent().getExtras().getString("params");
		this.type = this.getIntent().getExtras().getString("type");
		
		// Volley delivers responses on the main thread after onCreate returns, so the views looked
		// up below are assigned before the response handler touches them.
		this.getPageData(params);

		this.tv2 = (TextView) this.findViewById(R.id._price);
		this.doBuy = Functions.GT(this, TextView.class, R.id.do_buy);
		this.doBuy.setOnClickListener(new onOrderConfirmClickListener());
		this.floatToastLayout = Functions.GT(this, FrameLayout.class, R.id.float_toast_layout);
		this.isDefaultTv = Functions.GT(this, TextView.class, R.id.is_default_tv);
		this.addrTmp = Functions.GT(this, RelativeLayout.class, R.id.addr_tmp);
		this.addrTmp1 = Functions.GT(this, RelativeLayout.class, R.id.addr_tmp_1);
	}
	
	/**
	 * Ignores requestCode and resultCode and treats any non-null result as an address from
	 * OrderAddressActivity, whose extras hold every field of the chosen row as strings. Backing
	 * out without a choice gives null data and keeps the current address.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null){
			this.addrTmp.setVisibility(View.VISIBLE);
			this.addrTmp1.setVisibility(View.GONE);
			this.aAddr = data.getExtras().getString("id");			
			this.tv3.setText("收件人：" + data.getExtras().getString("consignee"));
			this.tv4.setText(data.getExtras().getString("mobile_phone"));
			this.tv5.setText(data.getExtras().getString("province") + data.getExtras().getString("city") + data.getExtras().getString("district") + data.getExtras().getString("address"));
			if ("1".equals(data.getExtras().getString("is_default"))){
				this.isDefaultTv.setVisibility(View.VISIBLE);
			}else{
				this.isDefaultTv.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Loads the user's addresses and preselects the first one. An empty list swaps to the
	 * no-address layout, shows a notice and disables buying; a status other than "1" or a network
	 * error only closes the progress dialog.
	 */
	private void initUserAddress(){
		String url = Const.API_HOST + Const.API_USER_ADDRESS.replace("%uid", this._getUserInfo("userid"));
		this._showProgressDialog();
		
		Request<?> request = new Req(url).success(new Req.success() {

			@Override
			public void resp(Map<String, Object> resp) {
				OrderActivity.this._dismissProgressDialog();
				if (resp.get("status").toString().equals("1")) {
					List<Map<String, Object>> aAddressInfor = (List<Map<String, Object>>) resp.get("infor");
					
					if ( aAddressInfor.size()>0 ){					
						OrderActivity.this.addrTmp.setVisibility(View.VISIBLE);
						OrderActivity.this.addrTmp1.setVisibility(View.GONE);
						// Index 0 is used whatever its is_default value; that flag only toggles
						// the default badge.
						Map<String, Object> addr = aAddressInfor.get(0);
						
						OrderActivity.this.aAddr = addr.get("id").toString();
						OrderActivity.this.tv3.setText("收件人：" + addr.get("consignee").toString());
						OrderActivity.this.tv4.setText(addr.get("mobile_phone").toString());
						OrderActivity.this.tv5.setText(addr.get("province").toString() + addr.get("city") + addr.get("district") + addr.get("address"));
						
						if ("1".equals(addr.get("is_default").toString())){
							OrderActivity.this.isDefaultTv.setVisibility(View.VISIBLE);
						}else{
							OrderActivity.this.isDefaultTv.setVisibility(View.GONE);
						}
					}else{
						OrderActivity.this.addrTmp.setVisibility(View.GONE);
						OrderActivity.this.addrTmp1.setVisibility(View.VISIBLE);
						((TextView) OrderActivity.this.floatToastLayout.getChildAt(0)).setText("没有收货地址");
						OrderActivity.this.floatToastLayout.setVisibility(View.VISIBLE);
						OrderActivity.this.doBuy.setClickable(false);
					}
				}
			}

		}).error(new Req.error() {
			@Override
			public void err(Map<String, Object> msg) {
				OrderActivity.this._dismissProgressDialog();
			}
		}).done();
		this.mQueue.add(request);
	}

	@SuppressWarnings("unchecked")
	private void initListView() {
		// The first call builds the views and the adapter over aInfor and starts the address load;
		// later calls only refresh the existing adapter.
		if ( this.orderAdapter == null ){
			lv = (ListView) findViewById(R.id.listView1);
			// The address request is asynchronous, so tv3 to tv5 below are assigned before its
			// callback writes to them.
			this.initUserAddress();
			tv3 = (TextView) findViewById(R.id.textView1);
			tv4 = (TextView) findViewById(R.id.textView2);
			tv5 = (TextView) findViewById(R.id.textView3);
			findViewById(R.id.addr).setOnClickListener(new onChooseAddressClickListener());

			orderAdapter = new OrderAdapter(this,this.aInfor,this.mQueue);
			lv.setAdapter(orderAdapter);			
		}else{
			this.orderAdapter.notifyDataSetChanged();
		}

		// Resizes the list from its children through LvScrollViewUtil after each build or refresh.
		LvScrollViewUtil.setListViewHeightBasedOnChildren(lv);
	}
	
	/**
	 * On status "1" it builds aInfor, then the totals, then the list. This order matters because
	 * initFreight writes each product's freight into the maps the adapter displays, and both need
	 * aInfor filled first. Network errors are silently ignored.
	 */
	private void getPageData(final String data){
		String url = Const.API_HOST + Const.API_ORDER_BEFER.replace("%uid", this._getUserInfo("userid"));
		
		StringRequest stringRequest = new StringRequest(Request.Method.POST,url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						String s = Functions.desDecrypt(response);
						Map<String, Object> aResponse = Functions.getMapFromJson(s);
						if (aResponse.get("status").toString().equals("1")) {
							JSONObject info = Functions.getJSONByStr(s);
							try {
								OrderActivity.this.doDataTransport(info.getJSONObject("infor"));
							} catch (Exception e) {
								e.printStackTrace();
							}							
							OrderActivity.this.initFreight();
							OrderActivity.this.initListView();
						} else {
							OrderActivity.this._showToast("获取数据失败,错误码:"+aResponse.get("error"));
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}) {
			@Override
			public byte[] getBody() throws AuthFailureError {
				return data.getBytes();
			}
		};			
		mQueue.add(stringRequest);		
	}
	
	/**
	 * Totals are BigDecimal to avoid floating-point rounding.
	 */
	public void initFreight(){
		BigDecimal goodsTotal = new BigDecimal(0);
		BigDecimal fareTotal = new BigDecimal(0);
		
		// Resets every product's freight to 0, then for logistics type "3" looks up the per-unit
		// fare in the product's frData under the shop's selected template nowtemp. Example: price
		// 12.50 × 2 and fare 5 × 2 give goods 25.00, fare 10 and a total of 35.00.
		for(int i=0;i<this.aInfor.size();i++){
			Map<String, Object> shop = this.aInfor.get(i);
			List<Map<String, Object>> plist = (List<Map<String, Object>>) shop.get("pList");
			for(int j=0;j<plist.size();j++){
				Map<String, Object> product = plist.get(j);
				product.put("freight",0);
				// String.equals matches only when frType was stored as the string "3", not as a
				// number.
				if ( "3".equals( product.get("frType") ) ){
					String template = (String) shop.get("nowtemp");
					Map<String, Object> productTemplate = (Map<String, Object>)product.get("frData");
					String price =  String.valueOf(productTemplate.get(template)); 
					fareTotal = fareTotal.add(new BigDecimal(price).multiply(new BigDecimal(product.get("quantity").toString())));
					product.put("freight", price); 
				}
				goodsTotal = goodsTotal.add(new BigDecimal(product.get("price").toString()).multiply( new BigDecimal( product.get("quantity").toString() )));
			}
		}
		Functions.GT(this, TextView.class, R.id.shop_goods_total_price).setText("￥"+goodsTotal);
		Functions.GT(this, TextView.class, R.id.goods_fare_total_price).setText("￥"+fareTotal.toString());
		// The grand total is goods plus fare, written without the ￥ prefix used by the other two
		// fields.
		Functions.GT(this, TextView.class, R.id.all_goods_total_price).setText(goodsTotal.add(fareTotal).toString());
		
	}
	
	/**
	 * Rebuilds aInfor with one map per key of companys. Each map takes that shop's products from
	 * products, its area text from scope and its freight templates from templates and
	 * companytemplatenames. Any exception, such as a shop key missing from one of those sections,
	 * stops the loop and keeps only the shops added so far.
	 */
	private void doDataTransport(JSONObject info){
		this.aInfor = new ArrayList<Map<String, Object>>();
		try {
			JSONObject companys = info.getJSONObject("companys");
			JSONObject pro = info.getJSONObject("products");
			JSONObject templates = info.getJSONObject("templates");
			JSONObject companytemplatenames = info.getJSONObject("companytemplatenames");
			Iterator<String> iter = companys.keys();
			while (iter.hasNext()) {
				String key = iter.next();
				List<Map<String, Object>> pList = new ArrayList<Map<String, Object>>();
				Map<String, Object> m = new HashMap<String, Object>();
				JSONArray pros = pro.getJSONArray(key);
				for (int i = 0; i < pros.length(); i++) {
					Map<String, Object> m2 = new HashMap<String, Object>();
					JSONObject one = pros.getJSONObject(i);
					// A null spec id or spec text defaults to 0 or "", so these two fields never
					// hold JSON null.
					m2.put("specid", (one.isNull("spec_price_v_id")) ? 0 : one.get("spec_price_v_id"));
					m2.put("selectName", (one.isNull("spec_string")) ? "" : one.get("spec_string"));
					m2.put("cartId", one.get("cid"));
					m2.put("pid", one.get("id"));
					m2.put("title", one.get("title"));
					m2.put("quantity", one.get("buy_num"));
					m2.put("price", one.get("price"));
					m2.put("photo", one.get("first_photo"));
					m2.put("frType", one.get("logistics_type"));
					m2.put("producttype", one.get("producttype"));
					// frData is filled only for logistics type "3", the one case in which
					// initFreight reads it.
					if( "3".equals( one.get("logistics_type") ) ){
						m2.put("frData",Functions.getMapFromJson(one.getJSONObject("logisticsarray").toString()));
					}
					pList.add(m2);
				}
				m.put("userid", key);
				m.put("company", companys.get(key));
				m.put("pList", pList);
				// flag becomes true only when the shop has a non-empty templates entry.
				m.put("flag",false);
				m.put("areaInfo",this.areaHander(m, info));
				// An empty string means no templates; otherwise the entry is an array of template
				// ids, each named through companytemplatenames under the same shop key.
				if( !"".equals( templates.get(key) )  ){
					m.put("flag",true);
					JSONArray templateIds = templates.getJSONArray(key);
					List<Map<String, Object>> tes = new ArrayList<Map<String, Object>>();
					String[] spinnerData =new String[templateIds.length()];
					for(int j=0;j<templateIds.length();j++){
						Map<String, Object> option = new HashMap<String, Object>();
						String name = companytemplatenames.getJSONObject(key).getString(templateIds.getString(j));
						option.put("key", templateIds.getString(j));
						option.put("value",name);
						spinnerData[j]=name;
						tes.add(option);
					}
					m.put("spinnerData", spinnerData);
					m.put("templates", tes);
					// The first template id is the default selection; spinnerData holds the names
					// in the same order as templates.
					m.put("nowtemp", templateIds.getString(0));
				}
				this.aInfor.add(m);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Joins the names of at most the first two scope entries, each with a leading space. It
	 * returns the partial string if the scope data is missing or malformed.
	 */
	private String areaHander(Map<String, Object> shop,JSONObject info){
		String str = "";
		try {
			JSONObject scope = info.getJSONObject("scope");
			// Keyed by the shop's userid, which is the companys key set in doDataTransport.
			JSONArray arr = scope.getJSONArray(shop.get("userid").toString());
			for(int i=0;i<arr.length();i++){
				JSONObject one = arr.getJSONObject(i);
				if( i < 2  ){
					str+=" "+one.getString("name");
				}
			}
			return str;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}
	/**
	 * Builds the order body with one goods entry per product across all shops and the sellers'
	 * notes by seller id. The deliver, timeset and invoice values are fixed for every order.
	 */
	private JSONObject getBuyProduct() {
		JSONObject info = new JSONObject();

		try {
			JSONArray goods = new JSONArray();
			JSONObject remark = new JSONObject();

			for (int i = 0; i < this.aInfor.size(); i++) {
				// A shop without a mark sends an empty note, so every shop appears in remark.
				remark.put(this.aInfor.get(i).get("userid").toString(), this.aInfor.get(i).get("mark") == null ? "" : this.aInfor.get(i).get("mark"));
				List<Map<String, Object>> g = (List<Map<String, Object>>) this.aInfor.get(i).get("pList");
				for (int k = 0; k < g.size(); k++) {
					JSONObject good = new JSONObject();
					good.put("pid", g.get(k).get("pid"));
					good.put("spec_id", g.get(k).get("specid"));
					good.put("buy_num", g.get(k).get("quantity"));
					// Products without a cart id are sent with cid "0".
					good.put("cid", (g.get(k).get("cartId") == null ? "0" : g.get(k).get("cartId")));
					// Each product carries its shop's current template. For a shop without
					// templates nowtemp is null, and org.json's put with a null value leaves the
					// logistics key out.
					good.put("logistics", this.aInfor.get(i).get("nowtemp"));
					goods.put(good);
				}
			}
			
			info.put("remark", remark);
			info.put("address_id", this.aAddr);
			info.put("deliver", 1);
			info.put("timeset", 1);
			info.put("invoice", 0);
			info.put("goodsinfo", goods);

			return info;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}

	// 提交订单
	private class onOrderConfirmClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// Submitting needs an address id from initUserAddress or the picker. Without one the
			// overlay asks for an address, and buying stays disabled until onResume.
			if (!OrderActivity.this.aAddr.equals("")){
				OrderActivity.this._showProgressDialog();
				String url = Const.API_HOST + Const.API_ORDER_DO_NEW1.replace("%uid", OrderActivity.this._getUserInfo("userid"));
				
				if ("1".equals(OrderActivity.this.type)){
					url = Const.API_HOST + Const.API_ORDER_DO_NEW2.replace("%uid", OrderActivity.this._getUserInfo("userid"));
				}

				StringRequest stringRequest = new StringRequest(Request.Method.POST,url,
						new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								OrderActivity.this._dismissProgressDialog();
								String s = Functions.desDecrypt(response);
								Map<String, Object> aResponse = Functions.getMapFromJson(s);
								// This compares objects rather than strings, so it matches only
								// when the parsed status is an Integer equal to 1.
								if (aResponse.get("status").equals(1)) {
									
									OrderActivity.this._showToast("订单提交成功,请进入用户中心进行支付");
									OrderActivity.this.aMyApplication.set("updateCart", true);
									OrderActivity.this.aMyApplication.set("updateUser", true);
									
									// Order ids are joined with commas and their prices summed.
									String oids = "";
									BigDecimal prices = new BigDecimal(0);
									try {
										// orders maps a key to each order object; the values are
										// first copied into an array so they can be indexed.
										// Example: orders 101 at 30.5 and 102 at 20 give oid
										// "101,102" and price "50.5".
										JSONObject info = Functions.getJSONByStr(s).getJSONObject("infor").getJSONObject("orders");
										JSONArray list = new JSONArray();
										Iterator<String> iter = info.keys();
										while (iter.hasNext()) {
											String key = iter.next();
											list.put(info.getJSONObject(key));
										}
										for(int i=0;i<list.length();i++){
											oids += list.getJSONObject(i).get("id").toString();
											prices = prices.add( new BigDecimal(list.getJSONObject(i).get("price").toString()) ) ;
											if ( i< list.length()-1 ){
												oids += ",";
											}
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
									// This screen is finished before the pay screen starts, so
									// going back from payment does not return to it.
									OrderActivity.this.finish();
									Intent i = new Intent(OrderActivity.this, NOrderPayActivity.class);
									i.putExtra("oid", oids);
									i.putExtra("price", String.valueOf( prices.doubleValue() ));
									i.putExtra("otype", ("1".equals(OrderActivity.this.type)) ? "2":"1"  );
									OrderActivity.this.startActivity(i);
								} else if (aResponse.get("status").toString().equals("00006")){
									((TextView) OrderActivity.this.floatToastLayout.getChildAt(0)).setText("您的收货地址不在经营范围，请核实。");
									OrderActivity.this.floatToastLayout.setVisibility(View.VISIBLE);
									OrderActivity.this.doBuy.setClickable(false);
								} else {
									((TextView) OrderActivity.this.floatToastLayout.getChildAt(0)).setText(aResponse.get("error").toString());
									OrderActivity.this.floatToastLayout.setVisibility(View.VISIBLE);
									OrderActivity.this.doBuy.setClickable(false);
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								OrderActivity.this._dismissProgressDialog();
								OrderActivity.this._showToast("网络错误,错误信息:" + error.getMessage());
							}
						}) {
					@Override
					public Map<String, String> getHeaders() throws AuthFailureError {
						Map<String, String> params = new HashMap<String, String>();
						params.put("Content-Type","application/x-www-form-urlencoded");
						return params;
					}
					@Override
					public byte[] getBody() throws AuthFailureError {
						// The body is built when Volley sends the request, from aInfor and aAddr
						// as they are at that moment.
						String data = OrderActivity.this.getBuyProduct().toString();
						return data.getBytes();
					}
				};
				OrderActivity.this.mQueue.add(stringRequest);
			}else{
				((TextView) OrderActivity.this.floatToastLayout.getChildAt(0)).setText("请选择收货地址");
				OrderActivity.this.floatToastLayout.setVisibility(View.VISIBLE);
				OrderActivity.this.doBuy.setClickable(false);
			}
		}
	}

	// 选择地址
	private class onChooseAddressClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			Intent i = new Intent(OrderActivity.this, OrderAddressActivity.class);
			// Passes the current id so the picker can mark it; request code 0 is not checked on
			// return.
			i.putExtra("checkedId", OrderActivity.this.aAddr);
			OrderActivity.this.startActivityForResult(i,0);
		}
	}
	
    @Override
    protected void onResume(){
    	// Runs after onCreate and whenever a started screen such as the address picker returns. It
    	// clears any message and re-enables the buy button that the error paths disabled.
    	super.onResume();
    	this.floatToastLayout.setVisibility(View.GONE); 
    	this.doBuy.setClickable(true);
    }
}
