/*
 * Shows delivery addresses in a list, one row per address map, with consignee, phone, full address
 * and a default marker. Each row also has a checkbox, ticked for the address whose id matches the
 * id given at construction.
 */
package www.woon.com.cn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import www.woon.com.cn.R;

public class OrderAddressAdapter extends BaseAdapter {
    private Context aCtx;
    private List<Map<String, Object>> aDatas;
    /**
     * Id of the address to show as selected, compared as a string with each row's "id".
     */
    private String aCheck;

    public OrderAddressAdapter(Context ctx, List<Map<String, Object>> datas, String check) {
        this.aCtx = ctx;
        this.aDatas = datas;
        this.aCheck = check;
    }

    @Override
    public int getCount() {
        return aDatas.size();
    }

    @Override
    public Map<String, Object> getItem(int position) {
        return aDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are reused, so every text, the marker visibility and the check state are set on
        // each call to clear values left from an earlier address.
        if (convertView == null) {
            convertView = LayoutInflater.from(aCtx).inflate(R.layout.ac_order_address_listview_item, null);
        }
        TextView tv1 = (TextView) convertView.findViewById(R.id.textView1);
        TextView tv2 = (TextView) convertView.findViewById(R.id.textView2);
        TextView tv3 = (TextView) convertView.findViewById(R.id.textView3);
        TextView tv4 = (TextView) convertView.findViewById(R.id.textView4);
        CheckBox cb = (CheckBox) convertView.findViewById(R.id.checkBox1);
        tv1.setText(this.getItem(position).get("consignee").toString());
        tv2.setText(this.getItem(position).get("mobile_phone").toString());
        // Province, city, district and street are joined with no separators.
        tv4.setText(this.getItem(position).get("province").toString() + this.getItem(position).get("city").toString()
                + this.getItem(position).get("district").toString() + this.getItem(position).get("address").toString());
        // The default label shows only when is_default equals the string "1".
        if (this.getItem(position).get("is_default").equals("1")) {
            tv3.setVisibility(View.VISIBLE);
        } else {
            tv3.setVisibility(View.GONE);
        }
        // When ids are unique, only one row is ticked. This adapter sets no listener on the
        // checkbox.
        if (this.aCheck.equals(this.getItem(position).get("id").toString())) {
            cb.setChecked(true);
        } else {
            cb.setChecked(false);
        }
        return convertView;
    }
}
