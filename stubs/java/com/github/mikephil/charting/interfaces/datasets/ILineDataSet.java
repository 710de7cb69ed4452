// Stand-in for MPAndroidChart (not served by any registry here): a line series, as a fill formatter sees it,
// written from its callers.
package com.github.mikephil.charting.interfaces.datasets;

public interface ILineDataSet
{
}
