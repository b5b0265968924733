/*
 * Builds the home screen from one POST response: themed image sections stacked in a vertical
 * container, an auto-advancing banner pager with dot indicators, a vertically rolling notice
 * flipper and a bottom product grid. onCreate finds the views and calls loadData, whose success
 * callback clears the container and dispatches each content entry by its numeric theme to a
 * section builder. It then starts the banner, the notices and the grid, in that order. The banner
 * loop runs on a Handler, and the notices run on a Timer that hops to the UI thread; onDestroy
 * shuts down both and the Volley queue. Images are fetched through ImageCacheManager with a
 * loading placeholder.
 */
package www.woon.com.cn;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import www.woon.com.cn.adapter.HomeGridViewAdapter;
import www.woon.com.cn.adapter.NewViewPagerAdapter;
import www.woon.com.cn.util.ImageCacheManager;
import www.woon.com.cn.util.Req;

public class Newhome extends BaseActivity {
	/**
	 * 首页轮播滚动内容
	 */
	private ViewFlipper notice_vf;
	/**
	 * Notice entries taken from the response's message.children; setView reads each entry's
	 * "title", and initRollNotice does nothing while this list is empty.
	 */
	private List<Map<String, Object>> titleList = new ArrayList<Map<String, Object>>();

	/**
	 * Index in titleList of the notice last shown; it starts at 0, so the first tick shows entry 1
	 * when there are at least two.
	 */
	private int mCurrPos;
	private LayoutInflater mLayoutInflater;
	private int lastPosition = 0; // 上次的滚动状态
	/**
	 * One dot per banner page, rebuilt by initIndicator; onPageSelected indexes it by page
	 * position, so its length must match the banner count.
	 */
	private ImageView[] indicator_imgs;
	private RequestQueue mQueue;
	private LinearLayout lin_content;
	private GridView gv_homebotgoods ;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.n_com_newhome);
		mLayoutInflater = LayoutInflater.from(getApplicationContext());
		// The queue is created here and stopped in onDestroy; loadData adds its single request to
		// it.
		mQueue = Volley.newRequestQueue(getApplicationContext());
		lin_content = (LinearLayout) findViewById(R.id.lin_content) ;
		this.gv_homebotgoods = (GridView)findViewById(R.id.gv_homebotgoods);
		loadData();
	}

	@SuppressLint("HandlerLeak")
	private void initViewPager(final List<Map<String, Object>> bannars) {

		final ViewPager vp = (ViewPager) findViewById(R.id.home_pageview);
		NewViewPagerAdapter viewPagerAdapter = new NewViewPagerAdapter(
				Newhome.this, bannars);
		vp.setAdapter(viewPagerAdapter);
		vp.setCurrentItem(0);
		initIndicator(bannars.size());
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
				lastPosition = state;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int position) {
				// Resets every dot and then highlights the selected one, so exactly one dot shows
				// as focused.
				for (int i = 0; i < indicator_imgs.length; i++) {
					indicator_imgs[i].setBackgroundResource(R.drawable.ic_indicator);
				}
				indicator_imgs[position]
						.setBackgroundResource(R.drawable.ic_indicator_focused);
			}
		});
		// A reload calls this method again; removing pending messages from the previous handler
		// stops the old advance loop before a new one starts.
		if(handler !=null)
		{
			handler.removeMessages(0);
		}
		handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // 切换viewpager中的当前页
                if (vp.getCurrentItem() == bannars.size() - 1) {
                	// Wraps from the last page back to the first: with 5 banners, page 4 goes to
                	// 0; with 1 banner it stays on 0.
                	vp.setCurrentItem(0);
                } else {
                    vp.setCurrentItem(vp.getCurrentItem() + 1);
                }
                // Each message schedules the next one 4000 ms later, so the pager keeps advancing
                // until onDestroy clears isRunning.
                if (isRunning) {
                    handler.sendEmptyMessageDelayed(0, 4000);// 来维持这个循环
                }
            }
        };
        // The first advance comes 2000 ms after setup, and later ones every 4000 ms.
        handler.sendEmptyMessageDelayed(0, 2000);
	}

	/**
	 * 图片开关指示
	 * 
	 * @param length
	 */
	private void initIndicator(int length) {
		// A fresh array and an emptied container keep the dots in step with the latest banner
		// list.
		indicator_imgs = new ImageView[length];
		ViewGroup v = (ViewGroup) findViewById(R.id.indicator);
		v.removeAllViews();
		for (int i = 0; i < length; i++) {
			ImageView imgView = new ImageView(getApplicationContext());/* 生成小圆点图片 */
			// Each dot is 12 by 12 pixels with 8-pixel side and 10-pixel top and bottom margins;
			// the first starts focused to match setCurrentItem(0).
			LinearLayout.LayoutParams params_linear = new LinearLayout.LayoutParams(
					12, 12);
			params_linear.setMargins(8, 10, 8, 10);
			imgView.setLayoutParams(params_linear);
			indicator_imgs[i] = imgView;
			if (i == 0) {
				indicator_imgs[i]
						.setBackgroundResource(R.drawable.ic_indicator_focused);
			} else {
				indicator_imgs[i]
						.setBackgroundResource(R.drawable.ic_indicator);
			}
			v.addView(indicator_imgs[i]);
		}
	}

	private void initcontent(int themenum,Map<String, Object> map) {
		
		// Theme numbers 1, 2 and 4 map to image sections and 3 to the shop section; any other
		// number adds nothing to the container.
		switch (themenum) {
		case 1:
			initTheme1(map);
			break;
		case 2:
			initTheme2(map);
			break;
		case 3:
			initshops(map);break;
		case 4:
			initTheme4(map);break;
		}
	}
	/**
	 * 主题1展示
	 */
	@SuppressLint("InflateParams") private void initTheme1(Map<String, Object> mapTheme1){
		// The section's items come from "children", each needing an "img" string, and the title
		// comes from "name".
		List<Map<String, Object>> list = (List<Map<String, Object>>)mapTheme1.get("children") ;
		View itemView = mLayoutInflater.inflate(R.layout.new_home_theme1, null);
		/** 主题内部内容展示部分 **/
		Functions.GT(itemView, TextView.class, R.id.tv_themeonetitle).setText(mapTheme1.get("name").toString());
		// itemView是放置相关内容所在的布局Layout,所有的显示内容都放在布局里面
		// 现在进行子内容的展示，也就是首页主题的展示
		List<ImageView> imgs = new ArrayList<ImageView>();
		imgs.add(Functions.GT(itemView, ImageView.class,R.id.iv_themeoneimg1));
		imgs.add(Functions.GT(itemView, ImageView.class, R.id.iv_themeoneimg2)) ;
		imgs.add(Functions.GT(itemView, ImageView.class, R.id.iv_themeoneimg3));
		imgs.add(Functions.GT(itemView, ImageView.class, R.id.iv_themeoneimg4)) ;
		imgs.add(Functions.GT(itemView, ImageView.class,R.id.iv_themeoneimg5));
		imgs.add(Functions.GT(itemView, ImageView.class, R.id.iv_themeoneimg6)) ;
		// Only as many slots as there are items get an image: with 4 children, the last two of the
		// six slots are left untouched.
		initImageView(imgs, list);
		lin_content.addView(itemView);
	}
	/**
	 * 主题2展示
	 */
	@SuppressLint("InflateParams") private void initTheme2(Map<String, Object> mapTheme2){
		List<Map<String, Object>> list = (List<Map<String, Object>>)mapTheme2.get("children") ;
		View itemView = mLayoutInflater.inflate(R.layout.new_home_theme2, null);
		/** 主题内部内容展示部分 **/
		Functions.GT(itemView, TextView.class, R.id.tv_themetwotitle).setText(mapTheme2.get("name").toString());
		// itemView是放置相关内容所在的布局Layout,所有的显示内容都放在布局里面
		// 现在进行子内容的展示，也就是首页主题的展示
		List<ImageView> imgs = new ArrayList<ImageView>();
		imgs.add(Functions.GT(itemView, ImageView.class,R.id.iv_themetwoimg1));
		imgs.add(Functions.GT(itemView, ImageView.class, R.id.iv_themetwoimg2)) ;
		imgs.add(Functions.GT(itemView, ImageView.class, R.id.iv_themetwoimg3));
		imgs.add(Functions.GT(itemView, ImageView.class, R.id.iv_themetwoimg4)) ;
		imgs.add(Functions.GT(itemView, ImageView.class,R.id.iv_themetwoimg5));
		imgs.add(Functions.GT(itemView, ImageView.class, R.id.iv_themetwoimg6)) ;
		imgs.add(Functions.GT(itemView, ImageView.class,R.id.iv_themetwoimg7));
		imgs.add(Functions.GT(itemView, ImageView.class, R.id.iv_themetwoimg8)) ;
		// Eight fixed slots here; children beyond the eighth are not shown.
		initImageView(imgs, list);
		lin_content.addView(itemView);
	}
	/**
	 * 主题3推荐店铺
	 * @param mapTheme3
	 */
	@SuppressLint("InflateParams") private void initshops(Map<String, Object> mapTheme3){
		List<Map<String, Object>> list = (List<Map<String, Object>>)mapTheme3.get("children") ;
		View itemView = mLayoutInflater.inflate(R.layout.new_home_theme3, null);
		/** 主题内部内容展示部分 **/
		Functions.GT(itemView, TextView.class, R.id.tv_themethreetitle).setText(mapTheme3.get("name").toString());
		// itemView是放置相关内容所在的布局Layout,所有的显示内容都放在布局里面
		// 现在进行子内容的展示，也就是首页主题的展示
		List<ImageView> imgs = new ArrayList<ImageView>();
		imgs.add(Functions.GT(itemView, ImageView.class,R.id.iv_themethreeimg1));
		imgs.add(Functions.GT(itemView, ImageView.class, R.id.iv_themethreeimg2)) ;
		imgs.add(Functions.GT(itemView, ImageView.class, R.id.iv_themethreeimg3));
		imgs.add(Functions.GT(itemView, ImageView.class, R.id.iv_themethreeimg4)) ;
		imgs.add(Functions.GT(itemView, ImageView.class,R.id.iv_themethreeimg5));
		imgs.add(Functions.GT(itemView, ImageView.class, R.id.iv_themethreeimg6)) ;
		imgs.add(Functions.GT(itemView, ImageView.class,R.id.iv_themethreeimg7));
		// The first seven children fill the fixed slots, and the loop stops early if there are
		// fewer.
		for (int i =0 ;i<imgs.size();i++) {
			if(list.size()<=i){
				break;
			}
			ImageLoader.ImageListener listener = 
					ImageLoader.getImageListener
					(imgs.get(i), R.drawable.ic_loading, R.drawable.ic_loading);
			ImageCacheManager.LoadImg(list.get(i).get("img").toString(), listener);
		}
		LinearLayout lin_gallery  = (LinearLayout)itemView.findViewById(R.id.lin_gallery) ;
		lin_gallery.removeAllViews();
		// Children past the seventh each get an inflated image row in the gallery: with 10
		// children, indices 7 to 9 go here; with 7 or fewer this adds nothing.
		for (int i = imgs.size() ;i<list.size() ; i++) {
			View itemViewBottom = mLayoutInflater.inflate(R.layout.my_theme3imageview, null);
			ImageView im = (ImageView)itemViewBottom.findViewById(R.id.temp_img) ;
			ImageLoader.ImageListener listener3 = 
					ImageLoader.getImageListener
					(im, R.drawable.ic_loading, R.drawable.ic_loading);
			ImageCacheManager.LoadImg(list.get(i).get("img").toString(), listener3);
			lin_gallery.addView(itemViewBottom);
		}
		lin_content.addView(itemView);
	}
	/**
	 * 主题4显示
	 */
	@SuppressLint("InflateParams")
	private void initTheme4(Map<String, Object> mapTheme4){
		List<Map<String, Object>> list = (List<Map<String, Object>>)mapTheme4.get("children") ;
		View itemView = mLayoutInflater.inflate(R.layout.new_home_theme4, null);
		/** 主题内部内容展示部分 **/
		Functions.GT(itemView, TextView.class, R.id.tv_themefour).setText(mapTheme4.get("name").toString());		
		LinearLayout lin_gallery = Functions.GT(itemView, LinearLayout.class, R.id.lin_theme4);
		lin_gallery.removeAllViews() ;
		// Unlike the other sections, every child goes into the gallery, with no fixed slots.
		for (int i = 0 ;i<list.size() ; i++) {
			View itemViewBottom = mLayoutInflater.inflate(R.layout.my_theme4item, null);
			ImageView im = (ImageView)itemViewBottom.findViewById(R.id.temp_img) ;
			ImageLoader.ImageListener listener = 
					ImageLoader.getImageListener
					(im, R.drawable.ic_loading, R.drawable.ic_loading);
			ImageCacheManager.LoadImg(list.get(i).get("img").toString(), listener);
			lin_gallery.addView(itemViewBottom);
		}
		lin_content.addView(itemView);
	}
	/**
	 * 主题图片显示
	 * @param imgs
	 * @param list
	 */
	private void initImageView(List<ImageView> imgs,List<Map<String, Object>> list){
		// Loads the smaller of the two counts, pairing item i with slot i; the early return ends
		// the loop once the slots run out.
		for(int i=0;i<list.size();i++){
			if(i>=imgs.size()){
				return;
			}
			ImageLoader.ImageListener listener = 
					ImageLoader.getImageListener
					(imgs.get(i), R.drawable.ic_loading, R.drawable.ic_loading);
			ImageCacheManager.LoadImg(list.get(i).get("img").toString(), listener);
		}
	}
	
	/**
	 * 底部商品展示
	 */
	private void initbotgridView(List<Map<String, Object>> goodsList) {
		HomeGridViewAdapter adapter = new HomeGridViewAdapter(
				getApplicationContext(), goodsList);
		// A new adapter replaces any previous one, so a reload shows only the latest goods list.
		gv_homebotgoods.setAdapter(adapter);
	}

	/**
	 * 获取数据
	 */
	 private void loadData() {
	 // The progress dialog is closed first in the success callback, before the status check.
	 _showProgressDialog();
	 String url = Const.API_HOST + Const.API_NEW_HOME;
	 Request<?> request = new Req(url).setMethod(Request.Method.POST)
	 .setType(1)
	 .success(new Req.success() {
	 @SuppressWarnings("unchecked")
	 @Override
	 public void resp(Map<String, Object> resp) {
	 _dismissProgressDialog();
	 // Only status "1" counts as success; anything else shows the response's "error" value as a
	 // toast.
	 if (resp.get("status").toString().equals("1")) {
	 Map<String, Object> infor = (Map<String, Object>) resp
	 .get("infor");
	 Map<String, Object> messages = (Map<String, Object>) infor
	 .get("message");
	 // titleList is assigned here, before initRollNotice runs, because that method returns early
	 // when the list is empty.
	 titleList = (List<Map<String, Object>>) messages
	 .get("children");
	 // 首页轮播图
	 Map<String, Object> banner = (Map<String, Object>) infor
	 .get("banner");
	 List<Map<String, Object>> bannars = (List<Map<String, Object>>) banner
			 .get("children");
	 List<Map<String, Object>> listContent = (List<Map<String, Object>>)infor.get("content") ;
	 /*首页主题内容展示*/ 
	 lin_content.removeAllViews();
	 // The container is cleared just before this loop, so each response rebuilds the sections in
	 // server order; "theme" must be a numeric string for Integer.valueOf.
	 for (int i = 0;i<listContent.size() ;i++ ) {
		String theme = listContent.get(i).get("theme").toString();
		Map<String, Object> map = listContent.get(i);
		int themenum = Integer.valueOf(theme) ;
	    initcontent(themenum, map);
	 }
	 //轮播图
	 initViewPager(bannars);
	 //头部滚动公告
	 initRollNotice();
	 //底部商品展示
	 List<Map<String, Object>> goodsList = (List<Map<String, Object>>) infor
	 .get("productList");
	 initbotgridView(goodsList);
	 } else {
	 _showToast(String.valueOf(resp.get("error")));
	 }
	 }
	 }).done();
	 mQueue.add(request);
	 }

	/**
	 * 初始化运行公告
	 */
	private void initRollNotice() {
		notice_vf = (ViewFlipper) findViewById(R.id.homepage_notice_vf);
		// With no notices no timer is created, so onDestroy finds the timer null.
		if (titleList.isEmpty()) {
			return;
		}
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						moveNext();
					}
				});
			}
		};
		timer = new Timer();
		// Fires at once and then every 4000 ms on the Timer's own thread; runOnUiThread moves
		// moveNext onto the main thread because it changes views.
		timer.schedule(task, 0, 4000);
	}

	/**
	 * 轮播公告移动到下一条
	 */
	private void moveNext() {
		// setView appends the next notice as the flipper's last child before showNext animates to
		// it.
		setView(mCurrPos, mCurrPos + 1);
		notice_vf.setInAnimation(this, R.anim.in_bottomtop);
		notice_vf.setOutAnimation(this, R.anim.out_bottomtop);
		notice_vf.showNext();
	}

	/**
	 * 加载运行公告
	 * 
	 * @param curr
	 * @param next
	 */
	@SuppressLint("InflateParams")
	private void setView(int curr, int next) {
		View noticeView = getLayoutInflater().inflate(R.layout.notice_item,
				null);
		TextView notice_tv = (TextView) noticeView.findViewById(R.id.notice_tv);
		// Wraps the index at either end: with 3 titles and curr 2, next 3 becomes 0; going
		// backward, next -1 becomes 2.
		if (curr < next && next > titleList.size() - 1) {
			next = 0;
		} else if (curr > next && next < 0) {
			next = titleList.size() - 1;
		}
		notice_tv.setText(titleList.get(next).get("title").toString());
		// Dropping the oldest child once there are two keeps the flipper at no more than two
		// views.
		if (notice_vf.getChildCount() > 1) {
			notice_vf.removeViewAt(0);
		}
		notice_vf.addView(noticeView, notice_vf.getChildCount());
		mCurrPos = next;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing isRunning stops the banner handler from rescheduling, and removing its pending
		// message ends the loop at once.
		isRunning = false;
		if (handler != null) {
			handler.removeMessages(0);
		}
		if (timer != null) {
			timer.cancel();
		}
		mQueue.stop();
	}

	/**
	 * Set by initViewPager, and replaced on each call after its old messages are removed.
	 */
	private Handler handler ;
	/**
	 * Only ever set to false, in onDestroy.
	 */
	private boolean isRunning = true;
	private Timer timer;
}
