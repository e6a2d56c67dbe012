/*
 * Registers an account by phone number and SMS code for a username and password passed in through
 * the arguments, then logs in with them. A code request stores a server token and starts a
 * 60-second countdown on the code button, which the handler drives. The register call sends that
 * token back. After login the account is stored in XiciApp; when a ThirdBind was passed, that
 * happens only after the third-party bind succeeds. If an image path was passed, uploadPicTask
 * uploads it and sets it as the avatar, then NewMainActivity is opened. All requests share the
 * progressDialog field, which each step replaces as it starts.
 */
package net.minerex.newapp.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.IOException;

import net.minerex.newapp.R;
import net.minerex.newapp.app.XiciApp;
import net.minerex.newapp.data.pojo.Account;
import net.minerex.newapp.data.pojo.AddMediaItem;
import net.minerex.newapp.data.pojo.AvatarResult;
import net.minerex.newapp.data.pojo.RegisterResult;
import net.minerex.newapp.data.pojo.RegisterThirdResult;
import net.minerex.newapp.data.pojo.ThirdBind;
import net.minerex.newapp.data.pojo.User;
import net.minerex.newapp.data.pojo.XiciResult;
import net.minerex.newapp.data.pojo.XnbResult;
import net.minerex.newapp.support.request.ApiClient;
import net.minerex.newapp.support.request.XiciException;
import net.minerex.newapp.support.util.BitmapUtil;
import net.minerex.newapp.support.util.MyAsyncTask;
import net.minerex.newapp.support.util.UIUtil;
import net.minerex.newapp.support.util.XiciResponseHandler;
import net.minerex.newapp.ui.base.BaseFragment;
import net.minerex.newapp.ui.main.NewMainActivity;

import org.apache.http.HttpException;

/**
 * Handles only the register button through onClick; the code button and the login link get their
 * own listeners in onCreateView.
 */
public class ThirdRegisterFragment extends BaseFragment implements OnClickListener {


    private Button btn_captcha;

    private static final int MSG_SHOWTIME = 0x01;
    /**
     * Length of the countdown in seconds. The button shows 60 down to 1 before it is enabled
     * again.
     */
    private static final int DISABLE_TIME = 60;

    private EditText mCode, mTel;

    private AppCompatButton quick_login;

    /**
     * Token from the captcha response, sent back with registerByUsername; it stays empty if no
     * code was requested.
     */
    private String token = "";
    private String username;
    private String password;
    private String path;
    /**
     * Non-null only when the arguments carry a "thirdbind" entry; it decides whether login is
     * followed by dobind.
     */
    private ThirdBind thirdBind;
    private Account account;
    /**
     * Shared by every request. Each onStart or onPreExecute replaces it, so a callback dismisses
     * whichever dialog was shown last, except in dobind, which keeps its own reference.
     */
    private MaterialDialog progressDialog;

    /**
     * Seconds left on the countdown; 0 means the code button may be used and doGetCaptcha accepts
     * a new request.
     */
    private int mTime = 0;

    protected String mfilename = "";
    private String mMediaCapturePath = "";


