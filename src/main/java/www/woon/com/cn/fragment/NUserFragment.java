/*
 * Builds the user-centre tab: profile name and avatar, order, message and favourite counters, and
 * buttons that open order, transport, favourite and job screens. Each time the fragment resumes
 * with a stored user id, loadInfo fetches the user record through the host activity's request
 * queue. It fills the profile and counters from that record and keeps the raw JSON in aParams for
 * the profile-edit screen. A non-success status clears stored login data for three specific codes
 * and, for any failure, switches the main tab bar back to its first tab. Pulling the scroll view
 * down calls the same loadInfo.
 */
package www.woon.com.cn.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import www.woon.com.cn.Const;
import www.woon.com.cn.Functions;
import www.woon.com.cn.R;
import www.woon.com.cn.activity.MainFragmentActivity;
import www.woon.com.cn.activity.NFavActivity;
import www.woon.com.cn.activity.NTransportInfoActivity;
import www.woon.com.cn.activity.NUserOrderActivity;
import www.woon.com.cn.activity.UserAddressActivity;
import www.woon.com.cn.activity.UserInforActivity;
import www.woon.com.cn.activity.UserOrderActivity;
import www.woon.com.cn.activity.UserSettingActivity;
import www.woon.com.cn.activity.job.JobApplicationRecordActivity;
import www.woon.com.cn.activity.job.JobfavRecordActivity;
import www.woon.com.cn.interfaces.OnFragmentListener;
import www.woon.com.cn.util.DensityUtil;
import www.woon.com.cn.util.ImageCacheManager;
import www.woon.com.cn.util.Req;
import www.woon.com.cn.util.Rsuccess;

