/*
 * Holds one station record exchanged with a SOAP service through the ksoap2 KvmSerializable
 * contract. The SoapObject constructor copies named properties from a response into the public
 * fields. getPropertyCount, getProperty and getPropertyInfo expose the same 29 values by index for
 * outgoing serialization. Index n in getProperty and index n in getPropertyInfo must describe the
 * same field, and the count must equal the number of cases, so adding a field means editing all
 * three together. Each serialized numeric field, and the disabled flag, has a companion Specified
 * boolean that travels as its own property.
 */
package com.FensaLio.WebServices.DataService2;

import java.util.ArrayList;
import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

/**
 * The Class Station.
 */
public class Station implements KvmSerializable
{
    /**
     * Not one of the 29 indexed properties: the SOAP constructor never sets it and getProperty
     * never returns it, so it is neither read from nor written to the service by this class.
     */
    public int color;

    /**
     * Also outside the indexed properties; because this is a field initializer it runs before
     * either constructor body, so every instance starts with an empty list, even when the SOAP
     * constructor returns early.
     */
    public ArrayList<Integer> elementIds = new ArrayList<Integer>();

    /**
     * The id.
     */
    public int id;

    /**
     * The idSpecified.
     */
    public boolean idSpecified;

    /**
     * The name.
     */
    public String name;

    /**
     * The disabled.
     */
    public boolean disabled;

    /**
     * The disabledSpecified.
     */
    public boolean disabledSpecified;

    /**
     * The gmt.
     */
    public int gmt;

    /**
     * The gmtSpecified.
     */
    public boolean gmtSpecified;

    /**
     * The latitude.
     */
    public double latitude;

    /**
     * The latitudeSpecified.
     */
    public boolean latitudeSpecified;

    /**
     * The longitude.
     */
    public double longitude;

    /**
     * The longitudeSpecified.
     */
    public boolean longitudeSpecified;

    /**
     * The altitude.
     */
    public int altitude;

    /**
     * The altitudeSpecified.
     */
    public boolean altitudeSpecified;

    /**
     * The address.
     */
    public String address;

    /**
     * The locality.
     */
    public String locality;

    /**
     * The city.
     */
    public String city;

    /**
     * The province.
     */
    public String province;

    /**
     * The region.
     */
    public String region;

    /**
     * The country.
     */
    public String country;

    /**
     * The alias.
     */
    public String alias;

    /**
     * The subtendedBasinExtent.
     */
    public double subtendedBasinExtent;

    /**
     * The subtendedBasinExtentSpecified.
     */
    public boolean subtendedBasinExtentSpecified;

    /**
     * The basin.
     */
    public String basin;

    /**
     * The river.
     */
    public String river;

    /**
     * The alertZone.
     */
    public String alertZone;

    /**
     * The owner.
     */
    public String owner;

    /**
     * The netOwner.
     */
    public String netOwner;

    /**
     * The maintainer.
     */
    public String maintainer;

    /**
     * The basicDataManager.
     */
    public String basicDataManager;


    /**
     * Instantiates a new station.
     */
    public Station()
    {
    }

