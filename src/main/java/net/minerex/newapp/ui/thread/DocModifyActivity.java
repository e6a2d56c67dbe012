/*
 * Lets the user edit the text and style of a MeiPian passed in by the caller, then hands the
 * edited object back as the activity result. onCreate reads the object from the intent and shows
 * its text, bold, centering and color in the editor. Each toolbar toggle changes the view and
 * writes the matching field back into the same object. The Complete menu item copies the text in,
 * sets RESULT_OK and closes. Any other route through finish first asks for confirmation, guarded
 * by isComplete. Emoji picked in the grid fragment are inserted at the cursor and the text is
 * re-rendered.
 */
package net.minerex.newapp.ui.thread;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.text.Selection;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zzhoujay.richtext.emoji.Emojicon;

import net.minerex.newapp.R;
import net.minerex.newapp.data.pojo.MeiPian;
import net.minerex.newapp.support.widget.emojicon.EmojiconHandler;
import net.minerex.newapp.ui.base.BaseActionBarActivity;
import net.minerex.newapp.ui.picpicker.EmojiconGridFragment;

public class DocModifyActivity extends BaseActionBarActivity implements View.OnClickListener, EmojiconGridFragment.OnEmojiconClickedListener {

    private static String test = "<p style=\"text-align:center;font-weight:aaa;font-size:20px;line-height:30px;color:#FF3E96;\">南京小伙伴你是烟民吗？<img src=\"http://i2.buimg.com/4851/4a1acd3693982cb8.gif\" style=\"width:30px;height:30px\"/><img src=\"http://i1.piimg.com/4851/9a1755ca4eb25343.gif\" style=\"width:30px;height:30px\"/></p>";
    private ImageButton btn_center;
    private ImageButton btn_blod;
    private ImageButton btn_color;
    private ImageButton btn_emoji;
    /**
     * When true, finish closes at once instead of asking whether to discard the edit; both the
     * Complete menu item and the dialog's confirm button set it.
     */
    private boolean isComplete = false;
    /**
     * Mirrors the bold toggle and is seeded from meiPian.is_bold in onCreate, so the first tap
     * inverts the stored state rather than a default.
     */
    private boolean isbtn_selected = false;
    /**
     * Starts false, so the first tap on the color button makes the color panel visible.
     */
    private boolean ispanel_show = false;
    private boolean isbtn_center = false;
    /**
     * Tracks whether the emoji grid container is showing; cleared both by the emoji button and by
     * tapping the editor.
     */
    private boolean isbtn_emoji = false;

    private ImageView iv_color_black;
    private ImageView iv_color_gray;
    private ImageView iv_color_red;
    private ImageView iv_color_orange;
    private ImageView iv_color_green;
    private ImageView iv_color_blue;
    private ImageView iv_color_purple;
    private LinearLayout mlayout_color;
    private EditText ed_content;
    private MeiPian meiPian;
    private FrameLayout attachment_layout;

    private EmojiconGridFragment emojiconGridFragment;

