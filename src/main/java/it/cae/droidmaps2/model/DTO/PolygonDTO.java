/*
 * A serializable vertex list. The constructor keeps the caller's list and the getter returns that
 * same list, so edits made through either are seen by both.
 */
package it.cae.droidmaps2.model.DTO;

import java.io.Serializable;
import java.util.List;

/**
 * The polygon's vertices, in order.
 */
public class PolygonDTO implements Serializable {

    private List<CoordinateDTO> coordinates;

    public PolygonDTO(List<CoordinateDTO> coordinates) {
        this.coordinates = coordinates;
    }

    public List<CoordinateDTO> getCoordinates() {
        return coordinates;
    }

    @Override
    public String toString() {
        return "PolygonDTO{" +
                "coordinates=" + coordinates +
                '}';
    }
}
