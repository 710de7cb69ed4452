/*
 * Fetches a Settings object from a SOAP service for one butler name and a list of setting types,
 * then reports it to an IWSUpdateListener. call() reads the namespace, butler name, compression
 * flag and credentials stored by setNameSpace and setParams, so those setters only take effect if
 * they run before it. call() does the network work, records success in mWSOK and failure text in
 * mLastError, and never throws for transport errors. Afterwards setDataAfterLoading or onCancel
 * notifies the listener and clears mIsRunning.
 */
package it.cae.droidmaps2.soap;

import android.util.Log;

import com.FensaLio.WebServices.DataService2.Settings;
import com.FensaLio.WebServices.DataService2.VectorString;

import it.cae.droidmaps2.MainActivity;
import it.cae.droidmaps2.PersistentData;
import it.cae.droidmaps2.proxy.CallWSGetSettings;
import it.cae.droidmaps2.proxy.IWSUpdateListener;
import it.cae.droidmaps2.util.AuthenticationUtils;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.HeaderProperty;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class KCallWSGetSettings extends CallWSGetSettings {
	
    public static final String TAG = KCallWSGetSettings.class.getName();
    
    private static final int PORT = 3306;
	
	private String parameter = "";
	private String mServiceName;
	private String mNameSpace;
	private String mSoapAction;
	private String mDescription = "";

	private String mButlerName;
	private String mLastError;
	
	private int mId = 0;
	private boolean mWSOK = false;
	private boolean mCompression = false;
	
	private String mUser = "";
	private String mPassword;

	private Boolean mFilter = false;
	 
	private Settings mSettings;
	
	private boolean mIsRunning = false;
	
	/**
	 * getSettingTypes returns this list itself, so entries added through it are the ones
	 * serialized into the settingTypes array on the next call().
	 */
	private List<String> mSettingTypes = new ArrayList<String>();
	
	// interfaccia callback
	IWSUpdateListener iWSUpdateListener = null;	

	/**
	 * serviceURI is the endpoint given to the HTTP transport; parameter is the SOAP method name,
	 * used both as the request element name and as the last segment of the SOAP action.
	 */
	public KCallWSGetSettings(String serviceURI, String parameter) {		
		mServiceName = serviceURI;
		this.parameter = parameter;
	}
	
	@Override
	public void setDescription(String titolo) {
		mDescription = titolo;
	}
	
	@Override
	public void setIWSUpdateListener(IWSUpdateListener iWSUpdateListener) {
		this.iWSUpdateListener = iWSUpdateListener;
	}

	@Override
	public void setParams(PersistentData persistentData) {
		// If a getter throws, the exception is only printed. Fields assigned before the failure
		// keep their new values and the rest keep their old ones, so mUser may stay empty and no
		// Authorization header is sent.
		try {
			//
		  	// Carica proprietà
			//
			mButlerName = persistentData.getButler();
			mCompression = persistentData.isCompression();
			mUser = persistentData.getUsername();
			mPassword = persistentData.getPassword();
		} catch (Exception ex) {
			System.err.println(ex.toString());
		}
	}
	
	@Override
	public List<String> getSettingTypes() {
		return mSettingTypes;
	}
	
	@Override
	public void setId(int id) {
		mId = id;
	}

	@Override
	public void setNameSpace(String nameSpace) {
		this.mNameSpace = nameSpace;
	}
	
	@Override
	public void setUiForLoading() {
		Log.i(TAG,"KCallWSGetSettings setUiForLoading");
	}

	@Override
	public Settings call() throws Exception {
		Log.i(TAG,"KCallWSGetSettings call");
			
		Thread.currentThread().setName(this.getClass().getName() + "_" + mDescription);
		
		// With namespace ns and parameter p, the action becomes ns/IdataService2/p.
		mSoapAction = mNameSpace+"/IdataService2/"+parameter;
		
		mLastError="";
		mIsRunning=true;

		SoapObject request = new SoapObject(mNameSpace, parameter);
		PropertyInfo butlerName = new PropertyInfo();
		butlerName.setName("butlerName");
		butlerName.setValue(mButlerName);
		butlerName.setType(String.class);
		request.addProperty(butlerName);
		
		VectorString vTypes = new VectorString();
		for (String str : mSettingTypes) {
			vTypes.add(str);
		}
		
		PropertyInfo types = new PropertyInfo();
		types.setName("settingTypes");
		types.setValue(vTypes);
		types.setType(vTypes.getClass());
		request.addProperty(types);
		
		// An id of 0 sends no Id element at all, so the request carries only butlerName and
		// settingTypes.
		if (mId!=0) {
			PropertyInfo id = new PropertyInfo();
			id.setName("Id");
			id.setValue(mId);
			id.setType(PropertyInfo.INTEGER_CLASS);
			request.addProperty(id);
		}
				
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
		// dotNet selects the encoding style ksoap2 uses for .NET services, and implicitTypes
		// leaves type information off the outgoing values.
		envelope.dotNet = true;
		envelope.implicitTypes = true;
		envelope.setOutputSoapObject(request);

		// registra la classe di trasformazione della data per la serializzazione/deserializzazione
		new MarshalDate().register(envelope);
		// registra la classe di trasformazione del double per la serializzazione/deserializzazione
		new MarshalDouble().register(envelope);
				
		envelope.addMapping("http://schemas.microsoft.com/2003/10/Serialization/Arrays", "settingTypes", VectorString.class);
		
		HttpTransportSE androidHttpTransport = HttpTransportSEGzipFactory.createHttpTransportSEGzip(mServiceName,mCompression);

		try {
            // Tutti gli header aggiuntivi richiesti per la chiamata
            List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
            

            // An empty user name skips the Authorization header entirely. Otherwise the token also
            // embeds MainActivity.TickStart when that string is non-empty.
            if (!mUser.equalsIgnoreCase("")) {
                String basicAuth = AuthenticationUtils.createAuthenticationToken(mUser, mPassword, MainActivity.TickStart);
            	headerList.add(new HeaderProperty("Authorization", basicAuth));
            }
   
	        androidHttpTransport.call(mSoapAction, envelope,headerList);
			
			SoapObject response = (SoapObject)envelope.getResponse();
			mSettings = new Settings(response);
			mWSOK=true;			
		} catch (Exception e) {
			System.err.println(e.toString());
			e.printStackTrace();
			mLastError=e.toString();
			mIsRunning=false;
		}
		return mSettings;
	}
	
	@Override
	public void setDataAfterLoading(Settings result) {
		Log.i(TAG,"KCallWSGetSettings setDataAfterLoading. Result: "+result);
		
		mIsRunning=false;

		// Without a listener the outcome is only visible through getResult, isRunning and
		// getLastError. The flag is false here and true in onCancel, which separates a finished
		// call from a cancelled one.
		if (iWSUpdateListener!=null) {
			if (mWSOK) {
				iWSUpdateListener.onWSUpdate(result,false);
 			} else {
 				iWSUpdateListener.onWSUpdate(null,false);
 			}
		}	
	}

	@Override
	public void onCancel() {
		Log.i(TAG,"KCallWSGetSettings cancel");
		mLastError="Cancelled";
		mIsRunning=false;
		
		if (iWSUpdateListener!=null)
			iWSUpdateListener.onWSUpdate(null,true);
	}
	
	public Settings getResult() {
		return mSettings;
	}
	
	@Override
	public boolean isRunning() {
		return mIsRunning;
	}

	@Override
	public String getLastError() {
		return mLastError;
	}
	
	public boolean isCleaningFilter() {
		return mFilter;
	}
	
	public void setCleaningFilter(boolean filter) {
		mFilter=filter;
	}
	
	@Override
	public void setHttpMethod(int nHttpMethod) {
	}


}
