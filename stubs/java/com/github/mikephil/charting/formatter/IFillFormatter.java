// Stand-in for MPAndroidChart (not served by any registry here): where a line's fill ends, written from its
// callers.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public interface IFillFormatter
{
    float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider);
}
