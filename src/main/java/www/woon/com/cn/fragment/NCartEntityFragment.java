/*
 * Lists one cart type's shops and products and starts checkout for the ticked ones. Each resume
 * and each pull-to-refresh clears plDa, which NCartProductAdapter shares. It then POSTs the user
 * id and type to the cart API. Each returned shop map gets its "pList" parsed into a list, and the
 * shop and every product are marked unchecked before the shop is appended. The buy button gathers
 * the checked products through getCheckProduct and passes them with the type to OrderActivity.
 */
package www.woon.com.cn.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import www.woon.com.cn.Const;
import www.woon.com.cn.Functions;
import www.woon.com.cn.R;
import www.woon.com.cn.activity.BaseFunctions;
import www.woon.com.cn.activity.MainFragmentActivity;
import www.woon.com.cn.activity.OrderActivity;
import www.woon.com.cn.adapter.NCartProductAdapter;

public class NCartEntityFragment extends Fragment {
	private View contextView;
	private BaseFunctions aBase;
	private RequestQueue mQueue;
	private PullToRefreshListView xListView;
	private NCartProductAdapter shopListAd;
	private int pageNo = 1;
	/**
	 * plDa is the same list the adapter reads: each entry is a shop map whose "pList" is a List of
	 * product maps, and both levels carry a Boolean "checked".
	 */
	private List<Map<String, Object>> plDa = new ArrayList<Map<String,Object>>();
	private String type;
	
	public NCartEntityFragment(){
	}

	public NCartEntityFragment(String type){
		this.type = type;
		// Kept in the arguments too, so a fragment the system re-creates gets its type back.
		Bundle args = new Bundle();
		args.putString("type", type);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// type is read back from the arguments, which only the one-argument constructor sets.
		type = getArguments().getString("type");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contextView = inflater.inflate(R.layout.n_com_chil_cart_e,
				container, false);
		// The queue and aBase are set before initListView, because the adapter is built with
		// mQueue.
		mQueue=((MainFragmentActivity)getActivity()).mQueue;
		aBase = new BaseFunctions(getActivity());	
		initListView();
		bindEvent();
		return contextView;
	}
	
	private void bindEvent(){
		Functions.GT(contextView, View.class, R.id.cart_buy)
		.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {		
				JSONArray shops = getCheckProduct();
				// An empty array means nothing is ticked, so a toast is shown and no order screen
				// opens.
				if(shops.length() < 1){
					aBase._showToast("请勾选要结算的商品");
				}else{
					Intent i = new Intent(getActivity(),OrderActivity.class);
			    	// The order screen gets the checked products as JSON text plus this tab's
			    	// type.
			    	i.putExtra("params", shops.toString());
			    	i.putExtra("type", type);
			    	getActivity().startActivity(i);	
				}
			}
		});
	}
	
	/**
	 * Walks every shop's pList and collects checked products as {spec_id, cid, pid, buy_num}.
	 * Any exception ends the walk and returns what was collected so far.
	 */
	private JSONArray getCheckProduct(){
		JSONArray shops = new JSONArray();
		try {		
			for(int i=0; i<plDa.size(); i++){
				Map<String,Object> aMap = plDa.get(i);				
				List<Map<String, Object>> pList = (List<Map<String, Object>>) aMap.get("pList");
				for(int j=0; j<pList.size();j++){
					Map<String,Object> product= pList.get(j);
					Boolean flag = (Boolean)product.get("checked");
					if(flag == true){
						JSONObject shop = new JSONObject();
						shop.put("spec_id",product.get("spec"));
						shop.put("cid",product.get("id"));
						// spec and id are stored as they are, while pid and quantity are stored as
						// their toString text.
						shop.put("pid",product.get("pid").toString());
						shop.put("buy_num",product.get("quantity").toString());
						shops.put(shop);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return shops;
	}
	
	
	private void initListView(){
		xListView = (PullToRefreshListView)contextView.findViewById(R.id.xlistview);		
		xListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The list is cleared and the adapter told before the reload, so old rows are not
				// shown next to the new ones.
				plDa.clear();
				shopListAd.notifyDataSetChanged();
				loadData();
			}
		});
		// The adapter also receives contextView and the queue along with the shared list.
		shopListAd = new NCartProductAdapter(getActivity(),plDa,mQueue,contextView);
		xListView.getRefreshableView().setAdapter(shopListAd);
	}
	
	@Override
	public void onResume() {
		super.onResume();		
		// This reload also runs when NCartFragment calls onResume directly on a tab switch, so
		// each switch refetches the cart.
		plDa.clear();
		shopListAd.notifyDataSetChanged();
		loadData();
	}
	
	private void loadData() {
		aBase._showProgressDialog();		
		String url=Const.API_HOST+Const.API_CART_NEW;								
		StringRequest stringRequest=new StringRequest(Request.Method.POST,url,new Response.Listener<String>(){
			@Override
			public void onResponse(String response) {
				aBase._dismissProgressDialog();
				Map<String,Object> aResponse=Functions.getMapFromJson(Functions.desDecrypt(response));				
				if(aResponse.get("status").toString().equals("1")){					
					List<Map<String, Object>> aInfor =Functions.getListFromJson(aResponse.get("infor").toString());					
					pageNo = pageNo +1;
					
					for(Map<String,Object> map : aInfor){						
						
						// Each shop's "pList" comes back as JSON text; it is parsed and put back
						// as a List so the adapter and getCheckProduct can cast it.
						List<Map<String, Object>> pList = Functions.getListFromJson(map.get("pList").toString());		
						
						for(Map<String,Object> map1 : pList){
							// Every product and shop starts unchecked after a load, so earlier
							// ticks are lost on each reload.
							map1.put("checked", false);
						}
						
						map.put("pList", pList);
						map.put("checked", false);
						
						plDa.add(map);
					}
						
					// The adapter is refreshed through its own updateData rather than
					// notifyDataSetChanged.
					shopListAd.updateData();
	    			xListView.onRefreshComplete();			
				}else{								
					xListView.onRefreshComplete();
					((MainFragmentActivity)getActivity()).openUserLoginActivity(2);
					aBase._showToast("操作失败,错误码:"+aResponse.get("error").toString());
				}
			}}, new Response.ErrorListener(){
				@Override
			public void onErrorResponse(VolleyError error) {
				aBase._dismissProgressDialog();
				xListView.onRefreshComplete();
				aBase._showToast("网络错误,错误信息:"+error.getMessage());
			}
			}){
			@Override  
		    public byte[] getBody() throws AuthFailureError { 
		        //在这里设置需要post的内容  			
		        String str = "{}";
		        try{
		        	JSONObject info = new JSONObject();
		        	info.put("userid", aBase._getUserInfo("userid"));
		        	info.put("type", type);		        	
		        	str = info.toString();
		        }catch(Exception e){
		        	e.printStackTrace();
		        }		        		        
		        // getBytes uses the platform default charset for the body.
		        return str.getBytes();
		    }  
			};
		mQueue.add(stringRequest);
	}
}
