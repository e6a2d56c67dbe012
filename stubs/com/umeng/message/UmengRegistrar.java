package com.umeng.message;

import android.content.Context;

/** Stand-in for the UMeng push registration: the device is never registered, so its id is "". */
public final class UmengRegistrar {

    private UmengRegistrar() {
    }

    public static String getRegistrationId(Context context) {
        return "";
    }
}
