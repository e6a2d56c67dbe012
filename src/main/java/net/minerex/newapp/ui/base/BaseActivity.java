package net.minerex.newapp.ui.base;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import org.apache.http.Header;

import net.minerex.newapp.app.XiciApp;
import net.minerex.newapp.ui.login2.LoginActivity;

/**
 * Base of every screen: login, account, keyboard and city-API error helpers.
 */
public class BaseActivity extends AppCompatActivity {

    /** Request code of the login screen; hosts refresh the signed-in user when it returns OK. */
    public static final int REQUEST_LOGIN = 100;

    /** Opens the login screen; bid/bname name the board the user was about to use (0 and "" for none). */
    public void startLoginActivity(int bid, String bname) {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("bid", bid);
        intent.putExtra("bname", bname);
        startActivityForResult(intent, REQUEST_LOGIN);
    }

    public long getAccountId() {
        return XiciApp.getAccountId();
    }

    public void hideKeyboard() {
        View focus = getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /** Shows the keyboard for the focused field (or lets the window decide when none has focus). */
    public void showSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = getCurrentFocus();
        if (focus != null) {
            imm.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        }
    }

    protected void onFailureRequest(int statusCode, Header[] headers, String body, Throwable error) {
        XiciApp.onFailureRequest(statusCode, headers, body, error);
    }

    public void getcitytoken() {
        XiciApp.getCityToken();
    }
}
