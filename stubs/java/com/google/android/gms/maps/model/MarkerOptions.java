// Stand-in for the Google Maps SDK (it needs the Google Play services app, which this host lacks):
// what a new marker looks like, written from its callers.
package com.google.android.gms.maps.model;

public final class MarkerOptions
{
    LatLng position;
    String title;
    String snippet;
    BitmapDescriptor icon;
    boolean draggable;
    boolean visible = true;

    public MarkerOptions position(LatLng position)
    {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title)
    {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet)
    {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon)
    {
        this.icon = icon;
        return this;
    }

    public MarkerOptions draggable(boolean draggable)
    {
        this.draggable = draggable;
        return this;
    }

    public MarkerOptions visible(boolean visible)
    {
        this.visible = visible;
        return this;
    }
}
