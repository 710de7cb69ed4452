/*
 * Holds one status record for a station element, filled either by Gson from JSON keys named in the
 * annotations or from a ksoap2 SoapObject by the second constructor. That constructor looks up
 * each named property, parses it from text when it arrives as a SoapPrimitive or takes it directly
 * when already typed, and leaves the field at its Java default when the property is absent. The
 * KvmSerializable methods expose 16 properties by fixed index, so getProperty and getPropertyInfo
 * must keep the same index order. Static helpers check a state number against Data.alertStatesHMap
 * and choose the value to show from customTrend according to the stored trend setting.
 */
package com.FensaLio.WebServices.DataService2;

import com.google.gson.annotations.SerializedName;

import it.cae.droidmaps2.Data;
import it.cae.droidmaps2.PersistentStorage;
import it.cae.droidmaps2.util.IsoDateExt;

import java.util.Date;
import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

/**
 * Fields are public and read directly; the Gson names match the SOAP property names read in the
 * constructor, so one name serves both formats.
 */
public class DataStatus implements KvmSerializable {

    @SerializedName("Id")
    public int id;
    @SerializedName("DateTime")
    public Date dateTime;
    @SerializedName("LastValue")
    public double lastValue;
    @SerializedName("Trend")
    public double trend;
    @SerializedName("CustomTrend")
    public CustomTrend customTrend;
    @SerializedName("ValueAsId")
    public int valueAsId;
    @SerializedName("ValueAsDescr")
    public String valueAsDescr;
    @SerializedName("TrendAsId")
    public int trendAsId;
    @SerializedName("TrendAsDescr")
    public String trendAsDescr;
    @SerializedName("PresenceAsId")
    public int presenceAsId;
    @SerializedName("PresenceAsDescr")
    public String presenceAsDescr;
    @SerializedName("StationId")
    public int stationId;
    @SerializedName("StationStateId")
    public int stationStateId;
    @SerializedName("StationStateTypeId")
    public int stationStateTypeId;
    @SerializedName("ElementStateId")
    public int elementStateId;
    @SerializedName("ElementStateTypeId")
    public int elementStateTypeId;

    /**
     * Leaves every field at its default (0, 0.0 or null); Gson can build instances through this
     * constructor before setting fields.
     */
    public DataStatus(){
    }

