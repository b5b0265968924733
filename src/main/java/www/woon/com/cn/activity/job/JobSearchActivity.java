/*
 * Collects optional search filters (keyword, area, posting time and job categories) and opens the
 * search result screen with all of them packed into one JSON string. The area, time and category
 * pickers are all started with request code 0, so onActivityResult tells them apart only by
 * resultCode: RESULT_OK for area, 3 for time and 4 for categories. The picked ids are held in
 * zoneno, timeid and jobId until the search button reads them.
 */
package www.woon.com.cn.activity.job;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import www.woon.com.cn.BaseActivity;
import www.woon.com.cn.Functions;
import www.woon.com.cn.R;

/**
 * @ClassName: JobSearchActivity
 * @Description: TODO(职位搜索)
 *
 */
public class JobSearchActivity extends BaseActivity implements OnClickListener {
	private TextView tv_areacontent, tv_search, tv_jobtimechoose, tv_jobname;
	private EditText et_searchcontent;
	/**
	 * Both stay null until the matching picker returns, so the search leaves those filters out.
	 */
	private String zoneno, timeid;
	private String content, timeContent, str;
	private List<Map<String, Object>> map;
	/**
	 * Category ids joined with "_"; empty while no category is picked.
	 */
	private String jobId = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.j_searchhome);
		initHeader(this, "职位搜索");// 初始化标题栏
		tv_search = (TextView) findViewById(R.id.tv_searchjob);
		tv_search.setOnClickListener(this);
		tv_jobname = (TextView) findViewById(R.id.tv_jobname);

		et_searchcontent = (EditText) findViewById(R.id.et_searchcontent);
		initView();
	}

	/**
	 * 
	 * @Title: initView
	 * @Description: TODO(初始化控件)
	 * @param
	 * @return void
	 * @throws
	 */
	private void initView() {
		RelativeLayout reaLayout = (RelativeLayout) findViewById(R.id.relayout_area);
		tv_areacontent = (TextView) findViewById(R.id.tv_areacontent);

		RelativeLayout rel_jobselection = (RelativeLayout) findViewById(R.id.rel_jobselection);
		rel_jobselection.setOnClickListener(this);

		RelativeLayout rel_jobtimechoose = (RelativeLayout) findViewById(R.id.rel_jobtimechoose);
		tv_jobtimechoose = (TextView) findViewById(R.id.tv_jobtimechoose);
		content = tv_areacontent.getText().toString();
		timeContent = tv_jobtimechoose.getText().toString();

		reaLayout.setOnClickListener(this);
		rel_jobtimechoose.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.relayout_area:
			Intent i = new Intent(JobSearchActivity.this, JobAreasActivity.class);
			// The current label is read again so the picker receives the choice shown right now.
			content = tv_areacontent.getText().toString();
			i.putExtra("area", content);
			startActivityForResult(i, 0);
			break;
		case R.id.tv_searchjob:
			Map<String, Object> newMap = new HashMap<String, Object>();

			String searchtxt = et_searchcontent.getText().toString();
			// Only the filters that are set go into the map; with none set, the result screen gets
			// the JSON form of an empty map.
			if (!TextUtils.isEmpty(searchtxt))
				newMap.put("keyCode", searchtxt);
			if (zoneno != null)
				newMap.put("area", zoneno);
			if (timeid != null)
				newMap.put("day", timeid);
			// The category filter is guarded by str, the raw JSON last returned by the category
			// picker, but the value sent is jobId.
			if (!TextUtils.isEmpty(str))
				newMap.put("className", jobId);

			Intent i4 = new Intent(this, JobSearchResultActivity.class);
			Bundle bundle4 = new Bundle();
			bundle4.putString("newMap", Functions.getJsonFromMap(newMap)
					.toString());
			i4.putExtras(bundle4);
			startActivity(i4);
			break;
		case R.id.rel_jobselection:
			Intent i2 = new Intent(this, JobChooseActivity.class);
			Bundle bundle = new Bundle();
			// Passes the previous selection JSON back to the picker; it is null before the first
			// pick.
			bundle.putString("map", str);
			i2.putExtras(bundle);
			startActivityForResult(i2, 0);
			break;
		case R.id.rel_jobtimechoose:
			Intent i3 = new Intent(this, JobTimtActivity.class);
			timeContent = tv_jobtimechoose.getText().toString();
			i3.putExtra("timeChoose", timeContent);
			startActivityForResult(i3, 0);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result code, such as a cancel, changes nothing.
		if (resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			String areachoose = bundle.getString("areachoose");
			zoneno = bundle.getString("zoneno");
			tv_areacontent.setText(areachoose);
		} else if (resultCode == 3) {
			Bundle bundle = data.getExtras();
			String choosetime = bundle.getString("choosetime");
			timeid = bundle.getString("timeid");
			tv_jobtimechoose.setText(choosetime);
		} else if (resultCode == 4) {
			str = data.getExtras().getString("map");
			map = Functions.getListFromJson(str);
			String name = "";
			// 职位id以"_"连接
			jobId = "";
			for (int i = 0; i < map.size(); i++) {
				// Names are joined with no separator after trimming and removing " X"; each id
				// gets a leading "_", e.g. ids 5 and 9 give "_5_9", which is cut to "5_9" below.
				name = name + map.get(i).get("name").toString().trim().replace(" X", "");
				jobId = jobId + "_" + map.get(i).get("jobId").toString();
			}
			if (!TextUtils.isEmpty(jobId)) {
				jobId = jobId.substring(1);
			}
			if (!TextUtils.isEmpty(name)) {
				tv_jobname.setText(name);
			} else {
				tv_jobname.setText("全部");
			}

		}

	}
}
