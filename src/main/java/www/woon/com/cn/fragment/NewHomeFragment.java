/*
 * Builds the home screen: the layout is inflated, one request fetches the home data, and the reply
 * fills a banner pager, a recommendation grid, a photo list and a two-page company pager.
 * onActivityCreated must run first because it takes the request queue from the host activity and
 * then calls loadData. The reply is decrypted and parsed, and its four lists are handed to the
 * init methods, which bind entries to fixed layout slots by position. Pull-to-refresh calls
 * loadData again, which rebuilds every section. The fields carry state between calls: the banner
 * timer handler, its isRunning flag, and the indicator dots read by the bottom pager's listener.
 */
package www.woon.com.cn.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.android.volley.toolbox.StringRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import www.woon.com.cn.Const;
import www.woon.com.cn.Functions;
import www.woon.com.cn.Newhome;
import www.woon.com.cn.R;
import www.woon.com.cn.WaitBuildActivity;
import www.woon.com.cn.activity.DetailActivity;
import www.woon.com.cn.activity.LifeServiceActivity;
import www.woon.com.cn.activity.MainFragmentActivity;
import www.woon.com.cn.activity.NAroundShopActivity;
import www.woon.com.cn.activity.NCategoryActivity;
import www.woon.com.cn.activity.NShopActivity;
import www.woon.com.cn.activity.PaymentServiceActivity;
import www.woon.com.cn.activity.ProductActivity;
import www.woon.com.cn.activity.SearchActivity;
import www.woon.com.cn.activity.SupermarketActivity;
import www.woon.com.cn.activity.job.JobMainHomeActivity;
import www.woon.com.cn.adapter.NewViewPagerAdapter;
import www.woon.com.cn.adapter.ViewPagerAdapterBottom;
import www.woon.com.cn.util.ImageCacheManager;

