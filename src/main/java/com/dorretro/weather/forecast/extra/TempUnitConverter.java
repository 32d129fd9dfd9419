/*
 * Converts a Kelvin reading given as text to Fahrenheit, so "373.15" gives 212.0.
 */
package com.dorretro.weather.forecast.extra;

public class TempUnitConverter {
    /** The API answers in Kelvin. */
    public static Double convertToFahrenheit(String kelvin) {
        return (Double.parseDouble(kelvin) - 273.15) * 9 / 5 + 32;
    }
}
