package it.cae.droidmaps2;

import static org.junit.Assert.fail;

import android.view.Menu;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import it.cae.droidmaps2.persistance.TaskRunner;
import it.cae.droidmaps2.proxy.CallWS;

import standin.DataService;
import standin.DataServiceServer;
import standin.NotificationServer;

/**
 * Test helpers: the stand-in servers, started once per test JVM, the app's settings pointed at
 * them as a user would set them, and waiting on the main looper.
 */
public final class StandIns
{
    public static final String USER = "operatore";
    public static final String PASSWORD = "Piena-2024";
    public static final String BUTLER = "idro";
    public static final String SENTRY_USER = "NS-0042";
    private static DataServiceServer dataService;
    private static NotificationServer notifications;

    public static synchronized DataServiceServer dataService()
    {
        if (dataService == null)
        {
            try
            {
                dataService = new DataServiceServer(DataService.loadDefault()).start(0);
            }
            catch (Exception e)
            {
                throw new IllegalStateException(e);
            }
            // the device trusts the server's certificate, as it would a real one
            System.setProperty("javax.net.ssl.trustStore", dataService.trustStore().getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", DataServiceServer.trustStorePassword());
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        }
        return dataService;
    }

    public static synchronized NotificationServer notifications()
    {
        if (notifications == null)
        {
            try
            {
                notifications = new NotificationServer(NotificationServer.loadDefault()).start(0);
            }
            catch (Exception e)
            {
                throw new IllegalStateException(e);
            }
        }
        return notifications;
    }

    /** Adds the notification service stand-in to the configuration. */
    public static PersistentData useNotifications()
    {
        PersistentData data = useDataService();
        data.setCleanSentryUrl(notifications().baseUrl());
        data.setSentryUserID(SENTRY_USER);
        return data;
    }

    /** A non-demo configuration on the data service stand-in. */
    public static PersistentData useDataService()
    {
        // a fresh install: the statics a new process would start with
        PersistentStorage.data = new PersistentData();
        PersistentStorage.configList = new ArrayList<>();
        PersistentStorage.setSingleCfg(true);
        PersistentData data = PersistentStorage.data;
        data.setCleanUrl(dataService().baseUrl());
        data.setUsername(USER);
        data.setPassword(PASSWORD);
        data.setButler(BUTLER);
        data.setTrustAllCertificates(true);
        if (MainActivity.TickStart == null)
            MainActivity.TickStart = String.valueOf(System.currentTimeMillis());
        return data;
    }

    /** A fresh process: nothing loaded yet. */
    public static void clearData()
    {
        Data.basicData = null;
        Data.dataStatusHMap = null;
        Data.stationsMap = null;
        Data.alertStatesHMap = null;
        Data.customFilters = null;
    }

    /** Launches the app and waits until its first load has finished. */
    public static MainActivity launchMain()
    {
        clearData();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        awaitLoaded(activity);
        return activity;
    }

    /** Until the progress bar is hidden again, the settings loaded and every station drawn. */
    public static void awaitLoaded(MainActivity activity)
    {
        ShadowLooper.idleMainLooper();
        await(() -> Data.alertStatesHMap != null && activity.findViewById(R.id.wsProgress).getVisibility() != View.VISIBLE
                && stationsDrawn(activity.getMapsFragment().getMap()));
    }

    /** Every station has its marker, or a big cluster's marker stands for them. */
    private static boolean stationsDrawn(GoogleMap map)
    {
        for (Marker marker : map.getMarkers())
            if (marker.getTitle() == null)
                return true;
        return stationsOnMap(map).size() == Data.stationsMap.size();
    }

    /** The stations the map's markers name: one each, or several in a small cluster's title. */
    public static List<String> stationsOnMap(GoogleMap map)
    {
        List<String> names = new ArrayList<>();
        for (Marker marker : map.getMarkers())
            if (marker.getTitle() != null)
                names.addAll(Arrays.asList(marker.getTitle().split("\n")));
        Collections.sort(names);
        return names;
    }

    /** Whether a dialog showing a message that starts with this text is open. */
    public static boolean dialogShown(String message)
    {
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing() && dialog instanceof android.app.AlertDialog)
            {
                CharSequence shown = org.robolectric.Shadows.shadowOf((android.app.AlertDialog) dialog).getMessage();
                if (shown != null && shown.toString().startsWith(message))
                    return true;
            }
        return false;
    }

    /** Selects a menu item as a tap on it does. */
    /** Redraws the activity's options menu, as the app asks once its state changes, and returns it. */
    public static Menu refreshMenu(AppCompatActivity activity)
    {
        return refreshMenu(activity, R.id.toolbar);
    }

    public static Menu refreshMenu(AppCompatActivity activity, int toolbarId)
    {
        activity.invalidateOptionsMenu();
        ShadowLooper.idleMainLooper();
        return ((Toolbar) activity.findViewById(toolbarId)).getMenu();
    }

    public static void clickMenu(AppCompatActivity activity, int id)
    {
        clickMenu(activity, id, R.id.toolbar);
    }

    public static void clickMenu(AppCompatActivity activity, int id, int toolbarId)
    {
        Toolbar toolbar = activity.findViewById(toolbarId);
        toolbar.getMenu().performIdentifierAction(id, 0);
        ShadowLooper.idleMainLooper();
    }

    /** Runs a data-service call as the app does and returns what its listener got. */
    public static Object run(CallWS<?> call)
    {
        AtomicReference<Object> result = new AtomicReference<>();
        AtomicBoolean done = new AtomicBoolean();
        call.setIWSUpdateListener((r, cancelled) -> {
            result.set(r);
            done.set(true);
        });
        new TaskRunner().executeAsync(call);
        await(done::get);
        return result.get();
    }

    /** Runs the main looper until the condition holds, for at most 20 s. */
    public static void await(BooleanSupplier condition)
    {
        await(condition, 20000);
    }

    public static void await(BooleanSupplier condition, long millis)
    {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean())
        {
            if (System.currentTimeMillis() > end)
                fail("timed out");
            ShadowLooper.idleMainLooper();
            try
            {
                Thread.sleep(10);
            }
            catch (InterruptedException e)
            {
                throw new RuntimeException(e);
            }
        }
    }
}
