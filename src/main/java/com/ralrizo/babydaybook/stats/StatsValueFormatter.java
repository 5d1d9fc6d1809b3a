/*
 * Formats chart values (marker and axis labels) for a daily action type as plain numbers, volumes,
 * hour/minute durations or temperatures, with unit labels taken from MyUnits and string resources.
 * Two flags change the output for every type: showCountsOnly gives bare numbers, and showZero
 * decides whether zero gives an empty label. format converts milliseconds to hours for duration
 * types before passing the value to the same getFormattedValue that the chart library calls.
 */
package com.ralrizo.babydaybook.stats;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.da.DailyActionStatic;
import com.ralrizo.babydaybook.utils.MyUnits;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class StatsValueFormatter implements IValueFormatter {

  private final String daType;
  private final boolean showCountsOnly;
  private final boolean showZero;
  
  public StatsValueFormatter(String daType, boolean showCountsOnly, boolean showZero) {
    this.daType = daType;
    this.showCountsOnly = showCountsOnly;
    this.showZero = showZero;
  }

  /**
   * Marker and axis values of a stats chart by its key (number_of_times, duration, volume,
   * temperature), taken as a daily action type of that kind; durations come in milliseconds.
   */
  public StatsValueFormatter(String chartKey) {
    // For example, key "volume" becomes type "bottle" with showCountsOnly false, and
    // "number_of_times" keeps its key as the type with showCountsOnly true; zero is always shown.
    this("duration".equals(chartKey) ? "sleeping" : "volume".equals(chartKey) ? "bottle" : chartKey, "number_of_times".equals(chartKey), true);
  }

  public String format(float value) {
    // Duration types take milliseconds here, and dividing by 3,600,000 gives hours; for example,
    // 5,400,000 ms becomes 1.5 hours, which prints as 1 hour and 30 minutes.
    return getFormattedValue(DailyActionStatic.hasEndTime(daType) ? value / 3600000f : value);
  }

  @Override
  public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
    return getFormattedValue(value);
  }
  
  /**
   * The branches are checked in order: a hidden zero first, then counts-only, then volume,
   * duration and temperature, so counts-only overrides every type's units.
   */
  public String getFormattedValue(float value) {
    if (!showZero && value == 0) {
      return "";
      
    } else if (showCountsOnly) {
      return MyUnits.getFormattedDoubleAsString(value);
      
    } else if (DailyActionStatic.hasVolume(daType)) {
      return MyUnits.getFormattedDoubleAsString(value) + MyUnits.getVolumeUnitsLabel();
      
    } else if (DailyActionStatic.hasEndTime(daType)) {
      // The value is in hours; minutes are truncated, not rounded. For example, 1.5 gives
      // hour_short after 1, then a space, then minute_short after 30; 0.25 gives only 15 minutes;
      // 0 with showZero gives 0 minutes.
      int hours = (int)value;
      int minutes = (int)((value - hours) * 60);
      return (hours > 0 ? hours + MyApp.getInstance().getString(R.string.hour_short) : "")
          + (hours > 0 && minutes > 0 ? " " : "")
          + ((minutes > 0 || (hours == 0 && showZero)) ? minutes + MyApp.getInstance().getString(R.string.minute_short) : "");
      
    } else if (DailyActionStatic.isTypeTemperature(daType)) {
      return MyUnits.getFormattedDoubleAsString(value) + MyUnits.getTemperatureUnitsLabel();
      
    } else {
      return MyUnits.getFormattedDoubleAsString(value);
    }
  }
}
