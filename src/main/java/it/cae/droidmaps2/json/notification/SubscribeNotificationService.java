/*
 * Sends a caller-supplied ConfigurationDTO as a JSON POST to sentryUrl plus the path in
 * CostantiPersistenza.subscribe, and reports only the outcome. The result is a
 * NotificationAPIResponse<Void> carrying the status code and, for handled error codes, the
 * server's ErrorResponseDTO. call serializes the DTO with Gson, picks HTTPS or HTTP from the URL
 * prefix and sends the request. manageResponse then maps the status, and a success body is never
 * read. mIsRunning and mLastError are shared between call, manageError, onCancel and
 * setDataAfterLoading.
 */
package it.cae.droidmaps2.json.notification;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import it.cae.droidmaps2.Application;
import it.cae.droidmaps2.R;
import it.cae.droidmaps2.json.JsonDateSerializer;
import it.cae.droidmaps2.model.DTO.ConfigurationDTO;
import it.cae.droidmaps2.model.DTO.ErrorResponseDTO;
import it.cae.droidmaps2.model.DTO.NotificationAPIResponse;
import it.cae.droidmaps2.persistance.BaseTask;
import it.cae.droidmaps2.persistance.CostantiPersistenza;
import it.cae.droidmaps2.proxy.IWSUpdateListener;
import it.cae.droidmaps2.util.InputStreamConverter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscribeNotificationService extends BaseTask<NotificationAPIResponse<Void>> {
    private static final String TAG = SubscribeNotificationService.class.getName();

    /**
     * Set at the start of call. Cleared by setDataAfterLoading, by onCancel, or when call catches
     * an IOException or JSONException.
     */
    private boolean mIsRunning = false;
    /**
     * Empty after a fresh call; afterwards it holds exception text, "Cancelled", the server's
     * error title or the localized generic message.
     */
    private String mLastError;

    /**
     * Fixed at construction and sent unchanged on every call, unlike the history task, which
     * rebuilds its configuration each time.
     */
    private final ConfigurationDTO configurationDTO;
    /**
     * Its first five characters choose the protocol in isHTTPS, so it must be at least that long.
     */
    private final String sentryUrl;

    private IWSUpdateListener iWSUpdateListener = null;
    public void setIWSUpdateListener(IWSUpdateListener iWSUpdateListener){
        this.iWSUpdateListener = iWSUpdateListener;
    }

    public SubscribeNotificationService( ConfigurationDTO configurationDTO, String sentryUrl) {
        this.configurationDTO = configurationDTO;
        this.sentryUrl = sentryUrl;
    }

    @Override
    public NotificationAPIResponse<Void> call() throws Exception {
        Log.i(TAG, "SubscribeNotificationService call");
        mLastError = "";
        mIsRunning = true;
        NotificationAPIResponse<Void> notificationAPIResponse = null;
        // Serialization errors reach the outer catch and network or URL errors reach the inner
        // one. Both leave the returned response null, with mLastError holding the exception text.
        try{
            Log.d(TAG, "ConfigurationDTO: " + configurationDTO);
            final JSONObject configurationJSONObject = JSerialize(configurationDTO);
            try {
                // Plain concatenation of the base and path; a malformed result throws
                // MalformedURLException, which the IOException catch handles.
                final URL url = new URL(sentryUrl + CostantiPersistenza.subscribe);
                Log.d(TAG, "Url: " + url.toString());
                if (isHTTPS()) {
                    Log.d(TAG, "Call HTTPS");
                    notificationAPIResponse = callHTTPS(url, configurationJSONObject);
                } else {
                    Log.d(TAG, "Call HTTP");
                    notificationAPIResponse = callHTTP(url, configurationJSONObject);
                }
            }catch(IOException e){
                Log.e(TAG, "IOException in call: " + e);
                mLastError = e.toString();
                mIsRunning = false;
            }
        }catch(JSONException e){
            Log.e(TAG, "JSONException in call: " + e);
            mLastError = e.toString();
            mIsRunning = false;
        }
        return notificationAPIResponse;
    }

    private boolean isHTTPS(){
        final String protocol = sentryUrl.substring(0 ,5);
        return protocol.equalsIgnoreCase("https");
    }

    /**
     * Safe to cast only because isHTTPS already matched the https scheme. The connect timeout is
     * 10 s and the read timeout 60 s.
     */
    private NotificationAPIResponse<Void> callHTTPS(URL url, JSONObject configurationJSONObject) throws IOException {
        NotificationAPIResponse<Void> notificationAPIResponse;
        final HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
        urlConnection.setConnectTimeout(10 * 1000);
        urlConnection.setReadTimeout(60 * 1000);
        urlConnection.setRequestMethod("POST");
        urlConnection.setRequestProperty("Accept","application/json");
        urlConnection.setRequestProperty("Content-Type","application/json");
        urlConnection.setDoOutput(true);

        final OutputStream os = urlConnection.getOutputStream();
        final byte[] input = configurationJSONObject.toString().getBytes(StandardCharsets.UTF_8);
        os.write(input, 0, input.length);

        // Reading the response code is what sends the request and waits for the reply.
        int responseCode = urlConnection.getResponseCode();
        Log.d(TAG, "Response Code: " + responseCode + " - Response Message: " + urlConnection.getResponseMessage());
        // Only the error stream is passed: this endpoint's success result carries no body, so the
        // input stream is never opened.
        notificationAPIResponse = manageResponse(responseCode, urlConnection.getErrorStream());
        urlConnection.disconnect();
        return notificationAPIResponse;
    }

    /**
     * Kept identical to callHTTPS apart from the connection type; change both together.
     */
    private NotificationAPIResponse<Void> callHTTP(URL url, JSONObject configurationJSONObject) throws IOException {
        NotificationAPIResponse<Void> notificationAPIResponse;
        final HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.setConnectTimeout(10 * 1000);
        urlConnection.setReadTimeout(60 * 1000);
        urlConnection.setRequestMethod("POST");
        urlConnection.setRequestProperty("Accept","application/json");
        urlConnection.setRequestProperty("Content-Type","application/json");
        urlConnection.setDoOutput(true);

        final OutputStream os = urlConnection.getOutputStream();
        final byte[] input = configurationJSONObject.toString().getBytes(StandardCharsets.UTF_8);
        os.write(input, 0, input.length);

        int responseCode = urlConnection.getResponseCode();
        Log.d(TAG, "Response Code: " + responseCode + " - Response Message: " + urlConnection.getResponseMessage());
        notificationAPIResponse = manageResponse(responseCode, urlConnection.getErrorStream());
        urlConnection.disconnect();
        return notificationAPIResponse;
    }

    /**
     * Applies the custom Date adapter, then re-parses the JSON text so it can be written as a
     * JSONObject. A non-object result such as "null" throws JSONException.
     */
    private static JSONObject JSerialize(Object obj) throws JSONException {
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(Date.class, new JsonDateSerializer());
        Gson gson = builder.create();
        return new JSONObject(gson.toJson(obj));
    }

    /**
     * Success sets only the code. 400, 404 and 500 also parse the error body. Any other status,
     * for example 403, comes back with no code set here and mLastError still empty.
     */
    private NotificationAPIResponse<Void> manageResponse(int responseCode, InputStream errorStream){
        final NotificationAPIResponse<Void> notificationAPIResponse = new NotificationAPIResponse<>();
        switch (responseCode) {
            case HttpURLConnection.HTTP_OK:
                notificationAPIResponse.setResponseCode(HttpURLConnection.HTTP_OK);
                break;
            case HttpURLConnection.HTTP_BAD_REQUEST:
                notificationAPIResponse.setResponseCode(HttpURLConnection.HTTP_BAD_REQUEST);
                manageError(errorStream, notificationAPIResponse);
                break;
            case HttpURLConnection.HTTP_NOT_FOUND:
                notificationAPIResponse.setResponseCode(HttpURLConnection.HTTP_NOT_FOUND);
                manageError(errorStream, notificationAPIResponse);
                break;
            case HttpURLConnection.HTTP_INTERNAL_ERROR:
                notificationAPIResponse.setResponseCode(HttpURLConnection.HTTP_INTERNAL_ERROR);
                manageError(errorStream, notificationAPIResponse);
                break;
        }
        return notificationAPIResponse;
    }

    /**
     * mLastError always ends up non-empty here: the server's title when the body parses and has
     * one, otherwise the generic localized string, including when there is no error stream at all.
     */
    private void manageError(InputStream errorStream, NotificationAPIResponse<Void> notificationAPIResponse){
        if(errorStream != null) {
            final String errorJsonString = InputStreamConverter.ToString(errorStream);
            final ErrorResponseDTO errorResponseDTO = getSentryErrorDTO(errorJsonString);
            notificationAPIResponse.setErrorResponseDTO(errorResponseDTO);
            Log.e(TAG, "ErrorResponseDTO in manageError: " + errorResponseDTO);

            if (errorResponseDTO == null || errorResponseDTO.getTitle() == null || errorResponseDTO.getTitle().isEmpty()) {
                Log.e(TAG, "errorResponseDTO == null in manageError");
                mLastError = Application.getInstance().getString(R.string.generic_error);
            } else
                mLastError = errorResponseDTO.getTitle();

            try {
                errorStream.close();
            } catch (IOException e) {
                Log.e(TAG, "IOException in manageError: " + e);
            }
        } else{
            Log.e(TAG, "errorStream == null in manageError");
            mLastError = Application.getInstance().getString(R.string.generic_error);
        }
    }

    /**
     * A parse failure yields null rather than an exception, which sends manageError to the generic
     * message.
     */
    private ErrorResponseDTO getSentryErrorDTO(String errorJsonString) {
        Type type = new TypeToken<ErrorResponseDTO>() {}.getType();
        try {
            return getGson().fromJson(errorJsonString, type);
        } catch (JsonParseException e) {
            return null;
        }
    }

    private Gson getGson(){
        return new GsonBuilder().create();
    }

    @Override
    public void setUiForLoading() {
        Log.d(TAG, "SetUiForLoading");
    }

    /**
     * The listener is called without a null check, so setIWSUpdateListener must be called before
     * the task finishes.
     */
    @Override
    public void setDataAfterLoading(NotificationAPIResponse<Void> result) {
        Log.d(TAG, "SetDataAfterLoading. Result: " + result);
        mIsRunning = false;
        iWSUpdateListener.onWSUpdate(result, false);
    }

    /**
     * Lets pollers of isRunning and getLastError see that the task was cancelled rather than
     * failed.
     */
    @Override
    public void onCancel() {
        mLastError = "Cancelled";
        mIsRunning = false;
    }

    public boolean isRunning() {
        return mIsRunning;
    }

    public String getLastError() {
        return mLastError;
    }
}
