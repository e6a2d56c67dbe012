/*
 * Hosts DocReplyFragment for replying to a thread and passes the launch extras through as its
 * arguments. It keeps the picker's camera capture path across recreation and lets the fragment
 * handle the back key first. It requests camera, location and storage permissions, and when
 * finishing it has the fragment save its draft.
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
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;

import net.minerex.newapp.R;
import net.minerex.newapp.support.util.L;
import net.minerex.newapp.ui.base.BaseActionBarActivity;
import net.minerex.newapp.ui.picpicker.PicPickerFragment;

public class DocReplyActivity extends BaseActionBarActivity {
    /**
     * Set on the first create, or looked up by tag after recreation; the lookup returns null if no
     * such fragment is found.
     */
    DocReplyFragment fragment;
    @Override
    protected int getTitleToolBar() {
        return R.string.replydoc;
    }


    @Override
    protected int setLayoutResourceIdentifier() {
        return R.layout.activity_main;
    }

    /**
     * Builds the launch intent, using the extra names the fragment reads in onActivityCreated.
     * This static overload has different parameters from Activity.getIntent(), which onCreate
     * calls.
     */
    public static Intent getIntent(Context context, int boardid, int tid, long doc_reply_userid, String doc_reply_pre, String bname) {
        Intent intent = new Intent(context, DocReplyActivity.class);
        intent.putExtra("bid", boardid);
        intent.putExtra("tid", tid);
        intent.putExtra("bname", bname);
        intent.putExtra("doc_reply_userid", doc_reply_userid);
        intent.putExtra("doc_reply_pre", doc_reply_pre);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is only created on first start. After recreation the field is looked up
        // again by its tag.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            fragment = DocReplyFragment.newInstance(getIntent().getExtras());
            ft.replace(R.id.container, fragment, DocReplyFragment.class.getName());
            ft.commit();
        }
        if (savedInstanceState != null) {
            // Restores the static capture path saved in onSaveInstanceState, so a photo taken
            // before recreation can still be located.
            PicPickerFragment.mMediaCapturePath = savedInstanceState.getString("ImageFilePath");
            fragment = (DocReplyFragment) getSupportFragmentManager().findFragmentByTag(DocReplyFragment.class.getName());
        }
        // Only the camera grant is checked; when it is missing, all four permissions are requested
        // together with request code 3.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION
                            , Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    3);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On the first back press the fragment can consume the event by returning true from
        // onkeyback; otherwise, and for repeated presses, default handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (fragment != null) {
                boolean b = fragment.onkeyback();
                if (b) {
                    return b;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        L.d(this, "DocReplyActivity onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate.
        outState.putString("ImageFilePath", PicPickerFragment.mMediaCapturePath);
    }

    @Override
    protected void onfinish() {
        // The activity is finished first, then the fragment saves its draft, and the keyboard is
        // hidden if a view has focus.
        super.finish();
        if (fragment != null) {
            fragment.saveCache();
        }

        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if(imm.isActive() && getCurrentFocus() != null){
            imm.hideSoftInputFromWindow( getCurrentFocus().getWindowToken() , 0);
        }

    }
}
