// Stand-in for the Google Maps SDK (it needs the Google Play services app, which this host lacks):
// the part of the map the view shows, written from maps-utils' callers.
package com.google.android.gms.maps.model;

public final class VisibleRegion
{
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds)
    {
        this.latLngBounds = latLngBounds;
    }
}
