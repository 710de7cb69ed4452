// Stand-in for the Google Maps SDK (it needs the Google Play services app, which this host lacks):
// what a new polygon looks like, written from its callers.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolygonOptions
{
    final List<LatLng> points = new ArrayList<>();
    int strokeColor = 0xff000000;
    int fillColor;

    public PolygonOptions addAll(Iterable<LatLng> points)
    {
        for (LatLng point : points)
            this.points.add(point);
        return this;
    }

    public PolygonOptions strokeColor(int color)
    {
        strokeColor = color;
        return this;
    }

    public PolygonOptions fillColor(int color)
    {
        fillColor = color;
        return this;
    }
}
