package net.minerex.newapp.ui.attention;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import net.minerex.newapp.R;
import net.minerex.newapp.ui.base.BaseActionBarActivity;

/**
 * The signed-in user's follows (type 1) or followers (type 2): hosts FollowListFragment with the
 * extras "id", "name", "type" as its arguments. Its layout's root is the follow_coordinator the
 * rows anchor their Snackbars to.
 */
public class FollowListActivity extends BaseActionBarActivity {

    public static void start(Context context, String id, String name, int type) {
        Intent intent = new Intent(context, FollowListActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("name", name);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected int setLayoutResourceIdentifier() {
        return R.layout.follow_view;
    }

    @Override
    protected int getTitleToolBar() {
        return R.string.empty;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, FollowListFragment.newInstance(getIntent().getExtras()),
                            FollowListFragment.class.getName())
                    .commit();
        }
    }
}
