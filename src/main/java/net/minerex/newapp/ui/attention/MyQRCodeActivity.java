package net.minerex.newapp.ui.attention;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import net.minerex.newapp.R;
import net.minerex.newapp.ui.base.BaseActionBarActivity;

/**
 * 我的二维码: hosts MyQRCodeFragment for the signed-in user (id, name, join date, number of users
 * they referred).
 */
public class MyQRCodeActivity extends BaseActionBarActivity {

    public static void start(Context context, String userId, String name, String joinedAt, String affiliates) {
        Intent intent = new Intent(context, MyQRCodeActivity.class);
        intent.putExtra("user_id", userId);
        intent.putExtra("screen_name", name);
        intent.putExtra("create_at", joinedAt);
        intent.putExtra("affiliates", affiliates);
        context.startActivity(intent);
    }

    @Override
    protected int setLayoutResourceIdentifier() {
        return R.layout.activity_main;
    }

    @Override
    protected int getTitleToolBar() {
        return R.string.my_qrcode_title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, MyQRCodeFragment.newinstance(intent.getStringExtra("user_id"),
                            intent.getStringExtra("screen_name"), intent.getStringExtra("create_at"),
                            intent.getStringExtra("affiliates")), MyQRCodeFragment.class.getName())
                    .commit();
        }
    }

    /** Shares are started on this activity: their results go on to the fragment, which hands them to the share SDK. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment != null && (requestCode >> 16) == 0) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
