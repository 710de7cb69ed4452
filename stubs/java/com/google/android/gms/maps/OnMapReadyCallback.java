// Stand-in for the Google Maps SDK (it needs the Google Play services app, which this host lacks):
// told when a map can be used, written from its callers.
package com.google.android.gms.maps;

public interface OnMapReadyCallback
{
    void onMapReady(GoogleMap googleMap);
}
