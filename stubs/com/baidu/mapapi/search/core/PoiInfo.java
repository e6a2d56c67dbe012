package com.baidu.mapapi.search.core;

/** Stand-in for the Baidu search SDK's place of interest. */
public class PoiInfo {

    public String name;
    public String address;
    public String city;
}
