/*
 * Lists the user's favorite products in a pull-to-refresh grid, one server page at a time.
 * loadData asks the favorites API for type 2 and page pageNo, decrypts and parses the reply,
 * appends its items to plDa and tells the adapter. pageNo advances only when a page brings items,
 * and islast stops scroll-triggered loads once pageNo reaches the reported total. Pulling down
 * resets both and reloads from page 1, and tapping an item opens the product detail screen with
 * its id.
 */
package www.woon.com.cn.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import www.woon.com.cn.Const;
import www.woon.com.cn.Functions;
import www.woon.com.cn.R;
import www.woon.com.cn.activity.BaseFunctions;
import www.woon.com.cn.activity.NewGoodDetailActivity;
import www.woon.com.cn.adapter.NProductListAdapter4Fav;

public class NFavProductFrament extends Fragment
{
	private View contextView;
	private RequestQueue mQueue;
	private PullToRefreshGridView freshGridView;
	private NProductListAdapter4Fav productListAd;
	private BaseFunctions aBase;	
	/**
	 * Next page to request, starting at 1.
	 */
	private int pageNo = 1;
	/**
	 * Set when the server's total says no later pages remain; checked before loading on scroll.
	 */
	private boolean islast = false;
	/**
	 * Rows shown by the grid, handed to the adapter; each change here is followed by
	 * notifyDataSetChanged.
	 */
	private List<Map<String, Object>> plDa = new ArrayList<Map<String, Object>>();
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		contextView = inflater.inflate(R.layout.n_com_chil_fav_p, container,false);
		// Each instance builds its own request queue, used for page loads and also passed to the
		// adapter.
		mQueue = Volley.newRequestQueue(getActivity());
		aBase = new BaseFunctions(getActivity());
		initGrideView();
		return contextView;
	}
	
	private void initGrideView()
	{
		freshGridView = Functions.GT(contextView, PullToRefreshGridView.class, R.id.pull_refresh_grid);
		GridView mGridView = freshGridView.getRefreshableView();
		
		//No data
		TextView tv = new TextView(getActivity());
		tv.setGravity(Gravity.CENTER);
		tv.setText("Empty Now!");
		// Shown by the grid whenever the adapter has no rows.
		freshGridView.setEmptyView(tv);
		
		freshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>()
		{
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView)
			{
				// Reset first so loadData asks for page 1 and the grid empties before fresh rows
				// arrive.
				pageNo=1;
				islast = false;
				plDa.clear();
				productListAd.notifyDataSetChanged();
				loadData();
			}
		});
		
		freshGridView.setOnLastItemVisibleListener(new com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener()
		{
			@Override
			public void onLastItemVisible()
			{
				if(!islast)
				{
					loadData();
				}
			}
		});
		
		mGridView.setOnItemClickListener(new GridView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id)
			{
				// Each row is a map parsed from the server's JSON; its id value goes to the detail
				// screen as the "id" extra.
				Map<String, Object> aMap =  (Map<String, Object>) parent.getItemAtPosition(position);
				Intent intent = new Intent(getActivity(),NewGoodDetailActivity.class);
				intent.putExtra("id", aMap.get("id").toString());
				getActivity().startActivity(intent);
			}
		});
		 
		// Created before the first load, since the response handler notifies it.
		productListAd = new NProductListAdapter4Fav(getActivity(),plDa,aBase,mQueue);
		mGridView.setAdapter(productListAd);
		loadData();
	}
	
	private void loadData()
	{
		// The progress dialog is dismissed in both the success and error callbacks.
		aBase._showProgressDialog();
		// Fills the API path placeholders: user id from stored user info, type 2 for products, and
		// the current page.
		String url = Const.API_HOST + Const.API_FAVORITE.replace("%uid", aBase._getUserInfo("userid")).replace("%type", "2").replace("%p",String.valueOf(pageNo));
		StringRequest stringRequest = new StringRequest(url,new Response.Listener<String>()
		{
			@Override
			public void onResponse(String response)
			{
				aBase._dismissProgressDialog();
				// The reply is DES-decrypted before JSON parsing; status "1" marks success, and
				// any other value shows the server's error code.
				Map<String, Object> aResponse = Functions.getMapFromJson(Functions.desDecrypt(response));
				if(aResponse.get("status").toString().equals("1"))
				{
					Map<String, Object> aInfor = Functions.getMapFromJson(aResponse.get("infor").toString());
					int total = Integer.parseInt(aInfor.get("total").toString());
					// total is compared with pageNo, so it acts as a page count.
					if(pageNo>=total)
					{
						// With total 3, the reply for page 3 sets islast; on page 1 a total of 0
						// or 1 sets it at once.
						islast = true;
					}
					
					List<Map<String, Object>> list = Functions.getListFromJson(aInfor.get("list").toString());
					if(list.size()>0)
					{
						// Advancing only on a non-empty page means an empty reply leaves pageNo
						// unchanged.
						pageNo++;
						for (int i = 0; i < list.size(); i++)
						{
							plDa.add(list.get(i));
						}
						productListAd.notifyDataSetChanged();
					}
					// onRefreshComplete stops the pull indicator on every outcome, including the
					// failure and network error paths.
					freshGridView.onRefreshComplete();
				}
				else
				{
					freshGridView.onRefreshComplete();
					aBase._showToast("操作失败,错误码:" + aResponse.get("error"));
				}
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				aBase._dismissProgressDialog();
				freshGridView.onRefreshComplete();
				aBase._showToast("网络错误,错误信息:" + error.getMessage());
			}
		});
		mQueue.add(stringRequest);
	}
}
