/*
 * Lets a signed-in user bind a new phone number: it requests an SMS code for the typed number,
 * then submits that number, the code and the current account id. Taps reach onClick, which calls
 * doGetCaptcha or doUpdate. A code request starts a countdown: handler messages lower mTime once
 * per second and relabel the code button, and enableBtnSendCode stops the countdown and makes the
 * button tappable again. The phone field links the two steps and survives recreation through saved
 * state. A successful bind returns result -1 and finishes the activity.
 */
package net.minerex.newapp.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;

import net.minerex.newapp.R;
import net.minerex.newapp.app.XiciApp;
import net.minerex.newapp.data.pojo.RegisterResult;
import net.minerex.newapp.support.request.ApiClient;
import net.minerex.newapp.support.request.XiciException;
import net.minerex.newapp.support.util.UIUtil;
import net.minerex.newapp.support.util.XiciResponseHandler;
import net.minerex.newapp.support.widget.materialdesign.views.ButtonRectangle;
import net.minerex.newapp.ui.base.BaseActionBarActivity;

/**
 * 用户名统一化-更换手机！
 */
public class UserUpdateAcitivity extends BaseActionBarActivity implements View.OnClickListener {
    private EditText et_phone;
    private EditText et_captcha;
    private ButtonRectangle btn_captcha;
    private ButtonRectangle next;

    private int index = 0;

    /**
     * captcha is read in doUpdate. phone is read only when a code is requested, and doUpdate sends
     * that number rather than whatever is typed at submit time.
     */
    private String captcha;
    private String phone;

    /**
     * DISABLE_TIME is the countdown length in seconds; each MSG_SHOWTIME message is one tick.
     */
    private static final int MSG_SHOWTIME = 1;
    private static final int DISABLE_TIME = 60;

    /**
     * Seconds left before another code may be requested. At 0 the screen is idle; above 0,
     * doGetCaptcha ignores taps.
     */
    private int mTime = 0;

    /**
     * Shared by both requests: each onStart replaces it, and the success and failure callbacks
     * dismiss it.
     */
    private MaterialDialog progressDialog;

    /**
     * Ticks the countdown. With mTime at 60, the first tick (100 ms after the request starts)
     * shows 60 and stores 59. Later ticks come one second apart, until a tick finds 0 and restores
     * the button, so the label counts down for about a minute.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SHOWTIME:
                    if (mTime == 0) {
                        // 恢复按钮可以点击状态
                        enableBtnSendCode();
                    } else {
                        // 界面显示还剩的时间
                        btn_captcha.setText(getString(
                                R.string.get_vocde_delayed_format, String
                                        .valueOf(mTime--)));
                        // Reschedules itself. The chain ends only when a tick sees 0 or when
                        // onStop or enableBtnSendCode removes the pending message.
                        handler.sendEmptyMessageDelayed(MSG_SHOWTIME, 1000);
                    }
                    break;

            }
        }

    };
    /**
     * Puts username and password extras on the intent; no code in this class reads them.
     */
    public static void start(Context context,String username,String password) {
        Intent intent = new Intent(context, UserUpdateAcitivity.class);
        intent.putExtra("username",username);
        intent.putExtra("password",password);
        context.startActivity(intent);
    }

    @Override
    protected int getTitleToolBar() {
        return R.string.userupdate;
    }

