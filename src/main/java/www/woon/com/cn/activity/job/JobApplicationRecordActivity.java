/*
 * Lists the logged-in user's job applications. It loads one page for the stored user id and fills
 * a list whose empty state shows a placeholder layout. Tapping an entry opens the job detail
 * screen with that entry's id and flag. The request queue belongs to this screen and is stopped
 * when it is destroyed.
 */
package www.woon.com.cn.activity.job;

import android.annotation.SuppressLint;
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
import www.woon.com.cn.adapter.job.JobsApplyAecordAdapter;
import www.woon.com.cn.util.Req;

/**
 * 工作申请记录
 */
public class JobApplicationRecordActivity extends BaseActivity {

    public RequestQueue mQueue;
    private ListView lv_experiencelist;
    /**
     * Sent as "p" with the request and never changed here, so only the first page is requested.
     */
    private int pagerNo = 1;

    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.j_experiencechoose);
        this.initHeader(this,"申请记录");
        Functions.GT(this,ImageView.class, R.id.header_menu).setVisibility(View.GONE);
        mQueue = Volley.newRequestQueue(this);
        load();
    }

    /**
     * Runs after a successful load; it binds the adapter, then attaches the empty placeholder and
     * item click handling.
     */
    public void initView(final List<Map<String,Object>> list){
        lv_experiencelist=(ListView) findViewById(R.id.lv_experiencelist);
        JobsApplyAecordAdapter adapter = new JobsApplyAecordAdapter(list,getApplicationContext());
        lv_experiencelist.setAdapter(adapter);
        emptyView();
        lv_experiencelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent i  = new Intent(JobApplicationRecordActivity.this, JobDetailActivity.class);
                Bundle bundle = new Bundle();
                // Each item must carry "id" and "flag", because toString on a missing value throws
                // a NullPointerException.
                bundle.putString("ids", list.get(position).get("id").toString());
                bundle.putString("flag", list.get(position).get("flag").toString());
                i.putExtras(bundle);
                startActivity(i);
            }
        });

    }

    @SuppressLint("InflateParams")
    private void emptyView(){
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        // The placeholder is inflated without a parent and then added to the list's parent. An
        // empty view must sit in the view hierarchy for setEmptyView to show it when the adapter
        // has no rows.
        View  view = inflater.inflate(R.layout.j_jobnullrecord, null);
        ((ViewGroup) lv_experiencelist.getParent()).addView(view);
        lv_experiencelist.setEmptyView(view);
    }

    private void load() {
        _showProgressDialog();
        String url = Const.API_HOST + Const.API_JOB_APPLYLIST;

        // The Req builder collects method, type, callback and parameters, and done() produces the
        // Volley request that is queued below.
        Request<?> request = new Req(url)
                .setMethod(Request.Method.GET)
                .setType(1)
                .success(new Req.success() {
                    @Override
                    public void resp(Map<String, Object> resp) {
                        _dismissProgressDialog();
                        // Status is compared as a string, so a numeric 1 and the text "1" both
                        // count as success.
                        if (resp.get("status").toString().equals("1")) {

                            // The entries sit under infor.list; the unchecked cast expects a list
                            // of maps.
                            List<Map<String, Object>> list = (List<Map<String, Object>>) ((Map<?, ?>) resp.get("infor")).get("list");
                            initView(list);

                        } else
                            _showToast(String.valueOf(resp.get("error")));
                    }
                })
                .setData(new Req.data() {
                    @Override
                    public void parame(Map<String, Object> da) {
                        // The stored user id decides whose applications are returned.
                        da.put("userid", _getUserInfo("userid"));
                        da.put("p", pagerNo);
                    }
                })
                .done();
        mQueue.add(request);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue halts its dispatchers, so queued requests are not processed after the
        // screen is gone.
        mQueue.stop();
    }
}
