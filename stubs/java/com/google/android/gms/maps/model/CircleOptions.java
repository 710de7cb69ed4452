// Stand-in for the Google Maps SDK (it needs the Google Play services app, which this host lacks):
// what a new circle looks like, written from its callers.
package com.google.android.gms.maps.model;

public final class CircleOptions
{
    LatLng center;
    double radius;
    int strokeColor = 0xff000000;
    int fillColor;

    public CircleOptions center(LatLng center)
    {
        this.center = center;
        return this;
    }

    /** In metres. */
    public CircleOptions radius(double radius)
    {
        this.radius = radius;
        return this;
    }

    public CircleOptions strokeColor(int color)
    {
        strokeColor = color;
        return this;
    }

    public CircleOptions fillColor(int color)
    {
        fillColor = color;
        return this;
    }
}
