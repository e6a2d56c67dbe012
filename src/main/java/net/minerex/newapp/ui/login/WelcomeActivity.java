package net.minerex.newapp.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import net.minerex.newapp.R;
import net.minerex.newapp.support.set.SettingUtil;
import net.minerex.newapp.ui.base.BaseActivity;
import net.minerex.newapp.ui.main.NewMainActivity;

/**
 * First-run screen, opened by NewMainActivity until it has been seen: a short welcome whose
 * "进入" button marks it seen and goes on to the main screen.
 */
public class WelcomeActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        findViewById(R.id.welcome_enter).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Marked before the main screen opens, or NewMainActivity would send the user back here.
        SettingUtil.setShowWelcome(true);
        startActivity(new Intent(this, NewMainActivity.class));
        finish();
    }
}
