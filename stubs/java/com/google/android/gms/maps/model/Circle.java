// Stand-in for the Google Maps SDK (it needs the Google Play services app, which this host lacks):
// a circle on the map, written from its callers.
package com.google.android.gms.maps.model;

public final class Circle
{
    public final LatLng center;
    public final double radius;
    public final int strokeColor;
    public final int fillColor;
    private boolean clickable;
    private Object tag;

    public Circle(CircleOptions options)
    {
        center = options.center;
        radius = options.radius;
        strokeColor = options.strokeColor;
        fillColor = options.fillColor;
    }

    public boolean isClickable()
    {
        return clickable;
    }

    public void setClickable(boolean clickable)
    {
        this.clickable = clickable;
    }

    public Object getTag()
    {
        return tag;
    }

    public void setTag(Object tag)
    {
        this.tag = tag;
    }
}
