/*
 * Fetches a VectorDataStatus from a JSON web service with an HTTPS POST and passes it to an
 * IWSUpdateListener. setParams copies the butler name, credentials, compression flag, GMT settings
 * and current filter from PersistentData. call() wraps the butler name and filter in a
 * GetDataStatusRequest, sends it through webInvokeIS, and parses the reply with Gson, using
 * JsonDateDeserializer for Date fields. The parsed object is kept in the vectorDataStatus field,
 * and mWSOK records whether a reply arrived, so setDataAfterLoading can give the listener either
 * the result or null; onCancel reports a cancellation instead. Failures are stored as text for
 * getLastError rather than thrown.
 */
package it.cae.droidmaps2.json;

import android.util.Log;

import com.FensaLio.WebServices.DataService2.CustomFilter;
import com.FensaLio.WebServices.DataService2.VectorDataStatus;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import it.cae.droidmaps2.MainActivity;
import it.cae.droidmaps2.PersistentData;
import it.cae.droidmaps2.PersistentStorage;
import it.cae.droidmaps2.proxy.CallWSGetDataStatus;
import it.cae.droidmaps2.proxy.GetDataStatusRequest;
import it.cae.droidmaps2.proxy.IWSUpdateListener;
import it.cae.droidmaps2.util.AuthenticationUtils;
import it.cae.droidmaps2.util.InputStreamConverter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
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

/**
 * All request settings and the latest outcome live in instance fields, so setParams, setHttpMethod
 * and setIWSUpdateListener must be called before call().
 */
public class JCallWSGetDataStatus extends CallWSGetDataStatus {
    public static final String TAG = JCallWSGetDataStatus.class.getName();
    public static final int METHOD_GET = 0;
    public static final int METHOD_POST = 1;
    int mHttpMethod;
    private boolean mWSOK = false;
    private boolean mIsRunning = false;
    /**
     * Holds "ConnectionError", "Unauthorized", "Cancelled", or an exception's toString() after a
     * failure; it is emptied at the start of each call.
     */
    private String mLastError;
    /**
     * Used as the suffix of the worker thread's name, "0" unless setDescription changes it.
     */
    private String mDescription = "0";
    private String mButlerName;
    private String mUser;
    private String mPassword;
    private boolean mCompression = false;
    private boolean mCustomGMT = false;
    private int mGMTOffset;
    /**
     * Flag exposed through isCleaningFilter and setCleaningFilter; only those two methods touch
     * it.
     */
    private boolean mFilter = false;
    /**
     * When it is null or empty, the request is sent without a CustomFilter.
     */
    private String mCurrentFilter;
    IWSUpdateListener iWSUpdateListener = null;
    private static final int PORT = 3306;
    String webServiceUrl;
    private String parameter;
    HttpsURLConnection urlConnection = null;
    /**
     * Kept across calls and returned by call(), so a call that parses nothing returns whatever an
     * earlier call stored, or null on the first call.
     */
    private VectorDataStatus vectorDataStatus;
    URL urlHttp = null;

    public JCallWSGetDataStatus(String mWebServiceUrl, String parameter) {

        this.webServiceUrl = mWebServiceUrl;
        this.parameter = parameter;
    }

    @Override
    public void setDescription(String description) {
        mDescription = description;
    }

    @Override
    public void setNameSpace(String nameSpace) {
    }

    @Override
    public void setIWSUpdateListener(IWSUpdateListener listener) {
        iWSUpdateListener = listener;
    }

    @Override
    public void setHttpMethod(int httpMethod) {
        this.mHttpMethod = httpMethod;
    }

    @Override
    public void setParams(PersistentData mData) {
        // An exception while reading PersistentData is only printed; fields not yet assigned keep
        // their previous values.
        try {
            mButlerName = mData.getButler();
            mCompression = mData.isCompression();
            mUser = mData.getUsername();
            mPassword = mData.getPassword();
            mCustomGMT = mData.isCustomGMT();
            mGMTOffset = mData.getGMTOffset();
            mCurrentFilter = mData.getCurrentFilter();
        } catch (Exception ex) {
            System.err.println(ex.toString());
        }
    }

    @Override
    public void setUiForLoading() {
        Log.i(TAG, "JCallWSGetDataStatus setUiForLoading");
    }

