/*
 * Robolectric tests for the login screen: name and password, a captcha after failed attempts, a
 * weak-password prompt, phone and SMS code, and third-party sign-in that is cancelled, fails,
 * binds or registers. @Before opens a new LoginActivity as the current screen. Third-party
 * outcomes are steered through the system properties umeng.test.openid and umeng.test.error, and
 * @After clears both. unboundSignIn leaves the open id set, so signsInAs signs the same identity
 * in again once it is bound. Codes and captchas are read from the test server.
 */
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
        // Clearing here also covers tests that fail part-way, so no identity or error carries into
        // the next test.
        System.clearProperty("umeng.test.openid");
        System.clearProperty("umeng.test.error");
    }

    @Test
    public void unknownNameIsRefusedWithoutAsking() {
        enter(R.id.editName, "没有这个人", R.id.editPassword);
        // An unknown name is reported when its field is left.
        waitToast("用户名不存在");
        ShadowToast.reset();
        type(R.id.editPassword, "whatever1");
        click(R.id.loginButton);
        // The toast is there right after the click, so the login is refused locally without a
        // request.
        assertEquals("用户名不存在", toast());
        // The pause lets any late reply arrive before checking that no account was set.
        settle(200);
        assertNull(XiciApp.getAccount());
    }

    @Test
    public void wrongPasswordThenCaptchaThenLogin() {
        enter(R.id.editName, "南京小明", R.id.editPassword);
        waitFor(() -> marked(R.drawable.inputicon_right));
        // The right-mark icon appeared but no captcha row is shown yet.
        assertFalse(shown(R.id.VerificationView));
        type(R.id.editPassword, "wrong1234");
        String captcha = server.lastCaptcha();
        click(R.id.loginButton);
        waitToast("用户名或密码错误");
        // Each failed login leaves a newer captcha; tracking the latest lets the next captchaAfter
        // wait for one after it.
        captcha = captchaAfter(captcha);

        // The name was not checked again, so no captcha row: the server does not ask for one yet.
        ShadowToast.reset();
        type(R.id.editPassword, "wrong5678");
        click(R.id.loginButton);
        waitToast("用户名或密码错误");
        assertFalse(shown(R.id.VerificationView));
        captcha = captchaAfter(captcha);

        // The server now asks for a captcha, and the name check shows its row with a new one.
        enter(R.id.editName, "南京小明", R.id.editPassword);
        waitFor(() -> shown(R.id.VerificationView));
        captcha = captchaAfter(captcha);
        type(R.id.editPassword, "test1234");
        // With the captcha row shown, the button stays disabled until a captcha is typed.
        assertFalse(view(R.id.loginButton).isEnabled());
        type(R.id.editVerification, captcha);
        click(R.id.loginButton);
        closesOk();
        assertEquals("登录成功", toast());
        assertEquals("南京小明", XiciApp.getAccount().username);
        // A successful login also stores the account in Hawk.
        assertFalse(Hawk.get("account", "").isEmpty());
    }

    @Test
    public void weakPasswordOffersToChangeItOrGoOn() {
        // The password 123456 makes the login screen ask about changing it.
        TestUsers.add(server, "弱密码", "123456", "");
        // Both dialog choices are tried, each after logging out and opening a new login screen.
        for (DialogAction choice : new DialogAction[]{DialogAction.POSITIVE, DialogAction.NEGATIVE}) {
            XiciApp.logoutAccount();
            screen = launch(LoginActivity.class);
            enter(R.id.editName, "弱密码", R.id.editPassword);
            type(R.id.editPassword, "123456");
            click(R.id.loginButton);
            // The account is kept, then the dialog asks.
            waitFor(() -> XiciApp.getAccount() != null);
            MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
            assertEquals("修改密码", ask.getActionButton(DialogAction.POSITIVE).getText().toString());
            ask.getActionButton(choice).performClick();
            if (choice == DialogAction.POSITIVE) {
                assertTrue(screen.isFinishing());
                // Choosing to change finishes login with RESULT_OK and starts the password form
                // for a result.
                assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
                Intent change = shadowOf(screen).getNextStartedActivityForResult().intent;
                assertEquals(ResetMineInfoActivity.class.getName(), change.getComponent().getClassName());
                assertEquals(ResetMineInfoActivity.RESET_PASSWORD, change.getIntExtra("reset_type", 0));
            } else {
                closesOk();
                assertEquals("登录成功", toast());
            }
            // The dialog is dismissed so that it does not stay open into the next round.
            ask.dismiss();
        }
    }

    @Test
    public void phoneAndSmsCodeLogin() {
        // login_with switches the screen to phone mode.
        click(R.id.login_with);
        type(R.id.editPhone, "13900000000");
        waitToast("该手机号未注册");
        assertFalse(view(R.id.loginButton).isEnabled());
        type(R.id.editPhone, "23800000001");
        // A malformed number is refused locally, so its toast is there at once.
        assertEquals("请输入正确的手机号", toast());

        type(R.id.editPhone, "13800000001");
        waitFor(() -> marked(R.drawable.inputicon_right));
        click(R.id.loginButton);
        waitToast("验证码已发送,请注意查收短信");
        assertTrue(shown(R.id.layoutSms));
        assertCountsDownOncePerSecond();
        type(R.id.editPhone, "13800000001");
        // Typing the phone again restarts the wait, which askAgain checks on the button and the
        // SMS row.
        askAgainCountsDownOncePerSecond(R.id.loginButton, R.id.layoutSms);
        countdownEnds();
        click(R.id.resend_code);
        assertCountsDownOncePerSecond();

        type(R.id.editSmsCode, "xxxx");
        click(R.id.loginButton);
        waitToast("验证码错误");
        // A wrong code also clears the code field.
        assertEquals("", view(R.id.editSmsCode).getText().toString());
        type(R.id.editSmsCode, server.lastCode("13800000001"));
        // A captcha typed in phone mode leaves the button as the code set it.
        type(R.id.editVerification, "1234");
        assertTrue(view(R.id.loginButton).isEnabled());
        click(R.id.loginButton);
        closesOk();
        assertEquals("南京小明", XiciApp.getAccount().username);
    }

    @Test
    public void signInCancelledOrFailed() {
        // Without an open id set, WeChat sign-in reports cancel; with the error property set, QQ
        // reports failure, and the screen stays open either way.
        click(R.id.thridpart_weixin);
        waitToast("授权取消");
        System.setProperty("umeng.test.error", "no network");
        click(R.id.thridpart_qq);
        waitToast("授权失败");
        assertFalse(screen.isFinishing());
    }

    /** Signs in on the current screen with an identity the server does not know: the bind screen opens. */
    private static void unboundSignIn(int platformButton, String openid) {
        // The property is left set on purpose: signsInAs later signs the same identity in, and
        // @After clears it.
        System.setProperty("umeng.test.openid", openid);
        click(platformButton);
        waitFor(screen::isFinishing);
        follow(ThirdPartyActivity.class);
    }

    /** The identity now logs in from the login screen, as the given account. */
    private static void signsInAs(int platformButton, long uid) {
        XiciApp.logoutAccount();
        screen = launch(LoginActivity.class);
        click(platformButton);
        closesOk();
        // The id to compare is read by the caller before this method logs out.
        assertEquals(uid, XiciApp.getAccountId());
    }

    @Test
    public void unboundIdentityIsBoundToAnAccountThenLogsIn() {
        unboundSignIn(R.id.thridpart_qq, "qq-0001");
        // The bind screen shows the identity's nickname and a label for its platform.
        assertEquals("QQ用户0001", view(R.id.nickname).getText().toString());
        assertEquals("绑定QQ用户", view(R.id.platform).getText().toString());
        enter(R.id.editName, "秦淮小红", R.id.editPassword);
        waitFor(() -> marked(R.drawable.inputicon_right));
        type(R.id.editPassword, "hello5678");
        click(R.id.loginButton);
        closesOk();
        assertEquals("秦淮小红", XiciApp.getAccount().username);
        // XiciApp.getAccountId() is evaluated before signsInAs logs out, so it holds the bound
        // account's id.
        signsInAs(R.id.thridpart_qq, XiciApp.getAccountId());
    }

    @Test
    public void unboundIdentityRegistersWithAPhone() {
        // Third-party sign-in is started from the register screen this time, not from the login
        // screen.
        click(R.id.registerView);
        follow(RegisterActivity.class);
        unboundSignIn(R.id.thridpart_weibo, "wb-0002");
        assertEquals("绑定微博用户", view(R.id.platform).getText().toString());
        click(R.id.registerView);
        // The last captcha is recorded before the register screen requests one.
        String captcha = server.lastCaptcha();
        follow(ThirdRegisterActivity.class);
        assertEquals("微博用户0002", view(R.id.nickname).getText().toString());

        type(R.id.editPhone, "13800000001");
        waitToast("该手机号已注册");
        ShadowToast.reset();
        click(R.id.loginButton);
        assertEquals("该手机号已注册", toast());
        type(R.id.editPhone, "13900000002");
        waitFor(() -> marked(R.drawable.inputicon_right));
        click(R.id.resend_code);
        assertEquals("请先输入图形验证码", toast());
        type(R.id.editVerification, captchaAfter(captcha));
        click(R.id.loginButton);
        waitToast("验证码将通过电话告知,请注意接听");
        // The action label reads "立即绑定" here, since the new account is bound to the identity.
        assertEquals("立即绑定", view(R.id.loginButton).getText().toString());
        assertCountsDownOncePerSecond();
        captcha = server.lastCaptcha();
        type(R.id.editPhone, "13900000002");
        type(R.id.editVerification, captchaAfter(captcha));
        askAgainCountsDownOncePerSecond(R.id.loginButton, R.id.layoutSms);
        type(R.id.editVerification, countdownEnds());
        click(R.id.resend_code);
        assertCountsDownOncePerSecond();

        Spanned link = (Spanned) view(R.id.txt_provision).getText();
        // The provision text is a ClickableSpan, so its onClick is called directly to open the
        // agreement.
        link.getSpans(0, link.length(), ClickableSpan.class)[0].onClick(view(R.id.txt_provision));
        Activity register = screen;
        ProvisionActivity provision = (ProvisionActivity) follow(ProvisionActivity.class);
        assertEquals("用户协议", provision.getSupportActionBar().getTitle().toString());
        // screen is set back to the register screen after following the agreement, so later steps
        // act on it.
        screen = register;

        type(R.id.editVoiceCode, server.lastCode("13900000002"));
        ((CheckBox) screen.findViewById(R.id.chk_agree_provision)).setChecked(false);
        // With the agreement unticked the button only toasts; ticking it lets the registration go
        // through.
        click(R.id.loginButton);
        assertEquals("请同意用户协议", toast());
        ((CheckBox) screen.findViewById(R.id.chk_agree_provision)).setChecked(true);
        click(R.id.loginButton);
        closesOk();
        assertEquals("登录成功", toast());
        // The weibo identity now logs in as the account just registered.
        signsInAs(R.id.thridpart_weibo, XiciApp.getAccountId());
    }
}
