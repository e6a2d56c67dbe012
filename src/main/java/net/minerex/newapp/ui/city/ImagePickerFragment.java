/*
 * Keeps the grid of images chosen for a post and uploads them. Images are picked in
 * PhotoGalleryActivity (request code 1) and previewed or removed in ImageViewActivity (request
 * code 5), both started from the parent fragment. Their results rebuild the adapter's list,
 * reusing existing items by originalUri. startUploadImg starts at most two upload chains; each
 * uploadPicTask compresses the image if needed and sends it, and each finished request starts the
 * next waiting item. allPics normally refers to the adapter's own list, and upload positions index
 * into it.
 */
package net.minerex.newapp.ui.city;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minerex.newapp.R;
import net.minerex.newapp.data.pojo.AddMediaItem;
import net.minerex.newapp.data.pojo.LoadImage;
import net.minerex.newapp.support.request.ApiCityClient;
import net.minerex.newapp.support.request.XiciException;
import net.minerex.newapp.support.util.BitmapUtil;
import net.minerex.newapp.support.util.CleanUtil;
import net.minerex.newapp.support.util.FrescoImgUtils;
import net.minerex.newapp.support.util.MyAsyncTask;
import net.minerex.newapp.support.util.UIUtil;
import net.minerex.newapp.support.util.XiciResponseHandler;
import net.minerex.newapp.ui.adapter.ImageSelectedAdapter;
import net.minerex.newapp.ui.base.BaseFragment;
import net.minerex.newapp.ui.image.ImageViewActivity;
import net.minerex.newapp.ui.picpicker.PhotoGalleryActivity;

import org.apache.http.Header;

/**
 * 上传图片fragment2
 */

public class ImagePickerFragment extends BaseFragment {
    private GridView gridView;

    private List<AddMediaItem> allPics;
    private ImageSelectedAdapter mAdapter;
    private AddMediaItem.AddMediaItemSerializable serializable;
    /**
     * Request code for the storage permission; onRequestPermissionsResult compares against it
     * before it continues to the gallery.
     */
    private final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 4;

    /**
     * Holds a list given to setAddMediaItems before the adapter exists; onActivityCreated loads it
     * into the new adapter.
     */
    private List<AddMediaItem> templist;
    /**
     * When false, tapping an image opens no preview.
     */
    public boolean canEdit = true;

    public ImagePickerFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_image_picker, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        gridView = (GridView) view.findViewById(R.id.img_grid);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        allPics = new ArrayList<>();
        mAdapter = new ImageSelectedAdapter(getActivity(), null){
            @Override
            public void onErrorClick(int position) {
                super.onErrorClick(position);
            }

            @Override
            public void onAddClick(int position) {
                super.onAddClick(position);
                int count = mAdapter.getAll().size();
                // Only a tap on the cell just past the last image counts, and only while there are
                // fewer than 9 images. With 3 images, position 3 opens the gallery; with 9,
                // nothing happens. Without storage permission, the permission is requested first
                // and the gallery opens from onRequestPermissionsResult.
                if (position == count && count < 9) {
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                        ActivityCompat.requestPermissions(getActivity(), new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE} , WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
                    } else {
                        doNext();
                    }
                }
            }

