/*
 * Lists the stored configurations in PersistentStorage.configList by name, marking the active one
 * held in PersistentStorage.data, and lets the user add, edit, delete or apply them. Add and edit
 * open PreferenceActivity through two result launchers; on RESULT_OK the list is written out with
 * Archive.exportCfg and redrawn by UpdateList. Applying a row makes it the active configuration
 * while keeping the old idTickStart, and, when the service or Sentry values differ, unsubscribes
 * the old notification service and subscribes the new one through a TaskRunner. The caller gets
 * RESULT_OK when the active configuration was replaced or edited, RESULT_CANCELED otherwise.
 */
package it.cae.droidmaps2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import it.cae.droidmaps2.json.notification.SubscribeNotificationService;
import it.cae.droidmaps2.json.notification.UnsubscribeNotificationService;
import it.cae.droidmaps2.model.DTO.ConfigurationDTO;
import it.cae.droidmaps2.model.DTO.NotificationAPIResponse;
import it.cae.droidmaps2.persistance.DAOMockNotification;
import it.cae.droidmaps2.persistance.TaskRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ConfigurationListActivity extends AppCompatActivity {
    public static final int REQUEST_OPTIONS = 1;
    public static final int REQUEST_CUR_OPTIONS = 2;
    private static final String TAG = ConfigurationListActivity.class.getName();
    Button hButtonAdd;
    TextView hConfigName;
    private Context mContext;
    /**
     * Adapter rows, one map per configuration with the single key configName; rebuilt on every
     * UpdateList.
     */
    ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();
    HashMap<String, String> map;
    private ListView mList;
    private ConfigListAdapter configListAdapter;
    /**
     * Position of the row tapped for applying, read later by the dialog's OK handler.
     */
    private int rowIndexApply;
    /**
     * Set when the active configuration is edited or replaced; checkConfigChanged turns it into
     * the result code.
     */
    private boolean currentCfgIsChanged = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.config_list);

        // ActionBar Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.primary_dark));

        mContext = this;
        hConfigName = findViewById(R.id.hConfigName);
        hButtonAdd = findViewById(R.id.hButtonAdd);
        // Starts the editor through its intent action with the NEW_OPTIONS index, so it builds a
        // new entry instead of editing one.
        hButtonAdd.setOnClickListener(v -> {
            //---Starts a new PrefActivity
            Intent iPref = new Intent("it.cae.droidmaps2.PreferenceActivity");
            //index -2 is a new configuration
            iPref.putExtra("it.cae.droidmaps2.configIndex", PreferenceActivity.NEW_OPTIONS);
            requestOptionsLauncher.launch(iPref);
        });
        mList = findViewById(R.id.listConfig);
        UpdateList();
    }

    /**
     * Used for new configurations and for ones that are not active; PersistentStorage.data is left
     * as it is.
     */
    ActivityResultLauncher<Intent> requestOptionsLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == RESULT_OK) {
                        //---Store the modified configurations
                        Archive.exportCfg(PersistentStorage.configList);
                        //---Update the list of configurations
                        UpdateList();
                    }
                }
            }
    );

    /**
     * Used when the active configuration is edited, so the edited entry must replace
     * PersistentStorage.data.
     */
    ActivityResultLauncher<Intent> requestCurrentOptionsLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == RESULT_OK) {
                        //---Store the modified configurations
                        Archive.exportCfg(PersistentStorage.configList);
                        //---aggiorno le configurazioni
                        for (int i = 0; i < PersistentStorage.configList.size(); i++) {
                            // The match is by name, and each match overwrites data, so with
                            // duplicate names the last one wins; idTickStart is carried over from
                            // the running data.
                            if (PersistentStorage.configList.get(i).getName().equals(PersistentStorage.data.getName())) {
                                String idTickStart = PersistentStorage.data.getIdTickStart();
                                PersistentStorage.data = PersistentStorage.configList.get(i);
                                PersistentStorage.data.setIdTickStart(idTickStart);
                            }
                        }
                        currentCfgIsChanged = true;
                        //---Update the list of configurations
                        UpdateList();
                    }
                }
            }
    );

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key event counts, so holding back acts once; the result is set before
        // finish so the caller receives it.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {
            checkConfigChanged();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Must run before finish or onBackPressed, otherwise the caller gets no result code.
     */
    private void checkConfigChanged() {
        Intent result = new Intent();
        if (currentCfgIsChanged) setResult(RESULT_OK, result);
        else
            setResult(RESULT_CANCELED, result);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retval;
        try {
            // The toolbar Up arrow takes the same path as the back key.
            if (item.getItemId() == android.R.id.home) {
                checkConfigChanged();
                onBackPressed();
                retval = true;
            } else retval = super.onOptionsItemSelected(item);
        } catch (Exception ex) {
            System.err.println(ex.toString());
            retval = false;
        }
        return retval;
    }

    /**
     * Rebuilds the adapter from PersistentStorage.configList and puts the list back where it was
     * scrolled.
     */
    public void UpdateList() {
        int prevIndex = -1;
        int y = -1;
        try {
            if (mList != null) {
                // Saves the first visible row and its pixel offset; for example row 3 scrolled 20
                // px out of view gives prevIndex 3 and y -20, which setSelectionFromTop restores
                // below.
                prevIndex = mList.getFirstVisiblePosition();
                // Child views are indexed relative to the first visible row
                View v = mList.getChildAt(0);
                y = (v == null) ? 0 : v.getTop();
            }
        } catch (Exception ex) {
            System.err.println(ex.toString());
            // -1 skips the restore step instead of jumping to a wrong place.
            prevIndex = -1;
            y = -1;
        }
        try {
            if (mylist != null) {
                if (mylist.size() != 0) {
                    mylist.clear();
                }
            }
            // The old adapter is detached before the new one built from the refilled mylist is
            // set.
            if ((mList != null) && (mList.getAdapter() != null)) {
                configListAdapter.notifyDataSetChanged();
                mList.setAdapter(null);
            }
            // Rows follow configList order, so a row position is also a configList index; edit,
            // delete and apply rely on this.
            for (int i = 0; i < PersistentStorage.configList.size(); i++) {
                map = new HashMap<String, String>();
                map.put("configName", PersistentStorage.configList.get(i).getName());

                mylist.add(map);
            }
            configListAdapter = new ConfigListAdapter(this, mylist);

            // Assign adapter to ListView
            mList.setAdapter(configListAdapter);
            // A row tap asks for confirmation before making that configuration active.
            mList.setOnItemClickListener((parent, clickedView, position, id) -> {
                rowIndexApply = position;
                AlertDialog dialog = new AlertDialog.Builder(mContext).create();
                dialog.setTitle(R.string.app_name);
                dialog.setMessage(getString(R.string.msg_apply_configuration));
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.msg_button_ok), (dialog1, which) -> {
                    // Both configurations are turned into DTOs so their service values can be
                    // compared and sent to the notification services.
                    PersistentData oldConfigurationModel = PersistentStorage.data;
                    ConfigurationDTO oldService = getConfigurationFromPersistentData(oldConfigurationModel);

                    PersistentData selectedConfigurationModel = PersistentStorage.configList.get(rowIndexApply);
                    ConfigurationDTO selectedService = getConfigurationFromPersistentData(selectedConfigurationModel);

                    String oldSentryUrl = PersistentStorage.data.getCleanSentryUrl();
                    String oldSentryUserId = PersistentStorage.data.getSentryUserID();
                    String selectedSentryUrl = PersistentStorage.configList.get(rowIndexApply).getCleanSentryUrl();
                    String selectedSentryUserId = PersistentStorage.configList.get(rowIndexApply).getSentryUserID();

                    // The notification services are called only when a value differs, so applying
                    // a configuration with the same values makes no request.
                    if (areConfigurationValuesChanged(oldService, oldSentryUrl, oldSentryUserId, selectedService, selectedSentryUrl, selectedSentryUserId)) {
                        // Create a task runner to run the notification service calls
                        TaskRunner taskRunner = new TaskRunner();

                        // The old subscription is removed only if Sentry was set on it; its toasts
                        // are suppressed when the new one also has Sentry, leaving the subscribe
                        // outcome as the message shown.
                        if (areSentryOptionsSet(oldSentryUrl, oldSentryUserId)) {
                            unsubscribeNotificationService(oldService, oldSentryUrl, areSentryOptionsSet(selectedSentryUrl, selectedSentryUserId), taskRunner);
                        }

                        // The new subscription is made only when the selected configuration has
                        // both a Sentry URL and a user id.
                        if (areSentryOptionsSet(selectedSentryUrl, selectedSentryUserId)) {
                            subscribeNotificationService(selectedService, selectedSentryUrl, taskRunner);
                        }
                    }

                    // idTickStart belongs to the running session, so it moves to the newly active
                    // configuration.
                    String oldIdTickStart = PersistentStorage.data.getIdTickStart();
                    PersistentStorage.data = PersistentStorage.configList.get(rowIndexApply);
                    PersistentStorage.data.setIdTickStart(oldIdTickStart);
                    currentCfgIsChanged = true;
                    // Returns RESULT_OK and closes, so the caller reloads with the new active
                    // configuration.
                    UpdateList();
                    // Set OK Result
                    Intent mIntent = new Intent();
                    setResult(RESULT_OK, mIntent);
                    finish();
                });

                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.msg_button_no), (dialog1, which) -> {
                });
                dialog.show();
            });
            // Restores the scroll saved above; skipped on the first build or when the read failed.
            if (prevIndex != -1) {
                try {
                    mList.setSelectionFromTop(prevIndex, y);
                } catch (Exception ex) {
                    System.err.println(ex.toString());
                }
            }
        } catch (Exception ex) {
            System.err.println(ex.toString());
        }
    }

    /**
     * Compares case-insensitively. The old service URL, username and butler must be non-null,
     * since equalsIgnoreCase is called on them; a null old Sentry value equals only a null one.
     */
    private boolean areConfigurationValuesChanged(ConfigurationDTO oldService, String oldSentryUrl, String oldSentryUserId, ConfigurationDTO selectedService, String selectedSentryUrl, String selectedSentryUserId) {
        String oldServiceUrl = oldService.getUrl();
        String oldServiceUsername = oldService.getUsername();
        String oldServiceButler = oldService.getButler();

        String selectedServiceUrl = selectedService.getUrl();
        String selectedServiceUsername = selectedService.getUsername();
        String selectedServiceButler = selectedService.getButler();

        return !oldServiceUrl.equalsIgnoreCase(selectedServiceUrl) ||
                !oldServiceUsername.equalsIgnoreCase(selectedServiceUsername) ||
                !oldServiceButler.equalsIgnoreCase(selectedServiceButler) ||
                !(oldSentryUrl == null ? selectedSentryUrl == null : oldSentryUrl.equalsIgnoreCase(selectedSentryUrl)) ||
                !(oldSentryUserId == null ? selectedSentryUserId == null : oldSentryUserId.equalsIgnoreCase(selectedSentryUserId));
    }

    /**
     * Both values must be non-null and non-blank; a user id of "  " counts as unset.
     */
    private boolean areSentryOptionsSet(String sentryUrl, String sentryUserId) {
        return sentryUrl != null && !sentryUrl.trim().isEmpty() &&
                sentryUserId != null && !sentryUserId.trim().isEmpty();
    }

    /**
     * In debug mode a mock configuration replaces the given one; doNotDoToast silences the toasts
     * but not the logging.
     */
    private void unsubscribeNotificationService(ConfigurationDTO oldService, String sentryUrl, boolean doNotDoToast, TaskRunner taskRunner) {
        ConfigurationDTO configuration = oldService;
        if (Application.isDebugMode()) configuration = new DAOMockNotification().getActiveConfigurationMock();

        UnsubscribeNotificationService unsubscribe = new UnsubscribeNotificationService(configuration, sentryUrl);
        unsubscribe.setIWSUpdateListener((result, flags) -> {
            Context context = Application.getInstance().getApplicationContext();
            // A null result or any code other than 200 counts as failure, and the service's last
            // error is shown with the title.
            if (result == null) {
                Log.e(TAG, "UnsubscribeNotificationService failed! NotificationAPIResponse == null");
                if (!doNotDoToast)
                    showErrorMessage(context.getString(R.string.sentry_unsubscription_failed), unsubscribe.getLastError(), context);
            } else {
                NotificationAPIResponse response = (NotificationAPIResponse) result;
                Log.d(TAG, "UnsubscribeNotificationService Response: " + response);
                if (response.getResponseCode() == 200) {
                    Log.i(TAG, "UnsubscribeNotificationService successful!");
                    if (!doNotDoToast)
                        Toast.makeText(context, context.getString(R.string.sentry_unsubscription_successful), Toast.LENGTH_LONG).show();
                } else {
                    Log.e(TAG, "UnsubscribeNotificationService failed! Response code: " + response.getResponseCode());
                    if (!doNotDoToast)
                        showErrorMessage(context.getString(R.string.sentry_unsubscription_failed), unsubscribe.getLastError(), context);
                }
            }
        });
        taskRunner.executeSync(unsubscribe);
    }

    private void showErrorMessage(String title, String lastError, Context context) {
        String subtitle = lastError;
        // The toast shows the title alone when there is no error text, otherwise "title: error".
        if (subtitle == null || subtitle.isEmpty()) Toast.makeText(context, title, Toast.LENGTH_LONG).show();
        else Toast.makeText(context, title + ": " + subtitle, Toast.LENGTH_LONG).show();
    }


    /**
     * URL, username, butler and Sentry user id come from the configuration; language and Firebase
     * token come from the device and the shared preferences.
     */
    private ConfigurationDTO getConfigurationFromPersistentData(PersistentData mConfiguration) {
        ConfigurationDTO service = new ConfigurationDTO();
        service.setUrl(mConfiguration.getCleanUrl());
        service.setUsername(mConfiguration.getUsername());
        service.setButler(mConfiguration.getButler());
        service.setLanguage(getLanguageCode());
        service.setFirebaseToken(getFirebaseToken());
        service.setUserID(mConfiguration.getSentryUserID());
        return service;
    }


    /**
     * For example Italian in Italy gives "it-IT"; any English locale gives "en-US"; a locale with
     * no country such as "de" gives "de-".
     */
    private String getLanguageCode() {
        String currentLanguage = Locale.getDefault().getLanguage();
        String currentCountry = Locale.getDefault().getCountry().toUpperCase();
        if (currentLanguage.equals("en")) currentCountry = "US";

        return currentLanguage + "-" + currentCountry;
    }

    private String getFirebaseToken() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Application.getInstance().getApplicationContext());
        Gson gson = new Gson();
        // The token is stored as JSON text; with no entry the string is null and Gson returns
        // null.
        String json = sharedPreferences.getString(Costanti.FIREBASE_TOKEN, null);
        return gson.fromJson(json, new TypeToken<String>() {
        }.getType());
    }

    /**
     * Unlike unsubscribing, the outcome is always shown as a toast.
     */
    private void subscribeNotificationService(ConfigurationDTO selectedConfiguration, String selectedSentryUrl, TaskRunner taskRunner) {
        ConfigurationDTO configuration = selectedConfiguration;
        if (Application.isDebugMode()) configuration = new DAOMockNotification().getActiveConfigurationMock();

        SubscribeNotificationService subscribe = new SubscribeNotificationService(configuration, selectedSentryUrl);
        subscribe.setIWSUpdateListener((result, flags) -> {
            Context context = Application.getInstance().getApplicationContext();
            if (result == null) {
                Log.e(TAG, "SubscribeNotificationService failed! NotificationAPIResponse == null");
                showErrorMessage(context.getString(R.string.sentry_subscription_failed), subscribe.getLastError(), context);
            } else {
                NotificationAPIResponse response = (NotificationAPIResponse) result;
                Log.d(TAG, "SubscribeNotificationService Response: " + response);
                if (response.getResponseCode() == 200) {
                    Log.i(TAG, "SubscribeNotificationService successful!");
                    Toast.makeText(context, context.getString(R.string.sentry_subscription_successful), Toast.LENGTH_LONG).show();
                } else {
                    Log.e(TAG, "SubscribeNotificationService failed! Response code: " + response.getResponseCode());
                    showErrorMessage(context.getString(R.string.sentry_subscription_failed), subscribe.getLastError(), context);
                }
            }
        });
        taskRunner.executeSync(subscribe);
    }

    /**
     * Binds config_row views itself in getView, adding the active-row radio button and the edit
     * and delete buttons.
     */
    class ConfigListAdapter extends SimpleAdapter {
        ArrayList<HashMap<String, String>> allData;
        Context adContext;

        public ConfigListAdapter(Context context,
                                 List<? extends Map<String, ?>> data) {
            super(context, data, R.layout.config_row,
                    new String[]{"configName"},
                    new int[]{R.id.radioButtonName});

            try {
                adContext = context;
                // The data must be the ArrayList passed by UpdateList; the cast is kept so rows
                // can be read by position.
                allData = (ArrayList<HashMap<String, String>>) data;

            } catch (Exception ex) {
                System.err.println(ex.toString());
            }
        }

        public int getCount() {
            return allData.size();
        }

        public HashMap<String, String> getItem(int position) {
            return allData.get(position);
        }

        /**
         * Reuses convertView when given, so every view is fully reset here, including the radio
         * state.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            View retval = convertView;

            if (retval == null) {
                LayoutInflater inflater = (LayoutInflater) adContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                retval = inflater.inflate(R.layout.config_row, parent, false);
            }
            if (retval != null) {
                try {
                    RadioButton radioName = retval
                            .findViewById(R.id.radioButtonName);
                    TextView _configName = retval
                            .findViewById(R.id.configName);
                    Button _buttonEdit = retval
                            .findViewById(R.id.buttonEdit);
                    Button _buttonDelete = retval
                            .findViewById(R.id.buttonDelete);

                    // The active row is found by name, so two entries sharing a name are both
                    // checked.
                    if (allData.get(position).get("configName").equals(PersistentStorage.data.getName()))
                        radioName.setChecked(true);
                    else
                        radioName.setChecked(false);

                    _configName.setText(allData.get(position).get("configName"));

                    // Non-focusable buttons let a tap on the row itself still reach the list's
                    // item click listener.
                    _buttonEdit.setFocusable(false);
                    _buttonDelete.setFocusable(false);
                    _buttonEdit.setOnClickListener(v -> {
                        Intent iPref = new Intent(
                                "it.cae.droidmaps2.PreferenceActivity");
                        // The row position is the configList index the editor works on; the active
                        // configuration also gets IS_EDITING_ACTIVE_CONFIGURATION and goes through
                        // the launcher that updates PersistentStorage.data.
                        iPref.putExtra("it.cae.droidmaps2.configIndex", position);
                        if (allData.get(position).get("configName").equals(PersistentStorage.data.getName())) {
                            iPref.putExtra(Costanti.IS_EDITING_ACTIVE_CONFIGURATION, true);
                            requestCurrentOptionsLauncher.launch(iPref);
                        } else {
                            requestOptionsLauncher.launch(iPref);
                        }
                    });

                    _buttonDelete.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            AlertDialog dialog = new AlertDialog.Builder(
                                    mContext).create();

                            dialog.setTitle(R.string.app_name);
                            dialog.setMessage(getString(R.string.msg_delete_configuration));
                            dialog.setButton(DialogInterface.BUTTON_POSITIVE,
                                    getString(R.string.msg_button_ok),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            // Removes by the position bound with this row, then
                                            // writes the list and redraws; PersistentStorage.data
                                            // is not changed here.
                                            PersistentStorage.configList
                                                    .remove(position);
                                            //---Store the modified configurations
                                            Archive.exportCfg(PersistentStorage
                                                    .configList);
                                            //---Update the list of configurations
                                            UpdateList();
                                        }
                                    });
                            dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                                    getString(R.string.msg_button_no),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                        }
                                    });
                            dialog.show();
                        }
                    });
                } catch (Exception ex) {
                    System.err.println(ex.toString());
                }

            }
            return retval;
        }
    }

}
