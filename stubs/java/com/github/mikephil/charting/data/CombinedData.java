// Stand-in for MPAndroidChart (not served by any registry here): the line and bar data of a combined chart,
// written from its callers.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class CombinedData
{
    private LineData lineData;
    private BarData barData;
    private boolean highlightEnabled = true;

    public void setData(LineData data)
    {
        lineData = data;
    }

    public void setData(BarData data)
    {
        barData = data;
    }

    public LineData getLineData()
    {
        return lineData;
    }

    public BarData getBarData()
    {
        return barData;
    }

    public boolean isHighlightEnabled()
    {
        return highlightEnabled;
    }

    public void setHighlightEnabled(boolean enabled)
    {
        highlightEnabled = enabled;
    }

    /** Every series, lines first. */
    public List<DataSet<? extends Entry>> getDataSets()
    {
        List<DataSet<? extends Entry>> all = new ArrayList<>();
        if (lineData != null)
            all.addAll(lineData.getDataSets());
        if (barData != null)
            all.addAll(barData.getDataSets());
        return all;
    }
}
