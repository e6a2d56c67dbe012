/*
 * Runs a three-step password reset for a phone-number account. In the first step the user enters a
 * phone number and an image captcha to request an SMS code. In the second the user enters that
 * code, and in the third a new password typed twice. The integer step field decides what the
 * single bottom button does in onClick and which fields changeButtonState requires before enabling
 * it. The hasThisPhone field caches the server's registration check, made when the phone field
 * loses focus, and both SMS requests run only when it is 0. After the SMS request succeeds, a
 * Handler counts down the resend link once per second.
 */
package net.minerex.newapp.ui.login2;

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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.view.DraweeView;

import net.minerex.newapp.R;
import net.minerex.newapp.support.request.ApiCityClient;
import net.minerex.newapp.support.util.FrescoImgUtils;
import net.minerex.newapp.support.util.StringUtil;
import net.minerex.newapp.support.util.UIUtil;
import net.minerex.newapp.support.util.XiciResponseHandler;
import net.minerex.newapp.support.widget.SimpleTextWatcher;
import net.minerex.newapp.ui.base.BaseActivity;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPswActivity extends BaseActivity implements View.OnClickListener{

    private Button bottomButton;
    private LoginEditText editName, editVerification, editSmsCode, editNewPassword, editRepeatPassword;
    /**
     * These are instance fields, but being final with constant initializers they are constant
     * variables, so they can serve as the case labels in onClick and changeButtonState.
     */
    public final int STEP_GET_SMS = 1, STEP_OVERSET_PASSWORD = 2, STEP_COMPELETE_SET = 3;
    /**
     * The step advances only inside the success callbacks of get_reset_code and post_reset_code.
     * It falls back to STEP_GET_SMS when the phone text changes during step 2.
     */
    private int step = STEP_GET_SMS;
    private TextView resend_code;
    private ImageButton password_eye_new,password_eye_repeat;

    /**
     * This stays empty until the SMS code is accepted in checkSMSCode. setPassword then sends this
     * saved number rather than whatever the phone field holds.
     */
    private String phoneNumber = "";
    private ProgressBar progressBar;
    private View result_state;
    private DraweeView imgVerification;
    /**
     * 0 means the number is registered, 2 means it is not registered or the check failed, and 1
     * means it is unchecked or badly formed. Starting at 1 makes both request methods show the
     * format toast until a check succeeds.
     */
    private int hasThisPhone = 1;

    /**
     * This is the only message id the countdown handler reacts to.
     */
    private static final int MSG_SHOWTIME = 1;
    /**
     * This is the countdown length in ticks, one tick per second, loaded into mTime each time an
     * SMS is sent.
     */
    private static final int DISABLE_TIME = 60;

    /**
     * These track whether each password field currently shows plain text. The eye buttons flip
     * them.
     */
    private boolean showpassword_new = false;
    private boolean showpassword_repeat = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_psw);

        initView();

        // The first step needs a captcha, so one is requested as soon as the views are bound.
        showCaptcha();
    }

    private void initView() {
        bottomButton = (Button) findViewById(R.id.bottomButton);
        editName = (LoginEditText) findViewById(R.id.editName);
        editVerification = (LoginEditText) findViewById(R.id.editVerification);
        editSmsCode = (LoginEditText) findViewById(R.id.editSmsCode);
        editNewPassword = (LoginEditText) findViewById(R.id.editNewPassword);
        editRepeatPassword = (LoginEditText) findViewById(R.id.editRepeatPassword);
        resend_code = (TextView) findViewById(R.id.resend_code);
        password_eye_new = (ImageButton)findViewById(R.id.password_eye_new);
        password_eye_repeat = (ImageButton)findViewById(R.id.password_eye_repeat);
        imgVerification = (DraweeView) findViewById(R.id.imgVerification);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        result_state = findViewById(R.id.result_state);

        // Any edit to the phone number clears the captcha and SMS fields. Those setText calls fire
        // textWatcher as well. During step 2 the screen also returns to step 1 with a fresh
        // captcha.
        editName.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                editVerification.setText("");
                editSmsCode.setText("");
                if (STEP_OVERSET_PASSWORD == step) {
                    step = STEP_GET_SMS;
                    findViewById(R.id.sms_layout).setVisibility(View.GONE);
                    showCaptcha();
                    bottomButton.setText("获取短信验证码");
                    // This disables the button right away. The changeButtonState call below then
                    // recomputes it, and it stays disabled because the captcha text was just
                    // cleared.
                    bottomButton.setEnabled(false);
                }
                // Runs for every edit in any step, so the button state always matches the new
                // phone text.
                changeButtonState();
            }
        });

        // All four other inputs share one watcher, because only the button state depends on them.
        editVerification.addTextChangedListener(textWatcher);
        editSmsCode.addTextChangedListener(textWatcher);
        editNewPassword.addTextChangedListener(textWatcher);
        editRepeatPassword.addTextChangedListener(textWatcher);

        bottomButton.setOnClickListener(this);
        resend_code.setOnClickListener(this);
        password_eye_new.setOnClickListener(this);
        password_eye_repeat.setOnClickListener(this);
        imgVerification.setOnClickListener(this);
        findViewById(R.id.login_layout).setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);

        //用户名框焦点事件
        editName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Leaving the field starts the server check. Entering it resets hasThisPhone to 1
                // and hides the indicators, so a result for an earlier number cannot be used after
                // editing.
                if (!editName.hasFocus()){
                    checkPhone();
                }else {
                    hasThisPhone = 1;
                    progressBar.setVisibility(View.GONE);
                    result_state.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 验证手机号是否已经注册
     */
    private void checkPhone() {
        String phone = editName.getText().toString();
        // An empty field does nothing here. hasThisPhone keeps the 1 set when focus arrived.
        if (!TextUtils.isEmpty(phone)) {
            // Only the first character and the length are checked locally. For example, an
            // 11-character entry starting with "1" goes to the server, while a 10-character one
            // gets the wrong icon and a toast.
            if (phone.startsWith("1") && phone.length() == 11) {
                ApiCityClient.get_check_phone(this, editName.getText().toString(), new XiciResponseHandler() {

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
                            JSONObject jo = new JSONObject(response);
                            // A data object without a "registered" key reads as false through
                            // optBoolean, so it counts as unregistered. A missing data object
                            // throws JSONException and lands in the catch below.
                            if (jo.getJSONObject("data").optBoolean("registered")) {
                                result_state.setBackground(getResources().getDrawable(R.drawable.inputicon_right));
                                hasThisPhone = 0;
                            } else {
                                UIUtil.showToast(ForgotPswActivity.this, "用户不存在");
                                result_state.setBackground(getResources().getDrawable(R.drawable.inputicon_wrong));
                                hasThisPhone = 2;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            UIUtil.showToast(ForgotPswActivity.this, "接口返回数据格式不正确");
                            result_state.setBackground(getResources().getDrawable(R.drawable.inputicon_wrong));
                            hasThisPhone = 2;
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        onFailureRequest(statusCode, headers, responseString, throwable);
                        result_state.setBackground(getResources().getDrawable(R.drawable.inputicon_wrong));
                        hasThisPhone = 2;
                    }

                    // Runs after either outcome. It swaps the spinner for the right or wrong icon
                    // set in the success or failure callback.
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        progressBar.setVisibility(View.GONE);
                        result_state.setVisibility(View.VISIBLE);

                    }
                });

            }else{
                // A malformed number puts the flag back to 1, so both request methods show the
                // format toast instead of calling the server.
                hasThisPhone  = 1;
                result_state.setVisibility(View.VISIBLE);
                result_state.setBackground(getResources().getDrawable(R.drawable.inputicon_wrong));
                UIUtil.showToast(this, "手机号格式不正确");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Closing uses the overridden finish, so the slide-down exit animation applies.
            case R.id.close: {
                finish();
                break;
            }
            // Tapping the captcha image loads a new one and moves focus and the keyboard to the
            // captcha input.
            case R.id.imgVerification:
                editVerification.requestFocus();
                showSoftInput();
                showCaptcha();
                break;

            case R.id.resend_code:
                // When the captcha row is hidden, the first tap only reveals it, because resendSMS
                // needs a captcha. A later tap sends the SMS.
                if (findViewById(R.id.verification_layout).getVisibility() == View.GONE) {
                    findViewById(R.id.verification_layout).setVisibility(View.VISIBLE);
                } else {
                    resendSMS();
                }
                break;
            case R.id.bottomButton:
                // The same button performs a different request in each step. Each request changes
                // step only in its own success callback.
                switch (step) {

                    case STEP_GET_SMS:
                        resendSMS();
                        break;
                    case STEP_OVERSET_PASSWORD:
                        checkSMSCode();
                        break;
                    case STEP_COMPELETE_SET:
                        setPassword();
                        break;
                }
                // The requests are asynchronous, so this recomputes the button for the step as it
                // was before any response arrives.
                changeButtonState();
                break;
            case R.id.login_layout:
                // Goes to the login screen and closes this one, so going back does not return to
                // the reset flow.
                startLoginActivity(0,"");
                finish();

                break;
            case R.id.password_eye_new:
                if (showpassword_new){
                    password_eye_new.setImageResource(R.drawable.login_icon_eye);
                    // Switches the field to masked password input and shows the closed-eye icon.
                    editNewPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);

                }
                else{
                    password_eye_new.setImageResource(R.drawable.login_icon_eye_on);
                    editNewPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                }
                Editable etable1 = editNewPassword.getText();
                // After the input type changes, the cursor is moved to the end of the text so
                // typing continues after the existing characters.
                Selection.setSelection(etable1, etable1.length());
                // The flag is flipped after the views are updated, so on the next tap it describes
                // what is now shown.
                showpassword_new = showpassword_new ? false : true;
                break;
            case R.id.password_eye_repeat:
                if (showpassword_repeat){
                    password_eye_repeat.setImageResource(R.drawable.login_icon_eye);
                    editRepeatPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                }
                else{
                    password_eye_repeat.setImageResource(R.drawable.login_icon_eye_on);
                    // Same toggle as for the new-password field, applied to the repeat field and
                    // its own flag.
                    editRepeatPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                }
                Editable etable2 = editRepeatPassword.getText();
                Selection.setSelection(etable2, etable2.length());
                showpassword_repeat = showpassword_repeat ? false : true;
                break;

        }
    }

    //设置新密码
    private void setPassword() {

        String newPassword = editNewPassword.getText().toString();
        String repeatPassword = editRepeatPassword.getText().toString();
        // The checks run in a fixed order: new password empty, repeat empty, format rejected by
        // StringUtil.checkPsw, then mismatch. Only the first failing check shows a toast.
        if (TextUtils.isEmpty(newPassword)) {
            UIUtil.showToast(this, "密码不可为空");
        } else if (TextUtils.isEmpty(repeatPassword)) {
            UIUtil.showToast(this, "确认密码不可为空");
        }else if (!StringUtil.checkPsw(newPassword)){
            UIUtil.showToast(this, "密码格式不正确");
        }else if (!TextUtils.equals(newPassword, repeatPassword)) {
            UIUtil.showToast(this, "两次输入密码不一致");
        }else {
            // The dialog is built up front so the callbacks can show it in onStart and dismiss it
            // in onFinish.
            final MaterialDialog dialog = new MaterialDialog.Builder(this).title("")
                    .content("设置密码中...")
                    .progress(true, 0).progressIndeterminateStyle(false).build();
            // By this point repeatPassword equals newPassword, so sending either one is the same.
            // The phone number is the one saved when the SMS code was accepted.
            ApiCityClient.post_reset_psw(this, phoneNumber, repeatPassword, new XiciResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    dialog.show();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    dialog.dismiss();
                }

                @Override
                public void onSuccess(String response) {
                    super.onSuccess(response);
                    // On success the user goes to login and this screen closes. The toast uses the
                    // activity context, which still exists right after finish is called.
                    startLoginActivity(0, "");
                    finish();
                    UIUtil.showToast(ForgotPswActivity.this, "密码修改成功");
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    onFailureRequest(statusCode, headers, responseString, throwable);
                }
            });
        }
    }

    //检测短信验证码
    private void checkSMSCode() {
        // The phone is read from the field, but the request is gated by the cached hasThisPhone
        // result rather than by re-validating the text.
        final String phone = editName.getText().toString();
        final String code = editSmsCode.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            UIUtil.showToast(this, "手机号不可为空");
        } else if (TextUtils.isEmpty(code)) {
            UIUtil.showToast(this, "短信验证码不可为空");
        } else {
            switch (hasThisPhone){
                case 0:
                    ApiCityClient.post_reset_code(this, phone, code, new XiciResponseHandler() {
                        @Override
                        public void onSuccess(String response) {
                            super.onSuccess(response);
                            // Moves to step 3. The phone, captcha and SMS rows are hidden and the
                            // password rows are shown, and the button stays disabled until both
                            // password fields have text.
                            step = STEP_COMPELETE_SET;
                            findViewById(R.id.name_layout).setVisibility(View.GONE);
                            findViewById(R.id.verification_layout).setVisibility(View.GONE);
                            findViewById(R.id.sms_layout).setVisibility(View.GONE);
                            findViewById(R.id.new_psw_layout).setVisibility(View.VISIBLE);
                            findViewById(R.id.repeat_layout).setVisibility(View.VISIBLE);
                            findViewById(R.id.notify_text).setVisibility(View.VISIBLE);
                            bottomButton.setText("重置密码");
                            bottomButton.setEnabled(false);
                            // Stops the resend countdown. The resend label keeps the last value it
                            // showed.
                            handler.removeMessages(MSG_SHOWTIME);
                            phoneNumber = phone;
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            super.onFailure(statusCode, headers, responseString, throwable);
                            onFailureRequest(statusCode, headers, responseString, throwable);
                        }
                    });
                    break;
                case 2:
                    UIUtil.showToast(this, "用户不存在");
                    break;
                // Covers hasThisPhone == 1, meaning an unchecked or badly formed number.
                default:
                    UIUtil.showToast(this, "手机号格式不正确");
                    break;
            }
        }
    }

    //发送短信验证码
    private void resendSMS() {
        final String phone = editName.getText().toString();
        final String verification = editVerification.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            UIUtil.showToast(this, "手机号不可为空");
        } else if (TextUtils.isEmpty(verification)) {
            UIUtil.showToast(this, "验证码不可为空");
        } else {
            // Sends the SMS only for a number the server confirmed as registered. For an unknown
            // number it only shows a toast.
            switch (hasThisPhone){
                case 0:
                    ApiCityClient.get_reset_code(this, phone, verification, new XiciResponseHandler() {
                        @Override
                        public void onSuccess(String response) {
                            super.onSuccess(response);
                            // Moves to step 2 and reveals the SMS field. The button is relabelled
                            // and disabled until an SMS code is typed.
                            step = STEP_OVERSET_PASSWORD;
                            findViewById(R.id.sms_layout).setVisibility(View.VISIBLE);
                            bottomButton.setText("找回密码");
                            bottomButton.setEnabled(false);
                            // Resets the countdown to 60. Pending ticks are removed first so two
                            // tick chains never run at once, and the first tick comes after 100
                            // ms.
                            mTime = DISABLE_TIME;
                            handler.removeMessages(MSG_SHOWTIME);
                            handler.sendEmptyMessageDelayed(MSG_SHOWTIME,100);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            super.onFailure(statusCode, headers, responseString, throwable);
                            onFailureRequest(statusCode, headers, responseString, throwable);
                            // After a failed send, a new captcha is loaded and focused so the user
                            // can try again.
                            editVerification.requestFocus();
                            showSoftInput();
                            showCaptcha();
                        }
                    });
                    break;
                case 2:
                    UIUtil.showToast(this, "用户不存在");
                    break;
                default:
                    UIUtil.showToast(this, "手机号格式不正确");
                    break;
            }

        }
    }

    private void showCaptcha() {
        // Clearing the captcha text fires textWatcher, which disables the button in step 1 until
        // the new captcha is typed.
        editVerification.setText("");
        ApiCityClient.get_captcha(ForgotPswActivity.this, new XiciResponseHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                try {
                    final JSONObject jsonObject = new JSONObject(response);
                    // Reads data.image from the response and hands it to FrescoImgUtils.showBase64
                    // for display in the captcha view.
                    String image = jsonObject.optJSONObject("data").optString("image");
                    FrescoImgUtils.showBase64(image, imgVerification);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                onFailureRequest(statusCode, headers, responseString, throwable);
            }
        });
    }

    /**
     * Each case returns early with the button disabled when a required field is empty. Otherwise
     * control falls through to enable it.
     */
    private void changeButtonState() {
        switch (step) {
            case STEP_GET_SMS:
                // Step 1 needs a phone and a captcha of any length. For example, phone text plus
                // captcha "ab" enables the button, and reaching 4 captcha characters also hides
                // the keyboard.
                if (editName.getText().length() == 0) {
                    bottomButton.setEnabled(false);
                    return;
                }
                if (editVerification.getText().length() == 0) {
                    bottomButton.setEnabled(false);
                    return;
                } else {
                    if (editVerification.getText().length() == 4) {
                        hideKeyboard();
                    }
                }
                break;
            case STEP_OVERSET_PASSWORD:
                if (editName.getText().length() == 0) {
                    bottomButton.setEnabled(false);
                    return;
                }
                // In step 2 the captcha field is no longer required. The keyboard is hidden only
                // when the focused captcha or SMS field reaches 4 characters.
                if (editVerification.isFocused() && editVerification.getText().length() == 4) {
                    hideKeyboard();
                }
                if (editSmsCode.getText().length() == 0) {
                    bottomButton.setEnabled(false);
                    return;
                }else {
                    if (editSmsCode.isFocused()){
                        if (editSmsCode.getText().length() == 4) {
                            hideKeyboard();
                        }
                    }

                }
                break;
            case STEP_COMPELETE_SET:
                // Step 3 needs only that both passwords are non-empty. Format and equality are
                // checked later in setPassword.
                if (editNewPassword.getText().length() == 0) {
                    bottomButton.setEnabled(false);
                    return;
                }
                if (editRepeatPassword.getText().length() == 0) {
                    bottomButton.setEnabled(false);
                    return;
                }
                break;
        }
        bottomButton.setEnabled(true);
    }

    /**
     * Field initializers run before onCreate, so this watcher already exists when initView
     * attaches it.
     */
    private TextWatcher textWatcher = new SimpleTextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            changeButtonState();
        }
    };

    @Override
    public void finish() {
        super.finish();
        // Every close of this screen, including the redirect to login, uses the slide-down exit
        // animation.
        overridePendingTransition(0, R.anim.activity_down);
    }

    @Override
    protected void onDestroy() {
        // Drops pending countdown ticks, so the handler does not update views after the activity
        // is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
    /**
     * 倒计时
     */
    private int mTime = 0;
    /**
     * Created during field initialization on the main thread, so it runs on the main looper and
     * may touch views directly.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case MSG_SHOWTIME:
                    try{
                        // Zero means the countdown has ended. The resend link is re-enabled in
                        // blue, and a new captcha is loaded and focused for the next send.
                        if (mTime == 0){
                            handler.removeMessages(MSG_SHOWTIME);
                            resend_code.setText("重新发送");
                            resend_code.setClickable(true);
                            resend_code.setTextColor(getResources().getColor(R.color.new_blue_bg));
                            editVerification.requestFocus();
                            showSoftInput();
                            showCaptcha();
                        }else {
                            // Shows the current value, then decrements it. Starting at 60 the
                            // label reads 60, 59 and so on down to 1, and the tick after 1 takes
                            // the zero branch, so the link stays disabled for about 60 seconds.
                            resend_code.setText(getString(R.string.get_vocde_delayed_format2, String.valueOf(mTime--)));
                            handler.sendEmptyMessageDelayed(MSG_SHOWTIME,1000);
                            resend_code.setTextColor(getResources().getColor(R.color.new_gray_hint));
                            resend_code.setClickable(false);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        handler.removeMessages(MSG_SHOWTIME);
                    }
                    break;
            }
        }
    };
}
