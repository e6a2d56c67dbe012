/*
 * Abstract base screen for writing a reply: it shows a title, an editable content field, a picture
 * panel and an emoji panel, and subclasses do the actual sending in dosend. When the view is
 * built, it also creates a ThreadDao and a FloorDao from the application context.
 * onActivityCreated finds or creates the two child panels and then opens the picture panel.
 * showPanel switches between the panels and the soft keyboard, and the click, focus and back-key
 * handlers all go through it. Emoji taps are inserted at the cursor, and the location picker's
 * result returns under request code 20.
 */
package net.minerex.newapp.ui.thread;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Selection;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zzhoujay.richtext.emoji.Emojicon;

import net.minerex.newapp.R;
import net.minerex.newapp.app.XiciApp;
import net.minerex.newapp.data.dao.FloorDao;
import net.minerex.newapp.data.dao.ThreadDao;
import net.minerex.newapp.support.util.L;
import net.minerex.newapp.support.util.UIUtil;
import net.minerex.newapp.support.widget.emojicon.EmojiconHandler;
import net.minerex.newapp.ui.base.BaseFragment;
import net.minerex.newapp.ui.lbs.LbsSelectActivity;
import net.minerex.newapp.ui.picpicker.EmojiconGridFragment;
import net.minerex.newapp.ui.picpicker.PicPickerFragment;

/**
 * Subclasses must implement dosend, which both the send menu item and onRequestAgain call, and may
 * override saveCache, which runs when the back key leaves the screen. If a subclass assigns
 * dialog, it is dismissed when a request finishes or fails.
 */
@SuppressLint("ValidFragment")
public abstract class BaseDocReplyFragment extends BaseFragment implements View.OnClickListener, View.OnFocusChangeListener, EmojiconGridFragment.OnEmojiconClickedListener {

    private final static int MSG_SHOWITEM = 1;
    /**
     * The handler below shows a toast only for this code; it ignores any other code, including
     * MSG_SHOWITEM.
     */
    private final static int MSG_ADDMEDIA_ERROR = 2;

    /**
     * Typed as a plain TextView, but it still gets the click and focus listeners that switch to
     * keyboard mode.
     */
    protected TextView et_title;
    protected EditText et_content;
    protected String deleteviewtag;
    // MaterialDialog 对象
    protected MaterialDialog dialog;

    /**
     * Public data-access objects, made fresh each time the view is built.
     */
    public ThreadDao threadDao;
    public FloorDao floorDao;

    protected String xnbtoken;
    protected String title;
    protected String content;

    private RelativeLayout toolbar;

    protected LinearLayout title_layout;
    protected ImageView img_upload;
    private FrameLayout attachment_layout;
    private ImageButton btn_pic_add, btn_emojicon_add;
    /**
     * Child panels hosted in attachment_layout. They are assigned in onActivityCreated and must be
     * set before showPanel runs, because it hides both without checking.
     */
    Fragment emojicongrid, picpicker;
    protected TextView txtBoardName;

    protected String mfilename = "";
    private TextView mLocation;
    /**
     * Written to the saved state under the key "mMediaCapturePath".
     */
    private String mMediaCapturePath = "";
    private int mCurrentActivityRequest = -1;
    /**
     * Handed to LbsSelectActivity.getIntent when the picker opens and replaced by the "position"
     * extra of its result; it stays 0 until a result arrives.
     */
    private int mSelectPoint = 0;

