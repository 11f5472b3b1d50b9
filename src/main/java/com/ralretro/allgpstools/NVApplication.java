package com.ralretro.allgpstools;

import android.app.Application;

import com.ralretro.allgpstools.utils.AppManager;

public class NVApplication extends Application {
    /**
     * Local broadcast that the map's buttons send when an ad may be shown.
     */
    public static final String SHOW_AD = "com.ralretro.allgpstools.SHOW_AD";

    @Override
    public void onCreate() {
        super.onCreate();
        AppManager.getInstance().init(this);
    }
}
