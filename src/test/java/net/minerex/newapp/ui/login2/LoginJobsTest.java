package net.minerex.newapp.ui.login2;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.orhanobut.hawk.Hawk;

import net.minerex.newapp.R;
import net.minerex.newapp.app.XiciApp;
import net.minerex.newapp.ui.login.ProvisionActivity;
import net.minerex.newapp.ui.mine.ResetMineInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.TestUsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Logging in: name and password, phone and SMS code, third-party sign-in, binding or registering it. */
public class LoginJobsTest extends LoginScreenTestBase {

    @Before
    public void open() {
        cityToken();
        screen = launch(LoginActivity.class);
    }

    @After
    public void noIdentity() {
        System.clearProperty("umeng.test.openid");
        System.clearProperty("umeng.test.error");
    }

    @Test
    public void unknownNameIsRefusedWithoutAsking() {
        enter(R.id.editName, "没有这个人", R.id.editPassword);
        waitToast("用户名不存在");
        ShadowToast.reset();
        view(R.id.editPassword).setText("whatever1");
        click(R.id.loginButton);
        assertEquals("用户名不存在", toast());
        settle(200);
        assertNull(XiciApp.getAccount());
    }

    @Test
    public void wrongPasswordThenCaptchaThenLogin() {
        enter(R.id.editName, "南京小明", R.id.editPassword);
        waitFor(() -> marked(R.drawable.inputicon_right));
        assertFalse(shown(R.id.VerificationView));
        view(R.id.editPassword).setText("wrong1234");
        String before = server.lastCaptcha();
        click(R.id.loginButton);
        waitToast("用户名或密码错误");
        waitFor(() -> server.lastCaptcha() != null && !server.lastCaptcha().equals(before));

        // The server now asks for a captcha, and the name check shows its row.
        enter(R.id.editName, "南京小明", R.id.editPassword);
        waitFor(() -> shown(R.id.VerificationView));
        view(R.id.editPassword).setText("test1234");
        assertFalse(view(R.id.loginButton).isEnabled());
        view(R.id.editVerification).setText(server.lastCaptcha());
        assertTrue(view(R.id.loginButton).isEnabled());
        click(R.id.loginButton);
        waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("登录成功", toast());
        assertEquals("南京小明", XiciApp.getAccount().username);
        assertFalse(Hawk.get("account", "").isEmpty());
    }

