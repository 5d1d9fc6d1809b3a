/*
 * Static helpers that turn stored values into display values and back, reading the current unit
 * choice from PrefsMgr on every call. The getConverted methods go from stored to display values
 * and the convert...ToMetric methods reverse them; both return the value unchanged when convert is
 * false or the metric unit is chosen. Formatting uses the default locale's decimal separator, and
 * parseStringToDouble accepts either a dot or a comma, so formatted text parses back.
 */
package com.ralrizo.babydaybook.utils;

import android.support.v4.util.Pair;

import com.ralrizo.babydaybook.growth.Percentiles;
import com.ralrizo.babydaybook.prefs.PrefsMgr;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Unit conversion and formatting. Values are kept metric (ml, Celsius, kg, cm) for a baby with
 * unit conversion on, and shown in the units chosen in settings; with conversion off they are kept
 * and shown as entered. The boolean "convert" arguments are the baby's conversion flag.
 */
public class MyUnits {

    /**
     * Conversion factors; a round trip through a pair of methods returns the input up to
     * floating-point rounding.
     */
    private static final double ML_PER_FLUID_OUNCE = 29.5735;
    private static final double LB_PER_KG = 2.20462262;
    private static final double CM_PER_IN = 2.54;

    private static PrefsMgr prefs() {
        return PrefsMgr.getInstance();
    }

    /**
     * Accepts a comma as the decimal separator; text that is not a number gives 0.
     */
    public static double parseStringToDouble(String text) {
        try {
            // Example: " 3,5 " gives 3.5; null text also gives 0, because the NullPointerException
            // from trim is caught.
            return Double.parseDouble(text.trim().replace(',', '.'));
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getFormattedDoubleAsString(double value) {
        return getFormattedDoubleAsString(value, 2);
    }

    /**
     * At most the given number of decimals, without trailing zeros.
     */
    public static String getFormattedDoubleAsString(double value, int decimals) {
        // The pattern "0" keeps at least one integer digit and no grouping, and the maximum
        // fraction digits drops trailing zeros. Example with 2 decimals: 3.456 gives "3.46" and
        // 3.5 gives "3.5", or "3,5" in a comma locale.
        DecimalFormat format = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.getDefault()));
        format.setMaximumFractionDigits(decimals);
        return format.format(value);
    }

    /*
     * Volume
     */

    public static double getConvertedVolume(double milliliters, boolean convert) {
        // Example: 120 ml shows as about 4.0577 oz.
        return convert && prefs().isPrefVolumeUnitsFluidOunces() ? milliliters / ML_PER_FLUID_OUNCE : milliliters;
    }

    public static double convertVolumeToMetric(double volume, boolean convert) {
        return convert && prefs().isPrefVolumeUnitsFluidOunces() ? volume * ML_PER_FLUID_OUNCE : volume;
    }

    public static String getFormattedVolumeAsString(double volume) {
        // Ounces show one decimal and millilitres none, so 4.0577 oz shows as "4.1".
        return getFormattedDoubleAsString(volume, prefs().isPrefVolumeUnitsFluidOunces() ? 1 : 0);
    }

    public static String getVolumeUnitsLabel() {
        return prefs().isPrefVolumeUnitsFluidOunces() ? "oz" : "ml";
    }

    /*
     * Temperature
     */

    public static double getConvertedTemperature(double celsius, boolean convert) {
        // Example: 37 °C gives 98.6 °F, and convertTemperatureToMetric turns 98.6 back into 37.
        return convert && prefs().isPrefTemperatureFahrenheit() ? celsius * 9 / 5 + 32 : celsius;
    }

    public static double convertTemperatureToMetric(double temperature, boolean convert) {
        return convert && prefs().isPrefTemperatureFahrenheit() ? (temperature - 32) * 5 / 9 : temperature;
    }

    public static String getFormattedTemperatureAsString(double temperature) {
        return getFormattedDoubleAsString(temperature, 1);
    }

    public static String getTemperatureUnitsLabel() {
        return prefs().isPrefTemperatureFahrenheit() ? "°F" : "°C";
    }

    /**
     * The default, minimum and maximum are in the units values are kept in: Celsius when the
     * baby's values are converted, otherwise the units chosen in settings.
     */
    public static double getDefaultTemperatureValue(boolean convert) {
        // 97.9 is 36.6 °C in Fahrenheit rounded to one decimal, as 93.2 and 109.4 are for 34 and
        // 43.
        return isTemperatureKeptInFahrenheit(convert) ? 97.9 : 36.6;
    }

