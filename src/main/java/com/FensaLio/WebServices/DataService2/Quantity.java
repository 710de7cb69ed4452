/*
 * Carries two integer ids, OrgId and Id, each paired with a ...Specified boolean, plus three
 * strings DescrA to DescrC, read from a ksoap2 SoapObject and exposed to ksoap2 by index 0 to 6.
 * The constructor takes each property only if it is present. It either parses SoapPrimitive text
 * or accepts a value that already has the right type. getProperty, getPropertyCount and
 * getPropertyInfo share one index order, so adding a field means updating all three together.
 */
package com.FensaLio.WebServices.DataService2;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class Quantity implements KvmSerializable{
	
	public int orgId;
	public boolean orgIdSpecified;
	public int id;
	public boolean idSpecified;
	public String descrA;
	public String descrB;
	public String descrC;
	
	/**
	 * Leaves both ids at 0, both flags false and all three strings null.
	 */
	public Quantity() {
	}

	public Quantity(SoapObject soapObject)
	{
		// A null soapObject yields the same defaults as the no-argument constructor.
		if (soapObject == null)
			return;
		if (soapObject.hasProperty("OrgId"))
		{
			Object obj = soapObject.getProperty("OrgId");
            if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive j =(SoapPrimitive) obj;
                // Integer.parseInt on the text, so "7" gives 7 and non-numeric text throws
                // NumberFormatException out of the constructor.
                orgId = Integer.parseInt(j.toString());
            }
            else if (obj!= null && obj instanceof Number){
                orgId = (Integer) obj;
            }
		}
		// Each flag is read independently of its id, so a flag can end up true while the id
		// property is absent, or the reverse.
		if (soapObject.hasProperty("OrgIdSpecified"))
		{
			Object obj = soapObject.getProperty("OrgIdSpecified");
            if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
            	SoapPrimitive j =(SoapPrimitive) obj;
            	// Only text equal to "true", ignoring case, sets the flag; any other text sets it
            	// false.
            	orgIdSpecified = Boolean.parseBoolean(j.toString());
            }
            else if (obj!= null && obj instanceof Boolean){
            	orgIdSpecified = (Boolean) obj;

            }
		}
		if (soapObject.hasProperty("Id"))
		{
			Object obj = soapObject.getProperty("Id");
            if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive j =(SoapPrimitive) obj;
                id = Integer.parseInt(j.toString());
            }
            else if (obj!= null && obj instanceof Number){
                id = (Integer) obj;
            }
		}  
		if (soapObject.hasProperty("IdSpecified"))
		{
			Object obj = soapObject.getProperty("IdSpecified");
            if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
            	SoapPrimitive j =(SoapPrimitive) obj;
            	idSpecified = Boolean.parseBoolean(j.toString());
            }
            else if (obj!= null && obj instanceof Boolean){
            	idSpecified = (Boolean) obj;

            }
		}          
		if (soapObject.hasProperty("DescrA"))
		{
			Object obj = soapObject.getProperty("DescrA");
            // A description of any other type, such as a nested SoapObject, matches neither
            // branch, so the field stays null.
            if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
            	SoapPrimitive j =(SoapPrimitive) obj;
            	descrA = j.toString();
            }
            else if (obj!= null && obj instanceof String){
            	descrA = (String) obj;

            }
		}  
		if (soapObject.hasProperty("DescrB"))
		{
			Object obj = soapObject.getProperty("DescrB");
            if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
            	SoapPrimitive j =(SoapPrimitive) obj;
            	descrB = j.toString();
            }
            else if (obj!= null && obj instanceof String){
            	descrB = (String) obj;

            }
		}  
		if (soapObject.hasProperty("DescrC"))
		{
			Object obj = soapObject.getProperty("DescrC");
            if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
            	SoapPrimitive j =(SoapPrimitive) obj;
            	descrC = j.toString();
            }
            else if (obj!= null && obj instanceof String){
            	descrC = (String) obj;

            }
		}  
	}
	/**
	 * Ids and flags come back autoboxed as Integer and Boolean, and an index outside 0 to 6
	 * returns null.
	 */
	@Override
	public Object getProperty(int index) {
		
			switch (index)
			{
			case 0:
				return orgId;				
			case 1:
				return orgIdSpecified;
			case 2:
				return id;
			case 3:
				return idSpecified;
			case 4:
				return descrA;
			case 5:
				return descrB;
			case 6:
				return descrC;
			}
		return null;
	}

	@Override
	public int getPropertyCount() {
		
		return 7;
	}

	/**
	 * The names here are the SOAP element names for the fields at the same index in getProperty,
	 * and unknown positions leave info unchanged.
	 */
	@Override
	public void getPropertyInfo(int position, Hashtable properties, PropertyInfo info) {
		switch(position){
		case 0:
			info.type = PropertyInfo.INTEGER_CLASS;
            info.name = "OrgId";
            break;
        case 1:
            info.type = PropertyInfo.BOOLEAN_CLASS;
            info.name = "OrgIdSpecified";
            break;
        case 2:
            info.type = PropertyInfo.INTEGER_CLASS;
            info.name = "Id";
            break;
        case 3:
            info.type = PropertyInfo.BOOLEAN_CLASS;
            info.name = "IdSpecified";
            break;
        case 4:
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "DescrA";
            break;
        case 5:
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "DescrB";
            break;
        case 6:
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "DescrC";
            break;
        default:break;
        }
    	
    }

	@Override
	public void setProperty(int index, Object value) {
		
	}

}
