/*
 * Holds ExtendedElement objects parsed from a SoapObject and serves them to ksoap2 by index. It
 * also finds an entry by id, sorts by name and reports the newest read date.
 */
package com.FensaLio.WebServices.DataService2;

import java.io.Serializable;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

@SuppressWarnings("rawtypes")
public class VectorExtendedElement extends Vector<ExtendedElement> implements KvmSerializable, Serializable
{	
	private static final long serialVersionUID = -6833148924441426436L;

	public VectorExtendedElement()
	{}

	public VectorExtendedElement(SoapObject soapObject)
	{
		if (soapObject == null)
			return;
		if (soapObject != null)
		{
			int size = soapObject.getPropertyCount();
			for (int cnt=0;cnt < size;cnt++)
			{
				Object obj = soapObject.getProperty(cnt);
				if (obj != null && obj.getClass().equals(SoapObject.class)){
					SoapObject j =(SoapObject) soapObject.getProperty(cnt);
					this.add(new ExtendedElement(j));
				}
			}
		}
	}
	
	public Object getProperty(int index) {
		return this.get(index);
	}

	public int getPropertyCount() {
		return this.size();
	}

	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		info.name = "ExtendedElement";
		info.type = ExtendedElement.class;
	}

	public void setProperty(int index, Object value) {
	}
	
	/**
	 * A linear scan returns the first match, so with ids 4, 7, 7 a search for 7 gives index 1.
	 * With no match it returns a new empty ExtendedElement, never null.
	 */
	public ExtendedElement getElementByNum( int _id )
	{
		for( int i = 0 ; i < this.size() ; i++ )
		{
			if( this.get(i).elementId == _id )
				return this.get(i);
		}
		
		return new ExtendedElement();
	}
	
	/**
	 * The order is set on the ExtendedElement class before sorting, because Collections.sort
	 * compares entries through that class.
	 */
	public void sortByStatName()
	{
		ExtendedElement.setOrder(ExtendedElement.ORDER_BY_NAME);
		Collections.sort(this);
	}

	/**
	 * Takes the largest non-null read time in milliseconds, so dates at 1000 and 5000 give
	 * Date(5000). An empty list, or one with only null dates, gives Date(0).
	 */
	public Date getLastUpdate() {
		
		long maxDate=0;
		
		for(int i=0;i<size();i++)
			if(get(i).getDateLastReadElab()!=null && get(i).getDateLastReadElab().getTime()>maxDate)
				maxDate=get(i).getDateLastReadElab().getTime();
		
		return new Date(maxDate);
	}
}
