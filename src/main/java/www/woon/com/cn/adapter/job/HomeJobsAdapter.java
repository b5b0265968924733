/*
 * Binds a list of job maps to rows of the j_jobitem layout, one row per map, with getView reading
 * four fields from the map at the row's position. Row views are recycled through a ViewHolder
 * stored in each view's tag, so findViewById runs only when a new row is inflated.
 */
package www.woon.com.cn.adapter.job;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import www.woon.com.cn.R;

/**
 * Lists job rows, each a map with "title", "company", "salary_cn" and "city_cn".
 */
public class HomeJobsAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference, not copied, so edits the caller makes to this list reach the adapter; the
     * list view shows them once it is notified.
     */
    private List<Map<String, Object>> jobs;

    public HomeJobsAdapter(List<Map<String, Object>> jobs, Context context) {
        this.jobs = jobs;
        this.context = context;
    }

    @Override
    public int getCount() {
        return jobs.size();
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
        ViewHolder holder;
        // A null view means no recycled row is available; the holder built here goes into the tag
        // so later reuse skips the lookups.
        if (view == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.j_jobitem, null);
            holder.tv_jobinfoname = (TextView) view.findViewById(R.id.tv_jobinfoname);
            holder.tv_jobinfocompany = (TextView) view.findViewById(R.id.tv_jobinfocompany);
            holder.tv_jobmoney = (TextView) view.findViewById(R.id.tv_jobmoney);
            holder.tv_jobarea = (TextView) view.findViewById(R.id.tv_jobarea);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Each value is read with toString, so a missing key or null value throws
        // NullPointerException.
        holder.tv_jobinfoname.setText(jobs.get(i).get("title").toString());
        holder.tv_jobinfocompany.setText(jobs.get(i).get("company").toString());
        String salary_cn = jobs.get(i).get("salary_cn").toString();
        // Any salary other than the literal 面议 value gets a ￥ prefix, so 8000 shows as ￥8000,
        // while 面议 is shown as it is.
        if(!"面议".equals(salary_cn)) {
            holder.tv_jobmoney.setText("￥" + salary_cn);
        } else {
            holder.tv_jobmoney.setText(salary_cn);
        }
        holder.tv_jobarea.setText(jobs.get(i).get("city_cn").toString());
        return view;
    }

    static class ViewHolder {
        public TextView tv_jobinfoname;
        public TextView tv_jobinfocompany;
        public TextView tv_jobmoney;
        public TextView tv_jobarea;
    }
}
