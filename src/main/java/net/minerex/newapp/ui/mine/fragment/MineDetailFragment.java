/*
 * Shows and edits the signed-in user's profile, keeping one CityUser as the state that all
 * handlers read and write. The views are filled first from an intent extra, then from a server
 * fetch started on load and on pull-to-refresh. Tapping a row shows a toast, opens a picker that
 * changes cityUser and its view in place, or starts another screen whose result onActivityResult
 * folds back into cityUser. An avatar change runs the camera or gallery, then a crop screen, a
 * confirm dialog, a background compression and an upload. The camera's output location is kept in
 * two fields, saved across recreation, so its result can find the file.
 */
package net.minerex.newapp.ui.mine.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.view.DraweeView;
import com.orhanobut.hawk.Hawk;
import com.umeng.analytics.MobclickAgent;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.File;
import java.util.Calendar;

import net.minerex.newapp.R;
import net.minerex.newapp.data.pojo.AddMediaItem;
import net.minerex.newapp.data.pojo.CityCodeUtils;
import net.minerex.newapp.data.pojo.CityUser;
import net.minerex.newapp.data.pojo.XiciResult;
import net.minerex.newapp.support.request.ApiCityClient;
import net.minerex.newapp.support.request.XiciException;
import net.minerex.newapp.support.util.BitmapUtil;
import net.minerex.newapp.support.util.DateUtils;
import net.minerex.newapp.support.util.FileUtil;
import net.minerex.newapp.support.util.FrescoImgUtils;
import net.minerex.newapp.support.util.UIUtil;
import net.minerex.newapp.support.util.XiciResponseHandler;
import net.minerex.newapp.ui.attention.MyQRCodeActivity;
import net.minerex.newapp.ui.base.BaseFragment;
import net.minerex.newapp.ui.login2.AuthenticActivity;
import net.minerex.newapp.ui.mine.CitySelectActivity;
import net.minerex.newapp.ui.mine.ClipActivity;
import net.minerex.newapp.ui.mine.ResetMineInfoActivity;

import org.apache.http.Header;

public class MineDetailFragment extends BaseFragment implements View.OnClickListener{
    public static final int PHOTOZOOM = 0; // 相册
    public static final int PHOTOTAKE = 1; // 相机
    public static final int IMAGE_COMPLETE = 2; // 结果

    private View mainView;
    /** Permission request of the gallery (storage). */
    private final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 4;
    /** Permission request of the camera; it differs from the gallery's so each grant reaches its action. */
    private final int PHOTO_REQUEST_CODE = 5;
    /**
     * Request code for the city picker; its result carries a numeric city code under "cityCode".
     */
    private final int GET_CITY_CODE = 101;
    /**
     * Request code for the authentication screen; onActivityResult matches it as the literal 102.
     */
    private final int GET_AUTHENTIC = 102;

    public static final int CROPREQCODE = 3;
    private EditText mine_bio;
    private TextView mine_id, mine_name, mine_phone, mine_password, mine_city, mine_sex, mine_birthday, join_time;
    private DraweeView avatar;

    /**
     * Set by the server check in canEditAvatar and cleared after a successful upload; while false,
     * an avatar tap shows message instead of the picker.
     */
    private boolean canEditAvatar = false;
    /**
     * Server text from a failed avatar check, shown as a toast on avatar taps; it stays null if no
     * failure body carried a message.
     */
    private String message;


    public static MineDetailFragment newInstance() {
        MineDetailFragment fragment = new MineDetailFragment();
        return fragment;
    }

