/*
 * Draws one growth measure (weight, height or head size) against age in months for a chosen baby,
 * with only the right Y axis visible. The constructor that takes a chart type fixes the measure
 * and styles the axes and legend. Each call to setBabyAndYears then rebuilds the style, the marker
 * and a fresh list of data sets. Sets are added in a fixed order: the baby's own readings, an
 * adjusted-age line for a premature baby, same-gender babies when comparison is enabled, and
 * finally the percentile curves, which also set the Y range. Points sit at age in months, computed
 * as days divided by 30.45.
 */
package com.ralrizo.babydaybook.growth;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.util.AttributeSet;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.baby.BabyStatic;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.data.models.Growth;
import com.ralrizo.babydaybook.log.AppLog;
import com.ralrizo.babydaybook.prefs.PrefsMgr;
import com.ralrizo.babydaybook.utils.MyUnits;
import com.ralrizo.babydaybook.utils.ThemeUtils;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.Days;

public class GrowthLineChart extends LineChart implements OnChartValueSelectedListener
{
    /**
     * Last non-null baby passed to setBabyAndYears. Its gender picks the percentile tables and the
     * title, and its uid decides which set gets the bold, highlightable style.
     */
    private Baby baby;
    private Percentiles.ChartType chartType;
    /**
     * Rebuilt from empty on every setBabyAndYears call, then wrapped in the LineData handed to the
     * chart.
     */
    private ArrayList<ILineDataSet> dataSets;
    /**
     * years * 12. It is the X axis maximum and the last whole month for which percentile points
     * are built.
     */
    private int maxMonths;

    public GrowthLineChart(Context context)
    {
        super(context);
    }

