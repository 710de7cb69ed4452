/*
 * Bundles the optional parts of a filter, a station, an element, a quantity, an extended element,
 * an LCID string and a custom filter, for sending and receiving over SOAP. The SOAP constructor
 * builds each nested part through that part's own SoapObject constructor, and getProperty and
 * getPropertyInfo list the same six parts in one fixed index order.
 */
package com.FensaLio.WebServices.DataService2;

import com.google.gson.annotations.SerializedName;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class FilterBy implements KvmSerializable
{
	public Station station;
	public Element element;
	public Quantity quantity;
	public ExtendedElement extendedElement;
	public String LCID;
	@SerializedName("CustomFilter") public CustomFilter customFilter;
    public FilterBy() { }

    /**
     * Parts missing from the source stay null. A nested part that is present must be a SoapObject,
     * or the cast throws ClassCastException; the LCID comes from a SoapPrimitive's text or a plain
     * String and is ignored for any other type.
     */
    public FilterBy(SoapObject wrappedObject)
    {
        if (wrappedObject == null)
            return;
        if (wrappedObject.hasProperty("Station"))
        {
			SoapObject property =(SoapObject)wrappedObject.getProperty("Station");
			station = new Station(property);
        }
        if (wrappedObject.hasProperty("Element"))
        {
			SoapObject property =(SoapObject)wrappedObject.getProperty("Element");
			element = new Element(property);
        }
        if (wrappedObject.hasProperty("Quantity"))
        {
			SoapObject property =(SoapObject)wrappedObject.getProperty("Quantity");
			quantity = new Quantity(property);
        }
        if (wrappedObject.hasProperty("ExtendedElement"))
        {
			SoapObject property =(SoapObject)wrappedObject.getProperty("ExtendedElement");
			extendedElement = new ExtendedElement(property);
        }
        if (wrappedObject.hasProperty("LCID"))
        {
			Object property =wrappedObject.getProperty("LCID");
			if (property!=null) {
				if (property.getClass().equals(SoapPrimitive.class)) {
					SoapPrimitive primitive =(SoapPrimitive) property;
					if (primitive!=null){
						LCID =primitive.toString();
					}
				}
				else if (property instanceof String){
					LCID =(String) property;
				}
			}
        }
        if (wrappedObject.hasProperty("CustomFilter"))
        {
			SoapObject property =(SoapObject)wrappedObject.getProperty("CustomFilter");
			customFilter = new CustomFilter(property);
        }
    }

    /**
     * Indices 0 to 5 return the parts in the order getPropertyInfo names them; other indices and
     * unset parts give null.
     */
    @Override
    public Object getProperty(int index)
    {
    	Object result =null;
    	switch(index) 
    	{
    		case 0:
    			result = this.station;
    			break;
    		case 1:
    			result = this.element;
    			break;
    		case 2:
    			result = this.quantity;
    			break;
    		case 3:
    			result = this.extendedElement;
    			break;
    		case 4:
    			result = this.LCID;
    			break;
    		case 5:
    			result = this.customFilter;
    			break;
    	
    	}

    	return result;
    }
    
    /**
     * Must match the six cases in getProperty and getPropertyInfo.
     */
    @Override
    public int getPropertyCount()
    {
    	return 6;
    }
    
    @Override
    public void getPropertyInfo(int index, @SuppressWarnings("rawtypes") Hashtable properties, PropertyInfo info)
    {
		switch(index) 
		{
			case 0:
				info.type = Station.class;
				info.name = "Station";
				break;
			case 1:
				info.type = Element.class;
				info.name = "Element";
				break;
			case 2:
				info.type = Quantity.class;
				info.name = "Quantity";
				break;
			case 3:
				info.type = ExtendedElement.class;
				info.name = "ExtendedElement";
				break;
			case 4:
				info.type = String.class;
				info.name = "LCID";
				break;
			case 5:
				info.type = CustomFilter.class;
				info.name = "CustomFilter";
				break;
		}
	}
    
    @Override
    public void setProperty(int index, Object value)
    {
    }
}
