/*
 * Sends a settings request to a JSON web service over HTTPS POST and hands the decoded Settings
 * object to a listener. The caller configures the object through setParams, setHttpMethod, setId
 * and the list from getSettingTypes. call() then builds a GetSettingsRequest, posts it through
 * webInvokeIS and parses the reply with a plain Gson into JsonSettings, recording success in
 * mWSOK. setDataAfterLoading reads that flag to decide what the listener receives, and onCancel
 * reports a cancellation instead. Failures in the request step are caught and described in
 * mLastError rather than thrown.
 */
package it.cae.droidmaps2.json;

import android.util.Log;

import com.FensaLio.WebServices.DataService2.Settings;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import it.cae.droidmaps2.MainActivity;
import it.cae.droidmaps2.PersistentData;
import it.cae.droidmaps2.PersistentStorage;
import it.cae.droidmaps2.proxy.CallWSGetSettings;
import it.cae.droidmaps2.proxy.GetSettingsRequest;
import it.cae.droidmaps2.proxy.IWSUpdateListener;
import it.cae.droidmaps2.util.AuthenticationUtils;
import it.cae.droidmaps2.util.InputStreamConverter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.json.JSONException;
import org.json.JSONObject;

public class JCallWSGetSettings extends CallWSGetSettings {

	public static final String TAG = JCallWSGetSettings.class.getName();
	/**
	 * call() contacts the server only for METHOD_POST; mHttpMethod defaults to 0, which is
	 * METHOD_GET, and that sends nothing.
	 */
	public static final int METHOD_GET = 0,METHOD_POST = 1;
	int mHttpMethod;
    private static final int PORT = 3306;
    private String mButlerName;
    private String mUser;
    private String mPassword;
    private boolean mCompression = false;
    private boolean mCustomGMT = false;
    private int mGMTOffset;
    /**
     * Cleared to an empty string by call(); later it may hold "ConnectionError", "Unauthorized",
     * "Cancelled" or an exception's text.
     */
    private String mLastError;
    /**
     * True only after a non-null response body has been decoded; it selects what
     * setDataAfterLoading passes on.
     */
    private boolean mWSOK = false;
    private Settings settings;
    private String ret;


    HttpsURLConnection urlConnection = null;
    URL urlHttp = null;
    
    IWSUpdateListener iWSUpdateListener = null;

    /**
     * Raised by call() and lowered by setDataAfterLoading, onCancel or an exception caught in
     * call().
     */
    private boolean mIsRunning = false;
    private boolean mFilter = false;

	private String parameter;
	private String mDescription = "0";
	String webServiceUrl;
	
	/**
	 * Filled by callers through getSettingTypes, which returns this same list; each entry is
	 * copied into the request.
	 */
	private List<String> mSettingTypes = new ArrayList<String>();
	/**
	 * Zero means no id is sent; setId replaces it.
	 */
	private int mId = 0;
 
	public JCallWSGetSettings(String webServiceUrl, String parameter){
    	super();
    	this.webServiceUrl  = webServiceUrl;
    	this.parameter      = parameter;        
    }

    public void setDescription(String description){
    	mDescription = description;
    }
    
    public void setIWSUpdateListener(IWSUpdateListener iws){
    	iWSUpdateListener = iws;
    }
    
    public void setHttpMethod(int method){
    	mHttpMethod = method;
    }
    
	/**
	 * An exception from a getter is only printed and leaves the remaining fields unchanged.
	 */
	public void setParams(PersistentData data){
		
		try {
			this.mButlerName = data.getButler();
			this.mCompression = data.isCompression();
			this.mUser = data.getUsername();
			this.mPassword = data.getPassword();
			this.mCustomGMT = data.isCustomGMT();
			this.mGMTOffset = data.getGMTOffset();	
		} catch (Exception e) {
			System.err.println(e.toString());
		}
    }
	
	public List<String> getSettingTypes(){		
		return mSettingTypes;
	}

	public void setId(int id){
		mId = id;
	}
	
    public void setUiForLoading() {
        Log.i(TAG, "JCallWSGetSettings setUiForLoading");
    }

