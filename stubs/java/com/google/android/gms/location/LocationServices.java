// Stand-in for Google Play services fused location (it needs the Google Play services app, which this
// host lacks), written from its callers.
package com.google.android.gms.location;

import android.app.Activity;

public final class LocationServices
{
    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity)
    {
        return new FusedLocationProviderClient(activity);
    }
}
