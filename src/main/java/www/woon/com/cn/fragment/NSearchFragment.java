/*
 * Drives a search screen: it shows hot keywords fetched from the server and a locally stored
 * history of past queries, and starts a product or shop result screen for the typed text. The host
 * activity must be MainFragmentActivity, whose shared request queue carries the hot-keyword
 * request. History is one string of entries joined by ";;", kept through BaseFunctions. It is
 * read, deduplicated, trimmed to a bounded size and written back on every search. Tapping a
 * keyword tag copies its text into the input and runs the same search path as the search button.
 */
package www.woon.com.cn.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import www.woon.com.cn.Const;
import www.woon.com.cn.Functions;
import www.woon.com.cn.R;
import www.woon.com.cn.activity.BaseFunctions;
import www.woon.com.cn.activity.MainFragmentActivity;
import www.woon.com.cn.activity.ProductActivity;
import www.woon.com.cn.activity.SearchShopActivity;
import www.woon.com.cn.view.AutoLinearlayout;
import www.woon.com.cn.window.SelectMeumWindow;

/**
 * Field inflater and container are kept from onCreateView so later tag inflation can reuse them.
 */
public class NSearchFragment extends BaseFragment {
	private LayoutInflater inflater;
	private ViewGroup container;
	private RequestQueue mQueue;
	private BaseFunctions base;
	AutoLinearlayout fixGridLayout;
	private EditText searchInput;
	/**
	 * Scope choices for the drop-down; doSearch compares the header label against index 1 to
	 * choose the shop screen.
	 */
	private static final String[] menuStr = new String[] {
		"商品","店铺"
	};
	private View contextView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		this.container = container;
		contextView = inflater.inflate(R.layout.n_com_serach, container,
				false);
		
		// The back and menu header buttons are hidden because this screen sits in the main tab
		// host.
		Functions.GT(contextView, View.class, R.id._back).setVisibility(View.GONE);
		Functions.GT(contextView, View.class, R.id.header_menu).setVisibility(View.GONE);
		return contextView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.initHeader(this.getView(),"搜索");
		// The cast fails if the fragment is hosted by any other activity.
		mQueue = ((MainFragmentActivity) getActivity()).mQueue;
		base = new BaseFunctions(getActivity());
		