	/**
	 * Executes the request on the current thread, naming the thread after the class and
	 * mDescription. It returns an empty Settings when no body arrived or an exception was caught.
	 */
	public Settings call() throws Exception 
	{
		Log.i(TAG, "JCallWSGetSettings call");
		Thread.currentThread().setName(this.getClass().getName()+"_"+mDescription);
		mLastError = "";
		mIsRunning = true;
		String ob = null;
		
		settings = new Settings();
		
        GetSettingsRequest getSettingsRequest = new GetSettingsRequest();
        getSettingsRequest.butlerName = mButlerName;
        
        // With mId equal to 0 the request keeps its default Id, so setId(0) behaves like never
        // calling setId.
        if (mId != 0)
        	getSettingsRequest.Id = mId;
        
        // Entries are copied at this point, so changes to mSettingTypes after call() starts do not
        // alter the request.
        for (String el:mSettingTypes)
        	getSettingsRequest.settingTypes.add(el);
		
        try {
        	// Any value other than the two constants leaves ob null, which ends the call with
        	// mWSOK false.
        	switch(mHttpMethod){
        	  case METHOD_GET:        		  
        		  break;
        	  case METHOD_POST:
        		  ob = webInvokeIS(parameter,getSettingsRequest);
        		  break;
        	}            
           
        	if(ob!=null)
        	{

        		final GsonBuilder gsonBuilder = new GsonBuilder();

        		// No Date adapter is registered, so any Date fields in the reply use Gson's
        		// built-in handling.
        		Gson gson = gsonBuilder.create();		

        		TypeToken<JsonSettings> typeToken = new TypeToken<JsonSettings>() {};
        		// An empty body makes fromJson return null, and reading its settings field then
        		// throws into the catch below.
        		JsonSettings jsonSettings = gson.fromJson(ob, typeToken.getType());
        		settings = jsonSettings.settings;	
        		
        		mWSOK = true;
        	}
        	else
                mWSOK = false;
        	
        } catch (Exception e) {
            // The exception is absorbed; the current settings object is still returned.
            System.err.println(e.toString());
            mLastError = e.toString();
            mIsRunning = false;
        }
		return settings;
	}
	
	/**
	 * The listener gets the result only when mWSOK is true and null otherwise; the false argument
	 * marks a normal, uncancelled finish.
	 */
	@Override
	public void setDataAfterLoading(Settings result) {

        Log.i(TAG, "JCallWSGetSettings setDataAfterLoading. Result: " + result);
        mIsRunning = false;
        if (iWSUpdateListener != null) {
            if (mWSOK)
                iWSUpdateListener.onWSUpdate(result, false);
            else
                iWSUpdateListener.onWSUpdate(null, false);
        }
	}


    /**
     * Tells the listener about the cancellation with a null result and the cancel flag true.
     */
    public void onCancel() {
        Log.i(TAG, "JCallWSGetSettings cancel");
        mLastError = "Cancelled";
        mIsRunning = false;
        if (iWSUpdateListener != null) {
            iWSUpdateListener.onWSUpdate(null, true);
        }
    }
    
	/**
	 * Serializes the request and posts it as JSON; a null from JSerialize makes toString() throw a
	 * NullPointerException into call().
	 */
	private String webInvokeIS(String operation, Object payload) throws Exception {
		
		JSONObject object = new JSONObject();
		return webInvokeIS(operation, JSerialize(payload).toString(),"application/json");
	}
	
	
	/**
	 * Executes one POST to webServiceUrl + "/" + operation and returns the body text or null.
	 * Every stage catches its own exceptions, sets "ConnectionError" and continues, so callers
	 * learn of failure only from the null result and mLastError.
	 */
	private String webInvokeIS(String operation, String json, String contentType) throws Exception {

		// This local hides the field of the same name, so the field is not written here.
		String ret = null;
		SSLSocketFactory sslSocketFactory = null;
		if (PersistentStorage.data.isTrustAllCertificates())
		{
			final TrustManager[] TrustAllCerts = new TrustManager[] {new X509TrustManager() {
			        public X509Certificate[] getAcceptedIssuers() {
			            return null;
			        }
					public void checkClientTrusted(X509Certificate[] certs, String authType) {
			        }
					public void checkServerTrusted(X509Certificate[] certs, String authType) {
			        }
			      } 
			};
			
		    try {
		    	SSLContext sslContext = SSLContext.getInstance("SSL");
		        sslContext.init(null, TrustAllCerts, new java.security.SecureRandom());
		        sslSocketFactory = sslContext.getSocketFactory();
		    }catch (Exception e) {
		    	mLastError = "ConnectionError";
	            System.err.println(e.toString());
	        }

		}
		    	    
	    try {    
	    	urlHttp = new URL(webServiceUrl + "/" + operation);
	    	urlConnection = (HttpsURLConnection) urlHttp.openConnection();
	    	// The default socket factory stays in place unless a custom one was built above.
	    	if (sslSocketFactory != null)
	    		urlConnection.setSSLSocketFactory(sslSocketFactory);
	    	// Both values are milliseconds: 10 s to connect, 60 s to read.
	    	urlConnection.setConnectTimeout(10000);
	    	urlConnection.setReadTimeout(60000);
      	} catch (Exception e) {
            mLastError = "ConnectionError";
            System.err.println(e.toString());
        }
        
        // The header is set only for a non-empty username; the token combines the credentials with
        // MainActivity.TickStart.
        if (!mUser.equalsIgnoreCase(""))
        {
            final String basicAuth = AuthenticationUtils.createAuthenticationToken(mUser, mPassword, MainActivity.TickStart);
            String base64authorization = basicAuth;
        	// This substring needs a token of two or more characters; a final CRLF is removed so
        	// the header value holds no line break.
        	String lastTwoChar = base64authorization.substring(base64authorization.length() - 2, base64authorization.length());
            if (lastTwoChar.equals("\r\n"))
            	base64authorization = base64authorization.substring(0, base64authorization.length() - 2);
            urlConnection.setRequestProperty("Authorization", base64authorization);
        }
		
	    try {
	    	urlConnection.setRequestMethod("POST");	    			    
	    	if (contentType != null)
	    		urlConnection.setRequestProperty("Content-Type", contentType);
	    	else
	    		urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
	    	urlConnection.setRequestProperty("Accept", "text/html,application/xml,application/xhtml+xml,application/json,text/html;q=0.9,text/plain;q=0.8,image/png,*/*;q=0.5");
			urlConnection.setUseCaches(false);
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);	    	
			
			// Gzip is only asked for when compression is on; decoding below follows the reply's
			// real Content-Encoding.
			if(mCompression)
				urlConnection.setRequestProperty("Accept-Encoding", "gzip");
			if (PersistentStorage.data.isTrustAllCertificates())
			{
				urlConnection.setHostnameVerifier(new HostnameVerifier(){
				        public boolean verify(String hostname, SSLSession sslSession) {
				            return true;
				        }
				});	
			}				
	    } catch (Exception e) {
            mLastError = "ConnectionError";
            System.err.println(e.toString());
        }
	    
