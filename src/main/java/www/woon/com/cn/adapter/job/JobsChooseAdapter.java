/*
 * Shows job categories as rows, each with a title and a nested list of its sub-categories. For
 * every row, getView builds a JobsChoose_1Adapter over that row's child list, sets it on the inner
 * ListView and attaches a click listener. Tapping a sub-category starts JobFinalChooseActivity for
 * a result from the hosting activity, passing the tapped item's id and the whole second list as
 * JSON.
 */
package www.woon.com.cn.adapter.job;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import www.woon.com.cn.Functions;
import www.woon.com.cn.R;
import www.woon.com.cn.activity.job.JobFinalChooseActivity;
import www.woon.com.cn.activity.job.LvScrollViewUtil;

public class JobsChooseAdapter extends BaseAdapter {

    private Context context;
    private List<Map<String, Object>> list ;
    /**
     * Never shown in rows; it is only serialized and forwarded to the next screen on each click.
     */
    private List<Map<String, Object>> map ;
    /**
     * Kept apart from context because startActivityForResult needs an Activity; context serves
     * only for inflating and building child adapters.
     */
    private Activity activity;

    public JobsChooseAdapter(Context context , List<Map<String, Object>> list , List<Map<String, Object>> map , Activity activity) {
        this.map = map ;
        this.list = list;
        this.context = context;
        this.activity = activity ;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.j_jobschooseitem, null);
            holder.tv_jobtitle = (TextView) view.findViewById(R.id.tv_jobtitle);
            holder.lv_jobschooselist = (ListView) view.findViewById(R.id.lv_jobschooselist);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.tv_jobtitle.setText(list.get(i).get("name").toString());
        // The child entry must be a List of maps: a value that is not a List throws
        // ClassCastException here, while wrong element types fail later where they are read.
        final List<Map<String, Object>> listChild = (List<Map<String, Object>>) list.get(i).get("child");
        JobsChoose_1Adapter choose_1Adapter = new JobsChoose_1Adapter(context, listChild);
        holder.lv_jobschooselist.setAdapter(choose_1Adapter);
        // Called after setAdapter, so it is given the list view already holding this row's
        // children.
        LvScrollViewUtil.setListViewHeightBasedOnChildren(holder.lv_jobschooselist);
        // A new adapter and listener are set on every bind, so a recycled row never keeps the
        // previous position's children; the listener reads the final listChild captured for this
        // row.
        holder.lv_jobschooselist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Here i is the position within the nested list, shadowing the outer row index.
                String ids = listChild.get(i).get("id").toString();
                Intent intent = new Intent(activity, JobFinalChooseActivity.class) ;
                Bundle bundle = new Bundle();
                bundle.putString("id", ids);
                bundle.putString("map" , Functions.getJsonFromList(map));
                intent.putExtras(bundle);
                // Request code 0; the result comes back to the hosting activity's
                // onActivityResult.
                activity.startActivityForResult(intent, 0);
            }
        });
        return view;
    }

    static class ViewHolder {
        public TextView tv_jobtitle;
        public ListView lv_jobschooselist;
    }
}
