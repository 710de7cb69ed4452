/*
 * Drives the options screen (PreferenceActivity) and the configuration list
 * (ConfigurationListActivity) under Robolectric, checking what gets saved, which validation
 * dialogs appear and what the main screen reloads afterwards. Helpers type values through each
 * preference's change listener, read summaries, press back, and collect the dialog messages shown
 * after a recorded count. Each test therefore snapshots the dialog count before an action and
 * compares only the new messages. Results travel by hand: the test takes the intent the caller
 * started, builds the target activity from a copy, then delivers its result back with
 * receiveResult.
 */
package it.cae.droidmaps2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.preference.EditTextPreference;
import androidx.preference.PreferenceFragmentCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The options screen and the configuration list, with the app running against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class OptionsJobsTest
{
    /**
     * Mounted external storage is needed for the file-based configuration list. The name "Idro"
     * matches the first saved configuration in the list test, which is why that row's radio button
     * is checked there.
     */
    @Before
    public void setUp()
    {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StandIns.useNotifications();
        PersistentStorage.data.setName("Idro");
    }

    /**
     * setup() runs create, start and resume, so the screen is filled before the test reads it.
     * Callers pass a copy of the intent and keep the original as the key for receiveResult.
     */
    private static PreferenceActivity options(Intent intent)
    {
        return Robolectric.buildActivity(PreferenceActivity.class, intent).setup().get();
    }

    /** Types a value in a text preference and confirms it, as its dialog does. */
    private static void type(PreferenceActivity activity, String key, String value)
    {
        // The preference fragment is found through its container id, so this only works after the
        // activity has been set up.
        PreferenceFragmentCompat screen = (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.preference_container);
        EditTextPreference preference = screen.findPreference(key);
        // callChangeListener runs the screen's own listener, which may reject the value; only an
        // accepted value is stored. Typing "x" for days is rejected this way, and the summary
        // stays at "8".
        if (preference.callChangeListener(value))
            preference.setText(value);
    }

    /**
     * Reads the summary, not the stored text, so masked fields show what the user sees: the
     * password reads "*****". String.valueOf turns a null summary into "null" instead of throwing.
     */
    private static String shown(PreferenceActivity activity, String key)
    {
        PreferenceFragmentCompat screen = (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.preference_container);
        return String.valueOf(screen.findPreference(key).getSummary());
    }

    private static void back(Activity activity)
    {
        // Back arrives as a key-down event. Idling the main looper afterwards lets posted dialogs
        // and finish() take effect before the assertions.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
    }

    /** The messages of the dialogs opened since the given count. */
    private static List<String> messagesSince(int count)
    {
        List<String> messages = new ArrayList<>();
        // ShadowDialog keeps every shown dialog in order, so indices from count onward belong to
        // the latest action. For example, with 3 dialogs before and 4 new ones, indices 3 to 6 are
        // read; non-alert dialogs are skipped.
        List<android.app.Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = count; i < dialogs.size(); i++)
            if (dialogs.get(i) instanceof AlertDialog)
                messages.add(String.valueOf(shadowOf((AlertDialog) dialogs.get(i)).getMessage()));
        return messages;
    }

    /**
     * Opens the options from the main menu, checks the summaries taken from the active
     * configuration, changes days and butler, and verifies the save, the single reload and the
     * persisted butler.
     */
    @Test
    public void changedOptionsAreSavedAndReloaded()
    {
        MainActivity main = StandIns.launchMain();
        StandIns.clickMenu(main, R.id.menu_options);
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        PreferenceActivity options = options(new Intent(intent));
        assertEquals("Default", shown(options, "edittext_options_name"));
        assertEquals(StandIns.dataService().baseUrl(), shown(options, "edittext_options_url"));
        assertEquals(StandIns.USER, shown(options, "edittext_options_username"));
        assertEquals("*****", shown(options, "edittext_options_password"));
        assertEquals("24 hours", shown(options, "list_options_trends"));

        type(options, "edittext_options_days", "5");
        type(options, "edittext_options_butler", "meteo");
        back(options);
        assertTrue(options.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(options).getResultCode());

        // Counting GetBasicData requests before the result is delivered lets the test require
        // exactly one reload (before + 1).
        int before = StandIns.dataService().requests("GetBasicData");
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, shadowOf(options).getResultIntent());
        StandIns.awaitLoaded(main);
        assertEquals(5, PersistentStorage.data.getDays());
        assertEquals(before + 1, StandIns.dataService().requests("GetBasicData"));
        // After the reload the loaded element count equals the service's elements for butler
        // "meteo", so the new butler was actually used.
        assertEquals(StandIns.dataService().data().elementsOf("meteo", null).size(), Data.basicData.extendedElements.size());
        // Re-reading storage proves the butler was written out, not only held in memory.
        PersistentStorage.read();
        assertEquals("meteo", PersistentStorage.data.getButler());

        // a configuration stored without notification settings still saves its other changes
        PersistentStorage.data.setCleanSentryUrl(null);
        // Clearing both notification fields exercises the stored-without-notifications case from
        // the comment above.
        PersistentStorage.data.setSentryUserID(null);
        options = options(new Intent(intent));
        type(options, "edittext_options_days", "3");
        back(options);
        assertEquals(Activity.RESULT_OK, shadowOf(options).getResultCode());
        assertEquals(3, PersistentStorage.data.getDays());
    }

    /**
     * Checks that back reports every failed check at once, keeps the screen open, and that each
     * later fix uncovers the next rule.
     */
    @Test
    public void eachValidationShowsItsDialogAndKeepsTheScreenOpen()
    {
        StandIns.launchMain();
        Intent add = new Intent("it.cae.droidmaps2.PreferenceActivity").putExtra("it.cae.droidmaps2.configIndex", -2);
        // With configIndex -2 the user name, password and butler start empty, as the first message
        // list shows.
        PreferenceActivity options = options(add);
        type(options, "edittext_options_name", "");
        type(options, "edittext_options_url", "https://dataservice2.example/DataService2/DataService2.svc/web");
        int count = ShadowDialog.getShownDialogs().size();
        back(options);
        // All four messages arrive in this order from a single back press, so validation does not
        // stop at the first error.
        assertEquals(List.of("The name cannot be empty.", "The user name cannot be empty.", "The password cannot be empty.", "The butler cannot be empty."),
                messagesSince(count));
        assertFalse(options.isFinishing());
        // The first error dialog is kept so that its negative button can later abandon the screen.
        AlertDialog nameError = (AlertDialog) ShadowDialog.getShownDialogs().get(count);

        type(options, "edittext_options_name", "Costa");
        type(options, "edittext_options_username", "viewer");
        type(options, "edittext_options_password", "sola:lettura");
        type(options, "edittext_options_butler", "meteo");
        type(options, "edittext_options_sentry_url", "http://127.0.0.1:5000");
        type(options, "edittext_options_days", "8");
        type(options, "edittext_options_separator", "");
        count = ShadowDialog.getShownDialogs().size();
        back(options);
        // A notification URL without a user id breaks the both-or-neither rule. Days 8 is outside
        // 1 to 7, and an empty separator is refused.
        assertEquals(List.of("Set both the notification service URL and the user id, or neither.", "Days must be between 1 and 7.", "The separator cannot be empty."),
                messagesSince(count));

        type(options, "edittext_options_days", "x");
        assertEquals("8", shown(options, "edittext_options_days"));

        // The demo limit follows the stored user name, not the typed "viewer". Setting the stored
        // name to the default makes days 5 fail the 1 to 3 range.
        PersistentStorage.data.setUsername(PersistentData.USER_NAME_DEFAULT);
        type(options, "edittext_options_sentry_url", "");
        type(options, "edittext_options_separator", ";");
        type(options, "edittext_options_days", "5");
        count = ShadowDialog.getShownDialogs().size();
        back(options);
        assertEquals(List.of("Days must be between 1 and 3 for the demo user."), messagesSince(count));

        // The negative button of the earlier name dialog closes the screen with RESULT_CANCELED,
        // discarding the edits.
        nameError.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(options.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(options).getResultCode());

        count = ShadowDialog.getShownDialogs().size();
        // Index 7 has no configuration behind it, so the screen shows a message at creation, and
        // its positive button finishes the activity.
        PreferenceActivity missing = options(new Intent("it.cae.droidmaps2.PreferenceActivity").putExtra("it.cae.droidmaps2.configIndex", 7));
        assertEquals(List.of("Unable to retrieve the configuration."), messagesSince(count));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(missing.isFinishing());
    }

    /**
     * With configIndex -1 the screen edits PersistentStorage.data directly, as the assertions on
     * it show. Blanking every connection field yields the demo URL and butler rather than a
     * validation error.
     */
    @Test
    public void clearingTheConnectionRestoresTheDemoConfiguration()
    {
        StandIns.launchMain();
        PreferenceActivity options = options(new Intent("it.cae.droidmaps2.PreferenceActivity").putExtra("it.cae.droidmaps2.configIndex", -1));
        for (String key : new String[] {"edittext_options_url", "edittext_options_username", "edittext_options_password", "edittext_options_butler"})
            type(options, key, "");
        back(options);
        assertEquals(Activity.RESULT_OK, shadowOf(options).getResultCode());
        assertFalse(PersistentStorage.data.userIsNotDemo());
        assertEquals(PersistentData.URL_DEFAULT, PersistentStorage.data.getCleanUrl());
        assertEquals(PersistentData.BUTLER_DEFAULT, PersistentStorage.data.getButler());
    }

    /**
     * Builds a configuration that reaches both services the tests use. Only name, butler and
     * notification user vary between calls.
     */
    private static PersistentData configuration(String name, String butler, String sentryUser)
    {
        PersistentData c = new PersistentData();
        c.setName(name);
        c.setCleanUrl(StandIns.dataService().baseUrl());
        c.setUsername(StandIns.USER);
        c.setPassword(StandIns.PASSWORD);
        c.setButler(butler);
        c.setTrustAllCertificates(true);
        c.setCleanSentryUrl(StandIns.notifications().baseUrl());
        c.setSentryUserID(sentryUser);
        return c;
    }

    private static List<String> namesInFile() throws Exception
    {
        // The list file lives under Archive.getPath(), so Archive.init must have run first.
        String json = new String(Files.readAllBytes(new File(Archive.getPath(), "config_list.txt").toPath()), StandardCharsets.UTF_8);
        List<String> names = new ArrayList<>();
        // Gson skips fields without @Expose, so only exposed fields such as the name come back.
        // Names are returned in file order, which the add, edit and delete assertions compare.
        for (PersistentData c : new com.google.gson.GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
                .<List<PersistentData>>fromJson(json, new com.google.gson.reflect.TypeToken<List<PersistentData>>() {}.getType()))
            names.add(c.getName());
        return names;
    }

    private static View row(ListView list, int position)
    {
        // A null convertView makes the adapter inflate a fresh row from its current data. Clicks
        // on that row's buttons then reach the adapter's own listeners.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void configurationsAreListedAddedEditedDeletedAndApplied() throws Exception
    {
        // the configuration list file is on external storage
        Archive.init(org.robolectric.RuntimeEnvironment.getApplication());
        // "Idro" comes first and matches the active name set in setUp, so row 0 is the checked
        // one.
        List<PersistentData> saved = new ArrayList<>();
        saved.add(configuration("Idro", "idro", StandIns.SENTRY_USER));
        saved.add(configuration("Météo", "meteo", "NS-0077"));
        Archive.exportCfg(saved);
        MainActivity main = StandIns.launchMain();
        // With saved configurations the menu offers the list and hides the single options entry.
        Menu menu = StandIns.refreshMenu(main);
        assertTrue(menu.findItem(R.id.menu_configurations).isVisible());
        assertFalse(menu.findItem(R.id.menu_options).isVisible());

        StandIns.clickMenu(main, R.id.menu_configurations);
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        ConfigurationListActivity list = Robolectric.buildActivity(ConfigurationListActivity.class, new Intent(open)).setup().get();
        ListView rows = list.findViewById(R.id.listConfig);
        assertEquals(2, rows.getAdapter().getCount());
        assertTrue(((RadioButton) row(rows, 0).findViewById(R.id.radioButtonName)).isChecked());
        assertFalse(((RadioButton) row(rows, 1).findViewById(R.id.radioButtonName)).isChecked());
        assertEquals("Météo", ((TextView) row(rows, 1).findViewById(R.id.configName)).getText().toString());

        // add
        list.findViewById(R.id.hButtonAdd).performClick();
        // A configuration added from the list is appended after the existing ones, as the file
        // order shows.
        Intent add = shadowOf(list).getNextStartedActivityForResult().intent;
        PreferenceActivity options = options(new Intent(add));
        type(options, "edittext_options_name", "Costa");
        type(options, "edittext_options_url", StandIns.dataService().baseUrl());
        type(options, "edittext_options_username", "viewer");
        type(options, "edittext_options_password", "sola:lettura");
        type(options, "edittext_options_butler", "meteo");
        back(options);
        shadowOf(list).receiveResult(add, Activity.RESULT_OK, shadowOf(options).getResultIntent());
        assertEquals(List.of("Idro", "Météo", "Costa"), namesInFile());

        // edit
        row(rows, 1).findViewById(R.id.buttonEdit).performClick();
        Intent edit = shadowOf(list).getNextStartedActivityForResult().intent;
        // The edit intent carries the row position (1) as configIndex.
        assertEquals(1, edit.getIntExtra("it.cae.droidmaps2.configIndex", -1));
        options = options(new Intent(edit));
        type(options, "edittext_options_name", "Meteo Nord");
        back(options);
        shadowOf(list).receiveResult(edit, Activity.RESULT_OK, shadowOf(options).getResultIntent());
        assertEquals(List.of("Idro", "Meteo Nord", "Costa"), namesInFile());

        // delete
        row(rows, 2).findViewById(R.id.buttonDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the confirmed delete. Both the file and the adapter then hold two
        // configurations.
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("Idro", "Meteo Nord"), namesInFile());
        assertEquals(2, rows.getAdapter().getCount());

        // apply, from an active configuration with the same service and no notification settings
        PersistentStorage.data.setButler("meteo");
        PersistentStorage.data.setCleanSentryUrl(null);
        PersistentStorage.data.setSentryUserID(null);
        // Applying "Meteo Nord" asks for confirmation, then finishes the list. Main receives the
        // list's result and reloads elements for butler "meteo".
        rows.performItemClick(row(rows, 1), 1, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(list.isFinishing());
        assertEquals("meteo", PersistentStorage.data.getButler());
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        StandIns.awaitLoaded(main);
        assertEquals(StandIns.dataService().data().elementsOf("meteo", null).size(), Data.basicData.extendedElements.size());
    }
}
