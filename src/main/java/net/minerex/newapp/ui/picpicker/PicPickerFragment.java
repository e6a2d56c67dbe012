/*
 * Lets the user build a set of up to nine pictures in a three-column grid, adding each one by
 * camera or gallery and uploading it in the background. A tap on the slot just past the last
 * picture first checks real-user status, asking the server when the cached account is not marked
 * real, and then offers camera or gallery. Both launches go through the parent fragment, with
 * request code 2 for the camera and 1 for the gallery. onActivityResult turns the returned file
 * path or gallery map into AddMediaItem entries in the adapter and starts an uploadPicTask for
 * each unsent one. Each item carries its own upload state (path, sended, url, uploadtask), which
 * processPic can finish synchronously and setAddMediaItems or clean can replace.
 */
package net.minerex.newapp.ui.picpicker;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minerex.newapp.R;
import net.minerex.newapp.app.XiciApp;
import net.minerex.newapp.data.pojo.AddMediaItem;
import net.minerex.newapp.data.pojo.CityUser;
import net.minerex.newapp.data.pojo.XiciResult;
import net.minerex.newapp.data.pojo.XnbResult;
import net.minerex.newapp.support.request.ApiCityClient;
import net.minerex.newapp.support.request.ApiClient;
import net.minerex.newapp.support.request.XiciException;
import net.minerex.newapp.support.util.BitmapUtil;
import net.minerex.newapp.support.util.CleanUtil;
import net.minerex.newapp.support.util.DeviceUtil;
import net.minerex.newapp.support.util.MyAsyncTask;
import net.minerex.newapp.support.util.UIUtil;
import net.minerex.newapp.support.util.XiciResponseHandler;
import net.minerex.newapp.ui.adapter.PicSelectedAdapter;
import net.minerex.newapp.ui.base.BaseFragment;
import net.minerex.newapp.ui.login2.AuthenticActivity;

import org.apache.http.Header;
import org.apache.http.HttpException;

public class PicPickerFragment extends BaseFragment implements AdapterView.OnItemClickListener, DialogInterface.OnClickListener {


    GridView gridView;

    private MaterialDialog mSelectPictureDialog;

    private PicSelectedAdapter mAdapter;
    /**
     * Holds a list passed to setAddMediaItems before the adapter exists; onActivityCreated copies
     * it into the adapter.
     */
    private List<AddMediaItem> templist;

    /**
     * Path of the file the camera intent was told to write. It is static, so every instance shares
     * it, and it is read back when request code 2 returns.
     */
    public static String mMediaCapturePath = "";
    protected String mfilename = "";
    protected static final int REQCAMERA = 11;
    private int mCurrentActivityRequest = -1;
    /**
     * Request code for the storage permission asked for in showSelectDialog and matched in
     * onRequestPermissionsResult.
     */
    private final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 4;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.emojicon_grid, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        gridView = (GridView) view.findViewById(R.id.Emoji_GridView);
        gridView.setNumColumns(3);
        gridView.setVerticalSpacing(DeviceUtil.dp2px(1));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter only exists from here on, so any member that touches mAdapter needs this
        // step to have run first; setAddMediaItems is the only one that checks for null.
        mAdapter = new PicSelectedAdapter(getActivity(), null);
        gridView.setAdapter(mAdapter);

        if (templist != null) {
            mAdapter.addAll(templist);
        }
        gridView.setOnItemClickListener(this);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // With count items, only the tap at position == count acts, and only while count is below
        // 9. With 4 items, positions 0 to 3 do nothing and position 4 starts the flow; with 9
        // items no tap does anything.
        int count = mAdapter.getAll().size();

