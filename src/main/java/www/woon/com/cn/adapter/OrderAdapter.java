/*
 * Builds the order confirmation list: one row per shop, each holding a nested view per product
 * with price, freight note, options text, image and quantity. A shop row also has a seller note
 * field that writes into the shop map. When the shop's "flag" is true, it also has a
 * delivery-template picker shown as a dialog at the top of the screen. Picking a template marks it
 * checked, stores its key as the shop's "nowtemp", asks OrderActivity to recompute freight and
 * redraws the list. Freight text therefore comes from whatever "freight" each product map holds at
 * bind time, and the shop and product maps shared with the caller are changed in place.
 */
package www.woon.com.cn.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import www.woon.com.cn.Functions;
import www.woon.com.cn.R;
import www.woon.com.cn.activity.OrderActivity;
import www.woon.com.cn.cache.BitmapCache;
import www.woon.com.cn.util.DensityUtil;
import www.woon.com.cn.util.ImageCacheManager;

public class OrderAdapter extends BaseAdapter {
    /**
     * The picker dialog shown most recently. It is kept as a field so the choice listener built in
     * clickItem can dismiss it.
     */
    Dialog dialog;


    private Context aCtx;
    private List<Map<String, Object>> aDatas;
    private ImageLoader mImageLoader;
    private RequestQueue mQueue;
    private boolean isFirst;

