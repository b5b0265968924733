/*
 * Stand-in for the shop server's account API (login, captcha, SMS/e-mail codes, registration,
 * password reset, profile, feedback, user centre); users come from stubs/seed/account.json.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import www.woon.com.cn.Const;

/**
 * Holds users, captchas, issued codes, reset sessions, uploaded faces and feedback in static
 * in-memory maps. Users are seeded from the account seed when register runs, and all of it is lost
 * when the process ends. Verification codes and captcha digits are never sent to a phone or
 * mailbox. They only reach the server log and, when -Dserver.codes is set, that file. Each sign-up
 * or reset therefore runs issue, then check (which uses up the code), then session, then password
 * (which uses up the session).
 */
public class AccountApi {

    /** An issued code: single use, valid 10 minutes. */
    private static class Code {
        String code, sign = UUID.randomUUID().toString().replace("-", "");
        long time = System.currentTimeMillis();
    }

    private static final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
    private static final Map<String, String> captchas = new HashMap<String, String>();
    private static final Map<String, Code> codes = new HashMap<String, Code>();
    private static final Map<String, String> sessions = new HashMap<String, String>();
    private static final Map<String, byte[]> photos = new HashMap<String, byte[]>();
    private static final List<String> feedback = new ArrayList<String>();
    private static final Random random = new Random();
    private static int nextId = 1001, faces;
    private static byte[] placeholder;
    private static final String FACE = "/api/user/face";

    public static void register() throws Exception {
        // The codes file is deleted at startup, so a test reading it sees only the codes issued by
        // this run.
        if (System.getProperty("server.codes") != null) {
            Files.deleteIfExists(new File(System.getProperty("server.codes")).toPath());
        }
        JSONArray list = Server.seed("account").getJSONArray("users");
        for (int i = 0; i < list.length(); i++) {
            JSONObject u = list.getJSONObject(i);
            users.put(u.getString("id"), u);
            nextId = Math.max(nextId, Integer.parseInt(u.getString("id")));
        }
        Server.on(AccountApi::handle, Const.API_USER, Const.API_USER_LOGIN, Const.API_USER_DOLOGIN1,
                Const.API_USER_DOLOGIN2, Const.API_USER_VALIDATEIMG, Const.API_USER_REG, Const.API_USER_SENDSMSCODE,
                Const.API_USER_CHECKSMSCODE, Const.API_USER_SETPWD, Const.API_USER_USEREXITS, Const.API_USER_SENDCODE,
                Const.API_USER_CHECKVALIDATECODE, Const.API_USER_RESETPASSWORD, Const.API_USER_PWD_FIND_CHECK,
                Const.API_USER_PWD_FIND_EMAIL, Const.API_USER_PWD_FIND_RESEAT, Const.API_USER_PWD_MODIFY,
                Const.API_USER_MODIFY, Const.API_USER_SHOP_MODIFY, Const.API_USER_FEEDBACK);
        // the uploaded faces, each at its own URL
        Server.on(FACE, new Server.Handler() {
            public Object handle(Server.Call c) throws Exception {
                byte[] p = photos.get(c.get("id"));
                return p != null ? p : Server.fail("404", "no photo");
            }
        });
    }

    /** The user with this id, or null. */
    public static JSONObject user(String uid) {
        return users.get(uid);
    }

