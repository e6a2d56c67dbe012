/*
 * Runs the final step of registration: the user enters a phone number, requests a verification
 * code, and then submits the code to create the account. start passes in the username and
 * password, plus an optional ThirdBind object that also receives those credentials. doGetCaptcha
 * stores the phone number and the server token, and starts a countdown driven by handler and mTime
 * that keeps the send button disabled. doRegister later sends the username, password, stored
 * phone, entered code and token. On success it either opens ThirdBindActivity or shows a toast,
 * and then closes.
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
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;

import net.minerex.newapp.R;
import net.minerex.newapp.data.pojo.RegisterResult;
import net.minerex.newapp.data.pojo.ThirdBind;
import net.minerex.newapp.support.request.ApiClient;
import net.minerex.newapp.support.request.XiciException;
import net.minerex.newapp.support.util.UIUtil;
import net.minerex.newapp.support.util.XiciResponseHandler;
import net.minerex.newapp.support.widget.materialdesign.views.ButtonRectangle;
import net.minerex.newapp.ui.base.BaseActionBarActivity;

public class CaptchaActivity extends BaseActionBarActivity implements View.OnClickListener {

	private static final int MSG_SHOWTIME = 1;

	private ButtonRectangle btn_captcha;

	private ButtonRectangle next;

	private EditText et_phone;

	private EditText et_captcha;

	private String username;

	private String password;

	private ThirdBind thirdBind;

	private MaterialDialog progressDialog;

    private String token;

    private String phone;

    private String captcha;

	public static void start(Context context, String username, String password, ThirdBind thirdBind) {
		Intent intent = new Intent(context, CaptchaActivity.class);
		intent.putExtra("username", username);
		intent.putExtra("password", password);
		// The ThirdBind passed in is changed in place: its username and passwords fields are
		// overwritten before it goes into the intent.
		if (thirdBind != null) {
			thirdBind.username = username;
			thirdBind.passwords = password;
			intent.putExtra("thirdbind", thirdBind);
		}
		context.startActivity(intent);
	}

	@Override
	protected int setLayoutResourceIdentifier(){
		return R.layout.activity_captcha;
	}

	@Override
	protected int getTitleToolBar(){
		return R.string.captcha;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This extra is absent when start got a null ThirdBind. thirdBind then stays null, and a
		// successful registration shows a toast instead of opening ThirdBindActivity.
		Serializable serializable = getIntent().getSerializableExtra("thirdbind");
		if (serializable != null) {
			thirdBind = (ThirdBind) serializable;
		}
		username = getIntent().getStringExtra("username");
        password = getIntent().getStringExtra("password");
        et_phone = (EditText)findViewById(R.id.et_phone);
		et_captcha = (EditText) findViewById(R.id.et_captcha);
        btn_captcha = (ButtonRectangle)findViewById(R.id.btn_captcha);
        btn_captcha.setRippleSpeed(10);
        findViewById(R.id.btn_next).setOnClickListener(this);
        btn_captcha.setOnClickListener(this);
		next=(ButtonRectangle)findViewById(R.id.btn_next);
		next.setRippleSpeed(50);
	}

	private void doGetCaptcha(){
		// A countdown is still running, so the tap is ignored; only one code request and one
		// countdown exist at a time.
		if(mTime>0){
			return;
		}
	    // Kept in a field because doRegister sends this captured value, not whatever et_phone
	    // holds later.
	    phone = et_phone.getText().toString();
	    // Only the length is checked, so any text of 11 or more characters is sent as is.
	    if(phone.length() < 11 ){
			UIUtil.showToast(this, "请输入有效的手机号码");
		}else {
		    ApiClient.getcaptcha(this, phone, new XiciResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    // The dialog goes into the shared progressDialog field, which the success and
                    // failure callbacks dismiss.
                    progressDialog = new MaterialDialog.Builder(CaptchaActivity.this)
                            .title("")
                            .content(R.string.cut_wait)
                            .progress(true, 0)
                            .progressIndeterminateStyle(false).show();
                    btn_captcha.setClickable(false);
                    // The countdown starts when the request starts, not when it succeeds; the
                    // failure paths below reset it.
                    mTime=60;
                    // The first tick comes after 100 ms so the label shows 60 almost at once;
                    // later ticks are 1 s apart.
                    handler.sendEmptyMessageDelayed(MSG_SHOWTIME, 100);
                }

                @Override
                public void onSuccess(String response) {
                    super.onSuccess(response);
                    progressDialog.dismiss();
                    RegisterResult object = null;
                    try {
                        object = RegisterResult.parse(response);
                        if (object.success) {
                            MobclickAgent.onEvent(CaptchaActivity.this, "Homeenroll_set");
                            UIUtil.showToast(CaptchaActivity.this, "发送成功");
                            // This token is sent along with the registration request in
                            // doRegister.
                            token = object.token;
                        } else {
                            UIUtil.showToast(CaptchaActivity.this, object.msg);
                            token = object.token;
                            // Zeroing mTime and calling enableBtnSendCode cancels the pending tick
                            // and lets the user request a code again right away.
                            mTime=0;
                            enableBtnSendCode();
                        }
                    } catch (XiciException e) {
                        UIUtil.showToast(CaptchaActivity.this, e.getMsg());
                        mTime=0;
                        enableBtnSendCode();
                    }

                }

                @Override
                public void onFailure(Throwable error) {
                    super.onFailure(error);
                    progressDialog.dismiss();
                    UIUtil.showToast(CaptchaActivity.this, R.string.networkerror);
                    mTime=0;
                    enableBtnSendCode();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }
            });
        }
    }

	private void doRegister() {
		captcha = et_captcha.getText().toString();
	    if(TextUtils.isEmpty(captcha)){
		    UIUtil.showToast(CaptchaActivity.this, "请输入有效的验证码");
	    }else{
            // phone is the et_phone text read by the last doGetCaptcha call that got past the
            // countdown check. token comes from the last server reply. Both are null if no code
            // was requested on this screen.
            ApiClient.registerByUsername(CaptchaActivity.this, username, password, phone, captcha, token, new XiciResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    progressDialog = new MaterialDialog.Builder(CaptchaActivity.this)
                            .title("")
                            .content(R.string.cut_wait)
                            .progress(true, 0)
                            .progressIndeterminateStyle(false).show();
                }

                @Override
                public void onSuccess(String response) {
                    super.onSuccess(response);
                    progressDialog.dismiss();
                    RegisterResult object = null;
                    try {
                        object = RegisterResult.parse(response);
                        // Stored before success is checked, so a rejected attempt still updates
                        // the token used by the next try.
                        token = object.token;
                        if (object.success) {
                            MobclickAgent.onEvent(CaptchaActivity.this, "Homeenroll_finsh");
                            if (thirdBind != null) {
                                ThirdBindActivity.start(CaptchaActivity.this, thirdBind);
                            } else {
                                UIUtil.showToast(CaptchaActivity.this, "注册成功，请重新登录。");
                            }
                            // The screen closes after success in both branches.
                            CaptchaActivity.this.finish();
                        } else {
                            UIUtil.showToast(CaptchaActivity.this, object.msg);
                            token = object.token;
                        }
                    } catch (XiciException e) {
                        UIUtil.showToast(CaptchaActivity.this, e.getMsg());
                    }

                }

                @Override
                public void onFailure(Throwable error) {
                    super.onFailure(error);
                    progressDialog.dismiss();
                    UIUtil.showToast(CaptchaActivity.this, R.string.networkerror);
                }
            });
        }
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
            case R.id.btn_captcha://获取验证码
                doGetCaptcha();
                break;
            case R.id.btn_next://完成
                doRegister();
                break;
		}
	}

    @Override
    public void onStop() {
        super.onStop();
        // Dropping queued ticks stops the countdown from touching the button while the screen is
        // hidden; onResume resets the count anyway.
        handler.removeMessages(MSG_SHOWTIME);
    }

    private static final int DISABLE_TIME=60;//60秒内不允许重新获取验证码
	private int mTime=0;
	/**
	 * Runs on the looper of the thread that built the activity, the main thread, so the button can
	 * be changed directly. Only one MSG_SHOWTIME message is queued at a time.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			 switch(msg.what){
	            	case MSG_SHOWTIME:
	            		if(mTime==0){
	            			enableBtnSendCode();
	            			return;
	            		}
	            		// Shows the current value and then decrements it. Starting from 60, the
	            		// label reads 60, 59, ... 1 over about a minute, and the tick that finds 0
	            		// restores the button.
	            		btn_captcha.setText(getString(R.string.get_vocde_delayed_format, String.valueOf((mTime--))));
	            		handler.sendEmptyMessageDelayed(MSG_SHOWTIME, 1000);
	            		break;
	        		}
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so this sets the initial label. Coming back to
		// the screen always ends any countdown and allows a new request at once.
		mTime=0;
		enableBtnSendCode();
	}

	// 恢复发送验证码按钮可点击
	private void enableBtnSendCode() {
		// Removes any queued tick so a pending message cannot overwrite the restored label.
		handler.removeMessages(MSG_SHOWTIME);
		btn_captcha.setText("发送验证码");
		btn_captcha.setClickable(true);
	}
}
