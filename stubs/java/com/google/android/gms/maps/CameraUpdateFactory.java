// Stand-in for the Google Maps SDK (it needs the Google Play services app, which this host lacks):
// makes camera moves, written from its callers.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory
{
    static final float MIN_ZOOM = 2f, MAX_ZOOM = 21f;

    public static CameraUpdate newCameraPosition(CameraPosition position)
    {
        return new CameraUpdate((current, width, height, density) -> position);
    }

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom)
    {
        return new CameraUpdate((current, width, height, density) -> new CameraPosition(target, zoom));
    }

    /**
     * Centres the bounds and zooms so they fit the view less padding on each side; throws
     * IllegalStateException while the view has no size.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding)
    {
        return new CameraUpdate((current, width, height, density) -> {
            if (width <= 0 || height <= 0)
                throw new IllegalStateException("Map size can't be 0. Most likely, layout has not yet occured for the map view.");
            double[] sw = Projection.toWorld(bounds.southwest), ne = Projection.toWorld(bounds.northeast);
            double spanX = Math.max(ne[0] - sw[0], 1e-9), spanY = Math.max(sw[1] - ne[1], 1e-9);
            double fitX = Math.max(width - 2 * padding, 1) / (256.0 * density * spanX);
            double fitY = Math.max(height - 2 * padding, 1) / (256.0 * density * spanY);
            float zoom = (float) (Math.log(Math.min(fitX, fitY)) / Math.log(2));
            zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
            LatLng center = Projection.fromWorld((sw[0] + ne[0]) / 2, (sw[1] + ne[1]) / 2);
            return new CameraPosition(center, zoom);
        });
    }
}
