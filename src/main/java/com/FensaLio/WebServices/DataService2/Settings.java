/*
 * Groups three collections, alert states, custom filters and alerts, each parsed from a ksoap2
 * SoapObject into its own vector type. It exposes them to ksoap2 by index 0 to 2 as vector
 * properties. It also implements java.io.Serializable, so the vector types it holds must
 * themselves be serializable for an instance to be written with Java serialization. Gson uses the
 * same element names.
 */
package com.FensaLio.WebServices.DataService2;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class Settings implements KvmSerializable,Serializable{
    
	@SerializedName("AlertStates")
	public VectorAlertState alertStates;
	@SerializedName("CustomFilters")
	public VectorCustomFilters customFilters;
	@SerializedName("Alerts")
	public VectorAlert alerts;
	
    
	public Settings()
		{
		super();
		}
	
	public Settings(SoapObject soapObject)
	{
		if (soapObject == null)
			return;
		if (soapObject.hasProperty("AlertStates"))
		{
			// Each child is cast to SoapObject and handed to its vector's constructor, and an
			// absent property leaves that field null.
			SoapObject j = (SoapObject) soapObject.getProperty("AlertStates");
			alertStates = new VectorAlertState(j);
		}
		if (soapObject.hasProperty("CustomFilters"))
		{
			SoapObject j = (SoapObject) soapObject.getProperty("CustomFilters");
			customFilters = new VectorCustomFilters(j);
		}
		if (soapObject.hasProperty("Alerts"))
		{
			SoapObject j = (SoapObject) soapObject.getProperty("Alerts");
			alerts = new VectorAlert(j);
		}
	}
    @Override
    public Object getProperty(int index) {
        switch(index){
        case 0:
            return alertStates;
        case 1:
            return customFilters;
        case 2:
            return alerts;
        }
        return null;
    }

	@Override
	public int getPropertyCount() {
        return 3;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		// All three are declared as VECTOR_CLASS, and other indexes leave info unchanged.
		switch(index){
        case 0:
            info.type = PropertyInfo.VECTOR_CLASS;
            info.name = "AlertStates";
            break;
        case 1:
            info.type = PropertyInfo.VECTOR_CLASS;
            info.name = "CustomFilters";
            break;
        case 2:
            info.type = PropertyInfo.VECTOR_CLASS;
            info.name = "Alerts";
            break;
        default:break;
        }
    }
    @Override
    public void setProperty(int index, Object value) {
    }

}