    /**
     * Each block repeats one pattern: read the property only if hasProperty is true, then convert
     * it by its runtime type; a present but null property leaves the field unchanged.
     */
    public DataStatus(SoapObject soapObject){
        // A null source gives the same all-default object as the no-arg constructor.
        if (soapObject == null)
            return;
        if (soapObject.hasProperty("Id")) {
            Object obj = soapObject.getProperty("Id");
            // The exact class test means only a plain SoapPrimitive is parsed from text; its text
            // such as "42" becomes 42, and non-numeric text throws NumberFormatException out of
            // the constructor.
            if (obj!=null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive j =(SoapPrimitive) obj;
                id = Integer.parseInt(j.toString());
            }
            else if (obj!= null && obj instanceof Number){
                // The cast from Object unboxes an Integer; a Number of another type, such as Long,
                // raises ClassCastException here.
                id = (int) obj;
            }
        }
        if (soapObject.hasProperty("DateTime")) {
            Object obj = soapObject.getProperty("DateTime");
            if (obj!=null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive j =(SoapPrimitive) obj;
                // Parsing depends on PersistentStorage.data being set, since its GMT offset is
                // applied to the DATE_TIME text.
                dateTime = IsoDateExt.stringToDate(j.toString(),
                        IsoDateExt.DATE_TIME, PersistentStorage.data.getGMTOffset());
                // The limit is -10000000000000 ms, about 317 years before 1970, so a parsed date
                // earlier than roughly the year 1653 is stored as null rather than as a date.
                if (dateTime.getTime() < -10000000000000L) dateTime = null;
            }
            else if (obj!= null && obj instanceof Date){
                dateTime = (Date) obj;
            }
        }
        if (soapObject.hasProperty("LastValue")) {
            Object obj = soapObject.getProperty("LastValue");
            if (obj!=null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive j =(SoapPrimitive) obj;
                // Text such as "12.5" becomes 12.5; unparsable text throws NumberFormatException.
                lastValue = Double.parseDouble(j.toString());
            }
            else if (obj!= null && obj instanceof Number){
                // Unlike the int fields, any Number subclass is accepted here because doubleValue
                // converts it.
                lastValue = ((Number) obj).doubleValue();
            }
        }
        if (soapObject.hasProperty("Trend")) {
            Object obj = soapObject.getProperty("Trend");
            if (obj!=null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive j =(SoapPrimitive) obj;
                trend = Double.parseDouble(j.toString());
            }
            else if (obj!= null && obj instanceof Number){
                trend = ((Number) obj).doubleValue();
            }
        }
        if (soapObject.hasProperty("CustomTrend")) {
            // The property is cast straight to SoapObject, so a primitive value under this name
            // throws ClassCastException; the nested object is then parsed by CustomTrend's own
            // constructor.
            SoapObject newSoapObject = (SoapObject) soapObject.getProperty("CustomTrend");
            customTrend = new CustomTrend(newSoapObject);
        }
        if (soapObject.hasProperty("ValueAsId")) {
            Object obj = soapObject.getProperty("ValueAsId");
            if (obj!=null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive j =(SoapPrimitive) obj;
                valueAsId = Integer.parseInt(j.toString());
            }
            else if (obj!= null && obj instanceof Number){
                valueAsId = (int) obj;
            }
        }
        if (soapObject.hasProperty("ValueAsDescr")) {
            Object obj = soapObject.getProperty("ValueAsDescr");
            if (obj!=null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive j =(SoapPrimitive) obj;
                // Description fields take the primitive's text unchanged.
                valueAsDescr = j.toString();
            }
            else if (obj!= null && obj instanceof String){
                valueAsDescr = (String) obj;
            }
        }
        if (soapObject.hasProperty("TrendAsId")) {
            Object obj = soapObject.getProperty("TrendAsId");
            if (obj!=null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive j =(SoapPrimitive) obj;
                trendAsId = Integer.parseInt(j.toString());
            }
            else if (obj!= null && obj instanceof Number){
                trendAsId = (int) obj;
            }
        }
        if (soapObject.hasProperty("TrendAsDescr")) {
            Object obj = soapObject.getProperty("TrendAsDescr");
            if (obj!=null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive j =(SoapPrimitive) obj;
                trendAsDescr = j.toString();
            }
            else if (obj!= null && obj instanceof String){
                trendAsDescr = (String) obj;
            }
        }
        if (soapObject.hasProperty("PresenceAsId")) {
            Object obj = soapObject.getProperty("PresenceAsId");
            if (obj!=null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive j =(SoapPrimitive) obj;
                presenceAsId = Integer.parseInt(j.toString());
            }
            else if (obj!= null && obj instanceof Number){
                presenceAsId = (int) obj;
            }
        }
        if (soapObject.hasProperty("PresenceAsDescr")) {
            Object obj = soapObject.getProperty("PresenceAsDescr");
            if (obj!=null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive j =(SoapPrimitive) obj;
                presenceAsDescr = j.toString();
            }
            else if (obj!= null && obj instanceof String){
                presenceAsDescr = (String) obj;
            }
        }
        if (soapObject.hasProperty("StationId")) {
            Object obj = soapObject.getProperty("StationId");
            if (obj!=null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive j =(SoapPrimitive) obj;
                stationId = Integer.parseInt(j.toString());
            }
            else if (obj!= null && obj instanceof Number){
                stationId = (int) obj;
            }
        }
        if (soapObject.hasProperty("StationStateId")) {
            Object obj = soapObject.getProperty("StationStateId");
            if (obj!=null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive j =(SoapPrimitive) obj;
                stationStateId = Integer.parseInt(j.toString());
            }
            else if (obj!= null && obj instanceof Number){
                stationStateId = (int) obj;
            }
        }
        if (soapObject.hasProperty("StationStateTypeId")) {
            Object obj = soapObject.getProperty("StationStateTypeId");
            if (obj!=null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive j =(SoapPrimitive) obj;
                stationStateTypeId = Integer.parseInt(j.toString());
            }
            else if (obj!= null && obj instanceof Number){
                stationStateTypeId = (int) obj;
            }
        }
        if (soapObject.hasProperty("ElementStateId")) {
            Object obj = soapObject.getProperty("ElementStateId");
            if (obj!=null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive j =(SoapPrimitive) obj;
                elementStateId = Integer.parseInt(j.toString());
            }
            else if (obj!= null && obj instanceof Number){
                elementStateId = (int) obj;
            }
        }
        if (soapObject.hasProperty("ElementStateTypeId")) {
            Object obj = soapObject.getProperty("ElementStateTypeId");
            if (obj!=null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive j =(SoapPrimitive) obj;
                elementStateTypeId = Integer.parseInt(j.toString());
            }
            else if (obj!= null && obj instanceof Number){
                elementStateTypeId = (int) obj;
            }
        }
    }

