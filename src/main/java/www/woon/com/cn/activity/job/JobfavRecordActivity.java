/*
 * Fetches a list of job entries for the signed-in user and shows them in a list. onCreate sets up
 * the layout and header, hides the header menu icon and calls loadData, which queues one GET on
 * the activity's Volley queue with the user id and page number. When the server answers with
 * status "1", the rows under infor.list go to initView, which binds them to the ListView, attaches
 * an empty-state view and opens the detail screen on a tap. The queue is created in onCreate and
 * stopped in onDestroy.
 */
package www.woon.com.cn.activity.job;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.List;
import java.util.Map;

import www.woon.com.cn.BaseActivity;
import www.woon.com.cn.Const;
import www.woon.com.cn.Functions;
import www.woon.com.cn.R;
import www.woon.com.cn.adapter.job.HomeJobsAdapter;
import www.woon.com.cn.util.Req;

public class JobfavRecordActivity extends BaseActivity {

	private RequestQueue mQueue;
	/**
	 * Page number sent as parameter p; it starts at 1 and nothing shown changes it, so only the
	 * first page is requested.
	 */
	private int pagerNo = 1;
	private ListView lv_experiencelist;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mQueue = Volley.newRequestQueue(getApplicationContext());
		setContentView(R.layout.j_experiencechoose);

		initHeader(this, "收藏记录");
		ImageView iv = Functions.GT(this, ImageView.class, R.id.header_menu);
		iv.setVisibility(View.GONE);

		loadData();
	}

	/**
	 * Called from the request's success callback with the rows from infor.list; the list is
	 * captured by the click listener, so a tap at position i reads the same map the adapter shows.
	 */
	public void initView(final List<Map<String, Object>> list) {
		lv_experiencelist = (ListView) findViewById(R.id.lv_experiencelist);
		HomeJobsAdapter adapter = new HomeJobsAdapter(list,
				getApplicationContext());
		lv_experiencelist.setAdapter(adapter);
		emptyView();
		// init listener
		lv_experiencelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int i,
									long id) {
				Intent intent = new Intent(JobfavRecordActivity.this,
						JobDetailActivity.class);
				Bundle bundle = new Bundle();
				// Both values are read with toString, so every row must carry flag and id keys;
				// they reach JobDetailActivity as the extras flag and ids.
				bundle.putString("flag", list.get(i).get("flag").toString());
				bundle.putString("ids", list.get(i).get("id").toString());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	@SuppressLint("InflateParams")
	private void emptyView() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The view is inflated without a parent and attached by hand on the next line.
		View view = inflater.inflate(R.layout.j_jobnullrecord, null);
		((ViewGroup) lv_experiencelist.getParent()).addView(view);
		lv_experiencelist.setEmptyView(view);
	}

	@SuppressWarnings("unchecked")
	private void loadData() {
		// The dialog is dismissed inside the success callback, before the status is checked.
		this._showProgressDialog();
		String url = Const.API_HOST + Const.API_JOB_COLLECTION;
		Request<?> request = new Req(url).setMethod(Request.Method.GET).setType(1)
				.success(new Req.success() {
					@Override
					public void resp(Map<String, Object> res) {
						_dismissProgressDialog();
						if (res.get("status").toString().equals("1")) {
							Map<String, Object> infor = (Map<String, Object>) res
									.get("infor");
							List<Map<String, Object>> list = (List<Map<String, Object>>) infor
									.get("list");
							initView(list);
						}
					}
				}).setData(new Req.data() {
					@Override
					public void parame(Map<String, Object> p) {
						// userid comes from the stored user info and p is pagerNo as a string,
						// e.g. "1".
						p.put("userid", _getUserInfo("userid"));
						p.put("p", String.valueOf(pagerNo));
					}
				}).done();
		mQueue.add(request);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the queue created in onCreate once the activity is gone.
		mQueue.stop();
	}
}
