/*
 * Shows the device's images in a grid grouped into albums, lets the user pick up to a limit of
 * them or take a new photo, and hands the picks on. onActivityCreated reads the "map" and
 * "selectNum" arguments and checks storage permission before running loadTask. loadTask builds the
 * album list off the main thread, puts a "recent" bucket and an "all" bucket first, and gives
 * every bucket a null entry at index 0 that the grid draws as the camera tile. buildGallery then
 * fills the spinner, which swaps the bucket the adapter shows. Grid clicks, delete taps and the
 * preview result all edit mSleectedImages, which is keyed by file path. The complete menu item
 * forwards that map to WriteFeedImageActivity or returns it as the activity result.
 */
package net.minerex.newapp.ui.picpicker;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.DraweeView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minerex.newapp.R;
import net.minerex.newapp.data.pojo.AddMediaItem;
import net.minerex.newapp.data.pojo.ImageBucket;
import net.minerex.newapp.support.util.AlbumHelper;
import net.minerex.newapp.support.util.DeviceUtil;
import net.minerex.newapp.support.util.FrescoImgUtils;
import net.minerex.newapp.support.util.ImageUtils;
import net.minerex.newapp.support.util.UIUtil;
import android.widget.ArrayAdapter;
import net.minerex.newapp.ui.base.BaseFragment;
import net.minerex.newapp.ui.city.WriteFeedImageActivity;
import net.minerex.newapp.ui.image.ImageViewActivity;

/**
 * 图片上传选择界面
 */
