/*
 * Holds one alert row read from a ksoap2 SoapObject: a state id, element id, station id, minimum
 * and maximum value, name and description, written back out by index through KvmSerializable and
 * named for JSON by Gson annotations. The constructor looks each property up by name and accepts
 * either a SoapPrimitive, whose text is parsed, or a value already decoded to a Java type.
 * getProperty and getPropertyInfo share one index order, 0 for AlertStateId through 6 for
 * StationId, and getPropertyCount returns 7 to match it.
 */
package com.FensaLio.WebServices.DataService2;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class AlertRow implements KvmSerializable, Serializable {
    @SerializedName("AlertStateId")
    public int alertStateId;
    @SerializedName("Descr")
    public String descr;
    @SerializedName("ElementId")
    public int elementId;
    @SerializedName("MaxValue")
    public Number maxValue;
    @SerializedName("MinValue")
    public Number minValue;
    @SerializedName("Name")
    public String name;
    @SerializedName("StationId")
    public int stationId;

    public AlertRow() {
    }

    /**
     * Each property that is missing, null or of another type leaves its field at the default, 0
     * for ids and null for text and bounds, so a partial reply gives a partly filled row.
     */
    public AlertRow(SoapObject input) {
        if(input==null)
            return;
        if (input.hasProperty("AlertStateId")) {
            Object obj = input.getProperty("AlertStateId");
            if (obj!=null) {
                // getClass().equals matches SoapPrimitive exactly, not a subclass; its text, such
                // as "3", is parsed to 3.
                if (obj.getClass().equals(SoapPrimitive.class)){
                    SoapPrimitive j =(SoapPrimitive) obj;
                    String result = j.toString();
                    this.alertStateId = Integer.parseInt(result);
                }
                else if (obj instanceof Number){
                    Integer j =(Integer) obj;
                    this.alertStateId = j;
                }
            }
        }
        if (input.hasProperty("Descr")) {
            Object obj = input.getProperty("Descr");
            if (obj!=null) {
                // Text fields take either the primitive's string form or a plain String as is.
                if (obj.getClass().equals(SoapPrimitive.class)){
                    SoapPrimitive j =(SoapPrimitive) obj;
                    this.descr = j.toString();
                }
                else if (obj instanceof String){
                    String j =(String) obj;
                    this.descr = j;
                }
            }
        }
        if (input.hasProperty("ElementId")) {
            Object obj = input.getProperty("ElementId");
            if (obj!=null) {
                if (obj.getClass().equals(SoapPrimitive.class)){
                    SoapPrimitive j =(SoapPrimitive) obj;
                    String result = j.toString();
                    this.elementId = Integer.parseInt(result);
                }
                else if (obj instanceof Number){
                    Integer j =(Integer) obj;
                    this.elementId = j;
                }
            }
        }
        if (input.hasProperty("MaxValue")) {
            Object obj = input.getProperty("MaxValue");
            if (obj!=null) {
                if (obj.getClass().equals(SoapPrimitive.class)){
                    SoapPrimitive j =(SoapPrimitive) obj;
                    String result = j.toString();
                    // Text such as "12.5" becomes the Double 12.5, and a whole number such as "10"
                    // is still stored as 10.0.
                    this.maxValue = Double.parseDouble(result);
                }
                else if (obj instanceof Number){
                    // A value that is already a Number keeps its own type, so maxValue is not a
                    // Double in every case.
                    Number j = (Number) obj;
                    this.maxValue = j;
                }
            }
        }
        if (input.hasProperty("MinValue")) {
            Object obj = input.getProperty("MinValue");
            if (obj!=null) {
                if (obj.getClass().equals(SoapPrimitive.class)){
                    SoapPrimitive j =(SoapPrimitive) obj;
                    String result = j.toString();
                    // Parsed the same way as MaxValue, so "0" is stored as 0.0.
                    this.minValue = Double.parseDouble(result);
                }
                else if (obj instanceof Number){
                    Number j =(Number) obj;
                    this.minValue = j;

                }
            }
        }
        if (input.hasProperty("Name")) {
            Object obj = input.getProperty("Name");
            if (obj!=null) {
                if (obj.getClass().equals(SoapPrimitive.class)){
                    SoapPrimitive j =(SoapPrimitive) obj;
                    this.name = j.toString();
                }
                else if (obj instanceof String){
                    String j =(String) obj;
                    this.name = j;
                }
            }
        }
        if (input.hasProperty("StationId")) {
            Object obj = input.getProperty("StationId");
            if (obj!=null) {
                if (obj.getClass().equals(SoapPrimitive.class)){
                    SoapPrimitive j =(SoapPrimitive) obj;
                    String result = j.toString();
                    this.stationId = Integer.parseInt(result);
                }
                else if (obj instanceof Number){
                    Integer j =(Integer) obj;
                    this.stationId = j;
                }
            }
        }
    }
    @Override
    public Object getProperty(int arg0) {
        switch(arg0){
            case 0:
                return this.alertStateId;
            case 1:
                return this.descr;
            case 2:
                return this.elementId;
            case 3:
                return this.maxValue;
            case 4:
                return this.minValue;
            case 5:
                return this.name;
            case 6:
                return this.stationId;
        }
        // Any index outside 0 to 6 returns null.
        return null;
    }

    @Override
    public int getPropertyCount() {
        return 7;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable arg1, PropertyInfo info) {
        switch(index){
            case 0:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "AlertStateId";
                break;
            case 1:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Descr";
                break;
            case 2:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "ElementId";
                break;
            case 3:
                // Both bounds are described as Double, the type the constructor produces when it
                // parses text.
                info.type = Double.class;
                info.name = "MaxValue";
                break;
            case 4:
                info.type = Double.class;
                info.name = "MinValue";
                break;
            case 5:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Name";
                break;
            case 6:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "StationId";
                break;
            default:
                break;
        }
    }

    @Override
    public void setProperty(int index, Object arg1) {
    }
}
