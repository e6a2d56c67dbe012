/*
 * Lets a user who arrived from a third-party sign-in link it to an existing account by entering a
 * username, a password and, when asked, a captcha. start() packs the platform data into extras,
 * and onCreate reads them and wires up the views. Leaving the name field runs a server check that
 * sets the name icon and the mUserNameWrong flag, and it may reveal the captcha row and load its
 * image. Text watchers keep the login button's enabled state in step with the fields. Login posts
 * the credentials with the platform token and open id; success stores a new account in XiciApp and
 * finishes with RESULT_OK.
 */
package net.minerex.newapp.ui.login2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single click listener for every clickable view here; onClick dispatches on the view id.
 */
public class ThirdPartyActivity extends BaseActivity implements
        View.OnClickListener {

    private TextView txtNickName, txtPlatform;
    /**
     * Filled from the launching intent and passed unchanged to both the login request and the
     * register screen.
     */
    private String mNickName, mOpen_id, mAccess_token, mPlatform;
    private LoginEditText editName, editPassWord, editVerifi;
    private ImageButton imgEye;
    private Button btnButton;
    private DraweeView imgVerifi;
    private MaterialDialog progressDialog;
    private ImageView imgClose;
    private ProgressBar progressBar;
    private RelativeLayout layoutRegister, layoutVerification, mBg;
    private View result_state;
    private CheckUserName mCheckUserName;
    /**
     * True while the password is shown in plain text; flipped after each eye click.
     */
    private boolean showpassword = false;
    /**
     * Set by the last username check and read by the login click, which refuses to send while it
     * is true.
     */
    private boolean mUserNameWrong = false;

    /**
     * The extra keys must match those read in onCreate, or the fields there stay null.
     */
    public static void start(Context context, String nickname, String
            platform,
            String access_token, String open_id) {
        Intent intent = new Intent(context, ThirdPartyActivity.class);
        intent.putExtra("nickname", nickname);
        intent.putExtra("platform", platform);
        intent.putExtra("access_token", access_token);
        intent.putExtra("open_id", open_id);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.thirdparty);
        Bundle bundle = getIntent().getExtras();
        // With no extras all four fields stay null; the checks below tolerate null.
        if (bundle != null) {
            mNickName = bundle.getString("nickname");
            mOpen_id = bundle.getString("open_id");
            mAccess_token = bundle.getString("access_token");
            mPlatform = bundle.getString("platform");
        }

        txtNickName = (TextView) findViewById(R.id.nickname);
        // A null or empty nickname shows a fixed placeholder label instead.
        if (TextUtils.isEmpty(mNickName))
            txtNickName.setText("\u672a\u77e5\u7528\u6237\u540d");
        else txtNickName.setText(mNickName);
        txtPlatform = (TextView) findViewById(R.id.platform);

        // Only "qq" and "weixin" get their own labels; any other platform value, including null,
        // falls to the third label.
        if (TextUtils.equals(mPlatform, "qq")) {
            txtPlatform.setText("\u7ed1\u5b9aQQ\u7528\u6237");
        } else if (TextUtils.equals(mPlatform, "weixin")) {
            txtPlatform.setText("\u7ed1\u5b9a\u5fae\u4fe1\u7528\u6237");
        } else {
            txtPlatform.setText("\u7ed1\u5b9a\u5fae\u535a\u7528\u6237");
        }

        btnButton = (Button) findViewById(R.id.loginButton);
        btnButton.setOnClickListener(this);

        imgClose = (ImageView) findViewById(R.id.close);
        imgClose.setOnClickListener(this);

        imgEye = (ImageButton) findViewById(R.id.password_eye);
        imgEye.setOnClickListener(this);

        editName = (LoginEditText) findViewById(R.id.editName);
        editVerifi = (LoginEditText) findViewById(R.id.editVerification);
        layoutVerification = (RelativeLayout) findViewById(R.id
                .VerificationView);
        editPassWord = (LoginEditText) findViewById(R.id.editPassword);
        // Watchers are attached after the fields are found because their bodies dereference those
        // fields.
        editPassWord.addTextChangedListener(textWatcher);
        editName.addTextChangedListener(textWatcherUserName);
        editVerifi.addTextChangedListener(textWatcherVerfifi);

        editName.setOnFocusChangeListener(checkUserNameFocusChangeListener);

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        result_state = (View) findViewById(R.id.result_state);

        imgVerifi = (DraweeView) findViewById(R.id.imgVerification);
        imgVerifi.setOnClickListener(this);

        layoutRegister = (RelativeLayout) findViewById(R.id.registerView);
        layoutRegister.setOnClickListener(this);
        mBg = (RelativeLayout) findViewById(R.id.bg);
        mBg.setOnClickListener(this);

        // Runs once at start; the password is empty then, so the button begins disabled.
        changeButton();
    }


    /**
     * A new name invalidates the earlier check, so password and captcha are cleared and the
     * captcha row hidden. Those setText calls fire their own watchers, which also disable the
     * button.
     */
    TextWatcher textWatcherUserName = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            editPassWord.setText("");
            editVerifi.setText("");
            layoutVerification.setVisibility(View.GONE);

            if (editName.getText().length() == 0) {
                btnButton.setEnabled(false);
            }
        }
    };

    /**
     * Any password edit re-evaluates the button through changeButton.
     */
    TextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            changeButton();
        }
    };

    /**
     * Hides the keyboard once four characters are typed and enables the button only when captcha,
     * password and name are all non-empty. Example: name "a", password "b", captcha "1234" gives
     * enabled and a hidden keyboard.
     */
    TextWatcher textWatcherVerfifi = new SimpleTextWatcher() {
        @Override public void afterTextChanged(Editable s) {
            if (editVerifi.getText().length() == 4) hideKeyboard();
            if (editVerifi.getText().length() == 0) {
                btnButton.setEnabled(false);
            } else if (editPassWord.getText().length() == 0) {
                btnButton.setEnabled(false);
            } else if (editName.getText().length() == 0) {
                btnButton.setEnabled(false);
            } else {
                btnButton.setEnabled(true);
            }
        }
    };


    /**
     * Checks the field's current focus rather than the hasFocus argument. On leaving a non-empty
     * name it runs the check; on regaining focus it hides the spinner and result icon so a stale
     * status is not shown while editing.
     */
    private View.OnFocusChangeListener checkUserNameFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!editName.hasFocus()) {
                if (!TextUtils.isEmpty(editName.getText().toString())) {
                    checkUserName();
                }
            } else {
                progressBar.setVisibility(View.GONE);
                result_state.setVisibility(View.GONE);
            }
        }
    };


    /**
     * onStart shows the spinner, onSuccess sets the icon, flag and captcha row, and onFinish swaps
     * the spinner for the icon.
     */
    private void checkUserName() {
        ApiCityClient.get_check_username(this, editName.getText()
                .toString(), new XiciResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                progressBar.setVisibility(View.VISIBLE);
                result_state.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String arg0) {
                super.onSuccess(arg0);
                try {
                    mCheckUserName = CheckUserName.parse(arg0);
                    // Only registered == 1 counts as a known name and clears the flag; any other
                    // value shows the wrong icon, a toast, and sets the flag.
                    if (mCheckUserName.registered == 1) {
                        result_state.setBackground(getResources().getDrawable
                                (R.drawable
                                        .inputicon_right));
                        mUserNameWrong = false;
                    } else {
                        result_state.setBackground(getResources().getDrawable
                                (R.drawable
                                        .inputicon_wrong));
                        UIUtil.showToast(ThirdPartyActivity.this, R.string
                                .username_wrong);
                        mUserNameWrong = true;
                    }
                    // captcha == 1 makes the server require a captcha, so the row is shown and an
                    // image fetched.
                    if (mCheckUserName.captcha == 1) {
                        layoutVerification.setVisibility(View.VISIBLE);
                        showCaptcha();
                    } else {
                        layoutVerification.setVisibility(View.GONE);
                    }
                } catch (XiciException e) {
                    e.printStackTrace();
                    result_state.setBackground(getResources()
                            .getDrawable(R.drawable
                                            .inputicon_wrong));
                }

            }

            @Override
            public void onFailure(Throwable arg0) {
                super.onFailure(arg0);
                result_state.setBackground(getResources().getDrawable(R
                        .drawable.inputicon_wrong));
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
     * A password is always required; the captcha is required only while its row is visible, and
     * the name is not tested here. Example: password "x" with the row hidden gives enabled.
     */
    private void changeButton() {
        if (editPassWord.getText().length() == 0) {
            btnButton.setEnabled(false);
        } else if (layoutVerification.getVisibility() == View.VISIBLE) {
            if (editVerifi.getText().length() == 0) {
                btnButton.setEnabled(false);
            } else {
                btnButton.setEnabled(true);
            }
        } else {
            btnButton.setEnabled(true);
        }
    }

    private void showCaptcha() {
        // Clearing the captcha first fires its watcher, which disables the button until a new code
        // is typed.
        editVerifi.setText("");
        ApiCityClient.get_captcha(this, new XiciResponseHandler() {
            @Override
            public void onSuccess(String arg0) {
                super.onSuccess(arg0);
                try {
                    JSONObject jsonObject = new JSONObject(arg0);
                    // Reads the string at data.image and hands it to FrescoImgUtils as base64
                    // image data.
                    String image = jsonObject.optJSONObject("data").optString
                            ("image");
                    FrescoImgUtils.showBase64(image, imgVerifi);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, String arg2,
                                  Throwable arg3) {
                super.onFailure(arg0, arg1, arg2, arg3);
               // Request failures are handed to onFailureRequest; the old image stays in place.
               onFailureRequest(arg0, arg1, arg2, arg3);
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Close just finishes, with no result set.
            case R.id.close:
                this.finish();
                break;
            // Tapping the captcha image fetches a new one.
            case R.id.imgVerification:
                showCaptcha();
                break;
            case R.id.password_eye:
                // Shown now means switch back to masked text, and hidden means switch to visible
                // text, each with the matching eye icon.
                if (showpassword) {
                    imgEye.setBackgroundDrawable(getResources().getDrawable
                                    (R.drawable.icon_eye)
                    );
                    editPassWord.setInputType(InputType
                            .TYPE_TEXT_VARIATION_PASSWORD
                            | InputType.TYPE_CLASS_TEXT);
                } else {
                    imgEye.setBackgroundDrawable(getResources().getDrawable
                                    (R.drawable.icon_eye_on)
                    );
                    editPassWord.setInputType(InputType
                            .TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                            | InputType.TYPE_CLASS_TEXT);
                }
                Editable etable = editPassWord.getText();
                // Changing the input type can move the cursor, so it is put back at the end of the
                // text.
                Selection.setSelection(etable, etable.length());
                showpassword = !showpassword;
                break;
            case R.id.bg:
                hideKeyboard();
                break;
            case R.id.loginButton:
                // Uses the flag from the last check; with no check yet it is false and the request
                // goes ahead.
                if (mUserNameWrong) {
                    UIUtil.showToast(ThirdPartyActivity.this, R.string
                            .username_wrong);
                } else {
                    // The captcha text is sent even when its row is hidden, usually as an empty
                    // string.
                    thirdPartyLogin(editName.getText().toString(), editPassWord.getText().toString(),
                            editVerifi.getText().toString(), mPlatform, mAccess_token, mOpen_id);
                }
                break;
            // Hands the same platform data to the register screen and finishes, so Back does not
            // return here.
            case R.id.registerView:
                ThirdRegisterActivity.start(this, mNickName, mPlatform, mAccess_token, mOpen_id);
                this.finish();
                break;
        }

    }


    /**
     * Posts the entered credentials with the platform data; the dialog created in onStart is
     * dismissed in onFinish.
     */
    private void thirdPartyLogin(String name, String password, String
            captcha, String platform, String access_token, String openid) {
        ApiCityClient.post_thrid_party_social(this, name, password, captcha, platform,
                access_token, openid, new XiciResponseHandler() {
                    @Override public void onStart() {
                        super.onStart();
                        progressDialog = new MaterialDialog.Builder
                                (ThirdPartyActivity.this).title("").content
                                (R.string.login_wait).progress(true, 0)
                                .progressIndeterminateStyle(false).show();
                    }

                    @Override
                    public void onSuccess(String arg0) {
                        super.onSuccess(arg0);
                        try {
                            // Copies the parsed reply into a User, parsing user_id as a long, then
                            // wraps it in an Account set on XiciApp.
                            MyUser myUser = MyUser.parse(arg0);
                            User user = new User();
                            user.userName = myUser.screen_name;
                            user.created_at = myUser.r_created_at;
                            user.userid = Long.parseLong(myUser.user_id);
                            user.userlevel = myUser.is_authentic;
                            XiciApp.account = new Account(myUser
                                    .screen_name, "", myUser.token, 1, user);
                            // Persists the new account before reporting success and closing.
                            XiciApp.getInstance().saveaccount();
                            UIUtil.showToast(ThirdPartyActivity.this, R
                                    .string.login_success);
                            // RESULT_OK tells a caller started for a result that login worked.
                            setResult(RESULT_OK);
                            finish();
                        } catch (XiciException e) {
                            e.printStackTrace();
                            Toast.makeText(ThirdPartyActivity.this, e.getMessage(),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(int arg0, Header[] arg1, String arg2,
                                          Throwable arg3) {
                        super.onFailure(arg0, arg1, arg2, arg3);
                        // After the shared failure handling, a fresh captcha is loaded, clearing
                        // the old entry, and the keyboard is brought back for re-entry.
                        onFailureRequest(arg0, arg1, arg2, arg3);
                        showCaptcha();
                        showSoftInput();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Runs after success or failure, so the wait dialog never outlives the
                        // request.
                        progressDialog.dismiss();
                    }
                });
    }
}
