/*
 * Shows job search results fetched with a GET request, starting from either a keyword and type or
 * a JSON filter set passed in the intent extras. Tapping the header text opens
 * JobSelectionActivity for a result. When that screen confirms with result code 2, its filter
 * string is parsed and merged into the shared map field, and the search runs again. Each
 * successful response rebuilds the list adapter and sets the header title to the job total.
 * Tapping a row opens JobDetailActivity with that job's flag and id.
 */
package www.woon.com.cn.activity.job;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import www.woon.com.cn.BaseActivity;
import www.woon.com.cn.Const;
import www.woon.com.cn.Functions;
import www.woon.com.cn.R;
import www.woon.com.cn.adapter.job.HomeJobsAdapter;
import www.woon.com.cn.util.Req;

/**
 * 职位筛选列表
 */
public class JobSearchResultActivity extends BaseActivity implements
		OnClickListener {
	private RequestQueue mQueue;
	private String total;
	/**
	 * Page number sent as "p". It starts at 1 and is never advanced here, so every request asks
	 * for the first page.
	 */
	private int pagerNo = 1;
	private String keyCode, type;
	private String searchUrl;
	/**
	 * Parameters of the search (keyword or "newMap"). Filter results are merged into this map, so
	 * the search's own keys stay in every later search.
	 */
	private Map<String, Object> map;
	/**
	 * Filters from the last filter-screen result. Within onCreate of a new instance this is still
	 * null, so the putAll below does nothing there.
	 */
	private Map<String, Object> map2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.j_searchjobsresult);
		map = new HashMap<>();
		mQueue = Volley.newRequestQueue(getApplicationContext());
		Functions.GT(this, ImageView.class, R.id.header_menu).setVisibility(View.GONE);
		TextView tv = Functions.GT(this, TextView.class, R.id.tv_headertext);
		tv.setVisibility(View.VISIBLE);
		tv.setText("筛选");
		tv.setOnClickListener(this);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey("keyCode") && bundle.containsKey("type")) {
				type = bundle.getString("type");
				keyCode = bundle.getString("keyCode");
				// 把中文转码
				try {
					// Encoded before it goes into the parameter map; if encoding throws, the raw
					// keyword is sent instead.
					keyCode = URLEncoder.encode(keyCode, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				map.put("p", String.valueOf(pagerNo));
				map.put("type", type);
				map.put("keyCode", keyCode);
				// If both extra sets are present, this request runs and then the "newMap" request
				// below replaces the map and starts a second load.
				loadData(map);
			}
		}
		// A caller may instead pass filters as JSON under "newMap".
		if (bundle != null) {
			if (bundle.containsKey("newMap")) {
				String str=bundle.get("newMap").toString();
				Map<String, Object> newMap=Functions.getMapFromJson(str);
				newMap.put("p", String.valueOf(pagerNo));
				// Unlike the keyword path, which passes the extra's string, this path sends the
				// type as the Integer 2.
				newMap.put("type", 2);
				if (map2 != null) {
					newMap.putAll(map2);
				}
				// Keeping newMap as the shared map lets later filter results merge into these
				// parameters rather than the keyword ones.
				map = newMap;
				loadData(newMap);
			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Dispatch uses resultCode, not requestCode. JobSelectionActivity sets 2 on confirm;
		// leaving it with back finishes without a result, which gives RESULT_CANCELED and falls
		// through with no reload.
		switch (resultCode) {
		case 2:
			searchUrl = data.getExtras().getString("searchUrl");
			// The string is the Map.toString() text built by JobSelectionActivity, for example
			// "{area=12, salary=3}".
			map2 = Functions.getMapFromJson(searchUrl);
			// putAll overwrites keys the filter screen returns and keeps the rest, including "p"
			// and the search's own keys.
			map.putAll(map2);
			loadData(map);
			break;
		}
	}

	private void initView() {
		String title;
		// String.valueOf(null) gives "null", so a response with no total shows zero jobs instead
		// of the word null.
		if ("null".equals(total)) {
			title = "共有0个职位";
		} else {
			title = "共有" + total + "个职位";
		}
		initHeader(JobSearchResultActivity.this, title);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected void initListView(final List<Map<String, Object>> list) {
		ListView lv_jobresultlist = (ListView) findViewById(R.id.lv_jobresultlist);
		HomeJobsAdapter adapter = new HomeJobsAdapter(list,
				getApplicationContext());
		lv_jobresultlist.setAdapter(adapter);
		lv_jobresultlist.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent(JobSearchResultActivity.this,
						JobDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("flag", list.get(position).get("flag")
						.toString());
				bundle.putString("ids", list.get(position).get("id").toString());
				i.putExtras(bundle);
				startActivity(i);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_headertext:
			Intent i = new Intent(JobSearchResultActivity.this,
					JobSelectionActivity.class);

			startActivityForResult(i, 0);
			break;
		}
	}

	/**
	 * The parameter shadows the field, so callers choose which map is sent; both call sites pass
	 * the current map.
	 */
	private void loadData(Map<String, Object> map) {
		_showProgressDialog();
		String url = new StringBuilder(Const.API_HOST).append(
				Const.API_JOBSEARCH).toString();
		Request<?> request = new Req(url, map)
				.setMethod(Request.Method.GET).setType(1)
				.success(new Req.success() {
					@Override
					public void resp(Map<String, Object> resp) {
						_dismissProgressDialog();
						// Only status "1" updates the list and title; any other status just closes
						// the progress dialog and leaves the old results in place.
						if (resp.get("status").toString().equals("1")) {
							Map<String, Object> aMap = (Map<String, Object>) resp
									.get("infor");
							List<Map<String, Object>> list = (List<Map<String, Object>>) aMap
									.get("list");
							initListView(list);
							total = String.valueOf(aMap.get("total"));
							initView();
						}
					}
				}).done();
		mQueue.add(request);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops this activity's own queue so pending responses are not delivered after
		// destruction.
		mQueue.stop();
	}
}
