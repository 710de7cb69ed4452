/*
 * Holds start and end dates, an integer id, a validated flag and an elaboration name, read from a
 * ksoap2 SoapObject and exposed back to ksoap2 through the KvmSerializable index interface. The
 * SoapObject constructor fills a field only when its property exists. It accepts either a
 * SoapPrimitive, whose text it parses, or a value that already has the right type. The same
 * element names also tag the fields for Gson. getProperty, getPropertyCount and getPropertyInfo
 * must agree on the index order 0 to 4, because ksoap2 pairs the value at an index with the name
 * and type given for that index.
 */
package com.FensaLio.WebServices.DataService2;

import com.google.gson.annotations.SerializedName;

import it.cae.droidmaps2.PersistentStorage;
import it.cae.droidmaps2.util.IsoDateExt;

import java.util.Date;
import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class MeasInfo implements KvmSerializable{
	@SerializedName("DateStart")
	public Date dateStart;
	@SerializedName("DateEnd")
	public Date dateEnd;
	@SerializedName("Id")
	public int id;
	@SerializedName("Validated")
	public boolean validated;
	@SerializedName("ElaborationName")
	public String elaborationName;
	
    
	/**
	 * No-argument constructor leaves every field at its Java default: null dates and name, id 0,
	 * validated false.
	 */
	public MeasInfo()
		{
		super();
		}
	
	/**
	 * Missing properties leave their field at the default, and a null soapObject returns an
	 * instance with every field at its default.
	 */
	public MeasInfo(SoapObject soapObject)
	{
		if (soapObject == null)
			return;
		if (soapObject.hasProperty("DateStart"))
		{
			Object obj = soapObject.getProperty("DateStart");
			if (obj!= null && obj.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive j =(SoapPrimitive) obj;
				// Date text is parsed as a date-time using the GMT offset held in
				// PersistentStorage.data, so the stored instant depends on that offset at parse
				// time.
				this.dateStart = IsoDateExt.stringToDate(j.toString(), IsoDateExt.DATE_TIME, PersistentStorage.data.getGMTOffset());
				// Any parsed instant earlier than -10000000000000 ms relative to the epoch is
				// stored as null instead of being kept as a date.
				if (this.dateStart.getTime()<-10000000000000l)
					this.dateStart = null;
				
	    	}
			else if (obj!= null && obj instanceof Date)
			{
				Date j =(Date) obj;
				this.dateStart = j;
			}
		}
		if (soapObject.hasProperty("DateEnd"))
		{
			Object obj = soapObject.getProperty("DateEnd");
			if (obj!= null && obj.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive j =(SoapPrimitive) obj;
				this.dateEnd = IsoDateExt.stringToDate(j.toString(), IsoDateExt.DATE_TIME, PersistentStorage.data.getGMTOffset());
				if (this.dateEnd.getTime()<-10000000000000l)
					this.dateEnd = null;
	    	}
			else if (obj!= null && obj instanceof Date)
			{
				Date j =(Date) obj;
				this.dateEnd = j;
			}
		}
		if (soapObject.hasProperty("Id"))
		{
			Object obj = soapObject.getProperty("Id");
            if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive j =(SoapPrimitive) obj;
                // Integer.parseInt on the text, so "42" gives id 42 and non-numeric text throws
                // NumberFormatException out of the constructor.
                id = Integer.parseInt(j.toString());
            }
            else if (obj!= null && obj instanceof Number){
                id = (Integer) obj;
            }
		}
		if (soapObject.hasProperty("Validated"))
		{
			Object obj = soapObject.getProperty("Validated");
            if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
            	SoapPrimitive j =(SoapPrimitive) obj;
            	// Boolean.parseBoolean gives true only for "true" in any letter case, so "1" or
            	// any other text gives false.
            	validated = Boolean.parseBoolean(j.toString());
            }
            else if (obj!= null && obj instanceof Boolean){
                validated = (Boolean) obj;

            }
		}
		if (soapObject.hasProperty("ElaborationName"))
		{
			Object obj = soapObject.getProperty("ElaborationName");
            if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
            	SoapPrimitive j =(SoapPrimitive) obj;
            	elaborationName = (j.toString());
            }
            else if (obj!= null && obj instanceof String){
            	elaborationName = (String) obj;

            }
		}
	}
    @Override
    public Object getProperty(int index) {
        switch(index){
        case 0:
            return dateStart;
        case 1:
            return dateEnd;        
        case 2:
            return id;    
        case 3:
            return validated;
        case 4:
            return elaborationName;
        
    }
    return null;
    }

	@Override
	public int getPropertyCount() {
        return 5;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		// Indexes outside 0 to 4 leave type and name as the caller passed them, but the namespace
		// below is still written for every index.
		switch(index){
		case 0:
			info.type = PropertyInfo.STRING_CLASS;
            info.name = "DateStart";
            break;
        case 1:
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "DateEnd";
            break;
        case 2:
            info.type = PropertyInfo.INTEGER_CLASS;
            info.name = "Id";
            break;
        case 3:
            info.type = PropertyInfo.BOOLEAN_CLASS;
            info.name = "Validated";
            break;
        case 4:
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "ElaborationName";
            break;
        default:break;
        }
    	info.namespace = "http://schemas.datacontract.org/2004/07/DataServiceTypes";
    }
    @Override
    public void setProperty(int index, Object value) {
    }
}
