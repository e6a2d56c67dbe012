package com.baidu.mapapi.search.geocode;

/** Stand-in for the Baidu geocoder's listener: address-to-position and position-to-address answers. */
public interface OnGetGeoCoderResultListener {

    void onGetGeoCodeResult(GeoCodeResult result);

    void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
