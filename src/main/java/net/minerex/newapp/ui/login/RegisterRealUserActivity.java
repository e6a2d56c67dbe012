package net.minerex.newapp.ui.login;

import android.content.Context;
import android.content.Intent;

import net.minerex.newapp.data.pojo.ThirdBind;

/**
 * The first registration step after a third-party login is NewRegisterRealUserActivity with no
 * phone number: this name for it opens it with the ThirdBind as the "thirdbind" extra, which it
 * passes on to ThirdBindRigisterActivity.
 */
public final class RegisterRealUserActivity {

    private RegisterRealUserActivity() {
    }

    public static void start(Context context, ThirdBind thirdBind) {
        Intent intent = new Intent(context, NewRegisterRealUserActivity.class);
        intent.putExtra("thirdbind", thirdBind);
        context.startActivity(intent);
    }
}
