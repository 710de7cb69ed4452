/*
 * Sends an unsubscribe request to a notification server and reports the outcome. call() turns the
 * ConfigurationDTO into JSON with Gson, then POSTs it to sentryUrl plus the unsubscribe path,
 * using HTTPS or plain HTTP depending on the URL scheme. It maps the status code into a
 * NotificationAPIResponse and parses error bodies for 400, 404 and 500 into an ErrorResponseDTO.
 * mLastError and mIsRunning are shared by call, manageError, setDataAfterLoading and onCancel. A
 * listener has to be set before setDataAfterLoading runs, because that method hands the result to
 * it.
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

/**
 * The task's result type carries Void as its success payload, so a successful call yields only a
 * status code.
 */
public class UnsubscribeNotificationService extends BaseTask<NotificationAPIResponse<Void>> {

    private static final String TAG = UnsubscribeNotificationService.class.getName();

    private final ConfigurationDTO configurationDTO;
    private final String sentryUrl;
    /**
     * Null until the first call. It then holds an exception's text, the server's error title, the
     * localized generic error, or "Cancelled".
     */
    private String mLastError;
    /**
     * Set true by call and cleared on a caught exception, in setDataAfterLoading or in onCancel. A
     * normal return from call leaves it true until setDataAfterLoading runs.
     */
    private boolean mIsRunning = false;

    private IWSUpdateListener iWSUpdateListener = null;

    public UnsubscribeNotificationService(ConfigurationDTO confDTO, String sUrl) {
        configurationDTO = confDTO;
        sentryUrl = sUrl;
    }

    public void setIWSUpdateListener(IWSUpdateListener listener){
        iWSUpdateListener = listener;
    }

    @Override
    public NotificationAPIResponse<Void> call() throws Exception {

        Log.i(TAG, "UnubscribeNotificationService call");

        // Cleared at the start of each run so getLastError reflects only this call; after a plain
        // 200 it stays empty.
        mLastError = "";
        mIsRunning = true;
        NotificationAPIResponse<Void> notificationAPIResponse = null;

        try {
            Log.d(TAG, "ConfigurationDTO: " + configurationDTO);
            // Serialization happens before any connection, so a JSONException here skips the
            // network and call returns null.
            JSONObject postDataParams = JSerialize(configurationDTO);

            try {
                // The path constant is appended directly with no separator added, so sentryUrl
                // must end where that constant begins.
                URL url = new URL(sentryUrl + CostantiPersistenza.unsubscribe);
                Log.d(TAG, "Url: " + url);

                if (isHTTPS()) {
                    Log.d(TAG, "Call HTTPS");
                    notificationAPIResponse = callHTTPS(url, postDataParams);
                } else {
                    Log.d(TAG, "Call HTTP");
                    notificationAPIResponse = callHTTP(url, postDataParams);
                }
            } catch (IOException e) {
                Log.e(TAG, "IOException in call: " + e);
                mLastError = e.toString();
                mIsRunning = false;
            }
        } catch (JSONException e) {
            Log.e(TAG, "JSONException in call: " + e);
            mLastError = e.toString();
            mIsRunning = false;
        }

        // Null when serialization or the connection failed; otherwise a response whose code is 0
        // for statuses manageResponse does not recognize.
        return notificationAPIResponse;
    }

    private boolean isHTTPS() {
        return sentryUrl.substring(0, 5).equalsIgnoreCase("https");
    }

    private NotificationAPIResponse<Void> callHTTPS(URL url, JSONObject postDataParams) throws IOException{
        // The cast holds because call takes this branch only for an https URL, for which
        // openConnection returns an HttpsURLConnection.
        HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
        // Waits up to 10 seconds to connect and 60 seconds for data.
        conn.setConnectTimeout(10 * 1000);
        conn.setReadTimeout(60 * 1000);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Accept", "application/json");
        conn.setRequestProperty("Content-Type", "application/json");
        conn.setDoOutput(true);

        OutputStream os = conn.getOutputStream();
        // The body is the JSON text encoded as UTF-8, matching the Content-Type header.
        byte[] input = postDataParams.toString().getBytes(StandardCharsets.UTF_8);
        os.write(input, 0, input.length);

        NotificationAPIResponse<Void> notificationAPIResponse;
        // getResponseCode sends the request and reads the status. getErrorStream is read only
        // afterwards and returns null when the server sent no error body.
        Log.d(TAG, "Response Code: " + conn.getResponseCode() + " - Response Message: " + conn.getResponseMessage());
        notificationAPIResponse = manageResponse(conn.getResponseCode(), conn.getErrorStream());
        // Disconnects only after manageResponse has consumed and closed any error stream.
        conn.disconnect();

        return notificationAPIResponse;
    }

