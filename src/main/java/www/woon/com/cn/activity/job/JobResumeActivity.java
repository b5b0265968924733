/*
 * Lets the user pick one of their resumes and submit it as a job application. onCreate reads type
 * and class_id from the launching intent and calls load, which fetches page pagerNo of the resume
 * list with a GET request. The success callback passes the list to initView, which labels up to
 * five checkbox children and keeps at most one of them checked. The chosen resume's id is held in
 * jlid; the OK button calls submitApplication only once jlid is set, and a status of "1" there
 * shows a toast and closes the screen.
 */
package www.woon.com.cn.activity.job;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.List;
import java.util.Map;

import www.woon.com.cn.Const;
import www.woon.com.cn.R;
import www.woon.com.cn.activity.BaseFunctions;
import www.woon.com.cn.util.Req;

/**
 * 
 * @ClassName: JobResumeActivity
 * @Description: TODO(选择简历)
 * 
 */
public class JobResumeActivity extends Activity implements OnClickListener {

	private RequestQueue mQueue;
	/**
	 * Never changed in this class, so only the first page of resumes is requested.
	 */
	private int pagerNo = 1;
	private BaseFunctions aBase;
	private String jlid;// 简历id
	private String type;
	private String class_id;
	private RelativeLayout rel_resumelist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.j_jobresume);
		mQueue = Volley.newRequestQueue(this.getApplicationContext());
		aBase = new BaseFunctions(JobResumeActivity.this);
		Bundle bundle = this.getIntent().getExtras();
		// Both extras are stored as given and forwarded unchanged by submitApplication; getExtras
		// must return a bundle, so the launching intent has to carry extras.
		type = bundle.getString("type");
		class_id = bundle.getString("class_id");
		load();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Listeners are attached on every resume; each call replaces the previous listener, so
		// repeating it is harmless.
		Button btn_cancel = (Button) this.findViewById(R.id.btn_cancel);
		Button btn_ok = (Button) this.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
	}

	/**
	 * 
	 * @Title: initView
	 * @Description: TODO(初始化简历列表)
	 * @param @param list
	 * @return void
	 * @throws
	 */
	private void initView(final List<Map<String, Object>> list) {
		rel_resumelist = (RelativeLayout) findViewById(R.id.rel_resumelist);
		final CheckBox cboseven = (CheckBox) findViewById(R.id.cboseven);
		// An empty list leaves every checkbox as the layout defines it.
		if (list.size() != 0) {
			// 遍历控件
			for (int i = 0; i < rel_resumelist.getChildCount(); i++) {
				// At most five resumes are shown (children 0 to 4); every child must be a CheckBox.
				if (i < list.size() && i <= 4) {
					final int num = i;
					final CheckBox cbo = (CheckBox) rel_resumelist
							.getChildAt(i);
					cbo.setVisibility(View.VISIBLE);
					cbo.setText(list.get(i).get("title").toString());

					cbo.setOnCheckedChangeListener(new OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// 选中时取消其他简历的选中状态，只保留一份
							if (isChecked) {
								for (int j = 0; j < rel_resumelist
										.getChildCount(); j++) {
									final CheckBox cbo = (CheckBox) rel_resumelist
											.getChildAt(j);
									if (j != num) {
										cbo.setChecked(false);
									}
								}
								// Unchecking a box that was checked fires that box's own listener
								// with false, which clears jlid, so jlid is set only after the
								// loop; e.g. moving from resume 0 to resume 2 first nulls jlid
								// through box 0, then sets it to entry 2's id.
								jlid = list.get(num).get("id").toString();
							} else {
								// Unchecking the current box leaves no resume selected, and the OK
								// button then refuses to submit.
								jlid = null;
							}

						}
					});

				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			this.finish();
			break;
		case R.id.btn_ok:
			// Nothing is submitted until a resume is checked, because jlid stays null otherwise.
			if (jlid == null) {
				Toast.makeText(getApplicationContext(), "您还没有选择简历！", Toast.LENGTH_SHORT).show();
			} else {
				submitApplication();
			}
			break;
		}

	}

	private void load() {
		aBase._showProgressDialog();
		String url = Const.API_HOST + Const.API_JOB_RESUMLIST;
		Request<?> request = new Req(url).setMethod(Request.Method.GET).setType(1)
				.success(new Req.success() {

					@Override
					public void resp(Map<String, Object> resp) {
						aBase._dismissProgressDialog();
						// Any other status only closes the dialog and leaves the list as laid out.
						if (resp.get("status").toString().equals("1")) {
							@SuppressWarnings("unchecked")
							Map<String, Object> aMap = (Map<String, Object>) resp
									.get("infor");

							@SuppressWarnings("unchecked")
							List<Map<String, Object>> list = (List<Map<String, Object>>) aMap
									.get("list");

							initView(list);
						}
					}
				}).setData(new Req.data() {

					@Override
					public void parame(Map<String, Object> da) {
						da.put("userid", aBase._getUserInfo("userid"));
						// p carries the page number, which is always "1" here.
						da.put("p", String.valueOf(pagerNo));
					}
				}).done();
		mQueue.add(request);
	}

	/**
	 * 
	 * @Title: submitApplication
	 * @Description: TODO(投递)
	 * @param
	 * @return void
	 * @throws
	 */
	public void submitApplication() {
		aBase._showProgressDialog();
		String url = Const.API_HOST + Const.API_JOB_APPLYCATION;
		Request<?> request = new Req(url).setMethod(Request.Method.GET).setType(1)
				.success(new Req.success() {

					@Override
					public void resp(Map<String, Object> resp) {
						aBase._dismissProgressDialog();
						if (resp.get("status").toString().equals("1")) {
							aBase._showToast("投递成功！");
							finish();
						}
					}
				}).setData(new Req.data() {

					@Override
					public void parame(Map<String, Object> da) {
						da.put("userid", aBase._getUserInfo("userid"));
						da.put("type", type);
						// onClick checks jlid before calling this method, so the id sent here is
						// the checked resume's.
						da.put("jlid", jlid);
						da.put("class_id", class_id);
					}
				}).done();
		mQueue.add(request);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the queue created in onCreate, which belongs to this activity alone.
		mQueue.stop();
	}
}
