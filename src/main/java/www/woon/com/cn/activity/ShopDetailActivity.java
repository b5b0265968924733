/*
 * Shows one shop's page: a list whose header holds the shop's details and sort tabs, and whose
 * rows show the shop's goods two per row. The shop id comes from the launching intent. onCreate
 * binds the views, attaches the adapter and starts the first goods load through refresh, while
 * each onResume reloads the shop details and the cart count. Goods arrive page by page through one
 * Volley queue: tab and price-sort clicks call refresh to restart at page 1, and coming to rest at
 * the list bottom calls skipPage for the next page. Once the shop details load, they fill the
 * header and set the content of the share panel.
 */
package www.woon.com.cn.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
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

import www.woon.com.cn.BaseActivity;
import www.woon.com.cn.Const;
import www.woon.com.cn.Functions;
import www.woon.com.cn.R;
import www.woon.com.cn.adapter.ShopGoodsListAdapter;
import www.woon.com.cn.util.ImageCacheManager;
import www.woon.com.cn.util.Req;
import www.woon.com.cn.view.ShopDetailListView;

public class ShopDetailActivity extends BaseActivity implements View.OnClickListener, ShopDetailListView.OnDefinedScrollListener {

	public static final int ALPHA_DISTANCE = 400;
	public static final int ALPHA_END = 220;
	public static final float ALPHA_RATIO = 0.55F;
	public static final int ALPHA_START = 0;

	/**
	 * Shop id read from the "id" extra. It is sent as shopId in the detail and goods requests, and
	 * it is used as the item id for the favourite request and the share link.
	 */
	private String id;
	/**
	 * One queue serves every request. Only the goods requests are tagged with this activity here,
	 * which lets refresh drop them with cancelAll(this).
	 */
	private RequestQueue mQueue;

	private ShopDetailListView shopListLv;
	private TextView moreArrowTv;
	private ImageView goodsCarDataLayout,ivTop;
	private RelativeLayout loadMoreDataLayout,goBackLayout,shopMenuLayout,priceShopLayout;
	private TextView newGoodsShopTv,shopAllGoodsTv;