    public static double getMinTemperatureValue(boolean convert) {
        return isTemperatureKeptInFahrenheit(convert) ? 93.2 : 34;
    }

    public static double getMaxTemperatureValue(boolean convert) {
        return isTemperatureKeptInFahrenheit(convert) ? 109.4 : 43;
    }

    private static boolean isTemperatureKeptInFahrenheit(boolean convert) {
        // True only for a baby without conversion whose settings choose Fahrenheit.
        return !convert && prefs().isPrefTemperatureFahrenheit();
    }

    /*
     * Growth
     */

    public static double getConvertedGrowthWeight(double kilograms, boolean convert) {
        // Gives decimal pounds, which lbsToLbOz splits for display. Example: 3.25 kg gives about
        // 7.165 lb.
        return convert && prefs().isPrefGrowthWeightUnitsPoundsAndOunces() ? kgToLb(kilograms) : kilograms;
    }

    public static double getConvertedGrowthHeight(double centimeters, boolean convert) {
        // Example: 50 cm gives about 19.69 in.
        return convert && prefs().isPrefGrowthHeightUnitsInches() ? cmToIn(centimeters) : centimeters;
    }

    public static double getConvertedGrowthHeadSize(double centimeters, boolean convert) {
        return convert && prefs().isPrefGrowthHeadSizeUnitsInches() ? cmToIn(centimeters) : centimeters;
    }

    public static String getGrowthWeightUnitsLabel() {
        return prefs().isPrefGrowthWeightUnitsPoundsAndOunces() ? "lb" : "kg";
    }

    public static String getGrowthHeightUnitsLabel() {
        return prefs().isPrefGrowthHeightUnitsInches() ? "in" : "cm";
    }

    public static String getGrowthHeadSizeUnitsLabel() {
        return prefs().isPrefGrowthHeadSizeUnitsInches() ? "in" : "cm";
    }

    public static String getFormattedGrowthHeightAsString(double height) {
        return getFormattedDoubleAsString(height, 1);
    }

    public static String getFormattedGrowthHeadSizeAsString(double headSize) {
        return getFormattedDoubleAsString(headSize, 1);
    }

    /**
     * A value already in display units, with its label, for example "3.25 kg". With dashIfNone a
     * value of zero or less (not measured) shows as "-".
     */
    public static String getFormattedGrowthValueWithUnits(double value, Percentiles.ChartType chartType, boolean dashIfNone) {
        // Checked before the switch, so an unmeasured weight never shows as "0 kg".
        if (dashIfNone && value <= 0) {
            return "-";
        }
        switch (chartType) {
            case WEIGHT:
                // Weight keeps three decimals, enough for whole grams; height and head size keep
                // one.
                return getFormattedDoubleAsString(value, 3) + " " + getGrowthWeightUnitsLabel();
            case HEIGHT:
                return getFormattedGrowthHeightAsString(value) + " " + getGrowthHeightUnitsLabel();
            default:
                return getFormattedGrowthHeadSizeAsString(value) + " " + getGrowthHeadSizeUnitsLabel();
        }
    }

    public static double kgToLb(double kilograms) {
        return kilograms * LB_PER_KG;
    }

    public static double cmToIn(double centimeters) {
        return centimeters / CM_PER_IN;
    }

    public static double inToCm(double inches) {
        return inches * CM_PER_IN;
    }

    /**
     * For example 3.25 gives (3, 250).
     */
    public static Pair<Integer, Integer> kgsToKgG(double kilograms) {
        // Rounded to whole grams first, so 3.2499999 gives (3, 250) rather than (3, 249).
        long grams = Math.round(kilograms * 1000);
        return new Pair<>((int) (grams / 1000), (int) (grams % 1000));
    }

    /**
     * For example 7.5 gives (7, 8.0). Rounded to thousandths of an ounce before the split, so
     * 12.99999 gives (13, 0.0), not (12, 16.0).
     */
    public static Pair<Integer, Double> lbsToLbOz(double pounds) {
        long thousandthOunces = Math.round(pounds * 16 * 1000);
        return new Pair<>((int) (thousandthOunces / 16000), (thousandthOunces % 16000) / 1000.0);
    }

    public static double lbOzToLbs(int pounds, double ounces) {
        return pounds + ounces / 16;
    }

    public static double lbOzToKg(int pounds, double ounces) {
        // Example: 7 lb 8 oz is 7.5 lb, about 3.402 kg.
        return lbOzToLbs(pounds, ounces) / LB_PER_KG;
    }
}
