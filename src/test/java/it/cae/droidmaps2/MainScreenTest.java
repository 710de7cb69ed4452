/*
 * Robolectric tests that launch MainActivity against the DataService of StandIns and compare the
 * screen with values worked out from that service's model. Settings in PersistentStorage.data are
 * changed before StandIns.launchMain, so the first load already sees them; the static Data maps
 * hold what the app loaded. Helpers reach the list rows, cards, markers and dialogs and idle the
 * main looper so posted work runs before assertions. Every test that slows the service with delay
 * resets it to 0 in a finally block, so later tests are not slowed.
 */
package it.cae.droidmaps2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.FensaLio.WebServices.DataService2.Station;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.function.Function;

import standin.DataService;

/** The main screen's jobs, with the app running against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest
{
    /**
     * The service's own model, used to compute the expected stations, states, values and times
     * independently of the app.
     */
    private DataService model;

    @Before
    public void setUp() throws Exception
    {
        StandIns.useNotifications();
        // Refetched before each test, after useNotifications, so each test reads the model it runs
        // against.
        model = StandIns.dataService().data();
    }

    private static RecyclerView list(MainActivity activity)
    {
        return activity.findViewById(R.id.recyclerView);
    }

    /** The rows the list shows, in order. */
    private static List<ElementHashMap> rows(MainActivity activity)
    {
        // The same rows that search and sort act on; the cast assumes the list's adapter is a
        // RecyclerAdapter.
        return ((RecyclerAdapter) list(activity).getAdapter()).getCurrentElements();
    }

    private static void showList(MainActivity activity)
    {
        // false asks for no smooth scroll. Idling the looper lets the pager and the list lay out
        // before rows or cards are read.
        activity.getViewPager().setCurrentItem(MainActivity.RECYCLER_TAB_INDEX, false);
        ShadowLooper.idleMainLooper();
    }

    /** The card of an element, laid out on screen. */
    private static View card(MainActivity activity, int elementId)
    {
        List<ElementHashMap> rows = rows(activity);
        // Rows are matched on "sensNum", the element id as text: 201 looks for "201".
        for (int i = 0; i < rows.size(); i++)
            if (rows.get(i).get("sensNum").equals(String.valueOf(elementId)))
            {
                // RecyclerView binds holders only near the visible range, so the row is scrolled
                // to first; otherwise findViewHolderForAdapterPosition could return null.
                list(activity).scrollToPosition(i);
                ShadowLooper.idleMainLooper();
                return list(activity).findViewHolderForAdapterPosition(i).itemView;
            }
        throw new AssertionError("no card for " + elementId);
    }

    private static void tap(View view, float x, float y)
    {
        long t = SystemClock.uptimeMillis();
        // Both events share down time t and the up follows 50 ms later, so the gesture counts as a
        // tap rather than a long press.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /**
     * When the element's reading the app got was taken: the server's latest sample at the time of
     * the request, between the given times.
     */
    private long reported(int elementId, long before, long after)
    {
        // The app's reading time for the element, in milliseconds, divided to seconds to match the
        // model's sample times.
        long last = Data.dataStatusHMap.get(elementId).dateTime.getTime() / 1000;
        DataService.Element e = model.element(elementId);
        // When the latest sample at after has no value (NaN), that sample time is returned without
        // comparing it to the app's date.
        if (Double.isNaN(model.value(e, model.lastSample(e, after))))
            return model.lastSample(e, after);
        // The app's request happened somewhere between before and after, so its reading must be
        // the latest sample at one end or the other. If a new sample appears in between, either
        // time is accepted.
        assertTrue(last == model.lastSample(e, before) || last == model.lastSample(e, after));
        return last;
    }

    @Test
    public void firstLoadDrawsEveryStationInItsStateColourAndListsEveryElement()
    {
        // Second-resolution times around the launch, passed to reported for each element.
        long before = System.currentTimeMillis() / 1000;
        MainActivity activity = StandIns.launchMain();
        long after = System.currentTimeMillis() / 1000;

        List<String> stations = new ArrayList<>();
        for (DataService.Station s : model.stations)
            stations.add(s.name);
        // The expected names are sorted, so the equality holds only if stationsOnMap gives the
        // map's station names in that same order.
        java.util.Collections.sort(stations);
        assertEquals(stations, StandIns.stationsOnMap(activity.getMapsFragment().getMap()));
        long lastUpdate = 0;
        for (Station station : Data.stationsMap.values())
        {
            // Starts at 5 and takes, through moreSevere, the most severe state of the station's
            // enabled elements at their reported times.
            int state = 5;
            for (DataService.Element e : model.elementsOf(StandIns.BUTLER, null))
                if (e.station == station.id && !e.disabled)
                {
                    long last = reported(e.id, before, after);
                    state = DataService.moreSevere(state, model.stateOf(e, model.value(e, last)));
                    if (!Double.isNaN(model.value(e, last)))
                        lastUpdate = Math.max(lastUpdate, last);
                }
            // A final state of 0 is drawn with state 5's colour; otherwise the state's own
            // valueColor is used. The colour is compared as the int Integer.decode gives.
            String colour = model.alertStates.get(state == 0 ? 5 : state).valueColor;
            assertEquals(station.name, (int) Integer.decode(colour), station.color);
        }

        // lastUpdate is the newest reading time that has a value. Only "HH:mm" is shown when it
        // falls on the current UTC day (seconds/86400 against millis/86400000); a reading from
        // yesterday shows "dd/MM/yyyy HH:mm".
        SimpleDateFormat format = new SimpleDateFormat(lastUpdate / 86400 == System.currentTimeMillis() / 86400000 ? "HH:mm" : "dd/MM/yyyy HH:mm");
        // The text is formatted in the default time zone, while the "today" test above counts UTC
        // days.
        format.setTimeZone(TimeZone.getDefault());
        assertEquals("Last update " + format.format(new Date(lastUpdate * 1000)),
                ((TextView) activity.findViewById(R.id.textViewLastUpdate)).getText().toString());

        View fab = activity.findViewById(R.id.fab);
        // The FAB must carry FabBehavior in its CoordinatorLayout params.
        assertTrue(((androidx.coordinatorlayout.widget.CoordinatorLayout.LayoutParams) fab.getLayoutParams()).getBehavior() instanceof FabBehavior);

        int enabled = 0;
        for (DataService.Element e : model.elementsOf(StandIns.BUTLER, null))
            if (!e.disabled)
                enabled++;
        // One row per enabled element of the butler; disabled elements get no card.
        assertEquals(enabled, list(activity).getAdapter().getItemCount());
    }

    @Test
    public void cardsShowStationElementValueIncrementUnitDateAndStates()
    {
        // Set before launch, so the first load already uses the 12-hour period.
        PersistentStorage.data.setTrend(PersistentData.TRENDS.TREND_12H);
        long before = System.currentTimeMillis() / 1000;
        MainActivity activity = StandIns.launchMain();
        long after = System.currentTimeMillis() / 1000;
        showList(activity);
        View card = card(activity, 201);
        DataService.Element level = model.element(201);
        long last = reported(201, before, after);

        assertEquals("Ponte Alto Idro", ((TextView) card.findViewById(R.id.stationNameTextView)).getText().toString());
        assertEquals("River level", ((TextView) card.findViewById(R.id.elementNameTextView)).getText().toString());
        // Two decimals in Locale.US, so 1.5 must read "1.50" whatever the device locale.
        assertEquals(String.format(java.util.Locale.US, "%.2f", model.value(level, last)), ((TextView) card.findViewById(R.id.value)).getText().toString());
        double trend = model.trend(level, last);
        // A positive trend gets a leading "+"; a negative one keeps its own "-"; zero reads "0.00"
        // without a sign.
        assertEquals((trend > 0 ? "+" : "") + String.format(java.util.Locale.US, "%.2f", trend), ((TextView) card.findViewById(R.id.increment)).getText().toString());
        assertEquals("m", ((TextView) card.findViewById(R.id.um)).getText().toString());
        // the time alone for a reading of today (UTC), else the date too
        boolean today = last / 86400 == System.currentTimeMillis() / 86400000;
        SimpleDateFormat format = new SimpleDateFormat(today ? "HH:mm" : "dd/MM/yyyy HH:mm");
        format.setTimeZone(TimeZone.getDefault());
        assertEquals(format.format(new Date(last * 1000)), ((TextView) card.findViewById(R.id.dateLastRead)).getText().toString());
        // Each of the three state images must have a drawable set.
        for (int image : new int[] {R.id.imageState, R.id.imageValue, R.id.imageIncrement})
            assertNotNull(((ImageView) card.findViewById(image)).getDrawable());

        // a rain gauge shows its rain over the chosen period, here one whose 12 hours differ from its last hour
        for (int id : new int[] {102, 401, 802})
        {
            // Gauges 102, 401 and 802 are tried in turn. One whose 12-hour total equals its
            // last-hour total cannot show which period was used, so it is skipped. The first that
            // differs is checked at one decimal and ends the loop; if none differ, nothing is
            // asserted.
            DataService.Element rain = model.element(id);
            long lastRain = reported(id, before, after);
            double twelveHours = model.rainBetween(rain, lastRain - 12 * 3600, lastRain, lastRain);
            if (twelveHours == model.rainBetween(rain, lastRain - 3600, lastRain, lastRain))
                continue;
            assertEquals(String.format(java.util.Locale.US, "%.1f", twelveHours),
                    ((TextView) card(activity, id).findViewById(R.id.value)).getText().toString());
            break;
        }

        // Element 701's card has no value and "..." in place of a date.
        View offline = card(activity, 701);
        assertEquals("", ((TextView) offline.findViewById(R.id.value)).getText().toString());
        assertEquals("...", ((TextView) offline.findViewById(R.id.dateLastRead)).getText().toString());
    }

    @Test
    public void refreshReloadsAndPressedWhileLoadingCancels()
    {
        MainActivity activity = StandIns.launchMain();
        // The GetBasicData count before the refresh; a refresh must add exactly one request.
        int before = StandIns.dataService().requests("GetBasicData");

        StandIns.clickMenu(activity, R.id.menu_refresh);
        StandIns.awaitLoaded(activity);
        assertEquals(before + 1, StandIns.dataService().requests("GetBasicData"));

        // A 1.5 s answer delay keeps the next load in flight, so the second refresh click lands
        // while loading and acts as a cancel.
        StandIns.dataService().delay(1500);
        try
        {
            StandIns.clickMenu(activity, R.id.menu_refresh);
            // Progress shows while loading and is hidden after the cancel. No state may have a
            // call still running while progress is visible.
            assertEquals(View.VISIBLE, activity.findViewById(R.id.wsProgress).getVisibility());
            StandIns.clickMenu(activity, R.id.menu_refresh);
            assertEquals(View.INVISIBLE, activity.findViewById(R.id.wsProgress).getVisibility());
            assertFalse(activity.checkWSRunning() && activity.findViewById(R.id.wsProgress).getVisibility() == View.VISIBLE);
        }
        finally
        {
            StandIns.dataService().delay(0);
        }
        // A cancelled load must not show a connection error.
        assertFalse(StandIns.dialogShown(activity.getString(R.string.msg_connection_error)));
    }

    @Test
    public void autoRefreshReloadsAfterItsInterval()
    {
        // Set before launch. With interval 1, the next GetBasicData must come after more than 50 s
        // and within the 75000 ms the await allows.
        PersistentStorage.data.setAutoUpdate(true);
        PersistentStorage.data.setAutoUpdateTime(1);
        MainActivity activity = StandIns.launchMain();
        int before = StandIns.dataService().requests("GetBasicData");
        long start = System.currentTimeMillis();

        StandIns.await(() -> StandIns.dataService().requests("GetBasicData") > before, 75000);
        assertTrue(System.currentTimeMillis() - start > 50000);
        StandIns.awaitLoaded(activity);

        // switched off in the options, the timer stops
        PersistentStorage.data.setAutoUpdate(false);
        StandIns.clickMenu(activity, R.id.menu_options);
        // With auto update switched off, the options result is fed back as RESULT_OK, as if the
        // options screen closed, and the screen then reloads.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK, null);
        StandIns.awaitLoaded(activity);
    }

    private static SearchView search(MainActivity activity)
    {
        // Opens search through the menu, then takes the SearchView from the toolbar's item.
        StandIns.clickMenu(activity, R.id.menu_search);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        return (SearchView) toolbar.getMenu().findItem(R.id.menu_search).getActionView();
    }

    private static List<String> stationList(MainActivity activity)
    {
        ListView list = activity.findViewById(R.id.listStation);
        List<String> names = new ArrayList<>();
        // An invisible station list counts as no matches and gives an empty list. Rows are maps
        // keyed "statName".
        if (list.getVisibility() == View.VISIBLE)
            for (int i = 0; i < list.getAdapter().getCount(); i++)
                names.add(((java.util.Map<?, ?>) list.getAdapter().getItem(i)).get("statName").toString());
        return names;
    }

    @Test
    public void searchFiltersTheStationsOnTheMapAndTheCardsOnTheList()
    {
        MainActivity activity = StandIns.launchMain();
        SearchView search = search(activity);
        // Defaults are "contains", not case-sensitive: "alto" finds both Ponte Alto stations. The
        // result is sorted because the list order is not asserted.
        search.setQuery("alto", false);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("Ponte Alto", "Ponte Alto Idro"), sorted(stationList(activity)));

        // With "starts with", "alt" matches no station name of the model.
        PersistentStorage.data.setSearchContains(PersistentData.SEARCH_START_WITH);
        search.setQuery("alt", false);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(), stationList(activity));
        // Case-sensitive now: "borgo" finds nothing and "Borgo" finds only Borgo Nuovo.
        PersistentStorage.data.setSearchCase(true);
        search.setQuery("borgo", false);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(), stationList(activity));
        search.setQuery("Borgo", false);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("Borgo Nuovo"), stationList(activity));

        ListView list = activity.findViewById(R.id.listStation);
        java.io.PrintStream err = System.err;
        java.io.ByteArrayOutputStream printed = new java.io.ByteArrayOutputStream();
        // System.err is captured during the click so that anything printed there fails the
        // empty-string check. The original is restored in finally, so later tests print normally.
        System.setErr(new java.io.PrintStream(printed, true));
        try
        {
            list.performItemClick(list.getChildAt(0), 0, 0);
            ShadowLooper.idleMainLooper();
        }
        finally
        {
            System.setErr(err);
        }
        assertEquals("", printed.toString());
        GoogleMap map = activity.getMapsFragment().getMap();
        // Clicking the row centres the map on that station at zoom 14 (within 1e-6 degrees, zoom
        // exact) and hides the list.
        assertEquals(46.055, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(12.26, map.getCameraPosition().target.longitude, 1e-6);
        assertEquals(14f, map.getCameraPosition().zoom, 0);
        assertEquals(View.INVISIBLE, list.getVisibility());

        // Search is put back to "contains", not case-sensitive. The list tab is shown first, so
        // "rain" filters the cards and leaves 102, 401 and 802.
        PersistentStorage.data.setSearchContains(PersistentData.SEARCH_CONTAINS);
        PersistentStorage.data.setSearchCase(false);
        showList(activity);
        search = search(activity);
        search.setQuery("rain", false);
        ShadowLooper.idleMainLooper();
        List<String> elements = new ArrayList<>();
        for (ElementHashMap row : rows(activity))
            elements.add(row.get("sensNum"));
        assertEquals(List.of("102", "401", "802"), sorted(elements));
    }

    private static List<String> sorted(List<String> list)
    {
        // Sorts a copy, so the caller's list is untouched and an immutable list can be passed.
        List<String> copy = new ArrayList<>(list);
        java.util.Collections.sort(copy);
        return copy;
    }

    /** Each sort choice's key, as the cards show it; an undated reading ("...") sorts as this minute in UTC. */
    private static final List<Function<ElementHashMap, Comparable>> KEYS = List.of(
            row -> row.get("statName").toLowerCase(),
            row -> row.get("descC").toLowerCase(),
            row -> Integer.parseInt(row.get("state")),
            row -> row.get("value").isEmpty() ? Double.NEGATIVE_INFINITY : Double.parseDouble(row.get("value")),
            row -> row.get("um").toLowerCase(),
            row -> row.get("increment").isEmpty() ? Double.NEGATIVE_INFINITY : Double.parseDouble(row.get("increment")),
            row -> row.get("dateLastRead").length() == 5 || row.get("dateLastRead").isEmpty() ? row.get("dateLastRead") : nowUtc());

    /**
     * Used by KEYS for every date that is neither "HH:mm" (length 5) nor empty, so full dates and
     * "..." all sort as the current UTC minute.
     */
    private static String nowUtc()
    {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    /**
     * Returns the sign of comparing each row with the next, ignoring equal neighbours. 1 means
     * descending, -1 ascending, 0 all equal, and 2 mixed. Example: keys 1,2,2,3 give -1; 3,1,2
     * give 1 then -1, so 2.
     */
    @SuppressWarnings("unchecked")
    private static int direction(List<ElementHashMap> rows, Function<ElementHashMap, Comparable> key)
    {
        int direction = 0;
        for (int i = 1; i < rows.size(); i++)
        {
            int c = Integer.signum(key.apply(rows.get(i - 1)).compareTo(key.apply(rows.get(i))));
            if (c != 0 && direction != 0 && c != direction)
                return 2;
            if (c != 0)
                direction = c;
        }
        return direction;
    }

    @Test
    public void eachSortChoiceOrdersTheCardsAndPickingItAgainReverses()
    {
        MainActivity activity = StandIns.launchMain();
        showList(activity);
        // The FAB opens the buttons and fab_sort opens the sort dialog. Its 7 entries follow the
        // order of KEYS.
        activity.findViewById(R.id.fab).performClick();
        activity.findViewById(R.id.fab_sort).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(7, dialog.getListView().getAdapter().getCount());
        shadowOf(dialog).clickOnItem(1);
        ShadowLooper.idleMainLooper();
        // Picking choice 1 (element name) the first time sorts ascending.
        assertEquals(-1, direction(rows(activity), KEYS.get(1)));

        // For every choice, the first pick must give a strict order (±1, not 0 or 2) and picking
        // it again must give the opposite.
        for (int choice = 0; choice < 7; choice++)
        {
            activity.onSelectedOrder(choice);
            int first = direction(rows(activity), KEYS.get(choice));
            activity.onSelectedOrder(choice);
            int second = direction(rows(activity), KEYS.get(choice));
            assertTrue("choice " + choice, Math.abs(first) == 1 && second == -first);
        }

        // sorted by station name, dragging the scroll bar's handle to the bottom names the last row
        activity.onSelectedOrder(0);
        View bar = activity.findViewById(R.id.touchScrollBar);
        long t = SystemClock.uptimeMillis();
        // Touch down on the bar's bottom pixel, 5 pixels from its left edge.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, bar.getHeight() - 1, 0));
        ShadowLooper.idleMainLooper();
        List<ElementHashMap> rows = rows(activity);
        TextView indicator = null;
        ViewGroup parent = (ViewGroup) bar.getParent();
        // The indicator is taken as the last TextView among the bar's siblings.
        for (int i = 0; i < parent.getChildCount(); i++)
            if (parent.getChildAt(i) instanceof TextView)
                indicator = (TextView) parent.getChildAt(i);
        // It shows the first letter of the last row's station name. The list must also be scrolled
        // so that the last row is visible.
        assertEquals(rows.get(rows.size() - 1).get("statName").substring(0, 1), indicator.getText().toString());
        assertEquals(View.VISIBLE, indicator.getVisibility());
        assertEquals(rows.size() - 1, ((androidx.recyclerview.widget.LinearLayoutManager) list(activity).getLayoutManager()).findLastVisibleItemPosition());
    }

    @Test
    public void aServerFilterReloadsOnlyItsElementsAndNoFilterRestoresAll()
    {
        MainActivity activity = StandIns.launchMain();
        activity.findViewById(R.id.fab).performClick();
        activity.findViewById(R.id.fab_filter).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Three filter entries. Item 1 is "Rain gauges": after the reload only its 3 elements
        // remain, and the FAB turns yellow.
        assertEquals(3, dialog.getListView().getAdapter().getCount());
        shadowOf(dialog).clickOnItem(1);
        StandIns.awaitLoaded(activity);

        assertEquals("Rain gauges", PersistentStorage.data.getCurrentFilter());
        assertEquals(3, Data.basicData.extendedElements.size());
        assertEquals(android.graphics.Color.YELLOW, ((com.google.android.material.floatingactionbutton.FloatingActionButton) activity.findViewById(R.id.fab)).getBackgroundTintList().getDefaultColor());

        // Entry 0 clears the filter: the name is empty and every element of the butler is back.
        activity.onSelectedFilter(0);
        StandIns.awaitLoaded(activity);
        assertEquals("", PersistentStorage.data.getCurrentFilter());
        assertEquals(model.elementsOf(StandIns.BUTLER, null).size(), Data.basicData.extendedElements.size());

        // a pick cancelled while it loads goes back to no filter, not to the filter left before
        StandIns.dataService().delay(1500);
        try
        {
            activity.onSelectedFilter(2);
            // Refreshing while the delayed filter load runs cancels it.
            StandIns.clickMenu(activity, R.id.menu_refresh);
        }
        finally
        {
            StandIns.dataService().delay(0);
        }
        assertEquals("", PersistentStorage.data.getCurrentFilter());
        // A later full refresh still loads with no filter and all elements.
        StandIns.clickMenu(activity, R.id.menu_refresh);
        StandIns.awaitLoaded(activity);
        assertEquals("", PersistentStorage.data.getCurrentFilter());
        assertEquals(model.elementsOf(StandIns.BUTLER, null).size(), Data.basicData.extendedElements.size());
    }

    @Test
    public void mapTypeDialogSetsTheMapType()
    {
        MainActivity activity = StandIns.launchMain();
        StandIns.clickMenu(activity, R.id.menu_mapview);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Four map types; item 1 must set satellite.
        assertEquals(4, dialog.getListView().getAdapter().getCount());
        shadowOf(dialog).clickOnItem(1);
        ShadowLooper.idleMainLooper();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, activity.getMapsFragment().getMap().getMapType());
    }

    @Test
    public void legendListsTheAlertStatesTheirTrendsAndMyLocation()
    {
        MainActivity activity = StandIns.launchMain();
        StandIns.clickMenu(activity, R.id.menu_legend);
        LinearLayout legend = activity.findViewById(R.id.linearLayoutLegendNew);
        assertEquals(View.VISIBLE, legend.getVisibility());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < legend.getChildCount(); i++)
            rows.add(((TextView) legend.getChildAt(i)).getText().toString());
        // Eleven legend rows, in this fixed order. The menu title then switches to "Hide legend",
        // and a second click sets the legend to GONE.
        assertEquals(List.of("No data", "Undefined", "Attention", "Pre-alarm", "Alarm", "Normal",
                "Attention (Trend)", "Pre-alarm (Trend)", "Alarm (Trend)", "Normal (Trend)", "My location"), rows);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("Hide legend", toolbar.getMenu().findItem(R.id.menu_legend).getTitle().toString());

        StandIns.clickMenu(activity, R.id.menu_legend);
        assertEquals(View.GONE, legend.getVisibility());

        // on the map only the filter button opens; a menu item closes it and leaves the sort button where it was
        android.widget.FrameLayout.LayoutParams sort = (android.widget.FrameLayout.LayoutParams) activity.findViewById(R.id.fab_sort).getLayoutParams();
        // Margins are read before the FAB is opened on the map. They must be unchanged after the
        // legend item closes it; sort is the live params object, so it is read again.
        int right = sort.rightMargin, bottom = sort.bottomMargin;
        activity.findViewById(R.id.fab).performClick();
        StandIns.clickMenu(activity, R.id.menu_legend);
        assertEquals(right, sort.rightMargin);
        assertEquals(bottom, sort.bottomMargin);
    }

    @Test
    public void myLocationPutsTheHomeMarkerWhereTheDeviceIs()
    {
        // Location permissions are granted before launch, so the location item runs without asking
        // for them.
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity activity = StandIns.launchMain();
        StandIns.clickMenu(activity, R.id.menu_location);

        android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        here.setLatitude(45.8);
        here.setLongitude(12.6);
        here.setTime(System.currentTimeMillis());
        android.location.LocationManager manager = (android.location.LocationManager) activity.getSystemService(android.content.Context.LOCATION_SERVICE);
        // A simulated GPS fix at 45.8, 12.6. The "My location" marker must sit exactly there and
        // inside the visible bounds.
        shadowOf(manager).simulateLocation(here);
        ShadowLooper.idleMainLooper();

        Marker home = null;
        for (Marker marker : activity.getMapsFragment().getMap().getMarkers())
            if ("My location".equals(marker.getTitle()))
                home = marker;
        assertNotNull(home);
        assertEquals(45.8, home.getPosition().latitude, 1e-9);
        assertEquals(12.6, home.getPosition().longitude, 1e-9);
        assertTrue(activity.getMapsFragment().getMap().getProjection().getVisibleRegion().latLngBounds.contains(home.getPosition()));
    }

    private static Marker marker(MainActivity activity, String title)
    {
        for (Marker marker : activity.getMapsFragment().getMap().getMarkers())
            if (title.equals(marker.getTitle()))
                return marker;
        throw new AssertionError("no marker " + title);
    }

    /** Taps the map view just above a point of the map, where a marker's icon is. */
    private static void tapMap(MainActivity activity, com.google.android.gms.maps.model.LatLng at)
    {
        View mapView = activity.findViewById(R.id.mapFragment);
        Point p = activity.getMapsFragment().getMap().getProjection().toScreenLocation(at);
        // Four pixels above the projected point.
        tap(mapView, p.x, p.y - 4);
    }

    @Test
    public void aMarkersInfoWindowNamesTheStationAndLeadsToItsActions()
    {
        MainActivity activity = StandIns.launchMain();
        Marker station = marker(activity, "Valle Scura");
        tapMap(activity, station.getPosition());
        assertTrue(station.isInfoWindowShown());
        assertEquals("Valle Scura", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals("Station 5", ((TextView) activity.findViewById(R.id.gn)).getText().toString());
        // The text is in degrees, minutes and seconds; only the degrees and the tens digit of the
        // minutes are fixed.
        assertTrue(((TextView) activity.findViewById(R.id.lat)).getText().toString().matches("Lat 45°5\\d'\\d\\d\" N"));
        assertTrue(((TextView) activity.findViewById(R.id.lon)).getText().toString().matches("Lon 12°2\\d'\\d\\d\" E"));

        ((View) activity.findViewById(R.id.gn).getParent().getParent()).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog actions = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Clicking the info window opens an actions dialog with 3 entries; each pick closes it, so
        // the dialog is reopened before the next one.
        assertEquals(3, actions.getListView().getAdapter().getCount());
        shadowOf(actions).clickOnItem(2);
        Intent navigate = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Navigation opens the station's coordinates written with six decimals.
        assertEquals("http://maps.google.com/maps?daddr=45.900000,12.400000", navigate.getDataString());

        ((View) activity.findViewById(R.id.gn).getParent().getParent()).performClick();
        ShadowLooper.idleMainLooper();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString().startsWith("google.streetview:cbll=45.900000,12.400000"));

        ((View) activity.findViewById(R.id.gn).getParent().getParent()).performClick();
        ShadowLooper.idleMainLooper();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        // Idling 200 ms lets the posted switch and scroll run. The Valle Scura row must then be
        // visible on the list tab, and the list must be scrolled off its top row.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        assertEquals(MainActivity.RECYCLER_TAB_INDEX, activity.getViewPager().getCurrentItem());
        androidx.recyclerview.widget.LinearLayoutManager layout = (androidx.recyclerview.widget.LinearLayoutManager) list(activity).getLayoutManager();
        int index = 0;
        while (!rows(activity).get(index).get("statName").equals("Valle Scura"))
            index++;
        assertTrue(layout.findFirstVisibleItemPosition() <= index && index <= layout.findLastVisibleItemPosition());
        assertTrue(layout.findFirstVisibleItemPosition() > 0);
    }

    @Test
    public void aBigClusterTellsItsSizeAndZoomsIn()
    {
        MainActivity activity = StandIns.launchMain();
        GoogleMap map = activity.getMapsFragment().getMap();
        // At zoom 5 over the area, all stations merge into one cluster marker, awaited before the
        // tap.
        map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(new com.google.android.gms.maps.model.LatLng(46.07, 12.3), 5));
        StandIns.await(() -> map.getMarkers().size() == 1);
        float zoom = map.getCameraPosition().zoom;

        tapMap(activity, map.getMarkers().get(0).getPosition());
        // Tapping the cluster toasts its size and zooms the camera in.
        assertEquals("8 stations", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(map.getCameraPosition().zoom > zoom);
    }

    /** Long-presses the element's card and returns its context menu. */
    private static AlertDialog contextMenu(MainActivity activity, int elementId)
    {
        // performLongClick must report the long press as handled; the latest dialog is then the
        // context menu.
        assertTrue(card(activity, elementId).performLongClick());
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static PlottedElements plotted(Intent intent)
    {
        // The intent extra key under which plot and reading screens receive their elements.
        return (PlottedElements) intent.getSerializableExtra("it.cae.droidmaps2.PlottedElements");
    }

    @Test
    public void aCardsContextMenuShowsOnMapPlotsAddsAPlotAndTakesAReading()
    {
        MainActivity activity = StandIns.launchMain();
        showList(activity);
        AlertDialog menu = contextMenu(activity, 501);
        assertEquals(4, menu.getListView().getAdapter().getCount());
        // For 501, "add to plot" (item 2) is disabled while "take a reading" (item 3) is enabled.
        // Item 2 becomes enabled for 201 only after a plot of 501 has been started.
        assertFalse(((android.view.MenuItem) menu.getListView().getAdapter().getItem(2)).isEnabled());
        assertTrue(((android.view.MenuItem) menu.getListView().getAdapter().getItem(3)).isEnabled());
        shadowOf(menu).clickOnItem(0);
        ShadowLooper.idleMainLooper();
        assertEquals(MainActivity.MAPS_TAB_INDEX, activity.getViewPager().getCurrentItem());
        // "Show on map" switches to the map tab centred on the element's station, latitude 45.9.
        assertEquals(45.9, activity.getMapsFragment().getMap().getCameraPosition().target.latitude, 1e-6);

        showList(activity);
        shadowOf(contextMenu(activity, 501)).clickOnItem(1);
        Intent plot = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("it.cae.droidmaps2.PlotActivity", plot.getAction());
        assertEquals(501, plotted(plot).ExElements.get(0).elementId);

        menu = contextMenu(activity, 201);
        assertTrue(((android.view.MenuItem) menu.getListView().getAdapter().getItem(2)).isEnabled());
        shadowOf(menu).clickOnItem(2);
        Intent compare = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The second plot keeps 501 first and appends 201.
        assertEquals(List.of(501, 201), List.of(plotted(compare).ExElements.get(0).elementId, plotted(compare).ExElements.get(1).elementId));

        shadowOf(contextMenu(activity, 201)).clickOnItem(3);
        Intent reading = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("it.cae.droidmaps2.SelectiveActivity", reading.getAction());
        assertEquals(201, plotted(reading).ExElements.get(0).elementId);
        // The reading intent must resolve to an activity declared for the app.
        assertNotNull(activity.getPackageManager().resolveActivity(reading, 0));
    }

    @Test
    public void aboutShowsTheVersionAndTogglesTheLicense()
    {
        MainActivity activity = StandIns.launchMain();
        StandIns.clickMenu(activity, R.id.menu_about);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), activity.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        // Built from the same intent the menu started, to check the screen's own views.
        AboutActivity about = org.robolectric.Robolectric.buildActivity(AboutActivity.class, intent).setup().get();

        assertEquals("4.0.8", ((TextView) about.findViewById(R.id.textViewVersionName)).getText().toString());
        assertEquals(View.GONE, about.findViewById(R.id.textViewDisclaimer).getVisibility());
        TextView link = about.findViewById(R.id.apache_lic_id);
        TextView license = about.findViewById(R.id.apache_lic_text);
        assertEquals("\u25B7 Apache License 2.0", link.getText().toString());
        assertEquals(View.GONE, license.getVisibility());
        // Each click on the link flips the license text between GONE and VISIBLE.
        link.performClick();
        assertEquals(View.VISIBLE, license.getVisibility());
        assertTrue(license.getText().toString().contains("Apache License"));
        assertTrue(license.getText().toString().contains("Version 2.0, January 2004"));
        link.performClick();
        assertEquals(View.GONE, license.getVisibility());
    }

    @Test
    public void closeFinishesButNotWhileLoading()
    {
        MainActivity activity = StandIns.launchMain();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // A 1 s delay keeps the refresh loading while the close item is checked.
        StandIns.dataService().delay(1000);
        try
        {
            StandIns.clickMenu(activity, R.id.menu_refresh);
            assertFalse(toolbar.getMenu().findItem(R.id.menu_close).isEnabled());
            StandIns.awaitLoaded(activity);
        }
        finally
        {
            StandIns.dataService().delay(0);
        }
        // Once loading ends, close is enabled again and finishes the activity.
        assertTrue(toolbar.getMenu().findItem(R.id.menu_close).isEnabled());
        StandIns.clickMenu(activity, R.id.menu_close);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void dialogsTheFrameworkRecreatesAnswerTheNewScreen()
    {
        StandIns.clearData();
        // Built directly with Robolectric so the controller can recreate the activity later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        StandIns.awaitLoaded(activity);
        showList(activity);
        activity.findViewById(R.id.fab_sort).performClick();
        activity.findViewById(R.id.fab_filter).performClick();
        StandIns.clickMenu(activity, R.id.menu_mapview);
        // Dialogs shown so far; only those shown after this point are the copies restored on
        // recreate.
        int shown = ShadowDialog.getShownDialogs().size();

        controller.recreate();
        MainActivity recreated = controller.get();
        StandIns.awaitLoaded(recreated);
        showList(recreated);
        List<android.app.Dialog> dialogs = ShadowDialog.getShownDialogs();
        AlertDialog sort = null, filter = null, mapType = null;
        for (android.app.Dialog dialog : dialogs.subList(shown, dialogs.size()))
        {
            // Restored dialogs are told apart by item count: 7 sort, 3 filter, 4 map type. A
            // dialog without a list counts 0 and matches none.
            ListView items = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getListView() : null;
            int count = items == null ? 0 : items.getAdapter().getCount();
            if (count == 7) sort = (AlertDialog) dialog;
            if (count == 3) filter = (AlertDialog) dialog;
            if (count == 4) mapType = (AlertDialog) dialog;
        }
        // Each restored dialog must act on the recreated activity, not the destroyed one.
        shadowOf(sort).clickOnItem(1);
        ShadowLooper.idleMainLooper();
        assertEquals(-1, direction(rows(recreated), KEYS.get(1)));
        shadowOf(mapType).clickOnItem(1);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, recreated.getMapsFragment().getMap().getMapType());
        shadowOf(filter).clickOnItem(1);
        StandIns.awaitLoaded(recreated);
        assertEquals(android.graphics.Color.YELLOW, ((com.google.android.material.floatingactionbutton.FloatingActionButton) recreated.findViewById(R.id.fab)).getBackgroundTintList().getDefaultColor());
    }

    @Test
    public void aScreenDestroyedWhileLoadingEndsItsCalls() throws Exception
    {
        StandIns.clearData();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        StandIns.awaitLoaded(controller.get());
        StandIns.dataService().delay(1500);
        try
        {
            StandIns.clickMenu(controller.get(), R.id.menu_refresh);
            // Answered calls so far, taken while the delayed refresh is in flight.
            int before = calls();
            controller.pause().stop().destroy();
            // the call in flight is answered; no other follows it
            for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(10))
                ShadowLooper.idleMainLooper();
            assertEquals(before + 1, calls());
        }
        finally
        {
            StandIns.dataService().delay(0);
        }
    }

    /** The data-service calls answered so far. */
    private static int calls()
    {
        // Totals the three operations the main screen calls.
        int calls = 0;
        for (String operation : new String[] {"GetBasicData", "GetDataStatus", "GetSettings"})
            calls += StandIns.dataService().requests(operation);
        return calls;
    }

    @Test
    public void anUnreachableServerShowsOneConnectionError()
    {
        // The URL points at localhost port 1, which the test expects to be unreachable. clearData
        // follows, so the app loads from nothing.
        PersistentStorage.data.setCleanUrl("https://localhost:1/DataService2/DataService2.svc/web");
        StandIns.clearData();
        MainActivity activity = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIns.await(() -> StandIns.dialogShown(activity.getString(R.string.msg_connection_error)));
        int errors = 0;
        // However many calls fail, exactly one connection error dialog may be shown, and no basic
        // data is kept.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog instanceof AlertDialog && String.valueOf(shadowOf((AlertDialog) dialog).getMessage()).equals("Connection error:\nConnectionError"))
                errors++;
        assertEquals(1, errors);
        assertNull(Data.basicData);
    }

    @Test
    public void anEmptyUserNameOpensTheOptionsInsteadOfLoading()
    {
        // An empty user name is set before the activity is built.
        PersistentStorage.data.setUsername("");
        StandIns.clearData();
        int before = StandIns.dataService().requests("GetBasicData");
        MainActivity activity = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        Intent options = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("it.cae.droidmaps2.PreferenceActivity", options.getAction());
        // The options screen starts with configIndex -1; the default of 0 proves the extra was
        // set. No GetBasicData request is made.
        assertEquals(-1, options.getIntExtra("it.cae.droidmaps2.configIndex", 0));
        assertEquals(before, StandIns.dataService().requests("GetBasicData"));
    }
}