	private LinearLayout otherShopLayout,contactShopLayout,shopCollectLayout,linv;
	private ShopGoodsListAdapter shopGoodsListAdapter;
	private View footView;
	/**
	 * Shared share service: the share click sets its platform list, and setShareContent sets its
	 * content.
	 */
	final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	private final int pageSize=5;
	/**
	 * Rows for the adapter, each a map holding up to two goods under keys ending in 0 and 1.
	 * refresh clears it and loadData appends to it.
	 */
	private List<Map<String, Object>> dataList=new ArrayList<Map<String,Object>>();
	/**
	 * Stays null until a detail request succeeds. doFavShop does nothing while it is null or
	 * empty, and setcontent reads the photo, name and address from it.
	 */
	private Map<String,Object> shopDetail=null;
	/**
	 * pageNo is the next page to request. isFlag is 1 for all goods and 2 for newest, as select
	 * sets them. isPrice starts at 0; the first price tap sets it to 1, and each later tap flips
	 * it between 2 and 1 (0→1→2→1). All three go with each goods request.
	 */
	private int pageNo=1,isFlag=1,isPrice=0;
	/**
	 * scrollFlag is true only during a finger-driven scroll, and only then does onScroll toggle
	 * the top button. scrollTag is set when the list comes to rest with its last row visible,
	 * which allows one next-page load. isLast stops paging once every row is in.
	 */
	private boolean scrollFlag=false,scrollTag=false,isLast=false;
	/**
	 * The two tab text views that select recolours: index 0 is all goods and index 1 is newest.
	 */
	private View[] view = new View[2];
	private int alpha = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_shop_detail);
		mQueue = Volley.newRequestQueue(this);

		Bundle b = getIntent().getExtras();
		// The launching intent must carry the shop id as a String extra named "id".
		id = b.getString("id");

		// The order matters. init binds shopListLv, which initView needs for the header and
		// adapter. initView creates the adapter that refresh notifies, and it finds the tab views
		// that initMethod puts into the view array.
		init();

		initView();

		initMethod();

		// 添加相应的微信平台
		addWXPlatform();
	}

	private void initMethod() {
		refresh();
		view[0] = shopAllGoodsTv;
		view[1] = newGoodsShopTv;
		// Marks the all-goods tab and sets isFlag to 1, which is also the field's starting value,
		// so the first load asks for all goods.
		select(0);
		initTopclick();
	}

	private void init() {
		shopListLv = Functions.GT(this, ShopDetailListView.class, R.id.shop_list_lv);
		goodsCarDataLayout = Functions.GT(this, ImageView.class, R.id.goods_car_data_iv);
		ivTop = Functions.GT(this, ImageView.class, R.id.iv_top);
		goBackLayout = Functions.GT(this, RelativeLayout.class,R.id.go_back_layout);

		shopMenuLayout = Functions.GT(this, RelativeLayout.class,R.id.shop_menu_layout);
		linv = Functions.GT(this, LinearLayout.class,R.id.linv);

		shopListLv.setOnDefinedScrollListener(this);
		goodsCarDataLayout.setOnClickListener(this);
		ivTop.setOnClickListener(this);
		goBackLayout.setOnClickListener(this);

		// Returning true consumes every touch on these two layouts, so the touches never reach the
		// list beneath them.
		shopMenuLayout.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility") public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		linv.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		shopListLv.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:// 当屏幕停止滚动时
					scrollFlag = false;
					scrollTag = false;
					// The top button shows once the first visible position is past 5 and hides at
					// the very top; between those, it stays as it was.
					if(shopListLv.getFirstVisiblePosition() > 5) ivTop.setVisibility(View.VISIBLE);
					if(shopListLv.getFirstVisiblePosition() == 0) ivTop.setVisibility(View.GONE);
					// getCount includes the header row, so this checks whether the final goods row
					// is on screen.
					if (shopListLv.getLastVisiblePosition() == (shopListLv.getCount() - 1)) {
						scrollTag = true;// 滚到底部时允许加载下一页
						shopGoodsListAdapter.notifyDataSetChanged();
					}
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:// 滚动时
					scrollFlag = true;
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:// 惯性滚动时
					scrollFlag = false;
					scrollTag = false;
					break;
				default:
					break;
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				// Position 0 is the header. linv shows once the header has scrolled off the top
				// and hides again when the header returns.
				if(firstVisibleItem >= 1){
					linv.setVisibility(View.VISIBLE);
				}else{
					linv.setVisibility(View.GONE);
				}

				if (scrollFlag) {
					if(firstVisibleItem > 5) ivTop.setVisibility(View.VISIBLE);else ivTop.setVisibility(View.GONE);
				}
				// A next page loads only when an idle stop at the bottom has armed scrollTag, the
				// visible window reaches the last item, and no last page has been seen. Clearing
				// scrollTag means repeated onScroll calls at the bottom start just one load.
				if (scrollTag && (visibleItemCount + firstVisibleItem== totalItemCount) && !isLast) {
					skipPage();
					scrollTag = false;// 添加完数据后设为false
				}
			}
		});
	}

	/**
	 * 头部布局
	 */
	private void initView() {
		// The header is added before setAdapter; older Android versions reject addHeaderView after
		// an adapter is set.
		View view = LayoutInflater.from(this).inflate(R.layout.shop_detail_header, null);
		shopListLv.addHeaderView(view);

		shopGoodsListAdapter = new ShopGoodsListAdapter(this, dataList);
		shopListLv.setAdapter(shopGoodsListAdapter);

		loadMoreDataLayout = Functions.GT(this, RelativeLayout.class, R.id.load_more_data_layout);
		otherShopLayout = Functions.GT(this, LinearLayout.class, R.id.other_shop_layout);
		contactShopLayout = Functions.GT(this, LinearLayout.class, R.id.contact_shop_layout);
		moreArrowTv = Functions.GT(this, TextView.class, R.id.more_arrow_tv);
		newGoodsShopTv = Functions.GT(this, TextView.class,R.id.new_goods_shop_tv);
		shopAllGoodsTv = Functions.GT(this, TextView.class,R.id.shop_all_goods_tv);
		priceShopLayout = Functions.GT(this, RelativeLayout.class,R.id.price_shop_layout);
		shopCollectLayout = Functions.GT(this, LinearLayout.class,R.id.shop_collect_layout);

		loadMoreDataLayout.setOnClickListener(this);
		contactShopLayout.setOnClickListener(this);
		newGoodsShopTv.setOnClickListener(this);
		shopAllGoodsTv.setOnClickListener(this);
		priceShopLayout.setOnClickListener(this);
		shopCollectLayout.setOnClickListener(this);

		// The second copies of the tabs and the price control share this click handler, so either
		// copy drives the same isFlag and isPrice state.
		Functions.GT(this, TextView.class,R.id.new_goods_shop_tv2).setOnClickListener(this);
		Functions.GT(this, TextView.class,R.id.shop_all_goods_tv2).setOnClickListener(this);
		Functions.GT(this, RelativeLayout.class,R.id.price_shop_layout2).setOnClickListener(this);
	}

	/**
	 * 刷新无数据是点击刷新暂弃不用
	 */
	private void emptyView() {
		View emptyView = LayoutInflater.from(this).inflate(R.layout.new_com_listempty, null);
		((ViewGroup)shopListLv.getParent()).addView(emptyView);
		shopListLv.setEmptyView(emptyView);
	}

	private void initTopclick() {
		Functions.GT(this, TextView.class, R.id.share_shop_tv).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The platform list is set again on every click, just before the share panel
				// opens.
				mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA);
				mController.openShare(ShopDetailActivity.this, false);
			}
		});

		Functions.GT(this, TextView.class, R.id.search_shop_tv).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(ShopDetailActivity.this,SearchActivity.class));
			}
		});

		Functions.GT(this, TextView.class, R.id.back_main_page_tv).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(ShopDetailActivity.this,MainFragmentActivity.class));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both run on every resume, so the favourite state and the cart badge show fresh values
		// after returning from another screen.
		loadShopDetailData();

		loadGoodsCarNum();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goods_car_data_iv:
			Intent i = new Intent(ShopDetailActivity.this, ShoppingCartActivity.class);
			startActivity(i);
			break;
		case R.id.iv_top:
			shopListLv.smoothScrollToPosition(0);
			ivTop.setVisibility(View.GONE);
			break;
		// Either copy of a tab marks that tab and then restarts paging with the new filter.
		case R.id.shop_all_goods_tv2:
		case R.id.shop_all_goods_tv: // 查询全部商品
			select(0);
			refresh();
			break;
		case R.id.new_goods_shop_tv2:
		case R.id.new_goods_shop_tv: // 查询最新商品
			select(1);
			refresh();
			break;
		case R.id.price_shop_layout2:
			// Cycles isPrice as described on the field and swaps the arrow drawn by the layout's
			// second child, then reloads from page 1.
			if(isPrice==0){
				isPrice = 1;
				Functions.GT(this, RelativeLayout.class, R.id.price_shop_layout2).getChildAt(1).setBackgroundResource(R.drawable.ic_gray_down_arrow);
			}else if(isPrice==1){
				isPrice = 2;
				Functions.GT(this, RelativeLayout.class, R.id.price_shop_layout2).getChildAt(1).setBackgroundResource(R.drawable.ic_gray_up_arrow);
			}else if(isPrice==2){
				isPrice = 1;
				Functions.GT(this, RelativeLayout.class, R.id.price_shop_layout2).getChildAt(1).setBackgroundResource(R.drawable.ic_gray_down_arrow);
			}
			refresh();
			break;
		case R.id.go_back_layout:
			finish();
			break;
		case R.id.shop_collect_layout:
			doFavShop(id);
			break;
		case R.id.contact_shop_layout:
			// The number was stored as this view's tag by loadShopDetailView. An empty number
			// shows a toast; any other number opens the dialer with it filled in, without placing
			// the call.
			String mobile = (String)contactShopLayout.getTag();
			if("".equals(mobile)) _showToast("店家的联系方式不存在");else
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile)));
			break;
		case R.id.load_more_data_layout:
			toggle();
			break;
		case R.id.price_shop_layout: // 按价格排序商品
			if(isPrice==0){
				isPrice = 1;
				priceShopLayout.getChildAt(1).setBackgroundResource(R.drawable.ic_gray_down_arrow);
			}else if(isPrice==1){
				isPrice = 2;
				priceShopLayout.getChildAt(1).setBackgroundResource(R.drawable.ic_gray_up_arrow);
			}else if(isPrice==2){
				isPrice = 1;
				priceShopLayout.getChildAt(1).setBackgroundResource(R.drawable.ic_gray_down_arrow);
			}
			refresh();
			break;
		default:
			break;
		}
	}

	/**
	 * Drops a goods request still on its way, resets paging and empties the list before the
	 * request, so the new sort or filter starts from page 1.
	 */
	public void refresh(){
		mQueue.cancelAll(this);
		isLast = false;
		pageNo = 1;
		this.dataList.clear();
		shopGoodsListAdapter.notifyDataSetChanged();
		this.loadData();
	}

	/**
	 * Loads whatever pageNo now holds, which the last successful goods response has already
	 * advanced.
	 */
	public void skipPage(){
		this.loadData();
	}

	private int checked = -1;
	/**
	 * 选择商铺标题
	 * @param index
	 */
	private void select(int index) {
		// Re-selecting index 0 returns early, but index 1 is always applied again. Every tab is
		// first reset to grey, and then the chosen one is coloured and sets isFlag.
		if (checked == index &&  index!=1) {
			return;
		}
		checked = index;
		for (int i = 0; i < view.length; i++) {
			View view = this.view[i];
			((TextView)view).setTextColor(Color.parseColor("#666666"));
		}
		View view = this.view[checked];
		if (checked == 0) {
			((TextView)view).setTextColor(Color.parseColor("#ea5669"));
			isFlag = 1;
		}else if (checked == 1) {
			((TextView)view).setTextColor(Color.parseColor("#ea5669"));
			isFlag = 2;
		}
	}

	private void toggle(){
		// Flips the extra shop section between shown and gone, and swaps the arrow to match.
		int tag = otherShopLayout.getVisibility();
	    if(tag==View.GONE){
	    	otherShopLayout.setVisibility(View.VISIBLE);
	    	moreArrowTv.setBackgroundResource(R.drawable.ic_up_arrow_shop);
	    }else{
	    	otherShopLayout.setVisibility(View.GONE);
	    	moreArrowTv.setBackgroundResource(R.drawable.ic_down_arrow_shop);
	    }
	    shopListLv.postInvalidate();
	}

	/**
	 * 根据店铺ID,查询店铺详情
	 */
	private void loadShopDetailData() {
		Request<?> r = new Req(Const.API_SHOP_DETAIL)
		.setType(1).setMethod(Request.Method.POST)
		.success(new Req.success() { @Override
			public void resp(Map<String,Object> resp) {
				// The status is compared through String.valueOf, so a status held as the string
				// "1" or as an integer 1 both match.
				if("1".equals(String.valueOf(resp.get("status")))){
					shopDetail = (Map<String,Object>)resp.get("data");
					loadShopDetailView(shopDetail);
					// Runs after shopDetail is assigned, because setcontent reads the photo, name
					// and address from it.
					setShareContent();
				}
			}
		}).setData(new Req.data() { @Override
			public void parame(Map<String,Object> da) {
				da.put("shopId",id);
				da.put("userid", _getUserInfo().get("userid"));
			}
		}).done();
		mQueue.add(r);
	}

	/**
	 * 加载店铺详情数据
	 * @param map
	 */
	private void loadShopDetailView(Map<String,Object> map) {
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(Functions.GT(this, ImageView.class, R.id.shop_center_top_rv), R.drawable.ic_loading, R.drawable.ic_loading);
		ImageCacheManager.LoadImg(map.get("photo").toString(), listener);

		// capital is parsed as a double and then truncated, so "1500.5" shows as 1500.
		Functions.GT(this,TextView.class,R.id.danbao_shop_tv).setText(Double.valueOf(map.get("capital").toString()).intValue() + "元担保");
		Functions.GT(this,TextView.class,R.id.shop_name_tv).setText(map.get("shopname").toString());
		contactShopLayout.setTag(map.get("contactmobile").toString());

		//1-普通店铺，2-品牌店，3-旗舰店
		int level = Integer.parseInt(String.valueOf(map.get("level")));
		// Level 2 and level 3 get their own labels; any other value shows as an ordinary shop.
		Functions.GT(this,TextView.class,R.id.shop_type_tv).setText(level==2?"品牌店":level==3?"旗舰店":"普通店");
		Functions.GT(this,TextView.class,R.id.open_shop_time_tv).setText(map.get("yingyeshijian").toString());
		Functions.GT(this,TextView.class,R.id.goods_num_tv).setText(map.get("proTotal").toString());
		Functions.GT(this,TextView.class,R.id.shop_addr_tv).setText(map.get("address").toString());
		TextView collect = Functions.GT(this,TextView.class,R.id.shop_collect_tv);
		// A positive isCollect shows the collected icon; zero or below shows the uncollected icon.
		if(Integer.parseInt(String.valueOf(map.get("isCollect")))>0)
			collect.setBackgroundResource(R.drawable.ic_collect_shop);else
			collect.setBackgroundResource(R.drawable.ic_uncollect_shop);
	}

	/**
	 * 查询店铺商品
	 */
	private void loadData() {
		// The page number at call time is kept, so the callback can tell whether pageNo moved on
		// before the reply came.
		final int page = pageNo;
		_showProgressDialog();
		Request<?> r = new Req(Const.API_SHOP_GOODS_LIST)
		.setType(1).setMethod(Request.Method.POST)
		.error(new Req.error() { @Override
			public void err(Map<String,Object> msg) {
				_dismissProgressDialog();
				_showToast("网络错误,错误信息:" + msg.get("error"));
		    }
		}).success(new Req.success() { @Override
			public void resp(Map<String,Object> resp) {
				_dismissProgressDialog();
				if(page != pageNo) return; // a page loaded already
				if("1".equals(String.valueOf(resp.get("status")))){
					Map<String,Object> tmpMap = (Map<String,Object>)resp.get("data");
					// A null or empty data map returns before pageNo advances, so the next scroll
					// asks for the same page again.
					if(tmpMap==null || tmpMap.isEmpty()) return;
					// total counts goods, not rows. With total 5, the row target checked below is
					// 5/2 + 5%2 = 3, so isLast is set once three rows exist.
					int total = Integer.parseInt(String.valueOf(tmpMap.get("total")));
					List<Map<String,Object>> tmpList = (List<Map<String, Object>>) tmpMap.get("list");
					// 每行两个商品
					Map<String, Object> dataMap = dataList.isEmpty() ? null : dataList.get(dataList.size() - 1);
					for (int i = 0; i < tmpList.size(); i++) {
						Map<String, Object> rowMap = tmpList.get(i);
						// Items are packed two per row: keys with suffix 0 hold the left item and
						// suffix 1 the right. A half-full row, also one left by the page before,
						// takes the next item on its right.
						int j = dataMap != null && !dataMap.containsKey("id1") ? 1 : 0;
						if (j == 0) {
							dataMap = new HashMap<String, Object>();
							dataList.add(dataMap);
						}
						dataMap.put("id" + j, rowMap.get("id"));
						dataMap.put("cover" + j, rowMap.get("cover"));
						dataMap.put("price" + j, rowMap.get("price"));
						dataMap.put("title" + j, rowMap.get("title"));
					}
					// The page advances even when the list is empty; only a page loaded already or a
					// null or empty data map returns before this, after the dialog is dismissed.
					pageNo++;
					// dataList counts rows, not items, so it is compared against the row count for
					// the total.
					if(dataList.size() >= total/2+total%2) isLast = true;
					//加载完数据通知
					shopGoodsListAdapter.notifyDataSetChanged();
				}
			}
		}).setData(new Req.data() { @Override
			public void parame(Map<String,Object> da) {
				da.put("shopId",id);
				da.put("isFlag",isFlag);
				da.put("isPrice",isPrice);
				da.put("pageNo",pageNo);
			}
		}).done();
		// The tag lets refresh cancel this request with cancelAll(this) when the sort or filter
		// changes.
		r.setTag(this);
		mQueue.add(r);
	}

	/**
	 * 加载购物车商品数量
	 */
	private void loadGoodsCarNum() {
		final TextView cartView = Functions.GT(this,TextView.class,R.id.goods_car_num_tv);
		this.loadGoodsCarNum(mQueue, new BaseActivity.DataListener() {
			public void setShoppingCartNum(int num) {
				// A count of zero hides the badge with INVISIBLE, which keeps its space in the
				// layout; any other count is shown.
				if (num == 0) cartView.setVisibility(View.INVISIBLE);
				else {
					cartView.setText(String.valueOf(num));
					cartView.setVisibility(View.VISIBLE);
				}
			}
		});
	}

   /**
    * 店铺收藏
    * @param shopid
    */
  private void doFavShop(String shopid) {
		// Nothing happens until the shop details have loaded.
		if (shopDetail == null || shopDetail.isEmpty()) return;
		// 未登录
		if (this._getUserInfo("userid").equals("")) {
			Intent i = new Intent(ShopDetailActivity.this, UserLoginActivity.class);
			startActivityForResult(i, 4);
			return;
		}
		// The favourite URL is built by replacing the %uid, %itemid and %type placeholders, with
		// type fixed to 1.
		String url = Const.API_HOST
			+ Const.API_FAVORITE_ADD.replace("%uid", _getUserInfo("userid")).replace("%itemid", shopid).replace("%type", "1");
		Request<?> r = new Req(url)
		.success(new Req.success() { @Override
			public void resp(Map<String,Object> resp) {
				if("1".equals(String.valueOf(resp.get("status")))){
					_showToast("收藏成功");
				}else if("000016".equals(String.valueOf(resp.get("status")))){
					_showToast("收藏成功");
				}else{
					_showToast("收藏失败");
				}
			}
		}).done();
		mQueue.add(r);
	}

	/* -------------------------------友盟分享---------------------- */
	private void addWXPlatform() {
	    String appId = Const.UM_WEIXINAPPID;
	    String appSecret = Const.UM_WEIXINAPPSECRET;
	    // Two handlers are registered with the same credentials: one for friends, and one flagged
	    // for the circle.
	    UMWXHandler wxHandler = new UMWXHandler(this, appId, appSecret);
	    wxHandler.addToSocialSDK();
	    // 支持微信朋友圈
	    UMWXHandler wxCircleHandler = new UMWXHandler(this, appId, appSecret);
	    wxCircleHandler.setToCircle(true);
	    wxCircleHandler.addToSocialSDK();
	}

	/**
	 * Runs after every successful detail load, so the SSO handlers and share content are set again
	 * on each resume.
	 */
	private void setShareContent() {
		// 新浪微博SSO授权
		mController.getConfig().setSsoHandler(new SinaSsoHandler());

		// QQ空间SSO授权
		String appId = Const.UM_QQZONEAPPID;
	    String appKey = Const.UM_QQZONEAPPKEY;
	    QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this,appId, appKey);
	    qZoneSsoHandler.addToSocialSDK();

		setcontent(new WeiXinShareContent()); // 微信好友
		setcontent(new CircleShareContent()); // 微信朋友圈
		setcontent(new QZoneShareContent()); // QQ空间
		setcontent(new SinaShareContent());
	}

	private void setcontent(BaseShareContent content) {
		// Each call fills one platform's content with the shop photo, the name as title, the
		// address as text and a link carrying the shop id, then hands it to the share service.
		UMImage urlImage = new UMImage(this, String.valueOf(shopDetail.get("photo")));
		content.setTitle(String.valueOf(shopDetail.get("shopname")));
		content.setShareContent(String.valueOf(shopDetail.get("address")));
		content.setShareMedia(urlImage);
		content.setTargetUrl("http://m.shop.example/page/shop/shop.html?itemid=" + id);
		mController.setShareMedia(content);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards the result to whatever SSO handler is registered for this request code, so the
		// sign-ins set up in setShareContent can complete.
		UMSsoHandler ssoHandler = SocializeConfig.getSocializeConfig().getSsoHandler(requestCode) ;
		if(ssoHandler != null){
		   ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	public void onScroll(int scrollY) {

	}

}
