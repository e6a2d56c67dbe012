package net.minerex.newapp.ui.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import net.minerex.newapp.R;
import net.minerex.newapp.data.pojo.CmsPost;
import net.minerex.newapp.support.util.UIUtil;
import net.minerex.newapp.ui.base.BaseActionBarActivity;
import net.minerex.newapp.ui.main.NewMainActivity;

/**
 * In-app browser: a web page under the toolbar, titled by the caller or else by the page itself.
 * http(s) links stay in the page; links of other schemes go to UriLauncherActivity (the app's own
 * links, or other apps). Back steps back through the page history.
 */
public class NewWebViewActivity extends BaseActionBarActivity {

    protected static final String EXTRA_URL = "url";
    protected static final String EXTRA_TITLE = "title";

    protected WebView webView;
    private ProgressBar progressBar;
    private String title;

    public static void start(Context context, String url, String title) {
        launch(context, getIntent(context, title, url));
    }

    /** A portal post: its url, titled by its title. */
    public static void start(Context context, CmsPost post) {
        start(context, post.url, post.title);
    }

    /** Note the order: title first, then url (as MineSettingActivity calls it). */
    public static Intent getIntent(Context context, String title, String url) {
        return intent(context, NewWebViewActivity.class, url, title);
    }

    protected static Intent intent(Context context, Class<? extends NewWebViewActivity> cls, String url, String title) {
        Intent intent = new Intent(context, cls);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        return intent;
    }

    /** Starts the page; callers may hold an application context, which needs a new task. */
    protected static void launch(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int setLayoutResourceIdentifier() {
        return R.layout.activity_web_view;
    }

    @Override
    protected int getTitleToolBar() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra(EXTRA_URL);
        if (TextUtils.isEmpty(url)) {
            UIUtil.showToast(this, R.string.web_url_empty);
            finish();
            return;
        }
        title = getIntent().getStringExtra(EXTRA_TITLE);
        setPageTitle(title);
        progressBar = (ProgressBar) findViewById(R.id.web_progress);
        webView = (WebView) findViewById(R.id.web_view);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                Uri uri = Uri.parse(link);
                if (UriLauncherActivity.isWebUri(uri)) {
                    return false;
                }
                UriLauncherActivity.launchUri(NewWebViewActivity.this, uri);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                // The caller's title wins; the page names itself only when none was given.
                if (TextUtils.isEmpty(title)) {
                    setPageTitle(pageTitle);
                }
            }
        });
        webView.loadUrl(url);
    }

    private void setPageTitle(String text) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(text == null ? "" : text);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /** Opened alone (from the splash picture), closing it goes on to the main screen. */
    @Override
    protected void onfinish() {
        if (isTaskRoot()) {
            startActivity(new Intent(this, NewMainActivity.class));
        }
        super.onfinish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    protected void onPause() {
        if (webView != null) {
            webView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
