/*
 * Hosts the main screen: a bottom RadioGroup whose tabs swap five cached fragments, tagged home,
 * fav, cart, user and sear, inside fragment_layout. onCreate takes the starting tab from intent
 * extras or saved state, then checkVersion asks the server for the current version. Only after
 * that request answers or fails does setFragmentIndicator attach the tab listeners and show the
 * starting tab. setFragment hides all cached fragments, creates the chosen one on first use, and
 * writes its tag into the last entry of the application's getMainAc list, which onCreate pushes
 * and onDestroy pops. When no user is logged in, the user tab opens login instead, and
 * onActivityResult maps the login result to a tab.
 */
package www.woon.com.cn.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import www.woon.com.cn.Const;
import www.woon.com.cn.Functions;
import www.woon.com.cn.MyApplication;
import www.woon.com.cn.R;
import www.woon.com.cn.fragment.NFavFragment;
import www.woon.com.cn.fragment.NUserFragment;
import www.woon.com.cn.fragment.NewCartFragment;
import www.woon.com.cn.fragment.NewCategoryFragment;
import www.woon.com.cn.fragment.NewHomeFragment;
import www.woon.com.cn.util.Req;
import www.woon.com.cn.util.ScreenManager;
import www.woon.com.cn.window.VersionPopupWindow;

/**
 * 应用主体.
 */
public class MainFragmentActivity extends FragmentActivity {

    /** For volley */
    public RequestQueue mQueue;
    /** 全局变量. */
    private MyApplication aMyApplication;
    /** 内部变量. */
    private BaseFunctions aBase;
    /** FragmentManager. */
    private FragmentManager fragmentManager;
    /** 底部标签对应的Fragments. */
    private Fragment[] mFragments = new Fragment[5];
    /** Fragment切换工具类变量. */
    private FragmentTransaction fragmentTransaction;
    /** 当前Fragment的序号. */
    private int tabIndex;
    /** 带选项状态的radio. */
    private RadioGroup rg;
    /** 当前是否可以退出. */
    private boolean canExit = true;


    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        // 不恢复已保存的Fragment
        if (savedInstanceState != null) {
            // Clearing the support library's saved-fragments key stops super.onCreate from
            // restoring old fragments; mFragments starts empty, so restored fragments would sit in
            // fragment_layout alongside new instances.
            savedInstanceState.putParcelable("android:support:fragments", null);
        }
        super.onCreate(savedInstanceState);
        // 初始化activity栈
        ScreenManager.getScreenManager().pushActivity(this);
        // 加载布局视图
        setContentView(R.layout.activity_main);

        try {
        	// 获取签名
            PackageInfo packageInfo = getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            packageInfo.signatures[0].toByteArray();
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("FIL_MESSAGE","getStatusCode package signature error!");
        }
        
        aMyApplication = (MyApplication) getApplication();
        // Pushes one entry for this screen; setFragment overwrites it with the current tab's tag,
        // and onKeyDown treats a list of size 1 as this screen being the only one.
        aMyApplication.getMainAc().add("home");
        
        rg = (RadioGroup) this.findViewById(R.id._mainRadioGroup);

        aBase = new BaseFunctions(this);

        mQueue = Volley.newRequestQueue(this);

        fragmentManager = getSupportFragmentManager();
        
