/*
 * Second-level area picker for the job filter screen. It reads content, ids and type from the
 * extras and fetches filter details for that id and type. From the response "infor" it takes the
 * current area's name and code plus a child list of areas. Tapping either the current-area row or
 * a child row returns "areachoose" and "zoneno" with RESULT_OK and finishes.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.List;
import java.util.Map;

import www.woon.com.cn.BaseActivity;
import www.woon.com.cn.Const;
import www.woon.com.cn.R;
import www.woon.com.cn.adapter.job.MyAreaChooseAdapter;
import www.woon.com.cn.util.Req;

/**
 * 区域选择二级页面
 */
public class JobSelAreasActivity extends BaseActivity {
	private RequestQueue mQueue;
	/**
	 * presentarea and presentId hold the current area from the response and are set before
	 * initView reads them.
	 */
	private String presentarea, ids, content, presentId, type;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.j_searchareas);		
		initHeader(this,"区域选择");	
		mQueue = Volley.newRequestQueue(getApplicationContext());
		Bundle bundle = getIntent().getExtras();
		// The extras bundle is read without a null check, so this screen needs a caller that
		// supplies these extras.
		content = bundle.getString("content");
		ids = bundle.getString("ids");
		type = bundle.getString("type");			
		loadData();
	}

	@SuppressWarnings("unchecked")
	private void initView(final List<Map<String, Object>> list) {
		ListView listView = (ListView) findViewById(R.id.lv_arealist);
		TextView textView = (TextView) findViewById(R.id.tv_presentarea);
		RelativeLayout relpresentarea = (RelativeLayout) findViewById(R.id.relpresentarea);
		textView.setText(presentarea);
		relpresentarea.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(JobSelAreasActivity.this,
						JobSearchActivity.class);
				Bundle bundle = new Bundle();
				// Choosing the current-area row returns the response's own zone_sc and zonecode,
				// for example "Whole city" with its code.
				bundle.putString("areachoose", presentarea);
				bundle.putString("zoneno", presentId);
				i.putExtras(bundle);
				// RESULT_OK is the code JobSelectionActivity checks for an area answer. The
				// intent's target class plays no part in routing a result back to the caller.
				setResult(RESULT_OK, i);
				finish();
			}
		});
		MyAreaChooseAdapter adapter = new MyAreaChooseAdapter(
				getApplicationContext(), list, content);
		listView.setAdapter(adapter);
		// Sizes the list to fit all its rows, so it can sit inside a scrolling parent alongside
		// the current-area row.
		LvScrollViewUtil.setListViewHeightBasedOnChildren(listView);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent(JobSelAreasActivity.this,
						JobSelectionActivity.class);
				TextView t = (TextView) view.findViewById(R.id.tv_area);
				ImageView iv2 = (ImageView) view
						.findViewById(R.id.iv_areaselected);
				// Clears the check mark on whichever row view carries the "choose" tag before the
				// tapped row gets one. The screen finishes right after, so the change is only
				// briefly visible.
				ImageView ivChoose = (ImageView) parent.findViewWithTag("choose");
				if (ivChoose != null) {
					ivChoose.setImageDrawable(null);
				}
				iv2.setImageResource(R.drawable.new_ic_job_ok);
				Bundle bundle = new Bundle();
				String value = t.getText().toString();
				// String.valueOf means a row with no "zoneno" returns the text "null" rather than
				// failing.
				String zoneno = String.valueOf(list.get(position)
						.get("zoneno"));
				bundle.putString("areachoose", value);
				bundle.putString("zoneno", zoneno);
				i.putExtras(bundle);
				setResult(RESULT_OK, i);
				finish();
			}
		});

	}

	@SuppressWarnings("unchecked")
	private void loadData() {
		_showProgressDialog();
		String url = new StringBuilder(Const.API_HOST).append(
				Const.API_JOB_SELECTFILTERDETAIL).toString();
		Request<?> request = new Req(url).setMethod(
				Request.Method.GET).setType(1)
				.success(new Req.success() {
					@Override
					public void resp(Map<String, Object> resp) {
						_dismissProgressDialog();
						if (resp.get("status").toString().equals("1")) {
							Map<String, Object> aMap = (Map<String, Object>) resp
									.get("infor");
							List<Map<String, Object>> list = (List<Map<String, Object>>) aMap
									.get("child");
							// toString() on these values requires the response to contain zone_sc
							// and zonecode.
							presentarea = aMap.get("zone_sc").toString();
							presentId = aMap.get("zonecode").toString();
							initView(list);
						}
					}
				}).setData(new Req.data() {
					@Override
					public void parame(Map<String, Object> da) {
						// The filter id and type from the caller select which area list the server
						// returns.
						da.put("id", ids);
						da.put("type", type);
					}
				}).done();
		mQueue.add(request);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mQueue.stop();
	}
}
