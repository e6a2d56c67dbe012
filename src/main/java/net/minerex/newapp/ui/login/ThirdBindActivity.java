/*
 * Opened through start, which places the ThirdBind under "thirdbind". onCreate hands the whole
 * extras bundle to ThirdBindFragment.newinstance as the fragment's arguments, inside the container
 * of a toolbar layout titled for binding.
 */
package net.minerex.newapp.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import net.minerex.newapp.R;
import net.minerex.newapp.data.pojo.ThirdBind;
import net.minerex.newapp.ui.base.BaseActionBarActivity;

/**
 * Binds a third-party identity to an existing account: hosts ThirdBindFragment with the
 * "thirdbind" extra as its argument.
 */
public class ThirdBindActivity extends BaseActionBarActivity {

    public static void start(Context context, ThirdBind thirdBind) {
        Intent intent = new Intent(context, ThirdBindActivity.class);
        // The extras are passed on unchanged as the fragment's arguments, so this key is the one
        // the fragment receives.
        intent.putExtra("thirdbind", thirdBind);
        context.startActivity(intent);
    }

    @Override
    protected int setLayoutResourceIdentifier() {
        return R.layout.activity_toolbar_container;
    }

    @Override
    protected int getTitleToolBar() {
        return R.string.third_bind_title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start; after recreation the restored fragment already holds its
        // arguments, and adding again would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, ThirdBindFragment.newinstance(getIntent().getExtras()))
                    .commit();
        }
    }
}
