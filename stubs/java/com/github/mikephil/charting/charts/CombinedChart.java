// Stand-in for MPAndroidChart (not served by any registry here): a chart View that keeps its
// line and bar data, axes, limit lines and legend, draws the series as plain lines and bars within
// the axis ranges, and passes touches to its OnChartGestureListener. Written from its callers.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;

import java.util.List;

public class CombinedChart extends View implements LineDataProvider
{
    public enum DrawOrder
    {
        /**
         * Only these two orders exist here, while MPAndroidChart's DrawOrder also has BUBBLE,
         * CANDLE and SCATTER.
         */
        BAR, LINE
    }

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final Legend legend = new Legend();
    /**
     * This stub keeps the description only for its enabled flag and never draws it, while
     * MPAndroidChart draws an enabled description's text on the chart.
     */
    private final Description description = new Description();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestures;
    private CombinedData data;
    private DrawOrder[] drawOrder = {DrawOrder.BAR, DrawOrder.LINE};
    private OnChartGestureListener gestureListener;
    private ChartTouchListener.ChartGesture lastGesture = ChartTouchListener.ChartGesture.NONE;
    private String noDataText = "No chart data available.";
    private boolean drawGridBackground, drawBorders, touchEnabled = true;
    private int gridBackgroundColor = Color.LTGRAY, borderColor = Color.BLACK;
    private float extraBottomOffset, extraLeftOffset, extraRightOffset;

    public CombinedChart(Context context)
    {
        this(context, null);
    }

