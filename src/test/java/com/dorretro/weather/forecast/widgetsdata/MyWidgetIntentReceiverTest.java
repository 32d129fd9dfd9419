/*
 * Robolectric tests run the widget's sync path end to end against a local WeatherServer. The class
 * starts the server on a free port and sets weather.host so that FileOperation sends the API
 * requests there. Each test writes the location file through prepare, then refresh sends the sync
 * action, waits for its background tasks on AsyncTask's pool and drains the main looper before
 * inflating the receiver's RemoteViews. Other tests cover the unit and zone helpers, what
 * SplashActivity saves, the placed widget's button and the icon-font bitmap.
 */
package com.dorretro.weather.forecast.widgetsdata;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorretro.weather.forecast.R;
import com.dorretro.weather.forecast.SplashActivity;
import com.dorretro.weather.forecast.extra.TempUnitConverter;
import com.dorretro.weather.forecast.extra.Util;

import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import weatherserver.WeatherServer;

@RunWith(RobolectricTestRunner.class)
public class MyWidgetIntentReceiverTest {
    private static WeatherServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        server = new WeatherServer(0);
        // Must be set before any sync, because FileOperation reads the property each time a url is
        // set.
        System.setProperty("weather.host", server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Saves the location; Robolectric's network is connected until it is taken away here. */
    private void prepare(String location, boolean online) throws Exception {
        Files.writeString(MyWidget.locationFile().toPath(), location);
        if (!online) {
            // Removing the active network makes ConnectionDetector report offline for the rest of
            // this test; Robolectric resets shadow state between tests.
            shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        }
    }

    /** Sends the sync action, waits for that many tasks to end, and shows the receiver's views. */
    private View refresh(int tasks) throws Exception {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Counts from the pool's present total, so tasks finished by earlier tests do not count;
        // the tests pass 2 for a full sync and 0 where no fetch should start.
        long done = pool.getCompletedTaskCount() + tasks;
        MyWidgetIntentReceiver receiver = new MyWidgetIntentReceiver();
        receiver.onReceive(context, new Intent(MyWidgetIntentReceiver.WIDGET_BUTTON));
        // Polls every 10 ms for at most 1000 rounds, giving up after about 10 seconds.
        for (int i = 0; i < 1000 && pool.getCompletedTaskCount() < done; i++) {
            Thread.sleep(10);
        }
        assertTrue(pool.getCompletedTaskCount() >= done);
        // AsyncTask results are delivered on the main looper, which Robolectric holds until it is
        // idled, so the views are only final after this.
        shadowOf(Looper.getMainLooper()).idle();
        // Applying the RemoteViews inflates a real view tree whose texts and visibilities can be
        // read.
        return receiver.remoteViews.apply(context, null);
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    @Test
    public void syncShowsCurrentWeatherAndFiveDays() throws Exception {
        prepare("48.85\n2.35\n", true);
        View widget = refresh(2);
        assertEquals("Place 48.85,2.35", text(widget, R.id.tv_city));
        // The server's temperature is 300 - 48.85/2 = 275.575 K, which converts to 2.425 * 9/5 +
        // 32 = 36.365 °F, shown rounded down to 36.
        assertEquals("36\u00B0", text(widget, R.id.current_temperature)); // 275.575 K
        int[] days = {R.id.tv_day1, R.id.tv_day2, R.id.tv_day3, R.id.tv_day4, R.id.tv_day5};
        int[] icons = {R.id.tv_icon1, R.id.tv_icon2, R.id.tv_icon3, R.id.tv_icon4, R.id.tv_icon5};
        SimpleDateFormat dayName = new SimpleDateFormat("EEE");
        dayName.setTimeZone(TimeZone.getTimeZone("UTC"));
        for (int i = 0; i < 5; i++) {
            // Expects the names of the next five days in UTC; run on a Monday, that is Tue through
            // Sat.
            assertEquals(dayName.format(new Date(System.currentTimeMillis() + (i + 1) * 86400000L)), text(widget, days[i]));
            assertNotNull(((ImageView) widget.findViewById(icons[i])).getDrawable());
        }
        assertEquals(View.VISIBLE, widget.findViewById(R.id.sync_button).getVisibility());
        assertEquals(View.INVISIBLE, widget.findViewById(R.id.progressBar1).getVisibility());
    }

    @Test
    public void refreshMistakes() throws Exception {
        MyWidgetIntentReceiver receiver = new MyWidgetIntentReceiver();
        // An action other than WIDGET_BUTTON is ignored, so no views are built.
        receiver.onReceive(context, new Intent(Intent.ACTION_TIME_TICK));
        assertNull(receiver.remoteViews);

        // With no location file there is nothing to fetch, yet the day name is still shown in the
        // default zone, no toast appears and the button stays usable.
        MyWidget.locationFile().delete();
        View widget = refresh(0);
        assertEquals(new SimpleDateFormat("EEEE").format(new Date()), text(widget, R.id.tv_dayname));
        assertNull(ShadowToast.getLatestToast());
        assertEquals(View.VISIBLE, widget.findViewById(R.id.sync_button).getVisibility());

        // Latitude 91 is over the server's limit of 90, so it answers 400 with "wrong latitude";
        // the city stays empty and the progress bar is hidden again.
        prepare("91\n2.35\n", true);
        widget = refresh(2);
        assertEquals("", text(widget, R.id.tv_city));
        assertEquals(View.INVISIBLE, widget.findViewById(R.id.progressBar1).getVisibility());

        // Offline, no task starts and the not_connected toast is shown instead.
        prepare("48.85\n2.35\n", false);
        widget = refresh(0);
        assertEquals(context.getString(R.string.not_connected), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, widget.findViewById(R.id.sync_button).getVisibility());
    }

    @Test
    public void kelvinAndTimeZoneRules() {
        // 373.15 K is 100 °C, which is 100 * 9/5 + 32 = 212 °F.
        assertEquals(212.0, TempUnitConverter.convertToFahrenheit("373.15"), 1e-9);
        // The instant is late Tuesday evening in UTC but already Wednesday morning in Tokyo, nine
        // hours ahead, so the zone decides the day.
        assertEquals("Wed", Util.getDateNew(1700000000000L, "EEE", "Asia/Tokyo"));
    }

    @Test
    public void placedWidgetSyncButtonSendsTheRefresh() throws Exception {
        prepare("48.85\n2.35\n", false);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Creating the widget runs MyWidget.onUpdate and inflates its layout with the sync
        // PendingIntent attached.
        int id = shadowOf(manager).createWidget(MyWidget.class, R.layout.widget_layout);
        shadowOf(manager).getViewFor(id).findViewById(R.id.sync_button).performClick();
        // The click's broadcast reaches the receiver only once the main looper runs; being
        // offline, it toasts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(context.getString(R.string.not_connected), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void splashSavesLocationAndTimeZone() {
        // With the permission granted, onCreate saves at once instead of prompting.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(48.85);
        location.setLongitude(2.35);
        shadowOf(context.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
        // setup runs onCreate, which writes the file and preferences before the activity finishes.
        Robolectric.buildActivity(SplashActivity.class).setup();
        MyWidget.ReadFile();
        assertEquals("48.85", MyWidget.data.get(0).getStrValue());
        assertEquals("2.35", MyWidget.data.get(1).getStrValue());
        assertEquals(TimeZone.getDefault().getID(),
                context.getSharedPreferences("newweather", Context.MODE_PRIVATE).getString("timezooneid", null));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void iconFontTextIsDrawn() {
        Bitmap bitmap = new MyWidgetIntentReceiver().buildUpdate(context, "\u2600");
        assertEquals(160, bitmap.getWidth());
        assertEquals(84, bitmap.getHeight());
        int[] pixels = new int[160 * 84];
        bitmap.getPixels(pixels, 0, 160, 0, 0, 160, 84);
        // Any non-transparent pixel shows that the glyph was drawn into the 160 by 84 bitmap.
        assertTrue(Arrays.stream(pixels).anyMatch(pixel -> pixel != 0));
    }
}
