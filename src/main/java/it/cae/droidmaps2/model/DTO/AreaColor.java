package it.cae.droidmaps2.model.DTO;

/**
 * Outline and fill colours of a notification area on the map.
 */
public class AreaColor {

    private final int strokeColor;
    private final int fillColor;

    public AreaColor(int strokeColor, int fillColor) {
        this.strokeColor = strokeColor;
        this.fillColor = fillColor;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getFillColor() {
        return fillColor;
    }
}
