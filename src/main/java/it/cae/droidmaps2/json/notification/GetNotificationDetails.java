/*
 * Background task that fetches one notification's details from the server with a GET request.
 * call() builds the URL from the base URL, a path constant, the request ID and a language query
 * parameter, then picks the HTTPS or HTTP path from the scheme. Each path opens the response body
 * only for status 200 and passes it with the error stream to manageResponse. manageResponse parses
 * a 200 body into a NotificationDTO, and on 400, 404 or 500 parses the error body into an
 * ErrorResponseDTO. mIsRunning and mLastError follow the task's life cycle: call() sets and clears
 * them, and setDataAfterLoading hands the result to the listener, which must already be set.
 */
package it.cae.droidmaps2.json.notification;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import it.cae.droidmaps2.Application;
import it.cae.droidmaps2.R;
import it.cae.droidmaps2.model.DTO.ErrorResponseDTO;
import it.cae.droidmaps2.model.DTO.NotificationAPIResponse;
import it.cae.droidmaps2.model.DTO.NotificationDTO;
import it.cae.droidmaps2.persistance.BaseTask;
import it.cae.droidmaps2.persistance.CostantiPersistenza;
import it.cae.droidmaps2.proxy.IWSUpdateListener;
import it.cae.droidmaps2.util.InputStreamConverter;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

public class GetNotificationDetails extends BaseTask<NotificationAPIResponse<NotificationDTO>> {
	
	//Task managment
	private boolean mIsRunning = false;
	/**
	 * Empty after success; otherwise the exception text, the server title, the generic message or
	 * "Cancelled".
	 */
	private String mLastError;
	
	/**
	 * Must be set through setIWSUpdateListener before setDataAfterLoading runs, which dereferences
	 * it unchecked.
	 */
	private IWSUpdateListener iWSUpdateListener=null;
	
	private static final String TAG = GetNotificationDetails.class.getName();
	
	/**
	 * Base URL whose first five characters decide between HTTPS and HTTP; a shorter value makes
	 * isHTTPS throw.
	 */
	private final String sentryUrl;
	private final String requestID;
	
	public GetNotificationDetails(String sentryUrl, String requestID) 
	{
		this.sentryUrl = sentryUrl;
		this.requestID = requestID;
	}
	 
	public void setIWSUpdateListener(IWSUpdateListener iwsu){
		iWSUpdateListener=iwsu;
	}
	
	@Override
	public NotificationAPIResponse<NotificationDTO> call() throws Exception 
	{
		Log.i(TAG, "GetNotificationDetails call");
		
		mLastError="";
		mIsRunning=true;
		
		NotificationAPIResponse<NotificationDTO> result = null;
		
		try 
		{
			// The device locale goes into the query, for example Italian in Italy gives
			// "language=it-IT".
			String params = "language=" + getLanguageCode();
			
			// A non-HTTP(S) or malformed result throws MalformedURLException, which the
			// IOException catch below handles.
			URL url = new URL(sentryUrl + CostantiPersistenza.getNotificationDetails + "/" + requestID + "?" + params);
			
			Log.d(TAG, "Url: " + url);
			
			if(this.isHTTPS())
			{
				Log.d(TAG, "Call HTTPS");
				result = this.callHTTPS(url);
			}
			else
			{
				Log.d(TAG, "Call HTTP");
				result = this.callHTTP(url);
			}
		} 
		catch (IOException e) 
		{
			// Only IOException is caught here; a JsonParseException from a malformed success body
			// propagates out of call.
			Log.e(TAG, "IOException in call: " + e);
			
			mLastError=e.toString();
			mIsRunning=false;
		}
		
		return result;
	}
	
