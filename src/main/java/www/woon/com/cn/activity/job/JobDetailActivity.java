/*
 * Shows one job posting fetched from the server and lets the user save it or go on to apply.
 * onCreate reads the "ids" and "flag" extras and calls load, whose success callback passes the
 * "infor" map to initView. initView fills the text views and stores the shop and job ids in
 * fields. collect and loadResumes read those fields, so they only work after initView has run;
 * onClick guards both behind the login check. All requests share mQueue, which onDestroy stops.
 */
package www.woon.com.cn.activity.job;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.Map;

import www.woon.com.cn.BaseActivity;
import www.woon.com.cn.Const;
import www.woon.com.cn.R;
import www.woon.com.cn.activity.BaseFunctions;
import www.woon.com.cn.util.DateTimeUtils;
import www.woon.com.cn.util.Req;

public class JobDetailActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * One Volley queue per screen; every request here is added to it and it is stopped in
	 * onDestroy.
	 */
	public  RequestQueue mQueue;
	/**
	 * shopid and jobid stay null until initView copies them from the detail response.
	 */
	private String shopid;
	private  String ids;
	private  String jobid;
	private String flag;
	private BaseFunctions aBase;
	 @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.j_jobinfo);
	        initHeader(this, "职位信息");
	        mQueue = Volley.newRequestQueue(this);
	        aBase = new BaseFunctions(this);
	        Bundle bundle = this.getIntent().getExtras();
	        // The extras bundle must exist, or this line throws; a missing "ids" falls back to
	        // "0".
	        ids = bundle.getString("ids")!= null ? this.getIntent().getStringExtra("ids") : "0"; 
	        flag = bundle.getString("flag");
	      load();
	 }
	 
	 /**
	  * The two action layouts get their click listener only here, so saving or applying cannot
	  * start before the detail has loaded and jobid is set.
	  */
	 private void initView( Map<String,Object> aInfor){
		 /**
		  * 初始化模块控件
		  * **/
		  LinearLayout lin_favjobs=(LinearLayout)findViewById(R.id.lin_favjobs);
			 lin_favjobs.setOnClickListener(this);
			 LinearLayout lin_applyjob=(LinearLayout)findViewById(R.id.lin_applyjob);
			 lin_applyjob.setOnClickListener(this);
		 TextView tv_jobtitle=(TextView)findViewById(R.id.tv_jobtitle);
		 TextView tv_jobmoney=(TextView)findViewById(R.id.tv_jobmoney);
		 TextView tv_jobcomname=(TextView)findViewById(R.id.tv_jobcomname);
		 TextView tv_jobreleasetime=(TextView)findViewById(R.id.tv_jobreleasetime);
		 TextView tv_jobexperience=(TextView)findViewById(R.id.tv_jobexperience);
		 TextView tv_jobeducation=(TextView)findViewById(R.id.tv_jobeducation);
		 TextView tv_jobcompanysize=(TextView)findViewById(R.id.tv_jobcompanysize);
		 TextView tv_jobamount=(TextView)findViewById(R.id.tv_jobamount);
		 TextView tv_jobarea=(TextView)findViewById(R.id.tv_jobarea);
		 TextView tv_jobaddress=(TextView)findViewById(R.id.tv_jobaddress);
		 TextView tv_jobcontents=(TextView)findViewById(R.id.tv_jobcontents);
		 /**
		  * 初始化模块数据
		  * */
		    String  title=String.valueOf(aInfor.get("title"));
		    String  salary_cn=String.valueOf(aInfor.get("salary_cn"));
		    // Only the negotiable-salary text is left bare; any other value gets a yuan sign, so
		    // "3000-5000" becomes "￥3000-5000".
		    if(!"面议".equals(salary_cn)){ 
		    	salary_cn="￥"+salary_cn;
		    }
		    String  company=String.valueOf(aInfor.get("company"));
		    // The server sends create_time in seconds.
		    String  create_time= DateTimeUtils.getDateStringByLong("yyyy-MM-dd",Long.valueOf(String.valueOf(aInfor.get("create_time")))*1000);
		    String  experience_cn=String.valueOf(aInfor.get("experience_cn"));
		    String  education_cn=String.valueOf(aInfor.get("education_cn"));
		    String  size=String.valueOf(aInfor.get("scale_cn"));
		    String  amount=String.valueOf(aInfor.get("amount"));
		    String  area=String.valueOf(aInfor.get("area"));
		    String  address=String.valueOf(aInfor.get("address"));
		    String  contents=String.valueOf(aInfor.get("contents"));
		   
		    /**
		     * 内容赋值
		     * */
		    shopid= aInfor.get("shopid").toString();
		    jobid= aInfor.get("id").toString();
		    tv_jobtitle.setText(title);
		    tv_jobmoney.setText(salary_cn);
		    tv_jobcomname.setText(company);
		    // The underline marks the company name as a link to the company page.
		    tv_jobcomname.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		    tv_jobcomname.setOnClickListener(new View.OnClickListener() {
		    	
				@Override
				public void onClick(View v) {
					
					Intent i = new Intent(JobDetailActivity.this,JobCompangActivity.class);
					i.putExtra("shopid",shopid);
					startActivity(i);
				}
			});
		    tv_jobreleasetime.setText(create_time);
		    tv_jobexperience.setText(experience_cn);
		    tv_jobeducation.setText(education_cn);
		    tv_jobcomname.setText(company);
		    tv_jobcompanysize.setText(size);
		    tv_jobamount.setText(amount + "人");
		    tv_jobarea.setText(area);
		    tv_jobaddress.setText(address);
		    tv_jobcontents.setText(contents);
		 
	 }
	 private void  load(){
		   /**
		    * 加载职位详情
		    * */
		   _showProgressDialog();
		   // The progress dialog opened above is dismissed inside the success callback.
		   String url = Const.API_HOST+ Const.API_JOB_DETAIL;
			Request<?> request = new Req(url)
			.setMethod(Request.Method.GET).setType(1)
					.success(new Req.success() {
						public void resp(Map<String, Object> resp) {
							_dismissProgressDialog();
							// Only status "1" fills the page; any other status leaves the views
							// empty.
							if(resp.get("status").toString().equals("1")){
								Map<String,Object> aMap =(Map<String, Object>) resp.get("infor");
								initView(aMap);//初始化模块
							}
						}
					}).setData(new Req.data() {
						public void parame(Map<String, Object> da) {
							 // The same "flag" value is sent later as "type" when saving and
							 // applying, so both calls refer to the same kind of posting.
							 da.put("id", ids);
							 da.put("flag",flag);
						}
					}).done();
			mQueue.add(request);
	 }
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.lin_favjobs://收藏
			// A true result from checkUserLogin sends the user to the login screen rather than
			// running the action.
			if(aBase.checkUserLogin()){//未登录
				aBase.backToLogin(this, null);
			}else{
				collect();
			}	   
		break;
		case R.id.lin_applyjob://投个简历
			if(aBase.checkUserLogin()){//未登录
				aBase.backToLogin(this, null);
			}else{
				loadResumes();
			}	 
	   break;
		
		}
	}

	/**
	 * 收藏操作
	 * */
	public void collect(){
		   String url =Const.API_HOST+Const.API_JOB_RECORDJOB;
			Request<?> request = new Req(url)
			.setMethod(Request.Method.GET).setType(1)
					.success(new Req.success() {
						public void resp(Map<String, Object> resp) {
							// On failure the server's "error" text is shown as is.
							if(resp.get("status").toString().equals("1")){
								_showToast("收藏成功！");
							}else{
								_showToast(resp.get("error").toString());
							}
						}
					}).setData(new Req.data() {
						public void parame(Map<String, Object> da) {
							 // class_id is the job id taken from the detail response, not the
							 // "ids" extra used to fetch it.
							 da.put("userid",JobDetailActivity.this._getUserInfo("userid"));
							 da.put("class_id",jobid);
							 da.put("type",flag);
						}
					}).done();
			mQueue.add(request);
	}
	 /**
	  * 加载列表
	  * */
	 private  void  loadResumes(){
		   String url =Const.API_HOST+Const.API_JOB_RESUMLIST;
			Request<?> request = new Req(url)
			.setMethod(Request.Method.GET).setType(1)
					.success(new Req.success() {
						public void resp(Map<String, Object> resp) {
							if(resp.get("status").toString().equals("1")){
								   // Only the count is checked: a total of "0" ends with a toast,
								   // and any other value opens JobResumeActivity, which gets the
								   // same type and class_id used when saving.
								   String sum=((Map<String,Object>)resp.get("infor")).get("total").toString();
								   if("0".equals(sum)){
									   _showToast("暂时没有简历");
								   }else{
									   Bundle bundle = new  Bundle();
										bundle.putString("type",flag);
										bundle.putString("class_id",jobid);
										Intent i = new Intent(JobDetailActivity.this,JobResumeActivity.class);
										i.putExtras(bundle);
										startActivity(i);
							     }
								}else{	
									_showToast(resp.get("error").toString());
								}
							
						}
					}).setData(new Req.data() {
						public void parame(Map<String, Object> da) {
							 // p=1 asks for the first page only, which is enough to read the
							 // total.
							 da.put("p", "1");
							 da.put("userid",JobDetailActivity.this._getUserInfo("userid"));
						}
					}).done();
	 
			mQueue.add(request);
	    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping the queue keeps callbacks from touching views after the screen is gone.
		mQueue.stop();
	}
}
