/*
 * Logs a user in with a voice-call verification code. Arguments supply the username, password, uid
 * and phone, and the number is shown on screen. The get-code button requests a voice code and
 * starts a 120-second countdown that also restyles the button. The login button sends credentials,
 * number and code. On success it stores a CityUser in Hawk, replaces XiciApp.account and saves it,
 * finishes the host activity and opens NewMainActivity in a fresh task.
 */
package net.minerex.newapp.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.orhanobut.hawk.Hawk;
import com.orhanobut.hawk.HawkBuilder;
import com.orhanobut.hawk.LogLevel;
import com.umeng.analytics.MobclickAgent;

import net.minerex.newapp.R;
import net.minerex.newapp.app.XiciApp;
import net.minerex.newapp.data.pojo.Account;
import net.minerex.newapp.data.pojo.CityUser;
import net.minerex.newapp.data.pojo.User;
import net.minerex.newapp.data.pojo.XiciResult;
import net.minerex.newapp.support.request.ApiClient;
import net.minerex.newapp.support.request.XiciException;
import net.minerex.newapp.support.util.UIUtil;
import net.minerex.newapp.support.util.XiciResponseHandler;
import net.minerex.newapp.support.widget.materialdesign.views.ButtonRectangle;
import net.minerex.newapp.ui.base.BaseFragment;
import net.minerex.newapp.ui.main.NewMainActivity;

public class VoiceVerifyFragment extends BaseFragment implements View.OnClickListener {
	 /**
	  * These four values are filled from the arguments in onActivityCreated. The password comes
	  * from the "passwd" key.
	  */
	 private String username;
	 private String password;
	    private String mUid;
		private String mTel;
		private TextView textViewTel;
		private EditText mCode;
		private Button btn_captcha;
		private ButtonRectangle quick_login;
		private MaterialDialog dialog;

		private static final int MSG_SHOWTIME = 1;
	 /**
	  * The countdown is 120 seconds, twice the phone-update screen's.
	  */
	 private static final int DISABLE_TIME = 120;

		private int mTime = 0;
		/**
		 * Works like a per-second countdown: each tick shows mTime, decrements it and reschedules
		 * itself, and a tick that sees 0 restores the button.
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
								R.string.get_vocde_delayed_format2, String
								.valueOf(mTime--)));
						handler.sendEmptyMessageDelayed(MSG_SHOWTIME, 1000);
						// The countdown background and white text are set again on every tick, so
						// the button keeps that style until enableBtnSendCode resets it.
						btn_captcha.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_cxfs));
						btn_captcha.setTextColor(getResources().getColor(R.color.white));
					}
					break;

				}
			}

		};
	 /**
	  * The bundle is expected to hold "username", "passwd", "uid" and "phone"; onActivityCreated
	  * reads all four.
	  */
	 public static VoiceVerifyFragment newinstance(Bundle bundle){
		 VoiceVerifyFragment fragment=new VoiceVerifyFragment();
		 fragment.setArguments(bundle);
		return fragment;
	 }


