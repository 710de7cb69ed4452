package it.cae.droidmaps2;

import static org.junit.Assert.fail;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import it.cae.droidmaps2.persistance.CustomCallable;
import it.cae.droidmaps2.persistance.TaskRunner;
import it.cae.droidmaps2.proxy.IWSUpdateListener;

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

    public static synchronized DataServiceServer dataService() throws Exception
    {
        if (dataService == null)
        {
            dataService = new DataServiceServer(DataService.loadDefault()).start(0);
            // the device trusts the server's certificate, as it would a real one
            System.setProperty("javax.net.ssl.trustStore", dataService.trustStore().getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", DataServiceServer.trustStorePassword());
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        }
        return dataService;
    }

    public static synchronized NotificationServer notifications() throws Exception
    {
        if (notifications == null)
            notifications = new NotificationServer(NotificationServer.loadDefault()).start(0);
        return notifications;
    }

    /** Adds the notification service stand-in to the configuration. */
    public static PersistentData useNotifications() throws Exception
    {
        PersistentData data = useDataService();
        data.setCleanSentryUrl(notifications().baseUrl());
        data.setSentryUserID(SENTRY_USER);
        return data;
    }

    /** A non-demo configuration on the data service stand-in. */
    public static PersistentData useDataService() throws Exception
    {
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

    /** Runs a data-service call as the app does and returns what its listener got. */
    public static Object run(CustomCallable<?> call, Consumer<IWSUpdateListener> listen)
    {
        AtomicReference<Object> result = new AtomicReference<>();
        AtomicBoolean done = new AtomicBoolean();
        listen.accept((r, cancelled) -> {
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
        long end = System.currentTimeMillis() + 20000;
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
