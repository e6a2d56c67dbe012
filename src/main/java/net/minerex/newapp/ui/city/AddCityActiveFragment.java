/*
 * Builds the form for creating a city activity, or for editing one passed to newInstance, and
 * turns the input into that CityActivity object. initView picks the mode. With no activity it
 * fills in defaults, shows the extra option views, and presets the start to now and the end to a
 * day later. With an activity it shows that activity's text, poster and split date-time strings.
 * Pickers, the type dialog, switches and the radio group write into the four date/time strings and
 * the shared cityActivity. A chosen poster is previewed, compressed in uploadPicTask and uploaded,
 * and getCityActivity validates everything and refuses to submit while that upload is unfinished.
 */
package net.minerex.newapp.ui.city;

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
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.view.DraweeView;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

import net.minerex.newapp.R;
import net.minerex.newapp.data.pojo.AddMediaItem;
import net.minerex.newapp.data.pojo.CityActivity;
import net.minerex.newapp.data.pojo.LoadImage;
import net.minerex.newapp.support.request.ApiCityClient;
import net.minerex.newapp.support.request.XiciException;
import net.minerex.newapp.support.util.BitmapUtil;
import net.minerex.newapp.support.util.DateUtils;
import net.minerex.newapp.support.util.DeviceUtil;
import net.minerex.newapp.support.util.FileUtil;
import net.minerex.newapp.support.util.FrescoImgUtils;
import net.minerex.newapp.support.util.MyAsyncTask;
import net.minerex.newapp.support.util.UIUtil;
import net.minerex.newapp.support.util.XiciResponseHandler;
import net.minerex.newapp.ui.base.BaseFragment;

import org.apache.http.Header;

/**
 * Acts as its own click and switch listener: onClick and onCheckedChanged dispatch on the view id,
 * so a new clickable view needs both a registration in initView and a case in the matching switch.
 */
public class AddCityActiveFragment extends BaseFragment implements View.OnClickListener,CompoundButton.OnCheckedChangeListener {
    private EditText acTitle,acDesc;
    private TextView startDate,startTime,endDate,endTime,activeType;
    private ImageView addPoster,notifyCloser;
    private SwitchCompat isLive,isOnlyXici,isJoinOnce;
    private RadioGroup joinType;
    private DraweeView posterImage;
    private RelativeLayout posterChange;
    private LinearLayout posterNone,notifyLinear,typeLayout,superOption;
    private Calendar startCalendar,endCalendar;
    private CityActivity cityActivity;
    /**
     * Stays true unless initView finds an existing activity; getCityActivity demands a new poster
     * only while it is true.
     */
    private boolean isCreate = true;

    private MaterialDialog mSelectPictureDialog;
    /**
     * Output file path handed to the camera and read back in onActivityResult for request code 2,
     * because the photo arrives in that file rather than in the result Intent; being static, it is
     * shared by every instance of this fragment.
     */
    public static String mMediaCapturePath = "";
    /**
     * Null means no new poster; non-null with sended false means compression or upload is still
     * running; sended true means imageId is ready for getCityActivity.
     */
    private AddMediaItem addMediaItem = null;
    private final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 4;
    /**
     * Index of the last chosen type item, preselected when the dialog reopens; category holds the
     * same choice as typeInt + 1.
     */
    private int typeInt = 0;
    /**
     * These strings, not the calendars, are what getCityActivity checks and sends, joined as date,
     * a space, then time.
     */
    private String startDateString,startTimeString,endDateString,endTimeString;

    private int posterWidth = 0;
    private int posterHeight = 0;
    /**
     * Poster height is three quarters of the screen width with integer division, e.g. a 1080 px
     * wide screen gives 810 px; both sizes are fixed when the fragment is constructed.
     */
    public AddCityActiveFragment() {
        posterWidth = DeviceUtil.getScreenWidth();
        posterHeight = (DeviceUtil.getScreenWidth() * 3)/ 4 ;
    }

    public static AddCityActiveFragment newInstance() {
        AddCityActiveFragment fragment = new AddCityActiveFragment();
        return fragment;
    }

