package net.minerex.newapp.support.set;

import android.content.Context;
import android.content.SharedPreferences;

import net.minerex.newapp.app.XiciApp;
import net.minerex.newapp.data.pojo.UserPing;

/**
 * The app's settings and per-account counters, kept in SharedPreferences.
 */
public class SettingUtil {

    private static final String PREFS = "setting";
    private static final String KEY_WELCOME = "welcome_shown";
    private static final String KEY_CITY_NOTICE = "city_notice_count_";
    private static final String KEY_PHOTO_QUALITY = "update_photo_quality";

    private static SharedPreferences prefs() {
        return XiciApp.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** True once the welcome screens have been shown (false on a fresh install). */
    public static boolean getShowWelcome() {
        return prefs().getBoolean(KEY_WELCOME, false);
    }

    public static void setShowWelcome(boolean shown) {
        prefs().edit().putBoolean(KEY_WELCOME, shown).apply();
    }

    /**
     * The forum message counters (at-me, fly-me, new mail) of an account. The app's server gives
     * no such counters, so they are all 0; the city notice count is kept apart.
     */
    public static UserPing getAccountMessageCount(long accountId) {
        return new UserPing();
    }

    /** Unread city notices of an account, as last polled; 0 if none stored. */
    public static int getAccountCityNoticeCount(long accountId) {
        return prefs().getInt(KEY_CITY_NOTICE + accountId, 0);
    }

    public static void setAccountCityNoticeCount(long accountId, int count) {
        prefs().edit().putInt(KEY_CITY_NOTICE + accountId, count).apply();
    }

    /** Quality of uploaded photos: 0 low, 1 middle (the default), 2 high. */
    public static int getupdatePhotoQuality() {
        return prefs().getInt(KEY_PHOTO_QUALITY, 1);
    }
}
