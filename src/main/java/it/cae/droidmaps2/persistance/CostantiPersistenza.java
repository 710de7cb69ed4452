/*
 * Relative paths for the notification API endpoints; the details and history constants hold the
 * same path.
 */
package it.cae.droidmaps2.persistance;

public class CostantiPersistenza {
    public static final String getNotificationDetails = "/api/Notifications";
    public static final String getNotificationHistory = "/api/Notifications";
    public static final String confirmNotificationReading = "/api/Notifications/confirm";
    public static final String subscribe = "/api/Notifications/subscribe";
    public static final String unsubscribe = "/api/Notifications/unsubscribe";

}
