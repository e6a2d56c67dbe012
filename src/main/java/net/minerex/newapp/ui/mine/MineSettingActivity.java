/*
 * Settings screen offering four actions: an update check, cache clearing, a feedback web page and
 * logout, plus a version label. Clicks on the four rows all go to onClick, which switches on the
 * view id. Cache clearing runs in cleanTask off the main thread, and a new task starts only once
 * the previous one has finished. The update check installs a global update listener that onDestroy
 * removes again. Logout, reached through a confirmation dialog or an activity result, clears the
 * account and returns to NewMainActivity.
 */
package net.minerex.newapp.ui.mine;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.anupcowkur.reservoir.Reservoir;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import net.minerex.newapp.R;
import net.minerex.newapp.app.XiciApp;
import net.minerex.newapp.data.dao.FloorDao;
import net.minerex.newapp.data.dao.MailDao;
import net.minerex.newapp.data.dao.ThreadDao;
import net.minerex.newapp.data.dao.UnreadDao;
import net.minerex.newapp.data.pojo.DraftItemList;
import net.minerex.newapp.support.util.CacheUtil;
import net.minerex.newapp.support.util.CleanUtil;
import net.minerex.newapp.support.util.FrescoImgUtils;
import net.minerex.newapp.support.util.UIUtil;
import net.minerex.newapp.ui.base.BaseActionBarActivity;
import net.minerex.newapp.ui.main.NewMainActivity;
import net.minerex.newapp.ui.web.NewWebViewActivity;

public class MineSettingActivity extends BaseActionBarActivity implements View.OnClickListener {

    private LinearLayout mLayoutLogout,mLayoutUpdate,mLayoutCache,mLayoutFeedBack;
    private TextView txtVerson;


    /**
     * Returns the installed versionName. If the lookup throws it returns an empty string, so the
     * label reads just "V ". A null versionName becomes the text "null" through String.valueOf.
     */
    public String getVersion() {
        String strVersion = "";
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    getPackageName(), 0);
            strVersion = String.valueOf(packageInfo.versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strVersion;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mLayoutLogout=(LinearLayout)this.findViewById(R.id.mine_setting_logout);
        mLayoutUpdate=(LinearLayout)this.findViewById(R.id.mine_setting_update);
        mLayoutCache=(LinearLayout)this.findViewById(R.id.mine_setting_cache);
        mLayoutFeedBack=(LinearLayout)this.findViewById(R.id.mine_setting_feedback);
        txtVerson=(TextView)this.findViewById(R.id.versionname);

        mLayoutLogout.setOnClickListener(this);
        mLayoutUpdate.setOnClickListener(this);
        mLayoutCache.setOnClickListener(this);
        mLayoutFeedBack.setOnClickListener(this);
        txtVerson.setText("V "+getVersion());

        // The logout row exists only for a signed-in user; the other rows always stay visible.
        if (!XiciApp.islogined())
            mLayoutLogout.setVisibility(View.GONE);


    }

    @Override
    protected int setLayoutResourceIdentifier() {
        return R.layout.new_mine_setting;
    }

    @Override
    protected int getTitleToolBar() {
        return R.string.set;
    }