public class PhotoGalleryFragment extends BaseFragment implements
        AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Request code for the storage permission that loading needs; onPermissionsResult reacts to
     * it.
     */
    private static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 10;
    /**
     * Value 5 is used for two things: the camera permission request (handled in
     * onRequestPermissionsResult) and the preview screen's result (handled in onActivityResult).
     */
    private final int CAMERA_REQUEST_CODE = 5;
    /**
     * launchCamera sets this before it starts the capture, and onActivityResult reads it for
     * request code 2. Because it is static, the value is shared by every instance in the process.
     */
    public static String mMediaCapturePath = "";

    private ImageGalleryAdapter imageAdapter;
    private AlbumHelper albumHelper;
    private Context appContext;
    private List<ImageBucket> contentList;

    private Spinner spinner;
    private GridView gridView;
    /**
     * Maps each file path to its item. Being a LinkedHashMap, it iterates in insertion order, so
     * the preview lists images in the order they were picked. Grid clicks refuse to add once its
     * size reaches canSelectNum.
     */
    private LinkedHashMap<String, AddMediaItem> mSleectedImages;
    private TextView preview;
    /**
     * A default only; onActivityCreated replaces it with the "selectNum" argument, which itself
     * falls back to 9.
     */
    private int canSelectNum = 9;

    /**
     * navindex is the contentList index of the bucket on screen, starting at 0 to match the bucket
     * onPostExecute shows first. gridViewImageWidth is the side of each square thumbnail.
     */
    private int navindex = 0, gridViewImageWidth;

    /**
     * onActivityCreated calls getArguments() without a null check, so a Bundle must always be
     * passed; it may carry "map" and "selectNum".
     */
    public static PhotoGalleryFragment newInstance(Bundle b) {
        PhotoGalleryFragment fragment = new PhotoGalleryFragment();
        fragment.setArguments(b);
        return fragment;
    }

    public PhotoGalleryFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onOptionsItemSelected receives the action_complete item.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo, container, false);
        gridView = (GridView) view.findViewById(R.id.gallery_grid);
        spinner = (Spinner) view.findViewById(R.id.spinner);
        preview = (TextView) view.findViewById(R.id.preview);
        preview.setOnClickListener(this);
        return view;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A quarter of the screen width less 10 px; on a 1080 px wide screen that gives 1080 / 4 -
        // 10 = 260.
        gridViewImageWidth = DeviceUtil.getScreenWidth() / 4 - 10;
        // Starts with no items; loadTask's onPostExecute fills it.
        imageAdapter = new ImageGalleryAdapter(getActivity(), null);
        gridView.setAdapter(imageAdapter);
        gridView.setOnItemClickListener(this);
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Image loading is paused during a fling or drag and resumed once scrolling stops,
                // so off-screen cells queue no work.
                if (scrollState == SCROLL_STATE_IDLE) {
                    ImageUtils.resume();
                } else {
                    ImageUtils.pause();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });


        /**
         * 初始化数据
         */
        AddMediaItem.AddMediaItemSerializable serializable = (AddMediaItem.AddMediaItemSerializable) getArguments().getSerializable("map");
        // With no "map" argument the selection starts empty; otherwise the passed map itself
        // becomes the working selection.
        if (serializable == null) {
            mSleectedImages = new LinkedHashMap<String, AddMediaItem>();
        } else {
            mSleectedImages = serializable.map;
        }

        canSelectNum = getArguments().getInt("selectNum", 9);
        // 初始化时添加的图片
        for (Map.Entry<String, AddMediaItem> entry : mSleectedImages.entrySet()) {
            AddMediaItem addMediaItem = entry.getValue();
            // Each preselected image goes through addMedia, the same as one picked from the grid.
            addMedia(addMediaItem);
        }
        // The counter is correct before any image has loaded.
        setPreviewNum();

        /**
         * 加载图片
         */
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // onPermissionsResult handles this request code and starts loadTask only if the
            // permission is granted.
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
        } else {
            // Permission is already held, so the media query runs at once on a background thread.
            new loadTask().execute();
        }
    }

    /**
     * Not an override. It reacts only to code 10 and looks only at the first grant result.
     */
    public void onPermissionsResult(int requestCode, String[] permissions,
                                    int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case WRITE_EXTERNAL_STORAGE_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new loadTask().execute();
                } else {
                    UIUtil.showToast(getActivity(), "你没有授权读取文件");
                }
                break;
        }
    }

    /**
     * Queries MediaStore for JPEG, PNG and WebP files, newest modification first, and keeps at
     * most 200 paths. It returns null when the resolver gives no cursor, and loadTask replaces
     * that with an empty list.
     */
    @SuppressWarnings("unchecked")
    private List<AddMediaItem> nearlyImage() {
        List<AddMediaItem> imageList = new ArrayList<>();
        Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver mContentResolver = appContext.getContentResolver();
        Cursor mCursor = mContentResolver.query(mImageUri, null,
                MediaStore.Images.Media.MIME_TYPE + "=? or "
                        + MediaStore.Images.Media.MIME_TYPE + "=? or "
                        + MediaStore.Images.Media.MIME_TYPE + "=?",
                new String[]{"image/jpeg", "image/png", "image/webp"}, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (mCursor == null) {
            return null;
        }
        // moveToNext runs before the size test, so the loop stops once 200 items are held.
        while (mCursor.moveToNext() && imageList.size() < 200) {
            // 获取图片的路径
            String path = mCursor.getString(mCursor
                    .getColumnIndex(MediaStore.Images.Media.DATA));
            String dirName = new File(path).getParentFile().getName();
            AddMediaItem addMediaItem = new AddMediaItem();
            addMediaItem.originalUri = path;
            imageList.add(addMediaItem);
        }
        mCursor.close();
        return imageList;
    }

    /**
     * Called on the main thread from onPostExecute. It does nothing if the fragment is detached or
     * there are no buckets.
     */
    private void buildGallery() {
        if (!isAdded()) return;
        if (contentList == null || contentList.size() == 0) {
            return;
        }
        String[] navs = new String[contentList.size()];
        for (int i = 0; i < contentList.size(); i++) {
            // Labels read "name(count)". For the two buckets built in loadTask, count is taken
            // before the null camera entry is inserted, so a bucket with 12 photos shows 12.
            navs[i] = contentList.get(i).bucketName
                    + "(" + contentList.get(i).count + ")";
        }

        SpinnerAdapter navadapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_dropdown_item, navs);
        spinner.setAdapter(navadapter);
        spinner.setDropDownVerticalOffset(50);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Skips a callback for the bucket already shown. This includes position 0 when the
                // spinner first selects it, because onPostExecute has already loaded that bucket.
                if (navindex == position ||!isAdded()) {
                    return;
                }
                navindex = position;
                // Replaces the grid contents with the chosen bucket. Its element 0 is the null
                // camera entry.
                imageAdapter.clearDontNotfy();
                imageAdapter.addAll(contentList.get(navindex).imageList);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

    /**
     * 开启图片编辑
     */
    private void startOrReturnActivity() {
        // The host intent must carry "type". "toWriteFeed" forwards the selection to the feed
        // editor; any other value returns it to the caller.
        String type = getActivity().getIntent().getStringExtra("type");
        if (type.equals("toWriteFeed")) {
            Intent intent = new Intent(getActivity(), WriteFeedImageActivity.class);

            intent.putExtra("map", new AddMediaItem.AddMediaItemSerializable(mSleectedImages));
            //发布活动
            if (getActivity().getIntent().getStringExtra("activityId") != null) {
                intent.putExtra("canSendText", getActivity().getIntent().getBooleanExtra("canSendText", false));
                intent.putExtra("activityId", getActivity().getIntent().getStringExtra("activityId"));
            }
            // The host finishes straight after starting the editor, so the picker is not left on
            // the back stack.
            getActivity().startActivityForResult(intent, 11);
            getActivity().finish();

        } else {
            // Returns the selection under "map" with RESULT_OK and then closes.
            Intent intent = new Intent();
            intent.putExtra("map", new AddMediaItem.AddMediaItemSerializable(mSleectedImages));
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_complete) {
            // The default handling still runs afterwards.
            startOrReturnActivity();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Position 0 is always the camera tile. The camera opens only while the selection is below
        // the limit.
        if (position == 0) {
            if (mSleectedImages.size() < canSelectNum) {
                if (ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {

                    // Camera, location and storage permissions are asked for together under code
                    // 5, but onRequestPermissionsResult checks only the first result, which is
                    // CAMERA.
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{
                                    Manifest.permission.CAMERA,
                                    Manifest.permission.ACCESS_COARSE_LOCATION,
                                    Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            CAMERA_REQUEST_CODE);
                } else {
                    launchCamera();
                }
            } else {
                UIUtil.showToast(getActivity(), "最多选择" + canSelectNum + "张图片");
            }
        } else {
            // Any other cell toggles its path in the selection. refreshView redraws only that
            // cell's checkmark instead of rebinding the whole grid.
            AddMediaItem item = imageAdapter.getItem(position);
            if (mSleectedImages.containsKey(item.originalUri)) {
                mSleectedImages.remove(item.originalUri);
                imageAdapter.refreshView(position);
                setPreviewNum();
            } else {
                if (mSleectedImages.size() < canSelectNum) {
                    mSleectedImages.put(item.originalUri, item);
                    imageAdapter.refreshView(position);
                    addMedia(item);
                    setPreviewNum();
                } else {
                    UIUtil.showToast(getActivity(), "最多选择" + canSelectNum + "张图片");
                }
            }
        }
    }

    /**
     * 已选择的图片
     */
    private void addMedia(AddMediaItem addMediaItem) {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.image_item_selected, null);
        ImageView image = (ImageView) v.findViewById(R.id.image);
        ImageView delete = (ImageView) v.findViewById(R.id.delete);

        v.setTag(addMediaItem.originalUri);
        // The delete icon carries the path as its tag so onClick can remove that exact entry.
        delete.setTag(addMediaItem.originalUri);
        delete.setOnClickListener(this);
        ImageUtils.displayWebImageCacheMemory("file:///" + addMediaItem.originalUri, image);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

    }

    private void setPreviewNum() {
        // With 3 picked and a limit of 9 the label reads "预览( 3 / 9 )".
        preview.setText("预览( "
                + mSleectedImages.size() + " / " + canSelectNum + " )");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.preview:
                // Paths are collected in selection order. ImageViewActivity opens at index 0 with
                // code 5, and onActivityResult removes whatever paths it sends back.
                ArrayList<String> strings = new ArrayList<>();
                for (Map.Entry<String, AddMediaItem> entry : mSleectedImages.entrySet()) {
                    AddMediaItem addMediaItem = entry.getValue();
                    strings.add(addMediaItem.originalUri);
                }
                if (strings == null || strings.size() == 0) {
                    UIUtil.showToast(getActivity(), "你还没有选图呢~");
                } else {
                    getActivity().startActivityForResult(
                            ImageViewActivity.getIntent(getActivity(), strings, 0, false),
                            CAMERA_REQUEST_CODE);
                }
                break;
            case R.id.delete:
                // Removes the tagged path and refreshes the whole grid so that image's checkmark
                // clears.
                String tag = (String) v.getTag();
                mSleectedImages.remove(tag);
                imageAdapter.notifyDataSetChanged();
                setPreviewNum();
                break;
            default:
                break;
        }
    }

    /**
     * 图片编辑的返回数据
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // Code 2 is the capture started in launchCamera. The new photo is added and the screen
            // completes at once, without returning to the grid.
            if (requestCode == 2) {
                AddMediaItem addMediaItem = new AddMediaItem();
                addMediaItem.originalUri = mMediaCapturePath;
                mSleectedImages.put(addMediaItem.originalUri, addMediaItem);
                startOrReturnActivity();
            } else if (requestCode == CAMERA_REQUEST_CODE) {
                // "extras_images" lists the paths dropped in the preview; each is removed, and
                // paths not in the map are ignored.
                ArrayList<String> getImages = (ArrayList<String>) data.getSerializableExtra("extras_images");
                for (int i = 0; i < getImages.size(); i++) {
                    mSleectedImages.remove(getImages.get(i));
                }
                imageAdapter.notifyDataSetChanged();
                setPreviewNum();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result, CAMERA in the requested order, decides whether the camera
        // opens.
        if (requestCode == CAMERA_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                launchCamera();
            } else {
                UIUtil.showToast(getActivity(), "你没有授权打开相机");
            }
        }
    }

    /**
     * 打开照相机
     */
    private void launchCamera() {

        // Without mounted external storage there is nowhere to save the photo, so only an
        // informational dialog is shown.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
                    getActivity());
            dialogBuilder.setTitle(getResources().getText(
                    R.string.sdcard_title));
            dialogBuilder.setMessage(getResources().getText(
                    R.string.sdcard_message));
            dialogBuilder.setPositiveButton(getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            dialog.dismiss();
                        }
                    });
            dialogBuilder.setCancelable(true);
            dialogBuilder.create().show();
        } else {
            File imagesFolder = Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            // The photo path is DCIM/Camera/xici-<current millis>.jpg, so each capture gets a new
            // name.
            mMediaCapturePath = imagesFolder.getAbsolutePath() + File.separator
                    + "Camera" + File.separator + "xici-"
                    + System.currentTimeMillis() + ".jpg";

            final Intent takePictureFromCameraIntent = new Intent(
                    android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            // EXTRA_OUTPUT tells the camera app to write the full image to that file: URI.
            takePictureFromCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(new File(mMediaCapturePath)));

            // make sure the directory we plan to store the recording in exists
            File directory = new File(mMediaCapturePath).getParentFile();
            // The folder is created if missing. A failure is only logged, and the capture is
            // launched anyway.
            if (!directory.exists() && !directory.mkdirs()) {
                try {
                    throw new IOException(
                            "Path to file could not be created.");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Request code 2 matches the capture branch in onActivityResult.
            getActivity().startActivityForResult(takePictureFromCameraIntent,
                    2);
        }

    }

    /**
     * Caches a cell's thumbnail and checkmark views; it is stored as the cell view's tag.
     */
    class ViewHolder {
        ImageView image_selected;
        DraweeView mThumbnail;
    }

    /**
     * 相片details
     */
    public class ImageGalleryAdapter extends net.minerex.newapp.ui.adapter.ArrayAdapter<AddMediaItem> {

        public ImageGalleryAdapter(Context context, ArrayList<AddMediaItem> items) {
            super(context, items);
        }

        /**
         * Taken from the first inflated thumbnail, sized to gridViewImageWidth square, and then
         * reused for every later cell.
         */
        ViewGroup.LayoutParams lp;

        /**
         * Converts an adapter position to a visible child index, e.g. position 25 with first
         * visible 20 gives child 5. It is called only for the cell just clicked, which is on
         * screen.
         */
        public void refreshView(int pos) {
            int mVisibleFirstPosition = gridView.getFirstVisiblePosition();
            View view = gridView.getChildAt(pos - mVisibleFirstPosition);
            ViewHolder mHolder = (ViewHolder) view.getTag();
            AddMediaItem item = getItem(pos);
            if (mSleectedImages.containsKey(item.originalUri)) {
                mHolder.image_selected.setImageDrawable(PhotoGalleryFragment.this.getResources()
                        .getDrawable(R.drawable.select_on));
            } else {
                mHolder.image_selected.setImageDrawable(PhotoGalleryFragment.this.getResources()
                        .getDrawable(R.drawable.select));
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mHolder;// create a ViewHolder reference
            AddMediaItem item;
            if (convertView == null) {
                // inflate the GridView item layout
                mHolder = new ViewHolder();
                convertView = LayoutInflater.from(PhotoGalleryFragment.this.getActivity()).inflate(R.layout.grid_item_gallery_thumbnail, parent, false);
                // initialize the view holder
                mHolder.mThumbnail = (DraweeView) convertView.findViewById(R.id.thumbnail_image);
                mHolder.image_selected = (ImageView) convertView.findViewById(R.id.image_selected);
                // lp is set once, so every thumbnail shares the same width and height values.
                if (lp == null) {
                    lp = mHolder.mThumbnail.getLayoutParams();
                    lp.width = gridViewImageWidth;
                    lp.height = gridViewImageWidth;
                }
                mHolder.mThumbnail.setLayoutParams(lp);
                convertView.setTag(mHolder);
            } else {
                // recycle the already inflated view
                mHolder = (ViewHolder) convertView.getTag();
            }
            // The camera tile hides the checkmark and shows the camera drawable. Because cells are
            // recycled, visibility is set back to VISIBLE for photo cells.
            if (position == 0) {
                mHolder.image_selected.setVisibility(View.GONE);
                mHolder.mThumbnail.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.camera));
                return convertView;
            }
            mHolder.image_selected.setVisibility(View.VISIBLE);
            // fetch the thumbnail
            item = getItem(position);

            // update the thumbnail
            if (item != null) {
                // The checkmark state is read from the selection on every bind, so recycled cells
                // never show stale marks.
                if (mSleectedImages.containsKey(item.originalUri)) {
                    mHolder.image_selected.setImageDrawable(PhotoGalleryFragment.this.getResources()
                            .getDrawable(R.drawable.select_on));
                } else {
                    mHolder.image_selected.setImageDrawable(PhotoGalleryFragment.this.getResources()
                            .getDrawable(R.drawable.select));
                }
                String uri = item.originalUri;
                FrescoImgUtils.displayRectImage("file:///" + uri, mHolder.mThumbnail);
            }
            return convertView;
        }
    }

    /**
     * onPreExecute runs on the main thread and stores the application context used by the
     * background query in nearlyImage. onPostExecute then builds the UI on the main thread.
     */
    private class loadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            appContext = getActivity().getApplicationContext();
        }

        @Override
        protected Void doInBackground(Void... params) {
            albumHelper = AlbumHelper.getHelper();
            albumHelper.init(appContext);
            contentList = albumHelper.getImagesBucketList(true);
            List<AddMediaItem> images = new ArrayList<>();
            // Each album's images are copied into the combined list before its null camera entry
            // is inserted, so "all" holds no null except its own.
            for (int i = 0; i < contentList.size(); i++) {
                images.addAll(contentList.get(i).imageList);
                contentList.get(i).imageList.add(0, null);
            }
            ImageBucket bucket = new ImageBucket();
            bucket.bucketName = "所有图片";
            bucket.imageList = images;
            // Count is set before the placeholder is added, so it equals the real number of
            // images.
            bucket.count = images.size();
            bucket.imageList.add(0, null);

            contentList.add(0, bucket);

            ImageBucket bucket1 = new ImageBucket();
            bucket1.bucketName = "最近图片";
            bucket1.imageList = nearlyImage();
            // A null result from nearlyImage becomes an empty list, so the placeholder insert
            // still works.
            if (bucket1.imageList == null) {
                bucket1.imageList = new ArrayList<>();
            }
            bucket1.count = bucket1.imageList.size();
            bucket1.imageList.add(0, null);
            // Inserted at 0 after the "all" bucket, so the order becomes recent, all, then albums.
            contentList.add(0, bucket1);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            buildGallery();
            // Shows bucket 0, the recent images, which matches navindex starting at 0.
            imageAdapter.addAll(contentList.get(0).imageList);
        }
    }
}
