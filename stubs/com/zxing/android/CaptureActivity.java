package com.zxing.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import net.minerex.newapp.ui.web.UriLauncherActivity;

/**
 * Stand-in for the QR-code scanner screen. There is no camera here: the scanned text is taken from
 * the intent extra "scan_text", else from the Java system property scan.text. The screen closes at
 * once with RESULT_OK and the text under the extra "codedContent", or RESULT_CANCELED when there is
 * no text. The app's menus start it without waiting for a result, as a screen that deals with what
 * it scanned: then the text is opened as a link, the way the app opens links.
 */
public class CaptureActivity extends Activity {

    public static final String EXTRA_SCAN_TEXT = "scan_text";
    public static final String DECODED_CONTENT_KEY = "codedContent";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String text = getIntent().getStringExtra(EXTRA_SCAN_TEXT);
        if (text == null) {
            text = System.getProperty("scan.text");
        }
        if (TextUtils.isEmpty(text)) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra(DECODED_CONTENT_KEY, text));
            if (getCallingActivity() == null) {
                UriLauncherActivity.launchUri(this, Uri.parse(text.trim()));
            }
        }
        finish();
    }
}
