/*
 * Robolectric tests that walk the older account screens: the third-party bind chooser, register,
 * bind, captcha, phone-only register and phone update. Each test starts its first screen through
 * that screen's static start(...) from a ProvisionActivity host. It then moves on with follow,
 * while the shared screen field tracks the screen in front. A QQ identity is passed as a
 * ThirdBind, and each test that binds one finishes by logging out and signing in again through QQ,
 * to prove the binding reached the server.
 */
package net.minerex.newapp.ui.login;

import android.app.Activity;

import net.minerex.newapp.R;
import net.minerex.newapp.app.XiciApp;
import net.minerex.newapp.data.pojo.ThirdBind;
import net.minerex.newapp.ui.login2.LoginActivity;
import net.minerex.newapp.ui.login2.LoginScreenTestBase;
import net.minerex.newapp.ui.main.NewMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import server.TestUsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The older account screens, started through their start(...) methods, against the forum API. */
public class LegacyScreensTest extends LoginScreenTestBase {

    /** The screen the older ones are started from. */
    private Activity host;

    @Before
    public void open() {
        cityToken();
        // ProvisionActivity only serves as a context for the start(...) calls; it is also the
        // first current screen.
        screen = host = launch(ProvisionActivity.class);
    }

    private static ThirdBind qq(String openid) {
        // Each test passes its own open id, so bindings made on the shared server do not collide
        // between tests.
        ThirdBind bind = new ThirdBind();
        bind.platform = "qq";
        bind.open_id = openid;
        bind.screen_name = "QQ昵称";
        return bind;
    }

    /** On the name-and-password screen: a name (checked on leaving it), the password twice, next. */
    private static void newAccount(String name) {
        enter(R.id.et_username, name, R.id.et_password);
        // The pause gives the name check time to answer before the password fields are filled.
        settle(300);
        type(R.id.et_password, "abc12345");
        type(R.id.et_password_confirm, "abc12345");
        click(R.id.btn_next);
    }

    /** The screen went on to the main screen, logged in as this user. */
    private static void toMainAs(String name) {
        // The screen must finish before the started intent is read, or the next start could still
        // be missing.
        waitFor(screen::isFinishing);
        assertEquals(NewMainActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        // The account name in XiciApp shows which user the flow ended logged in as.
        assertEquals(name, XiciApp.getAccount().username);
    }

    /** The identity now logs in through the login screen's QQ button, as the given user. */
    private static void signsInAs(String openid, String name) {
        XiciApp.logoutAccount();
        // The open id is set only for this one click and cleared right after, so later sign-ins in
        // the same test do not reuse it.
        System.setProperty("umeng.test.openid", openid);
        screen = launch(LoginActivity.class);
        click(R.id.thridpart_qq);
        System.clearProperty("umeng.test.openid");
        // The login screen closes with a success result, which closesOk checks.
        closesOk();
        assertEquals(name, XiciApp.getAccount().username);
    }

    @Test
    public void chooserRegistersANewAccountForTheIdentity() {
        ThirdBindSelectActivity.start(host, qq("qq-legacy-1"));
        follow(ThirdBindSelectActivity.class);
        click(R.id.signup_xiciuser);
        // Choosing to sign up ends the chooser at once, before the register screen is followed.
        assertTrue(screen.isFinishing());
        follow(NewRegisterRealUserActivity.class);
        newAccount("南京小明");
        waitToast("用户名已被使用");
        // The same screen accepts a fresh name after refusing a taken one.
        newAccount("老界面新人");

        follow(ThirdBindRigisterActivity.class);
        type(R.id.user_tel, "13800000001");
        click(R.id.get_code);
        // A phone that is already registered is refused before any code is sent.
        waitToast("该手机号已注册");
        type(R.id.user_tel, "13900000061");
        click(R.id.get_code);
        waitFor(() -> server.lastCode("13900000061") != null);
        // The code is typed only after the server has issued it and the progress dialog has
        // closed.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        type(R.id.verification, server.lastCode("13900000061"));
        click(R.id.quick_login);
        toMainAs("老界面新人");
        // The open id registered above now leads to the new account.
        signsInAs("qq-legacy-1", "老界面新人");
    }

    @Test
    public void chooserBindsTheIdentityToAnAccount() {
        ThirdBindSelectActivity.start(host, qq("qq-legacy-2"));
        follow(ThirdBindSelectActivity.class);
        click(R.id.bind_xiciuser);
        follow(ThirdBindActivity.class);
        type(R.id.username, "南京小明");
        type(R.id.password, "wrong123");
        click(R.id.submit);
        // The wrong password is refused by the server; the right one on the same screen then logs
        // in.
        waitToast("用户名或密码错误");
        type(R.id.password, "test1234");
        click(R.id.submit);
        toMainAs("南京小明");
        signsInAs("qq-legacy-2", "南京小明");
    }

    @Test
    public void captchaScreenRegistersThenBinds() {
        // The captcha screen gets the new name, its password and the identity to bind once
        // registration is done.
        CaptchaActivity.start(host, "验证码新人", "abc12345", qq("qq-legacy-3"));
        follow(CaptchaActivity.class);
        type(R.id.et_phone, "13900000071");
        click(R.id.btn_captcha);
        waitToast("发送成功");
        type(R.id.et_captcha, server.lastCode("13900000071"));
        click(R.id.btn_next);
        // Finishing hands over to the bind screen, which the comment below explains.
        waitFor(screen::isFinishing);
        // The bind screen logs in with the new account and binds at once.
        follow(ThirdBindActivity.class);
        toMainAs("验证码新人");
        signsInAs("qq-legacy-3", "验证码新人");
    }

    @Test
    public void phoneOnlyRegistrationLogsIn() {
        // Only a phone number is passed, so no identity is bound in this flow.
        NewRegisterRealUserActivity.start(host, "13900000081");
        follow(NewRegisterRealUserActivity.class);
        newAccount("手机新人");
        toMainAs("手机新人");
        // No picture was picked: no avatar is set, and no error comes of it.
        settle(300);
        assertNull(toast());
        // The new name and password also work through the ordinary login.
        login("手机新人", "abc12345");
    }

    @Test
    public void phoneIsBoundToTheAccount() {
        // The user is created with an empty phone, so a phone can be added.
        TestUsers.add(server, "补手机", "abc12345", "");
        login("补手机", "abc12345");
        UserUpdateAcitivity.start(host, "补手机", "abc12345");
        follow(UserUpdateAcitivity.class);
        type(R.id.et_phone, "13800000001");
        click(R.id.btn_captcha);
        // A phone that belongs to another account is refused.
        waitToast("手机号已被其他账户使用");
        type(R.id.et_phone, "13900000091");
        click(R.id.btn_captcha);
        waitToast("发送成功");
        waitFor(() -> "60秒后重新发送".contentEquals(view(R.id.btn_captcha).getText()));
        // The countdown starts at 60; one second of main-looper time brings it to 59.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("59秒后重新发送", view(R.id.btn_captcha).getText().toString());
        type(R.id.et_captcha, server.lastCode("13900000091"));
        click(R.id.btn_next);
        closesOk();
        // Binding succeeds and the screen asks the user to log in again.
        assertEquals("绑定成功,请重新登录。", toast());
    }
}
