/*
 * Shows a paged product grid with pull-to-refresh. loadData fills the API_PRODUCT URL template
 * with catid "0", keycode "0", orderType "0" and the current pageNo, then sends a GET through the
 * host activity's queue. A non-empty page is appended to plDa, which NProductListAdapter shares,
 * and pageNo advances. A refresh resets to page 1 and clears the list, and reaching the last item
 * requests the next page.
 */
package www.woon.com.cn.fragment;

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
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import www.woon.com.cn.Const;
import www.woon.com.cn.Functions;
import www.woon.com.cn.R;
import www.woon.com.cn.activity.BaseFunctions;
import www.woon.com.cn.activity.MainFragmentActivity;
import www.woon.com.cn.adapter.NProductListAdapter;

public class NCartServiceFragment extends Fragment {
    private View contextView;
    private BaseFunctions aBase;
    private RequestQueue mQueue;
    private PullToRefreshGridView freshGridView;
    private NProductListAdapter productListAd;
    /**
     * The next page to request; it starts at 1 and advances only when a page returns items.
     */
    private int pageNo = 1;
    private List<Map<String, Object>> plDa=new ArrayList<Map<String,Object>>();


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contextView = inflater.inflate(R.layout.n_com_chil_fav_p,
				container, false);
		mQueue=((MainFragmentActivity)getActivity()).mQueue;
		aBase = new BaseFunctions(getActivity());	
		initGrideView();
		return contextView;
	}
	
	private void initGrideView(){
	    freshGridView=Functions.GT(contextView, PullToRefreshGridView.class, R.id.pull_refresh_grid);
    	GridView mGridView=freshGridView.getRefreshableView();
		// This text view is shown by the grid when the adapter has no items.
		TextView tv=new TextView(getActivity()); 
		tv.setGravity(Gravity.CENTER); 
		tv.setText("Empty Now!");
	    freshGridView.setEmptyView(tv);	    
	    freshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>(){
	        public void onRefresh(PullToRefreshBase<GridView> refreshView) {
	        	// The page is reset and the list cleared before loading, so a refresh starts again
	        	// from page 1.
	        	pageNo=1;
	        	plDa.clear();
	        	productListAd.notifyDataSetChanged();
	        	loadData();
	        }	
        }); 
	    freshGridView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener(){
	    	public void onLastItemVisible() {
	    		// The request uses the current pageNo, which already points past the last loaded
	    		// page.
	    		loadData();
	    	}
	    });	
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> adapterView, View view, int position,long id) {
				Map<String,Object>aMap=(Map<String,Object>)adapterView.getItemAtPosition(position);
			}});
		// The adapter is built after the listeners are set; the listeners only touch productListAd
		// when they fire, by which time it exists.
		productListAd=new NProductListAdapter(getActivity(),plDa);
		mGridView.setAdapter(productListAd);
		loadData();
	}
	
	private void loadData(){    	          
    	aBase._showProgressDialog();
    	// With pageNo 3 the "%p" placeholder becomes "3"; URLEncoder.encode leaves "0" unchanged.
    	String url=Const.API_HOST+Const.API_PRODUCT.replace("%catid", "0").replace("%keycode", URLEncoder.encode("0")).replace("%orderType", "0").replace("%p", String.valueOf(pageNo));
    	StringRequest stringRequest=new StringRequest(url,new Response.Listener<String>(){
    		public void onResponse(String response) {
    			aBase._dismissProgressDialog();
    			Map<String,Object> aResponse=Functions.getMapFromJson(Functions.desDecrypt(response));
    			if(aResponse.get("status").toString().equals("1")){
    				// "infor" is itself JSON text holding an object whose "list" key is the
    				// product array.
    				List<Map<String,Object>> list=Functions.getListFromJson((Functions.getMapFromJson(aResponse.get("infor").toString())).get("list").toString());
    				// An empty page appends nothing and leaves pageNo unchanged, so later scrolls
    				// ask for the same page again.
    				if(list.size()>0){
    					//判断取得的数据列表是否大于0,大于才加载
    					pageNo++;
    					for(int i=0;i<list.size();i++){
    						plDa.add(list.get(i));
    					}	
    				}
    				// The adapter is told to refresh and the pull indicator is closed even when
    				// the page was empty.
    				productListAd.notifyDataSetChanged();
					freshGridView.onRefreshComplete();
				}else{
					freshGridView.onRefreshComplete();
					aBase._showToast("操作失败,错误码:"+aResponse.get("error"));	
    			}
    		}},new Response.ErrorListener(){
    		public void onErrorResponse(VolleyError error) {
    			aBase._dismissProgressDialog();
    			freshGridView.onRefreshComplete();
    			aBase._showToast("网络错误,错误信息:"+error.getMessage());
    		}});
        mQueue.add(stringRequest);    
    }


	

    
}
