/*
 * Shows a splash screen that can display a cached ad image, then after a delay moves on to the
 * main screen or to an intent kept in XiciApp. onCreate picks the route: when XiciApp.canConttinue
 * is set it posts message 2 after 1 second, which starts XiciApp.tempIntent; otherwise it saves
 * the launching intent in mIntent and posts message 1 after 3 seconds, which opens
 * NewMainActivity. The ad is read from Reservoir under "splashpic" and also fetched again from the
 * server, which stores and preloads it. Tapping the image opens its link and clears
 * canStartActivity so the pending handler message does nothing.
 */
package net.minerex.newapp.ui.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.anupcowkur.reservoir.Reservoir;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.DraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import net.minerex.newapp.R;
import net.minerex.newapp.app.XiciApp;
import net.minerex.newapp.data.pojo.Board;
import net.minerex.newapp.data.pojo.SplashPic;
import net.minerex.newapp.support.request.ApiClient;
import net.minerex.newapp.support.request.XiciException;
import net.minerex.newapp.support.set.SettingUtil;
import net.minerex.newapp.support.util.FrescoImgUtils;
import net.minerex.newapp.support.util.XiciResponseHandler;
import net.minerex.newapp.ui.base.BaseActivity;
import net.minerex.newapp.ui.main.NewMainActivity;
import net.minerex.newapp.ui.web.UriLauncherActivity;

public class SplashActivity extends BaseActivity implements View.OnClickListener {
    DraweeView splashpicImageview;
    /**
     * Set first from the cache and then overwritten by each server fetch, which may set it to
     * null, so a tap follows the newest link rather than always the image on screen.
     */
    SplashPic splashPic;

    /**
     * Cleared when the ad is tapped so the delayed handler message cannot start a second screen
     * after the link one.
     */
    private boolean canStartActivity = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Marks the splash as running until onDestroy resets it.
        XiciApp.splashIsRun = true;
        splashpicImageview = (DraweeView) findViewById(R.id.splashpic);
        splashpicImageview.setOnClickListener(this);
        // The ad is shown and refreshed only when the welcome setting is on; otherwise the view
        // stays empty for the whole delay.
        if (SettingUtil.getShowWelcome()) {
            showad();
        }
        if (XiciApp.canConttinue) {
            handler.sendEmptyMessageDelayed(2, 1000);
        } else {
            // Saved before message 1 is posted, because its handler reads the shortcut action and
            // extras from this intent.
            mIntent = getIntent();
            handler.sendEmptyMessageDelayed(1, 3000);
        }
        // The city token is requested in the background; the splash delay is already posted and
        // does not wait for it.
        if (!XiciApp.CheckCityToken()) {
            XiciApp.getCityToken();
        }
    }

    /**
     * A non-null parsed ad replaces the Reservoir entry and its image is prefetched into Fresco,
     * so a later display is fast; a null result deletes the entry so no ad is shown next time.
     * Parse and cache errors are only logged.
     */
    private void doGetAd() {
        ApiClient.getSplashPic(this, new XiciResponseHandler() {
            @Override
            public void onSuccess(String responseString) {
                super.onSuccess(responseString);
                try {
                    SplashPic getSplashPic = SplashPic.parse(responseString);
                    splashPic = getSplashPic;
                    if (splashPic != null) {
                        Reservoir.put("splashpic", splashPic);
                        FrescoImgUtils.preLoadImage(splashPic.img_url);
                    } else {
                        Reservoir.delete("splashpic");
                    }
                } catch (XiciException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows the cached ad at once if there is one, then starts a server fetch; if reading the
     * cache throws, the fetch still runs from the catch block.
     */
    private void showad() {
        try {
            SplashPic getSplashPic = Reservoir.get("splashpic", SplashPic.class);
            if (getSplashPic != null) {
                splashPic = getSplashPic;
                showSplashPic(splashPic.img_url);
            }
            doGetAd();
        } catch (Exception e) {
            doGetAd();
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes pending delayed messages so no screen is started after this activity is gone,
        // for example if it is closed during the 3-second wait.
        handler.removeCallbacksAndMessages(null);
        XiciApp.splashIsRun = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so the user cannot leave while the splash waits.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return true;
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A board shortcut intent opens that board directly and finishes, returning true; a missing
     * boardid extra becomes 0. Any other action posts message 1 with a 3-second delay and returns
     * false.
     */
    private boolean startThreadActivity(Intent intent) {
        boolean isPostFind = false;
        if ("net.minerex.newapp.board.shortcut".equals(intent.getAction())) {
            Board board = new Board();
            board.boardName = intent.getStringExtra("boardname");
            board.boardUrl = intent.getIntExtra("boardid", 0);
            XiciApp.InToBoard(this, board, 0);
            isPostFind = true;
            finish();
        } else {
            isPostFind = false;
            handler.sendEmptyMessageDelayed(1, 3000);
        }
        return isPostFind;
    }

    private void showSplashPic(String img_url) {
        try {
            // Replacing null with an empty string keeps Uri.parse from getting null; an
            // IllegalArgumentException while building the request is only logged and the view
            // stays empty.
            if (img_url == null)
                img_url = "";
            GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getResources());
            // FIT_XY stretches the image to fill the view, ignoring its aspect ratio.
            GenericDraweeHierarchy hierarchy = builder.setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY).build();
            splashpicImageview.setHierarchy(hierarchy);
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(img_url))
                    .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH).setProgressiveRenderingEnabled(true)
                    .build();
            DraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(request).build();
            splashpicImageview.setController(controller);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.splashpic:
                if (splashPic != null) {
                    // Only an ad with a non-empty link reacts to taps; canStartActivity is cleared
                    // before launching so the delayed message cannot also open the main screen.
                    if (!TextUtils.isEmpty(splashPic.link_url)) {
                        canStartActivity = false;
                        Uri data = Uri.parse(splashPic.link_url);
                        UriLauncherActivity.launchUri(this, data, splashPic.name);
                        finish();
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Message 1 opens NewMainActivity and, when the saved launch intent is a board shortcut,
     * copies its action and its boardid and boardname extras so the main screen can open that
     * board. Message 2 starts XiciApp.tempIntent. Both finish the splash, and nothing happens once
     * canStartActivity is false.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (canStartActivity) {
                Intent intent;
                switch (msg.what) {
                    case 1:
                        intent = new Intent(SplashActivity.this, NewMainActivity.class);
                        if ("net.minerex.newapp.board.shortcut".equals(mIntent.getAction())) {
                            intent.putExtra("boardid", mIntent.getIntExtra("boardid", 0));
                            intent.putExtra("boardname", mIntent.getStringExtra("boardname"));
                            intent.setAction("net.minerex.newapp.board.shortcut");
                        }
                        startActivity(intent);
                        finish();
                        // No enter animation is used for the new screen; only the exit animation
                        // plays for the closing splash.
                        overridePendingTransition(0, R.anim.activity_exit);
                        break;
                    case 2:
                        startActivity(XiciApp.tempIntent);
                        finish();
                        overridePendingTransition(0, R.anim.activity_exit);
                        break;
                }
            }
        }

    };

    Intent mIntent;
}
