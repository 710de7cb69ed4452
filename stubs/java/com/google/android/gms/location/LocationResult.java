// Stand-in for Google Play services fused location (it needs the Google Play services app, which this
// host lacks): the locations an update brings, carried in the update's intent, written from its
// callers.
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

public final class LocationResult
{
    static final String EXTRA_LOCATIONS = "com.google.android.gms.location.EXTRA_LOCATIONS";

    private final List<Location> locations;

    LocationResult(List<Location> locations)
    {
        this.locations = locations;
    }

    /** The result an update intent carries, or null for any other intent. */
    public static LocationResult extractResult(Intent intent)
    {
        ArrayList<Location> locations = intent == null ? null : intent.getParcelableArrayListExtra(EXTRA_LOCATIONS);
        return locations == null ? null : new LocationResult(locations);
    }

    public List<Location> getLocations()
    {
        return locations;
    }
}
