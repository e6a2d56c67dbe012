package net.minerex.newapp.ui.web;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Locale;

import net.minerex.newapp.R;
import net.minerex.newapp.app.XiciApp;
import net.minerex.newapp.support.util.UIUtil;

/**
 * Opens a link tapped in the app. Web pages (http/https) open in NewWebViewActivity. A link that
 * one of the app's own screens declares in the manifest (the custom scheme of feed / activity /
 * board / thread links, which NewMainActivity routes) goes to that screen as ACTION_VIEW; any
 * other link goes to whatever app handles it.
 */
public final class UriLauncherActivity {

    private UriLauncherActivity() {
    }

    public static void launchUri(Context context, Uri uri) {
        launchUri(context, uri, null);
    }

    /** name titles the web page; null lets the page name itself. */
    public static void launchUri(Context context, Uri uri, String name) {
        if (uri == null) {
            return;
        }
        if (isWebUri(uri)) {
            NewWebViewActivity.start(context, uri.toString(), name);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(context.getPackageName());
        if (context.getPackageManager().resolveActivity(intent, 0) != null) {
            // The app is running, so NewMainActivity routes the link at once instead of parking
            // it for the splash screen as it does for links from outside.
            XiciApp.canConttinue = true;
        } else {
            intent.setPackage(null);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            XiciApp.canConttinue = false;
            UIUtil.showToast(context, R.string.uri_no_app);
        }
    }

    static boolean isWebUri(Uri uri) {
        String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase(Locale.US);
        return scheme.equals("http") || scheme.equals("https");
    }
}
