/*
 * Shows one product's detail page. onCreate binds the views, sets up the scroll-driven header fade
 * and the click handlers, and queues a POST request. That request's success callback fills the
 * title, prices, times, parameter list, photo pager, sale state, shop block, related products and
 * share content from the response's data map. The fields pro and aMap keep that response, and the
 * cart, buy, share and web-detail paths read them, so those paths work only after the request has
 * succeeded. Folding panels toggle through a Handler, favorites go through a GET request, and
 * sharing goes through the Umeng social service with WeChat, WeChat circle, QZone and Sina
 * handlers.
 */
package www.woon.com.cn.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.android.volley.toolbox.Volley;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.woon.com.cn.BaseActivity;
import www.woon.com.cn.Const;
import www.woon.com.cn.Functions;
import www.woon.com.cn.MyApplication;
import www.woon.com.cn.R;
import www.woon.com.cn.adapter.NewGoodDetailViewAdapter;
import www.woon.com.cn.util.DateTimeUtils;
import www.woon.com.cn.util.ImageCacheManager;
import www.woon.com.cn.util.Req;
import www.woon.com.cn.view.MyHomeScrollView;
import www.woon.com.cn.view.MyScrollView;
import www.woon.com.cn.window.ProductSelectWindow2;

/**
 * 产品详情界面的类
 * 继承自：BaseActivity
 * 实现：OnClick点击事件监听接口
 * 
 */
