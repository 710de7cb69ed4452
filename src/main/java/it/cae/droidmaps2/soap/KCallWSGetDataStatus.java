/*
 * Sends one SOAP request for the data status of a butler and hands the parsed VectorDataStatus to
 * a listener. It follows the same order as KCallWSGetBasicData: setParams, setNameSpace and
 * setDescription, then call(), then setDataAfterLoading or onCancel. call() sends the butler name
 * plus, when a filter is stored, a customFilter property, with an optional Authorization header,
 * and keeps either the result or the exception text. mWSOK, mIsRunning and mLastError carry the
 * outcome from call() to the later callbacks and getters.
 */
package it.cae.droidmaps2.soap;

import android.util.Log;

import com.FensaLio.WebServices.DataService2.CustomFilter;
import com.FensaLio.WebServices.DataService2.VectorDataStatus;

import it.cae.droidmaps2.MainActivity;
import it.cae.droidmaps2.PersistentData;
import it.cae.droidmaps2.proxy.CallWSGetDataStatus;
import it.cae.droidmaps2.proxy.IWSUpdateListener;
import it.cae.droidmaps2.util.AuthenticationUtils;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class KCallWSGetDataStatus extends CallWSGetDataStatus {
    public static final String TAG = KCallWSGetDataStatus.class.getName();
    private static final int PORT = 3306;
    private String mDescription ="";
    private String mButlerName;
    private String mNameSpace;
    private String mSoapAction;
    /**
     * Kept across calls, so a failed call() returns the vector from the last success, or null if
     * there was none.
     */
    private VectorDataStatus mVectDataStatus;
    private boolean mWSOK = false;
    private boolean mCompression = false;
    private String mUser = "";
    /**
     * Only read and written through isCleaningFilter and setCleaningFilter; call() does not use
     * it.
     */
    private Boolean mFilter = false;
    private String mCurrentFilter;
    private String mPassword;
    private boolean mIsRunning = false;
    private String mLastError;
    private String mServiceName;
    private String parameter;
    IWSUpdateListener iWSUpdateListener = null;

    public KCallWSGetDataStatus(String measuresWSURL, String parameterName) {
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
     * If a getter throws, the fields assigned before it keep their new values and the rest keep
     * their old ones.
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
        Log.i(TAG, "KCallWSGetDataStatus setUiForLoading");
    }
    public VectorDataStatus call() throws  Exception {
        Log.i(TAG, "KCallWSGetDataStatus call");
        Thread.currentThread().setName(this.getClass().getName() + "_" + mDescription);
        // Parameter "P" gives mNameSpace + "/IdataService2/P" as the SOAP action.
        mSoapAction = mNameSpace + "/IdataService2/" + parameter;
        // Reset before anything can fail, so a previous run's outcome is not reported for this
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
        
        // The filter travels as its own top-level customFilter property and is left out entirely
        // when the stored name is null or empty; no envelope mapping is added for it.
        if ((mCurrentFilter != null) && (!mCurrentFilter.isEmpty())){
            CustomFilter cefFilter = new CustomFilter();
            cefFilter.name = mCurrentFilter;
            PropertyInfo pcustomFilter = new PropertyInfo();
            pcustomFilter.setName("customFilter");
            pcustomFilter.setType(CustomFilter.class);
            pcustomFilter.setValue(cefFilter);
            request.addProperty(pcustomFilter);
        }
        
        
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.implicitTypes = true;
        envelope.setOutputSoapObject(request);
        // Date and double marshals are registered on the envelope before it is sent.
        MarshalDate dateMarshal = new MarshalDate();
        dateMarshal.register(envelope);
        MarshalDouble doubleMarshal = new MarshalDouble();
        doubleMarshal.register(envelope);

        HttpTransportSE httpTransport = HttpTransportSEGzipFactory.createHttpTransportSEGzip(mServiceName,mCompression);
        try {
            // Inside the try, so a failing token build or a null username is caught and recorded
            // like a transport error.
            List<HeaderProperty> headerPropertyList = new ArrayList<HeaderProperty>();
            // Do we need authentication?
            if (mUser.equalsIgnoreCase("") == false) {
                String token = AuthenticationUtils.createAuthenticationToken(mUser, mPassword, MainActivity.TickStart);
                headerPropertyList.add(new HeaderProperty("Authorization", token));
            }
            httpTransport.call(mSoapAction, envelope, headerPropertyList);
            // The cast assumes a SoapObject body; any other response throws and lands in the catch
            // below.
            SoapObject response = (SoapObject) envelope.getResponse();
            mVectDataStatus = new VectorDataStatus(response);
            mWSOK = true;
        } catch (Exception ex) {
            System.err.println(ex.toString());
            ex.printStackTrace();
            // The whole exception text, class name included, is kept, so SOAP faults are not
            // reduced to their faultstring here.
            mLastError = ex.toString();
            mIsRunning = false;
        }
        // Returned after a failure as well; the listener path uses mWSOK to replace it with null.
        return mVectDataStatus;
    }
    /**
     * Ends the run and reports with cancelled=false, passing the response only when call() set
     * mWSOK and null otherwise.
     */
    public void setDataAfterLoading(VectorDataStatus response) {
        Log.i(TAG, "KCallWSGetDataStatus setDataAfterLoading. Result: " + response);
        mIsRunning = false;
        if (iWSUpdateListener != null) {
            if (mWSOK == true)
                iWSUpdateListener.onWSUpdate(response, false);
            else
                iWSUpdateListener.onWSUpdate(null, false);
        }
    }
    /**
     * Marks the run cancelled and reports null with the cancelled flag true.
     */
    public void onCancel(){
        Log.i(TAG, "KCallWSGetDataStatus cancel");
        mLastError = "Cancelled";
        mIsRunning = false;
        if (iWSUpdateListener != null) {
            iWSUpdateListener.onWSUpdate(null, true);
        }
    }
    public VectorDataStatus getResult() {
        return mVectDataStatus;
    }
    public boolean isRunning() {
        return mIsRunning;
    }
    public String getLastError(){
        return mLastError;
    }
    public boolean isCleaningFilter() {return mFilter;}
    public void setCleaningFilter(boolean cleaningFilter) {mFilter = cleaningFilter;}

    public void setHttpMethod(int method){
        // Ignored: this SOAP call has no configurable HTTP method
    }
}
