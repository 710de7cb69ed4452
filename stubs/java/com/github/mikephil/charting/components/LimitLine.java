// Stand-in for MPAndroidChart (not served by any registry here): a line at one axis value, written from its
// callers.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class LimitLine
{
    private final float limit;
    private final String label;
    private float lineWidth = 2f;
    private int lineColor = Color.RED;
    private float dashLength;
    private float spaceLength;
    private float textSize = 9f;
    private int textColor = Color.BLACK;

    public LimitLine(float limit, String label)
    {
        this.limit = limit;
        this.label = label;
    }

    public float getLimit()
    {
        return limit;
    }

    public String getLabel()
    {
        return label;
    }

    public float getLineWidth()
    {
        return lineWidth;
    }

    public void setLineWidth(float width)
    {
        // The width is stored unchanged, while MPAndroidChart clamps it to between 0.2 and 12.
        lineWidth = width;
    }

    public int getLineColor()
    {
        return lineColor;
    }

    public void setLineColor(int color)
    {
        lineColor = color;
    }

    /**
     * The phase is ignored here, while MPAndroidChart passes it to the line's DashPathEffect.
     */
    public void enableDashedLine(float lineLength, float spaceLength, float phase)
    {
        dashLength = lineLength;
        this.spaceLength = spaceLength;
    }

    /** Dash and gap lengths, or null for a solid line. */
    public float[] getDashes()
    {
        return dashLength > 0 ? new float[] {dashLength, spaceLength} : null;
    }

    public float getTextSize()
    {
        return textSize;
    }

    public void setTextSize(float size)
    {
        textSize = size;
    }

    public int getTextColor()
    {
        return textColor;
    }

    public void setTextColor(int color)
    {
        textColor = color;
    }
}
