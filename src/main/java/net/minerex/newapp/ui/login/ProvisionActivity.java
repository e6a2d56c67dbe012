package net.minerex.newapp.ui.login;

import android.content.Context;
import android.content.Intent;

import net.minerex.newapp.R;
import net.minerex.newapp.ui.base.BaseActionBarActivity;

/**
 * The user agreement, opened from the registration screens' agreement link: its text in a
 * scrolling page.
 */
public class ProvisionActivity extends BaseActionBarActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, ProvisionActivity.class));
    }

    @Override
    protected int setLayoutResourceIdentifier() {
        return R.layout.activity_provision;
    }

    @Override
    protected int getTitleToolBar() {
        return R.string.provision_title;
    }
}