    /**
     * Drives the countdown. Each MSG_SHOWTIME tick reposts itself one second later until mTime
     * reaches 0.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {

                case MSG_SHOWTIME:
                    try {
                        if (mTime == 0) {
                            enableBtnSendCode();
                        } else {
                            // The post-decrement shows the current value before lowering it. From
                            // 60 the label reads 60, 59 … 1, and the tick after 1 finds 0 and
                            // enables the button, about 60 seconds in all.
                            btn_captcha.setText(getString(
                                    R.string.get_vocde_delayed_format2,
                                    String.valueOf(mTime--)));
                            handler.sendEmptyMessageDelayed(MSG_SHOWTIME, 1000);
                            btn_captcha.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_cxfs));
                            btn_captcha.setTextColor(getResources()
                                    .getColor(R.color.white));
                        }
                    } catch (Exception e) {
                        // Resource calls such as getString throw once the fragment is detached;
                        // dropping the pending ticks then ends the loop.
                        e.printStackTrace();
                        handler.removeMessages(MSG_SHOWTIME);
                    }
                    break;

            }
        }

    };

    /**
     * Resets the button to its idle look and makes it clickable. Removing queued ticks keeps a
     * running countdown from relabelling it afterwards. Callers set mTime to 0 themselves where
     * needed.
     */
    private void enableBtnSendCode() {

        handler.removeMessages(MSG_SHOWTIME);
        btn_captcha.setText("获取验证码");
        btn_captcha.setClickable(true);
        btn_captcha.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_hqyzm));
        btn_captcha.setTextColor(getResources().getColor(R.color.new_blue_bg));

    }


    /**
     * The bundle must hold the keys read in onActivityCreated, because getArguments is read there
     * without a null check.
     */
    public static ThirdRegisterFragment newInstance(Bundle b) {
        ThirdRegisterFragment fragment = new ThirdRegisterFragment();
        fragment.setArguments(b);

        return fragment;
    }

    public ThirdRegisterFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater
                .inflate(R.layout.third_register, container, false);

        quick_login = (AppCompatButton) view.findViewById(R.id.quick_login);
        quick_login.setTextSize(18);
        quick_login.setOnClickListener(this);

        btn_captcha = (Button) view.findViewById(R.id.get_code);
        btn_captcha.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                doGetCaptcha();

            }
        });

        view.findViewById(R.id.login_txt).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Records an analytics event before the login screen is opened.
                MobclickAgent.onEvent(getActivity(), "v3_signup_login");
                startLoginActivity(0, "");
            }
        });


        mTel = (EditText) view.findViewById(R.id.user_tel);
        mCode = (EditText) view.findViewById(R.id.verification);


        return view;
    }


    /**
     * Requests an SMS code for the entered number. Nothing happens while the countdown runs (mTime
     * > 0), and a number shorter than 11 characters is refused with a toast before any request is
     * made.
     */
    private void doGetCaptcha() {


        if (mTime <= 0) {


            final String tel = mTel.getText().toString();
            if (tel.length() < 11) {
                UIUtil.showToast(getActivity(), "请输入有效的手机号码");
                return;
            }


            if (!TextUtils.isEmpty(tel) && !TextUtils.isEmpty(tel)) {

                ApiClient.getcaptcha(getActivity(), tel, new XiciResponseHandler() {
                    @Override
                    public void onStart() {
                        // The countdown starts when the request starts, not when it succeeds, and
                        // the first tick comes after 100 ms. Every failure path below sets mTime
                        // back to 0 and re-enables the button.
                        super.onStart();
                        btn_captcha.setClickable(false);
                        mTime = DISABLE_TIME;
                        handler.sendEmptyMessageDelayed(MSG_SHOWTIME, 100);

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
                    public void onSuccess(String response) {
                        super.onSuccess(response);
                        progressDialog.dismiss();
                        try {

                            // msgCodeParse may throw XiciException, which is handled below like a
                            // failed result.
                            RegisterResult result = RegisterResult.msgCodeParse(response, tel);
                            if (result.success) {

                                MobclickAgent.onEvent(getActivity(), "Homeenroll_set");

                                UIUtil.showToast(getActivity(), result.msg);
                                // The token is kept on both outcomes; only success leaves the
                                // countdown running.
                                token = result.token;
                            } else {
                                UIUtil.showToast(getActivity(), result.msg);
                                token = result.token;

                                mTime = 0;
                                enableBtnSendCode();

                            }
                        } catch (XiciException e) {
                            UIUtil.showToast(getActivity(), e.getMsg());

                            mTime = 0;
                            enableBtnSendCode();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        super.onFailure(error);
                        progressDialog.dismiss();
                        onAPIFailure();
                        mTime = 0;
                        enableBtnSendCode();

                    }
                });

            } else {
                UIUtil.showToast(getActivity(), "请输入手机号");
            }

        }
    }


    /**
     * Reads the arguments given to newInstance. Username and password are used only by dologin and
     * doRegister, and path decides whether an avatar is uploaded.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        username = bundle.getString("username");
        password = bundle.getString("password");
        path = bundle.getString("path");
        thirdBind = (ThirdBind) bundle.getSerializable("thirdbind");
    }


    /**
     * Sends the uploaded image reference as the avatar, using the access token of the account
     * stored just before the upload began. The parse result is not kept; only its error is shown.
     * onFinish dismisses the upload dialog created in uploadPicTask.onPreExecute.
     */
    private void doSetAvatar(String path) {
        ApiClient.setAvatar(getActivity(), path, String.valueOf(XiciApp.account.accesstoken), new XiciResponseHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                try {
                    AvatarResult.parse(response);
                } catch (XiciException e) {
                    UIUtil.showToast(getActivity(), e.getMsg());
                }


            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                UIUtil.showToast(getActivity(), R.string.networkerror);
            }

            @Override
            public void onFinish() {
                super.onFinish();

                progressDialog.dismiss();
            }

        });
    }


    private void startToMain() {
        Intent i = new Intent(getActivity(), NewMainActivity.class);
        // CLEAR_TOP removes the activities above an existing NewMainActivity in the task. The host
        // activity is finished so that back does not return here.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        getActivity().finish();
    }

    protected String xnbtoken;

    /**
     * Inner task, so it can use progressDialog and the fragment's methods; it runs uploadpic off
     * the main thread.
     */
    public class uploadPicTask extends MyAsyncTask<Void, Void, XiciResult> {

        private AddMediaItem addMediaItem;

        public uploadPicTask(AddMediaItem addMediaItem) {
            this.addMediaItem = addMediaItem;
        }


        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new MaterialDialog.Builder(getActivity())
                    .title("")
                    .content("上传头像...")
                    .progress(true, 0)
                    .progressIndeterminateStyle(false)
                    .show();
        }


        protected XiciResult doInBackground(Void... params) {
            try {

                // When path is empty, the image is first compressed from the item. Every checked
                // exception is logged and turned into a null result, which onPostExecute treats as
                // failure.
                if (TextUtils.isEmpty(addMediaItem.path)) {
                    BitmapUtil.compressImage(addMediaItem);
                }
                return uploadpic(addMediaItem);
            } catch (HttpException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (XiciException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(XiciResult result) {
            super.onPostExecute(result);

            // On success the returned msg is passed on as the avatar value, and the dialog is
            // dismissed in doSetAvatar's onFinish. Otherwise it is dismissed here. When the picture
            // could not be compressed (path unset), result holds the upload token, not a url.
            if (result != null && result.success && !TextUtils.isEmpty(addMediaItem.path)) {

                doSetAvatar(result.msg);
            } else {
                progressDialog.dismiss();
            }
            // Clears the back-reference that the caller set before executing the task.
            addMediaItem.uploadtask = null;

            // Main opens whatever the upload outcome, right after doSetAvatar is started rather
            // than after it answers.
            startToMain();
        }

    }


    /**
     * Runs on the worker thread. The upload token is fetched once per fragment and cached in
     * xnbtoken. The upload then runs only for an item that is not yet sent and has a path; if the
     * token was already cached and no upload runs, the result is null.
     */
    public XnbResult uploadpic(AddMediaItem addMediaItem) throws XiciException, HttpException, IOException {
        XnbResult xnbresult = null;
        if (TextUtils.isEmpty(xnbtoken)) {
            xnbresult = XnbResult.tokenparse(ApiClient.xnb_token(getAccountId()));
            xnbtoken = xnbresult.msg;

        }
        if (!addMediaItem.sended && !TextUtils.isEmpty(addMediaItem.path)) {
            xnbresult = XnbResult.uploadparse(ApiClient.xnb_upload(xnbtoken, addMediaItem.path));
        }
        return xnbresult;
    }


    /**
     * Checks only that a code was entered. The number is sent as typed, together with the captcha
     * token and the username and password from the arguments.
     */
    private void doRegister() {

        String code = mCode.getText().toString();
        String tel = mTel.getText().toString();

        if (TextUtils.isEmpty(code)) {
            UIUtil.showToast(getActivity(), "请输入有效的验证码");
            return;
        }


        ApiClient.registerByUsername(getActivity(), username, password, tel, code, token, new XiciResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                progressDialog = new MaterialDialog.Builder(getActivity())
                        .title("")
                        .content("注册中...")
                        .progress(true, 0)
                        .progressIndeterminateStyle(false)
                        .show();
            }

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                progressDialog.dismiss();

                try {

                    RegisterThirdResult result = RegisterThirdResult.parse(response);
                    // The token is replaced by the register response whether or not the
                    // registration succeeded.
                    token = result.token;
                    if (result.success) {

                        dologin();

                    } else {
                        UIUtil.showToast(getActivity(), result.msg);
                        token = result.token;

                    }
                } catch (XiciException e) {
                    UIUtil.showToast(getActivity(), e.getMsg());
                }
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                progressDialog.dismiss();
                UIUtil.showToast(getActivity(), R.string.networkerror);

            }
        });


    }


    /**
     * Logs in with the credentials from the arguments and turns the response into an Account. That
     * Account becomes XiciApp.account directly, or only after dobind succeeds when a bind is
     * pending.
     */
    private void dologin() {

        final String name = username;
        final String psw = password;


        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(psw)) {
            // Picks the login type. An all-digit name such as "13800000000" parses as a long and
            // uses 0. A name such as "ab12" throws, and so does a digit string too long for a
            // long, so both keep 1.
            int logintypetemp = 1;

            try {
                Long.parseLong(name);
                //纯数字的用户名使用登录类型0
                logintypetemp = 0;
            } catch (Exception e) {

            }

            final int logintype = logintypetemp;

            ApiClient.login(getActivity(), name, psw, logintype, new XiciResponseHandler() {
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
                public void onSuccess(String response) {
                    super.onSuccess(response);
                    try {
                        User.UserResult result = User.parse(response);
                        // The stored user name is set to what was entered, not taken from the
                        // response.
                        result.user.userName = name;
                        account = new Account(name, psw, result.accesstoken,
                                logintype, result.user);


                        // With a bind pending, the login dialog stays open; dobind dismisses it
                        // when the bind request finishes.
                        if (thirdBind != null) {
                            dobind();
                        } else {
                            progressDialog.dismiss();
                            XiciApp.account = account;
                            XiciApp.getInstance().saveaccount();
                            // An empty Account is posted on the EventBus as a signal after the new
                            // account is saved.
                            EventBus.getDefault().post(new Account());

                            if (TextUtils.isEmpty(path)) {
                                startToMain();
                            } else {

                                AddMediaItem addMediaItem = new AddMediaItem();
                                addMediaItem.originalUri = path;

                                uploadPicTask task = new uploadPicTask(addMediaItem);
                                addMediaItem.uploadtask = task;
                                task.execute();
                            }
                        }

                    } catch (XiciException e) {
                        progressDialog.dismiss();
                        Toast.makeText(getActivity(), e.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Throwable error) {
                    super.onFailure(error);
                    onAPIFailure();
                    progressDialog.dismiss();

                }
            });
        } else {
            UIUtil.showToast(getActivity(), "请确认您的帐号信息");
        }

    }


    /**
     * Binds the third-party identity to the new user id. On success it stores the account and
     * continues like the plain login path; on a failed bind the account is not stored and the user
     * stays on this screen.
     */
    private void dobind() {
        // Kept locally because starting uploadPicTask can replace progressDialog before onFinish
        // runs. Dismissing the field there would close the upload dialog instead of the login
        // dialog.
        final MaterialDialog bindDialog = progressDialog;
        ApiClient.user_third_bind(getActivity(), thirdBind.platform, thirdBind.open_id, String.valueOf(account.userid), thirdBind.screen_name, "", new XiciResponseHandler() {
            @Override
            public void onFinish() {
                super.onFinish();

                bindDialog.dismiss();
            }

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                try {
                    XiciResult result = XiciResult.userthirdbindparse(response);
                    if (result.success) {

                        XiciApp.account = account;
                        XiciApp.getInstance().saveaccount();
                        EventBus.getDefault().post(new Account());

                        if (TextUtils.isEmpty(path)) {
                            startToMain();
                        } else {

                            AddMediaItem addMediaItem = new AddMediaItem();
                            addMediaItem.originalUri = path;
                            uploadPicTask task = new uploadPicTask(addMediaItem);
                            addMediaItem.uploadtask = task;
                            task.execute();

                        }

                    } else {
                        Toast.makeText(getActivity(), result.msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (XiciException e) {
                    Toast.makeText(getActivity(), e.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                onAPIFailure();
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();

        // Resetting here means a countdown cut short by onStop comes back as an enabled button
        // when the fragment returns.
        mTime = 0;
        enableBtnSendCode();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Stops the ticks while the fragment is not visible, so the handler no longer touches the
        // views.
        handler.removeMessages(MSG_SHOWTIME);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onClick(View v) {

        // Only the register button is routed to this listener.
        switch (v.getId()) {

            case R.id.quick_login:

                doRegister();

                break;

        }
    }


}
