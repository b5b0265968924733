package www.woon.com.cn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import www.woon.com.cn.activity.MainFragmentActivity;
import www.woon.com.cn.activity.NFavActivity;
import www.woon.com.cn.activity.NTransportInfoActivity;
import www.woon.com.cn.activity.NUserInfoCenterActivity;
import www.woon.com.cn.activity.NUserOrderActivity;
import www.woon.com.cn.activity.UserAddressActivity;
import www.woon.com.cn.activity.UserFeedbackActivity;
import www.woon.com.cn.activity.UserFindPwdActivity;
import www.woon.com.cn.activity.UserInforActivity;
import www.woon.com.cn.activity.UserLoginActivity;
import www.woon.com.cn.activity.UserNewFirstPWDActivity;
import www.woon.com.cn.activity.UserNewPwdBackActivity;
import www.woon.com.cn.activity.UserNewRegisterActivity;
import www.woon.com.cn.activity.UserNewRestartPWDActivity;
import www.woon.com.cn.activity.UserNewValidateActivity;
import www.woon.com.cn.activity.UserPwdEditActivity;
import www.woon.com.cn.activity.UserRegisterActivity;
import www.woon.com.cn.activity.UserSettingActivity;
import www.woon.com.cn.activity.UserUpdataPwdActivity;
import www.woon.com.cn.activity.job.JobApplicationRecordActivity;
import www.woon.com.cn.activity.job.JobfavRecordActivity;
import www.woon.com.cn.fragment.UserFragment;

/** Login, registration, password recovery, user centre, settings, profile. */
public class AccountTest extends ServerCase {

