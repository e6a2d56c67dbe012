package com.flyco.tablayout.listener;

/** Stand-in for the tab bar's tab description: a title and the icons shown selected and unselected. */
public interface CustomTabEntity {

    String getTabTitle();

    int getTabSelectedIcon();

    int getTabUnselectedIcon();
}