public class NewHomeFragment extends BaseFragment {
	/**
	 * Set to the banner page on each selection; nothing in this class reads it.
	 */
	protected int lastPosition = 0;
	/**
	 * Checked in handleMessage before the next tick is posted; nothing in this class sets it to
	 * false, so the banner loop stops only when its messages are removed.
	 */
	private boolean isRunning = true;// 是否需要发送消息，如果为false，则不发送
	/**
	 * Replaced on each initViewPager call; pending what=0 messages on the old handler are removed
	 * before the new one is made.
	 */
	private Handler handler = null;// 定时发送消息，实现viewpager的自动跳转
	private PullToRefreshScrollView mPullRefreshScrollView;
	/**
	 * Shared with the host activity rather than created here, so requests from this fragment go
	 * through the same Volley queue.
	 */
	private RequestQueue mQueue;
	/**
	 * The two dots under the bottom pager, built by initIndicator and indexed by that pager's page
	 * number.
	 */
	private ImageView[] indicator_imgs;
	private EditText et;
	/**
	 * The two page views of the bottom pager; a new list is built on every load.
	 */
	private List<LinearLayout> list;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		return inflater.inflate(R.layout.n_com_home, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The cast throws ClassCastException if the fragment is hosted by any other activity, and
		// it must come before loadData, which adds to this queue.
		mQueue = ((MainFragmentActivity) getActivity()).mQueue;
		et = (EditText) getView().findViewById(R.id.home_editText);
		// Touching the search box opens SearchActivity on ACTION_DOWN; returning false leaves the
		// event to the EditText as well.
		et.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					startActivity(new Intent(getActivity(),
							SearchActivity.class));
					break;
				}
				return false;
			}
		});

		// The scroll view's refresh listener is set before the first load so a pull during that
		// load is handled.
		initPullRefreshScrollView();
		loadData();

		initFun();
		getView().findViewById(R.id.text).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(new Intent(getActivity(), Newhome.class));
					}
				});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The banner timer and a reply still on its way would work on the views gone now; the
		// reply's dialog goes with it.
		if (handler != null) {
			handler.removeMessages(0);
		}
		// Matches the tag set in loadData, so only this fragment's requests are dropped.
		mQueue.cancelAll(this);
		aBase._dismissProgressDialog();
	}

	private void initPullRefreshScrollView() {

		mPullRefreshScrollView = (PullToRefreshScrollView) getView()
				.findViewById(R.id.home_scroll);

		// An empty label hides the last-updated text in the pull header.
		mPullRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel("");
		mPullRefreshScrollView.getLoadingLayoutProxy().setPullLabel("下拉刷新");
		mPullRefreshScrollView.getLoadingLayoutProxy().setRefreshingLabel(
				"刷新中");
		mPullRefreshScrollView.getLoadingLayoutProxy()
				.setReleaseLabel("正在加载");
		// Only a pull down from the top starts a refresh; pulling up at the bottom does nothing.
		mPullRefreshScrollView.setMode(Mode.PULL_FROM_START);

		mPullRefreshScrollView
				.setOnRefreshListener(new OnRefreshListener<ScrollView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {

						loadData();
						// loadData only queues the request, so the pull header is reset at once;
						// the progress dialog shown by loadData covers the wait for the reply.
						mPullRefreshScrollView.onRefreshComplete();
					}
				});
	}

	private void initFun() {

		// 功能键

		LinearLayout fun = (LinearLayout) getView().findViewById(R.id.home_fun);
		// Each child's tag is its index, which funClick switches on; children past index 3 get the
		// listener but match no case, so a tap on them does nothing.
		int count = fun.getChildCount();
		// 功能一
		for (int i = 0; i < count; i++) {
			fun.getChildAt(i).setOnClickListener(funClick());
			fun.getChildAt(i).setTag(i);
		}

		fun = (LinearLayout) getView().findViewById(R.id.home_fun2);
		count = fun.getChildCount();
		// 功能二
		for (int i = 0; i < count; i++) {
			// Same scheme for the second row, dispatched by funClick2.
			fun.getChildAt(i).setOnClickListener(funClick2());
			fun.getChildAt(i).setTag(i);
		}
	}

	/**
	 * Binds recommendations to image slots by position: first-row images take entries 0, 1, …; the
	 * second row's first image takes entry 2; the images in its second column take entries 3
	 * onward. With two first-row images and two in that column, entries 0 to 4 are used, and a
	 * shorter list throws IndexOutOfBoundsException.
	 */
	private void initGood(List<Map<String, Object>> goods) {
		// 本周推荐
		LinearLayout good = (LinearLayout) getView()
				.findViewById(R.id.lingoods);
		// 本周推荐第一行
		LinearLayout lin1 = (LinearLayout) good.getChildAt(0);
		for (int i = 0; i < lin1.getChildCount(); i++) {
			ImageView img = (ImageView) lin1.getChildAt(i);

			ImageListener listener = ImageLoader.getImageListener(img,
					R.drawable.ic_loading, R.drawable.ic_loading);
			// A map without an "img" key makes toString throw NullPointerException;
			// ImageCacheManager delivers the bitmap to the listener, which shows ic_loading until
			// then and on error.
			ImageCacheManager.LoadImg(goods.get(i).get("img").toString(),
					listener);

			img.setOnClickListener(goodClick(goods.get(i)));
			img.setTag(i);
		}
		// 本周推荐第二行第一列
		LinearLayout lin2 = (LinearLayout) good.getChildAt(1);
		ImageView imgThree = (ImageView) lin2.getChildAt(0);
		ImageListener listenerthree = ImageLoader.getImageListener(imgThree,
				R.drawable.ic_loading, R.drawable.ic_loading);
		ImageCacheManager.LoadImg(goods.get(2).get("img").toString(),
				listenerthree);
		imgThree.setOnClickListener(goodClick(goods.get(2)));
		imgThree.setTag(2);

		// 本周推荐第二行第二列
		LinearLayout lin2_2 = (LinearLayout) lin2.getChildAt(1);
		for (int i = 0; i < lin2_2.getChildCount(); i++) {
			ImageView img = (ImageView) lin2_2.getChildAt(i);
			ImageListener listener = ImageLoader.getImageListener(img,
					R.drawable.ic_loading, R.drawable.ic_loading);
			ImageCacheManager.LoadImg(
					goods.get(i + 3).get("img").toString(), listener);
			img.setOnClickListener(goodClick(goods.get(i + 3)));
			img.setTag(i + 3);
		}
	}

	private View.OnClickListener goodClick(final Map<String, Object> good) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Type "1" opens ProductActivity with the id and the name as title; type "2" opens
				// DetailActivity with the id only; any other type leaves the tap with no effect.
				if ("1".equals(good.get("type").toString())) {
					Intent i = new Intent(getActivity(), ProductActivity.class);
					i.putExtra("id", good.get("id").toString());
					i.putExtra("title", good.get("name").toString());
					getActivity().startActivity(i);
				} else if ("2".equals(good.get("type").toString())) {
					Intent intent = new Intent(getActivity(),
							DetailActivity.class);
					intent.putExtra("id", good.get("id").toString());
					getActivity().startActivity(intent);

				}
			}
		};
	}

	private View.OnClickListener funClick() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tag was stored as an int in initFun, so this unboxes the slot index.
				Integer key = (int) v.getTag();
				switch (key) {

				case 0:
					startActivity(new Intent(getActivity(),
							NCategoryActivity.class));
					break;
				case 1:
					// When aBase.checkUserLogin() returns true the user is sent to backToLogin;
					// otherwise PaymentServiceActivity opens.
					if (aBase.checkUserLogin()) {
						aBase.backToLogin(getActivity(), null);
					} else {
						startActivity(new Intent(getActivity(),
								PaymentServiceActivity.class));
					}
					break;
				case 2:
					getActivity().startActivity(
							new Intent(getActivity(), JobMainHomeActivity.class));
					break;
				case 3:
					getActivity().startActivity(new Intent(getActivity(), NAroundShopActivity.class));
					break;
				}
			}
		};
	}

	private View.OnClickListener funClick2() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Integer key = (int) v.getTag();
				switch (key) {
				case 0:
					// Slots 0 and 3 of the second row both open WaitBuildActivity.
					startActivity(new Intent(getActivity(),
							WaitBuildActivity.class));
					break;
				case 1:
					startActivity(new Intent(getActivity(),
							LifeServiceActivity.class));
					break;
				case 2:
					getActivity().startActivity(
							new Intent(getActivity(), SupermarketActivity.class));
					break;
				case 3:
					getActivity().startActivity(
							new Intent(getActivity(), WaitBuildActivity.class));
					break;
				}
			}
		};
	}

	/**
	 * Sets up the banner pager from the slides list and starts its auto-advance timer.
	 */
	private void initViewPager(final List<Map<String, Object>> input) {

		final ViewPager vp = (ViewPager) getView().findViewById(
				R.id.home_pageview);
		// A new adapter on each load replaces the old slides, and the pager is moved back to the
		// first one.
		vp.setAdapter(new NewViewPagerAdapter(getActivity(), input));
		vp.setCurrentItem(0);
		vp.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

				lastPosition = position;

			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// 收到消息后，跳到下一页
		if (handler != null) {
			// Without this, every pull-to-refresh would leave an older handler still posting
			// ticks, and the pager would advance once per live loop.
			handler.removeMessages(0);
		}
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Wraps from the last slide back to 0. After the first tick the next one is posted
				// 4000 ms later, for as long as isRunning stays true.
				if (vp.getCurrentItem() == input.size() - 1) {
					vp.setCurrentItem(0);
				} else {
					// For three slides the items go 0, 1, 2 and then back to 0 on the next tick.
					vp.setCurrentItem(vp.getCurrentItem() + 1);
				}
				if (isRunning)
					handler.sendEmptyMessageDelayed(0, 4000);// 传递空消息
			}
		};
		// The first advance comes 2000 ms after setup; later ones follow every 4000 ms.
		handler.sendEmptyMessageDelayed(0, 2000);
	}

	/**
	 * Fills the two company pages from one list: the first page reads entries from index 0 and the
	 * second from index 4, whatever number of entries the first page used.
	 */
	private void initBottomViewpager(
			final List<Map<String, Object>> oneCompany) {
		ViewPager viewPager_bottom = (ViewPager) getView().findViewById(
				R.id.viewPager_bottom); // 第二个滚动
		// 一界面
		LinearLayout viewPagerItem = (LinearLayout) LayoutInflater.from(
				getActivity()).inflate(R.layout.n_com_home_bottomlayout, null);
		for (int i = 0; i < viewPagerItem.getChildCount(); i++) {
			LinearLayout linevery = (LinearLayout) viewPagerItem.getChildAt(i);
			linevery.setOnClickListener(companyClick(oneCompany.get(i)));
			linevery.setTag(i);
			ImageView image = (ImageView) linevery.getChildAt(0);
			TextView tv = (TextView) linevery.getChildAt(1);
			ImageListener listener = ImageLoader.getImageListener(image,
					R.drawable.ic_launcherdefault,
					R.drawable.ic_launcherdefault);
			// The image falls back to ic_launcherdefault while loading and on error; the company
			// name is set at once.
			ImageCacheManager.LoadImg(oneCompany.get(i).get("first_photo")
					.toString(), listener);
			tv.setText(oneCompany.get(i).get("company").toString());
		}

		// 二界面
		LinearLayout viewPagerItem2 = (LinearLayout) LayoutInflater.from(
				getActivity()).inflate(R.layout.n_com_home_bottomlayout2, null);

		for (int i = 0; i < viewPagerItem2.getChildCount(); i++) {
			LinearLayout linevery = (LinearLayout) viewPagerItem2.getChildAt(i);
			// The tag and the map both use the offset index, so each tile opens the company at i +
			// 4.
			linevery.setOnClickListener(companyClick(oneCompany.get(i + 4)));
			linevery.setTag(i + 4);
			ImageView image = (ImageView) linevery.getChildAt(0);
			TextView tv = (TextView) linevery.getChildAt(1);
			ImageListener listener = ImageLoader.getImageListener(image,
					R.drawable.ic_launcherdefault,
					R.drawable.ic_launcherdefault);
			ImageCacheManager.LoadImg(oneCompany.get(i + 4).get("first_photo")
					.toString(), listener);
			tv.setText(oneCompany.get(i + 4).get("company").toString());
		}

		list = new ArrayList<LinearLayout>();
		list.add(viewPagerItem);
		list.add(viewPagerItem2);
		ViewPagerAdapterBottom adapter = new ViewPagerAdapterBottom(list);
		// Both pages are built and filled before the adapter sees them; the adapter only shows
		// them.
		viewPager_bottom.setAdapter(adapter);

		viewPager_bottom.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

				// All dots are reset and then the selected one is focused; position is 0 or 1,
				// matching the two pages in list and the two dots.
				for (int i = 0; i < indicator_imgs.length; i++) {
					indicator_imgs[i].setBackgroundResource(R.drawable.ic_indicator);
				}
				indicator_imgs[position].setBackgroundResource(R.drawable.ic_indicator_focused);

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		// Runs after the listener is set; the listener reads indicator_imgs only when a page is
		// later selected, by which time the array exists.
		initIndicator();
	}

	/**
	 * 初始化两个小圆点的界面
	 */
	private void initIndicator() {
		// Fixed at two to match the two pages built in initBottomViewpager.
		indicator_imgs = new ImageView[2];

		ViewGroup v = (ViewGroup) getView().findViewById(R.id.indicator);
		// 将原来的红点先去掉
		v.removeAllViews();
		for (int i = 0; i < 2; i++) {
			ImageView imgView = new ImageView(getActivity());
			// LayoutParams takes raw pixels, so each dot is 20 by 20 px with 8 px side and 10 px
			// top and bottom margins.
			LinearLayout.LayoutParams params_linear = new LinearLayout.LayoutParams(
					20, 20);
			params_linear.setMargins(8, 10, 8, 10);
			imgView.setLayoutParams(params_linear);
			indicator_imgs[i] = imgView;

			// Dot 0 starts focused because a new adapter shows page 0 first.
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

	private View.OnClickListener companyClick(
			final Map<String, Object> oneCompany) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), NShopActivity.class);
				// The company's userid is passed as the shop id.
				i.putExtra("id", oneCompany.get("userid").toString());
				i.putExtra("company", oneCompany.get("company").toString());
				getActivity().startActivity(i);
			}
		};

	}

	/**
	 * Skips the container's first child and walks each later row, giving every ImageView child the
	 * next ptolist entry in order; non-image children are passed over. Two rows of three images
	 * use entries 0 to 5.
	 */
	private void initPtolist(final List<Map<String, Object>> ptolist) {

		LinearLayout linptolist = (LinearLayout) getView().findViewById(
				R.id.linptolist);
		int index = 0;
		for (int i = 1; i < linptolist.getChildCount(); i++) {
			LinearLayout linRow = (LinearLayout) linptolist.getChildAt(i);
			for (int j = 0; j < linRow.getChildCount(); j++) {
				if (linRow.getChildAt(j) instanceof ImageView) {
					ImageView image = (ImageView) linRow.getChildAt(j);
					ImageListener listener = ImageLoader.getImageListener(image,
							R.drawable.ic_loading, R.drawable.ic_loading);
					ImageCacheManager.LoadImg(ptolist.get(index)
							.get("first_photo").toString(), listener);
					// index moves on only after the click listener takes the entry, so image and
					// click target always refer to the same map.
					image.setOnClickListener(ptolistClick(ptolist.get(index++)));
				}
			}
		}
	}

	private View.OnClickListener ptolistClick(
			final Map<String, Object> ptolis) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), DetailActivity.class);
				i.putExtra("id", ptolis.get("id").toString());
				i.putExtra("title", ptolis.get("title").toString());
				getActivity().startActivity(i);
			}
		};
	}

	private void loadData() {

		// The dialog is dismissed in both the success and the error listener, so it closes on
		// every outcome that reaches a listener.
		aBase._showProgressDialog();

		String url = Const.API_HOST + Const.API_HOME;
		StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {

						aBase._dismissProgressDialog();
						// The body is run through Functions.desDecrypt before it is parsed as
						// JSON.
						Map<String, Object> aResponse = Functions
								.getMapFromJson(Functions.desDecrypt(response));
						// Only status "1" fills the screen; any other status shows a toast with
						// the reply's error value and leaves the old content in place.
						if (aResponse.get("status").toString().equals("1")) {

							// "infor" holds a nested JSON string, so it is parsed a second time,
							// and each of its four fields is a JSON array string parsed into a
							// list of maps.
							Map<String, Object> aMap = Functions
									.getMapFromJson(aResponse.get("infor").toString());
							List<Map<String, Object>> aBanner = Functions
									.getListFromJson(aMap.get("slides").toString());
							List<Map<String, Object>> info = Functions
									.getListFromJson(aMap.get("recommend")
											.toString());
							List<Map<String, Object>> ptolist = Functions
									.getListFromJson(aMap.get("ptolist")
											.toString());
							List<Map<String, Object>> company = Functions
									.getListFromJson(aMap.get("company")
											.toString());

							// Each section is filled from its own list, so a short list stops the
							// rest: an exception in initGood leaves the photo list and company
							// pager unfilled.
							initViewPager(aBanner);

							initGood(info);

							initPtolist(ptolist);
							initBottomViewpager(company);

						} else {
							aBase._showToast("操作失败,错误码:" + aResponse.get("error"));
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						aBase._dismissProgressDialog();
						aBase._showToast("网络错误,错误信息:" + error.getMessage());
					}
				});
		// The fragment itself is the tag, so onDestroyView can cancel exactly these requests.
		stringRequest.setTag(this);
		mQueue.add(stringRequest);

	}

	private class onEditorActionListener implements OnEditorActionListener {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// hide virtual keyboard
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(
					getActivity().getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			if (actionId == EditorInfo.IME_NULL
					|| actionId == EditorInfo.IME_ACTION_SEARCH) {
				if (event == null || (event != null
						&& event.getAction() == KeyEvent.ACTION_DOWN)) {
					String id = null;
					if (!v.getText().toString().equals("")) {
						Intent i = new Intent(getActivity(),
								ProductActivity.class);
						i.putExtra("id", id);
						i.putExtra("title", "搜索结果");
						i.putExtra("search", v.getText().toString());
						getActivity().startActivity(i);
					} else {
						aBase._showToast("请输入搜索内容");
					}
				}
				return true;
			}
			return false;
		}
	}

}
