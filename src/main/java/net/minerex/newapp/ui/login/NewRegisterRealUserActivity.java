/*
 * Collects a user name, password and optional avatar to finish account registration, either
 * registering directly for a phone number passed in or handing the data on to a
 * third-party-binding screen. The name is checked on the server when its field loses focus, and
 * the answer is cached in mIsLegal and mCheckedName for doRegisterUser to consult. Avatar
 * selection goes camera or gallery, then ClipActivity, leaving the cropped file path in path.
 * After a direct registration succeeds the account is saved, uploadPicTask uploads the picture off
 * the main thread, doSetAvatar assigns it, and the screen moves on to NewMainActivity.
 */
package net.minerex.newapp.ui.login;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.view.DraweeView;

import java.io.File;
import java.io.IOException;

import net.minerex.newapp.R;
import net.minerex.newapp.app.XiciApp;
import net.minerex.newapp.data.pojo.Account;
import net.minerex.newapp.data.pojo.AddMediaItem;
import net.minerex.newapp.data.pojo.AvatarResult;
import net.minerex.newapp.data.pojo.ThirdBind;
import net.minerex.newapp.data.pojo.User;
import net.minerex.newapp.data.pojo.XiciResult;
import net.minerex.newapp.data.pojo.XnbResult;
import net.minerex.newapp.support.request.ApiClient;
import net.minerex.newapp.support.request.XiciException;
import net.minerex.newapp.support.util.BitmapUtil;
import net.minerex.newapp.support.util.FileUtil;
import net.minerex.newapp.support.util.FrescoImgUtils;
import net.minerex.newapp.support.util.MyAsyncTask;
import net.minerex.newapp.support.util.StringUtil;
import net.minerex.newapp.support.util.UIUtil;
import net.minerex.newapp.support.util.XiciResponseHandler;
import net.minerex.newapp.support.widget.materialdesign.views.ButtonRectangle;
import net.minerex.newapp.ui.base.BaseActionBarActivity;
import net.minerex.newapp.ui.main.NewMainActivity;
import net.minerex.newapp.ui.mine.ClipActivity;

import org.apache.http.Header;
import org.apache.http.HttpException;

/**
 * Also the click listener for the next button and the avatar view, dispatched by view id in
 * onClick.
 */
public class NewRegisterRealUserActivity extends BaseActionBarActivity implements View.OnClickListener {

    private LayoutInflater layoutInflater;
    /**
     * Request codes for startActivityForResult; onActivityResult switches on them, so the values
     * must stay distinct.
     */
    public static final int PHOTOZOOM = 0; // 相册
    public static final int PHOTOTAKE = 1; // 相机
    public static final int IMAGE_COMPLETE = 2; // 结果
    public static final int CROPREQCODE = 3;
    private AppCompatButton next;
    private ButtonRectangle btn_next;
    private String username;
    private String password;
    /**
     * Binding data from the "thirdbind" extra, only passed on to ThirdBindRigisterActivity; null
     * when the extra is absent.
     */
    private ThirdBind thirdBind;
    /**
     * Server message from the last rejected name check, shown when registration is attempted with
     * that name.
     */
    private String checkusername_ex;
    private EditText et_username;
    private EditText et_password;
    private EditText et_password_confirm;
    private DraweeView mAvatar;

    private PopupWindow popWindow;
    private LinearLayout cancel;
    private TextView photograph, albums;
    private String tel;
    /**
     * Upload token, fetched once by uploadpic and reused for the life of the activity.
     */
    protected String xnbtoken;
    private TextView txt_tips;
    /**
     * Whether the server accepted mCheckedName; meaningful only while the field text still equals
     * mCheckedName.
     */
    private boolean mIsLegal = false;
    /**
     * The name the last server answer belongs to; set before parsing, so a rejected name is
     * recorded too.
     */
    private String mCheckedName;
    protected String mfilename = "";
    private String mMediaCapturePath = "";
    /**
     * Camera output directory and file name, kept in fields because onActivityResult rebuilds the
     * photo path from them rather than from the returned Intent.
     */
    private String photoSavePath;
    private String photoSaveName;
    /**
     * Avatar image path: the raw camera or gallery file first, then replaced by the cropped file
     * from ClipActivity; stays null if no picture was chosen.
     */
    private String path;
    /**
     * True when a phone number arrived, so this screen registers directly; false means it only
     * collects data for ThirdBindRigisterActivity.
     */
    private boolean isFinalStep = false;
    private CheckBox chk_agreeProvision;
    private TextView txt_provision;

