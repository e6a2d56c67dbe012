package com.umeng.update;

/** Stand-in for the UMeng update check's description of a new version. */
public class UpdateResponse {

    public String version;
    public String updateLog;
}
