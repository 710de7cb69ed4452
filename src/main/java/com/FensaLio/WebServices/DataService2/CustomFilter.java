/*
 * Wraps one string property, Name, for ksoap2 and Gson, filling it from a SoapObject and exposing
 * it at property index 0.
 */
package com.FensaLio.WebServices.DataService2;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class CustomFilter implements KvmSerializable, Serializable{
 @SerializedName("Name")
 public String name;
 public CustomFilter()
 {
 }
 public CustomFilter(SoapObject soapObject)
 {
  if (soapObject == null)
   return;
  if (soapObject.hasProperty("Name"))
  {
   Object obj = soapObject.getProperty("Name");
   // The exact-class test accepts SoapPrimitive but not its subclasses, and its text is taken
   // through toString; any other value, or an absent Name property, leaves name null.
   if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
    SoapPrimitive j =(SoapPrimitive) obj;
    name = j.toString();
   }
   else if (obj!= null && obj instanceof String){
    name = (String) obj;
   }
  }
 }
 @Override
 public Object getProperty(int propertyIndex) {
  switch(propertyIndex)
  {
  case 0:
   return name;
  }
  // Any index other than 0 gives null, and getPropertyInfo leaves info unchanged for such indexes.
  return null;
 }
 @Override
 public int getPropertyCount() {
  return 1;
 }
 @SuppressWarnings("rawtypes")
 @Override
 public void getPropertyInfo(int propertyIndex, Hashtable arg1,PropertyInfo info) {
  switch(propertyIndex)
  {
  case 0:
   info.type = PropertyInfo.STRING_CLASS;
         info.name = "Name";
   break;
  default:break;
  }
 }
 @Override
 public void setProperty(int arg0, Object arg1) {
  
 }
}
