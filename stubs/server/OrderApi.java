/*
 * Stand-in for the shop server's order API: checkout, orders (one per seller) with their status
 * changes, payment data for the pay SDKs and OrderPayActivity's web pay page, logistics traces and
 * phone recharge. The demo user's orders come from stubs/seed/orders.json, goods and shops from the catalogue (BrowseApi).
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import www.woon.com.cn.Const;

public class OrderApi {

    private static final int PAGE = 4;
    private static final String[][] CARRIERS = {
        {"中国移动", "134 135 136 137 138 139 147 150 151 152 157 158 159 172 178 182 183 184 187 188 195 197 198"},
        {"中国联通", "130 131 132 145 155 156 166 171 175 176 185 186 196"},
        {"中国电信", "133 149 153 173 177 180 181 189 190 191 193 199"}};

    /** Orders, newest last: {id, code, userid, seller, company, otype, status, ordertime, address, goods, price,
     * freight, total, remark, logistics_number, logistics}. */
    private static final List<JSONObject> orders = new ArrayList<JSONObject>();
    /** Recharge orders by id: {id, uid, mobile, face, newprice}. */
    private static final Map<String, JSONObject> recharges = new HashMap<String, JSONObject>();
    private static int nextId, nextRecharge = 100000, payNo;

    public static void register() throws Exception {
        JSONObject seed = Server.seed("orders");
        JSONArray list = seed.getJSONArray("orders");
        for (int i = 0; i < list.length(); i++) {
            JSONObject s = list.getJSONObject(i);
            JSONObject o = order(seed.getString("userid"), s.getString("otype"), list(s.getJSONArray("goods")),
                    seed.getJSONObject("addresses").getJSONObject(s.getString("addr")), s.getLong("ordertime"));
            JSONArray logistics = new JSONArray();
            JSONArray traces = s.optJSONArray("traces");
            for (int j = 0; traces != null && j < traces.length(); j++) {
                logistics.put(new JSONObject().put("time", traces.getJSONArray(j).getString(0))
                        .put("context", traces.getJSONArray(j).getString(1)));
            }
            orders.add(o.put("status", s.getInt("status")).put("logistics_number", s.optString("logistics_number"))
                    .put("logistics", logistics));
        }
        Server.on(OrderApi::handle, Const.API_ORDER_BEFER, Const.API_ORDER_DO_NEW1, Const.API_ORDER_DO_NEW2,
                Const.API_MY_ORDER, Const.API_ORDER, Const.API_ORDER_NUM, Const.API_ORDER_CANCEL,
                Const.API_ORDER_CANCEL2, Const.API_ORDER_CONFIRM, Const.API_ORDER_DETAIL, Const.API_ORDER_ALIPAY,
                Const.API_TRANSPORT, Const.API_TRANSPORT_DETAIL, Const.API_RECHANGE_CHECK, Const.API_RECHANGE,
                Const.API_RECHANGE_PAY);
    }

    /** The user's open orders (unpaid, waiting for shipping, shipped). */
    public static int count(String uid) throws Exception {
        int n = 0;
        for (JSONObject o : orders) {
            n += o.getString("userid").equals(uid) && o.getInt("status") <= 3 ? 1 : 0;
        }
        return n;
    }

    private static Object handle(String api, Server.Call c) throws Exception {
        String uid = c.get("uid");
        JSONArray list = new JSONArray();
        JSONObject o;
        switch (api) {
        case Const.API_ORDER_BEFER:
            return before(c.body.trim().startsWith("[") ? goods(new JSONArray(c.body.trim())) : list(list));
        case Const.API_ORDER_DO_NEW1:
        case Const.API_ORDER_DO_NEW2:
            return submit(uid, api.equals(Const.API_ORDER_DO_NEW1) ? "1" : "2", c.json);
        case Const.API_MY_ORDER:
        case Const.API_ORDER:
        case Const.API_TRANSPORT:
            for (int i = orders.size() - 1; i >= 0; i--) {
                o = orders.get(i);
                String status = o.getString("status");
                if (o.getString("userid").equals(uid) && (api.equals(Const.API_TRANSPORT)
                        ? !o.getString("logistics_number").isEmpty()
                        : c.get("status").equals(status) || api.equals(Const.API_ORDER) && c.get("status").equals("0"))) {
                    list.put(view(o));
                }
            }
            return Server.ok(Server.page(list, c.num("p", 1), PAGE));
        case Const.API_ORDER_NUM:
            int[] n = new int[4];
            for (JSONObject x : orders) {
                if (x.getString("userid").equals(uid) && x.getInt("status") <= 4) {
                    n[x.getInt("status") - 1]++;
                }
            }
            return Server.ok(new JSONArray(n));
        case Const.API_ORDER_CANCEL:
            return change(uid, c.get("oid"), 1, 5);
        case Const.API_ORDER_CANCEL2:
            return change(uid, c.get("oids"), 1, 5);
        case Const.API_ORDER_CONFIRM:
            return change(uid, c.get("oids"), 3, 4);
        case Const.API_ORDER_DETAIL:
            for (JSONObject x : orders) {
                if (x.getString("userid").equals(c.get("userid")) && x.getString("code").equals(c.get("code"))) {
                    JSONObject v = view(x);
                    JSONArray ptolist = v.getJSONArray("pList");
                    for (int i = 0; i < ptolist.length(); i++) {
                        ptolist.getJSONObject(i).put("first_photo", ptolist.getJSONObject(i).getString("productphoto"));
                    }
                    return Server.ok(v.put("price", x.getString("total")).put("ordertime", x.getLong("ordertime"))
                            .put("remark", x.optString("remark"))
                            .put("addressinfo", x.getJSONObject("address")).put("ptolist", ptolist));
                }
            }
            return Server.fail(0, "订单不存在");
        case Const.API_ORDER_ALIPAY:
            BigDecimal sum = BigDecimal.ZERO;
            String codes = "", subject = "";
            JSONObject refused = null;
            for (String id : c.get("oids").split(",")) {
                o = find(c.get("userid"), id);
                if (o == null || o.getInt("status") != 1) {
                    refused = Server.fail(0, "订单存在错误");
                    break;
                } else if (o.getString("otype").equals("2")) {
                    refused = Server.fail("003", "服务订单暂时不支持支付");
                    break;
                }
                sum = sum.add(new BigDecimal(o.getString("total")));
                codes += (codes.isEmpty() ? "" : "_") + o.getString("code");
                subject = o.getString("company");
            }
            if (c.query != null) {
                return payPage(refused, codes, sum);
            }
            return refused != null ? refused : pay(c.get("paytype"), codes, subject, sum);
        case Const.API_TRANSPORT_DETAIL:
            o = find(uid, c.get("oid"));
            if (o == null || o.getString("logistics_number").isEmpty()) {
                return Server.fail(0, "订单尚未发货");
            }
            return Server.ok(new JSONObject().put("orderinfo", new JSONObject().put("logistics_number",
                    o.getString("logistics_number")).put("pList", view(o).getJSONArray("pList")))
                    .put("logistics", o.getJSONArray("logistics")));
        case Const.API_RECHANGE_CHECK:
        case Const.API_RECHANGE:
            String mobile = c.get(api.equals(Const.API_RECHANGE) ? "mobile" : "phoneNum");
            String carrier = carrier(mobile);
            if (carrier == null) {
                return Server.fail(0, "请输入正确的手机号");
            } else if (c.num("price", 0) < 1) {
                return Server.fail(0, "充值金额错误");
            }
            String price = money(new BigDecimal(c.num("price", 0)).multiply(new BigDecimal("0.98")));
            if (api.equals(Const.API_RECHANGE_CHECK)) {
                return Server.ok(new JSONObject().put("type", carrier).put("price", price));
            } else if (AccountApi.user(uid) == null) {
                return Server.fail("0000101", "请重新登录");
            }
            o = new JSONObject().put("id", String.valueOf(++nextRecharge)).put("uid", uid).put("mobile", mobile)
                    .put("face", c.get("price")).put("newprice", price);
            recharges.put(o.getString("id"), o);
            return Server.ok(new JSONObject().put("id", o.getString("id")).put("newprice", price));
        default: // API_RECHANGE_PAY
            o = recharges.get(c.get("oid"));
            if (o == null) {
                return Server.fail(0, "订单存在错误");
            }
            return pay(c.get("paytype"), "CZ" + o.getString("id"), "手机充值 " + o.getString("mobile") + " "
                    + o.getString("face") + "元", new BigDecimal(o.getString("newprice")));
        }
    }

    /** OrderPayActivity's web pay page (the query form of API_ORDER_ALIPAY): the orders and their total, or why
     * they can't be paid; its link calls the screen's bridge wv.backOrder(). */
    private static String payPage(JSONObject refused, String codes, BigDecimal sum) throws Exception {
        String body = refused != null ? "<p>" + refused.getString("error") + "</p>"
                : "<p>订单号：" + codes.replace("_", " ") + "</p><p>合计：￥" + money(sum) + "</p>"
                + "<p>此处的支付服务是替身，不会扣款，订单仍为待付款。</p>";
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>支付</title></head><body>" + body
                + "<p><a href=\"#\" onclick=\"wv.backOrder(); return false;\">返回我的订单</a></p></body></html>";
    }

    /** Checkout preview: the goods per seller with their freight choices. */
    private static JSONObject before(List<JSONObject> items) throws Exception {
        JSONObject companys = new JSONObject(), products = new JSONObject(), templates = new JSONObject(),
                names = new JSONObject(), scope = new JSONObject();
        for (JSONObject g : items) {
            JSONObject p = CartApi.product(g.optString("pid"));
            if (p == null || g.optInt("buy_num") < 1) {
                return Server.fail(0, "商品不存在");
            }
            String seller = p.getString("uid");
            if (!companys.has(seller)) {
                JSONObject shop = BrowseApi.shop(seller);
                JSONObject tpl = shop == null ? null : shop.optJSONObject("templates");
                companys.put(seller, CartApi.company(p));
                products.put(seller, new JSONArray());
                templates.put(seller, "");
                names.put(seller, tpl == null ? new JSONObject() : tpl);
                scope.put(seller, new JSONArray().put(new JSONObject().put("name", scope(seller))));
            }
            if (p.getString("logistics_type").equals("3")) {
                templates.put(seller, new JSONArray());
                for (Iterator<String> it = names.getJSONObject(seller).keys(); it.hasNext(); ) {
                    templates.getJSONArray(seller).put(it.next());
                }
            }
            JSONObject spec = CartApi.spec(p, g.optString("spec_id"));
            products.getJSONArray(seller).put(new JSONObject().put("id", p.getString("id")).put("cid", g.optString("cid", "0"))
                    .put("title", p.getString("title")).put("buy_num", g.optInt("buy_num"))
                    .put("price", CartApi.price(p, spec)).put("first_photo", p.getJSONArray("photo").getString(0))
                    .put("producttype", p.getString("producttype")).put("logistics_type", p.getString("logistics_type"))
                    .put("spec_price_v_id", spec == null ? JSONObject.NULL : spec.getString("id"))
                    .put("spec_string", spec == null ? JSONObject.NULL : spec.getString("name"))
                    .put("logisticsarray", p.has("logisticsarray") ? p.getJSONObject("logisticsarray") : new JSONObject()));
        }
        if (companys.length() == 0) {
            return Server.fail(0, "请选择商品");
        }
        return Server.ok(new JSONObject().put("companys", companys).put("products", products)
                .put("templates", templates).put("companytemplatenames", names).put("scope", scope));
    }

    /** Places one unpaid order per seller with its note (remark: {seller: note}); the ordered cart rows leave the cart. */
    private static JSONObject submit(String uid, String otype, JSONObject body) throws Exception {
        JSONObject a = AddressApi.address(uid, body.optString("address_id"));
        if (a == null) {
            return Server.fail(0, "请选择收货地址");
        }
        JSONObject address = new JSONObject().put("consignee", a.getString("consignee"))
                .put("mobile_phone", a.getString("mobile_phone")).put("zonePr", a.getString("province"))
                .put("zoneCity", a.getString("city")).put("zoneQ", a.getString("district"))
                .put("address", a.getString("address"));
        Map<String, List<JSONObject>> sellers = new LinkedHashMap<String, List<JSONObject>>();
        List<JSONObject> goods = list(body.optJSONArray("goodsinfo") == null ? new JSONArray() : body.getJSONArray("goodsinfo"));
        for (JSONObject g : goods) {
            JSONObject p = CartApi.product(g.optString("pid"));
            if (p == null) {
                return Server.fail(0, "商品不存在");
            }
            if (!sellers.containsKey(p.getString("uid"))) {
                sellers.put(p.getString("uid"), new ArrayList<JSONObject>());
            }
            sellers.get(p.getString("uid")).add(g);
        }
        if (sellers.isEmpty()) {
            return Server.fail(0, "请选择商品");
        }
        List<JSONObject> made = new ArrayList<JSONObject>();
        JSONObject remark = body.optJSONObject("remark");
        for (Map.Entry<String, List<JSONObject>> e : sellers.entrySet()) {
            String scope = scope(e.getKey());
            if (!scope.equals("全国") && !scope.equals(a.getString("province")) && !scope.equals(a.getString("city"))
                    && !scope.equals(a.getString("district"))) {
                return Server.fail("00006", "您的收货地址不在经营范围，请核实。");
            }
            JSONObject o = order(uid, otype, e.getValue(), address, System.currentTimeMillis() / 1000);
            if (o == null) {
                return Server.fail(0, "请选择配送方式");
            }
            made.add(o.put("status", 1).put("remark", remark == null ? body.optString("remark") : remark.optString(e.getKey()))
                    .put("logistics_number", "").put("logistics", new JSONArray()));
        }
        JSONObject out = new JSONObject();
        for (JSONObject o : made) {
            orders.add(o);
            out.put(o.getString("seller"), new JSONObject().put("id", o.getString("id")).put("price", o.getString("total")));
        }
        for (JSONObject g : goods) {
            CartApi.remove(uid, g.optString("cid"));
        }
        return Server.ok(new JSONObject().put("orders", out));
    }

    /** A new order of one seller's goods {pid, spec_id, buy_num, logistics}, or null for an unknown freight template. */
    private static JSONObject order(String uid, String otype, List<JSONObject> goods, JSONObject address, long time)
            throws Exception {
        BigDecimal price = BigDecimal.ZERO, freight = BigDecimal.ZERO;
        JSONArray items = new JSONArray();
        JSONObject p = null;
        for (JSONObject g : goods) {
            p = CartApi.product(g.getString("pid"));
            JSONObject spec = CartApi.spec(p, g.optString("spec_id"));
            BigDecimal n = new BigDecimal(Math.max(g.optInt("buy_num"), 1));
            if (p.getString("logistics_type").equals("3")) {
                JSONObject fees = p.getJSONObject("logisticsarray");
                if (!fees.has(g.optString("logistics"))) {
                    return null;
                }
                freight = freight.add(new BigDecimal(fees.getString(g.optString("logistics"))).multiply(n));
            }
            price = price.add(new BigDecimal(CartApi.price(p, spec)).multiply(n));
            items.put(new JSONObject().put("productid", p.getString("id")).put("producttitle", p.getString("title"))
                    .put("productphoto", p.getJSONArray("photo").getString(0))
                    .put("spec_content", spec == null ? "" : spec.getString("name")).put("quantity", n.intValue())
                    .put("price", CartApi.price(p, spec)));
        }
        String id = String.valueOf(++nextId);
        return new JSONObject().put("id", id)
                .put("code", new SimpleDateFormat("yyyyMMdd").format(new Date(time * 1000)) + String.format("%06d", nextId))
                .put("userid", uid).put("seller", p.getString("uid")).put("company", CartApi.company(p))
                .put("otype", otype).put("ordertime", time).put("address", address).put("goods", items)
                .put("price", money(price)).put("freight", money(freight)).put("total", money(price.add(freight)));
    }

    /** An order as the lists show it. */
    private static JSONObject view(JSONObject o) throws Exception {
        return new JSONObject().put("id", o.getString("id")).put("code", o.getString("code"))
                .put("company", o.getString("company")).put("seller", o.getString("seller"))
                .put("status", o.getString("status")).put("otype", o.getString("otype"))
                .put("total_price", o.getString("total")).put("freight", o.getString("freight"))
                .put("total_freight", o.getString("freight"))
                .put("ordertime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(o.getLong("ordertime") * 1000)))
                .put("pList", new JSONArray(o.getJSONArray("goods").toString()));
    }

    /** Moves the user's orders (comma list) from one status to another, all or none. */
    private static JSONObject change(String uid, String ids, int from, int to) throws Exception {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (String id : ids.split(",")) {
            JSONObject o = find(uid, id);
            if (o == null || o.getInt("status") != from) {
                return Server.fail(0, from == 1 ? "该订单不能取消" : "该订单不能确认收货");
            }
            found.add(o);
        }
        for (JSONObject o : found) {
            o.put("status", to);
        }
        return Server.ok(new JSONObject());
    }

    private static JSONObject find(String uid, String id) throws Exception {
        for (JSONObject o : orders) {
            if (o.getString("userid").equals(uid) && o.getString("id").equals(id)) {
                return o;
            }
        }
        return null;
    }

    /** Payment data for the SDK of the pay type: 111 (or none) Alipay, 203 UnionPay, 401 WeChat. */
    private static JSONObject pay(String paytype, String tradeNo, String subject, BigDecimal amount) throws Exception {
        String now = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        String seq = String.format("%07d", ++payNo);
        if (paytype.equals("203")) {
            return Server.ok(now + seq);
        } else if (paytype.equals("401")) {
            String stamp = String.valueOf(System.currentTimeMillis() / 1000), nonce = md5(tradeNo + now + seq);
            JSONObject req = new JSONObject().put("appid", Const.UM_WEIXINAPPID).put("partnerid", "1900000109")
                    .put("prepayid", "wx" + now + seq).put("package", "Sign=WXPay").put("noncestr", nonce)
                    .put("timestamp", stamp);
            return Server.ok(req.put("sign", md5("appid=" + Const.UM_WEIXINAPPID + "&noncestr=" + nonce
                    + "&package=Sign=WXPay&partnerid=1900000109&prepayid=wx" + now + seq + "&timestamp=" + stamp)
                    .toUpperCase()));
        } else if (!paytype.isEmpty() && !paytype.equals("111")) {
            return Server.fail(0, "不支持的支付方式");
        }
        String info = "partner=\"2088000000000000\"&seller_id=\"pay@shop.example\"&out_trade_no=\"" + tradeNo
                + "\"&subject=\"" + subject + "\"&body=\"" + subject + "\"&total_fee=\"" + money(amount)
                + "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
        return Server.ok(info + "&sign=\"" + md5(info) + "\"&sign_type=\"RSA\"");
    }

    /** The seller's service area ("全国", a province, city or district name). */
    private static String scope(String seller) throws Exception {
        JSONObject shop = BrowseApi.shop(seller);
        return shop == null ? "全国" : shop.optString("scope", "全国");
    }

    private static String carrier(String mobile) {
        for (String[] c : CARRIERS) {
            if (mobile.matches("1\\d{10}") && c[1].contains(mobile.substring(0, 3))) {
                return c[0];
            }
        }
        return null;
    }

    private static List<JSONObject> list(JSONArray a) throws Exception {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (int i = 0; i < a.length(); i++) {
            out.add(a.getJSONObject(i));
        }
        return out;
    }

    /** The goods to check out: {pid, spec_id, buy_num, cid} each, or shops with their goods in pList (group-buy). */
    private static List<JSONObject> goods(JSONArray a) throws Exception {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject g : list(a)) {
            JSONArray shopGoods = g.optJSONArray("pList");
            for (int i = 0; shopGoods != null && i < shopGoods.length(); i++) {
                JSONObject p = shopGoods.getJSONObject(i);
                out.add(new JSONObject().put("pid", p.getString("pid")).put("buy_num", p.optInt("quantity")));
            }
            if (shopGoods == null) {
                out.add(g);
            }
        }
        return out;
    }

    private static String money(BigDecimal d) {
        return d.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
        return String.format("%032x", new BigInteger(1, d));
    }
}
