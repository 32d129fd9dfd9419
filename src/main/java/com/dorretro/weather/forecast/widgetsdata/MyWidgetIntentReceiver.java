/*
 * Refreshes a home-screen weather widget when a broadcast with the WIDGET_BUTTON action arrives.
 * buildUpdate(Context) writes the day name and date, shows a progress bar, reads saved coordinates
 * through MyWidget and, when a connection exists, starts two background tasks: one for current
 * conditions and one for a 16-day daily forecast. Both tasks share one FileOperation, write into
 * the same RemoteViews field and push it to all MyWidget instances through AppWidgetManager once
 * their response parses with code "200". buildUpdate must set mContext, fileOperation and
 * remoteViews before either task runs, because the tasks read those fields.
 */
package com.dorretro.weather.forecast.widgetsdata;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.dorretro.weather.forecast.R;
import com.dorretro.weather.forecast.SplashActivity;
import com.dorretro.weather.forecast.extra.ConnectionDetector;
import com.dorretro.weather.forecast.extra.TempUnitConverter;
import com.dorretro.weather.forecast.extra.Util;
import com.dorretro.weather.forecast.fileuploadingoperation.FileOperation;
import com.dorretro.weather.forecast.models.DailyWeatherModels;
import com.dorretro.weather.forecast.models.SingleWeatherModel;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

