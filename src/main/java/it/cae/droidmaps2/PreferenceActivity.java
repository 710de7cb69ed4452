/*
 * Edits one set of connection and display settings on a preference screen and writes them back
 * into PersistentStorage when the user leaves with back or the toolbar home button. The activity
 * reads a config index from its launch intent into a static field. The nested fragment then picks
 * the object to edit: the active data, a fresh PersistentData, or an entry of the saved list. It
 * seeds the widgets from that object and checks each edit as it is made. On leaving, the fragment
 * validates the values held in the screen's SharedPreferences, copies them into the object and
 * stores it at the slot the index names; the activity finishes with RESULT_OK only if that worked.
 * When the active configuration's url, username, butler or sentry values change, the fragment also
 * drops the old notification registration and makes a new one through the notification services.
 */
package it.cae.droidmaps2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.google.android.gms.maps.GoogleMap;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import it.cae.droidmaps2.json.notification.SubscribeNotificationService;
import it.cae.droidmaps2.json.notification.UnsubscribeNotificationService;
import it.cae.droidmaps2.model.DTO.ConfigurationDTO;
import it.cae.droidmaps2.model.DTO.NotificationAPIResponse;
import it.cae.droidmaps2.persistance.DAOMockNotification;
import it.cae.droidmaps2.persistance.TaskRunner;

import java.util.Locale;

/**
 * Hosts the preference fragment in a toolbar layout and turns back and home presses into a
 * validate-and-save step; the static fields below carry the launch intent's index and the context
 * to the nested fragment.
 */
public class PreferenceActivity extends AppCompatActivity {

