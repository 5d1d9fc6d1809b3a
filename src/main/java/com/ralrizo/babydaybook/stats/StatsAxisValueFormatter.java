/*
 * Formats chart axis labels by handing each value to a StatsValueFormatter built with the stored
 * chart key; the axis argument is never read.
 */
package com.ralrizo.babydaybook.stats;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/**
 * Y-axis labels use the same rules as the marker values.
 */
public class StatsAxisValueFormatter implements IAxisValueFormatter {

  /**
   * Chooses how StatsValueFormatter formats values for this chart.
   */
  private final String chartKey;

  public StatsAxisValueFormatter(String chartKey) {
    this.chartKey = chartKey;
  }

  @Override
  public String getFormattedValue(float value, AxisBase axis) {
    // A new StatsValueFormatter is built for every label, so both formatters always agree.
    return new StatsValueFormatter(chartKey).format(value);
  }

}
