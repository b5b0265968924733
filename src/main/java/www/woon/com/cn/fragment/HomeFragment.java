/*
 * Shows the home screen: a pull-to-refresh scroll view holding a banner pager and a category grid,
 * plus a search box. loadData sends a GET request through the host activity's shared Volley queue.
 * It decrypts and parses the reply, then feeds the "infor" object's "category" list to the grid
 * and its "banner" list to the pager. onActivityCreated must fetch mQueue before its first
 * loadData call. A search submit opens ProductActivity with the typed query, and a grid tap opens
 * that category through aBase.
 */
package www.woon.com.cn.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.List;
import java.util.Map;

import www.woon.com.cn.Const;
import www.woon.com.cn.Functions;
import www.woon.com.cn.R;
import www.woon.com.cn.activity.MainFragmentActivity;
import www.woon.com.cn.activity.ProductActivity;
import www.woon.com.cn.adapter.HomeAdapter;
import www.woon.com.cn.adapter.NewViewPagerAdapter;
import www.woon.com.cn.view.MyGridView;

public class HomeFragment extends BaseFragment {
	private RequestQueue mQueue;
	private PullToRefreshScrollView mPullRefreshScrollView; 
	private EditText et;
	
	@Override
	   public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
	      return inflater.inflate(R.layout.ac_home, container, false);
	}
	
	public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mPullRefreshScrollView=(PullToRefreshScrollView) getView().findViewById(R.id.scrollView1);
		// The last-updated label is blanked and the pull, refreshing and release texts are
		// replaced.
		mPullRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel("");
		mPullRefreshScrollView.getLoadingLayoutProxy().setPullLabel("下拉刷新");
		mPullRefreshScrollView.getLoadingLayoutProxy().setRefreshingLabel("刷新中");
		mPullRefreshScrollView.getLoadingLayoutProxy().setReleaseLabel("正在加载");
		// Only a pull from the top starts a refresh; pulling up from the bottom does nothing.
		mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				loadData();
				// onRefreshComplete runs right after the request is queued, not when it answers,
				// so the pull indicator closes at once and the progress dialog covers the wait.
				mPullRefreshScrollView.onRefreshComplete();
			}
		});
        
        // The queue comes from the host activity, so this fragment only works inside
        // MainFragmentActivity; the cast fails for any other host.
        mQueue=((MainFragmentActivity)getActivity()).mQueue;
        et=(EditText)getView().findViewById(R.id.editText1);
        
        et.setOnEditorActionListener(new onEditorActionListener());
        
        loadData();     
     }
	
	private void loadData(){
		  // Both the success and the error listener dismiss this dialog, so it closes whatever the
		  // outcome.
		  aBase._showProgressDialog();
		  String url=Const.API_HOST+Const.API_HOME;
		  StringRequest stringRequest=new StringRequest(url,new Response.Listener<String>(){
			public void onResponse(String response) {
				aBase._dismissProgressDialog();
				// The body is DES-decrypted before JSON parsing, and success is the "status" value
				// compared as the string "1".
				Map<String,Object> aResponse=Functions.getMapFromJson(Functions.desDecrypt(response));
				if(aResponse.get("status").toString().equals("1")){
					Map<String, Object> aMap=Functions.getMapFromJson(aResponse.get("infor").toString());
					List<Map<String, Object>> aBanner=Functions.getListFromJson(aMap.get("banner").toString());
					List<Map<String, Object>> aCategory=Functions.getListFromJson(aMap.get("category").toString());
					// Each successful load installs new adapters on the grid and pager, so a
					// refresh rebuilds both instead of appending to them.
					initGridView(aCategory);
				    initViewPager(aBanner);
				}else{
					// On any other status, the server's "error" value is shown in the toast.
					aBase._showToast("操作失败,错误码:"+aResponse.get("error"));
				}
			}}, new Response.ErrorListener(){
	        public void onErrorResponse(VolleyError error) {
	        	aBase._dismissProgressDialog();
	        	aBase._showToast("网络错误,错误信息:"+error.getMessage());
	        }});
		  mQueue.add(stringRequest);
	}
	
	private void initViewPager(List<Map<String, Object>> input){
		ViewPager vp=(ViewPager)getView().findViewById(R.id.viewpager1);
		vp.setAdapter(new NewViewPagerAdapter(getActivity(), input));
	}
	
	private void initGridView(List<Map<String, Object>> input){
		MyGridView gv=(MyGridView)getView().findViewById(R.id.gridView1);
    	gv.setAdapter(new HomeAdapter(this.getActivity(), mQueue, input));
    	gv.setOnItemClickListener(new onCateItemClickListener());
	}
	
	private class onEditorActionListener implements TextView.OnEditorActionListener{
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			InputMethodManager imm=(InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			// The keyboard is hidden on every editor action, before the action id is checked.
			imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS); 
	    	// IME_NULL covers the Enter key and IME_ACTION_SEARCH the keyboard's search button;
	    	// every other action returns false so the framework handles it.
	    	if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_SEARCH){
	    		// A soft-keyboard action arrives with a null event, and a hardware key sends down
	    		// then up, so only ACTION_DOWN proceeds; the search then starts once per press
	    		// while both events are consumed.
	    		if (event == null || (event != null && event.getAction() == KeyEvent.ACTION_DOWN)){
	    			 if(!v.getText().toString().equals("")){
	    				  	// The search result screen gets a null "id", a fixed "title" and the
	    				  	// query in "search".
	    				  	String id = null;
				    		Intent i = new Intent(getActivity(), ProductActivity.class);
				    		i.putExtra("id", id);
				    		i.putExtra("title", "搜索结果");
				    		i.putExtra("search", v.getText().toString());
				    		getActivity().startActivity(i);                       // 调用startActivity方法发送意图给系统
	    			 }else{
	    				 aBase._showToast("请输入搜索内容");
	    			 }
	    		}
	    		return true;
	    	}
	    	return false;
		}
	}
	
	private class onCateItemClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position,long id) {
			// Grid items are the category maps from the home reply, and each must hold "id" and
			// "name".
			Map<String,Object>aMap=(Map<String,Object>)adapterView.getItemAtPosition(position);
			aBase._startCategoryActivity(aMap.get("id").toString(),aMap.get("name").toString());
		}
		
	}

	
}
