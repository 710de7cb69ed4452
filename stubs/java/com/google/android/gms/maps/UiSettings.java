// Stand-in for the Google Maps SDK (it needs the Google Play services app, which this host lacks):
// the map's controls, kept but not drawn, written from its callers.
package com.google.android.gms.maps;

public final class UiSettings
{
    private boolean zoomControlsEnabled;
    private boolean compassEnabled = true;

    public boolean isZoomControlsEnabled()
    {
        return zoomControlsEnabled;
    }

    public void setZoomControlsEnabled(boolean enabled)
    {
        zoomControlsEnabled = enabled;
    }

    public boolean isCompassEnabled()
    {
        return compassEnabled;
    }

    public void setCompassEnabled(boolean enabled)
    {
        compassEnabled = enabled;
    }
}
