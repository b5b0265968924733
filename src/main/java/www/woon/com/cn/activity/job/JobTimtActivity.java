/*
 * Time-range picker that loads options with a POST to the day-info endpoint and lists them. The
 * "timeChoose" extra is passed to the adapter as the current selection. Tapping an option returns
 * its label as "choosetime" and its id as "timeid" with result code 3, and then finishes.
 */
package www.woon.com.cn.activity.job;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.List;
import java.util.Map;

import www.woon.com.cn.BaseActivity;
import www.woon.com.cn.Const;
import www.woon.com.cn.R;
import www.woon.com.cn.adapter.job.JobTimeAdapter;
import www.woon.com.cn.util.Req;

/**
 * 时间选择
 */
public class JobTimtActivity extends BaseActivity {
	private RequestQueue mQueue;
	private String content;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.j_jobtimechoose);
		mQueue = Volley.newRequestQueue(getApplicationContext());
		initHeader(this, "时间选择");
		// getStringExtra gives null when the caller passes no "timeChoose", and that null goes to
		// the adapter as the current selection.
		content = getIntent().getStringExtra("timeChoose");
		loadData();
	}

	private void initView(final List<Map<String, Object>> list) {
		ListView lv_timechoose = (ListView) findViewById(R.id.lv_timechoose);
		// It reuses the option adapter from the filter picker, so the row ids tv_area and
		// iv_areaselected below refer to that adapter's rows.
		JobTimeAdapter adapter = new JobTimeAdapter(getApplicationContext(),
				list, content);
		lv_timechoose.setAdapter(adapter);
		lv_timechoose.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent(JobTimtActivity.this,
						JobSearchActivity.class);
				TextView t = (TextView) view.findViewById(R.id.tv_area);
				ImageView iv2 = (ImageView) view
						.findViewById(R.id.iv_areaselected);
				// Any row view tagged "choose" loses its check mark so that only the tapped row
				// shows one.
				ImageView ivChoose = (ImageView) parent
						.findViewWithTag("choose");
				if (ivChoose != null) {
					ivChoose.setImageDrawable(null);
				}
				iv2.setImageResource(R.drawable.new_ic_job_ok);
				String choosetime = t.getText().toString();
				Bundle bundle = new Bundle();
				bundle.putString("choosetime", choosetime);
				bundle.putString("timeid",
						list.get(position).get("id").toString());
				i.putExtras(bundle);
				// Result code 3 keeps this picker's reply apart from codes 1 and 2, which the
				// filter screens use.
				setResult(3, i);
				finish();
			}
		});
	}

	@SuppressWarnings("unchecked")
	private void loadData() {
		_showProgressDialog();
		String url = new StringBuilder(Const.API_HOST).append(
				Const.API_JOB_DAYINFO).toString();
		Request<?> request = new Req(url).setMethod(
				Request.Method.POST).setType(1)
				.success(new Req.success() {
					@Override
					public void resp(Map<String, Object> resp) {
						_dismissProgressDialog();
						// A status other than "1" leaves the list empty once the dialog closes.
						if (resp.get("status").toString().equals("1")) {
							List<Map<String, Object>> list = (List<Map<String, Object>>) resp
									.get("infor");
							initView(list);
						}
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
