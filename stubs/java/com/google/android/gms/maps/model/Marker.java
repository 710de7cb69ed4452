// Stand-in for the Google Maps SDK (it needs the Google Play services app, which this host lacks):
// a marker on the map, written from its callers.
package com.google.android.gms.maps.model;

public final class Marker
{
    /** The map side of a marker: redraws, removes it and shows its info window. */
    public interface Host
    {
        void changed();

        void remove(Object shape);

        void showInfoWindow(Marker marker);

        void hideInfoWindow(Marker marker);

        boolean isInfoWindowShown(Marker marker);
    }

    private final Host host;
    private LatLng position;
    private String title;
    private String snippet;
    private BitmapDescriptor icon;
    private boolean visible;

    public Marker(Host host, MarkerOptions options)
    {
        this.host = host;
        position = options.position;
        title = options.title;
        snippet = options.snippet;
        icon = options.icon;
        visible = options.visible;
    }

    public void remove()
    {
        host.hideInfoWindow(this);
        host.remove(this);
    }

    public LatLng getPosition()
    {
        return position;
    }

    public void setPosition(LatLng position)
    {
        this.position = position;
        host.changed();
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getSnippet()
    {
        return snippet;
    }

    public void setSnippet(String snippet)
    {
        this.snippet = snippet;
    }

    public BitmapDescriptor getIcon()
    {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon)
    {
        this.icon = icon;
        host.changed();
    }

    public boolean isVisible()
    {
        return visible;
    }

    public void setVisible(boolean visible)
    {
        this.visible = visible;
        if (!visible)
            host.hideInfoWindow(this);
        host.changed();
    }

    public void showInfoWindow()
    {
        host.showInfoWindow(this);
    }

    public boolean isInfoWindowShown()
    {
        return host.isInfoWindowShown(this);
    }
}
