/*
 * Holds one sample made of a timestamp, a single double value and an optional vector of numbers,
 * built from a ksoap2 SoapObject and exposed to ksoap2 by index 0 to 2. The constructor writes the
 * timestamp through setDate, parsing date-time text with the GMT offset stored in
 * PersistentStorage. It hands the nested Values element to VectorDouble to build the vector.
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

public class MeasValue implements KvmSerializable{
	@SerializedName("Date")
	private Date date;
	@SerializedName("Value")
	public double value;
	@SerializedName("Values")
	public VectorDouble values;
	
    
	public MeasValue()
		{
		super();
		}
	
	public MeasValue(SoapObject soapObject)
		{
			if (soapObject == null)
				return;
			if (soapObject.hasProperty("Date"))
			{
				Object obj = soapObject.getProperty("Date");
				if (obj!= null && obj.getClass().equals(SoapPrimitive.class))
				{
					SoapPrimitive j =(SoapPrimitive) obj;
					setDate(IsoDateExt.stringToDate(j.toString(), IsoDateExt.DATE_TIME, PersistentStorage.data.getGMTOffset()));
					// As in MeasInfo, a parsed time below -10000000000000 ms is replaced by null.
					if (getDate().getTime()<-10000000000000l)
					setDate(null);
					
		    	}
				else if (obj!= null && obj instanceof Date)
				{
					Date j =(Date) obj;
					setDate(j);
				}
			}
			if (soapObject.hasProperty("Value"))
			{
				Object obj = soapObject.getProperty("Value");
				if (obj!= null && obj.getClass().equals(SoapPrimitive.class))
				{
					SoapPrimitive j =(SoapPrimitive) obj;
					// Text such as "12.5" gives 12.5, and a typed value of any Number subclass is
					// widened with doubleValue.
					value = Double.parseDouble(j.toString());
		    	}
				else if (obj!= null && obj instanceof Number)
				{
					value = ((Number) obj).doubleValue();

				}
			}
			if (soapObject.hasProperty("Values"))
			{
				// The property is cast to SoapObject, so Values must arrive as a complex element
				// and not as a primitive.
				SoapObject j = (SoapObject) soapObject.getProperty("Values");
				values = new VectorDouble(j);
			}
	
	}


    @Override
    public Object getProperty(int index) {
        switch(index){
        case 0:
            return getDate();

        case 1:
            return value;
        case 2:
            return values;
        }
        return null;
    }

	@Override
	public int getPropertyCount() {
        return 3;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		// There is no default case: for an index other than 0 to 2 the info object is left as the
		// caller passed it, and no namespace is set for any index.
		switch(index){
		case 0:
			info.type = PropertyInfo.STRING_CLASS;
            info.name = "Date";
            break;
        case 1:
            info.type = Double.class;
            info.name = "Value";
            break;
        case 2:
            info.type = VectorDouble.class;
            info.name = "Values";
            break;
        }
    }
    @Override
    public void setProperty(int index, Object value) {
    }

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}
}
