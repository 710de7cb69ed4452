package it.cae.droidmaps2.model.DTO;

import java.io.Serializable;

/**
 * Both values are boxed, so either may be null in a reply, and callers check before unboxing.
 */
public class CoordinateDTO implements Serializable {

    private Double latitude;
    private Double longitude;

    public CoordinateDTO(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    @Override
    public String toString() {
        return "CoordinateDTO{" +
                "latitude=" + latitude +
                ", longitude=" + longitude +
                '}';
    }
}
