/*
 * Checks that opening SelectiveActivity for one element fetches a reading from the local data
 * service. That reading is stored as a SelectiveItem at the head of PersistentStorage.data's
 * selective list and shown in the activity's list. A failed reading is stored with no value and
 * raises the connection-error dialog, and the main menu's stored-results item opens
 * SelectiveActivity on the stored list. Each test starts from setUp's fresh configuration with an
 * empty list, then launches MainActivity so basic data is loaded before readingOf looks an element
 * up by number. Helpers build the intent, wait for the reading to finish and read list rows as
 * maps.
 */
package it.cae.droidmaps2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Map;

import standin.DataService;

/** Selective readings and the stored results, against the data service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SelectiveJobsTest
{
    /**
     * useDataService replaces the persistent configuration with a new one pointed at the local
     * server, and the selective list is then emptied so each test's index 0 and size checks count
     * only its own readings.
     */
    @Before
    public void setUp()
    {
        StandIns.useDataService();
        PersistentStorage.data.setSelectiveItems(new ArrayList<>());
    }

    /** The intent that asks for a selective reading of one element. */
    private static Intent readingOf(int elementId)
    {
        // getElementByNum needs Data.basicData to be loaded, so every caller must have launched
        // MainActivity before asking for a reading.
        PlottedElements element = new PlottedElements();
        element.ExElements.add(Data.basicData.extendedElements.getElementByNum(elementId));
        return new Intent("it.cae.droidmaps2.SelectiveActivity").putExtra("it.cae.droidmaps2.PlottedElements", element);
    }

    private static SelectiveActivity read(int elementId)
    {
        // setup() takes the activity through create, start and resume; the reading then completes
        // off the main thread, and await keeps idling the main looper until the graph's progress
        // bar is no longer VISIBLE, failing the test after 20 s.
        SelectiveActivity activity = Robolectric.buildActivity(SelectiveActivity.class, readingOf(elementId)).setup().get();
        StandIns.await(() -> activity.findViewById(R.id.progressBarGraph).getVisibility() != View.VISIBLE);
        return activity;
    }

    private static Map<?, ?> row(SelectiveActivity activity, int position)
    {
        // Each adapter item is a map keyed by the names the tests check (mu, statName, descC,
        // value); position 0 is the first row shown.
        ListView list = activity.findViewById(R.id.listData);
        return (Map<?, ?>) list.getAdapter().getItem(position);
    }

    @Test
    public void aReadingIsStoredFirstWithItsValueUnitAndStation() throws Exception
    {
        StandIns.launchMain();
        DataService model = StandIns.dataService().data();
        // Both bounds and the stored time are truncated to whole seconds, so the stored second
        // must fall between them; with before 1000 and after 1002, a stored 1001 passes.
        long before = System.currentTimeMillis() / 1000;
        SelectiveActivity activity = read(201);
        long after = System.currentTimeMillis() / 1000;

        SelectiveItem stored = PersistentStorage.data.getSelectiveItems().get(0);
        long at = stored.getDateTime().getTime() / 1000;
        assertTrue(at >= before && at <= after);
        // The expected value is recomputed from the model at the stored second, so the check holds
        // whenever the reading was taken.
        assertEquals(model.value(model.element(201), at), stored.getValue(), 1e-9);
        assertEquals("m", row(activity, 0).get("mu"));
        assertEquals("Ponte Alto Idro", row(activity, 0).get("statName"));
        assertEquals("River level", row(activity, 0).get("descC"));

        // A second reading lands at index 0 and pushes the first down, as the size of 2 and
        // element 102's mm unit at the head show.
        read(102);
        assertEquals(2, PersistentStorage.data.getSelectiveItems().size());
        assertEquals("mm", PersistentStorage.data.getSelectiveItems().get(0).getMU());

        // leaving before the reading arrives drops it
        StandIns.dataService().delay(1500);
        // The requests already counted are recorded so the wait below can tell when this
        // activity's own request reaches the server.
        int requests = StandIns.dataService().requests("GetMeasures");
        // The activity is torn down at once, before the delayed reply can arrive.
        Robolectric.buildActivity(SelectiveActivity.class, readingOf(201)).setup().pause().stop().destroy();
        // Waiting, at most 5 s, until the server has seen one more GetMeasures request proves the
        // request went out before its result is checked as dropped.
        StandIns.await(() -> StandIns.dataService().requests("GetMeasures") > requests, 5000);
        // The delay is cleared and the reply given time to land; idling the main looper then runs
        // anything posted for it, so a count still at 2 shows the destroyed activity stored
        // nothing.
        StandIns.dataService().delay(0);
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals(2, PersistentStorage.data.getSelectiveItems().size());
    }

    @Test
    public void aFailedReadingIsStoredWithoutAValueAndItsErrorShown()
    {
        StandIns.launchMain();
        // Element 701's reading fails here, as the null value and the ConnectionError dialog
        // checked below show.
        SelectiveActivity activity = read(701);
        SelectiveItem stored = PersistentStorage.data.getSelectiveItems().get(0);
        assertNull(stored.getValue());
        // The row shows the not_available string where a number would be.
        assertEquals(activity.getString(R.string.not_available), row(activity, 0).get("value"));
        assertTrue(StandIns.dialogShown("ConnectionError"));
    }

    @Test
    public void theStoredResultsItemShowsTheStoredList()
    {
        MainActivity main = StandIns.launchMain();
        read(201);
        read(501);

        // refreshMenu redraws the toolbar menu so the results item's enabled state reflects the
        // two stored readings.
        assertTrue(StandIns.refreshMenu(main).findItem(R.id.menu_selective_results).isEnabled());
        StandIns.clickMenu(main, R.id.menu_selective_results);
        // The click only records the intent on the activity's shadow; resolving it through the
        // package manager confirms it targets SelectiveActivity.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SelectiveActivity.class.getName(), main.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        // That recorded intent is launched by hand to build the results screen.
        SelectiveActivity results = Robolectric.buildActivity(SelectiveActivity.class, intent).setup().get();

        assertEquals(activityText(results, R.string.selective_results), ((TextView) results.findViewById(R.id.txtSelectiveResult)).getText().toString());
        ListView list = results.findViewById(R.id.listData);
        assertEquals(2, list.getAdapter().getCount());
        // The later reading, element 501, comes first, matching the newest-first order of the
        // stored list.
        assertEquals("Valle Scura", row(results, 0).get("statName"));
        assertEquals("Ponte Alto Idro", row(results, 1).get("statName"));
    }

    private static String activityText(SelectiveActivity activity, int id)
    {
        return activity.getString(id);
    }
}
