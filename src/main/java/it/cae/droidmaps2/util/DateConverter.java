/*
 * Turns a web-service timestamp that ends in a six-character UTC offset into a display string. The
 * part before the offset is parsed with a shared parser, then re-formatted with the display
 * pattern and followed by a readable zone label looked up from the offset. Null, blank or
 * unparseable input yields "--".
 */
package it.cae.droidmaps2.util;

import it.cae.droidmaps2.Costanti;
import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DateConverter {
	
	public static final String TAG = DateConverter.class.getSimpleName();

	// DateTime (ISO)
	private static final Map<String, String> timeZoneMap = initializeTimeZoneMap();
	/**
	 * A single static parser built with the default locale. It only ever sees the timestamp after
	 * its trailing offset has been cut off.
	 */
	private static DateFormat inputFormat   = new SimpleDateFormat(Costanti.DATE_PATTERN_WEB_SERVICE_TRUNC, Locale.getDefault());
	
	/**
	 * Initialize Map timeZoneMap
	 * @return Map timeZoneMap
	 */
	private static Map<String, String> initializeTimeZoneMap() {
		// Keys are exact offset strings in ±HH:MM form. An offset that is not listed, such as
		// -04:30, gets no label.
		Map<String, String> tmpMap = new HashMap<String, String>();
		tmpMap.put("-12:00", "UTC-12");
		tmpMap.put("-11:00", "UTC-11 (BEST – Bering Standard Time)");
		tmpMap.put("-10:00", "UTC-10 (HST – Hawaii-Aleutian Standard Time)");
		tmpMap.put("-09:30", "UTC-9:30");
		tmpMap.put("-09:00", "UTC-9 (AKST – Alaska Standard Time)");
		tmpMap.put("-08:00", "UTC-8 (PST – Pacific Standard Time)");
		tmpMap.put("-07:00", "UTC-7 (MST – Mountain Standard Time)");
		tmpMap.put("-06:00", "UTC-6 (CST – Central Standard Time)");
		tmpMap.put("-05:00", "UTC-5 (EST – Eastern Standard Time)");
		tmpMap.put("-04:00", "UTC-4 (AST – Atlantic Standard Time)");
		tmpMap.put("-03:30", "UTC-3:30 (NST – Newfoundland Standard Time)");
		tmpMap.put("-03:00", "UTC-3");
		tmpMap.put("-02:00", "UTC-2");
		tmpMap.put("-01:00", "UTC-1");
		tmpMap.put("+00:00", "UTC+0 (WET – West European Time)");
		tmpMap.put("+01:00", "UTC+1 (CET – Central European Time)");
		tmpMap.put("+02:00", "UTC+2 (EET – East European Time)");
		tmpMap.put("+03:00", "UTC+3 (MSK – Moscow Time)");
		tmpMap.put("+03:30", "UTC+3:30");
		tmpMap.put("+04:00", "UTC+4");
		tmpMap.put("+04:30", "UTC+4:30");
		tmpMap.put("+05:00", "UTC+5");
		tmpMap.put("+05:30", "UTC+5:30 (IST – Indian Standard Time)");
		tmpMap.put("+05:45", "UTC+5:45");
		tmpMap.put("+06:00", "UTC+6");
		tmpMap.put("+06:30", "UTC+6:30");
		tmpMap.put("+07:00", "UTC+7");
		tmpMap.put("+08:00", "UTC+8 (AWST – Australian Western Standard Time)");
		tmpMap.put("+08:45", "UTC+8:45");
		tmpMap.put("+09:00", "UTC+9");
		tmpMap.put("+09:30", "UTC+9:30 (ACST – Australian Central Standard Time)");
		tmpMap.put("+10:00", "UTC+10 (AEST – Australian Eastern Standard Time)");
		tmpMap.put("+10:30", "UTC+10:30");
		tmpMap.put("+11:00", "UTC+11");
		tmpMap.put("+12:00", "UTC+12");
		tmpMap.put("+12:45", "UTC+12:45");
		tmpMap.put("+13:00", "UTC+13");
		tmpMap.put("+13:45", "UTC+13:45");
		tmpMap.put("+14:00", "UTC+14");
		return tmpMap;
	}
	
	/**
	 * Get time zone from value
	 * @param offx Time zone value
	 * @return Time zone
	 */
	private static String getTimeZone(String offx) {
		// Unknown offsets map to an empty string, so the result then ends with the formatted date
		// followed by one space.
		String timeZone = timeZoneMap.get(offx);
		if(timeZone == null) timeZone = "";
		return timeZone;
	}
	
	
	/**
	 * Get formatted date from string value
	 * @param parameter Date
	 * @return Data
	 */
	public static String getFormattedDateString(String parameter) {
		Log.d(TAG, "WebServiceDate: "+parameter);
		
		if(parameter != null && !parameter.trim().isEmpty()) {

			// Non-blank input must have at least six characters, or substring throws. The last
			// six, for example +05:30, are treated as the offset and removed before parsing.
			String WebServiceDate = parameter.substring(0, parameter.length() - 6);
			Log.d(TAG, "WebServiceDateTruncated: "+WebServiceDate);
			
			SimpleDateFormat formatter = new SimpleDateFormat(Costanti.FORMATTED_DATE_PATTERN);

			try {
				Date date = inputFormat.parse(WebServiceDate);
				if(date != null) {
					Log.d(TAG, "Offset: " +parameter.substring(parameter.length() - 6));
					// For an offset of +05:30 the suffix is "UTC+5:30 (IST – Indian Standard
					// Time)". The display formatter is created on each call, unlike the shared
					// parser.
					String dateToFormat = formatter.format(date).toString() + " " +getTimeZone(parameter.substring(parameter.length() - 6)); 
					return dateToFormat;
				} else {
					return "--";
				}
			} catch (ParseException e) {
				Log.e(TAG, "Exception in getFormattedDateString: "+e);
				return "--";
			}
		} else {
			
			// Null, empty or whitespace-only input skips parsing entirely.
			return "--";
		}
	}



}
