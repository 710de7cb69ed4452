// Stand-in for the Google Maps SDK (it needs the Google Play services app, which this host lacks):
// a camera move, worked out for the map view's size when applied, written from its callers.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate
{
    interface Move
    {
        CameraPosition apply(CameraPosition current, int width, int height, float density);
    }

    final Move move;

    CameraUpdate(Move move)
    {
        this.move = move;
    }
}
