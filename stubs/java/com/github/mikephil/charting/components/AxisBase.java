// Stand-in for MPAndroidChart (not served by any registry here): what the x and y axes share: their range,
// labels, limit lines and colours. An unset minimum or maximum is NaN. Written from its callers.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

public abstract class AxisBase
{
    private final List<LimitLine> limitLines = new ArrayList<>();
    private float axisMinimum = Float.NaN;
    private float axisMaximum = Float.NaN;
    private boolean granularityEnabled;
    private float granularity = 1f;
    private ValueFormatter valueFormatter;
    private int labelCount = 6;
    private boolean forceLabels;
    private boolean enabled = true;
    private int textColor = Color.BLACK;
    /** The range the chart worked out from its data, used when none is set. */
    float dataMinimum = 0f, dataMaximum = 0f;

    public void addLimitLine(LimitLine line)
    {
        limitLines.add(line);
    }

    public void removeLimitLine(LimitLine line)
    {
        limitLines.remove(line);
    }

    public List<LimitLine> getLimitLines()
    {
        return limitLines;
    }

    /** The set minimum, else the data's. */
    public float getAxisMinimum()
    {
        return Float.isNaN(axisMinimum) ? dataMinimum : axisMinimum;
    }

    public void setAxisMinimum(float min)
    {
        axisMinimum = min;
    }

    public float getAxisMaximum()
    {
        return Float.isNaN(axisMaximum) ? dataMaximum : axisMaximum;
    }

    public void setAxisMaximum(float max)
    {
        axisMaximum = max;
    }

    /** Forgets set limits, as a cleared chart does. */
    public void resetAxisRange()
    {
        axisMinimum = Float.NaN;
        axisMaximum = Float.NaN;
    }

    public void setDataRange(float min, float max)
    {
        dataMinimum = min;
        dataMaximum = max;
    }

    public boolean isGranularityEnabled()
    {
        return granularityEnabled;
    }

    public void setGranularityEnabled(boolean enabled)
    {
        granularityEnabled = enabled;
    }

    public float getGranularity()
    {
        return granularity;
    }

    public void setGranularity(float granularity)
    {
        this.granularity = granularity;
    }

    public ValueFormatter getValueFormatter()
    {
        return valueFormatter;
    }

    public void setValueFormatter(ValueFormatter formatter)
    {
        valueFormatter = formatter;
    }

    public int getLabelCount()
    {
        return labelCount;
    }

    public boolean isLabelCountForced()
    {
        return forceLabels;
    }

    public void setLabelCount(int count, boolean force)
    {
        labelCount = count;
        forceLabels = force;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public int getTextColor()
    {
        return textColor;
    }

    public void setTextColor(int color)
    {
        textColor = color;
    }

    /** The value's label: the formatter's, else the value itself. */
    public String getFormattedLabel(float value)
    {
        if (valueFormatter != null)
            return valueFormatter.getAxisLabel(value, this);
        float step = granularityEnabled ? granularity : 0.01f;
        return String.valueOf(Math.round(value / step) * step);
    }
}
