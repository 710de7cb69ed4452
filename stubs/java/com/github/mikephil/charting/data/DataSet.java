// Stand-in for MPAndroidChart (not served by any registry here): what line and bar series share, written from
// its callers.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;

import java.util.List;

public abstract class DataSet<T extends Entry>
{
    private final List<T> entries;
    private final String label;
    private int color = Color.BLUE;
    private int valueTextColor = Color.BLACK;
    private boolean drawValues = true;
    private YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;

    protected DataSet(List<T> entries, String label)
    {
        // Kept as passed, null included; MPAndroidChart turns null into an empty list and works
        // out the entries' x and y ranges here.
        this.entries = entries;
        this.label = label;
    }

    public List<T> getEntries()
    {
        return entries;
    }

    public String getLabel()
    {
        return label;
    }

    public int getColor()
    {
        return color;
    }

    public void setColor(int color)
    {
        this.color = color;
    }

    public int getValueTextColor()
    {
        return valueTextColor;
    }

    public void setValueTextColor(int color)
    {
        valueTextColor = color;
    }

    public boolean isDrawValuesEnabled()
    {
        return drawValues;
    }

    public void setDrawValues(boolean enabled)
    {
        drawValues = enabled;
    }

    public YAxis.AxisDependency getAxisDependency()
    {
        return axisDependency;
    }

    public void setAxisDependency(YAxis.AxisDependency dependency)
    {
        axisDependency = dependency;
    }
}