        if (position >= count && mAdapter.getAll().size() != 9) {
            if (position == count && count < 9) {
                // Only an account not cached as real asks the server; a real account goes straight
                // to the chooser.
                if (!XiciApp.account.isRealUser()) {
                    ApiCityClient.get_city_user(getActivity(), new XiciResponseHandler() {

                        @Override
                        public void onStart() {
                            super.onStart();
                            // The progress dialog goes into mSelectPictureDialog, the same field
                            // later reused for the prompt and the chooser; both onSuccess and
                            // onFailure dismiss it before going on.
                            mSelectPictureDialog = new MaterialDialog.Builder(getActivity())
                                    .title("").content(R.string.load_wait)
                                    .progress(true, 0).progressIndeterminateStyle(false).show();
                        }

                        @Override
                        public void onSuccess(String response) {
                            super.onSuccess(response);
                            mSelectPictureDialog.dismiss();
                            try {
                                CityUser myUser = CityUser.parse(response);
                                // A null parse result leaves the user with no dialog and no
                                // chooser.
                                if (myUser != null) {
                                    // A non-authentic user only gets a prompt whose negative
                                    // button opens AuthenticActivity; the chooser is not shown.
                                    if (!myUser.is_authentic) {
                                        mSelectPictureDialog = new MaterialDialog.Builder(getActivity())
                                                .content("您还不是真实网友哦，请升级后再尝试~").negativeText("现在认证")
                                                .positiveText("取消").callback(new MaterialDialog.ButtonCallback() {
                                                    @Override
                                                    public void onNegative(MaterialDialog dialog) {
                                                        super.onNegative(dialog);
                                                        startActivity(new Intent(getActivity(), AuthenticActivity.class));
                                                        getActivity().overridePendingTransition(R.anim.activity_up, 0);
                                                    }
                                                }).show();
                                    } else {
                                        // Inside this branch is_authentic is true, so the level
                                        // stored is always 1, and the account is saved before the
                                        // chooser opens.
                                        XiciApp.account.userlevel = myUser.is_authentic ? 1 : 0;
                                        XiciApp.getInstance().saveaccount();
                                        showSelectDialog();
                                    }
                                }
                            } catch (XiciException e) {
                                Log.e("zhong", e.getMessage(), e);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable throwable) {
                            super.onFailure(statusCode, headers, responseBody, throwable);
                            mSelectPictureDialog.dismiss();
                            XiciApp.onFailureRequest(statusCode, responseBody);
                        }
                    });
                } else {
                    showSelectDialog();
                }
            }
        }
    }