	/**
	 * Builds "lang-COUNTRY" from the default locale: fr_CA gives "fr-CA", en_GB gives "en-US", and
	 * a locale with no country such as "de" gives "de-".
	 */
	private String getLanguageCode() {
		
		String languageCode;
		
		String lang = Locale.getDefault().getLanguage();
		String country = Locale.getDefault().getCountry().toUpperCase(); 
		
		//default LANG-COUNTRY configuration
		languageCode = lang + "-" + country;
		
		//for English always use US as country
		if (lang.equals("en"))
			languageCode = lang + "-" + "US";
		
		return languageCode;
	 }
	 
	 private boolean isHTTPS()
	 {
		 return sentryUrl.substring(0, 5).equalsIgnoreCase("https");	 
	 }
	
	private NotificationAPIResponse<NotificationDTO> callHTTPS(URL url) throws IOException
	{
		NotificationAPIResponse<NotificationDTO> result = null;
		
		HttpsURLConnection httpsCon = (HttpsURLConnection) url.openConnection();
		// Connect timeout 10 s, read timeout 60 s; expiry raises an IOException, which call()
		// catches.
		httpsCon.setConnectTimeout(10 * 1000);
		httpsCon.setReadTimeout(60 * 1000);
		httpsCon.setRequestMethod("GET");
		httpsCon.setRequestProperty("Accept", "application/json");
		
		int responseCode = httpsCon.getResponseCode();
		String responseMessage = httpsCon.getResponseMessage();
		
		Log.d(TAG, "Response Code: " + responseCode + " - Response Message: " + responseMessage);
		
		// the input stream is only readable on success, otherwise it throws
		InputStream inputStream = responseCode == HttpURLConnection.HTTP_OK ? httpsCon.getInputStream() : null;
		// On 200 the error stream is normally null, and on other codes the input stream is null,
		// so each handler gets only the stream it needs.
		result = this.manageResponse(responseCode, inputStream, httpsCon.getErrorStream());
		
		// Disconnect comes only after manageResponse has read and closed the streams.
		httpsCon.disconnect();
		
		return result;
	}
	
	/**
	 * Same as callHTTPS but with a plain HttpURLConnection, used when the base URL does not start
	 * with "https".
	 */
	private NotificationAPIResponse<NotificationDTO> callHTTP(URL url) throws IOException
	{
		NotificationAPIResponse<NotificationDTO> result = null;
		
		HttpURLConnection httpCon = (HttpURLConnection) url.openConnection();
		httpCon.setConnectTimeout(10 * 1000);
		httpCon.setReadTimeout(60 * 1000);
		httpCon.setRequestMethod("GET");
		httpCon.setRequestProperty("Accept", "application/json");
		
		int responseCode = httpCon.getResponseCode();
		String responseMessage = httpCon.getResponseMessage();
		
		Log.d(TAG, "Response Code: " + responseCode + " - Response Message: " + responseMessage);
		
		// the input stream is only readable on success, otherwise it throws
		InputStream inputStream = responseCode == HttpURLConnection.HTTP_OK ? httpCon.getInputStream() : null;
		result = this.manageResponse(responseCode, inputStream, httpCon.getErrorStream());
		
		httpCon.disconnect();
		
		return result;
	}
	
	private NotificationAPIResponse<NotificationDTO> manageResponse(final int responseCode, final InputStream inputStream, final InputStream errorStream) throws IOException
	{
		final NotificationAPIResponse<NotificationDTO> result = new NotificationAPIResponse<NotificationDTO>();
		
		// Statuses other than 200, 400, 404 and 500 return an empty result with no error text.
		switch (responseCode) 
		{
			case 200:
				
				result.setResponseCode(HttpURLConnection.HTTP_OK);
				this.manageSuccess(inputStream, result);
				break;
				
			case 400:
				
				result.setResponseCode(HttpURLConnection.HTTP_BAD_REQUEST);
				this.manageError(errorStream, result);
				break;
				
			case 404:
				
				result.setResponseCode(HttpURLConnection.HTTP_NOT_FOUND);
				this.manageError(errorStream, result);
				break;
				
			case 500:
				
				result.setResponseCode(HttpURLConnection.HTTP_INTERNAL_ERROR);
				this.manageError(errorStream, result);
				break;
	
			default:
				break;
		}
		
		return result;
	}
	