    /**
     * The profile every handler reads and edits; onClick does nothing while it is null, so rows do
     * nothing until the intent extra or the first fetch supplies it.
     */
    public CityUser cityUser;
    private SwipeRefreshLayout swipeRefreshLayout;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_mine_detail, null);
        NestedScrollView view = (NestedScrollView) mainView.findViewById(R.id.scrollView);
        // The scroll view takes focus ahead of its children, so the bio field is not focused, with
        // its keyboard up, when the screen opens.
        view.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the scroll area pulls focus away from the bio field; returning false
                // leaves the touch to normal scroll handling.
                v.requestFocusFromTouch();
                return false;
            }
        });
        // Views must be bound here, before onActivityCreated uses swipeRefreshLayout and
        // showMineInfo.
        initView();
        return mainView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restores the camera output location so that a photo taken before the activity was
        // recreated can still be found in the PHOTOTAKE result.
        if (savedInstanceState != null) {
            photoSavePath = savedInstanceState.getString("photoSavePath");
            photoSaveName = savedInstanceState.getString("photoSaveName");
        }
        cityUser = (CityUser) getActivity().getIntent().getSerializableExtra("mine_info");
        // Shows the profile passed in by the caller at once, when it has a user id, so the screen
        // is filled before the fetch returns.
        if (cityUser != null && !TextUtils.isEmpty(cityUser.user_id)) {
            showMineInfo();
        }
        // Posting defers the spinner until after layout; a successful fetch then replaces the
        // passed-in profile with the server's copy.
        swipeRefreshLayout.post(new Runnable() {

            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                getCityUser();

            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photoSavePath", photoSavePath);
        outState.putString("photoSaveName", photoSaveName);
    }

    /**
     * Wires every row to onClick, binds the views and starts the avatar permission check, which
     * runs once per view creation.
     */
    private void initView() {
        mainView.findViewById(R.id.id_layout).setOnClickListener(this);
        mainView.findViewById(R.id.name_layout).setOnClickListener(this);
        mainView.findViewById(R.id.phone_layout).setOnClickListener(this);
        mainView.findViewById(R.id.qr_code_layout).setOnClickListener(this);
        mainView.findViewById(R.id.avatar_layout).setOnClickListener(this);
        mainView.findViewById(R.id.password_layout).setOnClickListener(this);
        mainView.findViewById(R.id.city_layout).setOnClickListener(this);
        mainView.findViewById(R.id.sex_layout).setOnClickListener(this);
        mainView.findViewById(R.id.birthday_layout).setOnClickListener(this);
        mainView.findViewById(R.id.bio_layout).setOnClickListener(this);
        mainView.findViewById(R.id.notify_layout).setOnClickListener(this);
        swipeRefreshLayout = (SwipeRefreshLayout) mainView.findViewById(R.id.swipe);
        swipeRefreshLayout.setColorSchemeColors(this.getResources().getColor(R.color.primary_color));

        avatar = (DraweeView) mainView.findViewById(R.id.avatar);
        mine_id = (TextView) mainView.findViewById(R.id.mine_id);
        mine_name = (TextView) mainView.findViewById(R.id.mine_name);
        mine_phone = (TextView) mainView.findViewById(R.id.mine_phone);
        mine_password = (TextView) mainView.findViewById(R.id.mine_password);
        mine_city = (TextView) mainView.findViewById(R.id.mine_city);
        mine_sex = (TextView) mainView.findViewById(R.id.mine_sex);
        mine_birthday = (TextView) mainView.findViewById(R.id.mine_birthday);
        join_time = (TextView) mainView.findViewById(R.id.join_time);
        mine_bio = (EditText) mainView.findViewById(R.id.mine_bio);

        mine_bio.setOnEditorActionListener(new EditText.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                //隐藏输入法
                switch (actionId) {
                    // Done stores the text, closes the keyboard and moves focus to the row so the
                    // field stops editing; every action returns true, so the editor never handles
                    // one itself.
                    case EditorInfo.IME_ACTION_DONE:
                        cityUser.description = v.getText().toString();
                        hideSoftInput();
                        mainView.findViewById(R.id.bio_layout).requestFocus();
                        break;
                    default:

                        break;
                }
                return true;
            }
        });
        mine_bio.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            // Keeps description in step with each keystroke, so the text is in cityUser even if
            // Done is never pressed; edits made before the profile loads are not stored.
            @Override
            public void afterTextChanged(Editable s) {
                if (cityUser != null) {
                    cityUser.description = s.toString();
                }
            }
        });

        // One item reused by each avatar upload; compression leaves its result path in it.
        addMediaItem = new AddMediaItem();

        // Asks the server whether the avatar may be changed now; the answer lands asynchronously
        // in canEditAvatar and message.
        canEditAvatar();

        // Pull-to-refresh reruns the same fetch, and its onFinish stops the spinner.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getCityUser();
            }
        });
    }

    /** 隐藏软键盘*/
    private void hideSoftInput(){
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
        if (imm != null){
            // Flag 0 hides the keyboard unconditionally, using the bio field's window.
            imm.hideSoftInputFromWindow(mine_bio.getWindowToken(), 0);
        }
    }

    private void canEditAvatar() {
        // Only the outcome is used here; the success body is not read.
        ApiCityClient.get_mine_avatar(getActivity(), new XiciResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                canEditAvatar = true;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable throwable) {
                super.onFailure(statusCode, headers, responseBody, throwable);
                canEditAvatar = false;
                try {
                    // Parses the error body for a server message; a body that cannot be parsed
                    // leaves the previous message in place.
                    XiciResult result = XiciResult.city_fail(responseBody);
                    if (!TextUtils.isEmpty(result.msg)) {
                        message = result.msg;
                    }
                } catch (XiciException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Fetches the profile, replaces cityUser and redraws; a parse error is logged and leaves the
     * old profile and views unchanged.
     */
    private void getCityUser() {
        ApiCityClient.get_city_user(getActivity(), new XiciResponseHandler() {

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                try {
                    cityUser = CityUser.parse(content);
                    if (cityUser != null) {
                        showMineInfo();
                    }
                } catch (XiciException e) {
                    Log.e("devlog", e.getMessage(), e);
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable throwable) {
                super.onFailure(statusCode, headers, responseBody, throwable);
                // Failure handling is left to the base class's onFailureRequest.
                onFailureRequest(statusCode, headers, responseBody, throwable);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onPause(){
        super.onPause();
        // The layout is null until onCreateView runs. Stopping the spinner here keeps it from
        // still spinning when the fragment returns.
        if(swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
            swipeRefreshLayout.destroyDrawingCache();
            swipeRefreshLayout.clearAnimation();
        }
    }

    /**
     * Redraws every field from cityUser; callers must already have a non-null cityUser.
     */
    private void showMineInfo() {
        if (!TextUtils.isEmpty(cityUser.phone)) {
            try {
                // Keeps the first three characters, adds six stars, then everything from index 9:
                // 12345678901 becomes 123******01. A number shorter than nine characters throws,
                // the exception is caught, and the phone text keeps its previous value.
                mine_phone.setText(cityUser.phone.substring(0, 3) + "******" + cityUser.phone.substring(9));
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            mine_phone.setText("未绑定");
        }
        if (cityUser.is_set_password) {
            mine_password.setText("已设置");
        } else {
            mine_password.setText("未设置");
        }
        // The notify row, which opens authentication, is shown only while the user is not
        // authenticated.
        if (cityUser.is_authentic) {
            mainView.findViewById(R.id.notify_layout).setVisibility(View.GONE);
        } else {
            mainView.findViewById(R.id.notify_layout).setVisibility(View.VISIBLE);
        }
        // Concatenating with "" turns each value into a string; a null field shows as the text
        // null.
        mine_id.setText("" + cityUser.user_id);
        mine_name.setText("" + cityUser.screen_name);

        mine_city.setText("" + cityUser.cityName);
        mine_sex.setText("" + cityUser.gender);
        mine_birthday.setText("" + cityUser.birthday);
        mine_bio.setText("" + cityUser.description);
        join_time.setText("" + DateUtils.formatDateTime_JoinXici(cityUser.joinedAt));
        // The avatar is drawn by FrescoImgUtils from its own source, not from a cityUser field.
        FrescoImgUtils.displayMineAvatar(avatar);

    }


    @Override
    public void onClick(View v) {
        // No row responds until a profile has loaded.
        if (cityUser == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.id_layout:
                UIUtil.showToast(getActivity(), "ID不可编辑~");
                break;
            case R.id.name_layout:
                MobclickAgent.onEvent(getActivity(), "v3_my_profile_username");
                // When change_username is true the rename has already been used; otherwise only
                // authenticated users may rename, through ResetMineInfoActivity in mode 18.
                if (!cityUser.change_username) {
                    if (cityUser.is_authentic) {
                        ResetMineInfoActivity.start(getActivity(), 18);
                    } else {
                        UIUtil.showToast(getActivity(), "非真实网友不能修改用户名~");
                    }
                } else {
                    UIUtil.showToast(getActivity(), "用户名不可编辑~");
                }
                break;

            case R.id.avatar_layout:
                MobclickAgent.onEvent(getActivity(), "v3_my_profile_avatar");
                // The picker opens only after the server check has allowed it; otherwise the
                // stored server message is shown, or nothing when there is none.
                if (canEditAvatar) {
                    showDialogAvatarPicker();
                } else {
                    if (!TextUtils.isEmpty(message)) {
                        UIUtil.showToast(getActivity(), message);
                    }
                }
                break;
            case R.id.notify_layout:
                // Passes the phone to the authentication screen; its result comes back under
                // GET_AUTHENTIC with the new phone.
                Intent authIntent = new Intent(getActivity(), AuthenticActivity.class);
                authIntent.putExtra("phone", cityUser.phone);
                startActivityForResult(authIntent, GET_AUTHENTIC);
                getActivity().overridePendingTransition(R.anim.activity_up, 0);
                break;
            case R.id.phone_layout:
                UIUtil.showToast(getActivity(), "手机号不可编辑~");
                break;
            case R.id.qr_code_layout:
                MobclickAgent.onEvent(getActivity(), "v3_my_profile_qrcode");
                if (cityUser != null) {
                    MyQRCodeActivity.start(getActivity(), "" + getAccountId(), cityUser.screen_name, cityUser.joinedAt, "" + cityUser.affiliates);
                }
                break;
            case R.id.password_layout:
                MobclickAgent.onEvent(getActivity(), "v3_my_profile_passwd");
                if (cityUser != null) {
                    // Mode 19 changes an existing password and mode 17 sets a first one;
                    // onActivityResult handles both codes.
                    ResetMineInfoActivity.start(getActivity(), cityUser.is_set_password ? 19 : 17);
                }
                break;
            case R.id.city_layout:
                // Started through the activity rather than the fragment, with GET_CITY_CODE.
                getActivity().startActivityForResult(new Intent(getActivity(), CitySelectActivity.class), GET_CITY_CODE);
                break;
            case R.id.sex_layout:
                showSexPicker();
                break;
            case R.id.birthday_layout:
                showDatePicker();
                break;
            default:
                break;
        }
    }

    private void showDatePicker() {
        // The picker opens on today's date; the chosen date is stored only in cityUser and the
        // view, and nothing is sent to the server here.
        final Calendar now = Calendar.getInstance();
        DatePickerDialog dpd = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                now.set(year, monthOfYear, dayOfMonth);
                // monthOfYear is zero-based as in Calendar, so adding 1 gives the calendar month:
                // choosing March passes 2 and formats month 3.
                cityUser.birthday = DateUtils.formatDateForPutActivity(year, monthOfYear + 1, dayOfMonth);
                mine_birthday.setText("" + cityUser.birthday);
            }
        }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        dpd.show(getActivity().getFragmentManager(), "选择日期");
    }

    private void showSexPicker() {
        new MaterialDialog.Builder(getActivity())
                .items(R.array.sex_array)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        // The chosen label itself, one of the sex_array entries, becomes the
                        // gender text.
                        cityUser.gender = "" + text;
                        mine_sex.setText("" + text);
                    }
                })
                .show();
    }

    private void showDialogAvatarPicker() {
        new MaterialDialog.Builder(getActivity())
                .title(R.string.choose_photo)
                .items(R.array.choose_photo_method)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        // Item 0 takes a photo and item 1 picks from the gallery; each checks its
                        // permission first and, if it is missing, asks for it with its own request
                        // code so onRequestPermissionsResult can resume the same action.
                        switch (which) {
                            case 0: // 拍照
                                if (ContextCompat.checkSelfPermission(getActivity(),
                                        Manifest.permission.CAMERA)
                                        != PackageManager.PERMISSION_GRANTED) {
                                    // READ_PHONE_STATE is requested together with CAMERA, but only
                                    // CAMERA is checked beforehand.
                                    ActivityCompat.requestPermissions(getActivity(),
                                            new String[]{Manifest.permission.READ_PHONE_STATE,
                                                    Manifest.permission.CAMERA},
                                            PHOTO_REQUEST_CODE);
                                } else {
                                    launchCamera();
                                }
                                break;
                            case 1:
                                if (ContextCompat.checkSelfPermission(getActivity(),
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                        != PackageManager.PERMISSION_GRANTED) {
                                    ActivityCompat.requestPermissions(getActivity(),
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
                                } else {
                                    // Picks from the external image store; the result arrives as
                                    // PHOTOZOOM.
                                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore
                                            .Images.Media.EXTERNAL_CONTENT_URI);
                                    intent.setDataAndType(MediaStore.Images.Media
                                            .EXTERNAL_CONTENT_URI, "image/*");
                                    startActivityForResult(intent, PHOTOZOOM);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                })
                .show();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri uri;
        // Results other than RESULT_OK, such as a cancel, are ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // IMAGE_COMPLETE is 2, the code used below to start ClipActivity, so this branch
                // receives the cropped image's file path under "path".
                case IMAGE_COMPLETE:
                    final String temppath;
                    temppath = data.getStringExtra("path");
                    final String temppath1 = temppath;
                    String updateNameContent = getResources().getString(R.string.updateavatat);
                    // The non-cancelable dialog forces a choice, and the crop is previewed while
                    // the upload waits for confirmation.
                    MaterialDialog dlg = new MaterialDialog.Builder(getActivity())
                            .content(updateNameContent)
                            .positiveText(R.string.ok)
                            .negativeText(R.string.cancel)
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    // Compression runs off the main thread; onPostExecute then
                                    // uploads addMediaItem.path, the path compressImage leaves in
                                    // the item.
                                    addMediaItem.originalUri = temppath;
                                    MobclickAgent.onEvent(getActivity(), "v3_my_head");
                                    new AsyncTask<Void,Void,String>(){
                                        @Override
                                        protected String doInBackground(Void... voids) {
                                            BitmapUtil.compressImage(addMediaItem);
                                            return null;
                                        }

                                        @Override
                                        protected void onPostExecute(String s) {
                                            super.onPostExecute(s);
                                            editMineAvatar(addMediaItem.path);
                                        }
                                    }.execute();
                                }

                                @Override
                                public void onNegative(MaterialDialog dialog) {
                                    onResume();
                                }
                            }).cancelable(false).build();
                    dlg.show();
                    // The preview is drawn from the local file 200 ms after the dialog is shown.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            FrescoImgUtils.displayAvatarUrl("file:///" + temppath1, avatar);
                        }
                    }, 200);

                    break;
                case PHOTOZOOM:
                    // Converts the picked content URI to a file path for the crop screen; any
                    // failure in that shows a toast and ends the flow.
                    if (data != null && (!"".equals(data))) {
                        try {
                            uri = data.getData();
                            path = FileUtil.getPathFromUri(getActivity(), uri);
                            Intent intent = new Intent(getActivity(), ClipActivity.class);
                            intent.putExtra("path", path);
                            // Request code 2 is IMAGE_COMPLETE, so the crop result returns to the
                            // branch above.
                            startActivityForResult(intent, 2);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "不可用的图片地址！", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case PHOTOTAKE:
                    // This must be the same file that launchCamera passed as EXTRA_OUTPUT. Both
                    // fields are set there, just before the camera starts, and kept in the
                    // instance state.
                    path = photoSavePath + photoSaveName;
                    Intent intent = new Intent(getActivity(), ClipActivity.class);
                    intent.putExtra("path", path);
                    startActivityForResult(intent, 2);
                    break;
                case GET_CITY_CODE:
                    // cityCode must be a decimal number string, or parseLong throws; the name
                    // comes from CityCodeUtils for the same code. Only cityUser and the view
                    // change here.
                    String cityCode = data.getStringExtra("cityCode");
                    cityUser.cityId = Long.parseLong(cityCode);
                    cityUser.cityName = CityCodeUtils.getCodeName(cityCode);
                    mine_city.setText(cityUser.cityName);
                    break;
                case 102:
                    // After authentication the returned phone is stored and the user is marked
                    // authenticated, which also hides the notify row on redraw.
                    cityUser.phone = data.getStringExtra("phone");
                    cityUser.is_authentic = true;
                    showMineInfo();
                    break;
                // Code 17 matches the first-time password mode, so the profile now shows a
                // password as set.
                case 17:
                    cityUser.is_set_password = true;
                    showMineInfo();
                    break;
                // Code 18 matches the rename mode; setting change_username blocks another rename
                // in onClick.
                case 18:
                    String userName = data.getStringExtra("userName");
                    cityUser.screen_name = userName;
                    cityUser.change_username = true;
                    showMineInfo();
                    break;
                case 19:
                    // Code 19 matches the password change mode, and the screen closes after it.
                    getActivity().finish();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Local path of the image handed to ClipActivity.
     */
    private String path;
    AddMediaItem addMediaItem;
    /**
     * Directory and file name of the camera output, set in launchCamera and saved in
     * onSaveInstanceState.
     */
    private String photoSavePath;
    private String photoSaveName;

    /**
     * Uploads the compressed avatar file; on success the local file is shown, so the new picture
     * appears without a refetch.
     */
    private void editMineAvatar(final String path) {


        ApiCityClient.post_mine_avatar(getActivity(), path, new XiciResponseHandler() {

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                FrescoImgUtils.displayAvatarUrl("file:///" + path, avatar);
                // Cleared after one upload, so later avatar taps show message instead of the
                // picker until the check runs again.
                canEditAvatar = false;
                // Remembers the local file per account, under "local_avatar" followed by the
                // account id.
                Hawk.put("local_avatar" + getAccountId(), path);
                // Evicts all three cached avatar sizes so the old server images are not shown from
                // cache.
                if (!TextUtils.isEmpty(cityUser.avatar)) {
                    FrescoImgUtils.clearUriCache(cityUser.avatarS);
                    FrescoImgUtils.clearUriCache(cityUser.avatar);
                    FrescoImgUtils.clearUriCache(cityUser.avatarL);
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable throwable) {
                super.onFailure(statusCode, headers, responseBody, throwable);
                onFailureRequest(statusCode, headers, responseBody, throwable);
            }
        });
    }

    private void launchCamera() {
        // Without mounted external storage the photo has nowhere to be written, so only an
        // explanatory dialog is shown.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

            dialogBuilder.setTitle(getResources().getText(R.string.sdcard_title));
            dialogBuilder.setMessage(getResources().getText(R.string.sdcard_message));
            dialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });
            dialogBuilder.setCancelable(true);
            dialogBuilder.create().show();
        } else {
            // Creates the cache directory before the camera needs to write into it.
            File file = new File(Environment.getExternalStorageDirectory(), "XiciHeadPhoto/cache");
            if (!file.exists()) {
                file.mkdirs();
            }
            photoSavePath = Environment.getExternalStorageDirectory() + "/XiciHeadPhoto/cache/";
            // The name is the current time in milliseconds plus .png, so each capture gets a new
            // file.
            photoSaveName = System.currentTimeMillis() + ".png";
            Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri imageUri = Uri.fromFile(new File(photoSavePath, photoSaveName));
            openCameraIntent.putExtra(MediaStore.Images.Media.ORIENTATION, 0);
            // The camera writes the full image to this file, and PHOTOTAKE rebuilds the same path
            // from the two fields.
            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(openCameraIntent, PHOTOTAKE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A granted gallery permission opens the same picker as item 1 of the avatar dialog; a
        // denial shows a toast.
        if (requestCode == WRITE_EXTERNAL_STORAGE_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore
                        .Images.Media.EXTERNAL_CONTENT_URI);
                intent.setDataAndType(MediaStore.Images.Media
                        .EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, PHOTOZOOM);
            } else {
                UIUtil.showToast(getActivity(), "你没有授权读取文件");
            }
            return;
        } else if (requestCode == PHOTO_REQUEST_CODE) {
            // CAMERA is the last of the permissions asked for (after READ_PHONE_STATE).
            if (grantResults.length > 0 && grantResults[grantResults.length - 1] == PackageManager.PERMISSION_GRANTED) {
                launchCamera();
            } else {
                UIUtil.showToast(getActivity(), "你没有授权拍照");
            }
        }
    }

}
