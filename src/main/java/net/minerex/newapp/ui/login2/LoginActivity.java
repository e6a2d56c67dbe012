/*
 * Runs a login screen with three modes: account name and password, phone number requesting an SMS
 * code, and phone number plus that code, along with third-party OAuth login. mState picks what the
 * login button and the mode-switch link do. The button's text "立即登录" also serves as the
 * account-mode marker for the enabling checks. Text watchers and a focus listener validate input,
 * call server checks that can reveal a captcha row, and enable or disable the button. Each
 * successful login stores an Account on XiciApp, saves it, sets RESULT_OK and finishes, while a
 * Handler runs the resend countdown.
 */
package net.minerex.newapp.ui.login2;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.view.DraweeView;
import com.orhanobut.logger.Logger;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.Config;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import net.minerex.newapp.R;
import net.minerex.newapp.app.XiciApp;
import net.minerex.newapp.data.pojo.Account;
import net.minerex.newapp.data.pojo.CheckUserName;
import net.minerex.newapp.data.pojo.MyUser;
import net.minerex.newapp.data.pojo.User;
import net.minerex.newapp.data.pojo.XiciResult;
import net.minerex.newapp.support.request.ApiCityClient;
import net.minerex.newapp.support.request.XiciException;
import net.minerex.newapp.support.util.FrescoImgUtils;
import net.minerex.newapp.support.util.StringUtil;
import net.minerex.newapp.support.util.UIUtil;
import net.minerex.newapp.support.util.XiciResponseHandler;
import net.minerex.newapp.support.widget.SimpleTextWatcher;
import net.minerex.newapp.ui.base.BaseActivity;
import net.minerex.newapp.ui.mine.ResetMineInfoActivity;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the click listener for most of its views, and onClick dispatches on the view id;
 * only the forgot-password link has its own listener.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private static final int MSG_SHOWTIME = 1;

    /**
     * Length of the resend countdown in ticks, one tick per 1000 ms. get_sms stores it in mTime,
     * so the label counts 60 down to 1 before resend is allowed again.
     */
    private static final int DISABLE_TIME = 60;
    /**
     * Indicator whose background is set to the right or wrong icon by the checks. It shares its
     * place with progressBar: the check callbacks show one and hide the other.
     */
    private  View result_state;
    private ProgressBar     progressBar;
    private ImageView imgClose;
    private TextView txt_resend_code;

    private TextView txt_login_with;
    private ImageButton weixin;
    private ImageButton weibo;
    private ImageButton qq;
    /**
     * editName and editPhone are never shown together; phone_login1 and account_login swap them
     * and clear the hidden one.
     */
    private LoginEditText editName, editPhone, editPassword, editVerifi, editSmsCode;
    /**
     * The captcha row's visibility is read by changeLoginButton and the watchers, so showing it
     * makes a non-empty captcha a condition for enabling the button.
     */
    private RelativeLayout layoutVerification, layoutSms, layoutPassword, layoutRegister;
    private DraweeView imgVerifi;
    private Button btnLogin;
    private ImageButton imgEye;
    private RelativeLayout mBg;
    private MaterialDialog progressDialog;
    /**
     * openid and access_token hold the values from the last completed OAuth callback and are
     * passed straight on to thirdPartyLogin.
     */
    private String openid;
    private String access_token;
    private UMShareAPI mShareAPI;

    /**
     * Holds the last parsed result of either the name check or the phone check. It is read only
     * inside those callbacks, and a mode switch sets it to null.
     */
    private CheckUserName mCheckUserName; //校验返回值

    /**
     * Login submits name and password. GetSms means the button requests an SMS code for the phone.
     * LoginPhone means a code was sent and the button submits phone and code.
     */
    private enum State {
        Login,
        GetSms,
        LoginPhone
    }

    private State mState = State.Login;

    private boolean showpassword = false;
    /**
     * Set by checkUserName when the name is not registered. Until a later check clears it, the
     * login button only shows a toast in Login mode.
     */
    private boolean mUserNameWrong = false;
    /**
     * Set by checkUserPhone when the number is not registered; while true, the GetSms button shows
     * a toast instead of requesting a code.
     */
    private boolean mPhoneNotExist = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login2);
        imgVerifi = (DraweeView) findViewById(R.id.imgVerification);

        imgClose = (ImageView) findViewById(R.id.close);
        imgClose.setOnClickListener(this);
        editName = (LoginEditText) findViewById(R.id.editName);
        editPhone = (LoginEditText) findViewById(R.id.editPhone);
        editPassword = (LoginEditText) findViewById(R.id.editPassword);
        editVerifi = (LoginEditText) findViewById(R.id.editVerification);
        layoutPassword = (RelativeLayout) findViewById(R.id.layout_password);
        layoutVerification = (RelativeLayout) findViewById(R.id.VerificationView);
        layoutRegister = (RelativeLayout) findViewById(R.id.registerView);
        layoutRegister.setOnClickListener(this);
        layoutSms = (RelativeLayout) findViewById(R.id.layoutSms);
        btnLogin = (Button) findViewById(R.id.loginButton);
        btnLogin.setOnClickListener(this);

        // These watchers also fire when code calls setText. Clearing one field can therefore run
        // another watcher, and changeLoginButton, as a side effect.
        editName.addTextChangedListener(textWatcherUserName);
        editPassword.addTextChangedListener(textWatcher);
        editVerifi.addTextChangedListener(textWatcherVerfifi);
        editPhone.addTextChangedListener(textWatcherCheckPhone);

        // changeLoginButton reads btnLogin's text and layoutVerification, so it can run only after
        // both views have been looked up above.
        changeLoginButton();
        txt_login_with = (TextView) findViewById(R.id.login_with);
        txt_login_with.setOnClickListener(this);
        txt_resend_code = (TextView) findViewById(R.id.resend_code);
        txt_resend_code.setOnClickListener(this);

        weixin = (ImageButton) findViewById(R.id.thridpart_weixin);
        weixin.setOnClickListener(this);
        weibo = (ImageButton) findViewById(R.id.thridpart_weibo);
        weibo.setOnClickListener(this);
        qq = (ImageButton) findViewById(R.id.thridpart_qq);
        qq.setOnClickListener(this);
        // The same UMShareAPI instance starts OAuth in doOauthVerify and must receive
        // onActivityResult so the auth result reaches umAuthListener.
        mShareAPI = UMShareAPI.get(this);

        mState = State.Login;
        imgEye = (ImageButton) findViewById(R.id.password_eye);
        imgEye.setOnClickListener(this);
        editSmsCode = (LoginEditText) findViewById(R.id.editSmsCode);
        editSmsCode.addTextChangedListener(textWatcherSms);

        // The forgot-password link logs an event, opens ForgotPswActivity with an upward animation
        // and closes this screen.
        findViewById(R.id.forgot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(LoginActivity.this, "v3_forget_passwd");
                startActivity(new Intent(LoginActivity.this, ForgotPswActivity.class));
                LoginActivity.this.overridePendingTransition(R.anim.activity_up, 0);
                LoginActivity.this.finish();
            }
        });
        // Leaving the name field triggers the registered-name check; returning to it hides the
        // spinner and indicator.
        editName.setOnFocusChangeListener(checkUserNameFocusChangeListener);


        progressBar=(ProgressBar)findViewById(R.id.progress_bar);
        result_state=findViewById(R.id.result_state);

        // Tapping the captcha image fetches a new one and focuses the captcha field.
        imgVerifi.setOnClickListener(this);
        mBg=(RelativeLayout)findViewById(R.id.bg);
        // Tapping the background only hides the keyboard.
        mBg.setOnClickListener(this);
    }

    /**
     * 校验用户名
     */
    private void checkUserName(){
        // Sends the current name text. onStart hides the indicator behind the spinner, and
        // onFinish swaps them back after success or failure.
        ApiCityClient.get_check_username(this, editName.getText().toString(), new XiciResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                progressBar.setVisibility(View.VISIBLE);
                result_state.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                try {
                    mCheckUserName = CheckUserName.parse(response);
                    // registered == 1 marks the name as known and clears mUserNameWrong. Any other
                    // value shows the wrong icon and a toast and sets the flag that blocks login.
                    if(mCheckUserName.registered == 1){
                        result_state.setBackground(getResources().getDrawable(R.drawable.inputicon_right));
                        mUserNameWrong = false;
                    }else {
                        result_state.setBackground(getResources().getDrawable(R.drawable.inputicon_wrong));
                        UIUtil.showToast(LoginActivity.this,R.string.username_wrong);
                        mUserNameWrong = true;
                    }

                    // When the server asks for a captcha, the row is shown and a captcha is loaded
                    // without moving focus. showCaptcha clears the captcha field, which fires
                    // textWatcherVerfifi and disables the button until a code is typed.
                    if(mCheckUserName.captcha == 1){
                        layoutVerification.setVisibility(View.VISIBLE);
                        showCaptcha(false);
                    }else {
                        layoutVerification.setVisibility(View.GONE);
                    }
                } catch (XiciException e) {
                    e.printStackTrace();
                    result_state.setBackground(getResources().getDrawable(R.drawable.inputicon_wrong));
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                super.onFailure(throwable);
                result_state.setBackground(getResources().getDrawable(R.drawable.inputicon_wrong));
            }

            @Override
            public void onFinish() {
                super.onFinish();
                progressBar.setVisibility(View.GONE);
                result_state.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 校验手机号
     */
    private void checkUserPhone(){
        // Called only by the phone watcher once the text is 11 characters and starts with "1".
        // Spinner and indicator are handled as in checkUserName.
        ApiCityClient.get_check_userphone(this, editPhone.getText().toString(), new XiciResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                progressBar.setVisibility(View.VISIBLE);
                result_state.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                try {
                    mCheckUserName = CheckUserName.parse(response);
                    // Unlike the name check, this result directly enables or disables the login
                    // button and sets mPhoneNotExist.
                    if(mCheckUserName.registered == 1){
                        btnLogin.setEnabled(true);
                        result_state.setBackground(getResources().getDrawable(R.drawable.inputicon_right));
                        mPhoneNotExist = false;
                    }else {
                        result_state.setBackground(getResources().getDrawable(R.drawable.inputicon_wrong));
                        UIUtil.showToast(LoginActivity.this,R.string.phone_not_exist);
                        mPhoneNotExist = true;
                        btnLogin.setEnabled(false);
                    }

                    // The captcha is shown only for a registered number. showCaptcha(true) clears
                    // the captcha field, so the button enabled just above is disabled again by
                    // textWatcherVerfifi until a captcha is typed.
                    if(mCheckUserName.registered == 1 && mCheckUserName.captcha == 1){
                        layoutVerification.setVisibility(View.VISIBLE);
                        showCaptcha(true);
                    }else {
                        layoutVerification.setVisibility(View.GONE);
                    }
                } catch (XiciException e) {
                    e.printStackTrace();

                    result_state.setBackground(getResources().getDrawable(R.drawable.inputicon_wrong));
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                super.onFailure(throwable);
                result_state.setBackground(getResources().getDrawable(R.drawable.inputicon_wrong));
            }

            @Override
            public void onFinish() {
                super.onFinish();
                progressBar.setVisibility(View.GONE);
                result_state.setVisibility(View.VISIBLE);
            }
        });
    }
    /**
     * 显示验证码
     */
    private void showCaptcha(boolean needfocus) {
        // Clearing first fires textWatcherVerfifi, which disables the login button. Callers that
        // must keep the button state save and restore it around this call, as the countdown
        // handler does.
        editVerifi.setText("");
        if (needfocus) {
            editVerifi.requestFocus();
        }
        ApiCityClient.get_captcha(this, new XiciResponseHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                try {
                    // The captcha image comes as a base64 string under data.image in the JSON
                    // response and is drawn into imgVerifi by FrescoImgUtils.
                    JSONObject responjson = new JSONObject(response);
                    JSONObject jsonObject = responjson.optJSONObject("data");
                    String image = jsonObject.optString("image");
                    FrescoImgUtils.showBase64(image, imgVerifi);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // Request failures go to onFailureRequest; the old image and the cleared field
                // stay as they are.
                onFailureRequest(statusCode, headers, responseString, throwable);
            }
        });
    }

    private View.OnFocusChangeListener checkUserNameFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // The check runs only on losing focus, with a non-empty name, while the button carries
            // the account-mode text, so it never runs in the phone modes.
            if(!editName.hasFocus()){
                if(!TextUtils.isEmpty(editName.getText().toString()) && TextUtils.equals("立即登录", btnLogin.getText()
                        .toString())){
                    checkUserName();
                }
            }else {
                progressBar.setVisibility(View.GONE);
                result_state.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void finish() {
        // Every finish, including those after a successful login, plays the slide-down exit
        // animation.
        super.finish();
        overridePendingTransition(0, R.anim.activity_down);
    }

    @Override
    protected void onDestroy() {
        // Drops any pending countdown tick so the handler does not update views after the activity
        // is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * The checks run in order. Account mode with an empty password disables the button; otherwise
     * a visible, empty captcha row disables it; otherwise it is enabled. Example: account mode,
     * password "abc", captcha row visible, captcha empty, so the second branch applies and the
     * button is disabled. The name length is not checked here.
     */
    private void changeLoginButton() {
        if (TextUtils.equals("立即登录", btnLogin.getText().toString()) && editPassword.getText().length() == 0) {
            btnLogin.setEnabled(false);
        } else if (layoutVerification.getVisibility() == View.VISIBLE && editVerifi.getText().length() == 0) {
            btnLogin.setEnabled(false);
        } else {
            btnLogin.setEnabled(true);
        }
    }

    /**
     * Attached only to the password field; every password edit re-evaluates the button.
     */
    TextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            changeLoginButton();
        }
    };

    //监听，输入用户名——checkUserName
    TextWatcher textWatcherUserName = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            // Any edit to the name invalidates the previous check, so the password and captcha are
            // cleared and the captcha row hidden. Clearing the password fires textWatcher, so
            // changeLoginButton disables the button in account mode.
            editPassword.setText("");
            editVerifi.setText("");
            layoutVerification.setVisibility(View.GONE);
            if (TextUtils.equals("立即登录", btnLogin.getText().toString()) && editName.getText().length() == 0)
            {

                btnLogin.setEnabled(false);
            }
        }
    };


    //监听，输入手机号 ——checkUserPhone   当输入的手机号时，显示打勾
    TextWatcher textWatcherCheckPhone = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            // Every phone edit returns the screen to the request-code step: the SMS code is
            // cleared, both rows are hidden, and the button is relabelled with mState set to
            // GetSms, even if a code was already sent.
            editSmsCode.setText("");
            layoutVerification.setVisibility(View.GONE);
            layoutSms.setVisibility(View.GONE);
            btnLogin.setText("获取短信验证码");
            mState = State.GetSms;
            // The indicator is shown only at exactly 11 characters, where the check below can set
            // its icon.
            if (editPhone.getText().length() != 11) {
                result_state.setVisibility(View.GONE);
            } else {
                result_state.setVisibility(View.VISIBLE);
            }
            if (layoutVerification.getVisibility() == View.VISIBLE && editVerifi.getText().length() == 0) {
                btnLogin.setEnabled(false);

            } else if (editPhone.getText().length() != 0 && editPhone.getText().length() >= 11) {
                if (editPhone.getText().toString().startsWith("1") && editPhone.getText().length() == 11) {
                      checkUserPhone();

                } else {
                    if (editPhone.getText().length() == 11) {
                        UIUtil.showToast(LoginActivity.this, R.string.phone_wrong);
                        result_state.setBackground(getResources().getDrawable(R.drawable.inputicon_wrong));
                    }
                }
            } else {
                btnLogin.setEnabled(false);
            }
        }
    };

    //监听，短信验证码
    TextWatcher textWatcherSms = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            // A visible SMS row with an empty code disables the button, as does a visible, empty
            // captcha row. Otherwise the button is enabled, and a 4-character code also closes the
            // keyboard.
            if (layoutSms.getVisibility() == View.VISIBLE && editSmsCode.getText().length() == 0) {
                btnLogin.setEnabled(false);
            } else if (layoutVerification.getVisibility() == View.VISIBLE && editVerifi.getText().length() == 0) {
                btnLogin.setEnabled(false);
            } else {
                if (editSmsCode.getText().length() == 4) {
                    //输入了自动隐藏键盘
                    hideKeyboard();
                }
                btnLogin.setEnabled(true);
            }
        }
    };

    TextWatcher textWatcherVerfifi = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            // A 4-character captcha closes the keyboard. The button is then enabled only if the
            // captcha is non-empty and, in account mode, both name and password are filled. In the
            // phone modes any non-empty captcha enables it.
            if (editVerifi.getText().length() == 4) {

                hideKeyboard();
            }
            if (editVerifi.getText().length() == 0) {
                btnLogin.setEnabled(false);
            } else if (TextUtils.equals("立即登录", btnLogin.getText().toString()) && editPassword.getText().length() == 0) {
                btnLogin.setEnabled(false);
            } else if (TextUtils.equals("立即登录", btnLogin.getText().toString()) && editName.getText().length() == 0) {
                btnLogin.setEnabled(false);
            } else {
                btnLogin.setEnabled(true);
            }
        }
    };

    /**
     * -----------------------------------------第三方登录----------------------------------------
     */
    private void doOauthVerify(SHARE_MEDIA platform) {
        // Sets the SDK's static redirect setting before each auth request. The result arrives
        // asynchronously in umAuthListener, not as a return value.
        Config.REDIRECT_URL = "http://sns.whalecloud.com/sina2/callback";
        mShareAPI.doOauthVerify(this, platform, umAuthListener);
    }

    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            Logger.d("auth", platform);
            String strplatform;
            // The SINA result carries its user id under "uid", while WEIXIN and every other
            // platform read "openid". Any platform not matched by the first two branches is sent
            // to the server as "qq".
            if (platform == SHARE_MEDIA.SINA)
            {
                strplatform = "weibo";
                openid = data.get("uid");
            }
            else if (platform == SHARE_MEDIA.WEIXIN)
            {
                strplatform = "weixin";
                openid = data.get("openid");
            }
            else
            {
                strplatform = "qq";
                openid = data.get("openid");
            }

            // The token comes from the same result map for every platform. The stored fields and
            // the values passed to thirdPartyLogin are identical.
            access_token = data.get("access_token");

            thirdPartyLogin(strplatform, access_token, openid);
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable throwable) {
            // Auth errors and cancellations only show a short toast; no login request is made.
            Toast.makeText(getApplicationContext(), "授权失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Toast.makeText(getApplicationContext(), "授权取消", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result lets the share SDK finish the auth flow started in doOauthVerify
        // and call umAuthListener.
        mShareAPI.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * ---------------------------------------接口请求及逻辑--------------------------------------
     */


    private void phone_login1() {
        // Clearing the name fires textWatcherUserName while the button still has the account text,
        // so the password and captcha are cleared and the button disabled.
        editName.setText("");
        editName.setVisibility(View.GONE);
        editPhone.setVisibility(View.VISIBLE);
        txt_login_with.setText("账号密码登录");
        btnLogin.setText("获取短信验证码");
        layoutPassword.setVisibility(View.GONE);
        layoutVerification.setVisibility(View.GONE);
        layoutVerification.setVisibility(View.GONE);
        editVerifi.setText("");
        // Clearing the phone fires textWatcherCheckPhone, which itself sets GetSms, the
        // request-code label and a disabled button, since the length is 0.
        editPhone.setText("");
        mState = State.GetSms;
        result_state.setVisibility(View.GONE);
        mCheckUserName = null;
    }

    private void account_login() {
        // This must stay before the label and state assignments below: clearing the phone fires
        // textWatcherCheckPhone, which sets the request-code label and GetSms, and the later lines
        // overwrite both back to account mode.
        editPhone.setText("");
        editName.setVisibility(View.VISIBLE);
        editPhone.setVisibility(View.GONE);
        txt_login_with.setText("手机验证登录");
        btnLogin.setText("立即登录");
        layoutPassword.setVisibility(View.VISIBLE);
        layoutSms.setVisibility(View.GONE);
        layoutVerification.setVisibility(View.GONE);
        editVerifi.setText("");
        // Clearing the name after the label change fires textWatcherUserName with the account text
        // in place, so the password is cleared and the empty-name branch disables the button.
        editName.setText("");
        mState = State.Login;
        result_state.setVisibility(View.GONE);
        mCheckUserName = null;
    }


    /**
     * Remaining countdown ticks; 0 means no countdown is running, which is the only state in which
     * resend_code starts a new request.
     */
    private int mTime = 0;

    private void get_sms() {

        // The captcha text is sent with the phone number even when the captcha row is hidden, in
        // which case it is the cleared, empty field.
        ApiCityClient.get_phone_code(this, editPhone.getText().toString(), editVerifi.getText().toString(),
                new XiciResponseHandler() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // The dialog is created in onStart and dismissed in onFinish, so it covers
                        // the request whether it succeeds or fails.
                        progressDialog = new MaterialDialog.Builder(LoginActivity.this)
                                .title("")
                                .content(R.string.send_wait_sms)
                                .progress(true, 0)
                                .progressIndeterminateStyle(false)
                                .show();
                    }

                    @Override
                    public void onSuccess(String response) {
                        super.onSuccess(response);
                        layoutSms.setVisibility(View.VISIBLE);
                        // Not "立即登录": that text marks account mode for the password checks.
                        btnLogin.setText("登录");
                        // The button stays disabled until textWatcherSms sees a code in the now
                        // visible SMS row.
                        btnLogin.setEnabled(false);
                        mState = State.LoginPhone;
                        UIUtil.showToast(LoginActivity.this, R.string.login_sms);
                        //            验证码发送成功后触发倒计时操作
                        mTime = DISABLE_TIME;
                        // Removing pending ticks first keeps two countdown chains from running at
                        // once; the first tick comes after 100 ms and shows the full count.
                        handler.removeMessages(MSG_SHOWTIME);
                        handler.sendEmptyMessageDelayed(MSG_SHOWTIME, 100);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        onFailureRequest(statusCode, headers, responseString, throwable);
                        // On failure the SMS code is cleared and a new captcha is loaded with
                        // focus and the keyboard shown. mState stays GetSms, so the next press
                        // requests a code again.
                        editSmsCode.setText("");
                        editPhone.hasFocus();
                        showCaptcha(true);
                        showSoftInput();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        progressDialog.dismiss();
                    }
                });
    }

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case MSG_SHOWTIME:
                    try {
                        // When the count reaches 0 the chain stops, resend becomes clickable in
                        // blue, and a fresh captcha is fetched, with focus only if the row is
                        // visible.
                        if (mTime == 0) {
                            handler.removeMessages(MSG_SHOWTIME);
                            txt_resend_code.setText("重新发送");
                            txt_resend_code.setClickable(true);
                            txt_resend_code.setTextColor(getResources().getColor(R.color.new_blue_bg));
                            if (layoutVerification.getVisibility() == View.VISIBLE) {
                                showCaptcha(true);
                            } else {
                                // The row is hidden: the new captcha is loaded without focus, and
                                // clearing the hidden field leaves the button as it was.
                                boolean enabled = btnLogin.isEnabled();
                                showCaptcha(false);
                                btnLogin.setEnabled(enabled);
                            }
                        } else {
                            // Post-decrement shows the current value and then lowers it. After
                            // get_sms sets 60, the ticks display 60, 59 … 1, and the tick after
                            // "1" finds 0 and enables resend, about 60.1 s in total.
                            txt_resend_code.setText(getString(R.string.get_vocde_delayed_format2, String.valueOf(mTime--)));
                            handler.sendEmptyMessageDelayed(MSG_SHOWTIME, 1000);
                            txt_resend_code.setTextColor(getResources().getColor(R.color.new_gray_hint));
                            txt_resend_code.setClickable(false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.removeMessages(MSG_SHOWTIME);
                    }
                    break;
            }
        }

    };
    /**
     * ------------------------------------------接口-----------------------------------------------
     */
    //第三方登录接口
    private void thirdPartyLogin(final String platform, final String access_token, final String openid) {
        ApiCityClient.post_thrid_party(this, platform, access_token, openid, new XiciResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                progressDialog = new MaterialDialog.Builder(LoginActivity.this)
                        .title("")
                        .content(R.string.login_wait)
                        .progress(true, 0)
                        .progressIndeterminateStyle(false)
                        .show();
            }

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                try {
                    // MyUser.parse throws XiciException on an unusable response, which is only
                    // logged, and the screen stays open.
                    MyUser myUser = MyUser.parse(response);
                    User user = new User();
                    user.userName = myUser.screen_name;
                    user.created_at = myUser.r_created_at;
                    user.userid = Long.parseLong(myUser.user_id);
                    user.userlevel = myUser.is_authentic;
                    // The account is kept in the static XiciApp.account and persisted by
                    // saveaccount before the result is set, so callers see it once this activity
                    // returns RESULT_OK.
                    XiciApp.account = new Account(myUser.screen_name, "", myUser.token, 1, user);
                    XiciApp.getInstance().saveaccount();
                    LoginActivity.this.setResult(RESULT_OK);
                    finish();
                } catch (XiciException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                try {
                    XiciResult result = XiciResult.city_fail(responseString);
                    // A failure message starting with "tbd:" carries a nickname after the
                    // 4-character prefix. For example "tbd:abc" gives "abc", which is passed with
                    // the OAuth values to ThirdPartyActivity before this screen closes. Any other
                    // message is shown as a toast.
                    if (result.msg.startsWith("tbd:")) {
                        String nickname = result.msg.substring(4, result.msg.length());
                        ThirdPartyActivity.start(LoginActivity.this, nickname,
                                platform, access_token, openid);
                        finish();
                    } else {
                        UIUtil.showToast(LoginActivity.this,result.msg);
                    }
                } catch (XiciException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                progressDialog.dismiss();
            }
        });
    }

    //用户登陆接口
    private void login(final String username, final String password, final String captcha) {
        // The captcha argument is the captcha field's text and is empty when the row was never
        // shown.
        ApiCityClient.post_login(this, username, password, captcha, new XiciResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                progressDialog = new MaterialDialog.Builder(LoginActivity.this)
                        .title("")
                        .content(R.string.login_wait)
                        .progress(true, 0)
                        .progressIndeterminateStyle(false)
                        .show();
            }

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                MobclickAgent.onEvent(LoginActivity.this, "v3_login_username");
                try {
                    // The account is built and saved the same way as in thirdPartyLogin, before
                    // the password check below, so the user stays logged in whichever dialog
                    // button is chosen.
                    MyUser myUser = MyUser.parse(response);
                    User user = new User();
                    user.userName = myUser.screen_name;
                    user.created_at = myUser.r_created_at;
                    user.userid = Long.parseLong(myUser.user_id);
                    user.userlevel = myUser.is_authentic;
                    XiciApp.account = new Account(myUser.screen_name, "", myUser.token, 1, user);
                    XiciApp.getInstance().saveaccount();

                    // The submitted password is checked locally only after the server accepted it.
                    // If StringUtil.checkPsw rejects it, a dialog that cannot be cancelled offers
                    // to change it, and both buttons set RESULT_OK and finish.
                    if (!StringUtil.checkPsw(password)) {
                        //修改密码
                        new MaterialDialog.Builder(LoginActivity.this)
                                .content("密码存在安全风险,立即修改密码")
                                .title("提示")
                                .positiveText("修改密码")
                                .negativeText("继续登录")
                                .callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                        super.onPositive(dialog);
                                        MobclickAgent.onEvent(LoginActivity.this, "v3_change_password");
                                        LoginActivity.this.setResult(RESULT_OK);
                                        // Opens ResetMineInfoActivity with the value 19 and then
                                        // closes this screen.
                                        ResetMineInfoActivity.start(LoginActivity.this, 19);
                                        finish();
                                    }

                                    @Override
                                    public void onNegative(MaterialDialog dialog) {
                                        super.onNegative(dialog);
                                        LoginActivity.this.setResult(RESULT_OK);
                                        UIUtil.showToast(LoginActivity.this, R.string.login_success);
                                        finish();
                                    }
                                })
                                .cancelable(false)
                                .show();

                    } else {
                        //无需修改密码
                        LoginActivity.this.setResult(RESULT_OK);
                        UIUtil.showToast(LoginActivity.this, R.string.login_success);
                        finish();
                    }
                } catch (XiciException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // After the shared failure handling, a new captcha is loaded with focus and the
                // keyboard shown, so the next attempt can include it.
                onFailureRequest(statusCode, headers, responseString, throwable);
                showCaptcha(true);
                showSoftInput();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                progressDialog.dismiss();
            }
        });
    }

    //手机登陆接口
    private void login_phone(String phone, String code) {
        ApiCityClient.post_login_phone(this, phone, code, new XiciResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                progressDialog = new MaterialDialog.Builder(LoginActivity.this)
                        .title("")
                        .content(R.string.login_wait)
                        .progress(true, 0)
                        .progressIndeterminateStyle(false)
                        .show();
            }

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                MobclickAgent.onEvent(LoginActivity.this, "v3_login_phone");
                try {

                    // Same account construction and save as the other login paths, followed
                    // directly by RESULT_OK and finish.
                    MyUser myUser = MyUser.parse(response);
                    User user = new User();
                    user.userName = myUser.screen_name;
                    user.created_at = myUser.r_created_at;
                    user.userid = Long.parseLong(myUser.user_id);
                    user.userlevel = myUser.is_authentic;
                    XiciApp.account = new Account(myUser.screen_name, "", myUser.token, 1, user);
                    XiciApp.getInstance().saveaccount();

                    LoginActivity.this.setResult(RESULT_OK);
                    UIUtil.showToast(LoginActivity.this, R.string.login_success);
                    finish();
                } catch (XiciException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                onFailureRequest(statusCode, headers, responseString, throwable);
                // The used SMS code is cleared and a new captcha loaded. mState stays LoginPhone,
                // so the button still submits phone and code.
                editSmsCode.setText("");
                showCaptcha(true);
                showSoftInput();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                progressDialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                finish();
                break;

            case R.id.imgVerification:
                showCaptcha(true);
                break;

            case R.id.resend_code:
                // A resend is accepted only after the countdown has reached zero; get_sms starts
                // the next countdown when the code is sent.
                if (mTime == 0) {
                    this.get_sms();
                }
                break;

            case R.id.password_eye:
                // Switches the password field between hidden and visible input and swaps the eye
                // icon. The cursor is then put at the end of the text, and the flag flips for the
                // next click.
                if (showpassword) {
                    imgEye.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_eye));
                    editPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    imgEye.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_eye_on));
                    editPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                }
                Editable etable = editPassword.getText();
                Selection.setSelection(etable, etable.length());
                showpassword = !showpassword;
                break;
            case R.id.bg:
                hideKeyboard();
                break;
            case R.id.loginButton:
                // The button's action depends only on mState, not on its label; the label is read
                // only by the enabling checks.
                switch (mState) {
                    case Login: //账号登录
                        if(mUserNameWrong){
                            UIUtil.showToast(LoginActivity.this, R.string.username_wrong);
                        }else {
                            // A name check that never ran or failed to parse leaves mUserNameWrong
                            // false, so login proceeds and the server decides.
                            login(editName.getText().toString(), editPassword.getText().toString(), editVerifi.getText().toString());
                        }
                        break;
                    case GetSms: //手机号获取短信验证码
                        // The phone format is checked again here because the button can be enabled
                        // for input the watcher did not check, for example text longer than 11
                        // characters.
                        if (editPhone.getText().toString().startsWith("1") && editPhone.getText().length() == 11) {
                            if(mPhoneNotExist) {
                                UIUtil.showToast(LoginActivity.this, R.string.phone_not_exist);
                            }else {
                                get_sms();
                            }
                        } else {
                            UIUtil.showToast(LoginActivity.this, R.string.phone_wrong);
                            result_state.setBackground(getResources().getDrawable(R.drawable.inputicon_wrong));
                        }

                        break;
                    case LoginPhone: //手机验证登录
                        login_phone(editPhone.getText().toString(), editSmsCode.getText().toString());
                        break;
                }
                break;

            case R.id.login_with:    //换种方式登录
                // From Login the link switches to phone mode; from either phone state it returns
                // to account mode.
                switch (mState) {
                    case Login:
                        phone_login1();
                        break;
                    case GetSms:
                        account_login();
                        break;
                    case LoginPhone:
                        account_login();
                        break;
                }
                break;

            // Each third-party button logs its own event and then starts OAuth for its platform.
            case R.id.thridpart_weixin:
                MobclickAgent.onEvent(LoginActivity.this, "v3_login_wechat");
                doOauthVerify(SHARE_MEDIA.WEIXIN);
                break;

            case R.id.thridpart_weibo:
                MobclickAgent.onEvent(LoginActivity.this, "v3_login_weibo");
                doOauthVerify(SHARE_MEDIA.SINA);
                break;
            case R.id.thridpart_qq:
                MobclickAgent.onEvent(LoginActivity.this, "v3_login_qq");
                doOauthVerify(SHARE_MEDIA.QQ);
                break;
            case R.id.registerView://这里已经走了注册信息填写界面

                // Registration opens in its own activity and this screen closes, without passing a
                // result back.
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
                finish();
                break;
        }
    }
}
