/*
 * Lists products with title, company, area, sales count, price and a picture. Rows are reused
 * through convertView. Images are fetched through a Volley ImageLoader backed by a BitmapCache,
 * with the launcher icon shown while loading and on failure.
 */
package www.woon.com.cn.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

import java.util.List;
import java.util.Map;

import www.woon.com.cn.R;
import www.woon.com.cn.cache.BitmapCache;

public class ProductAdapter extends BaseAdapter {
    private Context aCtx;
    private List<Map<String, Object>> aDatas;
    private ImageLoader mImageLoader;

    public ProductAdapter(Context ctx, List<Map<String, Object>> datas, RequestQueue mQueue) {
        this.aCtx = ctx;
        this.aDatas = datas;
        // The loader is built once per adapter over the caller's request queue and reused for
        // every row.
        this.mImageLoader = new ImageLoader(mQueue, new BitmapCache());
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

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with a null parent, so the list does not apply the layout root's layout
            // parameters.
            convertView = LayoutInflater.from(aCtx).inflate(R.layout.ac_product_listview_item, null);
        }
        TextView tv1 = (TextView) convertView.findViewById(R.id.textView1);
        TextView tv2 = (TextView) convertView.findViewById(R.id.textView2);
        TextView tv3 = (TextView) convertView.findViewById(R.id.textView3);
        TextView tv4 = (TextView) convertView.findViewById(R.id.textView4);
        TextView tv5 = (TextView) convertView.findViewById(R.id.textView5);
        // Every field is set on each call so a reused row never keeps another product's text. Each
        // key must be present, since toString is called on its value.
        tv1.setText(getItem(position).get("title").toString());
        tv2.setText(getItem(position).get("company").toString());
        tv3.setText(getItem(position).get("areaStr").toString());
        // For example, a sale value of 35 shows as "销量 35".
        tv4.setText("销量 " + getItem(position).get("sale").toString());
        tv5.setText("￥ " + getItem(position).get("price").toString());
        ImageLoader.ImageListener listener = ImageLoader.getImageListener((ImageView) convertView.findViewById(R.id.imageView1),
                R.drawable.ic_launcher, R.drawable.ic_launcher);
        // Starts the load for the row's "photo" URL. The listener puts the bitmap, or the icon,
        // into this row's ImageView.
        mImageLoader.get(getItem(position).get("photo").toString(), listener);
        return convertView;
    }
}
