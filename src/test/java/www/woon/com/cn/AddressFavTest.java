/*
 * Drives the address and favourites screens under Robolectric, and checks the server's own rules
 * for them through ServerCase's server(...) calls. Most tests log in a fresh user, seed data with
 * direct server calls (addAddress, API_FAVORITE_ADD), then click through the screens and compare
 * what is shown with what addresses, favList and favPage read back. A screen that the app launches
 * is built by hand from the intent captured with started(...), and its result is handed back with
 * receiveResult. So each step waits on the one before: click, capture the intent, build the
 * activity, act on it, return its result. The private helpers keep no state and find rows by the
 * text they show.
 */
package www.woon.com.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

import www.woon.com.cn.activity.MainFragmentActivity;
import www.woon.com.cn.activity.NFavActivity;
import www.woon.com.cn.activity.NewGoodDetailActivity;
import www.woon.com.cn.activity.ShopDetailActivity;
import www.woon.com.cn.activity.UserAddressActivity;
import www.woon.com.cn.activity.UserAddressAreaSelectActivity;
import www.woon.com.cn.activity.UserAddressEditActivity;
import www.woon.com.cn.fragment.FavoriteFragment;

/** Addresses and favourites. */
public class AddressFavTest extends ServerCase {

    /** The user centre opens the address list; a pull reloads it from the server. */
    @Test
    public void addressListFromUserCentrePullsToRefresh() throws Exception {
        // A brand-new user starts with no addresses, so the counts asserted below cover only what
        // this test adds; the returned id is used in every later server call.
        String uid = login(newUser());
        // The address exists before the screen opens, so the first load must show it; the last
        // argument goes to the server as is_default.
        addAddress(uid, "王一", "1");
        MainFragmentActivity main = openMain();
        main.findViewById(R.id.radioButton4).performClick();
        // The entry can be missing or have no listener yet when the tab first shows, so the test
        // waits for both before it clicks.
        until(() -> main.findViewById(R.id.user_center_addr) != null
                && main.findViewById(R.id.user_center_addr).hasOnClickListeners());
        main.findViewById(R.id.user_center_addr).performClick();
        UserAddressActivity list = start(main, UserAddressActivity.class);
        untilShown(list, "王一");
        // This address is added only after the list is shown, so only a reload can bring it onto
        // the screen.
        addAddress(uid, "王二", "0");
        pull(list.findViewById(R.id.xlistview));
        untilShown(list, "王二");
        // Splitting on a name gives one more piece than the number of times it appears in the
        // middle of the text, e.g. "X王一Y王二" gives ["X", "Y王二"], 2 - 1 = 1; exactly one copy means
        // the pull replaced the rows instead of appending them again.
        assertEquals(1, texts(list.getWindow().getDecorView()).split("王一").length - 1);
    }

