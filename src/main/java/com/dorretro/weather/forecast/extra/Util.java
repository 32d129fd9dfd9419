/*
 * Formats an epoch-millisecond instant with a SimpleDateFormat pattern in the named zone, so the
 * zone can change the day shown.
 */
package com.dorretro.weather.forecast.extra;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class Util {
    public static String getDateNew(long millis, String pattern, String zoneId) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        // TimeZone.getTimeZone falls back to GMT for an id it does not know.
        format.setTimeZone(TimeZone.getTimeZone(zoneId));
        return format.format(new Date(millis));
    }
}
