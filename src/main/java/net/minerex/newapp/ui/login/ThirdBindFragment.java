/*
 * Binds a third-party login to an existing account: the user signs in with a username and
 * password, then the returned user id is bound to the third-party identity passed in the fragment
 * arguments. dologin sends the login, builds account from the reply and calls dobind; only when
 * the bind succeeds is account made the app account, saved, posted on EventBus and the main screen
 * opened. A progress dialog created in the login request's onStart stays open across both requests
 * and is closed on login failure or when the bind request finishes.
 */
package net.minerex.newapp.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import de.greenrobot.event.EventBus;

import net.minerex.newapp.R;
import net.minerex.newapp.app.XiciApp;
import net.minerex.newapp.data.pojo.Account;
import net.minerex.newapp.data.pojo.ThirdBind;
import net.minerex.newapp.data.pojo.User;
import net.minerex.newapp.data.pojo.XiciResult;
import net.minerex.newapp.support.request.ApiClient;
import net.minerex.newapp.support.request.XiciException;
import net.minerex.newapp.support.util.UIUtil;
import net.minerex.newapp.support.util.XiciResponseHandler;
import net.minerex.newapp.support.widget.materialdesign.views.ButtonRectangle;
import net.minerex.newapp.ui.base.BaseFragment;
import net.minerex.newapp.ui.main.NewMainActivity;

public class ThirdBindFragment extends BaseFragment implements View.OnClickListener {
    public String name;
    public String psw;
    private ButtonRectangle submit;
    private EditText username;
    private EditText password;
    private ThirdBind thirdBind;
    /**
     * 等待进度条
     */
    private MaterialDialog progressDialog;
    /**
     * Built from the login reply and held until the bind succeeds; only then is it copied to
     * XiciApp.account.
     */
    private Account account;

    /**
     * The bundle must hold a ThirdBind under "thirdbind", which onActivityCreated reads.
     */
    public static ThirdBindFragment newinstance(Bundle bundle) {
        ThirdBindFragment fragment = new ThirdBindFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_thirdbind, container, false);
        username = (EditText) view.findViewById(R.id.username);
        password = (EditText) view.findViewById(R.id.password);
        view.findViewById(R.id.submit).setOnClickListener(this);
        submit = (ButtonRectangle) view.findViewById(R.id.submit);
        submit.setRippleSpeed(50);
        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Read here, after onCreateView, so the fields already exist when prefilled credentials
        // are written into them.
        thirdBind = (ThirdBind) getArguments().getSerializable("thirdbind");
        if (!TextUtils.isEmpty(thirdBind.username) && !TextUtils.isEmpty(thirdBind.passwords)) {
            username.setText(thirdBind.username);
            password.setText(thirdBind.passwords);
            // When the arguments already carry credentials, the fields are locked and the login
            // starts at once without a tap.
            username.setEnabled(false);
            password.setEnabled(false);
            dologin();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.submit:
                dologin();
                break;
        }
    }

    private void dologin() {
        final String name = username.getText().toString();
        final String psw = password.getText().toString();
        // Login type 1 is the default; a name that parses as a long, such as "12345", switches it
        // to 0. A name like "alice", or a digit string too long for a long, throws and keeps 1.
        int logintypetemp = 1;
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(psw)) {
            try {
                Long.parseLong(name);
                logintypetemp = 0;
            } catch (Exception e) {
            }
            // Copied into a final local so the anonymous handler can capture it.
            final int logintype = logintypetemp;
            ApiClient.login(getActivity(), name, psw, logintype, new XiciResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    // The dialog is created here and closed by a later callback, so it must exist
                    // before onSuccess or onFailure runs.
                    progressDialog = new MaterialDialog.Builder(getActivity()).title("").content(R.string.login_wait).progress(true, 0)
                            .progressIndeterminateStyle(false).show();
                }

                @Override
                public void onSuccess(String response) {
                    super.onSuccess(response);
                    try {
                        User.UserResult result = User.parse(response);
                        // psw here is the local copy of the password field, not the public field
                        // of the same name; the password is kept with the access token and login
                        // type so the account can be saved after binding.
                        account = new Account(result.user.userName, psw, result.accesstoken, logintype, result.user);
                        dobind();
                    } catch (XiciException e) {
                        // A parse error ends the flow here, so the dialog is closed now; on
                        // success it stays open until the bind request finishes.
                        progressDialog.dismiss();
                        Toast.makeText(getActivity(), e.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    super.onFailure(t);
                    onAPIFailure();
                    progressDialog.dismiss();
                }
            });
        } else {
            UIUtil.showToast(getActivity(), "请确认您的帐号信息");
        }
    }

    /**
     * CLEAR_TOP removes activities above an existing NewMainActivity in the task, and finishing
     * the host activity closes the login screen.
     */
    private void startToMain() {
        Intent intent = new Intent(getActivity(), NewMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        getActivity().finish();
    }

    private void dobind() {
        // Sends the platform, open id and screen name from thirdBind with the logged-in user id as
        // a string; the fifth argument is passed empty.
        ApiClient.user_third_bind(getActivity(), thirdBind.platform, thirdBind.open_id, String.valueOf(account.userid), thirdBind.screen_name,
                "", new XiciResponseHandler() {

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // The shared dialog opened by the login request is closed here, not in
                        // onSuccess or onFailure.
                        progressDialog.dismiss();

                    }

                    @Override
                    public void onSuccess(String response) {
                        super.onSuccess(response);
                        try {
                            XiciResult result = XiciResult.userthirdbindparse(response);
                            if (result.success) {
                                XiciApp.account = account;
                                XiciApp.getInstance().saveaccount();
                                // The event carries a new empty Account, not the logged-in one, so
                                // the changed state is found in XiciApp.account.
                                EventBus.getDefault().post(new Account());
                                startToMain();
                            } else {
                                // When the server rejects the bind, the user stays on this screen
                                // and XiciApp.account is left unchanged.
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
}
