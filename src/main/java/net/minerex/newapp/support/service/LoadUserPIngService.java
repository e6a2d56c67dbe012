package net.minerex.newapp.support.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import net.minerex.newapp.app.XiciApp;
import net.minerex.newapp.data.pojo.CityNoticePing;
import net.minerex.newapp.support.request.ApiCityClient;
import net.minerex.newapp.support.request.XiciException;
import net.minerex.newapp.support.util.XiciResponseHandler;

import org.apache.http.Header;

/**
 * While an account is logged in, asks the server for its unread city notice count at once and then
 * every minute; each answer is stored and posted through CityNoticePing.postEvent. Stops itself
 * once logged out. Starting it again while it runs restarts the minute.
 */
public class LoadUserPIngService extends Service {

    private static final long INTERVAL = 60 * 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            if (!XiciApp.islogined()) {
                stopSelf();
                return;
            }
            ApiCityClient.get_notice_ping(LoadUserPIngService.this, new XiciResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    super.onSuccess(response);
                    if (!XiciApp.islogined()) {
                        return;
                    }
                    try {
                        CityNoticePing.postEvent(CityNoticePing.parse(response));
                    } catch (XiciException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String body, Throwable error) {
                    // Quiet in the background: the next poll tries again; 417 means the city token
                    // has expired, so a new one is fetched first.
                    if (statusCode == 417) {
                        XiciApp.getCityToken();
                    }
                }
            });
            handler.postDelayed(this, INTERVAL);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handler.removeCallbacks(poll);
        handler.post(poll);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(poll);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
