/*
 * Shows the user's favourites in two tabs, products and shops, as fragments that swap in one
 * container when the radio group changes. init creates both fragments once and shows the product
 * one first. It then waits for the first global layout to measure the radio group and sizes the
 * sliding bar to half that width. Each tab change replaces the container's fragment, updates
 * currentF and reruns the bar setup. The bar's slide direction is chosen from currentF's type. The
 * gesture listener methods do nothing and return false.
 */
package www.woon.com.cn.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import www.woon.com.cn.Functions;
import www.woon.com.cn.R;
import www.woon.com.cn.fragment.NFavProductFrament;
import www.woon.com.cn.fragment.NFavShopFragment;

public class NFavActivity extends FragmentActivity implements GestureDetector.OnGestureListener {


	
	
	/** 请求队列 */
	 public RequestQueue mQueue;

	
	/**
	 * 底部滑动图片
	 */
	private ImageView tab_slide;

	/**
	 * Tracks the fragment now shown; getTabSlideAnimation reads its type to pick the slide
	 * direction, and tab changes pause it first.
	 */
	private Fragment currentF;
	
	/**
	 * Index 0 holds the product fragment and index 1 the shop fragment, matching tab_rb_a and
	 * tab_rb_b.
	 */
	private Fragment[] fragments = new Fragment[2]; // 定义内容Fragment数组

	/**
	 * Stays 0 until the radio group's first layout has been measured, so any earlier bar setup
	 * gives a zero-width bar.
	 */
	Integer tabSlideWidth = 0;// 底部滑条长度

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 不恢复已保存的Fragment: init() adds the tabs' own fragments again
		if (savedInstanceState != null) {
			savedInstanceState.putParcelable("android:support:fragments", null);
		}
		// The saved fragment state must be cleared before super.onCreate, because that call is
		// where the support activity reads and restores it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.n_com_fav);
		mQueue = Volley.newRequestQueue(this);
		initHeader("我的收藏");
		init();
	}
	
	
	/**
	 * Hides the header menu and makes the back view finish this activity.
	 */
	public void initHeader(String title){
		Functions.GT(NFavActivity.this, TextView.class, R.id.header_title).setText(title);
		Functions.GT(NFavActivity.this, View.class, R.id.header_menu).setVisibility(View.GONE);
		Functions.GT(NFavActivity.this, View.class, R.id._back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void init() {
		// tab_slide must be assigned before InitFrament registers the layout listener, since that
		// listener calls InitBottomSlide, which uses it.
		tab_slide = Functions.GT(this,
				ImageView.class, R.id.tab_slide);
		FragmentManager fragmentManager = this.getSupportFragmentManager();
		// 初始化内容Fragment
		InitFrament(fragmentManager);
		// 切换内容事件处理
		initRadio(fragmentManager);
	}

	/**
	 * 切换标签页
	 * 
	 * @param fragmentManager
	 */
	private void initRadio(final FragmentManager fragmentManager) {
		Functions.GT(NFavActivity.this, RadioGroup.class, R.id.tabs_rg).setOnCheckedChangeListener(
				new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						FragmentTransaction nft = fragmentManager.beginTransaction();// 由主界面的Fragment管理器打开一个事务处理
						//暂停前一个fragment
						currentF.onPause();
						switch (checkedId) {
						case R.id.tab_rb_a: {
							// replace removes whatever the container holds and adds the chosen
							// fragment; the commit is scheduled, not run at once.
							nft.replace(R.id.tab_content, fragments[0]).commit();
							// currentF is updated before InitBottomSlide at the end, so the
							// animation direction follows the newly chosen tab.
							currentF = fragments[0];
							break;
						}
						case R.id.tab_rb_b: {
							nft.replace(R.id.tab_content, fragments[1]).commit();
							currentF = fragments[1];
							break;
						}
						default:
							break;
						}
						InitBottomSlide();
					}
                });
	}
	
	/**
	 * 初始化Fragment
	 * @param fragmentManager
	 */
	private void InitFrament(FragmentManager fragmentManager) {
		FragmentTransaction ft = fragmentManager.beginTransaction();// 由主界面的Fragment管理器打开一个事务处理
		fragments[0] = new NFavProductFrament();
		fragments[1] = new NFavShopFragment();
		// Only the product fragment is added at start; the shop fragment is first attached when
		// its tab is chosen.
		ft.add(R.id.tab_content, fragments[0], "fav");
		currentF = fragments[0];
		ft.commit();
		
		ViewTreeObserver vto = findViewById(R.id.tabs_rg).getViewTreeObserver();
		ViewTreeObserver.OnGlobalLayoutListener vlistener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				// The listener removes itself on its first call, so the width is measured only
				// once.
				Functions.GT(NFavActivity.this, View.class, R.id.tabs_rg).getViewTreeObserver()
						.removeGlobalOnLayoutListener(this);
				// Half the group width because there are two tabs.
				tabSlideWidth = Functions.GT(NFavActivity.this, RadioGroup.class, R.id.tabs_rg)
						.getMeasuredWidth() / 2;
				InitBottomSlide();
			}
		};
		vto.addOnGlobalLayoutListener(vlistener);
	}
	/**
	 * 设置下滑条的动画
	 * 
	 * @return
	 */
	private Animation getTabSlideAnimation() {
		// point[0] is the animation's start x offset and point[1] its end x offset.
		int[] point = new int[2];
		// Products slide from tabSlideWidth to 0 (left half), shops from 0 to tabSlideWidth.
		if (currentF instanceof NFavProductFrament) {
			// 产品
			point[0] = tabSlideWidth;
			point[1] = 0;
		} else {
			// 店铺
			point[0] = 0;
			// Example: a group measured at 720 px gives tabSlideWidth 360, so choosing shops
			// slides the bar from 0 to 360 and choosing products slides it back from 360 to 0.
			point[1] = tabSlideWidth;
		}

		Animation animation = new TranslateAnimation(point[0], point[1], 0, 0);
		animation.setFillAfter(true);// True:图片停在动画结束位置
		// The slide lasts 300 ms.
		animation.setDuration(300);
		return animation;
	}

	/**
	 * 初始化底部滑条
	 */
	private void InitBottomSlide(){
		  ViewGroup.LayoutParams params = tab_slide.getLayoutParams();
          // The width is set again on every call, so it picks up the measured half-width once the
          // layout listener has run.
          params.width = tabSlideWidth;
          tab_slide.setLayoutParams(params);  
          tab_slide.startAnimation(getTabSlideAnimation());
	}
	
	@Override
	public void onLongPress(MotionEvent e) {
		
	}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}
	@Override
	public void onShowPress(MotionEvent e) {
		
	}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}
}
