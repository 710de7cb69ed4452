/*
 * Turns the SoapObject children of a reply into SettingType entries and exposes them to ksoap2 by
 * index under one name and type.
 */
package com.FensaLio.WebServices.DataService2;

import java.util.Hashtable;
import java.util.Vector;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

@SuppressWarnings("rawtypes")
public class VectorSettingType extends Vector<SettingType> implements KvmSerializable{	
	
	public VectorSettingType()
	{}

	public VectorSettingType(SoapObject soapObject)
	{
		if (soapObject == null)
			return;
		if (soapObject != null)
		{
			int size = soapObject.getPropertyCount();
			for (int cnt=0;cnt < size;cnt++)
			{
				Object obj = soapObject.getProperty(cnt);
				// A child that is null, a primitive or a SoapObject subclass is skipped without
				// error.
				if (obj != null && obj.getClass().equals(SoapObject.class)){
					SoapObject j =(SoapObject) soapObject.getProperty(cnt);
					this.add(new SettingType(j));
				}
			}
		}
	}
	
	public Object getProperty(int index) {
		return this.get(index);
	}

	/**
	 * This counts only the entries kept after filtering, not the source property count, so both
	 * sides stay in step.
	 */
	public int getPropertyCount() {
		return this.size();
	}

	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		info.name = "SettingType";
		info.type = SettingType.class;
	}

	public void setProperty(int index, Object value) {
	}
}
