/*
 * Drives a shopping cart list grouped by shop. Each top-level map holds a company name, a checked
 * flag and a pList of product maps, and each product map carries its own checked, price, quantity,
 * pid, spec and id values. getView builds one child view per product inside the shop row and wires
 * handlers for quantity, delete, selection and image taps that edit those maps in place. When no
 * userid is stored, changes are saved to a local tmp_shopping_cart table; otherwise they are sent
 * to the cart API. Every change ends in updateData, which recomputes the total and the select-all
 * box on the hosting Activity and redraws the list.
 */
package www.woon.com.cn.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import www.woon.com.cn.Const;
import www.woon.com.cn.Functions;
import www.woon.com.cn.R;
import www.woon.com.cn.activity.BaseFunctions;
import www.woon.com.cn.activity.NewGoodDetailActivity;
import www.woon.com.cn.util.DBManager;
import www.woon.com.cn.util.ImageCacheManager;
import www.woon.com.cn.util.Req;

/**
 * 购物车listview适配器
 * 
 */

public class ShoppingCartAdapter extends BaseAdapter {
	private Context ct;
	private List<Map<String, Object>> dataList;

	private RequestQueue mQueue;
	private BaseFunctions base;
	private DBManager db;

	/**
	 * The Context must be an Activity, because updateData casts it in order to find the total and
	 * select-all views.
	 */
	public ShoppingCartAdapter(Context ct, List<Map<String, Object>> dataList,
			RequestQueue mQueue, DBManager db) {
		this.ct = ct;
		this.dataList = dataList;
		this.mQueue = mQueue;
		this.db = db;
		base = new BaseFunctions(ct);
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Map<String, Object> getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		if (view == null) {
			view = LayoutInflater.from(ct).inflate(R.layout.ac_shopping_cart_item, null);
			holder = new ViewHolder();
			// 商家名称
			holder.goodsShopNameTv = Functions.GT(view, TextView.class, R.id.goods_shop_name_tv);
			// 每个商家的商品列表
			holder.goodsListLayout = Functions.GT(view, LinearLayout.class, R.id.goods_list_layout);
			// 选择商家的所有商品购物车
			holder.shopCheckBox = Functions.GT(view, CheckBox.class, R.id.shop_check_box);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// 获取外层数据集合
		String company = getItem(position).get("company").toString();// 商家
		holder.goodsShopNameTv.setText(company);// 设置商家名称

		// Passing -1 as the product index makes this listener the toggle for the whole shop.
		holder.shopCheckBox.setOnClickListener(getCheckBoxClick(position, -1));
		Boolean shopChecked = (Boolean) getItem(position).get("checked");

		holder.shopCheckBox.setChecked(shopChecked);

		// The product rows are cleared and rebuilt on every bind, so a recycled shop row never
		// keeps another shop's children.
		final List<Map<String, Object>> pList = (List<Map<String, Object>>) getItem(position).get("pList");
		// 一个商家的全部商品
		holder.goodsListLayout.removeAllViews();
		
		for (int i = 0; i < pList.size(); i++) {
			final Map<String, Object> rowMap = pList.get(i);
			// A child view is inflated afresh for every product on every bind; child views are not
			// reused.
			View child = LayoutInflater.from(ct).inflate(R.layout.ac_shopping_cart_item_child, null);

			ImageView imageView = Functions.GT(child, ImageView.class, R.id.goods_image_iv);
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(imageView, R.drawable.ic_launcherdefault,
					R.drawable.ic_launcherdefault);
			ImageCacheManager.LoadImg(String.valueOf(rowMap.get("photo")), listener);

			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ct, NewGoodDetailActivity.class);
					intent.putExtra("id", rowMap.get("pid").toString());
					ct.startActivity(intent);
				}
			});

			CheckBox checkBox = Functions.GT(child, CheckBox.class, R.id.every_goods_checkbox);
			// Each child's handlers hold its shop and product indexes, which stay correct only
			// until the lists change and the adapter binds the rows again.
			checkBox.setOnClickListener(getCheckBoxClick(position, i));

			Boolean checked = (Boolean) rowMap.get("checked");
			checkBox.setChecked(checked);

			Functions.GT(child, TextView.class, R.id.goods_title_iv).setText(String.valueOf(rowMap.get("title")));
			Functions.GT(child, TextView.class, R.id.goods_spec_tv).setText(String.valueOf(rowMap.get("spec_string")));
			// The price is passed through BigDecimal, so text such as "12.50" is shown exactly as
			// stored, with no double rounding.
			Functions.GT(child, TextView.class, R.id.goods_price_tv).setText(
					"￥" + new BigDecimal(rowMap.get("price").toString()));

			Functions.GT(child, TextView.class, R.id.goods_num_tv).setText(String.valueOf(rowMap.get("quantity")));
			// Minus and plus get listeners from the same factory, which tells them apart by the id
			// of the clicked view.
			Functions.GT(child, TextView.class, R.id.goods_minus_tv).setOnClickListener(modifyNum(position, i));
			Functions.GT(child, TextView.class, R.id.goods_plus_tv).setOnClickListener(modifyNum(position, i));
			Functions.GT(child, TextView.class, R.id.goods_delete_tv).setOnClickListener(delete(position, i));
			holder.goodsListLayout.addView(child);
		}
		return view;
	}
	
	/**
	 * Set while a quantity change is in progress so that further taps are dropped. The guest path
	 * clears it right after the local update; for a logged-in user it is cleared only when the
	 * request succeeds or fails.
	 */
	private boolean doing;
	/**
	 * 加减
	 * 
	 * @param shop
	 * @param product
	 * @return
	 */
	private View.OnClickListener modifyNum(final int shop, final int product) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (doing)
					return;
				else
					doing = true;

				List<Map<String, Object>> pList = (List<Map<String, Object>>) getItem(shop).get("pList");
				int qty = Integer.valueOf(pList.get(product).get("quantity").toString());
				switch (v.getId()) {
				case R.id.goods_minus_tv:
					// The quantity never drops below 1: a minus tap at 1 is ignored and the busy
					// flag is released.
					if (qty < 2) {
						doing = false;
						return;
					}
					Map<String, Object> map = pList.get(product);
					// The map is updated before the save, so a quantity of 3 shows as 2 at once,
					// even while the server call is still pending.
					map.put("quantity", --qty);
					modifyShoppingCartNum(pList.get(product), String.valueOf(qty));
					break;

				case R.id.goods_plus_tv:
					Map<String, Object> map2 = pList.get(product);
					map2.put("quantity", ++qty);
					modifyShoppingCartNum(pList.get(product), String.valueOf(qty));
					break;
				}
				updateData();
			}
		};
	}

	public void modifyShoppingCartNum(Map<String, Object> map, String num) {
		// A missing or empty userid marks a guest, whose row is matched in the local table by pid
		// and spec; for anyone else, the cart entry's server id is sent instead.
		if (base._getUserInfo("userid") == null || "".equals(base._getUserInfo("userid"))) {
			this.db.update(
					"update tmp_shopping_cart set num = ? where pid = ? and specId = ? ",
					new Object[] { num, String.valueOf(map.get("pid")),
							String.valueOf(map.get("spec")) });
			this.doing = false;
		} else {
			modifyProductNum(map.get("id").toString(), num);
		}
	}

	/**
	 * 修改商品数量
	 */
	public void modifyProductNum(final String id, final String num) {
		
		// Posts userid, cartid and num. Both callbacks only clear the busy flag; the quantity in
		// the map was already changed before this call and is left as it is.
		@SuppressWarnings("rawtypes")
		Request<?> request = new Req(Const.API_HOST + Const.API_CART_MODIFY).setMethod(Request.Method.POST).setType(1)
				.success(new Req.success() {
					@Override
					public void resp(Map<String, Object> resp) {
						doing = false;
					}
				}).error(new Req.error() {
					@Override
					public void err(Map<String, Object> msg) {
						doing = false;
					}
				}).setData(new Req.data() {
					@Override
					public void parame(Map<String, Object> da) {
						da.put("userid", base._getUserInfo("userid"));
						da.put("cartid", id);
						da.put("num", num);
					}
				}).done();
		mQueue.add(request);
	}

	/**
	 * 点击对象 - shop 选择商家 product 选择商品
	 * 
	 * @param shop
	 * @param product
	 * @return
	 */
	public View.OnClickListener getCheckBoxClick(final int shop, final int product) {
		return new View.OnClickListener() {
			public void onClick(View v) {

				// A shop value of -1 marks the select-all control. Here v must be a LinearLayout
				// whose first child is the CheckBox; that box's state is flipped by hand and
				// copied to every shop and every product.
				if (shop == -1) {
					// 为选择所有商品
					LinearLayout layout = (LinearLayout) v;
					CheckBox checkBox = (CheckBox) layout.getChildAt(0);
					Boolean bool = checkBox.isChecked();
					if (bool) {
						checkBox.setChecked(false);
						bool = false;
					} else {
						checkBox.setChecked(true);
						bool = true;
					}

					for (Map<String, Object> parentMap : dataList) {
						parentMap.put("checked", bool);
						List<Map> parentList = (List<Map>) parentMap.get("pList");
						for (Map<String, Object> map : parentList) {
							map.put("checked", bool);
						}
					}

				} else {
					// For shop and product boxes, the CheckBox has already toggled itself by the
					// time onClick runs, so isChecked gives the new state.
					CheckBox cb = (CheckBox) v;
					Boolean bool = cb.isChecked();

					List<Map<String, Object>> pList = (List<Map<String, Object>>) getItem(shop).get("pList");

					if (product != -1) {
						// 修改商家商品对象
						pList.get(product).put("checked", bool);
						// 商品全部选中, 则商家商品全选
						for (int i = 0; i < pList.size(); i++) {
							Boolean isChecked = (Boolean) pList.get(i).get("checked");
							if (isChecked == false) {
								bool = false;
								break;
							}
						}
						getItem(shop).put("checked", bool);
					} else {
						// 商家商品的全选／取消
						getItem(shop).put("checked", bool);

						for (Map<String, Object> map : pList) {
							map.put("checked", bool);
						}
					}
				}
				updateData();
			}
		};
	}

	// 删除
	public void deleteShoppingCart(final int posotion, final int goods, final List<Map<String, Object>> goodsList) {

		// The product and shop maps are captured now so the server callback can remove them by
		// reference, which still finds them if the lists have shifted while the request was
		// pending.
		final Map<String, Object> map = goodsList.get(goods), shop = getItem(posotion);

		if (base._getUserInfo("userid") == null || "".equals(base._getUserInfo("userid"))) {
			this.db.delete("delete from tmp_shopping_cart where pid = ? and specId = ? ",
					new Object[] { String.valueOf(map.get("pid")), String.valueOf(map.get("spec")) });
			// Removing a shop's last product removes the shop entry as well, so no empty shop
			// group is left.
			if (goodsList.size() <= 1) {
				dataList.remove(posotion);
			} else {
				goodsList.remove(goods);
			}
			updateData();
		} else {
			// The product's cart id replaces %id in the delete path. The lists change only when
			// the response status is "1"; any other response leaves them as they are.
			@SuppressWarnings("rawtypes")
			Request<?> request = new Req(
					Const.API_HOST + Const.API_CART_DEL.replace("%id", goodsList.get(goods).get("id").toString()))
					.success(new Req.success() {
						@Override
						public void resp(Map<String, Object> resp) {
							if ("1".equals(String.valueOf(resp.get("status")))) {
								if (goodsList.size() <= 1) {
									dataList.remove(shop);
								} else {
									goodsList.remove(map);
								}
								updateData();
							}
						}
					}).done();
			mQueue.add(request);
		}
	}

	private View.OnClickListener delete(final int posotion, final int goods) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<Map<String, Object>> pList = (List<Map<String, Object>>) getItem(posotion).get("pList");

				deleteShoppingCart(posotion, goods, pList);
			}
		};
	}

	/**
	 * 界面数据更新
	 */
	public void updateData() {
		// Example: checked items at 12.50 × 2 and 3.00 × 1 sum to 28.00, which is shown as 28.0
		// after doubleValue.
		Boolean isAllChecked = true;
		BigDecimal totalPrice = new BigDecimal(0);
		for (int i = 0; i < dataList.size(); i++) {

			List<Map<String, Object>> pList = (List<Map<String, Object>>) dataList.get(i).get("pList");
			Map<String, Object> map;
			
			for (int j = 0; j < pList.size(); j++) {
				map = pList.get(j); 
				if (((boolean) map.get("checked"))) {
					BigDecimal price = new BigDecimal(map.get("price").toString());
					totalPrice = totalPrice.add(price.multiply(new BigDecimal(map.get("quantity").toString())));
				}
			}
			// A single unchecked shop is enough to clear the select-all state.
			if (!((boolean) dataList.get(i).get("checked"))) {
				isAllChecked = false;
			}
		}
		// An empty cart leaves the select-all box unchecked rather than checked with nothing in
		// it.
		if (dataList == null || dataList.isEmpty()) {
			isAllChecked = false;
		}
				
		Functions.GT((Activity) ct, CheckBox.class, R.id.goods_all_selected_check).setChecked(isAllChecked);
		Functions.GT((Activity) ct, TextView.class, R.id.goods_total_price_tv).setText(String.valueOf(totalPrice.doubleValue()));		
		// notifyDataSetChanged binds every row again, so each row redraws from the edited maps.
		this.notifyDataSetChanged();
	}

	class ViewHolder {
		private TextView goodsShopNameTv;
		private LinearLayout goodsListLayout;
		private CheckBox shopCheckBox;
	}

}
