package com.umeng.message;

import android.content.Context;

/** Stand-in for the UMeng push SDK: there is no push service here, so enabling it does nothing. */
public final class PushAgent {

    private static PushAgent instance;

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void enable() {
    }
}
