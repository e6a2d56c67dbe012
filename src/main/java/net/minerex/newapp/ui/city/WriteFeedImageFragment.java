/*
 * Builds the compose screen for a city feed post made of text, attached pictures and an optional
 * place, and then publishes it. onActivityCreated embeds an ImagePickerFragment as a child, reads
 * flags from the host intent, restores cached draft text and sizes the edit box against the
 * picture area. Pressing send checks length and picture count, shows the sending overlay, starts
 * the picture uploads and enters sendImageFeed. That method polls every 300 ms until no unsent
 * picture has status 2 or 3, then either asks about failed pictures or goes straight to sendFeed
 * or sendFeedWithActivity. Those two post the image ids and location, open NearlyFeedActivity and
 * close the host.
 */
package net.minerex.newapp.ui.city;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.anupcowkur.reservoir.Reservoir;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.minerex.newapp.R;
import net.minerex.newapp.app.XiciApp;
import net.minerex.newapp.data.pojo.AddMediaItem;
import net.minerex.newapp.data.pojo.Draft;
import net.minerex.newapp.data.pojo.Feed;
import net.minerex.newapp.support.request.ApiCityClient;
import net.minerex.newapp.support.util.DeviceUtil;
import net.minerex.newapp.support.util.L;
import net.minerex.newapp.support.util.UIUtil;
import net.minerex.newapp.support.util.XiciResponseHandler;
import net.minerex.newapp.support.widget.materialdesign.utils.Utils;
import net.minerex.newapp.ui.base.BaseFragment;
import net.minerex.newapp.ui.lbs.LbsSelectActivity;

import org.apache.http.Header;

/**
 * Created through newInstance with no arguments, so all post context is read from the host
 * activity's intent.
 */
