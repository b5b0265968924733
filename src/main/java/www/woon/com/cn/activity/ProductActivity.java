/*
 * Shows a paged, pull-to-refresh grid of products fetched from the product API, filtered by the
 * category id and search keyword passed in the starting Intent. The filter lives in cond:
 * category, keyword, an order code set by the three price text views, and a fourth value. loadData
 * builds the URL from cond and pageNo, decrypts and parses the reply, and appends each page's
 * items to productDatas, which the adapter shows. Pull-to-refresh and a change of price option
 * reset pageNo, islast and the list before loading page one, while reaching the last visible item
 * loads the next page until islast is set. A header view switches the grid between one and two
 * columns.
 */
package www.woon.com.cn.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import www.woon.com.cn.BaseActivity;
import www.woon.com.cn.Const;
import www.woon.com.cn.Functions;
import www.woon.com.cn.R;
import www.woon.com.cn.adapter.NProductListAdapter;
import www.woon.com.cn.adapter.NProductListAdapter.Type;

/**
 * 商品列表Activity
 *
 *
 */
public class ProductActivity extends BaseActivity {
    // 网络请求队列
    public RequestQueue mQueue;
    // 分页
    private int pageNo = 1;
    // 商品列表适配器
    private NProductListAdapter productListAd;
    // 列表pull->fresh对象
    private PullToRefreshGridView freshGridView;
    // datas
    private List<Map<String, Object>> productDatas = new ArrayList<Map<String, Object>>();
    // 筛选条件
    public String[] cond = {"0", "0", "0", "1"};
    // 接口
    private String url;
    // 是否是最后一页
    private boolean islast;
    // 价格多选按钮
    private TextView[] textViews = new TextView[3];

    /**
     * Index into textViews of the highlighted price option. It starts at 0, which maps to order
     * code "0", and a second tap on the option it points to is ignored.
     */
    private int ckIndex = 0;
    // 商品列表形式
    private NProductListAdapter.Type type = Type.LINE_TWO;

    /**
     * Read from the "title" extra and shown in the header.
     */
    private String title;

    private RadioButton[] radioButtons = new RadioButton[4];

