/*
 * Hosts a DocPutFragment for posting to a board, after making sure the account may post. start
 * launches the screen at once for a real user. Otherwise it fetches the city user with a progress
 * dialog and either offers authentication or saves the raised user level and launches. onCreate
 * attaches or finds the fragment and restores the static camera capture path. Back presses go to
 * the fragment first. Closing saves the fragment's cache and hides the keyboard.
 */
package net.minerex.newapp.ui.thread;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.afollestad.materialdialogs.MaterialDialog;

import net.minerex.newapp.R;
import net.minerex.newapp.app.XiciApp;
import net.minerex.newapp.data.pojo.CityUser;
import net.minerex.newapp.support.request.ApiCityClient;
import net.minerex.newapp.support.request.XiciException;
import net.minerex.newapp.support.util.L;
import net.minerex.newapp.support.util.XiciResponseHandler;
import net.minerex.newapp.ui.base.BaseActionBarActivity;
import net.minerex.newapp.ui.base.BaseActivity;
import net.minerex.newapp.ui.login2.AuthenticActivity;
import net.minerex.newapp.ui.picpicker.PicPickerFragment;

import org.apache.http.Header;

public class DocPutActivity extends BaseActionBarActivity {

    /**
     * Set in onCreate, either newly created or found by tag after recreation. Back handling and
     * finish use it and skip it when null.
     */
    DocPutFragment fragment;

    @Override
    protected int getTitleToolBar() {
        return R.string.send_board_title;
    }

    @Override
    protected int setLayoutResourceIdentifier() {
        return R.layout.activity_main;
    }

    /**
     * context must be a BaseActivity, because both launch paths cast it to start for a result with
     * code. The extras "bid" and "bname" go on to the fragment.
     */
    public static void start(final Context context, final int boardid, final String boardname, final int code) {
        if (!XiciApp.account.isRealUser()) {
            ApiCityClient.get_city_user(context, new XiciResponseHandler() {
                MaterialDialog mDialog;

                @Override
                public void onStart() {
                    super.onStart();
                    // Kept in mDialog so that onSuccess and onFailure can dismiss it when the
                    // request ends.
                    mDialog = new MaterialDialog.Builder(context)
                            .title("")
                            .content(R.string.load_wait)
                            .progress(true, 0)
                            .progressIndeterminateStyle(false)
                            .show();
                }

                @Override
                public void onSuccess(String response) {
                    super.onSuccess(response);
                    mDialog.dismiss();
                    try {
                        // A parse failure throws XiciException and is only logged. A null user
                        // does nothing, and no screen opens in either case.
                        CityUser myUser = CityUser.parse(response);
                        if (myUser != null) {
                            if (!myUser.is_authentic) {
                                // mDialog is reused for this prompt. The negative button
                                // ("authenticate now") opens AuthenticActivity with an upward
                                // animation; the positive button just closes the prompt.
                                mDialog = new MaterialDialog.Builder(context)
                                        .content("您还不是真实网友哦，请升级后再尝试~")
                                        .negativeText("现在认证")
                                        .positiveText("取消")
                                        .callback(new MaterialDialog.ButtonCallback() {
                                            @Override
                                            public void onNegative(MaterialDialog dialog) {
                                                super.onNegative(dialog);
                                                context.startActivity(new Intent(context, AuthenticActivity.class));
                                                ((BaseActivity) context).overridePendingTransition(R.anim.activity_up, 0);
                                            }
                                        })
                                        .show();
                            } else {
                                // This branch runs only when is_authentic is true, so userlevel is
                                // always set to 1 here and saved before the same launch as the
                                // direct path.
                                XiciApp.account.userlevel = myUser.is_authentic ? 1 : 0;
                                XiciApp.getInstance().saveaccount();
                                Intent intent = new Intent(context, DocPutActivity.class);
                                intent.putExtra("bid", boardid);
                                intent.putExtra("bname", boardname);
                                ((BaseActivity) context).startActivityForResult(intent, code);
                            }
                        }

                    } catch (XiciException e) {
                        Log.e("DocPutActivity", e.getMessage(), e);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseBody, throwable);
                    mDialog.dismiss();
                    // Failure reporting is left to XiciApp.onFailureRequest once the progress
                    // dialog is gone.
                    XiciApp.onFailureRequest(statusCode, responseBody);
                }
            });
        } else {
            Intent intent = new Intent(context, DocPutActivity.class);
            intent.putExtra("bid", boardid);
            intent.putExtra("bname", boardname);
            ((BaseActivity) context).startActivityForResult(intent, code);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is created only on a fresh start. After recreation the existing fragment is
        // looked up by its tag.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // The launch extras, bid and bname, are passed straight through to the fragment.
            fragment = DocPutFragment.newInstance(getIntent().getExtras());
            ft.replace(R.id.container, fragment, DocPutFragment.class.getName());
            ft.commit();
        }

        if (savedInstanceState != null) {
            fragment = (DocPutFragment) getSupportFragmentManager().findFragmentByTag(DocPutFragment.class.getName());
            // Restores the static capture path under the same "ImageFilePath" key that
            // onSaveInstanceState writes.
            PicPickerFragment.mMediaCapturePath = savedInstanceState.getString("ImageFilePath");
        }
        // Only the camera grant is checked. If it is missing, camera, location and storage are all
        // requested together with request code 3.
        int hasCameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    3);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 limits this to the first press of a held key. When
        // fragment.onkeyback returns true the press is consumed and the activity stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            if (fragment != null && fragment.onkeyback())
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only logs; the result then goes through the superclass unchanged.
        L.d(this, "DocPutActivity onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);


    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The capture path lives in a static field, so it is saved here to survive recreation of
        // the activity.
        outState.putString(
                "ImageFilePath", PicPickerFragment.mMediaCapturePath);
    }

    @Override
    public void finish() {
        // super.finish runs first; saving the cache and hiding the keyboard still happen
        // afterwards, while the window's focus view is still available.
        super.finish();
        if (fragment != null)
            fragment.saveCache();

        //清除输入法
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View focusView = getCurrentFocus();
        if (inputMethodManager.isActive() && focusView != null) {
            inputMethodManager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        }
    }


}
