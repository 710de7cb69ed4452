/*
 * Background task that sends a GET request to tell the server a notification was read. call()
 * builds the URL from the base URL, a path constant and the request ID, then picks the HTTPS or
 * HTTP path from the URL's scheme. Both paths pass the status code to manageResponse, which fills
 * a NotificationAPIResponse<Void>; on 400, 404 or 500, manageError parses the error body into an
 * ErrorResponseDTO. call() sets mIsRunning and clears mLastError, and setDataAfterLoading or
 * onCancel clear mIsRunning again. setIWSUpdateListener must be called before setDataAfterLoading,
 * because setDataAfterLoading uses the listener without a null check.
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
import it.cae.droidmaps2.persistance.BaseTask;
import it.cae.droidmaps2.persistance.CostantiPersistenza;
import it.cae.droidmaps2.proxy.IWSUpdateListener;
import it.cae.droidmaps2.util.InputStreamConverter;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class ConfirmNotificationReading extends BaseTask<NotificationAPIResponse<Void>> {
	
	//Task managment
	private boolean mIsRunning = false;
	/**
	 * Empty after a clean call; holds the exception text on I/O failure, the server title or the
	 * generic message on 400/404/500, or "Cancelled".
	 */
	private String mLastError;
	
	/**
	 * Stays null until setIWSUpdateListener is called; setDataAfterLoading calls it without a
	 * check.
	 */
	private IWSUpdateListener iWSUpdateListener=null;
	
	private static final String TAG = ConfirmNotificationReading.class.getName();
	
	/**
	 * Base URL; its first five characters choose the scheme, so it must be at least five
	 * characters long.
	 */
	private final String sentryUrl;
	private final String requestID;
	
	public ConfirmNotificationReading(String sentryUrl, String requestID) 
	{
		this.sentryUrl = sentryUrl;
		this.requestID = requestID;
	}
	 
	public void setIWSUpdateListener(IWSUpdateListener iwsu){
		iWSUpdateListener=iwsu;
	}
	
	@Override
	public NotificationAPIResponse<Void> call() throws Exception 
	{
		Log.i(TAG, "ConfirmNotificationReading call");
		
		mLastError="";
		mIsRunning=true;
		
		NotificationAPIResponse<Void> result = null;
		
		try 
		{
			// For request ID "42", the URL is sentryUrl followed by the confirmNotificationReading
			// path and "/42".
			URL url = new URL(sentryUrl + CostantiPersistenza.confirmNotificationReading + "/" + requestID);
			
			Log.d(TAG, "Url: " + url);
			
			// The scheme check matters: callHTTPS casts the connection to HttpsURLConnection, and
			// that cast fails for a plain http URL.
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
			Log.e(TAG, "IOException in call: " + e);
			
			mLastError=e.toString();
			mIsRunning=false;
		}
		
		return result;
	}
	
	private boolean isHTTPS()
	{
		return sentryUrl.substring(0, 5).equalsIgnoreCase("https");	
	}
	
	private NotificationAPIResponse<Void> callHTTPS(URL url) throws IOException
	{
		NotificationAPIResponse<Void> result = null;
		
		HttpsURLConnection httpsCon = (HttpsURLConnection) url.openConnection();
		httpsCon.setConnectTimeout(10 * 1000);
		httpsCon.setReadTimeout(60 * 1000);
		httpsCon.setRequestMethod("GET");
		httpsCon.setRequestProperty("Accept", "application/json");
		
		// Reading the status code sends the request; the success body is never read because the
		// result carries no payload.
		int responseCode = httpsCon.getResponseCode();
		String responseMessage = httpsCon.getResponseMessage();
		
		Log.d(TAG, "Response Code: " + responseCode + " - Response Message: " + responseMessage);
		
		// getErrorStream may return null when there is no error body; manageError handles that
		// case.
		result = this.manageResponse(responseCode, httpsCon.getErrorStream());
		
		// Disconnect comes after manageResponse because manageError reads the error stream first.
		httpsCon.disconnect();
		
		return result;
	}
	
	private NotificationAPIResponse<Void> callHTTP(URL url) throws IOException
	{
		NotificationAPIResponse<Void> result = null;
		
		HttpURLConnection httpCon = (HttpURLConnection) url.openConnection();
		httpCon.setConnectTimeout(10 * 1000);
		httpCon.setReadTimeout(60 * 1000);
		httpCon.setRequestMethod("GET");
		httpCon.setRequestProperty("Accept", "application/json");
		
		int responseCode = httpCon.getResponseCode();
		String responseMessage = httpCon.getResponseMessage();
		
		Log.d(TAG, "Response Code: " + responseCode + " - Response Message: " + responseMessage);
		
		result = this.manageResponse(responseCode, httpCon.getErrorStream());
		
		httpCon.disconnect();
		
		return result;
	}
	
	private NotificationAPIResponse<Void> manageResponse(final int responseCode, final InputStream errorStream) throws IOException
	{
		final NotificationAPIResponse<Void> result = new NotificationAPIResponse<Void>();
		
		// Only 200, 400, 404 and 500 set a response code; any other status, such as 401, returns
		// the result untouched and leaves mLastError empty.
		switch (responseCode) 
		{
			case 200:
				
				result.setResponseCode(HttpURLConnection.HTTP_OK);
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
	
	private void manageError(final InputStream errorStream, final NotificationAPIResponse<Void> result)
	{
		if(errorStream != null)
		{
			final String responseDTO = InputStreamConverter.ToString(errorStream);
			
			final ErrorResponseDTO errorResponseDTO = getSentryErrorDTO(responseDTO);
			result.setErrorResponseDTO(errorResponseDTO);
			
			Log.e(TAG, "ErrorResponseDTO in manageError: " + errorResponseDTO);
			
			// A null DTO (from an empty or unparsable body) or a blank title falls back to the
			// localised generic error string.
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
	
	private ErrorResponseDTO getSentryErrorDTO(final String response)
	{
		final Type type = new TypeToken<ErrorResponseDTO>()
		{
		}.getType();
		
		try
		{
			// Gson returns null for an empty string, and a syntax error becomes null through the
			// catch, so callers must handle null.
			return getGson().fromJson(response, type);
		}
		catch (JsonParseException e)
		{
			return null;
		}
	}
	
	private Gson getGson()
	{
		// A default Gson with no custom adapters, built again on every call.
		final GsonBuilder builder = new GsonBuilder();

		return builder.create();
	}

	@Override
	public void setUiForLoading() 
	{
		Log.i(TAG, "SetUiForLoading");
	}

	@Override
	public void setDataAfterLoading(NotificationAPIResponse<Void> result) 
	{
		Log.i(TAG, "SetDataAfterLoading. Result: " + result);
		
        // mIsRunning is cleared here on the normal path, since call() resets it only on an
        // IOException.
        mIsRunning=false;

		iWSUpdateListener.onWSUpdate(result,false);
	}

	@Override
	public void onCancel() 
	{
		// A cancel overwrites any earlier error text with "Cancelled".
		mLastError="Cancelled";
	    mIsRunning=false;
		
	}
	
	public boolean isRunning() { return mIsRunning; }
	
	public String getLastError() { return mLastError; }
}
