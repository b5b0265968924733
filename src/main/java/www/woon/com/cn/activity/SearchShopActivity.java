/*
 * Shows paged shop search results for the keyword passed in the "search" extra, in a
 * pull-to-refresh list. loadData fills a URL template with the URL-encoded keyword and the page
 * number, decrypts the reply with Functions.desDecrypt, parses the JSON, and appends the shops to
 * plDa, which the inner adapter reads directly. pageNo and islast are shared between the two list
 * listeners. Pull-to-refresh resets both and clears the list, while reaching the last row fetches
 * the next page unless islast is set.
 */
package www.woon.com.cn.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import www.woon.com.cn.BaseActivity;
import www.woon.com.cn.Const;
import www.woon.com.cn.Functions;
import www.woon.com.cn.R;
import www.woon.com.cn.util.ImageCacheManager;

public class SearchShopActivity extends BaseActivity {
	private PullToRefreshListView xListView;
	private SearchShopAdapter shopListAd;

	private int pageNo = 1;
	private boolean islast;
	private List<Map<String, Object>> plDa = new ArrayList<Map<String,Object>>();

	public RequestQueue mQueue;

	private String keyCode;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.n_com_search_shop);
		 Bundle extras = getIntent().getExtras();
		 
			mQueue = Volley.newRequestQueue(this);
			// keyCode must be set before initListView, because loadData encodes it into the first
			// request.
			keyCode=extras.getString("search");
			
			initHeader(this, "店铺搜索结果");

			initListView();

	}

	private void initListView() {

		xListView = (PullToRefreshListView) this
				.findViewById(R.id.xlistview);

		xListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// A refresh starts over from page 1 and empties the list at once, so old
						// rows vanish before the new page arrives.
						pageNo = 1;
						islast = false;
						plDa.clear();
						shopListAd.notifyDataSetChanged();
						loadData();
						
					}

				});

		xListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// Further pages are requested only until a reply has marked the last page.
				if (!islast) {
					loadData();
				}
			}
		});

		shopListAd = new SearchShopAdapter();

		xListView.getRefreshableView().setAdapter(shopListAd);

		// The first page is requested as soon as the adapter is attached. The empty-list
		// placeholder is installed afterwards.
		loadData();
		emptyView();
	}

	private void emptyView() {
		TextView tv = new TextView(this);
		tv.setGravity(Gravity.CENTER);
		tv.setText("Empty Now!");
		xListView.setEmptyView(tv);
	}

	private class SearchShopAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public SearchShopAdapter() {
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return plDa.size();
		}

		@Override
		public Map<String, Object> getItem(int position) {
			return plDa.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A recycled row is reused as is, and every field, image and click handler is
			// reassigned on each call.
			if (convertView == null) {
				
				convertView = mInflater.inflate(
						R.layout.n_com_search_shop_child, null);
			}
			Functions.GT(convertView, TextView.class, R.id.textView1).setText(
					String.valueOf(getItem(position).get("company")));
			Functions.GT(convertView, TextView.class, R.id.textView5).setText(
					"介绍:"+getItem(position).get("introduce"));
			ImageView pic = Functions.GT(convertView, ImageView.class, R.id.imageView1);
			// The default launcher image is shown both while the logo loads and if it fails to
			// load.
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(pic, R.drawable.ic_launcherdefault,
					R.drawable.ic_launcherdefault);
			ImageCacheManager.LoadImg(
					getItem(position).get("logo").toString(), listener);
			// The shop's userid is captured per row, so each header click opens NShopActivity for
			// that shop.
			final String id=getItem(position).get("userid").toString();
			Functions.GT(convertView, View.class, R.id.shop_top).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i=new Intent(SearchShopActivity.this,NShopActivity.class);
					i.putExtra("id", id);
					startActivity(i);
				}
			});

			return convertView;
		}

	}

	private void loadData() {
		_showProgressDialog();
		// The "%keyCode" and "%p" placeholders in the template are replaced. On the first load, %p
		// becomes "1". The one-argument URLEncoder.encode uses the platform default charset.
		String url = Const.API_HOST + Const.API_SEACH_SHOP.replace("%keyCode", URLEncoder.encode(keyCode)).replace("%p", pageNo+"");
		StringRequest stringRequest  = new StringRequest(url,
        		   new Response.Listener<String>() {
		   @Override
		   public void onResponse(String response) {
			   _dismissProgressDialog();
			   Map<String,Object> json = Functions.getMapFromJson(Functions.desDecrypt(response));
			   String status = json.get("status").toString();
    			if("1".equals(status)){
    				Map<String, Object> infor = Functions.getMapFromJson(json.get("infor").toString());
    				int total = Integer.parseInt(infor.get("total").toString());
    				// total is compared with the page number just fetched, so it acts as a page
    				// count. For example, with total 3, the reply for page 3 sets islast.
    				if(pageNo >= total){
    					islast = true;
    				}
					
					List<Map<String, Object>> list_new = Functions.getListFromJson(infor.get("list").toString());
					// pageNo advances only when the page returned rows, so an empty page is asked
					// for again on the next load.
					if (list_new.size() > 0) {
						pageNo++;
						for(int i=0;i<list_new.size();i++){							
							plDa.add(list_new.get(i));
						}
					}
    				shopListAd.notifyDataSetChanged();
    				xListView.onRefreshComplete();
    			}else{
    				// A non-"1" status shows the server's error field in a toast and stops the
    				// refresh indicator, leaving existing rows in place.
    				_showToast("操作失败,错误码:"+json.get("error"));
    				xListView.onRefreshComplete();
    			}
			}
		}, new Response.ErrorListener() {
			     @Override
			     public void onErrorResponse(VolleyError error) {
			    	// A network failure closes the dialog and ends the refresh animation, so the
			    	// list can be pulled again.
			    	_dismissProgressDialog();
					_showToast("网络错误,错误信息:"+error.getMessage());
					xListView.onRefreshComplete();
			     }
			});
		mQueue.add(stringRequest);
	}
}
