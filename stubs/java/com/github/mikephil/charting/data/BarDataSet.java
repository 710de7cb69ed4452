// Stand-in for MPAndroidChart (not served by any registry here): a bar series; bars shade from the gradient's
// start colour at the base to its end colour at the top. Written from its callers.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry>
{
    private int barBorderColor = Color.BLACK;
    private float barBorderWidth;
    private int gradientStart, gradientEnd;
    private boolean gradient;

    public BarDataSet(List<BarEntry> entries, String label)
    {
        super(entries, label);
    }

    public int getBarBorderColor()
    {
        return barBorderColor;
    }

    public void setBarBorderColor(int color)
    {
        barBorderColor = color;
    }

    public float getBarBorderWidth()
    {
        return barBorderWidth;
    }

    public void setBarBorderWidth(float width)
    {
        barBorderWidth = width;
    }

    public void setGradientColor(int startColor, int endColor)
    {
        gradientStart = startColor;
        gradientEnd = endColor;
        gradient = true;
    }

    /** Start and end colours, or null without a gradient. */
    public int[] getGradientColors()
    {
        return gradient ? new int[] {gradientStart, gradientEnd} : null;
    }
}
