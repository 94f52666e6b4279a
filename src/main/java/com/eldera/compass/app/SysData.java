/*
 * HistoryFragment casts its activity to this to read the database and to report a tapped point.
 */
package com.eldera.compass.app;

import android.support.v4.view.ViewPager;

import com.eldera.compass.model.MyDataBase;

/**
 * What the history screen offers its fragments.
 */
public interface SysData {
    MyDataBase getDatabase();

    ViewPager getViewPager();

    void updateFragments();

    void searchNotify(double latitude, double longtitude);
}
