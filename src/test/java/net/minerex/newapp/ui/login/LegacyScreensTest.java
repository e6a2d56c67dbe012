package net.minerex.newapp.ui.login;

import android.app.Activity;
import android.content.Intent;

import net.minerex.newapp.R;
import net.minerex.newapp.app.XiciApp;
import net.minerex.newapp.data.pojo.ThirdBind;
import net.minerex.newapp.ui.login2.LoginActivity;
import net.minerex.newapp.ui.login2.LoginScreenTestBase;
import net.minerex.newapp.ui.main.NewMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import server.TestUsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older account screens, started through their start(...) methods, against the forum API. */
public class LegacyScreensTest extends LoginScreenTestBase {

    /** The screen the older ones are started from. */
    private Activity host;

    @Before
    public void token() {
        cityToken();
        host = launch(ProvisionActivity.class);
    }

    @After
    public void noIdentity() {
        System.clearProperty("umeng.test.openid");
    }

    private static ThirdBind qq(String openid) {
        ThirdBind bind = new ThirdBind();
        bind.platform = "qq";
        bind.open_id = openid;
        bind.screen_name = "QQ昵称";
        return bind;
    }

    /** Opens the screen that the last start(...) asked for. */
    private void next(Class<? extends Activity> expected) {
        screen = host;
        follow(expected);
    }

    /** Follows the current screen to the one it started. */
    private static Activity follow(Class<? extends Activity> expected) {
        Intent intent = nextStarted(screen);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return screen = launch(expected, intent);
    }

    /** The identity now logs in through the login screen's QQ button, as the given user. */
    private static void signsInAs(String openid, String name) {
        XiciApp.logoutAccount();
        System.setProperty("umeng.test.openid", openid);
        screen = launch(LoginActivity.class);
        click(R.id.thridpart_qq);
        waitFor(screen::isFinishing);
        assertEquals(name, XiciApp.getAccount().username);
    }

    @Test
    public void chooserRegistersANewAccountForTheIdentity() {
        ThirdBindSelectActivity.start(host, qq("qq-legacy-1"));
        next(ThirdBindSelectActivity.class);
        click(R.id.signup_xiciuser);
        assertTrue(screen.isFinishing());
        follow(NewRegisterRealUserActivity.class);
        enter(R.id.et_username, "南京小明", R.id.et_password);
        settle(300);
        view(R.id.et_password).setText("abc12345");
        view(R.id.et_password_confirm).setText("abc12345");
        click(R.id.btn_next);
        waitToast("用户名已被使用");
        enter(R.id.et_username, "老界面新人", R.id.et_password);
        settle(300);
        view(R.id.et_password).setText("abc12345");
        view(R.id.et_password_confirm).setText("abc12345");
        click(R.id.btn_next);

        follow(ThirdBindRigisterActivity.class);
        view(R.id.user_tel).setText("13800000001");
        click(R.id.get_code);
        waitToast("该手机号已注册");
        view(R.id.user_tel).setText("13900000061");
        click(R.id.get_code);
        waitFor(() -> server.lastCode("13900000061") != null);
        view(R.id.verification).setText(server.lastCode("13900000061"));
        click(R.id.quick_login);
        waitFor(screen::isFinishing);
        assertEquals(NewMainActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        assertEquals("老界面新人", XiciApp.getAccount().username);
        signsInAs("qq-legacy-1", "老界面新人");
    }

    @Test
    public void chooserBindsTheIdentityToAnAccount() {
        ThirdBindSelectActivity.start(host, qq("qq-legacy-2"));
        next(ThirdBindSelectActivity.class);
        click(R.id.bind_xiciuser);
        follow(ThirdBindActivity.class);
        view(R.id.username).setText("南京小明");
        view(R.id.password).setText("wrong123");
        click(R.id.submit);
        waitToast("用户名或密码错误");
        view(R.id.password).setText("test1234");
        click(R.id.submit);
        waitFor(screen::isFinishing);
        assertEquals(NewMainActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        signsInAs("qq-legacy-2", "南京小明");
    }

    @Test
    public void captchaScreenRegistersThenBinds() {
        CaptchaActivity.start(host, "验证码新人", "abc12345", qq("qq-legacy-3"));
        next(CaptchaActivity.class);
        view(R.id.et_phone).setText("13900000071");
        click(R.id.btn_captcha);
        waitToast("发送成功");
        view(R.id.et_captcha).setText(server.lastCode("13900000071"));
        click(R.id.btn_next);
        waitFor(screen::isFinishing);
        // The bind screen logs in with the new account and binds at once.
        follow(ThirdBindActivity.class);
        waitFor(screen::isFinishing);
        assertEquals("验证码新人", XiciApp.getAccount().username);
        signsInAs("qq-legacy-3", "验证码新人");
    }

    @Test
    public void phoneOnlyRegistrationLogsIn() {
        NewRegisterRealUserActivity.start(host, "13900000081");
        next(NewRegisterRealUserActivity.class);
        enter(R.id.et_username, "手机新人", R.id.et_password);
        settle(300);
        view(R.id.et_password).setText("abc12345");
        view(R.id.et_password_confirm).setText("abc12345");
        click(R.id.btn_next);
        waitFor(screen::isFinishing);
        assertEquals(NewMainActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        assertEquals("手机新人", XiciApp.getAccount().username);
        // No picture was picked: no avatar is set, and no error comes of it.
        settle(300);
        assertNull(toast());
        login("手机新人", "abc12345");
    }

    @Test
    public void phoneIsBoundToTheAccount() {
        TestUsers.add(server, "补手机", "abc12345", "");
        login("补手机", "abc12345");
        UserUpdateAcitivity.start(host, "补手机", "abc12345");
        next(UserUpdateAcitivity.class);
        view(R.id.et_phone).setText("13800000001");
        click(R.id.btn_captcha);
        waitToast("手机号已被其他账户使用");
        view(R.id.et_phone).setText("13900000091");
        click(R.id.btn_captcha);
        waitToast("发送成功");
        waitFor(() -> "60秒后重新发送".contentEquals(view(R.id.btn_captcha).getText()));
        elapse(1);
        assertEquals("59秒后重新发送", view(R.id.btn_captcha).getText().toString());
        view(R.id.et_captcha).setText(server.lastCode("13900000091"));
        click(R.id.btn_next);
        waitFor(screen::isFinishing);
        assertEquals("绑定成功,请重新登录。", toast());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }
}