    /**
     * The account is cleared before navigating, so NewMainActivity starts in a logged-out state.
     * CLEAR_TOP drops any activities above an existing NewMainActivity in the task, and this
     * screen then finishes itself.
     */
    private void logout(){
        XiciApp.logoutAccount();

        Intent intent=new Intent(this,NewMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        this.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10 with RESULT_OK logs out. Any other code or result is ignored.
        if (requestCode==10){
            if (resultCode== Activity.RESULT_OK)
                logout();
        }
    }

    /**
     * Null until the first cache clear. The same field is checked for completion before a new run
     * and cancelled in onDestroy.
     */
    private cleanTask mcleanTask;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops a running clean from posting its toast to a destroyed activity.
        // Clearing the listener removes the global reference to this activity held by the update
        // agent.
        CleanUtil.cancelTask(mcleanTask);
        UmengUpdateAgent.setUpdateAutoPopup(true);
        UmengUpdateAgent.setUpdateListener(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.mine_setting_update:
                MobclickAgent.onEvent(this,"my_update");
                UmengUpdateAgent.setUpdateAutoPopup(true);
                // The listener is global to the update agent and captures this activity, which is
                // why onDestroy resets it. Status values outside 0 to 3 fall through the switch
                // with no message.
                UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
                    @Override
                    public void onUpdateReturned(int updateStatus,UpdateResponse updateInfo) {
                        switch (updateStatus) {
                            case 0: // has update
                                UmengUpdateAgent.showUpdateDialog(MineSettingActivity.this, updateInfo);
                                break;
                            case 1: // has no update
                                Toast.makeText(MineSettingActivity.this, "已是最新版本", Toast.LENGTH_SHORT)
                                        .show();
                                break;
                            case 2: // none wifi
                                Toast.makeText(MineSettingActivity.this, "没有wifi连接， 只在wifi下更新", Toast.LENGTH_SHORT)
                                        .show();
                                break;
                            case 3: // time out
                                Toast.makeText(MineSettingActivity.this, "检查超时", Toast.LENGTH_SHORT)
                                        .show();
                                break;
                        }
                    }
                });
                // forceUpdate starts the check now, and its result comes back through the listener
                // set just above.
                UmengUpdateAgent.forceUpdate(this);
                break;
            case R.id.mine_setting_cache:
                MobclickAgent.onEvent(this,"my_clear");
                // A tap while a clean is still running starts nothing new, but the city token
                // below is reset on every tap either way.
                if (CleanUtil.isAsynctaskFinished(mcleanTask)) {
                    mcleanTask = new cleanTask();
                    mcleanTask.execute();
                }
                XiciApp.resetCityToken();
                break;
            case R.id.mine_setting_feedback:
                // NEW_TASK lets the web page start as its own task. The title comes from a string
                // resource and the address is fixed.
                Intent intent = NewWebViewActivity.getIntent(this, getString(R.string.feedback), "http://m.example/?method=feedback");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case R.id.mine_setting_logout:
                // Only the positive button logs out; neutral and negative just close the dialog.
                new MaterialDialog.Builder(this)
                        .content(R.string.logout_msg)
                        .positiveText(R.string.ok)
                        .negativeText(R.string.cancel)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                logout();
                            }

                            @Override
                            public void onNeutral(MaterialDialog dialog) {

                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {

                            }
                        }).show();
                break;
        }
    }

    /**
     * These fields are written by cleanTask on its worker thread; the per-board key is overwritten
     * on each loop pass.
     */
    DraftItemList draftItemlist=null;
    private String cachekey="",cachekey_list="";
    /**
     * Clears image disk caches, the current account's mail and unread records, all stored threads
     * and floors, the app files folder, and the saved post drafts, then reports success.
     */
    private class cleanTask extends AsyncTask<Void, Void, Boolean>
    {
        @Override
        protected Boolean doInBackground(final Void... s)
        {
            ImageLoader.getInstance().clearDiscCache();
            FrescoImgUtils.clearCache();
            ThreadDao threaDao=new ThreadDao(XiciApp.getContext());
            FloorDao floorDao=new FloorDao(XiciApp.getContext());
            MailDao maildao=new MailDao(XiciApp.getContext());
            UnreadDao unReadDao =new UnreadDao(XiciApp.getContext());
            //通过accountid删除邮件和未读记录
            maildao.deleteByAccount(XiciApp.getAccountId());
            unReadDao.deleteByAccount(XiciApp.getAccountId());
            floorDao.deleteALl();
            threaDao.deleteALl();
            //清除内部存储文件；
            CacheUtil.clearCacheFolder(XiciApp.getContext().getFilesDir(), System.currentTimeMillis());

            // Keys carry the account id. Example: for account 42 the board index is
            // "docput_list_42", each board draft is "docput_<bid>_42" (bid 7 gives "docput_7_42"),
            // and the feed draft is "feedput_42".
            cachekey_list="docput_list_"+getAccountId();
            final String cachekey_feed = "feedput_" + getAccountId();
            // Any exception from reading or deleting board drafts lands in the catch block and skips
            // the remaining board deletes. The feed draft is deleted separately. The task still
            // reports success.
            try {
                //版块草稿
                draftItemlist = Reservoir.get(cachekey_list, DraftItemList.class);
                // An empty index deletes nothing and is not written back.
                if (draftItemlist.listDraftItem.size() > 0) {
                    for (int i = 0; i < draftItemlist.listDraftItem.size(); i++) {
                        cachekey = "docput_" + draftItemlist.listDraftItem.get(i).bid+"_"+getAccountId();
                        Reservoir.delete(cachekey);
                    }
                    // After each board draft is deleted, the index is emptied and stored again so
                    // it no longer lists drafts that are gone.
                    draftItemlist.listDraftItem.clear();
                    Reservoir.put(cachekey_list, draftItemlist);
                }
            }catch (Exception e){
               e.printStackTrace();
            }
            try {
                Reservoir.delete(cachekey_feed);
            }catch (Exception e){
               e.printStackTrace();
            }

            return true;
        }
        @Override
        protected void onPostExecute(Boolean successed)
        {
            super.onPostExecute(successed);
            // onPostExecute runs on the main thread after doInBackground. A cancelled task calls
            // onCancelled instead, so no toast appears then.
            UIUtil.showToast(MineSettingActivity.this,"缓存已清除");
        }
    }


}
