/*
 * Composes and posts a reply to one thread, optionally aimed at a floor through a text prefix, and
 * keeps reply drafts. onActivityCreated reads the board, thread, target user and prefix from the
 * arguments. It restores media from the per-thread Draft and the text from the matching entry of
 * the account's shared draft list. dosend validates the input and starts SaveTask, which posts
 * through ApiClient.doc_reply, stores the new floor in floorDao, then calls saveCache with
 * mSendSuccess set before closing. saveCache maintains type-4 list entries matched by board,
 * thread and title.
 */
package net.minerex.newapp.ui.thread;

import android.app.Activity;
import android.content.Intent;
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
import net.minerex.newapp.data.pojo.AddMediaItem;
import net.minerex.newapp.data.pojo.DocAddResult;
import net.minerex.newapp.data.pojo.Draft;
import net.minerex.newapp.data.pojo.DraftItem;
import net.minerex.newapp.data.pojo.DraftItemList;
import net.minerex.newapp.data.pojo.Floor;
import net.minerex.newapp.data.pojo.ThumbnailSize;
import net.minerex.newapp.support.request.ApiClient;
import net.minerex.newapp.support.util.BitmapUtil;
import net.minerex.newapp.support.util.CleanUtil;
import net.minerex.newapp.support.util.DateUtils;
import net.minerex.newapp.support.util.UIUtil;
import net.minerex.newapp.support.widget.emojicon.EmojiconHandler;
import net.minerex.newapp.ui.picpicker.PicPickerFragment;

public class DocReplyFragment extends BaseDocReplyFragment {
    /**
     * Created anew for every send; it is dismissed at the end of onPostExecute, or in
     * doInBackground on failure.
     */
    private MaterialDialog progressDialog;
    /**
     * Same account-wide key as the new-thread screen's list, so reply entries (type 4) and
     * new-thread entries (type 3) share one list.
     */
    private String cachekey_list = "";
    private String bname;
    private int boardid, tid, doc_reply_userid;
    private String content;


    /**
     * Filled only in onActivityCreated; saveCache loads its own copy into a local variable of the
     * same name.
     */
    DraftItemList draftItemlist = null;
    private boolean mSendSuccess = false;
    /**
     * Prefix shown in the title field and placed in front of the reply text, except for the
     * literal "回复楼主:", which is not prepended.
     */
    private String doc_reply_pre = "";

    public static DocReplyFragment newInstance(Bundle b) {
        DocReplyFragment fragment = new DocReplyFragment();
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Per-thread key; for example, board 12, thread 345 and account 7 give "docview_12_345_7".
     */
    private String cachekey = "";

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        boardid = getArguments().getInt("bid");
        tid = getArguments().getInt("tid");
        bname = getArguments().getString("bname");
        // The user id arrives as a long and is narrowed to int, which keeps only its low 32 bits.
        doc_reply_userid = (int) getArguments().getLong("doc_reply_userid");
        doc_reply_pre = getArguments().getString("doc_reply_pre");
        cachekey = "docview_" + boardid + "_" + tid + "_" + getAccountId();
        cachekey_list = "docput_list_" + getAccountId();
        // The title field starts as the prefix and changes only if a matching list entry is found
        // below.
        et_title.setText(doc_reply_pre);
        // Both lookups share one try, so if either fails, draftItemlist becomes an empty list and
        // no text is restored, even when one of the two values was stored.
        try {
            Draft draft = Reservoir.get(cachekey, Draft.class);
            draftItemlist = Reservoir.get(cachekey_list, DraftItemList.class);
            // Only the media come from the Draft; the title and content come from the list entry
            // below.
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
            draftItemlist = new DraftItemList();
            draftItemlist.listDraftItem = new ArrayList<DraftItem>();
        }
        String s = String.valueOf(boardid) + String.valueOf(tid) + doc_reply_pre;

        // An entry matches on board, thread, type 4 and a title equal to the prefix; when several
        // match, the last one wins.
        for (DraftItem draftItem : draftItemlist.listDraftItem) {
            if (draftItem.bid == boardid && draftItem.tid == tid && draftItem.deafttype == 4 && TextUtils.equals(draftItem.title, doc_reply_pre)) {
                et_title.setText(draftItem.title);
                et_content.setText(EmojiconHandler.replaceFace(getActivity(), draftItem.content));
            }
        }

    }