    /**
     * Created with no looper argument, so it runs on the thread that constructs the fragment.
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_ADDMEDIA_ERROR:
                    UIUtil.showToast(BaseDocReplyFragment.this.getActivity(), "\u83b7\u53d6\u56fe\u7247\u5931\u8d25");
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called, which is what adds the send action.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_docreplay,
                container, false);
        title_layout = (LinearLayout) rootView.findViewById(R.id.title_layout);
        img_upload = (ImageView) rootView.findViewById(R.id.img_upload);
        et_title = (TextView) rootView.findViewById(R.id.et_title);
        et_content = (EditText) rootView.findViewById(R.id.et_content);
        toolbar = (RelativeLayout) rootView.findViewById(R.id.toolbar);

        img_upload.setOnClickListener(this);
        attachment_layout = (FrameLayout) rootView
                .findViewById(R.id.attachment_layout);
        btn_pic_add = (ImageButton) rootView.findViewById(R.id.btn_pic_add);
        btn_emojicon_add = (ImageButton) rootView
                .findViewById(R.id.btn_emojicon_add);
        btn_pic_add.setOnClickListener(this);
        btn_emojicon_add.setOnClickListener(this);
        // Clicks go to onClick, which switches back to the keyboard even when the field already
        // has focus and onFocusChange would not fire again.
        et_title.setOnClickListener(this);
        et_content.setOnClickListener(this);

        txtBoardName = (TextView) rootView.findViewById(R.id.docadd_boardname);

        mLocation=(TextView)rootView.findViewById(R.id.txt_location_add);
        mLocation.setOnClickListener(this);
        // Built from the application context rather than the activity, so these objects do not
        // hold on to the activity.
        threadDao= new ThreadDao(XiciApp.getContext());
        floorDao = new FloorDao(XiciApp.getContext());
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mMediaCapturePath", mMediaCapturePath);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Focus is requested before the focus listeners are attached below, so this first focus
        // does not trigger keyboard mode and the picture panel opened at the end stays visible.
        et_title.requestFocus();

        // Looked up by tag, so after recreation the fields point at the restored panels.
        emojicongrid = this.getEmojiconGridFragment();
        picpicker = this.getPicPickerFragment();
        // Panels are added only on a fresh start; after recreation the child manager restores them
        // itself.
        if (savedInstanceState == null) {
            final FragmentTransaction ft = getChildFragmentManager()
                    .beginTransaction();
            if (!emojicongrid.isAdded()) {
                ft.add(R.id.attachment_layout, emojicongrid,
                        EmojiconGridFragment.class.getSimpleName());
                // Adding and hiding in one transaction keeps each panel from appearing before
                // showPanel decides.
                ft.hide(emojicongrid);
            }
            if (!picpicker.isAdded()) {
                ft.add(R.id.attachment_layout, picpicker,
                        PicPickerFragment.class.getSimpleName());
                ft.hide(picpicker);
            }
            // The transaction is empty when both panels were already added, and then nothing is
            // committed.
            if (!ft.isEmpty()) {
                ft.commit();
                // Runs the adds now rather than later, so the showPanel call below works on panels
                // that are already attached.
                this.getChildFragmentManager().executePendingTransactions();
            }
        }

        et_title.setOnFocusChangeListener(this);
        et_content.setOnFocusChangeListener(this);

        // The screen opens with the picture panel showing and the keyboard hidden.
        this.showPanel(true, false, false);

    }

    /**
     * Returns the instance already added under the class-name tag, or a new one that is not added
     * yet; the caller adds it under that same tag, which is what lets this lookup find it next
     * time.
     */
    private EmojiconGridFragment getEmojiconGridFragment() {
        EmojiconGridFragment fragment = (EmojiconGridFragment) this
                .getChildFragmentManager().findFragmentByTag(
                        EmojiconGridFragment.class.getSimpleName());
        if (fragment == null) {
            fragment = new EmojiconGridFragment();
        }
        return fragment;
    }

    private PicPickerFragment getPicPickerFragment() {
        PicPickerFragment fragment = (PicPickerFragment) this
                .getChildFragmentManager().findFragmentByTag(
                        PicPickerFragment.class.getSimpleName());
        if (fragment == null) {
            fragment = new PicPickerFragment();
        }
        return fragment;
    }

    /**
     * Resets both panels to hidden and both buttons to their normal icons, then shows each
     * requested panel with a pressed icon. Example: showPanel(true, false, false) shows picpicker,
     * keeps emojicongrid hidden, makes attachment_layout visible and closes the keyboard.
     */
    private void showPanel(boolean pic, boolean emojicon, boolean keyboard) {
        final FragmentTransaction ft = this.getChildFragmentManager()
                .beginTransaction();
        ft.hide(this.picpicker);
        ft.hide(this.emojicongrid);
        this.btn_pic_add.setImageResource(R.drawable.icon_camera_add);
        this.btn_emojicon_add.setImageResource(R.drawable.icon_image_add);
        if (pic || emojicon) {
            this.attachment_layout.setVisibility(View.VISIBLE);
            if (pic) {
                ft.show(this.picpicker);
                this.btn_pic_add
                        .setImageResource(R.drawable.icon_camera_add_p);
            }
            if (emojicon) {
                ft.show(this.emojicongrid);
                this.btn_emojicon_add
                        .setImageResource(R.drawable.icon_image_add_p);
            }
        } else {
            this.attachment_layout.setVisibility(View.GONE);
        }
        // This commit does not throw when the state has already been saved; in that case the
        // visibility change may be lost on recreation.
        ft.commitAllowingStateLoss();
        // In keyboard mode the container is hidden even if a panel was requested, so the keyboard
        // gets the space; otherwise the soft input is closed.
        if (keyboard) {
            this.attachment_layout.setVisibility(View.GONE);
        } else {
            this.hideSoftInput();
        }
    }

