/*
 * Lets the user pick a search area and hands it back to the caller. It loads the area data and
 * shows the current area name. The child areas are listed with the area passed in by the opener
 * given to the adapter. Tapping a row moves the check mark to it and returns the row's text and
 * "zoneno" with RESULT_OK, then closes the screen.
 */
package www.woon.com.cn.activity.job;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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
import www.woon.com.cn.adapter.job.MyAreaChooseAdapter;
import www.woon.com.cn.util.Req;

/**
 * 搜索地区选择
 */
public class JobAreasActivity extends BaseActivity {
    /**
     * Filled from the response's "zone_sc" before initView runs, which then shows it.
     */
    private String presentarea;
    private RequestQueue mQueue;
    /**
     * Read from the launching intent and passed to the adapter along with the area list.
     */
    private String area;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.j_searchareas);
        this.initHeader(this,"区域选择");
        // The queue is built on the application context and stopped in onDestroy.
        mQueue = Volley.newRequestQueue(getApplicationContext());
        area=getIntent().getStringExtra("area");
        loadData();
    }


    private void initView(final List<Map<String,Object>> list){
        ListView listView=(ListView) findViewById(R.id.lv_arealist);
        TextView textView=(TextView) findViewById(R.id.tv_presentarea);

        textView.setText(presentarea);

        MyAreaChooseAdapter adapter=new MyAreaChooseAdapter(getApplicationContext(), list,area);
        listView.setAdapter(adapter);

        LvScrollViewUtil.setListViewHeightBasedOnChildren(listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                Intent i = new Intent(JobAreasActivity.this, JobSearchActivity.class);
                TextView t =(TextView) view.findViewById(R.id.tv_area) ;

                ImageView iv2 = (ImageView) view.findViewById(R.id.iv_areaselected);
                // Finds the first view in the list tagged "choose"; when there is none, nothing is
                // cleared.
                ImageView ivChoose=(ImageView)parent.findViewWithTag("choose");

                //清除之前选中项的标记
                if(ivChoose!=null){
                    ivChoose.setImageDrawable(null);
                }

                // Marks the tapped row; the screen finishes right after, so the mark is only
                // briefly visible.
                iv2.setImageResource(R.drawable.new_ic_job_ok);
                Bundle bundle = new Bundle();
                String value = t.getText().toString();
                bundle.putString("areachoose", value);
                // "areachoose" is taken from the row's visible text, while "zoneno" comes from the
                // data at the same position.
                bundle.putString("zoneno", list.get(position).get("zoneno").toString());
                i.putExtras(bundle);
                // The intent only carries result data; setResult does not start JobSearchActivity.
                setResult(RESULT_OK, i);
                finish();
            }
        });
    }

    /*获取区域 */
    private void loadData(){
        _showProgressDialog();
        String url = Const.API_HOST + Const.API_JOB_AREAINFO;

        Request<?> request = new Req(url)
                .setMethod(Request.Method.POST)
                .setType(1)
                .success(new Req.success() {
                    @Override
                    public void resp(Map<String, Object> resp) {
                        _dismissProgressDialog();
                        if (resp.get("status").toString().equals("1")) {
                            // "infor" is a map holding "zone_sc" for the current area and "child"
                            // for the selectable areas.
                            Map<String,Object> aMap=((Map<String, Object>) resp.get("infor"));
                            List<Map<String,Object>> list=(List<Map<String,Object>>)aMap.get("child");

                            presentarea=aMap.get("zone_sc").toString();
                            initView(list);
                        }else{
                            _showToast(String.valueOf(resp.get("error")));
                        }
                    }
                })
                .done();
        mQueue.add(request);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers so queued requests are not processed after the screen
        // closes.
        mQueue.stop();
    }
}
