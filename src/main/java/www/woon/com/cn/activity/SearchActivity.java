/*
 * Runs the search screen: while the input is empty it lists saved search history, and while it
 * holds text it lists keyword suggestions fetched over Volley. The checked radio button picks the
 * search type: "1" when its text is "商品", otherwise "2". The history view and the suggestion view
 * share one list, dataList, and the adapter rebuilt by renderHistory reads from it. renderHistory
 * must run before refreshHistory or refreshKey, because both call notifyDataSetChanged on
 * searchAdapter. Submitting a term saves it to history, which is stored through BaseFunctions as
 * one ";;"-joined string, and opens the goods or shop result screen.
 */
package www.woon.com.cn.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import www.woon.com.cn.BaseActivity;
import www.woon.com.cn.Const;
import www.woon.com.cn.Functions;
import www.woon.com.cn.R;
import www.woon.com.cn.adapter.SearchAdapter;
import www.woon.com.cn.util.Req;

public class SearchActivity extends BaseActivity implements View.OnClickListener {
	private SearchAdapter searchAdapter;
	private EditText searchEt;
	private TextView searchDeleteTv;
	private TextView searchTextTv;
	private RadioGroup checkRadioGroup;
	private ListView searchRecordLayout;
	private RelativeLayout searchDeleteRecordLayout;
	private List<String> dataList = null;
	private BaseFunctions base;
	public RequestQueue mQueue;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_search);
		// Each request is tagged with this activity, so mQueue.cancelAll(this) drops any reply
		// still pending for this screen.
		mQueue = Volley.newRequestQueue(this);
		base = new BaseFunctions(this);
		// The order matters: views are found first, then the first radio button is checked, and
		// only then are the listeners attached. Checking the button therefore fires no callback,
		// and searchAdapter stays null until onResume renders the history.
		init();
		initView();
		initMethod();
	}

	private void initMethod() {
		searchEt.addTextChangedListener(mTextWatcher);
		searchDeleteTv.setOnClickListener(this);
		searchTextTv.setOnClickListener(this);
		searchDeleteRecordLayout.setOnClickListener(this);
		// Changing the type reloads whatever is on screen, suggestions or history, under the newly
		// checked type.
		checkRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				String name = searchEt.getText().toString().trim();
				if(!"".equals(name)){
					renderKey();
					refreshKey(name, TextUtils
							.equals(Functions.GT(SearchActivity.this, RadioButton.class, group.getCheckedRadioButtonId()).getText()
									.toString().trim(), "商品") ? "1" : "2");
				}else{
					renderHistory();
					refreshHistory();
				}
			}
		});
	}
	
	private void init(){
		dataList = new ArrayList<String>();
		searchEt = Functions.GT(this, EditText.class, R.id.search_et);
		searchDeleteTv = Functions.GT(this, TextView.class, R.id.search_delete_tv);
		searchTextTv = Functions.GT(this, TextView.class, R.id.search_text_tv);
		checkRadioGroup = Functions.GT(this, RadioGroup.class, R.id.check_radio_group);
		searchRecordLayout = Functions.GT(this, ListView.class, R.id.search_record_layout);
		searchDeleteRecordLayout = Functions.GT(this, RelativeLayout.class, R.id.search_delete_record_layout);
	}
	
	/**
	 * No listener is attached yet, so this selection triggers neither a reload nor a request.
	 */
	private void initView() {
		((RadioButton) checkRadioGroup.getChildAt(0)).setChecked(true);
	}

	TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Empty or whitespace-only input switches to history mode with a "取消" label that
			// closes the screen. Any other text switches to suggestion mode with a "搜索" label that
			// submits the search.
			if(TextUtils.equals(s.toString().trim(), "")){
				searchDeleteTv.setVisibility(View.INVISIBLE);
				searchTextTv.setText("取消");
				renderHistory();
				refreshHistory();
			}else{
				searchDeleteTv.setVisibility(View.VISIBLE);
				searchTextTv.setText("搜索");
				renderKey();
				refreshKey(searchEt.getText().toString().trim(), TextUtils
						.equals(Functions.GT(SearchActivity.this, RadioButton.class, checkRadioGroup.getCheckedRadioButtonId()).getText()
								.toString().trim(), "商品") ? "1" : "2");
			}
		}		
	};
	
	/**
	 * The trimmed term is saved to history and the suggestions are refreshed before the result
	 * activity opens. Type "2" opens the shop results and anything else opens the goods results,
	 * with the term passed as "title".
	 */
	private void search(){
		String status;
		if(TextUtils.equals(Functions.GT(this, RadioButton.class, checkRadioGroup.getCheckedRadioButtonId()).getText().toString().trim(), "商品")){
			status = "1";
		}else{
			status = "2";
		}
		String name = searchEt.getText().toString().trim();
		setHistory(name);
		refreshKey(name, status);
        Class<?> cls = SearchGoodsResultActivity.class;
        if("2".equals(status)){
        	cls = SearchShopResultActivity.class;
        }
        Intent i = new Intent(this, cls);
        i.putExtra("title", name);
        startActivity(i);
	}
	
	/**
	 * Hides the clear-history row, then rebuilds the adapter so it carries the current type.
	 */
	private void renderKey(){
		searchDeleteRecordLayout.setVisibility(View.INVISIBLE);
		renderHistory();
	}
	
	/**
	 * Expects searchAdapter to have been built by renderHistory or renderKey first.
	 */
	private void refreshKey(String name, String status){
		// Old entries are cleared right away, so earlier suggestions disappear before the
		// asynchronous reply arrives; replies still pending for earlier text are dropped.
		mQueue.cancelAll(this);
		dataList.clear();
		searchAdapter.notifyDataSetChanged();
		loadKeyData(name, status);
	}
	
	private void loadKeyData(final String name, final String status){
		Request<?> request = new Req(Const.API_SEARCH).setData(new Req.data() {
			@Override
			public void parame(Map<String, Object> da) {
				da.put("name", name);
				da.put("type", status);
			}
		}).setMethod(Request.Method.POST).setType(1).success(new Req.success() {
			@SuppressWarnings("unchecked")
			@Override
			public void resp(Map<String, Object> resp) {
				// Titles are appended only when status is "1" and data is non-empty. The adapter
				// is notified either way, so a failed reply still leaves an empty, refreshed list.
				if("1".equals(String.valueOf(resp.get("status")))){
					Map<String, Object> dataMap = (Map<String, Object>) resp.get("data");
					if(dataMap != null && !dataMap.isEmpty()){
						List<Map<String, Object>> list = (List<Map<String, Object>>) dataMap.get("list");
						for(Map<String, Object> data : list){
							dataList.add(String.valueOf(data.get("title")));
						}
					}
				}
				searchAdapter.notifyDataSetChanged();
			}
		}).done();
		request.setTag(this);
		mQueue.add(request);
	}
	
	private void cancel(){
		finish();
	}
	
	// History entries are stored as one string joined by ";;"
	private List<String> getHistroy(){
		List<String> list = new ArrayList<String>();
        String key = base._getHistory();
        String[] keys = key.split(";;");
        if("".equals(key)){
        	keys = new String[0];
        }
        
        for(String v : keys){
        	list.add(v);
        }
        return list;
	}
	
	/**
	 * Rebuilds the whole stored string with the term moved to the end. For example, stored "a;;b"
	 * plus "a" is saved as "b;;a".
	 */
	private void setHistory(String key){
		List<String> list = getHistroy();
		list = rmRepeat(list, key);
		String history = "";
		for(int i=0;i<list.size();i++){
			history += list.get(i);
			if(i < list.size()-1){
				history += ";;";
			}
		}
		base._setHistory(history);
	}
	
	/**
	 * Removes every earlier copy of name, drops the oldest entry while more than 15 others remain,
	 * and appends name as the newest. With 16 other entries, one is dropped, so 16 are stored.
	 */
	private List<String> rmRepeat(List<String> list, String name){
		List<String> arr = new ArrayList<String>();
		for(String v : list){
			if(!v.equals(name)){
				arr.add(v);
			}
		}
		if(arr.size() > 15){
			arr.remove(0);
		}
		arr.add(name);
		return arr;
	}
	
	/**
	 * A fresh adapter is built on each call, bound to the shared dataList and the current type.
	 * The callback lets a tapped row be recorded in history.
	 */
	private void renderHistory(){
		searchAdapter = new SearchAdapter(this, dataList, TextUtils
				.equals(Functions.GT(SearchActivity.this, RadioButton.class, checkRadioGroup.getCheckedRadioButtonId()).getText()
						.toString().trim(), "商品") ? "1" : "2", new SearchAdapter.CallBack() {
					
					@Override
					public void setKeyHistory(String name) {
						setHistory(name);
					}
				});
		searchRecordLayout.setAdapter(searchAdapter);
	}
	
	private void refreshHistory(){
		// Pending suggestion requests are cancelled so that a late reply cannot append titles into
		// the history list.
		mQueue.cancelAll(this);
		dataList.clear();
		dataList.addAll(getHistroy());
		searchAdapter.notifyDataSetChanged();
		// The clear-history row is shown only when at least one saved entry exists.
		if(dataList != null && !dataList.isEmpty()){
			searchDeleteRecordLayout.setVisibility(View.VISIBLE);
		}else{
			searchDeleteRecordLayout.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_delete_tv:
			searchEt.setText("");
			break;
		case R.id.search_text_tv:
			if(TextUtils.equals(searchEt.getText().toString().trim(), "")){
				cancel();
			}else{
				search();
			}
			break;
		// Wipes the stored history, then redraws the now-empty history view.
		case R.id.search_delete_record_layout:
			base._setHistory("");
			renderHistory();
			refreshHistory();
			break;
		}

	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Redraws the history on return only while the input is empty, so a term saved by search()
		// shows up. Suggestion mode is left as it is.
		if(TextUtils.equals(searchEt.getText().toString().trim(), "")){
			renderHistory();
			refreshHistory();
		}
	}

}
