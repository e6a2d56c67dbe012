/*
 * Robolectric tests for account work beyond logging in: registering by phone, a forgotten
 * password, real-name verification, and changing password and user name. Each test drives one
 * screen held in the shared screen field, types into fields by id, taps buttons and waits for
 * toasts, views or the screen to close. Captchas and SMS or voice codes come from the test server,
 * so the last captcha is recorded before a screen asks for one and captchaAfter then fetches the
 * newer one. register is also used as setup by a later test, and submit checks the toast that a
 * local check gives at once.
 */
package net.minerex.newapp.ui.login2;

import android.content.Intent;
import android.util.Base64;

import com.orhanobut.hawk.Hawk;

import net.minerex.newapp.R;
import net.minerex.newapp.app.XiciApp;
import net.minerex.newapp.data.pojo.Account;
import net.minerex.newapp.support.util.SerializableUtils;
import net.minerex.newapp.ui.login.ThirdBindRigisterActivity;
import net.minerex.newapp.ui.mine.ResetMineInfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.TestUsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Registering by phone, a forgotten password, real-name verification, changing password and name. */
public class AccountJobsTest extends LoginScreenTestBase {

    @Before
    public void token() {
        cityToken();
    }

    /** Registers a new account with this phone on the register screen, resending the code once. */
    private static void register(String phone) {
        // The last captcha is recorded before the screen requests a new one, so captchaAfter below
        // can tell the new one apart.
        String captcha = server.lastCaptcha();
        screen = launch(RegisterActivity.class);
        type(R.id.editPhone, phone);
        // The right-mark icon means the phone was accepted; the button stays disabled until a
        // captcha is typed as well.
        waitFor(() -> marked(R.drawable.inputicon_right));
        assertFalse(view(R.id.loginButton).isEnabled());
        type(R.id.editVerification, captchaAfter(captcha));
        click(R.id.loginButton);
        // The first request sends a voice code, and the button's label turns into the register
        // action.
        waitToast("验证码将通过电话告知,请注意接听");
        assertEquals("立即注册", view(R.id.loginButton).getText().toString());
        assertCountsDownOncePerSecond();
        // Typing the phone again asks for a fresh captcha, which askAgain needs before it checks
        // the countdown.
        captcha = server.lastCaptcha();
        type(R.id.editPhone, phone);
        type(R.id.editVerification, captchaAfter(captcha));
        askAgainCountsDownOncePerSecond(R.id.loginButton, R.id.layoutSms);
        // Once the countdown ends a new captcha has to be typed before resend_code is tapped.
        type(R.id.editVerification, countdownEnds());
        click(R.id.resend_code);
        assertCountsDownOncePerSecond();
        // The voice code for this phone is read from the server and submits the registration.
        type(R.id.editVoiceCode, server.lastCode(phone));
        click(R.id.loginButton);
        closesOk();
    }

