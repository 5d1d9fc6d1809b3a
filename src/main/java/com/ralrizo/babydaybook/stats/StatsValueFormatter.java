package com.ralrizo.babydaybook.stats;

import com.ralrizo.babydaybook.da.DailyActionStatic;
import com.ralrizo.babydaybook.utils.MyUnits;

/**
 * Formats chart values by chart key; duration values are milliseconds, volume and temperature are
 * already in the display units.
 */
public class StatsValueFormatter {

  private final String chartKey;

  public StatsValueFormatter(String chartKey) {
    this.chartKey = chartKey;
  }

  public String format(float value) {
    if ("volume".equals(chartKey)) {
      return MyUnits.getFormattedVolumeAsString(value) + MyUnits.getVolumeUnitsLabel();

    } else if ("duration".equals(chartKey)) {
      return DailyActionStatic.getFormattedDuration((long) value, false, false, false, false, true);

    } else if ("temperature".equals(chartKey)) {
      return MyUnits.getFormattedTemperatureAsString(value) + MyUnits.getTemperatureUnitsLabel();

    } else {
      return MyUnits.getFormattedDoubleAsString(value);
    }
  }
}
