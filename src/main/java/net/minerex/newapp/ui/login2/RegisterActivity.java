/*
 * Runs a phone-number sign-up screen that also offers sign-in through WeChat, Weibo or QQ. Typing
 * a valid phone number triggers a server check for an existing account. The button then asks for a
 * voice code, which needs a solved image captcha. A successful send switches the screen into
 * Register state and starts a 60-second resend countdown on a Handler. Registering or a
 * third-party sign-in stores the returned account in XiciApp, then finishes with RESULT_OK. The
 * fields mState, mTime, mUserPhoneExist and mVerifiHasUse are shared by the text watchers, the
 * network callbacks and the click handler, and they decide what the single main button does.
 */
package net.minerex.newapp.ui.login2;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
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
import net.minerex.newapp.support.util.UIUtil;
import net.minerex.newapp.support.util.XiciResponseHandler;
import net.minerex.newapp.support.widget.SimpleTextWatcher;
import net.minerex.newapp.ui.base.BaseActivity;
import net.minerex.newapp.ui.login.ProvisionActivity;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener. Every clickable view registered in onCreate is routed
 * through onClick by view id.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Message id for the countdown tick; the Handler only acts on this value.
     */
    private static final int MSG_SHOWTIME = 1;
    /**
     * Countdown length in seconds. The Handler shows one value per second, from this down to 1,
     * before the resend link becomes clickable again.
     */
    private static final int DISABLE_TIME = 60;
    private RelativeLayout layoutVerification;
    private DraweeView imgVerifi;
    private LoginEditText editPhone;
    private LoginEditText editVerifi;
    private LoginEditText editVoice;
    private Button btnButton;
    private ImageView imgClose;
    private ProgressBar progressBar;
    private View result_state;
    /**
     * Holds the last parsed result of the phone-registration check. Only its registered flag is
     * read.
     */
    private CheckUserName mCheckUserName;
    /**
     * True when the phone is known to be taken or could not be checked. While it is true, the main
     * button in Voice state refuses to request a code.
     */
    private boolean mUserPhoneExist = false;
    /**
     * Set once a successful code request has consumed the current captcha. A later phone edit
     * fetches a new captcha only when this flag is set.
     */
    private boolean mVerifiHasUse = false;
    private RelativeLayout layoutSms;
    private RelativeLayout layoutLogin;
    /**
     * The screen starts by requesting a voice code. It moves to Register only after get_sms
     * succeeds, and any phone edit moves it back to Voice.
     */
    private State mState = State.Voice;
    private RelativeLayout mBg;
    private CheckBox chk_agreeProvision;
    private TextView txt_resend_code;
    private TextView txt_provision;
    private ImageButton weixin;
    private ImageButton weibo;
    private ImageButton qq;
    private UMShareAPI mShareAPI;
    /**
     * One dialog field is shared by get_sms and register. Each onStart assigns it and the matching
     * onFinish dismisses it.
     */
    private MaterialDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.register2);

        btnButton = (Button) findViewById(R.id.loginButton);
        btnButton.setOnClickListener(this);
        imgClose = (ImageView) findViewById(R.id.close);
        imgClose.setOnClickListener(this);
        editPhone = (LoginEditText) findViewById(R.id.editPhone);

        editVerifi = (LoginEditText) findViewById(R.id.editVerification);
        editVoice = (LoginEditText) findViewById(R.id.editVoiceCode);
        layoutVerification = (RelativeLayout) findViewById(R.id.VerificationView);
        editPhone.addTextChangedListener(textWatcherCheckPhone);
        editVerifi.addTextChangedListener(textWatcher);
        editVoice.addTextChangedListener(textWatcherSms);

        txt_resend_code = (TextView) findViewById(R.id.resend_code);
        txt_resend_code.setOnClickListener(this);
        layoutSms = (RelativeLayout) findViewById(R.id.layoutSms);
        layoutLogin = (RelativeLayout) findViewById(R.id.layoutLogin);
        layoutLogin.setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        result_state = (View) findViewById(R.id.result_state);

        imgVerifi = (DraweeView) findViewById(R.id.imgVerification);
        imgVerifi.setOnClickListener(this);

        // The share API instance also receives onActivityResult, so that OAuth results reach
        // umAuthListener.
        mShareAPI = UMShareAPI.get(this);
        weixin = (ImageButton) findViewById(R.id.thridpart_weixin);
        weixin.setOnClickListener(this);
        weibo = (ImageButton) findViewById(R.id.thridpart_weibo);
        weibo.setOnClickListener(this);
        qq = (ImageButton) findViewById(R.id.thridpart_qq);
        qq.setOnClickListener(this);
        mBg = (RelativeLayout) findViewById(R.id.bg);
        mBg.setOnClickListener(this);

        // The number is checked when the field loses focus: it must start with "1" and be exactly
        // 11 characters. For example, "12345678901" passes, while "2345678901" fails on both rules
        // and shows the wrong-input icon.
        editPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (!editPhone.hasFocus()) {
                    if (!editPhone.getText().toString().startsWith("1") || editPhone.getText().length() != 11) {
                        UIUtil.showToast(RegisterActivity.this, R.string.phone_wrong);
                        result_state.setBackground(getResources().getDrawable(R.drawable.inputicon_wrong));
                    }
                }
            }
        });

        chk_agreeProvision = (CheckBox) findViewById(R.id.chk_agree_provision);
        // The agreement box starts checked. Register state refuses to submit if the user unchecks
        // it.
        chk_agreeProvision.setChecked(true);

        txt_provision = (TextView) findViewById(R.id.txt_provision);

        /**
         * 同意用户协议
         */
        txt_provision.setText("我已经阅读并同意");
        SpannableString provision = new SpannableString("《西祠胡同用户协议》");
        // The span covers the whole agreement title. It draws the title blue without an underline
        // and opens ProvisionActivity on tap.
        provision.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.text_color_blue)); // 设置链接文字颜色
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                ProvisionActivity.start(RegisterActivity.this);
            }
        }, 0, provision.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // A highlight colour of 0 is fully transparent, so tapping the link leaves no coloured
        // background behind.
        txt_provision.setHighlightColor(0);
        txt_provision.append(provision);
        // LinkMovementMethod is required for ClickableSpan taps to be delivered. Without it the
        // appended title would show but not respond.
        txt_provision.setMovementMethod(LinkMovementMethod.getInstance());

        // Sets the initial button state and loads the first captcha image.
        changeButton();
        showCaptcha();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result lets the share library finish an OAuth flow started by
        // doOauthVerify and invoke umAuthListener.
        mShareAPI.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Dropping pending ticks stops the countdown from touching views after the activity is
        // destroyed.
        handler.removeMessages(MSG_SHOWTIME);
        super.onDestroy();
    }

    /**
     * Attached to the captcha field, so every captcha edit recomputes the button state.
     */
    TextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            changeButton();
        }
    };

    /**
     * Any phone edit throws away codes and countdown progress tied to the previous number, and
     * returns the flow to the voice-code step.
     */
    TextWatcher textWatcherCheckPhone = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {

            // Clearing these fields fires their own watchers, which recompute the button's enabled
            // state before the visibility changes below.
            editVoice.setText("");
            editVerifi.setText("");
            layoutSms.setVisibility(View.GONE);
            btnButton.setText("获取语音验证码");
            handler.removeMessages(MSG_SHOWTIME);
            // The countdown is stopped but mTime is set back to the full value rather than 0.
            mTime = DISABLE_TIME;
            mState = State.Voice;
            // A captcha already consumed by a successful code request is replaced. An unused one
            // is kept.
            if (mVerifiHasUse) {
                showCaptcha();
            }


            // The status icon is shown only at exactly 11 characters, the only length that is
            // checked.
            if (editPhone.getText().length() != 11) {
                result_state.setVisibility(View.GONE);
            } else {
                result_state.setVisibility(View.VISIBLE);
            }
            // An empty field disables the button. Lengths 1 to 10 leave whatever state the cleared
            // fields' watchers just set.
            if (editPhone.getText().length() == 0) {
                btnButton.setEnabled(false);
            } else {
                // A well-formed number goes to the server check. An 11-character number not
                // starting with "1" is marked wrong locally, with no request.
                if (editPhone.getText().toString().startsWith("1") && editPhone.getText().length() == 11) {
                    checkUserPhone();
                } else {
                    if (editPhone.getText().length() == 11) {
                        UIUtil.showToast(RegisterActivity.this, R.string.phone_wrong);
                        result_state.setBackground(getResources().getDrawable(R.drawable.inputicon_wrong));
                    }
                }
            }
        }
    };

    /**
     * Enables the button unless a visible captcha field or a visible voice-code field is empty.
     * When the captcha reaches 4 characters, the keyboard is hidden as well.
     */
    private void changeButton() {
        if (layoutVerification.getVisibility() == View.VISIBLE && editVerifi.getText().length() == 0) {
            btnButton.setEnabled(false);
        } else {
            if (layoutVerification.getVisibility() == View.VISIBLE && editVerifi.getText().length() == 4) {
                hideKeyboard();
            }
            if (layoutSms.getVisibility() == View.VISIBLE && editVoice.getText().length() == 0) {
                btnButton.setEnabled(false);
            } else {
                btnButton.setEnabled(true);
            }
        }
    }

    /**
     * Voice means the button requests a voice code. Register means it submits the phone and the
     * received code.
     */
    private enum State {
        Voice, Register
    }

    /**
     * Clears the captcha input and loads a new image. The response's data.image is a Base64 image
     * handed to Fresco. A parsed image marks the captcha as unused.
     */
    private void showCaptcha() {
        editVerifi.setText("");
        ApiCityClient.get_captcha(RegisterActivity.this, new XiciResponseHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                try {
                    JSONObject object = new JSONObject(response);
                    String image = object.optJSONObject("data").optString("image");
                    FrescoImgUtils.showBase64(image, imgVerifi);
                    mVerifiHasUse = false;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // Failures go to the shared request-failure handling of the base activity.
                onFailureRequest(statusCode, headers, responseString, throwable);
            }

        });
    }

    /**
     * Asks the server whether the typed phone is already registered. A spinner replaces the status
     * icon until the request finishes.
     */
    private void checkUserPhone() {
        ApiCityClient.get_check_reisterphone(RegisterActivity.this, editPhone.getText().toString(), new XiciResponseHandler() {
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

                    // A registered value of 1 means the phone already has an account. Any other
                    // value marks it available.
                    mCheckUserName = CheckUserName.parse(response);
                    if (mCheckUserName.registered == 1) {
                        UIUtil.showToast(RegisterActivity.this, R.string.phone_exist);
                        result_state.setBackground(getResources().getDrawable(R.drawable.inputicon_wrong));
                        mUserPhoneExist = true;
                    } else {
                        result_state.setBackground(getResources().getDrawable(R.drawable.inputicon_right));
                        mUserPhoneExist = false;
                    }
                } catch (XiciException e) {
                    // An unparsable response is treated the same as an existing phone, which
                    // blocks the code request.
                    e.printStackTrace();
                    result_state.setBackground(getResources().getDrawable(R.drawable.inputicon_wrong));
                    mUserPhoneExist = true;
                }
            }

            // A network failure also blocks the code request, by marking the phone as existing.
            @Override
            public void onFailure(Throwable throwable) {
                super.onFailure(throwable);
                result_state.setBackground(getResources().getDrawable(R.drawable.inputicon_wrong));
                mUserPhoneExist = true;
            }

            // The status icon returns after every outcome, carrying whichever drawable the success
            // or failure branch set.
            @Override
            public void onFinish() {
                super.onFinish();
                progressBar.setVisibility(View.GONE);
                result_state.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Remaining countdown seconds. It starts at 0, and the resend link only calls get_sms while it
     * is 0.
     */
    private int mTime = 0;
    /**
     * Counts down on the main thread. Each tick shows the current value, decrements it and posts
     * itself again in 1000 ms. At 0 it stops, re-enables the resend link and loads a new captcha.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_SHOWTIME:
                    try {
                        // Reaching 0 also refocuses the captcha field and opens the keyboard,
                        // because the next resend needs a fresh captcha.
                        if (mTime == 0) {
                            handler.removeMessages(MSG_SHOWTIME);
                            txt_resend_code.setText("重新发送");
                            txt_resend_code.setClickable(true);
                            txt_resend_code.setTextColor(getResources().getColor(R.color.new_blue_bg));
                            editVerifi.requestFocus();
                            showSoftInput();
                            showCaptcha();
                        } else {
                            // The post-decrement shows the value before it drops. After get_sms
                            // sets 60, the ticks show 60, 59 … 1, then the 0 branch runs.
                            txt_resend_code.setText(getString(R.string.get_vocde_delayed_format2,String.valueOf(mTime--)));
                            handler.sendEmptyMessageDelayed(MSG_SHOWTIME, 1000);
                            txt_resend_code.setTextColor(getResources().getColor(R.color.new_gray_hint));
                            txt_resend_code.setClickable(false);
                        }
                    } catch (Exception e) {
                        // Any exception during a tick ends the countdown by removing pending
                        // ticks.
                        e.printStackTrace();
                        handler.removeMessages(MSG_SHOWTIME);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Requests a voice code for the typed phone, sending the captcha text with it. A modal
     * progress dialog stays up while the request runs.
     */
    private void get_sms() {

        ApiCityClient.get_reister_call(RegisterActivity.this, editPhone.getText().toString(), editVerifi.getText().toString(), new XiciResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                progressDialog =  new MaterialDialog.Builder(RegisterActivity.this)
                        .title("")
                        .content(R.string.send_wait_sms)
                        .progress(true, 0)
                        .progressIndeterminateStyle(false)
                        .show();
            }
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                // On success the code field appears and the button label switches to registering.
                // The button stays disabled until a code is typed, and the state moves to
                // Register.
                layoutSms.setVisibility(View.VISIBLE);
                btnButton.setText("立即注册");
                btnButton.setEnabled(false);
                // Restarts the countdown from 60. Pending ticks are removed first so two chains
                // never run at once, and the first tick follows after 100 ms.
                mTime = DISABLE_TIME;
                handler.removeMessages(MSG_SHOWTIME);
                handler.sendEmptyMessageDelayed(MSG_SHOWTIME, 100);
                mState = State.Register;
                UIUtil.showToast(RegisterActivity.this, R.string.login_voice);
                // The captcha was accepted, so the next phone edit must fetch a new one.
                mVerifiHasUse = true;
            }

            // On failure the voice-code input is cleared and a new captcha is loaded, since the
            // old one cannot be reused.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                onFailureRequest(statusCode, headers, responseString, throwable);
                editVoice.setText("");
                showSoftInput();
                showCaptcha();
                mVerifiHasUse = false;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish dismisses the dialog that onStart created for this same request.
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Submits the phone and voice code. On success it builds a User from the parsed MyUser, stores
     * a new Account in XiciApp, saves it and closes with RESULT_OK.
     */
    private void register(String phone, String code) {
        ApiCityClient.post_register(RegisterActivity.this, phone, code, new XiciResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                progressDialog = new MaterialDialog.Builder(RegisterActivity.this)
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
                    // A parse failure stays on this screen with a failure toast. The user_id
                    // string must be numeric for Long.parseLong.
                    MyUser myUser = MyUser.parse(response);
                    User user = new User();
                    user.userName = myUser.screen_name;
                    user.created_at = myUser.r_created_at;
                    user.userid = Long.parseLong(myUser.user_id);
                    user.userlevel = myUser.is_authentic;

                    // The Account is built with an empty second argument plus the returned token.
                    // saveaccount persists the global account set here.
                    XiciApp.account = new Account(myUser.screen_name, "", myUser.token, 1, user);
                    XiciApp.getInstance().saveaccount();

                    // RESULT_OK tells the caller that an account now exists before this activity
                    // closes.
                    setResult(RESULT_OK);
                    finish();

                } catch (XiciException e) {
                    e.printStackTrace();
                    UIUtil.showToast(RegisterActivity.this, "注册失败");
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                onFailureRequest(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Set in umAuthListener.onComplete and also passed directly to thirdPartyLogin.
     */
    private String access_token;
    private String openid;

    /**
     * 授权。如果授权成功，则获取用户信息
     */
    private void doOauthVerify(SHARE_MEDIA platform) {
        // Sets the library's global redirect address before every authorization request.
        Config.REDIRECT_URL = "http://sns.whalecloud.com/sina2/callback";
        // The result comes back through onActivityResult, which hands it on to umAuthListener.
        mShareAPI.doOauthVerify(RegisterActivity.this, platform, umAuthListener);
    }


    /**
     * Maps a finished authorization to the platform name and credentials the server expects, then
     * starts the third-party sign-in.
     */
    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            String strplatform;
            Logger.d("jdoe",data.keySet());
            // Weibo returns the user id under "uid", while WeChat and QQ use "openid".
            if(platform==SHARE_MEDIA.SINA){
                strplatform ="weibo";
                openid = data.get("uid");
            }else if(platform ==SHARE_MEDIA.WEIXIN){
                strplatform = "weixin";
                openid = data.get("openid");
            }else{
                // Every platform other than Weibo and WeChat is sent as "qq". onClick only starts
                // these three.
                strplatform = "qq";
                openid = data.get("openid");
            }
            // The token is read under the same key for all three platforms.
            access_token = data.get("access_token");
            thirdPartyLogin(strplatform,access_token,openid);
            return;
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Toast.makeText(getApplicationContext(), "授权失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Toast.makeText(getApplicationContext(), "授权取消", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * 第三方登录
     */
    private void thirdPartyLogin(final String platform, final String access_token, final String openid){
        // Signs in with the third-party credentials. On success it stores the account exactly as
        // register does and closes with RESULT_OK.
        ApiCityClient.post_thrid_party(RegisterActivity.this, platform, access_token, openid, new XiciResponseHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                try {
                    MyUser myUser = MyUser.parse(response);
                    User user = new User();
                    user.userName = myUser.screen_name;
                    user.created_at = myUser.r_created_at;
                    user.userid = Long.parseLong(myUser.user_id);
                    user.userlevel = myUser.is_authentic;

                    XiciApp.account = new Account(myUser.screen_name, "", myUser.token, 1, user);
                    XiciApp.getInstance().saveaccount();

                    UIUtil.showToast(RegisterActivity.this, R.string.login_success);
                    setResult(RESULT_OK);
                    finish();

                } catch (XiciException e) {
                    e.printStackTrace();
                    UIUtil.showToast(RegisterActivity.this, "登录失败");
                }
            }

            // A failure message starting with "tbd:" means the server still needs the user to
            // finish setup. Other messages are shown as a toast.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                try {
                    XiciResult result = XiciResult.city_fail(responseString);
                    if (result.msg.startsWith("tbd:")) {
                        // Drops the four-character prefix to get the suggested nickname. For
                        // example, "tbd:alice" becomes "alice".
                        String nickname = result.msg.substring(4, result.msg.length());
                        ThirdPartyActivity.start(RegisterActivity.this, nickname, platform, access_token, openid);
                        finish();
                    } else {
                        // A failure body that XiciResult cannot parse only prints the stack trace,
                        // with no message to the user.
                        UIUtil.showToast(RegisterActivity.this, result.msg);
                    }

                } catch (XiciException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();

            }
        });
    }

    /**
     * Handles every registered view by id. The main button's action depends on mState.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // The close icon finishes the activity without setting a result.
            case R.id.close:
                finish();
                break;
            // Tapping the captcha image loads a new one and opens the keyboard for typing it.
            case R.id.imgVerification:
                showCaptcha();
                showSoftInput();

                break;
            case R.id.resend_code:
                // A resend needs a captcha, because get_sms sends the captcha text along with the
                // phone.
                if (TextUtils.isEmpty(editVerifi.getText().toString())) {
                    UIUtil.showToast(RegisterActivity.this, R.string.verifi_empty);
                } else {
                    // A resend is only started when the countdown has finished; taps during the
                    // countdown do nothing. get_sms starts the next countdown when the code is sent.
                    if (mTime == 0) {
                        get_sms();
                    }
                }
                break;
            case R.id.bg:
                hideKeyboard();
                break;
            // In Voice state the phone is validated again before a code is requested. In Register
            // state the agreement must be checked first.
            case R.id.loginButton:
                switch (mState) {
                    case Voice:
                        if (editPhone.getText().toString().startsWith("1") && editPhone.getText().length() == 11) {
                            // The flag comes from the latest server check. A failed or unparsable
                            // check also blocks here.
                            if (!mUserPhoneExist) {
                                get_sms();
                            } else {
                                UIUtil.showToast(RegisterActivity.this, R.string.phone_exist);
                            }
                        } else {

                            UIUtil.showToast(RegisterActivity.this, R.string.phone_wrong);
                        }
                        break;
                    case Register:
                        // An unchecked agreement stops here, and the code is not submitted.
                        if(!chk_agreeProvision.isChecked()){
                            UIUtil.showToast(RegisterActivity.this,"请同意用户协议");
                            break;
                        }
                        // An analytics event is recorded before registering, so it counts attempts
                        // rather than successes.
                        MobclickAgent.onEvent(RegisterActivity.this,"v3_signup");
                        register(editPhone.getText().toString(), editVoice.getText().toString());
                        break;
                }
                break;
            // Each third-party button logs its own analytics event, then starts OAuth for its
            // platform.
            case R.id.thridpart_weixin:
                MobclickAgent.onEvent(RegisterActivity.this,"v3_login_wechat");
                doOauthVerify(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.thridpart_weibo:
                MobclickAgent.onEvent(RegisterActivity.this,"v3_login_weibo");
                doOauthVerify(SHARE_MEDIA.SINA);
                break;
            case R.id.thridpart_qq:
                MobclickAgent.onEvent(RegisterActivity.this,"v3_login_qq");
                doOauthVerify(SHARE_MEDIA.QQ);
                break;
            // Switches to the login screen and closes this one.
            case R.id.layoutLogin:
                // The extras give LoginActivity a bid of 0 and an empty bname.
                intent = new Intent(this,LoginActivity.class);
                intent.putExtra("bid",0);
                intent.putExtra("bname","");
                // The new activity is started with FLAG_ACTIVITY_NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                break;
        }
    }

    /**
     * Watches the voice-code field. Unlike changeButton, it ignores the captcha field when
     * deciding the button state.
     */
    TextWatcher textWatcherSms = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            // Codes are treated as 4 characters long, so the keyboard hides once one is fully
            // typed.
            if (layoutSms.getVisibility() == View.VISIBLE && editVoice.getText().length() == 4) {
                hideKeyboard();
            }
            // An empty code disables the button only while the code field is visible. Otherwise
            // any edit here enables it.
            if (layoutSms.getVisibility() == View.VISIBLE && editVoice.getText().length() == 0) {
                btnButton.setEnabled(false);
            } else {
                btnButton.setEnabled(true);
            }
        }
    };
}
