package net.minerex.newapp.ui.login;

import android.content.Context;
import android.content.Intent;

import net.minerex.newapp.data.pojo.ThirdBind;

/**
 * The first registration step (NewRegisterRealUserActivity, no phone number) reached after a
 * third-party login: the ThirdBind goes along as the "thirdbind" extra and on to
 * ThirdBindRigisterActivity.
 */
public class RegisterRealUserActivity extends NewRegisterRealUserActivity {

    public static void start(Context context, ThirdBind thirdBind) {
        Intent intent = new Intent(context, RegisterRealUserActivity.class);
        intent.putExtra("thirdbind", thirdBind);
        context.startActivity(intent);
    }
}
