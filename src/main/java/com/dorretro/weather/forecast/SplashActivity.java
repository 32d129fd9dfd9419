/*
 * Runs at launch with no UI of its own to store what the widget needs. If coarse location is
 * already granted it saves at once; otherwise it asks and saves only when the answer is a grant.
 * Saving writes the default time zone id to the newweather preferences, then the network
 * provider's last known latitude and longitude, one a line, to MyWidget.locationFile, which
 * MyWidget.ReadFile reads back. The activity finishes in every path, whether permission was given
 * or refused.
 */
package com.dorretro.weather.forecast;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.dorretro.weather.forecast.widgetsdata.MyWidget;

import java.io.FileWriter;
import java.io.IOException;
import java.util.TimeZone;

public class SplashActivity extends Activity {
    public static String pakageName = "com.dorretro.weather.forecast";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            saveLocation();
            finish();
        } else {
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An interrupted permission dialog delivers empty arrays, so the length check keeps a
        // cancelled request from reading index 0 and counts it as a refusal.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            saveLocation();
        }
        finish();
    }

    private void saveLocation() {
        // The time zone is stored before the location check, so it is saved even when no location
        // is known.
        getSharedPreferences("newweather", MODE_PRIVATE).edit().putString("timezooneid", TimeZone.getDefault().getID()).apply();
        Location location = ((LocationManager) getSystemService(LOCATION_SERVICE)).getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        // With no last known fix the file is left as it was, so a previously saved location stays
        // in use.
        if (location == null) {
            return;
        }
        try (FileWriter writer = new FileWriter(MyWidget.locationFile())) {
            // Writes for example "48.85\n2.35\n", which ReadFile turns into two items, latitude
            // first.
            writer.write(location.getLatitude() + "\n" + location.getLongitude() + "\n");
        } catch (IOException e) {
            Log.e("TAG", "saveLocation: " + e);
        }
    }
}