    public CombinedChart(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
        {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e)
            {
                lastGesture = ChartTouchListener.ChartGesture.SINGLE_TAP;
                if (gestureListener != null)
                    gestureListener.onChartSingleTapped(e);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e)
            {
                lastGesture = ChartTouchListener.ChartGesture.DOUBLE_TAP;
                if (gestureListener != null)
                    gestureListener.onChartDoubleTapped(e);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e)
            {
                lastGesture = ChartTouchListener.ChartGesture.LONG_PRESS;
                if (gestureListener != null)
                    gestureListener.onChartLongPressed(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
            {
                lastGesture = ChartTouchListener.ChartGesture.DRAG;
                if (gestureListener != null)
                    gestureListener.onChartTranslate(e2, -distanceX, -distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
            {
                lastGesture = ChartTouchListener.ChartGesture.FLING;
                if (gestureListener != null)
                    gestureListener.onChartFling(e1, e2, velocityX, velocityY);
                return true;
            }
        });
    }

    public void setOnChartGestureListener(OnChartGestureListener listener)
    {
        gestureListener = listener;
    }

    public void setNoDataText(String text)
    {
        noDataText = text;
    }

    public String getNoDataText()
    {
        return noDataText;
    }

    public Description getDescription()
    {
        return description;
    }

    public Legend getLegend()
    {
        return legend;
    }

    public XAxis getXAxis()
    {
        return xAxis;
    }

    public YAxis getAxisLeft()
    {
        return axisLeft;
    }

    public YAxis getAxisRight()
    {
        return axisRight;
    }

    public void setDrawGridBackground(boolean enabled)
    {
        drawGridBackground = enabled;
    }

    public void setGridBackgroundColor(int color)
    {
        gridBackgroundColor = color;
    }

    public void setDrawBorders(boolean enabled)
    {
        drawBorders = enabled;
    }

    public void setBorderColor(int color)
    {
        borderColor = color;
    }

    public void setTouchEnabled(boolean enabled)
    {
        touchEnabled = enabled;
    }

    /** Kept only: the stand-in neither drags, zooms nor highlights. */
    public void setDragEnabled(boolean enabled)
    {
    }

    public void setScaleEnabled(boolean enabled)
    {
    }

    public void setScaleXEnabled(boolean enabled)
    {
    }

    public void setScaleYEnabled(boolean enabled)
    {
    }

    public void setPinchZoom(boolean enabled)
    {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled)
    {
    }

    public void setHighlightPerTapEnabled(boolean enabled)
    {
    }

    public void setDrawOrder(DrawOrder[] order)
    {
        drawOrder = order;
    }

    public void setExtraBottomOffset(float dp)
    {
        extraBottomOffset = dp;
    }

    public void setExtraLeftOffset(float dp)
    {
        extraLeftOffset = dp;
    }

    public void setExtraRightOffset(float dp)
    {
        extraRightOffset = dp;
    }

    public CombinedData getData()
    {
        return data;
    }

    public void setData(CombinedData data)
    {
        this.data = data;
        computeRanges();
        layoutLegend();
        invalidate();
    }

    /** Drops the data; axes and limit lines stay. */
    public void clear()
    {
        data = null;
        invalidate();
    }

    public float getYChartMin()
    {
        computeRanges();
        return Math.min(axisLeft.getAxisMinimum(), axisRight.getAxisMinimum());
    }

    public float getYChartMax()
    {
        computeRanges();
        return Math.max(axisLeft.getAxisMaximum(), axisRight.getAxisMaximum());
    }

    private boolean isEmpty()
    {
        if (data == null)
            return true;
        for (DataSet<? extends Entry> set : data.getDataSets())
            if (!set.getEntries().isEmpty())
                return false;
        return true;
    }

    /** x spans the entries (bars with their width); each y axis its series plus 10% each side. */
    private void computeRanges()
    {
        if (isEmpty())
            return;
        float barHalf = data.getBarData() != null ? data.getBarData().getBarWidth() / 2 : 0;
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE;
        float[] left = {Float.MAX_VALUE, -Float.MAX_VALUE}, right = {Float.MAX_VALUE, -Float.MAX_VALUE};
        for (DataSet<? extends Entry> set : data.getDataSets())
        {
            float half = set instanceof BarDataSet ? barHalf : 0;
            float[] range = set.getAxisDependency() == YAxis.AxisDependency.LEFT ? left : right;
            for (Entry e : set.getEntries())
            {
                minX = Math.min(minX, e.getX() - half);
                maxX = Math.max(maxX, e.getX() + half);
                range[0] = Math.min(range[0], e.getY());
                range[1] = Math.max(range[1], e.getY());
            }
        }
        if (left[0] > left[1])
            left = right;
        if (right[0] > right[1])
            right = left;
        xAxis.setDataRange(minX, maxX);
        setSpaced(axisLeft, left);
        setSpaced(axisRight, right);
    }

    private static void setSpaced(YAxis axis, float[] range)
    {
        float span = range[1] - range[0];
        if (span == 0)
            span = Math.max(Math.abs(range[1]), 1f);
        axis.setDataRange(range[0] - span * 0.1f, range[1] + span * 0.1f);
    }

    private float dp(float value)
    {
        return value * getResources().getDisplayMetrics().density;
    }

    /** One legend row, more with word wrap when the labels are wider than the chart. */
    private void layoutLegend()
    {
        if (!legend.isEnabled() || data == null)
        {
            legend.mNeededHeight = 0;
            return;
        }
        paint.setTextSize(dp(11));
        float width = 0;
        for (DataSet<? extends Entry> set : data.getDataSets())
            width += dp(14) + paint.measureText(set.getLabel() == null ? "" : set.getLabel()) + dp(10);
        int rows = (legend.isWordWrapEnabled() && getWidth() > 0) ? (int) Math.ceil(width / getWidth()) : 1;
        legend.mNeededHeight = Math.max(1, rows) * dp(16);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutLegend();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if (isEmpty())
        {
            paint.setColor(Color.DKGRAY);
            paint.setTextSize(dp(14));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            paint.setTextAlign(Paint.Align.LEFT);
            return;
        }
        computeRanges();
        RectF content = new RectF(dp(extraLeftOffset + (axisLeft.isEnabled() ? 40 : 10)), dp(10),
                getWidth() - dp(extraRightOffset + (axisRight.isEnabled() ? 40 : 10)),
                getHeight() - dp(extraBottomOffset + 20) - legend.mNeededHeight);
        if (content.width() <= 0 || content.height() <= 0)
            return;
        paint.setStyle(Paint.Style.FILL);
        if (drawGridBackground)
        {
            paint.setColor(gridBackgroundColor);
            canvas.drawRect(content, paint);
        }
        canvas.save();
        canvas.clipRect(content);
        // No grid lines or axis lines are drawn here, while MPAndroidChart draws both by default.
        for (DrawOrder order : drawOrder)
        {
            if (order == DrawOrder.BAR && data.getBarData() != null)
                for (BarDataSet set : data.getBarData().getDataSets())
                    drawBars(canvas, content, set, data.getBarData());
            if (order == DrawOrder.LINE && data.getLineData() != null)
                for (LineDataSet set : data.getLineData().getDataSets())
                    drawLine(canvas, content, set);
        }
        for (LimitLine line : xAxis.getLimitLines())
            drawLimitLine(canvas, line, px(content, line.getLimit()), content.top, px(content, line.getLimit()), content.bottom);
        for (YAxis axis : new YAxis[] {axisLeft, axisRight})
            for (LimitLine line : axis.getLimitLines())
                drawLimitLine(canvas, line, content.left, py(content, axis, line.getLimit()), content.right, py(content, axis, line.getLimit()));
        canvas.restore();
        if (drawBorders)
        {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dp(1));
            paint.setColor(borderColor);
            canvas.drawRect(content, paint);
        }
        drawLabels(canvas, content);
        drawLegend(canvas, content);
    }

    private float px(RectF content, float x)
    {
        float min = xAxis.getAxisMinimum(), max = xAxis.getAxisMaximum();
        return content.left + (max > min ? (x - min) / (max - min) : 0.5f) * content.width();
    }

    private float py(RectF content, YAxis axis, float y)
    {
        float min = axis.getAxisMinimum(), max = axis.getAxisMaximum();
        return content.bottom - (max > min ? (y - min) / (max - min) : 0.5f) * content.height();
    }

    private YAxis axisOf(DataSet<? extends Entry> set)
    {
        return set.getAxisDependency() == YAxis.AxisDependency.LEFT ? axisLeft : axisRight;
    }

    /**
     * Only the path and its fill are drawn, with no circles or value text, which MPAndroidChart
     * draws for a line data set that has them enabled, as it does by default.
     */
    private void drawLine(Canvas canvas, RectF content, LineDataSet set)
    {
        List<Entry> entries = set.getEntries();
        if (entries.isEmpty())
            return;
        YAxis axis = axisOf(set);
        Path line = new Path();
        for (Entry e : entries)
        {
            if (line.isEmpty())
                line.moveTo(px(content, e.getX()), py(content, axis, e.getY()));
            else
                line.lineTo(px(content, e.getX()), py(content, axis, e.getY()));
        }
        if (set.isDrawFilledEnabled())
        {
            float level = set.getFillFormatter() != null ? set.getFillFormatter().getFillLinePosition(set, this) : axis.getAxisMinimum();
            Path fill = new Path(line);
            fill.lineTo(px(content, entries.get(entries.size() - 1).getX()), py(content, axis, level));
            fill.lineTo(px(content, entries.get(0).getX()), py(content, axis, level));
            fill.close();
            Drawable drawable = set.getFillDrawable();
            if (drawable != null)
            {
                canvas.save();
                canvas.clipPath(fill);
                drawable.setBounds((int) content.left, (int) content.top, (int) content.right, (int) content.bottom);
                drawable.draw(canvas);
                canvas.restore();
            }
            else
            {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getColor());
                paint.setAlpha(set.getFillAlpha());
                canvas.drawPath(fill, paint);
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(set.getLineWidth()));
        paint.setColor(set.getColor());
        canvas.drawPath(line, paint);
    }

    /**
     * No value text is drawn over the bars, while MPAndroidChart draws each bar's value when the
     * data set's value drawing is on, as it is by default.
     */
    private void drawBars(Canvas canvas, RectF content, BarDataSet set, BarData barData)
    {
        YAxis axis = axisOf(set);
        float base = Math.max(axis.getAxisMinimum(), Math.min(0f, axis.getAxisMaximum()));
        int[] gradient = set.getGradientColors();
        for (BarEntry e : set.getEntries())
        {
            RectF bar = new RectF(px(content, e.getX() - barData.getBarWidth() / 2), py(content, axis, Math.max(e.getY(), base)),
                    px(content, e.getX() + barData.getBarWidth() / 2), py(content, axis, Math.min(e.getY(), base)));
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getColor());
            if (gradient != null)
                paint.setShader(new LinearGradient(0, bar.bottom, 0, bar.top, gradient[0], gradient[1], Shader.TileMode.CLAMP));
            canvas.drawRect(bar, paint);
            paint.setShader(null);
            if (set.getBarBorderWidth() > 0)
            {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(dp(set.getBarBorderWidth()));
                paint.setColor(set.getBarBorderColor());
                canvas.drawRect(bar, paint);
            }
        }
    }

