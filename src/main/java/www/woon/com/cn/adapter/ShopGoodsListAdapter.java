/*
 * Lays out products two per list row. Each data map holds one product under keys ending in 0 and
 * an optional second product under keys ending in 1. getView fills a ViewHolder cached in the
 * view's tag, loads both cover images through ImageCacheManager, and hides the right half when the
 * second id is absent. Tapping either half calls skipGoodsDetail, which opens
 * NewGoodDetailActivity with that product's id in the "id" extra.
 */
package www.woon.com.cn.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;

import java.util.List;
import java.util.Map;

import www.woon.com.cn.Functions;
import www.woon.com.cn.R;
import www.woon.com.cn.activity.NewGoodDetailActivity;
import www.woon.com.cn.util.ImageCacheManager;

public class ShopGoodsListAdapter extends BaseAdapter {

	private Context ct;
	private List<Map<String, Object>> dataList;

	public ShopGoodsListAdapter(Context ct, List<Map<String, Object>> dataList) {
		this.ct = ct;
		this.dataList = dataList;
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

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		// The holder is built only on first inflation and kept in the tag, so a recycled row skips
		// the eight child lookups.
		if (view == null) {
			view = LayoutInflater.from(ct).inflate(R.layout.ac_shop_detail_item, null);
			holder = new ViewHolder();
			holder.itemImg1 = Functions.GT(view, ImageView.class, R.id.item_img_img1);
			holder.itemImg2 = Functions.GT(view, ImageView.class, R.id.item_img_img2);
			holder.itemTitle1 = Functions.GT(view, TextView.class, R.id.item_text_name1);
			holder.itemTitle2 = Functions.GT(view, TextView.class, R.id.item_text_name2);
			holder.itemPrice1 = Functions.GT(view, TextView.class, R.id.item_price_tv1);
			holder.itemPrice2 = Functions.GT(view, TextView.class, R.id.item_price_tv2);
			holder.layout2 = Functions.GT(view, RelativeLayout.class, R.id.shop_goods_second_layout);
			holder.layout1 = Functions.GT(view, RelativeLayout.class, R.id.shop_goods_first_layout);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.itemImg1, R.drawable.ic_launcherdefault,
				R.drawable.ic_launcherdefault);
		// cover0, price0 and title0 must be present, because calling toString on a missing value
		// throws.
		ImageCacheManager.LoadImg(getItem(position).get("cover0").toString(), listener);

		holder.itemPrice1.setText("￥" + getItem(position).get("price0").toString());
		holder.itemTitle1.setText(getItem(position).get("title0").toString());
		
		// String.valueOf turns a missing id into the text "null" rather than a null reference, so
		// the check below compares against that text as well.
		final String id1 = String.valueOf(getItem(position).get("id0"));
		final String id2 = String.valueOf(getItem(position).get("id1"));
		
		// Example: the last row of an odd-sized list has no id1, so id2 is "null" and the second
		// half is hidden.
		if (id2 != null && !"".equals(id2) && !"null".equalsIgnoreCase(id2)) {
			ImageLoader.ImageListener listener1 = ImageLoader.getImageListener(holder.itemImg2, R.drawable.ic_launcherdefault,
					R.drawable.ic_launcherdefault);
			ImageCacheManager.LoadImg(getItem(position).get("cover1").toString(), listener1);
			
			holder.itemPrice2.setText("￥" + getItem(position).get("price1").toString());
			holder.itemTitle2.setText(getItem(position).get("title1").toString());
			holder.layout2.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the hidden half's space in the layout, where GONE would let the row
			// close it up.
			holder.layout2.setVisibility(View.INVISIBLE);
		}
		
		// The listeners are set again on every bind, so a recycled row opens the ids of its
		// current position and not the ids of the row it was first built for.
		holder.layout1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				skipGoodsDetail(id1);
			}
		});
		
		holder.layout2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				skipGoodsDetail(id2);
			}
		});
		return view;
	}
	
	/**
	 * The id travels as a String under the "id" extra key, and the activity is started from the
	 * Context given to the constructor.
	 */
	private void skipGoodsDetail(String id) {
		Intent intent = new Intent(ct, NewGoodDetailActivity.class);
		intent.putExtra("id",id);
		this.ct.startActivity(intent);
	}

	class ViewHolder {
		ImageView itemImg1, itemImg2;
		TextView itemTitle1, itemTitle2, itemPrice1, itemPrice2;
		RelativeLayout layout1, layout2;
	}

}
