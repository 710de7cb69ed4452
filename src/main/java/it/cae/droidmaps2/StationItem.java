/*
 * Marker data for one station, handed to the clustering library as a ClusterItem and read by
 * StationRenderer for icon color and state.
 */
package it.cae.droidmaps2;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

public class StationItem implements ClusterItem {
    /**
     * One-shot flag: StationRenderer opens the info window on render, then clears it.
     */
    public boolean infoWindowVisible = false;
    private final LatLng position;
    private final String title;
    /**
     * StationRenderer parses this as the integer station id.
     */
    private final String snippet;
    /**
     * Taken from the constructor's icon argument and passed to GraphicUtils to draw the marker.
     */
    private final int color;
    private final int stationStateId;
    /**
     * StationRenderer counts type 1 as a value state and type 2 as a trend state.
     */
    private final int stationStateTypeId;

    public StationItem(LatLng latLng, String title, String snippet, int icon, int stationStateId, int stationStateTypeId) {
        this.position = latLng;
        this.title = title;
        this.snippet = snippet;
        this.color = icon;
        this.stationStateId = stationStateId;
        this.stationStateTypeId = stationStateTypeId;
    }

    @Override
    public LatLng getPosition() {
        return position;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSnippet() {
        return snippet;
    }

    public int getColor() {
        return color;
    }

    public int getStationStateId() {
        return stationStateId;
    }

    public int getStationStateTypeId() {
        return stationStateTypeId;
    }
}
