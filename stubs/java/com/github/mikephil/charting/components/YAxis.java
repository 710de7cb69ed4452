// Stand-in for MPAndroidChart (not served by any registry here): a vertical axis, left or right, written from
// its callers.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase
{
    public enum AxisDependency
    {
        LEFT, RIGHT
    }

    private final AxisDependency side;

    public YAxis(AxisDependency side)
    {
        this.side = side;
    }

    public AxisDependency getAxisDependency()
    {
        return side;
    }
}
