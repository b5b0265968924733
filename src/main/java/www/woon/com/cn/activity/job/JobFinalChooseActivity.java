/*
 * Lets the user pick at most five job categories and returns them to the caller. onCreate decodes
 * the already chosen list from the "map" extra and draws it as removable chips, then loads the
 * child categories of the "id" extra into a list. Tapping a list row appends a {name, jobId} entry
 * through addView, and tapping a chip removes it through removeView. Both rebuild every chip with
 * render. The header "确定" button ends the screen with result code 3, sending the list back as JSON
 * under the same "map" key.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import www.woon.com.cn.BaseActivity;
import www.woon.com.cn.Const;
import www.woon.com.cn.Functions;
import www.woon.com.cn.R;
import www.woon.com.cn.adapter.job.JobsChoose_1Adapter;
import www.woon.com.cn.util.Req;

public class JobFinalChooseActivity  extends BaseActivity implements View.OnClickListener{
	private  RequestQueue mQueue;
	private LinearLayout  lin_choosedjobs;
	private TextView      tv_choosedjob;
	TextView      tv_totaljobs;
	private LayoutInflater inflater;
    private ViewGroup 	   rel;
    /**
     * The shared selection list; addView, removeView, render and onClick all read or change it.
     */
    private List<Map<String, Object>>  map;
    private String    id,str,name,jobId;
	 @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.j_jobsfinachoose);
	        mQueue = Volley.newRequestQueue(getApplicationContext());
	        initHeader(this,"职业选择");
	        /**
	         * 隐藏头部菜单按钮
	         */
	        Functions.GT(this, ImageView.class, R.id.header_menu).setVisibility(View.GONE);
	        /**
	         * 初始化右上角确定按钮
	         */
	        TextView  tv_headertext=Functions.GT(this, TextView.class, R.id.tv_headertext);
	        tv_headertext.setVisibility(View.VISIBLE);
	        tv_headertext.setText("确定");
	        tv_headertext.setOnClickListener(this);
	        /**
	         * 初始化页面
	         */
	        lin_choosedjobs=(LinearLayout)findViewById(R.id.lin_choosedjobs);
	        tv_totaljobs=(TextView)findViewById(R.id.tv_totaljobs);
	        Bundle bundle = this.getIntent().getExtras();
	        id=bundle.getString("id");
	        str= bundle.getString("map");
	        // render needs lin_choosedjobs and tv_totaljobs, so it must come after they are looked
	        // up; it runs before loadData, so earlier choices show while categories load.
	        map = Functions.getListFromJson(str);
	        render();
	        loadData();
	        }
	 
	 private  void initView(List<Map<String, Object>>  list){
		 ListView lv_finaljobschoose=(ListView)findViewById(R.id.lv_finaljobschoose);
		 JobsChoose_1Adapter adapter = new JobsChoose_1Adapter(getApplicationContext(), list);
		 lv_finaljobschoose.setAdapter(adapter);
		 lv_finaljobschoose .setOnItemClickListener(new AdapterView.OnItemClickListener() {
				 public void onItemClick(AdapterView<?> parent, View view,
						final int position, long rowId) {
					 
						
						// The "  X" suffix is part of the stored name, so it also goes back to the
						// caller in the result.
						name=list.get(position).get("name").toString()+"  X";
						jobId=list.get(position).get("id").toString();
						Map<String,Object>  one=new HashMap<String,Object>();
						one.put("name",name);
						one.put("jobId",jobId);
					    addView(one);
				 }});
	 }
	 
	 private void  addView(Map<String,Object>  every){
		 // A size above 4 means five entries already exist: at 4 the new item is added, making 5,
		 // and at 5 the toast is shown. The same category can be added again.
		 if(map.size()>4){
			 _showToast("目前只可选择五个");
		 }else{
			 map.add(every);
			 render();
		 }
	 }
	 
	 private void  removeView(int  i){
			// The index comes from the last render, and every change redraws all chips, so chip
			// positions always match list positions.
			map.remove(i);
			render();
	 }
	 
	 
	 @SuppressLint("InflateParams") 
	 private   void   render(){
		 // Clearing first stops chips from piling up across renders.
		 lin_choosedjobs.removeAllViews();
	     for (int i=0;i<map.size();i++){
	         inflater = LayoutInflater.from(getApplicationContext());
	         rel = (ViewGroup) inflater.inflate(R.layout.j_jobchoosedtext, null);
	         tv_choosedjob = (TextView) rel.findViewById(R.id.tv_choosedjob);
	         tv_choosedjob.setText(map.get(i).get("name").toString());
	         final int index=i;
	         tv_choosedjob.setOnClickListener(new View.OnClickListener() {
	        	 	@Override
					public void onClick(View v) {
	        	 		removeView(index);
					}
	         });
	         // The text view must be detached from its inflated parent, since addView throws for a
	         // view that already has a parent.
	         rel.removeAllViews();
	         lin_choosedjobs.addView(tv_choosedjob);
	     }
	     // Shows the count against the limit, such as "3/5".
	     tv_totaljobs.setText(map.size()+"/5");
	 }
	 
	 
	 
	 
	 
	 
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.tv_headertext:
			Intent i = new Intent(JobFinalChooseActivity.this,JobChooseActivity.class);
			Bundle bundle = new  Bundle();
	        bundle.putString("map",  Functions.getJsonFromList(map));
			i.putExtras(bundle);
			// The target activity in the intent does not affect where a setResult result goes;
			// only the extras and the code 3 matter.
			setResult(3, i);
			finish();
		break;
		}
	}
	 
	 
	 
	 
	/**
	 * 加载分类列表
	 * */
	private  void  loadData(){
		   _showProgressDialog();
		   String url =Const.API_HOST+Const.API_JOB_JOBCATECHILD;
		  Request<?> request = new Req(url)
				.setMethod(Request.Method.GET).setType(1)
				.success(new Req.success() {
					@Override
					public void resp(Map<String, Object> resp) {
						_dismissProgressDialog();
						// Only status "1" fills the category list; otherwise the list stays empty.
						if (resp.get("status").toString().equals("1")) {
							List<Map<String, Object>>   list=(List<Map<String, Object>>)resp.get("infor");
							initView(list);
							}
					}
				}).setData(new Req.data() {
					@Override
					public void parame(Map<String, Object> da) {
						da.put("id",id);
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
