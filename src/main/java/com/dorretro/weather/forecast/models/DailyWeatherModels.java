/*
 * Holds a parsed daily forecast: a cod status string and a list of days, each with a dt timestamp
 * string and weather entries carrying an icon code. Nothing here sets the fields; the getters only
 * read them.
 */
package com.dorretro.weather.forecast.models;

public class DailyWeatherModels {
    private String cod;
    /**
     * Written in full because the nested class List hides java.util.List inside this class.
     */
    private java.util.List<List> list;

    public String getCod() {
        return cod;
    }

    public java.util.List<List> getList() {
        return list;
    }

    public static class List {
        private String dt;
        private java.util.List<Weather> weather;

        public String getDt() {
            return dt;
        }

        public java.util.List<Weather> getWeather() {
            return weather;
        }
    }

    public static class Weather {
        private String icon;

        public String getIcon() {
            return icon;
        }
    }
}
