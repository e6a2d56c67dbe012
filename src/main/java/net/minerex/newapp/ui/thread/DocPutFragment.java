/*
 * Composes and posts a new thread to one board and keeps a draft between visits. onActivityCreated
 * reads the board id and name from the arguments, builds two storage keys and refills the title,
 * content and picked media from the per-board Draft. dosend checks login and input, then starts
 * SaveTask, which prepares the pictures, posts through ApiClient.doc_put and, on success, sets
 * mSendSuccess and closes the activity. saveCache writes the per-board Draft and updates the
 * account's shared draft list, and mSendSuccess decides whether this board's entry there is
 * refreshed or removed.
 */
package net.minerex.newapp.ui.thread;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.anupcowkur.reservoir.Reservoir;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.minerex.newapp.R;
import net.minerex.newapp.app.XiciApp;
import net.minerex.newapp.data.pojo.AddMediaItem;
import net.minerex.newapp.data.pojo.DocAddResult;
import net.minerex.newapp.data.pojo.Draft;
import net.minerex.newapp.data.pojo.DraftItem;
import net.minerex.newapp.data.pojo.DraftItemList;
import net.minerex.newapp.support.request.ApiClient;
import net.minerex.newapp.support.util.CleanUtil;
import net.minerex.newapp.support.util.DateUtils;
import net.minerex.newapp.support.util.UIUtil;
import net.minerex.newapp.support.widget.emojicon.EmojiconHandler;
import net.minerex.newapp.ui.picpicker.PicPickerFragment;

public class DocPutFragment extends BaseDocAddFragment {

