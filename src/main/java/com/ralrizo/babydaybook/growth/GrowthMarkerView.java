/*
 * Popup shown above a highlighted point of the growth chart, giving the baby's age at that point
 * and the value with its units. The chart creates it with the baby and chart type being drawn.
 * refreshContent turns the point's month position back into days since birth and fills the two
 * text views from the chart_marker_view layout.
 */
package com.ralrizo.babydaybook.growth;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.TextView;

import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.baby.BabyStatic;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.log.AppLog;
import com.ralrizo.babydaybook.utils.MyUnits;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

@SuppressLint("ViewConstructor")
public class GrowthMarkerView extends MarkerView
{
    private Baby baby;
    private Percentiles.ChartType chartType;
    private TextView dateView;
    private TextView contentView;

    public GrowthMarkerView(Context context, Baby baby, Percentiles.ChartType chartType)
    {
        super(context, R.layout.chart_marker_view);

        this.baby = baby;
        this.chartType = chartType;

        this.dateView = (TextView) findViewById(R.id.tv_date);
        this.contentView = (TextView) findViewById(R.id.tv_content);
    }

    // callbacks every time the MarkerView is redrawn, can be used to update the content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight)
    {
        // convert months to days and round
        int days = (int) Math.round(30.45 * highlight.getX());
        AppLog.d("days: " + days);

        String babyAge = BabyStatic.getBabyAge(this.baby.getBirthdayStartOfDayDt().getMillis(), this.baby.getBirthdayStartOfDayDt().plusDays(days).getMillis());

        dateView.setText(babyAge);
        contentView.setText(MyUnits.getFormattedGrowthValueWithUnits(e.getY(), this.chartType, false));

        // this will perform necessary layouting
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset()
    {
        // Centers the marker horizontally on the point, with its bottom edge at the point.
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }
}
