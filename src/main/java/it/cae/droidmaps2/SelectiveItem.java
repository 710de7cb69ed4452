/*
 * Holds one row of the readings list: time, value, unit, station, description and how many
 * decimals to show, with plain getters and setters; it is Serializable.
 */
package it.cae.droidmaps2;

import java.io.Serializable;
import java.util.Date;

public class SelectiveItem implements Serializable {

    /**
     * Fixed, so serialized items stay readable while the fields remain compatible.
     */
    private static final long serialVersionUID = -6471697648991929940L;
    private Date mDateTime;
    /**
     * Boxed so it can be null; the list then shows the not-available text.
     */
    private Double mValue;
    private String mMU;
    private String mStationName;
    private String mDescC;
    /**
     * Digits after the decimal point when the value is formatted; 0 or less gives a whole number.
     */
    private int mDecimals;

    public SelectiveItem(Date dateTime, Double value, String myU, String stationName, String descC, int decimals) {
        mDateTime = dateTime;
        mValue = value;
        mMU = myU;
        mStationName = stationName;
        mDescC = descC;
        mDecimals = decimals;
    }

    public Date getDateTime() {
        return mDateTime;
    }

    public void setDateTime(Date dateTime) {
        mDateTime = dateTime;
    }

    public Double getValue() {
        return mValue;
    }

    public void setValue(Double value) {
        mValue = value;
    }

    public int getDecimals() {
        return mDecimals;
    }

    public void setDecimals(int decimals) {
        mDecimals = decimals;
    }

    public String getMU() {
        return mMU;
    }

    public void setMU(String myU) {
        mMU = myU;
    }

    public String getStationName() {
        return mStationName;
    }

    public void setStationName(String stationName) {
        mStationName = stationName;
    }

    public String getDescC() {
        return mDescC;
    }

    public void setDescC(String descC) {
        mDescC = descC;
    }
}
