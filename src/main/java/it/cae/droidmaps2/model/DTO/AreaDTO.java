/*
 * Serializable description of one geographic area: a text label plus a circle and a polygon shape.
 * Both shapes are stored as given, so either may be null. toString prints all three under the
 * label "Area" for logging.
 */
package it.cae.droidmaps2.model.DTO;

import java.io.Serializable;

public class AreaDTO implements Serializable {

    private String areaDesc;
    private CircleDTO circle;
    private PolygonDTO polygon;

    public AreaDTO(String areaDesc, CircleDTO circle, PolygonDTO polygon) {
        this.areaDesc = areaDesc;
        this.circle = circle;
        this.polygon = polygon;
    }

    public String getAreaDesc() {
        return areaDesc;
    }

    public void setAreaDesc(String areaDesc) {
        this.areaDesc = areaDesc;
    }

    public CircleDTO getCircle() {
        return circle;
    }

    public void setCircle(CircleDTO circle) {
        this.circle = circle;
    }

    public PolygonDTO getPolygon() {
        return polygon;
    }

    public void setPolygon(PolygonDTO polygon) {
        this.polygon = polygon;
    }

    @Override
    public String toString() {
        return "Area{" +
                "areaDesc='" + areaDesc + '\'' +
                ", circle=" + circle +
                ", polygon=" + polygon +
                '}';
    }
}
