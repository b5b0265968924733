/*
 * Shows a paged list of goods that match either a keyword or a category id, with sort buttons, a
 * filter dialog, and a header and back-to-top button that react to scrolling. onCreate builds the
 * shared Model and its Child filter from the intent extras. init then wires the views and calls
 * reFresh, which clears the rows and calls loadData. Each successful response appends rows,
 * advances pageNo and sets isLast once the rows held reach the server's total. The sort buttons
 * and the filter dialog both edit the same Model and then call reFresh, and getData turns that
 * Model into the POST body of every request. Reaching the list's end loads the next page until
 * isLast is set, and onResume reloads the cart badge and the category tree the dialog draws from.
 */
package www.woon.com.cn.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import www.woon.com.cn.BaseActivity;
import www.woon.com.cn.Const;
import www.woon.com.cn.Functions;
import www.woon.com.cn.R;
import www.woon.com.cn.adapter.SearchGoodsResAdapter;
import www.woon.com.cn.util.Req;

/**
 * 商品搜索结果页
 */
public class SearchGoodsResultActivity extends BaseActivity implements
		OnClickListener,Animator.AnimatorListener{
	private TextView multipleOrderTv;
	private TextView amountOrderTv;
	private RelativeLayout priceOrderTv;
	private RelativeLayout filterOrderTv;
	private ListView xlistview;
	/**
	 * Rows shown by the adapter, which is built on this same list, so it is cleared and appended
	 * in place and never replaced.
	 */
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	/**
	 * Page that getData asks for next; reFresh sets it back to 1 and each successful load adds
	 * one.
	 */
	private int pageNo = 1;
	private static final int pageSize = 10;
	/**
	 * While true, reaching the end of the list requests no further page; reFresh clears it.
	 */
	private boolean isLast = false;
	private RequestQueue mQueue;
	private SearchGoodsResAdapter searchGoodsResAdapter;
	/**
	 * Sort controls, indexed as select expects: 0 and 2 are TextViews, 1 is a RelativeLayout whose
	 * child 0 is the label and child 1 the arrow.
	 */
	private View[] view = new View[3];// 排序view的集合
	/**
	 * Index into view of the active sort; it starts at -1 so the first select(0) is never skipped.
	 */
	private int checked = -1;// 当前排序
	/**
	 * Category id from the intent; when null or empty, getData sends the keyword name instead.
	 */
	private String styleId; // 主分类id
	private ImageView goodsCarDataIv;
	private ImageView ivTop;
	/**
	 * True only during a finger drag, the only time onScroll toggles ivTop.
	 */
	private boolean scrollFlag = false;    //标记是否滑动
	/**
	 * Set when the list comes to rest on its last row; onScroll then loads one page and clears it.
	 */
	private boolean scrollTag = false;     //标记是否加载更多 
	/**
	 * Y of the last finger-down on the list, the reference point for showing or hiding the search
	 * bar.
	 */
	private float lY = 0;
	private RelativeLayout baoyou;  //包邮
	private RelativeLayout ziqu;    //仅自取
	/**
	 * Toggle states of the two dialog options, kept across dialog openings and turned into the
	 * mail filter only on confirm.
	 */
	private boolean baoyouModel = false;
	private boolean ziquModel = false;
	private Model model;   //请求后台使用model
	private Child child;   //filter 查询条件
	private LinearLayout mSearchlayout;
	/**
	 * Category tree from loadStyleData: each entry has "name" and a "son" list of maps with "id"
	 * and "value", and renderStyleData writes "checked" into those child maps. While it is null,
	 * the dialog shows no categories.
	 */
	private List<Map<String,Object>> styleList;
	private boolean isDown=false;               //标记向下滑动
	private boolean isUp=false;                 //标记向上滑动
	private LinearLayout searchResultTopLayout;
	/**
	 * Whether the header is slid up; dispathTouchEvent flips it when an animation starts.
	 */
	private boolean mIsTitleHide = false;
	/**
	 * Blocks new header animations until onAnimationEnd clears it.
	 */
	private boolean mIsAnim = false;
	/**
	 * Previous touch point, used by dispathTouchEvent to measure each move step.
	 */
	private float lastX = 0;
	private float lastY = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_search_goods_result);
		mQueue = Volley.newRequestQueue(this);
		model = new Model(); 
		child = new Child();
		model.setIsfilter(child);
		// The "title" extra becomes the search name and "id" the category id used by getData.
		Bundle bundle = getIntent().getExtras();
		model.setName(bundle.getString("title"));
		styleId = bundle.getString("id");
		// init issues the first request through reFresh before initMethod runs select(0). That
		// request already matches select(0) because the Model's defaults (isfix "1", isprice "0",
		// issale "0") are exactly what select(0) writes.
		init();
		initMethod();
	}

	/**
	 * @Title: initMethod
	 * @Description:  页面排序
	 */
	private void initMethod() {
		// The indexes here must match the numbers bindClick passes to select.
		view[0] = multipleOrderTv;
		view[1] = priceOrderTv;
		view[2] = amountOrderTv;
		select(0);	//启动排序
		
		for (int i = 0; i < view.length; i++) {
			view[i].setOnClickListener(bindClick());
		}
	}

	/**
	 * @Title: bindClick
	 * @Description:  排序点击监听器
	 */
	private OnClickListener bindClick() {
		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each sort tap updates the Model through select and then reloads from page 1.
				// Tapping the active combined or amount sort leaves select unchanged but still
				// reloads.
				switch (v.getId()) {
				case R.id.multiple_order_tv:
					select(0);
					reFresh();
					break;
				case R.id.price_order_tv:
					select(1);
					reFresh();
					break;
				case R.id.amount_order_tv:
					select(2);
					reFresh();
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * @Title: select
	 * @Description:  控制排序点击效果
	 */
	private void select(int i) {
		// Re-selecting the current sort does nothing, except for price, where each tap flips the
		// direction.
		if (checked == i && i != 1) {
			return;
		}
		checked = i;
		// Every control is first reset to grey, with the price arrow pointing down, and then only
		// the chosen one is highlighted.
		for (int j = 0; j < view.length; j++) {
			View v = view[j];
			if (v instanceof RelativeLayout) {
				((TextView) ((RelativeLayout) v).getChildAt(0)).setTextColor(Color
						.parseColor("#676767"));
				((TextView) ((RelativeLayout) v).getChildAt(1))
						.setBackgroundResource(R.drawable.ic_down_arrow);
			}else {
				((TextView) v).setTextColor(Color.parseColor("#676767"));
			}
		}
		// Only one sort flag is non-"0" after any call. Price example: first tap turns isprice "0"
		// into "1" with a down arrow, the second gives "2" with an up arrow, and the third gives
		// "1" again. Choosing another sort writes "0" back, so the next price tap starts at "1".
		View v = view[checked];
		if (checked == 0) {
			((TextView) v).setTextColor(Color.parseColor("#e9465c"));
			model.setIsfix("1");
			model.setIsprice("0");
			model.setIssale("0");
		}else if (checked == 1) {
			String isprice = model.getIsprice();
			if ("0".equals(isprice)) {
				((TextView) ((RelativeLayout) v).getChildAt(1))
						.setBackgroundResource(R.drawable.ic_down_arrow);
				model.setIsprice("1");
			}else if ("1".equals(isprice)) {
				((TextView) ((RelativeLayout) v).getChildAt(1))
						.setBackgroundResource(R.drawable.ic_up_arrow);
				model.setIsprice("2");
			}else if ("2".equals(isprice)) {
				((TextView) ((RelativeLayout) v).getChildAt(1))
						.setBackgroundResource(R.drawable.ic_down_arrow);
				model.setIsprice("1");
			}
			((TextView) ((RelativeLayout) v).getChildAt(0)).setTextColor(Color.parseColor("#e9465c"));
			model.setIsfix("0");
			model.setIssale("0");
		} else if (checked == 2) {
			((TextView) v).setTextColor(Color.parseColor("#e9465c"));
			model.setIssale("1");
			model.setIsfix("0");
			model.setIsprice("0");
		}
	}

	/**
	 * @Title: init
	 * @Description: 初始化控件事件
	 */
	private void init() {
		multipleOrderTv = Functions.GT(this, TextView.class,
				R.id.multiple_order_tv);
		priceOrderTv = Functions.GT(this, RelativeLayout.class, R.id.price_order_tv);
		amountOrderTv = Functions.GT(this, TextView.class, R.id.amount_order_tv);
		filterOrderTv = Functions.GT(this, RelativeLayout.class,
				R.id.filter_order_tv);
		xlistview = Functions.GT(this, ListView.class, R.id.xlistview);
		goodsCarDataIv = Functions.GT(this, ImageView.class, R.id.goods_car_data_iv);
		ivTop = Functions.GT(this, ImageView.class, R.id.iv_top);
		searchResultTopLayout = Functions.GT(this,LinearLayout.class,R.id.search_result_top_layout);
		mSearchlayout = Functions.GT(this,LinearLayout.class,R.id.search_title_top_layout);
		filterOrderTv.setOnClickListener(this);
		goodsCarDataIv.setOnClickListener(this);
		ivTop.setOnClickListener(this);
		
		
		// Returning false leaves the list's own scrolling intact. Any downward drag from the
		// touch-down point shows the search bar, while an upward drag must pass 200 pixels to hide
		// it.
		xlistview.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					lY = event.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					if(event.getY()-lY>0){
						mSearchlayout.setVisibility(View.VISIBLE);
					}else if(event.getY()-lY<-200){
						mSearchlayout.setVisibility(View.GONE);
					}
					break;
				default:
					break;
				}
				return false;
			}});
		
		
		xlistview.setOnScrollListener(new OnScrollListener() {   
            public void onScrollStateChanged(AbsListView view, int scrollState) {   
                switch(scrollState){
                // 当不滚动时   
            	case OnScrollListener.SCROLL_STATE_IDLE:
            		scrollFlag = false;
            		scrollTag = false;
                	if (xlistview.getFirstVisiblePosition() > 10) {
                		ivTop.setVisibility(View.VISIBLE);
            		}  
                	if (xlistview.getFirstVisiblePosition() == 0) {
                		ivTop.setVisibility(View.GONE);
                		mSearchlayout.setVisibility(View.VISIBLE);
            		}  
                	//判断滚动到底部  
                    if(xlistview.getLastVisiblePosition() == (xlistview.getCount()-1)) {   
                    	scrollTag = true;  
                    	searchGoodsResAdapter.notifyDataSetChanged();
                    }  
                    break;   
                case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                	scrollFlag = true;   
                	break;  
                // A fling clears both flags, so a page is requested only after the list comes to
                // rest at the end.
                case OnScrollListener.SCROLL_STATE_FLING:
                	scrollFlag = false;   
                	scrollTag = false;
                	break;  
                }  
            }  
          
            /**  
             * firstVisibleItem:当前能看见的第一个列表项ID 
             * (从0开始)   
             * visibleItemCount：当前能看见的列表项个数（小半个也算） 
             * totalItemCount：列表项共数
             */
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            		int totalItemCount) {  
            	// Only a finger drag toggles ivTop here; flings are left to the idle handler.
            	if (scrollFlag) {
            		if (firstVisibleItem > 10) {
            			ivTop.setVisibility(View.VISIBLE);
            		}else {
            			ivTop.setVisibility(View.GONE);
					}
				}
            	// The end is reached when the first visible index plus the visible count equals
            	// the total, e.g. 15 + 5 == 20. Clearing scrollTag right away stops further
            	// callbacks at the same position from loading again.
            	if(scrollTag && visibleItemCount + firstVisibleItem == totalItemCount) {   
            		if (!isLast) {   
            			loadData();
            			scrollTag = false;  //加载更多后,重置标志位
					}
                }  
            }    
        }); 
		
		Functions.GT(this, View.class, R.id.go_back).setOnClickListener(this);
		Functions.GT(this, View.class, R.id.search_goods_result_et).setOnClickListener(this);
		searchGoodsResAdapter = new SearchGoodsResAdapter(this, dataList);
		xlistview.setAdapter(searchGoodsResAdapter);
		// reFresh comes last because it notifies searchGoodsResAdapter, which must already exist.
		reFresh();
	}

	/**
	 * @Title: reFresh
	 * @Description:刷新
	 */
	private void reFresh() {
		// Old rows are dropped from the screen at once, and isLast and pageNo are reset so getData
		// asks for page 1 under the new sort or filter.
		dataList.clear();
		searchGoodsResAdapter.notifyDataSetChanged();
		isLast = false;
		pageNo = 1;
		loadData();
	}

	/**
	 * @Title: loadData
	 * @Description:加载数据
	 */
	private void loadData() {
		// The success callback below dismisses this dialog.
		_showProgressDialog();
		// getData runs now, so the body captures the Model and pageNo as they stand when the
		// request is built.
		Request<?> request = new Req(Const.API_SEARCH_GOODS,getData())
		.success(new Req.success() {
					@SuppressWarnings("unchecked")
					@Override
					public void resp(Map<String, Object> resp) {
						_dismissProgressDialog();
						// status is compared as text, so an integer 1 or the string "1" both pass.
						if ("1".equals(String.valueOf(resp.get("status")))) {
							Map<String, Object> aTmp = (Map<String, Object>) resp.get("data");
							// total counts every match across all pages, not just this page.
							int total = Integer.parseInt(aTmp.get("total").toString());
							List<Map<String, Object>> goods = (List<Map<String, Object>>) aTmp.get("list");
							dataList.addAll(goods);
							// Example: with total 23 and pages of 10 rows, three loads bring the
							// rows to 10, 20 and 23, pageNo goes 2, 3, 4, and the third load sets
							// isLast.
							pageNo++;
							// Once the rows held reach total the last page is marked; total 0
							// marks it at once and shows the empty view.
							if (dataList.size() >= total) {
								isLast = true;
							}
							if (dataList.isEmpty()) {
								emptyView();
							}
							searchGoodsResAdapter.notifyDataSetChanged();
							// The title shows the search name followed by the total in full-width
							// parentheses, e.g. name（23）.
							Functions.GT(SearchGoodsResultActivity.this,TextView.class, R.id.searchtitle_tv)
							.setText(model.getName() + "（" + total+ "）");
						}
					}
				})
				.setType(1).setMethod(Method.POST).done();
		mQueue.add(request);
	
	
	}
	/**
	 * 
	 * @功能：空布局
	 */
	private void emptyView() {
		// The empty layout is added next to the list in its parent once and registered as the
		// list's empty view, so it shows only while the adapter has no rows.
		if (xlistview.getEmptyView() != null) {
			return;
		}
		View view = LayoutInflater.from(this).inflate(R.layout.new_com_listempty, null);
		((ViewGroup) xlistview.getParent()).addView(view);
		xlistview.setEmptyView(view);
	}

	/**
	 * Builds the request body from the shared Model: either the keyword or the category id, the
	 * three sort flags, pageNo and a nested isfilter map. With no filter set, startPrice,
	 * endPrice, mail and cate are all "".
	 */
	private Map<String, Object> getData() {
		Map<String, Object> dataMap = new HashMap<String, Object>();
		// Only one of name and parentid is sent; a category id takes precedence over the keyword.
		if (styleId == null || "".equals(styleId)) {
			dataMap.put("name", model.getName());
		}else {
			dataMap.put("parentid", styleId);
		}
		dataMap.put("isfix", model.getIsfix());
		dataMap.put("isprice", model.getIsprice());
		dataMap.put("issale", model.getIssale());
		dataMap.put("pageNo", pageNo);
		Map<String, Object> childMap = new HashMap<String, Object>();
		Child filterChild = model.getIsfilter();
		childMap.put("startPrice", filterChild.getStartPrice());
		childMap.put("endPrice", filterChild.getEndPrice());
		childMap.put("mail", filterChild.getMail());
		childMap.put("cate", filterChild.getCate());
		dataMap.put("isfilter", childMap);
		return dataMap;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.go_back://返回
			finish();
			break;
		case R.id.search_goods_result_et://关键字编辑框
			// This page stays underneath, so returning from the search screen comes back here.
			Intent intent2 = new Intent(SearchGoodsResultActivity.this,SearchActivity.class);
			startActivity(intent2);
			break;
		case R.id.filter_order_tv://筛选
			popWindow();
			break;
		case R.id.goods_car_data_iv://购物车
			Intent intent = new Intent(this,ShoppingCartActivity.class);
			startActivity(intent);			
			break;
		case R.id.iv_top://返回顶部
			// The search bar and ivTop are updated at once, without waiting for the idle scroll
			// callback.
			xlistview.smoothScrollToPosition(0);
			mSearchlayout.setVisibility(View.VISIBLE);
			ivTop.setVisibility(View.GONE);
			break;
		
		case R.id.baoyou_check_box://包邮
			// The click lands on the whole row, whose child 1 is the check box. Only the flag
			// changes here; the filter takes it on confirm.
			CheckBox baoyouBox = (CheckBox) ((RelativeLayout)view).getChildAt(1);
			if (baoyouModel) {
				baoyouBox.setChecked(false);
				baoyouModel = false;
			}else {
				baoyouBox.setChecked(true);
				baoyouModel = true;
			}
			break;
		case R.id.ziti_check_box://仅自取
			CheckBox ziquBox = (CheckBox) ((RelativeLayout)view).getChildAt(1);
			if (ziquModel) {
				ziquBox.setChecked(false);
				ziquModel = false;
			}else {
				ziquBox.setChecked(true);
				ziquModel = true;
			}
			break;
		
		default:
			break;
		}
	}

	/**
	 * @Title: popWindow
	 * @Description:  筛选PopuWindow
	 */
	private void popWindow() {
		// Each opening builds a new dialog from the layout, and baoyou and ziqu are repointed to
		// this dialog's rows. Later clicks and defaultData therefore act on the latest dialog.
		final RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater
				.from(this).inflate(R.layout.search_filter_popwindow, null,false);
		baoyou =  Functions.GT(relativeLayout, RelativeLayout.class,R.id.baoyou_check_box);
		ziqu = Functions.GT(relativeLayout, RelativeLayout.class, R.id.ziti_check_box);
		baoyou.setOnClickListener(this);
		ziqu.setOnClickListener(this);
		// The dialog opens with the options and prices as they stand.
		((CheckBox) baoyou.getChildAt(1)).setChecked(baoyouModel);
		((CheckBox) ziqu.getChildAt(1)).setChecked(ziquModel);
		Functions.GT(relativeLayout, EditText.class, R.id.start_price_et).setText(model.getIsfilter().getStartPrice());
		Functions.GT(relativeLayout, EditText.class, R.id.end_price_et).setText(model.getIsfilter().getEndPrice());
		// Categories appear only if loadStyleData has already answered; renderStyleData builds the
		// rows anew on each opening.
		if (styleList != null && !styleList.isEmpty()) {
			renderStyleData(Functions.GT(relativeLayout, LinearLayout.class, R.id.goods_style_sv),styleList);
		}
		// The dialog uses the myDialog style and is placed at the right edge with the
		// searchPopupAnimation window animation.
		final Dialog dialog = new Dialog(this, R.style.myDialog);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.RIGHT);// 显示在右边
		dialogWindow.setWindowAnimations(R.style.searchPopupAnimation); // 添加动画
		dialogWindow.setAttributes(lp);
		dialog.setContentView(relativeLayout);
		dialog.show();
		
		//默认
		Functions.GT(relativeLayout, View.class, R.id.search_default_tv).setOnClickListener(
				new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// Clears the dialog and the filter but does not reload, and the dialog
						// stays open.
						defaultData(relativeLayout);
					}
				});
		
		//取消
		Functions.GT(relativeLayout, View.class, R.id.search_cancel_tv).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Cancel resets the filter too, so it also removes any filter applied
						// earlier, reloads and closes.
						defaultData(relativeLayout);
						reFresh();
						dialog.dismiss();
					}
				});
		
		//确认
		Functions.GT(relativeLayout, View.class, R.id.search_confirm_tv).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// child is the same object the Model holds, so these edits go straight
						// into the next request's body.
						child =	 model.getIsfilter();
						// cate is cleared first so the join below starts from "".
						child.setCate("");
						String cate = child.getCate();
						if(styleList != null && !styleList.isEmpty()){
							LinearLayout parentLayout = Functions.GT(relativeLayout,LinearLayout.class, R.id.goods_style_sv);
							if (parentLayout != null) {
								// Joins the tags (ids) of checked children with commas;
								// nothing checked leaves "".
								for(int i = 0; i < parentLayout.getChildCount(); i++){
									LinearLayout childLayout = Functions.GT(parentLayout.getChildAt(i),LinearLayout.class, R.id.child_style_name_lv);
									if (childLayout != null) {
										for (int j = 0; j < childLayout.getChildCount(); j++) {
											if (Functions.GT(childLayout.getChildAt(j), CheckBox.class, R.id.style_check_box).isChecked()) {
												// Example: checked boxes tagged 12 and 30 give "12"
												// and then "12,30".
												if (TextUtils.equals(cate, "")) {
													cate = cate + Functions.GT(childLayout.getChildAt(j), TextView.class, R.id.style_name_tv).getTag();
												}else{
													cate = cate + ",";
													cate = cate + Functions.GT(childLayout.getChildAt(j), TextView.class, R.id.style_name_tv).getTag();
												}
											}
										}
									}
								}	
							}
						}
						child.setCate(cate);
						// Prices are stored as typed, without parsing or range checks.
						child.setStartPrice(Functions.GT(relativeLayout, EditText.class, R.id.start_price_et).getText().toString());
						child.setEndPrice(Functions.GT(relativeLayout, EditText.class, R.id.end_price_et).getText().toString());
						// Both options give mail "3", postage only gives "1", pickup only gives
						// "2", and neither gives "".
						if(baoyouModel && ziquModel){
							child.setMail("3");
						}else if(baoyouModel){
							child.setMail("1");
						}else if (ziquModel) {
							child.setMail("2");
						}else {
							child.setMail("");
						}
						reFresh();
						dialog.dismiss();
					}
				});
		
	}

	/**
	 * Restores the dialog and the filter to no selection: the categories are redrawn, the Child
	 * fields and both toggles are cleared, and the price boxes are emptied. baoyou and ziqu must
	 * already belong to an open dialog, which holds because only that dialog's buttons call this.
	 */
	private void defaultData(final RelativeLayout relativeLayout) {
		if(styleList != null && !styleList.isEmpty()){
			renderStyleData(Functions.GT(relativeLayout, LinearLayout.class, R.id.goods_style_sv),styleList);
		}
		child = model.getIsfilter();
		child.setMail("");
		child.setStartPrice("");
		child.setEndPrice("");
		child.setCate("");
		((CheckBox) baoyou.getChildAt(1)).setChecked(false);
		((CheckBox) ziqu.getChildAt(1)).setChecked(false);
		baoyouModel = false;
		ziquModel = false;
		Functions.GT(relativeLayout, EditText.class, R.id.start_price_et).setText("");
		Functions.GT(relativeLayout, EditText.class, R.id.end_price_et).setText("");
	}
	
	/**
	 * @Title: renderStyleData
	 * @Description:  渲染数据
	 */
	private void renderStyleData(LinearLayout parentView,List<Map<String, Object>> list){
		// Old rows are removed first so repeated calls do not stack categories.
		parentView.removeAllViews();
		for(Map<String, Object> map : list){
			final View firstView = LayoutInflater.from(this).inflate(R.layout.search_filter_popwindow_item, parentView, false);
			Functions.GT(firstView, TextView.class, R.id.style_name_tv).setText(
					String.valueOf(map.get("name")));
			final LinearLayout parentView2 = Functions.GT(firstView,LinearLayout.class, R.id.child_style_name_lv);
			final LinearLayout parentView3 = Functions.GT(firstView,LinearLayout.class, R.id.style_name_list_layout);
			// Tapping a category header shows or hides its child panel and flips the arrow to
			// match.
			Functions.GT(firstView, View.class, R.id.spec_h_layout).setOnClickListener(new OnClickListener() {
						public void onClick(View view) {
							View contentView = Functions.GT(firstView, View.class, R.id.child_style_name_layout);
							TextView tv = Functions.GT(firstView,TextView.class, R.id.arrow_tv);
							int show = contentView.getVisibility();
							if (show == View.GONE) {
								contentView.setVisibility(View.VISIBLE);
								tv.setBackgroundResource(R.drawable.ic_gray_up_arrow);
							} else {
								contentView.setVisibility(View.GONE);
								tv.setBackgroundResource(R.drawable.ic_gray_down_arrow);
							}
						}
					});
			@SuppressWarnings("unchecked")
			List<Map<String,Object>> sonList = (List<Map<String,Object>>) map.get("son");
			// Every top entry must carry a "son" list; each child gets its own row.
			for(final Map<String, Object> child : sonList){
				View secondView = LayoutInflater.from(this).inflate(R.layout.search_filter_popwindow_item_child, parentView2,false);
				TextView  styleTv= Functions.GT(secondView,TextView.class,R.id.style_name_tv);
				styleTv.setText(String.valueOf(child.get("value")));
				// The tag holds the child's id, which the confirm handler joins into cate.
				styleTv.setTag(String.valueOf(child.get("id")));
				Functions.GT(secondView, RelativeLayout.class, R.id.spec_v_layout).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						// Child 1 of the row is the check box. Its new state is also written as
						// "checked" into the map in styleList, and that value stays there after
						// the dialog closes.
						CheckBox box = (CheckBox) ((RelativeLayout)view).getChildAt(1);
						if (box.isChecked()) {
							box.setChecked(false);
							child.put("checked", "0");
						} else {
							box.setChecked(true);
							child.put("checked", "1");
						}
						// Redraws the summary line of selected names under this category.
						renderCheckedStyleData(parentView3,map);
					}
				});
				parentView2.addView(secondView);
			}
			parentView.addView(firstView);
		}
	}
	
	/**
	 * @Title: renderCheckedStyleData
	 * @Description: 渲染选中规格信息数据
	 */
	private void renderCheckedStyleData(LinearLayout layout, Map<String, Object> map) {
		// Shows at most two selected names, then one "更多..." entry, and stops.
		layout.removeAllViews();
		@SuppressWarnings("unchecked")
		List<Map<String,Object>> list = (List<Map<String,Object>>) map.get("son");
		for(Map<String, Object> mapTemp : list){
			if("1".equals(String.valueOf(mapTemp.get("checked")))){
				View view = LayoutInflater.from(this).inflate(R.layout.style_name_item, layout,false);
				TextView tv = Functions.GT(view, TextView.class, R.id.style_name_tv);
				// Example: with three children checked, the first two names are added (child
				// counts 0 and 1). The third sees a count of 2, adds "更多..." instead and ends the
				// loop.
				if (layout.getChildCount() > 1) {
					tv.setText("更多...");
					layout.addView(view);
					break;
				}
				tv.setText(String.valueOf(mapTemp.get("value")));
				tv.setTag(String.valueOf(mapTemp.get("id")));
				layout.addView(view);
			}
		}
	}

	/**
	 * @Title: loadStyleData
	 * @Description:    请求样式数据
	 */
	private void loadStyleData() {
		// Requests the category tree for styleId without a progress dialog. Each successful reply
		// replaces styleList, which the filter dialog reads on its next opening.
		Request<?> request = new Req(Const.API_SEARCH_STYLE_LIST)
				.setType(1)
				.setMethod(Method.POST)
				.success(new Req.success() {
							@SuppressWarnings("unchecked")
							@Override
							public void resp(Map<String, Object> resp) {
								if ("1".equals(String.valueOf(resp.get("status")))) {
									Map<String, Object> map = (Map<String, Object>) resp.get("data");
									styleList = (List<Map<String, Object>>) map.get("list");
								}
							}
						})
				.setData(new Req.data() {
					@Override
					public void parame(Map<String, Object> data) {
						data.put("parentid", styleId);
					}
				}).done();
		mQueue.add(request);

	}
	
	@Override
	protected void onResume() {
		// Runs after onCreate and on every return to this page, so the cart badge and the
		// categories are fetched again, for example after visiting the cart.
		super.onResume();
		loadGoodsCarNum();
		loadStyleData();
	}
	
	private void loadGoodsCarNum(){        
		final TextView cartView =Functions.GT(this,TextView.class, R.id.goods_car_num_tv);
		loadGoodsCarNum(mQueue, new BaseActivity.DataListener() {
			@Override
			public void setShoppingCartNum(int i) {
				// A count of 0 hides the badge with INVISIBLE, which keeps its space in the
				// layout.
				if (i == 0) {
					cartView.setVisibility(View.INVISIBLE);
				} else {
					cartView.setText(String.valueOf(i));
					cartView.setVisibility(View.VISIBLE);
				}
			}
		});
	
	}
	
	/**
	 * 根据竖向滑动方向显示或隐藏顶部标题栏
	 */
    private boolean dispathTouchEvent(MotionEvent event) {   
        // Slides the header up or down based on one move step at a time. While a slide is running
        // every event is ignored, so isUp and isDown keep the values that started it.
        if (mIsAnim)   
            return false;   
        int action = event.getAction();   
        boolean down = false;   
        float downY = 0;   
        float downX = 0;   
        float x = event.getX();   
        float y = event.getY();   
        switch (action) {   
            case MotionEvent.ACTION_DOWN:   
                lastY = y;   
                lastX = x;   
                break;   
            case MotionEvent.ACTION_MOVE:   
                // Example: a move from (100, 300) to (103, 290) gives downX 3 and downY 10 upward.
                // With the header shown, isUp is true and the header slides up.
                downY = Math.abs(y - lastY);   
                downX = Math.abs(x - lastX);   
                if (y > lastY) {   
                    down = true;   
                } else {   
                    down = false;   
                }   
                lastY = y;   
                lastX = x;   
                //触发动画条件  
                isUp = downX < 8 && downY > 8 && !mIsTitleHide && !down;   
                isDown = downX < 8 && downY > 8 && mIsTitleHide && down;   
                if (isUp) {   
                	// Moves the top layout up by the search bar's height over 200 ms; the reverse
                	// case below slides it back from that offset to 0.
                	ObjectAnimator animator1 = ObjectAnimator.ofFloat(searchResultTopLayout, "translationY", 0, -mSearchlayout.getHeight());   
                    animator1.setInterpolator(new AccelerateDecelerateInterpolator());   
                    animator1.setDuration(200);   
                    animator1.start();   
                    animator1.addListener(this);   
                } else if (isDown) {   
                	ObjectAnimator animator1 = ObjectAnimator.ofFloat(searchResultTopLayout, "translationY", -mSearchlayout.getHeight(), 0);   
                    animator1.setDuration(200);   
                    animator1.setInterpolator(new AccelerateDecelerateInterpolator());
                    animator1.start();   
                    animator1.addListener(this);   
                } else {   
                    break;   
                }   
                // The hidden flag flips when a slide starts, not when it ends.
                mIsTitleHide = !mIsTitleHide;   
                mIsAnim = true;   
                break;   
        }   
        return false;   
    }   
    @Override   
    public void onAnimationEnd(Animator animation) {   
        // Only a finished slide back down resets the list's top margin to 0.
        if (isDown) {
        	setMarginTop(0);   
        }
        mIsAnim = false;   
    }   
  
    @Override   
    public void onAnimationStart(Animator animation) {   
  
    }   
  
    @Override   
    public void onAnimationCancel(Animator animation) {   
  
    }   
  
    @Override   
    public void onAnimationRepeat(Animator animation) {   
  
    }   
    
    /**  
     * 改变contentView与顶部的距离  
     *   
     * @param marginTop  
     */   
    public void setMarginTop(int marginTop) { 
    
    	// This replaces the list's params entirely, so the list's parent must be a FrameLayout.
    	FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);  
    	// Only the top margin is set; the other sides stay 0 and both sizes fill the parent.
    	layoutParam.setMargins(0, marginTop, 0, 0);  
    	xlistview.setLayoutParams(layoutParam);  
    	xlistview.invalidate();  
    }

    /**
     * 
     *搜索model
     *
     */
    class Model{

    	/**
    	 * The defaults match select(0): combined sort on, price and sales off. isprice "1" and "2"
    	 * are the two price directions, shown with the down and up arrows.
    	 */
    	private String isfix = "1";
		private String isprice = "0";
    	private String issale = "0";
    	private String name = "";  
    	/**
    	 * Set in onCreate; getData reads it on every request, so it must not be left null.
    	 */
    	private Child isfilter;
    	
		public String getIsfix() {
			return isfix;
		}
		public void setIsfix(String isfix) {
			this.isfix = isfix;
		}
		public String getIsprice() {
			return isprice;
		}
		public void setIsprice(String isprice) {
			this.isprice = isprice;
		}
		public String getIssale() {
			return issale;
		}
		public void setIssale(String issale) {
			this.issale = issale;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public Child getIsfilter() {
			return isfilter;
		}
		public void setIsfilter(Child isfilter) {
			this.isfilter = isfilter;
		}
    }
    
    /**
     * 筛选条件
     *
     */
    class Child {
    	/**
    	 * All four empty means no filter. mail is "1", "2" or "3" as set on confirm, and cate is a
    	 * comma-joined list of category ids.
    	 */
    	private String mail = "";
    	private String cate = "";
    	private String startPrice = "";
    	private String endPrice = "";
    	
		public String getMail() {
			return mail;
		}
		public void setMail(String mail) {
			this.mail = mail;
		}
		public String getCate() {
			return cate;
		}
		public void setCate(String cate) {
			this.cate = cate;
		}
		public String getStartPrice() {
			return startPrice;
		}
		public void setStartPrice(String startPrice) {
			this.startPrice = startPrice;
		}
		public String getEndPrice() {
			return endPrice;
		}
		public void setEndPrice(String endPrice) {
			this.endPrice = endPrice;
		}
	}
}
