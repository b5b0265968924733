/*
 * Holds the app's fixed settings: the server base address, names for locally stored data, share
 * credentials, a table that maps the twelve life-service grid cells to category ids, and the
 * server endpoint paths grouped by feature. Callers read the paths directly and fill each %name
 * placeholder with a real value before sending. Only API_HOST is computed at runtime. It is built
 * when the class first loads, and the endpoints that embed it are built from it in the same step.
 */
package www.woon.com.cn;

import java.util.HashMap;
import java.util.Map;

/**
 * 常量: 服务器地址, 接口路径, 本地存储名.
 * 路径中的 %name 由调用方替换; 不带 API_HOST 交给 Req 的路径已是完整地址.
 */
public class Const {

    /** 服务器地址: 本机上的服务端 (stubs/server), 端口可由设置 server.port 指定. */
    public static final String API_HOST = "http://127.0.0.1:" + System.getProperty("server.port", "18731");

    /** 本地存储: 用户信息 (userid, username, ispay, logintime). */
    public static final String STORAGE_USER = "user";
    /** 本地存储: 搜索历史. */
    public static final String STORAGE_HISTORY = "history";
    public static final String STORAGE_HISTORY_KEY = "keys";

    /** 分享. */
    public static final String UM_WEIXINAPPID = "wx0000000000000000";
    public static final String UM_WEIXINAPPSECRET = "00000000000000000000000000000000";
    public static final String UM_QQZONEAPPID = "100000000";
    public static final String UM_QQZONEAPPKEY = "00000000000000000000000000000000";

    /** 生活服务: 格子的 id 对应商品分类 id. */
    public static final Map<Integer, String> lifeService = new HashMap<Integer, String>();
    static {
        // The position in this array fixes the category id. Index i maps to 101 + i, so
        // service_life_1 maps to "101" and service_life_12 maps to "112". Reordering the entries
        // changes which cell opens which category.
        int[] ids = {R.id.service_life_1, R.id.service_life_2, R.id.service_life_3, R.id.service_life_4,
                R.id.service_life_5, R.id.service_life_6, R.id.service_life_7, R.id.service_life_8,
                R.id.service_life_9, R.id.service_life_10, R.id.service_life_11, R.id.service_life_12};
        for (int i = 0; i < ids.length; i++) {
            // The key is the cell's view id, so a click handler can look up the clicked view's id
            // directly. The value is stored as a String, not an int.
            lifeService.put(ids[i], String.valueOf(101 + i));
        }
    }

    // 版本
    public static final String API_VERSION = "/api/version";
    /**
     * Paths in this group and any others that lack API_HOST carry no host, so a caller must add
     * one before making a request.
     */
    public static final String API_VERSION_CHECK = "/api/version/check";

    // 首页, 分类, 搜索
    public static final String API_HOME = "/api/home";
    public static final String API_NEW_HOME = "/api/home/new";
    public static final String API_SORT = "/api/sort";
    /**
     * Filling the placeholder is plain text replacement. With an id of 5, "/api/category?id=%id"
     * becomes "/api/category?id=5".
     */
    public static final String API_CATEGORY = "/api/category?id=%id";
    public static final String API_USER_CATELISTONE = API_HOST + "/api/catelist/one";
    public static final String API_USER_CATELISTSOME = API_HOST + "/api/catelist/some";
    public static final String API_SEARCH = API_HOST + "/api/search";
    public static final String API_SEARCH_HOT = "/api/search/hot";
    public static final String API_SEARCH_GOODS = API_HOST + "/api/search/goods";
    public static final String API_SEARCH_STYLE_LIST = API_HOST + "/api/search/style";
    public static final String API_USER_SHOPRESULT = API_HOST + "/api/search/shops";
    /**
     * The query names differ in case: keyCode here, and keycode in API_PRODUCT below.
     */
    public static final String API_SEACH_SHOP = "/api/shop/search?keyCode=%keyCode&p=%p";
    /**
     * Each of the four placeholders has a distinct name, so they can be filled in any order.
     */
    public static final String API_PRODUCT = "/api/product?catid=%catid&keycode=%keycode&orderType=%orderType&p=%p";
    public static final String API_PRODUCT_INFOR = "/api/product/infor?pid=%pid";
    /**
     * %p is a prefix of %pid. Replace %pid first, otherwise replacing %p would turn "%pid" into
     * the page value followed by "id".
     */
    public static final String API_PRODUCT_COMMENT = "/api/product/comment?pid=%pid&p=%p";
    public static final String API_USER_PRODETAIL = API_HOST + "/api/product/detail";

