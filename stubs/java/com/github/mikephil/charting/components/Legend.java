// Stand-in for MPAndroidChart (not served by any registry here): the chart's legend; the chart works out
// mNeededHeight when it lays the legend out. Written from its callers.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class Legend
{
    public float mNeededHeight;
    private boolean enabled = true;
    private boolean wordWrapEnabled;
    private int textColor = Color.BLACK;

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public boolean isWordWrapEnabled()
    {
        return wordWrapEnabled;
    }

    public void setWordWrapEnabled(boolean enabled)
    {
        wordWrapEnabled = enabled;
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
