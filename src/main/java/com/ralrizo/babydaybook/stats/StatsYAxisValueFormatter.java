package com.ralrizo.babydaybook.stats;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;

/**
 * Y-axis labels use the same rules as the bar value labels.
 */
public class StatsYAxisValueFormatter implements YAxisValueFormatter {

  private final String daType;
  private final boolean showCountsOnly;
  private final boolean showZero;
  
  public StatsYAxisValueFormatter(String daType, boolean showCountsOnly, boolean showZero) {
    this.daType = daType;
    this.showCountsOnly = showCountsOnly;
    this.showZero = showZero;
  }
  
  @Override
  public String getFormattedValue(float value, YAxis yAxis) {
    // A new StatsValueFormatter is built for every label, so both formatters always agree.
    return new StatsValueFormatter(daType, showCountsOnly, showZero).getFormattedValue(value);
  }

}