    @Override
    protected void dosend() {
        // There is no login or title check here; only empty content is refused.
        content = et_content.getText().toString();
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(getActivity(), R.string.contentempty, Toast.LENGTH_SHORT).show();
        } else {
            hideKeyboard(et_content.getWindowToken());
            if (picpicker != null) {
                ((PicPickerFragment) picpicker).cancelUploadTask();
            }
            // The analytics event is sent only when a new SaveTask actually starts.
            if (CleanUtil.isAsynctaskFinished(mSaveTask)) {
                MobclickAgent.onEvent(getActivity(), "all_reply");
                mSaveTask = new SaveTask();
                mSaveTask.execute();

            }

        }
    }

    @Override
    public void saveCache() {
        super.saveCache();
        // The Draft carries the board, thread, content and media but no title; the list entry also
        // records the title and the time.
        Draft draft = new Draft();
        DraftItem draftItem = new DraftItem();
        draftItem.deafttype = 4;
        draftItem.tid = tid;
        draftItem.bid = boardid;
        draftItem.bname = bname;
        draftItem.content = et_content.getText().toString();
        draftItem.title = et_title.getText().toString();
        draftItem.userid = getAccountId();
        draftItem.time = DateUtils.getNowTime();

        draft.bid = boardid;
        draft.tid = tid;
        draft.content = et_content.getText().toString();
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

        // List keys join board, thread and title as strings with separators, so 12, 345 and
        // "回复楼主:" give "12_345_回复楼主:".
        List<String> tid_index_lists = new ArrayList<String>();
        DraftItemList draftItemlist;
        try {
            draftItemlist = Reservoir.get(cachekey_list, DraftItemList.class);
        } catch (Exception e) {
            e.printStackTrace();
            draftItemlist = new DraftItemList();
            draftItemlist.listDraftItem = new ArrayList<DraftItem>();

        }

        // Tag of this screen's draft, compared against the tags built from the stored entries.
        String reply_tag = String.valueOf(boardid) + "_" + String.valueOf(tid) + "_" + doc_reply_pre;
        // Only non-empty content updates the list, unlike new-thread drafts, where a title alone
        // is enough. Empty content drops the matching entry.
        if (!TextUtils.isEmpty(draft.content)) {
            //有草稿
            if (draftItemlist.listDraftItem.size() > 0) {

                // Matching entries get the current text. Each type-4 entry's tag is then built
                // from its title after that update.
                for (DraftItem draftItem_iteam : draftItemlist.listDraftItem) {

                    if (draftItem_iteam.bid == boardid && draftItem_iteam.tid == tid && draftItem_iteam.deafttype == 4 && TextUtils.equals(draftItem_iteam.title, doc_reply_pre)) {
                        draftItem_iteam.title = et_title.getText().toString();
                        draftItem_iteam.content = et_content.getText().toString();
                        draftItem_iteam.time = DateUtils.getNowTime();
                    }

                    if (draftItem_iteam.deafttype == 4) {
                        tid_index_lists.add(String.valueOf(draftItem_iteam.bid) + "_" + String.valueOf(draftItem_iteam.tid) + "_" + draftItem_iteam.title);
                    }
                }


                // A fresh entry is added when no type-4 tag equals this screen's tag.
                if (!tid_index_lists.contains(reply_tag)) {
                    tid_index_lists.add(reply_tag);
                    draftItemlist.listDraftItem.add(draftItem);
                }


            } else {//第一次记录草稿
                draftItemlist.listDraftItem.add(draftItem);
            }
        } else {
            // Empty content removes every entry matching the board, thread, type 4 and prefix.
            for (int i = draftItemlist.listDraftItem.size() - 1; i >= 0; i--) {
                DraftItem draftItem_iteam = draftItemlist.listDraftItem.get(i);
                if (draftItem_iteam.bid == boardid && draftItem_iteam.tid == tid && draftItem_iteam.deafttype == 4 && TextUtils.equals(draftItem_iteam.title, doc_reply_pre)) {
                    draftItemlist.listDraftItem.remove(i);
                }
            }
        }

        // After a successful send the matching entry is removed and the stored Draft blanked.
        // onPostExecute clears et_content beforehand, so the empty-content branch above has
        // already removed that entry.
        if (mSendSuccess) {//发送成功后，删除草稿箱本条信息
            if (draftItemlist.listDraftItem.size() > 0) {
                // Backwards, so a removal does not skip the next entry.
                for (int i = draftItemlist.listDraftItem.size() - 1; i >= 0; i--) {

                    DraftItem draftItemlist_iteam = draftItemlist.listDraftItem.get(i);
                    if (draftItemlist_iteam.bid == boardid && draftItemlist_iteam.tid == tid && draftItemlist_iteam.deafttype == 4 && TextUtils.equals(draftItemlist_iteam.title, doc_reply_pre)) {
                        draftItemlist.listDraftItem.remove(i);
                    }
                }
            }

            draft.title = "";
            draft.content = "";

        }

        // Both keys are written even for a blank draft, and a failed write is only printed.
        try {
            //草稿箱记录
            Reservoir.put(cachekey, draft);
            Reservoir.put(cachekey_list, draftItemlist);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private SaveTask mSaveTask;

    /**
     * Sends the reply off the main thread, then records the new floor locally and clears the
     * draft.
     */
    protected class SaveTask extends AsyncTask<Void, Void, DocAddResult> {
        /**
         * Media list read in doInBackground and reused in onPostExecute to build the local floor's
         * images.
         */
        List<AddMediaItem> list = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new MaterialDialog.Builder(getActivity())
                    .title("")
                    .content(R.string.send_wait)
                    .progress(true, 0)
                    .progressIndeterminateStyle(false)
                    .show();

        }

        @Override
        protected DocAddResult doInBackground(Void... params) {
            DocAddResult docAddResult;
            try {
                if (picpicker != null) {
                    ((PicPickerFragment) picpicker).processPic();
                    list = ((PicPickerFragment) picpicker).getAddMediaItems();

                }
                // With the literal "回复楼主:" the body is the content alone; any other prefix goes in
                // front of it, so prefix "Re 5:" and content "ok" send "Re 5:ok".
                // UIUtil.getContentString merges the pictures into the body.
                docAddResult = doc_reply_pre.equals("回复楼主:") ? DocAddResult.parse(ApiClient.doc_reply(boardid,
                        UIUtil.getContentString(getActivity(), content, list), tid, doc_reply_userid)) : DocAddResult.parse(ApiClient.doc_reply(boardid,
                        UIUtil.getContentString(getActivity(), doc_reply_pre + content, list), tid, doc_reply_userid));
            } catch (Exception e) {
                // On failure the dialog is dismissed here and null is returned, so onPostExecute
                // only dismisses it again.
                OnException(e);
                progressDialog.dismiss();
                docAddResult = null;
            }
            return docAddResult;
        }

        @Override
        protected void onPostExecute(DocAddResult result) {
            super.onPostExecute(result);
            Activity activity = getActivity();
            if (result != null) {
                if (activity != null) {
                    Toast.makeText(activity, "回帖成功", Toast.LENGTH_SHORT).show();
                }
                // The floor returned by the server is filled in with the local text and images
                // before it is stored in floorDao under the account, board and thread.
                Floor floor = result.floor;
                if (floor != null) {
                    if (doc_reply_pre.equals("回复楼主:")) {
                        floor.text = content;
                    } else {
                        floor.text = doc_reply_pre + content;
                    }
                    // textList starts with the text and then holds one marker per image, numbered
                    // from 1; two images give the text, then "[img]attachment1[/img]" and
                    // "[img]attachment2[/img]".
                    floor.textList = new ArrayList<String>();
                    floor.textList.add(floor.text);
                    floor.type = 1;
                    // Indexes above 2 are raised by one, so 5 becomes 6 while 1 and 2 stay as they
                    // are.
                    if (floor.index > 2)
                        floor.index++;
                    if (list != null) {
                        for (int i = 0; i < list.size(); i++) {
                            AddMediaItem addMediaItem = list.get(i);
                            floor.thumbnail.add("file://" + addMediaItem.path);
                            floor.textList.add("[img]attachment" + (i + 1) + "[/img]");
                            ThumbnailSize size = BitmapUtil.getSize(addMediaItem.path);
                            floor.thumbnail_size.add(size);
                        }
                    }

                    floorDao.Insert(floor, getAccountId(), boardid, tid);
                }
                // Resets the input to target the thread author again, with user id 0 and the
                // author hint.
                et_content.setText("");
                doc_reply_userid = 0;
                et_content.setHint(R.string.doc_reply_author);
                if (picpicker != null) {
                    ((PicPickerFragment) picpicker).clean();
                }
                // mSendSuccess must be set before saveCache runs just below, so the entry is
                // dropped and the Draft blanked rather than saved again.
                try {
                    Reservoir.delete(cachekey);
                    mSendSuccess = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                saveCache();
                Intent intent = new Intent();
                if (activity != null) {
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                }
            }
            // Dismissed on success and on a null result alike.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

        }
    }

}