    @Override
    protected int setLayoutResourceIdentifier() {
        return R.layout.activity_update;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        et_phone=(EditText)findViewById(R.id.et_phone);
        et_captcha=(EditText)findViewById(R.id.et_captcha);
        btn_captcha=(ButtonRectangle)findViewById(R.id.btn_captcha);
        btn_captcha.setRippleSpeed(10);
        // The next button's listener is attached by id before the field is assigned; both refer to
        // the same view.
        findViewById(R.id.btn_next).setOnClickListener(this);
        btn_captcha.setOnClickListener(this);
        next=(ButtonRectangle)findViewById(R.id.btn_next);
        next.setRippleSpeed(50);
        // Restores the number from the last code request, so doUpdate can still send it after
        // recreation.
        if (savedInstanceState != null) {
            phone = savedInstanceState.getString("phone");
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("phone", phone);
    }

    /**
     * 获取验证码操作。
     */
    private void doGetCaptcha() {
        if (mTime<=0){
            phone=et_phone.getText().toString();
            // Only the length is checked, so any input of 11 or more characters is sent.
            if (phone.length()<11){
                UIUtil.showToast(this,"请输入有效的手机号码");
            }else{
                ApiClient.getUpdateCaptcha(this, phone, new XiciResponseHandler(){
                    @Override
                    public void onStart() {
                        super.onStart();
                        progressDialog= new MaterialDialog.Builder(UserUpdateAcitivity.this)
                                .title("")
                                .content(R.string.login_wait)
                                .progress(true, 0)
                                .progressIndeterminateStyle(false)
                                .show();
                        // The button is locked and the countdown started in onStart, before any
                        // response, so repeat taps are blocked during the request.
                        btn_captcha.setClickable(false);
                        mTime=DISABLE_TIME;
                        handler.sendEmptyMessageDelayed(MSG_SHOWTIME, 100);

                    }
                    @Override
                    public void onSuccess(String response) {
                        super.onSuccess(response);
                        progressDialog.dismiss();
                        try {
                            RegisterResult result= RegisterResult.updateResultParse(response);
                            // When success is false and no exception is thrown, no message is
                            // shown. Either way the countdown started in onStart keeps running.
                            if (result.success){
                                UIUtil.showToast(UserUpdateAcitivity.this,"发送成功");
                                btn_captcha.setClickable(false);
                            }
                        } catch (XiciException e) {
                            // A parse error resets the countdown and re-enables the button, so the
                            // user can retry at once.
                            mTime=0;
                            enableBtnSendCode();
                            UIUtil.showToast(UserUpdateAcitivity.this,e.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        super.onFailure(error);
                        progressDialog.dismiss();
                        UIUtil.showToast(UserUpdateAcitivity.this, R.string.networkerror);
                        // A network failure also clears the countdown, so the code can be
                        // requested again right away.
                        mTime=0;
                        enableBtnSendCode();
                    }
                });
            }
        }
    }

    //验证码检测
    private void doUpdate() {
         captcha=et_captcha.getText().toString();
        // Only emptiness is checked; the server decides whether the code is valid.
        if (TextUtils.isEmpty(captcha)){
            UIUtil.showToast(this,"请输入有效的验证码");
        }else{
            // Sends the number captured by the last code request, together with the logged-in
            // account id.
            ApiClient.userUpdate(this, phone, captcha, XiciApp.getAccountId(), new XiciResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    progressDialog= new MaterialDialog.Builder(UserUpdateAcitivity.this)
                            .title("")
                            .content(R.string.login_wait)
                            .progress(true, 0)
                            .progressIndeterminateStyle(false)
                            .show();
                }

                @Override
                public void onSuccess(String response) {
                    super.onSuccess(response);
                    progressDialog.dismiss();
                    try {
                        RegisterResult result= RegisterResult.updateResultParse(response);
                        if (result.success){
                            UIUtil.showToast(UserUpdateAcitivity.this,"绑定成功,请重新登录。");
                            // -1 is Activity.RESULT_OK.
                            setResult(-1);
                            finish();
                        }
                    } catch (XiciException e) {
                        // The server message is shown, and the screen stays open for another
                        // attempt.
                        UIUtil.showToast(UserUpdateAcitivity.this,e.getMsg());
                    }
                }

                @Override
                public void onFailure(Throwable error) {
                    super.onFailure(error);
                    progressDialog.dismiss();
                    UIUtil.showToast(UserUpdateAcitivity.this, R.string.networkerror);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_captcha:
                doGetCaptcha();
                break;
            case R.id.btn_next:
                doUpdate();
                break;
            default:
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removes the pending tick so the countdown pauses while hidden; mTime keeps its value
        // until onResume.
        handler.removeMessages(MSG_SHOWTIME);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on first display too. Coming back to the screen drops any remaining countdown and
        // allows a new code request.
        mTime = 0;
        enableBtnSendCode();
    }
    // 恢复按钮状态
    private void enableBtnSendCode() {
        // 停止handler
        handler.removeMessages(MSG_SHOWTIME);
        // Pending ticks are removed first, so a tick already queued cannot overwrite this label.
        btn_captcha.setText("发送验证码");
        btn_captcha.setClickable(true);
    }

}
