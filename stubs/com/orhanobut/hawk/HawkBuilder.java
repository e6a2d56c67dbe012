package com.orhanobut.hawk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for Hawk's set-up chain: init(ctx).setEncryptionMethod(..).setStorage(..)
 * .setLogLevel(..).build() opens the store. The SQLite storage is stood in by the
 * SharedPreferences file "Hawk", and no encryption is applied.
 */
public final class HawkBuilder {

    public enum EncryptionMethod {
        MEDIUM, NO_ENCRYPTION
    }

    private final Context context;
    private SharedPreferences storage;
    private LogLevel logLevel = LogLevel.NONE;

    HawkBuilder(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static SharedPreferences newSqliteStorage(Context context) {
        return context.getSharedPreferences("Hawk", Context.MODE_PRIVATE);
    }

    public HawkBuilder setEncryptionMethod(EncryptionMethod method) {
        return this;
    }

    public HawkBuilder setStorage(SharedPreferences storage) {
        this.storage = storage;
        return this;
    }

    public HawkBuilder setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
        return this;
    }

    public void build() {
        Hawk.setup(storage != null ? storage : newSqliteStorage(context), logLevel == LogLevel.FULL);
    }
}