    @Test
    public void weakPasswordOffersToChangeItOrGoOn() {
        TestUsers.add(server, "弱密码", "123456", "");
        for (DialogAction choice : new DialogAction[]{DialogAction.POSITIVE, DialogAction.NEGATIVE}) {
            screen = launch(LoginActivity.class);
            enter(R.id.editName, "弱密码", R.id.editPassword);
            view(R.id.editPassword).setText("123456");
            click(R.id.loginButton);
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                    && ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE) != null
                    && ShadowDialog.getLatestDialog().isShowing());
            ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(choice).performClick();
            assertTrue(screen.isFinishing());
            assertEquals("弱密码", XiciApp.getAccount().username);
            if (choice == DialogAction.POSITIVE) {
                Intent change = shadowOf(screen).getNextStartedActivityForResult().intent;
                assertEquals(ResetMineInfoActivity.class.getName(), change.getComponent().getClassName());
                assertEquals(ResetMineInfoActivity.RESET_PASSWORD, change.getIntExtra("reset_type", 0));
            } else {
                assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
                assertEquals("登录成功", toast());
            }
            ShadowDialog.getLatestDialog().dismiss();
        }
    }

    @Test
    public void phoneAndSmsCodeLogin() {
        click(R.id.login_with);
        view(R.id.editPhone).setText("13900000000");
        waitToast("该手机号未注册");
        assertFalse(view(R.id.loginButton).isEnabled());
        view(R.id.editPhone).setText("23800000001");
        assertEquals("请输入正确的手机号", toast());

        view(R.id.editPhone).setText("13800000001");
        waitFor(() -> marked(R.drawable.inputicon_right));
        click(R.id.loginButton);
        waitToast("验证码已发送,请注意查收短信");
        assertTrue(shown(R.id.layoutSms));
        assertCountsDownOncePerSecond();
        elapse(60);
        assertEquals("重新发送", view(R.id.resend_code).getText().toString());
        click(R.id.resend_code);
        assertCountsDownOncePerSecond();

        view(R.id.editSmsCode).setText("xxxx");
        click(R.id.loginButton);
        waitToast("验证码错误");
        assertEquals("", view(R.id.editSmsCode).getText().toString());

        view(R.id.editSmsCode).setText(server.lastCode("13800000001"));
        // A captcha typed in phone mode leaves the button as the code set it.
        view(R.id.editVerification).setText("1234");
        assertTrue(view(R.id.loginButton).isEnabled());
        click(R.id.loginButton);
        waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("南京小明", XiciApp.getAccount().username);
    }

    @Test
    public void signInCancelledOrFailed() {
        click(R.id.thridpart_weixin);
        waitToast("授权取消");
        System.setProperty("umeng.test.error", "no network");
        click(R.id.thridpart_qq);
        waitToast("授权失败");
        assertFalse(screen.isFinishing());
    }

    /** Signs in with an identity the server does not know, from the given screen; returns the bind screen. */
    static ThirdPartyActivity unboundSignIn(int platformButton, String openid) {
        System.setProperty("umeng.test.openid", openid);
        System.setProperty("umeng.test.token", "token-" + openid);
        click(platformButton);
        waitFor(screen::isFinishing);
        Intent bind = nextStarted(screen);
        assertEquals(ThirdPartyActivity.class.getName(), bind.getComponent().getClassName());
        screen = launch(ThirdPartyActivity.class, bind);
        return (ThirdPartyActivity) screen;
    }

    @Test
    public void unboundIdentityIsBoundToAnAccountThenLogsIn() {
        unboundSignIn(R.id.thridpart_qq, "qq-0001");
        assertEquals("QQ用户0001", view(R.id.nickname).getText().toString());
        assertEquals("绑定QQ用户", view(R.id.platform).getText().toString());
        enter(R.id.editName, "秦淮小红", R.id.editPassword);
        waitFor(() -> marked(R.drawable.inputicon_right));
        view(R.id.editPassword).setText("hello5678");
        click(R.id.loginButton);
        waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("秦淮小红", XiciApp.getAccount().username);

        XiciApp.logoutAccount();
        screen = launch(LoginActivity.class);
        click(R.id.thridpart_qq);
        waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("秦淮小红", XiciApp.getAccount().username);
    }

    @Test
    public void unboundIdentityRegistersWithAPhone() {
        click(R.id.registerView);
        screen = launch(RegisterActivity.class, nextStarted(screen));
        unboundSignIn(R.id.thridpart_weibo, "wb-0002");
        assertEquals("绑定微博用户", view(R.id.platform).getText().toString());
        click(R.id.registerView);
        assertTrue(screen.isFinishing());
        String captcha = server.lastCaptcha();
        screen = launch(ThirdRegisterActivity.class, nextStarted(screen));
        assertEquals("微博用户0002", view(R.id.nickname).getText().toString());

        view(R.id.editPhone).setText("13800000001");
        waitToast("该手机号已注册");
        ShadowToast.reset();
        click(R.id.loginButton);
        assertEquals("该手机号已注册", toast());

        view(R.id.editPhone).setText("13900000002");
        waitFor(() -> marked(R.drawable.inputicon_right));
        click(R.id.resend_code);
        assertEquals("请先输入图形验证码", toast());
        view(R.id.editVerification).setText(captchaAfter(captcha));
        click(R.id.loginButton);
        waitToast("验证码将通过电话告知,请注意接听");
        assertEquals("立即绑定", view(R.id.loginButton).getText().toString());
        assertCountsDownOncePerSecond();
        captcha = server.lastCaptcha();
        elapse(60);
        assertEquals("重新发送", view(R.id.resend_code).getText().toString());
        view(R.id.editVerification).setText(captchaAfter(captcha));
        click(R.id.resend_code);
        assertCountsDownOncePerSecond();

        Spanned link = (Spanned) view(R.id.txt_provision).getText();
        link.getSpans(0, link.length(), ClickableSpan.class)[0].onClick(view(R.id.txt_provision));
        Intent provision = shadowOf(screen).getNextStartedActivity();
        assertEquals(ProvisionActivity.class.getName(), provision.getComponent().getClassName());
        assertTrue(launch(ProvisionActivity.class, provision).findViewById(android.R.id.content) != null);

        view(R.id.editVoiceCode).setText(server.lastCode("13900000002"));
        ((CheckBox) screen.findViewById(R.id.chk_agree_provision)).setChecked(false);
        click(R.id.loginButton);
        assertEquals("请同意用户协议", toast());
        ((CheckBox) screen.findViewById(R.id.chk_agree_provision)).setChecked(true);
        click(R.id.loginButton);
        waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("登录成功", toast());
        long uid = XiciApp.getAccountId();

        XiciApp.logoutAccount();
        screen = launch(LoginActivity.class);
        click(R.id.thridpart_weibo);
        waitFor(screen::isFinishing);
        assertEquals(uid, XiciApp.getAccountId());
    }
}
