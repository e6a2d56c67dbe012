/*
 * Phone-number quick login screen: the user types a phone number, asks for a verification code,
 * then logs in with the number and code. Asking for a code starts a 60-second countdown on the
 * code button, driven by a Handler that re-posts itself once per second. The countdown lives in
 * two fields: mTime (seconds left) and sendTime (when the request began). onResume rebuilds the
 * countdown from sendTime, and onStop drops pending ticks. A successful login stores the account
 * app-wide, can open a board passed in the arguments, and finishes the activity.
 */
package net.minerex.newapp.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.orhanobut.hawk.Hawk;
import com.orhanobut.hawk.HawkBuilder;
import com.orhanobut.hawk.LogLevel;
import com.umeng.analytics.MobclickAgent;

import net.minerex.newapp.R;
import net.minerex.newapp.app.XiciApp;
import net.minerex.newapp.data.pojo.Account;
import net.minerex.newapp.data.pojo.Board;
import net.minerex.newapp.data.pojo.ThirdBind;
import net.minerex.newapp.data.pojo.User;
import net.minerex.newapp.data.pojo.XiciResult;
import net.minerex.newapp.support.request.ApiClient;
import net.minerex.newapp.support.request.XiciException;
import net.minerex.newapp.support.util.UIUtil;
import net.minerex.newapp.support.util.XiciResponseHandler;
import net.minerex.newapp.ui.base.BaseFragment;
import net.minerex.newapp.ui.web.NewWebViewActivity;