    private static Object handle(String api, Server.Call c) throws Exception {
        JSONObject u;
        // passwords come in the request body, never in the address
        if (c.query != null && c.query.matches("(.*&)?(\\w*[Pp]wd|password)=.*")) {
            return Server.fail(0, "密码须放在请求体中");
        }
        switch (api) {
        case Const.API_USER:
            u = users.get(c.get("uid"));
            if (u == null) {
                return Server.fail("0000101", "请重新登录");
            }
            String uid = u.getString("id");
            return Server.ok(new JSONObject()
                    .put("userInfo", new JSONObject().put("username", u.getString("username")).put("face", u.getString("face")))
                    .put("ordernum", String.valueOf(OrderApi.count(uid))).put("msgnum", "0")
                    .put("collectnum", String.valueOf(ShopApi.favoriteCount(uid))));
        case Const.API_USER_DOLOGIN2:
            String code = captchas.get(c.get("PHPSESSID"));
            if (code == null || !code.equalsIgnoreCase(c.get("verifyCode"))) {
                return Server.fail(0, "验证码错误");
            }
            // fall through: the captcha is right, check the account
        case Const.API_USER_DOLOGIN1:
            u = find(c.get("userCount"), false);
            if (u == null || !u.getString("password").equals(c.get("Pwd"))) {
                return Server.fail(0, "账号或密码错误");
            }
            return Server.ok(new JSONObject().put("id", u.getString("id")));
        case Const.API_USER_VALIDATEIMG:
            String img = String.format("%04d", random.nextInt(10000));
            captchas.put(c.get("PHPSESSID"), img);
            note("captcha " + c.get("PHPSESSID") + ": " + img);
            // The answer is a random four-digit number, but every captcha request gets the same
            // placeholder PNG, read once and cached. The digits can only be read from the log or
            // the codes file.
            if (placeholder == null) {
                placeholder = Files.readAllBytes(new File("stubs/seed/placeholder.png").toPath());
            }
            return placeholder;
        case Const.API_USER_LOGIN:
            u = find(c.get("username"), false);
            if (u == null || !u.getString("password").equals(c.get("password"))) {
                return Server.fail(0, "账号或密码错误");
            }
            return Server.ok(login(u));
        case Const.API_USER_REG:
            if (find(c.get("username"), true) != null || find(c.get("email"), true) != null) {
                return Server.fail(0, "用户名或邮箱已注册");
            }
            return Server.ok(login(create(c.get("username"), "", c.get("email"), c.get("password"))));
        case Const.API_USER_SENDSMSCODE:
            String phone = c.get("phoneNum");
            if (!phone.matches("1\\d{10}")) {
                return Server.fail(0, "手机号码有误");
            } else if (find(phone, true) != null) {
                return Server.fail(0, "该手机号已注册");
            }
            return Server.ok(new JSONObject().put("sign", issue("sms:" + phone, phone)));
        case Const.API_USER_CHECKSMSCODE:
            if (!check("sms:" + c.get("phoneNum"), c.get("smscode"), c.get("sign"))) {
                return Server.fail(0, "验证码错误或已过期");
            }
            return Server.ok(new JSONObject().put("phoneNum", c.get("phoneNum"))
                    .put("sessionsign", session("reg:" + c.get("phoneNum"))));
        case Const.API_USER_SETPWD:
            phone = c.get("phoneNum");
            String bad = password("reg:" + phone, c.get("sessionsign"), c.get("pwd"), c.get("repeatPwd"));
            if (bad != null) {
                return Server.fail(0, bad);
            } else if (find(phone, true) != null) {
                return Server.fail(0, "该手机号已注册");
            }
            return Server.ok(new JSONObject().put("id", create(phone, phone, "", c.get("pwd")).getString("id")));
        case Const.API_USER_USEREXITS:
            u = find(c.get("userCount"), true);
            if (u == null) {
                return Server.fail(0, "用户不存在");
            }
            return Server.ok(new JSONObject().put("mobile", contact(u, "mobile")).put("email", contact(u, "email"))
                    .put("uid", u.getString("id")));
        case Const.API_USER_SENDCODE:
            u = users.get(c.get("uid"));
            String type = c.get("sendType");
            if (u == null || !type.matches("mobile|email") || u.optString(type).isEmpty()) {
                return Server.fail(0, "无法发送验证码");
            }
            return Server.ok(new JSONObject().put("sign", issue("reset:" + c.get("uid") + ":" + type, u.getString(type))));
        case Const.API_USER_CHECKVALIDATECODE:
            if (!check("reset:" + c.get("uid") + ":" + c.get("sendType"), c.get("code"), c.get("sign"))) {
                return Server.fail(0, "验证码错误或已过期");
            }
            return Server.ok(new JSONObject().put("sessionsign", session("reset:" + c.get("uid"))));
        case Const.API_USER_RESETPASSWORD:
            u = users.get(c.get("uid"));
            bad = password("reset:" + c.get("uid"), c.get("sessionsign"), c.get("pwd"), c.get("repeatPwd"));
            if (u == null || bad != null) {
                return Server.fail(0, u == null ? "用户不存在" : bad);
            }
            u.put("password", c.get("pwd"));
            return Server.ok(new JSONObject()).put("error", "密码重置成功");
        case Const.API_USER_PWD_FIND_EMAIL:
            u = find(c.get("email"), true);
            if (u == null || !c.get("email").equals(u.optString("email"))) {
                return Server.fail(0, "邮箱未注册");
            }
            return Server.ok(new JSONObject().put("signcode", issue("mail:" + c.get("email"), c.get("email"))));
        case Const.API_USER_PWD_FIND_CHECK:
            Code k = codes.get("mail:" + c.get("email"));
            if (k == null || !valid(k, c.get("code"), c.get("signcode"))) {
                return Server.fail(0, "验证码错误或已过期");
            }
            return Server.ok(new JSONObject());
        case Const.API_USER_PWD_FIND_RESEAT:
            u = find(c.get("email"), true);
            if (u == null || !check("mail:" + c.get("email"), c.get("code"), c.get("signcode"))) {
                return Server.fail(0, "验证码错误或已过期");
            }
            u.put("password", c.get("password"));
            return Server.ok(new JSONObject());
        case Const.API_USER_PWD_MODIFY:
            u = users.get(c.get("userid"));
            if (u == null || !u.getString("password").equals(c.get("password"))) {
                return Server.fail(0, "原密码错误");
            }
            u.put("password", c.get("newpwd"));
            return Server.ok(new JSONObject());
        case Const.API_USER_MODIFY:
            Map<String, byte[]> parts = multipart(c);
            u = parts.containsKey("id") ? users.get(new String(parts.get("id"), "UTF-8")) : null;
            if (u == null || parts.get("photo") == null || parts.get("photo").length == 0) {
                return Server.fail(0, "上传失败");
            }
            photos.put(u.getString("id"), parts.get("photo"));
            // Each upload gets a new URL because the counter rises by one per upload. For example,
            // the third upload overall ends in "/v/3". The bytes are kept in memory and served by
            // the FACE handler registered above.
            u.put("face", Server.host + FACE + "/id/" + u.getString("id") + "/v/" + ++faces);
            return Server.ok(new JSONObject().put("face", u.getString("face")));
        case Const.API_USER_SHOP_MODIFY:
            u = users.get(c.get("shopId"));
            if (u == null) {
                return Server.fail(0, "用户不存在");
            }
            JSONObject shop = u.optJSONObject("shop");
            if (shop == null) {
                u.put("shop", shop = new JSONObject());
            }
            for (Map.Entry<String, String> e : c.params.entrySet()) {
                if (!e.getKey().equals("shopId")) {
                    shop.put(e.getKey(), e.getValue());
                }
            }
            return Server.ok(shop);
        default: // API_USER_FEEDBACK
            if (c.get("content").trim().isEmpty()) {
                return Server.fail(0, "请说点什么吧");
            }
            feedback.add(c.get("content"));
            Server.log("feedback: " + c.get("content"));
            return Server.ok(new JSONObject());
        }
    }

