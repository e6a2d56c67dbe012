package net.minerex.newapp.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import net.minerex.newapp.R;
import net.minerex.newapp.data.pojo.ThirdBind;
import net.minerex.newapp.ui.base.BaseActionBarActivity;

/**
 * Second registration step: verifies a phone and registers the chosen name and password (path:
 * the avatar picked, may be null; thirdBind: the identity to bind afterwards, may be null). Hosts
 * ThirdRegisterFragment with the extras as its arguments.
 */
public class ThirdBindRigisterActivity extends BaseActionBarActivity {

    public static void start(Context context, String username, String password, String path, ThirdBind thirdBind) {
        Intent intent = new Intent(context, ThirdBindRigisterActivity.class);
        intent.putExtra("username", username);
        intent.putExtra("password", password);
        intent.putExtra("path", path);
        intent.putExtra("thirdbind", thirdBind);
        context.startActivity(intent);
    }

    @Override
    protected int setLayoutResourceIdentifier() {
        return R.layout.activity_toolbar_container;
    }

    @Override
    protected int getTitleToolBar() {
        return R.string.captcha;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, ThirdRegisterFragment.newInstance(getIntent().getExtras()))
                    .commit();
        }
    }
}