    /**
     * Uses the window token of the view that has focus; with no focused view, nothing is hidden.
     * HIDE_NOT_ALWAYS leaves a keyboard that was force-shown open.
     */
    private void hideSoftInput() {
        InputMethodManager inputMethodManager = (InputMethodManager) this
                .getActivity().getSystemService(
                        this.getActivity().INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            View v = getActivity().getCurrentFocus();
            if (v != null) {
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_docedit, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // With no account, every menu item leads to login and is reported as handled. With an
        // account, only action_send is handled here and other items go to the superclass.
        boolean result = true;
        if(getAccount()==null)
        {
            startLoginActivity(0,"");
        }
        else
        {
            switch (item.getItemId()) {
                case R.id.action_send:
                    dosend();
                    break;
                default:
                    result = super.onOptionsItemSelected(item);
            }
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.et_title:
            case R.id.et_content:
                this.showPanel(false, false, true);
                break;
            case R.id.btn_pic_add:
                // A second tap while this panel is showing closes the panels and the keyboard;
                // otherwise the tap switches to this panel.
                if (this.attachment_layout.getVisibility() == View.VISIBLE
                        && !this.picpicker.isHidden()) {
                    this.showPanel(false, false, false);
                } else {
                    this.showPanel(true, false, false);
                }
                break;
            case R.id.btn_emojicon_add:
                if (this.attachment_layout.getVisibility() == View.VISIBLE
                        && !this.emojicongrid.isHidden()) {
                    this.showPanel(false, false, false);
                } else {
                    this.showPanel(false, true, false);
                }
                break;
            case R.id.txt_location_add:
                // Request code 20 is the one onActivityResult checks for the location result.
                startActivityForResult(LbsSelectActivity.getIntent(getActivity(),mSelectPoint),20);
                break;
            default:
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only gaining focus switches to keyboard mode; losing focus changes nothing.
        if (hasFocus) {
            switch (v.getId()) {
                case R.id.et_title:
                case R.id.et_content:
                    this.showPanel(false, false, true);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        // no selection yields -1; insert at the start instead
        int index = Math.max(et_content.getSelectionStart(), 0);
        // Example: content "hi" with the cursor at 2 and an emoji string of length 2 gives "hi"
        // followed by the emoji, with the cursor then set to 4, right after it.
        StringBuffer sb = new StringBuffer(et_content.getText().toString());
        sb = sb.insert(index, emojicon.emoji);
        // The whole text is passed through replaceFace and set again, so the inserted emoji is
        // converted together with the existing text.
        et_content.setText(EmojiconHandler.replaceFace(getActivity(),
                sb.toString()));
        // The cursor position is computed from the raw emoji length and applied to the editable
        // text that was just set.
        Selection.setSelection(et_content.getText(), emojicon.emoji.length()
                + index);
    }

    @Override
    protected void onRequestAgain() {
        // Retrying repeats the whole send through the subclass.
        dosend();
    }

    @Override
    protected void onFinishRequest() {
        // dialog is null when the subclass never created one.
        if (dialog != null)
            dialog.dismiss();
    }

    @Override
    protected void onFinishException() {
        // A failed request closes the dialog the same way a finished one does.
        onFinishRequest();
    }

    /**
     * 系统返回键被按下时
     *处理没有回复完成的草稿
     * @return true: fragment使用系统返回键, false: Activity使用系统返回键
     */
    public boolean onkeyback() {

        // A back press with a panel open only closes the panel and consumes the key. The next
        // press saves the draft and lets the activity handle the key.
        if (this.attachment_layout.getVisibility() == View.VISIBLE) {
            this.showPanel(false, false, false);
            return true;
        }

        saveCache();
        return false;
    }

    /**
     * Does nothing by default; subclasses override it to keep an unfinished reply.
     */
    protected void saveCache(){

    }

    /**
     * Called both from the send menu item and from onRequestAgain.
     */
    protected abstract void dosend();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        L.d(this,"BaseDocAddFragment onActivityResult");
        // The picture panel starts the gallery (1) and the camera (2) through this fragment, so
        // their results are passed on to it.
        if (picpicker != null) {
            picpicker.onActivityResult(requestCode, resultCode, data);
        }
        // All three conditions must hold, so a cancelled pick, missing data or any other request
        // code is ignored here. Code 20 matches the launch in onClick.
        if (resultCode == Activity.RESULT_OK && data != null && requestCode == 20) {
            // The location picker puts the place name under "location" and its index under
            // "position"; the name is shown in mLocation.
            Bundle bundle = data.getExtras();
            String location = bundle.getString("location");
            mSelectPoint=bundle.getInt("position");
            mLocation.setText(location);
        }
    }

}