    /** The user whose username or mobile (or, when any, e-mail) is this text. */
    private static JSONObject find(String name, boolean any) {
        if (name.isEmpty()) {
            return null;
        }
        for (JSONObject u : users.values()) {
            if (name.equals(u.optString("username")) || name.equals(u.optString("mobile"))
                    || any && name.equals(u.optString("email"))) {
                return u;
            }
        }
        return null;
    }

    private static JSONObject create(String username, String mobile, String email, String pwd) throws Exception {
        String id = String.valueOf(++nextId);
        JSONObject u = new JSONObject().put("id", id).put("username", username).put("mobile", mobile)
                .put("email", email).put("password", pwd).put("face", Server.host + "/img/face-" + id + "-0.png")
                .put("ispay", "1");
        users.put(id, u);
        Server.log("new user " + id + ": " + username);
        return u;
    }

    private static JSONObject login(JSONObject u) throws Exception {
        return new JSONObject().put("id", u.getString("id")).put("username", u.getString("username"))
                .put("ispay", u.getString("ispay"));
    }

    private static String contact(JSONObject u, String key) {
        String v = u.optString(key);
        return v.isEmpty() ? "null" : v;
    }

    /** Issues a 6-digit code for key, "sent" to the given address (the log); answers its sign. */
    private static String issue(String key, String to) {
        Code k = new Code();
        k.code = String.format("%06d", random.nextInt(1000000));
        codes.put(key, k);
        note("code for " + to + ": " + k.code);
        return k.sign;
    }

    /** Logs an issued code; also appends it to the file named by -Dserver.codes, where tests read it. */
    private static void note(String line) {
        Server.log(line);
        String file = System.getProperty("server.codes");
        if (file != null) {
            try {
                Files.write(new File(file).toPath(), (line + "\n").getBytes("UTF-8"),
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            } catch (Exception e) {
                Server.log("can't write " + file + ": " + e);
            }
        }
    }

    private static boolean valid(Code k, String code, String sign) {
        return k.code.equals(code) && k.sign.equals(sign) && System.currentTimeMillis() - k.time < 600000;
    }

    /** Checks and uses up the code issued for key. */
    private static boolean check(String key, String code, String sign) {
        Code k = codes.get(key);
        if (k == null || !valid(k, code, sign)) {
            return false;
        }
        codes.remove(key);
        return true;
    }

    private static String session(String key) {
        String s = UUID.randomUUID().toString().replace("-", "");
        sessions.put(key, s);
        return s;
    }

    /** Checks a new password and uses up its session; answers the error, or null. */
    private static String password(String key, String sessionsign, String pwd, String repeat) throws Exception {
        if (!sessionsign.equals(sessions.get(key))) {
            return "验证已失效,请重新获取验证码";
        } else if (!pwd.equals(repeat)) {
            return "两次输入的密码不一致";
        } else if (pwd.getBytes("UTF-8").length < 6 || pwd.getBytes("UTF-8").length > 16) {
            return "密码长度为6-16位";
        }
        sessions.remove(key);
        return null;
    }

    /** The parts of a multipart/form-data body, by name. */
    private static Map<String, byte[]> multipart(Server.Call c) throws Exception {
        Map<String, byte[]> parts = new HashMap<String, byte[]>();
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(c.contentType);
        if (!b.find()) {
            return parts;
        }
        for (String part : new String(c.raw, "ISO-8859-1").split(Pattern.quote("--" + b.group(1)))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher m = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (head > 0 && m.find() && m.start() < head && part.endsWith("\r\n")) {
                parts.put(m.group(1), part.substring(head + 4, part.length() - 2).getBytes("ISO-8859-1"));
            }
        }
        return parts;
    }
}
