/*
 * Shows a list of shops. Each map gives a logo, company name, opening hours, a collect count and a
 * "pro" list of goods, which is drawn as a row of tappable tiles. Rows are recycled through a
 * ViewHolder stored in the view tag. Tapping the shop area or the logo opens ShopDetailActivity
 * with the shop's userid, and tapping a goods tile opens NewGoodDetailActivity with that good's
 * id. Tapping collect on a shop not yet collected calls dofav. dofav either sends the user to log
 * in through the host activity, or queues a favourite request on the shared RequestQueue. When
 * that request returns status "1", the row is marked as collected and the list is refreshed.
 */
package www.woon.com.cn.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

import java.util.List;
import java.util.Map;

import www.woon.com.cn.Const;
import www.woon.com.cn.R;
import www.woon.com.cn.activity.JinLingCricleActivity;
import www.woon.com.cn.activity.NewGoodDetailActivity;
import www.woon.com.cn.activity.ShopDetailActivity;
import www.woon.com.cn.activity.UserLoginActivity;
import www.woon.com.cn.util.ImageCacheManager;
import www.woon.com.cn.util.Req;

@SuppressLint("InflateParams")
public class JinLingCricleAdapter extends BaseAdapter {

	/**
	 * mContext is used for inflating views and starting activities. The host activity supplies
	 * user info, toasts and the login request.
	 */
	private Context mContext;

	private JinLingCricleActivity activity;

	private List<Map<String, Object>> list;

	private RequestQueue mQueue;

