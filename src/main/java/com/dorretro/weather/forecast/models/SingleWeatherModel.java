/*
 * Holds a parsed current-weather answer: cod, place name, wind speed and direction, and weather
 * entries that reuse DailyWeatherModels.Weather for the icon code. Nothing here sets the fields;
 * they are only read.
 */
package com.dorretro.weather.forecast.models;

import java.util.List;

public class SingleWeatherModel {
    private String cod;
    private String name;
    private Wind wind;
    private List<DailyWeatherModels.Weather> weather;

    public String getCod() {
        return cod;
    }

    public String getName() {
        return name;
    }

    public Wind getWind() {
        return wind;
    }

    public List<DailyWeatherModels.Weather> getWeather() {
        return weather;
    }

    public static class Wind {
        /**
         * Speed and direction are kept as text, so callers parse them before doing arithmetic.
         */
        private String speed;
        private String deg;

        public String getSpeed() {
            return speed;
        }

        public String getDeg() {
            return deg;
        }
    }
}
