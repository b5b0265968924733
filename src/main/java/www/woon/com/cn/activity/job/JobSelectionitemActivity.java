/*
 * Generic second-level option picker, used for filter categories other than area. It shows the
 * passed title in the header and fetches options for the given id and type. It passes the current
 * selection text to the adapter. A tap returns the option's label as "chooseexp" and its id as
 * "expid" with result code 1, and then finishes.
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
 * 职位筛选二级页面
 */
public class JobSelectionitemActivity extends BaseActivity {
	private RequestQueue mQueue;
	private String ids, content, title, type;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.j_experiencechoose);
		mQueue = Volley.newRequestQueue(getApplicationContext());
		Bundle bundle = getIntent().getExtras();
		ids = bundle.getString("ids");
		content = bundle.getString("content");
		type = bundle.getString("type");
		title = bundle.getString("title");
		// The title is the tapped category row's label from JobSelectionActivity.
		initHeader(this, title);
		loadData();
	}

	private void initView(final List<Map<String, Object>> list) {
		ListView lv_experiencelist = (ListView) findViewById(R.id.lv_experiencelist);
		// content is the category's current text, so the adapter can mark the option already
		// chosen.
		JobTimeAdapter adapter = new JobTimeAdapter(getApplicationContext(),
				list, content);
		lv_experiencelist.setAdapter(adapter);
		lv_experiencelist.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent(JobSelectionitemActivity.this,
						JobSearchActivity.class);
				TextView t = (TextView) view.findViewById(R.id.tv_area);
				ImageView iv2 = (ImageView) view
						.findViewById(R.id.iv_areaselected);
				// The previously tagged row loses its check mark and the tapped row gains one
				// before the screen closes.
				ImageView ivChoose = (ImageView) parent
						.findViewWithTag("choose");
				if (ivChoose != null) {
					ivChoose.setImageDrawable(null);
				}
				iv2.setImageResource(R.drawable.new_ic_job_ok);
				String chooseexp = t.getText().toString();
				Bundle bundle = new Bundle();
				bundle.putString("chooseexp", chooseexp);
				// The option's "id" returns as "expid" and becomes the filter value.
				bundle.putString("expid",
						list.get(position).get("id").toString());
				i.putExtras(bundle);
				// Result code 1 is the branch JobSelectionActivity uses to fill experience, scale
				// or salary, depending on which row opened this screen.
				setResult(1, i);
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
							List<Map<String, Object>> list = (List<Map<String, Object>>) resp
									.get("infor");
							initView(list);
						}
					}
				}).setData(new Req.data() {
					@Override
					public void parame(Map<String, Object> da) {
						// Without id and type, the server could not tell which category's options
						// to return.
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
