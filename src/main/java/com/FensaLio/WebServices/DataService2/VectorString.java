/*
 * Reads primitive children of a reply as text and sends them back as an array of string items in
 * an arrays namespace. Writes by index go through setProperty.
 */
package com.FensaLio.WebServices.DataService2;

import java.util.Hashtable;
import java.util.Vector;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

@SuppressWarnings("rawtypes")
public class VectorString extends Vector<String> implements KvmSerializable 
{
	public VectorString()
	{}

	public VectorString(SoapObject soapObject)
	{
		if (soapObject == null)
			return;
		if (soapObject != null)
		{
			int size = soapObject.getPropertyCount();
			for (int cnt=0;cnt < size;cnt++)
			{
				Object obj = soapObject.getProperty(cnt);
				// Only SoapPrimitive children are taken, and their text is stored as is, in source
				// order.
				if (obj != null && obj.getClass().equals(SoapPrimitive.class)){
					SoapPrimitive j =(SoapPrimitive) soapObject.getProperty(cnt);
					this.add(j.toString());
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
		info.name = "string";
		info.type = String.class;
		info.setNamespace("http://schemas.microsoft.com/2003/10/Serialization/Arrays");
		// The value comes from the entry at this index, so an index outside 0 to size()-1 throws.
		info.setValue(this.get(index));
		
	}

	public void setProperty(int index, Object value) {
		// A value that is not a String, or an index out of range, is caught here and printed, and
		// the list stays unchanged.
		try
		{
			this.set(index, (String) value);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
