/*
 * Lets the user build a list of chosen job types and return it to the caller. The current
 * selection is kept in one list of maps. That list starts from the JSON "map" extra, can be
 * replaced by a result with code 3, and is shared with the list adapter. render() rebuilds the
 * chips and the "n/5" counter from that list whenever it changes. Tapping a chip removes it. The
 * header "确定" button returns the selection as JSON with result code 4.
 */
package www.woon.com.cn.activity.job;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import www.woon.com.cn.BaseActivity;
import www.woon.com.cn.Const;
import www.woon.com.cn.Functions;
import www.woon.com.cn.R;
import www.woon.com.cn.adapter.job.JobsChooseAdapter;
import www.woon.com.cn.util.Req;

/**
 * 选择职业
 */
public class JobChooseActivity extends BaseActivity implements View.OnClickListener{
    /**
     * The selection itself; the adapter gets this same list object and this activity, and each
     * chip's index points into it.
     */
    private List<Map<String, Object>> map = new ArrayList<Map<String, Object>>();
    private LinearLayout lin_choosedjobs;
    private TextView tv_choosedjob;
    private TextView tv_totaljobs;
    /**
     * Holds the list parsed from the last result with code 3.
     */
    private List<Map<String, Object>> list;
    private LayoutInflater inflater;
    /**
     * Reused by render() for each inflated chip layout.
     */
    private ViewGroup rel;
    private RequestQueue mQueue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.j_jobschoose);
        mQueue = Volley.newRequestQueue(getApplicationContext());
        this.initHeader(this,"职业选择");
        Functions.GT(this,ImageView.class, R.id.header_menu).setVisibility(View.GONE);

        // The header text acts as the confirm button and is handled by onClick below.
        TextView aTextView = Functions.GT(this, TextView.class, R.id.tv_headertext);
        aTextView.setVisibility(View.VISIBLE);
        aTextView.setText("确定");
        aTextView.setOnClickListener(this);

        lin_choosedjobs = (LinearLayout) findViewById(R.id.lin_choosedjobs);
        tv_totaljobs = (TextView) findViewById(R.id.tv_totaljobs);
        // getExtras() must be non-null, but the "map" entry itself is optional; without it the
        // selection starts empty.
        String str = getIntent().getExtras().getString("map");

        if (str != null) {
            map=Functions.getListFromJson(str);
            render();
        }
        loadData();
    }

    private  void initView(final  List<Map<String,Object>> list){
        ListView lv_jobschoose=(ListView) findViewById(R.id.lv_jobschoose);
        JobsChooseAdapter adapter=new JobsChooseAdapter(getApplicationContext(), list,  map, JobChooseActivity.this);
        lv_jobschoose.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_headertext:
                // Confirming turns the selection into JSON under "map" and finishes with result
                // code 4.
                Intent i = new Intent(this, JobSearchActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("map",Functions.getJsonFromList(map));
                i.putExtras(bundle);
                setResult(4, i);
                finish();
                break;
        }
    }

    /**
     * Removes by position and re-renders. Because render assigns indexes again, later chips shift
     * down. Example: with three chips, tapping index 1 removes it, and the old third chip becomes
     * index 1.
     */
    private void removeView(int index) {
        map.remove(index);
        render();
    }

    @SuppressLint("InflateParams")
    private void render() {
        // Clears the old chips first so each render shows exactly the current list.
        lin_choosedjobs.removeAllViews();
        for (int i = 0; i < map.size(); i++) {
            inflater = LayoutInflater.from(getApplicationContext());
            rel = (ViewGroup) inflater.inflate(R.layout.j_jobchoosedtext, null);
            tv_choosedjob = (TextView) rel.findViewById(R.id.tv_choosedjob);
            tv_choosedjob.setText(map.get(i).get("name").toString());
            final int index = i;

            tv_choosedjob.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeView(index);
                }
            });
            // The chip's TextView is detached from its inflated parent here because a view that
            // still has a parent cannot be added to another ViewGroup.
            rel.removeAllViews();
            lin_choosedjobs.addView(tv_choosedjob);
        }
        // Shows the count against 5, e.g. "2/5"; nothing in this method enforces the limit.
        tv_totaljobs.setText(String.valueOf(map.size()) + "/5");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The switch is on resultCode, not requestCode, and the code 3 branch expects data with
        // extras.
        switch (resultCode) {
            case 3:
                // Result code 3 replaces the whole selection.
                String str = data.getExtras().getString("map");
                list=Functions.getListFromJson(str);
                // Empties the list in place, keeping the same list object that the adapter holds.
                map.removeAll(map);
                for (int i = 0; i < list.size(); i++) {
                    map.add(list.get(i));
                }
                Functions.getJsonFromList(map);
                render();
                break;
        }
    }


    /*获取职业类型*/
    private void loadData(){
        _showProgressDialog();
        String url = Const.API_HOST + Const.API_JOB_JOBCATE;
        Request<?> request = new Req(url)
                .setMethod(Request.Method.POST)
                .setType(1)
                .success(new Req.success() {
                    @Override
                    public void resp(Map<String, Object> resp) {
                        _dismissProgressDialog();
                        if (resp.get("status").toString().equals("1")) {

                            // Here "infor" is the category list itself, not a map wrapping it.
                            List<Map<String,Object>> list=(List<Map<String,Object>>)resp.get("infor");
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
        // Stops the queue so queued requests are not processed after the screen is destroyed.
        mQueue.stop();
    }
}
