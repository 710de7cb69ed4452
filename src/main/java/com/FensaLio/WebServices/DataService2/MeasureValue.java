/*
 * Pairs a MeasInfo header with a VectorMeasValue list parsed from a SoapObject, then flattens that
 * list into arrays the caller supplies. toArray fills numbers and can replace the marker -9999
 * with null or 0. toDateArray and toDateArrayUTC fill epoch milliseconds for the same positions,
 * so arrays filled by both line up index by index. Each method expects values to be set and
 * outData to hold at least values.size() slots. Any exception is printed and ends the loop,
 * leaving later slots untouched.
 */
package com.FensaLio.WebServices.DataService2;

import com.google.gson.annotations.SerializedName;

import it.cae.droidmaps2.PersistentStorage;
import it.cae.droidmaps2.util.TZConverter;

import java.util.Calendar;
import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class MeasureValue implements KvmSerializable{
	
	@SerializedName("DataInfo")
	public MeasInfo dataInfo;
	@SerializedName("Values")
	public VectorMeasValue values;
	
	
    
	public MeasureValue()
		{
		super();
		}
	
	public MeasureValue(SoapObject soapObject)
	{
		if (soapObject == null)
			return;
		if (soapObject.hasProperty("DataInfo"))
		{                  
			SoapObject j = (SoapObject) soapObject.getProperty("DataInfo");
			dataInfo = new MeasInfo(j);
		}
		if (soapObject.hasProperty("Values"))
		{
			SoapObject j = (SoapObject) soapObject.getProperty("Values");
			values = new VectorMeasValue(j);
		}
	}
    @Override
    public Object getProperty(int index) {
    	switch (index)
    	{
        case 0:
            return dataInfo;
        case 1:
            return values;
        }
    	return null;
    }

	@Override
	public int getPropertyCount() {
        return 2;
    }

    @Override
    public void getPropertyInfo(int indx, Hashtable properties, PropertyInfo info) {
		switch(indx){
		case 0:
			info.type = MeasInfo.class;
            info.name = "DataInfo";
            break;
        case 1:
            info.type = PropertyInfo.VECTOR_CLASS;
            info.name = "Values";
            break;
        }
    }
    @Override
    public void setProperty(int index, Object value) {
    }
    /**
     * Same as the three-argument form with nanIsMissing true, so a -9999 value becomes null.
     */
    public void toArray(Number[] outData, boolean checkMissing)
    {
    	toArray(outData,checkMissing,true);
    }
    public void toArray(Number[] outData, boolean checkMissing, boolean nanIsMissing)
    {
    	int i;
    	try
    	{
	    	for(i = 0; i<values.size(); i++)
	        {
	    		// a value vector, when present, overrides the single value
	    		outData[i] = values.get(i).value;
	    		if(values.get(i).values != null)
	    		{
	    			// Only the first element of the vector is used, whatever its length.
	    			outData[i] = values.get(i).values.get(0).doubleValue();
	    		}
	    		if(checkMissing)
	    		{
		    		// With nanIsMissing false, -9999 becomes 0.0 instead of null, and with
		    		// checkMissing false a -9999 value is copied unchanged.
		    		if(outData[i].doubleValue() == -9999)
		    		{
		    			outData[i] = null;
		    			if(nanIsMissing == false)
		    				outData[i] =  0d;
		    		}
	    		}
	        }
    	}
    	catch(Exception e)
    	{
    		System.out.println(e.toString());
    	}
    }
    
    public void toDateArray(Number[] outData)
    {
    	int i;
    	try
    	{
	    	for(i = 0; i<values.size(); i++)
	        {
	    		outData[i] = values.get(i).getDate().getTime();
	        }
    	}
    	catch(Exception e)
    	{
    		System.out.println(e.toString());
    	}
    }
    public void toDateArrayUTC(Number[] outData)
    {
    	try
    	{
        	int idx;
        	int gmt = PersistentStorage.data.getGMTOffset();
        	Calendar calUTC = Calendar.getInstance(TZConverter.FromMinutes(gmt));		
        	for(idx=0; idx<values.size(); idx++)
        	{
        		calUTC.setTime(values.get(idx).getDate());
        		
        		// Calendar.getTimeInMillis returns the same instant that setTime received, so each
        		// slot is the date's epoch time plus the offset in milliseconds; an offset of 60
        		// minutes adds 3600000.
        		outData[idx] = calUTC.getTimeInMillis() + (gmt*60000);
        	}
    	}
    	catch(Exception e)
    	{
    		System.out.println(e.toString());
    	}
    }

}
