package com.orhanobut.hawk;

/** Stand-in for Hawk's log level: FULL logs each put to android.util.Log, NONE logs nothing. */
public enum LogLevel {
    NONE, FULL
}