    /**
     * Log tag, also read by the nested fragment for its own messages.
     */
    private static final String TAG = PreferenceActivity.class.getCanonicalName();
    /**
     * Index value for a brand-new configuration: the fragment edits a new PersistentData, and
     * closeAndSave appends it to PersistentStorage.configList.
     */
    static final int NEW_OPTIONS = -2; // Nuova configurazione
    /**
     * Default index, also used when the intent carries no index. The fragment edits
     * PersistentStorage.data itself and shows the name as a fixed, disabled Default. This case, or
     * the active-configuration flag, is what lets a save touch notification subscriptions.
     */
    public static final int CURRENT_OPTIONS = -1; // Configurazione corrente
    /**
     * Static so the static nested fragment can read it, and set in onCreate before the fragment is
     * created. Values of 0 and above are positions in PersistentStorage.configList; out-of-range
     * values make the fragment show an error and finish.
     */
    private static int mConfigIndex = 0; // Indice configurazione
    /**
     * Context the fragment uses to build its AlertDialogs; set to this activity in onCreate.
     */
    private static Context mContext = null;
    /**
     * Kept so back and home presses can call the fragment's closeAndSave; it stays null if
     * onCreate failed before creating it.
     */
    private PrefsFragment prefsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // carica la vista, dopodichè si provvede ad inizializzare ogni componente della vista, nel caso specifico la Preference View
        try {
            setContentView(R.layout.activity_preference_layout);
            // Toolbar with the back (home) button
            final Toolbar toolbar = findViewById(R.id.toolbar);
            if (toolbar != null) {
                setSupportActionBar(toolbar);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
            // Set the status bar color
            Window window = this.getWindow();
            // setStatusBarColor only takes effect when the window draws the system bar
            // backgrounds, so the flag is added first.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.primary_dark));
            Intent oIntent = getIntent();
            // A missing extra falls back to CURRENT_OPTIONS, so starting the activity without an
            // index edits the active configuration. This must run before the fragment below is
            // created, because onCreatePreferences reads mConfigIndex.
            mConfigIndex = oIntent.getIntExtra("it.cae.droidmaps2.configIndex", CURRENT_OPTIONS);
            mContext = this;
            // A new fragment is created on every onCreate, and the transaction replaces whatever
            // the container already holds.
            prefsFragment = new PrefsFragment();
            // Inserisce il fragment delle preferenze nel container della vista
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.preference_container, prefsFragment)
                    .commit();
        } catch (Exception oException) {
            // Any failure during setup is only printed. The activity stays open, possibly without
            // a fragment, in which case closeAndSave returns false.
            System.err.println(oException.toString());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent ke) {
        // Only the first back event of a press (repeat count 0) saves; auto-repeated events from a
        // held key go to the default handling. The result of the save is returned, and when
        // validation fails nothing here finishes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (ke.getRepeatCount() == 0)) {
            return closeAndSave();

        } else {
            return super.onKeyDown(keyCode, ke);
        }
    }


    /**
     * Delegates to the fragment, which validates and writes the settings. Only on success does it
     * set RESULT_OK with an empty intent and finish; on failure the activity stays, and the
     * fragment's dialogs explain what to correct.
     */
    private boolean closeAndSave() {
        Intent oIntent = null;
        boolean bRet = false;
        if (prefsFragment != null) {
            bRet = prefsFragment.closeAndSave();
        }
        oIntent = new Intent();
        if (bRet) {
            setResult(RESULT_OK, oIntent);
            finish();
        }
        return (bRet);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bRet;

        bRet = false;
        try {
            // The toolbar up arrow uses the same save path as back. On success, closeAndSave has
            // already set the result and called finish before onBackPressed runs; on failure the
            // screen stays. The item counts as handled in both cases.
            if (item.getItemId() == android.R.id.home) {
                if (closeAndSave()) {
                    onBackPressed();
                }
                bRet = true;

            } else {
                bRet = super.onOptionsItemSelected(item);
            }

        } catch (Exception oException) {
            // An exception from the save path is printed, and the item is then reported as not
            // handled.
            System.err.println(oException.toString());
            bRet = false;
        }
        return (bRet);
    }

    /**
     * Builds the screen from R.xml.droidmaps_prefs, mirrors a PersistentData into it, checks
     * single edits in onPreferenceChange and the whole form in validatePrefs, and on save copies
     * the form back and manages notification subscriptions. Its state lives in two places: the
     * widgets persist into SharedPreferences, while mPersistentData changes only in closeAndSave.
     */
    public static class PrefsFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener {
        /**
         * The object being edited. For CURRENT_OPTIONS it is the same object
         * PersistentStorage.data refers to, so the setters in closeAndSave change the active
         * settings as they run. For NEW_OPTIONS it is a fresh instance that becomes reachable only
         * once appended to the list.
         */
        private PersistentData mPersistentData;
        /**
         * Widget handles, looked up by key in onCreatePreferences. Each is null if its key is
         * absent from the XML, and then fails at its first use.
         */
        EditTextPreference mEditTextName;
        EditTextPreference mEditTextUrl;
        EditTextPreference mEditTextUsername;
        EditTextPreference mEditTextPassword;
        EditTextPreference mEditTextButlerName;
        CheckBoxPreference mCheckBoxCustomGMT;
        EditTextPreference mEditTextGMTOffset;
        CheckBoxPreference mCheckBoxAutoUpdate;
        EditTextPreference mEditTextAutoUpdateTime;
        ListPreference mListMapMode;
        EditTextPreference mEditTextDays;
        EditTextPreference mEditTextSeparator;
        CheckBoxPreference mCheckBoxCompression;
        CheckBoxPreference mCheckBoxValidatedData;
        ListPreference mListStartContains;
        CheckBoxPreference mCheckBoxCase;
        ListPreference mListTrends;
        ListPreference mListHistogramIntervals;
        CheckBoxPreference mCheckBoxTrustAllCerts;
        CheckBoxPreference mCheckBoxShowAlarmLines;
        EditTextPreference mEditTextSentryUrl;
        EditTextPreference mEditTextSentryUserID;

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // Picks the object to edit from the static index: -1 the active data, -2 a new
            // instance, otherwise an entry of the saved list.
            if (mConfigIndex == CURRENT_OPTIONS) {
                mPersistentData = PersistentStorage.data;
            } else if (mConfigIndex == NEW_OPTIONS) {
                mPersistentData = new PersistentData();
            } else {
                if (mConfigIndex >= 0 && mConfigIndex < PersistentStorage.configList.size()) {
                    mPersistentData = PersistentStorage.configList.get(mConfigIndex);
                } else {
                    // An out-of-range index, for example 5 with three saved configurations, shows
                    // an error dialog whose OK button finishes the activity. The early return
                    // means no preferences are inflated.
                    AlertDialog oAlertDialog = new AlertDialog.Builder(mContext).create();
                    oAlertDialog.setTitle(R.string.app_name);
                    oAlertDialog.setMessage(getString(R.string.msg_unable_retrieve_configuration));
                    oAlertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.msg_button_ok),
                            (dialog, which) -> getActivity().finish());
                    oAlertDialog.show();
                    return;
                }
            }
            // Data whose version is below 2 has its map mode raised by one before it is shown, so
            // a stored 0 is displayed, and later saved, as 1.
            if (this.mPersistentData.getPdVer() < 2) {
                this.mPersistentData.setMapMode(this.mPersistentData.getMapMode() + 1);
            }
            // A days value of 0 counts as unset and is replaced by the default before display.
            if (this.mPersistentData.getDays() == 0) {
                this.mPersistentData.setDays(PersistentData.DAYS_DEFAULT);
            }
            // Inflating must come first; the findPreference lookups below find nothing until the
            // screen exists.
            addPreferencesFromResource(R.xml.droidmaps_prefs);
            mEditTextName = getPreferenceScreen().findPreference("edittext_options_name");
            mEditTextUrl = getPreferenceScreen().findPreference("edittext_options_url");
            mEditTextUsername = getPreferenceScreen().findPreference("edittext_options_username");
            mEditTextPassword = getPreferenceScreen().findPreference("edittext_options_password");
            mEditTextButlerName = getPreferenceScreen().findPreference("edittext_options_butler");

            mCheckBoxCustomGMT = getPreferenceScreen().findPreference("checkbox_options_customgmt");
            mEditTextSentryUrl = getPreferenceScreen().findPreference("edittext_options_sentry_url");
            mEditTextSentryUserID = getPreferenceScreen().findPreference("edittext_options_sentry_userid");
            mEditTextGMTOffset = getPreferenceScreen().findPreference("edittext_options_gmtoffset");
            mCheckBoxAutoUpdate = getPreferenceScreen().findPreference("checkbox_options_autoupdate");
            mEditTextAutoUpdateTime = getPreferenceScreen().findPreference("edittext_options_autoupdatetime");
            mListMapMode = getPreferenceScreen().findPreference("list_options_mapmode");
            mEditTextDays = getPreferenceScreen().findPreference("edittext_options_days");
            mEditTextSeparator = getPreferenceScreen().findPreference("edittext_options_separator");
            mCheckBoxCompression = getPreferenceScreen().findPreference("checkbox_options_compression");
            mCheckBoxValidatedData = getPreferenceScreen().findPreference("checkbox_validated_data");
            mCheckBoxShowAlarmLines = getPreferenceScreen().findPreference("checkbox_show_alarm_lines");
            mListStartContains = getPreferenceScreen().findPreference("list_options_startcontains");
            mCheckBoxCase = getPreferenceScreen().findPreference("checkbox_options_case");
            mCheckBoxTrustAllCerts = getPreferenceScreen().findPreference("checkbox_options_trustallcerts");
            mListTrends = getPreferenceScreen().findPreference("list_options_trends");
            mListHistogramIntervals = getPreferenceScreen().findPreference("list_options_histogram_intervals");

            // The active configuration is always shown under the fixed name Default, and its name
            // cannot be edited; other configurations show and edit their stored name.
            if (mConfigIndex == CURRENT_OPTIONS) {
                mEditTextName.setSummary("Default");
                mEditTextName.setText("Default");
                mEditTextName.setEnabled(false);

            } else {
                mEditTextName.setSummary(this.mPersistentData.getName());
                mEditTextName.setText(this.mPersistentData.getName());
                mEditTextName.setEnabled(true);
            }

            // Connection values are gathered into locals so the demo case below can blank them all
            // before they reach the widgets.
            String sCleanUrl = this.mPersistentData.getCleanUrl();
            String sUsername = this.mPersistentData.getUsername();
            String sPassword = this.mPersistentData.getPassword();
            String sButlerName = this.mPersistentData.getButler();
            String sSentryUrl = this.mPersistentData.getCleanSentryUrl();
            String sSentryUserID = this.mPersistentData.getSentryUserID();

            // For a demo user the name reads Demo, and url, username, password, butler and both
            // sentry fields are shown empty. setText also persists each value, so
            // SharedPreferences then hold empty strings. closeAndSave later reads those as the
            // demo case and replaces them with the PersistentData defaults.
            if (!this.mPersistentData.userIsNotDemo()) {
                mEditTextName.setSummary("Demo");
                mEditTextName.setText("Demo");
                sCleanUrl = "";
                sUsername = "";
                sPassword = "";
                sButlerName = "";
                sSentryUrl = "";
                sSentryUserID = "";
            }
            mEditTextUrl.setSummary(sCleanUrl);
            mEditTextUrl.setText(sCleanUrl);
            mEditTextUsername.setText(sUsername);
            mEditTextUsername.setSummary(sUsername);
            mEditTextPassword.setText(sPassword);
            // The summary shows five asterisks whenever a password is stored and is empty
            // otherwise, so the real value never appears in a summary.
            if (this.mPersistentData.getPassword().equalsIgnoreCase("")) {
                mEditTextPassword.setSummary("");

            } else {
                mEditTextPassword.setSummary("*****");
            }
            mEditTextButlerName.setText(sButlerName);
            mEditTextButlerName.setSummary(sButlerName);
            mEditTextSentryUrl.setText(sSentryUrl);
            mEditTextSentryUrl.setSummary(sSentryUrl);
            mEditTextSentryUserID.setText(sSentryUserID);
            mEditTextSentryUserID.setSummary(sSentryUserID);

            mCheckBoxCustomGMT.setChecked(this.mPersistentData.isCustomGMT());
            // Integer settings are shown as strings because EditTextPreference holds text;
            // onPreferenceChange, validatePrefs and closeAndSave parse them back.
            mEditTextGMTOffset.setSummary(String.valueOf(this.mPersistentData.getGMTOffset()));
            mEditTextGMTOffset.setText(String.valueOf(this.mPersistentData.getGMTOffset()));

            mCheckBoxAutoUpdate.setChecked(this.mPersistentData.isAutoUpdate());
            mEditTextAutoUpdateTime.setSummary(String.valueOf(this.mPersistentData.getAutoUpdateTime()));
            mEditTextAutoUpdateTime.setText(String.valueOf(this.mPersistentData.getAutoUpdateTime()));

            // List values are kept as the string form of an integer, and the summary shows the
            // label whose entry value matches it. A value missing from the list's entry values
            // gives a null entry and therefore no summary.
            mListMapMode.setValue(String.valueOf(this.mPersistentData.getMapMode()));
            mListMapMode.setSummary(mListMapMode.getEntry());
            mEditTextDays.setSummary(String.valueOf(this.mPersistentData.getDays()));
            mEditTextDays.setText(String.valueOf(this.mPersistentData.getDays()));
            mEditTextSeparator.setSummary(this.mPersistentData.getSeparator());
            mEditTextSeparator.setText(this.mPersistentData.getSeparator());
            mCheckBoxCompression.setChecked(this.mPersistentData.isCompression());
            mCheckBoxValidatedData.setChecked(this.mPersistentData.getValidatedData());
            mCheckBoxTrustAllCerts.setChecked(this.mPersistentData.isTrustAllCertificates());
            mListStartContains.setValue(String.valueOf(this.mPersistentData.getSearchContains()));
            mListStartContains.setSummary(mListStartContains.getEntry());
            mCheckBoxCase.setChecked(this.mPersistentData.isSearchCase());

            mListTrends.setValue(String.valueOf(this.mPersistentData.getTrend()));
            mListTrends.setSummary(mListTrends.getEntry());

            mListHistogramIntervals.setValue(String.valueOf(this.mPersistentData.getHistogramInterval()));
            mListHistogramIntervals.setSummary(mListHistogramIntervals.getEntry());

            // Demo users cannot enable alarm lines. The flag is cleared on the data object itself
            // and the checkbox is disabled, before the checkbox is set from that flag.
            if (!this.mPersistentData.userIsNotDemo()) {
                this.mPersistentData.setShowAlarmLines(false);
                mCheckBoxShowAlarmLines.setEnabled(false);
            }
            mCheckBoxShowAlarmLines.setChecked(this.mPersistentData.showAlarmLines());

            // Listeners are attached after seeding, so every later user edit passes through
            // onPreferenceChange, which can veto it.
            mEditTextName.setOnPreferenceChangeListener(this);
            mEditTextUrl.setOnPreferenceChangeListener(this);
            mEditTextUsername.setOnPreferenceChangeListener(this);
            mEditTextPassword.setOnPreferenceChangeListener(this);
            mEditTextButlerName.setOnPreferenceChangeListener(this);
            mEditTextSentryUrl.setOnPreferenceChangeListener(this);
            mEditTextSentryUserID.setOnPreferenceChangeListener(this);

            mCheckBoxCustomGMT.setOnPreferenceChangeListener(this);
            mEditTextGMTOffset.setOnPreferenceChangeListener(this);
            mCheckBoxAutoUpdate.setOnPreferenceChangeListener(this);
            mEditTextAutoUpdateTime.setOnPreferenceChangeListener(this);
            mListMapMode.setOnPreferenceChangeListener(this);
            mEditTextDays.setOnPreferenceChangeListener(this);
            mEditTextSeparator.setOnPreferenceChangeListener(this);
            mCheckBoxCompression.setOnPreferenceChangeListener(this);
            mCheckBoxValidatedData.setOnPreferenceChangeListener(this);
            mCheckBoxTrustAllCerts.setOnPreferenceChangeListener(this);
            mListStartContains.setOnPreferenceChangeListener(this);
            mCheckBoxCase.setOnPreferenceChangeListener(this);
            mListTrends.setOnPreferenceChangeListener(this);
            mListHistogramIntervals.setOnPreferenceChangeListener(this);
            mCheckBoxShowAlarmLines.setOnPreferenceChangeListener(this);
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            boolean bRet;
            bRet = true;
            // gmtoffset, autoupdatetime e days devono essere interi
            if ((preference.getKey().equals("edittext_options_gmtoffset")) ||
                    (preference.getKey().equals("edittext_options_autoupdatetime")) ||
                    (preference.getKey().equals("edittext_options_days"))) {
                // For the three integer keys an edit is refused unless it parses as an int: 30 and
                // -5 pass, while 1.5, an empty string and 12h are refused.
                bRet = false;
                try {
                    Integer.parseInt(newValue.toString());
                    bRet = true;

                } catch (Exception oException) {
                    // Un impostazione non valida non è una eccezione
                }
            }
            if (bRet) {
                // Summaries are refreshed only for accepted edits. The exact class check means
                // checkboxes, and any subclass of these two types, keep their summaries unchanged.
                if (preference.getClass() == EditTextPreference.class) {
                    if (preference.getKey().equals("edittext_options_password")) {
                        if (newValue.toString().equalsIgnoreCase("")) {
                            preference.setSummary("");

                        } else {
                            preference.setSummary("*****");
                        }

                    } else {
                        preference.setSummary(newValue.toString());
                    }

                } else if (preference.getClass() == ListPreference.class) {
                    final ListPreference oListPreference = (ListPreference) preference;
                    // The value is set here so that getEntry returns the label of the new choice
                    // rather than the old one. The framework stores the same value again once true
                    // is returned.
                    oListPreference.setValue(newValue.toString());
                    preference.setSummary(oListPreference.getEntry());
                }
            }
            return bRet;
        }

        /**
         * validatePrefs - Valida i dati delle preferencese restituisce vero se i dati sono validi, falso altrimenti
         *
         * @return boolean
         */
        public boolean validatePrefs() {
            SharedPreferences sharedPreferences;

            // Reads what the widgets have persisted, not mPersistentData, so it checks the user's
            // current entries before anything is saved.
            sharedPreferences = getPreferenceScreen().getSharedPreferences();

            // Any non-empty url, username, password or butler means a real account. All four empty
            // is the demo case, which skips the required-field checks. For example, entering only
            // a username makes the other three fields required.
            boolean bIsUserNotDemo = (!sharedPreferences.getString("edittext_options_url", "").equalsIgnoreCase("") || !sharedPreferences.getString("edittext_options_username", "").equalsIgnoreCase("") || !sharedPreferences.getString("edittext_options_password", "").equalsIgnoreCase("") || !sharedPreferences.getString("edittext_options_butler", "").equalsIgnoreCase(""));

            boolean bRet;
            bRet = true;

            // Each empty required field shows its own dialog and clears bRet, so several dialogs
            // can open at once. OK only dismisses and keeps the screen open; Cancel sets
            // RESULT_CANCELED and finishes, dropping the unsaved form.
            if (bIsUserNotDemo) {
                // Name
                // If name is empty - Show an alert
                if (sharedPreferences.getString("edittext_options_name", "").equalsIgnoreCase("")) {
                    final AlertDialog oAlertDialog = new AlertDialog.Builder(mContext).create();
                    bRet = false;
                    oAlertDialog.setTitle(R.string.app_name);
                    oAlertDialog.setMessage(getString(R.string.msg_name_error));
                    oAlertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.msg_button_ok),
                            (dialog, which) -> {
                                // Do nothing
                            });
                    // If you click on the dialog, with "No", you will bypass the preference screen and go to the main screen
                    oAlertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.msg_button_cancel),
                            (dialog, which) -> {
                                Intent intent = new Intent();
                                getActivity().setResult(RESULT_CANCELED, intent);
                                getActivity().finish();
                            });
                    oAlertDialog.show();
                }
                // Username
                // If username is empty - Show an alert
                if (sharedPreferences.getString("edittext_options_username", "").equalsIgnoreCase("")) {
                    final AlertDialog oAlertDialog = new AlertDialog.Builder(mContext).create();
                    bRet = false;
                    oAlertDialog.setTitle(R.string.app_name);
                    oAlertDialog.setMessage(getString(R.string.username_cannot_be_empty));
                    oAlertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.msg_button_ok),
                            (dialog, which) -> {
                                // Do nothing
                            });
                    // If you click on the dialog, with "No", you will bypass the preference screen and go to the main screen
                    oAlertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.msg_button_cancel),
                            (dialog, which) -> {
                                Intent intent = new Intent();
                                getActivity().setResult(RESULT_CANCELED, intent);
                                getActivity().finish();
                            });
                    oAlertDialog.show();
                }
                // Password
                // If password is empty - Show an alert
                if (sharedPreferences.getString("edittext_options_password", "").equalsIgnoreCase("")) {
                    final AlertDialog oAlertDialog = new AlertDialog.Builder(mContext).create();
                    bRet = false;
                    oAlertDialog.setTitle(R.string.app_name);
                    oAlertDialog.setMessage(getString(R.string.password_cannot_be_empty));
                    oAlertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.msg_button_ok),
                            (dialog, which) -> {
                                // Do nothing
                            });
                    // If you click on the dialog, with "No", you will bypass the preference screen and go to the main screen
                    oAlertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.msg_button_cancel),
                            (dialog, which) -> {
                                Intent intent = new Intent();
                                getActivity().setResult(RESULT_CANCELED, intent);
                                getActivity().finish();
                            });
                    oAlertDialog.show();
                }
                // Url
                // If url is empty - Show an alert
                if (sharedPreferences.getString("edittext_options_url", "").equalsIgnoreCase("")) {
                    final AlertDialog oAlertDialog = new AlertDialog.Builder(mContext).create();
                    bRet = false;
                    oAlertDialog.setTitle(R.string.app_name);
                    oAlertDialog.setMessage(getString(R.string.url_cannot_be_empty));
                    oAlertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.msg_button_ok),
                            (dialog, which) -> {
                                // Do nothing
                            });
                    // If you click on the dialog, with "No", you will bypass the preference screen and go to the main screen
                    oAlertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.msg_button_cancel),
                            (dialog, which) -> {
                                Intent intent = new Intent();
                                getActivity().setResult(RESULT_CANCELED, intent);
                                getActivity().finish();
                            });
                    oAlertDialog.show();
                }
                // Butler
                // If butler is empty - Show an alert
                if (sharedPreferences.getString("edittext_options_butler", "").equalsIgnoreCase("")) {
                    final AlertDialog oAlertDialog = new AlertDialog.Builder(mContext).create();
                    bRet = false;
                    oAlertDialog.setTitle(R.string.app_name);
                    oAlertDialog.setMessage(getString(R.string.butler_cannot_be_empty));
                    oAlertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.msg_button_ok),
                            (dialog, which) -> {
                                // Do nothing
                            });
                    // If you click on the dialog, with "No", you will bypass the preference screen and go to the main screen
                    oAlertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.msg_button_cancel),
                            (dialog, which) -> {
                                Intent intent = new Intent();
                                getActivity().setResult(RESULT_CANCELED, intent);
                                getActivity().finish();
                            });
                    oAlertDialog.show();
                }
                // Sentry
                // - se sentry URL è null o vuoto e sentry userid NON è null o vuoto allora devono essere alziati errori
                // - se sentry URL NON è null o vuoto e sentry userid è null o vuoto allora devono essere alziati errori
                if ((sharedPreferences.getString("edittext_options_sentry_url", "").trim().isEmpty() && !sharedPreferences.getString("edittext_options_sentry_userid", "").trim().isEmpty()) || (!sharedPreferences.getString("edittext_options_sentry_url", "").trim().isEmpty() && sharedPreferences.getString("edittext_options_sentry_userid", "").trim().isEmpty())) {
                    // The two sentry fields must be given together. After trimming, both blank or
                    // both filled passes; a filled url with a blank user id, or the reverse,
                    // fails.
                    final AlertDialog oAlertDialog = new AlertDialog.Builder(mContext).create();
                    bRet = false;
                    oAlertDialog.setTitle(R.string.app_name);
                    oAlertDialog.setMessage(getString(R.string.sentry_url_userid_cannot_be_empty));
                    oAlertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.msg_button_ok),
                            (dialog, which) -> {
                                // Do nothing
                            });
                    // If you click on the dialog, with "No", you will bypass the preference screen and go to the main screen
                    oAlertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.msg_button_cancel),
                            (dialog, which) -> {
                                Intent intent = new Intent();
                                getActivity().setResult(RESULT_CANCELED, intent);
                                getActivity().finish();
                            });
                    oAlertDialog.show();
                }
            }

            // Gmt Offset and autoupdate time
            // If they are not integer numbers the preferences are not valid
            try {
                // Offset and update-time errors show no dialog; a value that does not parse only
                // makes the result false. A missing key falls back to its default.
                Integer.parseInt(sharedPreferences.getString("edittext_options_gmtoffset", String.valueOf(PersistentData.GMT_OFFSET_DEFAULT)));
            } catch (Exception oException) {
                bRet = false;
            }
            try {
                Integer.parseInt(sharedPreferences.getString("edittext_options_autoupdatetime", String.valueOf(PersistentData.AUTO_UPDATE_TIME_DEFAULT)));
            } catch (Exception oException) {
                bRet = false;
            }
            // Days
            // Must be an integer between 1 and 7 (between 1 and 3 for the demo user), otherwise show an alert
            try {
                // The upper limit depends on PersistentStorage.data, the active configuration, not
                // on this form's fields: DAYS_MAX for a non-demo user, DAYS_MAX_DEMO otherwise.
                // Zero and negative values always fail, and a non-numeric value fails through the
                // catch without a dialog.
                int iDays = Integer.parseInt(sharedPreferences.getString("edittext_options_days", String.valueOf(PersistentData.DAYS_DEFAULT)));
                if (PersistentStorage.data.userIsNotDemo()) {
                    if (iDays <= 0 || iDays > PersistentData.DAYS_MAX) {
                        final AlertDialog oAlertDialog = new AlertDialog.Builder(mContext).create();
                        bRet = false;
                        oAlertDialog.setTitle(R.string.app_name);
                        oAlertDialog.setMessage(getString(R.string.msg_days_error));
                        oAlertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.msg_button_ok),
                                (dialog, which) -> {
                                    // Do nothing
                                });
                        oAlertDialog.show();
                    }
                } else {
                    if (iDays <= 0 || iDays > PersistentData.DAYS_MAX_DEMO) {
                        final AlertDialog oAlertDialog = new AlertDialog.Builder(mContext).create();
                        bRet = false;
                        oAlertDialog.setTitle(R.string.app_name);
                        oAlertDialog.setMessage(getString(R.string.msg_days_demo_error));
                        oAlertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.msg_button_ok),
                                (dialog, which) -> {
                                    // Do nothing
                                });
                        oAlertDialog.show();
                    }
                }
            } catch (Exception oException) {
                bRet = false;
            }
            // An empty separator is refused for demo and real accounts alike.
            if (sharedPreferences.getString("edittext_options_separator", "").equalsIgnoreCase("")) {
                final AlertDialog oAlertDialog = new AlertDialog.Builder(mContext).create();
                bRet = false;
                oAlertDialog.setTitle(R.string.app_name);
                oAlertDialog.setMessage(getString(R.string.msg_separator_error));
                oAlertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.msg_button_ok),
                        (dialog, which) -> {
                            // Do nothing
                        });
                oAlertDialog.show();
            }
            // True only if none of the checks above cleared it.
            return bRet;
        }

        /**
         * closeAndSave - Chiude la finestra delle preferenze e salva i dati
         *
         * @return boolean
         */
        public boolean closeAndSave() {
            SharedPreferences sharedPreferences;
            boolean bRet;
            bRet = false;
            try {
                // Nothing is written unless validatePrefs passes; the dialogs it shows tell the
                // user what to correct.
                if (validatePrefs()) {
                    sharedPreferences = getPreferenceScreen().getSharedPreferences();
                    // Salvo la vecchia configurazione
                    ConfigurationDTO oldConfiguration = getConfigurationFromPersistentData(mPersistentData);
                    Log.d(TAG, "OldConfiguration: " + oldConfiguration);
                    String oldSentryUrl = mPersistentData.getCleanSentryUrl();
                    Log.d(TAG, "OldSentryUrl: " + oldSentryUrl);
                    String oldSentryUserID = mPersistentData.getSentryUserID();
                    Log.d(TAG, "OldSentryUserID: " + oldSentryUserID);
                    // Read once, from the launch intent. Together with CURRENT_OPTIONS it decides
                    // whether subscriptions are touched.
                    boolean isEditingActiveConfiguration = isEditingActiveConfiguration();
                    Log.d(TAG, "isEditingActiveConfiguration: " + isEditingActiveConfiguration);
                    // One runner is shared by the unsubscribe and subscribe calls, which are
                    // issued in that order.
                    final TaskRunner taskRunner = new TaskRunner();
                    // Inizio a salvare nuovi dati
                    boolean bIsUserNotDemo = (!sharedPreferences.getString("edittext_options_url", "").equals("") || !sharedPreferences.getString("edittext_options_username", "").equals("") || !sharedPreferences.getString("edittext_options_password", "").equals("") || !sharedPreferences.getString("edittext_options_butler", "").equals(""));
                    // Same demo rule as in validatePrefs, but with case-sensitive equals; against
                    // an empty string both give the same answer. A real account copies all seven
                    // connection fields from the form, the name among them.
                    if (bIsUserNotDemo) {
                        this.mPersistentData.setName(sharedPreferences.getString("edittext_options_name", ""));
                        this.mPersistentData.setCleanUrl(sharedPreferences.getString("edittext_options_url", ""));
                        this.mPersistentData.setUsername(sharedPreferences.getString("edittext_options_username", ""));
                        this.mPersistentData.setPassword(sharedPreferences.getString("edittext_options_password", ""));
                        this.mPersistentData.setButler(sharedPreferences.getString("edittext_options_butler", ""));
                        this.mPersistentData.setCleanSentryUrl(sharedPreferences.getString("edittext_options_sentry_url", ""));
                        this.mPersistentData.setSentryUserID(sharedPreferences.getString("edittext_options_sentry_userid", ""));

                        // Nuova configurazione
                        ConfigurationDTO newConfiguration = getConfigurationFromPersistentData(mPersistentData);
                        Log.d(TAG, "New Configuration: " + newConfiguration);

                        String newSentryUrl = mPersistentData.getCleanSentryUrl();
                        String newSentryUserID = mPersistentData.getSentryUserID();

                        // Subscriptions change only for the active configuration, whether it was
                        // opened as CURRENT_OPTIONS or flagged through the intent. Saving any
                        // other configuration leaves them alone.
                        if (mConfigIndex == CURRENT_OPTIONS || isEditingActiveConfiguration) {
                            Log.d(TAG, "mConfigIndex == CURRENT_OPTIONS, verifico configurazione per aggiornamento sottoscrizione Sentry");
                            Log.d(TAG, "AreConfigurationValuesChanged: " + areConfigurationValuesChanged(oldConfiguration, oldSentryUrl, oldSentryUserID, newConfiguration, newSentryUrl, newSentryUserID));
                            // Nothing is sent when url, username, butler and both sentry values
                            // are unchanged apart from letter case, as when only the name or the
                            // days change. Otherwise the old registration is dropped if it was
                            // complete, and a new one is made if the new values are complete.
                            if (areConfigurationValuesChanged(oldConfiguration, oldSentryUrl, oldSentryUserID, newConfiguration, newSentryUrl, newSentryUserID)) {
                                // Eseguo unsubscribe solo se i valori iniziali sono dati 'impostati'
                                Log.d(TAG, "AreSentryOptionsSet oldConfiguration: " + areSentryOptionsSet(oldSentryUrl, oldSentryUserID));
                                // When a subscribe is about to follow, true is passed, so the
                                // unsubscribe outcome stays silent and the user sees only the
                                // subscribe toast.
                                if (areSentryOptionsSet(oldSentryUrl, oldSentryUserID)) {
                                    // Procedo con unsubscribe
                                    unsubscribeNotificationService(oldConfiguration, oldSentryUrl, areSentryOptionsSet(newSentryUrl, newSentryUserID), taskRunner);
                                }
                                // Eseguo subscribe solo se i valori di nuova configurazione sono dati 'impostati'
                                Log.d(TAG, "AreSentryOptionsSet newConfiguration: " + areSentryOptionsSet(newSentryUrl, newSentryUserID));
                                if (areSentryOptionsSet(newSentryUrl, newSentryUserID)) {
                                    // Procedo con subscribe
                                    subscribeNotificationService(newConfiguration, newSentryUrl, taskRunner);
                                }
                            }
                        }

                    } else {
                        // Reimposto i valori della configurazione demo
                        this.mPersistentData.setCleanUrl(PersistentData.URL_DEFAULT);
                        // All connection fields empty means the demo. The stored values are reset
                        // to the PersistentData defaults, the url on the previous line included,
                        // and both sentry values become null; the name keeps its old value.
                        this.mPersistentData.setUsername(PersistentData.USER_NAME_DEFAULT);
                        this.mPersistentData.setPassword(PersistentData.PASSWORD_DEFAULT);
                        this.mPersistentData.setButler(PersistentData.BUTLER_DEFAULT);
                        // Null, not an empty string, is stored for both sentry values, and
                        // areConfigurationValuesChanged handles null on the old side separately.
                        this.mPersistentData.setCleanSentryUrl(null);
                        this.mPersistentData.setSentryUserID(null);

                        // Switching to the demo only unsubscribes. False is passed so the user
                        // sees the unsubscribe outcome, since no subscribe follows.
                        if (mConfigIndex == CURRENT_OPTIONS || isEditingActiveConfiguration) {
                            // Eseguo unsubscribe solo se i valori di vecchia configurazione non sono null o vuoti
                            Log.d(TAG, "AreSentryOptionsSet oldConfiguration: " + areSentryOptionsSet(oldSentryUrl, oldSentryUserID));
                            if (areSentryOptionsSet(oldSentryUrl, oldSentryUserID)) {
                                // Procedo con unsubscribe
                                unsubscribeNotificationService(oldConfiguration, oldSentryUrl, false, taskRunner);
                            }
                        }
                    }

                    // Settings common to demo and real accounts are copied on every save. The
                    // three integer text fields have just passed validation; a list value that
                    // does not parse lands in the catch and makes the save return false.
                    this.mPersistentData.setCustomGMT(sharedPreferences.getBoolean("checkbox_options_customgmt", false));
                    this.mPersistentData.setGMTOffset(Integer.parseInt(sharedPreferences.getString("edittext_options_gmtoffset", String.valueOf(PersistentData.GMT_OFFSET_DEFAULT))));
                    this.mPersistentData.setAutoUpdate(sharedPreferences.getBoolean("checkbox_options_autoupdate", false));
                    this.mPersistentData.setAutoUpdateTime(Integer.parseInt(sharedPreferences.getString("edittext_options_autoupdatetime", String.valueOf(PersistentData.AUTO_UPDATE_TIME_DEFAULT))));
                    // Each fallback applies only when its key is absent from SharedPreferences.
                    this.mPersistentData.setMapMode(Integer.parseInt(sharedPreferences.getString("list_options_mapmode", String.valueOf(GoogleMap.MAP_TYPE_NORMAL))));
                    this.mPersistentData.setDays(Integer.parseInt(sharedPreferences.getString("edittext_options_days", String.valueOf(PersistentData.DAYS_DEFAULT))));
                    this.mPersistentData.setSeparator(sharedPreferences.getString("edittext_options_separator", PersistentData.SEPARATOR_DEFAULT));
                    this.mPersistentData.setCompression(sharedPreferences.getBoolean("checkbox_options_compression", true));
                    this.mPersistentData.setValidatedData(sharedPreferences.getBoolean("checkbox_validated_data", false));
                    this.mPersistentData.setSearchContains(Integer.parseInt(sharedPreferences.getString("list_options_startcontains", String.valueOf(PersistentData.SEARCH_CONTAINS))));
                    this.mPersistentData.setSearchCase(sharedPreferences.getBoolean("checkbox_options_case", false));
                    this.mPersistentData.setTrustAllCertificates(sharedPreferences.getBoolean("checkbox_options_trustallcerts", false));
                    this.mPersistentData.setTrend(Integer.parseInt(sharedPreferences.getString("list_options_trends", String.valueOf(PersistentData.TRENDS.TREND_24H))));
                    this.mPersistentData.setHistogramInterval(Integer.parseInt(sharedPreferences.getString("list_options_histogram_intervals", String.valueOf(PersistentData.HISTOGRAM_INTERVALS.INTERVAL_1H))));
                    this.mPersistentData.setShowAlarmLines(sharedPreferences.getBoolean("checkbox_show_alarm_lines", true));
                    // Commits by index: the active slot is replaced, a new configuration is
                    // appended to the end of configList, and an existing index overwrites its
                    // entry.
                    if (mConfigIndex == CURRENT_OPTIONS) {
                        PersistentStorage.data = this.mPersistentData;

                    } else if (mConfigIndex == NEW_OPTIONS) {
                        PersistentStorage.configList.add(this.mPersistentData);

                    } else {
                        PersistentStorage.configList.set(mConfigIndex, this.mPersistentData);
                    }
                    bRet = true;
                }
            } catch (Exception oException) {
                // Any exception makes the save return false, so the activity stays open.
                bRet = false;
            }
            return bRet;
        }

        /**
         * Reads the IS_EDITING_ACTIVE_CONFIGURATION extra from the hosting activity's launch
         * intent. An absent key, a missing extras bundle or a detached fragment all give false.
         */
        private boolean isEditingActiveConfiguration() {
            if (this.getActivity() != null) {
                Bundle bundle = this.getActivity().getIntent().getExtras();
                if (bundle != null)
                    return bundle.getBoolean(Costanti.IS_EDITING_ACTIVE_CONFIGURATION);
                else {
                    Log.e(TAG, "bundle == null");
                    return false;
                }
            } else {
                Log.e(TAG, "this.getActivity() == null");
                return false;
            }
        }

        /**
         * True only when both values are non-null and non-blank after trimming. For example, a
         * filled url with a user id of a single space gives false.
         */
        private boolean areSentryOptionsSet(String sentryUrl, String sentryUserID) {
            return sentryUrl != null && !sentryUrl.trim().isEmpty() && sentryUserID != null && !sentryUserID.trim().isEmpty();
        }

        /**
         * The old url, username and butler must be non-null, because equalsIgnoreCase is called on
         * them. Old Sentry values are null for the demo and then equal only a null new value. A
         * null new value counts as changed, since equalsIgnoreCase(null) is false.
         */
        private boolean areConfigurationValuesChanged(ConfigurationDTO oldConfiguration, String oldSentryUrl, String oldSentryUserID, ConfigurationDTO newConfiguration, String newSentryUrl, String newSentryUserID) {
            String oldConfUrl = oldConfiguration.getUrl();
            String oldConfUsername = oldConfiguration.getUsername();
            String oldConfButler = oldConfiguration.getButler();

            String newConfUrl = newConfiguration.getUrl();
            String newConfUsername = newConfiguration.getUsername();
            String newConfButler = newConfiguration.getButler();

            // Example: old username Admin and new admin count as unchanged, while an old sentry
            // url of null and a new empty string count as changed.
            return !oldConfUrl.equalsIgnoreCase(newConfUrl) || !oldConfUsername.equalsIgnoreCase(newConfUsername)
                    || !oldConfButler.equalsIgnoreCase(newConfButler)
                    || !(oldSentryUrl == null ? newSentryUrl == null : oldSentryUrl.equalsIgnoreCase(newSentryUrl))
                    || !(oldSentryUserID == null ? newSentryUserID == null : oldSentryUserID.equalsIgnoreCase(newSentryUserID));
        }

        /**
         * Registers the given configuration with the notification service at newSentryUrl. In
         * debug mode the configuration is replaced by a mock from DAOMockNotification, while the
         * given url is still used.
         */
        private void subscribeNotificationService(ConfigurationDTO oldConfiguration, String newSentryUrl, TaskRunner taskRunner) {
            ConfigurationDTO configuration = null;

            if (Application.isDebugMode()) {
                DAOMockNotification daoMockNotification = new DAOMockNotification();
                configuration = daoMockNotification.getActiveConfigurationMock();
            } else
                configuration = oldConfiguration;

            SubscribeNotificationService subscribeNotificationService = new SubscribeNotificationService(configuration, newSentryUrl);
            // The listener receives a NotificationAPIResponse or null. Only response code 200
            // counts as success; a null result or any other code shows the failure toast, with the
            // service's last error appended when it has one.
            subscribeNotificationService.setIWSUpdateListener((result, cause) -> {
                // Toasts use the application context from Application, so they do not depend on
                // this fragment still being attached.
                Context appContext = Application.getInstance().getApplicationContext();
                if (result == null) {
                    Log.e(TAG, "SubscribeNotificationService failed! NotificationAPIResponse == null");
                    showErrorMessage(appContext.getString(R.string.sentry_subscription_failed), subscribeNotificationService.getLastError(), appContext);
                } else {
                    NotificationAPIResponse notificationAPIResponse = (NotificationAPIResponse) result;
                    Log.d(TAG, "SubscribeNotificationService Response: " + notificationAPIResponse);
                    if (notificationAPIResponse.getResponseCode() == 200) {
                        Log.i(TAG, "SubscribeNotificationService successful!");
                        Toast.makeText(appContext, appContext.getString(R.string.sentry_subscription_successful), Toast.LENGTH_LONG).show();
                    } else {
                        Log.e(TAG, "SubscribeNotificationService failed! Response code: " + notificationAPIResponse.getResponseCode());
                        showErrorMessage(appContext.getString(R.string.sentry_subscription_failed), subscribeNotificationService.getLastError(), appContext);
                    }
                }
            });
            taskRunner.executeSync(subscribeNotificationService);
        }

        private void showErrorMessage(String message, String errorCause, Context appContext) {
            // Appends the cause after a colon when it is non-empty: message Failed with cause
            // timeout gives Failed: timeout, while a null or empty cause gives the message alone.
            Toast.makeText(appContext, errorCause != null && !errorCause.isEmpty() ? message + ": " + errorCause : message, Toast.LENGTH_LONG).show();
        }

        /**
         * Copies url, username, butler and the sentry user id from the data, then adds the
         * device's language tag and the stored Firebase token. The sentry url is not part of the
         * DTO; it is handed to the services separately.
         */
        private ConfigurationDTO getConfigurationFromPersistentData(PersistentData persistentData) {
            ConfigurationDTO config = new ConfigurationDTO();
            config.setUrl(persistentData.getCleanUrl());
            config.setUsername(persistentData.getUsername());
            config.setButler(persistentData.getButler());
            config.setLanguage(getLanguageCode());
            config.setFirebaseToken(getFirebaseToken());
            config.setUserID(persistentData.getSentryUserID());
            return config;
        }

        private String getLanguageCode() {
            // Builds a language-region tag from the default locale. Italian in Italy gives it-IT,
            // English in any region gives en-US, and a locale with no country, such as plain fr,
            // gives fr- with nothing after the dash.
            String lang = Locale.getDefault().getLanguage();
            String region = Locale.getDefault().getCountry().toUpperCase();
            if (lang.equals("en")) { // per l'inglese va impostato di default US
                region = "US";
            }
            lang += "-";
            lang += region;
            return lang;
        }

        private String getFirebaseToken() {
            // The token is kept as JSON in the default SharedPreferences under
            // Costanti.FIREBASE_TOKEN and decoded into a String with Gson. If the key is missing,
            // getString returns null, Gson returns null for that, and the DTO gets a null token.
            final Context appContext = Application.getInstance().getApplicationContext();
            final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);
            final Gson gson = new Gson();

            return gson.fromJson(sharedPreferences.getString(Costanti.FIREBASE_TOKEN, null), new TypeToken<String>() {
            }.getType());
        }

        /**
         * Removes the old registration at oldSentryUrl, using the mock configuration in debug mode
         * just as subscribe does. The outcome is always logged, but when isNewSentryDataSet is
         * true every toast is suppressed, because the subscribe that follows reports to the user
         * instead.
         */
        private void unsubscribeNotificationService(ConfigurationDTO oldConfiguration, String oldSentryUrl, boolean isNewSentryDataSet, TaskRunner taskRunner) {
            ConfigurationDTO configuration = null;

            if (Application.isDebugMode()) {
                DAOMockNotification daoMockNotification = new DAOMockNotification();
                configuration = daoMockNotification.getActiveConfigurationMock();
            } else
                configuration = oldConfiguration;

            UnsubscribeNotificationService unsubscribeNotificationService = new UnsubscribeNotificationService(configuration, oldSentryUrl);
            unsubscribeNotificationService.setIWSUpdateListener((result, cause) -> {
                Context appContext = Application.getInstance().getApplicationContext();
                if (result == null) {
                    Log.e(TAG, "UnsubscribeNotificationService failed! NotificationAPIResponse == null");
                    if (!isNewSentryDataSet)
                        showErrorMessage(appContext.getString(R.string.sentry_unsubscription_failed), unsubscribeNotificationService.getLastError(), appContext);
                } else {
                    NotificationAPIResponse notificationAPIResponse = (NotificationAPIResponse) result;
                    Log.d(TAG, "UnsubscribeNotificationService Response: " + notificationAPIResponse);
                    if (notificationAPIResponse.getResponseCode() == 200) {
                        Log.i(TAG, "UnsubscribeNotificationService successful!");
                        if (!isNewSentryDataSet)
                            Toast.makeText(appContext, appContext.getString(R.string.sentry_unsubscription_successful), Toast.LENGTH_LONG).show();
                    } else {
                        Log.e(TAG, "UnsubscribeNotificationService failed! Response code: " + notificationAPIResponse.getResponseCode());
                        if (!isNewSentryDataSet)
                            showErrorMessage(appContext.getString(R.string.sentry_unsubscription_failed), unsubscribeNotificationService.getLastError(), appContext);
                    }
                }
            });
            taskRunner.executeSync(unsubscribeNotificationService);
        }
    }
}
