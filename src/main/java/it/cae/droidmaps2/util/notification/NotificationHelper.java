package it.cae.droidmaps2.util.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import it.cae.droidmaps2.Costanti;
import it.cae.droidmaps2.MainActivity;
import it.cae.droidmaps2.R;

/**
 * Builds and posts local notifications. Each public send method uses a fresh ID, so notifications
 * accumulate instead of replacing each other.
 */
public class NotificationHelper
{
    private static String TAG = NotificationHelper.class.getName();


    /**
     * Returns an instance of NotificationCompat.Builder.
     * If the app is running on an API >= 26, the notification channel is created first (if it doesn't exist yet).
     *
     * @param context Context of the app.
     * @param channelID The id of the channel to use.
     * @param name The user visible name of the channel.
     * @param description The user visible description of this channel.
     * @param importance The importance of the notifications delivered to the channel. It must be one of NotificationManager.IMPORTANCE_*.
     * @return NotificationCompat.Builder builder instance
     */
    public static NotificationCompat.Builder getNotificationBuilder (Context context, String channelID, String name, String description, int importance) {
        // Below API 26 no channel exists, and the builder's priority decides how the notification
        // is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // If the app is running on an API >= 26, a notification channel is needed.
            prepareChannel(context, channelID, name, description, importance);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelID);
        return builder;
    }

    /**
     * Creates the notification channel with the given ID, if it doesn't exist yet, with lights, vibration, badge and
     * the default notification sound.
     */
    private static void prepareChannel (Context context, String channelID, String name, String description, int importance) {
        // Channel settings are fixed once the channel is created. An existing channel is left
        // untouched, so changing importance, sound or lights here only affects devices where the
        // channel ID is new.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The channel is created only if it doesn't exist yet.
        if ((notificationManager != null) && (notificationManager.getNotificationChannel(channelID) == null)) {
            NotificationChannel channel = new NotificationChannel(channelID, name, importance);

            // The user visible description of this channel.
            channel.setDescription(description);

            // The notification sound used by default by the operating system.
            Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // To specify the audio attributes of the sound of notifications
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();

            channel.enableLights(true);
            channel.enableVibration(true);

            channel.setSound(notificationSound, audioAttributes);
            channel.setShowBadge(true);

            notificationManager.createNotificationChannel(channel);
        }
    }

    private static Notification buildNotification(Context context, String channelID, String name, String description, String title, String body, PendingIntent pendingIntent, Boolean isOngoing) {
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Both channels are created with high importance; only the channel ID tells them apart.
        NotificationCompat.Builder builder = NotificationHelper.getNotificationBuilder(context, channelID, name, description, NotificationManager.IMPORTANCE_HIGH);

        // PRIORITY_MAX applies below API 26; from API 26 on, the channel importance decides
        // instead. setAutoCancel and setOngoing are opposites: an ongoing notification stays after
        // a tap and cannot be swiped away.
        Notification notification = builder.setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setSmallIcon(R.drawable.push_notification_icon)
                .setLargeIcon(largeIcon)
                .setContentTitle(title)
                .setContentText(body)
                .setSound(defaultSoundUri)
                .setPriority(Notification.PRIORITY_MAX)
                .setContentIntent(pendingIntent)
                .setAutoCancel(!isOngoing)
                .setOngoing(isOngoing)
                .build();

        return notification;
    }

    private static Notification buildNotificationWithAction(Context context, String channelId, String name, String description, String title, String body, NotificationCompat.Action action, Boolean isOngoing) {
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder builder = NotificationHelper.getNotificationBuilder(context, channelId, name, description, NotificationManager.IMPORTANCE_HIGH);

        Notification notification = builder.setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setSmallIcon(R.drawable.push_notification_icon)
                .setLargeIcon(largeIcon)
                .setContentTitle(title)
                .setContentText(body)
                .setSound(defaultSoundUri)
                .setPriority(Notification.PRIORITY_MAX)
                .setAutoCancel(!isOngoing)
                .setOngoing(isOngoing)
                .addAction(action)
                .build();

        return notification;
    }

    private static void sendNotification (Context context, int notificationID, Notification notification) {
        //getting the notification manager
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The notification is sent only if the manager exists
        if (notificationManager != null) {
            // Posting with an ID that is already shown replaces that notification.
            notificationManager.notify(notificationID, notification);
        }
    }

    public static void deleteNotification (Context context, int notificationId) {
        NotificationManager notificationManager = (NotificationManager)context.getSystemService (Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(notificationId);
        }
        else {
            Log.e(TAG, "ERROR: notificationManager == null in deleteNotification");
        }
    }

    /**
     * Notifica generica da Firebase sul canale generico. Il click sulla notifica apre MainActivity.
     * @param context
     * @param title
     * @param message
     */
    public static void sendGenericNotification(Context context, String title, String message) {
        Log.d (TAG, "sendGenericNotification");

        // This is milliseconds since boot truncated to int, used as both the PendingIntent request
        // code and the notification ID. After about 24.8 days of uptime the cast wraps, e.g.
        // 2,147,483,648 ms becomes -2,147,483,648, which is still a valid ID. Two calls in the
        // same millisecond share an ID, and the second replaces the first.
        int notificationRequestID = (int)SystemClock.elapsedRealtime();
        Log.d (TAG, "requestCode: " + notificationRequestID);

        Intent intent = new Intent(context, MainActivity.class);
        // If MainActivity is already on top, it is reused and receives the intent through
        // onNewIntent instead of a new instance being started. Activities above it are cleared.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The distinct request code keeps this PendingIntent from matching an earlier one.
        // FLAG_ONE_SHOT lets it fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationRequestID, intent, PendingIntent.FLAG_ONE_SHOT);

        String notificationChannelId = context.getString(R.string.generic_notification_channel_id);
        String notificationChannelName = context.getString(R.string.generic_notification_channel_name);
        String notificationChannelDescription = context.getString(R.string.generic_notification_channel_description);

        Notification notification = NotificationHelper.buildNotification(context, notificationChannelId, notificationChannelName, notificationChannelDescription, title, message, pendingIntent, false );
        NotificationHelper.sendNotification(context, notificationRequestID, notification);
    }

    /**
     * Genera una notifica di allarme sul canale degli allarmi. Il click sulla notifica apre MainActivity passando il RequestID come extra.
     * @param context
     * @param RequestID
     * @param title
     * @param message
     */
    public static void sendAlarmNotification(Context context, String RequestID, String title, String message) {
        Log.d (TAG, "sendAlarmNotification");

        int notificationRequestID = (int)SystemClock.elapsedRealtime();
        Log.d (TAG, "requestCode: " + notificationRequestID);

        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(Costanti.NOTIFICATION_REQUEST_ID, RequestID);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The per-notification request code matters here. PendingIntents that differ only in
        // extras would otherwise match, and an earlier alarm's RequestID could be delivered
        // instead.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationRequestID, intent, PendingIntent.FLAG_ONE_SHOT);

        String notificationChannelId = context.getString(R.string.alarm_notification_channel_id);
        String notificationChannelName = context.getString(R.string.alarm_notification_channel_name);
        String notificationChannelDescription = context.getString(R.string.alarm_notification_channel_description);

        // With isOngoing false, the alarm is dismissed on tap and can be swiped away like a
        // generic notification.
        Notification notification = NotificationHelper.buildNotification(context, notificationChannelId, notificationChannelName, notificationChannelDescription, title, message, pendingIntent, false );
        NotificationHelper.sendNotification(context, notificationRequestID, notification);
    }
}