    private void drawLimitLine(Canvas canvas, LimitLine line, float x1, float y1, float x2, float y2)
    {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(line.getLineWidth()));
        paint.setColor(line.getLineColor());
        float[] dashes = line.getDashes();
        paint.setPathEffect(dashes != null ? new DashPathEffect(dashes, 0) : null);
        Path path = new Path();
        path.moveTo(x1, y1);
        path.lineTo(x2, y2);
        canvas.drawPath(path, paint);
        paint.setPathEffect(null);
        if (line.getLabel() != null && !line.getLabel().isEmpty())
        {
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(dp(line.getTextSize()));
            paint.setColor(line.getTextColor());
            canvas.drawText(line.getLabel(), x2 - paint.measureText(line.getLabel()), y1 - dp(2), paint);
        }
    }

    private void drawLabels(Canvas canvas, RectF content)
    {
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(dp(10));
        if (xAxis.isEnabled())
        {
            paint.setColor(xAxis.getTextColor());
            paint.setTextAlign(Paint.Align.CENTER);
            // The labels always go below the plot area whatever XAxis position is set, while
            // MPAndroidChart places them by that position, above the plot for its default of TOP.
            for (float value : ticks(xAxis))
                canvas.drawText(xAxis.getFormattedLabel(value), px(content, value), content.bottom + dp(12), paint);
        }
        if (axisLeft.isEnabled())
        {
            paint.setColor(axisLeft.getTextColor());
            paint.setTextAlign(Paint.Align.RIGHT);
            for (float value : ticks(axisLeft))
                canvas.drawText(axisLeft.getFormattedLabel(value), content.left - dp(3), py(content, axisLeft, value), paint);
        }
        if (axisRight.isEnabled())
        {
            paint.setColor(axisRight.getTextColor());
            paint.setTextAlign(Paint.Align.LEFT);
            for (float value : ticks(axisRight))
                canvas.drawText(axisRight.getFormattedLabel(value), content.right + dp(3), py(content, axisRight, value), paint);
        }
        paint.setTextAlign(Paint.Align.LEFT);
    }

    /** labelCount values evenly from the axis minimum to its maximum. */
    private static float[] ticks(AxisBase axis)
    {
        // The step stays even whether or not the count is forced and whatever the granularity;
        // MPAndroidChart spaces labels this evenly only for a forced count and otherwise rounds
        // the step to a tidy interval.
        int count = Math.max(2, axis.getLabelCount());
        float min = axis.getAxisMinimum(), max = axis.getAxisMaximum();
        float[] values = new float[count];
        for (int i = 0; i < count; i++)
            values[i] = min + (max - min) * i / (count - 1);
        return values;
    }

    private void drawLegend(Canvas canvas, RectF content)
    {
        if (!legend.isEnabled())
            return;
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(dp(11));
        float x = content.left, y = getHeight() - legend.mNeededHeight + dp(12);
        for (DataSet<? extends Entry> set : data.getDataSets())
        {
            String label = set.getLabel() == null ? "" : set.getLabel();
            float width = dp(14) + paint.measureText(label) + dp(10);
            if (legend.isWordWrapEnabled() && x + width > getWidth() && x > content.left)
            {
                x = content.left;
                y += dp(16);
            }
            paint.setColor(set.getColor());
            canvas.drawRect(x, y - dp(9), x + dp(9), y, paint);
            paint.setColor(legend.getTextColor());
            canvas.drawText(label, x + dp(14), y, paint);
            x += width;
        }
    }

    /** A touch starts a gesture, the detector names it and the lifted finger ends it. */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (!touchEnabled)
            return false;
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
        {
            lastGesture = ChartTouchListener.ChartGesture.NONE;
            if (gestureListener != null)
                gestureListener.onChartGestureStart(event, lastGesture);
        }
        gestures.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL)
        {
            if (gestureListener != null)
                gestureListener.onChartGestureEnd(event, lastGesture);
        }
        return true;
    }
}
