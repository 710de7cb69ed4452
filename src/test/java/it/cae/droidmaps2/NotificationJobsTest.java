/*
 * Robolectric tests that walk the notification screens and the push service against the backend
 * prepared by StandIns: the history list, the details screen with its map, alarm pushes, and token
 * refresh. Each list or details test launches an activity and then polls until its progress bar is
 * GONE, because loading finishes off the main thread. The tests change shared state in
 * PersistentStorage.data between launches. They read results back through
 * StandIns.notifications(), which reports read flags and subscribed tokens.
 */
package it.cae.droidmaps2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;


import com.google.android.gms.maps.GoogleMap;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Set;

import it.cae.droidmaps2.activity.NotificationDetailsActivity;
import it.cae.droidmaps2.json.notification.ConfirmNotificationReading;
import it.cae.droidmaps2.json.notification.UnsubscribeNotificationService;
import it.cae.droidmaps2.model.DTO.ConfigurationDTO;
import it.cae.droidmaps2.activity.NotificationListActivity;
import it.cae.droidmaps2.util.notification.MyFirebaseMessagingService;

/** Notification history, details, push and token refresh against the notification stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest
{
    /**
     * Runs before every test, so StandIns.useNotifications is in place before any activity or
     * service in the test body is built.
     */
    @Before
    public void setUp()
    {
        StandIns.useNotifications();
    }

    /**
     * Reaches the list the way a user would. The menu item must be enabled, and clicking it
     * records the intent MainActivity starts. The list is built from that intent so that its
     * extras carry over. The method returns only after the progress bar reports GONE, so callers
     * see the finished list, the error toast or the empty view.
     */
    private static NotificationListActivity openList()
    {
        MainActivity main = StandIns.launchMain();
        assertTrue(StandIns.refreshMenu(main).findItem(R.id.menu_notifications).isEnabled());
        StandIns.clickMenu(main, R.id.menu_notifications);
        Intent intent = shadowOf(main).getNextStartedActivity();
        NotificationListActivity list = Robolectric.buildActivity(NotificationListActivity.class, intent).setup().get();
        StandIns.await(() -> list.findViewById(R.id.notification_list_progress_bar).getVisibility() == View.GONE);
        return list;
    }

    /**
     * Casts without checking. An id that is missing or is not a TextView fails here with an
     * exception instead of a failed assertion.
     */
    private static String text(View parent, int id)
    {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Covers three outcomes in one flow: a loaded list of four rows, a user the server rejects,
     * and a history call that throws.
     */
    @Test
    public void historyListsTheUsersNotificationsOrTheServersError()
    {
        NotificationListActivity list = openList();
        ListView rows = list.findViewById(R.id.list_view_notification_list);
        assertEquals(View.VISIBLE, rows.getVisibility());
        assertEquals(4, rows.getAdapter().getCount());
        View first = rows.getAdapter().getView(0, null, rows);
        assertEquals("Heavy rain", text(first, R.id.title_notification_row));
        assertEquals("Orange warning for heavy rain on the upper basin", text(first, R.id.description_notification_row));
        // Only the start of the date is checked, so any text that follows the seconds does not
        // affect the test.
        assertTrue(text(first, R.id.date_notification_row).startsWith("16/12/2026 18:40:00"));
        // The icon is identified by the resource id its drawable was created from. Row 3 checks
        // the fallback to the default category icon.
        assertEquals(R.drawable.icon_category_weather_small,
                shadowOf(((ImageView) first.findViewById(R.id.icon_notification_row)).getDrawable()).getCreatedFromResId());
        View other = rows.getAdapter().getView(3, null, rows);
        assertEquals(R.drawable.icon_category_default_small,
                shadowOf(((ImageView) other.findViewById(R.id.icon_notification_row)).getDrawable()).getCreatedFromResId());

        // The new user id is set on shared storage before the next activity is built. That
        // activity gets a default intent, not one from the menu, and reads the changed id when it
        // loads.
        PersistentStorage.data.setSentryUserID("NS-9999");
        NotificationListActivity refused = Robolectric.buildActivity(NotificationListActivity.class).setup().get();
        StandIns.await(() -> refused.findViewById(R.id.notification_list_progress_bar).getVisibility() == View.GONE);
        assertEquals("Unknown user: NS-9999", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, refused.findViewById(R.id.empty_notification_list).getVisibility());

        // a history call that throws still ends the loading
        PersistentStorage.data.setCleanSentryUrl("ftp://127.0.0.1");
        // The loading must still end on failure, or this wait would not finish. The empty view is
        // the only visible result, since no error text is asserted.
        NotificationListActivity failed = Robolectric.buildActivity(NotificationListActivity.class).setup().get();
        StandIns.await(() -> failed.findViewById(R.id.notification_list_progress_bar).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, failed.findViewById(R.id.empty_notification_list).getVisibility());
    }

    /**
     * Builds the details screen from the given intent and waits for its progress bar to be GONE.
     * This covers a normal load, a not-found toast, and a notification with no area.
     */
    private static NotificationDetailsActivity openDetails(Intent intent)
    {
        NotificationDetailsActivity details = Robolectric.buildActivity(NotificationDetailsActivity.class, intent).setup().get();
        StandIns.await(() -> details.findViewById(R.id.notification_details_progress_bar).getVisibility() == View.GONE);
        return details;
    }

    @Test
    public void tappingARowShowsItsDetailsAndItsAreaOnTheMap()
    {
        NotificationListActivity list = openList();
        ListView rows = list.findViewById(R.id.list_view_notification_list);
        // Clicks position 2 with id 2, passing a freshly inflated row view.
        rows.performItemClick(rows.getAdapter().getView(2, null, rows), 2, 2);
        Intent intent = shadowOf(list).getNextStartedActivity();
        // A click in the list marks the intent as the standard flow. The push path further down
        // reaches the details screen through MainActivity instead.
        assertTrue(intent.getBooleanExtra("IS_STANDARD_NOTIFICATION_FLOW", false));
        NotificationDetailsActivity details = openDetails(intent);

        assertEquals("Landslide", text(details.getWindow().getDecorView(), R.id.event_notification_details));
        assertEquals("GEO-LS-4", text(details.getWindow().getDecorView(), R.id.code_notification_details));
        assertEquals("Sent by: Geological survey", text(details.getWindow().getDecorView(), R.id.sendername_notification_details));
        assertTrue(text(details.getWindow().getDecorView(), R.id.event_date_notification_details).startsWith("Occurred on: 10/12/2026 06:30:00"));
        assertEquals("Road closed between km 4 and km 6.", text(details.getWindow().getDecorView(), R.id.description_notification_details));
        // The fragment's map becomes available later than the text fields, so the test polls until
        // it is not null before inspecting shapes.
        StandIns.await(() -> details.getNotificationDetailsFragment().getNotificationDetailsMap() != null);
        GoogleMap map = details.getNotificationDetailsFragment().getNotificationDetailsMap();
        assertEquals(1, map.getCircles().size());
        assertEquals(1, map.getPolygons().size());
        assertEquals(0xFF757575, map.getCircles().get(0).strokeColor);
        // The camera must be positioned so that the circle's centre falls inside the visible
        // bounds.
        assertTrue(map.getProjection().getVisibleRegion().latLngBounds.contains(map.getCircles().get(0).center));

        // a tap on the circle shows its area's description
        View mapView = details.findViewById(R.id.map_notification_details);
        // Projects the circle's centre to screen pixels and taps 2 px right and 6 px down from it,
        // 50 ms apart. A tap near, but not exactly on, the centre must still select the circle and
        // show its area description.
        Point centre = map.getProjection().toScreenLocation(map.getCircles().get(0).center);
        long t = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, centre.x + 2, centre.y + 6, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, centre.x + 2, centre.y + 6, 0));
        assertTrue(StandIns.dialogShown("Casera Bassa road"));

        // The map-mode item lives on the details toolbar, so its id is passed along. Choosing
        // dialog item 2 must switch the map to terrain.
        StandIns.clickMenu(details, R.id.menu_map_mode, R.id.notification_details_toolbar);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, map.getMapType());
        // Opening details through the standard flow leaves the notification unread. Compare the
        // push test, where opening it confirms the reading.
        assertFalse(StandIns.notifications().isRead("A-2026-0298"));

        // An id the server does not know produces a toast naming it, and the empty details view.
        NotificationDetailsActivity unknown = openDetails(new Intent(RuntimeEnvironment.getApplication(), NotificationDetailsActivity.class)
                .putExtra("IS_STANDARD_NOTIFICATION_FLOW", true).putExtra("RequestID", "Z-0000"));
        assertEquals("Notification not found: Z-0000", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, unknown.findViewById(R.id.empty_notification_details).getVisibility());

        // A notification with no area hides the map, shows the no-position layout, and disables
        // the map-mode menu item.
        NotificationDetailsActivity noArea = openDetails(new Intent(RuntimeEnvironment.getApplication(), NotificationDetailsActivity.class)
                .putExtra("IS_STANDARD_NOTIFICATION_FLOW", true).putExtra("RequestID", "A-2026-0287"));
        assertEquals(View.VISIBLE, noArea.findViewById(R.id.no_position_provided_layout).getVisibility());
        assertEquals(View.GONE, noArea.findViewById(R.id.map_notification_details).getVisibility());
        assertFalse(StandIns.refreshMenu(noArea, R.id.notification_details_toolbar).findItem(R.id.menu_map_mode).isEnabled());
    }

    /**
     * Builds and creates a new service instance on each call, so the first two pushes below are
     * handled by separate services.
     */
    private static MyFirebaseMessagingService messaging()
    {
        return Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    @Test
    public void anAlarmPushOpensItsDetailsAndConfirmsTheReading() throws Exception
    {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // A title made only of a space counts as empty, so nothing is posted even though the body
        // has text.
        messaging().onMessageReceived(new RemoteMessage.Builder("sender").addData("Title", " ").addData("Body", "Fire near the road").build());
        assertEquals(0, shadowOf(manager).getAllNotifications().size());

        messaging().onMessageReceived(new RemoteMessage.Builder("sender")
                .addData("Title", "Forest fire").addData("Body", "Fire near Monte Verde").addData("RequestID", "A-2026-0312").build());
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        Notification alarm = posted.get(0);
        assertEquals("alarm_notifications", alarm.getChannelId());
        assertEquals("Forest fire", shadowOf(alarm).getContentTitle().toString());

        // The saved content intent is replayed into MainActivity. MainActivity must then start
        // details with the same RequestID.
        Intent tapped = shadowOf(alarm.contentIntent).getSavedIntent();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tapped).setup().get();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("A-2026-0312", intent.getStringExtra("RequestID"));
        NotificationDetailsActivity details = openDetails(intent);
        assertEquals("Forest fire", text(details.getWindow().getDecorView(), R.id.event_notification_details));
        // Confirming the reading happens asynchronously after details load, so the read flag is
        // polled.
        StandIns.await(() -> StandIns.notifications().isRead("A-2026-0312"));

        // a server path that answers with a plain HTML page, not JSON
        ConfirmNotificationReading misplaced = new ConfirmNotificationReading(StandIns.notifications().baseUrl() + "/elsewhere", "A-2026-0312");
        // Calling the service against a path that answers with a plain page returns the 404
        // response code. The error text falls back to the generic_error string.
        assertEquals(404, misplaced.call().getResponseCode());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.generic_error), misplaced.getLastError());
    }

    @Test
    public void aNewTokenReplacesTheOldSubscriptionAndIsStored() throws Exception
    {
        MyFirebaseMessagingService service = messaging();
        service.onNewToken("token-one");
        // The first token only needs to appear among the user's subscriptions. No toast is awaited
        // here.
        StandIns.await(() -> StandIns.notifications().tokens(StandIns.SENTRY_USER).contains("token-one"));

        service.onNewToken("token-two");
        // The second token is awaited through the success toast. The old token is removed later,
        // which is why its absence needs a separate poll.
        StandIns.await(() -> "Notification subscription done".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(StandIns.notifications().tokens(StandIns.SENTRY_USER).contains("token-two"));
        StandIns.await(() -> !StandIns.notifications().tokens(StandIns.SENTRY_USER).contains("token-one"));
        // The stored preference keeps the token wrapped in quotes, as a JSON string literal.
        assertEquals("\"token-two\"", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("FIREBASE_TOKEN", null));

        // An empty ConfigurationDTO is enough for this call. Only the 404 answer and the generic
        // error fallback are checked.
        UnsubscribeNotificationService misplaced = new UnsubscribeNotificationService(new ConfigurationDTO(), StandIns.notifications().baseUrl() + "/elsewhere");
        assertEquals(404, misplaced.call().getResponseCode());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.generic_error), misplaced.getLastError());
    }
}
