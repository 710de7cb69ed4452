/*
 * Sets up process-wide state when the app starts. The app stores itself as a static singleton and
 * registers lifecycle callbacks that track the resumed activity and hide the soft keyboard when an
 * activity pauses. It then writes the debug flag as false and loads saved data through
 * PersistentStorage. Flags and tokens are kept in the default SharedPreferences as Gson-encoded
 * JSON strings under keys from Costanti. getInstance returns null until onCreate has run, and each
 * preferences helper here goes through it.
 */
package it.cae.droidmaps2;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import it.cae.droidmaps2.model.DTO.ConfigurationDTO;
import it.cae.droidmaps2.persistance.DAOMockNotification;

public class Application extends android.app.Application
{
    public static final String TAG = "Application";
    private Activity currentActivity = null;

    private static Application singleton;

    public static Application getInstance()
    {
        return singleton;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        Log.d(TAG, "Applicazione creata...");

        // Inside an Application, getApplicationContext returns this same object, so the cast
        // holds.
        singleton = (Application) getApplicationContext();
        singleton.registerActivityLifecycleCallbacks(new ActivityManager());

        // Runs on every start, so the stored flag is false afterwards and isDebugMode finds a
        // value.
        setDebugMode(false);

        //reads the saved data
        PersistentStorage.setContext(this);
        PersistentStorage.read();
    }


    private void setDebugMode(boolean isDebugMode)
    {
        SharedPreferences sharedpref = PreferenceManager.getDefaultSharedPreferences(Application.getInstance().getApplicationContext());
        Gson gson = new Gson();
        SharedPreferences.Editor prefsEditor = sharedpref.edit();
        // Gson turns the boolean into the text "true" or "false"; commit writes synchronously
        // before returning.
        String jsonString = gson.toJson(isDebugMode);
        prefsEditor.putString(Costanti.IS_DEBUG_MODE,jsonString);
        prefsEditor.commit();
    }

    public static boolean isDebugMode()
    {
        SharedPreferences sharedpref = PreferenceManager.getDefaultSharedPreferences(Application.getInstance().getApplicationContext());
        Gson gson = new Gson();
        String jsonStringPrev = sharedpref.getString(Costanti.IS_DEBUG_MODE,null);
        Type type = new TypeToken<Boolean>() {}.getType();
        // The TypeToken parses the stored text back into a Boolean, which is unboxed on return.
        return (Boolean) gson.fromJson(jsonStringPrev,type);
    }



    private class ActivityManager implements ActivityLifecycleCallbacks
    {
        @Override
        public void onActivityStopped(Activity activity)
        {
            // Clears only when the stopping activity is the tracked one, because when moving from
            // activity A to B, B resumes before A stops; clearing unconditionally would lose B.
            if (currentActivity == activity)
            {
                Log.d(TAG, "currentActivity stopped: " + activity);
                currentActivity = null;
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }

        @Override
        public void onActivityDestroyed(Activity activity) { }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

        @Override
        public void onActivityStarted(Activity activity) { }

        @Override
        public void onActivityResumed(Activity activity)
        {
            Log.d(TAG, "currentActivity initialized: " + activity);
            // The activity that resumed last becomes the current one.
            currentActivity = activity;
        }

        @Override
        public void onActivityPaused(Activity activity)
        {
            // currentActivity still points at the pausing activity here, because it's cleared only
            // on stop. The keyboard is hidden from the window of that activity's focused view, and
            // the checks skip the call when there is no tracked activity or no focus.
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (inputMethodManager != null && inputMethodManager.isActive() && Application.getInstance().getCurrentActivity() != null && Application.getInstance().getCurrentActivity().getCurrentFocus() != null)
                inputMethodManager.hideSoftInputFromWindow(Application.getInstance().getCurrentActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Builds a PersistentData from the active configuration that DAOMockNotification returns and
     * fills the remaining settings with PersistentData defaults or fixed values. It then installs
     * the result as PersistentStorage.data and stores the configuration's Firebase token.
     */
    private void saveActiveConfigurationMock()
    {
        DAOMockNotification daoMockNotification = new DAOMockNotification();
        ConfigurationDTO configurationDTO = daoMockNotification.getActiveConfigurationMock();

        PersistentData mockData = new PersistentData();
        mockData.setName("Test configuration");
        mockData.setCleanUrl(configurationDTO.getUrl());
        mockData.setUsername(configurationDTO.getUsername());
        mockData.setPassword("<password>");
        mockData.setButler(configurationDTO.getButler());
        mockData.setCleanSentryUrl("http://203.0.113.10:5000");
        mockData.setSentryUserID(configurationDTO.getUserID());

        mockData.setCustomGMT(false);
        mockData.setGMTOffset(PersistentData.GMT_OFFSET_DEFAULT);
        mockData.setAutoUpdate(false);
        mockData.setAutoUpdateTime(PersistentData.AUTO_UPDATE_TIME_DEFAULT);

        mockData.setMapMode(GoogleMap.MAP_TYPE_NORMAL);

        mockData.setDays(PersistentData.DAYS_DEFAULT);
        mockData.setSeparator(PersistentData.SEPARATOR_DEFAULT);
        mockData.setCompression(true);
        mockData.setValidatedData(false);
        mockData.setSearchContains(PersistentData.SEARCH_CONTAINS);
        mockData.setSearchCase(false);
        mockData.setTrustAllCertificates(false);
        mockData.setTrend(PersistentData.TRENDS.TREND_24H);
        mockData.setHistogramInterval(PersistentData.HISTOGRAM_INTERVALS.INTERVAL_1H);
        mockData.setShowAlarmLines(true);
        PersistentStorage.data = mockData;

        //Save firebase token
        saveFirebaseToken(configurationDTO.getFirebaseToken());
    }

    private void saveFirebaseToken(String token)
    {
        SharedPreferences sharedpref = PreferenceManager.getDefaultSharedPreferences(Application.getInstance().getApplicationContext());
        Gson gson = new Gson();
        SharedPreferences.Editor prefsEditor = sharedpref.edit();
        // The token is stored as JSON, so a token abc is saved as "abc" with quotes and must be
        // read back through Gson.
        String jsonString = gson.toJson(token);
        prefsEditor.putString(Costanti.FIREBASE_TOKEN,jsonString);
        prefsEditor.commit();
    }

    public Activity getCurrentActivity()
    {
        // Null before any activity resumes and after the tracked one stops.
        return this.currentActivity;
    }
}
