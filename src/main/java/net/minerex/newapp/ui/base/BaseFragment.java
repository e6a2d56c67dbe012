package net.minerex.newapp.ui.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import org.apache.http.Header;

import net.minerex.newapp.R;
import net.minerex.newapp.app.XiciApp;
import net.minerex.newapp.data.pojo.Account;
import net.minerex.newapp.support.request.XiciException;
import net.minerex.newapp.support.util.UIUtil;
import net.minerex.newapp.ui.login2.LoginActivity;

/**
 * Base of the app's fragments: account and keyboard helpers, and the request lifecycle hooks
 * (finish, failure, retry) that subclasses override, optionally per request "action" code.
 */
public class BaseFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    public long getAccountId() {
        return XiciApp.getAccountId();
    }

    public Account getAccount() {
        return XiciApp.getAccount();
    }

    /** Opens the login screen through the host, so it gets the result (request code 100). */
    public void startLoginActivity(int bid, String bname) {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).startLoginActivity(bid, bname);
        } else if (activity != null) {
            Intent intent = new Intent(activity, LoginActivity.class);
            intent.putExtra("bid", bid);
            intent.putExtra("bname", bname);
            activity.startActivityForResult(intent, BaseActivity.REQUEST_LOGIN);
        }
    }

    public void hideKeyboard() {
        View focus = getActivity() == null ? null : getActivity().getCurrentFocus();
        if (focus != null) {
            hideKeyboard(focus.getWindowToken());
        }
    }

    public void hideKeyboard(IBinder windowToken) {
        Context context = getActivity();
        if (context != null && windowToken != null) {
            ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(windowToken, 0);
        }
    }

    /** The host's support action bar, null when the host has none. */
    public ActionBar getActionBar() {
        return getActivity() instanceof AppCompatActivity
                ? ((AppCompatActivity) getActivity()).getSupportActionBar() : null;
    }

    protected void onFailureRequest(int statusCode, Header[] headers, String body, Throwable error) {
        XiciApp.onFailureRequest(statusCode, headers, body, error);
    }

    public void getcitytoken() {
        XiciApp.getCityToken();
    }

    /** The request got no usable answer. */
    protected void onAPIFailure() {
        if (getActivity() != null) {
            UIUtil.showToast(getActivity(), R.string.networkerror);
        }
    }

    /** The server refused the request: shows its message. */
    protected void OnApiException(XiciException e) {
        showMsg(e);
        onFinishException();
    }

    protected void OnApiException(XiciException e, int action) {
        showMsg(e);
        onFinishException(action);
    }

    /** For background work: may be called off the main thread. */
    protected void OnException(final Exception e) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (e instanceof XiciException) {
                    OnApiException((XiciException) e);
                } else {
                    onAPIFailure();
                }
            }
        });
    }

    private void showMsg(XiciException e) {
        if (getActivity() != null) {
            UIUtil.showToast(getActivity(), e.getMsg());
        }
    }

    protected void onFinishRequest() {
    }

    protected void onFinishRequest(int action) {
    }

    protected void onFinishException() {
    }

    protected void onFinishException(int action) {
    }

    /** Hooks for sending a request again (e.g. after a retry); subclasses resend here. */
    protected void onRequestAgain() {
    }

    protected void onRequestAgain(int action) {
    }
}
