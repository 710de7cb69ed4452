/*
 * Requests measure values for a date range and a set of elements over SOAP and hands the parsed
 * VectorMeasureValue to a listener. Callers configure it through setParams, setNameSpace,
 * setIsSelective, the id list returned by getElementIds and the inherited dataInfo list before
 * call(). call() first recomputes the date range from PersistentStorage.data.getDays(), builds one
 * MeasInfo per element id followed by the dataInfo entries, and sends them with the isSelective
 * flag and an optional Authorization header. The outcome stays in mMeasures, mWSOK and mLastError
 * until setDataAfterLoading or onCancel notifies the IWSUpdateListener.
 */
package it.cae.droidmaps2.soap;

import android.util.Log;

import com.FensaLio.WebServices.DataService2.MeasInfo;
import com.FensaLio.WebServices.DataService2.VectorMeasInfo;
import com.FensaLio.WebServices.DataService2.VectorMeasureValue;

import it.cae.droidmaps2.MainActivity;
import it.cae.droidmaps2.PersistentData;
import it.cae.droidmaps2.PersistentStorage;
import it.cae.droidmaps2.proxy.CallWSGetMeasures;
import it.cae.droidmaps2.proxy.IWSUpdateListener;
import it.cae.droidmaps2.util.AuthenticationUtils;
import it.cae.droidmaps2.util.Convert;
import it.cae.droidmaps2.util.IsoDateExt;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class KCallWSGetMeasures extends CallWSGetMeasures {
    public static final String TAG = KCallWSGetMeasures.class.getName();
    private String mDescription ="";
    private String mButlerName;
    private String mNameSpace;
    private String mSoapAction;
    /**
     * Kept across calls, so a failed call() returns the values from the last success, or null if
     * there was none.
     */
    private VectorMeasureValue mMeasures;
    private boolean mWSOK = false;
    private boolean mCompression = false;
    private String mUser = "";
    private Boolean mFilter = false;
    private String mPassword;
    /**
     * Both dates are overwritten by PrepareDatesRange at the start of call(), so values given
     * through setDateStart and setDateEnd do not reach the request.
     */
    private Date mDateStart;
    private Date mDateEnd;
    private boolean mIsRunning = false;
    private String mLastError;
    private String mServiceName;
    private String parameter;
    IWSUpdateListener iWSUpdateListener = null;
    /**
     * Ids are added by callers through the list from getElementIds and are not cleared between
     * calls, so they accumulate unless the caller clears them.
     */
    private ArrayList<Integer> mElementIds = new ArrayList<>();
    /**
     * Sent as the isSelective request flag; false unless setIsSelective changes it.
     */
    private boolean mIsSelective = false;

    public KCallWSGetMeasures(String measuresWSURL, String parameterName) {
        mServiceName = measuresWSURL;
        parameter = parameterName;
    }

    public void setDescription (String description) {
        mDescription = description;
    }
    public void setIWSUpdateListener (IWSUpdateListener nIWSUpdateListener) {
        iWSUpdateListener = nIWSUpdateListener;
    }
    public void setNameSpace (String nNameSpace) {
        mNameSpace = nNameSpace;
    }
    public void setUiForLoading() {
        Log.i(TAG, "KCallWSGetMeasures setUiForLoading");
    }
    public VectorMeasureValue call() throws Exception {
        Log.i(TAG, "KCallWSGetMeasures call");
        Thread.currentThread().setName(this.getClass().getName() + "_" + mDescription);
        // Parameter "P" gives mNameSpace + "/IdataService2/P" as the SOAP action.
        mSoapAction = mNameSpace + "/IdataService2/" + parameter;
        mWSOK = false;
        mLastError = "";
        mIsRunning = true;
        SoapObject request = new SoapObject(mNameSpace, parameter);
        // Must run before the MeasInfo entries are built, since each of them copies mDateStart and
        // mDateEnd.
        PrepareDatesRange();
        PropertyInfo pButler = new PropertyInfo();
        pButler.setName("butlerName");
        pButler.setValue(mButlerName);
        pButler.setType(String.class);
        request.addProperty(pButler);
        VectorMeasInfo measInfos = new VectorMeasInfo();

        // Each id gets its own MeasInfo with the shared range and the validated setting from
        // PersistentStorage.data; a duplicate id yields a duplicate entry.
        for (int id : mElementIds) {
            MeasInfo measinfo = new MeasInfo();
            measinfo.dateStart = mDateStart;
            measinfo.dateEnd = mDateEnd;
            measinfo.id = id;
            measinfo.validated = PersistentStorage.data.getValidatedData();
            measInfos.add(measinfo);
        }

        // Entries of the inherited dataInfo get the current date range
        for( MeasInfo mi : dataInfo){
            // These objects are changed in place, so the caller's dataInfo list keeps this range
            // and validated value after the call.
            mi.dateStart = mDateStart;
            mi.dateEnd = mDateEnd;
            mi.validated = PersistentStorage.data.getValidatedData();
            measInfos.add(mi);
        }

        PropertyInfo pDataInfo = new PropertyInfo();
        pDataInfo.setName("dataInfo");
        // The request carries the whole list: one entry per element id, then the dataInfo
        // entries, each with the range written into it just above.
        pDataInfo.setValue(measInfos);
        pDataInfo.setType(measInfos.getClass());
        request.addProperty(pDataInfo);

        PropertyInfo pIsSelective = new PropertyInfo();
        pIsSelective.setName("isSelective");
        // Declared as a boolean so the flag is written as a simple value rather than a complex
        // type.
        pIsSelective.setType(PropertyInfo.BOOLEAN_CLASS);
        pIsSelective.setValue(mIsSelective);
        request.addProperty(pIsSelective);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.implicitTypes = true;
        envelope.setOutputSoapObject(request);
        MarshalDate dateMarshal = new MarshalDate();
        dateMarshal.register(envelope);
        MarshalDouble doubleMarshal = new MarshalDouble();
        doubleMarshal.register(envelope);
        // Only the dataInfo vector needs a namespace mapping; butlerName and isSelective are plain
        // values.
        envelope.addMapping("http://schemas.datacontract.org/2004/07/DataServiceTypes", "dataInfo", VectorMeasInfo.class);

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
            // The cast assumes a SoapObject body; any other response throws and is handled below.
            SoapObject response = (SoapObject) envelope.getResponse();
            mMeasures = new VectorMeasureValue(response);
            mWSOK = true;
        } catch (Exception ex) {
            // When Convert.as yields a SoapFault, only its faultstring is kept; any other
            // exception is stored through toString, class name included.
            SoapFault soapfault = Convert.as(SoapFault.class,ex);
            if(soapfault != null){
                mLastError = soapfault.faultstring;
            }
            else{
                mLastError = ex.toString();
            }
            System.err.println(ex.toString());
            ex.printStackTrace();
            mIsRunning = false;
        }
        // Returned after a failure too; setDataAfterLoading relies on mWSOK to pass null instead.
        return mMeasures;
    }
    /**
     * Ends the run and reports with cancelled=false, passing the response only when call() set
     * mWSOK.
     */
    public void setDataAfterLoading(VectorMeasureValue response) {
        Log.i(TAG, "KCallWSGetMeasures setDataAfterLoading. Result: " + response);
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
        Log.i(TAG, "KCallWSGetMeasures cancel");
        mLastError = "Cancelled";
        mIsRunning = false;
        if (iWSUpdateListener != null) {
            iWSUpdateListener.onWSUpdate(null, true);
        }
    }
    public VectorMeasureValue getResult() {
        return mMeasures;
    }
    public boolean isRunning() {
        return mIsRunning;
    }
    public String getLastError(){
        return mLastError;
    }
    /**
     * Returns the list itself, not a copy, so additions made by the caller are exactly what call()
     * iterates.
     */
    public List<Integer> getElementIds() {return mElementIds;}
    public boolean isCleaningFilter() {return mFilter;}
    public void setCleaningFilter(boolean cleaningFilter) {mFilter = cleaningFilter;}

    /**
     * Unlike the other two call classes, no current filter is read, since this request carries
     * none.
     */
    public void setParams(PersistentData storageSettings) {
        try {
            mButlerName = storageSettings.getButler();
            mCompression = storageSettings.isCompression();
            mUser = storageSettings.getUsername();
            mPassword = storageSettings.getPassword();
        }catch(Exception e){ System.err.println(e.toString()); }
    }
    public void setDateStart(Date startdate){
       mDateStart = startdate;
    }
    public void setDateEnd(Date mDateEnd){
        this.mDateEnd = mDateEnd;
    }
    
    /**
     * Sets the range from the end of today back over getDays() calendar days in the default time
     * zone: getDays()=1 starts today, getDays()=7 starts six days before today, each end adjusted
     * by IsoDateExt.
     */
    private void PrepareDatesRange (){
        Calendar utcCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

        Date now = new Date(System.currentTimeMillis());
        mDateEnd = IsoDateExt.resetToDayEnd(now);

        Calendar c = Calendar.getInstance();
        c.setTime(mDateEnd);
        c.add(Calendar.DAY_OF_YEAR,-PersistentStorage.data.getDays() + 1); // Removing one day because if days = 1 the value to use is 0, current date
        mDateStart = c.getTime();
        mDateStart = IsoDateExt.resetToDayInit(mDateStart);
    }

    /**
     * Takes effect on the next call(), where it is written into the isSelective property.
     */
    public void setIsSelective(boolean isSelective) {
        mIsSelective = isSelective;
    }
    
    public void setHttpMethod(int method){
        // Ignored: this SOAP call has no configurable HTTP method
     }
}
