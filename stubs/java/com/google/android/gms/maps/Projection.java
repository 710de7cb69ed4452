// Stand-in for the Google Maps SDK (it needs the Google Play services app, which this host lacks):
// Web-Mercator projection of the camera onto the map view, written from its callers.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection
{
    private static final double EARTH_CIRCUMFERENCE_M = 40075016.686;

    private final CameraPosition camera;
    private final int width, height;
    private final double worldSize;

    /** worldSize: the pixels of the whole world at this zoom, 256 dp times 2^zoom. */
    Projection(CameraPosition camera, int width, int height, float density)
    {
        this.camera = camera;
        this.width = width;
        this.height = height;
        this.worldSize = worldSize(camera.zoom, density);
    }

    static double worldSize(float zoom, float density)
    {
        return 256.0 * density * Math.pow(2, zoom);
    }

    /** x from 0 to 1 west to east, y from 0 to 1 north to south. */
    static double[] toWorld(LatLng point)
    {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05113, Math.min(85.05113, point.latitude))));
        return new double[] {(point.longitude + 180.0) / 360.0, 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)};
    }

    static LatLng fromWorld(double x, double y)
    {
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
        return new LatLng(lat, x * 360.0 - 180.0);
    }

    public Point toScreenLocation(LatLng point)
    {
        double[] p = toWorld(point), c = toWorld(camera.target);
        return new Point((int) Math.round((p[0] - c[0]) * worldSize + width / 2.0),
                (int) Math.round((p[1] - c[1]) * worldSize + height / 2.0));
    }

    public LatLng fromScreenLocation(Point point)
    {
        double[] c = toWorld(camera.target);
        return fromWorld(c[0] + (point.x - width / 2.0) / worldSize, c[1] + (point.y - height / 2.0) / worldSize);
    }

    /** Pixels a distance in metres takes at this latitude. */
    double metresToPixels(LatLng at, double metres)
    {
        return metres * worldSize / (EARTH_CIRCUMFERENCE_M * Math.cos(Math.toRadians(at.latitude)));
    }

    public VisibleRegion getVisibleRegion()
    {
        return new VisibleRegion(new LatLngBounds(fromScreenLocation(new Point(0, height)), fromScreenLocation(new Point(width, 0))));
    }
}
