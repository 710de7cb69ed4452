/*
 * Holds the four collections returned by the basic-data call and exposes them to ksoap2 as an
 * indexed property list. The SoapObject constructor fills a collection only when the response
 * carries the matching property, so absent parts stay null, which isAllNull detects. Indexes 0 to
 * 3 map to Stations, Elements, Quantities and ExtendedElements in the same order in getProperty
 * and getPropertyInfo, and getPropertyCount must stay at 4 to match them.
 */
package com.FensaLio.WebServices.DataService2;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class BasicData implements KvmSerializable , Serializable{
private static final long serialVersionUID = -7122784137622867712L;
@SerializedName("Stations")
public VectorStation stations;
@SerializedName("Elements")
public VectorElement elements;
@SerializedName("Quantities")
public VectorQuantity quantities;
@SerializedName("ExtendedElements")
public VectorExtendedElement extendedElements;

/**
 * True for a default-constructed instance, for one built from a null SoapObject, and for a
 * response that carries none of the four properties.
 */
public boolean isAllNull() {
    return elements == null && extendedElements == null && stations == null && quantities == null;
    }
public BasicData()
{
	stations = null;
	elements = null;
	quantities = null;
	extendedElements = null;
}

public BasicData(SoapObject soapObject)
{
	if (soapObject == null)
		return;
	// Each present property is cast to SoapObject, so a primitive value there throws
	// ClassCastException, which GetBasicData catches and reports to its handler.
	if (soapObject.hasProperty("Stations"))
	{
		SoapObject j_obj = (SoapObject) soapObject.getProperty("Stations");
		stations = new VectorStation(j_obj);
	}
	if (soapObject.hasProperty("Elements"))
	{
		SoapObject j_obj = (SoapObject) soapObject.getProperty("Elements");
		elements = new VectorElement(j_obj);
	}
	if (soapObject.hasProperty("Quantities"))
	{
		SoapObject j_obj = (SoapObject) soapObject.getProperty("Quantities");
		quantities = new VectorQuantity(j_obj);
	}
	if (soapObject.hasProperty("ExtendedElements"))
	{
		SoapObject j_obj = (SoapObject) soapObject.getProperty("ExtendedElements");
		extendedElements = new VectorExtendedElement(j_obj);
	}
}
@Override
public Object getProperty(int propertyIndex) {
	switch(propertyIndex) {
	case 0:
		return stations;
	case 1:
		return elements;
	case 2:
		return quantities;
	case 3:
		return extendedElements;
	}
	// Indexes outside 0 to 3 give null, and getPropertyInfo leaves info untouched for them.
	return null;
}

@Override
public int getPropertyCount() {
	return 4;
}

@SuppressWarnings("rawtypes")
@Override
public void getPropertyInfo(int propertyIndex, Hashtable arg1,
		PropertyInfo info) {
	switch(propertyIndex)
	{
	case 0:
		info.type = PropertyInfo.VECTOR_CLASS;
        info.name = "Stations";
		break;
	case 1:
		info.type = PropertyInfo.VECTOR_CLASS;
        info.name = "Elements";
		break;
	case 2:
		info.type = PropertyInfo.VECTOR_CLASS;
        info.name = "Quantities";
		break;
	case 3:
		info.type = PropertyInfo.VECTOR_CLASS;
        info.name = "ExtendedElements";
		break;
	default:break;
	}
}

@Override
public void setProperty(int arg0, Object arg1) {
	
}

}