    @Override
    public VectorDataStatus call() throws Exception {
        Log.i(TAG, "JCallWSGetDataStatus call");

        // Gives the worker thread a name built from this class and mDescription, which helps tell
        // parallel calls apart.
        Thread.currentThread().setName(this.getClass().getName() + "_" + mDescription);

        mLastError = "";
        mIsRunning = true;

        ////////// GET DATA STATUS
        GetDataStatusRequest dsRequest = new GetDataStatusRequest();
        dsRequest.butlerName = mButlerName;
        // Unlike the basic data request, the filter sits directly on the request rather than
        // inside a FilterBy.
        if (mCurrentFilter != null && !mCurrentFilter.isEmpty()) {
            dsRequest.customFilter = new CustomFilter();
            dsRequest.customFilter.name = mCurrentFilter;
        }

        try {
            String jSonResponse = null;

            // Only the METHOD_POST branch sends anything. With any other method, jSonResponse
            // stays null and mWSOK becomes false.
            switch (mHttpMethod) {
                case METHOD_POST:
                    jSonResponse = webInvokeIS(parameter, dsRequest);
                    break;
                case METHOD_GET:
                    //todo GET
                    break;
                default:
                    break;
            }

            if (jSonResponse != null) {
                GsonBuilder gsonBuilder = new GsonBuilder();
                // Date fields in the reply are read through JsonDateDeserializer, the counterpart
                // of the serializer used in JSerialize.
                gsonBuilder.registerTypeAdapter(Date.class, new JsonDateDeserializer());
                Gson gson = gsonBuilder.create();
                vectorDataStatus = gson.fromJson(jSonResponse, new TypeToken<VectorDataStatus>() {
                }.getType());
                mWSOK = true;
            } else {
                mWSOK = false;
            }

        } catch (Exception e) {
            System.err.println(e.toString());
            mLastError = e.toString();

            mIsRunning = false;
        }

        return this.vectorDataStatus;
    }

    @Override
    public void setDataAfterLoading(VectorDataStatus result) {
        // The running flag is cleared before notifying, so a listener that checks isRunning sees
        // false. The false argument means the call was not cancelled.
        Log.i(TAG, "JCallWSGetDataStatus setDataAfterLoading. Result: " + result);

        mIsRunning = false;

        if (iWSUpdateListener != null) {

            if (mWSOK) {
                iWSUpdateListener.onWSUpdate(result, false);
            } else {
                iWSUpdateListener.onWSUpdate(null, false);
            }
        }
    }

    @Override
    public void onCancel() {
        // Records the cancellation and notifies the listener with a null result and true.
        Log.i(TAG, "JCallWSGetDataStatus cancel");

        mLastError = "Cancelled";
        mIsRunning = false;
        if (iWSUpdateListener != null) {
            iWSUpdateListener.onWSUpdate(null, true);
        }
    }

    private String webInvokeIS(String method, Object data) throws Exception {
        // Turns the request object into JSON text and posts it as application/json.
        JSONObject json = JSerialize(data);

        return webInvokeIS(method, json.toString(), "application/json");
    }

    private String webInvokeIS(String method, String data, String ContentType) throws Exception {
        // Stays null unless the response body is read. Every stage below catches its own
        // exception, records "ConnectionError" and moves on to the next stage.
        String jSonResponse = null;

        SSLSocketFactory sslSocketFactory = null;
        // With the persistent setting enabled, a socket factory that performs no certificate
        // checks is built for this one connection.
        if (PersistentStorage.data.isTrustAllCertificates()) {

            // Create a trust manager that does not validate certificate chains
            TrustManager[] trustAllCerts = new TrustManager[]{new X509TrustManager() {
                public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                    return null;
                }

                public void checkClientTrusted(
                        java.security.cert.X509Certificate[] certs, String authType) {
                }

                public void checkServerTrusted(
                        java.security.cert.X509Certificate[] certs, String authType) {
                }
            }};

            // Keep the all-trusting trust manager for this call's connection alone
            try {
                SSLContext sc = SSLContext.getInstance("SSL");
                sc.init(null, trustAllCerts, new java.security.SecureRandom());
                // If this fails, the connection keeps its default socket factory.
                sslSocketFactory = sc.getSocketFactory();
            } catch (Exception e) {
                mLastError = "ConnectionError";
                System.err.println(e.toString());
            }
        }

        try {
            // The endpoint is the base URL, a slash, and the method name passed in from the
            // constructor's parameter.
            urlHttp = new URL(webServiceUrl + "/" + method);
            // Casting to HttpsURLConnection requires an HTTPS URL; a failure is caught and
            // recorded.
            urlConnection = (HttpsURLConnection) urlHttp.openConnection();
            if (sslSocketFactory != null)
                urlConnection.setSSLSocketFactory(sslSocketFactory);
            // Connect timeout of 10 seconds and read timeout of 60 seconds, both in milliseconds.
            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout(60000);
        } catch (Exception e) {
            mLastError = "ConnectionError";
            System.err.println(e.toString());
        }

