// Stand-in for MPAndroidChart (not served by any registry here): dp and pixel conversion at the display's
// density, written from its callers.
package com.github.mikephil.charting.utils;

import android.content.res.Resources;

public final class Utils
{
    public static float convertDpToPixel(float dp)
    {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    public static float convertPixelsToDp(float px)
    {
        return px / Resources.getSystem().getDisplayMetrics().density;
    }
}