    public OrderAdapter(Context ctx, List<Map<String, Object>> datas, RequestQueue mQueue) {
        this.aCtx = ctx;
        this.aDatas = datas;
        this.mQueue = mQueue;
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

    /**
     * Sets every product's "freight" to 0. For template-priced products (frType "3"), it then
     * replaces that with the frData entry keyed by the shop's "nowtemp", stored as a string.
     */
    private void initFreight() {
        for (int i = 0; i < aDatas.size(); i++) {
            Map<String, Object> shop = aDatas.get(i);//公司
            List<Map<String, Object>> plist = (List<Map<String, Object>>) shop.get("pList");
            for (int j = 0; j < plist.size(); j++) {
                Map<String, Object> product = plist.get(j);
                product.put("freight", 0);
                //frType 2 到店自提 1 包邮3 运费模板
                if ("3".equals(product.get("frType"))) {
                    //从商店变量开始查找模板
                    String temp = (String) shop.get("nowtemp");
                    //根据模板找运费
                    Map<String, Object> freights = (Map<String, Object>) product.get("frData");
                    // If nowtemp has no entry, String.valueOf turns the null into the text "null",
                    // which fails the BigDecimal parse below, so a missing template rate ends the
                    // loop with an exception.
                    String price = String.valueOf(freights.get(temp));
                    //运费不是有效数字时抛出异常
                    new BigDecimal(price);
                    product.put("freight", price);
                }
            }
        }
    }

    @SuppressLint({"InflateParams", "ViewHolder"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call, so the listeners set below never pile up on a
        // recycled view.
        convertView = LayoutInflater.from(aCtx).inflate(R.layout.ac_cart_listview_item, null);
        TextView tv1 = (TextView) convertView.findViewById(R.id.textView1);
        LinearLayout ly = (LinearLayout) convertView.findViewById(R.id.linearLayout1);
        getItem(position).put("isFirst", true);
        Functions.GT(convertView, TextView.class, R.id.relat_area).setText(getItem(position).get("areaInfo").toString());
        // Shows or hides the template picker according to the shop's "flag" before the other shop
        // fields are filled.
        initSpinner(convertView, getItem(position));
        tv1.setText(getItem(position).get("company").toString());
        final Map<String, Object> shop = getItem(position);
        // Keeps the note in the shop map so it survives the row being rebuilt.
        Functions.GT(convertView, EditText.class, R.id.seler_mark).addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                shop.put("mark", s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Runs after the watcher is attached, so it also writes the same text back into "mark". A
        // null note shows as an empty field.
        Functions.GT(convertView, EditText.class, R.id.seler_mark).setText(String.valueOf(shop.get("mark") == null ? "" : shop.get("mark")));
        // Empties the container before one product view per "pList" entry is appended.
        ly.removeAllViews();
        for (Map<String, Object> m : (List<Map<String, Object>>) getItem(position).get("pList")) {
            View convertView2 = LayoutInflater.from(aCtx).inflate(R.layout.ac_order_listview_item_goods, null);
            TextView tv1_2 = (TextView) convertView2.findViewById(R.id.textView1);
            TextView tv2_2 = (TextView) convertView2.findViewById(R.id.textView2);
            ImageView imgView = (ImageView) convertView2.findViewById(R.id.imageView1);
            tv1_2.setText(m.get("title").toString());
            String str = "";
            //producttype 为 1 的商品不显示运费说明
            if (!"1".equals(m.get("producttype"))) {
                if ("1".equals(m.get("frType"))) {
                    str = "(包邮)";
                }
                if ("2".equals(m.get("frType"))) {
                    str = "(自取)";
                }
                if ("3".equals(m.get("frType"))) {
                    // Template freight is the per-unit freight times the quantity, as computed in
                    // countFrPrice.
                    str = countFrPrice(getItem(position), m);
                }
            }
            // For example, price "12.00" with frType "1" shows "￥12.00(包邮)".
            tv2_2.setText("￥" + m.get("price").toString() + str);
            Functions.GT(convertView2, TextView.class, R.id.textView3).setText(String.valueOf(m.get("selectName")));
            ImageLoader.ImageListener listener = ImageLoader.getImageListener(imgView,
                    R.drawable.ic_launcherdefault, R.drawable.ic_launcherdefault);
            // Loads the product photo through ImageCacheManager, with the default icon as both
            // placeholder and error image.
            ImageCacheManager.LoadImg(m.get("photo").toString(), listener);
            Functions.GT(convertView2, TextView.class, R.id.shop_goods_price).setText("X " + m.get("quantity").toString());
            ly.addView(convertView2);
        }
        return convertView;
    }


    /**
     * 计算运费价格
     *
     * @param item    商店
     * @param product 商品
     */
    private String countFrPrice(Map<String, Object> item, Map<String, Object> product) {
        // freight may hold the integer 0 or a numeric string, so it is read via toString. For
        // example, freight "5.5" and quantity "2" give 11.0, shown as "(运费:11.0)".
        BigDecimal frPrice = new BigDecimal(product.get("freight").toString());
        //数量
        frPrice = frPrice.multiply(new BigDecimal(product.get("quantity").toString()));

        return "(运费:" + frPrice.doubleValue() + ")";
    }

    private void initSpinner(View convertView, final Map<String, Object> map) {
        // The shop's "flag" decides whether the picker is shown. INVISIBLE hides it but keeps its
        // space in the row.
        boolean istrue = (boolean) map.get("flag");
        if (!istrue) {
            Functions.GT(convertView, RelativeLayout.class, R.id.trans_type_rl).setVisibility(View.INVISIBLE);
            return;
        }
        Functions.GT(convertView, RelativeLayout.class, R.id.trans_type_rl).setVisibility(View.VISIBLE);
        for (Map<String, Object> t : (List<Map<String, Object>>) map.get("templates")) {
            // Shows the "value" label of the currently checked template in the picker's first
            // child view.
            if (Boolean.TRUE.equals(t.get("checked"))) {
                ((TextView) Functions.GT(convertView, RelativeLayout.class, R.id.trans_type_rl).getChildAt(0)).setText(t.get("value").toString());
            }
        }
        // Labels for the dialog, one per template. Their order must match the "templates" list,
        // because clickItem checks templates by the same index.
        final String[] layers = (String[]) map.get("spinnerData");
        Functions.GT(convertView, RelativeLayout.class, R.id.trans_type_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater inflater = LayoutInflater.from(aCtx);
                LinearLayout shownLayout = (LinearLayout) inflater.inflate(R.layout.order_item_layer, null, false);
                // Each label becomes a dialog row whose click handler carries its index and text.
                for (int i = 0; i < layers.length; i++) {
                    View everyTranslateLayout = inflater.inflate(R.layout.order_item_layer_every, null, false);
                    Functions.GT(everyTranslateLayout, TextView.class, R.id.every_trans_tv).setText(layers[i]);
                    Functions.GT(everyTranslateLayout, TextView.class, R.id.every_trans_tv).setOnClickListener(clickItem((RelativeLayout) v, map, i, layers[i]));
                    Functions.GT(shownLayout, LinearLayout.class, R.id.trans_type_layout).addView(everyTranslateLayout);
                }
                // A new dialog is built on every tap and replaces the field, so dismiss acts on
                // the one now showing.
                dialog = new Dialog(aCtx, R.style.myDialog);
                Window dialogWindow = dialog.getWindow();
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                // The dialog sits at the top with a negative y offset of 120 dp, converted to
                // pixels for the device.
                lp.y = DensityUtil.dip2px(aCtx, -120);
                dialogWindow.setGravity(Gravity.TOP);
                dialogWindow.setAttributes(lp);
                dialog.setContentView(shownLayout);

                dialog.show();
                // Confirm only closes the dialog. A choice takes effect as soon as its label is
                // tapped.
                Functions.GT(shownLayout, TextView.class, R.id.confirm_tv).setOnClickListener(new View.OnClickListener() {//关闭浮层
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }

                });
            }
        });

    }

    /**
     * Marks only template i as checked and stores its "key" as the shop's "nowtemp". It then
     * recomputes freight and totals on the checkout screen and redraws the rows.
     */
    private View.OnClickListener clickItem(final RelativeLayout view, final Map<String, Object> map, final int i, final String label) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Map<String, Object>> tes = (List<Map<String, Object>>) map.get("templates");
                for (int j = 0; j < tes.size(); j++) {
                    if (i == j) {
                        tes.get(j).put("checked", true);
                        // nowtemp is the key the freight lookup in initFreight uses to index each
                        // product's "frData".
                        map.put("nowtemp", tes.get(j).get("key"));
                        ((TextView) view.getChildAt(0)).setText(label);
                        //重新计算运费
                        ((OrderActivity) aCtx).initFreight();
                        // Rebinding every row picks up the freight values that were just
                        // recomputed.
                        notifyDataSetChanged();
                    } else {
                        tes.get(j).put("checked", false);
                    }
                }
                // Runs after the loop, so the dialog also closes when i matches no template.
                dialog.dismiss();
            }
        };
    }

}
