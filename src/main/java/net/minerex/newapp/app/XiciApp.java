package net.minerex.newapp.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;

import com.anupcowkur.reservoir.Reservoir;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.search.core.PoiInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.orhanobut.hawk.Hawk;
import com.orhanobut.hawk.HawkBuilder;
import com.orhanobut.hawk.LogLevel;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import net.minerex.newapp.BuildConfig;
import net.minerex.newapp.R;
import net.minerex.newapp.data.pojo.Account;
import net.minerex.newapp.data.pojo.Board;
import net.minerex.newapp.data.pojo.CmsPost;
import net.minerex.newapp.data.pojo.XiciResult;
import net.minerex.newapp.support.request.ApiCityClient;
import net.minerex.newapp.support.request.XiciException;
import net.minerex.newapp.support.util.FrescoImgUtils;
import net.minerex.newapp.support.util.SerializableUtils;
import net.minerex.newapp.support.util.UIUtil;
import net.minerex.newapp.support.util.XiciResponseHandler;
import net.minerex.newapp.ui.thread.ThreadListActivity;

/**
 * The application: sets up storage, caches and image loaders before any screen runs, and holds the
 * process-wide state (signed-in account, selected city, last location) as static fields.
 */
public class XiciApp extends Application {

    private static final String TAG = "XiciApp";
    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_CITY_TOKEN = "city_token";
    /** 南京, the city shown until the user picks another one. */
    private static final String DEFAULT_CITY_CODE = "142320100";
    private static final long RESERVOIR_SIZE = 10 * 1024 * 1024;

    private static XiciApp instance;

    /** The signed-in account, null when logged out. */
    public static Account account;
    public static String mSelectCityCode = DEFAULT_CITY_CODE;
    public static String mCity = "";
    /** Last location fix as decimal strings, "0" when there is none. */
    public static String mLocalLatitude = "0";
    public static String mLocalLongitude = "0";
    public static List<PoiInfo> poiInfos = new ArrayList<>();
    public static LocationClient mLocationClient;
    public static String device_token = "";
    /** Set when the user closed the list-head banner; it stays closed until the process ends. */
    public static boolean closeheadvad = false;
    /** A deep-link intent parked while the splash screen runs, and the flags guarding it. */
    public static Intent tempIntent;
    public static boolean canConttinue = false;
    public static boolean splashIsRun = false;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Hawk.init(this)
                .setEncryptionMethod(HawkBuilder.EncryptionMethod.MEDIUM)
                .setStorage(HawkBuilder.newSqliteStorage(this))
                .setLogLevel(BuildConfig.DEBUG ? LogLevel.FULL : LogLevel.NONE)
                .build();
        try {
            Reservoir.init(this, RESERVOIR_SIZE);
        } catch (Exception e) {
            Log.e(TAG, "Reservoir init failed", e);
        }
        FrescoImgUtils.Init(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        account = readAccount();
        mSelectCityCode = Hawk.get("selectCityCode", DEFAULT_CITY_CODE);
        mLocalLatitude = Hawk.get("local_lat", "0");
        mLocalLongitude = Hawk.get("local_lng", "0");
        mLocationClient = new LocationClient(this);
    }

    public static XiciApp getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    public static DisplayMetrics getDisplayMetrics() {
        return getContext().getResources().getDisplayMetrics();
    }

    public static boolean islogined() {
        return account != null;
    }

    public static Account getAccount() {
        return account;
    }

    public static long getAccountId() {
        return account == null ? 0 : account.getUserid();
    }

    /**
     * Persists {@link #account} so the login survives a restart. It is kept serialized as a Base64
     * string, so the stored form does not depend on how Hawk encodes objects.
     */
    public void saveaccount() {
        byte[] bytes = account == null ? null : SerializableUtils.toByteArray(account);
        if (bytes == null) {
            Hawk.remove(KEY_ACCOUNT);
        } else {
            Hawk.put(KEY_ACCOUNT, Base64.encodeToString(bytes, Base64.NO_WRAP));
        }
    }

    private static Account readAccount() {
        String saved = Hawk.get(KEY_ACCOUNT, "");
        if (TextUtils.isEmpty(saved)) {
            return null;
        }
        try {
            return SerializableUtils.fromBytes(Base64.decode(saved, Base64.NO_WRAP));
        } catch (RuntimeException e) {
            // An unreadable entry (e.g. from an older class version) counts as logged out.
            Log.e(TAG, "saved account unreadable", e);
            return null;
        }
    }

    public static void logoutAccount() {
        account = null;
        Hawk.remove(KEY_ACCOUNT);
    }

    /** Opens the thread list of a board; n is passed on to ThreadListActivity. */
    public static void InToBoard(Context context, Board board, int n) {
        Intent intent = ThreadListActivity.getIntent(context, board, n);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void InToBoard(Context context, CmsPost post) {
        Board board = new Board();
        board.boardUrl = post.board.id;
        board.boardName = post.board.name;
        InToBoard(context, board, 0);
    }

    public static void onFailureRequest(int statusCode, Header[] headers, String body, Throwable error) {
        onFailureRequest(statusCode, body);
    }

    /**
     * Reports a failed city API call: 417 means the city token is missing or stale, so a new one is
     * fetched; status 0 means no answer at all; anything else shows the server's message.
     */
    public static void onFailureRequest(int statusCode, String body) {
        if (statusCode == 417) {
            getCityToken();
            return;
        }
        if (statusCode == 0) {
            UIUtil.showToast(getContext(), R.string.networkerror);
            return;
        }
        String msg = null;
        try {
            msg = XiciResult.city_fail(body).msg;
        } catch (XiciException e) {
            Log.e(TAG, "city error body unreadable", e);
        }
        if (TextUtils.isEmpty(msg)) {
            UIUtil.showToast(getContext(), R.string.city_api_error);
        } else {
            UIUtil.showToast(getContext(), msg);
        }
    }

    public static boolean CheckCityToken() {
        return !TextUtils.isEmpty(Hawk.get(KEY_CITY_TOKEN, ""));
    }

    /** Fetches a new city token in the background and stores it for ApiCityClient. */
    public static void getCityToken() {
        ApiCityClient.get_token(getContext(), new XiciResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                try {
                    String token = new JSONObject(content).getJSONObject("data").optString("token");
                    if (!TextUtils.isEmpty(token)) {
                        Hawk.put(KEY_CITY_TOKEN, token);
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "city token answer unreadable", e);
                }
            }
        });
    }

    public static void resetCityToken() {
        Hawk.remove(KEY_CITY_TOKEN);
    }
}