    @Override
    protected int setLayoutResourceIdentifier() {
        return R.layout.new_activity_register;
    }

    @Override
    protected int getTitleToolBar() {
        return R.string.consummate_data;
    }


    /**
     * Entry for the direct-registration case; a non-empty tel makes onCreate switch to the
     * final-step texts and button label.
     */
    public static void start(Context context, String tel) {
        Intent intent = new Intent(context, NewRegisterRealUserActivity.class);
        intent.putExtra("tel", tel);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for inflating the photo popup later in showPopupWindow.
        this.layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        tel = getIntent().getStringExtra("tel");
        thirdBind = (ThirdBind) getIntent().getSerializableExtra("thirdbind");
        txt_tips = (TextView) findViewById(R.id.tips);
        et_username = (EditText) findViewById(R.id.et_username);
        et_password = (EditText) findViewById(R.id.et_password);
        et_password_confirm = (EditText) findViewById(R.id.et_password_confirm);
        next = (AppCompatButton) findViewById(R.id.btn_next);

        next.setOnClickListener(this);

        mAvatar = (DraweeView) findViewById(R.id.avatar);
        mAvatar.setOnClickListener(this);

        // Check the user name on the server once the field loses focus
        et_username.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            // Called on both gain and loss of focus; the check below limits the request to losing
            // focus with some text, e.g. moving to the password field after typing a name.
            public void onFocusChange(View v, boolean hasFocus) {

                if (!et_username.hasFocus() && !TextUtils.isEmpty(et_username.getText().toString())) {
                    final String checkedName = et_username.getText().toString();
                    ApiClient.checkUsername(NewRegisterRealUserActivity.this, checkedName, new XiciResponseHandler() {
                        @Override
                        public void onStart() {
                            super.onStart();
                        }

                        @Override
                        public void onSuccess(String response) {
                            super.onSuccess(response);
                            // Recorded first so both acceptance and rejection are tied to this
                            // exact text; if the name is edited afterwards, doRegisterUser sees a
                            // mismatch and forces a new check.
                            mCheckedName = checkedName;
                            try {
                                // Throws XiciException when the server refuses the name; reaching
                                // the next line means it was accepted.
                                XiciResult.checkUsernema(response);
                                mIsLegal = true;
                                Drawable drawable = getResources().getDrawable(
                                        R.drawable.icon_input_correct);
                                // setCompoundDrawables needs explicit bounds, so the icon is sized
                                // to its minimum width and height before being placed at the
                                // field's right end.
                                drawable.setBounds(0, 0,
                                        drawable.getMinimumWidth(),
                                        drawable.getMinimumHeight());
                                et_username.setCompoundDrawables(null, null,
                                        drawable, null);

                            } catch (XiciException e) {
                                mIsLegal = false;
                                Drawable drawable = getResources().getDrawable(
                                        R.drawable.icon_input_error);
                                drawable.setBounds(0, 0,
                                        drawable.getMinimumWidth(),
                                        drawable.getMinimumHeight());
                                et_username.setCompoundDrawables(null, null,
                                        drawable, null);
                                // Kept so doRegisterUser can show the server's reason when next is
                                // pressed with this name.
                                checkusername_ex = e.getMsg();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                            super.onFailure(statusCode, headers, responseBody, error);
                            // Marks the name as not accepted; mCheckedName keeps whatever value it
                            // had before.
                            mIsLegal = false;
                            onFailureRequest(statusCode, headers, responseBody, error);
                        }
                    });
                }
            }
        });

