/*
 * Composes a post that shares a link, showing the link's title and picture and letting the user
 * add text. start packs the link, title, picture URL, board id and board name into the intent, and
 * onCreate reads them back and displays them. Send checks the network and the 700-character limit,
 * then posts through add_city_feeds_link behind a blocking progress dialog, with no location. On
 * success it opens NearlyFeedActivity with the new feed and closes; finish asks for confirmation
 * unless needSure is already set.
 */
package net.minerex.newapp.ui.city;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.view.DraweeView;

import net.minerex.newapp.R;
import net.minerex.newapp.data.pojo.Feed;
import net.minerex.newapp.support.request.ApiCityClient;
import net.minerex.newapp.support.util.FrescoImgUtils;
import net.minerex.newapp.support.util.UIUtil;
import net.minerex.newapp.support.util.XiciResponseHandler;
import net.minerex.newapp.support.widget.materialdesign.utils.Utils;
import net.minerex.newapp.ui.base.BaseActionBarActivity;

import org.apache.http.Header;

public class WriteFeedLinkActivity extends BaseActionBarActivity {

    /**
     * When true, finish closes at once; set after a successful post or a confirmed exit.
     */
    public boolean needSure = false;
    private String link;
    private String title;
    private String imageUrl;
    private int boardId;
    private String boardName;
    private EditText editContent;
    /**
     * Only ever set to {0, 0}, so link posts carry no location.
     */
    private float[] locationPoint;
    private TextView shareTitle;
    private DraweeView sharePic;


    @Override
    protected int setLayoutResourceIdentifier() {
        return R.layout.activity_write_feed_link;
    }

    @Override
    protected int getTitleToolBar() {
        return R.string.write_feed_link;
    }

    /**
     * Entry point; onCreate reads boardId back with a default of 0 when it is missing.
     */
    public static void start(Context context, String link, String title, String imageUrl, int boardId, String boardName) {
        Intent intent = new Intent(context, WriteFeedLinkActivity.class);
        intent.putExtra("link", link);
        intent.putExtra("title", title);
        intent.putExtra("imageUrl", imageUrl);
        intent.putExtra("boardId", boardId);
        intent.putExtra("boardName", boardName);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        editContent = (EditText) findViewById(R.id.edit_content);
        shareTitle = (TextView)findViewById(R.id.share_title);
        sharePic = (DraweeView)findViewById(R.id.share_pic);
        link = getIntent().getStringExtra("link");
        title = getIntent().getStringExtra("title");
        imageUrl = getIntent().getStringExtra("imageUrl");
        boardId = getIntent().getIntExtra("boardId",0);
        boardName = getIntent().getStringExtra("boardName");
        FrescoImgUtils.displayRectImage(imageUrl, sharePic);
        shareTitle.setText(title);
        // Delayed 100 ms so the edit box is in its window before the keyboard is requested.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                m.showSoftInput(editContent, InputMethodManager.SHOW_FORCED);
            }
        }, 100);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_send, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every path, including a send, ends in the superclass handler, and its result is
        // returned.
        if (item.getItemId() == R.id.action_send) {
            if (!Utils.checkNetWork(this)) {
                return super.onOptionsItemSelected(item);
            }
            // More than 700 characters in the edit box shows a toast and does not send.
            if (editContent.length() > 700) {
                UIUtil.showToast(this, "字数太多啦~");
                return super.onOptionsItemSelected(item);
            }
            sendFeed();
        }

        return super.onOptionsItemSelected(item);
    }

    private void sendFeed() {
        // Non-cancelable indeterminate dialog, closed on both success and failure.
        final MaterialDialog progress = new MaterialDialog.Builder(this)
                .title("")
                .content(R.string.send_wait)
                .progress(true, 0)
                .cancelable(false)
                .progressIndeterminateStyle(false)
                .show();
        locationPoint = new float[]{0, 0};
        // The location text is empty, and the link details all come from the intent.
        ApiCityClient.add_city_feeds_link(this, editContent.getText().toString(),
                "", link, title, imageUrl,boardId, boardName,
                locationPoint, new XiciResponseHandler() {
                    @Override
                    public void onSuccess(String arg0) {
                        super.onSuccess(arg0);
                        UIUtil.showToast(WriteFeedLinkActivity.this,
                                "发布成功");
                        progress.dismiss();
                        Feed returnFeed = Feed.parseOne(arg0);
                        Intent intent = new Intent(WriteFeedLinkActivity.this, NearlyFeedActivity.class);
                        intent.putExtra("feed", returnFeed);
                        intent.putExtra("sort", "time");
                        // Set before finish so no exit prompt appears.
                        needSure = true;
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                        super.onFailure(i, headers, s, throwable);
                        // The screen stays open with the text intact, so the user can send again.
                        onFailureRequest(i, headers, s, throwable);
                        progress.dismiss();
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requests the keyboard 50 ms after each resume.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showSoftInput();
            }
        }, 50);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Without needSure a dialog asks first; confirming sets needSure and calls finish again,
        // which then takes the direct path, while cancel leaves the screen open.
        if (needSure) {
            hideKeyboard();
            super.finish();
        } else {
            new MaterialDialog.Builder(this)
                    .content("退出此次编辑？")
                    .negativeText("取消")
                    .positiveText("退出")
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            needSure = true;
                            finish();
                        }
                    })
                    .show();
        }
    }
}