public class MyWidgetIntentReceiver extends BroadcastReceiver {
    /**
     * Index into msg for getDesc, wrapped back to 0 once it reaches msg's length; being static, it
     * keeps its value across receiver objects.
     */
    public static int clickCount = 0;
    /**
     * The only action onReceive acts on; broadcasts with any other action are ignored.
     */
    public static String WIDGET_BUTTON = "com.weather.paris16.MyWidget.ACTION_WIDGET_RECEIVER";
    FileOperation fileOperation;
    Context mContext;
    RemoteViews remoteViews;
    private boolean screenOff;
    private String[] msg = null;
    /**
     * Filled by the forecast task with addAll; entries 1 to 5 feed the five day slots, so the
     * response needs at least six entries.
     */
    ArrayList<DailyWeatherModels.List> weatherlisttemp = new ArrayList<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(WIDGET_BUTTON)) {
            buildUpdate(context);
        }

    }

    /**
     * EEEE gives the full day name and MMMM,dd gives the full month name, a comma and a two-digit
     * day such as ",07", both in the default locale.
     */
    public void buildUpdate(Context context) {
        mContext = context;
        fileOperation = new FileOperation(mContext);
        remoteViews = new RemoteViews(mContext.getPackageName(), R.layout.widget_layout);
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat simpleDateformat = new SimpleDateFormat("EEEE"); // the day of the week spelled out completely
        SimpleDateFormat monthAndDay = new SimpleDateFormat("MMMM,dd");
        String dayOfTheWeek = simpleDateformat.format(cal.getTime());
        remoteViews.setTextViewText(R.id.tv_dayname, dayOfTheWeek);
        remoteViews.setTextViewText(R.id.tv_date, monthAndDay.format(cal.getTime()));
        // Progress state stays on screen until the forecast task or a failure path calls
        // showSyncButton and pushes the views again.
        remoteViews.setViewVisibility(R.id.sync_button, View.INVISIBLE);
        remoteViews.setViewVisibility(R.id.progressBar1, View.VISIBLE);
        // Loads MyWidget.data; entry 0 is read as latitude and entry 1 as longitude, both passed
        // on as strings.
        MyWidget.ReadFile();
        if (MyWidget.data.size() > 0) {
            ConnectionDetector cd = new ConnectionDetector(mContext);
            Boolean isInternetPresent = cd.isConnectingToInternet();
            String currentlat = MyWidget.data.get(0).getStrValue();
            String currentlon = MyWidget.data.get(1).getStrValue();
            Log.e("TAG", "buildUpdate:.... " + currentlat + " >>> " + currentlon);
            if (isInternetPresent) {
                // The two tasks finish in either order, and each pushes the shared RemoteViews on
                // its own success.
                new GetWeatherData().execute(currentlat, currentlon);
                new GetForecastData().execute(currentlat, currentlon);
            } else {
                // Offline, the sync button replaces the progress bar so the user can retry.
                Toast.makeText(mContext, mContext.getResources().getString(R.string.not_connected), Toast.LENGTH_SHORT).show();
                showSyncButton();
            }
        } else {
            showSyncButton();
        }
        // Pushes the first state at once (dates plus progress bar or sync button), before either
        // task returns; updating by ComponentName reaches every placed instance of MyWidget.
        ComponentName thisWidget = new ComponentName(mContext, MyWidget.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(mContext);
        manager.updateAppWidget(thisWidget, remoteViews);
    }

    /**
     * Only changes the RemoteViews; a later updateAppWidget call is needed before the change
     * shows.
     */
    private void showSyncButton() {
        remoteViews.setViewVisibility(R.id.sync_button, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.progressBar1, View.INVISIBLE);
    }

    private String getDesc(Context context) {
        if (clickCount >= msg.length)
            clickCount = 0;

        return msg[clickCount];
    }

    private String getTitle() {
        return "Funny Jokes";
    }

    /**
     * Draws the text in the weather icon font on a 160 by 84 bitmap, centred at x 80 (half of 160)
     * with its baseline at y 60 and size 45; the font is loaded from assets on each call.
     */
    public Bitmap buildUpdate(Context mContext, String time) {
        Bitmap myBitmap = Bitmap.createBitmap(160, 84, Bitmap.Config.ARGB_4444);
        Canvas myCanvas = new Canvas(myBitmap);
        Paint paint = new Paint();
        Typeface iconFont = Typeface.createFromAsset(mContext.getAssets(), "fonts/weathericonsfont.ttf");
        paint.setAntiAlias(true);
        paint.setSubpixelText(true);
        paint.setTypeface(iconFont);
        paint.setStyle(Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setTextSize(45);
        paint.setTextAlign(Align.CENTER);
        myCanvas.drawText(time, 80, 60, paint);
        return myBitmap;
    }

    private class GetForecastData extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            remoteViews.setViewVisibility(R.id.sync_button, View.INVISIBLE);
            remoteViews.setViewVisibility(R.id.progressBar1, View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            Log.e("TAG", "doInBackground: " + params[0] + " >> " + params[1]);
            // Asks for 16 daily entries; the coordinates are inserted into the query exactly as
            // received.
            fileOperation.UploadModuleInitializeGET("https://api.openweathermap.org/data/2.5/forecast/daily?lat=" + params[0] + "&lon=" + params[1] + "&cnt=16&appid=YOUR_OPENWEATHERMAP_APP_ID");
            // The response body returned here reaches onPostExecute on the main thread.
            return fileOperation.finish();
        }

        @Override
        protected void onPostExecute(String res) {
            Log.e("TAG", "onPostExecute: " + res);
            try {
                DailyWeatherModels dailyWeatherModel = new Gson().fromJson(res, DailyWeatherModels.class);
                // A null or unparsable response or a short list ends in the catch below.
                if (dailyWeatherModel.getCod().equalsIgnoreCase("200")) {
                    weatherlisttemp.addAll(dailyWeatherModel.getList());
                    // Reads the time-zone id from another package's "newweather" preferences under
                    // the key "timezooneid" as spelled.
                    String zoneid = getPrefDetail(mContext, SplashActivity.pakageName, "newweather", "timezooneid");
                    // dt is in seconds and is multiplied by 1000 for milliseconds, so a dt of
                    // 86400 becomes 86400000, then formatted with EEE as a short day name in that
                    // zone.
                    remoteViews.setTextViewText(R.id.tv_day1, "" + Util.getDateNew(Long.parseLong(weatherlisttemp.get(1).getDt()) * 1000, "EEE", zoneid));
                    remoteViews.setTextViewText(R.id.tv_day2, "" + Util.getDateNew(Long.parseLong(weatherlisttemp.get(2).getDt()) * 1000, "EEE", zoneid));
                    remoteViews.setTextViewText(R.id.tv_day3, "" + Util.getDateNew(Long.parseLong(weatherlisttemp.get(3).getDt()) * 1000, "EEE", zoneid));
                    remoteViews.setTextViewText(R.id.tv_day4, "" + Util.getDateNew(Long.parseLong(weatherlisttemp.get(4).getDt()) * 1000, "EEE", zoneid));
                    remoteViews.setTextViewText(R.id.tv_day5, "" + Util.getDateNew(Long.parseLong(weatherlisttemp.get(5).getDt()) * 1000, "EEE", zoneid));
                    // Uses the icon code of each day's first weather entry, turned into a 50 by 50
                    // bitmap by MyService.setWeatherBG.
                    remoteViews.setImageViewBitmap(R.id.tv_icon1, MyService.setWeatherBG(mContext, weatherlisttemp.get(1).getWeather().get(0).getIcon(), 50, 50));
                    remoteViews.setImageViewBitmap(R.id.tv_icon2, MyService.setWeatherBG(mContext, weatherlisttemp.get(2).getWeather().get(0).getIcon(), 50, 50));
                    remoteViews.setImageViewBitmap(R.id.tv_icon3, MyService.setWeatherBG(mContext, weatherlisttemp.get(3).getWeather().get(0).getIcon(), 50, 50));
                    remoteViews.setImageViewBitmap(R.id.tv_icon4, MyService.setWeatherBG(mContext, weatherlisttemp.get(4).getWeather().get(0).getIcon(), 50, 50));
                    remoteViews.setImageViewBitmap(R.id.tv_icon5, MyService.setWeatherBG(mContext, weatherlisttemp.get(5).getWeather().get(0).getIcon(), 50, 50));
                    // Ends the progress state set in buildUpdate and onPreExecute.
                    showSyncButton();
                    ComponentName thisWidget = new ComponentName(mContext, MyWidget.class);
                    AppWidgetManager manager = AppWidgetManager.getInstance(mContext);
                    manager.updateAppWidget(thisWidget, remoteViews);

                }


            } catch (Exception e1) {
                e1.printStackTrace();
                // Restores the sync button and pushes the views, so a failed parse does not leave
                // the widget showing progress.
                showSyncButton();
                AppWidgetManager.getInstance(mContext).updateAppWidget(new ComponentName(mContext, MyWidget.class), remoteViews);
            }

        }

        /**
         * Reads a string from the named SharedPreferences of another package through
         * createPackageContext; gives "" when the key is absent and null when the package is not
         * found.
         */
        public String getPrefDetail(Context context, String packagename, String prefname, String key) {
            String data = null;
            try {
                data = context.createPackageContext(packagename, 0).getSharedPreferences(prefname, Context.MODE_PRIVATE).getString(key, "");
                Log.e("wallpapaername", "" + data);

            } catch (PackageManager.NameNotFoundException e) {
                Log.e("wallpapaername", e.toString());
            }
            return data;
        }

    }

    /*Fetch current weather class*/
    private class GetWeatherData extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            Log.e("TAG", "doInBackground: " + params[0] + " > " + params[1]);
            // Current-conditions request for the same coordinates the forecast task uses.
            fileOperation.UploadModuleInitializeGET("https://api.openweathermap.org/data/2.5/weather?lat=" + params[0] + "&lon=" + params[1] + "&cnt=10&appid=YOUR_OPENWEATHERMAP_APP_ID");

            return fileOperation.finish();
        }

        @Override
        protected void onPostExecute(String res) {
            Log.e("TAG", "onPostExecute: " + res);
            try {
                // Gson supplies cod, name and wind, while the raw JSONObject below supplies
                // main.temp.
                SingleWeatherModel singleWeatherInfo = new Gson().fromJson(res, SingleWeatherModel.class);
                if (singleWeatherInfo.getCod().equalsIgnoreCase("200")) {
                    JSONObject reader = new JSONObject(res);
                    JSONObject main = reader.getJSONObject("main");
                    // The converted temperature is cut to a whole number with intValue; if the
                    // converter returns a fractional value, 71.6 shows as 71.
                    String newtemp = String.valueOf(TempUnitConverter.convertToFahrenheit(main.getString("temp")).intValue());
                    // Appends the degree sign, character 0x00B0.
                    remoteViews.setTextViewText(R.id.current_temperature, newtemp + (char) 0x00B0);
                    Double windDegree = Double.parseDouble(singleWeatherInfo.getWind().getDeg());
                    // Treats the speed as metres per second: 2.23694 gives miles per hour and 3.6
                    // gives km/h, so 5 becomes 11 mph after the int cast and "18.00 km/h".
                    double mphFactor = 2.23694, cspeed = Double.parseDouble(singleWeatherInfo.getWind().getSpeed());
                    int mphSpeed = (int) (cspeed * mphFactor);
                    double kmSpeed = cspeed * 3.6;
                    // Formats with two decimals in the default locale, so the decimal separator
                    // follows that locale.
                    String kmSpeedText = String.format("%.2f", kmSpeed) + " km/h";
                    remoteViews.setTextViewText(R.id.tv_city, singleWeatherInfo.getName());
                    ComponentName thisWidget = new ComponentName(mContext, MyWidget.class);
                    AppWidgetManager manager = AppWidgetManager.getInstance(mContext);
                    // Leaves the progress bar as it is; switching back to the sync button is left
                    // to the forecast task or its failure path.
                    manager.updateAppWidget(thisWidget, remoteViews);
                    Log.e("TAG", "onPostExecute:=====" + singleWeatherInfo.getWeather().get(0).getIcon());
                }
            } catch (Exception e1) {
                // Failure is only logged here; the widget keeps whatever state was last pushed.
                e1.printStackTrace();

            }

        }

    }



}
