/*
 * Runs the whole app once under Robolectric against freshly started local data and notification
 * servers, for inspection rather than assertion. It writes the servers' URLs, credentials and
 * butler into PersistentStorage.data and saves them before MainActivity starts. It then idles the
 * main looper until the first load is done and the marker count stops changing. After that it
 * prints the last-update label, each marker with its station's alert state and the list's row
 * count, and saves a PNG of the window. The servers are stopped in finally even when the run
 * fails.
 */
package it.cae.droidmaps2.start;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.FensaLio.WebServices.DataService2.DataStatus;
import com.FensaLio.WebServices.DataService2.Station;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import it.cae.droidmaps2.Data;
import it.cae.droidmaps2.MainActivity;
import it.cae.droidmaps2.PersistentData;
import it.cae.droidmaps2.PersistentStorage;
import it.cae.droidmaps2.R;
import standin.DataService;
import standin.DataServiceServer;
import standin.NotificationServer;

/**
 * The start: Robolectric hosts the app. It starts the data service and notification service
 * stand-ins on free ports of this machine, points the app's settings at them as a user would in
 * the options screen, launches MainActivity, waits for the first load, prints what the screen
 * shows and writes a screenshot (real pixels with -Dgraphics=NATIVE on x86_64).
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher
{
    @Test
    public void start() throws Exception
    {
        // Port 0 lets each server take a free port, read back later through baseUrl.
        DataServiceServer dataService = new DataServiceServer(DataService.loadDefault()).start(0);
        NotificationServer notifications = new NotificationServer(NotificationServer.loadDefault()).start(0);
        try
        {
            PersistentData settings = PersistentStorage.data;
            settings.setCleanUrl(dataService.baseUrl());
            settings.setUsername("operatore");
            settings.setPassword("Piena-2024");
            settings.setButler("idro");
            settings.setTrustAllCertificates(true);
            settings.setCleanSentryUrl(notifications.baseUrl());
            settings.setSentryUserID("NS-0042");
            // The settings are written to storage before MainActivity is built.
            PersistentStorage.write();

            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            long end = System.currentTimeMillis() + 60000;
            TextView label = activity.findViewById(R.id.textViewLastUpdate);
            // The load counts as done once the label exists, alert states are loaded, the progress
            // bar is hidden and the map has at least one marker; after 60 s the run gives up.
            while (label == null || Data.alertStatesHMap == null || activity.findViewById(R.id.wsProgress).getVisibility() == View.VISIBLE
                    || activity.getMapsFragment().getMap() == null || activity.getMapsFragment().getMap().getMarkers().isEmpty())
            {
                if (System.currentTimeMillis() > end)
                    throw new IllegalStateException("the first load did not finish");
                org.robolectric.shadows.ShadowLooper.idleMainLooper();
                Thread.sleep(20);
                label = activity.findViewById(R.id.textViewLastUpdate);
            }
            // the clustered markers are drawn in batches: wait until their number settles
            GoogleMap map = activity.getMapsFragment().getMap();
            // Each pass records the marker count, idles and sleeps 50 ms, then the update compares
            // the new count with it; five equal comparisons in a row end the loop, and any change
            // resets stable to 0.
            for (int stable = 0, count = -1; stable < 5; stable = map.getMarkers().size() == count ? stable + 1 : 0)
            {
                count = map.getMarkers().size();
                org.robolectric.shadows.ShadowLooper.idleMainLooper();
                Thread.sleep(50);
            }

            System.out.println("DroidMaps2 started against " + dataService.baseUrl());
            System.out.println(label.getText());
            System.out.println("Markers on the map: " + map.getMarkers().size());
            for (Marker marker : map.getMarkers())
            {
                // a station's snippet is its id; a cluster's is its colour
                Station station = Data.stationsMap.get(Integer.valueOf(marker.getSnippet()));
                // A station's state comes from the data status of its first element, named through
                // alertStatesHMap by stationStateId; markers with no station print no state.
                DataStatus status = station == null ? null : Data.dataStatusHMap.get(station.elementIds.get(0));
                // Titles that list several station names on separate lines are printed joined with
                // +.
                System.out.println("  " + String.valueOf(marker.getTitle()).replace('\n', '+') + " at " + marker.getPosition().latitude + ", "
                        + marker.getPosition().longitude + (status == null ? "" : ": " + Data.alertStatesHMap.get(status.stationStateId).name));
            }
            RecyclerView list = activity.findViewById(R.id.recyclerView);
            System.out.println("Rows in the list: " + list.getAdapter().getItemCount());

            View root = activity.getWindow().getDecorView();
            // The decor view is drawn into an ARGB bitmap of its own size, so the image covers the
            // whole window.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The file goes under target/start in the working directory, and mkdirs creates the
            // folder if needed.
            File file = new File(System.getProperty("user.dir"), "target/start/main.png");
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file))
            {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + file);
        }
        finally
        {
            dataService.stop();
            notifications.stop();
        }
    }
}
