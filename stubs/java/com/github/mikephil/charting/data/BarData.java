// Stand-in for MPAndroidChart (not served by any registry here): the bar series of a chart and their width in
// x units, written from its callers.
package com.github.mikephil.charting.data;

import java.util.Arrays;
import java.util.List;

public class BarData
{
    private final List<BarDataSet> dataSets;
    private float barWidth = 0.85f;

    public BarData(BarDataSet... dataSets)
    {
        this.dataSets = Arrays.asList(dataSets);
    }

    public List<BarDataSet> getDataSets()
    {
        return dataSets;
    }

    public float getBarWidth()
    {
        return barWidth;
    }

    public void setBarWidth(float width)
    {
        barWidth = width;
    }
}