    /**
     * Same steps as callHTTPS, but over a plain HttpURLConnection for non-https URLs.
     */
    private NotificationAPIResponse<Void> callHTTP(URL url, JSONObject postDataParams) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(10 * 1000);
        conn.setReadTimeout(60 * 1000);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Accept", "application/json");
        conn.setRequestProperty("Content-Type", "application/json");
        conn.setDoOutput(true);
        OutputStream os = conn.getOutputStream();
        byte[] input = postDataParams.toString().getBytes(StandardCharsets.UTF_8);
        os.write(input, 0, input.length);

        NotificationAPIResponse<Void> notificationAPIResponse;
        Log.d(TAG, "Response Code: " + conn.getResponseCode() + " - Response Message: " + conn.getResponseMessage());
        notificationAPIResponse = manageResponse(conn.getResponseCode(), conn.getErrorStream());
        conn.disconnect();

        return notificationAPIResponse;
    }

    /**
     * Renders the object with Gson, using JsonDateSerializer for Date fields, then reparses the
     * text as an org.json JSONObject. Input that Gson does not render as a JSON object, such as
     * null becoming "null", makes the JSONObject constructor throw JSONException, which call
     * catches.
     */
    private static JSONObject JSerialize(Object clazz) throws JSONException {

        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Date.class, new JsonDateSerializer());

        Gson gson = gsonBuilder.create();

        return new JSONObject(gson.toJson(clazz));
    }

    /**
     * Only 200, 400, 404 and 500 are recognized. For example, a 401 reaches default, so
     * responseCode stays at its default 0, no error DTO is attached and mLastError keeps its reset
     * value.
     */
    private NotificationAPIResponse<Void> manageResponse(int responseCode, InputStream errorStream) {

        NotificationAPIResponse<Void> notificationAPIResponse = new NotificationAPIResponse<>();

        switch (responseCode) {
            case 200:
                // No body is read on success, so successResponse stays null.
                notificationAPIResponse.setResponseCode(200);
                break;
            case 400:
                notificationAPIResponse.setResponseCode(400);
                manageError(errorStream, notificationAPIResponse);
                break;
            case 404:
                notificationAPIResponse.setResponseCode(404);
                manageError(errorStream, notificationAPIResponse);
                break;
            case 500:
                notificationAPIResponse.setResponseCode(500);
                manageError(errorStream, notificationAPIResponse);
                break;
            default:
                break;
        }

        return notificationAPIResponse;
    }

    /**
     * Reads the whole error body as text, parses it and attaches the result to the response, then
     * sets mLastError. A missing stream or a blank title both fall back to the localized
     * generic_error string.
     */
    private void manageError(InputStream errorStream, NotificationAPIResponse<Void> notificationAPIResponse) {
        if (errorStream != null) {
            String errorResponse = InputStreamConverter.ToString(errorStream);
            ErrorResponseDTO errorResponseDTO = getSentryErrorDTO(errorResponse);
            notificationAPIResponse.setErrorResponseDTO(errorResponseDTO);
            Log.e(TAG, "ErrorResponseDTO in manageError: " + errorResponseDTO);

            // The server's title is used only when the DTO exists and its title is non-null and
            // non-empty; an empty title falls back to the generic message.
            if (errorResponseDTO != null && errorResponseDTO.getTitle() != null && !errorResponseDTO.getTitle().isEmpty()) {
                mLastError = errorResponseDTO.getTitle();
            } else {
                Log.e(TAG, "errorResponseDTO == null in manageError");
                mLastError = Application.getInstance().getString(R.string.generic_error);
            }

            // The stream is closed here after reading; a failure to close is only logged and does
            // not change the result.
            try {
                errorStream.close();
            } catch (IOException e) {
                Log.e(TAG, "IOException in manageError: " + e);
            }
        } else {
            Log.e(TAG, "errorStream == null in manageError");
            mLastError = Application.getInstance().getString(R.string.generic_error);
        }
    }

    /**
     * An empty or unparsable body gives null, which manageError treats as the generic error.
     */
    private ErrorResponseDTO getSentryErrorDTO(String errorResponse) {
        Gson gson = getGson();
        Type type = new TypeToken<ErrorResponseDTO>(){}.getType();
        try {
            return gson.fromJson(errorResponse, type);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /**
     * A plain Gson without the Date adapter used by JSerialize, so any Date field in the error DTO
     * uses Gson's default handling.
     */
    private Gson getGson() {
        final GsonBuilder builder = new GsonBuilder();
        return builder.create();
    }

    @Override
    public void setUiForLoading() {
        Log.i(TAG, "SetUiForLoading");

    }

    @Override
    public void setDataAfterLoading(NotificationAPIResponse<Void> result) {
        Log.i(TAG, "SetDataAfterLoading. Result: " + result);
        mIsRunning = false;
        iWSUpdateListener.onWSUpdate(result, false);
    }

    @Override
    public void onCancel() {
        // Records the cancellation for getLastError, but the listener is not notified here.
        mLastError = "Cancelled";
        mIsRunning = false;
    }

    public boolean isRunning() {
        return mIsRunning;
    }

    /**
     * Empty after a run that raised no error, null before any call.
     */
    public String getLastError() {
        return mLastError;
    }
}
