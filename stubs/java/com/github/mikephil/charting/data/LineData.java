// Stand-in for MPAndroidChart (not served by any registry here): the line series of a chart, written from its
// callers.
package com.github.mikephil.charting.data;

import java.util.Arrays;
import java.util.List;

public class LineData
{
    private final List<LineDataSet> dataSets;

    public LineData(LineDataSet... dataSets)
    {
        this.dataSets = Arrays.asList(dataSets);
    }

    public List<LineDataSet> getDataSets()
    {
        return dataSets;
    }
}
