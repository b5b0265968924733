/*
 * Shows a cart grouped by shop: each entry of the caller's list is a shop map whose "pList" holds
 * product maps, and each bind rebuilds one child row per product. Listeners made per row hold the
 * shop position and product index and change those same maps in place, so the list is both display
 * source and cart state. Checkbox and quantity changes end by handing the whole list to the
 * callback. Quantity changes are also posted to the server, and a confirmed delete drops the entry
 * once the server's status is "1".
 */
package www.woon.com.cn.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import www.woon.com.cn.Const;
import www.woon.com.cn.Functions;
import www.woon.com.cn.R;
import www.woon.com.cn.activity.BaseFunctions;
import www.woon.com.cn.activity.DetailActivity;
import www.woon.com.cn.activity.ShopActivity;
import www.woon.com.cn.cache.BitmapCache;
import www.woon.com.cn.interfaces.test;

public class CartAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Shop maps, each with "checked", "company", "userid" and a "pList" of product maps; owned by
	 * the caller and changed in place by the listeners below.
	 */
	private List<Map<String, Object>> datas;
	private RequestQueue mQueue;
	private ImageLoader mImageLoader;
	test callback;

	public CartAdapter(Context context,
			List<Map<String, Object>> datas, RequestQueue mQueue,test callback) {
		this.context = context;
		this.datas = datas;
		this.callback = callback;
		this.mQueue = mQueue;
		this.mImageLoader = new ImageLoader(mQueue, new BitmapCache());
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Map<String, Object> getItem(int i) {
		return datas.get(i);
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.ac_cart_listview_item,
					null);
		}

		CheckBox mCheckBox1;
		TextView mTextView1;
		LinearLayout mLinearLayout1;

		mCheckBox1 = (CheckBox) view.findViewById(R.id.checkBox1);
		mTextView1 = (TextView) view.findViewById(R.id.textView1);
		mLinearLayout1 = (LinearLayout) view.findViewById(R.id.linearLayout1);

		// Index -1 marks the shop-level checkbox; product checkboxes get their index in pList.
		mCheckBox1.setOnClickListener(new onCheckboxClickListener(i,-1));
		// The flag is read from the map on each bind, since a reused row may still show another
		// shop's state.
		mCheckBox1.setChecked((Boolean) getItem(i).get("checked"));
		mTextView1.setText("商家：" + getItem(i).get("company").toString());
		mTextView1.setOnClickListener(new onOpenShopClickListener(getItem(i).get("userid").toString()));
		
		View view2;
		CheckBox mCheckBox2;
		TextView mTextView2;
		TextView mTextView3;
		ImageView mImageView1;
		Button npickerLeft;
		EditText npickerCenter;
		Button npickerRight;
		int index = 0;
		// A reused row still holds the previous shop's product rows, so they are cleared before
		// this shop's products are added.
		mLinearLayout1.removeAllViews();

		// Product rows are inflated fresh on each bind, and the running index ties every listener
		// to the product's slot in pList; a shop with three products gives indexes 0, 1 and 2.
		for (Map<String, Object> map : (List<Map<String, Object>>) this
				.getItem(i).get("pList")) {
			view2 = LayoutInflater.from(context).inflate(
					R.layout.ac_cart_listview_item_goods, null);
			view2.setOnLongClickListener(new onDelDialogClickListener(i,index));
			
			mCheckBox2 = (CheckBox) view2.findViewById(R.id.checkBox1);
			mTextView2 = (TextView) view2.findViewById(R.id.textView1);
			mTextView3 = (TextView) view2.findViewById(R.id.textView2);
			mImageView1 = (ImageView) view2.findViewById(R.id.imageView1);

			npickerLeft = (Button) view2.findViewById(R.id.npicker_left);
			npickerCenter = (EditText) view2.findViewById(R.id.npicker_center);
			npickerRight = (Button) view2.findViewById(R.id.npicker_right);

			mCheckBox2.setOnClickListener(new onCheckboxClickListener(i,index));
			mCheckBox2.setChecked((Boolean) map.get("checked"));
			mTextView2.setText(map.get("title").toString());
			mTextView3.setText("￥" + map.get("price").toString());
			npickerCenter.setText(map.get("quantity").toString());
			Functions.GT(view2, TextView.class, R.id.textView3).setText(map.get("spec_string").toString());

			mTextView2.setOnClickListener(new onOpenProductClickListener(map.get("pid").toString()));
			
			// All three quantity controls get the same shop position and product index; the
			// buttons also get the text field so they can read and rewrite the shown number.
			npickerCenter.setOnEditorActionListener(new onNumberPickerEditorActionListener(i,index));
			npickerLeft.setOnClickListener(new onNumberPickerLeftClickListener(i,index,npickerCenter));
			npickerRight.setOnClickListener(new onNumberPickerRightClickListener(i,index,npickerCenter));

			mImageView1.setOnClickListener(new onOpenProductClickListener(map.get("pid").toString()));
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(mImageView1,
					R.drawable.ic_launcher, R.drawable.ic_launcher);
			mImageLoader.get(map.get("photo").toString(), listener);

			mLinearLayout1.addView(view2);
			index++;
		}
		return view;
	}

	/**
	 * Posts the new quantity for one cart entry, with id being the entry's "id" and num its
	 * quantity as text. The body is built when Volley asks for it, not when this method runs.
	 */
	public void modifyProductNum(final String id,final String num) {
		String url = Const.API_HOST + Const.API_CART_MODIFY;
		StringRequest stringRequest = new StringRequest(
				Request.Method.POST, url,
				new Response.Listener<String>() {
					// Both listeners are empty, so nothing in the adapter changes whatever the
					// server answers; the local map already holds the new quantity.
					@Override
					public void onResponse(String response) {
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
					}
				}) {
			@Override
			public byte[] getBody() throws AuthFailureError {
				// If building the JSON throws, the body falls back to an empty JSON object.
				String requestBody = "{}";
				try {
					JSONObject info = new JSONObject();
					info.put("userid",
							new BaseFunctions(context)._getUserInfo("userid"));
					info.put("cartid", id);
					info.put("num", num);
					
					requestBody = info.toString();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return requestBody.getBytes();
			}

		};
		mQueue.add(stringRequest);
	}

	/**
	 * Opens ShopActivity with the shop's "userid", captured at bind time, as the "id" extra.
	 */
	@SuppressWarnings("unused")
	private class onOpenShopClickListener implements View.OnClickListener {
		private String id;

		public onOpenShopClickListener(String id) {
			this.id = id;
		}
		
		@Override
		public void onClick(View arg0) {
			
			Intent i = new Intent(context, ShopActivity.class);
			i.putExtra("id", this.id);
			context.startActivity(i);
		}
	}
	
	/**
	 * Long-press handler that asks for confirmation and then deletes one product, both on the
	 * server and in the shared list.
	 */
	@SuppressWarnings("unused")
	private class onDelDialogClickListener implements View.OnLongClickListener {
		private int pos = 0;
		private int index = -1;
		private List<Map<String, Object>> pList;
		private Map<String, Object> shop, item;
		private String id;

		/**
		 * The cart entry, its shop and its id are resolved when the row is built, not when the
		 * dialog is confirmed.
		 */
		onDelDialogClickListener(int position, int index) {
			this.pos = position;
			this.index = index;
			this.pList = (List<Map<String, Object>>) getItem(this.pos)
					.get("pList");
			this.id = this.pList.get(this.index).get("id").toString();
			this.shop = getItem(this.pos);
			this.item = this.pList.get(this.index);
		}

		@Override
		public boolean onLongClick(View arg0) {
			AlertDialog.Builder ad = new AlertDialog.Builder(context);
			ad.setTitle("操作提示");
			ad.setMessage("确定从购物车中删除该商品?");

			ad.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// The captured product id replaces %id in the delete endpoint path;
							// with no method given, Volley sends this StringRequest as a GET.
							String url = Const.API_HOST
									+ Const.API_CART_DEL.replace("%id", id);
							StringRequest stringRequest = new StringRequest(url,
									new Response.Listener<String>() {
										@Override
										public void onResponse(String response) {
											// The reply is decrypted with desDecrypt before it is
											// parsed as JSON; status "1" means success, and any
											// other value shows the "error" field in a toast.
											Map<String, Object> aResponse = Functions.getMapFromJson(Functions.desDecrypt(response));
											if (aResponse.get("status")
													.toString().equals("1")) {
												Toast.makeText(context,"删除成功", Toast.LENGTH_SHORT).show();
												// Deleting a shop's last product removes the whole
												// shop entry, so no shop is left with an empty
												// pList; a shop with three products keeps its row
												// with two.
												if (pList.size() <= 1) {
													datas.remove(shop);
												} else {
													pList.remove(item);
												}
												// Rebinds every row, which rebuilds the product rows
												// and gives all listeners fresh positions and
												// indexes.
												notifyDataSetChanged();
											} else {
												Toast.makeText(
														context,
														"操作失败,错误码:"
																+ aResponse.get(
																		"error"),
														Toast.LENGTH_SHORT)
														.show();
											}
										}
									}, new Response.ErrorListener() {

										@Override
										public void onErrorResponse(
												VolleyError arg0) {
										}
									});

							mQueue.add(stringRequest);
						}
					});
			ad.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							arg0.dismiss();
						}
					});
			ad.show();
			// Returning false leaves the long press unconsumed.
			return false;
		}
	}
	
	/**
	 * Opens DetailActivity with the product's "pid" as the "id" extra; both the title and the
	 * photo use it.
	 */
	@SuppressWarnings("unused")
	private class onOpenProductClickListener implements View.OnClickListener {
		private String id;

		public onOpenProductClickListener(String id) {
			this.id = id;
		}
		
		@Override
		public void onClick(View arg0) {
			
			Intent i = new Intent(context, DetailActivity.class);
			i.putExtra("id", this.id);
			context.startActivity(i);
		}
	}

	/**
	 * Commits a typed quantity when the keyboard's done action, or an unspecified action, arrives.
	 */
	@SuppressWarnings("unused")
	private class onNumberPickerEditorActionListener implements
			TextView.OnEditorActionListener {
		private int pos = 0;
		private int index = -1;

		public onNumberPickerEditorActionListener(int position, int index) {
			this.pos = position;
			this.index = index;
		}

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean flag = false;
			
			if (actionId == EditorInfo.IME_ACTION_DONE|| actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
				// Hide the keyboard
				InputMethodManager imm = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
				}

				// Empty text counts as 0, and anything below 1 becomes 1: "" gives 0, clamped to
				// 1, while "7" stays 7.
				String val = v.getText().toString();
				if (val.length() == 0)
					val = "0";
				int qty = Integer.parseInt(val);
				qty = qty < 1 ? 1 : qty;

				// Walks pList to the product at this.index, stores the quantity as an Integer, and
				// posts it with the entry's "id"; the loop stops after the match.
				int k = 0;
				List<Map<String, Object>> pList = (List<Map<String, Object>>) CartAdapter.this
						.getItem(pos).get("pList");
				for (Map<String, Object> map : pList) {
					if (k == this.index) {
						map.put("quantity", qty);
						modifyProductNum(map.get("id").toString(), qty+"");
						break;
					}
					k++;
				}
				callback.updateCheckboxState(datas);
				
				flag = true;
			}
			return flag;
		}
	}

	/**
	 * Minus button: lowers the shown quantity by one, never below 1, and writes it to the product
	 * map and the server.
	 */
	@SuppressWarnings("unused")
	private class onNumberPickerLeftClickListener implements
			View.OnClickListener {
		private int pos = 0;
		private int index = -1;
		private EditText editText;

		public onNumberPickerLeftClickListener(int position, int index, EditText et) {
			this.pos = position;
			this.index = index;
			this.editText = et;
		}

		@Override
		public void onClick(View arg0) {
			// Empty text is read as 1, so the decrement lands on 0 and is clamped back to 1; "3"
			// becomes 2, and "1" becomes 0, then 1.
			String val = this.editText.getText().toString();
			if (val.length() == 0)
				val = "1";
			int qty = Integer.parseInt(val);
			qty--;
			qty = qty < 1 ? 1 : qty;
			this.editText.setText(qty + "");
			int k = 0;
			List<Map<String, Object>> pList = (List<Map<String, Object>>) CartAdapter.this
					.getItem(pos).get("pList");
			for (Map<String, Object> map : pList) {
				if (k == this.index) {
					map.put("quantity", qty);
					modifyProductNum(map.get("id").toString(), qty+"");
					break;
				}
				k++;
			}
			callback.updateCheckboxState(datas);
		}
	}

	/**
	 * Plus button: raises the shown quantity by one and writes it to the product map and the
	 * server; this code sets no upper limit.
	 */
	@SuppressWarnings("unused")
	private class onNumberPickerRightClickListener implements
			View.OnClickListener {
		private int pos = 0;
		private int index = -1;
		private EditText editText;

		public onNumberPickerRightClickListener(int position, int index, EditText et) {
			this.pos = position;
			this.index = index;
			this.editText = et;
		}

		@Override
		public void onClick(View arg0) {
			String val = this.editText.getText().toString();
			// Empty text is read as 0, so the first press shows 1; "5" becomes 6.
			if (val.length() == 0)
				val = "0";
			int qty = Integer.parseInt(val);
			qty++;
			this.editText.setText(qty + "");
			int k = 0;
			List<Map<String, Object>> pList = (List<Map<String, Object>>) CartAdapter.this
					.getItem(pos).get("pList");
			for (Map<String, Object> map : pList) {
				if (k == this.index) {
					map.put("quantity", qty);
					modifyProductNum(map.get("id").toString(), qty+"");
					break;
				}
				k++;
			}
			callback.updateCheckboxState(datas);
		}
	}

	/**
	 * Keeps shop and product flags consistent in the shared maps: a shop click sets all its
	 * products, and a product click recomputes the shop flag.
	 */
	@SuppressWarnings("unused")
	private class onCheckboxClickListener implements View.OnClickListener {
		private int pos = 0;
		private int index = -1;

		public onCheckboxClickListener(int position,int index) {
			this.pos = position;
			this.index = index;
		}

		@Override
		public void onClick(View arg0) {
			CheckBox cb = (CheckBox) arg0;
			Boolean bool = cb.isChecked();
			
			// Shop checkbox: its new state is copied to the shop map and to every product under
			// it.
			if(this.index == -1){
				getItem(this.pos).put("checked",bool);
				List<Map<String, Object>> pList = (List<Map<String, Object>>) getItem(this.pos).get("pList");
				
				for(Map<String,Object> m : pList){
					m.put("checked", bool);
				}
			}else if(this.index >= 0){
				// k counts products and j counts checked ones, and the shop is checked only when
				// they match; three products with two checked give k=3, j=2, so the shop becomes
				// unchecked.
				int k = 0,j = 0;
				List<Map<String, Object>> pList = (List<Map<String, Object>>) getItem(this.pos).get("pList");
				
				for(Map<String,Object> m : pList){
					if(k == this.index)
						m.put("checked", bool);
					if((Boolean) m.get("checked")){
						j++;
					}
					k++;
				}
				if(k == j)
					getItem(this.pos).put("checked",true);
				else
					getItem(this.pos).put("checked",false);
				
			}
			callback.updateCheckboxState(datas);
		}
	}
}