    /**
     * Instantiates a new station.
     * @param innerObject The SoapObject for initialization.
     */
    public Station(SoapObject innerObject) {
        // A null input yields an object whose serialized fields keep their Java defaults (0, false
        // or null), the same as the no-argument constructor.
        if (innerObject == null) {
            return;
        }
        // Every property below follows one pattern: an absent name is skipped, a SoapPrimitive is
        // parsed from its text, and an already-typed value is cast. Any other value, including
        // null, leaves the field at its default.
        if (innerObject.hasProperty("Id")) {
            Object obj = innerObject.getProperty("Id");
            // The test is an exact class match, so only a plain SoapPrimitive takes the parsing
            // branch. Its text must be a decimal integer such as "42"; text like "abc" or "" makes
            // Integer.parseInt throw NumberFormatException out of the constructor.
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive j = (SoapPrimitive) obj;
                this.id = Integer.parseInt(j.toString());
            }
            else if(obj != null && obj instanceof Number){
                this.id = (Integer)obj;
            }
        }
        // The flag is read independently of Id, so a response carrying Id but not IdSpecified
        // leaves idSpecified false even though id was set.
        if (innerObject.hasProperty("IdSpecified")) {
            Object obj = innerObject.getProperty("IdSpecified");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive j = (SoapPrimitive) obj;
                // Boolean.parseBoolean returns true only for the text "true" in any letter case;
                // "1", "yes" or an empty string all give false.
                this.idSpecified = Boolean.parseBoolean(j.toString());
            } else if (obj != null && obj instanceof Boolean) {
                this.idSpecified = (Boolean) obj;
            }
        }
        // String fields take the primitive's text as is, with no trimming. An element that arrives
        // as a nested SoapObject matches neither branch and leaves the field null.
        if (innerObject.hasProperty("Name")) {
            Object obj = innerObject.getProperty("Name");
            if(obj != null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive j =(SoapPrimitive) obj;
                this.name = j.toString();
            } else if (obj!= null && obj instanceof String){
                this.name = (String) obj;
            }
        }
        // Disabled follows the same text rule as the flags, so "True" sets disabled to true while
        // "1" leaves it false.
        if (innerObject.hasProperty("Disabled")) {
            Object obj = innerObject.getProperty("Disabled");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive j = (SoapPrimitive) obj;
                this.disabled = Boolean.parseBoolean(j.toString());
            } else if (obj != null && obj instanceof Boolean) {
                this.disabled = (Boolean) obj;
            }
        }
        if (innerObject.hasProperty("DisabledSpecified")) {
            Object obj = innerObject.getProperty("DisabledSpecified");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive j = (SoapPrimitive) obj;
                this.disabledSpecified = Boolean.parseBoolean(j.toString());
            } else if (obj != null && obj instanceof Boolean) {
                this.disabledSpecified = (Boolean) obj;
            }
        }
        // Gmt is parsed as a whole number, so a fractional text such as "1.5" makes
        // Integer.parseInt throw rather than round.
        if (innerObject.hasProperty("Gmt")) {
            Object obj = innerObject.getProperty("Gmt");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive j = (SoapPrimitive) obj;
                this.gmt = Integer.parseInt(j.toString());
            }
            else if(obj != null && obj instanceof Number){
                this.gmt = (Integer)obj;
            }
        }
        if (innerObject.hasProperty("GmtSpecified")) {
            Object obj = innerObject.getProperty("GmtSpecified");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive j = (SoapPrimitive) obj;
                this.gmtSpecified = Boolean.parseBoolean(j.toString());
            } else if (obj != null && obj instanceof Boolean) {
                this.gmtSpecified = (Boolean) obj;
            }
        }
        // Latitude text goes through Double.parseDouble, which accepts forms such as "45.07" or
        // "4.507E1" and ignores surrounding whitespace.
        if (innerObject.hasProperty("Latitude")) {
            Object obj = innerObject.getProperty("Latitude");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive j = (SoapPrimitive) obj;
                this.latitude = Double.parseDouble(j.toString());
            }
            else if(obj != null && obj instanceof Number){
                // Any Number subtype is widened through doubleValue; for example an Integer 45
                // becomes 45.0.
                this.latitude = ((Number)obj).doubleValue();
            }
        }
        if (innerObject.hasProperty("LatitudeSpecified")) {
            Object obj = innerObject.getProperty("LatitudeSpecified");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive j = (SoapPrimitive) obj;
                this.latitudeSpecified = Boolean.parseBoolean(j.toString());
            } else if (obj != null && obj instanceof Boolean) {
                this.latitudeSpecified = (Boolean) obj;
            }
        }
        // Longitude is parsed by the same rules as latitude: a double from text, or widened from
        // any Number.
        if (innerObject.hasProperty("Longitude")) {
            Object obj = innerObject.getProperty("Longitude");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive j = (SoapPrimitive) obj;
                this.longitude = Double.parseDouble(j.toString());
            }
            else if(obj != null && obj instanceof Number){
                this.longitude = ((Number)obj).doubleValue();
            }
        }
        if (innerObject.hasProperty("LongitudeSpecified")) {
            Object obj = innerObject.getProperty("LongitudeSpecified");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive j = (SoapPrimitive) obj;
                this.longitudeSpecified = Boolean.parseBoolean(j.toString());
            } else if (obj != null && obj instanceof Boolean) {
                this.longitudeSpecified = (Boolean) obj;
            }
        }
        // Altitude is stored as an int, so its text must be integral: "120" parses, "120.5" throws
        // NumberFormatException.
        if (innerObject.hasProperty("Altitude")) {
            Object obj = innerObject.getProperty("Altitude");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive j = (SoapPrimitive) obj;
                this.altitude = Integer.parseInt(j.toString());
            }
            else if(obj != null && obj instanceof Number){
                this.altitude = (Integer)obj;
            }
        }
        if (innerObject.hasProperty("AltitudeSpecified")) {
            Object obj = innerObject.getProperty("AltitudeSpecified");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive j = (SoapPrimitive) obj;
                this.altitudeSpecified = Boolean.parseBoolean(j.toString());
            } else if (obj != null && obj instanceof Boolean) {
                this.altitudeSpecified = (Boolean) obj;
            }
        }
        // Address through BasicDataManager are plain strings copied by the same two-branch check.
        // Each one reads its own property by name, so the order of these blocks does not change
        // the result.
        if (innerObject.hasProperty("Address")) {
            Object obj = innerObject.getProperty("Address");
            if(obj != null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive j =(SoapPrimitive) obj;
                this.address = j.toString();
            } else if (obj!= null && obj instanceof String){
                this.address = (String) obj;
            }
        }
        if (innerObject.hasProperty("Locality")) {
            Object obj = innerObject.getProperty("Locality");
            if(obj != null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive j =(SoapPrimitive) obj;
                this.locality = j.toString();
            } else if (obj!= null && obj instanceof String){
                this.locality = (String) obj;
            }
        }
        if (innerObject.hasProperty("City")) {
            Object obj = innerObject.getProperty("City");
            if(obj != null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive j =(SoapPrimitive) obj;
                this.city = j.toString();
            } else if (obj!= null && obj instanceof String){
                this.city = (String) obj;
            }
        }
        if (innerObject.hasProperty("Province")) {
            Object obj = innerObject.getProperty("Province");
            if(obj != null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive j =(SoapPrimitive) obj;
                this.province = j.toString();
            } else if (obj!= null && obj instanceof String){
                this.province = (String) obj;
            }
        }
        if (innerObject.hasProperty("Region")) {
            Object obj = innerObject.getProperty("Region");
            if(obj != null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive j =(SoapPrimitive) obj;
                this.region = j.toString();
            } else if (obj!= null && obj instanceof String){
                this.region = (String) obj;
            }
        }
        if (innerObject.hasProperty("Country")) {
            Object obj = innerObject.getProperty("Country");
            if(obj != null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive j =(SoapPrimitive) obj;
                this.country = j.toString();
            } else if (obj!= null && obj instanceof String){
                this.country = (String) obj;
            }
        }
        if (innerObject.hasProperty("Alias")) {
            Object obj = innerObject.getProperty("Alias");
            if(obj != null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive j =(SoapPrimitive) obj;
                this.alias = j.toString();
            } else if (obj!= null && obj instanceof String){
                this.alias = (String) obj;
            }
        }
        // SubtendedBasinExtent follows the latitude rules, parsed as a double from text or widened
        // from any Number, and its Specified flag is read separately just after.
        if (innerObject.hasProperty("SubtendedBasinExtent")) {
            Object obj = innerObject.getProperty("SubtendedBasinExtent");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive j = (SoapPrimitive) obj;
                this.subtendedBasinExtent = Double.parseDouble(j.toString());
            }
            else if(obj != null && obj instanceof Number){
                this.subtendedBasinExtent = ((Number)obj).doubleValue();
            }
        }
        if (innerObject.hasProperty("SubtendedBasinExtentSpecified")) {
            Object obj = innerObject.getProperty("SubtendedBasinExtentSpecified");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive j = (SoapPrimitive) obj;
                this.subtendedBasinExtentSpecified = Boolean.parseBoolean(j.toString());
            } else if (obj != null && obj instanceof Boolean) {
                this.subtendedBasinExtentSpecified = (Boolean) obj;
            }
        }
        // Basin, River and AlertZone are copied only when present. A station without them keeps
        // null, which getProperty later returns unchanged at indexes 22 to 24.
        if (innerObject.hasProperty("Basin")) {
            Object obj = innerObject.getProperty("Basin");
            if(obj != null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive j =(SoapPrimitive) obj;
                this.basin = j.toString();
            } else if (obj!= null && obj instanceof String){
                this.basin = (String) obj;
            }
        }
        if (innerObject.hasProperty("River")) {
            Object obj = innerObject.getProperty("River");
            if(obj != null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive j =(SoapPrimitive) obj;
                this.river = j.toString();
            } else if (obj!= null && obj instanceof String){
                this.river = (String) obj;
            }
        }
        if (innerObject.hasProperty("AlertZone")) {
            Object obj = innerObject.getProperty("AlertZone");
            if(obj != null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive j =(SoapPrimitive) obj;
                this.alertZone = j.toString();
            } else if (obj!= null && obj instanceof String){
                this.alertZone = (String) obj;
            }
        }
        if (innerObject.hasProperty("Owner")) {
            Object obj = innerObject.getProperty("Owner");
            if(obj != null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive j =(SoapPrimitive) obj;
                this.owner = j.toString();
            } else if (obj!= null && obj instanceof String){
                this.owner = (String) obj;
            }
        }
        if (innerObject.hasProperty("NetOwner")) {
            Object obj = innerObject.getProperty("NetOwner");
            if(obj != null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive j =(SoapPrimitive) obj;
                this.netOwner = j.toString();
            } else if (obj!= null && obj instanceof String){
                this.netOwner = (String) obj;
            }
        }
        if (innerObject.hasProperty("Maintainer")) {
            Object obj = innerObject.getProperty("Maintainer");
            if(obj != null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive j =(SoapPrimitive) obj;
                this.maintainer = j.toString();
            } else if (obj!= null && obj instanceof String){
                this.maintainer = (String) obj;
            }
        }
        // The last property read; once past it the object holds whatever subset of the 29 values
        // the response carried.
        if (innerObject.hasProperty("BasicDataManager")) {
            Object obj = innerObject.getProperty("BasicDataManager");
            if(obj != null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive j =(SoapPrimitive) obj;
                this.basicDataManager = j.toString();
            } else if (obj!= null && obj instanceof String){
                this.basicDataManager = (String) obj;
            }
        }
    }

    /* (non-Javadoc)
     * @see org.ksoap2.serialization.KvmSerializable#getProperty(int)
     */
    @Override
    public Object getProperty(int propertyIndex) {
        // Returns the value for a serialization index. Primitive fields are autoboxed, so index 0
        // yields an Integer and index 7 a Double, matching the type getPropertyInfo declares for
        // the same index.
        switch(propertyIndex){
            case 0:
                return id;
            case 1:
                return idSpecified;
            case 2:
                // String fields are returned as stored, so a name the response did not carry comes
                // back as null.
                return name;
            case 3:
                return disabled;
            case 4:
                return disabledSpecified;
            case 5:
                return gmt;
            case 6:
                return gmtSpecified;
            case 7:
                return latitude;
            case 8:
                return latitudeSpecified;
            case 9:
                return longitude;
            case 10:
                return longitudeSpecified;
            case 11:
                return altitude;
            case 12:
                return altitudeSpecified;
            // Indexes 13 to 19 form the address group, in the same order as cases 13 to 19 of
            // getPropertyInfo.
            case 13:
                return address;
            case 14:
                return locality;
            case 15:
                return city;
            case 16:
                return province;
            case 17:
                return region;
            case 18:
                return country;
            case 19:
                return alias;
            case 20:
                return subtendedBasinExtent;
            case 21:
                return subtendedBasinExtentSpecified;
            case 22:
                return basin;
            case 23:
                return river;
            case 24:
                return alertZone;
            case 25:
                return owner;
            case 26:
                return netOwner;
            case 27:
                return maintainer;
            case 28:
                return basicDataManager;

        }
        // Any index outside 0 to 28 falls out of the switch and returns null rather than throwing.
        return null;
    }

    /* (non-Javadoc)
     * @see org.ksoap2.serialization.KvmSerializable#getPropertyCount()
     */
    @Override
    public int getPropertyCount() {
        // Must equal the number of cases handled above (0 to 28). ksoap2 walks indexes from 0 up
        // to this count, so a larger value would hit the null return and a smaller one would drop
        // trailing fields.
        return 29;
    }

    /* (non-Javadoc)
     * @see org.ksoap2.serialization.KvmSerializable#setProperty(int, java.lang.Object)
     */
    @Override
    public void setProperty(int arg0, Object arg1)
    {
    }

    /* (non-Javadoc)
     * @see org.ksoap2.serialization.KvmSerializable#getPropertyInfo(int, java.util.Hashtable, org.ksoap2.serialization.PropertyInfo)
     */
    @Override
    public void getPropertyInfo(int propertyIndex, @SuppressWarnings("rawtypes")  Hashtable hashtable, PropertyInfo info) {
        // Supplies the element name and type ksoap2 uses to write the value getProperty returns at
        // the same index. The names are the same ones the SoapObject constructor looks up, so a
        // station written this way is read back field by field.
        switch(propertyIndex){
            case 0:
                // INTEGER_CLASS matches the Integer that getProperty boxes from the int id; Gmt
                // and Altitude use the same pairing.
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "Id";
                break;
            case 1:
                // Each Specified flag and Disabled is declared BOOLEAN_CLASS, matching the Boolean
                // boxed by getProperty.
                info.type = PropertyInfo.BOOLEAN_CLASS;
                info.name = "IdSpecified";
                break;
            case 2:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Name";
                break;
            case 3:
                info.type = PropertyInfo.BOOLEAN_CLASS;
                info.name = "Disabled";
                break;
            case 4:
                info.type = PropertyInfo.BOOLEAN_CLASS;
                info.name = "DisabledSpecified";
                break;
            case 5:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "Gmt";
                break;
            case 6:
                info.type = PropertyInfo.BOOLEAN_CLASS;
                info.name = "GmtSpecified";
                break;
            case 7:
                // Latitude is declared with Double.class directly, as are Longitude and
                // SubtendedBasinExtent, matching the Double boxed from the double field.
                info.type = Double.class;
                info.name = "Latitude";
                break;
            case 8:
                info.type = PropertyInfo.BOOLEAN_CLASS;
                info.name = "LatitudeSpecified";
                break;
            case 9:
                info.type = Double.class;
                info.name = "Longitude";
                break;
            case 10:
                info.type = PropertyInfo.BOOLEAN_CLASS;
                info.name = "LongitudeSpecified";
                break;
            case 11:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "Altitude";
                break;
            case 12:
                info.type = PropertyInfo.BOOLEAN_CLASS;
                info.name = "AltitudeSpecified";
                break;
            case 13:
                // The address group and the later text fields are all declared STRING_CLASS; a
                // null value at these indexes is passed to the serializer as is.
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Address";
                break;
            case 14:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Locality";
                break;
            case 15:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "City";
                break;
            case 16:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Province";
                break;
            case 17:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Region";
                break;
            case 18:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Country";
                break;
            case 19:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Alias";
                break;
            case 20:
                info.type = Double.class;
                info.name = "SubtendedBasinExtent";
                break;
            case 21:
                info.type = PropertyInfo.BOOLEAN_CLASS;
                info.name = "SubtendedBasinExtentSpecified";
                break;
            case 22:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Basin";
                break;
            case 23:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "River";
                break;
            case 24:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "AlertZone";
                break;
            case 25:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Owner";
                break;
            case 26:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "NetOwner";
                break;
            case 27:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Maintainer";
                break;
            case 28:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "BasicDataManager";
                break;
            // An unknown index leaves info untouched, so the caller sees whatever name and type it
            // held before the call.
            default:break;
        }
    }

}
