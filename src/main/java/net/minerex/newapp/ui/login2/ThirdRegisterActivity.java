/*
 * Binds a third-party social account, whose nickname, platform, access token and open id arrive as
 * intent extras, to a phone number. A captcha image loads on create. Once the phone field holds 11
 * characters starting with '1', the server is asked whether the number is already registered. In
 * the Voice state, the button calls get_sms with the phone and captcha; on success it reveals the
 * code field, switches mState to Bind and starts the handler countdown. In Bind, the button posts
 * the registration, then stores the returned account globally and finishes with RESULT_OK.
 */
package net.minerex.newapp.ui.login2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.view.DraweeView;
import com.umeng.analytics.MobclickAgent;

import net.minerex.newapp.R;
import net.minerex.newapp.app.XiciApp;
import net.minerex.newapp.data.pojo.Account;
import net.minerex.newapp.data.pojo.CheckUserName;
import net.minerex.newapp.data.pojo.MyUser;
import net.minerex.newapp.data.pojo.User;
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

@SuppressWarnings("deprecation")
public class ThirdRegisterActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * The extra keys written here are the same ones onCreate reads back from the bundle, so a
	 * rename must be made in both places.
	 */
	public static void start(Context context,String nickname,String platform,String access_token,String open_id) {
        Intent intent = new Intent(context, ThirdRegisterActivity.class);
		intent.putExtra("nickname", nickname);
		intent.putExtra("platform", platform);
		intent.putExtra("access_token", access_token);
		intent.putExtra("open_id", open_id);
        context.startActivity(intent);
    }

	private Button btnButton;

	private ImageView imgClose;

	private DraweeView imgVerifi;
	
	/**
	 * editPhone holds the phone number, editVerifi the captcha text typed from the image, and
	 * editVoice the code received by voice call.
	 */
	private LoginEditText editPhone,editVerifi,editVoice;
	
	private RelativeLayout layoutVerification,mBg;

	private RelativeLayout layoutSms;

	private TextView txt_resend_code;

    private CheckBox chk_agreeProvision;
    private TextView  txt_provision;

	private ProgressBar progressBar;

	private MaterialDialog progressDialog;
	/*resend_code*/
	private static final int DISABLE_TIME = 60;// 默认重试倒数时间
	private static final int MSG_SHOWTIME = 1;
	/**
	 * Seconds left before a new code may be requested; onClick only calls get_sms for resend when
	 * this is 0.
	 */
	private int mTime = 0;
	/**
	 * Voice means the main button requests a code; Bind means it submits the registration with
	 * that code.
	 */
	private State mState = State.Voice;

	private View result_state;

	private RelativeLayout layoutBind;

	private CheckUserName mCheckUserName;

	/**
	 * Set true both when the server reports the number as registered and when the check fails or
	 * cannot be parsed, so a Voice click is refused in every case except a clean "not registered"
	 * reply.
	 */
	private boolean mUserPhoneExist = false;

	private TextView txtPlatform,txtNickName;
	private String mNickName,mOpen_id,mAccess_token,mPlatform;

	private enum State{
		Voice,Bind
	}
	
	/**
	 * True once a code was sent with the current captcha, so editing the phone afterwards fetches
	 * a fresh captcha image.
	 */
	private boolean mVerifiHasUse = false;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.thirdregister);
		btnButton = (Button)findViewById(R.id.loginButton);
		btnButton.setOnClickListener(this);

		imgClose = (ImageView)findViewById(R.id.close);

		imgClose.setOnClickListener(this);

		editPhone = (LoginEditText)findViewById(R.id.editPhone);
		editVerifi = (LoginEditText)findViewById(R.id.editVerification);
		editVoice = (LoginEditText)findViewById(R.id.editVoiceCode);
		layoutVerification = (RelativeLayout)findViewById(R.id.VerificationView);

		editPhone.addTextChangedListener(textWatcherCheckPhone);
		editVerifi.addTextChangedListener(textWatcher);
		editVoice.addTextChangedListener(textWatcherSms);
		txt_resend_code = (TextView) findViewById(R.id.resend_code);
		txt_resend_code.setOnClickListener(this);


	    layoutSms = (RelativeLayout) findViewById(R.id.layoutSms);
		// With no extras all four fields stay null: the nickname shows the placeholder and the
		// platform falls through to the weibo label.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mNickName = bundle.getString("nickname");
			mOpen_id = bundle.getString("open_id");
			mAccess_token = bundle.getString("access_token");
			mPlatform = bundle.getString("platform");
		}
		txtNickName = (TextView) findViewById(R.id.nickname);
		if (TextUtils.isEmpty(mNickName)) {
			txtNickName.setText("未知用户名");
		} else {
			txtNickName.setText(mNickName);
		}
		txtPlatform = (TextView) findViewById(R.id.platform);
		// Any platform other than "qq" or "weixin", null included, is labelled as weibo.
		if (TextUtils.equals(mPlatform, "qq")) {
			txtPlatform.setText("绑定QQ用户");
		} else if(TextUtils.equals(mPlatform, "weixin")) {
			txtPlatform.setText("绑定微信用户");
		}else{
			txtPlatform.setText("绑定微博用户");
		}
		mBg = (RelativeLayout) findViewById(R.id.bg);
		mBg.setOnClickListener(this);

		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		result_state = findViewById(R.id.result_state);

		imgVerifi = (DraweeView)findViewById(R.id.imgVerification);
		imgVerifi.setOnClickListener(this);
		layoutBind = (RelativeLayout)findViewById(R.id.layoutLogin);
		layoutBind.setOnClickListener(this);
		editPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// When focus leaves the phone field, a value that is not 11 characters starting
				// with '1' gets a toast and the wrong icon; a valid value is left for the text
				// watcher's server check.
				if (!editPhone.hasFocus()) {
					if (editPhone.getText().toString().startsWith("1") && editPhone.getText().length() == 11){

					}else {
						UIUtil.showToast(ThirdRegisterActivity.this, R.string.phone_wrong);
						result_state.setBackground(getResources().getDrawable(R.drawable.inputicon_wrong));
					}
				}
			}
		});

        chk_agreeProvision = (CheckBox)findViewById(R.id.chk_agree_provision);
        // Agreement starts checked; the Bind branch of onClick refuses to register if it is
        // unchecked.
        chk_agreeProvision.setChecked(true);

        txt_provision = (TextView)findViewById(R.id.txt_provision);
        txt_provision.setText("我已经阅读并同意");
        SpannableString provision = new SpannableString("《示例社区用户协议》");
        provision.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.text_color_blue)); //设置文字颜色
                ds.setUnderlineText(false);      //设置下划线
            }

            @Override
            public void onClick(View widget) {
				ProvisionActivity.start(ThirdRegisterActivity.this);
            }
        }, 0, provision.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        txt_provision.setHighlightColor(0);
        txt_provision.append(provision);
        txt_provision.setMovementMethod(LinkMovementMethod.getInstance());
		// changeButton runs before any text is typed, so the button starts disabled when the
		// captcha layout is visible and empty.
		changeButton();
		showCaptcha();
	}
	
	/**
	 * Enables the main button only when every visible input is non-empty; e.g. a visible captcha
	 * layout with 4 captcha characters hides the keyboard, and if the code field is also visible
	 * but empty the button stays disabled.
	 */
	private void changeButton(){
		if (layoutVerification.getVisibility() == View.VISIBLE && editVerifi.getText().length() == 0) {
			btnButton.setEnabled(false);
		} else {
			if (layoutVerification.getVisibility() == View.VISIBLE && editVerifi.getText().length() == 4){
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
	 * Watches only the captcha field, re-evaluating the button on every edit, including the clears
	 * done by showCaptcha and the phone watcher.
	 */
	private SimpleTextWatcher textWatcher = new SimpleTextWatcher() {
			
			@Override
			public void afterTextChanged(Editable s) {
				changeButton();
			};
		};

	/**
	 * The progress bar replaces the result icon while the request runs; onFinish swaps them back
	 * whatever the outcome.
	 */
	private void checkUserPhone(){
		ApiCityClient.get_check_reisterphone(this, editPhone.getText().toString(), new XiciResponseHandler() {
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
					// A registered value of 1 marks the number as taken; any other value is
					// treated as free.
					if (mCheckUserName.registered == 1) {
						UIUtil.showToast(ThirdRegisterActivity.this, R.string.phone_exist);
						result_state.setBackground(getResources().getDrawable(R.drawable.inputicon_wrong));
						mUserPhoneExist = true;
					}else {
						result_state.setBackground(getResources().getDrawable(R.drawable.inputicon_right));
						mUserPhoneExist = false;
					}
				} catch (XiciException e) {
					e.printStackTrace();
					result_state.setBackground(getResources().getDrawable(R.drawable.inputicon_wrong));
					mUserPhoneExist = true;
				}
			}

			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
				result_state.setBackground(getResources().getDrawable(R.drawable.inputicon_wrong));
				mUserPhoneExist = true;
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
	 * Clearing the captcha field first fires textWatcher, which disables the button until the new
	 * captcha is typed.
	 */
	private void showCaptcha(){
		editVerifi.setText("");
		ApiCityClient.get_captcha(this, new XiciResponseHandler(){
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				try {
					JSONObject json=new JSONObject(response);
					// The image is read as a base64 string from data.image in the JSON reply; a
					// successful load also resets mVerifiHasUse so the new captcha counts as
					// unused.
					String image=json.optJSONObject("data").optString("image");
					FrescoImgUtils.showBase64(image, imgVerifi);
					mVerifiHasUse = false;
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable throwable) {
				super.onFailure(statusCode, headers, responseBody, throwable);
				onFailureRequest(statusCode, headers, responseBody, throwable);
				editVoice.setText("");
				// A failed captcha load is not retried automatically; tapping the image requests a new one.
				showSoftInput();
			}
		});
	}


	/**
	 * Requests a voice code for the phone, gated by the typed captcha. progressDialog is created
	 * in onStart and dismissed in onFinish, so it shows for the whole request.
	 */
	private void get_sms(){
		ApiCityClient.get_reister_call(this, editPhone.getText().toString(), editVerifi.getText().toString(),
                new XiciResponseHandler(){
					@Override
					public void onStart() {
						super.onStart();
						progressDialog = new MaterialDialog.Builder(ThirdRegisterActivity.this)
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
						btnButton.setText("立即绑定");
						mTime = DISABLE_TIME;
						btnButton.setEnabled(false);
						// Pending ticks are removed before scheduling so a repeated send cannot
						// run two countdowns at once; the first tick comes after 100 ms and then
						// every second.
						handler.removeMessages(MSG_SHOWTIME);
						handler.sendEmptyMessageDelayed(MSG_SHOWTIME, 100);
						// From here the main button submits the registration instead of asking for
						// another code.
						mState = State.Bind;
						UIUtil.showToast(ThirdRegisterActivity.this, R.string.login_voice);
						mVerifiHasUse = true;
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable throwable) {
						super.onFailure(statusCode, headers, responseBody, throwable);
						onFailureRequest(statusCode, headers, responseBody, throwable);
						editVoice.setText("");
						if (editPhone.hasFocus()) {

						}
						// The captcha is reloaded after a failed send and mVerifiHasUse is
						// cleared, so the next attempt uses a fresh image.
						showCaptcha();
						showSoftInput();
						mVerifiHasUse = false;
					}

					@Override
					public void onFinish() {
						super.onFinish();
						progressDialog.dismiss();
					}
				});
	}

	/**
	 * Posts phone, voice code, platform, token and open id; only a parsed success changes global
	 * state, and a parse failure leaves the screen open.
	 */
	private void thirdPartyRegister(String phone, String vercode, String plateform,
								 String token, String openid) {
		ApiCityClient.post_thrid_party_social_register(this, phone, vercode, plateform, token, openid,
				new XiciResponseHandler(){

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
							// The new Account becomes the app-wide logged-in account and is
							// persisted before the screen closes with RESULT_OK.
							XiciApp.account = new Account(myUser.screen_name, "", myUser.token, 1, user);
							XiciApp.getInstance().saveaccount();
							UIUtil.showToast(ThirdRegisterActivity.this, R.string.login_success);
							setResult(RESULT_OK);
							finish();
						} catch (XiciException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable throwable) {
						super.onFailure(statusCode, headers, responseBody, throwable);
						onFailureRequest(statusCode ,headers,responseBody,throwable);
					}

					@Override
					public void onFinish() {
						super.onFinish();

					}
				}
		);
	}

	/**
	 * Any edit to the phone resets the flow to Voice: both code fields are cleared, the code field
	 * is hidden and the button is relabelled.
	 */
	private SimpleTextWatcher textWatcherCheckPhone = new SimpleTextWatcher() {
		
		@Override
		public void afterTextChanged(Editable s) {
			editVerifi.setText("");
			editVoice.setText("");
			layoutSms.setVisibility(View.GONE);
			btnButton.setText("获取语音验证码");
			mTime = 60;
			mState = State.Voice;
			if (mVerifiHasUse) {
				showCaptcha();
			}

			// The result icon is shown only at exactly 11 characters, the length at which a check
			// or error icon is set.
			if (editPhone.getText().length() != 11) {
				result_state.setVisibility(View.GONE);
			} else {
				result_state.setVisibility(View.VISIBLE);
			}
			if (editPhone.getText().length() == 0) {
				btnButton.setEnabled(false);
			} else {
				if (editVerifi.getText().length() == 0) {
					btnButton.setEnabled(false);
				}
				// An 11-character value starting with '1' triggers the server check; 11 characters
				// starting with any other digit get a toast and the wrong icon without a request.
				if (editPhone.getText().toString().startsWith("1") && editPhone.getText().length() == 11) {
					checkUserPhone();
				} else if(editPhone.getText().length() == 11) {
					UIUtil.showToast(ThirdRegisterActivity.this, R.string.phone_wrong);
					result_state.setBackground(getResources().getDrawable(R.drawable.inputicon_wrong));
				}
			}

		};
	};
	/**
	 * For the voice code field: at 4 characters the keyboard hides, and the button is enabled
	 * unless the visible code field is empty.
	 */
	private SimpleTextWatcher textWatcherSms = new SimpleTextWatcher() {
		
		@Override
		public void afterTextChanged(Editable s) {
			if (layoutSms.getVisibility() == View.VISIBLE && editVoice.getText().length() == 4){
				hideKeyboard();
			}
			if (layoutSms.getVisibility() == View.VISIBLE && editVoice.getText().length() == 0) {
				btnButton.setEnabled(false);
			}else {
				btnButton.setEnabled(true);
			}

		};
	};
	/**
	 * Drives the resend countdown. Each tick shows mTime and then decrements it, so starting from
	 * 60 the label reads 60 down to 1 over about a minute. The tick that finds 0 makes resend
	 * clickable again.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SHOWTIME:
				try {
					if (mTime == 0) {
						// At 0 no new tick is queued and any stray one is dropped, ending the
						// countdown.
						handler.removeMessages(MSG_SHOWTIME);
						txt_resend_code.setText("重新发送");
						txt_resend_code.setClickable(true);
						txt_resend_code.setTextColor(getResources().getColor(R.color.new_blue_bg));
						editVerifi.requestFocus();
						showSoftInput();
						// A new captcha is loaded because the code request used up the previous
						// one; the captcha field gets focus for it.
						showCaptcha();
					} else {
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
			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Pending ticks are dropped so the handler does not keep updating views after the activity
		// is destroyed.
		handler.removeMessages(MSG_SHOWTIME);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.close:
				finish();
				break;
			case R.id.imgVerification:
				showCaptcha();
				break;
			case R.id.resend_code:
				// A new code can be requested only with a captcha typed in, and only after the
				// countdown has reached zero; get_sms starts the next countdown when the code is sent.
				if (TextUtils.isEmpty(editVerifi.getText().toString())) {
					UIUtil.showToast(ThirdRegisterActivity.this, R.string.verifi_empty);
					return;
				}
				if (mTime == 0) {
					get_sms();
				}
				break;
			case R.id.bg:
				hideKeyboard();
				break;
			case R.id.loginButton:
				switch (mState){
					case Voice:
						// Voice state: the number must look valid and must not have been flagged
						// by checkUserPhone before a code is requested.
						if (editPhone.getText().toString().startsWith("1") && editPhone.getText().length() == 11) {
							if (!mUserPhoneExist) {
								get_sms();
							} else {
								UIUtil.showToast(ThirdRegisterActivity.this, R.string.phone_exist);
							}
						} else {
							UIUtil.showToast(ThirdRegisterActivity.this, R.string.phone_wrong);
						}
						break;
					case Bind:
						// Bind state: the agreement must be accepted; an analytics event is logged
						// before the registration request.
						if (!chk_agreeProvision.isChecked()){
							UIUtil.showToast(ThirdRegisterActivity.this, "请同意用户协议");
							return;
						}
							/*友盟统计*/
						MobclickAgent.onEvent(ThirdRegisterActivity.this, "v3_signup");

						// The voice code typed by the user is sent as the verification code, along
						// with the platform credentials taken from the launching intent.
						thirdPartyRegister(editPhone.getText().toString(),editVoice.getText().toString(),mPlatform,mAccess_token,mOpen_id);
						break;
					default:
						break;
				}
				break;
			// Tapping the bind layout closes the screen just like the close icon does, without
			// setting a result.
			case R.id.layoutLogin:
				finish();
				break;
			default:
				break;
		}
	}
}