    public static DocPutFragment newInstance(Bundle b) {
        DocPutFragment fragment = new DocPutFragment();
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Per-board, per-account key of this board's single Draft, built in onActivityCreated; for
     * example, board 12 and account 7 give "docput_12_7".
     */
    private String cachekey = "";
    /**
     * Account-wide key of the draft list, such as "docput_list_7". Reply drafts use the same key,
     * so entries are told apart by deafttype, which is 3 here.
     */
    private String cachekey_list = "";
    private int bid;
    /**
     * Becomes true only after a successful post; saveCache then removes this board's list entry
     * instead of refreshing it.
     */
    private boolean mSendSuccess = false;
    private String bname;
    private SaveTask mSaveTask;
    /**
     * Location text sent with the post; it is empty when no location is chosen.
     */
    private String mAddress = "";

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The arguments must carry bid, because a missing int reads as 0.
        bid = getArguments().getInt("bid");
        bname = getArguments().getString("bname");
        // The board label is shown in brackets, such as "[Music]", and is left untouched when no
        // name was passed.
        if (!TextUtils.isEmpty(bname)) {
            txtBoardName.setText("[" + bname + "]");
        }
        cachekey = "docput_" + bid + "_" + getAccountId();
        cachekey_list = "docput_list_" + getAccountId();
        // This literal is the no-location marker; dosend compares the label against it to decide
        // whether to send an address.
        mLocation.setText("不显示位置");
        // Restoring is best effort: any failure here, including having no stored Draft, is printed
        // and leaves the editors as they are.
        try {
            Draft draft = Reservoir.get(cachekey, Draft.class);
            et_content.setText(EmojiconHandler.replaceFace(getActivity(), draft.content));
            et_title.setText(draft.title);

            // Media were stored as SimpleMedia values. Each one is wrapped back into an
            // AddMediaItem for the picker, and they are dropped when there is no picker.
            if (draft.listMediaItems != null && draft.listMediaItems.size() > 0) {
                List<AddMediaItem> list = new ArrayList<>();
                for (AddMediaItem.SimpleMedia simpleMedia : draft.listMediaItems) {
                    list.add(new AddMediaItem(simpleMedia));
                }
                if (picpicker != null) {
                    ((PicPickerFragment) picpicker).setAddMediaItems(list);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void dosend() {
        // When not logged in, it opens the login screen and stops, so nothing is validated or
        // sent.
        if (!XiciApp.islogined()) {
            startLoginActivity(0, "");
            return;
        }
        content = et_content.getText().toString();
        title = et_title.getText().toString();
        // Any label other than the no-location marker becomes the address, prefixed with the app's
        // current city; for example, city "Nanjing" and label "Xinjiekou" give
        // "Nanjing·Xinjiekou".
        if (!mLocation.getText().toString().equals("不显示位置")) {
            mAddress = XiciApp.mCity + "·" + mLocation.getText().toString();
        } else {
            mAddress = "";
        }
        // The title is checked before the content, so when both are empty only the title message
        // appears.
        if (TextUtils.isEmpty(title)) {
            Toast.makeText(getActivity(), R.string.titleempty, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(content)) {
            Toast.makeText(getActivity(), R.string.contentempty, Toast.LENGTH_SHORT).show();
        } else {
            // Pending picker uploads are cancelled first, because SaveTask processes the pictures
            // itself before posting.
            if (picpicker != null) {
                ((PicPickerFragment) picpicker).cancelUploadTask();
            }
            // A new SaveTask starts only if CleanUtil.isAsynctaskFinished accepts the current one;
            // otherwise the tap does nothing.
            if (CleanUtil.isAsynctaskFinished(mSaveTask)) {
                mSaveTask = new SaveTask();
                mSaveTask.execute();
            }
        }
    }

    @Override
    public void saveCache() {
        super.saveCache();


        // Draft holds the editor state for this board, while draftItem is the summary entry for
        // the shared list, typed 3 for a new thread.
        Draft draft = new Draft();

        DraftItem draftItem = new DraftItem();
        draftItem.deafttype = 3;
        draftItem.bid = this.bid;
        draftItem.bname = bname;
        draftItem.content = et_content.getText().toString();
        draftItem.title = et_title.getText().toString();
        draftItem.userid = getAccountId();
        draftItem.time = DateUtils.getNowTime();

        draft.bid = this.bid;
        draft.content = et_content.getText().toString();
        draft.title = et_title.getText().toString();
        // Uploads are cancelled before the picker is read. Media are copied as SimpleMedia, and
        // listMediaItems stays unset when nothing is picked.
        if (picpicker != null) {
            ((PicPickerFragment) picpicker).cancelUploadTask();
            List<AddMediaItem> list = ((PicPickerFragment) picpicker).getAddMediaItems();
            if (list != null && list.size() > 0) {
                draft.listMediaItems = new ArrayList<>();
                for (AddMediaItem mediaItem :
                        list) {
                    draft.listMediaItems.add(mediaItem.getsimpleMedia());
                }
            }

        }

        List<Integer> bidlists = new ArrayList<Integer>();

        DraftItemList draftItemlist;
        // A missing or unreadable list is replaced by a new empty one, so the code below has a
        // list to work on.
        try {
            draftItemlist = Reservoir.get(cachekey_list, DraftItemList.class);
        } catch (Exception e) {
            e.printStackTrace();
            draftItemlist = new DraftItemList();
            draftItemlist.listDraftItem = new ArrayList<DraftItem>();
        }
        // Text in either the title or the content is enough to keep the entry; when both are
        // empty, the list is left as loaded.
        if (!TextUtils.isEmpty(draft.content) || !TextUtils.isEmpty(draft.title)) {
            //有草稿
            if (draftItemlist.listDraftItem.size() > 0) {

                // Every type-3 entry for this board gets the current text and time. The bids of
                // all entries, of any type, are gathered for the check below.
                for (DraftItem draftItem_iteam : draftItemlist.listDraftItem) {

                    if (draftItem_iteam.bid == this.bid && draftItem_iteam.deafttype == 3) {
                        draftItem_iteam.title = et_title.getText().toString();
                        draftItem_iteam.content = et_content.getText().toString();
                        draftItem_iteam.time = DateUtils.getNowTime();
                    }

                    bidlists.add(draftItem_iteam.bid);
                }


                // A new entry is added only when no type-3 entry exists for this board. The bid
                // can also be present through a reply entry, hence the second scan: a reply draft
                // alone on board 12 still lets the new-thread entry for 12 be added.
                if (!bidlists.contains(this.bid)) {// 不包含此板块id
                    bidlists.add(this.bid);
                    draftItemlist.listDraftItem.add(draftItem);
                } else {
                    boolean ishasPut = false;
                    for (DraftItem draft_item : draftItemlist.listDraftItem) {
                        if (draft_item.bid == this.bid && draft_item.deafttype == 3) {
                            ishasPut = true;
                        }
                    }
                    if (!ishasPut) {
                        draftItemlist.listDraftItem.add(draftItem);
                    }
                }


            } else {
                //第一次记录草稿
                draftItemlist.listDraftItem.add(draftItem);
            }
        }


        // After a successful send, this board's new-thread entry is dropped (reply drafts stay) and
        // the stored Draft is blanked.
        if (mSendSuccess) {//发送成功后，删除草稿箱的本条
            if (draftItemlist.listDraftItem.size() > 0) {
                // Backwards, so a removal does not skip the next entry.
                for (int i = draftItemlist.listDraftItem.size() - 1; i >= 0; i--) {

                    DraftItem draftItemlist_iteam = draftItemlist.listDraftItem.get(i);
                    if (draftItemlist_iteam.bid == this.bid && draftItemlist_iteam.deafttype == 3) {
                        draftItemlist.listDraftItem.remove(i);
                    }
                }
            }

            draft.title = "";
            draft.content = "";

        }

        // Both keys are written even when the draft is blank, and a failed write is only printed.
        try {
            //草稿箱记录
            Reservoir.put(cachekey, draft);
            Reservoir.put(cachekey_list, draftItemlist);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the thread off the main thread. doInBackground returns null on any exception, and
     * onPostExecute treats null as failure.
     */
    protected class SaveTask extends AsyncTask<Void, Void, DocAddResult> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reuses the inherited dialog when one exists; it is made non-cancelable so the send
            // cannot be dismissed midway.
            if (dialog == null) {
                dialog = new MaterialDialog.Builder(getActivity())
                        .title("")
                        .content(R.string.send_wait)
                        .progress(true, 0)
                        .progressIndeterminateStyle(false)
                        .show();
            } else {
                dialog.show();
            }
            dialog.setCancelable(false);
        }

        @Override
        protected DocAddResult doInBackground(Void... params) {
            DocAddResult docAddResult = null;
            List<AddMediaItem> list = null;
            try {
                // Pictures are processed before their list is read, and UIUtil.getContentString
                // merges that list into the body; without a picker the list is null.
                if (picpicker != null) {
                    ((PicPickerFragment) picpicker).processPic();
                    list =  ((PicPickerFragment) picpicker).getAddMediaItems();
                }
                // Uses the content, title and mAddress that dosend set, so this task depends on
                // being started from there.
                docAddResult = DocAddResult.parse(ApiClient.doc_put(bid, UIUtil.getContentString(getActivity(), content, list),
                        title, mAddress));
            } catch (Exception e) {
                OnException(e);
            }
            return docAddResult;
        }

        @Override
        protected void onPostExecute(DocAddResult result) {
            super.onPostExecute(result);
            // The dialog closes whether or not the post succeeded; on a null result the screen
            // stays open with the text intact.
            if (dialog != null) {
                dialog.dismiss();
            }
            if (result != null) {
                try {
                    // Deleting the per-board Draft and setting mSendSuccess makes a later
                    // saveCache drop this board's list entry; failures here are only printed.
                    Reservoir.delete(cachekey);
                    mSendSuccess = true;
                    if (picpicker != null) {
                        ((PicPickerFragment) picpicker).clean();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Activity activity = getActivity();
                // The fragment may be detached by now, and without an activity the toast, the
                // event and finish are skipped.
                if (activity != null) {
                    Toast.makeText(activity, "发布成功", Toast.LENGTH_SHORT).show();
                    MobclickAgent.onEvent(activity, "v2_quickdoc_done");
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }
            }
        }
    }

}