@SuppressLint("ValidFragment")
public class WriteFeedImageFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Image ids posted with the feed; refilled from the picker on each sendImageFeed pass and
     * trimmed when the user continues past failed uploads.
     */
    private String[] images;
    private FrameLayout attachment_layout;

    private View rootView;

    protected String title;

    protected String content;
    protected TextView txtBoardName;

    /**
     * Index of the chosen place, passed to LbsSelectActivity and replaced from its result.
     */
    private int mSelectPoint = 0;
    /**
     * Copied from XiciApp in onActivityCreated; the send methods parse these with Float.valueOf
     * whenever a place is shown, so they must hold decimal numbers then.
     */
    private String mLocalLatitude = "";
    private String mLocalLongitude = "";
    /**
     * Sent as {longitude, latitude}, or {0, 0} when no place is shown.
     */
    private float[] locationPoint;
    /**
     * Snapshot of the text taken when send is pressed; the send methods post this rather than the
     * live edit box.
     */
    private String editString = "";
    private boolean uploadComplete = false;
    /**
     * Set only when the host intent has "activityId". canSendText comes from the host intent too
     * (an activity post, or a text-only post from WriteFeedTextActivity).
     */
    private boolean withActivity = false;
    private boolean canSendText = false;
    private TextView mLocation;
    private ImageButton btnLocation;
    /**
     * Child fragment that owns the picked pictures, their upload state and the grid; looked up by
     * tag so that a restored instance is reused.
     */
    private ImagePickerFragment pickerFragment;
    /**
     * Sent only by sendFeedWithActivity; switched to text when an allowed text-only post has no
     * pictures, and never set back.
     */
    private String feedType = "image";

    protected EditText et_content;

    /**
     * Closed by onFinishRequest when it is non-null.
     */
    protected MaterialDialog dialog;

    /**
     * Value of the intent's activityId extra, passed to add_activity_feeds_image.
     */
    private String activityId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_write_feed_image, container, false);
        et_content = (EditText) rootView.findViewById(R.id.et_content);
        txtBoardName = (TextView) rootView.findViewById(R.id.docadd_boardname);
        mLocation = (TextView) rootView.findViewById(R.id.txt_location_add);
        btnLocation = (ImageButton) rootView.findViewById(R.id.btn_location_add);
        attachment_layout = (FrameLayout) rootView.findViewById(R.id.attachment_layout);
        // Only the place label is given this fragment as click listener, and onClick handles just
        // that id.
        mLocation.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Add the picker only on first creation. After a restore, the child fragment manager
        // brings back the fragment it already holds, found under the same tag.
        pickerFragment = getImagePickerFragment();
        if (savedInstanceState == null) {
            getChildFragmentManager()
                    .beginTransaction()
                    .add(R.id.attachment_layout, pickerFragment, ImagePickerFragment.class.getSimpleName())
                    .commit();
        }
        // Defaults to false, so pictures are required unless the host allows text-only posts.
        canSendText = getActivity().getIntent().getBooleanExtra("canSendText", false);
        if (getActivity().getIntent().getStringExtra("activityId") != null) {
            withActivity = true;
            activityId = getActivity().getIntent().getStringExtra("activityId");
        }
        // init value
        mLocalLatitude = XiciApp.mLocalLatitude;
        mLocalLongitude = XiciApp.mLocalLongitude;
        try {
            // Restores text saved under WriteFeedImageActivity.cachekey; any exception is printed
            // and the box keeps its current text.
            Draft draft = Reservoir.get(WriteFeedImageActivity.cachekey, Draft.class);
            et_content.setText(draft.content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Posted so the sizes are read after layout, when rootView has its real height.
        et_content.post(new Runnable() {
            @Override
            public void run() {
                // The picture area is a square of screen width plus 10 dp, and the edit box gets
                // what remains after a 60 dp reserve. Example: root 1700 px, width 1080 px, 60 dp
                // = 180 px at 3x gives an edit height of 440 px, a picture area 1110 px tall and a
                // top margin of 30 + 440 = 470 px.
                int editHeight = rootView.getHeight()
                        - DeviceUtil.getScreenWidth()
                        - Utils.dpToPx(60, getResources());
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                        attachment_layout.getLayoutParams();
                params.height = DeviceUtil.getScreenWidth()
                        + Utils.dpToPx(10, getResources());
                params.setMargins(0, Utils.dpToPx(10, getResources()) + editHeight, 0, 0);
                attachment_layout.setLayoutParams(params);
                et_content.setHeight(editHeight);
            }
        });
        // Starts with the no-place label; both send methods compare the label against this exact
        // text to decide whether to send a location.
        mLocation.setText("不显示位置");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public static WriteFeedImageFragment newInstance() {
        WriteFeedImageFragment fragment = new WriteFeedImageFragment();
        return fragment;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to every non-null child so the picker gets answers to its own
        // requests; the checks allow for a null list or empty slots.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }
        }
    }

    /**
     * Returns the tagged child if the manager still holds one, otherwise a new instance that is
     * not yet added.
     */
    private ImagePickerFragment getImagePickerFragment() {
        ImagePickerFragment fragment = (ImagePickerFragment)
                getChildFragmentManager().findFragmentByTag(ImagePickerFragment.class.getSimpleName());
        if (fragment == null) {
            fragment = new ImagePickerFragment();
        }
        return fragment;
    }

    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Does nothing when no input service is returned.
        if (imm != null) {
            imm.hideSoftInputFromWindow(et_content.getWindowToken(), 0);
        }
    }

    private void showSoftInput() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(et_content, 0);
                }
            }
        }, 100);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_location_add:
                // Request code 20 is matched in onActivityResult to read back the chosen place.
                startActivityForResult(LbsSelectActivity.getIntent(getActivity(), mSelectPoint), 20);
                break;
        }
    }

    @Override
    protected void onFinishRequest() {
        // Closes the progress dialog if one exists; onFinishException takes the same path.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onFinishException() {
        onFinishRequest();
    }

    public boolean onkeyback() {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        L.d(this, "BaseDocAddFragment onActivityResult");

        // Every result goes to the picker first, whatever the request code, so its own picture
        // requests are answered through this fragment.
        pickerFragment.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                switch (requestCode) {
                    case 20: {
                        Bundle bundle = data.getExtras();
                        String location = bundle.getString("location");
                        // Stored so the next place picker opens at the current choice.
                        mSelectPoint = bundle.getInt("position");
                        mLocation.setText(location);
                        // Any place other than the no-place label highlights the button and label
                        // in the primary color; choosing the no-place label greys them again.
                        if (!location.equals("不显示位置")) {
                            btnLocation.setSelected(true);
                            mLocation.setTextColor(ContextCompat.getColor
                                    (getActivity(), R.color.primary_color));
                        } else {
                            btnLocation.setSelected(false);
                            mLocation.setTextColor(ContextCompat.getColor
                                    (getActivity(), R.color.new_gray_text));
                        }
                    }
                    break;
                }
            }
        }
    }

    public String getEditString() {
        return et_content.getText().toString();
    }

    public String getMapString() {
        return mLocation.getText().toString();
    }

    /**
     * Returns false as soon as an unsent picture has status 2 or 3, and true otherwise, including
     * for an empty list. Example: items [sent, status 3] give false; [sent, status 1] give true,
     * so any other status counts as finished.
     */
    public Boolean getUploadState() {
        List<AddMediaItem> images = pickerFragment.getAddMediaItems();
        Boolean b;
        for (int i = 0; i < images.size(); i++) {
            if (images.get(i).sended) continue;
            if ((images.get(i).imgStatus == 2) || images.get(i).imgStatus == 3) {
                b = false;
                return b;
            }
        }
        b = true;
        return b;
    }

    /**
     * Copies each item's imageId in list order; failed items stay included until the dialog in
     * sendImageFeed removes them.
     */
    public String[] getImages() {
        List<AddMediaItem> images = pickerFragment.getAddMediaItems();
        String[] imageUris = new String[images.size()];
        for (int i = 0; i < images.size(); i++) {
            imageUris[i] = images.get(i).imageId;
        }
        return imageUris;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.action_send:
                // Ignored while the sending overlay is visible, which blocks a second send, and
                // when there is no network.
                if(rootView.findViewById(R.id.sendFrame).getVisibility() != View.VISIBLE &&
                        Utils.checkNetWork(getActivity())){
                    editString   = getEditString();

                    // Checked in order: over 700 characters blocks the send; then no pictures
                    // blocks it unless text-only posts are allowed, in which case the type becomes
                    // text.
                    if (editString.length() > 700){
                        UIUtil.showToast(getActivity(), "字数太多啦~");
                        break;
                    }else if(pickerFragment.getAddMediaItems().size() == 0 && canSendText == false){
                        UIUtil.showToast(getActivity(), "先上个图吧~");
                        break;
                    }else if(pickerFragment.getAddMediaItems().size() == 0 && canSendText){
                        feedType = "text";
                    }
                    // The overlay stays up until a request finishes or the user picks re-upload;
                    // the picker is locked against edits before polling starts.
                    rootView.findViewById(R.id.sendFrame).setVisibility(View.VISIBLE);
                    pickerFragment.startUploadImg();
                    hideSoftInput();
                    et_content.clearFocus();
                    pickerFragment.canEdit = false;
                    sendImageFeed();
                }
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    private void sendImageFeed() {
        // isDestroyed exists only from API 17, so older devices skip this stop check.
        if(Build.VERSION.SDK_INT>=17) {
            if (getActivity() == null || getActivity().isDestroyed()) {
                return;
            }
        }
        uploadComplete = getUploadState();
        images = getImages();
        // Reschedules itself every 300 ms until getUploadState reports true, refreshing images on
        // each pass.
        if(!uploadComplete){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendImageFeed();
                }
            },300);
        }else{
            // Any item not marked sent at this point counts as failed.
            final List<AddMediaItem> needDeleteImages = new ArrayList<>();
            final List<AddMediaItem> checkImages = pickerFragment.getAddMediaItems();
            for(int i = 0; i < checkImages.size(); i++){
                if(!checkImages.get(i).sended){
                    needDeleteImages.add(checkImages.get(i));
                }
            }
            if(needDeleteImages.size()>0){
                // Non-cancelable, so the user must choose. Continue removes the failed items from
                // the picker's own list, redraws the grid, rebuilds images from what remains and
                // posts. Re-upload only hides the overlay and leaves the items in place.
                new MaterialDialog.Builder(getActivity())
                        .content("有"+needDeleteImages.size()+"张照片上传失败，是否继续发布？")
                        .cancelable(false)
                        .negativeText("重新上传")
                        .positiveText("继续发布")
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                for(int i = 0; i < needDeleteImages.size(); i++){
                                    checkImages.remove(needDeleteImages.get(i));
                                }
                                pickerFragment.notifyGrid();
                                images = new String[checkImages.size()];
                                for (int i = 0; i < checkImages.size(); i++) {
                                    images[i] = checkImages.get(i).imageId;
                                }
                                if(withActivity){
                                    sendFeedWithActivity();
                                } else {
                                    sendFeed();
                                }
                            }
                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                rootView.findViewById(R.id.sendFrame).setVisibility(View.GONE);
                            }
                        }).show();
            }else if(withActivity){
                sendFeedWithActivity();
            } else {
                sendFeed();
            }
        }
    }

    /**
     * Location is empty and the point {0, 0} when the no-place label is shown; otherwise the label
     * is prefixed with XiciApp.mCity and a middle dot, and the point is {longitude, latitude}.
     * feedType is not sent here.
     */
    private void sendFeed() {
        String location = "";
        if (getMapString().equals("不显示位置")) {
            locationPoint = new float[]{0, 0};
        }else{
            location = XiciApp.mCity + "·" + getMapString();
            locationPoint = new float[]{Float.valueOf(mLocalLongitude),
                    Float.valueOf(mLocalLatitude)};
        }

        ApiCityClient.add_city_feeds_image(getActivity(), editString,
                location, images, locationPoint, new XiciResponseHandler() {
                    @Override
                    public void onSuccess(String arg0) {
                        super.onSuccess(arg0);
                        // An exception in any success step is caught and printed, leaving the
                        // screen open.
                        try {
                            MobclickAgent.onEvent(getActivity(), "v3_onecity_publish_photo");
                            UIUtil.showToast(getActivity(),
                                    "发布成功");
                            et_content.setText("");
                            pickerFragment.clean();
                            Feed returnFeed = Feed.parseOne(arg0);
                            Intent intent = new Intent(getActivity(), NearlyFeedActivity.class);
                            intent.putExtra("feed", returnFeed);
                            intent.putExtra("sort", "time");
                            ((WriteFeedImageActivity) getActivity()).
                                    needSure = true;
                            startActivity(intent);
                            getActivity().finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                        super.onFailure(i, headers, s, throwable);
                        onFailureRequest(i, headers, s, throwable);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        rootView.findViewById(R.id.sendFrame).setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Same location handling as sendFeed, but posts to the activity named by activityId and also
     * sends feedType.
     */
    private void sendFeedWithActivity() {
        String location = "";
        if (getMapString().equals("不显示位置")) {
            locationPoint = new float[]{0, 0};
        }else{
            location = XiciApp.mCity + "·" + getMapString();
            locationPoint = new float[]{Float.valueOf(mLocalLongitude),
                    Float.valueOf(mLocalLatitude)};
        }
        ApiCityClient.add_activity_feeds_image(getActivity(), activityId, editString,
                location, images, locationPoint, feedType, new XiciResponseHandler() {
            @Override
            public void onSuccess(String arg0) {
                super.onSuccess(arg0);
                // Returns early if the fragment is no longer attached; unlike sendFeed, the
                // remaining steps have no catch around them.
                if (getActivity() == null) {
                    return;
                }
                UIUtil.showToast(getActivity(),
                        "发布成功");
                et_content.setText("");
                pickerFragment.clean();
                Feed returnFeed = Feed.parseOne(arg0);
                Intent intent = new Intent(getActivity(), NearlyFeedActivity.class);
                intent.putExtra("feed", returnFeed);
                intent.putExtra("sort", "time");
                ((WriteFeedImageActivity) getActivity()).
                        needSure = true;
                startActivity(intent);
                getActivity().finish();
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                super.onFailure(i, headers, s, throwable);
                onFailureRequest(i, headers, s, throwable);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                rootView.findViewById(R.id.sendFrame).setVisibility(View.GONE);
            }
        });
    }

}
