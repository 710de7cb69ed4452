// Stand-in for MPAndroidChart (not served by any registry here): the chart, as a fill formatter sees it,
// written from its callers.
package com.github.mikephil.charting.interfaces.dataprovider;

public interface LineDataProvider
{
}