            @Override
            public void onNormalClick(int position) {
                super.onNormalClick(position);
                if (canEdit) {
                    // The preview receives every image's originalUri in grid order and starts at
                    // the tapped position; its result comes back with request code 5.
                    ArrayList<String> images = new ArrayList<>();
                    for (int i = 0; i < mObjects.size(); i++){
                        AddMediaItem addMediaItem = mObjects.get(i);
                        images.add(addMediaItem.originalUri);
                    }
                    getParentFragment().startActivityForResult(ImageViewActivity.getIntent(context, images, position, false),5);
                }

            }
        };
        if (templist!=null){
            allPics = templist;
            mAdapter.addAll(allPics);
        }
        gridView.setAdapter(mAdapter);
        // An intent from the hosting activity is read the same way as a gallery result, so its
        // "map" extra sets the first selection.
        if (getActivity().getIntent()!=null) {
            setAllData(getActivity().getIntent());
        }
    }

    private void doNext(){
        // Upload tasks are cancelled and cleared before the items are handed over. Items are keyed
        // by originalUri, so two items with the same uri become one entry.
        serializable = new AddMediaItem.AddMediaItemSerializable();
        for (int i = 0; i<mAdapter.getAll().size(); i++) {
            AddMediaItem item = mAdapter.getAll().get(i);
            CleanUtil.cancelTask(item.uploadtask);
            item.uploadtask = null;
            serializable.map.put(item.originalUri, item);
        }
        getParentFragment().startActivityForResult(PhotoGalleryActivity.getIntent(getActivity(), serializable), 1);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (allPics != null ) {
            for (int i = 0; i < allPics.size(); i++) {
                // Clears Fresco's cached copy of each local file, so the grid loads it again from
                // the file.
                FrescoImgUtils.clearUriCache("file://" + allPics.get(i).originalUri);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == WRITE_EXTERNAL_STORAGE_REQUEST_CODE) {
            // Only the first grant result is checked; a denial shows a toast and leaves the grid
            // unchanged.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission Granted
                doNext();
            } else {
                // Permission Denied
                UIUtil.showToast(getActivity(), "你没有授权读取文件");
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than OK change nothing; for code 1 the returned map is applied only when
        // data is present.
        if (resultCode == Activity.RESULT_OK) {
            if (data != null && requestCode == 1) {
                setAllData(data);
            } else if (requestCode == 5) {
                // For code 5, the current items are mapped by originalUri, the uris listed in
                // "extras_images" are removed, and the rest are put back using their adapter
                // instances. Example: with a, b and c shown and extras_images holding b, the grid
                // is rebuilt from a and c, in the map's iteration order.
                serializable = new AddMediaItem.AddMediaItemSerializable();
                for (int i = 0; i < mAdapter.getAll().size(); i++){
                    AddMediaItem item = mAdapter.getAll().get(i);
                    CleanUtil.cancelTask(item.uploadtask);
                    item.uploadtask = null;
                    serializable.map.put(item.originalUri, item);
                }
                ArrayList<String> getImages = (ArrayList<String>) data.getSerializableExtra("extras_images");
                for (int i = 0; i < getImages.size(); i++){
                    serializable.map.remove(getImages.get(i));
                }
                List<AddMediaItem> list = new ArrayList<>();
                for (Map.Entry<String, AddMediaItem> entry : serializable.map.entrySet()) {
                    AddMediaItem addMediaItem = entry.getValue();
                    for (int i = 0; i < mAdapter.getAll().size(); i++) {
                        AddMediaItem tempitem = mAdapter.getAll().get(i);
                        if (addMediaItem.originalUri.equals(tempitem.originalUri)) {
                            addMediaItem = tempitem;
                            break;
                        }
                    }
                    list.add(addMediaItem);
                }
                // clearDontNotfy followed by addAll swaps the contents. allPics is then pointed at
                // the adapter's list again, so upload positions match the grid.
                mAdapter.clearDontNotfy();
                mAdapter.addAll(list);
                allPics = mAdapter.getAll();
            }
        }
    }

    private void setAllData(Intent data){
        // Each entry keeps the adapter's existing item when its originalUri is already shown, so
        // sended, url and imageId from earlier uploads carry over. New uris use the item from the
        // map.
        serializable = (AddMediaItem.AddMediaItemSerializable) data.getSerializableExtra("map");
        List<AddMediaItem> list = new ArrayList<>();
        for (Map.Entry<String, AddMediaItem> entry : serializable.map.entrySet()) {
            AddMediaItem addMediaItem = entry.getValue();
            for (int i = 0; i < mAdapter.getAll().size(); i++) {
                AddMediaItem tempitem = mAdapter.getAll().get(i);
                if (addMediaItem.originalUri.equals(tempitem.originalUri)) {
                    addMediaItem = tempitem;
                    break;
                }
            }
            list.add(addMediaItem);
        }
        mAdapter.clearDontNotfy();
        mAdapter.addAll(list);
        allPics = mAdapter.getAll();
    }

    /**
     * Synchronized on this fragment. A successful parse marks the item sent, stores url and
     * imageId and sets status 1; a parse error or a failed request sets status 4. Whatever the
     * outcome, onFinish starts the first item that is unsent with imgStatus 2, which keeps each
     * chain going until no such item is left.
     */
    private synchronized void upLoadImage(final AddMediaItem addMediaItem, final int position) {
        if (addMediaItem != null && addMediaItem.path != null) {
            ApiCityClient.upload_image(getActivity(), 0, addMediaItem.path, new XiciResponseHandler(){
                @Override
                public void onSuccess(String content) {
                    super.onSuccess(content);
                    if (addMediaItem != null){
                        try {
                            LoadImage getImage = LoadImage.parse(content);
                            addMediaItem.sended = true;
                            addMediaItem.url = getImage.url;
                            addMediaItem.imageId = getImage.id;
                            mAdapter.updataStatus(position, 1);
                        } catch (XiciException e) {
                            e.printStackTrace();
                            mAdapter.updataStatus(position, 4);
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    onFailureRequest(statusCode, headers, responseString, throwable);
                    mAdapter.updataStatus(position, 4);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // start the next image that is still waiting to be uploaded
                    for (int i = 0; i < allPics.size(); i++) {
                        AddMediaItem item = allPics.get(i);
                        if (!item.sended && item.imgStatus == 2) {
                            item.uploadtask = new uploadPicTask(item, i).execute();
                            break;
                        }
                    }
                }
            });

        } else {
            // Without a path nothing is sent: the item is marked failed, as a failed upload is,
            // and the next waiting item is started in its place.
            Log.v("dev", "图片"+(position+1)+"上传失败, 请重新选择");
            mAdapter.updataStatus(position, 4);
            for (int i = 0; i < allPics.size(); i++) {
                AddMediaItem item = allPics.get(i);
                if (!item.sended && item.imgStatus == 2) {
                    item.uploadtask = new uploadPicTask(item, i).execute();
                    break;
                }
            }
        }
    }

    public List<AddMediaItem> getAddMediaItems(){
        return mAdapter.getAll();
    }

    public void notifyGrid(){
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Before the adapter exists, the list is only stored in templist. Afterwards, current tasks
     * are cancelled and the adapter's contents are replaced.
     */
    public void setAddMediaItems(List<AddMediaItem> list){
        if (mAdapter != null) {
            clean();
            mAdapter.addAll(list);
            mAdapter.notifyDataSetChanged();
        }else {
            templist = list;
        }
    }

    public void startUploadImg(){
        // After upAllDataStatus(true), tasks start for unsent items in order until two have
        // started, and the rest wait for onFinish. Example: with item 0 sent and items 1, 2 and 3
        // unsent, tasks start for 1 and 2 and the loop returns.
        mAdapter.upAllDataStatus(true);
        int canLoadPool = 2;
        for (int i = 0; i < allPics.size(); i++) {
            AddMediaItem item = allPics.get(i);
            if (!item.sended) {
                item.uploadtask = new uploadPicTask(item, i).execute();
                if (--canLoadPool == 0){
                    return;
                }
            }
        }
    }

    /**
     * Each item's task is cancelled before the adapter is emptied; the tasks are not cleared from
     * the items here.
     */
    public void clean(){
        for (int i = 0; i< mAdapter.getAll().size(); i++) {
            AddMediaItem addMediaItem = mAdapter.getItem(i);
            CleanUtil.cancelTask(addMediaItem.uploadtask);

        }
        mAdapter.clear();
    }

    /**
     * One pass for one item: a status is set before running, compression happens in doInBackground
     * when the path is empty, and then the upload request is sent for an unsent item.
     */
    public class uploadPicTask extends MyAsyncTask<Void, Void, Boolean>{

        private AddMediaItem addMediaItem;
        private int position;

        public uploadPicTask(AddMediaItem addMediaItem, final int position){
            this.addMediaItem = addMediaItem;
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // An unsent item gets status 3 and a sent one gets status 1; the position is the grid
            // index given by the caller.
            if (!addMediaItem.sended){
                mAdapter.updataStatus(position, 3);
            } else{
                mAdapter.updataStatus(position, 1);
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Compression runs only for unsent items that have no path yet. upLoadImage then needs
            // a path and sets status 4 if there is still none. The result is always null.
            if (!addMediaItem.sended && TextUtils.isEmpty(addMediaItem.path)){
                BitmapUtil.compressImage(addMediaItem);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Boolean aVoid) {
            super.onPostExecute(aVoid);
                // Sent items stop here, so they start no request and no following item.
                if (!addMediaItem.sended){
                    upLoadImage(addMediaItem, position);
                }
        }
    }
}