    private static void accountScreen(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResetMineInfoActivity.class);
        // The "reset_type" extra chooses which form ResetMineInfoActivity shows.
        screen = launch(ResetMineInfoActivity.class, intent.putExtra("reset_type", type));
    }

    /** Fills the given fields in order and taps the button; the toast it gives at once. */
    private static String submit(int button, int[] fields, String... texts) {
        // texts must hold at least as many entries as fields, matched by index.
        for (int i = 0; i < fields.length; i++) {
            type(fields[i], texts[i]);
        }
        // Resetting first makes toast() return only this click's toast, or null when the click
        // shows none.
        ShadowToast.reset();
        click(button);
        return toast();
    }

    @Test
    public void registerByPhone() {
        screen = launch(RegisterActivity.class);
        type(R.id.editPhone, "13800000001");
        // A registered phone is refused as soon as it is typed, and tapping the button repeats the
        // toast at once.
        waitToast("该手机号已注册");
        ShadowToast.reset();
        click(R.id.loginButton);
        assertEquals("该手机号已注册", toast());
        click(R.id.resend_code);
        // resend_code needs a captcha first.
        assertEquals("请先输入图形验证码", toast());

        register("13900000011");
        // A phone registration gets a generated name starting with "用户" and user level 1.
        assertTrue(XiciApp.getAccount().username.startsWith("用户"));
        assertEquals(1, XiciApp.getAccount().userlevel);
    }

    @Test
    public void registerANameWithAPhoneAfterAWrongCode() {
        // The screen gets the name and password as extras and needs only a phone and a code.
        screen = launch(ThirdBindRigisterActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ThirdBindRigisterActivity.class).putExtra("username", "改码新人").putExtra("password", "abc12345"));
        type(R.id.user_tel, "13900000051");
        click(R.id.get_code);
        waitToast("验证码已发送至13900000051");
        type(R.id.verification, "xxxx");
        click(R.id.quick_login);
        waitToast("验证码错误");
        // the next try goes with the registration the refusal left in place
        type(R.id.verification, server.lastCode("13900000051"));
        click(R.id.quick_login);
        waitFor(screen::isFinishing);
        assertEquals("改码新人", XiciApp.getAccount().username);
    }

    @Test
    public void forgotPasswordSetsANewOne() {
        // This user has a phone, so the reset can find them by it.
        TestUsers.add(server, "忘了密码", "old12345", "13900000021");
        screen = launch(LoginActivity.class);
        click(R.id.forgot);
        String captcha = server.lastCaptcha();
        follow(ForgotPswActivity.class);
        // An unknown phone is refused when the field is left.
        enter(R.id.editName, "13900000029", R.id.editVerification);
        waitToast("用户不存在");
        enter(R.id.editName, "13900000021", R.id.editVerification);
        waitFor(() -> marked(R.drawable.inputicon_right));
        type(R.id.editVerification, captchaAfter(captcha));
        click(R.id.bottomButton);
        // A correct captcha moves the screen on to its SMS code step.
        waitFor(() -> shown(R.id.sms_layout));
        // Typing the phone again asks for a new captcha, as in register above.
        captcha = server.lastCaptcha();
        enter(R.id.editName, "13900000021", R.id.editVerification);
        type(R.id.editVerification, captchaAfter(captcha));
        askAgainCountsDownOncePerSecond(R.id.bottomButton, R.id.sms_layout);
        type(R.id.editSmsCode, "xxxx");
        click(R.id.bottomButton);
        waitToast("验证码错误");
        type(R.id.editSmsCode, server.lastCode("13900000021"));
        click(R.id.bottomButton);
        waitFor(() -> shown(R.id.new_psw_layout));

        int[] fields = {R.id.editNewPassword, R.id.editRepeatPassword};
        submit(R.id.bottomButton, fields, "abc12345", "");
        // An empty repeat field leaves the button disabled, so that submit gives no toast.
        assertFalse(view(R.id.bottomButton).isEnabled());
        // The local checks toast at once, in the order format, then match.
        assertEquals("密码格式不正确", submit(R.id.bottomButton, fields, "abcdefg", "abcdefg"));
        assertEquals("两次输入密码不一致", submit(R.id.bottomButton, fields, "abc12345", "abc12346"));
        submit(R.id.bottomButton, fields, "abc12345", "abc12345");
        waitFor(screen::isFinishing);
        assertEquals("密码修改成功", toast());
        // After the reset the screen starts the login screen, where the new password works.
        assertEquals(LoginActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        login("忘了密码", "abc12345");
    }

    @Test
    public void realNameVerification() {
        TestUsers.add(server, "待认证", "abc12345", "");
        login("待认证", "abc12345");
        // A user without a phone starts at user level 0.
        assertEquals(0, XiciApp.getAccount().userlevel);
        String captcha = server.lastCaptcha();
        screen = launch(AuthenticActivity.class);
        enter(R.id.editName, "13800000001", R.id.editVerification);
        waitToast("手机号已被其他账户使用");
        enter(R.id.editName, "13900000031", R.id.editVerification);
        waitFor(() -> marked(R.drawable.inputicon_right));
        type(R.id.editVerification, captchaAfter(captcha));
        click(R.id.bottomButton);
        // A correct captcha sends a voice code.
        waitToast("语音验证码已拨出，请注意接听电话");
        captcha = server.lastCaptcha();
        enter(R.id.editName, "13900000031", R.id.editVerification);
        type(R.id.editVerification, captchaAfter(captcha));
        askAgainCountsDownOncePerSecond(R.id.bottomButton, R.id.sms_layout);
        type(R.id.editSmsCode, server.lastCode("13900000031"));
        click(R.id.bottomButton);
        closesOk();
        assertEquals("认证成功", toast());
        // The result intent carries the verified phone back to the caller.
        assertEquals("13900000031", shadowOf(screen).getResultIntent().getStringExtra("phone"));
        // The stored account is read back from Hawk, Base64 with NO_WRAP around serialised bytes,
        // to show that the new level was saved as well as held in memory.
        Account saved = SerializableUtils.fromBytes(Base64.decode(Hawk.get("account", ""), Base64.NO_WRAP));
        assertEquals(1, saved.userlevel);
    }

    @Test
    public void changePasswordThenLogInAgain() {
        TestUsers.add(server, "改密码", "abc12345", "");
        login("改密码", "abc12345");
        accountScreen(ResetMineInfoActivity.RESET_PASSWORD);
        int[] fields = {R.id.old_password, R.id.new_password, R.id.repeat_password};
        submit(R.id.start_reset, fields, "abc12345", "", "new12345");
        // With the new password field empty the button stays disabled.
        assertFalse(view(R.id.start_reset).isEnabled());
        assertEquals("密码格式不正确", submit(R.id.start_reset, fields, "abc12345", "abcdefg", "abcdefg"));
        assertEquals("新密码不可与老密码相同", submit(R.id.start_reset, fields, "abc12345", "abc12345", "abc12345"));
        assertEquals("两次新密码必须一致", submit(R.id.start_reset, fields, "abc12345", "new12345", "new12346"));
        // A wrong old password passes the local checks and is refused by the server, so its toast
        // is awaited.
        submit(R.id.start_reset, fields, "wrong123", "new12345", "new12345");
        waitToast("原密码错误");

        submit(R.id.start_reset, fields, "abc12345", "new12345", "new12345");
        closesOk();
        // A successful change logs the account out and starts the login screen.
        assertNull(XiciApp.getAccount());
        assertEquals(LoginActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        login("改密码", "new12345");
    }

    @Test
    public void setFirstPasswordThenChangeName() {
        // The account made by phone registration uses the set-password form rather than the change
        // form.
        register("13900000041");
        accountScreen(ResetMineInfoActivity.SET_PASSWORD);
        int[] fields = {R.id.new_password, R.id.repeat_password};
        assertEquals("密码格式不正确", submit(R.id.start_set, fields, "abcdefg", "abcdefg"));
        assertEquals("两次新密码必须一致", submit(R.id.start_set, fields, "new12345", "new12346"));
        submit(R.id.start_set, fields, "new12345", "new12345");
        closesOk();
        assertEquals("密码修改成功", toast());

        accountScreen(ResetMineInfoActivity.RESET_USERNAME);
        int[] name = {R.id.user_name};
        // A name of digits only is refused locally; a taken name is refused by the server and
        // awaited.
        assertEquals("用户名不能全为数字", submit(R.id.start_set, name, "12345"));
        submit(R.id.start_set, name, "南京小明");
        waitToast("用户名已被使用");
        submit(R.id.start_set, name, "新名字ab");
        closesOk();
        // The new name is returned in the result and also replaces the name of the logged-in
        // account.
        assertEquals("新名字ab", shadowOf(screen).getResultIntent().getStringExtra("userName"));
        assertEquals("新名字ab", XiciApp.getAccount().username);
        login("新名字ab", "new12345");
    }
}
