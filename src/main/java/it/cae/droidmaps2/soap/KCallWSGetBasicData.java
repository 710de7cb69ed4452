/*
 * Builds and sends one SOAP request for basic data and hands the parsed BasicData to a listener.
 * Settings come in through setParams, setNameSpace and setDescription before call(). call()
 * assembles the butler name, a fixed list of data types and a locale filter, sends them with an
 * optional Authorization header, and stores the result or the error text. setDataAfterLoading or
 * onCancel then ends the run and notifies the IWSUpdateListener, using the mWSOK flag that call()
 * left behind. mIsRunning, mLastError and mBasicData carry state between these steps and are read
 * back through the getters.
 */
package it.cae.droidmaps2.soap;

import android.util.Log;

import com.FensaLio.WebServices.DataService2.BasicData;
import com.FensaLio.WebServices.DataService2.CustomFilter;
import com.FensaLio.WebServices.DataService2.FilterBy;
import com.FensaLio.WebServices.DataService2.VectorString;

import it.cae.droidmaps2.MainActivity;
import it.cae.droidmaps2.PersistentData;
import it.cae.droidmaps2.proxy.CallWSGetBasicData;
import it.cae.droidmaps2.proxy.IWSUpdateListener;
import it.cae.droidmaps2.util.AuthenticationUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class KCallWSGetBasicData extends CallWSGetBasicData {
    public static final String TAG = KCallWSGetBasicData.class.getName();
    private static final int PORT = 3306;
    private String mDescription ="";
    private String mButlerName;
    private String mNameSpace;
    private String mSoapAction;
    /**
     * Last parsed result, kept across calls, so a failed call() returns whatever an earlier
     * success left here, or null if there was none.
     */
    private BasicData mBasicData;
    /**
     * Set only after the response was parsed; setDataAfterLoading reads it to choose between
     * passing on the response and passing null.
     */
    private boolean mWSOK = false;
    private boolean mCompression = false;
    private String mUser = "";
    private String mCurrentFilter;
    private String mPassword;
    /**
     * True from the start of call() until a failure inside call(), setDataAfterLoading or onCancel
     * clears it, so a successful call() on its own leaves it true.
     */
    private boolean mIsRunning = false;
    private String mLastError;
    private String mServiceName;
    private String parameter;
    IWSUpdateListener iWSUpdateListener = null;

    public KCallWSGetBasicData(String measuresWSURL, String parameterName) {
        mServiceName = measuresWSURL;
        parameter = parameterName;
    }

    public void setDescription (String description) {
         mDescription = description;
    }
    public void setIWSUpdateListener (IWSUpdateListener nIWSUpdateListener) {
        iWSUpdateListener = nIWSUpdateListener;
    }

    /**
     * If a getter throws, the fields assigned before it keep their new values and the remaining
     * ones keep their old values.
     */
    public void setParams(PersistentData storageSettings) {
        try {
            mButlerName = storageSettings.getButler();
            mCompression = storageSettings.isCompression();
            mUser = storageSettings.getUsername();
            mPassword = storageSettings.getPassword();
            mCurrentFilter = storageSettings.getCurrentFilter();
        }catch(Exception e){ System.err.println(e.toString()); }
    }
    public void setNameSpace (String nNameSpace) {
        mNameSpace = nNameSpace;
    }
    public void setUiForLoading() {
        Log.i(TAG, "KCallWSGetBasicData setUiForLoading");
    }
    public BasicData call() throws  Exception {
        Log.i(TAG, "KCallWSGetBasicData call");
        // Names the worker thread after the class and the description, e.g. description "map"
        // gives the full class name followed by "_map".
        Thread.currentThread().setName(this.getClass().getName() + "_" + mDescription);
        // The action joins namespace, service contract and operation: parameter "P" gives
        // mNameSpace + "/IdataService2/P".
        mSoapAction = mNameSpace + "/IdataService2/" + parameter;
        // Reset before anything can fail, so the outcome of a previous run does not leak into this
        // one.
        mWSOK = false;
        mLastError = "";
        mIsRunning = true;
        SoapObject request = new SoapObject(mNameSpace, parameter);
        PropertyInfo pButler = new PropertyInfo();
        pButler.setName("butlerName");
        pButler.setValue(mButlerName);
        pButler.setType(String.class);
        request.addProperty(pButler);
        // Only the ExtendedElements data type is requested.
        VectorString basicDataTypes = new VectorString();
        basicDataTypes.add("ExtendedElements");
        PropertyInfo pbasicDataTypes = new PropertyInfo();
        pbasicDataTypes.setName("basicDataTypes");
        pbasicDataTypes.setValue(basicDataTypes);
        pbasicDataTypes.setType(basicDataTypes.getClass());
        request.addProperty(pbasicDataTypes);
        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry().toLowerCase();
        // English always maps to the us region: a device set to en-GB sends "en-us", while it-IT
        // sends "it-it" because the country is lower-cased.
        if ("en".equals(language)){
            country = "us";
        }
        FilterBy filterBy = new FilterBy();
        filterBy.LCID = language + "-" + country;
        // A null or empty filter name leaves customFilter unset, so the filter carries only the
        // LCID.
        if ((mCurrentFilter != null) && (!mCurrentFilter.isEmpty())){
            filterBy.customFilter = new CustomFilter();
            filterBy.customFilter.name = mCurrentFilter;
        }
        PropertyInfo pfilterBy = new PropertyInfo();
        pfilterBy.setName("filterBy");
        pfilterBy.setType(FilterBy.class);
        pfilterBy.setValue(filterBy);
        request.addProperty(pfilterBy);

         SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // These are ksoap2 switches for .NET-style services; implicitTypes leaves the xsi:type
        // attributes out of the written XML.
        envelope.dotNet = true;
        envelope.implicitTypes = true;
        envelope.setOutputSoapObject(request);
        MarshalDate dateMarshal = new MarshalDate();
        dateMarshal.register(envelope);
        MarshalDouble doubleMarshal = new MarshalDouble();
        doubleMarshal.register(envelope);
        // Tie the two complex properties to their serialization namespaces and classes so the
        // envelope can write them.
        envelope.addMapping("http://schemas.microsoft.com/2003/10/Serialization/Arrays","basicDataTypes" , VectorString.class);
        envelope.addMapping("http://schemas.datacontract.org/2004/07/DataServiceTypes","filterBy" , FilterBy.class);
        HttpTransportSE androidHttpTransport = HttpTransportSEGzipFactory.createHttpTransportSEGzip(mServiceName,mCompression);
        try {
            // Everything from here on is inside the try, so any failure, including a null username
            // left by setParams, is recorded in mLastError instead of propagating.
            List<HeaderProperty> headerPropertyList = new ArrayList<HeaderProperty>();
            // Do we need authentication?
            if (mUser.equalsIgnoreCase("") == false) {
                String token = AuthenticationUtils.createAuthenticationToken(mUser, mPassword, MainActivity.TickStart);
                headerPropertyList.add(new HeaderProperty("Authorization", token));
            }
            androidHttpTransport.call(mSoapAction, envelope, headerPropertyList);
            // The cast assumes the response body is a SoapObject; anything else throws and is
            // handled by the catch below.
            SoapObject response = (SoapObject) envelope.getResponse();
            mBasicData = new BasicData(response);
            mWSOK = true;
        } catch (Exception ex) {
            String r = ex.getLocalizedMessage();
            // Only an exact SoapFault class uses its faultstring as the error text; subclasses and
            // all other exceptions keep the localized message.
            if(ex.getClass() == SoapFault.class) {
                r = ((SoapFault)ex).faultstring;
            }
            System.err.println(r);
            ex.printStackTrace();
            mLastError = r;
            mIsRunning = false;
        }
        // Returned after a failure too, so callers learn the outcome from getLastError or from
        // setDataAfterLoading rather than from this value.
        return mBasicData;
    }
    /**
     * Ends the run and reports with cancelled=false; the response is passed on only if call() set
     * mWSOK, otherwise the listener gets null.
     */
    public void setDataAfterLoading(BasicData response) {
        Log.i(TAG, "KCallWSGetBasicData setDataAfterLoading. Result: " + response);
        mIsRunning = false;
        if (iWSUpdateListener != null) {
            if (mWSOK == true)
               iWSUpdateListener.onWSUpdate(response, false);
            else
               iWSUpdateListener.onWSUpdate(null, false);
        }
    }
    /**
     * Marks the run cancelled and reports null with the cancelled flag set to true, the only path
     * in this class that passes true.
     */
    public void onCancel(){
        Log.i(TAG, "KCallWSGetBasicData cancel");
        mLastError = "Cancelled";
        mIsRunning = false;
        if (iWSUpdateListener != null) {
            iWSUpdateListener.onWSUpdate(null, true);
        }
    }
    public BasicData getResult() {
        return mBasicData;
    }
    public boolean isRunning() {
        return mIsRunning;
    }
    public String getLastError(){
        return mLastError;
    }

    public void setHttpMethod(int method){
        // Ignored: this SOAP call has no configurable HTTP method
    }
}
