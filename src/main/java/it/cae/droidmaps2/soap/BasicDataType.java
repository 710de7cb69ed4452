package it.cae.droidmaps2.soap;

import org.ksoap2.serialization.SoapObject;

/**
 * The kinds of basic data GetBasicData can return; a request item is written as its name.
 */
public enum BasicDataType {
    Stations,
    Elements,
    Quantities,
    ExtendedElements;

    /**
     * A reply item names its kind in its first child; an item without children gives null.
     */
    public static BasicDataType valueOf(SoapObject soapObject) {
        return soapObject.getPropertyCount() > 0 ? valueOf(String.valueOf(soapObject.getProperty(0))) : null;
    }
}
