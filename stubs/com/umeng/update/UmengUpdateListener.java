package com.umeng.update;

/** Stand-in for the UMeng update check's answer: status 0 update, 1 none, 2 no wifi, 3 time-out. */
public interface UmengUpdateListener {

    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
