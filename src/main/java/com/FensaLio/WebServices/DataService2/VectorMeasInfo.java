/*
 * Converts the MeasInfo children of a SoapObject into a list and returns them to ksoap2 by index.
 * Each entry is labelled with the MeasInfo name and type and a data contract namespace.
 */
package com.FensaLio.WebServices.DataService2;

import java.util.Hashtable;
import java.util.Vector;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

@SuppressWarnings("rawtypes")
public class VectorMeasInfo extends Vector<MeasInfo> implements KvmSerializable 
{
	public VectorMeasInfo()
	{}

	public VectorMeasInfo(SoapObject soapObject)
	{
		if (soapObject == null)
			return;
		if (soapObject != null)
		{
			int size = soapObject.getPropertyCount();
			for (int cnt=0;cnt < size;cnt++)
			{
				Object obj = soapObject.getProperty(cnt);
				// Only children whose class is exactly SoapObject are converted, in source order;
				// nulls and other kinds are dropped.
				if (obj != null && obj.getClass().equals(SoapObject.class)){
					SoapObject j =(SoapObject) soapObject.getProperty(cnt);
					this.add(new MeasInfo(j));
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
		info.name = "MeasInfo";
		info.type = MeasInfo.class;
		// The index is never read, so every entry gets the same name, type and namespace.
		info.namespace =
				"http://schemas.datacontract.org/2004/07/DataServiceTypes";
	}

	public void setProperty(int index, Object value) {
	}
}
