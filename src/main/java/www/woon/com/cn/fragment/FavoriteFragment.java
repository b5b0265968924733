/*
 * Favourites screen that lists either favourited products or favourited shops, chosen by a radio
 * group. Pages are fetched with GET requests and shown through FavoriteAdapter with a load-more
 * footer. cond holds the type code and the next page number, and the URL fills in both plus the
 * user id. initListView advances cond[1] after each page while more remain, and tapping the footer
 * fetches the next one. A type change or onUpdate resets cond[1] to "1", so the next reply
 * replaces the list. Tapping an item opens a detail or shop screen, and a long press deletes it
 * after confirmation.
 */
package www.woon.com.cn.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.List;
import java.util.Map;

import www.woon.com.cn.Const;
import www.woon.com.cn.Functions;
import www.woon.com.cn.MyApplication;
import www.woon.com.cn.R;
import www.woon.com.cn.activity.DetailActivity;
import www.woon.com.cn.activity.MainFragmentActivity;
import www.woon.com.cn.activity.NShopActivity;
import www.woon.com.cn.adapter.FavoriteAdapter;
import www.woon.com.cn.interfaces.OnFragmentListener;

public class FavoriteFragment extends BaseFragment implements OnFragmentListener{

    private MyApplication aMyApplication;

    /**
     * Taken from each reply; initListView compares it with the page number in cond[1] to decide
     * whether another page exists.
     */
    private int total;

    private FavoriteAdapter favoriteAdapter;
    private List<Map<String, Object>> favoriteAdapterDatas;

    private View pager;
    private ListView lv;

    private RadioGroup rg;

    /**
     * Index 0 is the type code ("2" opens DetailActivity, "1" opens NShopActivity). Index 1 is the
     * page to request, kept as a string that starts at "1".
     */
    private String[] cond = {"2","1"};

    private RequestQueue mQueue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ac_favorite, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        aMyApplication = (MyApplication) getActivity().getApplication();
        mQueue = ((MainFragmentActivity)getActivity()).mQueue;
        ((TextView) getView().findViewById(R.id._app_name)).setText(getResources().getString(R.string.favorite_subject));
        rg = (RadioGroup) getView().findViewById(R.id.radioGroup1);
        lv = (ListView) getView().findViewById(R.id.listView1);
        rg.setOnCheckedChangeListener(new onTypeCheckedChangeListener());