    // 店铺
    public static final String API_SHOP = "/api/shop?id=%id&p=%p";
    public static final String API_SHOP_DETAIL = API_HOST + "/api/shop/detail";
    public static final String API_SHOP_GOODS_LIST = API_HOST + "/api/shop/goods";
    /**
     * %lat and %lng take the coordinates, %userid the user, and %p the page.
     */
    public static final String API_SHOP_AROUND = "/api/shop/around?userid=%userid&p=%p&lat=%lat&lng=%lng";
    public static final String API_DISTRIC = "/api/district";
    public static final String API_DISTRICSHOP = "/api/district/shop";

    // 收藏
    public static final String API_FAVORITE = "/api/favorite?uid=%uid&type=%type&p=%p";
    public static final String API_FAVORITE_ADD = "/api/favorite/add?uid=%uid&itemid=%itemid&type=%type";
    /**
     * This endpoint names the user parameter userid, while the other favorite paths use uid.
     */
    public static final String API_FAVORITE_CHECK = "/api/favorite/check?userid=%userid&id=%id&type=%type";
    public static final String API_FAVORITE_DEL = "/api/favorite/del?id=%id&uid=%uid";
    public static final String API_NEW_FAV_ADD = API_HOST + "/api/favorite/new";

    // 购物车
    public static final String API_CART_ADD = "/api/cart/add?uid=%uid&pid=%pid&qty=%qty";
    /**
     * This path has no placeholders, so no values can be put into the URL itself.
     */
    public static final String API_CART_ADD_NEW = "/api/cart/addnew";
    public static final String API_CART_DEL = "/api/cart/del?id=%id";
    public static final String API_CART_MODIFY = "/api/cart/modify";
    public static final String API_CART_NEW = "/api/cart";
    public static final String API_MERGE_CART = API_HOST + "/api/cart/merge";
    public static final String API_OFF_LINE_SHOPPING_CART = API_HOST + "/api/cart/offline";
    public static final String API_GOODS_CAR_NUM = API_HOST + "/api/cart/num";

    // 订单, 支付, 物流, 充值
    public static final String API_ORDER_BEFER = "/api/order/before?uid=%uid";
    public static final String API_ORDER_DO_NEW1 = "/api/order/submit/goods?uid=%uid";
    public static final String API_ORDER_DO_NEW2 = "/api/order/submit/service?uid=%uid";
    /**
     * API_MY_ORDER below takes the same three placeholders under a different path.
     */
    public static final String API_ORDER = "/api/order/list?uid=%uid&status=%status&p=%p";
    public static final String API_MY_ORDER = "/api/order/mine?uid=%uid&status=%status&p=%p";
    public static final String API_ORDER_NUM = "/api/order/num?uid=%uid";
    public static final String API_ORDER_CANCEL = "/api/order/cancel?uid=%uid&oid=%oid&reason=%reason";
    public static final String API_ORDER_CANCEL2 = "/api/order/cancel2?uid=%uid&otype=%otype&oids=%oids";
    /**
     * It uses the same %uid, %otype and %oids placeholders as API_ORDER_CANCEL2.
     */
    public static final String API_ORDER_CONFIRM = "/api/order/confirm?uid=%uid&otype=%otype&oids=%oids";
    public static final String API_ORDER_DETAIL = "/api/order/detail?userid=%userid&code=%code&type=%type";
    public static final String API_ORDER_ALIPAY = "/api/order/pay";
    public static final String API_TRANSPORT = "/api/transport?uid=%uid&p=%p";
    public static final String API_TRANSPORT_DETAIL = "/api/transport/detail?uid=%uid&oid=%oid";
    public static final String API_RECHANGE_CHECK = "/api/rechange/check?phoneNum=%phoneNum&price=%price";
    public static final String API_RECHANGE = "/api/rechange?mobile=%mobile&price=%price&uid=%uid";
    public static final String API_RECHANGE_PAY = "/api/rechange/pay?oid=%oid";

