/*
 * Builds a list of MeasValue objects from the SoapObject children of a reply and exposes it to
 * ksoap2 as a KvmSerializable array. Each index maps straight to a list entry.
 */
package com.FensaLio.WebServices.DataService2;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

@SuppressWarnings("rawtypes")
public class VectorMeasValue extends Vector<MeasValue> implements KvmSerializable, Serializable{	

	/**
	 * A fixed id keeps Java serialization of stored lists matched to this class while its fields
	 * stay compatible.
	 */
	private static final long serialVersionUID = -9089127755723342376L;

	public VectorMeasValue()
	{}

	public VectorMeasValue(SoapObject soapObject)
	{
		if (soapObject == null)
			return;
		if (soapObject != null)
		{
			int size = soapObject.getPropertyCount();
			for (int cnt=0;cnt < size;cnt++)
			{
				Object obj = soapObject.getProperty(cnt);
				// Entries are kept in source order, and any child that is null or not exactly a
				// SoapObject is skipped.
				if (obj != null && obj.getClass().equals(SoapObject.class)){
					SoapObject j =(SoapObject) soapObject.getProperty(cnt);
					this.add(new MeasValue(j));
				}
			}
		}
	}
	
	/**
	 * Vector.get throws ArrayIndexOutOfBoundsException for an index outside 0 to size()-1.
	 */
	public Object getProperty(int index) {
		return this.get(index);
	}

	public int getPropertyCount() {
		return this.size();
	}

	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		info.name = "MeasValue";
		info.type = MeasValue.class;
	}

	public void setProperty(int index, Object value) {
	}
}
