/*
 * Holds one measured element of a station, with its place, owner, quantity and unit data, and
 * moves it between SOAP, JSON and Java serialization. The SOAP constructor fills fields by
 * property name, while getProperty, getPropertyInfo and getPropertyCount describe the outgoing
 * data by index, so those three must stay in step. Sorting goes through compareTo, whose key is
 * picked by the static orderBy that setOrder changes for every instance at once. Two helpers tie
 * an element to the rest of the program: one looks up its last read time in a shared status map by
 * element id, the other tests its quantity ids.
 */
package com.FensaLio.WebServices.DataService2;

import com.google.gson.annotations.SerializedName;

import it.cae.droidmaps2.Data;
import it.cae.droidmaps2.util.IsoDateExt;

import java.io.Serializable;
import java.util.Date;
import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class ExtendedElement implements KvmSerializable, Comparable<ExtendedElement>, Serializable {

	/**
	 * Fixed stream version for Java serialization; changing it makes streams written with the old
	 * value fail to read back.
	 */
	private static final long serialVersionUID = -7289111769156250157L;
	/**
	 * Each SerializedName key matches the SOAP property name used by the constructor and
	 * getPropertyInfo, so JSON and SOAP data share one set of names.
	 */
	@SerializedName("ElementId") public int elementId;
	@SerializedName("StationId") public int stationId;
	@SerializedName("Locality") public String locality;
	@SerializedName("Country") public String country;
	@SerializedName("Region") public String region;
	@SerializedName("Province") public String province;
	@SerializedName("City") public String city;
	@SerializedName("Latitude") public double latitude;
	@SerializedName("Longitude") public double longitude;
	@SerializedName("Altitude") public int altitude;
	@SerializedName("OwnerId") public int ownerId;
	@SerializedName("StationName") public String stationName;
	@SerializedName("OwnerAcr") public String ownerAcr;
	@SerializedName("Gmt") public int gmt; 
	@SerializedName("Basin") public String basin; 
	@SerializedName("Dtc") public int dtc;
	@SerializedName("Instrument") public String instrument;
	@SerializedName("Dtm") public int dtm;
	@SerializedName("Dtr") public int dtr;
	@SerializedName("QuantityDescrC") public String quantityDescrC;
	@SerializedName("MeasUnitName") public String measUnitName;
	@SerializedName("QuantityOrgId") public int quantityOrgId;
	@SerializedName("QuantityId") public int quantityId;
	/**
	 * Boxed so an absent value can be told apart from zero; it stays null unless the SOAP data or
	 * a caller sets it.
	 */
	@SerializedName("Decimals") public Byte decimals;
	@SerializedName("DescrA") public String descrA;
	@SerializedName("DescrB") public String descrB;
	@SerializedName("DescrC") public String descrC;
	@SerializedName("StationDisabled") public boolean stationDisabled;
	@SerializedName("Disabled") public boolean disabled;

	/**
	 * Values for orderBy; with any other value compareTo returns 0 for every pair.
	 */
	public static final int ORDER_BY_NUMBER = 0;
	public static final int ORDER_BY_NAME = 1;
	
	/**
	 * Static, so one setting is shared by all instances and threads; changing it while a sort is
	 * running can leave the result in an inconsistent order.
	 */
	public static int orderBy = ORDER_BY_NUMBER;
	
	
	/**
	 * Leaves every field at its Java default, for callers that fill the fields themselves.
	 */
	public ExtendedElement() { }

	/**
	 * Reads each named property from the SOAP object in turn. A property that is absent, null or
	 * of an unexpected type leaves its field at the default (0, null or false). Text is parsed:
	 * Integer.parseInt throws NumberFormatException on text such as "12.5" and so aborts
	 * construction.
	 */
	public ExtendedElement(SoapObject wrappedObject)
    {
		// A null source gives the same all-default object as the no-argument constructor.
		if (wrappedObject == null)
			return;

		// Every block below follows the same pattern; only the property name, the target field and
		// the parse call change with the field's type.
		if (wrappedObject.hasProperty("ElementId"))
		{
			Object property =wrappedObject.getProperty("ElementId");
			if (property!=null) {
				// The class test is exact, so only a plain SoapPrimitive takes the text-parsing
				// path; any other type falls to the typed branch below.
				if (property.getClass().equals(SoapPrimitive.class)) {
					SoapPrimitive primitive =(SoapPrimitive) property;
					if (primitive!=null){
						// Text "42" becomes 42; text outside the int range throws.
						elementId =Integer.parseInt(primitive.toString());
					}
				}
				else if (property instanceof Number){
					elementId =(int) property;
				}
			}
		}
		if (wrappedObject.hasProperty("StationId"))
		{
			Object property =wrappedObject.getProperty("StationId");
			if (property!=null) {
				if (property.getClass().equals(SoapPrimitive.class)) {
					SoapPrimitive primitive =(SoapPrimitive) property;
					if (primitive!=null){
						stationId =Integer.parseInt(primitive.toString());
					}
				}
				else if (property instanceof Number){
					stationId =(int) property;
				}
			}
		}
		if (wrappedObject.hasProperty("Locality"))
		{
			Object property =wrappedObject.getProperty("Locality");
			if (property!=null) {
				if (property.getClass().equals(SoapPrimitive.class)) {
					SoapPrimitive primitive =(SoapPrimitive) property;
					if (primitive!=null){
						locality =primitive.toString();
					}
				}
				else if (property instanceof String){
					locality =(String) property;
				}
			}
		}
		if (wrappedObject.hasProperty("Country"))
		{
			Object property =wrappedObject.getProperty("Country");
			if (property!=null) {
				if (property.getClass().equals(SoapPrimitive.class)) {
					SoapPrimitive primitive =(SoapPrimitive) property;
					if (primitive!=null){
						country =primitive.toString();
					}
				}
				else if (property instanceof String){
					country =(String) property;
				}
			}
		}
		if (wrappedObject.hasProperty("Region"))
		{
			Object property =wrappedObject.getProperty("Region");
			if (property!=null) {
				if (property.getClass().equals(SoapPrimitive.class)) {
					SoapPrimitive primitive =(SoapPrimitive) property;
					if (primitive!=null){
						region =primitive.toString();
					}
				}
				else if (property instanceof String){
					region =(String) property;
				}
			}
		}
		if (wrappedObject.hasProperty("Province"))
		{
			Object property =wrappedObject.getProperty("Province");
			if (property!=null) {
				if (property.getClass().equals(SoapPrimitive.class)) {
					SoapPrimitive primitive =(SoapPrimitive) property;
					if (primitive!=null){
						province =primitive.toString();
					}
				}
				else if (property instanceof String){
					province =(String) property;
				}
			}
		}
		if (wrappedObject.hasProperty("City"))
		{
			Object property =wrappedObject.getProperty("City");
			if (property!=null) {
				if (property.getClass().equals(SoapPrimitive.class)) {
					SoapPrimitive primitive =(SoapPrimitive) property;
					if (primitive!=null){
						city =primitive.toString();
					}
				}
				else if (property instanceof String){
					city =(String) property;
				}
			}
		}
		if (wrappedObject.hasProperty("Latitude"))
		{
			Object property =wrappedObject.getProperty("Latitude");
			if (property!=null) {
				if (property.getClass().equals(SoapPrimitive.class)) {
					SoapPrimitive primitive =(SoapPrimitive) property;
					if (primitive!=null){
						// Text such as "45.07" parses to the full double, keeping the fraction.
						latitude =Double.parseDouble(primitive.toString());
					}
				}
				else if (property instanceof Number){
					latitude =(int) property;
				}
			}
		}
		if (wrappedObject.hasProperty("Longitude"))
		{
			Object property =wrappedObject.getProperty("Longitude");
			if (property!=null) {
				if (property.getClass().equals(SoapPrimitive.class)) {
					SoapPrimitive primitive =(SoapPrimitive) property;
					if (primitive!=null){
						longitude =Double.parseDouble(primitive.toString());
					}
				}
				else if (property instanceof Number){
					longitude =(int) property;
				}
			}
		}
		if (wrappedObject.hasProperty("Altitude"))
		{
			Object property =wrappedObject.getProperty("Altitude");
			if (property!=null) {
				if (property.getClass().equals(SoapPrimitive.class)) {
					SoapPrimitive primitive =(SoapPrimitive) property;
					if (primitive!=null){
						altitude =Integer.parseInt(primitive.toString());
					}
				}
				else if (property instanceof Number){
					altitude =(int) property;
				}
			}
		}
		if (wrappedObject.hasProperty("OwnerId"))
		{
			Object property =wrappedObject.getProperty("OwnerId");
			if (property!=null) {
				if (property.getClass().equals(SoapPrimitive.class)) {
					SoapPrimitive primitive =(SoapPrimitive) property;
					if (primitive!=null){
						ownerId =Integer.parseInt(primitive.toString());
					}
				}
				else if (property instanceof Number){
					ownerId =(int) property;
				}
			}
		}
		if (wrappedObject.hasProperty("StationName"))
		{
			Object property =wrappedObject.getProperty("StationName");
			if (property!=null) {
				if (property.getClass().equals(SoapPrimitive.class)) {
					SoapPrimitive primitive =(SoapPrimitive) property;
					if (primitive!=null){
						stationName =primitive.toString();
					}
				}
				else if (property instanceof String){
					stationName =(String) property;
				}
			}
		}
		if (wrappedObject.hasProperty("OwnerAcr"))
		{
			Object property =wrappedObject.getProperty("OwnerAcr");
			if (property!=null) {
				if (property.getClass().equals(SoapPrimitive.class)) {
					SoapPrimitive primitive =(SoapPrimitive) property;
					if (primitive!=null){
						ownerAcr =primitive.toString();
					}
				}
				else if (property instanceof String){
					ownerAcr =(String) property;
				}
			}
		}
		if (wrappedObject.hasProperty("Gmt"))
		{
			Object property =wrappedObject.getProperty("Gmt");
			if (property!=null) {
				if (property.getClass().equals(SoapPrimitive.class)) {
					SoapPrimitive primitive =(SoapPrimitive) property;
					if (primitive!=null){
						gmt =Integer.parseInt(primitive.toString());
					}
				}
				else if (property instanceof Number){
					gmt =(int) property;
				}
			}
		}
		if (wrappedObject.hasProperty("Basin"))
		{
			Object property =wrappedObject.getProperty("Basin");
			if (property!=null) {
				if (property.getClass().equals(SoapPrimitive.class)) {
					SoapPrimitive primitive =(SoapPrimitive) property;
					if (primitive!=null){
						basin =primitive.toString();
					}
				}
				else if (property instanceof String){
					basin =(String) property;
				}
			}
		}
		if (wrappedObject.hasProperty("Dtc"))
		{
			Object property =wrappedObject.getProperty("Dtc");
			if (property!=null) {
				if (property.getClass().equals(SoapPrimitive.class)) {
					SoapPrimitive primitive =(SoapPrimitive) property;
					if (primitive!=null){
						dtc =Integer.parseInt(primitive.toString());
					}
				}
				else if (property instanceof Number){
					dtc =(int) property;
				}
			}
		}
		if (wrappedObject.hasProperty("Instrument"))
		{
			Object property =wrappedObject.getProperty("Instrument");
			if (property!=null) {
				if (property.getClass().equals(SoapPrimitive.class)) {
					SoapPrimitive primitive =(SoapPrimitive) property;
					if (primitive!=null){
						instrument =primitive.toString();
					}
				}
				else if (property instanceof String){
					instrument =(String) property;
				}
			}
		}
		if (wrappedObject.hasProperty("Dtm"))
		{
			Object property =wrappedObject.getProperty("Dtm");
			if (property!=null) {
				if (property.getClass().equals(SoapPrimitive.class)) {
					SoapPrimitive primitive =(SoapPrimitive) property;
					if (primitive!=null){
						dtm =Integer.parseInt(primitive.toString());
					}
				}
				else if (property instanceof Number){
					dtm =(int) property;
				}
			}
		}
		if (wrappedObject.hasProperty("Dtr"))
		{
			Object property =wrappedObject.getProperty("Dtr");
			if (property!=null) {
				if (property.getClass().equals(SoapPrimitive.class)) {
					SoapPrimitive primitive =(SoapPrimitive) property;
					if (primitive!=null){
						dtr =Integer.parseInt(primitive.toString());
					}
				}
				else if (property instanceof Number){
					dtr =(int) property;
				}
			}
		}
		if (wrappedObject.hasProperty("QuantityDescrC"))
		{
			Object property =wrappedObject.getProperty("QuantityDescrC");
			if (property!=null) {
				if (property.getClass().equals(SoapPrimitive.class)) {
					SoapPrimitive primitive =(SoapPrimitive) property;
					if (primitive!=null){
						quantityDescrC =primitive.toString();
					}
				}
				else if (property instanceof String){
					quantityDescrC =(String) property;
				}
			}
		}
		if (wrappedObject.hasProperty("MeasUnitName"))
		{
			Object property =wrappedObject.getProperty("MeasUnitName");
			if (property!=null) {
				if (property.getClass().equals(SoapPrimitive.class)) {
					SoapPrimitive primitive =(SoapPrimitive) property;
					if (primitive!=null){
						measUnitName =primitive.toString();
					}
				}
				else if (property instanceof String){
					measUnitName =(String) property;
				}
			}
		}
		if (wrappedObject.hasProperty("QuantityOrgId"))
		{
			Object property =wrappedObject.getProperty("QuantityOrgId");
			if (property!=null) {
				if (property.getClass().equals(SoapPrimitive.class)) {
					SoapPrimitive primitive =(SoapPrimitive) property;
					if (primitive!=null){
						quantityOrgId =Integer.parseInt(primitive.toString());
					}
				}
				else if (property instanceof Number){
					quantityOrgId =(int) property;
				}
			}
		}
		if (wrappedObject.hasProperty("QuantityId"))
		{
			Object property =wrappedObject.getProperty("QuantityId");
			if (property!=null) {
				if (property.getClass().equals(SoapPrimitive.class)) {
					SoapPrimitive primitive =(SoapPrimitive) property;
					if (primitive!=null){
						quantityId =Integer.parseInt(primitive.toString());
					}
				}
				else if (property instanceof Number){
					quantityId =(int) property;
				}
			}
		}
		if (wrappedObject.hasProperty("Decimals"))
		{
			Object property =wrappedObject.getProperty("Decimals");
			if (property!=null) {
				if (property.getClass().equals(SoapPrimitive.class)) {
					SoapPrimitive primitive =(SoapPrimitive) property;
					if (primitive!=null){
						// Byte.parseByte accepts only -128 to 127, so text such as "300" throws
						// NumberFormatException.
						decimals =Byte.parseByte(primitive.toString());
					}
				}
				else if (property instanceof Byte){
					// Only a boxed Byte is taken directly; any other number type leaves decimals
					// null.
					decimals =(Byte) property;
				}
			}
		}
		if (wrappedObject.hasProperty("DescrA"))
		{
			Object property =wrappedObject.getProperty("DescrA");
			if (property!=null) {
				if (property.getClass().equals(SoapPrimitive.class)) {
					SoapPrimitive primitive =(SoapPrimitive) property;
					if (primitive!=null){
						descrA =primitive.toString();
					}
				}
				else if (property instanceof String){
					descrA =(String) property;
				}
			}
		}
		if (wrappedObject.hasProperty("DescrB"))
		{
			Object property =wrappedObject.getProperty("DescrB");
			if (property!=null) {
				if (property.getClass().equals(SoapPrimitive.class)) {
					SoapPrimitive primitive =(SoapPrimitive) property;
					if (primitive!=null){
						descrB =primitive.toString();
					}
				}
				else if (property instanceof String){
					descrB =(String) property;
				}
			}
		}
		if (wrappedObject.hasProperty("DescrC"))
		{
			Object property =wrappedObject.getProperty("DescrC");
			if (property!=null) {
				if (property.getClass().equals(SoapPrimitive.class)) {
					SoapPrimitive primitive =(SoapPrimitive) property;
					if (primitive!=null){
						descrC =primitive.toString();
					}
				}
				else if (property instanceof String){
					descrC =(String) property;
				}
			}
		}
		if (wrappedObject.hasProperty("StationDisabled"))
		{
			Object property =wrappedObject.getProperty("StationDisabled");
			if (property!=null) {
				if (property.getClass().equals(SoapPrimitive.class)) {
					SoapPrimitive primitive =(SoapPrimitive) property;
					if (primitive!=null){
						// Boolean.parseBoolean gives true only for "true" in any letter case; "1",
						// "yes" or any other text leave the flag false.
						stationDisabled =Boolean.parseBoolean(primitive.toString());
					}
				}
				else if (property instanceof Boolean){
					// A boxed Boolean is unboxed directly.
					stationDisabled =(Boolean) property;
				}
			}
		}
		if (wrappedObject.hasProperty("Disabled"))
		{
			Object property =wrappedObject.getProperty("Disabled");
			if (property!=null) {
				if (property.getClass().equals(SoapPrimitive.class)) {
					SoapPrimitive primitive =(SoapPrimitive) property;
					if (primitive!=null){
						disabled =Boolean.parseBoolean(primitive.toString());
					}
				}
				else if (property instanceof Boolean){
					disabled =(Boolean) property;
				}
			}
		}
	}

    @Override
    public ExtendedElement clone() {
    	// Builds the copy with the constructor rather than Object.clone, so the class needs no
    	// Cloneable. All instance fields are copied one by one; strings and the Byte are shared
    	// references, which is harmless because those types are immutable. The static orderBy is
    	// not part of the copy.
    	ExtendedElement md = new ExtendedElement();
    	
		md.elementId = this.elementId;
		md.stationId = this.stationId;
		md.locality = this.locality;
		md.country = this.country;
		md.region = this.region;
		md.province = this.province;
		md.city = this.city;
		md.latitude = this.latitude;
		md.longitude = this.longitude;
		md.altitude = this.altitude;
		md.ownerId = this.ownerId;
		md.stationName = this.stationName;
		md.ownerAcr = this.ownerAcr;
		md.gmt = this.gmt; 
		md.basin = this.basin; 
		md.dtc = this.dtc;
		md.instrument = this.instrument;
		md.dtm = this.dtm;
		md.dtr = this.dtr;
		md.quantityDescrC = this.quantityDescrC;
		md.descrA = this.descrA; 
		md.descrB = this.descrB;
		md.descrC = this.descrC;
		md.measUnitName = this.measUnitName;
		md.quantityOrgId = this.quantityOrgId;
		md.quantityId = this.quantityId;
		md.decimals = this.decimals;
		md.stationDisabled = this.stationDisabled;
		md.disabled = this.disabled;
		return md;
    }
    
    /**
     * Returns the field for a SOAP index, boxing primitives; indices 0 to 25 must name the same
     * fields, in the same order, as getPropertyInfo, and any other index gives null. DescrA,
     * DescrB and DescrC have no index, so they are filled from incoming data but never sent.
     */
    @Override
    public Object getProperty(int index)
    {
    	Object result =null;
    	switch(index) 
    	{
    		case 0:
    			result = this.elementId;
    			break;
    		case 1:
    			result = this.stationId;
    			break;
    		case 2:
    			result = this.locality;
    			break;
    		case 3:
    			result = this.country;
    			break;
    		case 4:
    			result = this.region;
    			break;
    		case 5:
    			result = this.province;
    			break;
    		case 6:
    			result = this.city;
    			break;
    		case 7:
    			result = this.latitude;
    			break;
    		case 8:
    			result = this.longitude;
    			break;
    		case 9:
    			result = this.altitude;
    			break;
    		case 10:
    			result = this.ownerId;
    			break;
    		case 11:
    			result = this.stationName;
    			break;
    		case 12:
    			result = this.ownerAcr;
    			break;
    		case 13:
    			result = this.gmt;
    			break;
    		case 14:
    			result = this.basin;
    			break;
    		case 15:
    			result = this.dtc;
    			break;
    		case 16:
    			result = this.instrument;
    			break;
    		case 17:
    			result = this.dtm;
    			break;
    		case 18:
    			result = this.dtr;
    			break;
    		case 19:
    			result = this.quantityDescrC;
    			break;
    		case 20:
    			result = this.measUnitName;
    			break;
    		case 21:
    			result = this.quantityOrgId;
    			break;
    		case 22:
    			result = this.quantityId;
    			break;
    		case 23:
    			// Decimals is sent as its decimal text, e.g. a Byte 2 goes out as "2", or as nil
    			// when the element has none.
    			result = this.decimals == null ? null : this.decimals.toString();
    			break;
    		case 24:
    			result = this.stationDisabled;
    			break;
    		case 25:
    			result = this.disabled;
    			break;
    	
    	}

    	return result;
    }
    
    /**
     * Must equal the number of indices handled by getProperty and getPropertyInfo; raising it
     * without adding matching cases leaves the extra indices with a null value and an untouched
     * info.
     */
    @Override
    public int getPropertyCount()
    {
    	return 26;
    }
    
    /**
     * Fills the wire name and type for each index in the same order as getProperty; the properties
     * table is not used, and an out-of-range index leaves info unchanged.
     */
    @Override
    public void getPropertyInfo(int index, @SuppressWarnings("rawtypes") Hashtable properties, PropertyInfo info)
    {
		switch(index) 
		{
			case 0:
				info.type = PropertyInfo.INTEGER_CLASS;
				info.name = "ElementId";
				break;
			case 1:
				info.type = PropertyInfo.INTEGER_CLASS;
				info.name = "StationId";
				break;
			case 2:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "Locality";
				break;
			case 3:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "Country";
				break;
			case 4:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "Region";
				break;
			case 5:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "Province";
				break;
			case 6:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "City";
				break;
			case 7:
				info.type = Double.class;
				info.name = "Latitude";
				break;
			case 8:
				info.type = Double.class;
				info.name = "Longitude";
				break;
			case 9:
				info.type = PropertyInfo.INTEGER_CLASS;
				info.name = "Altitude";
				break;
			case 10:
				info.type = PropertyInfo.INTEGER_CLASS;
				info.name = "OwnerId";
				break;
			case 11:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "StationName";
				break;
			case 12:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "OwnerAcr";
				break;
			case 13:
				info.type = PropertyInfo.INTEGER_CLASS;
				info.name = "Gmt";
				break;
			case 14:
				info.type = PropertyInfo.STRING_CLASS;;
				info.name = "Basin";
				break;		
			case 15:
				info.type = PropertyInfo.INTEGER_CLASS;
				info.name = "Dtc";
				break;
			case 16:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "Instrument";
				break;
			case 17:
				info.type = PropertyInfo.INTEGER_CLASS;
				info.name = "Dtm";
				break;
			case 18:
				info.type = PropertyInfo.INTEGER_CLASS;
				info.name = "Dtr";
				break;
			case 19:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "QuantityDescrC";
				break;
			case 20:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "MeasUnitName";
				break;
			case 21:
				info.type = PropertyInfo.INTEGER_CLASS;
				info.name = "QuantityOrgId";
				break;
			case 22:
				info.type = PropertyInfo.INTEGER_CLASS;
				info.name = "QuantityId";
				break;
			case 23:
				info.type = Byte.class;
				info.name = "Decimals";
				break;
			case 24:
				info.type = PropertyInfo.BOOLEAN_CLASS;
				info.name = "StationDisabled";
				break;
			case 25:
				info.type = PropertyInfo.BOOLEAN_CLASS;
				info.name = "Disabled";
				break;
		}
	}
    
    @Override
    public void setProperty(int index, Object value)
    {
    }

    public Date getStatLastUpdateWDTR() {
		return IsoDateExt.stringToDate("2013-09-20", IsoDateExt.DATE);
	}

    /**
     * Changes the sort key for every ExtendedElement at once; pass ORDER_BY_NUMBER or
     * ORDER_BY_NAME, since other values are stored without a check.
     */
    public static void setOrder(int typeFlag) {
    	orderBy = typeFlag;
    }

	/**
	 * Picks its key from the static orderBy. By number it compares elementId, e.g. 3 against 7
	 * gives -1, 7 against 3 gives 1 and 7 against 7 gives 0. By name it compares station names
	 * ignoring case.
	 */
	@Override
	public int compareTo(ExtendedElement another) {
		
		if (ExtendedElement.orderBy == ORDER_BY_NAME) {
			if ((this.stationName != null) && (another.stationName != null)) {

				// Equal names, e.g. "Alpha" and "ALPHA", are split by descrC, also ignoring case,
				// when both sides have one.
				if (this.stationName.compareToIgnoreCase(another.stationName) == 0) {
					if ((this.descrC != null) && (another.descrC != null)) {						
						return this.descrC.compareToIgnoreCase(another.descrC);
					}
				}

				// Reached when the names differ, or when they match but a descrC is null, giving 0
				// in that case; if either station name is null the method falls through to 0.
				return this.stationName.compareToIgnoreCase(another.stationName);
			}
		} else if (ExtendedElement.orderBy == ORDER_BY_NUMBER) {
			if (this.elementId < another.elementId) {
				return -1;
			} else if (this.elementId > another.elementId) {
				return 1;
			}
		}
		return 0;
	}

	public Date getDateLastReadElab() {
		// Looks the element up by its boxed id in Data's static status map and returns that
		// entry's dateTime, or null when there is no entry. The check and the read are two
		// separate lookups on a shared map.
		if (Data.dataStatusHMap.containsKey(Integer.valueOf(this.elementId))) {
			return Data.dataStatusHMap.get(Integer.valueOf(this.elementId)).dateTime;
		} else {
			return null;
		}
	}
	
	public boolean isRainGauge() {
		// True only when quantityOrgId is 1 and quantityId is 8 or 9; e.g. 1 with 9 passes, while
		// 2 with 8 and 1 with 7 do not.
		if ((this.quantityOrgId == 1) && ((this.quantityId == 8) || (this.quantityId == 9))) {
			return true;
		}
		return false;
	}
}
