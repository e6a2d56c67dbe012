/*
 * Hosts the image-feed writing fragment and guards leaving it: the first finish call shows a
 * confirmation dialog, and confirming saves the fragment's text as a Draft under a per-account key
 * before the activity really closes. Permission results are passed on to each attached fragment.
 */
package net.minerex.newapp.ui.city;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Menu;

import com.afollestad.materialdialogs.MaterialDialog;
import com.anupcowkur.reservoir.Reservoir;

import java.util.List;

import net.minerex.newapp.R;
import net.minerex.newapp.data.pojo.Draft;
import net.minerex.newapp.ui.base.BaseActionBarActivity;

public class WriteFeedImageActivity extends BaseActionBarActivity {

    /**
     * Static, so it is shared by all instances and rebuilt in each onCreate from the current
     * account id.
     */
    public static String cachekey="";
    private WriteFeedImageFragment fragment;
    private final Handler handler=new Handler();
    /**
     * While false, finish only asks for confirmation; the dialog's positive button sets it.
     */
    public boolean needSure=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cachekey="feedput_"+getAccountId();
        // A restored fragment is reused. Otherwise the fragment is attached 500 ms after creation
        // and the `fragment` field stays null until this runnable runs.
        if (savedInstanceState!=null){
            fragment=(WriteFeedImageFragment)getSupportFragmentManager().findFragmentById(R.id.content);
        }
        if (fragment==null){
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fragment =WriteFeedImageFragment.newInstance();
                    getSupportFragmentManager().beginTransaction().replace(R.id.content,fragment).commitAllowingStateLoss();
                }
            },500);
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the pending attach runnable so it never touches the fragment manager after
        // destruction.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected int setLayoutResourceIdentifier() {
        return R.layout.activity_write_feed_image;
    }

    @Override
    protected int getTitleToolBar() {
        return R.string.write_feed_image;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_send,menu);
        return true;
    }

    private void saveCache(){
        // Before the delayed attach has run there is no text to read, so nothing is saved.
        if (fragment==null){
            return;
        }
        Draft draft=new Draft();
        draft.content=fragment.getEditString();
        try {
            // A failed write is only logged and the exit still goes ahead.
            Reservoir.put(cachekey,draft);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        List<Fragment> fragmentList=getSupportFragmentManager().getFragments();
        if (fragmentList!=null){
            // Each non-null fragment gets the result; the list itself is checked for null first.
            for (Fragment fragment:fragmentList){
                if (fragment!=null){
                    fragment.onRequestPermissionsResult(requestCode,permissions,grantResults);
                }
            }
        }

    }

    @Override
    public void finish() {
        // The confirmed path saves the draft and then closes.
        if (needSure){
            saveCache();
            super.finish();
        }else {
            new MaterialDialog.Builder(this).content("退出此次编辑？").negativeText("取消").positiveText("退出").callback(new MaterialDialog.ButtonCallback(){
                @Override
                public void onPositive(MaterialDialog dialog) {
                    super.onPositive(dialog);
                    needSure=true;
                    // The repeated finish call now takes the needSure branch; the negative button
                    // only dismisses the dialog and the activity stays open.
                    finish();
                }
            }).show();
        }
    }
}
