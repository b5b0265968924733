/*
 * Shows a grid of categories and a paged list fetched from the tuan index API, and lets the user
 * filter by type and load more pages. A request URL is built from the two values in cond, the
 * reply is decrypted and parsed, and initListView either builds the adapters or refreshes the
 * list. The list and its adapter share one data list, so later pages are cleared or appended in
 * place. The footer row both shows the paging state and, when tapped, asks for the next page.
 */
package www.woon.com.cn.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.List;
import java.util.Map;

import www.woon.com.cn.Const;
import www.woon.com.cn.Functions;
import www.woon.com.cn.MyApplication;
import www.woon.com.cn.R;
import www.woon.com.cn.activity.MainFragmentActivity;
import www.woon.com.cn.activity.tuangou.CategoryActivity;
import www.woon.com.cn.activity.tuangou.DetailActivity;
import www.woon.com.cn.adapter.TuanGridViewAdapter;
import www.woon.com.cn.adapter.TuanListViewAdapter;
import www.woon.com.cn.interfaces.OnFragmentListener;

public class TuanFragment extends BaseFragment implements OnFragmentListener   {
	
	private RequestQueue mQueue;	
	private RadioGroup rg;
	private List<Map<String, Object>> gridAdapterDatas;
    private List<Map<String, Object>> listAdapterDatas; 
    private GridView gv;
    private ListView lv;
    private ScrollView sv;
    private TuanListViewAdapter listAdapter;
    private View pager;
    /**
     * Index 0 is the value put into %type and index 1 the page put into %page. The type listener
     * and onUpdate reset the page to "1", and initListView moves it up by one after each page
     * while more remain.
     */
    private String[] cond = new String[]{"1","1"};
    /**
     * Taken from infor.total in each successful reply and compared with the page in initListView.
     */
    private int total;
    private MyApplication aMyApplication;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	return inflater.inflate(R.layout.ac_tuan,container, false);
    }
    
    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		aMyApplication = (MyApplication) getActivity().getApplication();
		// Shares the host's request queue, so the host must be a MainFragmentActivity or this cast
		// throws.
		mQueue = ((MainFragmentActivity)getActivity()).mQueue;
		rg = (RadioGroup) getView().findViewById(R.id.radioGroup1);
		sv = (ScrollView) getView().findViewById(R.id.scrollView1);
		gv = (GridView) getView().findViewById(R.id.gridView1);
	    lv = (ListView) getView().findViewById(R.id.listView1);
	    
	    rg.setOnCheckedChangeListener(new onTypeCheckedChangeListener());
	    // The dialog is dismissed in both the success and the error callback of the request.
	    aBase._showProgressDialog();
	    initAccessNet();
	}
	
	@Override
	public void onResume() {		
		super.onResume();
		
		// A refetch runs on every resume while the application flag is set.
		if (aMyApplication.getBool("updateFav")) {
			onUpdate();
		}
	}
	
	 

	/**
	 * radioButton0, radioButton1 and radioButton2 set the type to "1", "2" and "3"; any other id
	 * keeps the previous type. Resetting the page to "1" makes the reply handler clear the list,
	 * not append to it.
	 */
	private class onTypeCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup radioGroup, int id) {
            switch(id){
			case R.id.radioButton1:
				cond[0] = "2";
				break;
			case R.id.radioButton2:
				cond[0] = "3";
				break;
			case R.id.radioButton0:
				cond[0] = "1";
				break;
            }
			cond[1] = "1";

			aBase._showProgressDialog();
			initAccessNet();
		}
		
	}


	@Override
	public void onUpdate() {
		// Forces type "2" and page 1 without showing the progress dialog.
		cond[0] = "2";
        cond[1] = "1";
        initAccessNet();
	}
	
	
	
	
	private void initAccessNet() {
		// Placeholders are replaced as plain text, and %perpage is always "1".
		String url = Const.API_HOST + Const.API_TUAN_INDEX.replace("%type", cond[0]).replace("%page", cond[1]).replace("%perpage", "1");
		StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						aBase._dismissProgressDialog();
						
						Map<String, Object> aResponse = Functions.getMapFromJson(Functions.desDecrypt(response));
						if (aResponse.get("status").toString().equals("1")) {
                             Map<String, Object> aInfor = Functions.getMapFromJson(aResponse.get("infor").toString());
                             total = Integer.parseInt(aInfor.get("total").toString());
							// The first successful reply takes both lists whole. Later replies
							// reuse the same list object that the adapter holds, clearing it for
							// page 1 and appending for any other page.
							if(listAdapterDatas==null ||listAdapter == null){
								gridAdapterDatas = Functions.getListFromJson(aInfor.get("category").toString());
								listAdapterDatas = Functions.getListFromJson(aInfor.get("list").toString());
							}else{
								if(cond[1].equals("1")){
									listAdapterDatas.clear();
                                    // Posted so the scroll reset runs after the list has taken in
                                    // the changed data.
                                    lv.post(new Runnable() {
										
										@Override
										public void run() {
											lv.setSelection(0);
										}
									});
								}
								listAdapterDatas.addAll(Functions.getListFromJson(aInfor.get("list").toString()));
							}
							
							initListView();
						} else {
							aBase._showToast("操作失败,错误码:" + aResponse.get("error"));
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
	
	private void initListView(){
		// The grid adapter is set only here, so categories from later replies are never shown.
		if(listAdapter == null){
			pager = View.inflate(getActivity(), R.layout.ac_com_listview_more, null);
			((TextView)pager.findViewById(R.id.more)).setText("点击加载更多...");
			listAdapter = new TuanListViewAdapter(getActivity(), listAdapterDatas, mQueue);
			lv.addFooterView(pager);
			lv.setAdapter(listAdapter);
			lv.setOnItemClickListener(new onListViewItemClickListener());
			
			gv.setAdapter(new TuanGridViewAdapter(getActivity(), mQueue, gridAdapterDatas));
			gv.setOnItemClickListener(new onGridViewItemClickListener());
		}else{
			listAdapter.notifyDataSetChanged();
		}
		// The footer may have been removed on an earlier last page, so it is re-added before the
		// paging check.
		if(lv.getFooterViewsCount() == 0){
			lv.addFooterView(pager);
		}
		
		// cond[1] is the page just loaded; total is compared with it as a page count.
		if(total <= Integer.parseInt(cond[1])){
			if(total == 0){
				((TextView)pager.findViewById(R.id.more)).setText("暂无收藏");
			}else{
				lv.removeFooterView(pager);
			}
		}else{
			((TextView)pager.findViewById(R.id.more)).setText("点击加载更多...");
			cond[1] = (Integer.parseInt(cond[1]) + 1) + "";
		}
	}
	
	
	public class onGridViewItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position,
				long id) {
			// Each grid item is a map whose "id" is passed on to CategoryActivity.
			Map<String, String> aMap = (Map<String, String>) adapterView.getItemAtPosition(position);
			
			Intent intent = new Intent(getActivity(), CategoryActivity.class);
			intent.putExtra("id", aMap.get("id"));
			startActivity(intent);
		}
		
	}
	
	 

	public class onListViewItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position,
				long id) {
			
			// A footer added with addFooterView(view) has null data, so null marks the footer row.
			// When the list is empty the footer sits at position 0, so tapping it loads nothing.
			Map<String, String> aMap = (Map<String, String>) adapterView.getItemAtPosition(position);
			
			if(aMap != null){
              Intent intent = new Intent(getActivity(), DetailActivity.class);
              intent.putExtra("id", aMap.get("id"));
              startActivity(intent);
			}else if(position >0){
				// footer row: load the next page
				initAccessNet();
			}
		}
		
	}

}
