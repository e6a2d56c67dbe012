/*
 * Lets the signed-in user type a new username and send it to the server. onCreateView keeps the
 * submit button enabled only while the field has text, and shows the current account name as a
 * hint. A tap on the button hides the keyboard and runs doSetUserName, which checks the name
 * locally and posts it through ApiCityClient while a progress dialog is shown. On success the name
 * is written to the shared account object and returned to the calling activity under the
 * "userName" extra with RESULT_OK.
 */
package net.minerex.newapp.ui.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.afollestad.materialdialogs.MaterialDialog;

import net.minerex.newapp.R;
import net.minerex.newapp.app.XiciApp;
import net.minerex.newapp.support.request.ApiCityClient;
import net.minerex.newapp.support.util.StringUtil;
import net.minerex.newapp.support.util.UIUtil;
import net.minerex.newapp.support.util.XiciResponseHandler;
import net.minerex.newapp.support.widget.SimpleTextWatcher;
import net.minerex.newapp.ui.base.BaseFragment;
import net.minerex.newapp.ui.login2.LoginEditText;

import org.apache.http.Header;

public class SetUsernameFragment extends BaseFragment implements View.OnClickListener {
    private View mView;
    private LoginEditText user_name;
    private Button start_set;

    public static SetUsernameFragment newInstance() {
        SetUsernameFragment fragment = new SetUsernameFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null root, LayoutInflater ignores the attachToRoot flag and returns the inflated
        // view itself, which the fragment host then attaches.
        mView = inflater.inflate(R.layout.fragment_set_username, null, true);
        user_name = (LoginEditText) mView.findViewById(R.id.user_name);
        start_set = (Button) mView.findViewById(R.id.start_set);
        // The enabled state is recomputed after every edit: length 0 disables the button and
        // anything else enables it. Before the first edit, the button keeps whatever state the
        // layout gives it.
        user_name.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (SetUsernameFragment.this.user_name.getText().length() == 0) {
                    start_set.setEnabled(false);
                } else {
                    start_set.setEnabled(true);
                }
            }
        });
        // The stored name is used only as a hint, so the field starts empty and the user must type
        // a name. A null or empty stored name leaves the layout's own hint in place.
        if (!TextUtils.isEmpty(XiciApp.getAccount().username)) {
            user_name.setHint(XiciApp.getAccount().username);
        }
        // Tapping the background outside the input dismisses the soft keyboard.
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
            }
        });
        start_set.setOnClickListener(this);
        return mView;
    }

    /**
     * There are two local gates before any request is made: empty text shows a toast and returns,
     * and a name that StringUtil.checkUserName rejects sends no request at all.
     */
    private void doSetUserName() {
        start_set.forceLayout();
        final String userName = user_name.getText().toString();
        if (TextUtils.isEmpty(userName)) {
            UIUtil.showToast(getActivity(), "用户名必须填写");
            return;
        }
        if (StringUtil.checkUserName(getActivity(), userName)) {
            // The dialog is only built here. The handler's onStart shows it and onFinish dismisses
            // it, so it stays up while the request runs.
            final MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                    .title("")
                    .content("修改用户名中...")
                    .progress(true, 0)
                    .progressIndeterminateStyle(false).build();
            ApiCityClient.post_username(getActivity(), userName, new XiciResponseHandler() {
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
                public void onSuccess(String arg0) {
                    super.onSuccess(arg0);
                    Intent intent = new Intent();
                    intent.putExtra("userName", userName);
                    // The shared account object is updated so that later reads of the username see
                    // the new value without another fetch.
                    XiciApp.getAccount().username = userName;
                    // The caller receives the new name in the "userName" extra together with
                    // RESULT_OK, and then this activity closes.
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                    UIUtil.showToast(getActivity(), "用户名设置成功~");
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String res, Throwable throwable) {
                    super.onFailure(statusCode, headers, res, throwable);
                    // The status, headers, body and throwable are handed unchanged to the base
                    // fragment's onFailureRequest for reporting.
                    onFailureRequest(statusCode, headers, res, throwable);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Only start_set is registered with this listener, so it is the only id handled.
        switch (v.getId()) {
            case R.id.start_set:
                hideKeyboard();
                doSetUserName();
                break;
        }
    }
}
