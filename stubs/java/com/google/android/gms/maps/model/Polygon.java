// Stand-in for the Google Maps SDK (it needs the Google Play services app, which this host lacks):
// a polygon on the map, written from its callers.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon
{
    public final List<LatLng> points;
    public final int strokeColor;
    public final int fillColor;
    private boolean clickable;
    private Object tag;

    public Polygon(PolygonOptions options)
    {
        points = new ArrayList<>(options.points);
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