	/**
	 * The stream is non-null here because the callers open it only for status 200.
	 */
	private void manageSuccess(final InputStream inputStream, final NotificationAPIResponse<NotificationDTO> result) 
	{
		final String responseDTO = InputStreamConverter.ToString(inputStream);
		
		// An empty body makes Gson return null, so the success payload can be null even with code
		// 200.
		final NotificationDTO notification = getNotification(responseDTO);
		result.setSuccessResponse(notification);
		
		Log.d(TAG, "Notification in manageSuccess: " + notification);
		
		try 
		{
			inputStream.close();
		} 
		catch (IOException e)
		{
			Log.e(TAG, "IOException in manageSuccess: " + e);
		}
	}
	
	private void manageError(final InputStream errorStream, final NotificationAPIResponse<NotificationDTO> result)
	{
		if(errorStream != null)
		{
			final String responseDTO = InputStreamConverter.ToString(errorStream);
			
			final ErrorResponseDTO errorResponseDTO = getSentryErrorDTO(responseDTO);
			result.setErrorResponseDTO(errorResponseDTO);
			
			Log.e(TAG, "ErrorResponseDTO in manageError: " + errorResponseDTO);
			
			// The title is used only when non-empty; an unparsable body or a blank title yields
			// the localised generic string.
			if(errorResponseDTO != null && errorResponseDTO.getTitle() != null && !errorResponseDTO.getTitle().isEmpty())
			{
				this.mLastError = errorResponseDTO.getTitle();
			}
			else
			{
				Log.e(TAG, "errorResponseDTO == null in manageError");
				
				this.mLastError = Application.getInstance().getString(R.string.generic_error);
			}
			
			try 
			{
				errorStream.close();
			} 
			catch (IOException e)
			{
				Log.e(TAG, "IOException in manageError: " + e);
			}
		}
		else
		{
			Log.e(TAG, "errorStream == null in manageError");
			
			this.mLastError = Application.getInstance().getString(R.string.generic_error);
		} 
	}
	
	private NotificationDTO getNotification(final String response)
	{
		final Type type = new TypeToken<NotificationDTO>()
		{
		}.getType();
		
		// Unlike getSentryErrorDTO, there is no catch here, so a malformed body throws a
		// JsonParseException.
		return getGson().fromJson(response, type);
	}
	
	private ErrorResponseDTO getSentryErrorDTO(final String response)
	{
		final Type type = new TypeToken<ErrorResponseDTO>()
		{
		}.getType();
		
		try
		{
			// Syntax errors are mapped to null so that a bad error body still produces a result
			// carrying the status code.
			return getGson().fromJson(response, type);
		}
		catch (JsonParseException e)
		{
			return null;
		}
	}
	
	private Gson getGson()
	{
		final GsonBuilder builder = new GsonBuilder();

		return builder.create();
	}

	@Override
	public void setUiForLoading() 
	{
		Log.i(TAG, "SetUiForLoading");
	}

	@Override
	public void setDataAfterLoading(NotificationAPIResponse<NotificationDTO> result) 
	{
		Log.i(TAG, "SetDataAfterLoading. Result: " + result);
		
        // The success path resets the running flag here, not in call().
        mIsRunning=false;

		// A null result, from an I/O failure, is passed on as is.
		iWSUpdateListener.onWSUpdate(result,false);
	}

	@Override
	public void onCancel() 
	{
		// Cancelling replaces any earlier error with "Cancelled" and marks the task idle.
		mLastError="Cancelled";
	    mIsRunning=false;
		
	}
	
	public boolean isRunning() { return mIsRunning; }
	
	public String getLastError() { return mLastError; }
}
