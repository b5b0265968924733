/*
 * Fills the goods search result list. Each row shows a cover image, price, title and one or two
 * delivery badges chosen from the item's "type". Tapping a row opens the goods detail screen for
 * its "id". Rows are reused with a ViewHolder kept in the view's tag, so the fields, the badge
 * visibility and the click listener are all set again on each bind.
 */
package www.woon.com.cn.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import www.woon.com.cn.Functions;
import www.woon.com.cn.R;
import www.woon.com.cn.activity.NewGoodDetailActivity;
import www.woon.com.cn.util.ImageCacheManager;

/**
 * 搜索页面商品的adapter
 */
public class SearchGoodsResAdapter extends BaseAdapter {

    private Context ct;
    /**
     * Result maps from the caller. The adapter reads "cover", "price", "title", "id" and "type"
     * from each one.
     */
    private List<Map<String, Object>> dataList;

    public SearchGoodsResAdapter(Context ct, List<Map<String, Object>> dataList) {
        this.ct = ct;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Map<String, Object> getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflated against the parent without attaching it; its views are then looked up once and
        // cached.
        if (convertView == null) {
            convertView = LayoutInflater.from(ct).inflate(R.layout.ac_search_goods_result_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.goodsImageIv = Functions.GT(convertView, ImageView.class, R.id.goods_image_iv);
            viewHolder.goodsTitleTv = Functions.GT(convertView, TextView.class, R.id.goods_title_tv);
            viewHolder.translateTv1 = Functions.GT(convertView, TextView.class, R.id.translate_tv_1);
            viewHolder.translateTv2 = Functions.GT(convertView, TextView.class, R.id.translate_tv_2);
            viewHolder.goodsPriceTv = Functions.GT(convertView, TextView.class, R.id.goods_price_tv);
            viewHolder.everyGoodsLayout = Functions.GT(convertView, RelativeLayout.class, R.id.every_goods_layout);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ImageLoader.ImageListener listener = ImageLoader.getImageListener(viewHolder.goodsImageIv,
                R.drawable.ic_loading, R.drawable.ic_loading);
        // Loads the cover through ImageCacheManager, with the loading icon as both placeholder and
        // error image.
        ImageCacheManager.LoadImg(getItem(position).get("cover").toString(), listener);
        // The price is parsed as a BigDecimal, so a non-numeric value throws here. A value like
        // "9.90" keeps its scale and shows as "￥9.90".
        viewHolder.goodsPriceTv.setText("￥" + new BigDecimal(getItem(position).get("price").toString()));
        viewHolder.goodsTitleTv.setText(getItem(position).get("title").toString());

        //物流方式(1:快递 2:货柜3:快递和货柜)
        final String goodsId = getItem(position).get("id").toString();
        // Read through String.valueOf so an Integer or a numeric string both parse. For example, 2
        // shows only the second badge.
        int type = Integer.parseInt(String.valueOf(getItem(position).get("type")));
        if (type == 1) {
            viewHolder.translateTv1.setVisibility(View.VISIBLE);
            viewHolder.translateTv2.setVisibility(View.GONE);
        } else if (type == 2) {
            viewHolder.translateTv1.setVisibility(View.GONE);
            viewHolder.translateTv2.setVisibility(View.VISIBLE);
        } else {
            // Type 3, and any value other than 1 or 2, shows both badges.
            viewHolder.translateTv1.setVisibility(View.VISIBLE);
            viewHolder.translateTv2.setVisibility(View.VISIBLE);
        }

        // Set on each bind, replacing the listener of the previous item that used this row.
        viewHolder.everyGoodsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ct, NewGoodDetailActivity.class);
                intent.putExtra("id", goodsId);
                ct.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Views of one row, looked up once at inflation and reused on later binds.
     */
    class ViewHolder {
        ImageView goodsImageIv;
        TextView goodsTitleTv, translateTv1, translateTv2, goodsPriceTv;
        RelativeLayout everyGoodsLayout;
    }
}
