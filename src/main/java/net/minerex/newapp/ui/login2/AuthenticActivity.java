/*
 * Runs a two-step phone verification: the user enters a phone number and a picture captcha to have
 * a voice code sent, then types that code to finish. When the phone field loses focus, checkPhone
 * asks the server whether the number is registered and stores the answer in hasThisPhone, which
 * both requests check first. The step field chooses what the bottom button does, and editing the
 * phone number returns the screen to step one. After a code is sent, a Handler countdown keeps the
 * resend link disabled for about sixty one-second ticks and then loads a new captcha. On success
 * the account level is saved and the phone is returned to the caller.
 */
package net.minerex.newapp.ui.login2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.view.DraweeView;

import net.minerex.newapp.R;
import net.minerex.newapp.app.XiciApp;
import net.minerex.newapp.support.request.ApiCityClient;
import net.minerex.newapp.support.util.FrescoImgUtils;
import net.minerex.newapp.support.util.UIUtil;
import net.minerex.newapp.support.util.XiciResponseHandler;
import net.minerex.newapp.support.widget.SimpleTextWatcher;
import net.minerex.newapp.ui.base.BaseActivity;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class AuthenticActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Number of countdown ticks; ticks are spaced 1000 ms apart, so this is roughly how many
	 * seconds the resend link stays disabled.
	 */
	private static final int DISABLE_TIME = 60;
	private static final int MSG_SHOWTIME = 1;
	/**
	 * step starts at STEP_GET_SMS and moves to STEP_COMPELETE_SET only in resendSMS's onSuccess; a
	 * phone edit moves it back.
	 */
	public final int STEP_GET_SMS = 1;
	public final int STEP_COMPELETE_SET = 2;
	private Button bottomButton;
	private LoginEditText editName, editVerification, editSmsCode;
	private DraweeView imgVerification;
	private int step = STEP_GET_SMS;
	private TextView resend_code;
	private ProgressBar progressBar ;
	private View result_state;
	/**
	 * Starts at 1 so both requests are refused until checkPhone gets a "not registered" answer.
	 */
	private int hasThisPhone = 1; // 0 是没有这个手机号 1 是手机格式不正确 2 是手机号已被注册

	/**
	 * Shared by the captcha and SMS-code fields so each edit re-evaluates whether the bottom
	 * button is enabled.
	 */
	private TextWatcher textWatcher = new SimpleTextWatcher() {

		@Override
		public void afterTextChanged(Editable editable) {
			changeButtonState();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authentic);
		initView();
		showCaptcha();
	}

	private void initView() {
		String phone = getIntent().getStringExtra("phone");
		bottomButton = (Button) findViewById(R.id.bottomButton);
		editName = (LoginEditText) findViewById(R.id.editName);
		editVerification = (LoginEditText) findViewById(R.id.editVerification);
		editSmsCode = (LoginEditText) findViewById(R.id.editSmsCode);
		resend_code = (TextView) findViewById(R.id.resend_code);
		imgVerification = (DraweeView) findViewById(R.id.imgVerification);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		result_state = findViewById(R.id.result_state);
		// A code belongs to the number it was requested for, so any phone edit clears both code
		// fields; if step two was reached, it falls back to step one with a fresh captcha and
		// hides the SMS field.
		editName.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				editVerification.setText("");
				editSmsCode.setText("");
				changeButtonState();
				if(step != STEP_GET_SMS) {
					showCaptcha();
					step = STEP_GET_SMS;
					findViewById(R.id.sms_layout).setVisibility(View.GONE);
					bottomButton.setText("获取语音验证码");
				}
			}
		});

		editVerification.addTextChangedListener(textWatcher);
		editSmsCode.addTextChangedListener(textWatcher);

		bottomButton.setOnClickListener(this);
		resend_code.setOnClickListener(this);
		imgVerification.setOnClickListener(this);
		findViewById(R.id.login_layout).setOnClickListener(this);
		findViewById(R.id.close).setOnClickListener(this);

		// The server check runs only on focus loss; regaining focus resets hasThisPhone to 1 and
		// hides the indicator so a stale result can't pass the gates while the user edits.
		editName.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!editName.hasFocus()) {
					checkPhone();
				}else{
					hasThisPhone = 1;
					progressBar.setVisibility(View.GONE);
					result_state.setVisibility(View.GONE);
				}
			}
		});

		// Prefilling fires the phone watcher above but changes no focus, so no check runs yet.
		if (!TextUtils.isEmpty(phone)) {
			editName.setText(phone);
		}
	}

	private void checkPhone() {
		final String phone = editName.getText().toString();
		// An empty phone does nothing here, leaving hasThisPhone and the indicator unchanged.
		if (!TextUtils.isEmpty(phone)) {
			// E.g. "13800000000" (11 chars, leading 1) goes to the server; "1380000000" (10 chars)
			// takes the else branch below.
			if (phone.startsWith("1") && phone.length() == 11) {
				ApiCityClient.get_verify_check(this,
						editName.getText().toString(), new XiciResponseHandler() {
							@Override
							public void onStart() {
								super.onStart();
								progressBar.setVisibility(View.VISIBLE);
								result_state.setVisibility(View.GONE);
							}

							@Override
							public void onSuccess(String content) {
								super.onSuccess(content);
								// A late response for a number the user has since changed is
								// dropped so it can't set hasThisPhone.
								if (!phone.equals(editName.getText().toString())) {
									return;
								}
								try {
									JSONObject jsonObject = new JSONObject(content);
									// optBoolean yields false when "registered" is missing, so
									// that counts as unregistered (state 0); a missing "data"
									// object throws and lands in the catch.
									boolean exist = jsonObject.getJSONObject("data").optBoolean("registered");
									if (!exist) {
										result_state.setBackground(getResources().getDrawable(R.drawable.inputicon_right));
										hasThisPhone = 0;
									} else {
										UIUtil.showToast(AuthenticActivity.this,"手机号已被其他账户使用");
										result_state.setBackground(getResources().getDrawable(R.drawable.inputicon_wrong));
										hasThisPhone = 2;
									}
								} catch (JSONException e) {
									e.printStackTrace();
									UIUtil.showToast(AuthenticActivity.this,"接口返回数据格式不正确");
									result_state.setBackground(getResources().getDrawable(R.drawable.inputicon_wrong));
									hasThisPhone = 2;
								}
							}

							@Override
							public void onFailure(int statusCode,
												   Header[] headers, String responseString,
												   Throwable throwable) {
								super.onFailure(statusCode, headers, responseString,
										throwable);
								onFailureRequest(statusCode, headers, responseString,
										throwable);
								result_state.setBackground(getResources().getDrawable(R.drawable.inputicon_wrong));
								hasThisPhone = 2;
							}

							// Runs after success or failure, swapping the spinner for the result
							// icon.
							@Override
							public void onFinish() {
								super.onFinish();
								progressBar.setVisibility(View.GONE);
								result_state.setVisibility(View.VISIBLE);;
							}
						});
			} else {
				hasThisPhone = 1;
				result_state.setVisibility(View.VISIBLE);
				result_state.setBackground(getResources().getDrawable(R.drawable.inputicon_wrong));
				UIUtil.showToast(AuthenticActivity.this, "手机号格式不正确");
			}
		}
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.activity_down);
	}

	@Override
	protected void onDestroy() {
		// Drops pending countdown ticks so the handler doesn't update views after the activity is
		// destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close:
		case R.id.login_layout:
			hideKeyboard();
			finish();
			break;
		case R.id.imgVerification:
			showCaptcha();
			break;
		case R.id.resend_code:
			// The first tap only reveals the captcha layout when it is hidden; a later tap
			// actually requests a new code.
			if(findViewById(R.id.verification_layout).getVisibility() == View.GONE){
				findViewById(R.id.verification_layout).setVisibility(View.VISIBLE);
			}else{
				resendSMS();
			}
			break;
		case R.id.bottomButton:
			// Requests are asynchronous, so the step change happens later in onSuccess;
			// changeButtonState here sees the step as it is now.
			switch (step) {
			case STEP_GET_SMS:
				resendSMS();
				break;
			case STEP_COMPELETE_SET:
				checkSMSCode();
				break;
			}
			changeButtonState();
			break;
		}
	}

	private void checkSMSCode(){
		final String phone = editName.getText().toString();
		String code = editSmsCode.getText().toString();
		if(TextUtils.isEmpty(phone)){
			UIUtil.showToast(this,"手机号不可为空~");
			return;
		}
		if(TextUtils.isEmpty(code)){
			UIUtil.showToast(this,"语音验证码不可为空~");
			return;
		}
		// Values other than 1 and 2 fall through to the request, the same as 0.
		switch (hasThisPhone) {
			case 0:
				break;
			case 1:
				UIUtil.showToast(this, "手机号格式不正确");
				return;
			case 2:
				UIUtil.showToast(this, "手机号已被其他账户使用");
				return;
		}
		ApiCityClient.post_verify(this, phone, code, new XiciResponseHandler() {
			// Created in onStart and dismissed in onFinish, which depends on onStart running
			// first.
			MaterialDialog progressDialog;
			@Override
			public void onStart() {
				super.onStart();
				progressDialog = new MaterialDialog.Builder(AuthenticActivity.this)
						.title("").content(R.string.login_wait).progress(true, 0)
						.progressIndeterminateStyle(false).show();
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				UIUtil.showToast(AuthenticActivity.this, "认证成功");
				// The account is marked level 1 and saved before the phone is handed back with
				// RESULT_OK.
				XiciApp.getAccount().userlevel = 1;
				XiciApp.getInstance().saveaccount();
				Intent intent = new Intent();
				intent.putExtra("phone",phone);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				onFailureRequest(statusCode, headers, responseString, throwable);
			}

			public void onFinish() {
				super.onFinish();
				progressDialog.dismiss();
			};

		});
	}


	private void resendSMS(){
		final String phone = editName.getText().toString();
		// The captcha text is sent with the phone; the server uses it to gate the voice-code call.
		String verification = editVerification.getText().toString();
		if(TextUtils.isEmpty(phone)){
			UIUtil.showToast(this,"手机号不可为空~");
			return;
		}
		if(TextUtils.isEmpty(verification)){
			UIUtil.showToast(this,"验证码不可为空~");
			return;
		}
		switch (hasThisPhone) {
			case 0:
				break;
			case 1:
				UIUtil.showToast(this, "手机号格式不正确");
				return;
			case 2:
				UIUtil.showToast(this, "手机号已被其他账户使用");
				return;
		}
		ApiCityClient.get_verify_code(this, phone, verification, new XiciResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				// Button stays disabled until an SMS code is typed, when the shared watcher
				// re-enables it.
				step = STEP_COMPELETE_SET;
				findViewById(R.id.sms_layout).setVisibility(View.VISIBLE);
				bottomButton.setText("立即验证");
				bottomButton.setEnabled(false);
				UIUtil.showToast(AuthenticActivity.this, "语音验证码已拨出，请注意接听电话");
				mTime = DISABLE_TIME;
				// Clearing old ticks first prevents two countdown chains running at once after
				// repeated sends.
				handler.removeMessages(MSG_SHOWTIME);
				// First tick comes after 100 ms so the link shows the full count almost
				// immediately.
				handler.sendEmptyMessageDelayed(MSG_SHOWTIME, 100);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				onFailureRequest(statusCode, headers, responseString, throwable);
			}
		});
	}

	/**
	 * Remaining countdown ticks; the handler shows the value and then decrements it.
	 */
	private int mTime = 0;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SHOWTIME:
				try {
					// Trace: mTime 60 shows "60" and becomes 59, and so on until "1" is shown and
					// it becomes 0; the next tick re-enables the link.
					if (mTime == 0) { // 发送验证码延时时间
						handler.removeMessages(MSG_SHOWTIME);
						resend_code.setText("重新发送");
						resend_code.setClickable(true);
						resend_code.setTextColor(getResources().getColor(R.color.new_blue_bg));
						// Clears the captcha field and loads a new image for the next send.
						showCaptcha();
					} else {
						resend_code.setText(getString(R.string.get_vocde_delayed_format2, String.valueOf(mTime--)));
						handler.sendEmptyMessageDelayed(MSG_SHOWTIME, 1000);
						resend_code.setTextColor(getResources().getColor(R.color.new_gray_hint));
						resend_code.setClickable(false);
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
	 * Clearing the field also fires the shared watcher, so the button is re-evaluated before the
	 * new image arrives.
	 */
	private void showCaptcha(){
		editVerification.setText("");
		ApiCityClient.get_captcha(this, new XiciResponseHandler(){
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					JSONObject jsonObject = new JSONObject(content);
					// The image comes as a base64 string under data.image; a reply without "data"
					// throws NullPointerException here, not JSONException.
					String base64 = jsonObject.optJSONObject("data").optString("image");
					FrescoImgUtils.showBase64(base64, AuthenticActivity.this.imgVerification);
				} catch (JSONException e) {
					// A parse failure is only logged and the old image stays.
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
	 * Enables the button only when the phone and the current step's code field are both non-empty;
	 * e.g. typing the fourth captcha character hides the keyboard and enables the button.
	 */
	private void changeButtonState() {
		switch (step) {
		case STEP_GET_SMS:
			if (editName.getText().length() == 0) {
				bottomButton.setEnabled(false);
				return;
			}
			if (editVerification.getText().length() == 0) {
				bottomButton.setEnabled(false);
				return;
			}
			if (editVerification.getText().length() == 4) {
				hideKeyboard();
			}
			break;
		case STEP_COMPELETE_SET:
			if (editName.getText().length() == 0) {
				bottomButton.setEnabled(false);
				return;
			}
			if (editSmsCode.getText().length() == 0) {
				bottomButton.setEnabled(false);
				return;
			}
			if (editSmsCode.getText().length() == 4) {
				hideKeyboard();
			}
			break;
		}
		bottomButton.setEnabled(true);
	}
}