    /**
     * Uses request code 5, so the caller must match 5 in onActivityResult and read the "meipian"
     * extra. The object travels as a Serializable extra.
     */
    public static void start(Activity context, MeiPian meiPian) {
        Intent intent = new Intent(context, DocModifyActivity.class);
        intent.putExtra("meipian", meiPian);
        context.startActivityForResult(intent, 5);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        btn_blod = (ImageButton) findViewById(R.id.btn_blod);
        btn_blod.setOnClickListener(this);

        btn_color = (ImageButton) findViewById(R.id.btn_color);
        btn_color.setOnClickListener(this);

        btn_center = (ImageButton) findViewById(R.id.btn_center);
        btn_center.setOnClickListener(this);

        btn_emoji = (ImageButton) findViewById(R.id.btn_emoji);
        btn_emoji.setOnClickListener(this);

        iv_color_black = (ImageView) findViewById(R.id.meipian_color_black);
        iv_color_black.setOnClickListener(this);

        iv_color_gray = (ImageView) findViewById(R.id.meipian_color_gray);
        iv_color_gray.setOnClickListener(this);

        iv_color_red = (ImageView) findViewById(R.id.meipian_color_red);
        iv_color_red.setOnClickListener(this);
        iv_color_orange = (ImageView) findViewById(R.id.meipian_color_orange);
        iv_color_orange.setOnClickListener(this);
        iv_color_green = (ImageView) findViewById(R.id.meipian_color_green);
        iv_color_green.setOnClickListener(this);
        iv_color_blue = (ImageView) findViewById(R.id.meipian_color_blue);
        iv_color_blue.setOnClickListener(this);
        iv_color_purple = (ImageView) findViewById(R.id.meipian_color_purple);
        iv_color_purple.setOnClickListener(this);

        mlayout_color = (LinearLayout) findViewById(R.id.meipian_color_panel);

        ed_content = (EditText) findViewById(R.id.et_content);
        // Tapping the editor hides the emoji panel; see the et_content case in onClick.
        ed_content.setOnClickListener(this);

        attachment_layout = (FrameLayout) findViewById(R.id.attachment_layout);
        // A new grid instance is built on every create, but it is added only on a fresh start.
        // After recreation the fragment manager restores the fragment it had, and adding another
        // would stack a duplicate in attachment_layout.
        emojiconGridFragment = EmojiconGridFragment.getEmojiconGridFragment();
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.attachment_layout, emojiconGridFragment, EmojiconGridFragment.class.getName());
            ft.commit();
        }

        // The MeiPian extra must be present, because its fields are read right away. A null or
        // empty text leaves the editor blank.
        meiPian = (MeiPian) (getIntent().getSerializableExtra("meipian"));
        if (!TextUtils.isEmpty(meiPian.text))
            ed_content.setText(EmojiconHandler.replaceFace(this, meiPian.text));
        // These flags must match the loaded style before any click, or the first toggle would
        // apply the state that is already shown.
        isbtn_selected = meiPian.is_bold == 1;
        isbtn_center = meiPian.is_center == 1;
        if (meiPian.is_bold == 1) {
            btn_blod.setSelected(true);
            ed_content.getPaint().setFakeBoldText(true);
        }
        if (meiPian.is_center == 1) {
            btn_center.setSelected(true);
            ed_content.setGravity(Gravity.CENTER_HORIZONTAL);
        }
        // A color of 0 counts as unset and falls back to new_black_text. A stored nonzero color
        // int is applied as it is.
        if (meiPian.color != 0)
            ed_content.setTextColor(meiPian.color);
        else
            ed_content.setTextColor(getResources().getColor(R.color.new_black_text));
        // Shows the keyboard and moves the cursor to the end after a 50 ms delay on the main
        // thread. With 12 characters loaded, the cursor lands at position 12.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                showSoftInput();
                ed_content.setSelection(ed_content.getText().length());
            }
        }, 50L);
    }

    @Override
    public void finish() {
        // The first call shows a dialog instead of closing. The confirm button sets isComplete and
        // calls finish again, which now reaches super.finish. Cancel only dismisses the dialog, so
        // the screen stays open.
        if (!isComplete) {
            new MaterialDialog.Builder(this)
                    .title("是否放弃编辑？")
                    .positiveText("确定")
                    .negativeText("取消")
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            isComplete = true;
                            finish();
                        }
                    })
                    .show();
        } else super.finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_complete, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isok = true;
        int id = item.getItemId();
        if (id == R.id.action_complete) {
            // Only the text needs copying here, because bold, center and color were written into
            // meiPian as each toggle was tapped.
            meiPian.text = ed_content.getText().toString();
            Intent intent = new Intent();
            intent.putExtra("meipian", meiPian);
            setResult(Activity.RESULT_OK, intent);
            // Must be set before finish, or the discard dialog would appear after the user saved.
            isComplete = true;
            finish();
        } else
            isok = super.onOptionsItemSelected(item);
        return isok;
    }

    @Override
    protected int setLayoutResourceIdentifier() {
        return R.layout.meipian_edit;
    }

    @Override
    protected int getTitleToolBar() {
        return R.string.meitpianedit;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Dispatches clicks from the editor, the four toolbar buttons and the seven color swatches by
     * view id.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            // Only hides the emoji panel and clears its state; the keyboard is left to the
            // editor's own focus handling.
            case R.id.et_content:
                btn_emoji.setSelected(false);
                isbtn_emoji = false;
                attachment_layout.setVisibility(View.GONE);
                break;
            case R.id.meipian_color_black:
                // Each swatch resolves its color resource into an int, stores it in meiPian.color
                // for the result and applies it. The color panel stays open afterwards.
                meiPian.color = getResources().getColor(R.color.new_black_text);
                ed_content.setTextColor(meiPian.color);
                break;
            case R.id.meipian_color_gray:
                meiPian.color = getResources().getColor(R.color.new_gray_text);
                ed_content.setTextColor(meiPian.color);
                break;
            case R.id.meipian_color_red:
                meiPian.color = getResources().getColor(R.color.meipian_red);
                ed_content.setTextColor(meiPian.color);
                break;
            case R.id.meipian_color_orange:
                meiPian.color = getResources().getColor(R.color.meipian_orange);
                ed_content.setTextColor(meiPian.color);
                break;
            case R.id.meipian_color_green:
                meiPian.color = getResources().getColor(R.color.meipian_green);
                ed_content.setTextColor(meiPian.color);
                break;
            case R.id.meipian_color_blue:
                meiPian.color = getResources().getColor(R.color.meipian_blue);
                ed_content.setTextColor(meiPian.color);
                break;
            case R.id.meipian_color_purple:
                meiPian.color = getResources().getColor(R.color.meipian_purple);
                ed_content.setTextColor(meiPian.color);
                break;
            case R.id.btn_emoji:
                // The keyboard is hidden on both branches. When the panel is closing, it is shown
                // again so the user goes back to typing.
                hideKeyboard();
                if (isbtn_emoji) {
                    btn_emoji.setSelected(false);
                    isbtn_emoji = false;
                    attachment_layout.setVisibility(View.GONE);
                    showSoftInput();
                } else {
                    isbtn_emoji = true;
                    btn_emoji.setSelected(true);
                    attachment_layout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.btn_blod:
                if (isbtn_selected) {
                    isbtn_selected = false;
                    btn_blod.setSelected(false);
                    ed_content.getPaint().setFakeBoldText(false);
                    meiPian.is_bold = 0;
                } else {
                    isbtn_selected = true;
                    btn_blod.setSelected(true);
                    ed_content.getPaint().setFakeBoldText(true);
                    meiPian.is_bold = 1;
                }
                // Setting the same text again makes the editor lay out its content with the
                // changed fake-bold paint. setText can move the cursor, so its start is saved
                // first and restored after.
                int selectStart = ed_content.getSelectionStart();
                ed_content.setText(ed_content.getText());
                ed_content.setSelection(selectStart);
                break;
            case R.id.btn_center:
                if (isbtn_center) {
                    isbtn_center = false;
                    btn_center.setSelected(false);
                    // Turning centering off goes back to left alignment rather than to whatever
                    // gravity the layout declared.
                    ed_content.setGravity(Gravity.LEFT);
                    meiPian.is_center = 0;
                } else {
                    isbtn_center = true;
                    btn_center.setSelected(true);
                    ed_content.setGravity(Gravity.CENTER_HORIZONTAL);
                    meiPian.is_center = 1;

                }
                break;
            case R.id.btn_color:

                // Only shows or hides the swatch panel; the text color changes only when a swatch
                // is tapped.
                if (ispanel_show) {
                    mlayout_color.setVisibility(View.GONE);
                    btn_color.setSelected(false);
                    ispanel_show = false;
                } else {
                    mlayout_color.setVisibility(View.VISIBLE);
                    ispanel_show = true;
                    btn_color.setSelected(true);
                }
                break;
        }
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        // Insertion is allowed only while the text is under 1000 characters. The check comes
        // before inserting, so 999 characters plus a 2-character emoji gives 1001.
        if (ed_content.getText().toString().length() < 1000) {
            int index = ed_content.getSelectionStart();
            // The emoji is inserted into a plain-string copy at the cursor, and the whole text is
            // passed through replaceFace again so the new code is rendered as an image.
            StringBuffer sb = new StringBuffer(ed_content.getText().toString());
            sb = sb.insert(index, emojicon.emoji);
            ed_content.setText(EmojiconHandler.replaceFace(this, sb.toString()));
            // Puts the cursor right after the inserted emoji: cursor 5 and an emoji 2 characters
            // long gives 7.
            Selection.setSelection(ed_content.getText(), emojicon.emoji.length() + index);
        }
    }
}
