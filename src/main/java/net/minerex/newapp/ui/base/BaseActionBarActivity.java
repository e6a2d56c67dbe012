package net.minerex.newapp.ui.base;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import net.minerex.newapp.R;

/**
 * Screen with a toolbar: subclasses give the layout (holding a Toolbar with id
 * screen_default_toolbar) and the title; Up and back both go through {@link #onfinish()}.
 */
public abstract class BaseActionBarActivity extends BaseActivity {

    protected Toolbar mToolBar;

    protected abstract int setLayoutResourceIdentifier();

    /** String resource of the title, 0 for none. */
    protected abstract int getTitleToolBar();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(setLayoutResourceIdentifier());
        mToolBar = (Toolbar) findViewById(R.id.screen_default_toolbar);
        if (mToolBar != null) {
            setSupportActionBar(mToolBar);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            int title = getTitleToolBar();
            actionBar.setTitle(title != 0 ? getString(title) : "");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onfinish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        onfinish();
    }

    /** Leaves the screen; subclasses override it to save drafts first. */
    protected void onfinish() {
        finish();
    }
}
