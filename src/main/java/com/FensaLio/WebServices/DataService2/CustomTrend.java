/*
 * Carries nine numeric trend values, one for each horizon from 1 to 120 hours, read from a SOAP
 * response and exposed to ksoap2 as properties 0 to 8 in ascending horizon order. The SoapObject
 * constructor reads each property by the same rule, so each field is set independently, and a
 * field whose property is missing keeps 0.0. getProperty, getPropertyInfo and getPropertyCount
 * share that index order and must be changed together.
 */
package com.FensaLio.WebServices.DataService2;

import com.google.gson.annotations.SerializedName;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class CustomTrend implements KvmSerializable {
	/**
	 * Gson names match the SOAP property names, so a JSON form of this object uses the same keys
	 * as the response.
	 */
	@SerializedName("Trend1h")
	public double trend1h;
	@SerializedName("Trend3h")
	public double trend3h;
	@SerializedName("Trend6h")
	public double trend6h;
	@SerializedName("Trend12h")
	public double trend12h;
	@SerializedName("Trend24h")
	public double trend24h;
	@SerializedName("Trend48h")
	public double trend48h;
	@SerializedName("Trend72h")
	public double trend72h;
	@SerializedName("Trend96h")
	public double trend96h;
	@SerializedName("Trend120h")
	public double trend120h;
	/**
	 * Leaves all nine trends at their default of 0.0.
	 */
	public CustomTrend()
	{
	}
	public CustomTrend(SoapObject soapObject)
	  {
	    // A null input gives an all-zero object rather than an error.
	    if (soapObject == null)
	      return;
	    if (soapObject.hasProperty("Trend1h"))
	    {
	      Object obj = soapObject.getProperty("Trend1h");
	      // Text from a SoapPrimitive goes through Double.parseDouble, so "1.5" becomes 1.5, while
	      // non-numeric text throws NumberFormatException out of the constructor; a Number is
	      // widened with doubleValue; any other value leaves the field at 0.0.
	      if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
	   	    SoapPrimitive j =(SoapPrimitive) obj;
	          trend1h = (Double.parseDouble(j.toString()));
	      }
	      else if (obj!= null && obj instanceof Number){
	          trend1h = ((Number) obj).doubleValue();
	      }
	    }
	    // Same rule as Trend1h; afterwards a stored 0.0 cannot be told apart from an absent
	    // Trend3h property.
	    if (soapObject.hasProperty("Trend3h"))
	    {
	      Object obj = soapObject.getProperty("Trend3h");
	      if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
	   	    SoapPrimitive j =(SoapPrimitive) obj;
	          trend3h = (Double.parseDouble(j.toString()));
	      }
	      else if (obj!= null && obj instanceof Number){
	          trend3h = ((Number) obj).doubleValue();
	      }
	    }
	    if (soapObject.hasProperty("Trend6h"))
	    {
	      Object obj = soapObject.getProperty("Trend6h");
	      if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
	   	    SoapPrimitive j =(SoapPrimitive) obj;
	          trend6h = (Double.parseDouble(j.toString()));
	      }
	      else if (obj!= null && obj instanceof Number){
	          trend6h = ((Number) obj).doubleValue();
	      }
	    }
	    if (soapObject.hasProperty("Trend12h"))
	    {
	      Object obj = soapObject.getProperty("Trend12h");
	      if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
	   	    SoapPrimitive j =(SoapPrimitive) obj;
	          trend12h = (Double.parseDouble(j.toString()));
	      }
	      else if (obj!= null && obj instanceof Number){
	          trend12h = ((Number) obj).doubleValue();
	      }
	    }
	    if (soapObject.hasProperty("Trend24h"))
	    {
	      Object obj = soapObject.getProperty("Trend24h");
	      if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
	   	    SoapPrimitive j =(SoapPrimitive) obj;
	          trend24h = (Double.parseDouble(j.toString()));
	      }
	      else if (obj!= null && obj instanceof Number){
	          trend24h = ((Number) obj).doubleValue();
	      }
	    }
	    if (soapObject.hasProperty("Trend48h"))
	    {
	      Object obj = soapObject.getProperty("Trend48h");
	      if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
	   	    SoapPrimitive j =(SoapPrimitive) obj;
	          trend48h = (Double.parseDouble(j.toString()));
	      }
	      else if (obj!= null && obj instanceof Number){
	          trend48h = ((Number) obj).doubleValue();
	      }
	    }
	    if (soapObject.hasProperty("Trend72h"))
	    {
	      Object obj = soapObject.getProperty("Trend72h");
	      if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
	   	    SoapPrimitive j =(SoapPrimitive) obj;
	          trend72h = (Double.parseDouble(j.toString()));
	      }
	      else if (obj!= null && obj instanceof Number){
	          trend72h = ((Number) obj).doubleValue();
	      }
	    }
	    if (soapObject.hasProperty("Trend96h"))
	    {
	      Object obj = soapObject.getProperty("Trend96h");
	      if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
	   	    SoapPrimitive j =(SoapPrimitive) obj;
	          trend96h = (Double.parseDouble(j.toString()));
	      }
	      else if (obj!= null && obj instanceof Number){
	          trend96h = ((Number) obj).doubleValue();
	      }
	    }
	    // Last of the nine reads; an exception in any earlier read stops construction before this
	    // one runs.
	    if (soapObject.hasProperty("Trend120h"))
	    {
	      Object obj = soapObject.getProperty("Trend120h");
	      if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
	   	    SoapPrimitive j =(SoapPrimitive) obj;
	          trend120h = (Double.parseDouble(j.toString()));
	      }
	      else if (obj!= null && obj instanceof Number){
	          trend120h = ((Number) obj).doubleValue();
	      }
	    }
	  }
	@Override
	public Object getProperty(int propertyIndex) {
		// Each double is autoboxed to Double, so indexes 0 to 8 never return null; any other index
		// does.
		switch(propertyIndex) {
		case 0:
			return trend1h;
		case 1:
			return trend3h;
		case 2:
			return trend6h;
		case 3:
			return trend12h;
		case 4:
			return trend24h;
		case 5:
			return trend48h;
		case 6:
			return trend72h;
		case 7:
			return trend96h;
		case 8:
			return trend120h;
		}
		return null;
	}
	
	@Override
	public int getPropertyCount() {
		// ksoap2 walks indexes from 0 up to this count minus one, so it must equal the nine cases
		// handled below.
		return 9;
	}
	
	@SuppressWarnings("rawtypes")
	@Override
	public void getPropertyInfo(int propertyIndex, Hashtable arg1, PropertyInfo info) {
		switch(propertyIndex)
	    {
	    case 0:
	        // Each trend is described as Double, matching the boxed values getProperty returns.
	        info.type = Double.class;
	        info.name = "Trend1h";
	        break;
	    case 1:
	        info.type = Double.class;
	        info.name = "Trend3h";
	        break;
	    case 2:
	        info.type = Double.class;
	        info.name = "Trend6h";
	        break;
	    case 3:
	        info.type = Double.class;
	        info.name = "Trend12h";
	        break;
	    case 4:
	        info.type = Double.class;
	        info.name = "Trend24h";
	        break;
	    case 5:
	        info.type = Double.class;
	        info.name = "Trend48h";
	        break;
	    case 6:
	        info.type = Double.class;
	        info.name = "Trend72h";
	        break;
	    case 7:
	        info.type = Double.class;
	        info.name = "Trend96h";
	        break;
	    case 8:
	        info.type = Double.class;
	        info.name = "Trend120h";
	        break;
	    // Unknown indexes leave info as the caller supplied it.
	    default:
	    	break;
	    }
	}

	@Override
	public void setProperty(int arg0, Object arg1) {

	}
}
