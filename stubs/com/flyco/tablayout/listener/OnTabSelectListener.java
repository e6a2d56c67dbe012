package com.flyco.tablayout.listener;

/** Stand-in for the tab bar's listener: a tap on another tab, or on the current tab again. */
public interface OnTabSelectListener {

    void onTabSelect(int position);

    void onTabReselect(int position);
}
