/*
 * Receives batched location results delivered with ACTION_PROCESS_UPDATES and passes their list of
 * locations to LocationUpdates.setLastLocationUpdate. Broadcasts that are null, carry another
 * action or hold no location result are ignored.
 */
package it.cae.droidmaps2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.LocationResult;

import it.cae.droidmaps2.util.LocationUpdates;

public class LocationUpdatesBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "LUBroadcastReceiver";

    /**
     * Must match the action on the intent used when requesting location updates, or the results
     * are never processed.
     */
    static final String ACTION_PROCESS_UPDATES =
            "it.cae.droidmaps2.action.PROCESS_UPDATES";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_PROCESS_UPDATES.equals(action)) {
                // extractResult returns null when the intent carries no location result.
                LocationResult result = LocationResult.extractResult(intent);
                if (result != null) {
                    LocationUpdates.setLastLocationUpdate(context, result.getLocations());
                }
            }
        }
    }
}
