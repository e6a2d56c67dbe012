package net.minerex.newapp.ui.attention;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import net.minerex.newapp.R;
import net.minerex.newapp.ui.base.BaseActionBarActivity;

/**
 * Another user's follows (type 1) or followers (type 2): hosts OtherFollowListFragment with the
 * extras "id" (the user's city id), "name", "type" as its arguments.
 */
public class OtherFollowListActivity extends BaseActionBarActivity {

    public static void start(Context context, String id, String name, int type) {
        Intent intent = new Intent(context, OtherFollowListActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("name", name);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected int setLayoutResourceIdentifier() {
        return R.layout.activity_main;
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
                    .replace(R.id.container, OtherFollowListFragment.newInstance(getIntent().getExtras()),
                            OtherFollowListFragment.class.getName())
                    .commit();
        }
    }
}