        // The progress dialog is shown only for this first load, but every reply dismisses it.
        aBase._showProgressDialog();
        initAccessNet();
    }

    @Override
    public void onResume(){
        super.onResume();
        if(aMyApplication.getBool("updateFav")){
            onUpdate();
        }
    }

    @Override
    public void onUpdate() {
        // Only the page is reset; the current type is kept.
        cond[1] = "1";
        initAccessNet();
    }

    private void initAccessNet(){
        String url = Const.API_HOST + Const.API_FAVORITE.replace("%uid",aBase._getUserInfo("userid")).replace("%type", cond[0]).replace("%p", cond[1]);
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                aBase._dismissProgressDialog();
                Map<String, Object> aResponse = Functions.getMapFromJson(Functions.desDecrypt(response));
                if(aResponse.get("status").toString().equals("1")){
                    aMyApplication.set("updateFav", false);
                    Map<String, Object> aInfor = Functions.getMapFromJson(aResponse.get("infor").toString());
                    total = Integer.parseInt(aInfor.get("total").toString());
                    // The first reply keeps the parsed list. Later replies for page "1" clear the
                    // list and queue a scroll to the top; replies for other pages append their
                    // rows.
                    if(favoriteAdapterDatas == null || favoriteAdapter == null){
                        favoriteAdapterDatas =  Functions.getListFromJson(aInfor.get("list").toString());
                    }else{
                        if(cond[1].equals("1")){
                            favoriteAdapterDatas.clear();
                            lv.post(new Runnable() {
                                @Override
                                public void run() {
                                    lv.setSelection(0);
                                }
                            });
                        }
                        favoriteAdapterDatas.addAll(Functions.getListFromJson(aInfor.get("list").toString()));
                    }
                    initListView();
                }else{
                    aBase._showToast("操作失败,错误码:"+aResponse.get("error"));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                aBase._dismissProgressDialog();
                aBase._showToast("网络错误,错误信息:"+error.getMessage());
            }
        });
        mQueue.add(stringRequest);
    }

    /**
     * Paging example with total=3. After page "1", 3>1, so the footer offers more and cond[1]
     * becomes "2", and then "3" after the next page. After page 3, 3<=3 and the footer is removed.
     * A total of 0 keeps the footer and shows the empty-list text.
     */
    private void initListView(){
        if(favoriteAdapter == null){
            pager = View.inflate(getActivity(), R.layout.ac_com_listview_more, null);
            ((TextView)pager.findViewById(R.id.more)).setText("点击加载更多...");
            favoriteAdapter = new FavoriteAdapter(getActivity(),favoriteAdapterDatas,mQueue);
            lv.addFooterView(pager);
            lv.setAdapter(favoriteAdapter);
            lv.setOnItemClickListener(new onItemClickListener());
            lv.setOnItemLongClickListener(new onItemLongClickListener());
        }else{
            favoriteAdapter.notifyDataSetChanged();
        }
        // Puts the footer back if an earlier load ran out of pages and removed it, for example
        // after switching type.
        if(lv.getFooterViewsCount() == 0){
            lv.addFooterView(pager);
        }

        if(total <= Integer.parseInt(cond[1])){
            if(total == 0){
                ((TextView)pager.findViewById(R.id.more)).setText("暂无收藏");
            }else{
                lv.removeFooterView(pager);
            }
        }else{
            ((TextView)pager.findViewById(R.id.more)).setText("点击加载更多...");
            // The page advances only here, so each footer tap requests the page after the one just
            // shown.
            cond[1] = (Integer.parseInt(cond[1])+1)+"";
        }
    }

    public class onItemClickListener implements OnItemClickListener {
        @SuppressWarnings("unchecked")
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view,int position, long id) {
            @SuppressWarnings("rawtypes")
            Map<String, String> aMap = (Map) adapterView.getItemAtPosition(position);
            // Data rows open a screen chosen by cond[0], passing the item id. The footer row
            // yields null, and it fetches only when it is not at position 0, so tapping it on an
            // empty list does nothing.
            if(aMap != null){
                Intent i = null;
                if(cond[0].equals("2")){
                    i = new Intent(getActivity(),DetailActivity.class);
                }else if(cond[0].equals("1")){
                    i = new Intent(getActivity(),NShopActivity.class);
                }
                i.putExtra("id",aMap.get("id"));
                startActivity(i);
            }else{
                // the footer row loads the next page
                if(position > 0)
                    initAccessNet();
            }
        }
    }
    public class onItemLongClickListener implements OnItemLongClickListener {
        @SuppressWarnings("unchecked")
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view,
                                       final int position, long id) {
            @SuppressWarnings("rawtypes")
            final Map<String, String> aMap = (Map) adapterView.getItemAtPosition(position);
            if(aMap == null){
                // the footer row is no favourite
                return false;
            }
            AlertDialog.Builder ad=new AlertDialog.Builder(getActivity());
            ad.setTitle("操作提示");
            ad.setMessage("确定从收藏夹中删除?");
            ad.setPositiveButton("确定",new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Deletes by the item's ucid and the user id; only after the server returns
                    // status "1" is the row dropped locally.
                    String url = Const.API_HOST + Const.API_FAVORITE_DEL.replace("%id", aMap.get("ucid").toString()).replace("%uid", aBase._getUserInfo("userid"));
                    StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Map<String, Object> aResponse = Functions.getMapFromJson(Functions.desDecrypt(response));
                            if(aResponse.get("status").toString().equals("1")){
                                aBase._showToast("删除成功");
                                favoriteAdapterDatas.remove(position);
                                favoriteAdapter.notifyDataSetChanged();
                            }else{
                                aBase._showToast("操作失败,错误码:"+aResponse.get("error"));
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    });
                    mQueue.add(stringRequest);
                }});
            ad.setNegativeButton("取消",new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }});
            ad.show();
            return true;
        }
    }

    private class onTypeCheckedChangeListener implements OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
            // Each radio button sets the type code. The page is then reset and a fetch starts
            // without a progress dialog, and the reply replaces the list because the page is "1".
            switch(checkedId){
                case R.id.radioButton0:
                    cond[0] = "2";
                    break;
                case R.id.radioButton1:
                    cond[0] = "1";
                    break;
            }
            cond[1] = "1"; 
            initAccessNet();
        }
    }
}