    private void showSelectDialog() {
        mSelectPictureDialog = new MaterialDialog.Builder(getActivity()).items(R.array.choose_photo_method)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        // which indexes R.array.choose_photo_method: 0 opens the camera, 1 the
                        // gallery, and any other index just dismisses the dialog.
                        switch (which) {
                            case 0://拍摄照片
                                launchCamera();
                                break;
                            case 1://选择相册
                                // The gallery path needs the storage permission. When it is
                                // missing, the request is made and doNext runs later from
                                // onRequestPermissionsResult.
                                if (ContextCompat.checkSelfPermission(getActivity(),
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                        != PackageManager.PERMISSION_GRANTED) {
                                    requestPermissions(
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
                                } else {
                                    doNext();
                                }

                                break;
                            case 2:
                                if (mSelectPictureDialog != null) {
                                    mSelectPictureDialog.dismiss();
                                }
                                break;
                            default:
                                if (mSelectPictureDialog != null) {
                                    mSelectPictureDialog.dismiss();
                                }
                                break;
                        }
                    }
                }).show();
    }

    private void doNext() {
        AddMediaItem.AddMediaItemSerializable mMediaList1 = new AddMediaItem.AddMediaItemSerializable();
        // Cancels and drops each item's upload task before handing the selection to the gallery,
        // keyed by originalUri, so two items with the same originalUri end up as one entry.
        for (int i = 0; i < mAdapter.getAll().size(); i++) {
            AddMediaItem addMediaItem = mAdapter.getAll().get(i);
            CleanUtil.cancelTask(addMediaItem.uploadtask);
            addMediaItem.uploadtask = null;
            mMediaList1.map.put(addMediaItem.originalUri, addMediaItem);
        }
        //跳转到图片选择器
        getParentFragment().startActivityForResult(PicGalleryActivity.getIntent(getActivity(), mMediaList1), 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == WRITE_EXTERNAL_STORAGE_REQUEST_CODE) {
            // An empty grantResults array, as when the request is cancelled, is treated as a
            // denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                doNext();
            } else {
                UIUtil.showToast(getActivity(), "你没有授权读取文件");
            }
        }
    }

    private void launchCamera() {
        // Without mounted external storage the camera is not launched; the user only gets a
        // dismissable dialog.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
            dialogBuilder.setTitle(getResources().getText(R.string.sdcard_title));
            dialogBuilder.setMessage(getResources().getText(R.string.sdcard_message));

            dialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });

            // Create and show the dialog
            dialogBuilder.setCancelable(true);
            dialogBuilder.create().show();
        } else {

            File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            // Example: DCIM resolves to some directory D, so the camera writes
            // D/Camera/xici-<current millis>.jpg, and the timestamp gives each capture a new name.
            mMediaCapturePath = path.getAbsolutePath() + File.separator + "Camera"
                    + File.separator + "xici-" + System.currentTimeMillis() + ".jpg";

            Intent takePictureFromCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            takePictureFromCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mMediaCapturePath)));

            File dirs = new File(mMediaCapturePath).getParentFile();

            // A failed mkdirs is only logged; the camera intent is still sent.
            if (!dirs.exists())
                if (!dirs.mkdirs()) {
                    try {
                        throw new IOException("Path to file could not be created.");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            mCurrentActivityRequest = 2;
            // Started through the parent fragment with request code 2, the value matched in
            // onActivityResult.
            getParentFragment().startActivityForResult(takePictureFromCameraIntent, 2);

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d("PicPickerFragment onActivityResult");
        // The camera result may come with null data because the image goes to the EXTRA_OUTPUT
        // file, so only the gallery request needs data.
        if (resultCode != Activity.RESULT_OK || (data == null && requestCode != 2)) return;
        switch (requestCode) {
            case 2:
                // The new item only knows the capture path; the upload task compresses it to fill
                // path and then uploads it.
                AddMediaItem addMediaItem = new AddMediaItem();
                addMediaItem.originalUri = mMediaCapturePath;
                mAdapter.add(addMediaItem);
                mAdapter.notifyDataSetChanged();
                PicPickerFragment.uploadPicTask myasyncTask = new PicPickerFragment.uploadPicTask(addMediaItem);
                addMediaItem.uploadtask = myasyncTask;
                myasyncTask.execute();
                break;
            case 1:
                AddMediaItem.AddMediaItemSerializable mMediaList = (AddMediaItem.AddMediaItemSerializable) data.getSerializableExtra("map");
                List<AddMediaItem> temp = new ArrayList<>();
                // For each entry returned by the gallery, an existing adapter item with the same
                // originalUri is kept in its place, so its path, sended and url survive; entries
                // without a match are used as returned.
                for (Map.Entry<String, AddMediaItem> entry : mMediaList.map.entrySet()) {
                    AddMediaItem addMediaItem1 = entry.getValue();
                    for (int i = 0; i < mAdapter.getAll().size(); i++) {
                        AddMediaItem addMediaItem2 = mAdapter.getAll().get(i);

                        if (addMediaItem1.originalUri.equals(addMediaItem2.originalUri)) {
                            addMediaItem1 = addMediaItem2;
                            break;
                        }

                    }
                    temp.add(addMediaItem1);
                }

                // The adapter's contents are replaced by the gallery's selection, so pictures
                // deselected there drop out of the grid.
                mAdapter.clearDontNotfy();
                mAdapter.addAll(temp);


                // Restarts uploads for every unsent item, including kept items whose tasks doNext
                // cancelled before the gallery opened.
                for (int i = 0; i < mAdapter.getAll().size(); i++) {
                    AddMediaItem temp1 = mAdapter.getAll().get(i);
                    if (!temp1.sended) {
                        PicPickerFragment.uploadPicTask myasyncTask2 = new PicPickerFragment.uploadPicTask(temp1);
                        temp1.uploadtask = myasyncTask2;
                        myasyncTask2.execute();
                    }
                }

                break;
            default:
                break;

        }

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }

    /**
     * Cancels uploads before clearing, so no running task is left tied to an item removed from the
     * grid.
     */
    public void clean() {
        cancelUploadTask();
        mAdapter.clear();
    }

    public void cancelUploadTask() {

        // Unlike doNext, this leaves each item's uploadtask reference in place.
        for (int i = 0; i < mAdapter.getAll().size(); i++) {
            AddMediaItem addMediaItem = mAdapter.getItem(i);
            CleanUtil.cancelTask(addMediaItem.uploadtask);
        }
    }

    /**
     * Finishes all uploads on the calling thread: each item's background task is cancelled first,
     * so it does not run alongside this upload, then the item is compressed if it has no path and
     * uploaded if unsent. A failed upload leaves sended false; exceptions stop the loop and reach
     * the caller.
     */
    public void processPic() throws XiciException, HttpException, IOException {

        if (mAdapter.getAll().size() != 0) {

            for (int i = 0; i < mAdapter.getAll().size(); i++) {
                AddMediaItem addMediaItem = mAdapter.getItem(i);
                CleanUtil.cancelTask(addMediaItem.uploadtask);
                if (TextUtils.isEmpty(addMediaItem.path)) {
                    BitmapUtil.compressImage(addMediaItem);
                }
                if (!addMediaItem.sended) {
                    XnbResult xnbresult = uploadpic(addMediaItem);
                    if (xnbresult != null && xnbresult.success) {
                        addMediaItem.sended = true;
                        addMediaItem.url = xnbresult.msg;
                    }
                }

            }
        }
    }


    /**
     * Returns null without a request when the item is already sent or has no compressed path;
     * callers treat null as not uploaded. On success the result's msg becomes the item's url.
     */
    public XnbResult uploadpic(AddMediaItem addMediaItem) throws XiciException, HttpException, IOException {
        XnbResult xnbresult = null;

        if (!addMediaItem.sended && !TextUtils.isEmpty(addMediaItem.path)) {
            xnbresult = (XnbResult.uploadparse(ApiClient.xnb_upload(XiciApp.getAccount().accesstoken, addMediaItem.path)));
        }
        return xnbresult;
    }


    /**
     * Requires onActivityCreated to have run, since mAdapter is created there.
     */
    public List<AddMediaItem> getAddMediaItems() {
        return mAdapter.getAll();
    }

    /**
     * Before the adapter exists the list is only kept in templist; afterwards current uploads are
     * cancelled and the grid's contents are replaced by the list.
     */
    public void setAddMediaItems(List<AddMediaItem> list) {
        if (mAdapter != null) {
            clean();
            mAdapter.addAll(list);
        } else {
            templist = list;
        }
    }

    /**
     * An inner class, so it calls the fragment's uploadpic and updates the item it was built with.
     */
    public class uploadPicTask extends MyAsyncTask<Void, Void, XiciResult> {
        private AddMediaItem addMediaItem;

        public uploadPicTask(AddMediaItem addMediaItem) {
            super();
            this.addMediaItem = addMediaItem;
        }


        @Override
        protected XiciResult doInBackground(Void... params) {
            try {
                // Compresses only when no path is set yet, so an item compressed earlier is not
                // compressed again.
                if (TextUtils.isEmpty(addMediaItem.path)) {
                    BitmapUtil.compressImage(addMediaItem);
                }
                return uploadpic(addMediaItem);
            } catch (HttpException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (XiciException e) {
                e.printStackTrace();
            }
            // Any exception ends as null, which onPostExecute treats as a failed upload and leaves
            // sended false.
            return null;
        }


        @Override
        protected void onPostExecute(XiciResult xnbresult) {
            super.onPostExecute(xnbresult);
            // Success marks the item sent and stores msg as its url, so processPic and later
            // upload runs skip it.
            if (xnbresult != null && xnbresult.success) {
                addMediaItem.sended = true;
                addMediaItem.url = xnbresult.msg;
            }
            // The reference is cleared on both success and failure, so a finished task is not
            // cancelled later.
            addMediaItem.uploadtask = null;
        }

    }
}