    // 恢复按钮状态
    private void enableBtnSendCode() {
        // 停止handler
    	handler.removeMessages(MSG_SHOWTIME);
    	// Pending ticks are removed first. Then the label, clickability and normal blue style are
    	// restored.
    	btn_captcha.setText("获取验证码");
    	btn_captcha.setClickable(true);
		btn_captcha.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_hqyzm));
		btn_captcha.setTextColor(getResources().getColor(R.color.new_blue_bg));
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v=inflater.inflate(R.layout.voice_login, container, false);
		quick_login = (ButtonRectangle)v.findViewById(R.id.quick_login);
			quick_login.setRippleSpeed(50);
			quick_login.setTextSize(18);
			quick_login.setOnClickListener(this);
			// This listener replaces the one set just above, so taps on quick_login call
			// doVoicelogin.
			quick_login.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					doVoicelogin();
				}
			});

			btn_captcha = (Button)v.findViewById(R.id.get_code);
			btn_captcha.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							doGetCaptcha();
							}
	        });

		textViewTel = (TextView)v.findViewById(R.id.voice_tel);
		mCode=(EditText)v.findViewById(R.id.verification);
		return v;
	}
	private void doVoicelogin() {
		String mVerify = mCode.getText().toString();
		// Checks the displayed number, then the code, for emptiness only. The request sends mTel
		// from the arguments, not the TextView text.
		if(TextUtils.isEmpty(textViewTel.getText().toString())){
			UIUtil.showToast(getActivity(), "请确认您的手机号");
		}else if (TextUtils.isEmpty(mVerify)){
			UIUtil.showToast(getActivity(), "请获取验证码后输入");
		}else{
			ApiClient.voice_login(getActivity(),username,password, mTel, mVerify, new XiciResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
					dialog = new MaterialDialog.Builder(getActivity())
					.title("")
					.content(R.string.login_wait)
					.progress(true, 0)
					.progressIndeterminateStyle(false)
					.show();
				}

				@Override
				public void onFinish() {
					super.onFinish();
					dialog.dismiss();
				}

				@Override
				public void onSuccess(String content) {
					super.onSuccess(content);
					try {
						MobclickAgent.onEvent(getActivity(), "v2_audio_finish");

						// Parses the user and access token. A parse error jumps to the catch, and
						// nothing is stored or started.
						User.UserResult r = User.parse(content);
						CityUser cityUser = new CityUser();
						cityUser.user_id = r.user.userid + "";
						cityUser.activity = r.user.activity;
						cityUser.joinedAt = r.user.created_at;
						// Hawk must already be initialized; onActivityCreated does this before any
						// tap can reach here.
						Hawk.put("cityuser", cityUser);
						String name = r.user.userName;
						// The account is built from the server's user name, the password from the
						// arguments and the returned access token.
						XiciApp.account = new Account(name, password , r.accesstoken, 1,r.user);
						XiciApp.getInstance().saveaccount();

						// The result is set before finishing so the caller receives RESULT_OK.
						getActivity().setResult(Activity.RESULT_OK);
						getActivity().finish();

						Intent intent = new Intent(getActivity(),
								NewMainActivity.class);
						// NEW_TASK with CLEAR_TASK removes the existing activity stack, so the
						// main screen becomes the task root.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
					} catch (XiciException e) {
						// Every server message is shown except the one meaning the user was not
						// found, which is silently ignored.
						if (!TextUtils.equals(e.getMsg(), "用户未找到")) {
							Toast.makeText(getActivity(), e.getMsg(),
									Toast.LENGTH_SHORT).show();
						}
					}
				}

				@Override
				public void onFailure(Throwable error) {
					super.onFailure(error);
					onAPIFailure();
				}
			});
		}
		
	}
	private void doGetCaptcha(){
		// Taps are ignored while a countdown is running.
		if(mTime<=0){
			ApiClient.getVoiceVerification(getActivity(), mUid, mTel, new XiciResponseHandler(){
				@Override
				public void onStart() {
					super.onStart();

					btn_captcha.setClickable(false);
					// The countdown starts as the request begins, not when it succeeds; the first
					// tick fires after 100 ms.
					mTime = DISABLE_TIME;
					handler.sendEmptyMessageDelayed(MSG_SHOWTIME, 100);
					dialog = new MaterialDialog.Builder(getActivity())
					.title("")
					.content("获取中")
					.progress(true, 0)
					.progressIndeterminateStyle(false)
					.show();
				}

				@Override
				public void onFinish() {
					super.onFinish();
					dialog.dismiss();
				}
				@Override
				public void onSuccess(String content) {
					super.onSuccess(content);
					try {
						MobclickAgent.onEvent(getActivity(), "v2_get_audio");

						XiciResult result = XiciResult.simpleparse(content);
						if (result.success) {
							UIUtil.showToast(getActivity(), "已发送");
						}
					} catch (XiciException e) {
						UIUtil.showToast(getActivity(), e.getMsg());
					}
					dialog.dismiss();
				}
				@Override
				public void onFailure(Throwable error) {
					super.onFailure(error);
					dialog.dismiss();
					onAPIFailure();
					// A failed request clears the countdown so the user can ask for a new code at
					// once.
					mTime = 0;
					enableBtnSendCode();
				}

			});
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle arg = getArguments();

		username = arg.getString("username");
		password = arg.getString("passwd");

		mUid = arg.getString("uid");
		mTel = arg.getString("phone");
		textViewTel.setText(mTel);
		// Sets up Hawk with medium encryption and SQLite storage each time the host activity is
		// created, before the login success path writes "cityuser".
		Hawk.init(getActivity())
	    .setEncryptionMethod( HawkBuilder.EncryptionMethod.MEDIUM )
	    .setStorage( HawkBuilder.newSqliteStorage( getActivity() ) )
	    .setLogLevel( LogLevel.FULL )
	    .build();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Any countdown left from before the pause is dropped, and the button is re-enabled.
		mTime = 0;
		enableBtnSendCode();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stops the pending tick so the countdown pauses while the fragment is not visible.
		handler.removeMessages(MSG_SHOWTIME);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {


		}

	}
}
