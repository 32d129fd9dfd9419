/*
 * Turns a weather icon code into a bitmap of the requested size, loading the matching drawable and
 * scaling it with filtering.
 */
package com.dorretro.weather.forecast.widgetsdata;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class MyService {
    /** The icon code's first two characters name the condition, day and night alike. */
    public static Bitmap setWeatherBG(Context context, String icon, int width, int height) {
        // Only the first two characters are used, so "10d" and "10n" both resolve to icon_10; a
        // code shorter than two characters makes substring throw.
        int id = context.getResources().getIdentifier("icon_" + icon.substring(0, 2), "drawable", context.getPackageName());
        return Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), id), width, height, true);
    }
}