	public JinLingCricleAdapter(Context context,
			List<Map<String, Object>> list, JinLingCricleActivity activity,
			RequestQueue mQueue) {
		mContext = context;
		this.list = list;
		this.activity = activity;
		this.mQueue = mQueue;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Map<String, Object> getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	// 创建View方法
	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// The holder lookups run only when a row is first inflated; recycled views reuse the
			// tagged holder.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.new_ac_listviewitem, null);
			holder = new ViewHolder();
			holder.shopphoto = (ImageView) convertView.findViewById(R.id.iv_shopphoto);
			holder.shopname = (TextView) convertView.findViewById(R.id.tv_shopname);
			holder.shoptime = (TextView) convertView.findViewById(R.id.tv_shoptime);
			holder.iv_iscollect = (ImageView) convertView.findViewById(R.id.iv_iscollect);
			holder.tv_iscollect = (TextView) convertView.findViewById(R.id.tv_iscollecttext);
			holder.lin = (LinearLayout) convertView.findViewById(R.id.lin);
			holder.lin_shop = (LinearLayout) convertView.findViewById(R.id.lin_shop);
			holder.lin_collect = (LinearLayout) convertView.findViewById(R.id.lin_collect);
			convertView.setTag(holder);// 绑定ViewHolder对象
		} else {
			holder = (ViewHolder) convertView.getTag();// 取出ViewHolder对象
		}

		ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.shopphoto,
				R.drawable.shapesquarewhite, R.drawable.shapesquarewhite);
		ImageCacheManager.LoadImg(getItem(position).get("logo").toString(),listener);
		holder.shopname.setText(getItem(position).get("company").toString());
		holder.shoptime.setText(getItem(position).get("yingyeshijian").toString());
		final String userid = getItem(position).get("userid").toString();
		// Collect is parsed as an integer, and any value above zero counts as collected. For
		// example, "2" shows 已收藏 and "0" shows 收藏. A non-numeric value throws
		// NumberFormatException.
		final int iscollect = Integer.valueOf(getItem(position).get("collect").toString());
		if(iscollect > 0){
			holder.iv_iscollect.setBackgroundResource(R.drawable.new_ic_shop_faved2);
			holder.tv_iscollect.setText("已收藏");
		}else{
			holder.iv_iscollect.setBackgroundResource(R.drawable.new_ic_fav);
			holder.tv_iscollect.setText("收藏");
		}
		// This is an unchecked cast: "pro" must be a list of maps, each holding photo, price and
		// id keys.
		initLin(holder.lin, (List<Map<String, Object>>) getItem(position).get("pro"));
		holder.lin_shop.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(mContext,ShopDetailActivity.class);
				// FLAG_ACTIVITY_NEW_TASK lets startActivity work even when mContext is not an
				// Activity. EXCLUDE_FROM_RECENTS keeps the detail screen out of the recents list.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				i.putExtra("id", userid);
				mContext.startActivity(i);
			}
		});
		holder.shopphoto.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(mContext,ShopDetailActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				i.putExtra("id", userid);
				mContext.startActivity(i);
			}
		});
		holder.lin_collect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A shop that is already collected ignores the tap. Here v is lin_collect, so the
				// lookups search only inside this row's collect area.
				if(iscollect <= 0){
					TextView title = (TextView) v.findViewById(R.id.tv_iscollecttext);
					ImageView img = (ImageView) v.findViewById(R.id.iv_iscollect);
					// Type "1" is the only type passed here, and it is the only type the success
					// callback acts on.
					dofav("1", userid, title, img, getItem(position));
				}
			}
		});
		return convertView;
	}

	private void initLin(LinearLayout lin, List<Map<String, Object>> list) {
		// Clearing first stops a recycled row from keeping the previous shop's goods tiles.
		lin.removeAllViews();
		for (int i = 0; i < list.size(); i++) {
			View view = LayoutInflater.from(mContext).inflate(R.layout.new_ac_jlcircle_goodsitem, null);
			ImageView iv = (ImageView) view.findViewById(R.id.iv_goodname);
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(iv,
					R.drawable.shapesquarewhite, R.drawable.shapesquarewhite);
			ImageCacheManager.LoadImg(list.get(i).get("photo").toString(),listener);
			TextView tv = (TextView) view.findViewById(R.id.tv_goodprice);
			tv.setText("￥" + list.get(i).get("price").toString());
			// The good's id is captured as a final local so that each tile's listener opens its
			// own good.
			final String goodid = list.get(i).get("id").toString();
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,NewGoodDetailActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					intent.putExtra("id", goodid);
					mContext.startActivity(intent);
				}
			});
			lin.addView(view);
		}
	}
	
	private void dofav(final String favtype,final String userid,final TextView title, final ImageView img, final Map<String, Object> item) {
		// An empty userid from the host activity means no one is logged in. In that case the login
		// screen is started for a result, with request code 4.
		if (activity._getUserInfo("userid").equals("")) {
			Intent i = new Intent(mContext, UserLoginActivity.class);
			activity.startActivityForResult(i, 4);
		} else {

			// The request is a GET of type 1 to the favourite-add endpoint. Its data callback
			// fills in userid (the logged-in user), itemid (the shop's userid) and type.
			Request<?> request = new Req(Const.API_NEW_FAV_ADD).setMethod(Request.Method.GET)
					.setType(1)
					.success(new Req.success() {

						@Override
						public void resp(Map<String, Object> result) {
							// Any status other than "1" leaves the row and its map unchanged.
							if (result.get("status").toString()
									.equals("1")) {
								if ("1".equals(favtype)) {
									activity._showToast("收藏成功");
									img.setBackgroundResource(R.drawable.new_ic_shop_faved2);
									title.setText("已收藏");
									// Writing "1" into the row's map makes the next getView draw
									// the row as collected, and notifyDataSetChanged triggers that
									// redraw. The direct view updates above show the change at
									// once.
									item.put("collect", "1");
									notifyDataSetChanged();
								}
							}
						}
					}).setData(new Req.data() {
						@Override
						public void parame(Map<String, Object> data) {
							data.put("userid", activity._getUserInfo("userid"));
							data.put("itemid", userid);
							data.put("type", favtype);
						}
					}).done();
			mQueue.add(request);
		}
	}

	/**
	 * Keeps a row's child views so that recycled rows skip repeated findViewById calls.
	 */
	class ViewHolder {
		ImageView shopphoto;
		TextView shopname;
		TextView shoptime;
		LinearLayout lin;
		ImageView iv_iscollect;
		TextView tv_iscollect;
		LinearLayout lin_shop,lin_collect;
	}
}
