/*
 * Shows a paged list of the user's orders for one status string, inside NUserOrderActivity, whose
 * request queue it borrows. loadData fills the status, user id and page into the order API path,
 * decrypts the reply and appends orders to plDa, advancing pageNo when any arrive and setting
 * islast once pageNo reaches the reported total. upDateInfo, run on pull-to-refresh and callable
 * from outside, asks the activity to reload its orders, then clears the list and starts again at
 * page 1. An inflated empty view, shown when there are no rows, leads back to the main screen.
 */
package www.woon.com.cn.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import www.woon.com.cn.Const;
import www.woon.com.cn.Functions;
import www.woon.com.cn.R;
import www.woon.com.cn.activity.BaseFunctions;
import www.woon.com.cn.activity.MainFragmentActivity;
import www.woon.com.cn.activity.NUserOrderActivity;
import www.woon.com.cn.adapter.NOrderProductAdapter;

public class NOrderFragment extends Fragment
{
	private PullToRefreshListView xListView;
	private View contextView;
	private BaseFunctions aBase;
	private RequestQueue mQueue;
	private NOrderProductAdapter shopListAd;	
	private int pageNo = 1;
	private boolean islast = false;
	private List<Map<String, Object>> plDa = new ArrayList<Map<String, Object>>();
	/**
	 * Status value substituted into the order API path.
	 */
	private String orderStauts;
	
	public NOrderFragment()
	{
		super();
	}
	
	public NOrderFragment(String orderStauts)
	{
		super();
		this.orderStauts = orderStauts;
		// Kept in the arguments too, so a fragment the system re-creates gets its status back.
		Bundle args = new Bundle();
		args.putString("orderStauts", orderStauts);
		setArguments(args);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The field is overwritten with the argument value, which the one-argument constructor
		// stores.
		orderStauts = getArguments().getString("orderStauts");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		contextView = inflater.inflate(R.layout.n_com_chil_order, container,false);
		// The host activity must be NUserOrderActivity; its shared queue carries this fragment's
		// requests and is passed to the adapter.
		mQueue = ((NUserOrderActivity)getActivity()).mQueue;
		aBase = new BaseFunctions(getActivity());
		initListView();
		return contextView;
	}

	/**
	 * Reloads the activity's orders first, then clears rows, resets paging and fetches page 1 of
	 * this status again.
	 */
	public void upDateInfo()
	{
		((NUserOrderActivity)getActivity()).loadOrders();
		plDa.clear();
		shopListAd.notifyDataSetChanged();
		pageNo =  1;
		islast = false;
		loadData();
	}
	
	private void initListView()
	{
		xListView = (PullToRefreshListView) contextView.findViewById(R.id.xlistview);
		xListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
		{
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView)
			{
				upDateInfo();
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

		// Besides the rows and the shared queue, the adapter receives the root view, the helper
		// object and this fragment.
		shopListAd = new NOrderProductAdapter(getActivity(),plDa,mQueue,contextView,aBase,this);
		xListView.getRefreshableView().setAdapter(shopListAd);
		// The empty view is set up before the first load so a reply with no orders shows it.
		emptyView();
		loadData();
	}
	
	private void emptyView()
	{
		LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, then added to the list's parent, because a view outside the
        // layout could not be shown as the empty view.
        View view = mInflater.inflate(R.layout.n_com_order_empty, null);
        Functions.GT(view, View.class, R.id.relat_4).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The button in the empty view opens the main screen.
				Intent i = new Intent(getActivity(),MainFragmentActivity.class);
				getActivity().startActivity(i);
			}
		});
        ((ViewGroup) xListView.getParent()).addView(view);
        xListView.setEmptyView(view);
	}
	
	private void loadData()
	{
		aBase._showProgressDialog();
		// Fills the placeholders: stored user id, this tab's status and the current page.
		String url = Const.API_HOST + Const.API_MY_ORDER.replace("%uid", aBase._getUserInfo("userid")).replace("%status", orderStauts).replace("%p",String.valueOf(pageNo));
		StringRequest stringRequest = new StringRequest(url,new Response.Listener<String>()
		{
			@Override
			public void onResponse(String response)
			{
				aBase._dismissProgressDialog();
				// The reply is DES-decrypted before parsing; status "1" marks success.
				Map<String, Object> aResponse = Functions.getMapFromJson(Functions.desDecrypt(response));
				if(aResponse.get("status").toString().equals("1"))
				{
					Map<String, Object> aTmp = Functions.getMapFromJson(aResponse.get("infor").toString());
					int total = Integer.parseInt(aTmp.get("total").toString());
					// total is read as a page count.
					if(pageNo>=total)
					{
						// With total 4, the reply for page 4 sets islast; a total of 0 or 1 sets
						// it after the first page.
						islast = true;
					}
					
					List<Map<String, Object>> ordlers = Functions.getListFromJson(aTmp.get("list").toString());
					if(ordlers.size()>0)
					{
						for (Map<String, Object> order : ordlers)
						{
							plDa.add(order);
						}
						// pageNo moves only when orders came back.
						pageNo++;
					}
					
					// The adapter is notified even when the page was empty, unlike the favorite
					// tabs.
					shopListAd.notifyDataSetChanged();
					xListView.onRefreshComplete();
				}
				else
				{
					xListView.onRefreshComplete();
					// On failure the server's error code is shown as a toast.
					aBase._showToast("操作失败,错误码:" + aResponse.get("error").toString());
				}
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				// A network failure closes the dialog, ends the pull indicator and shows the
				// Volley error message.
				aBase._dismissProgressDialog();
				xListView.onRefreshComplete();
				aBase._showToast("网络错误,错误信息:" + error.getMessage());
			}
		});
		mQueue.add(stringRequest);
	}
}
