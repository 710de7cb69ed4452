// Stand-in for MPAndroidChart (not served by any registry here): the kinds of touch gesture, written from its
// callers.
package com.github.mikephil.charting.listener;

public abstract class ChartTouchListener
{
    public enum ChartGesture
    {
        NONE, DRAG, SINGLE_TAP, DOUBLE_TAP, LONG_PRESS, FLING
    }
}
