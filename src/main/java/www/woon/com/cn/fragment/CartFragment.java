/*
 * Shopping cart screen. It posts the user id to the cart endpoint, then decrypts and parses the
 * reply into a list of shops, each holding a pList of products, and shows them through CartAdapter
 * in a pull-to-refresh list. Every reload resets all checked flags to false. The adapter reports
 * checkbox changes back through the test callback, which syncs the select-all box and redraws.
 * Redraws after the first one rebuild aJSONArray, the per-shop selection that the buy button sends
 * to OrderActivity, and the total price label. The cart reloads on pull, on onUpdate, and on
 * resume when the application flag updateCart is set; a successful load clears that flag.
 */
package www.woon.com.cn.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.woon.com.cn.Const;
import www.woon.com.cn.Functions;
import www.woon.com.cn.MyApplication;
import www.woon.com.cn.R;
import www.woon.com.cn.activity.MainFragmentActivity;
import www.woon.com.cn.activity.OrderActivity;
import www.woon.com.cn.adapter.CartAdapter;
import www.woon.com.cn.interfaces.OnFragmentListener;
import www.woon.com.cn.interfaces.test;

public class CartFragment extends BaseFragment implements OnFragmentListener{

    private ListView lv;

    private SwipeRefreshLayout swipeLayout;
    private PullToRefreshListView mPullRefreshScrollView;

    private View pager;

    private TextView tv1,tv2;
    private CheckBox cb;

    /**
     * Built once, on the first successful load; later loads refill aInfor in place and only notify
     * it.
     */
    private CartAdapter cartAdapter;

    /**
     * Shop maps with userid, company, checked and pList, where pList is a list of product maps
     * carrying checked, quantity, price, spec, spec_string and id.
     */
    private List<Map<String, Object>> aInfor;

    /**
     * Rebuilt by updatePrice; when it is empty, the buy click only shows a toast.
     */
    private JSONArray aJSONArray = new JSONArray();

    private MyApplication aMyApplication;

    private RequestQueue mQueue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ac_cart, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.aMyApplication = (MyApplication) getActivity().getApplication();
        ((TextView) getView().findViewById(R.id._app_name)).setText(getResources().getString(R.string.cart_subject));

        // The queue is taken from the host activity, so this fragment must live inside
        // MainFragmentActivity.
        mQueue = ((MainFragmentActivity)getActivity()).mQueue;

        cb = (CheckBox) getView().findViewById(R.id.checkBox1);

        tv1 = (TextView) getView().findViewById(R.id.textView1);

        tv2 = (TextView) getView().findViewById(R.id._price);

        mPullRefreshScrollView = (PullToRefreshListView) getView().findViewById(R.id.swipe_refresh);

        lv = mPullRefreshScrollView.getRefreshableView();

        mPullRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel("");
        mPullRefreshScrollView.getLoadingLayoutProxy().setPullLabel("下拉刷新");
        mPullRefreshScrollView.getLoadingLayoutProxy().setRefreshingLabel("刷新中");
        mPullRefreshScrollView.getLoadingLayoutProxy().setReleaseLabel("正在加载");
        // Only pull-down from the top triggers a refresh; there is no pull-up loading.
        mPullRefreshScrollView.setMode(Mode.PULL_FROM_START);
        mPullRefreshScrollView.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                initAccessNet();
            }
        });

        initAccessNet();
    }

    @Override
    public void onResume(){
        super.onResume();
        // The flag lives on the application object, so other screens can ask for a reload that
        // happens the next time this screen resumes.
        if(aMyApplication.getBool("updateCart")){
            onUpdate();
        }
    }

    @Override
    public void onUpdate() {
        initAccessNet();
    }

    private void initAccessNet(){
        aBase._showProgressDialog();
        String url = Const.API_HOST + Const.API_CART_NEW;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                aBase._dismissProgressDialog();
                // Called on both the success and error paths, so the pull header stops its spinner
                // either way.
                mPullRefreshScrollView.onRefreshComplete();
                Map<String, Object> aResponse = Functions.getMapFromJson(Functions.desDecrypt(response));
                if(aResponse.get("status").toString().equals("1")){
                    aMyApplication.set("updateCart", false);
                    // The first load keeps the parser's list. Later loads clear and refill the
                    // same instance, because the adapter holds a reference to it.
                    if(aInfor == null){
                        aInfor = Functions.getListFromJson(aResponse.get("infor").toString());
                    }else{
                        aInfor.clear();
                        aInfor.addAll(Functions.getListFromJson(aResponse.get("infor").toString()));
                    }

                    for(Map<String, Object> map : aInfor){
                        // pList arrives as JSON text and is replaced by the parsed list, which
                        // updatePrice and the select-all handler later cast to List.
                        List<Map<String, Object>> pList = Functions.getListFromJson(map.get("pList").toString());
                        for(Map<String, Object> map2 : pList){
                            map2.put("checked", false);
                        }
                        map.put("pList", pList);
                        map.put("checked", false);
                    }

                    initListView();
                    // The listeners are attached only when the cart has shops; on an empty cart,
                    // select-all and buy stay inert.
                    if(aInfor.size() > 0){
                        cb.setOnClickListener(new onCheckAllClickListener());
                        tv1.setOnClickListener(new onBuyClickListener());
                    }
                }else{
                    ((MainFragmentActivity)getActivity()).openUserLoginActivity(2);
                    aBase._showToast("操作失败,错误码:"+aResponse.get("error").toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                aBase._dismissProgressDialog();
                mPullRefreshScrollView.onRefreshComplete();
                aBase._showToast("网络错误,错误信息:"+error.getMessage());
            }
        }){
            @Override
            public byte[] getBody() throws AuthFailureError {
                String str = "{}";
                try {
                    JSONObject info=new JSONObject();
                    info.put("userid", aBase._getUserInfo("userid"));
                    str = info.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return str.getBytes();
            }
        };
        mQueue.add(stringRequest);
    }

    private void initListView(){
        if(cartAdapter == null){
            // Scans the shops for the first one that is unchecked. With 3 shops where the second
            // is unchecked, the loop breaks at i=1 and select-all is cleared. When all are
            // checked, it ends with i==l==3 and select-all is set. An empty list gives i==l==0,
            // which also sets it. The callback then adopts the adapter's list and redraws, which
            // recomputes the price.
            cartAdapter = new CartAdapter(getActivity(),aInfor,mQueue,new test() {
                @Override
                public void updateCheckboxState(List<Map<String, Object>> datas) {
                    int i,l = datas.size();
                    for (i = 0;i < l;i++) {
                        if(!(boolean) datas.get(i).get("checked")){
                            cb.setChecked(false);
                            break;
                        }
                    }
                    if(i == l){
                        cb.setChecked(true);
                    }
                    aInfor = datas;
                    initListView();
                }
            });
            // The footer is added before setAdapter, as older ListView versions require; it shows
            // the empty-cart text only when the first load is empty.
            pager = View.inflate(getActivity(), R.layout.ac_com_listview_more, null);
            if(aInfor.size() == 0){
                ((TextView)pager.findViewById(R.id.more)).setText("空的购物车");
                lv.addFooterView(pager);
            }else{
                lv.removeFooterView(pager);
            }
            lv.setAdapter(cartAdapter);
        }else{
            // updatePrice runs only on later redraws; on the first build every item starts
            // unchecked anyway.
            cartAdapter.notifyDataSetChanged();
            updatePrice();
        }
        // Removes the footer once items exist, which covers a cart that was empty at the first
        // build and filled later.
        if(aInfor.size() > 0){
            lv.removeFooterView(pager);
        }
    }

    @SuppressWarnings("unchecked")
    private void updatePrice(){
        try {
            aJSONArray = new JSONArray();
            float price = (float) 0.0;
            for (Map<String, Object> map : aInfor) {
                JSONArray jsonArray2 = new JSONArray();
                JSONObject jsonObject = new JSONObject();
                for (Map<String, Object> map2 : (List<Map<String, Object>>)map.get("pList")) {
                    if((boolean) map2.get("checked")){
                        map2.put("specid", map2.get("spec"));
                        map2.put("selectName", map2.get("spec_string"));
                        map2.put("cartId", map2.get("id"));
                        jsonObject.put("userid", map.get("userid").toString());
                        jsonObject.put("company", map.get("company").toString());
                        jsonObject.put("checked", true);
                        jsonArray2.put(Functions.getJsonFromMap(map2));
                        price += Integer.parseInt(map2.get("quantity").toString()) * Float.parseFloat(map2.get("price").toString());
                    }
                }
                // userid is only set inside the checked branch, so shops with nothing selected are
                // left out of the order data.
                if(jsonObject.has("userid")){
                    jsonObject.put("pList", jsonArray2);
                    aJSONArray.put(jsonObject);
                }
            }

            if(aJSONArray.length() == 0){
                cb.setChecked(false);
            }

            // The string resource's "0.0" placeholder is swapped for the computed float.
            tv2.setText(getResources().getString(R.string.cart_totle_price).replace("0.0",price+""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private class onBuyClickListener implements OnClickListener{
        @Override
        public void onClick(View view) {
            if(aJSONArray.length() == 0){
                aBase._showToast("请选择结算的商品");
            }else{
                Intent i = new Intent(getActivity(),OrderActivity.class);
                i.putExtra("params", aJSONArray.toString());
                getActivity().startActivity(i);
            }
        }
    }

    private class onCheckAllClickListener implements OnClickListener{
        @Override
        public void onClick(View view) {
            int i = 0,s1,s2,j = 0;
            // A CheckBox toggles before its click listener runs, so this reads the new state,
            // which is then pushed to every shop and product.
            boolean bool = cb.isChecked();
            s1 = aInfor.size();
            for (i = 0; i < s1; i++) {
                aInfor.get(i).put("checked", bool);
                @SuppressWarnings({ "unchecked" })
                List<Map<String, Object>> pList = (List<Map<String, Object>>) aInfor.get(i).get("pList");
                s2 = pList.size();
                for (j = 0; j < s2; j++) {
                    pList.get(j).put("checked", bool);
                }
            }
            // The adapter already exists here, so this notifies it and recomputes aJSONArray and
            // the total.
            initListView();
        }
    }
}