    // 用户
    public static final String API_USER = "/api/user?uid=%uid";
    public static final String API_USER_LOGIN = "/api/user/login";
    public static final String API_USER_DOLOGIN1 = "/api/user/dologin1?userCount=%userCount";
    /**
     * Three placeholders must be filled. PHPSESSID is matched with its exact upper-case spelling.
     */
    public static final String API_USER_DOLOGIN2 = "/api/user/dologin2?userCount=%userCount&verifyCode=%verifyCode&PHPSESSID=%PHPSESSID";
    /**
     * The placeholder sits in a path segment, not the query, so the filled value becomes part of
     * the path itself.
     */
    public static final String API_USER_VALIDATEIMG = "/api/user/validateimg/PHPSESSID/%PHPSESSID";
    public static final String API_USER_REG = "/api/user/reg";
    public static final String API_USER_SENDSMSCODE = "/api/user/sendsmscode?phoneNum=%phoneNum";
    public static final String API_USER_CHECKSMSCODE = "/api/user/checksmscode?phoneNum=%phoneNum&smscode=%smscode&sign=%sign";
    public static final String API_USER_SETPWD = "/api/user/setpwd?phoneNum=%phoneNum&sessionsign=%sessionsign";
    public static final String API_USER_USEREXITS = "/api/user/exists";
    public static final String API_USER_SENDCODE = "/api/user/sendcode";
    public static final String API_USER_CHECKVALIDATECODE = "/api/user/checkcode";
    public static final String API_USER_RESETPASSWORD = "/api/user/resetpwd";
    public static final String API_USER_PWD_FIND_CHECK = "/api/user/findpwd/check";
    public static final String API_USER_PWD_FIND_EMAIL = "/api/user/findpwd/email";
    public static final String API_USER_PWD_FIND_RESEAT = "/api/user/findpwd/reset";
    public static final String API_USER_PWD_MODIFY = "/api/user/pwd";
    public static final String API_USER_MODIFY = "/api/user/modify";
    public static final String API_USER_SHOP_MODIFY = "/api/user/shop";
    public static final String API_USER_FEEDBACK = "/api/user/feedback";
    public static final String API_USER_ADDRESS = "/api/address?uid=%uid";
    public static final String API_USER_ADDRESS_ADD = "/api/address/add";
    public static final String API_USER_ADDRESS_EDIT = "/api/address/edit";
    public static final String API_USER_ADDRESS_DEL = "/api/address/del?id=%id";
    /**
     * This is another endpoint that uses userid, plus addrId in mixed case.
     */
    public static final String API_USER_ADDRESS_DEFAULADDRESS = "/api/address/default?userid=%userid&addrId=%addrId";
    public static final String API_USER_ADDRESS_PROVINCE = "/api/area/province";
    /**
     * Both the city and district lookups take a %code placeholder.
     */
    public static final String API_USER_ADDRESS_CITY = "/api/area/city?code=%code";
    public static final String API_USER_ADDRESS_DISTRICT = "/api/area/district?code=%code";

    // 求职
    public static final String API_JOB_HOME = "/api/job/home";
    /**
     * None of the job endpoints carry placeholders.
     */
    public static final String API_JOBSEARCH = "/api/job/search";
    public static final String API_JOB_DETAIL = "/api/job/detail";
    public static final String API_JOB_COMPANY = "/api/job/company";
    public static final String API_JOB_RECORDJOB = "/api/job/record";
    public static final String API_JOB_RESUMLIST = "/api/job/resumes";
    public static final String API_JOB_APPLYCATION = "/api/job/apply";
    public static final String API_JOB_APPLYLIST = "/api/job/applies";
    public static final String API_JOB_COLLECTION = "/api/job/collection";
    public static final String API_JOB_AREAINFO = "/api/job/area";
    public static final String API_JOB_DAYINFO = "/api/job/day";
    public static final String API_JOB_JOBCATE = "/api/job/cate";
    public static final String API_JOB_JOBCATECHILD = "/api/job/catechild";
    public static final String API_JOB_SELECTFILTER = "/api/job/filter";
    public static final String API_JOB_SELECTFILTERDETAIL = "/api/job/filterdetail";

    // 团购
    public static final String API_TUAN_INDEX = "/api/tuan?type=%type&page=%page&perpage=%perpage";
    /**
     * Only the first and last tuan paths carry placeholders.
     */
    public static final String API_TUAN_CATEGORY = "/api/tuan/category";
    /**
     * Seven placeholders, none of them a prefix of another, so they can be replaced in any order.
     */
    public static final String API_TUAN_SEARCH = "/api/tuan/search?c=%c&b=%b&m=%m&key=%key&z=%z&page=%page&perpage=%perpage";
    public static final String API_TUAN_VIEW = "/api/tuan/view?id=%id";
}
