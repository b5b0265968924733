/*
 * Supplies a ViewPager with one ViewPagerItemView per entry of a list of maps, and opens a screen
 * chosen by the entry's "dataType" when its page is tapped. Pages are built once per position and
 * kept in a map keyed by position. When the pager returns to a position, the same view is reloaded
 * instead of a new one being built and added. Page state is neither saved nor restored, and each
 * page view also serves as its own page key.
 */
package www.woon.com.cn.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import www.woon.com.cn.activity.NewGoodDetailActivity;
import www.woon.com.cn.activity.OutLinkActivity;
import www.woon.com.cn.activity.SearchGoodsResultActivity;
import www.woon.com.cn.activity.ShopDetailActivity;
import www.woon.com.cn.activity.ViewPagerItemView;

public class NewViewPagerAdapter extends PagerAdapter {
    private Context mContext;
    private List<Map<String, Object>> mData;
    /**
     * Cache of page views by position. Entries are added in instantiateItem and never removed, so
     * each position keeps one view for the adapter's lifetime.
     */
    private HashMap<Integer, ViewPagerItemView> mHashMap;

    public NewViewPagerAdapter(Context context, List<Map<String, Object>> data) {
        this.mContext = context;
        mData = data;
        mHashMap = new HashMap<Integer, ViewPagerItemView>();

    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ViewPagerItemView itemView = (ViewPagerItemView) object;
        // Only recycles the view's content. The view stays in the cache and in the pager, and
        // instantiateItem later reloads it.
        itemView.recycle();
    }

    @Override
    public void finishUpdate(View arg0) {
    }

    @Override
    public int getCount() {
        // The page count follows the list size at call time, while the cache keys assume each
        // position keeps pointing at the same entry.
        return mData.size();
    }

    @Override
    public Object instantiateItem(final View view, final int position) {
        ViewPagerItemView itemView = null;
        // A cached view is already a child of the pager, so it is only reloaded and not added
        // again.
        if (mHashMap.containsKey(position)) {
            itemView = mHashMap.get(position);
            itemView.reload();
        } else {
            itemView = new ViewPagerItemView(mContext);
            itemView.setData(mData.get(position));
            mHashMap.put(position, itemView);
            ((ViewPager) view).addView(itemView);
        }
        // The listener is set on every instantiation and reads the entry at click time. dataType
        // "1" opens "link" as an outside link, "2" and "3" pass "link" as the goods or shop "id",
        // and "4" passes "link" and "title" in a Bundle to the search result screen.
        itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if ("1".equals(mData.get(position).get("dataType").toString())) {
                    Intent i = new Intent(mContext, OutLinkActivity.class);
                    i.putExtra("link", mData.get(position).get("link").toString());
                    mContext.startActivity(i);
                } else if ("2".equals(mData.get(position).get("dataType").toString())) {
                    Intent i = new Intent(mContext, NewGoodDetailActivity.class);
                    i.putExtra("id", mData.get(position).get("link").toString());
                    mContext.startActivity(i);
                } else if ("3".equals(mData.get(position).get("dataType").toString())) {
                    Intent i = new Intent(mContext, ShopDetailActivity.class);
                    i.putExtra("id", mData.get(position).get("link").toString());
                    mContext.startActivity(i);
                } else if ("4".equals(mData.get(position).get("dataType").toString())) {
                    Intent intent = new Intent(mContext, SearchGoodsResultActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("id", mData.get(position).get("link").toString());
                    bundle.putString("title", mData.get(position).get("title").toString());
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                } else {
                    // Any other dataType shows the entry's "type" value as a short toast.
                    Toast.makeText(mContext, mData.get(position).get("type").toString(), Toast.LENGTH_SHORT).show();
                }
            }
        });
        return itemView;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // instantiateItem returns the page view itself as its key, so identity is the match test.
        return arg0 == arg1;
    }

    @Override
    public void restoreState(Parcelable arg0, ClassLoader arg1) {
    }

    @Override
    public Parcelable saveState() {
        // Returning null means the pager gets no adapter state to hand back to restoreState later.
        return null;
    }

    @Override
    public void startUpdate(View arg0) {
    }
}