        //Security
        if (!mUser.equalsIgnoreCase("")) {
            // The Authorization header is added only when a username is set, using a token derived
            // from the credentials and MainActivity.TickStart.
            String authenticationToken = AuthenticationUtils.createAuthenticationToken(mUser, mPassword, MainActivity.TickStart);
            // Compares the last two characters with CR LF and removes them, since a header value
            // cannot end with a line break; "abc\r\n" becomes "abc".
            if ((authenticationToken.substring(authenticationToken.length() - 2, authenticationToken.length())).equals("\r\n")) {
                authenticationToken = authenticationToken.substring(0, authenticationToken.length() - 2);
            }

            urlConnection.setRequestProperty("Authorization", authenticationToken);
        }

        try {
            urlConnection.setRequestMethod("POST");

            if (ContentType != null) {
                urlConnection.setRequestProperty("Content-Type", ContentType);
            } else {
                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            }

            urlConnection.setRequestProperty("Accept", "text/html,application/xml,application/xhtml+xml,application/json,text/html;q=0.9,text/plain;q=0.8,image/png,*/*;q=0.5");
            urlConnection.setUseCaches(false);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);

            // Asks for a gzip-compressed reply only when compression is enabled.
            if (mCompression) {
                urlConnection.setRequestProperty("Accept-Encoding", "gzip");
            }

            // The same setting also installs a hostname verifier that returns true for every host.
            if (PersistentStorage.data.isTrustAllCertificates()) {
                // Create all-trusting host name verifier
                HostnameVerifier allHostsValid = new HostnameVerifier() {
                    public boolean verify(String hostname, SSLSession session) {
                        return true;
                    }
                };

                // Install the all-trusting host verifier
                urlConnection.setHostnameVerifier(allHostsValid);
            }

        } catch (Exception e) {
            mLastError = "ConnectionError";
            System.err.println(e.toString());

        }

        OutputStream outStream;
        try {
            // Getting the output stream opens the connection; the body is sent as UTF-8 bytes.
            outStream = urlConnection.getOutputStream();
            byte[] diintestazione_data = data.getBytes("utf-8");
            outStream.write(diintestazione_data, 0, diintestazione_data.length);
        } catch (Exception e) {
            mLastError = "ConnectionError";
            System.err.println(e.toString());
        }

        InputStream in;
        try {
            // For 401, the body is skipped and "Unauthorized" is kept. Other error codes make
            // getInputStream throw, and the catch below records "ConnectionError".
            if (urlConnection.getResponseCode() != 401) {

                // The body is wrapped in a GZIPInputStream only when the server reports "gzip" as
                // its content encoding.
                if ("gzip".equals(urlConnection.getContentEncoding())) {
                    in = new GZIPInputStream(urlConnection.getInputStream());
                } else {
                    in = urlConnection.getInputStream();
                }

                jSonResponse = InputStreamConverter.ToString(in);
                in.close();
            } else {
                mLastError = "Unauthorized";
                System.err.println(mLastError);
            }

            urlConnection.disconnect();

        } catch (Exception e) {
            mLastError = "ConnectionError";
            System.err.println(e.toString());
        }

        return jSonResponse;
    }

    /**
     * Serializes with Gson, using JsonDateSerializer for dates, then reparses into a JSONObject.
     * The result is null if org.json rejects the text.
     */
    private static JSONObject JSerialize(Object data) {
        JSONObject json = null;

        try {
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(java.util.Date.class, new JsonDateSerializer());
            Gson gson = gsonBuilder.create();
            json = new JSONObject(gson.toJson(data));
        } catch (JSONException e) {
            System.err.println(e.toString());
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Plain GET that follows redirects and returns the body stream only for HTTP 200, otherwise
     * null. Connection errors surface as IOException("Error connecting").
     */
    public InputStream getHttpStream(String url) throws IOException {
        URLConnection conn;
        conn = new URL(url).openConnection();
        if (!(conn instanceof HttpURLConnection)) {
            throw new IOException("Not an HTTP connection");
        } else {
            try {
                HttpURLConnection httpConn = (HttpURLConnection) conn;
                httpConn.setAllowUserInteraction(false);
                httpConn.setInstanceFollowRedirects(true);
                httpConn.setRequestMethod("GET");
                httpConn.connect();
                if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK)
                    return httpConn.getInputStream();
            } catch (Exception ex) {
                throw new IOException("Error connecting");
            }
        }

        return null;
    }

    @Override
    public boolean isRunning() {
        // Set when call() starts and cleared by setDataAfterLoading, onCancel, or an exception
        // inside call().
        return mIsRunning;
    }

    @Override
    public String getLastError() {
        return mLastError;
    }

    @Override
    public boolean isCleaningFilter() {
        return mFilter;
    }

    @Override
    public void setCleaningFilter(boolean filtered) {
        mFilter = filtered;
    }
}