public class LoginQuickFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Seconds the code button stays locked after a request; it sets the starting mTime and is
	 * reused in onResume to work out the time left.
	 */
	private static final int DISABLE_TIME = 60;
	private static final int MSG_SHOWTIME = 1;

	private Button btn_captcha;

	private AppCompatButton quick_login;

	private EditText mTel;

	private EditText mCode;

	private MaterialDialog progressDialog;

	ThirdBind thirdBind;

	/**
	 * mTime is the seconds left, and any value above zero blocks new code requests. sendTime is
	 * the start time in milliseconds, and 0 means there is no countdown to restore.
	 */
	private int mTime = 0;
	private long sendTime = 0;
	// Counts down the captcha button once per second until mTime reaches zero
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SHOWTIME:

				if (mTime == 0) {
					enableBtnSendCode();
				} else {
					// mTime-- is a post-decrement, so a start of 60 shows 60, 59, … 1, and the
					// tick after 1 finds zero and re-enables the button.
					btn_captcha.setText(getString(
							R.string.get_vocde_delayed_format2, mTime-- + ""));
					// Each tick schedules the next one a second later.
					handler.sendEmptyMessageDelayed(MSG_SHOWTIME, 1000);

					btn_captcha
							.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.button_cxfs));
					btn_captcha.setTextColor(getResources().getColor(
							R.color.white));
				}

				break;

			default:
				break;
			}
		}
	};

	private String partnerid ="qq";
	private String openid;
	private String opentoken;
	private String screen_name;
	/**
	 * Filled from the arguments; a bid of 0 means no board is opened after login.
	 */
	private int bid = 0;
	private String bname;

	/**
	 * Removing queued ticks first stops a stale message from locking the button again after it has
	 * been reset.
	 */
	private void enableBtnSendCode() {
		handler.removeMessages(MSG_SHOWTIME);
		btn_captcha.setText("获取验证码");
		btn_captcha.setClickable(true);
		btn_captcha.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.button_hqyzm));
		btn_captcha
				.setTextColor(getResources().getColor(R.color.new_blue_bg));
	}

	/**
	 * The bundle must not be null, because onActivityCreated reads "bid" and "bname" from it
	 * without a null check.
	 */
	public static LoginQuickFragment newInstance(Bundle b) {
		LoginQuickFragment fragment = new LoginQuickFragment();
		fragment.setArguments(b);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.login_quick, container, false);

		quick_login = (AppCompatButton) view.findViewById(R.id.quick_login);
		quick_login.setOnClickListener(this);

		btn_captcha = (Button) view.findViewById(R.id.get_code);
		btn_captcha.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doGetCaptcha();
			}
		});

		view.findViewById(R.id.oauth_qq).setOnClickListener(this);
		view.findViewById(R.id.oauth_sina).setOnClickListener(this);
		view.findViewById(R.id.oauth_weixin).setOnClickListener(this);

		view.findViewById(R.id.forget).setOnClickListener(this);
		view.findViewById(R.id.register_next).setOnClickListener(this);

		mTel = (EditText) view.findViewById(R.id.user_tel);
		mCode = (EditText) view.findViewById(R.id.verification);

		return view;
	}

	/**
	 * Both fields must be non-empty before the request is sent; otherwise a toast is shown and
	 * nothing is sent.
	 */
	private void dologin() {
		final String tel = mTel.getText().toString();
		final String code = mCode.getText().toString();
		if (TextUtils.isEmpty(tel)) {
			UIUtil.showToast(getActivity(), "请确认您的手机号");
			return;
		}
		if (TextUtils.isEmpty(code)) {
			UIUtil.showToast(getActivity(), "请确认验证码");
			return;
		}
		ApiClient.quicklogin(getActivity(), tel, code,
				new XiciResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
						progressDialog = new MaterialDialog.Builder(getActivity())
								.title("")
								.content(R.string.login_wait)
								.progress(true, 0)
								.progressIndeterminateStyle(false)
								.show();
					}

					@Override
					public void onFinish() {
						super.onFinish();
						progressDialog.dismiss();
					}

					@Override
					public void onSuccess(String arg0) {
						super.onSuccess(arg0);

						try {

							// Parsing throws XiciException for a server-side error, and the catch
							// block below handles it.
							User.UserResult result = User.Refisterparse(arg0);

							String username = result.user.userName;
							// Replaces the app-wide account with one built from the returned user
							// name, token and user, and saves it at once.
							XiciApp.account = new Account(username, "",
									result.accesstoken, 1, result.user);

							XiciApp.getInstance().saveaccount();

							// The result is set before finish() so the calling activity sees
							// RESULT_OK.
							getActivity().setResult(Activity.RESULT_OK);
							// A board is only opened when arguments gave a non-zero bid.
							if (bid != 0) {
								Board board = new Board();
								board.boardName = bname;
								board.boardUrl = bid;
								XiciApp.InToBoard(getActivity(), board, 0);
							}
							getActivity().finish();


						} catch (XiciException e) {
							// Unknown phone number: continue with registration
							if(TextUtils.equals(e.getMsg(),"用户未找到")){
								NewRegisterRealUserActivity.start(getActivity(),mTel.getText().toString());
							}else{
								Toast.makeText(getActivity(), e.getMsg(),
										Toast.LENGTH_SHORT).show();
							}

						}

					}

					@Override
					public void onFailure(Throwable arg0) {
						super.onFailure(arg0);
						onAPIFailure();
					}
				});
	}

	/**
	 * The mTime guard drops taps during a countdown. Numbers shorter than 11 characters are
	 * rejected before any request.
	 */
	private void doGetCaptcha() {
		if (mTime > 0) {
			return;
		}
		String tel = mTel.getText().toString();
		if (tel.length() < 11) {
			UIUtil.showToast(getActivity(), "请输入有效的手机号码");
			return;
		}

		if (TextUtils.isEmpty(tel) || TextUtils.isEmpty(tel)) {
			UIUtil.showToast(getActivity(), "请输入手机号");
			return;
		}
		ApiClient.getVerification(getActivity(), tel,
				new XiciResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
						btn_captcha.setClickable(false);
						// The countdown starts when the request starts, not when it answers. The
						// first tick comes after 100 ms so the label changes almost at once.
						mTime = DISABLE_TIME;
						handler.sendEmptyMessageDelayed(MSG_SHOWTIME, 100);

						// Saved so onResume can work out the time left if the fragment is paused.
						sendTime = System.currentTimeMillis();
						progressDialog = new MaterialDialog.Builder(getActivity())
								.title("")
								.content("获取中")
								.progress(true, 0)
								.progressIndeterminateStyle(false)
								.show();
					}

					@Override
					public void onFinish() {
						super.onFinish();
						progressDialog.dismiss();
					}

					@Override
					public void onSuccess(String result) {
						super.onSuccess(result);
						try {
							XiciResult msg = XiciResult
									.msgCodeParse(result);
							if (msg.success) {
								if (msg.isCall == 0) {
									UIUtil.showToast(getActivity(),
											"短信验证码已发送,请注意查收");
								} else {
									UIUtil.showToast(getActivity(),
											"语音验证码已拨出,请注意接听");
								}
							}

						} catch (XiciException e) {
							// A rejected request clears both countdown fields, so onResume will
							// not restore a countdown, and unlocks the button.
							mTime = 0;
							sendTime = 0;
							enableBtnSendCode();
							UIUtil.showToast(getActivity(), e.getMsg());
						}
						// The dialog is dismissed here and again in onFinish.
						progressDialog.dismiss();
					}

					@Override
					public void onFailure(Throwable arg0) {
						super.onFailure(arg0);
						progressDialog.dismiss();
						onAPIFailure();
						// Same reset as a parse error: a failed request must not leave the button
						// locked.
						mTime = 0;
						sendTime = 0;
						enableBtnSendCode();
					}
				});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Bundle bundle = getArguments();
		// If "bid" is missing it defaults to 0, which skips opening a board.
		bid = bundle.getInt("bid",0);
		bname = bundle.getString("bname");

		// Sets up Hawk with MEDIUM encryption over SQLite storage; this runs each time the
		// activity is created.
		Hawk.init(getActivity())
				.setEncryptionMethod(HawkBuilder.EncryptionMethod.MEDIUM)
				.setStorage(HawkBuilder.newSqliteStorage(getActivity()))
				.setLogLevel(LogLevel.FULL)
				.build();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Resume a countdown still running from an earlier request
		if (sendTime != 0) {
			long currentTime = System.currentTimeMillis();
			// Example: a request sent 25.9 s ago gives (60 - 25) = 35 seconds, since the integer
			// division drops the fraction. If 60 s or more have passed, mTime is 0 or less and
			// control falls through to re-enable the button.
			mTime = (int) (DISABLE_TIME - (currentTime - sendTime) / 1000);
			if (mTime < DISABLE_TIME && mTime > 0) {
				btn_captcha.setClickable(false);
				// Clears any queued tick before posting a new one, so two chains never run at once
				// and count down twice per second.
				handler.removeMessages(MSG_SHOWTIME);
				handler.sendEmptyMessageDelayed(MSG_SHOWTIME, 100);
				return;
			}
		}

		mTime = 0;
		enableBtnSendCode();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Ticks stop while the fragment is not visible; sendTime is kept, so onResume can restart
		// from the real elapsed time.
		handler.removeMessages(MSG_SHOWTIME);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.forget:
			MobclickAgent.onEvent(getActivity(), "Inlogin_forget");
			NewWebViewActivity.start(getActivity(),
					"http://3g.example/?method=user.forget.step1&xiciapp=1",
					"忘记密码");
			break;
		// The three third-party buttons only show a toast, log an analytics event and set
		// partnerid.
		case R.id.oauth_qq:
			UIUtil.showToast(getActivity(), "正在跳转第三方登录");
			MobclickAgent.onEvent(getActivity(), "Inlogin_QQ");
			partnerid = "qq";
			break;
		case R.id.oauth_weixin:
			UIUtil.showToast(getActivity(), "正在跳转第三方登录");
			MobclickAgent.onEvent(getActivity(), "Inlogin_weixin");
			partnerid = "weixin";
			break;
		case R.id.oauth_sina:
			UIUtil.showToast(getActivity(), "正在跳转第三方登录");
			MobclickAgent.onEvent(getActivity(), "Inlogin_weibo");
			partnerid = "weibo";
			break;
		// Opens registration with an empty phone number, while a login for an unknown user passes
		// the typed number.
		case R.id.register_next:
			MobclickAgent.onEvent(getActivity(), "v3_login_signup");
			NewRegisterRealUserActivity.start(getActivity(),"");
			break;
		case R.id.quick_login:
			dologin();
			break;
		}
	}
}
