/*
 * Shows the user's favorites as two tabs, products and shops, hosted as child fragments in one
 * container and switched with a radio group. onActivityCreated sets up the header, adds both
 * children, shows the product tab and then wires the radio group. showTab hides the fragment held
 * in currentF, shows the chosen one and restarts the sliding indicator under the tabs. The
 * indicator's width and travel come from tabSlideWidth, which stays 0 until the first layout pass
 * measures the radio group, so the indicator only gets a real size after that pass.
 */
package www.woon.com.cn.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioGroup;

import www.woon.com.cn.Functions;
import www.woon.com.cn.R;

public class NFavFragment extends BaseFragment implements GestureDetector.OnGestureListener 
{	
	int one= 0;
	/**
	 * Width of one tab in pixels, read by InitBottomSlide for the indicator width and by
	 * getTabSlideAnimation for its travel.
	 */
	Integer tabSlideWidth = 0;
	private ImageView tab_slide;
	/**
	 * Child fragment now on screen; showTab hides it before showing the next one, and the
	 * indicator direction is chosen from its tag.
	 */
	private Fragment currentF;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.n_com_fav, container,false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		this.initHeader(getView(),"我的收藏");
		tab_slide = Functions.GT(getView(), ImageView.class, R.id.tab_slide);
		Functions.GT(getView(), View.class, R.id._back).setVisibility(View.GONE);
		Functions.GT(getView(), View.class, R.id.header_menu).setVisibility(View.GONE);
		//得到子类管理器
		final FragmentManager fragmentManager = this.getChildFragmentManager();
		this.InitFrament(fragmentManager);	
		initRadio(fragmentManager);	
	}
	
	// 导航选项change事件
	private void initRadio(final FragmentManager fragmentManager)
	{
		Functions.GT(getView(), RadioGroup.class, R.id.tabs_rg).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				FragmentTransaction nft = fragmentManager.beginTransaction();
				// onPause and onResume are invoked directly so each tab can react to being
				// switched away from or to; hiding and showing alone leave the fragments'
				// lifecycle state unchanged.
				currentF.onPause();// 暂停当前tab					
				Fragment nF = null;
				// These tags must match the ones given when the children were added in
				// InitFrament.
				switch (checkedId)
				{
					case R.id.tab_rb_a:
						nF = fragmentManager.findFragmentByTag("NFavProductFrament");
						break;
					case R.id.tab_rb_b:
						nF = fragmentManager.findFragmentByTag("NFavShopFrament");
						break;
				}
				if(nF!=null)
				{
					nF.onResume();// 启动目标tab的onResume()
				}
				// This transaction holds no operations; the visible switch happens in showTab's
				// own transaction.
				nft.commit();
				showTab(0,fragmentManager,nF);
			}
		});
	}
	
	// 导航选项默认页面
	private void InitFrament(final FragmentManager fragmentManager)
	{
		FragmentTransaction ft = fragmentManager.beginTransaction();	
		// Popping this back-stack entry would reverse both adds below.
		ft.addToBackStack(null);
		Fragment nw = new NFavProductFrament();
		Fragment n = new NFavShopFragment();
		
		ft.add(R.id.tab_content, nw,"NFavProductFrament");
		ft.add(R.id.tab_content, n,"NFavShopFrament");
		ft.commit();
		// Starting with the shop fragment as current makes showTab hide it and show the product
		// tab, so products appear first.
		currentF = n;
		// tabSlideWidth is still 0 here, so this first indicator has zero width; the layout
		// listener below redraws it once the width is known.
		showTab(0,fragmentManager,nw);
		//得到tab的宽度
		ViewTreeObserver vto2= getView().findViewById(R.id.tabs_rg).getViewTreeObserver(); 
		vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() 
		{ 
			@Override
			public void onGlobalLayout() 
			{
				// Removed on its first call so the width is measured once rather than on every
				// layout pass.
				getView().findViewById(R.id.tabs_rg).getViewTreeObserver().removeGlobalOnLayoutListener(this); 
		        // Half of the group width for two tabs.
		        tabSlideWidth = Functions.GT(getView(), RadioGroup.class, R.id.tabs_rg).getMeasuredWidth()/2;   
		        // For a 720 px radio group, tabSlideWidth becomes 360 and the indicator is redrawn
		        // at that width.
		        InitBottomSlide();
		    } 
		}); 
	}
	
	/** 
	 * 获取底部导航动画
	 */
	private Animation getTabSlideAnimation()
	{
		// point holds the start and end x offsets in pixels; with tabSlideWidth 360, selecting
		// products slides from 360 to 0 and selecting shops from 0 to 360.
		int[] point = new int[2];
		// The indicator moves toward the current tab.
		if("NFavProductFrament".equals(currentF.getTag()))
		{
			point[0] = tabSlideWidth;
			point[1] = 0;
		}
		else
		{
			point[0] = 0;
			point[1] = tabSlideWidth;
		}
		
		Animation animation = new TranslateAnimation(point[0],point[1],0,0);
		// Fill-after keeps the indicator at its end offset once the 300 ms slide ends, since the
		// view's own layout position never moves.
		animation.setFillAfter(true);
		animation.setDuration(300);
		
		return animation;
	}
	
	private void showTab(int idx,FragmentManager fragmentManager,Fragment showF)
	{
		FragmentTransaction ftn = fragmentManager.beginTransaction();
		if(currentF!=null)
		{
			ftn.hide(currentF);
		}
		
		ftn.show(showF);
		// currentF must be updated before InitBottomSlide, because the animation direction is read
		// from it.
		currentF = showF;
		ftn.commit();
		
		InitBottomSlide();
	}
		
	/**
	 * 初始化底部滚动条
	 */
	private void InitBottomSlide() 
	{
		ViewGroup.LayoutParams params = tab_slide.getLayoutParams();
		// Reapplied on every call because the width is 0 until the radio group has been measured.
		params.width = tabSlideWidth;
		tab_slide.setLayoutParams(params);
		tab_slide.startAnimation(getTabSlideAnimation());
	}

	/**
	 * Each gesture callback consumes nothing: the boolean ones return false and the rest do
	 * nothing.
	 */
	@Override
	public boolean onDown(MotionEvent e)
	{
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e)
	{
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e)
	{
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e)
	{
		return false;
	}
}
