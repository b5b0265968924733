/*
 * Shows a company's profile and its job list. The shop id comes from the intent, with a fixed
 * fallback when the extra is absent. One GET returns the company fields and "companylist" in the
 * same "infor" map. The fields fill the header text views and the list feeds an adapter. Tapping a
 * job opens the detail screen with its "flag" and "ids".
 */
package www.woon.com.cn.activity.job;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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
import www.woon.com.cn.adapter.job.HomeJobsAdapter;
import www.woon.com.cn.util.Req;

public class JobCompangActivity extends BaseActivity {
    /**
     * Taken from the "shopid" extra, or a fixed id when the extra is missing.
     */
    private String shopid;
    /**
     * Sent as "p"; it stays 1, so only the first page of jobs is requested.
     */
    private int pageNo=1;
    public RequestQueue mQueue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.j_companyinfo);
        this.initHeader(this,"公司信息");
        mQueue = Volley.newRequestQueue(this);
        shopid=getIntent().getStringExtra("shopid")!=null?getIntent().getStringExtra("shopid"):"1046";
        load();
    }

    /**
     * "size", "company", "address" and "location" must be present, because toString on a missing
     * value throws a NullPointerException. Only "introduce" may be absent, and then a placeholder
     * is shown.
     */
    private  void  initView(final Map<String,Object> aInfor){
        TextView tv_jobcomname=(TextView) findViewById(R.id.tv_jobcomname);
        TextView tv_companyarea=(TextView) findViewById(R.id.tv_companyarea);
        TextView tv_companysize=(TextView) findViewById(R.id.tv_companysize);
        TextView tv_companyaddress=(TextView) findViewById(R.id.tv_companyaddress);
        TextView tv_companyinfo=(TextView) findViewById(R.id.tv_companyinfo);

        String companysize=aInfor.get("size").toString();
        String companyname=aInfor.get("company").toString();
        String companyaddress=aInfor.get("address").toString();
        String companyintroduce=aInfor.get("introduce")!=null?aInfor.get("introduce").toString():null;
        String companylocation=aInfor.get("location").toString();

        tv_jobcomname.setText(companyname);
        tv_companyarea.setText(companylocation);
        tv_companysize.setText(companysize);
        tv_companyaddress.setText(companyaddress);
        // A null introduction shows the "no description" text instead.
        if(companyintroduce == null){
            tv_companyinfo.setText("公司暂时没有简介");
        }else{
            tv_companyinfo.setText(companyintroduce);
        }

    }

    private  void  initJobList(final List<Map<String,Object>> companyListJobs){
        ListView lv_companyjoblist=(ListView) findViewById(R.id.lv_companyjoblist);
        HomeJobsAdapter adapter=new HomeJobsAdapter( companyListJobs,getApplicationContext());
        lv_companyjoblist.setAdapter(adapter);
        // Called after the adapter is set, for the same list.
        LvScrollViewUtil.setListViewHeightBasedOnChildren(lv_companyjoblist);
        lv_companyjoblist.setOnItemClickListener(new AdapterView.OnItemClickListener()  {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i  = new Intent(JobCompangActivity.this, JobDetailActivity.class);
                Bundle bundle = new Bundle();
                // Each job must carry "flag" and "id"; they are passed as "flag" and "ids".
                bundle.putString("flag",companyListJobs.get(position).get("flag").toString());
                bundle.putString("ids",companyListJobs.get(position).get("id").toString());
                i.putExtras(bundle);
                startActivity(i);
            }
        });
    }
    private void load() {
        _showProgressDialog();
        String url = Const.API_HOST + Const.API_JOB_COMPANY;

        Request<?> request = new Req(url)
                .setMethod(Request.Method.GET)
                .setType(1)
                .success(new Req.success() {
                    @Override
                    public void resp(Map<String, Object> resp) {
                        _dismissProgressDialog();
                        // Only status "1" updates the screen; other statuses just dismiss the
                        // dialog and show no message.
                        if (resp.get("status").toString().equals("1")) {

                            // The same "infor" map supplies the company fields to initView and
                            // "companylist" to initJobList.
                            Map<String,Object> aMap=((Map<String,Object>)resp.get("infor"));
                            List<Map<String,Object>> companyListJobs=((List<Map<String,Object>>) aMap.get("companylist"));

                            initView(aMap);
                            initJobList(companyListJobs);

                        }
                    }
                })
                .setData(new Req.data() {
                    @Override
                    public void parame(Map<String, Object> da) {
                        // The shop id and page number are the only request parameters.
                        da.put("shopid", shopid);
                        da.put("p", pageNo);
                    }
                })
                .done();
        mQueue.add(request);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue so queued requests are not processed once the screen is destroyed.
        mQueue.stop();
    }
}
