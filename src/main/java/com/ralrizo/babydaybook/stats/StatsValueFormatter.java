package com.ralrizo.babydaybook.stats;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.data.sqlite.DailyActionStatic;
import com.ralrizo.babydaybook.utils.MyUnits;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Formats chart values by daily action type; the branches are checked in order, so the zero and
 * counts-only checks win over any unit suffix.
 */
public class StatsValueFormatter implements ValueFormatter {

  private final String daType;
  private final boolean showCountsOnly;
  private final boolean showZero;
  
  public StatsValueFormatter(String daType, boolean showCountsOnly, boolean showZero) {
    this.daType = daType;
    this.showCountsOnly = showCountsOnly;
    this.showZero = showZero;
  }

  @Override
  public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
    return getFormattedValue(value);
  }
  
  public String getFormattedValue(float value) {
    // Zero gives an empty label unless showZero is set, so bars with no data stay unlabeled.
    if (!showZero && value == 0) {
      return "";
      
    } else if (showCountsOnly) {
      return MyUnits.getFormattedDoubleAsString(value);
      
    } else if (DailyActionStatic.hasVolume(daType)) {
      return MyUnits.getFormattedDoubleAsString(value) + MyUnits.getVolumeUnits("units_system");
      
    } else if (DailyActionStatic.hasEndTime(daType)) {
      // Duration values are hours with a fraction; 1.5 gives 1 hour and 30 minutes, shown as the
      // two short unit strings joined by a space.
      int hours = (int)value;
      // Minutes are truncated, not rounded, so 0.999 hours gives 59 minutes.
      int minutes = (int)((value - hours) * 60);
      return (hours > 0 ? hours + MyApp.getInstance().getString(R.string.hour_short) : "")
          + (hours > 0 && minutes > 0 ? " " : "")
          + ((minutes > 0 || (hours == 0 && showZero)) ? minutes + MyApp.getInstance().getString(R.string.minute_short) : "");
      
    } else if (DailyActionStatic.isTypeTemperature(daType)) {
      return MyUnits.getFormattedDoubleAsString(value) + MyUnits.getTemperatureUnits();
      
    } else {
      return MyUnits.getFormattedDoubleAsString(value);
    }
  }
}