		searchInput = Functions.GT(contextView,EditText.class,R.id.editText1);
		// All three header views share one listener that switches on view id.
		Functions.GT(contextView, TextView.class, R.id.search).setOnClickListener(getSearchOnClickListener());
		Functions.GT(contextView, TextView.class, R.id.clear_serach).setOnClickListener(getSearchOnClickListener());
		Functions.GT(contextView, View.class, R.id._app_name).setOnClickListener(getSearchOnClickListener());
		this.loadData();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// History is redrawn on every resume, so entries added by a search appear when the user
		// comes back from the result screen.
		renderHistory();
	}

	private void loadData() {
		base._showProgressDialog();
		// The hot-keyword response is DES-decrypted before it is parsed as JSON; status "1" means
		// success, and each element of "infor" must carry a "name".
		String url = Const.API_HOST + Const.API_SEARCH_HOT;
		StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {
					public void onResponse(String response) {
						base._dismissProgressDialog();
						Map<String, Object> aResponse = Functions
								.getMapFromJson(Functions.desDecrypt(response));
						if (aResponse.get("status").toString().equals("1")) {
							List<Map<String, Object>> aInfor = Functions
									.getListFromJson(aResponse.get("infor")
											.toString());
							List<String> list = new ArrayList<String>();
							for(int i = 0;i<aInfor.size();i++){
								list.add(aInfor.get(i).get("name").toString());
							}
							renderHot(list);
						} else {
							base._showToast("操作失败,错误码:"
									+ aResponse.get("error"));
						}
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						base._dismissProgressDialog();
						base._showToast("网络错误,错误信息:" + error.getMessage());
					}
				});
		mQueue.add(stringRequest);
	}
	
	private List<String> getHistroy(){
		List<String> list = new ArrayList<String>();
		String key = base._getHistory();
		String[] keys = key.split(";;");
		// String.split on an empty string returns one empty element, so an empty stored value is
		// turned into an empty array to avoid showing a blank tag.
		if ("".equals(key)) {
			keys = new String[]{};
		}
		for (String item : keys) {
			list.add(item);
		}
		return list;
	}
	
	/**
	 * Rewrites the whole stored history with key moved to or added at the end, so the newest query
	 * is last.
	 */
	private void setHistory(String key){
		List<String> list = getHistroy();
		list = rmRepeat(list, key);
		String str = "";
		// Joins entries without a trailing separator. An entry that itself contains ";;" reads
		// back as two entries.
		for (int i = 0; i < list.size(); i++) {
			str+=list.get(i);
			if(i<list.size()-1){
				str+=";;";
			}
		}
		base._setHistory(str);
	}
	
	/**
	 * Drops every entry equal to name, then appends it. If more than 15 entries remain, the oldest
	 * one at index 0 is removed first. For example, 16 stored entries plus a new key becomes 15 +
	 * 1 = 16, so history stays at 16 entries at most.
	 */
	private List<String> rmRepeat(List<String> list,String name){
		List<String> arr = new ArrayList<String>();
		for (String item : list) {
			if(!item.equals(name)){
				arr.add(item);
			}
		}
		if(arr.size() > 15){
			arr.remove(0);
		}
		arr.add(name);
		return arr;
	}
	
	private View.OnClickListener getSearchOnClickListener() {
		return new View.OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id._app_name:
					// Selecting an item only changes the header label; that text is what later
					// chooses product or shop search.
					SelectMeumWindow menu = new SelectMeumWindow(getActivity(),
							menuStr, new SelectMeumWindow.CallBack() {
								@Override
								public void fun(int index, View view) {
									Functions.GT(contextView, TextView.class, R.id._app_name).setText(menuStr[index]);
								}
							});
					menu.showAsDropDown(Functions.GT(contextView, ViewGroup.class, R.id.frame1));
					break;
				case R.id.search:
					doSearch();
					break;
				case R.id.clear_serach:
					// Clearing writes an empty string, which getHistroy reads back as an empty
					// list.
					base._setHistory("");
					renderHistory();
					break;
				}
			}
		};
	}
	
	private void doSearch(){
		String search = searchInput.getText().toString();
		String id = null;
		// The emptiness check is made before trimming, so whitespace-only input passes. History
		// stores the trimmed text, while the intent carries the untrimmed text.
		if(!"".equals(search)){
			setHistory(search.trim());
			Class<?> cls = ProductActivity.class;
			if(menuStr[1].equals(Functions.GT(getActivity(), TextView.class, R.id._app_name).getText().toString())){
				cls = SearchShopActivity.class;
			}
			Intent i = new Intent(getActivity(),cls);
			// The "id" extra is always null here.
			i.putExtra("id", id);
			i.putExtra("title", "搜索结果");
			i.putExtra("search", search);
			getActivity().startActivity(i);
		}else{
			base._showToast("请输入搜索内容");
		}
	}
	
	private void renderHistory(){
		AutoLinearlayout layout = Functions.GT(contextView, AutoLinearlayout.class, R.id.auto_line2);
		layout.removeAllViews();
		initChildViews(layout, inflater, container,getHistroy());
	}
	
	private void renderHot(List<String> list){
		AutoLinearlayout layout = Functions.GT(contextView, AutoLinearlayout.class, R.id.auto_line);
		layout.removeAllViews();
		initChildViews(layout, inflater, container, list);
	}
	
	private View.OnClickListener getTextClickListener(){
		return new View.OnClickListener() {
			public void onClick(View v) {
				TextView view = (TextView) v;
				searchInput.setText(view.getText());
				doSearch();
			}
		};
	}
	
	private void initChildViews(AutoLinearlayout line,LayoutInflater inflater,ViewGroup container,List<String> list){
		for (int i=0;i<list.size();i++) {
			LinearLayout pView = (LinearLayout) inflater.inflate(R.layout.t_search_textview, container,false);
			TextView view = Functions.GT(pView, TextView.class,R.id.temp_text);
			view.setOnClickListener(getTextClickListener());
			view.setText(list.get(i));
			// The inflated TextView still has the wrapper LinearLayout as its parent and can't be
			// added elsewhere until it is detached.
			pView.removeAllViews();
			line.addView(view);
		}
	}
	
}