    public GrowthLineChart(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Only this constructor sets the value-selection listener and styles the axes and legend. The
     * chartType stored here is later read by the Y formatter, the marker and every data-building
     * method.
     */
    public GrowthLineChart(Context ctx, Percentiles.ChartType chartType)
    {
        super(ctx);
        this.chartType = chartType;

        setOnChartValueSelectedListener(this);

        // X axis
        XAxis xAxis = getXAxis();
        xAxis.setGridColor(ContextCompat.getColor(getContext(), R.color.chart_grid_color));
        xAxis.setTextColor(ContextCompat.getColor(getContext(), R.color.grey_600));
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // With granularity 1 below, the 14 labels fall on whole months.
        xAxis.setLabelCount(14);
        xAxis.setLabelRotationAngle(45);
        xAxis.setGranularity(1); // at least 1 month
        xAxis.setValueFormatter(new GrowthXAxisValueFormatter());

        // left Y axis
        getAxisLeft().setEnabled(false); // we show only right Y Axis

        // right Y axis
        YAxis axisRight = getAxisRight();
        axisRight.setDrawAxisLine(true);
        axisRight.setDrawLabels(true);
        axisRight.setTextColor(ContextCompat.getColor(getContext(), R.color.grey_600));
        axisRight.setDrawGridLines(true);
        axisRight.setGridColor(ContextCompat.getColor(getContext(), R.color.chart_grid_color));
        // Y labels step by no less than a tenth of a display unit.
        axisRight.setGranularity(0.1f);
        axisRight.setValueFormatter(new GrowthYAxisValueFormatter(this.chartType));
        axisRight.setLabelCount(10);

        // legend
        Legend legend = getLegend();
        legend.setTextColor(ThemeUtils.getTextSecondaryColor(getContext()));
        legend.setOrientation(Legend.LegendOrientation.VERTICAL);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        // The legend is drawn inside the plot area, stacked vertically in the top-left corner.
        legend.setDrawInside(true);
        legend.setForm(Legend.LegendForm.DEFAULT);
    }

    /**
     * Requires baby and maxMonths to be set first: the title uses the baby's gender and the X axis
     * is capped at maxMonths. A new marker is created on every call, so it always carries the
     * current baby and chart type.
     */
    private void applyChartStyle()
    {
        // enable touch gestures
        setTouchEnabled(true);

        setExtraOffsets(0, 0, 0, 10);
        setDrawGridBackground(false);

        Description description = new Description();
        description.setTextColor(ContextCompat.getColor(getContext(), R.color.grey_600));
        description.setText(Percentiles.getChartTitle(this.chartType, baby.getGender()));
        setDescription(description);
        setDrawBorders(false);
        setHardwareAccelerationEnabled(true);

        // enable scaling
        setScaleEnabled(true);
        setDragEnabled(true);
        setPinchZoom(true);
        setDoubleTapToZoomEnabled(true);

        XAxis xAxis = getXAxis();
        xAxis.setAxisMaximum(maxMonths);

        // create a custom MarkerView (extend MarkerView) and specify the layout
        // to use for it
        GrowthMarkerView mv = new GrowthMarkerView(getContext(), baby, chartType);

        // set the marker to the chart
        mv.setChartView(this);
        setMarker(mv);
    }

    /**
     * A null baby keeps the previously set one, so the chart can be redrawn for a new year span
     * alone. If no baby was ever set, nothing happens. For example, years = 2 gives maxMonths =
     * 24.
     */
    void setBabyAndYears(Baby baby, int years)
    {
        if (baby != null)
            this.baby = baby;

        if (this.baby == null)
            return;

        AppLog.d("baby.getUid(): " + this.baby.getUid() + ", yearsToShow: " + years + ", mChartType: " + chartType);
        maxMonths = years * 12;

        // Clears any highlighted point from the old data before the data sets are replaced.
        highlightValues(null);

        resetTracking();

        applyChartStyle();

        // A fresh list is needed here because the add methods below only append to it.
        dataSets = new ArrayList<>();

        addBabyGrowthSet(this.baby);

        // add other babies growth data also
        if (PrefsMgr.getInstance().isPrefCompareInGrowthEnabled())
        {
            ArrayList<Baby> babyList = MyApp.getInstance().uiDataCtrl.getBabiesListFromSqlite();

            for (Baby otherBaby : babyList)
            {
                // add only other babies with same gender
                if (otherBaby.getUid().equals(this.baby.getUid()) || !otherBaby.getGender().equals(this.baby.getGender()))
                    continue;

                addBabyGrowthSet(otherBaby);
            }
        }

        // Added last, after every baby set; this step also sets the Y axis minimum and maximum.
        addPercentileSets();

        LineData data = new LineData(dataSets);
        setData(data);
        invalidate();
    }

    /**
     * The baby parameter may be the chart's own baby or a compared one. Readings are fetched
     * oldest first, so the line runs left to right.
     */
    private void addBabyGrowthSet(Baby baby)
    {
        ArrayList<Entry> values = new ArrayList<>();
        ArrayList<Growth> growthList = MyApp.getInstance().uiDataCtrl.getGrowthListOrderedByDateAscFromSqlite(baby.getUid());

        for (Growth growth : growthList)
        {
            // Stays 0 if chartType matches no case, and such readings are then dropped by the
            // check below.
            double measurement = 0;

            switch (chartType)
            {
                case WEIGHT:
                    measurement = MyUnits.getConvertedGrowthWeight(growth.getWeight(), baby.isConvertUnitsEnabled());
                    break;
                case HEIGHT:
                    measurement = MyUnits.getConvertedGrowthHeight(growth.getHeight(), baby.isConvertUnitsEnabled());
                    break;
                case HEAD_SIZE:
                    measurement = MyUnits.getConvertedGrowthHeadSize(growth.getHeadSize(), baby.isConvertUnitsEnabled());
                    break;
            }

            // full number months + remaining part as a fraction of month
            if (measurement > 0)
            {
                // Both dates are taken at the start of the day, so time of day does not change the
                // count. For example, 61 days gives x = 61 / 30.45 ≈ 2.003 months.
                double days = Days.daysBetween(baby.getBirthdayStartOfDayDt(), new DateTime(growth.getDateMillis()).withTimeAtStartOfDay()).getDays();

                Entry entry = new Entry((float) (days / 30.45), (float) measurement);
                values.add(entry);
            }
        }

        // do not draw a chart for data sets with no data
        if (values.isEmpty())
            return;

        int color = BabyStatic.getBabyUiColor(baby);

        LineDataSet set = new LineDataSet(values, baby.getName());
        set.setColor(color);
        set.setDrawCircles(true);
        set.setCircleColor(color);
        set.setDrawCircleHole(true);
        set.setDrawValues(false);

        // Only the chart's own baby gets the thick line, hollow circles and a dashed highlight
        // line; compared babies get thin lines with no highlight.
        if (baby.getUid().equals(this.baby.getUid()))
        {
            set.setLineWidth(3);
            set.setCircleRadius(4);
            set.setCircleHoleRadius(2);
            set.setCircleColorHole(ThemeUtils.getBackgroundColor(getContext()));
            set.setHighlightEnabled(true);
            set.setDrawHighlightIndicators(true);
            set.setHighLightColor(color);
            set.enableDashedHighlightLine(10, 5, 0);
        }
        else
        {
            set.setLineWidth(2);
            set.setCircleRadius(1);
            set.setCircleColorHole(color);
            set.setHighlightEnabled(false);
        }

        // The set is appended before any adjusted-age set, so the adjusted line always follows its
        // own baby in the list.
        dataSets.add(set);

        // for premature babies - add also assumed adjusted growth values
        // based on estimated birthday
        if (baby.getUid().equals(this.baby.getUid()))
        {
            // Only the chart's own baby, with the premature flag equal to 1, gets the adjusted-age
            // line.
            if (baby.getIsPremature() == 1)
                addAdjustedAgeSet(values, baby);
        }
    }

    private void addAdjustedAgeSet(ArrayList<Entry> values, Baby baby)
    {
        // for premature babies - add also  assumed adjusted growth values
        // based on estimated birthday
        int estimatedAge = Days.daysBetween(baby.getBirthdayStartOfDayDt(), baby.getExpectedBirthdayStartOfDayDt()).getDays();

        if (estimatedAge > 0)
        {
            ArrayList<Entry> adjExpValues = new ArrayList<>();

            for (Entry growthEntry : values)
            {
                // Shifts each point left by the early days expressed in months. For example, 40
                // days early is a shift of about 1.314, so a reading at x = 1.0 would land at
                // −0.314 and is dropped.
                float adjAge = growthEntry.getX() - (estimatedAge / 30.45f);

                if (adjAge >= 0)
                {
                    Entry adjEntry = new Entry(adjAge, growthEntry.getY());
                    adjExpValues.add(adjEntry);
                }
            }

            if (adjExpValues.isEmpty())
                return;

            String label = baby.getName() + " - " + getResources().getString(R.string.adjusted_age);

            LineDataSet adjExpSet = new LineDataSet(adjExpValues, label);
            adjExpSet.setLineWidth(3);
            adjExpSet.setDrawValues(false);
            adjExpSet.setDrawCircles(true);
            adjExpSet.setCircleRadius(2);
            adjExpSet.setDrawCircleHole(false);
            adjExpSet.setHighlightEnabled(false);

            // adj-ed colors
            int color = BabyStatic.getBabyUiColor(baby);
            // A darker shade of the baby's color, so the adjusted line can be told apart from the
            // actual one.
            color = ThemeUtils.getDarkerColor(color);
            adjExpSet.setColor(color);
            adjExpSet.setCircleColor(color);

            dataSets.add(adjExpSet);
        }
    }

    private void addPercentileSets()
    {
        // If no tables exist for this type and gender, no percentile curves are drawn and the Y
        // axis range is left unchanged.
        ArrayList<Pair<String, double[]>> percentilesArrayList = Percentiles.getPercentilesArrayList(chartType, baby.getGender());

        if (percentilesArrayList == null)
            return;

        for (int j = 0; j < percentilesArrayList.size(); j++)
        {
            ArrayList<Entry> values = new ArrayList<>();

            double[] chartData = percentilesArrayList.get(j).second;

            // One point per whole month, from 0 to maxMonths inclusive, each converted to the
            // display unit.
            for (int i = 0; i <= maxMonths; i++)
            {
                double value = toDisplayUnit(chartData[i]);
                Entry entry = new Entry(i, (float) value);
                values.add(entry);

                // The last table's month-0 value sets the Y minimum at 60 percent. For example,
                // 3.0 gives a minimum of 1.8.
                if ((j == percentilesArrayList.size() - 1) && (i == 0))
                {
                    float minYAxis = (float) (0.6 * value);

                    AppLog.d("mChartType: " + chartType + ", minY: " + minYAxis);

                    getAxisLeft().setAxisMinimum(minYAxis);
                    getAxisRight().setAxisMinimum(minYAxis);
                }

                // The first table's value at maxMonths sets the Y maximum at 110 percent. For
                // example, 15.0 gives a maximum of 16.5.
                if ((j == 0) && (i == maxMonths))
                {
                    float maxYAxis = (float) (1.1 * value);

                    AppLog.d("mChartType: " + chartType + ", maxY: " + maxYAxis);

                    getAxisLeft().setAxisMaximum(maxYAxis);
                    getAxisRight().setAxisMaximum(maxYAxis);
                }
            }

            LineDataSet set = new LineDataSet(values, percentilesArrayList.get(j).first);
            set.setLineWidth(1);
            set.setDrawValues(false);

            set.enableDashedLine(10, 10, 0);

            set.setDrawCircles(false);

            set.setHighlightEnabled(false);

            // The line color is picked by table position, so lineColors is indexed in the same
            // order as the tables.
            int color = ContextCompat.getColor(getContext(), Percentiles.lineColors[j]);

            // make semi transparent
            color = Color.argb(150, Color.red(color), Color.green(color), Color.blue(color));
            set.setColor(color);

            dataSets.add(set);
        }
    }

    /**
     * Treats table values as kilograms or centimetres. It converts to pounds or inches when the
     * matching global growth unit preference is on, and otherwise returns the value unchanged.
     */
    private double toDisplayUnit(double value)
    {
        switch (chartType)
        {
            case WEIGHT:
                PrefsMgr prefsMgr = PrefsMgr.getInstance();
                return prefsMgr.isPrefGrowthWeightUnitsPoundsAndOunces() ? MyUnits.kgToLb(value) : value;

            case HEIGHT:
                prefsMgr = PrefsMgr.getInstance();
                return prefsMgr.isPrefGrowthHeightUnitsInches() ? MyUnits.cmToIn(value) : value;

            case HEAD_SIZE:
                prefsMgr = PrefsMgr.getInstance();
                return prefsMgr.isPrefGrowthHeadSizeUnitsInches() ? MyUnits.cmToIn(value) : value;
        }

        return value;
    }

    @Override
    public void onValueSelected(Entry e, Highlight h)
    {
        // A selection is only logged; the marker view shows the details.
        AppLog.d("entry: " + e + ", dataSetIndex: " + h.getDataSetIndex());
    }

    @Override
    public void onNothingSelected()
    {

    }
}
