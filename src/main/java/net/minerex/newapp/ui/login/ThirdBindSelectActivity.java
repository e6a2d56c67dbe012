/*
 * Lets a user arriving from a third-party login choose between creating a new account and binding
 * to an existing one. start packs the ThirdBind into the intent, onCreate reads it back, and each
 * button passes it on to RegisterRealUserActivity or ThirdBindActivity.
 */
package net.minerex.newapp.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import net.minerex.newapp.R;
import net.minerex.newapp.data.pojo.ThirdBind;
import net.minerex.newapp.support.widget.materialdesign.views.ButtonRectangle;
import net.minerex.newapp.ui.base.BaseActionBarActivity;

public class ThirdBindSelectActivity extends BaseActionBarActivity implements View.OnClickListener {
    private ButtonRectangle signup_xiciuser;
    private ButtonRectangle bind_xiciuser;
    private ThirdBind thirdBind;

    @Override
    protected int setLayoutResourceIdentifier() {
        return R.layout.activity_thirdbindselect;
    }

    @Override
    protected int getTitleToolBar() {
        return R.string.thirdlogin;
    }

    /**
     * The ThirdBind goes in as a Serializable extra under "thirdbind", the same key onCreate
     * reads, so the two must stay in step.
     */
    public static void start(Context context, ThirdBind thirdBind) {
        Intent intent = new Intent(context, ThirdBindSelectActivity.class);
        intent.putExtra("thirdbind", thirdBind);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        signup_xiciuser = (ButtonRectangle) findViewById(R.id.signup_xiciuser);
        bind_xiciuser = (ButtonRectangle) findViewById(R.id.bind_xiciuser);
        signup_xiciuser.setRippleSpeed(50);
        bind_xiciuser.setRippleSpeed(50);
        bind_xiciuser.setOnClickListener(this);
        signup_xiciuser.setOnClickListener(this);
        thirdBind = (ThirdBind) getIntent().getSerializableExtra("thirdbind");

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.signup_xiciuser:
                RegisterRealUserActivity.start(this, thirdBind);
                // Finishing removes the chooser from the back stack once a path is taken, so back
                // from the next screen does not return here.
                finish();
                break;
            case R.id.bind_xiciuser:
                ThirdBindActivity.start(this, thirdBind);
                finish();
                break;
        }
    }


}
