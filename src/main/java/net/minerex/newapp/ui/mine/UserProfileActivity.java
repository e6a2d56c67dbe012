/*
 * Starts a profile screen for a user named and numbered by the caller, and hands those extras
 * straight to OtherProfileFragment as its arguments.
 */
package net.minerex.newapp.ui.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import net.minerex.newapp.R;
import net.minerex.newapp.ui.base.BaseActionBarActivity;
import net.minerex.newapp.ui.mine.fragment.OtherProfileFragment;

/**
 * A user's profile page: hosts OtherProfileFragment (arguments "username" and "userid"), whose list
 * runs under the toolbar it fades in as the page scrolls.
 */
public class UserProfileActivity extends BaseActionBarActivity {

    /**
     * The keys "username" and "userid" become the fragment's arguments, since the whole extras
     * bundle is passed on; the id is stored as a long.
     */
    public static void start(Context context, String name, long id) {
        Intent intent = new Intent(context, UserProfileActivity.class);
        intent.putExtra("username", name);
        intent.putExtra("userid", id);
        context.startActivity(intent);
    }

    @Override
    protected int setLayoutResourceIdentifier() {
        return R.layout.activity_user_profile;
    }

    @Override
    protected int getTitleToolBar() {
        return R.string.empty;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start; after recreation the restored fragment keeps its arguments and
        // state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, OtherProfileFragment.newInstance(getIntent().getExtras()),
                            OtherProfileFragment.class.getName())
                    .commit();
        }
    }
}
