/*
 * Fetches a list of NotificationDTO objects by POSTing the device's configuration as JSON to
 * sentryUrl plus a fixed path, and wraps the reply in a NotificationAPIResponse. call builds a
 * ConfigurationDTO (a mock in debug mode, otherwise values from PersistentStorage, the default
 * locale and a stored Firebase token) and turns it into a JSONObject with Gson. It then picks an
 * HTTPS or HTTP connection from the URL prefix and sends the request, and manageResponse routes
 * the status code either to list parsing or to error parsing. mIsRunning and mLastError are shared
 * by call, manageError, onCancel and setDataAfterLoading, and the listener must be set before
 * setDataAfterLoading runs.
 */
package it.cae.droidmaps2.json.notification;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import it.cae.droidmaps2.Application;
import it.cae.droidmaps2.Costanti;
import it.cae.droidmaps2.PersistentStorage;
import it.cae.droidmaps2.R;
import it.cae.droidmaps2.json.JsonDateSerializer;
import it.cae.droidmaps2.model.DTO.ConfigurationDTO;
import it.cae.droidmaps2.model.DTO.ErrorResponseDTO;
import it.cae.droidmaps2.model.DTO.NotificationAPIResponse;
import it.cae.droidmaps2.model.DTO.NotificationDTO;
import it.cae.droidmaps2.persistance.BaseTask;
import it.cae.droidmaps2.persistance.CostantiPersistenza;
import it.cae.droidmaps2.persistance.DAOMockNotification;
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
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class GetNotificationHistory  extends BaseTask<NotificationAPIResponse<List<NotificationDTO>>> {
    private static final String TAG = GetNotificationHistory.class.getName();

    /**
     * True from the start of call until setDataAfterLoading or onCancel runs, or until call
     * catches an IOException or JSONException. A successful call leaves it true for
     * setDataAfterLoading to clear.
     */
    private boolean mIsRunning = false;
    /**
     * Holds one of: an empty string after a fresh start, an exception's text, "Cancelled", the
     * server's error title, or the localized generic error.
     */
    private String mLastError;

    /**
     * Base address of the service; isHTTPS reads its first five characters, so a shorter string
     * makes substring throw StringIndexOutOfBoundsException.
     */
    private final String sentryUrl;

    private IWSUpdateListener iWSUpdateListener = null;
    public void setIWSUpdateListener(IWSUpdateListener iWSUpdateListener){
        this.iWSUpdateListener = iWSUpdateListener;
    }

    public GetNotificationHistory(String sentryUrl) {
        this.sentryUrl = sentryUrl;
    }

    @Override
    public NotificationAPIResponse<List<NotificationDTO>> call() throws Exception {
        Log.i(TAG, "GetNotificationHistory call");
        // Cleared first so that getLastError does not report a failure from an earlier run of this
        // task.
        mLastError = "";
        mIsRunning = true;
        NotificationAPIResponse<List<NotificationDTO>> notificationAPIResponse = null;
        // The outer catch covers serialization (JSONException) and the inner one covers URL
        // building and network I/O; either way the method returns null. Exceptions of other types,
        // such as Gson parse errors from the body, are not caught here and leave call.
        try{
            final ConfigurationDTO configurationDTO = getActiveConfiguration();
            Log.d(TAG, "ConfigurationDTO: " + configurationDTO);
            final JSONObject configurationJSONObject = JSerialize(configurationDTO);
            try {
                // Plain string concatenation, so sentryUrl must not end with a separator the path
                // constant also starts with. MalformedURLException is an IOException and lands in
                // the inner catch.
                final URL url = new URL(sentryUrl + CostantiPersistenza.getNotificationHistory);
                Log.d(TAG, "Url: " + url);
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

    /**
     * In debug mode the server gets the mock configuration instead of the stored user data.
     * Otherwise each field is read fresh from PersistentStorage on every call.
     */
    private ConfigurationDTO getActiveConfiguration() {
        if(Application.isDebugMode())
            return new DAOMockNotification().getActiveConfigurationMock();
        else{
            final ConfigurationDTO configurationDTO = new ConfigurationDTO();
            configurationDTO.setUrl(PersistentStorage.data.getCleanUrl());
            configurationDTO.setUsername(PersistentStorage.data.getUsername());
            configurationDTO.setButler(PersistentStorage.data.getButler());
            final String language = getLanguageCode();
            configurationDTO.setLanguage(language);
            final String firebaseToken = getFirebaseToken();
            configurationDTO.setFirebaseToken(firebaseToken);
            configurationDTO.setUserID(PersistentStorage.data.getSentryUserID());

            return configurationDTO;
        }
    }

    /**
     * English always maps to the US tag whatever the country: en_GB gives "en-US" and it_IT gives
     * "it-IT". A locale with no country, such as plain "it", gives "it-".
     */
    private String getLanguageCode(){
        final String languageCode = Locale.getDefault().getLanguage();
        final String countryCode = Locale.getDefault().getCountry().toUpperCase();
        if(languageCode.equals("en"))
            return languageCode + "-US";
        else
            return languageCode + "-" + countryCode;
    }

    /**
     * The token is stored as a JSON-encoded string, so Gson strips the quoting. If no token is
     * stored, prefs returns null and Gson.fromJson returns null, so the configuration is sent
     * without a token.
     */
    private String getFirebaseToken(){
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Application.getInstance().getApplicationContext());
        final String json = prefs.getString(Costanti.FIREBASE_TOKEN, null);
        final Gson gson = new Gson();
        return gson.fromJson(json, new TypeToken<String>(){}.getType());
    }

    /**
     * The custom adapter controls how Date fields are written. The Gson text is then re-parsed
     * into a JSONObject, which throws JSONException if the output is not a JSON object, for
     * example "null" for a null argument.
     */
    private static JSONObject JSerialize(Object obj) throws JSONException {
        final GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(Date.class, new JsonDateSerializer());
        final Gson gson = builder.create();
        return new JSONObject(gson.toJson(obj));
    }

    private boolean isHTTPS(){
        final String protocol = sentryUrl.substring(0 ,5);
        return protocol.equalsIgnoreCase("https");
    }

    /**
     * The cast to HttpsURLConnection holds only because isHTTPS has already confirmed an https
     * URL. Timeouts are 10 s to connect and 60 s for each read.
     */
    private NotificationAPIResponse<List<NotificationDTO>> callHTTPS(URL url, JSONObject configurationJSONObject) throws IOException {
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

        // getResponseCode is what sends the written body and waits for the reply, blocking up to
        // the read timeout.
        final int responseCode = urlConnection.getResponseCode();
        Log.d(TAG, "Response Code: " + responseCode + " - Response Message: " + urlConnection.getResponseMessage());
        // The body stream is only readable on success; error codes are read from the error stream
        final InputStream inputStream = responseCode == HttpURLConnection.HTTP_OK ? urlConnection.getInputStream() : null;
        // getErrorStream is null for a success and also when the server sent no error body;
        // manageError handles that null.
        final NotificationAPIResponse<List<NotificationDTO>> notificationAPIResponse = manageResponse(responseCode, inputStream, urlConnection.getErrorStream());
        // Disconnect only after manageResponse, because the streams it reads belong to this
        // connection.
        urlConnection.disconnect();
        return notificationAPIResponse;
    }

    /**
     * Mirrors callHTTPS step for step but with a plain HttpURLConnection. Any change to headers,
     * timeouts or response handling must be made in both methods.
     */
    private NotificationAPIResponse<List<NotificationDTO>> callHTTP(URL url, JSONObject configurationJSONObject) throws IOException {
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

        final int responseCode = urlConnection.getResponseCode();
        Log.d(TAG, "Response Code: " + responseCode + " - Response Message: " + urlConnection.getResponseMessage());
        // The body stream is only readable on success; error codes are read from the error stream
        final InputStream inputStream = responseCode == HttpURLConnection.HTTP_OK ? urlConnection.getInputStream() : null;
        final NotificationAPIResponse<List<NotificationDTO>> notificationAPIResponse = manageResponse(responseCode, inputStream, urlConnection.getErrorStream());
        urlConnection.disconnect();
        return notificationAPIResponse;
    }

    /**
     * Only 200, 400, 404 and 500 are handled. Any other code, for example 401, returns an object
     * whose response code this method never set, with mLastError left empty.
     */
    private NotificationAPIResponse<List<NotificationDTO>> manageResponse(int responseCode, InputStream inputStream, InputStream errorStream){
        final NotificationAPIResponse<List<NotificationDTO>> notificationAPIResponse = new NotificationAPIResponse<>();
        switch (responseCode) {
            case HttpURLConnection.HTTP_OK:
                notificationAPIResponse.setResponseCode(HttpURLConnection.HTTP_OK);
                manageSuccess(inputStream, notificationAPIResponse);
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
     * Reads the whole body as text and lets Gson build the list. An empty body gives a null list,
     * and malformed JSON throws a Gson JsonParseException that leaves call uncaught.
     */
    private void manageSuccess(InputStream inputStream, NotificationAPIResponse<List<NotificationDTO>> notificationAPIResponse){
        final String notificationDTOListFromJsonString = InputStreamConverter.ToString(inputStream);
        final List<NotificationDTO> notificationDTOList = getNotificationList(notificationDTOListFromJsonString);
        notificationAPIResponse.setSuccessResponse(notificationDTOList);
        Log.d(TAG, "NotificationDTOList in manageSuccess: " + notificationDTOList);
        try {
            inputStream.close();
        } catch (IOException e) {
            Log.e(TAG, "IOException in manageSuccess: " + e);
        }
    }

    /**
     * Every path through here sets mLastError, preferring the server's title over the generic
     * localized message. The parsed DTO, even a null one, is still stored on the response.
     */
    private void manageError(InputStream errorStream, NotificationAPIResponse<List<NotificationDTO>> notificationAPIResponse){
        if(errorStream != null) {
            final String errorJsonString = InputStreamConverter.ToString(errorStream);
            final ErrorResponseDTO errorResponseDTO = getSentryErrorDTO(errorJsonString);
            notificationAPIResponse.setErrorResponseDTO(errorResponseDTO);
            Log.e(TAG, "ErrorResponseDTO in manageError: " + errorResponseDTO);

            // A body that failed to parse, or one without a usable title, falls back to the
            // generic message.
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

    private List<NotificationDTO> getNotificationList(String notificationDTOListJson){
        Type type = new TypeToken<List<NotificationDTO>>(){}.getType();
        return getGson().fromJson(notificationDTOListJson, type);
    }

    /**
     * Returning null on bad JSON lets manageError fall back to the generic message instead of
     * failing the task.
     */
    private ErrorResponseDTO getSentryErrorDTO(String errorJsonString) {
        Type type = new TypeToken<ErrorResponseDTO>(){}.getType();
        try {
            return getGson().fromJson(errorJsonString, type);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /**
     * A plain Gson without the Date adapter that JSerialize uses, so responses are parsed with
     * Gson's default date handling.
     */
    private Gson getGson(){
        return new GsonBuilder().create();
    }

    @Override
    public void setUiForLoading() {
        Log.i(TAG, "SetUiForLoading");
    }

    /**
     * This is where a successful run clears mIsRunning. The listener is called without a null
     * check, so setIWSUpdateListener must have been called first.
     */
    @Override
    public void setDataAfterLoading(NotificationAPIResponse<List<NotificationDTO>> result) {
        Log.i(TAG, "SetDataAfterLoading. Result: " + result);
        mIsRunning = false;
        iWSUpdateListener.onWSUpdate(result, false);
    }

    /**
     * Clears the running flag and marks the last error so that callers polling isRunning and
     * getLastError see the cancel.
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
