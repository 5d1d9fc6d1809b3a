package com.ralrizo.babydaybook.growth;

import android.support.v4.util.Pair;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;

import java.util.ArrayList;

/**
 * WHO Child Growth Standards (0 to 5 years) as percentile curves. Each table holds the -2 SD,
 * median and +2 SD values at a few anchor months; months in between are interpolated linearly and
 * each percentile is placed by its z-score on the lower or upper half of the spread, which keeps
 * the skew of the weight curves.
 */
public class Percentiles
{
    public enum ChartType
    {
        WEIGHT, HEIGHT, HEAD_SIZE
    }

    /**
     * Color resources of the curves, in the order of getPercentilesArrayList.
     */
    public static final int[] lineColors = {
            R.color.android_red, R.color.android_orange, R.color.android_green_light, R.color.android_green,
            R.color.android_green_light, R.color.android_orange, R.color.android_red};

    private static final String[] LABELS = {"P97", "P90", "P75", "P50", "P25", "P10", "P3"};
    private static final double[] Z_SCORES = {1.881, 1.282, 0.674, 0, -0.674, -1.282, -1.881};
    private static final int MAX_MONTHS = 60;
    private static final int[] ANCHOR_MONTHS = {0, 1, 2, 3, 4, 6, 9, 12, 18, 24, 36, 48, 60};

    // {-2 SD, median, +2 SD} per anchor month, kg or cm
    private static final double[][] WEIGHT_BOY = {{2.5, 3.3, 4.4}, {3.4, 4.5, 5.8}, {4.3, 5.6, 7.1}, {5.0, 6.4, 8.0},
            {5.6, 7.0, 8.7}, {6.4, 7.9, 9.8}, {7.1, 8.9, 11.0}, {7.7, 9.6, 12.0}, {8.8, 10.9, 13.7},
            {9.7, 12.2, 15.3}, {11.3, 14.3, 18.3}, {12.7, 16.3, 21.2}, {14.1, 18.3, 24.2}};
    private static final double[][] WEIGHT_GIRL = {{2.4, 3.2, 4.2}, {3.2, 4.2, 5.5}, {3.9, 5.1, 6.6}, {4.5, 5.8, 7.5},
            {5.0, 6.4, 8.2}, {5.7, 7.3, 9.3}, {6.6, 8.2, 10.5}, {7.0, 8.9, 11.5}, {8.1, 10.2, 13.2},
            {9.0, 11.5, 14.8}, {10.8, 13.9, 18.1}, {12.3, 16.1, 21.5}, {13.7, 18.2, 24.9}};
    private static final double[][] HEIGHT_BOY = {{46.1, 49.9, 53.7}, {50.8, 54.7, 58.6}, {54.4, 58.4, 62.4},
            {57.3, 61.4, 65.5}, {59.7, 63.9, 68.0}, {63.3, 67.6, 71.9}, {67.5, 72.0, 76.5}, {71.0, 75.7, 80.5},
            {76.9, 82.3, 87.7}, {81.7, 87.8, 93.9}, {88.7, 96.1, 103.5}, {94.9, 103.3, 111.7}, {100.7, 110.0, 119.2}};
    private static final double[][] HEIGHT_GIRL = {{45.4, 49.1, 52.9}, {49.8, 53.7, 57.6}, {53.0, 57.1, 61.1},
            {55.6, 59.8, 64.0}, {57.8, 62.1, 66.4}, {61.2, 65.7, 70.3}, {65.3, 70.1, 75.0}, {68.9, 74.0, 79.2},
            {74.9, 80.7, 86.5}, {80.0, 86.4, 92.9}, {87.4, 95.1, 102.7}, {94.1, 102.7, 111.3}, {99.9, 109.4, 118.9}};
    private static final double[][] HEAD_SIZE_BOY = {{32.1, 34.5, 36.9}, {35.1, 37.3, 39.5}, {36.9, 39.1, 41.3},
            {38.3, 40.5, 42.7}, {39.4, 41.6, 43.9}, {41.0, 43.3, 45.6}, {42.6, 45.0, 47.4}, {43.5, 46.0, 48.5},
            {44.7, 47.4, 50.0}, {45.5, 48.3, 51.0}, {46.6, 49.5, 52.3}, {47.3, 50.2, 53.1}, {47.9, 50.7, 53.5}};
    private static final double[][] HEAD_SIZE_GIRL = {{31.5, 33.9, 36.2}, {34.2, 36.5, 38.9}, {35.8, 38.3, 40.7},
            {37.1, 39.5, 42.0}, {38.1, 40.6, 43.1}, {39.7, 42.2, 44.8}, {41.2, 43.8, 46.4}, {42.2, 44.9, 47.5},
            {43.6, 46.2, 48.9}, {44.6, 47.2, 49.9}, {45.7, 48.5, 51.2}, {46.5, 49.3, 52.2}, {47.1, 49.9, 52.8}};

    /**
     * Returns the curves from the highest to the lowest percentile, each with one value per month
     * from 0 to 60, in kg or cm. Any gender other than "girl" uses the boys' tables.
     */
    public static ArrayList<Pair<String, double[]>> getPercentilesArrayList(ChartType chartType, String gender)
    {
        double[][] table = getTable(chartType, "girl".equals(gender));
        ArrayList<Pair<String, double[]>> list = new ArrayList<>();

        for (int p = 0; p < LABELS.length; p++)
        {
            double z = Z_SCORES[p];
            double[] values = new double[MAX_MONTHS + 1];
            for (int month = 0; month <= MAX_MONTHS; month++)
            {
                double[] sd = interpolate(table, month);
                // half of the spread between the median and +-2 SD is one SD
                double oneSd = z >= 0 ? (sd[2] - sd[1]) / 2 : (sd[1] - sd[0]) / 2;
                values[month] = sd[1] + z * oneSd;
            }
            list.add(new Pair<>(LABELS[p], values));
        }

        return list;
    }

    public static String getChartTitle(ChartType chartType, String gender)
    {
        int typeRes = chartType == ChartType.WEIGHT ? R.string.weight
                : chartType == ChartType.HEIGHT ? R.string.height : R.string.head_size;
        MyApp app = MyApp.getInstance();
        return app.getString(R.string.growth_chart_title, app.getString(typeRes),
                app.getString("girl".equals(gender) ? R.string.girls : R.string.boys));
    }

    private static double[][] getTable(ChartType chartType, boolean girl)
    {
        switch (chartType)
        {
            case WEIGHT:
                return girl ? WEIGHT_GIRL : WEIGHT_BOY;
            case HEIGHT:
                return girl ? HEIGHT_GIRL : HEIGHT_BOY;
            default:
                return girl ? HEAD_SIZE_GIRL : HEAD_SIZE_BOY;
        }
    }

    /**
     * Linear interpolation of the {-2 SD, median, +2 SD} row between the anchor months around the
     * given month.
     */
    private static double[] interpolate(double[][] table, int month)
    {
        int i = 1;
        while (i < ANCHOR_MONTHS.length - 1 && ANCHOR_MONTHS[i] < month)
            i++;
        double f = (double) (month - ANCHOR_MONTHS[i - 1]) / (ANCHOR_MONTHS[i] - ANCHOR_MONTHS[i - 1]);
        double[] row = new double[3];
        for (int k = 0; k < 3; k++)
            row[k] = table[i - 1][k] + f * (table[i][k] - table[i - 1][k]);
        return row;
    }
}
