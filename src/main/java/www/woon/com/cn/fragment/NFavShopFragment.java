/*
 * Lists the user's favorite shops in a pull-to-refresh list, paged the same way as the product
 * tab. loadData requests page pageNo from the favorites API, decrypts the reply, appends rows to
 * plDa and advances pageNo when rows arrive, while islast, set once pageNo reaches the server's
 * total, blocks loads triggered by scrolling. A pull clears the rows and starts again at page 1,
 * and tapping a row opens the shop detail screen with that row's id.
 */
package www.woon.com.cn.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import www.woon.com.cn.Const;
import www.woon.com.cn.Functions;
import www.woon.com.cn.R;
import www.woon.com.cn.activity.BaseFunctions;
import www.woon.com.cn.activity.ShopDetailActivity;
import www.woon.com.cn.adapter.NShopListAdapter;

public class NFavShopFragment extends Fragment
{
	private PullToRefreshListView xListView;
	private View contextView;
	private BaseFunctions aBase;
	private RequestQueue mQueue;
	private NShopListAdapter shopListAd;
	
	/**
	 * Next page to request, starting at 1.
	 */
	private int pageNo = 1;
	/**
	 * True once the server's total shows no later pages; checked when the last row scrolls into
	 * view.
	 */
	private boolean islast = false;
	/**
	 * Rows behind the list, passed to the adapter; every change is followed by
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
		contextView = inflater.inflate(R.layout.n_com_chil_fav_s, container,false);
		// Each instance has its own request queue, also handed to the adapter.
		mQueue = Volley.newRequestQueue(getActivity());
		aBase = new BaseFunctions(getActivity());
		initListView();
		return contextView;
	}
	
	private void initListView()
	{
		xListView = (PullToRefreshListView) contextView.findViewById(R.id.xlistview);
		ListView listView = xListView.getRefreshableView();
		xListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
		{
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView)
			{
				// Rows are cleared and paging reset before reloading, so page 1 replaces rather
				// than extends the old list.
				plDa.clear();
				shopListAd.notifyDataSetChanged();
				islast = false;
				pageNo = 1;
				loadData();
			}
		});
		
		xListView.setOnLastItemVisibleListener(new com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener()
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
		
		listView.setOnItemClickListener(new ListView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id)
			{
				// Each row is a map from the server's JSON; its id value becomes the "id" extra
				// for the shop detail screen.
				Map<String, Object> aMap =  (Map<String, Object>) parent.getItemAtPosition(position);
				Intent intent = new Intent(getActivity(),ShopDetailActivity.class);
				intent.putExtra("id", aMap.get("id").toString());
				getActivity().startActivity(intent);
			}
		});
		
		// The adapter must exist before the first load, because the response handler notifies it.
		shopListAd = new NShopListAdapter(getActivity(),plDa,aBase,mQueue);
		listView.setAdapter(shopListAd);
		loadData();
	}
	
	private void loadData()
	{
		// The dialog shown here is dismissed in both callbacks below.
		aBase._showProgressDialog();
		// Type "1" selects shops here, where the product tab uses "2".
		String url = Const.API_HOST + Const.API_FAVORITE.replace("%uid", aBase._getUserInfo("userid")).replace("%type", "1").replace("%p",String.valueOf(pageNo));
		StringRequest stringRequest = new StringRequest(url,new Response.Listener<String>()
		{
			@Override
			public void onResponse(String response)
			{
				aBase._dismissProgressDialog();
				// The reply is DES-decrypted, then parsed; only status "1" counts as success.
				Map<String, Object> aResponse = Functions.getMapFromJson(Functions.desDecrypt(response));
				if(aResponse.get("status").toString().equals("1"))
				{
					Map<String, Object> aInfor = Functions.getMapFromJson(aResponse.get("infor").toString());
					int total = Integer.parseInt(aInfor.get("total").toString());
					// total is treated as a page count.
					if(pageNo>=total)
					{
						// With total 2, the reply for page 2 sets this; a total of 0 or 1 sets it
						// on the first page.
						islast = true;
					}
					
					List<Map<String, Object>> list = Functions.getListFromJson(aInfor.get("list").toString());
					if(list.size()>0)
					{
						// pageNo moves only when rows came back, so an empty page is asked for
						// again on the next load.
						pageNo++;
						for (int i = 0; i < list.size(); i++)
						{
							plDa.add(list.get(i));
						}
						shopListAd.notifyDataSetChanged();
					}
					// Ends the pull indicator; the failure and network error paths do the same.
					xListView.onRefreshComplete();
				}
				else
				{
					xListView.onRefreshComplete();
					aBase._showToast("操作失败,错误码:" + aResponse.get("error"));
				}
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				// A network failure dismisses the dialog and shows the Volley error message.
				aBase._dismissProgressDialog();
				xListView.onRefreshComplete();
				aBase._showToast("网络错误,错误信息:" + error.getMessage());
			}
		});
		mQueue.add(stringRequest);
	}
}
