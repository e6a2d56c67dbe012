package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu geocoder. There is no map service here: a reverse geocode answers, on the
 * main thread and whatever the position, with the place set by the Java system properties
 * location.province, location.city and location.pois (comma-separated place names, one PoiInfo
 * each), defaulting to 江苏省, 南京市 and "新街口,夫子庙,玄武湖".
 */
public final class GeoCoder {

    private final Handler main = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /** Returns false when there is no listener or no position to look up. */
    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        final OnGetGeoCoderResultListener l = listener;
        if (l == null || option == null || option.location == null) {
            return false;
        }
        ReverseGeoCodeResult.AddressComponent address = new ReverseGeoCodeResult.AddressComponent();
        address.province = System.getProperty("location.province", "江苏省");
        address.city = System.getProperty("location.city", "南京市");
        address.district = "";
        List<PoiInfo> pois = new ArrayList<>();
        for (String place : System.getProperty("location.pois", "新街口,夫子庙,玄武湖").split(",")) {
            if (!place.trim().isEmpty()) {
                PoiInfo poi = new PoiInfo();
                poi.name = place.trim();
                poi.address = poi.name;
                poi.city = address.city;
                pois.add(poi);
            }
        }
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult(address, pois);
        main.post(() -> l.onGetReverseGeoCodeResult(result));
        return true;
    }

    /** Drops the listener, so a later lookup answers nobody. */
    public void destroy() {
        listener = null;
    }
}
