/*
 * Client for a SOAP 1.1 service with four operations: basic data, measures, data status and
 * settings. Each operation has a blocking method that builds a request, posts it through
 * HttpTransportSE to url within timeOut, and turns the first child of the response body into a
 * typed object, returning null and notifying eventHandler on a fault or exception. Each also has
 * Async overloads that wrap the blocking call in a BaseTask run by a TaskRunner and report start,
 * end and result through the shared eventHandler. url, timeOut and eventHandler are read when a
 * request is made, so changing them affects later requests only.
 */
package com.FensaLio.WebServices.DataService2;

import android.util.Log;

import it.cae.droidmaps2.persistance.BaseTask;
import it.cae.droidmaps2.persistance.TaskRunner;
import it.cae.droidmaps2.soap.MarshalDate;
import it.cae.droidmaps2.soap.MarshalDouble;

import java.util.List;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.MarshalFloat;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class DataService2 {
      /**
       * Starts as an empty string from the initializer below and is passed as given to
       * HttpTransportSE for every request.
       */
      public String 			url;    
      /**
       * Milliseconds, unlike the seconds taken by setTimeOut; the initializer sets 60000, that is
       * 60 seconds.
       */
      public int timeOut;
      public WS_Enums.SoapProtocolVersion 	soapVersion;
      public IFensaLioEvents eventHandler;
      /**
       * The request methods use a literal of the same value rather than this field, so changing it
       * alters neither the request namespace nor the SOAP action sent.
       */
      public String NAMESPACE = "cae.it";
      /**
       * Log tag: the fully qualified class name.
       */
      private static final String TAG = DataService2.class.getName();
      {
    	  this.url = "";
    	  this.timeOut = 60000;
      }
      public DataService2() {    }
      public DataService2(IFensaLioEvents eventHandler) { 
    	this.eventHandler = eventHandler;
      }
      public DataService2(IFensaLioEvents eventHandler, String url) {
    	this.eventHandler = eventHandler;
          this.url = url;
      }
  	public DataService2(IFensaLioEvents eventHandler, String url, int timeOutSeconds) {
        this.eventHandler = eventHandler;
        this.url = url;
        this.setTimeOut(timeOutSeconds);
    }
  	/**
  	 * Converts seconds to milliseconds, so 30 gives 30000; inputs above 2147483 exceed the int
  	 * range and wrap.
  	 */
  	public void setTimeOut(int timeOutSecond) {
  	    this.timeOut = timeOutSecond  * 1000;
  	}

  	public void setUrl(String url) {
  	   this.url = url;
  	}
  	
  	/**
  	 * Get BasicData Informations
  	**/
	
	public void GetBasicDataAsync(final String butlerName, final VectorBasicDataType basicDataTypes,final FilterBy filterBy ) throws Exception{
		// A handler is required because each callback of the headers overload calls it; this
		// overload checks that before any task is created.
		if(eventHandler == null)
		    throw new java.lang.Exception("Async Methods Requires IFensaLioEvents");
		GetBasicDataAsync(butlerName, basicDataTypes, filterBy, null);
	}

	/**
	 * call() delegates to the blocking GetBasicData. That method returns null on a fault, on an
	 * error, or when the body is empty, and in those cases FensaLioFinished is not raised.
	 * FensaLioEndedRequest is raised in every case.
	 */
	public void GetBasicDataAsync(final String butlerName, final VectorBasicDataType basicDataTypes,final FilterBy filterBy , final List<HeaderProperty> headers) throws Exception {
		TaskRunner runner = new TaskRunner();
	   	runner.executeAsync(new BaseTask<BasicData>() {
	   		@Override 
	   		public void setUiForLoading() {
		   	  Log.i(TAG, "GetBasicDataAsync setUiForLoading");
		   	  eventHandler.FensaLioStartedRequest();
		    }
		   	@Override
			public BasicData call() throws Exception {
		   	  Log.i(TAG, "GetBasicDataAsync call");
				// Any fault or exception has already been reported to the handler inside
				// GetBasicData by the time this returns null.
				return GetBasicData(butlerName,basicDataTypes,filterBy,headers);
			}
			
		    @Override 
		    public void setDataAfterLoading(BasicData result) {
		   	  Log.i(TAG, "GetBasicDataAsync setDataAfterLoading");
      	      eventHandler.FensaLioEndedRequest();
		      // The operation name passed with the result lets one handler tell the four result
		      // types apart.
		      if(eventHandler != null && result != null)
		    	  eventHandler.FensaLioFinished("GetBasicData", result);
		    }
	    });
	 }
	/**
	 * Blocking form without extra HTTP headers.
	 */
	public BasicData GetBasicData(final String butlerName, final VectorBasicDataType basicDataTypes,final FilterBy filterBy) {
		return GetBasicData(butlerName, basicDataTypes, filterBy, null);
	}
	
	public BasicData GetBasicData(final String butlerName, final VectorBasicDataType basicDataTypes,final FilterBy filterBy , final List<HeaderProperty> headers) {
	    // SOAP 1.1 with dotNet set, so ksoap2 writes the parameters in the request namespace;
	    // implicitTypes stops it writing xsi:type attributes on them.
	    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.implicitTypes = true;
		envelope.dotNet = true;
		String METHOD_NAME = "GetBasicData";
		SoapObject request = new SoapObject("cae.it",METHOD_NAME);
		// Maps the filterBy element to the FilterBy class for this envelope, and MarshalFloat lets
		// the envelope handle floating-point values.
		Class<?> clsfilterBy = new FilterBy().getClass();
		envelope.addMapping("cae.it", "filterBy", clsfilterBy);
		new MarshalFloat().register(envelope);   // serialization
		// addProperty keeps insertion order, which fixes the element order in the request body.
		request.addProperty("butlerName",butlerName);
	    request.addProperty("basicDataTypes",basicDataTypes);
	    request.addProperty("filterBy",filterBy);
		envelope.setOutputSoapObject(request);
	    HttpTransportSE androidHttpTransport = new HttpTransportSE(url, timeOut);
		try
		{
			// The SOAP action joins the namespace, the service contract name and the method name
			// with slashes.
			String SOAP_ACTION = "cae.it" + "/" + "IdataService2/" + METHOD_NAME;
		    // A null headers list selects the transport call without extra HTTP headers.
		    if(headers != null)
	    	  androidHttpTransport.call(SOAP_ACTION, envelope, headers);
	    	else
			  androidHttpTransport.call(SOAP_ACTION, envelope);
                      
		    Object retObj = envelope.bodyIn;
		    // A fault becomes an Exception carrying its faultstring and is reported, then control
		    // falls through to return null.
		    if (retObj instanceof SoapFault){
		    	SoapFault fault = (SoapFault) retObj;   		    		
		    	Exception ex = new Exception(fault.faultstring);
		        if(this.eventHandler != null)
		           this.eventHandler.FensaLioFinishedWithException(ex);
		    }else{
		    	// A non-fault body is cast to SoapObject, and a different type is caught below as
		    	// an exception; the payload is the first child, and an empty body returns null
		    	// without notifying the handler.
		    	SoapObject result = (SoapObject)retObj;
		    	if (result.getPropertyCount() > 0){
		    		Object obj = result.getProperty(0);
		    		return new BasicData((SoapObject)obj);
		    	}        
		    } 
		}catch (Exception e) {
	   	  // Transport, parsing and cast failures all end here: they are reported to the handler if
	   	  // one is set, printed, and the method returns null.
	   	  if(this.eventHandler != null)
	   	    this.eventHandler.FensaLioFinishedWithException(e);
		  e.printStackTrace();
		}
		return null;
	}
	/**
  	 * Get Measures
  	**/
	
	public void GetMeasuresAsync(final String butlerName, final VectorMeasInfo dataInfo,final boolean isSelective,final boolean isSelectiveSpecified ) throws Exception{
		// Same handler precondition as GetBasicDataAsync, checked before any task is created.
		if(eventHandler == null)
		    throw new java.lang.Exception("Async Methods Requires IFensaLioEvents");
		GetMeasuresAsync(butlerName, dataInfo, isSelective, isSelectiveSpecified, null);
	}

	/**
	 * Same callback order as GetBasicDataAsync. A null result from GetMeasures skips
	 * FensaLioFinished.
	 */
	public void GetMeasuresAsync(final String butlerName, final VectorMeasInfo dataInfo,final boolean isSelective,final boolean isSelectiveSpecified , final List<HeaderProperty> headers) throws Exception {
		TaskRunner runner = new TaskRunner();
	   	runner.executeAsync(new BaseTask<VectorMeasureValue>() {
	   		@Override 
	   		public void setUiForLoading() {
		   	  Log.i(TAG, "GetMeasuresAsync setUiForLoading");
		   	  eventHandler.FensaLioStartedRequest();
		    }
		   	@Override
			public VectorMeasureValue call() throws Exception {
		   	  Log.i(TAG, "GetMeasuresAsync call");
				// Faults and exceptions are reported inside GetMeasures before it returns null.
				return GetMeasures(butlerName,dataInfo,isSelective,isSelectiveSpecified,headers);
			}
			
		    @Override 
		    public void setDataAfterLoading(VectorMeasureValue result) {
		   	  Log.i(TAG, "GetMeasuresAsync setDataAfterLoading");
      	      eventHandler.FensaLioEndedRequest();
		      if(eventHandler != null && result != null)
		    	  eventHandler.FensaLioFinished("GetMeasures", result);
		    }
	    });
	 }
	public VectorMeasureValue GetMeasures(final String butlerName, final VectorMeasInfo dataInfo,final boolean isSelective,final boolean isSelectiveSpecified) {
		return GetMeasures(butlerName, dataInfo, isSelective, isSelectiveSpecified, null);
	}
	
	public VectorMeasureValue GetMeasures(final String butlerName, final VectorMeasInfo dataInfo,final boolean isSelective,final boolean isSelectiveSpecified , final List<HeaderProperty> headers) {
	    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.implicitTypes = true;
		envelope.dotNet = true;
		String METHOD_NAME = "GetMeasures";
		SoapObject request = new SoapObject("cae.it",METHOD_NAME);
		// Date and double marshalling is registered on this envelope only; each call builds a
		// fresh envelope, so registrations do not carry over between operations.
		new MarshalDate().register(envelope);
		new MarshalDouble().register(envelope);
		request.addProperty("butlerName",butlerName);
	    request.addProperty("dataInfo",dataInfo);
	    // Both booleans are sent as separate elements with the values given.
	    request.addProperty("isSelective",isSelective);
	    request.addProperty("isSelectiveSpecified",isSelectiveSpecified);
		envelope.setOutputSoapObject(request);
	    HttpTransportSE androidHttpTransport = new HttpTransportSE(url, timeOut);
		try
		{
			String SOAP_ACTION = "cae.it" + "/" + "IdataService2/" + METHOD_NAME;
		    if(headers != null)
	    	  androidHttpTransport.call(SOAP_ACTION, envelope, headers);
	    	else
			  androidHttpTransport.call(SOAP_ACTION, envelope);
                      
		    Object retObj = envelope.bodyIn;
		    if (retObj instanceof SoapFault){
		    	SoapFault fault = (SoapFault) retObj;   		    		
		    	Exception ex = new Exception(fault.faultstring);
		        if(this.eventHandler != null)
		           this.eventHandler.FensaLioFinishedWithException(ex);
		    }else{
		    	SoapObject result = (SoapObject)retObj;
		    	if (result.getPropertyCount() > 0){
		    		Object obj = result.getProperty(0);
		    		// Only the first body child becomes the VectorMeasureValue; any further
		    		// children are ignored.
		    		return new VectorMeasureValue((SoapObject)obj);
		    	}        
		    } 
		}catch (Exception e) {
	   	  if(this.eventHandler != null)
	   	    this.eventHandler.FensaLioFinishedWithException(e);
		  e.printStackTrace();
		}
		return null;
	}
	/**
  	 * Get Data Status
  	**/
	
	public void GetDataStatusAsync(final String butlerName ) throws Exception{
		// Throws before any task is created when no handler is set.
		if(eventHandler == null)
		    throw new java.lang.Exception("Async Methods Requires IFensaLioEvents");
		GetDataStatusAsync(butlerName, null);
	}

	/**
	 * Same callback order as GetBasicDataAsync. A null result from GetDataStatus skips
	 * FensaLioFinished.
	 */
	public void GetDataStatusAsync(final String butlerName , final List<HeaderProperty> headers) throws Exception {
		TaskRunner runner = new TaskRunner();
	   	runner.executeAsync(new BaseTask<VectorDataStatus>() {
	   		@Override 
	   		public void setUiForLoading() {
		   	  Log.i(TAG, "GetDataStatusAsync setUiForLoading");
		   	  eventHandler.FensaLioStartedRequest();
		    }
		   	@Override
			public VectorDataStatus call() throws Exception {
		   	  Log.i(TAG, "GetDataStatusAsync call");
				// Faults and exceptions are reported inside GetDataStatus before it returns null.
				return GetDataStatus(butlerName,headers);
			}
			
		    @Override 
		    public void setDataAfterLoading(VectorDataStatus result) {
		   	  Log.i(TAG, "GetDataStatusAsync setDataAfterLoading");
      	      eventHandler.FensaLioEndedRequest();
		      if(eventHandler != null && result != null)
		    	  eventHandler.FensaLioFinished("GetDataStatus", result);
		    }
	    });
	 }
	public VectorDataStatus GetDataStatus(final String butlerName) {
		return GetDataStatus(butlerName, null);
	}
	
	/**
	 * Same request and response handling as GetBasicData, but only butlerName is sent and no
	 * marshalling or mapping is registered.
	 */
	public VectorDataStatus GetDataStatus(final String butlerName , final List<HeaderProperty> headers) {
	    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.implicitTypes = true;
		envelope.dotNet = true;
		String METHOD_NAME = "GetDataStatus";
		SoapObject request = new SoapObject("cae.it",METHOD_NAME);
		request.addProperty("butlerName",butlerName);
		envelope.setOutputSoapObject(request);
	    HttpTransportSE androidHttpTransport = new HttpTransportSE(url, timeOut);
		try
		{
			String SOAP_ACTION = "cae.it" + "/" + "IdataService2/" + METHOD_NAME;
		    if(headers != null)
	    	  androidHttpTransport.call(SOAP_ACTION, envelope, headers);
	    	else
			  androidHttpTransport.call(SOAP_ACTION, envelope);
                      
		    Object retObj = envelope.bodyIn;
		    if (retObj instanceof SoapFault){
		    	SoapFault fault = (SoapFault) retObj;   		    		
		    	Exception ex = new Exception(fault.faultstring);
		        if(this.eventHandler != null)
		           this.eventHandler.FensaLioFinishedWithException(ex);
		    }else{
		    	SoapObject result = (SoapObject)retObj;
		    	if (result.getPropertyCount() > 0){
		    		Object obj = result.getProperty(0);
		    		// The first body child is wrapped in a VectorDataStatus; an empty body yields
		    		// null.
		    		return new VectorDataStatus((SoapObject)obj);
		    	}        
		    } 
		}catch (Exception e) {
	   	  if(this.eventHandler != null)
	   	    this.eventHandler.FensaLioFinishedWithException(e);
		  e.printStackTrace();
		}
		return null;
	}
	/**
  	 * Get settings
  	**/
	
	public void GetSettingsAsync(final String butlerName, final VectorSettingType settingTypes ) throws Exception{
		// Same handler precondition as the other Async methods.
		if(eventHandler == null)
		    throw new java.lang.Exception("Async Methods Requires IFensaLioEvents");
		GetSettingsAsync(butlerName, settingTypes, null);
	}

	/**
	 * Same callback order as GetBasicDataAsync. A null result from GetSettings skips
	 * FensaLioFinished.
	 */
	public void GetSettingsAsync(final String butlerName, final VectorSettingType settingTypes , final List<HeaderProperty> headers) throws Exception {
		TaskRunner runner = new TaskRunner();
	   	runner.executeAsync(new BaseTask<Settings>() {
	   		@Override 
	   		public void setUiForLoading() {
		   	  Log.i(TAG, "GetSettingsAsync setUiForLoading");
		   	  eventHandler.FensaLioStartedRequest();
		    }
		   	@Override
			public Settings call() throws Exception {
		   	  Log.i(TAG, "v call");
				// Faults and exceptions are reported inside GetSettings before it returns null.
				return GetSettings(butlerName,settingTypes,headers);
			}
			
		    @Override 
		    public void setDataAfterLoading(Settings result) {
		   	  Log.i(TAG, "GetSettingsAsync setDataAfterLoading");
      	      eventHandler.FensaLioEndedRequest();
		      if(eventHandler != null && result != null)
		    	  eventHandler.FensaLioFinished("GetSettings", result);
		    }
	    });
	 }
	public Settings GetSettings(final String butlerName, final VectorSettingType settingTypes) {
		return GetSettings(butlerName, settingTypes, null);
	}
	
	/**
	 * Same flow as GetBasicData, sending butlerName and settingTypes with no extra marshalling and
	 * wrapping the first body child in Settings.
	 */
	public Settings GetSettings(final String butlerName, final VectorSettingType settingTypes , final List<HeaderProperty> headers) {
	    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.implicitTypes = true;
		envelope.dotNet = true;
		String METHOD_NAME = "GetSettings";
		SoapObject request = new SoapObject("cae.it",METHOD_NAME);
		request.addProperty("butlerName",butlerName);
	    request.addProperty("settingTypes",settingTypes);
		envelope.setOutputSoapObject(request);
	    HttpTransportSE androidHttpTransport = new HttpTransportSE(url, timeOut);
		try
		{
			String SOAP_ACTION = "cae.it" + "/" + "IdataService2/" + METHOD_NAME;
		    if(headers != null)
	    	  androidHttpTransport.call(SOAP_ACTION, envelope, headers);
	    	else
			  androidHttpTransport.call(SOAP_ACTION, envelope);
                      
		    Object retObj = envelope.bodyIn;
		    if (retObj instanceof SoapFault){
		    	SoapFault fault = (SoapFault) retObj;   		    		
		    	Exception ex = new Exception(fault.faultstring);
		        if(this.eventHandler != null)
		           this.eventHandler.FensaLioFinishedWithException(ex);
		    }else{
		    	SoapObject result = (SoapObject)retObj;
		    	if (result.getPropertyCount() > 0){
		    		Object obj = result.getProperty(0);
		    		return new Settings((SoapObject)obj);
		    	}        
		    } 
		}catch (Exception e) {
	   	  // As in the other blocking methods, the handler is notified only when set, and the
	   	  // failure always ends in a null return.
	   	  if(this.eventHandler != null)
	   	    this.eventHandler.FensaLioFinishedWithException(e);
		  e.printStackTrace();
		}
		return null;
	}
}