    /**
     * Index order here must match getPropertyInfo: ints and doubles come back boxed, and any index
     * outside 0 to 15 returns null.
     */
    public Object getProperty(int propertyIndex) {
        switch(propertyIndex){
            case 0:
                return id;
            case 1:
                return dateTime;
            case 2:
                return lastValue;
            case 3:
                return trend;
            case 4:
                return customTrend;
            case 5:
                return valueAsId;
            case 6:
                return valueAsDescr;
            case 7:
                return trendAsId;
            case 8:
                return trendAsDescr;
            case 9:
                return presenceAsId;
            case 10:
                return presenceAsDescr;
            case 11:
                return stationId;
            case 12:
                return stationStateId;
            case 13:
                return stationStateTypeId;
            case 14:
                return elementStateId;
            case 15:
                return elementStateTypeId;
            default:
                return null;
        }

    }

    /**
     * Must equal the number of cases in getProperty and getPropertyInfo, indices 0 through 15.
     */
    public int getPropertyCount() {
        return 16;
    }

    /**
     * Sets the SOAP name and type for each index; the properties table is not used, and an unknown
     * index leaves info untouched.
     */
    public void getPropertyInfo(int propertyIndex, @SuppressWarnings("rawtypes") Hashtable properties, PropertyInfo info) {
        switch(propertyIndex){
            case 0:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "Id";
                break;
            case 1:
                // Declared as a string type although the field holds a Date.
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "DateTime";
                break;
            case 2:
                info.type = Double.class;
                info.name = "LastValue";
                break;
            case 3:
                info.type = Double.class;
                info.name = "Trend";
                break;
            case 4:
                info.type = CustomTrend.class;
                info.name = "CustomTrend";
                break;
            case 5:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "ValueAsId";
                break;
            case 6:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "ValueAsDescr";
                break;
            case 7:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "TrendAsId";
                break;
            case 8:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "TrendAsDescr";
                break;
            case 9:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "PresenceAsId";
                break;
            case 10:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "PresenceAsDescr";
                break;
            case 11:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "StationId";
                break;
            case 12:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "StationStateId";
                break;
            case 13:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "StationStateTypeId";
                break;
            case 14:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "ElementStateId";
                break;
            case 15:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "ElementStateTypeId";
                break;
            default:
                break;
        }
    }

    /**
     * Incoming values are not applied, so fields change only through the SoapObject constructor,
     * Gson, or direct assignment.
     */
    public void setProperty(int propertyIndex, Object value) {
    }

    /**
     * True only when the number is a key of Data.alertStatesHMap; the int is boxed to Integer for
     * the lookup.
     */
    public static boolean isValidState(int stateNumber){
        return Data.alertStatesHMap.containsKey(stateNumber);
    }

    /**
     * Starts from lastValue and replaces it only when customTrend exists and the stored trend
     * setting is 0 to 8; for example a setting of 2 returns trend6h, while 9 or -1 keeps
     * lastValue. A null ds throws NullPointerException.
     */
    public static Double getLastValue(DataStatus ds){
        Double v = ds.lastValue;
        if (ds.customTrend != null) {
            // The setting is read on every call, so a changed trend preference affects the next
            // call without rebuilding this object.
            switch (PersistentStorage.data.getTrend()) {
                case 0:
                    v = ds.customTrend.trend1h;
                    break;
                case 1:
                    v = ds.customTrend.trend3h;
                    break;
                case 2:
                    v = ds.customTrend.trend6h;
                    break;
                case 3:
                    v = ds.customTrend.trend12h;
                    break;
                case 4:
                    v = ds.customTrend.trend24h;
                    break;
                case 5:
                    v = ds.customTrend.trend48h;
                    break;
                case 6:
                    v = ds.customTrend.trend72h;
                    break;
                case 7:
                    v = ds.customTrend.trend96h;
                    break;
                case 8:
                    v = ds.customTrend.trend120h;
                    break;
                // Settings outside 0 to 8 fall through with lastValue kept.
                default:
                    break;
            }
        }
        return v;
    }

}
