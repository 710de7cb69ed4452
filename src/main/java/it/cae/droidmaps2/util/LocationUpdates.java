/*
 * Keeps the last known latitude and longitude as strings in the default shared preferences, under
 * the two public keys.
 */
package it.cae.droidmaps2.util;

import android.content.Context;
import android.location.Location;

import androidx.preference.PreferenceManager;

import java.util.List;

public class LocationUpdates {


	public static String KEY_LOCATION_UPDATES_RESULT_LAT = "location-update-result-lat";
	public static String KEY_LOCATION_UPDATES_RESULT_LON = "location-update-result-lon";

	/**
	 * Resets the stored last location to 0/0.
	 */
	public static void initLastLocation(Context context){

			PreferenceManager.getDefaultSharedPreferences(context)
					.edit()
					.putString(KEY_LOCATION_UPDATES_RESULT_LAT, String.valueOf(0f))
					.putString(KEY_LOCATION_UPDATES_RESULT_LON, String.valueOf(0f))
					.apply();

	}

	public static void setLastLocationUpdate(Context context, List<Location> locations){

		// Locations are written in turn, so only the last one in the list remains stored, and an
		// empty list leaves the values unchanged. apply() saves asynchronously.
		for (Location location : locations) {
			PreferenceManager.getDefaultSharedPreferences(context)
					.edit()
					.putString(KEY_LOCATION_UPDATES_RESULT_LAT, String.valueOf(location.getLatitude()))
					.putString(KEY_LOCATION_UPDATES_RESULT_LON, String.valueOf(location.getLongitude()))
					.apply();
		}

	}

	public static String getLastLocationUpdate(Context context,String field_name){

		String ret = null;
		try{
			// Returns "" when the key is absent, and null if reading preferences throws.
			ret = PreferenceManager.getDefaultSharedPreferences(context).getString(field_name,"");
		} catch (Exception ex) {
			System.err.println(ex.toString());
		}
		
		return ret;
	}



	
}
