package com.FensaLio.WebServices.DataService2;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

/**
 * List of doubles read from a SOAP array; every entry is reported to ksoap2 as a "Double" item.
 */
@SuppressWarnings("rawtypes")
public class VectorDouble extends Vector<Double> implements KvmSerializable, Serializable
{	
	public VectorDouble()
	{}

	/**
	 * A null argument gives an empty list. Only children whose class is exactly SoapPrimitive are
	 * parsed, in source order. Text that is not a number throws NumberFormatException.
	 */
	public VectorDouble(SoapObject soapObject)
	{
		if (soapObject == null)
			return;
		if (soapObject != null)
		{
			int size = soapObject.getPropertyCount();
			for (int cnt=0;cnt < size;cnt++)
			{
				Object obj = soapObject.getProperty(cnt);
				if (obj != null && obj.getClass().equals(SoapPrimitive.class)){
					SoapPrimitive j =(SoapPrimitive) soapObject.getProperty(cnt);
					this.add(Double.parseDouble(j.toString()));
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
		info.name = "Double";
		info.type = Double.class;
	}

	public void setProperty(int index, Object value) {
	}
}