public class NewGoodDetailActivity extends BaseActivity implements
		OnClickListener {

	private MyHomeScrollView myHomeScrollView;
	private ListView lv_goodenpand;
	private LinearLayout lin_likepro;
	private ViewPager viewpager;
	private RelativeLayout rel_activitytimes;
	private LinearLayout rel_expend;
	private TextView tv_numimg;
	private LinearLayout lin_goodstats;
	private String id;
	private String userid;
	private Button btn_jointocar;
	private Button btn_buynow;
	private WebView webView;
	/**
	 * Share values (photo, title, content, url) filled in loadData and read by setcontent through
	 * String.valueOf, so a missing key becomes the text "null".
	 */
	private Map<String, Object> map = new HashMap<String, Object>();
	public RequestQueue mQueue;
	private ImageView iv_iscollect;
	private LinearLayout lin_collect;
	private TextView tv_carnum;
	/**
	 * Sale state parsed from pro; 0, 2 and 3 block both buy buttons in onClick, and any other
	 * value allows them.
	 */
	private int state;
	private String mobile;
	/**
	 * A value above 0 means collected. It is set to 1 after a successful favorite request, and
	 * onClick sends no request while it is positive.
	 */
	private int goodIsCollect;
	private int shopIsCollect;
	/**
	 * Product map from the response's data object; null until loadData succeeds.
	 */
	private Map<String, Object> pro;
	private LayoutInflater mLayoutInflater;
	/**
	 * Photo count used as the denominator of the "n/total" pager label.
	 */
	private int totalimgs;
	/**
	 * Shared Umeng service; initClick registers a post listener on it and onDestroy clears its
	 * listeners.
	 */
	final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");
	private MyScrollView myScrollView;
	private View header;
	private View headerDivider;

	public static final int ALPHA_START = 0;
	public static final int ALPHA_END = 255;
	public static final int ALPHA_DISTANCE = 400;
	/**
	 * 255 / 400 = 0.6375 alpha steps per pixel scrolled.
	 */
	public static final float ALPHA_RATIO = (float) (ALPHA_END - ALPHA_START) / (float) ALPHA_DISTANCE;
	/**
	 * Current header alpha, starting fully transparent.
	 */
	private int alpha = ALPHA_START;
	private MyApplication aMyApplication;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 1:
				rel_activitytimes.setVisibility(View.VISIBLE);
				Functions.GT(NewGoodDetailActivity.this, ImageView.class, R.id.imageview).setBackgroundResource(
						R.drawable.ic_up_arrow);
				activityIsup = true;
				break;

			case 2:
				rel_activitytimes.setVisibility(View.GONE);
				Functions.GT(NewGoodDetailActivity.this, ImageView.class, R.id.imageview).setBackgroundResource(
						R.drawable.ic_down_arrow);
				activityIsup = false;
				break;

			case 3:
				rel_expend.setVisibility(View.VISIBLE);
				Functions.GT(NewGoodDetailActivity.this, ImageView.class, R.id.iv_expenddown).setBackgroundResource(
						R.drawable.ic_up_arrow);
				expandIsup = true;
				break;

			case 4:
				rel_expend.setVisibility(View.GONE);
				Functions.GT(NewGoodDetailActivity.this, ImageView.class, R.id.iv_expenddown).setBackgroundResource(
						R.drawable.ic_down_arrow);
				expandIsup = false;
				break;

			}
		}

	};
	/**
	 * Both flags start false to match the panels hidden in onCreate.
	 */
	private boolean activityIsup = false;
	private boolean expandIsup = false;
	/**
	 * The response's data object. It is passed to ProductSelectWindow2, and its specid and
	 * quantity entries are read by doAddCart and doBuy.
	 */
	private Map<String, Object> aMap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_gooddetailmain);
		mQueue = Volley.newRequestQueue(this);

		aMyApplication = (MyApplication) getApplication();

		// 获取传递过来的id值
		id = getIntent().getExtras().getString("id");

		mLayoutInflater = LayoutInflater.from(this);
		myHomeScrollView = Functions.GT(this, MyHomeScrollView.class, R.id.myhomescrollview);
		lv_goodenpand = Functions.GT(this, ListView.class, R.id.lv_goodenpand);
		lin_likepro = Functions.GT(this, LinearLayout.class, R.id.lin_likepro);
		viewpager = Functions.GT(this, ViewPager.class, R.id.viewpager);
		rel_activitytimes = Functions.GT(this, RelativeLayout.class, R.id.rel_activitytimes);
		rel_expend = Functions.GT(this, LinearLayout.class, R.id.rel_expend);
		tv_numimg = Functions.GT(this, TextView.class, R.id.tv_numimg);
		lin_goodstats = Functions.GT(this, LinearLayout.class, R.id.lin_goodstats);
		btn_jointocar = Functions.GT(this, Button.class, R.id.btn_jointocar);
		btn_buynow = Functions.GT(this, Button.class, R.id.btn_buynow);
		iv_iscollect = Functions.GT(this, ImageView.class, R.id.iv_isgoodcollect);
		tv_carnum = Functions.GT(this, TextView.class, R.id.tv_carnum);
		webView = Functions.GT(this, WebView.class, R.id.webView);
		lin_collect = Functions.GT(this, LinearLayout.class, R.id.lin_collect);
		myScrollView = Functions.GT(this, MyScrollView.class, R.id.my_scroll_view);
		header = Functions.GT(this, View.class, R.id.rela_header);
		headerDivider = Functions.GT(this, View.class, R.id.header_divider);

		// The request completes asynchronously, so the views found above are in place before its
		// callback fills them.
		loadData();

		initScrollView();

		// Returning true consumes every touch on this layout, so touches do not reach anything
		// behind it.
		Functions.GT(this, LinearLayout.class, R.id.lin).setOnTouchListener(
				new OnTouchListener() {

					@SuppressLint("ClickableViewAccessibility")
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});
		addWXPlatform();
		// Hidden at start so the visible state agrees with activityIsup and expandIsup being
		// false.
		rel_activitytimes.setVisibility(View.GONE);
		rel_expend.setVisibility(View.GONE);
		initClick();

	}

	private void upDateBackground() {
		// Header and divider always get the same alpha, so they fade together.
		headerDivider.getBackground().setAlpha(alpha);
		header.getBackground().setAlpha(alpha);
	}

	private void initScrollView() {
		// Applies the starting alpha of 0 before any scroll has happened.
		upDateBackground();
		myScrollView.setOnScrollListener(new MyScrollView.OnScrollListener() {
			@Override
			public void onScroll(int scrollY) {
				if (scrollY <= 0) {
					scrollY = 0;
				}
				// Negative scrollY from overscroll counts as 0, and anything from 400 up gives
				// 255.
				if (scrollY < ALPHA_DISTANCE) {
					// Example: scrollY 200 gives 0.6375 × 200 = 127.5, which the cast truncates to
					// 127.
					alpha = (int) (ALPHA_START + ALPHA_RATIO * scrollY);
				} else {
					alpha = ALPHA_END;
				}
				upDateBackground();
			}
		});
	}

	/**
	 * 组合商品内容
	 * 
	 * @param pro
	 */
	private void initViewdata(final Map<String, Object> pro) {
		// 商品名称
		Functions.GT(this, TextView.class, R.id.tv_goodbigtitle).setText(pro.get("title")
				.toString());

		// 小标题
		if ("".equals(pro.get("subtitle").toString())) {
			// An empty subtitle hides the view rather than showing a blank line; a null subtitle
			// throws at toString.
			Functions.GT(this, TextView.class, R.id.tv_smalltitle).setVisibility(View.GONE);
		} else {
			Functions.GT(this, TextView.class, R.id.tv_smalltitle).setText(pro.get("subtitle").toString());
		}
		// WOON PRICE商品售价
		Functions.GT(this, TextView.class, R.id.tv_woonprice).setText(
				"￥" + pro.get("price"));
		// MARKET PRICE 商品市场价
		TextView tv_marketprice = Functions.GT(this, TextView.class, R.id.tv_marketprice);
		tv_marketprice.setText("￥" + pro.get("market"));
		tv_marketprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

		// 运送方式 物流就是运送方式
		String type;
		// Type "1" shows 包邮, "2" shows 自提, and any other value shows 快递.
		if (pro.get("type").toString().equals("1")) {
			type = "包邮";
		} else if (pro.get("type").toString().equals("2")) {
			type = "自提";
		} else {
			type = "快递";
		}
		Functions.GT(this, TextView.class, R.id.tv_goodtype).setText(type);
		// 服务 保修
		Functions.GT(this, TextView.class, R.id.tv_scope).setText(pro.get("scope")
				.toString());
		Functions.GT(this, TextView.class, R.id.tv_discount).setText(pro.get("discount")
				.toString());

		// The server sends times in seconds, and DateTimeUtils takes milliseconds. A non-numeric
		// value throws NumberFormatException. The string is shown twice, once with the 截止 suffix.
		String endtime = DateTimeUtils.getDateStringByLong(
				"yyyy-MM-dd HH:mm:ss", Long.valueOf(pro.get("endtime")
						.toString())
						* 1000);

		Functions.GT(this, TextView.class, R.id.tv_endtime).setText(endtime + "截止");
		// Begin time is converted the same way, from seconds to milliseconds, but appears only in
		// the list row.
		Functions.GT(this, TextView.class, R.id.tv_liststarttime).setText(
				DateTimeUtils.getDateStringByLong("yyyy-MM-dd HH:mm:ss", Long
						.valueOf(pro.get("begintime").toString())
						.longValue()
						* 1000));
		Functions.GT(this, TextView.class, R.id.tv_listendtime).setText(endtime);

		// 商品参数
		List<Map<String, Object>> data = (List<Map<String, Object>>) pro
				.get("expand");
		// Rows named 上架时间 or 下架时间 have their seconds value replaced in place by a formatted
		// string. These maps belong to pro's expand list, so the JSON later passed to the web page
		// carries the formatted text. The loop variable hides the field map.
		for (Map<String, Object> map : data) {
			if ("上架时间".equals(map.get("name").toString())) {

				map.put("content", DateTimeUtils.getDateStringByLong(
						"yyyy-MM-dd HH:mm:ss",
						Long.valueOf(map.get("content").toString()) * 1000));
			}
			if ("下架时间".equals(map.get("name").toString())) {
				map.put("content", DateTimeUtils.getDateStringByLong(
						"yyyy-MM-dd HH:mm:ss",
						Long.valueOf(map.get("content").toString()) * 1000));
			}
		}
		// Each row binds its name and content entries to the two text views of the expand layout.
		SimpleAdapter adapter = new SimpleAdapter(this, data,
				R.layout.new_gooddetailexpand, new String[] { "name", "content" },
				new int[] { R.id.tv_name, R.id.tv_content });
		lv_goodenpand.setAdapter(adapter);

		// 图片区=======
		List<String> list = (List<String>) pro.get("photo");

		// Each pager entry holds its index under "positon" and the image URL under "img".
		List<Map<String, Object>> mda = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < list.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();

			map.put("positon", i);
			map.put("img", list.get(i));
			mda.add(map);
		}

		totalimgs = list.size();
		// With no photos, no adapter is set and the label reads 0/0; with 5 photos it starts at
		// "1/5".
		if (totalimgs > 0) {
			NewGoodDetailViewAdapter adapter1 = new NewGoodDetailViewAdapter(
					mda, getApplicationContext());
			viewpager.setAdapter(adapter1);
			tv_numimg.setText("1/" + totalimgs);

		} else {
			tv_numimg.setText("0/0");
		}

		// A non-numeric state throws NumberFormatException.
		state = Integer.valueOf(pro.get("state").toString());
		// States 0, 2 and 3 disable buying and put a reason in the status bar's first child; any
		// other state enables buying.
		if (state == 0) {
			setcanbuystats(false);
			((TextView) lin_goodstats.getChildAt(0)).setText("还未开始售卖");
		} else if (2 == state) {
			setcanbuystats(false);
			((TextView) lin_goodstats.getChildAt(0)).setText("售卖已结束");
		} else if (3 == state) {
			setcanbuystats(false);
			((TextView) lin_goodstats.getChildAt(0)).setText("商品已下架");
		} else {
			setcanbuystats(true);
		}

		// 查询商品是否被收藏
		goodIsCollect = Integer.valueOf(pro.get("isCollect").toString());// 商品是否被收藏
		// Any count above 0 shows the collected icon.
		if (goodIsCollect > 0) {
			iv_iscollect.setBackgroundResource(R.drawable.new_good_collected);
		} else {
			iv_iscollect.setBackgroundResource(R.drawable.new_collect_small);
		}
		// 联系方式
		mobile = pro.get("contactmobile").toString();
	}

	/**
	 * The false branch shows the status bar, whose text the caller sets next, and makes both
	 * buttons non-clickable.
	 */
	private void setcanbuystats(boolean can) {
		if (can) {
			lin_goodstats.setVisibility(View.GONE);
			btn_buynow.setBackgroundResource(R.color.canbuy);
			btn_jointocar.setBackgroundResource(R.color.canjoincar);
		} else {
			lin_goodstats.setVisibility(View.VISIBLE);
			btn_buynow.setBackgroundResource(R.color.cantbuy);
			btn_jointocar.setBackgroundResource(R.color.cantjoincar);
			btn_buynow.setClickable(false);
			btn_jointocar.setClickable(false);
		}
	}

	/**
	 * 商户信息
	 * @param shop
	 */
	private void initShop(Map<String, Object> shop) {
		// The default launcher image is shown while the shop cover loads and if loading fails.
		ImageListener listener = ImageLoader.getImageListener(
				Functions.GT(this, ImageView.class, R.id.iv_shopname),
				R.drawable.ic_launcherdefault, R.drawable.ic_launcherdefault);
		ImageCacheManager.LoadImg(shop.get("cover").toString(), listener);
		Functions.GT(this, TextView.class, R.id.tv_shopname).setText(
				shop.get("shopname").toString());
		Functions.GT(this, TextView.class, R.id.tv_totalnum).setText(
				shop.get("totalPro").toString() + "件");

		Functions.GT(this, TextView.class, R.id.tv_newnum).setText(
				shop.get("newTotalPro").toString() + "件");

		// The same rule as the product flag applies: above 0 means collected, and the icon and
		// text follow it.
		shopIsCollect = Integer.valueOf(shop.get("isCollect").toString());// 查询商户是否被收藏
		ImageView iv = (ImageView) lin_collect.findViewById(R.id.iv_iscollect);
		TextView tv_iscollecttext = (TextView) lin_collect
				.findViewById(R.id.tv_iscollecttext);
		if (shopIsCollect > 0) {
			iv.setBackgroundResource(R.drawable.new_ic_shop_faved2);
			tv_iscollecttext.setText("已收藏");
		} else {
			iv.setBackgroundResource(R.drawable.new_ic_fav);
			tv_iscollecttext.setText("收藏");
		}
		// Capital is parsed as a double and truncated; for example, "5000.50" shows as "5000元担保".
		Functions.GT(this, TextView.class, R.id.tv_money).setText(
				Double.valueOf(shop.get("capital").toString()).intValue()
						+ "元担保");

		String level = "";
		// Level "3" is 旗舰店, "2" is 品牌店, and "1" or any other value is 普通店.
		if (shop.get("level").toString().equals("3")) {
			level = "旗舰店";
		} else if (shop.get("level").toString().equals("2")) {
			level = "品牌店";
		} else if (shop.get("level").toString().equals("1")) {
			level = "普通店";
		} else {
			level = "普通店";
		}
		Functions.GT(this, TextView.class, R.id.tv_shoplevel).setText(level);

		// The shop owner's id serves as the item id for a shop favorite and as the id extra for
		// ShopDetailActivity.
		userid = shop.get("userid").toString();

	}

	/**
	 * 
	 * <p/>
	 * 相关推荐
	 * 
	 * @param likePro
	 */
	@SuppressLint("InflateParams")
	private void initlikepro(final List<Map<String, Object>> likePro) {
		LinearLayout lin_likeproview = Functions.GT(this, LinearLayout.class,
				R.id.lin_likeproview);
		// Clearing first keeps a repeated call from stacking duplicate cards.
		lin_likeproview.removeAllViews();
		for (int i = 0; i < likePro.size(); i++) {
			View v = mLayoutInflater.inflate(R.layout.new_gooddetail_likepro,
					null);
			ImageView iv_goodname = (ImageView) v
					.findViewById(R.id.iv_goodname);
			ImageListener listener = ImageLoader.getImageListener(iv_goodname,
					R.drawable.ic_launcherdefault,
					R.drawable.ic_launcherdefault);
			ImageCacheManager.LoadImg(likePro.get(i).get("cover").toString(), listener);

			TextView tv_goodname = (TextView) v.findViewById(R.id.tv_goodname);
			tv_goodname.setText(likePro.get(i).get("title").toString());

			TextView tv_goodprice = (TextView) v
					.findViewById(R.id.tv_goodprice);

			tv_goodprice.setText("￥ " + likePro.get(i).get("price").toString());

			lin_likeproview.addView(v);
			// The index is copied to a final local for the listener. Each card opens a new
			// instance of this activity for its product id, stacked on the current one.
			final int index = i;
			v.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(NewGoodDetailActivity.this,
							NewGoodDetailActivity.class);
					i.putExtra("id", likePro.get(index).get("id").toString());
					startActivity(i);
				}
			});
		}
	}

	private void initClick() {

		Functions.GT(this, LinearLayout.class, R.id.lin_activity).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The current open flag decides whether to send the open code or the close
						// code.
						if (!activityIsup) {
							Message msg = new Message();
							msg.what = 1;
							handler.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = 2;
							handler.sendMessage(msg);
						}
					}
				});

		Functions.GT(this, LinearLayout.class, R.id.lin_expend).setOnClickListener(
				new OnClickListener() {

					@SuppressLint("NewApi")
					@Override
					public void onClick(View v) {
						if (!expandIsup) {
							Message msg = new Message();
							msg.what = 3;
							handler.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = 4;
							handler.sendMessage(msg);
						}
					}
				});

		// Pager positions are 0-based and the label is 1-based: position 2 of 5 shows "3/5".
		viewpager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				tv_numimg.setText((position + 1) + "/" + totalimgs);
			}

			@Override
			public void onPageScrolled(int position, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int position) {
			}
		});

		// The views below are routed to onClick(View) and dispatched there by id.
		Functions.GT(this, RelativeLayout.class, R.id.rel_toshop).setOnClickListener(this);
		Functions.GT(this, ImageView.class, R.id.iv_back).setOnClickListener(this);
		lin_collect.setOnClickListener(this);
		iv_iscollect.setOnClickListener(this);
		Functions.GT(this, ImageView.class, R.id.iv_contactbuyer).setOnClickListener(this);
		Functions.GT(this, RelativeLayout.class, R.id.rel_mycar).setOnClickListener(this);
		btn_jointocar.setOnClickListener(this);
		btn_buynow.setOnClickListener(this);

		// 商品分享功能
		Functions.GT(this, ImageView.class, R.id.iv_share).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {

						// The platform list is set again on every click, just before the share
						// board opens.
						mController.getConfig().setPlatforms(
								SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
								SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA);
						mController.openShare(NewGoodDetailActivity.this, false);
					}
				});

		// Status code 200 counts as success; any other code shows the failure toast.
		SnsPostListener mSnsPostListener = new SnsPostListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int stCode,
					SocializeEntity entity) {
				if (stCode == 200) {
					Toast.makeText(NewGoodDetailActivity.this, "分享成功",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(NewGoodDetailActivity.this, "分享失败 ",
							Toast.LENGTH_SHORT).show();
				}
			}
		};

		// The listener refers to this activity and stays registered until onDestroy clears it.
		mController.registerListener(mSnsPostListener);

		// 跳转到搜索页面
		Functions.GT(this, ImageView.class, R.id.iv_search).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(NewGoodDetailActivity.this,
								SearchActivity.class));
					}
				});
		// 返回首页
		Functions.GT(this, ImageView.class, R.id.iv_tohome1).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(NewGoodDetailActivity.this,
								MainFragmentActivity.class));
					}
				});
		// When the scroll view reports page 1 of 1, the local product page loads. Once progress
		// reaches 100, pro is passed as JSON to the page's initPage. Each such report reloads the
		// asset and sets a new client.
		myHomeScrollView
				.setOnNextListener(new MyHomeScrollView.OnNextListener() {

					@Override
					public void page(int now, int totalpage) {
						// 如果是第2页图文详情的话，加载数据

						if (now == 1 && totalpage == 1) {
							webView.loadUrl("file:///android_asset/product.html");
							webView.setWebChromeClient(new WebChromeClient() {
								@Override
								public void onProgressChanged(WebView view,
										int newProgress) {

									if (newProgress == 100) {
										webView.loadUrl("javascript:initPage("
												+ Functions.mapToJson(pro)
												+ ")");
									}
								}
							});
						}
					}
				});
	}

	private void loadData() {
		// The dialog is dismissed at the start of the success callback.
		_showProgressDialog();
		// 获取商品详情
		Request<?> request = new Req(Const.API_USER_PRODETAIL)
				.setMethod(Method.POST).setType(1)
				.success(new Req.success() {

					public void resp(Map<String, Object> resp) {

						_dismissProgressDialog();
						// Status "1" means the product exists. Any other status shows a toast and
						// closes the screen.
						if (resp.get("status").toString().equals("1")) {

							aMap = (Map<String, Object>) resp.get("data");
							pro = (Map<String, Object>) aMap.get("pro");
							// 组合商品内容
							initViewdata(pro);
							// 获取商户信息
							Map<String, Object> shop = (Map<String, Object>) aMap
									.get("shop");
							initShop(shop);
							// 准备设置详情
							if (((List<String>) pro.get("photo")).size() < 1) {
								map.put("photo", "");
							} else {
								map.put("photo", ((List<String>) pro
										.get("photo")).get(0));
							}
							map.put("title", pro.get("title"));
							// The share text reuses the title.
							map.put("content", pro.get("title"));
							// The share link is built from the product id passed in the Intent.
							map.put("url",
									"http://m.shop.example/page/shop/item.html?itemid="
											+ id);
							// 相关推荐
							List<Map<String, Object>> likePro = (List<Map<String, Object>>) aMap
									.get("likePro");

							// The related section is made visible and filled only when the list is
							// non-empty.
							if (likePro.size() > 0) {
								lin_likepro.setVisibility(View.VISIBLE);
								initlikepro(likePro);
							}

							// 加载WebView
							initWebView(pro);
							// 设置分享内容
							setShareContent();
						} else {
							_showToast("不存在该商品！");
							finish();
						}

					}

				}).setData(new Req.data() {

					@Override
					public void parame(Map<String, Object> da) {
						// 添加参数
						da.put("pid", id);
						// The request sends the product id and the current user id.
						da.put("userid", _getUserInfo("userid"));
					}
				}).done();
		mQueue.add(request);
	}

	private void hiddenDow() {
		// Hides the scroll-down hint and the up_show view when the product has no rich content.
		Functions.GT(this, View.class, R.id.scroll_down).setVisibility(View.GONE);
		findViewById(R.id.up_show).setVisibility(View.GONE);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView(Map<String, Object> pro) {
		// Content that is null, or only whitespace after trimming, counts as absent.
		if (pro.get("content") == null
				|| "".equals(pro.get("content").toString().trim())) {
			hiddenDow();
		}
		// webView
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// JavaScript must be on for the javascript:initPage call made from the page callback.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setBackgroundColor(Color.TRANSPARENT);
	}

	/**
	 * 获得购物车数量
	 */
	private void getcarNum() {
		loadGoodsCarNum(mQueue, new BaseActivity.DataListener() {

			@Override
			public void setShoppingCartNum(int num) {
				// A count of 0 uses INVISIBLE, so the badge keeps its layout space.
				if(num==0){
					tv_carnum.setVisibility(View.INVISIBLE);
				}else{
					tv_carnum.setText(String.valueOf(num));
					tv_carnum.setVisibility(View.VISIBLE);
				}
				
			}
		});
	}

	private void dofav(final String favtype, final String itemid) {
		// An empty user id counts as logged out and opens the login screen for a result with
		// request code 4.
		if (_getUserInfo("userid").equals("")) {// 判断用户是否登入
			Intent i = new Intent(NewGoodDetailActivity.this,
					UserLoginActivity.class);
			startActivityForResult(i, 4);
		} else {
			Request<?> request = new Req(Const.API_NEW_FAV_ADD)
					.setMethod(Method.GET).setType(1)
					.success(new Req.success() {

						@Override
						public void resp(Map<String, Object> resp) {
							_dismissProgressDialog();
							// Only status "1" updates the UI. Type "1" marks the shop as collected
							// and type "2" marks the product; other statuses show nothing.
							if (resp.get("status").toString().equals("1")) {
								String type = favtype;

								if ("1".equals(type)) {
									// 商户收藏
									_showToast("收藏成功");
									ImageView iv = (ImageView) lin_collect
											.findViewById(R.id.iv_iscollect);
									iv.setBackgroundResource(R.drawable.new_ic_shop_faved2);
									TextView tv_iscollecttext = (TextView) lin_collect
											.findViewById(R.id.tv_iscollecttext);
									tv_iscollecttext.setText("已收藏");
									shopIsCollect = 1;

								}
								if ("2".equals(type)) {
									// 商品收藏
									_showToast("收藏成功");
									iv_iscollect
											.setBackgroundResource(R.drawable.new_good_collected);
									goodIsCollect = 1;
								}
							}

						}
					}).setData(new Req.data() {

						@Override
						public void parame(Map<String, Object> da) {
							// Sends user id, item id and favorite type ("1" shop, "2" product).
							da.put("userid", _getUserInfo("userid"));
							da.put("itemid", itemid);
							da.put("type", favtype);
						}
					}).done();
			mQueue.add(request);
		}
	}

	/**
	 * 加入购物车方法
	 */
	public void doAddCart() {
		// A null or empty user id stores the item in the local cart table. Otherwise it is posted
		// to the server cart.
		if (this._getUserInfo("userid") == null
				|| "".equals(this._getUserInfo("userid")) == true) {// 判断用户是否登入

			Map<String, Object> dataMap = new HashMap<String, Object>();
			// A missing specid is stored as 0.
			dataMap.put("specId", aMap.get("specid") == null ? 0 : aMap.get("specid"));
			dataMap.put("pid", id);
			dataMap.put("num", aMap.get("quantity"));
			dataMap.put("type", pro.get("producttype"));
			addShoppingCart(dataMap);
		} else {
			String url = Const.API_HOST + Const.API_CART_ADD_NEW;
			Request<?> request = new Req(url).setMethod(Method.POST)
					.setType(1).success(new Req.success() {
						@Override
						public void resp(Map<String, Object> resp) {
							if (resp.get("status").toString().equals("1")) {
								_showToast("加入购物车成功");
								aMyApplication.set("updateCart", true);
								// Calling onResume runs getcarNum again, which refreshes the cart
								// badge.
								onResume();
							} else {
								_showToast("加入购物车失败,错误码:" + resp.get("error"));
							}
						}
					}).setData(new Req.data() {

						@Override
						public void parame(Map<String, Object> da) {
							da.put("userid", _getUserInfo("userid"));
							// Product fields are nested in a separate map under goodsinfo, with
							// spec_id defaulting to 0.
							Map<String, Object> cl = Req.getParame();
							cl.put("pid", id);
							cl.put("spec_id",
									aMap.get("specid") == null ? 0 : aMap
											.get("specid")); // 产品规格
							cl.put("buy_num", aMap.get("quantity"));
							da.put("goodsinfo", cl);
						}
					}).done();
			mQueue.add(request);
		}
	}

	private void addShoppingCart(Map<String, Object> map) {
		// Local cart rows are keyed by pid, type and specId, all compared as strings. A matching
		// row gets num added to it and a new addTime; otherwise a row is inserted. A
		// null quantity becomes "null" and makes parseLong throw.
		String pid = String.valueOf(map.get("pid"));
		String type = String.valueOf(map.get("type"));
		String specId = String.valueOf(map.get("specId"));
		// Example: an existing row with num 2 plus an add of 3 becomes 5.
		long num = Long.parseLong(String.valueOf(map.get("num")));
		String sql = null;
		List<Map<String, Object>> dataList = db.queryForList(false,
				"tmp_shopping_cart",
				new String[] { "pid", "num", "addTime", "type", "specId" },
				" pid=? and type=? and specId=? ",
				new String[] { pid, type, specId }, null, null, null, null);
		if (dataList != null && !dataList.isEmpty()) {
			sql = "update tmp_shopping_cart set num = num + ?, addTime = ? where pid = ? and specId = ? and type = ? ";
			// The update puts specId before type to match its WHERE clause, while the insert below
			// uses column order.
			db.update(sql, new Object[] { num,
					DateTimeUtils.getCurrentTime(), pid, specId, type });
		} else {
			sql = "insert into tmp_shopping_cart(pid, num, addTime, type, specId) values (?, ?, ?, ?, ?) ";
			db.insert(sql, new Object[] { pid, num,
					DateTimeUtils.getCurrentTime(), type, specId });
		}
		_showToast("加入离线购物车成功");
		// Re-reads the cart count so the badge reflects the new local row.
		getcarNum();
	}

	/**
	 * 立即购买方法
	 */
	public void doBuy() {
		String str = "";
		try {
			// Builds a one-element array such as [{"cid":0,"pid":…,"spec_id":…,"buy_num":…}].
			// org.json drops a key whose value is null.
			JSONArray jsonArray = new JSONArray();

			JSONObject info = null;

			info = new JSONObject();
			info.put("cid", 0);
			info.put("pid", id);
			info.put("spec_id", aMap.get("specid"));
			info.put("buy_num", aMap.get("quantity"));

			jsonArray.put(info);
			str = jsonArray.toString();

		} catch (JSONException e) {
			// If JSON building fails, the order screen receives "{}".
			str = "{}";
			e.printStackTrace();
		}
		Intent i = new Intent(NewGoodDetailActivity.this, OrderActivity.class);
		i.putExtra("params", str);
		// The product type goes to the order screen as a separate extra.
		i.putExtra("type", pro.get("producttype").toString());
		startActivity(i);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lin_collect:
			// 商户收藏
			if ((shopIsCollect <= 0)) {
				dofav("1", userid);
			}
			break;
		case R.id.iv_back:
			finish();
			break;
		case R.id.rel_toshop:
			Intent i = new Intent(NewGoodDetailActivity.this,
					ShopDetailActivity.class);
			i.putExtra("id", userid);
			startActivity(i);
			break;
		case R.id.iv_contactbuyer:
			// An empty number shows a toast. Otherwise the dialer opens prefilled, and no call is
			// placed.
			if ("".equals(mobile)) {
				_showToast("店家的联系方式不存在");
			} else {
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
						+ mobile)));
			}

			break;
		case R.id.rel_mycar:
			Intent i2 = new Intent(NewGoodDetailActivity.this,
					ShoppingCartActivity.class);
			startActivity(i2);
			break;
		case R.id.iv_isgoodcollect:
			// 商品收藏

			if ((goodIsCollect <= 0)) {

				dofav("2", id);
			}
			break;
		case R.id.btn_jointocar:
			// Blocked states return early. Otherwise the selection window opens with mode 1 for
			// cart.
			if (state == 0 || state == 2 || state == 3) {
				return;
			} else {
				ProductSelectWindow2 pop = new ProductSelectWindow2(
						NewGoodDetailActivity.this, aMap, 1);
				pop.showAtLocation(v, Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
			}

			break;
		case R.id.btn_buynow:

			if (state == 0 || state == 2 || state == 3) {
				return;
			} else {
				// Buying requires login first. A logged-in user gets the selection window in mode
				// 0.
				if (_getUserInfo("userid").equals("")) {
					Intent i1 = new Intent(NewGoodDetailActivity.this,
							UserLoginActivity.class);
					startActivityForResult(i1, 4);
				} else {
					ProductSelectWindow2 pop = new ProductSelectWindow2(
							NewGoodDetailActivity.this, aMap, 0);
					pop.showAtLocation(v, Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
				}
			}

			break;
		}

	}


	private void addWXPlatform() {
		// 添加微信平台
		String wxappid = Const.UM_WEIXINAPPID;
		String wxappsecret = Const.UM_WEIXINAPPSECRET;

		// Both handlers use the same app id and secret; the second, set to circle, covers moments
		// sharing.
		UMWXHandler wxHandler = new UMWXHandler(this, wxappid, wxappsecret);
		wxHandler.addToSocialSDK();

		// 添加微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(this, wxappid, wxappsecret);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
	}

	private void setShareContent() {
		// Runs after loadData has filled map, so every content object gets this product's values.
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
		// 添加QZone平台
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this,
				Const.UM_QQZONEAPPID, Const.UM_QQZONEAPPKEY);
		qZoneSsoHandler.addToSocialSDK();
		// 微信分享
		setcontent(new WeiXinShareContent());
		// 朋友圈
		setcontent(new CircleShareContent());
		// QQ空间
		setcontent(new QZoneShareContent());
		// 新浪微博
		setcontent(new SinaShareContent());

	}

	private void setcontent(BaseShareContent content) {
		// Each platform's content object gets the same image, title, text and link from map.
		UMImage urlImage = new UMImage(this, String.valueOf(map.get("photo")));
		content.setTitle(String.valueOf(map.get("title")));
		content.setShareContent(String.valueOf(map.get("content")));
		content.setShareMedia(urlImage);
		content.setTargetUrl(String.valueOf(map.get("url")));
		mController.setShareMedia(content);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		/** 使用SSO授权必须添加如下代码 */
		UMSsoHandler ssoHandler = SocializeConfig.getSocializeConfig()
				.getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the listeners registered in initClick from the shared controller.
		mController.getConfig().cleanListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the cart badge every time the screen returns to the foreground, such as after
		// visiting the cart.
		getcarNum();
	}

}