    /** Add an address with the area picker; each missing or bad field is refused first. */
    @Test
    public void addAddressWithAreaPicker() throws Exception {
        String uid = login(newUser());
        UserAddressActivity list = start(UserAddressActivity.class);
        // button1 on the list opens the editor; started(list) returns the intent that was fired,
        // and the editor is built from that intent so it gets the same extras.
        list.findViewById(R.id.button1).performClick();
        Intent editIntent = started(list);
        UserAddressEditActivity edit = Robolectric.buildActivity(UserAddressEditActivity.class, editIntent).setup().get();
        View save = edit.findViewById(R.id.button1);
        // With every field empty, the area is the first thing refused; each later refusal appears
        // only once the field before it is filled in, which follows the order the form checks
        // them.
        assertEquals("请选择省市区", toastAfter(save));

        edit.findViewById(R.id.textView1).performClick();
        Intent areaIntent = started(edit);
        UserAddressAreaSelectActivity area = Robolectric.buildActivity(UserAddressAreaSelectActivity.class, areaIntent).setup().get();
        ListView lv = (ListView) area.findViewById(R.id.listView1);
        // Each level's names appear only after the tap on the level above, so each name is waited
        // for before its position is looked up.
        for (String name : new String[] {"浙江省", "杭州市", "西湖区"}) {
            untilShown(area, name);
            // position() renders every adapter item, so the tap reaches the right index even if
            // that row is not laid out on screen.
            lv.performItemClick(null, position(lv, name), 0);
        }
        // The third pick, the district, closes the picker.
        assertTrue(area.isFinishing());
        // The two activities were built separately, so the picker's result is delivered to the
        // editor by hand; the editor then shows the three names joined by ">".
        shadowOf(edit).receiveResult(areaIntent, Activity.RESULT_OK, shadowOf(area).getResultIntent());
        assertEquals("浙江省>杭州市>西湖区", text(edit, R.id.textView1));

        assertEquals("请填写详细地址", toastAfter(save));
        type(edit, R.id.editText1, "文一西路1号");
        assertEquals("请填写收货人姓名", toastAfter(save));
        type(edit, R.id.editText2, "赵六");
        // Ten digits is one short of a mobile number, so this is refused; the eleven-digit number
        // below is accepted.
        type(edit, R.id.editText3, "1381234567");
        assertEquals("请填写有效的手机号码", toastAfter(save));
        type(edit, R.id.editText3, "13812345678");
        // A five-digit postcode is refused; the six-digit one below is accepted.
        type(edit, R.id.editText4, "31001");
        assertEquals("请填写有效的邮编", toastAfter(save));
        type(edit, R.id.editText4, "310012");
        save.performClick();
        untilToast("保存成功");
        // A successful save closes the editor and sets the result that is passed back to the list
        // below.
        assertTrue(edit.isFinishing());

        shadowOf(list).receiveResult(editIntent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        // The list shows province, city, district and street run together with no separators.
        untilShown(list, "浙江省杭州市西湖区文一西路1号");
        // The new user has only this address, so it is the first entry. The four fields are joined
        // into one string so that a failure shows all of them together.
        JSONObject a = addresses(uid).getJSONObject(0);
        assertEquals("赵六|13812345678|330106|310012", a.getString("consignee") + "|" + a.getString("mobile_phone")
                + "|" + a.getString("district_id") + "|" + a.getString("post_code"));
    }

    /** Set another default in the list, edit an address, delete one after confirming. */
    @Test
    public void editDeleteAndSetDefaultAddress() throws Exception {
        String uid = login(newUser());
        // The first address is the default and the second is not, so the tick below has to move
        // the default.
        String first = addAddress(uid, "钱一", "1");
        String second = addAddress(uid, "钱二", "0");
        UserAddressActivity list = start(UserAddressActivity.class);
        untilShown(list, "钱二");
        // The PullToRefreshBase wraps the real ListView; rows are looked up among that list's
        // children.
        ListView lv = ((PullToRefreshBase<ListView>) list.findViewById(R.id.xlistview)).getRefreshableView();

        row(lv, "钱二").findViewById(R.id.addr_check).performClick();
        // On the server, the newly ticked address becomes the default and the old one stops being
        // the default.
        until(() -> isDefault(uid, second) && !isDefault(uid, first));
        // On screen, the old default's check box is cleared once the change is applied.
        until(() -> !((CheckBox) row(lv, "钱一").findViewById(R.id.addr_check)).isChecked());

        row(lv, "钱一").findViewById(R.id.addr_edit).performClick();
        Intent editIntent = started(list);
        UserAddressEditActivity edit = Robolectric.buildActivity(UserAddressEditActivity.class, editIntent).setup().get();
        // Only the consignee changes; the list must then show the new name in place of the old
        // one.
        type(edit, R.id.editText2, "钱三");
        edit.findViewById(R.id.button1).performClick();
        untilToast("保存成功");
        shadowOf(list).receiveResult(editIntent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        untilShown(list, "钱三");
        // Editing an address that is not the default leaves the default where it was.
        assertTrue(isDefault(uid, second));

        row(lv, "钱三").findViewById(R.id.addr_edit).performClick();
        edit = start(list, UserAddressEditActivity.class);
        // In the editor, textView2 is the delete action; it asks for confirmation before deleting.
        edit.findViewById(R.id.textView2).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        untilToast("删除成功");
        assertEquals(1, addresses(uid).length());
        // The address left is the second one, the default that was never deleted.
        assertEquals(second, addresses(uid).getJSONObject(0).getString("id"));
    }

    /** The favourites tab shows the goods page by page; a tap opens the goods, delete asks first. */
    @Test
    public void favouritesTabPagesOpensAndDeletesGoods() throws Exception {
        String uid = login(newUser());
        // Eleven goods favourites (type "2") are added, one more than the first page holds, so a
        // second page is needed.
        for (int i = 1; i <= 11; i++) {
            server(Const.API_FAVORITE_ADD.replace("%uid", uid).replace("%itemid", "" + i).replace("%type", "2"), null);
        }
        MainFragmentActivity main = openMain();
        main.findViewById(R.id.radioButton2).performClick();
        until(() -> main.findViewById(R.id.pull_refresh_grid) != null);
        PullToRefreshAdapterViewBase<?> ptr = (PullToRefreshAdapterViewBase<?>) main.findViewById(R.id.pull_refresh_grid);
        AbsListView grid = (AbsListView) ptr.getRefreshableView();
        // The first page holds ten of the eleven.
        until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 10);
        // Reporting the first 10 items as visible out of 10, followed by the idle scroll state,
        // tells the pull-to-refresh view that its last item is shown; that is what asks for the
        // next page.
        ptr.onScroll(grid, 0, 10, 10);
        ptr.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        until(() -> grid.getAdapter().getCount() == 11);
        // Selecting position 10 scrolls the eleventh item into view so that its row exists among
        // the children.
        grid.setSelection(10);
        untilShown(main, "华为 Mate 60 手机");

        // Position 10 is the eleventh item. Goods were added as ids 1 to 11, and the item on the
        // second page is id "1", so the list runs newest first.
        grid.performItemClick(null, 10, 0);
        started(main, NewGoodDetailActivity.class, "1");

        // In a goods row, item_text_num is the delete control; the dialog must be confirmed before
        // anything is removed.
        row(grid, "华为 Mate 60 手机").findViewById(R.id.item_text_num).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        untilToast("删除成功");
        until(() -> !texts(main.getWindow().getDecorView()).contains("华为 Mate 60 手机"));
        // The server keeps the other ten goods favourites.
        assertEquals(10, favList(uid, "2").length());
    }

    /** NFavActivity from the user centre lists the shops; a tap opens the shop, delete asks first. */
    @Test
    public void favouriteShopsFromUserCentre() throws Exception {
        String uid = login(newUser());
        // One shop favourite is added; type "1" marks shops, and "2003" is the shop id that the
        // tap below must pass on.
        server(Const.API_FAVORITE_ADD.replace("%uid", uid).replace("%itemid", "2003").replace("%type", "1"), null);
        MainFragmentActivity main = openMain();
        main.findViewById(R.id.radioButton4).performClick();
        until(() -> main.findViewById(R.id.fun_fav) != null);
        main.findViewById(R.id.fun_fav).performClick();
        NFavActivity favs = start(main, NFavActivity.class);
        // The favourites screen opens on goods; tab_rb_b switches it to shops.
        favs.findViewById(R.id.tab_rb_b).performClick();
        untilShown(favs, "南京优衣服饰店");

        ListView lv = (ListView) ((PullToRefreshBase<?>) favs.findViewById(R.id.xlistview)).getRefreshableView();
        // Header rows come before the items, so the first shop sits at getHeaderViewsCount().
        lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
        started(favs, ShopDetailActivity.class, "2003");

        row(lv, "南京优衣服饰店").findViewById(R.id.item_fun_del).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定删除该收藏的店铺?", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        untilToast("删除成功");
        assertEquals(0, favList(uid, "1").length());

        // recreate() rebuilds the activity as a configuration change would; the tab area must
        // still hold one child, not a second copy added on top.
        NFavActivity turned = Robolectric.buildActivity(NFavActivity.class).setup().recreate().get(); // a rotation
        assertEquals(1, ((ViewGroup) turned.findViewById(R.id.tab_content)).getChildCount());
    }

    /** Jobs 4a, 4b in NFavActivity: two deletions confirmed before the first reply lands take those two rows. */
    @Test
    public void twoDeletionsAtOnceTakeTheirOwnRows() throws Exception {
        String uid = login(newUser());
        // Each entry is "itemid/type": three goods (type 2) and three shops (type 1).
        for (String f : new String[] {"1/2", "2/2", "3/2", "2001/1", "2002/1", "2003/1"}) {
            server(Const.API_FAVORITE_ADD.replace("%uid", uid).replace("%itemid", f.split("/")[0]).replace("%type", f.split("/")[1]), null);
        }
        NFavActivity favs = start(NFavActivity.class);
        // The goods grid is handled first; item_text_num is its delete control.
        deleteFirstTwo((AbsListView) ((PullToRefreshBase<?>) favs.findViewById(R.id.pull_refresh_grid)).getRefreshableView(),
                R.id.item_text_num, uid, "2");
        // Then the shop tab, whose list is built only after the switch, so the test waits for it.
        favs.findViewById(R.id.tab_rb_b).performClick();
        until(() -> favs.findViewById(R.id.xlistview) != null);
        deleteFirstTwo((AbsListView) ((PullToRefreshBase<?>) favs.findViewById(R.id.xlistview)).getRefreshableView(),
                R.id.item_fun_del, uid, "1");
    }

    /** A pull that finds the favourite goods gone empties the grid. */
    @Test
    public void favouritesPullToEmpty() throws Exception {
        String uid = login(newUser());
        // The add call's "infor" is the new favourite's own id, which API_FAVORITE_DEL needs under
        // %id.
        String ucid = server(Const.API_FAVORITE_ADD.replace("%uid", uid).replace("%itemid", "5").replace("%type", "2"), null)
                .getString("infor");
        MainFragmentActivity main = openMain();
        main.findViewById(R.id.radioButton2).performClick();
        until(() -> main.findViewById(R.id.pull_refresh_grid) != null);
        PullToRefreshBase<?> ptr = (PullToRefreshBase<?>) main.findViewById(R.id.pull_refresh_grid);
        AbsListView grid = (AbsListView) ptr.getRefreshableView();
        until(() -> grid.getCount() == 1);
        // The favourite is deleted on the server behind the app's back, so only the pull can learn
        // of it.
        server(Const.API_FAVORITE_DEL.replace("%id", ucid).replace("%uid", uid), null);
        pull(ptr);
        until(() -> !ptr.isRefreshing());
        // The grid must drop its old row even though the reply holds no rows.
        assertEquals(0, grid.getCount()); // the grid knows its row is gone
    }

    /** FavoriteFragment, hosted: a delete keeps the pages in step, the footer comes back with
     *  more pages, an update keeps the shown type. */
    @Test
    public void favoriteFragmentDeletesPagesAndKeepsType() throws Exception {
        // 21 goods give three pages of goods; the single shop lets the test switch type and back.
        String uid = login(newUser()), add = Const.API_FAVORITE_ADD.replace("%uid", uid);
        for (int i = 1; i <= 21; i++) {
            server(add.replace("%itemid", "" + i).replace("%type", "2"), null);
        }
        server(add.replace("%itemid", "2003").replace("%type", "1"), null);
        MainFragmentActivity m = start(MainFragmentActivity.class);
        FavoriteFragment f = host(m, new FavoriteFragment());
        ListView lv = (ListView) f.getView().findViewById(R.id.listView1);
        // The first page shows ten rows.
        until(() -> lv.getAdapter() != null && rows(lv) == 10);
        AdapterView.OnItemLongClickListener hold = lv.getOnItemLongClickListener();
        // Position 10 is the footer after the ten rows, so a long press there opens no dialog.
        hold.onItemLongClick(lv, null, 10, 0); // the footer row
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // A long press on a real row reports it as handled and asks before deleting.
        assertTrue(hold.onItemLongClick(lv, null, 0, 0));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        untilToast("删除成功");
        // After the delete, 20 favourites remain and 9 rows are shown, so the footer is now at
        // position 9; tapping it loads page 2, giving 9 + 10 = 19 rows.
        lv.performItemClick(null, 9, 0); // the footer: page 2 of the 20 left
        until(() -> rows(lv) == 19);
        // radioButton1 shows the shop favourites, of which there is one.
        f.getView().findViewById(R.id.radioButton1).performClick();
        until(() -> rows(lv) == 1);
        server(add.replace("%itemid", "2004").replace("%type", "1"), null);
        // A second shop is added on the server and onUpdate reloads; two rows means the reload
        // kept the shop type instead of going back to goods.
        f.onUpdate();
        until(() -> rows(lv) == 2);
        f.getView().findViewById(R.id.radioButton0).performClick();
        until(() -> rows(lv) == 10);
        // Back on goods, the first page holds 10 of 21, so the footer that offers more pages is
        // there again.
        assertEquals(1, lv.getFooterViewsCount());
    }

    /** Server rules: one default address per user; favourites kept per user and type, in pages. */
    @Test
    public void serverRules() throws Exception {
        String a = newUser(), b = newUser();
        // Each address is sent as the default; a second default for user a takes the flag from a1,
        // while b's own default is untouched.
        String a1 = addAddress(a, "甲", "1"), a2 = addAddress(a, "乙", "1"), b1 = addAddress(b, "丙", "1");
        assertTrue(isDefault(a, a2) && !isDefault(a, a1) && isDefault(b, b1));
        // The default address is listed first.
        assertEquals(a2, addresses(a).getJSONObject(0).getString("id"));
        String setDef = Const.API_USER_ADDRESS_DEFAULADDRESS.replace("%addrId", a1);
        // The set-default call names both the address and its owner; it succeeds only when the
        // owner is right, as the next call shows.
        assertEquals(1, server(setDef.replace("%userid", a), null).getInt("status"));
        assertTrue(isDefault(a, a1) && !isDefault(a, a2) && isDefault(b, b1));
        // User b cannot make a's address the default.
        assertFalse(server(setDef.replace("%userid", b), null).getInt("status") == 1);
        // addAddress sends area ids, and the list returns them with province, city and district
        // names filled in.
        assertEquals("广东省|深圳市|南山区", addresses(b).getJSONObject(0).getString("province") + "|"
                + addresses(b).getJSONObject(0).getString("city") + "|" + addresses(b).getJSONObject(0).getString("district"));

        String add = Const.API_FAVORITE_ADD.replace("%uid", a);
        String ucid = server(add.replace("%itemid", "5").replace("%type", "2"), null).getString("infor");
        server(add.replace("%itemid", "2005").replace("%type", "1"), null);
        // Adding the same item and type again is refused, so the goods list still holds one entry.
        assertFalse(server(add.replace("%itemid", "5").replace("%type", "2"), null).getInt("status") == 1);
        assertEquals(1, favList(a, "2").length());
        // Shop favourites are listed under the shop's id, not the favourite's id.
        assertEquals("2005", favList(a, "1").getJSONObject(0).getString("id"));
        assertEquals(0, favList(b, "2").length());
        String del = Const.API_FAVORITE_DEL.replace("%id", ucid);
        // Another user cannot delete a's favourite by its id.
        assertFalse(server(del.replace("%uid", b), null).getInt("status") == 1);
        assertEquals(1, server(del.replace("%uid", a), null).getInt("status"));
        assertEquals(0, favList(a, "2").length());

        for (int i = 1; i <= 21; i++) {
            server(Const.API_FAVORITE_ADD.replace("%uid", b).replace("%itemid", "" + i).replace("%type", "2"), null);
        }
        // favPage asks for one page of a user's favourites of one type.
        JSONObject p3 = favPage(b, "2", 3);
        // Here "total" counts pages: 21 items at 10 a page gives 3.
        assertEquals(3, p3.getInt("total"));
        // The single item on page 3 is id "1", the first one added, which confirms newest-first
        // order.
        assertEquals("1", p3.getJSONArray("list").getJSONObject(0).getString("id"));
        assertEquals(1, p3.getJSONArray("list").length());
    }

    /**
     * Posts a new address with fixed phone, area ids, postcode and street, and passes is_default
     * on as given; the reply's infor.id is the new address id.
     */
    private static String addAddress(String uid, String consignee, String def) throws Exception {
        return server(Const.API_USER_ADDRESS_ADD, new JSONObject().put("userid", uid).put("consignee", consignee)
                .put("mobile", "13812345678").put("proId", "440000").put("cityId", "440300").put("districtId", "440305")
                .put("postCode", "518057").put("address", "深南大道1号").put("is_default", def).toString())
                .getJSONObject("infor").getString("id");
    }

    /**
     * The user's addresses as the server lists them, with the default first.
     */
    private static JSONArray addresses(String uid) throws Exception {
        return server(Const.API_USER_ADDRESS.replace("%uid", uid), null).getJSONArray("infor");
    }

    /**
     * Looks the address up by id in the user's list; an id that is absent, e.g. after a delete,
     * counts as not default.
     */
    private static boolean isDefault(String uid, String id) throws Exception {
        JSONArray l = addresses(uid);
        for (int i = 0; i < l.length(); i++) {
            if (l.getJSONObject(i).getString("id").equals(id)) {
                return l.getJSONObject(i).getString("is_default").equals("1");
            }
        }
        return false;
    }

    private static JSONObject favPage(String uid, String type, int p) throws Exception {
        return server(Const.API_FAVORITE.replace("%uid", uid).replace("%type", type).replace("%p", "" + p), null)
                .getJSONObject("infor");
    }

    /** The user's favourites of the type, first page. */
    private static JSONArray favList(String uid, String type) throws Exception {
        return favPage(uid, type, 1).getJSONArray("list");
    }

    /** Confirms deleting the first two rows, the second before the first reply; the row left is the server's. */
    private static void deleteFirstTwo(AbsListView lv, int del, String uid, String type) throws Exception {
        // A grid has no headers; in a ListView the header rows come before the item rows among the
        // children, so h shifts every child index.
        int h = lv instanceof ListView ? ((ListView) lv).getHeaderViewsCount() : 0;
        // Both three rows of data and three laid-out children are needed before the first two
        // children can be tapped.
        until(() -> rows(lv) == 3 && lv.getChildCount() >= h + 3);
        // The two deletions are confirmed in one loop with no wait between them, so the second is
        // confirmed before the first reply is handled.
        for (int i = h; i < h + 2; i++) {
            lv.getChildAt(i).findViewById(del).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        until(() -> rows(lv) == 1 && favList(uid, type).length() == 1);
        // The one row left must hold the same favourite id as the one the server kept, so each
        // reply removed the row that was confirmed.
        assertEquals(favList(uid, type).getJSONObject(0).getString("id"), ((Map<?, ?>) lv.getAdapter().getItem(h)).get("id"));
    }

    /** The item position whose row shows the text. */
    private static int position(ListView lv, String text) {
        // Each item is rendered fresh with getView(i, null, lv); if no item shows the text, an
        // AssertionError naming it is thrown.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (texts(lv.getAdapter().getView(i, null, lv)).contains(text)) {
                return i;
            }
        }
        throw new AssertionError(text);
    }

    /** The shown row holding the text. */
    private static View row(AbsListView lv, String text) {
        // Only laid-out children are searched, so a row scrolled out of view is not found and the
        // method throws.
        for (int i = 0; i < lv.getChildCount(); i++) {
            if (texts(lv.getChildAt(i)).contains(text)) {
                return lv.getChildAt(i);
            }
        }
        throw new AssertionError(text);
    }
}
