/*
 * Loads the signed-in user's profile and order counts from the user API and fills the screen with
 * them. initAccessNet runs when the view is created, on pull-to-refresh, and on resume while the
 * "updateUser" flag is set. It decrypts the reply, writes the text to a file and keeps it in
 * aParams, then hands infor to intiUI. intiUI sets the name, avatar and per-status counts and
 * wires the clicks that open the order, settings and user info screens. Requests carry this
 * fragment as their tag, so onDetach can cancel any that are still pending.
 */
package www.woon.com.cn.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import www.woon.com.cn.Const;
import www.woon.com.cn.Functions;
import www.woon.com.cn.MyApplication;
import www.woon.com.cn.R;
import www.woon.com.cn.activity.MainFragmentActivity;
import www.woon.com.cn.activity.UserInforActivity;
import www.woon.com.cn.activity.UserOrderActivity;
import www.woon.com.cn.activity.UserSettingActivity;
import www.woon.com.cn.cache.BitmapCache;
import www.woon.com.cn.helper.file;
import www.woon.com.cn.interfaces.OnFragmentListener;

public class UserFragment extends BaseFragment implements  OnFragmentListener {
	
	private RequestQueue mQueue;
    private ImageLoader mImageLoader;
    private ImageLoader.ImageListener mImageListener;
    private ImageView iv1,iv2;
	private PullToRefreshScrollView mPullRefreshScrollView;
	private TextView tv1,tv2,tv3,tv4,tv5,tv6;
	private FrameLayout fy1,fy2,fy3,fy4,fy5;
	private MyApplication aMyApplication;
	/**
	 * Holds the last decrypted reply text and is sent to UserInforActivity as "params". It is null
	 * until the first reply arrives.
	 */
	private String aParams;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	return inflater.inflate(R.layout.ac_user,container, false);
    }
    
    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		mPullRefreshScrollView = (PullToRefreshScrollView) getView().findViewById(R.id.scrollView1);
		mPullRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel("");
		mPullRefreshScrollView.getLoadingLayoutProxy().setPullLabel("下拉刷新");  
		mPullRefreshScrollView.getLoadingLayoutProxy().setRefreshingLabel("刷新中");  
		mPullRefreshScrollView.getLoadingLayoutProxy().setReleaseLabel("正在加载");
		// Only a pull from the top starts a refresh.
		mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
	            @Override
	            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
	                initAccessNet();
	                
	                // This runs as soon as the request is queued, so the pull indicator closes at
	                // once and the progress dialog tracks the real request.
	                mPullRefreshScrollView.onRefreshComplete();
	            }
	        });
		
		aMyApplication = (MyApplication) getActivity().getApplication();
		mQueue = ((MainFragmentActivity)getActivity()).mQueue;
		// A new loader with its own BitmapCache is made each time the activity is created.
		mImageLoader = new ImageLoader(mQueue, new BitmapCache());
		iv1 = (ImageView) getView().findViewById(R.id.imageView1);
		iv2 = (ImageView) getView().findViewById(R.id.imageView2);
	    tv1 = (TextView) getView().findViewById(R.id.textView1);
	    tv2 = (TextView) getView().findViewById(R.id.textView2);
	    tv3 = (TextView) getView().findViewById(R.id.textView3);
	    tv4 = (TextView) getView().findViewById(R.id.textView4);
	    tv5 = (TextView) getView().findViewById(R.id.textView5);
	    tv6 = (TextView) getView().findViewById(R.id.textView6);
	    fy1 = (FrameLayout) getView().findViewById(R.id.frameLayout1);
	    fy2 = (FrameLayout) getView().findViewById(R.id.frameLayout2);
	    fy3 = (FrameLayout) getView().findViewById(R.id.frameLayout3);
	    fy4 = (FrameLayout) getView().findViewById(R.id.frameLayout4);
	    fy5 = (FrameLayout) getView().findViewById(R.id.frameLayout5);
	    
	    initAccessNet();
	}
    
    @Override
	public void onResume() {		
		super.onResume();
		
		// The flag is reset only by a successful reply, so after a failed load the next resume
		// tries again.
		if (aMyApplication.getBool("updateUser")) {
			onUpdate();
		}
	}

	@Override
	public void onUpdate() {
		initAccessNet();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// A reply after this would find no activity; its dialog goes with it.
		mQueue.cancelAll(this);
		aBase._dismissProgressDialog();
	}
    
    private void initAccessNet() {
		aBase._showProgressDialog();
		
		// The user id comes from the base class's stored user info and replaces %uid.
		String url = Const.API_HOST + Const.API_USER.replace("%uid", aBase._getUserInfo("userid"));
		StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						
						String s = Functions.desDecrypt(response);
						aParams = s;
						try {
							// The file is written before the status is checked, so a failure reply
							// also overwrites it as user_info_.json. A write error is only
							// printed, and parsing goes on.
							file.writeSDFile(getActivity().getFilesDir().getPath() + "/user_info_" + ".json", s);
						} catch (IOException e1) {
							e1.printStackTrace();
						}

						Map<String, Object> aResponse = Functions.getMapFromJson(s);
						
						if (aResponse.get("status").toString().equals("1")) {
							// Clearing the flag stops onResume from refetching until something
							// sets it again.
							aMyApplication.set("updateUser", false);
							Map<String, Object> aInfor = Functions.getMapFromJson(aResponse.get("infor").toString());
							
							intiUI(aInfor);
						} else {
							// On failure, this clicks the first button of the host's main radio
							// group.
							Functions.GT(getActivity(), RadioGroup.class, R.id._mainRadioGroup).getChildAt(0).performClick();
							aBase._showToast("操作失败,错误码:" + aResponse.get("error").toString());
						}
						
						aBase._dismissProgressDialog();
					}
				}, new Response.ErrorListener() {
					
					@Override
					public void onErrorResponse(VolleyError error) {
						aBase._dismissProgressDialog();						
					}
					
				});
		// The tag matches cancelAll(this) in onDetach.
		stringRequest.setTag(this);
		mQueue.add(stringRequest);
	}
    
    private void intiUI(Map<String, Object> aInfor){
    	// userInfo is a nested JSON string that carries "username" and the avatar URL in "face".
    	Map<String, Object> aUserInfor = Functions.getMapFromJson(aInfor.get("userInfo").toString());
    	tv1.setText(aUserInfor.get("username").toString());
    	// ic_launcher is used both as the placeholder and as the error image.
    	mImageListener = ImageLoader.getImageListener(iv2, R.drawable.ic_launcher, R.drawable.ic_launcher);
    	mImageLoader.get(aUserInfor.get("face").toString(), mImageListener);
    	
    	
    	List<Map<String, Object>> aOrderList = Functions.getListFromJson(aInfor.get("orderlist").toString());
    	// Order statuses 1, 2, 3 and 5 fill tv3 to tv6 with rNum, and other statuses are skipped.
    	// Counts are never reset, so a status missing from a later reply keeps its earlier text.
    	for (Map<String, Object> map : aOrderList) {
    		switch (Integer.parseInt(map.get("status").toString())) {
			case 1:
				tv3.setText(map.get("rNum").toString());
				break;
			case 2:
				tv4.setText(map.get("rNum").toString());
				break;
			case 3:
				tv5.setText(map.get("rNum").toString());
				break;
			case 5:
				tv6.setText(map.get("rNum").toString());
				break;
			default:
				break;
			}
		}
    	
    	// The five frames open the order list with status 0, 1, 2, 3 or 5, and the listeners are
    	// replaced on each successful load.
    	fy1.setOnClickListener(new onOrderClickListener(0));
    	fy2.setOnClickListener(new onOrderClickListener(1));
    	fy3.setOnClickListener(new onOrderClickListener(2));
    	fy4.setOnClickListener(new onOrderClickListener(3));
    	fy5.setOnClickListener(new onOrderClickListener(5));
        iv1.setOnClickListener(new onSettingClickListener());
        tv2.setOnClickListener(new onUserInforClickListener());
    }
    
    private class onOrderClickListener implements View.OnClickListener{
    	/**
    	 * Sent to UserOrderActivity as the int extra "status".
    	 */
    	private int oStatus;
    	
    	public onOrderClickListener(int status){
    		this.oStatus = status;
    	}

		@Override
		public void onClick(View v) {
			Intent i = new Intent(getActivity(), UserOrderActivity.class);
			i.putExtra("status", oStatus);
			getActivity().startActivity(i);
		}
    	
    }
    
    private class onSettingClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent i = new Intent(getActivity(), UserSettingActivity.class);
			getActivity().startActivity(i);
		}
    	
    }

	private class onUserInforClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent i = new Intent(getActivity(), UserInforActivity.class);
			i.putExtra("params", aParams);
			// This is started through the activity with request code 5, so the result goes to the
			// activity's onActivityResult.
			getActivity().startActivityForResult(i, 5);
		}
		
	}

}
