package com.ralretro.allgpstools.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Asset fonts, each created once.
 */
public class Typefaces {
    private static final Map<String, Typeface> cache = new HashMap<>();

    // Null, the default font, when the name is null or no asset has it.
    public static synchronized Typeface get(Context context, String name) {
        if (name == null) return null;
        if (!cache.containsKey(name)) {
            try {
                cache.put(name, Typeface.createFromAsset(context.getAssets(), name));
            } catch (Exception e) {
                return null;
            }
        }
        return cache.get(name);
    }
}
