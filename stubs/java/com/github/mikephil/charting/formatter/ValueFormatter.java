// Stand-in for MPAndroidChart (not served by any registry here): turns an axis value into its label, written
// from its callers.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

public abstract class ValueFormatter
{
    public String getAxisLabel(float value, AxisBase axis)
    {
        return String.valueOf(value);
    }
}
