/*
 * Holds the units and map-type settings in one lazily created instance. init keeps the application
 * context and reads both values from the private "settings" preferences, falling back to metric
 * and the normal map. save writes the current public fields back with apply, which does not wait
 * for the write. pxFromDp and the preferences both use the stored context, so init has to run
 * before either.
 */
package com.ralretro.allgpstools.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.maps.GoogleMap;

/**
 * The app's saved settings, loaded once NVApplication has called init.
 */
public class AppManager {
    private static AppManager instance;

    private Context context;

    public boolean isMetric = true;
    public int mapType = GoogleMap.MAP_TYPE_NORMAL;

    public static AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        SharedPreferences preferences = getPreferences();
        isMetric = preferences.getBoolean("isMetric", true);
        mapType = preferences.getInt("mapType", GoogleMap.MAP_TYPE_NORMAL);
    }

    public void save() {
        getPreferences().edit().putBoolean("isMetric", isMetric).putInt("mapType", mapType).apply();
    }

    public float pxFromDp(float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }
}
