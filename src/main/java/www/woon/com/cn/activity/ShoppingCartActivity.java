/*
 * Shows the shopping cart as a list of shops, each holding a "pList" of goods, and lets the user
 * tick goods and send them to checkout. onCreate only builds the views and the adapter. onResume
 * decides from the stored userid whether the user is a guest, toggles the login prompt and calls
 * refresh, which clears dataList and reloads it from the server. Logged-in users are loaded by
 * userid; guests are loaded by posting the cart rows kept in the local database. The type field is
 * flipped by the switch button; it filters both loads and is passed on to the order screen.
 * dataList is handed to ShoppingCartAdapter at creation, and getCheckProduct later reads the
 * "checked" flags on its goods.
 */
package www.woon.com.cn.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import www.woon.com.cn.BaseActivity;
import www.woon.com.cn.Const;
import www.woon.com.cn.Functions;
import www.woon.com.cn.R;
import www.woon.com.cn.adapter.ShoppingCartAdapter;
import www.woon.com.cn.util.Req;

/**
 * 购物车
 */
public class ShoppingCartActivity extends BaseActivity implements View.OnClickListener {

    private TextView goBack, entryServiceSwitchTv, goodsSettleTv;
    /**
     * List of shop maps, where each shop's "pList" holds maps of goods. In this class it is only
     * cleared and refilled, never reassigned, so the instance given to the adapter in initView
     * stays the one that gets the new rows.
     */
    private List<Map<String, Object>> dataList = new ArrayList<>();
    private ListView xList;
    private LinearLayout shoppingCartAllCheckBox, isLoginLayout;
    private ShoppingCartAdapter cartAdapter;
    private RequestQueue mQueue;
    private View emptyView;
    /**
     * Recomputed in every onResume from whether a userid is stored; true means guest mode.
     */
    private boolean needLogin = false;
    /**
     * Cart category, "0" or "1", sent with both the online request and the local query; flipped by
     * the switch button in onClick.
     */
    private String type = "0";
    private View blankTmp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_shopping_cart);
        mQueue = Volley.newRequestQueue(this);

        // No cart data is loaded here; the first load happens in onResume, which runs after
        // onCreate.
        initHeader();
        init();
        initView();
    }

    /**
     * 引入头部
     */
    private void initHeader() {
       LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.shopping_cart_detail_header,null);
        Functions.GT(this, LinearLayout.class, R.id.shopping_cart_header).addView(view);
    }

    /**
     * 初始化
     */
    private void init() {
        blankTmp = Functions.GT(this,View.class,R.id.blank_tmp);
        goBack = Functions.GT(this, TextView.class, R.id.go_back);
        entryServiceSwitchTv = Functions.GT(this, TextView.class, R.id.entry_service_switch_tv);
        shoppingCartAllCheckBox = Functions.GT(this, LinearLayout.class, R.id.goods_all_selected_layout);
        isLoginLayout = Functions.GT(this, LinearLayout.class, R.id.is_login_layout);
        xList = Functions.GT(this, ListView.class, R.id.xList);
        goodsSettleTv = Functions.GT(this, TextView.class, R.id.goods_settle_tv);
        goodsSettleTv.setOnClickListener(this);
        entryServiceSwitchTv.setOnClickListener(this);
        goBack.setOnClickListener(this);
    }

    /**
     * 初始化车列表
     */
    private void initView() {
        cartAdapter = new ShoppingCartAdapter(this, dataList, mQueue, db);
        xList.setAdapter(cartAdapter);
        shoppingCartAllCheckBox.setOnClickListener(cartAdapter.getCheckBoxClick(-1, -1));
        emptyView();
    }

    /**
     * 刷新
     */
    private void refresh() {
        // Clearing first keeps each load from appending to the previous rows. The list is not
        // redrawn until a successful response calls updateData.
        dataList.clear();
        isLineLoadData();
    }

    /**
     * 购物车空数据
     */
    private void emptyView() {
        // Inflated without a parent and added to the ListView's own parent, because setEmptyView
        // only toggles the visibility of a view that is already in the hierarchy.
        emptyView = LayoutInflater.from(this).inflate(R.layout.shopping_cart_listempty, null);
        ((ViewGroup) xList.getParent()).addView(emptyView);
        xList.setEmptyView(emptyView);
    }

    /**
     * 在线加载数据
     */
    private void loadData() {
        // Online load: posts userid and type. The progress dialog is dismissed in the success
        // callback.
        _showProgressDialog();
        Request<?> request = new Req(Const.API_HOST + Const.API_CART_NEW).setMethod(Request.Method.POST).setType(1).success(new Req.success() {
            @Override
            public void resp(Map<String, Object> resp) {
                _dismissProgressDialog();
                // status is compared as text, so a numeric 1 and the string "1" both match. Any
                // other status leaves dataList empty, since refresh already cleared it.
                if ("1".equals(resp.get("status") + "")) {
                    List<Map<String, Object>> shopsList = (List<Map<String, Object>>) resp.get("infor");

                    // Every shop and good starts unchecked. getCheckProduct reads these flags, so
                    // each good needs one.
                    for (Map<String, Object> shop : shopsList) {
                        List<Map<String, Object>> pList = (List<Map<String, Object>>) shop.get("pList");
                        for (Map<String, Object> good : pList) {
                            good.put("checked", false);
                        }
                        shop.put("checked", false);
                    }
                    dataList.addAll(shopsList);
                    cartAdapter.updateData();
                    // The count is the number of shops, not goods: two shops holding five goods
                    // shows 2.
                    Functions.GT(ShoppingCartActivity.this, TextView.class, R.id.shopping_cart_num_tv).setText("购物车（" + shopsList.size() + "）");
                }
            }
        }).setData(new Req.data() {
            @Override
            public void parame(Map<String, Object> da) {
                da.put("userid", _getUserInfo("userid"));
                da.put("type", type);
            }
        }).done();
        mQueue.add(request);
    }

    /**
     * 根据是否登陆加载数据
     */
    public void isLineLoadData() {
        // A missing or empty userid means guest. The cart then comes from the local
        // tmp_shopping_cart table and is sent to the offline endpoint, which, unlike the one in
        // loadData, is not prefixed with API_HOST.
        if (_getUserInfo("userid") == null || "".equals(_getUserInfo("userid"))) {
            _showProgressDialog();
            Request<?> request = new Req(Const.API_OFF_LINE_SHOPPING_CART).setMethod(Request.Method.POST).setType(1).success(new Req.success() {
                @Override
                public void resp(Map<String, Object> resp) {
                    _dismissProgressDialog();
                    if ("1".equals(resp.get("status") + "")) {
                        // The offline response nests the shops under data.list instead of infor.
                        List<Map<String, Object>> shopsList = (List<Map<String, Object>>) ((Map<String, Object>) resp.get("data")).get("list");
                        for (Map<String, Object> shop : shopsList) {
                            List<Map<String, Object>> pList = (List<Map<String, Object>>) shop.get("pList");
                            for (Map<String, Object> good : pList) {
                                good.put("checked", false);
                            }
                            shop.put("checked", false);
                        }
                        dataList.addAll(shopsList);
                        cartAdapter.updateData();
                        Functions.GT(ShoppingCartActivity.this, TextView.class, R.id.shopping_cart_num_tv).setText("购物车（" + shopsList.size() + "）");
                    }
                }
            }).setData(new Req.data() {
                @Override
                public void parame(Map<String, Object> da) {
                    // Only local rows whose type column equals the current type are sent, so
                    // switching type also changes which local rows are loaded.
                    List<Map<String, Object>> offlineList = db.queryForList(false, "tmp_shopping_cart", new String[]{"pid", "num", "addTime", "type", "specId"}, " type=? ", new String[]{type}, null, null, null, null);
                    for (Map<String, Object> dataMap : offlineList) {
                        // Each row's specId is copied under a spec key for the request; specId
                        // itself is kept.
                        dataMap.put("spec", dataMap.get("specId"));
                    }
                    da.put("list", offlineList);
                    da.put("type", type);
                }
            }).done();
            mQueue.add(request);
        } else {
            loadData();
        }
    }

    /**
     * 构造购物车要提交的参数
     */
    private JSONArray getCheckProduct() {
        // Collects every checked good across all shops into one flat array. Example: shop A with
        // g1 (checked) and g2, plus shop B with g3 (checked), gives two objects, each with
        // spec_id, cid taken from the good's id, pid, and buy_num taken from quantity. Any
        // exception stops the loops, and the objects gathered so far are returned.
        JSONArray shops = new JSONArray();
        try {
            for (int i = 0; i < dataList.size(); i++) {
                List<Map<String, Object>> pList = (List<Map<String, Object>>) dataList.get(i).get("pList");
                for (int j = 0; j < pList.size(); j++) {
                    Map<String, Object> map = pList.get(j);
                    Boolean checked = (boolean) map.get("checked");
                    if (checked == true) {
                        JSONObject shop = new JSONObject();
                        shop.put("spec_id", map.get("spec"));
                        shop.put("cid", map.get("id"));
                        shop.put("pid", map.get("pid").toString());
                        shop.put("buy_num", map.get("quantity").toString());
                        shops.put(shop);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return shops;
    }

    @Override
    protected void onResume() {
        super.onResume();
        /*根据是否登录情况判断在线还是离线*/
        if (_getUserInfo("userid") == null || "".equals(_getUserInfo("userid"))) {
            needLogin = true;
        } else {
            needLogin = false;
        }
        toggle(needLogin);
        refresh();
    }

    /**
     * 切换登录提示的显示
     *
     * @param needLogin 为true时显示登录提示
     */
    private void toggle(boolean needLogin) {
        if (needLogin) {
            isLoginLayout.setVisibility(View.VISIBLE);
            blankTmp.setVisibility(View.GONE);
            // The login link's listener is set only when the prompt is shown.
            Functions.GT(this, View.class, R.id.login_tv).setOnClickListener(this);
        } else {
            blankTmp.setVisibility(View.VISIBLE);
            isLoginLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.go_back:
                finish();
                break;
            case R.id.login_tv:
                startActivity(new Intent(this, UserLoginActivity.class));
                break;
            case R.id.goods_settle_tv:
                JSONArray shops = getCheckProduct();
                // If nothing is checked, a toast is shown and no screen is opened.
                if (shops.length() < 1) {
                    _showToast("请勾选要结算的商品");
                    return;
                }
                Intent i = new Intent(this, OrderActivity.class);
                // Guests go to the login screen with nothing carried over. Only logged-in users
                // reach OrderActivity, which receives the array as a JSON string together with
                // type.
                if (_getUserInfo("userid") == null || "".equals(_getUserInfo("userid"))) {
                    i = new Intent(this, UserLoginActivity.class);
                    startActivity(i);
                } else {
                    i.putExtra("params", shops.toString());
                    i.putExtra("type", type);
                    startActivity(i);
                }
                break;
            case R.id.entry_service_switch_tv:
                String name = entryServiceSwitchTv.getText().toString();
                // The button label holds the state: the label "实物" switches type to "1" and shows
                // "服务", and any other label switches back to "0". Either way the cart is reloaded
                // for the new type.
                if ("实物".equals(name)) {
                    type = "1";
                    entryServiceSwitchTv.setText("服务");
                } else {
                    type = "0";
                    entryServiceSwitchTv.setText("实物");
                }
                refresh();
                break;
            default:
                break;
        }
    }
}
