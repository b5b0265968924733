/*
 * Job filter screen: it loads the filter categories with a POST request and lists them. Tapping a
 * row records its position in num and its content view, then opens the area picker for position 3
 * or the generic option picker for the others. onActivityResult writes the picked text into that
 * row and the picked id into the map under a key chosen by num. Confirming sends map.toString()
 * back with result code 2; the back icon finishes without a result.
 */
package www.woon.com.cn.activity.job;

import android.app.Activity;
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import www.woon.com.cn.Const;
import www.woon.com.cn.R;
import www.woon.com.cn.activity.BaseFunctions;
import www.woon.com.cn.adapter.job.JobSelectionAdapter;
import www.woon.com.cn.util.Req;

/**
 * 职位筛选
 */
@SuppressWarnings({ "deprecation", "static-access" })
public class JobSelectionActivity extends Activity implements OnClickListener {
	private RequestQueue mQueue;
	// Filter values by key: "experience", "scale", "salary" and "area". Each key holds only the
	// latest pick.
	private Map<String, String> map;
	private BaseFunctions aBase;
	// Position of the row last tapped, which onActivityResult uses to decide which map key a
	// returned id fills.
	private int num;
	// tv_selectioncontent points at the content view of the row last tapped, so the returned text
	// lands in that row.
	private TextView tv_selectiontitle, tv_selectioncontent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.j_jobselectionlt);
		mQueue = Volley.newRequestQueue(getApplicationContext());
		aBase = new BaseFunctions(JobSelectionActivity.this);
		loadData();
		// The map is created after loadData starts, but Volley delivers the response later on the
		// main thread, so no row can be tapped before the map exists.
		map = new HashMap<>();
	}

	private void initView(final List<Map<String, Object>> list) {
		ImageView iv_jobseletback = (ImageView) findViewById(R.id.iv_jobseletback);
		iv_jobseletback.setOnClickListener(this);
		TextView tv_jobseleok = (TextView) findViewById(R.id.tv_jobseleok);
		tv_jobseleok.setOnClickListener(this);
		ListView lv_jobselection = (ListView) findViewById(R.id.lv_jobselection);
		JobSelectionAdapter adapter = new JobSelectionAdapter(list,
				getApplicationContext());
		lv_jobselection.setAdapter(adapter);
		lv_jobselection.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String ids = String.valueOf(list.get(position).get("id"));
				String type = String.valueOf(list.get(position).get("type"));
				tv_selectioncontent = (TextView) view
						.findViewById(R.id.tv_selectioncontent);
				String content = tv_selectioncontent.getText().toString();

				// Row 3 opens the area picker, which returns RESULT_OK. Every other row opens
				// JobSelectionitemActivity, which returns code 1.
				if (position == 3) {
					num = position;
					Intent i3 = new Intent(JobSelectionActivity.this,
							JobSelAreasActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("ids", ids);
					bundle.putString("type", type);
					bundle.putString("content", content);
					i3.putExtras(bundle);
					startActivityForResult(i3, 0);
				} else {
					Intent i = new Intent(JobSelectionActivity.this,
							JobSelectionitemActivity.class);
					tv_selectiontitle = (TextView) view
							.findViewById(R.id.tv_selectiontitle);
					String title = tv_selectiontitle.getText().toString();
					num = position;
					Bundle bundle = new Bundle();
					bundle.putString("title", title);
					bundle.putString("ids", ids);
					bundle.putString("content", content);
					bundle.putString("type", type);
					i.putExtras(bundle);
					startActivityForResult(i, 0);
				}
			}
		});
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 1 comes from the option picker and RESULT_OK from the area picker. A cancelled
		// picker returns 0 and changes nothing.
		switch (resultCode) {
		case 1:
			Bundle bundle = data.getExtras();
			String chooseexp = bundle.getString("chooseexp");
			String expid = bundle.getString("expid");
			tv_selectioncontent.setText(chooseexp);
			// Rows 0, 1 and 2 fill experience, scale and salary. For any other position, only the
			// row text changes and nothing is added to the map.
			switch (num) {
			case 0:
				map.put("experience", expid);
				break;
			case 1:
				map.put("scale", expid);
				break;
			case 2:
				map.put("salary", expid);
				break;
			default:
				break;
			}
			break;
		case RESULT_OK:
			Bundle bundle3 = data.getExtras();
			String areachoose = bundle3.getString("areachoose");
			String zoneno = bundle3.getString("zoneno");
			tv_selectioncontent.setText(areachoose);
			map.put("area", zoneno);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_jobseletback:
			finish();
			break;
		case R.id.tv_jobseleok:
			// HashMap.toString() text, for example "{salary=3, area=12}", or "{}" if nothing was
			// picked. The results screen parses it and merges it into its search.
			String searchUrl = map.toString();
			Intent i = new Intent(JobSelectionActivity.this,
					JobSearchResultActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("searchUrl", searchUrl);
			i.putExtras(bundle);
			// 2 is the result code JobSearchResultActivity handles to merge the filters and
			// reload.
			setResult(2, i);
			finish();
			break;
		}
	}

	@SuppressWarnings("unchecked")
	private void loadData() {
		aBase._showProgressDialog();
		String url = new StringBuilder(Const.API_HOST).append(
				Const.API_JOB_SELECTFILTER).toString();
		Request<?> request = new Req(url).setMethod(
				Request.Method.POST).setType(1)
				.success(new Req.success() {
					@Override
					public void resp(Map<String, Object> resp) {
						// Closes the dialog for every response that reaches this callback; only
						// status "1" builds the list.
						aBase._dismissProgressDialog();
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