        // 获取传递过来的字段
        tabIndex = savedInstanceState != null ? savedInstanceState.getInt("tabIndex",0):0;
        Bundle extras  = this.getIntent().getExtras();
        // When the intent has any extras, its tabIndex (default 0) replaces the saved value, even
        // if the key is absent; for example, a saved 2 with an extra of 1 starts on tab 1.
        tabIndex = extras != null ? extras.getInt("tabIndex",0) : tabIndex;
        // 检查版本
        checkVersion();
        // 设置交换icon的大小
        for (int i = 0; i < rg.getChildCount(); i++) {
            RadioButton b = (RadioButton) rg.getChildAt(i);
            Drawable[] drawables = b.getCompoundDrawables();
            // Shrinks each tab's top icon to 3/5 of its size. Every child of rg must be a
            // RadioButton with a top drawable.
            drawables[1].setBounds(0, 0, drawables[1].getIntrinsicWidth() * 3 / 5,
                    drawables[1].getIntrinsicHeight() * 3 / 5);
            // setCompoundDrawables draws each drawable at its current bounds, so the shrunken
            // bounds set above take effect here; for example, a 60×60 icon is drawn at 36×36.
            b.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
        }
    }

    /**
     * 检查版本.
     */
    private void checkVersion(){
    	String url = Const.API_HOST + Const.API_VERSION;
    	// Tab listeners and the first fragment are set up once this request answers or fails; until
    	// then no tab switches.
    	Request<?> request = new Req(url)
    		.success(new  Req.success(){
    			@SuppressWarnings("unchecked")
				@Override
    			public void resp(Map<String, Object> resp){
    				// 获取当前版本信息
    				if(resp.get("status").toString().equals("1")){
    					Map<String,Object> aMap = (Map<String, Object>) resp.get("infor");
    					
    					// Any difference between the installed versionName and the server's
    					// versionNum opens the update popup, which receives the server's status
    					// and apkUrl; a response status other than "1" skips the check entirely.
    					if(!getVersionName().equals(aMap.get("versionNum"))){
    						VersionPopupWindow po = new VersionPopupWindow(MainFragmentActivity.this,aMap.get("status").toString(),aMap.get("apkUrl").toString());
    						po.showUpdataDialog();
    					}
    				}
    				// 设置首页显示
    				setFragmentIndicator();
    			}
    		})
    		.error(new Req.error() {
    			@Override
    			public void err(Map<String, Object> msg) {
    				// The failure path still installs the tab listeners and shows the starting
    				// tab, so the tabs work without a version answer.
    				setFragmentIndicator();
    			}
    		})
    		.done();
    	// 访问
    	mQueue.add(request);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Pops the last entry of the shared list, pairing with the add in onCreate.
        aMyApplication.getMainAc().remove(aMyApplication.getMainAc().size() == 0 ? 0
                : aMyApplication.getMainAc().size() - 1);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 保存当前Fragment的状态
        outState.putInt("tabIndex", tabIndex);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate, so on recreation this saved value replaces any value read from the
        // intent extras before the version callback can call setFragment(tabIndex).
        tabIndex = savedInstanceState.getInt("tabIndex");
    }

    /**
     * 将手机回退按键修改效果为双击返回桌面.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        // Back is handled here only while getMainAc holds a single entry: from any other tab it
        // switches to home, and on home it goes to exit; otherwise the default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && aMyApplication.getMainAc().size() == 1) {
            if (tabIndex != 0) {
                changFragment(0);
            } else {
                exit();
            }
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * 退出程序（按下后台返回按钮，并非真正退出）.
     */
    public void exit() {
        // The first press shows a toast and closes canExit for 2000 ms via a Timer; a second press
        // inside that window sends the user to the home screen instead of finishing the activity.
        if (canExit) {
            String message = "再按一次返回桌面";
            Toast t = Toast.makeText(getApplicationContext(),message, Toast.LENGTH_SHORT);
            t.show();
            canExit = false;
            Timer tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's own thread, not the UI thread.
                    canExit = true;
                }
            }, 2000);
        } else {
            canExit = true;
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addCategory(Intent.CATEGORY_HOME);
            startActivity(i);
        }
    }

    @Override
    protected void onActivityResult(int requestCode,int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Clears the tab check first, so that only the branch below decides which tab shows as
        // selected.
        rg.clearCheck();
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Request code 5 returns to home and drops the cached fav, cart and user
                // fragments, so the next visit to those tabs builds new instances.
                case 5:
                    rg.check(R.id.radioButton1);
                    setFragment(0);
                    mFragments[1] = null;// 销毁Fragment
                    mFragments[2] = null;// 销毁Fragment
                    mFragments[3] = null;// 销毁Fragment
                    break;
                // Codes 1 to 3 are tab indexes passed as request codes through
                // openUserLoginActivity; on success the matching tab is checked and shown.
                case 1:
                    rg.check(R.id.radioButton2);
                    setFragment(1);
                    break;
                case 2:
                    rg.check(R.id.radioButton3);
                    setFragment(2);
                    break;
                case 3:
                    rg.check(R.id.radioButton4);
                    setFragment(3);
                    break;
                default:
                    break;
            }
        } else if (resultCode == RESULT_CANCELED) {
            // On cancel, code 5 only re-checks the fourth button without changing the fragment;
            // any other code, including a cancelled login from the user tab, falls back to home.
            if (requestCode == 5) {
                rg.check(R.id.radioButton4);
            } else {
                rg.check(R.id.radioButton1);
                setFragment(0);
            }
        }
    }

    /**
     * 设置绑定监听.
     */
    private void setFragmentIndicator() {
        // Each listener switches on the view id, so the tab index follows the radioButton1 to
        // radioButton5 ids, not the child's position in the group.
        for (int i = 0; i < rg.getChildCount(); i++) {
            rg.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.radioButton1:
                            setFragment(0);
                            break;
                        case R.id.radioButton2:
                            setFragment(1);
                            break;
                        case R.id.radioButton3:
                            setFragment(2);
                            break;
                        case R.id.radioButton4:
                            setFragment(3);
                            break;
                        case R.id.radioButton5:
                            setFragment(4);
                            break;
                        default:
                            break;
                    }
                }
            });
        }
        // 重新设置默认选中的fragment
        setFragment(tabIndex);
    }
    /**
     * 更改fragement.
     * @param index
     */
    public void changFragment(int index){
    	// index is a child position in rg; performClick runs that child's listener, which exists
    	// only after setFragmentIndicator has run.
    	rg.getChildAt(index).performClick();
    }
    /**
     * 设置Fragment.
     * @param index Fragment下标.
     */
    private void setFragment(int index) {
       
    	List<String> acs = aMyApplication.getMainAc();
    	tabIndex = index;
        // A fresh transaction is started on each call; nothing from it is applied until the commit
        // at the end of the else branch.
        fragmentTransaction = fragmentManager.beginTransaction();
        Functions.GT(this, LinearLayout.class, R.id.footer).setVisibility(View.VISIBLE);
        
        for (int i = 0; i < 5; i++) {
            if (mFragments[i] != null) {
                fragmentTransaction.hide(mFragments[i]);
            }
        }
        // An empty userid means no login. The user tab then opens the login screen with request
        // code 3 and leaves this transaction uncommitted, so the hides above never apply and the
        // visible fragment stays.
        if (aBase._getUserInfo("userid").equals("") && index == 3) {// 如果没登陆，将不能跳转到用户页面
            rg.clearCheck();
            openUserLoginActivity(index);
        } else {
            switch (index) {
                case 0:
                    if (mFragments[0] == null) {
                        mFragments[0] = new NewHomeFragment();
                        fragmentTransaction.add(R.id.fragment_layout,mFragments[0],"home");
                    }
                    // Overwrites the last entry of getMainAc rather than adding one, so the list
                    // length stays as onCreate left it; the list must not be empty here.
                    acs.set(acs.size() - 1, "home");
                    break;
                case 1:
                    if (mFragments[1] == null) {
                        mFragments[1] = new NFavFragment();
                        fragmentTransaction.add(R.id.fragment_layout, mFragments[1],"fav");
                    } else {
                        aMyApplication.getBool("updateFav");
                    }
                    acs.set(acs.size() - 1,"fav");
                    break;
                case 2:
                     if (mFragments[2] == null) {
                          mFragments[2] = new NewCartFragment();
                          fragmentTransaction.add(R.id.fragment_layout,mFragments[2],"cart");
                     } else {
                          ((NewCartFragment) mFragments[2]).onResume();
                     }
                     acs.set(acs.size() - 1,"cart");
                     break;
                case 3:
                    if (mFragments[3] == null) {
                        mFragments[3] = new NUserFragment();
                        fragmentTransaction.add(R.id.fragment_layout,mFragments[3],"user");
                    } else {
                        aMyApplication.getBool("updateUser");
                    }
                    acs.set(acs.size() - 1,"user");
                    break;
                case 4:
                    if (mFragments[4] == null) {
                        mFragments[4] = new NewCategoryFragment();
                        fragmentTransaction.add(R.id.fragment_layout,mFragments[4],"sear");
                    } else {
                        aMyApplication.getBool("updateUser");
                    }
                    acs.set(acs.size() - 1,"sear");
                    break;
                default:
                    break;
            }

            // The hides and this show are committed together, so only the selected fragment is
            // visible afterwards.
            fragmentTransaction.show(mFragments[index]).commit();
        }
    }

    /**
     * 跳转登录界面.
     */
    public void openUserLoginActivity(int requestCode) {
        Intent intent = new Intent(this, UserLoginActivity.class);
        // The request code comes back to onActivityResult, which uses it to choose the tab.
        startActivityForResult(intent, requestCode);
    }
    
    /**
     * 获取版本
     * @return
     */
    private String getVersionName(){
    	// Returns the installed versionName, or an empty string if the package lookup fails.
    	PackageManager packageManager = this.getPackageManager();
        String versionName = "";
        try {
            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            versionName = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
		return versionName;
    }
}
