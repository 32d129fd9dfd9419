/*
 * Provides the home-screen widget: each update inflates widget_layout and wires its sync button to
 * broadcast the WIDGET_BUTTON action to MyWidgetIntentReceiver. It also names the location file
 * that SplashActivity writes, and ReadFile loads that file's lines into the static data list,
 * latitude then longitude.
 */
package com.dorretro.weather.forecast.widgetsdata;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;
import android.widget.RemoteViews;

import com.dorretro.weather.forecast.R;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;

public class MyWidget extends AppWidgetProvider {
    /**
     * Static and shared by every caller; each ReadFile call replaces its contents.
     */
    public static ArrayList<Item> data = new ArrayList<>();

    /** The saved location, one value a line: latitude, then longitude. */
    public static File locationFile() {
        return new File(Environment.getExternalStorageDirectory(), "weather_location.txt");
    }

    public static void ReadFile() {
        // Cleared first, so a missing or unreadable file leaves the list empty rather than holding
        // the last location.
        data.clear();
        try {
            for (String line : Files.readAllLines(locationFile().toPath())) {
                // Each line becomes one Item, so "48.85\n2.35\n" gives two items; the trailing
                // newline adds no empty entry.
                data.add(new Item(line));
            }
        } catch (IOException e) {
            Log.e("TAG", "ReadFile: " + e);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
        Intent intent = new Intent(context, MyWidgetIntentReceiver.class).setAction(MyWidgetIntentReceiver.WIDGET_BUTTON);
        // Request code 0 with the same intent gives every widget instance one shared
        // PendingIntent. FLAG_IMMUTABLE is required from Android 12 on.
        remoteViews.setOnClickPendingIntent(R.id.sync_button, PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE));
        // All the given widget ids receive the same views.
        appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
    }

    public static class Item {
        private final String strValue;

        Item(String strValue) {
            this.strValue = strValue;
        }

        public String getStrValue() {
            return strValue;
        }
    }
}
