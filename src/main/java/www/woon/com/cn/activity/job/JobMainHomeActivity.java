/*
 * Builds the job home screen: a type picker and keyword box that open the search result screen,
 * three shortcut panels, and a pull-to-refresh area filled from one POST request. onCreate wires
 * the views, then calls loadData, which shows a progress dialog and queues the request on this
 * activity's own Volley queue. Its success callback hands the "hotAdvs" list to inithotAdvs and
 * the "job" list to initJobs. The fields type and keyCode are shared between the popup picker and
 * the search button, so the search sends the type picked last. The queue is stopped in onDestroy.
 */
package www.woon.com.cn.activity.job;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.List;
import java.util.Map;

import www.woon.com.cn.BaseActivity;
import www.woon.com.cn.Const;
import www.woon.com.cn.R;
import www.woon.com.cn.activity.BaseFunctions;
import www.woon.com.cn.adapter.job.HomeJobsAdapter;
import www.woon.com.cn.util.ImageCacheManager;
import www.woon.com.cn.util.Req;

/**
 * 
 * @ClassName: JobMainHomeActivity
 * @Description: TODO(求职招聘的主页)
 * 
 */
public class JobMainHomeActivity extends BaseActivity implements
		OnClickListener {
	private PopupWindow popupWindow;
	private TextView tv_jobtype1, tv_jobtype2;
	private TextView tv_j_typesearchchoose;
	private LinearLayout lin_typechoose;
	private PullToRefreshScrollView mPullRefreshScrollView;
	/**
	 * Starts at 2, the value the first popup option also sets; the second option sets 1. It is
	 * read only when the search button launches the result screen.
	 */
	private int type = 2;// 搜索类型
	private String keyCode;// 搜索内容
	private RequestQueue mQueue;
	private BaseFunctions aBase;

	@SuppressLint("InflateParams")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.j_mainhome);
		mQueue = Volley.newRequestQueue(getApplicationContext());
		aBase = new BaseFunctions(JobMainHomeActivity.this);
		tv_j_typesearchchoose = (TextView) this
				.findViewById(R.id.tv_j_typesearchchoose);
		// Initial label shown before any option is picked; picking an option later copies that
		// option's text here.
		tv_j_typesearchchoose.setText("职位");
		initHeader(this, "求职招聘");
		initView();
		initPullRefreshScrollView();
		loadData();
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
		LinearLayout lin_jobsearch = (LinearLayout) this
				.findViewById(R.id.lin_jobsearch);
		LinearLayout lin_applirecord = (LinearLayout) this
				.findViewById(R.id.lin_applirecord);
		LinearLayout lin_favrecord = (LinearLayout) this
				.findViewById(R.id.lin_favrecord);
		lin_jobsearch.setOnClickListener(this);
		lin_applirecord.setOnClickListener(this);
		lin_favrecord.setOnClickListener(this);
		final FrameLayout f = (FrameLayout) findViewById(R.id.frame1);
		lin_typechoose = (LinearLayout) this
				.findViewById(R.id.lin_typechoose);
		lin_typechoose.setOnClickListener(new OnClickListener() {

			@SuppressLint("InflateParams")
			@Override
			public void onClick(View v) {
				// A new popup and new listeners are built on every tap; the field always points to
				// the latest popup, and the option handlers below dismiss it through that field.
				View view = getLayoutInflater().inflate(
						R.layout.j_jobtypechoose, null);
				popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT, true);
				// A background drawable is set so the popup can also be closed by a touch outside
				// it.
				popupWindow.setBackgroundDrawable(new BitmapDrawable());
				view.setOnTouchListener(new OnTouchListener() {

					@SuppressLint("ClickableViewAccessibility")
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Any touch on the popup's root view closes it and clears the field;
						// returning false leaves the event unconsumed.
						if (popupWindow != null && popupWindow.isShowing()) {
							popupWindow.dismiss();
							popupWindow = null;
						}
						return false;
					}
				});
				// The popup is anchored below the frame1 container, not below the tapped view.
				popupWindow.showAsDropDown(f);
				tv_jobtype1 = (TextView) view.findViewById(R.id.tv_jobtype1);
				tv_jobtype2 = (TextView) view.findViewById(R.id.tv_jobtype2);
				tv_jobtype1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						tv_j_typesearchchoose.setText(tv_jobtype1.getText()
								.toString());
						popupWindow.dismiss();
						// Each option copies its own text into the type label and sets type;
						// nothing is searched until the search button is pressed.
						type = 2;
					}
				});

				tv_jobtype2.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						tv_j_typesearchchoose.setText(tv_jobtype2.getText()
								.toString());
						popupWindow.dismiss();
						type = 1;
					}
				});

			}
		});// 搜索按类型点击事件

		// 搜索内容选择
		final EditText et_serachcontent = (EditText) this
				.findViewById(R.id.et_serachcontent);
		TextView tv_search = (TextView) this.findViewById(R.id.tv_search);
		tv_search.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(JobMainHomeActivity.this,
						JobSearchResultActivity.class);
				// The trimmed text is kept in keyCode; an empty or all-space entry only shows a
				// toast, and no screen is started.
				keyCode = et_serachcontent.getText().toString().trim();
				Bundle bundle = new Bundle();

				if (TextUtils.isEmpty(keyCode)) {
					_showToast("请输入搜索内容!");
				} else {
					// The result screen gets type as a string, e.g. "2" when the first option was
					// picked or nothing was picked, plus the keyword.
					bundle.putString("type", String.valueOf(type));
					bundle.putString("keyCode", keyCode);
					i.putExtras(bundle);
					startActivity(i);
				}
			}
		});// 搜查点击事件
	}

	/**
	 * 
	 * @Title: initPullRefreshScrollView
	 * @Description: TODO(初始化下拉列表)
	 * @param
	 * @return void
	 * @throws
	 */
	private void initPullRefreshScrollView() {
		// 下拉刷新部分
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.home_scroll);
		mPullRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel("");
		mPullRefreshScrollView.getLoadingLayoutProxy().setPullLabel("下拉刷新");
		mPullRefreshScrollView.getLoadingLayoutProxy().setRefreshingLabel(
				"刷新中");
		mPullRefreshScrollView.getLoadingLayoutProxy().setReleaseLabel("正在加载");
		// Only the pull from the top is enabled, so the screen can be refreshed but has no pull-up
		// load at the bottom.
		mPullRefreshScrollView.setMode(Mode.PULL_FROM_START);
		mPullRefreshScrollView
				.setOnRefreshListener(new OnRefreshListener<ScrollView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						loadData();
						// The pull indicator is closed right after the request is queued, not when
						// the response arrives; the progress dialog shown by loadData covers the
						// wait.
						mPullRefreshScrollView.onRefreshComplete();
					}
				});
	}

	/**
	 * @Title: inithotAdvs
	 * @Description: TODO(初始化热门企业)
	 * @param @param hotAdvs
	 * @return void
	 * @throws
	 */
	private void inithotAdvs(final List<Map<String, Object>> hotAdvs) {
		LinearLayout lin_hotAdvs = (LinearLayout) this
				.findViewById(R.id.lin_hotAdvs);
		// index walks the hotAdvs list across all rows: with two rows of three images, the fifth
		// image (row 1, column 1) uses entry 4. The list must hold at least one entry per image,
		// and each row child must be a LinearLayout holding only ImageViews.
		int index = 0;
		for (int i = 0; i < lin_hotAdvs.getChildCount(); i++) {
			LinearLayout lin = (LinearLayout) lin_hotAdvs.getChildAt(i);
			for (int j = 0; j < lin.getChildCount(); j++) {

				ImageView img = (ImageView) lin.getChildAt(j);

				// The placeholder and the error image are the same default drawable, so a failed
				// load looks the same as one still pending.
				ImageListener listener = ImageLoader.getImageListener(img,
						R.drawable.ic_launcherdefault,
						R.drawable.ic_launcherdefault);
				ImageCacheManager.LoadImg(hotAdvs.get(index).get("imgurl")
						.toString(), listener);
				index++;

				// index has already been advanced, so index - 1 is the entry just loaded; the
				// listener captures that map, not the counter.
				img.setOnClickListener(hotAdvsclick(hotAdvs.get(index - 1)));

			}
		}
	}

	/**
	 * @Title: hotAdvsclick
	 * @Description: TODO(跳转到企业主页)
	 * @param @param hotAdv
	 * @param @return
	 * @return OnClickListener
	 * @throws
	 */
	private OnClickListener hotAdvsclick(final Map<String, Object> hotAdv) {
		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(JobMainHomeActivity.this,
						JobCompangActivity.class);
				// Only the shopid of the captured map is passed on, as a string extra.
				i.putExtra("shopid", hotAdv.get("shopid").toString());
				startActivity(i);
			}

		};
	}

	/**
	 * @Title: initJobs
	 * @Description: TODO(初始化热门职位)
	 * @param @param jobs
	 * @return void
	 * @throws
	 */
	private void initJobs(final List<Map<String, Object>> jobs) {
		// Each response builds a new adapter, so a refresh replaces the whole list instead of
		// appending to it.
		ListView lv_homejobs = (ListView) this.findViewById(R.id.lv_homejobs);
		HomeJobsAdapter adapter = new HomeJobsAdapter(jobs,
				getApplicationContext());
		lv_homejobs.setAdapter(adapter);
		// Runs after setAdapter, once the adapter holds the new jobs.
		LvScrollViewUtil.setListViewHeightBasedOnChildren(lv_homejobs);
		lv_homejobs.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent(JobMainHomeActivity.this,
						JobDetailActivity.class);
				Bundle bundle = new Bundle();
				// position indexes straight into jobs, the same list the adapter was built from;
				// the row's flag and id go to the detail screen as strings.
				bundle.putString("flag", jobs.get(position).get("flag")
						.toString());
				bundle.putString("ids", jobs.get(position).get("id").toString());
				i.putExtras(bundle);
				startActivity(i);
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lin_jobsearch:
			Intent i1 = new Intent(this, JobSearchActivity.class);
			startActivity(i1);
			break;
		case R.id.lin_applirecord:
			Intent i2 = new Intent(this, JobApplicationRecordActivity.class);
			// When checkUserLogin returns true the user is sent to the login screen instead, and
			// the record screen's intent goes unused; the favourites case below works the same
			// way.
			if (aBase.checkUserLogin()) {
				aBase.backToLogin(JobMainHomeActivity.this, null);
			} else {
				startActivity(i2);
			}
			break;
		case R.id.lin_favrecord:
			Intent i3 = new Intent(this, JobfavRecordActivity.class);
			if (aBase.checkUserLogin()) {
				aBase.backToLogin(JobMainHomeActivity.this, null);
			} else {
				startActivity(i3);
			}
			break;
		}
	}

	/**
	 * Each call queues a fresh POST behind a progress dialog; on status "1" it reads infor.hotAdvs
	 * and infor.job and rebuilds both sections, otherwise it shows the response's error value as a
	 * toast ("null" when no error key exists).
	 */
	private void loadData() {
		_showProgressDialog();
		String url = Const.API_HOST + Const.API_JOB_HOME;
		Request<?> request = new Req(url).setMethod(Request.Method.POST).setType(1)
				.success(new Req.success() {

					@Override
					public void resp(Map<String, Object> resp) {
						_dismissProgressDialog();
						if (resp.get("status").toString().equals("1")) {
							@SuppressWarnings("unchecked")
							Map<String, Object> aMap = (Map<String, Object>) resp
									.get("infor");
							@SuppressWarnings("unchecked")
							List<Map<String, Object>> hotAdvs = (List<Map<String, Object>>) aMap
									.get("hotAdvs");
							@SuppressWarnings("unchecked")
							List<Map<String, Object>> jobs = (List<Map<String, Object>>) aMap
									.get("job");
							inithotAdvs(hotAdvs);
							initJobs(jobs);
						} else {
							_showToast(String.valueOf(resp.get("error")));

						}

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