        try {
        	OutputStream os = urlConnection.getOutputStream();
        	byte[] input = json.getBytes("utf-8");
        	os.write(input, 0, input.length);
        } catch (Exception e) {
            mLastError = "ConnectionError";
            System.err.println(e.toString());
        }
        
        InputStream inputStream = null;
		try {
			// A 401 response sets "Unauthorized" and leaves ret null; other error statuses throw
			// from getInputStream and end in "ConnectionError".
			if(urlConnection.getResponseCode()!=401)
			{
				// the content encoding header may be missing on uncompressed responses
				if ("gzip".equals(urlConnection.getContentEncoding()))
					inputStream = new GZIPInputStream(urlConnection.getInputStream());
				else
					inputStream = urlConnection.getInputStream();

				ret = InputStreamConverter.ToString(inputStream);
				inputStream.close();
			}
			else
			{
				mLastError="Unauthorized";
				System.err.println(mLastError);
			}
			
			// Reached only when no earlier step in this block threw.
			urlConnection.disconnect();
			
		} catch (Exception e) {
            mLastError = "ConnectionError";
            System.err.println(e.toString());
        }
		
		return ret;
	}
	
	
	/**
	 * Converts the payload to JSON with Gson and re-parses it as a JSONObject, returning null when
	 * the text is not a JSON object.
	 */
	private static JSONObject JSerialize(Object payload) {
		
		try {
			final GsonBuilder gsonBuilder = new GsonBuilder();
			gsonBuilder.registerTypeAdapter(Date.class, new JsonDateSerializer());
			Gson gson = gsonBuilder.create();		
	
			return new JSONObject(gson.toJson(payload));
		} catch (JSONException e) {
            System.err.println(e.toString());
            e.printStackTrace();
        }
		return null;
	}
	
	
	/**
	 * Returns the body stream for HTTP 200 and null for other statuses; a connection that is not
	 * HTTP is refused, and failures during the request are rethrown as IOException "Error
	 * connecting".
	 */
	public InputStream getHttpStream(String urlString) throws IOException 
	{
	    InputStream in = null;
	    int response ;
	    
	    URL url = new URL(urlString);    
	    URLConnection conn = url.openConnection();

	    if (!(conn instanceof HttpURLConnection)) 
	        throw new IOException("Not an HTTP connection");

	    try{
	        HttpURLConnection httpConn = (HttpURLConnection) conn;
	        httpConn.setAllowUserInteraction(false);
	        httpConn.setInstanceFollowRedirects(true);
	        httpConn.setRequestMethod("GET");
	        httpConn.connect(); 
	        response = httpConn.getResponseCode();                 
	        if (response == HttpURLConnection.HTTP_OK) 
	            in = httpConn.getInputStream();  
	    }
	    catch (Exception ex){
	        throw new IOException("Error connecting");              
	    }
	    return in;     
	}
	
    public boolean isRunning() {
        return mIsRunning;
    }

    public String getLastError() {
        return mLastError;
    }

    public boolean isCleaningFilter() {
        return mFilter;
    }

    public void setCleaningFilter(boolean mFilter) {
        this.mFilter = mFilter;
    }

    /**
     * Does nothing in this class.
     */
    public void setNameSpace(String ns) {
    }
    
}