    /**
     * The extras Bundle must be present: a missing "id" or "search" falls back to "0", but the
     * Bundle itself is dereferenced. initGrideView runs first because it creates productListAd and
     * freshGridView, which the listeners set up by initRadio and initConver use.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.n_com_goods_list);
        mQueue = Volley.newRequestQueue(this);
        Bundle aBundle = this.getIntent().getExtras();
        cond[0] = aBundle.getString("id") != null ? aBundle.getString("id") : "0";
        cond[1] = aBundle.getString("search") != null ? aBundle.getString("search") : "0";
        this.title = this.getIntent().getExtras().getString("title");
        this.initHeader(this, title);
        initGrideView();
        initRadio();
        initConver();
	}

	/**
	 * Each tap on the product_type view flips the list form between LINE_TWO (two columns, the
	 * starting form) and LINE_ONE (one column), and gives the view the checked look for two
	 * columns and the unchecked look for one.
	 */
	private void initConver() {
		View img = Functions.GT(this,View.class,R.id.product_type);
		img.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (type == Type.LINE_ONE) {
					type = Type.LINE_TWO;
					setChecked(v);
				} else {
					type = Type.LINE_ONE;
					clearChecked(v);
				}
				freshGridView.getRefreshableView().setNumColumns(type == Type.LINE_ONE ? 1 : 2);
				productListAd.setType(type);
				// Detaching and reattaching the adapter makes the grid drop its current item views
				// and ask the adapter for new ones in the new type; notifyDataSetChanged alone
				// could reuse recycled views built for the old form.
				freshGridView.getRefreshableView().setAdapter(null);
				freshGridView.getRefreshableView().setAdapter(productListAd);
			}
		});
	}
	
	/**
	 * Picks the checked look by view kind: a TextView gets the main text color, an ImageView gets
	 * new_ic_product_2, and any other view is left as it is.
	 */
	private void setChecked(View view){
		if (view instanceof TextView) {
			((TextView)view).setTextColor(getResources().getColor(R.color.n_main_color));
		} else if(view instanceof ImageView) {
			((ImageView)view).setImageResource(R.drawable.new_ic_product_2);
		}
	}
	
	/**
	 * Mirror of setChecked: grey text for a TextView, new_ic_product_3 for an ImageView.
	 */
	private void clearChecked(View view) {
		if (view instanceof TextView) {
			((TextView)view).setTextColor(Color.parseColor("#676767"));
		} else if(view instanceof ImageView) {
			((ImageView)view).setImageResource(R.drawable.new_ic_product_3);
		}
	}

	/**
	 * 价格多选按钮
	 */
	private void initRadio() {
		// The three views are bound in this order, so indexes 0, 1 and 2 map to order codes "0",
		// "6" and "5" below.
		textViews[0] = Functions.GT(this, TextView.class, R.id.product_text1);
		textViews[1] = Functions.GT(this, TextView.class, R.id.product_text2);
		textViews[2] = Functions.GT(this, TextView.class, R.id.product_text3);
		for (int i = 0; i < textViews.length; i++) {
			textViews[i].setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (v == textViews[ckIndex]) {
						return ;
					}
					// One pass both finds the tapped index and clears every option's look, so only
					// the tapped option is highlighted once setChecked runs.
					for (int j = 0; j < textViews.length; j++) {
						if (v == textViews[j]) {
							ckIndex = j;
						}
						clearChecked(textViews[j]);
					}
					// Example: tapping product_text3 gives ckIndex 2 and cond[2] "5";
					// product_text1 gives ckIndex 0 and "0".
					if (ckIndex == 0) {
						cond[2] = "0";
					} else if (ckIndex == 1) {
						cond[2] = "6";
					} else if (ckIndex == 2) {
						cond[2] = "5";
					}
					setChecked(v);
					// A new order starts again at page 1; the list is cleared and redrawn empty
					// before the request, so items from the old order don't stay on screen.
					pageNo = 1;
					islast = false;
					productDatas.clear();
					productListAd.notifyDataSetChanged();
					loadData();
				}
			});
		}
	}

    /**
     * grideView initiation
     */
    private void initGrideView() {
        freshGridView = Functions.GT(this, PullToRefreshGridView.class, R.id.pull_refresh_grid);
        GridView mGridView = freshGridView.getRefreshableView();
        // Shown in place of the grid whenever the adapter has no items.
        TextView tv = new TextView(this);
        tv.setGravity(Gravity.CENTER);
        mGridView.setNumColumns(2);
        tv.setText("Empty Now!");
        freshGridView.setEmptyView(tv);
        freshGridView.setOnRefreshListener(new OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                // Refresh drops all loaded pages and reloads from page 1.
                pageNo = 1;
                islast = false;
                productDatas.clear();
                productListAd.notifyDataSetChanged();
                loadData();
            }
        });

        freshGridView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Loads the next page only while islast is false; pageNo already points at that
                // page because loadData advances it after each page that had items.
                if (!islast) {
                    loadData();
                }
            }
        });

        mGridView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items are the raw maps from the API list, so each needs an "id" entry; it opens
                // the detail screen for that product.
                @SuppressWarnings("unchecked")
                Map<String, Object> aMap = (Map<String, Object>) parent.getItemAtPosition(position);
                _startDetailActivity(aMap.get("id").toString());
            }
        });
        productListAd = new NProductListAdapter(this, productDatas);
        mGridView.setAdapter(productListAd);
        // The first page is requested as soon as the grid and adapter exist.
        loadData();
    }

    /**
     * 加载商品列表
     */
    private void loadData() {
        // Every call shows the progress dialog; the success and error callbacks both dismiss it
        // and end the pull-to-refresh animation.
        _showProgressDialog();
		// Only the keyword is URL-encoded. Category and order values are inserted as they are.
		url = Const.API_HOST + Const.API_PRODUCT.replace("%catid",cond[0]).replace("%keycode", URLEncoder.encode(cond[1])).replace("%orderType", cond[2]).replace("%p", String.valueOf(pageNo));
        StringRequest stringRequest = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        _dismissProgressDialog();
                        // Replies are DES-decrypted before JSON parsing; status "1" means success
                        // with the payload under "infor", otherwise "error" holds a code shown to
                        // the user.
                        Map<String, Object> aResponse = Functions.getMapFromJson(Functions.desDecrypt(response));
                        if (aResponse.get("status").toString().equals("1")) {
                            Map<String, Object> aInfor = Functions.getMapFromJson(aResponse.get("infor").toString());
                            // total is compared with page numbers, so it counts pages. Example:
                            // with total 3, the reply for page 3 sets islast, and later last-item
                            // events load nothing more.
                            int total = Integer.parseInt(aInfor.get("total").toString());
                            // pageNo is still the page just requested here.
                            if (pageNo >= total) {
                                islast = true;
                            }
                            List<Map<String, Object>> list = Functions.getListFromJson(aInfor.get("list").toString());
                            // pageNo moves on only when the page had items, so an empty page keeps
                            // the same number. Example: page 2 with 10 items appends all 10 and
                            // sets pageNo to 3.
                            if (list.size() > 0) {
                                pageNo += 1;
                                for (int i = 0; i < list.size(); i++) {
                                    productDatas.add(list.get(i));
                                }
                            }
                            productListAd.notifyDataSetChanged();
                            freshGridView.onRefreshComplete();
                        } else {
                            _showToast("操作失败,错误码:" + aResponse.get("error"));
                            freshGridView.onRefreshComplete();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                _dismissProgressDialog();
                _showToast("网络错误,错误信息:" + error.getMessage());
                freshGridView.onRefreshComplete();
            }
        });
        mQueue.add(stringRequest);
    }
    
    private class onOrderClickListener implements OnClickListener {
    
        private int aIndex;
    
        public onOrderClickListener(int index) {
            aIndex = index;
        }
    
        @Override
        public void onClick(View v) {
            clearCheckState();
            switch (aIndex) {
                case 0:
                    cond[2] = "0";
                    cond[3] = "1";
                    break;
                case 1:
                    if (cond[2].equals("1")) {
                        cond[2] = "2";
                    } else {
                        cond[2] = "1";
                    }
                    cond[3] = "1";
                    break;
                case 2:
                    if (cond[2].equals("6")) {
                        cond[2] = "5";
                    } else {
                        cond[2] = "6";
                    }
                    cond[3] = "1";
                    break;
                case 3:
                    if (cond[2].equals("3")) {
                        cond[2] = "4";
                    } else {
                        cond[2] = "3";
                    }
                    cond[3] = "1";
                    break;
                }
            pageNo = 1;
            islast = false;
            productDatas.clear();
            productListAd.notifyDataSetChanged();
            loadData();
        }
    
        private void clearCheckState() {
            for (int i = 0; i < radioButtons.length; i++) {
                if (i != aIndex) {
                    radioButtons[i].setChecked(false);
                }
            }
        }
    
    }

}
