// Stand-in for Google Play services fused location (it needs the Google Play services app, which this
// host lacks): asks android.location.LocationManager for updates and sends each location to the
// PendingIntent as a LocationResult, written from its callers.
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class FusedLocationProviderClient
{
    private static final Map<PendingIntent, android.location.LocationListener> LISTENERS = new HashMap<>();

    private final Context context;

    FusedLocationProviderClient(Context context)
    {
        this.context = context.getApplicationContext();
    }

    /** High accuracy asks GPS, anything else the network provider; the caller holds the permission. */
    @SuppressLint("MissingPermission")
    public void requestLocationUpdates(LocationRequest request, PendingIntent callbackIntent)
    {
        removeLocationUpdates(callbackIntent);
        android.location.LocationListener listener = location -> {
            ArrayList<Location> locations = new ArrayList<>();
            locations.add(location);
            try
            {
                callbackIntent.send(context, 0, new Intent().putParcelableArrayListExtra(LocationResult.EXTRA_LOCATIONS, locations));
            }
            catch (PendingIntent.CanceledException e)
            {
                removeLocationUpdates(callbackIntent);
            }
        };
        LISTENERS.put(callbackIntent, listener);
        String provider = request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        manager().requestLocationUpdates(provider, request.interval, request.smallestDisplacement, listener, Looper.getMainLooper());
    }

    public void removeLocationUpdates(PendingIntent callbackIntent)
    {
        android.location.LocationListener listener = LISTENERS.remove(callbackIntent);
        if (listener != null)
            manager().removeUpdates(listener);
    }

    private LocationManager manager()
    {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }
}
