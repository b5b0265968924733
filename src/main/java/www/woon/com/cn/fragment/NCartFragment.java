/*
 * Holds the cart screen's two tabs, each an NCartEntityFragment in the child fragment manager,
 * with type "0" tagged "NCartEntityFragment" and type "1" tagged "NCartServiceFragment". A
 * RadioGroup switches between them through showTab, and tab_slide is a bar under the tabs that
 * slides to the selected side. onActivityCreated builds the header and wires a back button, then
 * adds both tabs, shows type "0" and wires the radio switch. The bar's width is set once the tab
 * group has been laid out.
 */
package www.woon.com.cn.fragment;

import android.app.Instrumentation;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioGroup;

import www.woon.com.cn.Functions;
import www.woon.com.cn.R;

public class NCartFragment extends BaseFragment {
	private Fragment currentF;
	private ImageView tab_slide;
	int one = 0; 
	/**
	 * Half the RadioGroup's measured width, one tab's width; it stays 0 until the first layout
	 * pass.
	 */
	Integer tabSlideWidth=0;
	
	 @Override  
	   public View onCreateView(LayoutInflater inflater, ViewGroup container,  
	      Bundle savedInstanceState) {  
	      return inflater.inflate(R.layout.n_com_cart, container, false);  
	   }
	 
	 @Override
	 public void onActivityCreated(Bundle savedInstanceState) {
		 super.onActivityCreated(savedInstanceState);
		 initHeader(this.getView(), "购物车");
		 Functions.GT(this.getView(), View.class, R.id._back).setVisibility(View.GONE);
		 Functions.GT(this.getView(), View.class, R.id.header_menu).setVisibility(View.GONE);
		 ImageView iv=(ImageView)this.getActivity().findViewById(R.id._back);
		 iv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// getFragmentManager is the parent manager, not the child one used for the tabs;
				// the back key is sent only when its back stack count is not 1.
				if(getFragmentManager().getBackStackEntryCount()!=1){
					// Instrumentation's sync key methods cannot be called on the main thread, so
					// the back key press is sent from a new thread.
					new Thread() { 
						public void run() { 
						try { 
						    Instrumentation inst = new Instrumentation(); 
						    inst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK); 
						} catch (Exception e) { 
						    e.printStackTrace(); 
						} 
						} 
					}.start(); 
				}
			}
		 });
		 tab_slide=Functions.GT(this.getView(), ImageView.class, R.id.tab_slide);
		 this.InitFrament(this.getChildFragmentManager());
		 initRadio(this.getChildFragmentManager());
	 }
	 
	private void InitFrament(FragmentManager fragmentManager) {
		FragmentTransaction ft=fragmentManager.beginTransaction();
		// The "NCartServiceFragment" tag is given to an NCartEntityFragment of type "1"; the radio
		// handler looks tabs up by these tags.
		Fragment nw = new NCartEntityFragment("0");		
		Fragment n = new NCartEntityFragment("1");
				
		ft.addToBackStack(null);
		ft.add(R.id.tab_content, nw,"NCartEntityFragment");		
		ft.add(R.id.tab_content, n,"NCartServiceFragment");		
		ft.commit();
		// currentF is set to n so that showTab hides n and shows nw, leaving the type "0" tab
		// visible first.
		currentF=n;
		// This first showTab animates the bar while tabSlideWidth is still 0; the layout listener
		// below sets the real width and runs the animation again.
		showTab(fragmentManager, nw);
		ViewTreeObserver vto = getView().findViewById(R.id.tabs_rg).getViewTreeObserver();
		 // The width is measured after layout, because it reads 0 before then. The listener
		 // removes itself, so this runs once.
		 vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		 public void onGlobalLayout() {
		 getView().findViewById(R.id.tabs_rg).getViewTreeObserver().removeGlobalOnLayoutListener(this);
		 tabSlideWidth = Functions.GT(getView(), RadioGroup.class, R.id.tabs_rg).getMeasuredWidth()/2;
		 InitBottomSlide();
		 }
		});
	}

	private void initRadio(final FragmentManager fragmentManager){
		Functions.GT(getView(), RadioGroup.class, R.id.tabs_rg).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				FragmentTransaction nft=fragmentManager.beginTransaction();
				// onPause and onResume are called directly, and NCartEntityFragment's onResume
				// clears and reloads the cart, so each switch refetches the chosen tab.
				currentF.onPause();
				Fragment nF=null;
				switch (checkedId) {
				case R.id.tab_rb_a:
					nF = fragmentManager.findFragmentByTag("NCartEntityFragment");
					break;
				case R.id.tab_rb_b:
					nF = fragmentManager.findFragmentByTag("NCartServiceFragment");					
					break;
				}			
				if (nF != null) {
					nF.onResume();
				}				
				// nft carries no operations; the visible tab is actually changed by showTab's own
				// transaction.
				nft.commit();
				showTab(fragmentManager, nF);			
			}
		});	
	}
	
	
	
	/** 初始化导航下面的Bar **/
	private void InitBottomSlide() {
		ViewGroup.LayoutParams params = tab_slide.getLayoutParams();
		params.width = tabSlideWidth;
		tab_slide.setLayoutParams(params);
		tab_slide.startAnimation(getTabSlideAnimation());
	}
	
	private Animation getTabSlideAnimation() {

		int[] point = new int[2];
		// The bar slides from one tab width to 0 when the "NCartEntityFragment" tab is current,
		// and from 0 to one tab width otherwise; with a 1080-pixel group the first tab moves it
		// 540→0.
		if ("NCartEntityFragment".equals(currentF.getTag())) {
			point[0] = this.tabSlideWidth;
			point[1] = 0;
		} else {
			point[0] = 0;
			point[1] = this.tabSlideWidth;
		}
		Animation animation = new TranslateAnimation(point[0], point[1], 0, 0);
		// setFillAfter keeps the bar where the animation ends instead of snapping back.
		animation.setFillAfter(true);
		animation.setDuration(300);
		return animation;
	}

	
	/**
	 * currentF is updated before InitBottomSlide, because the animation direction is chosen from
	 * currentF's tag.
	 */
	private void showTab(FragmentManager fragmentManager,Fragment showF){
		FragmentTransaction ftn=fragmentManager.beginTransaction();
		if(currentF!=null){
			ftn.hide(currentF);
		}	
		ftn.show(showF);
		currentF=showF;
		ftn.commit();
		InitBottomSlide();
	}

}
