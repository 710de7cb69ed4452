// Stand-in for the Google Maps SDK (it needs the Google Play services app, which this host lacks):
// makes marker images, written from its callers.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory
{
    public static BitmapDescriptor fromBitmap(Bitmap bitmap)
    {
        return new BitmapDescriptor(bitmap, 0);
    }

    public static BitmapDescriptor fromResource(int resourceId)
    {
        return new BitmapDescriptor(null, resourceId);
    }
}
