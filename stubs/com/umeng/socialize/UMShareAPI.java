package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the UMeng share SDK's sign-in entry. No platform app or web sign-in is available,
 * so doOauthVerify answers from a test identity given as Java system properties:
 * umeng.test.openid (the platform user id, returned as "openid" and "uid") and umeng.test.token
 * (returned as "access_token"). With no umeng.test.openid the sign-in is cancelled; with
 * umeng.test.error set it fails with that message. The answer comes on the main thread.
 */
public final class UMShareAPI {

    private static UMShareAPI instance;
    private final Handler main = new Handler(Looper.getMainLooper());

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void doOauthVerify(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        final String openid = System.getProperty("umeng.test.openid");
        final String token = System.getProperty("umeng.test.token", "");
        final String error = System.getProperty("umeng.test.error");
        main.post(() -> {
            if (!TextUtils.isEmpty(error)) {
                listener.onError(platform, 0, new IllegalStateException(error));
                return;
            }
            if (TextUtils.isEmpty(openid)) {
                listener.onCancel(platform, 0);
                return;
            }
            Map<String, String> data = new HashMap<>();
            data.put("openid", openid);
            data.put("uid", openid);
            data.put("access_token", token);
            listener.onComplete(platform, 0, data);
        });
    }

    /** Platform screens would answer here; with none, there is nothing to pass on. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
