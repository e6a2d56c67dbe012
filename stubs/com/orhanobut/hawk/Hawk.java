package com.orhanobut.hawk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Hawk key/value store: each value is kept in the SharedPreferences file "Hawk"
 * as "<class>\n<Gson JSON>" ("list:<element class>\n<JSON>" for lists), so get returns the type
 * that was put and values survive a restart. Values are not encrypted. Before init, put stores
 * nothing and get answers the default.
 */
public final class Hawk {

    private static final Gson GSON = new Gson();
    private static final String LIST = "list:";
    private static SharedPreferences prefs;
    private static boolean log;

    private Hawk() {
    }

    public static HawkBuilder init(Context context) {
        return new HawkBuilder(context);
    }

    static synchronized void setup(SharedPreferences storage, boolean fullLog) {
        prefs = storage;
        log = fullLog;
    }

    /** Stores value under key; a null value removes the key. */
    public static synchronized <T> boolean put(String key, T value) {
        if (prefs == null || key == null) {
            return false;
        }
        if (value == null) {
            return remove(key);
        }
        String type;
        if (value instanceof List) {
            List<?> list = (List<?>) value;
            Object first = list.isEmpty() ? null : list.get(0);
            type = LIST + (first == null ? Object.class.getName() : first.getClass().getName());
        } else {
            type = value.getClass().getName();
        }
        if (log) {
            Log.d("Hawk", "put " + key + " (" + type + ")");
        }
        return prefs.edit().putString(key, type + "\n" + GSON.toJson(value)).commit();
    }

    public static <T> T get(String key) {
        return get(key, null);
    }

    /** Returns the value put under key, or defaultValue when there is none or it can't be read. */
    @SuppressWarnings("unchecked")
    public static synchronized <T> T get(String key, T defaultValue) {
        String stored = prefs == null || key == null ? null : prefs.getString(key, null);
        if (stored == null) {
            return defaultValue;
        }
        int cut = stored.indexOf('\n');
        try {
            String type = stored.substring(0, cut);
            Type t;
            if (type.startsWith(LIST)) {
                t = TypeToken.getParameterized(ArrayList.class, load(type.substring(LIST.length()))).getType();
            } else {
                t = load(type);
            }
            T value = (T) GSON.fromJson(stored.substring(cut + 1), t);
            return value == null ? defaultValue : value;
        } catch (Exception e) {
            Log.w("Hawk", "can't read " + key, e);
            return defaultValue;
        }
    }

    public static synchronized boolean remove(String key) {
        return prefs != null && prefs.edit().remove(key).commit();
    }

    public static synchronized boolean contains(String key) {
        return prefs != null && prefs.contains(key);
    }

    private static Class<?> load(String name) throws ClassNotFoundException {
        return Class.forName(name, false, Hawk.class.getClassLoader());
    }
}
