/*
 * Runs a mobile top-up screen: the user picks one of six amounts and types a phone number. The
 * amount views are collected from two layouts into textViews in order, so each index matches
 * prices, and selectedIndex starts at 1 ("50"). When the number is exactly 11 characters, or an
 * amount is picked while it is, checkPhoneAndPrice asks the server for the number's type and price
 * and shows them. The submit button checks the number with ValidateDataUtil.isMobile, then
 * doRechange creates an order and opens NOrderPayActivity with its price and id.
 */
package www.woon.com.cn.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Map;

import www.woon.com.cn.BaseActivity;
import www.woon.com.cn.Const;
import www.woon.com.cn.Functions;
import www.woon.com.cn.R;
import www.woon.com.cn.util.ValidateDataUtil;

public class RechangeActivity extends BaseActivity {

	/**
	 * Amounts offered, indexed the same as textViews; selectedIndex picks the one sent to the
	 * server.
	 */
	private static final String[] prices = { "30", "50", "100", "200", "300","500" };

	/**
	 * Starts at 1, so "50" is highlighted and used until another amount is tapped.
	 */
	private int selectedIndex = 1;

	/**
	 * Next free slot in textViews while getTextViewByParent fills it.
	 */
	private int index = 0;

	private TextView[] textViews = new TextView[6]; 

	/**
	 * 输入手机号码
	 */
	private String phoneNum = "";
	
	/**
	 * 请求队列
	 */
	private RequestQueue mQueue;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.n_com_rechange);
		this.initHeader(this, "手机充值");
		mQueue = Volley.newRequestQueue(this);
		// linear1 is scanned before linear2, so its TextViews take the lower indexes; together
		// they must hold exactly six TextView children, because textViews has six slots and
		// initEvent sets a listener on each.
		getTextViewByParent(Functions.GT(this, LinearLayout.class,
				R.id.linear1));
		getTextViewByParent(Functions.GT(this, LinearLayout.class,
				R.id.linear2));
		this.initEvent();
		// Runs after the array is filled; only the look is set here, since selectedIndex is
		// already 1.
		this.selected(textViews[selectedIndex]);
	}
	
	/**
	 * 选定状态
	 * @param text
	 */
	private void selected(TextView text) {
		text.setTextColor(getResources().getColor(R.color.white));
		text.setBackgroundDrawable(getResources().getDrawable(R.drawable.n_rechange_text_shape_ed));
	}

	/**
	 * Only direct children are checked; TextViews nested deeper are not collected.
	 */
	private void getTextViewByParent(ViewGroup view) {
		for (int i = 0; i < view.getChildCount(); i++) {
			if (view.getChildAt(i) instanceof TextView) {
				textViews[index++] = (TextView) view.getChildAt(i);
			}
		}
	}

	/**
	 * 未选定状态
	 * @param text
	 */
	private void unSelected(TextView text) {
		text.setTextColor(getResources().getColor(R.color.black));
		text.setBackgroundDrawable(getResources().getDrawable(R.drawable.n_rechange_text_shape));
	}
	
	/**
	 * 复选框事件监听 
	 */
	private void initEvent() {
		for (int i = 0; i < textViews.length; i++) {
			textViews[i].setOnClickListener(getClick());
		}
		Functions.GT(this, View.class, R.id.rechange_do).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The number is read from the field at tap time rather than from phoneNum.
				String moblie = Functions.GT(RechangeActivity.this, EditText.class, R.id.rechange_moblie).getText().toString();
				if (!ValidateDataUtil.isMobile(moblie)) {
					_showToast("请输入正确的手机号");
				} else {
					doRechange(moblie, prices[selectedIndex]);
				}
			}
		});
		EditText phone = Functions.GT(this, EditText.class, R.id.rechange_moblie);
		phone.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				phoneNum = s.toString();
				// Under 11 characters hides the price panel and exactly 11 triggers a check;
				// longer text does neither, so the panel keeps what it last showed.
				if (phoneNum.length() < 11) {
					Functions.GT(RechangeActivity.this, View.class, R.id.phone_price).setVisibility(View.INVISIBLE);
				}
				if (phoneNum.length() == 11) {
					checkPhoneAndPrice(phoneNum, prices[selectedIndex]);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
	}
	
	private void checkPhoneAndPrice(String moblie,String price) {
		_showProgressDialog();
		String url = Const.API_HOST + Const.API_RECHANGE_CHECK.replace("%phoneNum",moblie).replace("%price",price);
		StringRequest stringRequest = new StringRequest(url ,new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				_dismissProgressDialog();
				Map<String, Object> aResponse = Functions.getMapFromJson(Functions.desDecrypt(response));
				// Only status "1" updates the panel; any other status leaves it as it was with no
				// message, while a network error shows a toast.
				if (aResponse.get("status").toString().equals("1")) {
					Map<String,Object> aMap = Functions.getMapFromJson(aResponse.get("infor").toString());
					Functions.GT(RechangeActivity.this, TextView.class, R.id.rechange_type).setText(String.valueOf(aMap.get("type")));
					Functions.GT(RechangeActivity.this, TextView.class, R.id.rechange_price).setText(String.valueOf(aMap.get("price")));
					Functions.GT(RechangeActivity.this, View.class, R.id.phone_price).setVisibility(View.VISIBLE);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				_dismissProgressDialog();
				_showToast("网络错误,错误信息:"+error.getMessage());

			}
		});
		mQueue.add(stringRequest);
	}
	
	/**
	 * click event listener
	 * @return
	 */
	private OnClickListener getClick() {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The loop records the tapped index and resets every option, after which only the
				// tapped one is styled as selected.
				for (int i = 0; i < textViews.length; i++) {
					if (textViews[i] == v) {
						selectedIndex = i;
					}
					unSelected(textViews[i]);
				}
				selected((TextView)v);
				// A complete number is checked again so the shown price matches the new amount.
				if (phoneNum.length() == 11) {
					checkPhoneAndPrice(phoneNum, prices[selectedIndex]);
				}
			}
		};
	}
	
	private void doRechange(String moblie, String price) {
		_showProgressDialog();
		// The order is tied to the signed-in user's "userid" from _getUserInfo.
		String url = Const.API_HOST + Const.API_RECHANGE.replace("%mobile", moblie).replace("%price", price).replace("%uid", _getUserInfo("userid"));
		StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						_dismissProgressDialog();
						Map<String, Object> aResponse = Functions.getMapFromJson(Functions.desDecrypt(response));
						if (aResponse.get("status").toString().equals("1")) {
							Map<String, Object> aMap = Functions.getMapFromJson(aResponse.get("infor").toString());
							// The payment screen gets the server's newprice rather than the picked
							// amount, the order id, and type "3".
							Intent i = new Intent(RechangeActivity.this, NOrderPayActivity.class);
							i.putExtra("price", aMap.get("newprice").toString());
							i.putExtra("oid", aMap.get("id").toString());
							i.putExtra("type", "3");
							startActivity(i);
						} else {
							_showToast("操作失败,错误码:" + aResponse.get("error"));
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
