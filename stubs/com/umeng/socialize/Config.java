package com.umeng.socialize;

/** Stand-in for the UMeng share SDK's global settings: the OAuth redirect address set before sign-in. */
public final class Config {

    public static String REDIRECT_URL = "";

    private Config() {
    }
}