    /**
     * Edit mode: initView sees the non-null object, and getCityActivity later fills in and returns
     * this same object rather than a new one.
     */
    public static AddCityActiveFragment newInstance(CityActivity cityActivity) {
        AddCityActiveFragment fragment = new AddCityActiveFragment();
        fragment.cityActivity = cityActivity;
        return fragment;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_city_active, container, false);
        initView(view);
        return view;
    }
    private void initView(View view){
        acTitle = (EditText) view.findViewById(R.id.active_title);
        acDesc = (EditText) view.findViewById(R.id.active_desc);
        startDate = (TextView) view.findViewById(R.id.start_date);
        startTime = (TextView) view.findViewById(R.id.start_time);
        endDate = (TextView) view.findViewById(R.id.end_date);
        endTime = (TextView) view.findViewById(R.id.end_time);
        addPoster = (ImageView) view.findViewById(R.id.add_poster);
        posterNone = (LinearLayout) view.findViewById(R.id.poster_none);
        posterChange = (RelativeLayout) view.findViewById(R.id.poster_change);
        posterImage = (DraweeView) view.findViewById(R.id.poster_image);
        posterNone.setMinimumHeight(posterHeight);
        posterChange.setMinimumHeight(posterHeight);
        posterImage.setMinimumHeight(posterHeight);
        startDate.setOnClickListener(this);
        startTime.setOnClickListener(this);
        endDate.setOnClickListener(this);
        endTime.setOnClickListener(this);
        posterImage.setOnClickListener(this);
        addPoster.setOnClickListener(this);

        // Returning true for an Enter key event consumes it, so Enter on the title does not fall
        // through to the default editor handling; every other action returns false and is handled
        // normally.
        acTitle.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // 回车键事件
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                return false;
            }
        });



        // Create mode sets defaults on a fresh object and wires the option views; edit mode never
        // looks these views up and leaves their fields null.
        if(cityActivity == null){
            cityActivity = new CityActivity();
            cityActivity.image_id = "";
            cityActivity.feed_type = "image";
            // Category "1" matches item 0 of the type dialog, the same item typeInt preselects.
            cityActivity.category = "1";
            cityActivity.is_live = 0;
            cityActivity.app_only = 0;
            cityActivity.participation_times = 0;
            notifyLinear = (LinearLayout) view.findViewById(R.id.notify_linear);
            typeLayout = (LinearLayout) view.findViewById(R.id.type_layout);
            superOption = (LinearLayout) view.findViewById(R.id.super_option);
            notifyCloser = (ImageView)view.findViewById(R.id.notify_closer);
            isLive = (SwitchCompat)view.findViewById(R.id.is_live);
            isOnlyXici = (SwitchCompat)view.findViewById(R.id.is_only_xici);
            isJoinOnce = (SwitchCompat)view.findViewById(R.id.is_join_once);
            joinType = (RadioGroup) view.findViewById(R.id.join_type);
            activeType = (TextView) view.findViewById(R.id.active_type);

            notifyLinear.setVisibility(View.VISIBLE);
            typeLayout.setVisibility(View.VISIBLE);
            superOption.setVisibility(View.VISIBLE);

            posterNone.setVisibility(View.VISIBLE);
            posterChange.setVisibility(View.GONE);

            notifyCloser.setOnClickListener(this);
            activeType.setOnClickListener(this);
            isLive.setOnCheckedChangeListener(this);
            isJoinOnce.setOnCheckedChangeListener(this);
            isOnlyXici.setOnCheckedChangeListener(this);
            // The left button selects an image post and any other button a text post, matching the
            // "image" default set above.
            joinType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if(checkedId == R.id.radio_left_btn){
                        cityActivity.feed_type = "image";
                    }else {
                        cityActivity.feed_type = "text";
                    }
                }
            });

            startCalendar = Calendar.getInstance();
            endCalendar = Calendar.getInstance();
            startCalendar.setTimeInMillis(startCalendar.getTimeInMillis());
            // The end defaults to exactly 24 hours after now; a start of 09:30 gives an end of
            // 09:30 on the next day.
            long time = startCalendar.getTimeInMillis() + (24 * 3600 * 1000);
            endCalendar.setTimeInMillis(time);

            // Calendar.MONTH counts from zero, so one is added before formatting: January is 0 and
            // is passed as 1. The same holds wherever a month is formatted here.
            startDateString = DateUtils.formatDateForPutActivity(startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH) + 1, startCalendar.get(Calendar.DAY_OF_MONTH));
            startTimeString = DateUtils.formatTimeForPutActivity(startCalendar.get(Calendar.HOUR_OF_DAY), startCalendar.get(Calendar.MINUTE));
            endDateString = DateUtils.formatDateForPutActivity(endCalendar.get(Calendar.YEAR), endCalendar.get(Calendar.MONTH) + 1, endCalendar.get(Calendar.DAY_OF_MONTH));
            endTimeString = DateUtils.formatTimeForPutActivity(endCalendar.get(Calendar.HOUR_OF_DAY), endCalendar.get(Calendar.MINUTE));
            startDate.setText(DateUtils.formateDateForShow(startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH) +1, startCalendar.get(Calendar.DAY_OF_MONTH), startCalendar.get(Calendar.DAY_OF_WEEK)));
            startTime.setText(DateUtils.formateTimeForShow(startCalendar.get(Calendar.HOUR_OF_DAY), startCalendar.get(Calendar.MINUTE)));
            endDate.setText(DateUtils.formateDateForShow(endCalendar.get(Calendar.YEAR), endCalendar.get(Calendar.MONTH) + 1, endCalendar.get(Calendar.DAY_OF_MONTH), endCalendar.get(Calendar.DAY_OF_WEEK)));
            endTime.setText(DateUtils.formateTimeForShow(endCalendar.get(Calendar.HOUR_OF_DAY), endCalendar.get(Calendar.MINUTE)));
        }else {
            // Here the calendars hold the current time, not the stored dates. Only the strings
            // below carry started_at and finished_at, and the pickers later overwrite parts of
            // those strings.
            startCalendar = Calendar.getInstance();
            endCalendar = Calendar.getInstance();

            isCreate = false;

            posterNone.setVisibility(View.GONE);
            posterChange.setVisibility(View.VISIBLE);

            acTitle.setText(""+cityActivity.title);
            acDesc.setText(""+cityActivity.description);
            FrescoImgUtils.displayBigRectImage(cityActivity.image,posterImage,posterWidth,posterHeight);
            // started_at and finished_at are expected as a date and a time separated by a space. A
            // null value, or one without a space, throws inside this block and leaves the later
            // strings null, which getCityActivity reports as missing times.
            try {
                startDateString = cityActivity.started_at.split(" ")[0];
                startTimeString = cityActivity.started_at.split(" ")[1];
                endDateString = cityActivity.finished_at.split(" ")[0];
                endTimeString = cityActivity.finished_at.split(" ")[1];
                startDate.setText(startDateString);
                startTime.setText(startTimeString);
                endDate.setText(endDateString);
                endTime.setText(endTimeString);
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    /**
     * The picker opens on today rather than on the stored choice; the local now calendar is reused
     * only to get the weekday of the picked date for display.
     */
    private void showDatePicker(final boolean isStart){
        final Calendar now = Calendar.getInstance();

        DatePickerDialog dpd = DatePickerDialog.newInstance(
            new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                    now.set(year,monthOfYear,dayOfMonth);
                    int dayOfWeek = now.get(Calendar.DAY_OF_WEEK);
                    int fiMon = monthOfYear+1;
                    if(isStart){
                        // Setting only year, month and day keeps the hour and minute the calendar
                        // already holds.
                        startCalendar.set(year,monthOfYear,dayOfMonth);
                        startDate.setText(DateUtils.formateDateForShow(year,fiMon,dayOfMonth,dayOfWeek));
                        startDateString = DateUtils.formatDateForPutActivity(year,fiMon,dayOfMonth);
                    }else {
                        endCalendar.set(year, monthOfYear, dayOfMonth);
                        endDate.setText(DateUtils.formateDateForShow(year, fiMon, dayOfMonth, dayOfWeek));
                        endDateString = DateUtils.formatDateForPutActivity(year,fiMon,dayOfMonth);
                    }
                }
            },
                now.get(Calendar.YEAR),
                now.get(Calendar.MONTH),
                now.get(Calendar.DAY_OF_MONTH));
        dpd.show(getActivity().getFragmentManager(), "选择日期");
    }

    /**
     * Opens on the current time; the false argument asks this picker library for 12-hour mode. The
     * target calendar keeps its date while hour, minute and second are replaced, and the strings
     * keep only hour and minute.
     */
    private void showTimePicker(final boolean isStart){
        final Calendar now = Calendar.getInstance();
        TimePickerDialog tpd = TimePickerDialog.newInstance(
            new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {
                        if(isStart){
                            startCalendar.set(startCalendar.get(Calendar.YEAR),startCalendar.get(Calendar.MONTH),startCalendar.get(Calendar.DAY_OF_MONTH),hourOfDay,minute,second);
                            startTime.setText(DateUtils.formateTimeForShow(hourOfDay, minute));
                            startTimeString = DateUtils.formatTimeForPutActivity(hourOfDay,minute);
                        }else {
                            endCalendar.set(endCalendar.get(Calendar.YEAR), endCalendar.get(Calendar.MONTH), endCalendar.get(Calendar.DAY_OF_MONTH), hourOfDay, minute, second);
                            endTime.setText(DateUtils.formateTimeForShow(hourOfDay, minute));
                            endTimeString = DateUtils.formatTimeForPutActivity(hourOfDay, minute);
                        }
                }
            },
                now.get(Calendar.HOUR_OF_DAY),
                now.get(Calendar.MINUTE),
                false);
        tpd.show(getActivity().getFragmentManager(), "选择时间");
    }
    /**
     * @desc 显示选择话题的Dialog
     * */
    private void showDialogActiveType(){
        // Items come from the active_type array; the tapped index goes into typeInt and is stored
        // one-based as the category, so the third item (which = 2) becomes "3".
        mSelectPictureDialog = new MaterialDialog.Builder(getActivity())
                .items(R.array.active_type)
                .itemsCallbackSingleChoice(
                        typeInt,
                        new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View itemView,
                                                       int which, CharSequence text) {
                                typeInt = which;
                                cityActivity.category = ""+(which+1);
                                activeType.setText(""+text);
                                return false;
                            }
                        }
                )
                .show();
    }
    /**
     * 显示选择图片获取方式的Dialog
     */
    private void showDialogImagePicker() {
        // Item 0 opens the camera, item 1 opens the gallery after a storage permission check, and
        // any other item just dismisses the dialog.
        mSelectPictureDialog = new MaterialDialog.Builder(getActivity())
                .title(R.string.choose_photo)
                .items(R.array.choose_photo_method)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        switch (which) {
                            case 0:
                                launchCamera();
                                break;
                            case 1:
                                // Without the permission, the request goes through the activity;
                                // the gallery is then opened from onRequestPermissionsResult once
                                // the result reaches this fragment.
                                if ((ContextCompat.checkSelfPermission(getActivity(),
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                        != PackageManager.PERMISSION_GRANTED)) {
                                    ActivityCompat.requestPermissions(getActivity(),
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
                                } else {
                                    // Started through the activity, so the result lands in the
                                    // host activity's onActivityResult and reaches this fragment
                                    // only if that activity forwards it.
                                    Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
                                    // 1: pick from gallery
                                    getActivity().startActivityForResult(intent, 1);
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
                })
                .show();
    }
    /**
     * 启动相机
     */
    private void launchCamera() {
        // Without mounted external storage the camera has nowhere to write the photo, so only an
        // explanatory dialog is shown.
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
            dialogBuilder.setCancelable(true).create().show();
        } else {
            File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            // Naming the file with the current time in milliseconds gives each capture its own
            // file under DCIM/Camera.
            mMediaCapturePath = path.getAbsolutePath() + File.separator
                    + "Camera" + File.separator + "xici-" + System.currentTimeMillis() + ".jpg";
            Intent takePictureFromCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // EXTRA_OUTPUT makes the camera write the photo to this file, which is why
            // onActivityResult accepts a null Intent for request code 2.
            takePictureFromCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mMediaCapturePath)));
            File directory = new File(mMediaCapturePath).getParentFile();
            // The parent folder is created before the camera starts; if creation fails, the error
            // is only logged and the camera still launches.
            if (!directory.exists() && !directory.mkdirs()) {
                try {
                    throw new IOException("Path to file could not be created.");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // 2: capture from camera
            getActivity().startActivityForResult(takePictureFromCameraIntent, 2);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults can be empty when the request is interrupted, hence the length check before
        // reading the first entry. A grant opens the same gallery pick that showDialogImagePicker
        // uses.
        if(requestCode == WRITE_EXTERNAL_STORAGE_REQUEST_CODE) {
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
                getActivity().startActivityForResult(intent, 1);
            }else {
                UIUtil.showToast(getActivity(), "你没有授权读取文件");
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A gallery result needs an Intent carrying the picked Uri, while a camera result is
        // accepted without one; canceled results leave the poster state untouched.
        if (resultCode == Activity.RESULT_OK && (data != null || requestCode == 2)) {
            // Cleared first so that a request code other than 1 or 2 ends with no new poster and
            // the empty poster view shown below.
            addMediaItem = null;
            switch (requestCode){
                case 1: // gallery
                    Uri uri = data.getData();
                    addMediaItem = new AddMediaItem();
                    addMediaItem.originalUri = FileUtil.getPathFromUri(getActivity(),uri);
                    // The local file is previewed at once; the upload runs afterwards, and only
                    // its outcome decides whether the poster is kept.
                    FrescoImgUtils.displayBigRectImage("file://"+addMediaItem.originalUri,posterImage,posterWidth,posterHeight);
                    new uploadPicTask().execute();
                    break;
                case 2: // camera
                    addMediaItem = new AddMediaItem();
                    addMediaItem.originalUri = mMediaCapturePath;
                    FrescoImgUtils.displayBigRectImage("file://"+addMediaItem.originalUri,posterImage,posterWidth,posterHeight);
                    new uploadPicTask().execute();
                    break;
                default:
                    break;
            }

            // This choice is made before the upload finishes; upLoadImage switches back to the
            // empty view if the upload or its parsing fails.
            if(addMediaItem != null){
                posterNone.setVisibility(View.GONE);
                posterChange.setVisibility(View.VISIBLE);
            }else {
                posterNone.setVisibility(View.VISIBLE);
                posterChange.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Reads the shared addMediaItem field as each step runs, not a copy taken at start.
     * Compression runs off the main thread, and the upload is started from onPostExecute.
     */
    public class uploadPicTask extends MyAsyncTask<Void,Void,Boolean>{

        @Override
        protected Boolean doInBackground(Void... arg0) {
            // Compresses only a poster that is not yet uploaded and has no compressed path yet;
            // the compressor is expected to fill in path. The returned Boolean is always null and
            // goes unused.
            if (!addMediaItem.sended && TextUtils.isEmpty(addMediaItem.path)) {
                BitmapUtil.compressHuaTi(addMediaItem);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // If path is still null after compression, no upload starts and sended stays false.
            if(!addMediaItem.sended && addMediaItem.path != null)
                upLoadImage();
        }}
    private void upLoadImage()
    {
        // The callbacks touch views and addMediaItem, which may have been replaced or cleared
        // since the upload began, hence the null check in onSuccess.
        ApiCityClient.upload_image(getActivity(),1, addMediaItem.path, new XiciResponseHandler(){
            @Override
            public void onSuccess(String arg0) {
                super.onSuccess(arg0);
                if(addMediaItem != null){
                    try{
                        LoadImage getImage = LoadImage.parse(arg0);
                        // sended and imageId are set only when the response parses. On a parse
                        // failure the poster is dropped as on a failed upload, and getCityActivity
                        // keeps the previous image_id.
                        addMediaItem.sended = true;
                        addMediaItem.url = getImage.url;
                        addMediaItem.imageId = getImage.id;
                    } catch (XiciException e) {
                        e.printStackTrace();
                        addMediaItem = null;
                        posterNone.setVisibility(View.VISIBLE);
                        posterChange.setVisibility(View.GONE);
                    }

                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                super.onFailure(i, headers, s, throwable);
                // On a failed upload the empty poster state is shown again, and the poster is
                // dropped, so sending asks for one instead of waiting on this upload.
                addMediaItem = null;
                posterNone.setVisibility(View.VISIBLE);
                posterChange.setVisibility(View.GONE);
                // After the local reset, the failure is passed on to onFailureRequest.
                onFailureRequest(i, headers, s, throwable);
            }
        });
    }

    /**
     * Returns null after a single toast for the first failed check, or the filled cityActivity
     * when every check passes. The order is: title, description, all four date/time strings
     * present, end against now, end against start, poster in create mode, upload finished, title
     * length, then description length.
     */
    public CityActivity getCityActivity(){
        CityActivity activity = null;
        // Emptiness is tested on trimmed text, but the title and description stored below keep
        // their original spacing.
        if(TextUtils.isEmpty(acTitle.getText().toString().trim())){
            UIUtil.showToast(getActivity(),"请填写话题标题~");
        }else if(TextUtils.isEmpty(acDesc.getText().toString().trim())){
            UIUtil.showToast(getActivity(),"请填写话题描述~");
        }else if(startDateString != null && startTimeString != null && endDateString != null && endTimeString != null){
            String strStart = startDateString + " " + startTimeString;
            String strEnd = endDateString + " " + endTimeString;
            // Rejects when compare_date returns 1 for the current time against the end; the next
            // check does the same for the start against the end.
            if(DateUtils.compare_date(DateUtils.getNowTime(),strEnd) == 1){
                UIUtil.showToast(getActivity(), "结束时间不能早于现在哦~");
            }else if(DateUtils.compare_date(strStart,strEnd) == 1) {
                UIUtil.showToast(getActivity(), "结束时间不能早于开始时间~");
            }else if(isCreate && addMediaItem == null){
                UIUtil.showToast(getActivity(),"请上传话题海报~");
            }else if(addMediaItem != null && !addMediaItem.sended)
            {
                // A poster still compressing or uploading blocks submission until upLoadImage sets
                // sended.
                UIUtil.showToast(getActivity(), "图片上传中，请稍后再试~");
            }else if(acTitle.getText().toString().trim().length()>40) {
                // Length limits apply to trimmed text: a title over 40 characters or a description
                // over 700 is rejected.
                UIUtil.showToast(getActivity(), "标题字数太多啦~");
            }else if(acDesc.getText().toString().trim().length()>700) {
                UIUtil.showToast(getActivity(), "描述字数太多啦~");
            } else {
                // image_id is replaced only when an upload has returned an id; otherwise the empty
                // default in create mode, or the stored id in edit mode, stays.
                if(addMediaItem != null && addMediaItem.imageId != null)
                {
                    this.cityActivity.image_id = addMediaItem.imageId;
                }
                this.cityActivity.title = acTitle.getText().toString();
                this.cityActivity.description = acDesc.getText().toString();
                this.cityActivity.started_at = startDateString + " " + startTimeString;
                this.cityActivity.finished_at = endDateString + " " + endTimeString;
                // The fragment's own object is returned and keeps these values, so later calls and
                // switch changes act on the same instance.
                activity = this.cityActivity;
            }
        }else {
            // Reached when any of the four strings is null, for example after a stored time
            // without a space in edit mode.
            UIUtil.showToast(getActivity(), "请选择话题时间~");
        }
        return activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each switch stores 1 when on and 0 when off in its field; these switches get this
        // listener only in create mode.
        switch (buttonView.getId()){
            case R.id.is_live:
                cityActivity.is_live = isChecked? 1:0;
                break;
            case R.id.is_only_xici:
                cityActivity.app_only = isChecked? 1:0;
                break;
            case R.id.is_join_once:
                cityActivity.participation_times = isChecked? 1:0;
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Both the poster preview and the add button open the image picker, so a poster can be
        // replaced even after it has uploaded.
        switch (v.getId()){
            case R.id.notify_closer:
                // Only initView makes this notice visible, so once closed it stays hidden for the
                // life of this view.
                notifyLinear.setVisibility(View.GONE);
                break;
            case R.id.active_type:
                showDialogActiveType();
                break;
            case R.id.poster_image:
            case R.id.add_poster:
                showDialogImagePicker();
                break;
            case R.id.start_date:
                showDatePicker(true);
                break;
            case R.id.start_time:
                showTimePicker(true);
                break;
            case R.id.end_date:
                showDatePicker(false);
                break;
            case R.id.end_time:
                showTimePicker(false);
                break;
            default:
                break;
        }
    }
}