        chk_agreeProvision = (CheckBox) findViewById(R.id.chk_agree_provision);
        // Pre-checked; doRegisterUser still refuses to proceed if the user unchecks it.
        chk_agreeProvision.setChecked(true);
        txt_provision = (TextView) findViewById(R.id.txt_provision);
        txt_provision.setText("我已经阅读并同意");
        SpannableString sp = new SpannableString("《西祠胡同用户协议》");
        // The span covers the whole agreement title; updateDrawState paints it blue without
        // underline and a click opens ProvisionActivity.
        sp.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.text_color_blue));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                ProvisionActivity.start(NewRegisterRealUserActivity.this);
            }
        }, 0, sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A transparent highlight stops the TextView painting a colored background on the link
        // while it is pressed.
        txt_provision.setHighlightColor(Color.TRANSPARENT);
        txt_provision.append(sp);
        // Without LinkMovementMethod the ClickableSpan never receives clicks.
        txt_provision.setMovementMethod(LinkMovementMethod.getInstance());


        // Only the camera grant is checked; when it is missing, camera, both location and storage
        // permissions are requested together with request code 3, and onCreate continues without
        // waiting for the answer.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, 3);
        }

        // A non-empty tel means registration finishes here, so the button reads as completion;
        // otherwise it leads to the next step.
        if (!TextUtils.isEmpty(tel)) {
            isFinalStep = true;
            txt_tips.setText("您的手机号尚未注册过西祠,完善资料即可登录哦");
            next.setText("完成");
        } else {
            isFinalStep = false;
            txt_tips.setText("注册成为西祠用户");
            next.setText("下一步");
        }

    }


    /**
     * Created in the register request's onStart and dismissed in its onFinish.
     */
    private MaterialDialog progressDialog;

    /**
     * Checks run in a fixed order and the first failure shows a toast and stops, e.g. an empty
     * password with a filled name reports only the missing password. The name must match
     * mCheckedName and be accepted; passing every check either hands off to
     * ThirdBindRigisterActivity or calls registerUserNoCode.
     */
    private void doRegisterUser() {
        username = et_username.getText().toString();
        password = et_password.getText().toString();
        String password_confirm = et_password_confirm.getText().toString();

        if (TextUtils.isEmpty(username)) {
            UIUtil.showToast(NewRegisterRealUserActivity.this, "请输入用户名");
        } else if (TextUtils.isEmpty(password)) {
            UIUtil.showToast(NewRegisterRealUserActivity.this, "请输入密码");
        } else if (!password.equals(password_confirm)) {
            UIUtil.showToast(NewRegisterRealUserActivity.this, "密码不一致");
        } else if (!StringUtil.checkPsw(password)) {
            // StringUtil.checkPsw runs only after both entries match, so its format message
            // appears only for an agreed password.
            UIUtil.showToast(NewRegisterRealUserActivity.this, "6-32位字符，最佳为英文，数字，符号组合",true);
        } else if (!username.equals(mCheckedName)) {
            // The current name has no server result yet; moving focus off the field runs the check.
            et_username.requestFocus();
            et_password.requestFocus();
        } else if (!mIsLegal) {
            // checkusername_ex holds the server's reason this name was refused.
            UIUtil.showToast(NewRegisterRealUserActivity.this, checkusername_ex);
        } else if (!chk_agreeProvision.isChecked()) {
            UIUtil.showToast(NewRegisterRealUserActivity.this, "请同意用户协议");
        } else {
            if (!isFinalStep) {
                // In the binding flow the collected name, password and possibly null avatar path
                // are passed on and nothing is registered here.
                ThirdBindRigisterActivity.start(NewRegisterRealUserActivity.this, username, password, path, thirdBind);
            } else {
                if (TextUtils.isEmpty(tel)) {
                    UIUtil.showToast(NewRegisterRealUserActivity.this, "手机号不合法");
                } else {
                    ApiClient.registerUserNoCode(NewRegisterRealUserActivity.this, username, password, tel, new XiciResponseHandler() {

                        @Override
                        public void onSuccess(String response) {
                            super.onSuccess(response);
                            try {
                                // The returned user and access token become the global account and
                                // are persisted before the avatar upload starts, since doSetAvatar
                                // reads XiciApp.account.accesstoken.
                                User.UserResult resultuser = User.parseregister(response);
                                XiciApp.account = new Account(resultuser.user.userName, "", resultuser.accesstoken, resultuser.user);
                                XiciApp.getInstance().saveaccount();
                                AddMediaItem item = new AddMediaItem();
                                // The chosen avatar path goes in as originalUri; the task moves to
                                // the main screen even when it is null and nothing gets uploaded.
                                item.originalUri = path;
                                uploadPicTask uploadtask = new uploadPicTask(item);
                                item.uploadtask = uploadtask;
                                uploadtask.execute();
                            } catch (XiciException e) {
                                UIUtil.showToast(NewRegisterRealUserActivity.this, e.getMsg());
                            }
                        }

                        @Override
                        public void onFailure(Throwable error) {
                            super.onFailure(error);
                            // On network failure the user stays on this screen and can press the
                            // button again.
                            UIUtil.showToast(NewRegisterRealUserActivity.this, R.string.networkerror);
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            progressDialog.dismiss();
                        }

                        @Override
                        public void onStart() {
                            super.onStart();

                            // A non-cancelable indeterminate dialog blocks further taps while the
                            // request runs.
                            progressDialog = new MaterialDialog.Builder(NewRegisterRealUserActivity.this)
                                    .title("")
                                    .content(R.string.login_wait)
                                    .progress(true, 0)
                                    .cancelable(false)
                                    .progressIndeterminateStyle(false)
                                    .show();
                        }
                    });

                }
            }
        }
    }


    /**
     * The popup view is inflated and wired once, on first use, then reused; the display settings
     * below are reapplied on every call. It fills the screen and is centered over v's window.
     */
    private void showPopupWindow(View v) {
        if (popWindow == null) {
            View popWindowView = this.layoutInflater.inflate(
                    R.layout.pop_select_photo, null);
            popWindow = new PopupWindow(popWindowView,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT, true);
            initPop(popWindowView);
        }
        popWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(true);
        // A background drawable is what lets a PopupWindow close on outside touches and the back
        // key on older platform versions.
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popWindow.showAtLocation(v, Gravity.CENTER, 0, 0);

    }

    /**
     * Wires the popup's three entries; each one dismisses the popup first.
     */
    public void initPop(View popWindowView) {
        photograph = (TextView) popWindowView.findViewById(R.id.photograph);
        albums = (TextView) popWindowView.findViewById(R.id.albums);
        cancel = (LinearLayout) popWindowView.findViewById(R.id.cancel);
        photograph.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popWindow.dismiss();
                // The camera writes to external storage, so when it is not mounted only an
                // explanatory dialog is shown.
                if (!Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(
                            NewRegisterRealUserActivity.this);
                    dialog.setTitle(getResources().getText(
                            R.string.sdcard_title));
                    dialog.setMessage(getResources().getText(
                            R.string.sdcard_message));
                    dialog.setPositiveButton(getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    dialog.dismiss();
                                }
                            });

                    dialog.setCancelable(true);
                    dialog.create().show();
                } else {
                    // The directory is created up front because the camera app writes straight
                    // into it.
                    File file = new File(Environment.getExternalStorageDirectory(), "XiciHeadPhoto/cache");
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    photoSavePath = Environment.getExternalStorageDirectory() + "/XiciHeadPhoto/cache/";
                    // Millisecond timestamp names keep successive shots from overwriting each
                    // other.
                    photoSaveName = System.currentTimeMillis() + ".png";
                    // 系统相机
                    Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    Uri imageUri = Uri.fromFile(new File(photoSavePath, photoSaveName));
                    openCameraIntent.putExtra("orientation", 0);
                    // EXTRA_OUTPUT makes the camera save the full image to this file.
                    openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    startActivityForResult(openCameraIntent, PHOTOTAKE);
                }
            }
        });
        albums.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popWindow.dismiss();
                Intent openAlbumIntent = new Intent(Intent.ACTION_PICK, null);
                // 如果限制上传到服务器的图片类型时可以直接写如："image/jpeg
                // 、image/png等的类型"
                openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                // The result arrives under PHOTOZOOM with the chosen image's content Uri in the
                // returned Intent.
                startActivityForResult(openAlbumIntent, PHOTOZOOM);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popWindow.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, leaving path and the avatar preview as they
        // were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Both sources feed ClipActivity under IMAGE_COMPLETE, so the avatar is always the
                // cropped image: camera or gallery, then crop, then preview.
                case PHOTOTAKE: // 系统相机拍摄之后的处理
                    // Rebuilt from the fields set before the camera launched: the cache directory
                    // followed by the millisecond .png name.
                    path = photoSavePath + photoSaveName; // 此处就是拍摄到的照片对应的Url
                    Uri newUri = Uri.fromFile(new File(path));
                    Intent intent_camera_path = new Intent(NewRegisterRealUserActivity.this, ClipActivity.class);
                    intent_camera_path.putExtra("path", path);
                    startActivityForResult(intent_camera_path, IMAGE_COMPLETE);
                    break;
                case PHOTOZOOM: // 相册选择
                    if (data != null) {
                        Uri uri = data.getData();
                        // 相册路径
                        path = FileUtil.getPathFromUri(NewRegisterRealUserActivity.this, uri);
                        Intent intent_choose_path = new Intent(NewRegisterRealUserActivity.this, ClipActivity.class);
                        intent_choose_path.putExtra("path", path);
                        startActivityForResult(intent_choose_path, IMAGE_COMPLETE);
                    }
                    break;
                case IMAGE_COMPLETE: // 接收头像
                    // path now names the cropped file, which registration uploads or passes on.
                    String temppath = data.getStringExtra("path");
                    path = temppath;
                    // Shows the cropped file as the avatar preview through Fresco using a file
                    // URI.
                    FrescoImgUtils.displayAvatarUrl("file:///" + temppath, mAvatar);
                    break;
            }

        }
    }

    /**
     * Runs on uploadPicTask's background thread. Fetches a token only when none is cached, taking
     * it from msg, then uploads item.path unless the item is already sent or has no path. Returns
     * the upload result if an upload happened, else the token result, and null with a cached token
     * and nothing to upload; errors propagate to the caller.
     */
    public XnbResult uploadpic(AddMediaItem item) throws XiciException, HttpException, IOException {
        XnbResult works = null;
        if (TextUtils.isEmpty(xnbtoken)) {
            works = XnbResult.tokenparse(ApiClient.xnb_token(getAccountId()));
            xnbtoken = works.msg;
        }
        if (!item.sended && !TextUtils.isEmpty(item.path)) {
            works = XnbResult.uploadparse(ApiClient.xnb_upload(xnbtoken, item.path));
        }
        return works;
    }

    /**
     * Sends the uploaded image address with the account's access token; the parsed result is used
     * only to report an error message.
     */
    private void doSetAvatar(String path) {
        ApiClient.setAvatar(this, path, String.valueOf(XiciApp.account.accesstoken), new XiciResponseHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                try {
                    AvatarResult avatarResult = AvatarResult.parse(response);
                } catch (XiciException e) {
                    UIUtil.showToast(NewRegisterRealUserActivity.this, e.getMsg());
                }
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                UIUtil.showToast(NewRegisterRealUserActivity.this, R.string.networkerror);
            }
        });
    }

    /**
     * Does compression and upload off the main thread, then always leaves for the main screen.
     */
    public class uploadPicTask extends MyAsyncTask<Void, Void, XiciResult> {

        private AddMediaItem addMediaItem;

        public uploadPicTask(AddMediaItem item) {

            this.addMediaItem = item;
        }

        @Override
        protected XiciResult doInBackground(Void... params) {
            try {
                // Compression runs only while the item has no path yet, with just originalUri set;
                // uploadpic then reads whatever item.path holds afterwards.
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
            return null;
        }

        @Override
        protected void onPostExecute(XiciResult result) {
            super.onPostExecute(result);
            if (result != null) {
                // With no picture picked (path unset) result holds the upload token, not a url.
                if (result.success && !TextUtils.isEmpty(addMediaItem.path)) {
                    // result.msg carries the uploaded image's address from the upload response.
                    doSetAvatar(result.msg);
                }
            }
            // Drops the item's link to this task now that it has finished.
            addMediaItem.uploadtask = null;

            Intent intent = new Intent(NewRegisterRealUserActivity.this, NewMainActivity.class);
            // If NewMainActivity is already in the task, CLEAR_TOP removes the activities above
            // it; finish() closes this screen in any case.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                doRegisterUser();
                break;
            case R.id.avatar:
                // A confirmation dialog comes first; only its positive button opens the photo
                // source popup anchored to the avatar.
                MaterialDialog dialog = new MaterialDialog.Builder(this)
                        .title(R.string.changeavatar)
                        .content(R.string.changeavatarnote)
                        .positiveText(R.string.ok)
                        .negativeText(R.string.cancel)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                showPopupWindow(mAvatar);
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
     * Looks at each finger-down before normal dispatch and always passes the event on, so hiding
     * the keyboard does not swallow the touch. Focus stays where it was, so this alone does not
     * trigger the name check.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isHideInput(v, ev)) {
                HideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    // True when the touch lies outside the focused EditText
    private boolean isHideInput(View v, MotionEvent ev) {
        // Only a focused EditText counts. Example: a field at left 40, top 200, 600 wide and 120
        // high covers x 40 to 640 and y 200 to 320; a touch at (100, 250) keeps the keyboard, one
        // at (100, 400) hides it. Points exactly on an edge count as outside.
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
                    + v.getWidth();
            if (ev.getX() > left && ev.getX() < right && ev.getY() > top
                    && ev.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * A null token means there is no window to hide the keyboard from, so nothing is done;
     * HIDE_NOT_ALWAYS leaves a keyboard that was forced open.
     */
    private void HideSoftInput(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