public class NUserFragment extends BaseFragment implements OnFragmentListener{
	private RequestQueue mQueue;
    private PullToRefreshScrollView mPullRefreshScrollView;
	/**
	 * Holds the last user response as a JSON string; it is null until the first successful or
	 * failed response arrives, and is handed to UserInforActivity as "params".
	 */
	private String aParams;
	public NUserFragment() {
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.n_com_user_center, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.initHeader(this.getView(), "我的网能");
		Functions.GT(this.getView(), View.class, R.id._back).setVisibility(View.GONE);
		
		// The cast assumes the header title sits in a FrameLayout; the 13dp left margin is
		// converted to pixels for the screen density.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) Functions.GT(this.getView(), TextView.class, R.id.header_title).getLayoutParams();
		lp.setMargins(DensityUtil.dip2px(getActivity(), 13), 0, 0, 0);
		
		
		
		mQueue = ((MainFragmentActivity) getActivity()).mQueue;
		ImageView me = Functions.GT(this.getView(), ImageView.class, R.id.header_menu);
		me.setImageResource(R.drawable.new_ic_user_center_set);
		me.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(),UserSettingActivity.class);
				// Started through the activity with request code 5, so the result goes to the
				// activity's onActivityResult, not to this fragment.
				getActivity().startActivityForResult(i, 5);
			}
		});
		Functions.GT(getView(), View.class, R.id.fun_order).setOnClickListener(getFunsHandler());
		Functions.GT(getView(), View.class, R.id.fun_fr).setOnClickListener(getFunsHandler());
		Functions.GT(getView(), View.class, R.id.fun_info).setOnClickListener(getFunsHandler());
		Functions.GT(getView(), View.class, R.id.fun_fav).setOnClickListener(getFunsHandler());
		
		Functions.GT(getView(), View.class, R.id.job_request).setOnClickListener(getFunsHandler());
		Functions.GT(getView(), View.class, R.id.job_fav).setOnClickListener(getFunsHandler());
		Functions.GT(getView(), View.class, R.id.user_msg).setOnClickListener(getFunsHandler());
		
		initPullRefreshScroll();
	}
    @Override
    public void onResume() {
    	super.onResume();
		// Info is only requested when a non-empty user id is stored; otherwise the counters and
		// profile keep whatever they last showed.
		if (aBase._getUserInfo("userid") != null&&!"".equals(aBase._getUserInfo("userid"))) {
			loadInfo();
		}
    }
	/**
	 * Each badge is hidden when its count text is exactly "0" and shown for any other value.
	 */
	private void renderFuns(Map<String, Object> info){
		TextView orderNum = Functions.GT(getView(), TextView.class, R.id.center_order_num);
		orderNum.setText(info.get("ordernum").toString());
		TextView msgNum = Functions.GT(getView(), TextView.class, R.id.center_info_num);
		msgNum.setText(info.get("msgnum").toString());
		TextView collectNum = Functions.GT(getView(), TextView.class, R.id.center_fav_num);
		collectNum.setText(info.get("collectnum").toString());
		if("0".equals(orderNum.getText())){
			orderNum.setVisibility(View.GONE);
		}else{
			orderNum.setVisibility(View.VISIBLE);
		}
		if("0".equals(msgNum.getText())){
			msgNum.setVisibility(View.GONE);
		}else{
			msgNum.setVisibility(View.VISIBLE);
		}
		if("0".equals(collectNum.getText())){
			collectNum.setVisibility(View.GONE);
		}else{
			collectNum.setVisibility(View.VISIBLE);
		}
	}
	private void updateUserInfo(Map<String, Object> info) {
		Functions.GT(getView(), TextView.class, R.id.user_center_name).setText(info.get("username").toString());
		// The same default drawable serves as both loading and error image for the avatar.
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(Functions.GT(getView(), ImageView.class, R.id.user_center_top), R.drawable.ic_launcherdefault, R.drawable.ic_launcherdefault);
		ImageCacheManager.LoadImg(info.get("face").toString(), listener);
		Functions.GT(getView(), LinearLayout.class, R.id.user_center_edit).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent i = new Intent(getActivity(),UserInforActivity.class);
								i.putExtra("params", aParams);
								getActivity().startActivityForResult(i, 5);
							}
						});

		LinearLayout funs = Functions.GT(getView(),
				LinearLayout.class, R.id.user_center_fun);
		// Every child of the function row gets a listener, but only the child with id
		// user_center_addr does anything; clicks on other children are ignored. Listeners are
		// replaced on each reload.
		for (int i = 0; i < funs.getChildCount(); i++) {
			View view = funs.getChildAt(i);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.user_center_addr:
						Intent i_addr = new Intent(getActivity(),UserAddressActivity.class);
						startActivity(i_addr);
						break;
					}
				}
			});
		}
	}
    
    private void initPullRefreshScroll(){    	
        mPullRefreshScrollView = (PullToRefreshScrollView)getView().findViewById(R.id.user_scroll);
        mPullRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel("");
        mPullRefreshScrollView.getLoadingLayoutProxy().setPullLabel("下拉刷新");
        mPullRefreshScrollView.getLoadingLayoutProxy().setRefreshingLabel("刷新中");
        mPullRefreshScrollView.getLoadingLayoutProxy().setReleaseLabel("正在加载");
        // Only pull-from-top is enabled, so there is no load-more at the bottom.
        mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                loadInfo();
                // onRefreshComplete runs right after the request is queued, so the pull indicator
                // closes before the response arrives; the progress dialog from loadInfo covers the
                // wait.
                mPullRefreshScrollView.onRefreshComplete();
            }
        });   
    }
	@Override
	public void onUpdate() {

	}
	
	private void loadInfo() {
		aBase._showProgressDialog();
		// The "%uid" placeholder in the API path is replaced by the stored user id.
		String url = Const.API_HOST+ Const.API_USER.replace("%uid", aBase._getUserInfo("userid"));
		Request<?> req =new Req(url)
		.setResType(1)
		.success(new Rsuccess() {
			@Override
			public void resp(JSONObject json) {
				aBase._dismissProgressDialog();
				// The raw JSON is stored before the status check, so aParams is updated even on a
				// failed response.
				aParams = json.toString();
				Map<String, Object> aResponse = Functions.jsonToMap(json);
				if (aResponse.get("status").toString().equals("1")) {
					// On success "infor" must hold a "userInfo" map with "username" and "face",
					// plus the three count fields copied into nums.
					Map<String, Object> aInfor = (Map<String, Object>) aResponse.get("infor");
					updateUserInfo((Map<String, Object>) aInfor.get("userInfo"));
					Map<String, Object> nums = new HashMap<String, Object>();
					nums.put("ordernum", aInfor.get("ordernum"));
					nums.put("msgnum", aInfor.get("msgnum"));
					nums.put("collectnum", aInfor.get("collectnum"));
					renderFuns(nums);
				} else {
					// Only these three status codes clear the stored user info.
					if ("0000101".equals(aResponse.get("status").toString()) || "0000102".equals(aResponse.get("status").toString()) || "0000103".equals(aResponse.get("status").toString())) {
						aBase._cleanUserInfo();
					}
					// Clicking the first child of the main activity's radio group moves the user
					// to the first tab after any non-success status.
					Functions.GT(getActivity(),RadioGroup.class,R.id._mainRadioGroup).getChildAt(0).performClick();
				}
			}
		})
		.done();
		mQueue.add(req);
	}
	
	
	private View.OnClickListener getFunsHandler(){
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.fun_order:
					Intent i = new Intent(getActivity(),NUserOrderActivity.class);
					getActivity().startActivity(i);
					break;
				case R.id.fun_fr:
					// A true result from checkUserLogin sends the user to login; the transport
					// screen opens only when it returns false.
					if(aBase.checkUserLogin()){
						aBase.backToLogin(getActivity(), null);
					}else{
						getActivity().startActivity(new Intent(getActivity(),NTransportInfoActivity.class));
					}
					break;
				case R.id.user_msg:
	                aBase._showToast("正在建设中……");
					break;
				case R.id.fun_fav:
					startActivity(new Intent(getActivity(),NFavActivity.class));
					break;
				case R.id.job_request:
					getActivity().startActivity(new Intent(getActivity(),JobApplicationRecordActivity.class));
					break;
				case R.id.job_fav:
					getActivity().startActivity(new Intent(getActivity(),JobfavRecordActivity.class));
					break;
				}
			}
		};
	}
	
	/**
	 * Opens the order list with the given status passed as the "status" int extra.
	 */
	private class onOrderClickListener implements View.OnClickListener {
		private int oStatus;

		public onOrderClickListener(int status) {
			oStatus = status;
		}

		@Override
		public void onClick(View view) {
			Intent i = new Intent(getActivity(), UserOrderActivity.class);
			i.putExtra("status", oStatus);
			getActivity().startActivity(i);
		}
	}

	/**
	 * Opens the profile screen with request code 5 but without the "params" extra that the header
	 * edit button adds.
	 */
	private class onUserInforClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			Intent i = new Intent(getActivity(), UserInforActivity.class);
			getActivity().startActivityForResult(i, 5);
		}

	}
}
