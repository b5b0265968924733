/*
 * Shows the user's saved addresses, one row per map, each with an edit icon and a default-address
 * checkbox. Tapping edit copies the row's map into an Intent for UserAddressEditActivity, started
 * for a result from the hosting UserAddressActivity. Tapping the checkbox of a non-default row
 * calls setDefault, which sends a Volley request to the default-address endpoint. When the reply's
 * status is "1", setDefault marks only that row as default in the shared list and redraws it.
 */
package www.woon.com.cn.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import www.woon.com.cn.Const;
import www.woon.com.cn.Functions;
import www.woon.com.cn.R;
import www.woon.com.cn.activity.BaseFunctions;
import www.woon.com.cn.activity.UserAddressActivity;
import www.woon.com.cn.activity.UserAddressEditActivity;

/**
 * 我的地址适配器
 */
public class UserAddressAdapter extends BaseAdapter {

	private Context aCtx;
	private List<Map<String, Object>> aDatas;
	/**
	 * aBase and mQueue stay null until setDefault first runs, and that method recreates both on
	 * every call.
	 */
	private BaseFunctions aBase;
	private RequestQueue mQueue;

	/**构造函数
	 * @param ctx 上下文
	 * @param input 数据源
	 */
	public UserAddressAdapter(Context ctx, List<Map<String, Object>> input) {
		aCtx = ctx;
		aDatas = input;
	}

	@Override
	public int getCount() {
		return aDatas.size();
	}

	@Override
	public Map<String, Object> getItem(int position) {
		return aDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		//声明view用于返回处理后的列表项布局
		View view = null;
		//复用convertView,提高应用性能
		if (convertView != null) {
			view = convertView;
		} else {
			//通过LayoutInflater将ac_user_address_listview_item布局转换为View对象
			view = LayoutInflater.from(aCtx).inflate(R.layout.ac_user_address_listview_item, null);
		}
		//获取列表项自定义布局中的UI组件
		TextView tv1 = (TextView) view.findViewById(R.id.textView1);
		TextView tv2 = (TextView) view.findViewById(R.id.textView2);
		TextView tv4 = (TextView) view.findViewById(R.id.textView4);
		ImageView edit = Functions.GT(view, ImageView.class, R.id.addr_edit);
		edit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				//启动编辑地址Activity
				Map<String, Object> aMap = getItem(position);
				// The cast below requires aCtx to be a UserAddressActivity; the edit screen is
				// started with request code 2.
				Intent i = new Intent(aCtx,UserAddressEditActivity.class);
				Set<String> keySet = aMap.keySet();   
                Iterator<String> iter = keySet.iterator();   
                while (iter.hasNext()) { 
	                String key = iter.next();
	                i.putExtra(key, aMap.get(key).toString());
                }
				((UserAddressActivity) aCtx).startActivityForResult(i, 2);
			}
		});
		//绑定数据到TextView,从JSON取数据并显示
		tv1.setText(getItem(position).get("consignee").toString());
		tv2.setText(getItem(position).get("mobile_phone").toString());
		// The address line joins province, city, district and address with no separator, so values
		// A, B, C and D display as "ABCD".
		tv4.setText(getItem(position).get("province").toString() + getItem(position).get("city").toString() + getItem(position).get("district").toString() + getItem(position).get("address").toString());
		CheckBox check = Functions.GT(view, CheckBox.class, R.id.addr_check);
		// The default row is checked and disabled so it cannot be unset by tapping; any other row
		// is unchecked and enabled. Both branches set both states because a recycled view keeps
		// the previous row's values.
		if (getItem(position).get("is_default").equals("1")) {
			check.setChecked(true);
			check.setEnabled(false);
		} else {
			check.setChecked(false);
			check.setEnabled(true);
		}
		check.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The default flag is read again at click time, because setDefault may have
				// changed it after this listener was attached.
				if (!getItem(position).get("is_default").equals("1")) {
					String addrId = getItem(position).get("id").toString();
					setDefault(position,addrId);
				}
			}
		});
		return view;
	}
	
	private void setDefault(final int position,String addrId) {
        //设置默认地址
		mQueue = Volley.newRequestQueue(aCtx);
		aBase = new BaseFunctions(aCtx);
		//显示进度条
		aBase._showProgressDialog();
        // %userid and %addrId in the endpoint template are replaced with the logged-in user's id
        // and this row's id.
        String url = Const.API_HOST + Const.API_USER_ADDRESS_DEFAULADDRESS.replace("%userid",aBase._getUserInfo("userid")).replace("%addrId",addrId);
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				aBase._dismissProgressDialog();
				// The body is decrypted with Functions.desDecrypt before JSON parsing. A status of
				// "1" means success; otherwise the reply's error field is shown in a toast.
				Map<String, Object> aResponse = Functions.getMapFromJson(Functions.desDecrypt(response));
				if (aResponse.get("status").toString().equals("1")) {
					// Every row is reset to "0" and only the clicked position is set to "1", so
					// one row is left default. For example, with three rows and position 1, the
					// flags become 0, 1, 0.
					for (int i = 0; i < aDatas.size(); i++) {
						aDatas.get(i).put("is_default", "0");
						if (i == position) {
							aDatas.get(i).put("is_default", "1");
						}
					}
					notifyDataSetChanged();
				} else {
					aBase._showToast("操作失败,错误码:" + aResponse.get("error").toString());
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				aBase._dismissProgressDialog();
				aBase._showToast("网络错误,错误信息:" + error.getMessage());
			}
		});
        mQueue.add(stringRequest);
	}
}