    /** Login from the user tab; empty fields and wrong passwords refused, then the captcha. */
    @Test
    public void loginFromUserTabWithCaptcha() throws Exception {
        MainFragmentActivity main = openMain();
        main.findViewById(R.id.radioButton4).performClick();
        Intent li = started(main);
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class, li).setup().get();
        View btn = login.findViewById(R.id.button1);
        assertEquals("请输入用户名", toastAfter(btn));
        type(login, R.id.editText1, "demo");
        assertEquals("请输入密码", toastAfter(btn));
        type(login, R.id.editText2, "wrong1");
        int issued = count("captcha ");
        for (int i = 0; i < 3; i++) {
            assertEquals(View.GONE, login.findViewById(R.id.lin_code).getVisibility());
            assertEquals("账号或密码错误", toastAfter(btn));
        }
        assertEquals(View.VISIBLE, login.findViewById(R.id.lin_code).getVisibility());
        untilIssued("captcha ", issued + 2); // the check, then the image
        type(login, R.id.editText2, "123456");
        type(login, R.id.et_logincode, "x");
        assertEquals("验证码错误", toastAfter(btn));
        login.findViewById(R.id.iv_logincode).performClick();
        untilIssued("captcha ", issued + 4);
        type(login, R.id.et_logincode, code("captcha "));
        assertEquals("登录成功", toastAfter(btn));
        assertEquals("1001", userid());
        until(login::isFinishing); // after the guest cart is merged
        shadowOf(main).receiveResult(li, shadowOf(login).getResultCode(), null);
        untilShown(main, "demo");
        assertTrue(((RadioButton) main.findViewById(R.id.radioButton4)).isChecked());
    }

    /** SMS registration from the login screen; the new account is logged in and login gets its result. */
    @Test
    public void registerBySmsLogsTheNewAccountIn() throws Exception {
        UserLoginActivity login = start(UserLoginActivity.class);
        login.findViewById(R.id.textView3).performClick();
        Intent ri = started(login);
        UserNewRegisterActivity reg = Robolectric.buildActivity(UserNewRegisterActivity.class, ri).setup().get();
        TextView send = (TextView) reg.findViewById(R.id.tv_getcode);
        assertEquals("请输入手机号", toastAfter(send));
        type(reg, R.id.et_phonenumber, "12345");
        assertEquals("请输入正确的手机号", toastAfter(send));
        String phone = phone();
        type(reg, R.id.et_phonenumber, phone);
        send.performClick();
        untilAnswered();
        assertTrue(send.getText().toString().endsWith("秒后可重新发送"));
        assertFalse(send.isClickable());
        type(reg, R.id.et_phonecode, code("code for " + phone));
        reg.findViewById(R.id.btn_re).performClick();
        Intent pi = started(reg);
        UserNewFirstPWDActivity pwd = Robolectric.buildActivity(UserNewFirstPWDActivity.class, pi).setup().get();
        View done = pwd.findViewById(R.id.btn_register);
        type(pwd, R.id.et_firstpwd, "abc12");
        assertEquals("密码长度应该为6-16位", toastAfter(done));
        type(pwd, R.id.et_firstpwd, "abc123");
        type(pwd, R.id.et_secondpwd, "abc124");
        assertEquals("两次密码不一致", toastAfter(done));
        type(pwd, R.id.et_secondpwd, "abc123");
        assertEquals("注册成功", toastAfter(done));
        assertEquals(dologin(phone, "abc123").getJSONObject("infor").getString("id"), userid());
        shadowOf(reg).receiveResult(pi, shadowOf(pwd).getResultCode(), null);
        assertTrue(reg.isFinishing());
        shadowOf(login).receiveResult(ri, shadowOf(reg).getResultCode(), null);
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertNull(shadowOf(pwd).getNextStartedActivity()); // no second login screen
    }

    /** Password recovery by the account's mobile; the new password logs in. */
    @Test
    public void recoverPasswordByMobileCode() throws Exception {
        String phone = phone();
        newUser(phone, "old123");
        UserLoginActivity login = start(UserLoginActivity.class);
        login.findViewById(R.id.textView4).performClick();
        UserNewPwdBackActivity back = start(login, UserNewPwdBackActivity.class);
        assertEquals("请输入用户名", toastAfter(back.findViewById(R.id.btn_next)));
        type(back, R.id.et_usercount, phone);
        back.findViewById(R.id.btn_next).performClick();
        UserNewValidateActivity check = start(back, UserNewValidateActivity.class);
        assertTrue(texts(check.getWindow().getDecorView()).contains(phone));
        assertEquals(View.GONE, check.findViewById(R.id.rdobtn_email).getVisibility());
        check.findViewById(R.id.btn_sendcode).performClick();
        untilAnswered();
        type(check, R.id.et_code, code("code for " + phone));
        check.findViewById(R.id.btn_next).performClick();
        UserNewRestartPWDActivity reset = start(check, UserNewRestartPWDActivity.class);
        type(reset, R.id.et_firstpwd, "new456");
        type(reset, R.id.et_secondpwd, "new456");
        assertEquals("密码重置成功", toastAfter(reset.findViewById(R.id.btn_register)));
        assertTrue(reset.isFinishing());
        assertEquals(1, dologin(phone, "new456").getInt("status"));
        assertEquals(0, dologin(phone, "old123").getInt("status"));
    }

    /** The user centre shows the server's counts, refreshes on a pull, and its buttons open their screens. */
    @Test
    public void userCentreCountsRefreshAndButtons() throws Exception {
        String phone = phone();
        String uid = login(newUser(phone, "abc123"));
        MainFragmentActivity main = openMain();
        main.findViewById(R.id.radioButton4).performClick();
        untilShown(main, phone);
        View user = main.getSupportFragmentManager().findFragmentByTag("user").getView();
        TextView fav = (TextView) user.findViewById(R.id.center_fav_num);
        assertEquals(View.GONE, fav.getVisibility());
        assertEquals(View.GONE, user.findViewById(R.id.center_order_num).getVisibility());
        server(Const.API_FAVORITE_ADD.replace("%uid", uid).replace("%itemid", "1").replace("%type", "2"), null);
        pull(user.findViewById(R.id.user_scroll));
        until(() -> fav.getVisibility() == View.VISIBLE);
        assertEquals("1", fav.getText().toString());
        int[] ids = {R.id.fun_order, R.id.fun_fav, R.id.fun_fr, R.id.job_request, R.id.job_fav, R.id.user_center_addr,
                R.id.user_center_edit, R.id.header_menu};
        Class<?>[] screens = {NUserOrderActivity.class, NFavActivity.class, NTransportInfoActivity.class,
                JobApplicationRecordActivity.class, JobfavRecordActivity.class, UserAddressActivity.class,
                UserInforActivity.class, UserSettingActivity.class};
        for (int i = 0; i < ids.length; i++) {
            user.findViewById(ids[i]).performClick();
            started(main, screens[i], null);
        }
    }

    /** Settings show the version line, send feedback (empty refused) and log out to home. */
    @Test
    public void settingsVersionFeedbackAndLogout() throws Exception {
        login("1001");
        MainFragmentActivity main = openMain();
        main.findViewById(R.id.radioButton4).performClick();
        untilShown(main, "demo");
        main.getSupportFragmentManager().findFragmentByTag("user").getView().findViewById(R.id.header_menu).performClick();
        Intent si = started(main);
        UserSettingActivity set = Robolectric.buildActivity(UserSettingActivity.class, si).setup().get();
        untilShown(set, "已是最新版本");
        set.findViewById(R.id.frameLayout2).performClick();
        UserFeedbackActivity fb = start(set, UserFeedbackActivity.class);
        View send = fb.findViewById(R.id.button1);
        assertEquals("请说点什么吧", toastAfter(send));
        type(fb, R.id.editText1, "很好用");
        assertEquals("反馈成功", toastAfter(send));
        assertTrue(fb.isFinishing());
        set.findViewById(R.id.button1).performClick();
        assertEquals("", userid());
        shadowOf(main).receiveResult(si, shadowOf(set).getResultCode(), null);
        assertTrue(((RadioButton) main.findViewById(R.id.radioButton1)).isChecked());
        main.findViewById(R.id.radioButton4).performClick();
        started(main, UserLoginActivity.class, null);
    }

    /** The profile uploads a new face that the server hands out, and changes the password (old one checked). */
    @Test
    public void profileUploadsFaceAndChangesPassword() throws Exception {
        String phone = phone();
        String uid = login(newUser(phone, "abc123"));
        MainFragmentActivity main = openMain();
        main.findViewById(R.id.radioButton4).performClick();
        untilShown(main, phone);
        main.findViewById(R.id.user_center_edit).performClick();
        UserInforActivity info = start(main, UserInforActivity.class);
        info.findViewById(R.id.frameLayout1).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent pick = started(info);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        Intent crop = started(info);
        // the crop screen writes the picture where it is told
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Files.write(new File(((Uri) crop.getParcelableExtra("output")).getPath()).toPath(), png.toByteArray());
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent());
        untilToast("图片上传成功");
        String face = server(Const.API_USER.replace("%uid", uid), null).getJSONObject("infor")
                .getJSONObject("userInfo").getString("face");
        try (InputStream in = new URL(face).openStream()) {
            assertArrayEquals(png.toByteArray(), in.readAllBytes());
        }

        info.findViewById(R.id.frameLayout3).performClick();
        UserPwdEditActivity edit = start(info, UserPwdEditActivity.class);
        type(edit, R.id.editText1, "wrong1");
        type(edit, R.id.editText2, "new789");
        type(edit, R.id.editText3, "new789");
        assertEquals("操作失败,错误码:原密码错误", toastAfter(edit.findViewById(R.id.button1)));
        type(edit, R.id.editText1, "abc123");
        assertEquals("修改成功", toastAfter(edit.findViewById(R.id.button1)));
        assertEquals(1, dologin(phone, "new789").getInt("status"));
    }

    /** The screens nothing opens work when started: e-mail registration and recovery, the centre copy. */
    @Test
    public void screensOpenedByNothing() throws Exception {
        String name = "u" + System.currentTimeMillis(), mail = "li." + name + "@mail.example.com"; // dots and a subdomain
        UserRegisterActivity reg = start(UserRegisterActivity.class);
        type(reg, R.id.editText1, name);
        type(reg, R.id.editText2, mail);
        type(reg, R.id.editText3, "abc123");
        type(reg, R.id.editText4, "abc123");
        assertEquals("注册成功", toastAfter(reg.findViewById(R.id.button1)));
        assertEquals(dologin(name, "abc123").getJSONObject("infor").getString("id"), userid());

        UserFindPwdActivity find = start(UserFindPwdActivity.class);
        type(find, R.id.editText1, mail);
        assertEquals("找回密码邮件已发送", toastAfter(find.findViewById(R.id.button1)));
        type(find, R.id.code, code("code for " + mail));
        find.findViewById(R.id.next).performClick();
        UserUpdataPwdActivity reset = start(find, UserUpdataPwdActivity.class);
        type(reset, R.id.editText1, "new456");
        type(reset, R.id.editText2, "new456");
        reset.findViewById(R.id.dochange).performClick();
        until(reset::isFinishing);
        assertEquals(1, dologin(name, "new456").getInt("status"));

        NUserInfoCenterActivity centre = start(NUserInfoCenterActivity.class);
        assertTrue(texts(centre.getWindow().getDecorView()).contains("我的网能"));
    }

    /** UserFragment, hosted, taken away before the user's data comes: the late reply is dropped. */
    @Test
    public void userFragmentDropsALateReply() throws Exception {
        login(newUser());
        MainFragmentActivity m = start(MainFragmentActivity.class);
        UserFragment f = host(m, new UserFragment());
        m.getSupportFragmentManager().beginTransaction().remove(f).commit();
        m.getSupportFragmentManager().executePendingTransactions();
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle(); // the reply would land here
    }

    /** The server's rules: phone checks, codes bound to their sign and used once, sessions, passwords, signs-in. */
    @Test
    public void serverAccountRules() throws Exception {
        String phone = phone();
        assertEquals("手机号码有误", sms("12345").getString("error"));
        String sign = sms(phone).getJSONObject("infor").getString("sign");
        String code = code("code for " + phone);
        assertEquals(0, check(phone, code, sign + "x").getInt("status"));
        assertEquals(0, check(phone, code + "0", sign).getInt("status"));
        String session = check(phone, code, sign).getJSONObject("infor").getString("sessionsign");
        assertEquals(0, check(phone, code, sign).getInt("status")); // used up
        assertEquals("验证已失效,请重新获取验证码", setpwd(phone, session + "x", "abc123", "abc123").getString("error"));
        assertEquals("两次输入的密码不一致", setpwd(phone, session, "abc123", "abc124").getString("error"));
        assertEquals("密码长度为6-16位", setpwd(phone, session, "abc12", "abc12").getString("error"));
        String id = setpwd(phone, session, "abc123", "abc123").getJSONObject("infor").getString("id");
        assertEquals(0, setpwd(phone, session, "abc456", "abc456").getInt("status"));
        assertEquals("该手机号已注册", sms(phone).getString("error"));

        assertEquals("账号或密码错误", dologin(phone, "abc456").getString("error"));
        assertEquals("验证码错误", server(Const.API_USER_DOLOGIN2.replace("%userCount", phone)
                .replace("%verifyCode", "1234").replace("%PHPSESSID", "none"),
                new JSONObject().put("Pwd", "abc123").toString()).getString("error"));
        assertEquals("0000101", server(Const.API_USER.replace("%uid", "0"), null).get("status").toString());
        assertEquals("原密码错误", server(Const.API_USER_PWD_MODIFY, new JSONObject().put("userid", id)
                .put("password", "abc456").put("newpwd", "abc789").toString()).getString("error"));
        assertEquals(id, server(Const.API_USER_LOGIN, new JSONObject().put("username", phone).put("password", "abc123")
                .toString()).getJSONObject("infor").getString("id"));
        assertEquals("某店", server(Const.API_USER_SHOP_MODIFY, new JSONObject().put("shopId", id).put("company", "某店")
                .toString()).getJSONObject("infor").getString("company"));
    }

    private static String phone() {
        return String.format("139%08d", System.nanoTime() / 1000 % 100000000);
    }

    /** Registers the phone by SMS on the server; answers the new id. */
    private static String newUser(String phone, String pwd) throws Exception {
        String sign = sms(phone).getJSONObject("infor").getString("sign");
        String session = check(phone, code("code for " + phone), sign).getJSONObject("infor").getString("sessionsign");
        return setpwd(phone, session, pwd, pwd).getJSONObject("infor").getString("id");
    }

    private static JSONObject sms(String phone) throws Exception {
        return server(Const.API_USER_SENDSMSCODE.replace("%phoneNum", phone), null);
    }

    private static JSONObject check(String phone, String code, String sign) throws Exception {
        return server(Const.API_USER_CHECKSMSCODE.replace("%phoneNum", phone).replace("%smscode", code)
                .replace("%sign", sign), null);
    }

    private static JSONObject setpwd(String phone, String session, String pwd, String repeat) throws Exception {
        return server(Const.API_USER_SETPWD.replace("%phoneNum", phone).replace("%sessionsign", session),
                new JSONObject().put("pwd", pwd).put("repeatPwd", repeat).toString());
    }

    private static JSONObject dologin(String account, String pwd) throws Exception {
        return server(Const.API_USER_DOLOGIN1.replace("%userCount", account), new JSONObject().put("Pwd", pwd).toString());
    }

    /** The server's log of the codes it issued (-Dserver.codes). */
    private static List<String> issued() throws Exception {
        File f = new File(System.getProperty("server.codes"));
        return f.exists() ? Files.readAllLines(f.toPath(), StandardCharsets.UTF_8) : new java.util.ArrayList<String>();
    }

    private static int count(String prefix) throws Exception {
        return (int) issued().stream().filter(l -> l.startsWith(prefix)).count();
    }

    private static void untilIssued(String prefix, int n) throws Exception {
        until(() -> count(prefix) >= n);
    }

    /** The last code issued with this prefix. */
    private static String code(String prefix) throws Exception {
        List<String> lines = issued();
        for (int i = lines.size() - 1; i >= 0; i--) {
            if (lines.get(i).startsWith(prefix)) {
                return lines.get(i).substring(lines.get(i).lastIndexOf(": ") + 2);
            }
        }
        throw new AssertionError("no code " + prefix);
    }

    private static String userid() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(Const.STORAGE_USER, 0).getString("userid", "");
    }

    /** Waits until the progress dialog of the last request closes. */
    private static void untilAnswered() throws Exception {
        until(() -> !ShadowDialog.getLatestDialog().isShowing());
    }
}
