/*
 * Serializable circle made of a boxed radius, which can be null when unset, and a CoordinateDTO
 * center; no range or unit check is applied.
 */
package it.cae.droidmaps2.model.DTO;

import java.io.Serializable;

public class CircleDTO implements Serializable {

    private Double radius;
    private CoordinateDTO center;

    public CircleDTO(Double radius, CoordinateDTO center) {
        this.radius = radius;
        this.center = center;
    }

    public Double getRadius() {
        return radius;
    }

    public void setRadius(Double radius) {
        this.radius = radius;
    }

    public CoordinateDTO getCenter() {
        return center;
    }

    public void setCenter(CoordinateDTO center) {
        this.center = center;
    }

    @Override
    public String toString() {
        return "CircleDTO{" +
                "radius=" + radius +
                ", center=" + center +
                '}';
    }
}
