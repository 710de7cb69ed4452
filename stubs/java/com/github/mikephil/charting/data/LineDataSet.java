// Stand-in for MPAndroidChart (not served by any registry here): a line series, optionally filled down to
// its fill formatter's level, written from its callers.
package com.github.mikephil.charting.data;

import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet extends DataSet<Entry> implements ILineDataSet
{
    /**
     * MPAndroidChart's default line width is 2.5, not 1.
     */
    private float lineWidth = 1f;
    private boolean drawCircles = true;
    private boolean drawFilled;
    private IFillFormatter fillFormatter;
    private Drawable fillDrawable;
    private int fillAlpha = 85;

    public LineDataSet(List<Entry> entries, String label)
    {
        super(entries, label);
    }

    public float getLineWidth()
    {
        return lineWidth;
    }

    public void setLineWidth(float width)
    {
        // Stored as given; MPAndroidChart clamps the width to 0–10 and converts it from dp to
        // pixels.
        lineWidth = width;
    }

    public boolean isDrawCirclesEnabled()
    {
        return drawCircles;
    }

    public void setDrawCircles(boolean enabled)
    {
        drawCircles = enabled;
    }

    public boolean isDrawFilledEnabled()
    {
        return drawFilled;
    }

    public void setDrawFilled(boolean filled)
    {
        drawFilled = filled;
    }

    public IFillFormatter getFillFormatter()
    {
        return fillFormatter;
    }

    public void setFillFormatter(IFillFormatter formatter)
    {
        fillFormatter = formatter;
    }

    public Drawable getFillDrawable()
    {
        return fillDrawable;
    }

    public void setFillDrawable(Drawable drawable)
    {
        fillDrawable = drawable;
    }

    public int getFillAlpha()
    {
        return fillAlpha;
    }

    public void setFillAlpha(int alpha)
    {
        fillAlpha = alpha;
    }
}
