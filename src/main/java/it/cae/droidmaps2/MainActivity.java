/*
 * Runs the app's main screen: a two-page pager with the map at position 0 and the list at position
 * 1, plus a chain of web service calls that fills the shared static Data holders. CallWS fetches
 * basic data. When extended elements come back it calls getDataStatus and then getSettings;
 * otherwise it goes straight to getSettings. The settings callback builds the alert-state map and
 * the filter list, then redraws both pages through refreshMapAndView. Each successful stage may
 * start an AutoRefresh task whose callback, onTaskUpdate, starts CallWS again. toggleMenu marks
 * the busy state while calls run, and the search box, sort dialog and filter dialog all act on the
 * page that is currently shown.
 */
package it.cae.droidmaps2;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.collection.LruCache;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.FensaLio.WebServices.DataService2.AlertState;
import com.FensaLio.WebServices.DataService2.BasicData;
import com.FensaLio.WebServices.DataService2.CustomFilter;
import com.FensaLio.WebServices.DataService2.DataStatus;
import com.FensaLio.WebServices.DataService2.Settings;
import com.FensaLio.WebServices.DataService2.VectorAlertState;
import com.FensaLio.WebServices.DataService2.VectorCustomFilters;
import com.FensaLio.WebServices.DataService2.VectorDataStatus;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import it.cae.droidmaps2.activity.NotificationDetailsActivity;
import it.cae.droidmaps2.activity.NotificationListActivity;
import it.cae.droidmaps2.persistance.TaskRunner;
import it.cae.droidmaps2.proxy.CallWSGetBasicData;
import it.cae.droidmaps2.proxy.CallWSGetDataStatus;
import it.cae.droidmaps2.proxy.CallWSGetSettings;
import it.cae.droidmaps2.proxy.IWSUpdateListener;
import it.cae.droidmaps2.util.AuthenticationUtils;
import it.cae.droidmaps2.util.TZConverter;
import it.cae.droidmaps2.viewmodel.MainViewModel;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.concurrent.Future;

/**
 * Besides being the screen, the activity is the listener for search text, AutoRefresh ticks, the
 * sort and filter dialog choices, and data reload requests.
 */
public class MainActivity extends AppCompatActivity
        implements SearchView.OnQueryTextListener, ITaskUpdateListener, ChooseSortDialogFragment.OnDialogSelectorListener, ChooseFilterDialogFragment.OnDialogSelectorListener, OnReloadDataListener
{
    /**
     * Static, so every instance shares it. It is assigned only by the ViewModel observer in
     * initializeViewModel, so addBitmapDescrToMemoryCache and getBitmapDescrFromMemCache may only
     * be called after that observer has delivered a cache.
     */
    private static LruCache<String, BitmapDescriptor> mBitmapDescrMemoryCache;
    /**
     * Holds the most recent web service error, prefixed with the name of the call that failed;
     * each failure overwrites it.
     */
    public static String LastError;
    /**
     * Copy of the persisted start tick, set at the end of onCreate after the tick has been
     * generated if it was missing.
     */
    public static String TickStart;
    public static final int REQUEST_OPTIONS = 1;
    public static final int REQUEST_SENSORLIST = 2;
    public static final int REQUEST_GRAPH = 3;
    public static final int REQUEST_CONFIGURATIONS = 4;
    public static final int REQUEST_SELECTIVE = 5;
    /**
     * Namespace passed to every web service call through setNameSpace.
     */
    public static final String NAMESPACE = "cae.it";
    /**
     * Prefix for the implicit intent actions, the configIndex extra key and the log tag.
     */
    public static final String PACKAGE_NAME = "it.cae.droidmaps2";
    private ViewPagerAdapter viewPagerAdapter;
    private static int MAPS_FRAGMENT_INDEX;
    private static int RETAIN_FRAGMENT_INDEX;
    private static final int VIEW_FRAGMENT_INDEX = 1;
    /**
     * Never assigned, so it keeps the default 0, which is the map page position that
     * onPageSelected maps to MAPS_TAB_NAME.
     */
    public static int MAPS_TAB_INDEX;
    /**
     * Tab label and the key onTabChange compares against with equalsIgnoreCase; changing it
     * changes both.
     */
    public static String MAPS_TAB_NAME = "MAPS";
    /**
     * Matches position 1 in onPageSelected; onQueryTextChange uses it to route search text to the
     * list page.
     */
    public static int RECYCLER_TAB_INDEX = 1;
    public static String RECYCLER_TAB_NAME = "VIEW";
    /**
     * Periodic reload task; null means no timer is running. It is created only while auto update
     * is on and none exists, which keeps the stages from starting a second timer.
     */
    private AutoRefresh mAutoRefresh;
    /**
     * Each call object is paired with the Future below it. The object is set to null on success or
     * cancellation, so a non-null object means the call may still be pending, which CancelWS,
     * checkWSRunning and the error callbacks rely on.
     */
    private CallWSGetBasicData mWSGetBasicData;
    private Future<?> futureGetBasicData;
    private CallWSGetDataStatus mWSGetDataStatus;
    private Future<?> futureGetDataStatus;
    private CallWSGetSettings mWSGetSettings;
    private Future<?> futureGetSettings;
    /**
     * Besides the refresh item, a non-null value marks that the one-time search setup in
     * onPrepareOptionsMenu has already run.
     */
    private MenuItem mButtonRefresh = null;
    private MenuItem mSearchItem;
    private SearchView mSearchView;
    private ProgressBar mWSProgressBar = null;
    /**
     * Reset by CallWS and set by the first error dialog of a round, so each round shows at most
     * one connection error; while it is true, onQueryTextChange ignores typed text.
     */
    private boolean mAlertSent = false;
    private FloatingActionButton mFabSort, mFabFilter;
    private FloatingActionButton mFab;
    /**
     * Animations that play when the sort and filter buttons are expanded or hidden; the margin
     * shifts happen in the expand and hide methods.
     */
    private Animation show_fab_sort, hide_fab_sort;
    private Animation show_fab_filter, hide_fab_filter;

    private MapsFragment mMaps;
    private RecyclerViewFragment mRecyView;
    private Context mContext;
    /**
     * Same object as this; used inside anonymous callbacks, where this would refer to the
     * callback.
     */
    private MainActivity mInstance;
    /**
     * Runs every web service call and the auto refresh asynchronously and cancels them through
     * their Futures.
     */
    private final TaskRunner taskRunner = new TaskRunner();
    private MainViewModel mainViewModel;

    // Variable in which we put the titles for the tabs
    CharSequence Titles[] = {MAPS_TAB_NAME, RECYCLER_TAB_NAME};

    /**
     * Swiping is disabled in onCreate, so the current item changes only through tab taps.
     */
    private ViewPager2 viewPager;

    // FAB
    private boolean fabFilterStatus = false;
    /**
     * True while the sort button is expanded; its hide and expand methods shift margins by
     * relative amounts, so this flag must stay in step or the button drifts.
     */
    private boolean fabSortStatus = false;
    /**
     * Index of the sort column chosen in the sort dialog, 0 to 6 as handled in orderBy and
     * invertFromLastOrder.
     */
    private int mOrderBySelected = 0;
    /**
     * Index into Data.customFilters, where 0 is the "no filter" entry.
     */
    private int mFilterSelected = 0;
    /**
     * Sort direction per column. Each is flipped before use on a dialog choice, so the station
     * name column starting at 1 sorts with -1 the first time it is picked, while refreshMapAndView
     * reuses the stored value without flipping.
     */
    private int mStatNameOrder = 1;
    private int mElementOrder = -1;
    private int mStateOrder = -1;
    private int mValueOrder = -1;
    private int mMuOrder = -1;
    private int mIncrementOrder = -1;
    private int mTimeOrder = 1;
    /**
     * Kept from the inflated menu so toggleMenu can disable closing while calls run.
     */
    private MenuItem mMenuItemClose = null;
    /**
     * Last filter index confirmed by a successful settings load; the refresh button restores
     * mFilterSelected to it when the user cancels a reload.
     */
    private int mPreviousFilter = 0;

    /**
     * Full class name used as the debug log tag.
     */
    private final String TAG = MainActivity.class.getName();

    /**
     * Receives the result of the preferences or configuration list screen. Only RESULT_OK acts:
     * the new settings are stored, pending calls are cancelled, the auto refresh is started or
     * stopped to match the new setting, and a full reload follows.
     */
    ActivityResultLauncher<Intent> requestOptionsOrConfigurationsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        // Written first so the reload and the timer read the settings just
                        // confirmed.
                        PersistentStorage.write();
                        // Drops calls that were started with the old settings before the new round
                        // begins.
                        CancelWS();
                        toggleMenu(true);
                        // Auto update was just switched on, so a timer is started at the
                        // configured interval.
                        if (PersistentStorage.data.isAutoUpdate() && (mAutoRefresh == null))
                        {
                            mAutoRefresh = new AutoRefresh(PersistentStorage.data.getAutoUpdateTime(), mInstance);
                            mAutoRefresh.setIUpdateListener(mInstance);
                            futureAutoRefresh = taskRunner.executeAsync(mAutoRefresh);
                        }
                        else if (!PersistentStorage.data.isAutoUpdate() && (mAutoRefresh != null))
                        {
                            // Auto update was switched off; the timer is cancelled if still live
                            // and the field cleared so a later enable can create a new one.
                            if ((futureAutoRefresh != null) && !futureAutoRefresh.isCancelled())
                            {
                                taskRunner.cancel(mAutoRefresh, futureAutoRefresh, true);
                            }
                            mAutoRefresh = null;
                        }
                        // Passing true is what makes onTaskUpdate start CallWS.
                        onTaskUpdate(true);
                    }
                }
            });

    /**
     * Future of the running AutoRefresh, checked before cancelling here and in onDestroy.
     */
    private Future<?> futureAutoRefresh;

    /**
     * Builds the pager, tabs, buttons and ViewModel link, asks for missing permissions, loads
     * stored configurations and makes sure a start tick exists. initializeViewModel must run
     * before any caller uses the bitmap cache.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.i(PACKAGE_NAME, "onCreate...");
        setContentView(R.layout.main);
        try
        {
            // Force the overflow menu even on devices with a hardware menu key
            ViewConfiguration vc = ViewConfiguration.get(this);
            // getDeclaredField throws rather than returning null when the field is absent, so that
            // case ends in the empty catch and the default menu key behaviour stays.
            Field f = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (f != null)
            {
                f.setAccessible(true);
                f.setBoolean(vc, false);
            }
        }
        catch (Exception ignored)
        {
        }
        mContext = this;
        mInstance = this;
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        // A missing or outdated Play services install only triggers the library's error dialog;
        // setup continues regardless.
        int result = googleAPI.isGooglePlayServicesAvailable(getApplicationContext());
        if (result != ConnectionResult.SUCCESS)
        {
            googleAPI.getErrorDialog(this, result, 69).show();
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Set a Toolbar to replace the ActionBar
        setSupportActionBar(toolbar);
        // Its visibility doubles as the busy flag that the refresh item and onPrepareOptionsMenu
        // read.
        mWSProgressBar = (ProgressBar) findViewById(R.id.wsProgress);

        // Change status bar color
        Window window = getWindow();
        // Clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Finally change the color
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.primary_dark));
        // Set up the view pager
        viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), getLifecycle());
        viewPager = findViewById(R.id.pager);
        // A limit of 2 keeps both pages alive, so the map and list fragments keep their state when
        // the tab changes.
        viewPager.setOffscreenPageLimit(2);
        // Swiping is off, so tabs are the only way to change page.
        viewPager.setUserInputEnabled(false);
        viewPager.setAdapter(viewPagerAdapter);
        // Add page change listener
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
                // Do nothing;
            }

            @Override
            public void onPageSelected(int position)
            {
                Log.d(TAG, "onPageSelected: " + position);
                // Position 0 is the map page and 1 the list page, matching Titles; other positions
                // are ignored.
                if (position == 0)
                {
                    onTabChange(MAPS_TAB_NAME);
                }
                else if (position == 1)
                {
                    onTabChange(RECYCLER_TAB_NAME);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
                // Do nothing;
            }
        });
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        // Labels come from Titles by position, and tab taps move the pager, which fires
        // onPageSelected.
        TabLayoutMediator tabLayoutMediator =
                new TabLayoutMediator(tabLayout, viewPager,
                        (tab, position) -> tab.setText(Titles[position]));
        tabLayoutMediator.attach();
        mFabSort = (FloatingActionButton) findViewById(R.id.fab_sort);
        mFabSort.setOnClickListener(view ->
        {
            // Preselects the current column; the choice comes back through onSelectedOrder. Any
            // expanded buttons are folded away after the dialog opens.
            ChooseSortDialogFragment sortDialog = ChooseSortDialogFragment.newInstance(R.array.order_by_choice, mOrderBySelected, (Activity) mContext);
            sortDialog.show(getSupportFragmentManager(), "");
            if (fabFilterStatus) hideFabFilter();
            if (fabSortStatus) hideFabSort();
        });
        mFabFilter = (FloatingActionButton) findViewById(R.id.fab_filter);
        mFabFilter.setOnClickListener(view ->
        {
            // The filter list exists only after a settings load has succeeded, so until then this
            // button does nothing.
            if (Data.customFilters != null)
            {
                // The dialog takes a CharSequence array, so the filter names, "no filter" first,
                // are copied across.
                CharSequence[] filtersOnly = new CharSequence[Data.customFilters.size()];
                for (int i = 0; i < filtersOnly.length; i++)
                {
                    filtersOnly[i] = Data.customFilters.get(i);
                }

                // The current index is preselected; the choice comes back through
                // onSelectedFilter.
                ChooseFilterDialogFragment filterDialog = ChooseFilterDialogFragment.newInstance(filtersOnly, mFilterSelected, (Activity) mContext);
                filterDialog.show(getSupportFragmentManager(), "");
                if (fabFilterStatus) hideFabFilter();
                if (fabSortStatus) hideFabSort();
            }
        });
        show_fab_sort = AnimationUtils.loadAnimation(getApplication(), R.anim.fab_sort_show);
        hide_fab_sort = AnimationUtils.loadAnimation(getApplication(), R.anim.fab_sort_hide);
        show_fab_filter = AnimationUtils.loadAnimation(getApplication(), R.anim.fab_filter_show);
        hide_fab_filter = AnimationUtils.loadAnimation(getApplication(), R.anim.fab_filter_hide);
        mFab = (FloatingActionButton) findViewById(R.id.fab);
        // The main button always toggles the filter button; the sort button is only offered off
        // the map page, since sorting applies to the list.
        mFab.setOnClickListener(view ->
        {
            if (!fabFilterStatus)
            {
                expandFabFilter();
            }
            else
            {
                hideFabFilter();
            }
            if (viewPager.getCurrentItem() != 0)
            {
                if (!fabSortStatus)
                {
                    expandFabSort();
                }
                else
                {
                    hideFabSort();
                }
            }
        });

        // Accent is the no-filter look; PopulateCustomFilters switches to yellow and a filter icon
        // while a filter is active.
        mFab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.accent)));
        // Links the static bitmap cache to the ViewModel before any fragment can ask for
        // descriptors.
        initializeViewModel();

        // Permissions
        int permissionCheckFine = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);
        int permissionCheckCoarse = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        int permissionWrite = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permissionRead = ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // If any of the four permissions is missing, all four are requested together with request
        // code 0.
        if ((permissionCheckFine != PackageManager.PERMISSION_GRANTED)
                || (permissionCheckCoarse != PackageManager.PERMISSION_GRANTED)
                || (permissionWrite != PackageManager.PERMISSION_GRANTED)
                || (permissionRead != PackageManager.PERMISSION_GRANTED))
        {
            ActivityCompat.requestPermissions(this
                    , new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
        }

        // Serializable stuff
        Archive.init(mContext);
        // When the archive can be written, an existing configuration archive switches to
        // multi-configuration mode and its list is imported and validated; otherwise single mode
        // is set. If it cannot be written, the mode is left unchanged. The mode decides which
        // submenu onPrepareOptionsMenu hides.
        if (Archive.isWriteable())
        {
            if (Archive.existsCfg())
            {
                PersistentStorage.setSingleCfg(false);
                PersistentStorage.configList = Archive.importCfg();
                Archive.validateCfg(PersistentStorage.configList);
            }
            else
            {
                PersistentStorage.setSingleCfg(true);
            }
        }
        // The tick is generated once from the current milliseconds and written to storage, so
        // later launches reuse the same value.
        String tickStart = PersistentStorage.data.getIdTickStart();
        if ((tickStart == null) || (tickStart.equals("")))
        {
            tickStart = String.valueOf(System.currentTimeMillis());
            PersistentStorage.data.setIdTickStart(tickStart);
            PersistentStorage.write();
        }
        TickStart = tickStart;
        Log.d(TAG, "Token Firebase: " + this.getFirebaseToken());
    }

    /**
     * The cache lives in the ViewModel so it outlives activity recreation; each value it emits
     * replaces the static reference, which the static cache methods then use.
     */
    private void initializeViewModel()
    {
        mainViewModel = new ViewModelProvider(this).get(MainViewModel.class);
        mainViewModel.getMBitmapDescRetainedCache().observe(this, new Observer<LruCache<String, BitmapDescriptor>>()
        {
            @Override
            public void onChanged(LruCache<String, BitmapDescriptor> newObject)
            {
                mBitmapDescrMemoryCache = newObject;
            }
        });
    }

    /**
     * The token is stored as JSON under the FIREBASE_TOKEN key and decoded with Gson into a
     * String; null comes back when nothing was stored.
     */
    private String getFirebaseToken()
    {
        String storedToken = null;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        Gson gson = new Gson();
        String jsonFirebaseToken = sharedPreferences.getString(Costanti.FIREBASE_TOKEN, null);
        if (jsonFirebaseToken != null)
        {
            Type type = new TypeToken<String>()
            {
            }.getType();
            storedToken = gson.fromJson(jsonFirebaseToken, type);
        }

        return storedToken;
    }

    /**
     * Stores a descriptor only when the key is absent, so the first descriptor for a key wins. The
     * updated cache is then pushed back to the ViewModel so the retained copy matches.
     */
    public void addBitmapDescrToMemoryCache(String key, BitmapDescriptor bitmap)
    {
        if (getBitmapDescrFromMemCache(key) == null)
        {
            mBitmapDescrMemoryCache.put(key, bitmap);
            mainViewModel.updateBitmapDescRetainedCache(mBitmapDescrMemoryCache);
        }
    }

    /**
     * Static so callers can read it without a reference to the activity; the LruCache returns null
     * for an unknown key.
     */
    public static BitmapDescriptor getBitmapDescrFromMemCache(String key)
    {
        return mBitmapDescrMemoryCache.get(key);
    }

    /**
     * Undoes the offsets added by expandFabFilter: a quarter of the width to the right margin and
     * 2.4 heights to the bottom. A 56 px button loses 14 px right and 134 px bottom, which cancels
     * exactly when its size has not changed. It becomes non-clickable so a hidden button ignores
     * taps.
     */
    private void hideFabFilter()
    {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mFabFilter.getLayoutParams();
        layoutParams.rightMargin -= (int) (mFabFilter.getWidth() * 0.25);
        layoutParams.bottomMargin -= (int) (mFabFilter.getHeight() * 2.4);
        mFabFilter.setLayoutParams(layoutParams);
        mFabFilter.startAnimation(hide_fab_filter);
        mFabFilter.setClickable(false);
        fabFilterStatus = false;
    }

    /**
     * Undoes expandFabSort by one and a half of the button's size on each margin, 84 px for a 56
     * px button, and makes it non-clickable.
     */
    private void hideFabSort()
    {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mFabSort.getLayoutParams();
        layoutParams.rightMargin -= (int) (mFabSort.getWidth() * 1.5);
        layoutParams.bottomMargin -= (int) (mFabSort.getHeight() * 1.5);
        mFabSort.setLayoutParams(layoutParams);
        mFabSort.startAnimation(hide_fab_sort);
        mFabSort.setClickable(false);
        fabSortStatus = false;
    }

    /**
     * Moves the filter button up and slightly left of the main button by adding to its margins.
     * Calling it twice without a hide would double the offset, which fabFilterStatus guards
     * against.
     */
    private void expandFabFilter()
    {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mFabFilter.getLayoutParams();
        layoutParams.rightMargin += (int) (mFabFilter.getWidth() * 0.25);
        layoutParams.bottomMargin += (int) (mFabFilter.getHeight() * 2.4);
        mFabFilter.setLayoutParams(layoutParams);
        mFabFilter.startAnimation(show_fab_filter);
        mFabFilter.setClickable(true);
        fabFilterStatus = true;
    }

    /**
     * Moves the sort button diagonally away from the main button by one and a half of its size on
     * each margin; fabSortStatus records that the offset is applied.
     */
    private void expandFabSort()
    {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mFabSort.getLayoutParams();
        layoutParams.rightMargin += (int) (mFabSort.getWidth() * 1.5);
        layoutParams.bottomMargin += (int) (mFabSort.getHeight() * 1.5);
        mFabSort.setLayoutParams(layoutParams);
        mFabSort.startAnimation(show_fab_sort);
        mFabSort.setClickable(true);
        fabSortStatus = true;
    }

    /**
     * Starts a reload round. With an invalid user name it opens the preferences screen through the
     * launcher instead, and a RESULT_OK there reloads again. Otherwise it resets the
     * once-per-round error flag, marks the screen busy and starts the basic data call. Exceptions
     * are only printed.
     */
    public void CallWS()
    {

        try
        {
            Log.i(PACKAGE_NAME, "CallWS()");

            boolean isValidUserName = AuthenticationUtils.isValidUsername(PersistentStorage.data.getUsername(), this);
            Log.d(TAG, "CallWS - isValidUserName: " + isValidUserName);
            if (!isValidUserName)
            {
                // access-denied control
                Intent optionsOrConfigurationsIntent = new Intent(PACKAGE_NAME + ".PreferenceActivity");
                optionsOrConfigurationsIntent.putExtra(MainActivity.PACKAGE_NAME + ".configIndex", PreferenceActivity.CURRENT_OPTIONS);
                requestOptionsOrConfigurationsLauncher.launch(optionsOrConfigurationsIntent);

                return;
            }

            mAlertSent = false;
            toggleMenu(false);

            // create and setup the web service call
            Log.d(TAG, "CallWS - Protocol: " + PersistentStorage.data.getProtocol() + ", URL: " + PersistentStorage.data.getCleanUrl());
            mWSGetBasicData = CallWSGetBasicData.create(PersistentStorage.data.getProtocol(), PersistentStorage.data.getCleanUrl(), "GetBasicData");
            mWSGetBasicData.setParams(PersistentStorage.data);
            mWSGetBasicData.setHttpMethod(1);
            mWSGetBasicData.setNameSpace(NAMESPACE);
            // A null result means failure or cancellation. On success the basic data is stored and
            // the field cleared, so CancelWS and checkWSRunning no longer see the call before the
            // next stage starts.
            mWSGetBasicData.setIWSUpdateListener((ws_result, ws_cancelled) ->
            {
                if (ws_result == null)
                {
                    // web service error
                    toggleMenu(true);
                    Log.d(TAG, "mWSGetBasicData != null: " + (mWSGetBasicData != null));
                    Log.d(TAG, "Cancelled: " + ws_cancelled);
                    // CancelWS nulls this field, so a cancelled call does not show an error
                    // dialog.
                    if (mWSGetBasicData != null)
                    {
                        LastError = "CallWS - mWSGetBasicData - " + mWSGetBasicData.getLastError();
                        Log.d(TAG, "mWSGetBasicData.getLastError(): " + mWSGetBasicData.getLastError());
                        showWSErrorMessage(ws_cancelled, mWSGetBasicData.getLastError());
                    }
                }
                else
                {
                    // success
                    Data.basicData = (BasicData) ws_result;
                    mWSGetBasicData = null;
                    // Device status is requested only when there are extended elements; either way
                    // the round ends with the settings call.
                    if ((Data.basicData.extendedElements != null) && (Data.basicData.extendedElements.size() > 0))
                    {
                        // deviceIds are available, get current configuration data
                        getDataStatus();
                    }
                    else
                    {
                        // no deviceIds, get alarm settings data
                        getSettings();
                    }
                }
            });
            futureGetBasicData = taskRunner.executeAsync(mWSGetBasicData);
        }
        catch (Exception e)
        {
            System.err.println(e.toString());
        }

    }

    /**
     * Second stage of the round, reached only from the basic data callback with extended elements
     * present. Its success handler stores the statuses, updates the last update label, sorts the
     * elements by station name and moves on to getSettings.
     */
    private void getDataStatus()
    {
        Log.i(PACKAGE_NAME, "getDataStatus()");
        try
        {
            toggleMenu(false);

            // create and setup the web service call
            mWSGetDataStatus = CallWSGetDataStatus.create(PersistentStorage.data.getProtocol(), PersistentStorage.data.getCleanUrl(), "GetDataStatus");

            mWSGetDataStatus.setParams(PersistentStorage.data);
            mWSGetDataStatus.setHttpMethod(1);
            mWSGetDataStatus.setNameSpace(NAMESPACE);
            mWSGetDataStatus.setIWSUpdateListener(new IWSUpdateListener()
            {
                @Override
                public void onWSUpdate(Object ws_result, boolean ws_cancelled)
                {
                    if (ws_result == null)
                    {
                        // web service error
                        Log.i(PACKAGE_NAME, "mWSGetDataStatus - error management");
                        toggleMenu(true);
                        Log.d(TAG, "mWSGetDataStatus != null: " + (mWSGetDataStatus != null));
                        Log.d(TAG, "Cancelled: " + ws_cancelled);
                        if (mWSGetDataStatus != null)
                        {
                            LastError = "CallWS - mWSExecuteElaboration - " + mWSGetDataStatus.getLastError();
                            Log.d(TAG, "mWSGetDataStatus.getLastError(): " + mWSGetDataStatus.getLastError());
                            showWSErrorMessage(ws_cancelled, mWSGetDataStatus.getLastError());
                        }
                    }
                    else
                    {
                        // success
                        Log.i(PACKAGE_NAME, "mWSGetDataStatus - success");
                        PopulateDataStatusHMap((VectorDataStatus) ws_result);
                        mWSGetDataStatus = null;
                        toggleMenu(true);
                        // Basic data always exists here because this stage is reached only after
                        // the basic data callback.
                        if (Data.basicData.extendedElements != null)
                        {
                            updateTextLastData();
                            Data.basicData.extendedElements.sortByStatName();
                        }

                        if (Data.basicData.extendedElements != null)
                        {
                            getSettings();
                        }

                        // set auto-update timer
                        if (PersistentStorage.data.isAutoUpdate() && (mAutoRefresh == null))
                        {
                            mAutoRefresh = new AutoRefresh(PersistentStorage.data.getAutoUpdateTime(), mInstance);
                            mAutoRefresh.setIUpdateListener(mInstance);
                            futureAutoRefresh = taskRunner.executeAsync(mAutoRefresh);
                        }
                    }
                }

                // Rebuilt from scratch each round, so ids missing from the response disappear; for
                // duplicate ids the first status in the response is kept.
                private void PopulateDataStatusHMap(VectorDataStatus dataStatus)
                {
                    Data.dataStatusHMap = new HashMap<>();
                    for (DataStatus ds : dataStatus)
                    {
                        if (!Data.dataStatusHMap.containsKey(ds.id))
                        {
                            Data.dataStatusHMap.put(ds.id, ds);
                        }
                    }
                }
            });

            futureGetDataStatus = taskRunner.executeAsync(mWSGetDataStatus);
        }
        catch (Exception e)
        {
            System.err.println(e.toString());
        }
    }

    /**
     * Shows only hours and minutes when the last update falls on the current UTC day, otherwise
     * DD/MM/YYYY HH:MM. The day test compares UTC calendar fields, while the printed fields come
     * from the calendar in the configured offset. A zero timestamp prints "--", and any exception
     * is only printed.
     */
    private void updateTextLastData()
    {
        Log.i(PACKAGE_NAME, "updateTextLastData()");
        try
        {
            // Get current UTC and lastUpdate (UTC) Date and Time
            Calendar calendarUTCCurrent = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            Calendar calendarUTCLastUpdate = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            calendarUTCLastUpdate.setTime(Data.basicData.extendedElements.getLastUpdate());

            // Get the local TimeZone from the configured GMT offset
            TimeZone timeZoneUTC = TZConverter.FromMinutes(PersistentStorage.data.getGMTOffset());
            // Get lastUpdate local Date and Time
            Calendar calendarLocalLastUpdate = Calendar.getInstance(timeZoneUTC);
            calendarLocalLastUpdate.setTime(Data.basicData.extendedElements.getLastUpdate());
            // Set last update text (local Date and Time)
            if (Data.basicData.extendedElements.getLastUpdate().getTime() == 0)
            {
                mMaps.setTextLastUpdate(getString(R.string.label_last_update) + " --");
            }
            else
            {
                String strLastUpdate = "";
                if ((calendarUTCCurrent.get(Calendar.YEAR) == calendarUTCLastUpdate.get(Calendar.YEAR)) && (calendarUTCCurrent.get(Calendar.MONTH) == calendarUTCLastUpdate.get(Calendar.MONTH)) && (calendarUTCCurrent.get(Calendar.DAY_OF_MONTH) == calendarUTCLastUpdate.get(Calendar.DAY_OF_MONTH)))
                {
                    strLastUpdate += String.format("%02d", (calendarLocalLastUpdate.get(Calendar.HOUR_OF_DAY))) + ":";
                    strLastUpdate += String.format("%02d", (calendarLocalLastUpdate.get(Calendar.MINUTE)));
                }
                else
                {
                    strLastUpdate += String.format("%02d", (calendarLocalLastUpdate.get(Calendar.DATE))) + "/";
                    // Calendar.MONTH counts from 0, hence the +1 for display.
                    strLastUpdate += String.format("%02d", (calendarLocalLastUpdate.get(Calendar.MONTH) + 1)) + "/";
                    strLastUpdate += String.format("%04d", (calendarLocalLastUpdate.get(Calendar.YEAR))) + " ";
                    strLastUpdate += String.format("%02d", (calendarLocalLastUpdate.get(Calendar.HOUR_OF_DAY))) + ":";
                    strLastUpdate += String.format("%02d", (calendarLocalLastUpdate.get(Calendar.MINUTE)));
                }
                mMaps.setTextLastUpdate(getString(R.string.label_last_update) + " " + strLastUpdate);
            }
        }
        catch (Exception e)
        {
            System.err.println(e.toString());
        }
    }

    /**
     * Last stage of the round; it asks for the alert states and custom filters in one request. On
     * success it rebuilds both holders, clears the busy state, redraws the map and list, and
     * starts the timer if auto update is on and none is running. Unlike the other stages, it has
     * no try/catch.
     */
    public void getSettings()
    {
        Log.i(PACKAGE_NAME, "getSettings()");

        toggleMenu(false);

        // create and setup the web service call
        mWSGetSettings = CallWSGetSettings.create(PersistentStorage.data.getProtocol(), PersistentStorage.data.getCleanUrl(), "GetSettings");

        mWSGetSettings.setParams(PersistentStorage.data);
        mWSGetSettings.getSettingTypes().add("AlertStates");
        mWSGetSettings.getSettingTypes().add("CustomFilters");
        mWSGetSettings.setHttpMethod(1);
        mWSGetSettings.setNameSpace(NAMESPACE);
        mWSGetSettings.setIWSUpdateListener((ws_result, ws_cancelled) -> {
            if (ws_result == null)
            {
                // web service error
                toggleMenu(true);
                Log.d(TAG, "mWSGetSettings != null: " + (mWSGetSettings != null));
                Log.d(TAG, "Cancelled: " + ws_cancelled);
                // Cleared by CancelWS, so a cancelled settings call shows no dialog.
                if (mWSGetSettings != null)
                {
                    LastError = "CallWS - mWSGetSettings - " + mWSGetSettings.getLastError();
                    Log.d(TAG, "mWSGetSettings.getLastError(): " + mWSGetSettings.getLastError());
                    showWSErrorMessage(ws_cancelled, mWSGetSettings.getLastError());
                }
            }
            else
            {
                // success
                Settings settings = (Settings) ws_result;
                // Both holders are filled before refreshMapAndView below, which redraws from them.
                PopulateAlertStatesHMap(settings.alertStates);
                PopulateCustomFilters(settings.customFilters);

                mWSGetSettings = null;
                toggleMenu(true);

                refreshMapAndView();

                // set auto-update timer
                if (PersistentStorage.data.isAutoUpdate() && (mAutoRefresh == null))
                {
                    mAutoRefresh = new AutoRefresh(PersistentStorage.data.getAutoUpdateTime(), mInstance);
                    mAutoRefresh.setIUpdateListener(mInstance);
                    futureAutoRefresh = taskRunner.executeAsync(mAutoRefresh);
                }
            }
        });

        futureGetSettings = taskRunner.executeAsync(mWSGetSettings);
    }

    /**
     * Fetches each fragment from the adapter only if it has not been fetched yet and skips any
     * that is still null. It redraws the map and list and reapplies the current sort without
     * flipping its direction. An enabled legend or location layer is switched off and on so it is
     * rebuilt over the new data.
     */
    @Override
    public void refreshMapAndView()
    {
        Log.i(PACKAGE_NAME, "refreshMapAndView()");
        if (mMaps == null)
        {
            mMaps = getMapsFragment();
        }
        if (mMaps != null)
        {
            mMaps.updateMap();
        }

        if (mRecyView == null)
        {
            mRecyView = getRecyclerViewFragment();
        }
        if (mRecyView != null)
        {
            mRecyView.updateList(false);
        }
        orderBy();

        if (mMaps != null)
        {
            if (mMaps.isLegendEnabled())
            {
                mMaps.setLegendEnabled(false);
                mMaps.setLegendEnabled(true);
            }
            if (mMaps.isLocationEnabled())
            {
                mMaps.enableLocation(false);
                mMaps.enableLocation(true);
            }
        }
    }


    /**
     * A stored filter that the server no longer lists is cleared and the selection is reset to 0.
     * Either way the resulting selection is recorded in mPreviousFilter as confirmed. The list is
     * rebuilt with "no filter" at index 0, so server filter i sits at i + 1: server filters A and
     * B give [no filter, A, B].
     */
    private void PopulateCustomFilters(VectorCustomFilters customFilters)
    {
        Log.i(PACKAGE_NAME, "PopulateCustomFilters");
        try
        {
            // An empty server list only clears the stored filter name; the selected indexes are
            // left as they are.
            if (customFilters.size() != 0)
            {
                String currentFilter = PersistentStorage.data.getCurrentFilter();
                boolean found = false;
                for (CustomFilter cf : customFilters)
                {
                    if (currentFilter != null && currentFilter.equals(cf.name))
                    {
                        found = true;
                        break;
                    }
                }
                if (!found)
                {
                    PersistentStorage.data.setCurrentFilter("");
                    mFilterSelected = 0;
                    mPreviousFilter = 0;
                }
                else
                {
                    // The stored filter still exists, so the current selection becomes the
                    // confirmed one that a cancelled refresh returns to.
                    if (mFilterSelected != mPreviousFilter)
                    {
                        mPreviousFilter = mFilterSelected;
                    }
                }
            }
            else
            {
                PersistentStorage.data.setCurrentFilter("");
            }

            // The main button shows the list icon in accent colour with no filter, or the filter
            // icon in yellow with a toast naming the active filter.
            if (PersistentStorage.data.getCurrentFilter().isEmpty())
            {
                Drawable newIcon = ContextCompat.getDrawable(this, R.drawable.ic_list_white_24dp);
                mFab.setImageDrawable(newIcon);
                mFab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.accent)));
            }
            else
            {
                Toast.makeText(mContext, getString(R.string.filter) + ": " + PersistentStorage.data.getCurrentFilter(), Toast.LENGTH_LONG).show();

                Drawable newIcon = ContextCompat.getDrawable(this, R.drawable.ic_filter_list_black_24dp);
                mFab.setImageDrawable(newIcon);
                mFab.setBackgroundTintList(ColorStateList.valueOf(Color.YELLOW));
            }
            // The list is rebuilt even when the server sends none, so it always holds at least the
            // "no filter" entry after a load.
            Data.customFilters = new ArrayList<>();
            Data.customFilters.add(this.getString(R.string.no_filter));
            for (CustomFilter cf : customFilters)
            {
                Data.customFilters.add(cf.name);
            }
        }
        catch (Exception e)
        {
            System.err.println(e.toString());
        }
    }

    /**
     * Rebuilds the map keyed by alert state id; for duplicate ids the first entry in the response
     * is kept, and any exception is only printed.
     */
    private void PopulateAlertStatesHMap(VectorAlertState alertStates)
    {
        Log.i(PACKAGE_NAME, "PopulateAlertStatesHMap");
        try
        {
            Data.alertStatesHMap = new HashMap<>();
            for (AlertState as : alertStates)
            {
                if (!Data.alertStatesHMap.containsKey(as.alertStateId))
                {
                    Data.alertStatesHMap.put(as.alertStateId, as);
                }
            }
        }
        catch (Exception e)
        {
            System.err.println(e.toString());
        }
    }


    /**
     * For each of the three calls that has an object and a live Future, the call is cancelled and
     * both fields are cleared. The clearing makes the completion callbacks skip their error dialog
     * and lets checkWSRunning report idle. The auto refresh timer is not touched here.
     */
    public void CancelWS()
    {
        try
        {
            if ((mWSGetBasicData != null) && (futureGetBasicData != null) && (!futureGetBasicData.isCancelled()))
            {
                Log.i(TAG, "CancelWS - mWSGetBasicData");
                taskRunner.cancel(mWSGetBasicData, futureGetBasicData, true);
                mWSGetBasicData = null;
                futureGetBasicData = null;
            }

            if ((mWSGetDataStatus != null) && (futureGetDataStatus != null) && (!futureGetDataStatus.isCancelled()))
            {
                Log.i(TAG, "CancelWS - mWSGetDataStatus");
                taskRunner.cancel(mWSGetDataStatus, futureGetDataStatus, true);
                mWSGetDataStatus = null;
                futureGetDataStatus = null;
            }

            if ((mWSGetSettings != null) && (futureGetSettings != null) && (!futureGetSettings.isCancelled()))
            {
                Log.i(TAG, "CancelWS - mWSGetSettings");
                taskRunner.cancel(mWSGetSettings, futureGetSettings, true);
                mWSGetSettings = null;
                futureGetSettings = null;
            }

        }
        catch (Exception e)
        {
            System.err.println(e.toString());
        }
    }

    /**
     * Returns true as soon as one of the three calls reports that it is running. Calls that
     * CancelWS has just cleared no longer count, so after a CancelWS only a call it could not
     * cancel makes this true.
     */
    public boolean checkWSRunning()
    {
        boolean result = false;
        try
        {
            if ((mWSGetBasicData != null) && (mWSGetBasicData.isRunning()))
            {
                result = true;
            }
            else if ((mWSGetDataStatus != null) && (mWSGetDataStatus.isRunning()))
            {
                result = true;
            }
            else if ((mWSGetSettings != null) && (mWSGetSettings.isRunning()))
            {
                result = true;
            }

        }
        catch (Exception e)
        {
            System.err.println(e.toString());
        }
        return result;
    }

    /**
     * An initial Back press sends the whole task to the background instead of finishing the
     * activity; repeated Back events and all other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        try
        {
            // Handle the BACK button
            if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
            {
                moveTaskToBack(true);
                return true;
            }
        }
        catch (Exception e)
        {
            System.err.println(e.toString());
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Declared activity configuration changes reach only the default handling; nothing here
     * adjusts the layout.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Uses the search view's window token, so nothing happens before the menu has created the
     * search view.
     */
    public void hideSoftKeyboard()
    {
        if (mSearchView != null)
        {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
        }
    }

    /**
     * The location item starts with the "add" title, which onOptionsItemSelected swaps as location
     * display is toggled. The close item is kept for toggleMenu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        menu.findItem(R.id.menu_location).setTitle(getString(R.string.menu_location_add));
        mMenuItemClose = menu.findItem(R.id.menu_close);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Runs whenever the menu is prepared. It enables items for the user type, build mode and
     * current page, and hides one of the two settings submenus. It wires the search view only
     * once, guarded by mButtonRefresh. Exceptions are only printed.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        try
        {
            // Selective results
            MenuItem selectiveResultsItem = menu.findItem(R.id.menu_selective_results);
            if (PersistentStorage.data.userIsNotDemo())
            {
                selectiveResultsItem.setEnabled(true);
            }
            else
            {
                selectiveResultsItem.setEnabled(false);
            }

            MenuItem notificationsItem = menu.findItem(R.id.menu_notifications);
            // In debug mode the notifications item keeps its inflated state; otherwise it needs a
            // user that is not a demo user and a non-empty server URL and user id.
            if (Application.isDebugMode())
            {
                // Do nothing
            }
            else
            {
                if (PersistentStorage.data.userIsNotDemo()
                        && ((PersistentStorage.data.getCleanSentryUrl() != null) && (!PersistentStorage.data.getCleanSentryUrl().isEmpty()))
                        && ((PersistentStorage.data.getSentryUserID() != null) && (!PersistentStorage.data.getSentryUserID().isEmpty())))
                {
                    notificationsItem.setEnabled(true);
                }
                else
                {
                    notificationsItem.setEnabled(false);
                }
            }

            // MapMode and Location item
            MenuItem mapModeItem = menu.findItem(R.id.menu_mapview);
            MenuItem mapLocationMenu = menu.findItem(R.id.menu_location);
            mapModeItem.setTitle(getString(R.string.mmenu_title));
            // Map type and location only apply on the map page.
            if (viewPager.getCurrentItem() == MAPS_TAB_INDEX)
            {
                mapModeItem.setEnabled(true);
                mapLocationMenu.setEnabled(true);
            }
            else
            {
                mapModeItem.setEnabled(false);
                mapLocationMenu.setEnabled(false);
            }

            // Single configuration mode shows only the options submenu; multi-configuration mode
            // shows only the configuration list.
            if (PersistentStorage.isSingleCfg())
            {
                // Remove Configurations SubMenu
                menu.findItem(R.id.menu_configurations).setVisible(false);
            }
            else
            {
                // Remove Options SubMenu
                menu.findItem(R.id.menu_options).setVisible(false);
            }

            // Avoid double call
            if (mButtonRefresh == null)
            {
                mButtonRefresh = menu.findItem(R.id.menu_refresh);
                // Search
                mSearchItem = menu.findItem(R.id.menu_search);
                mSearchView = (SearchView) mSearchItem.getActionView();
                EditText et = (EditText) mSearchView.findViewById(androidx.appcompat.R.id.search_src_text);
                et.setTextColor(ContextCompat.getColor(this, R.color.text_color_primary));
                et.setHintTextColor(ContextCompat.getColor(this, R.color.text_color_primary));
                mSearchView.setInputType(InputType.TYPE_TEXT_VARIATION_FILTER | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                // Brings the busy indicators in line with any call that started before the menu
                // existed.
                if (checkWSRunning())
                {
                    toggleMenu(false);
                }
                else
                {
                    toggleMenu(true);
                }
                mSearchView.setIconifiedByDefault(true);
                mSearchView.setOnQueryTextListener(this);
                mSearchView.setSubmitButtonEnabled(false);
                mSearchView.setQueryHint(getString(R.string.actionbar_query_hint));
                // Closing the search clears the map filter, redraws the map and hides its station
                // list. Returning false lets SearchView do its default close as well.
                mSearchView.setOnCloseListener(() ->
                {
                    mSearchItem.collapseActionView();
                    mSearchView.onActionViewCollapsed();
                    if (mMaps == null)
                        mMaps = getMapsFragment();
                    if (mMaps != null)
                    {
                        mMaps.updateMap();
                        mMaps.getStationList().setVisibility(View.INVISIBLE);
                        mMaps.setFilter("");
                    }
                    return false;
                });
                mSearchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener()
                {
                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item)
                    {
                        // Clearing and submitting the query fires onQueryTextChange with empty
                        // text, which removes the filter on the current page.
                        mSearchView.setQuery("", true);
                        return true;
                    }

                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item)
                    {
                        return true;
                    }
                });
                if (mMaps == null)
                    mMaps = getMapsFragment();
                // Gives the map fragment the menu so it can update map-related items itself.
                if (mMaps != null)
                    mMaps.setMenu(menu);
            }
            else
            {
                // On later preparations the close item stays disabled while the progress bar shows
                // a call in flight.
                if (mWSProgressBar.getVisibility() == View.VISIBLE)
                {
                    toggleMenu(false);
                }
            }
        }
        catch (Exception e)
        {
            System.err.println(e.toString());
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Folds the expanded buttons away before handling the item. Exceptions are only printed; the
     * return value is true except for the legend item and items passed to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = true;

        try
        {
            if (fabFilterStatus)
            {
                hideFabFilter();
                if (fabSortStatus) hideFabSort();
            }

            switch (item.getItemId())
            {
                case android.R.id.home:
                    // Back from the toolbar goes through onBackPressed; the hardware Back key is
                    // handled separately in onKeyDown.
                    this.onBackPressed();
                    break;

                case R.id.menu_about:
                    Intent aboutIntent = new Intent(PACKAGE_NAME + ".AboutActivity");
                    startActivity(aboutIntent);
                    break;

                case R.id.menu_configurations:
                    // Show configurations list
                    Intent optionsIntent = new Intent(PACKAGE_NAME + ".ConfigurationListActivity");
                    requestOptionsOrConfigurationsLauncher.launch(optionsIntent);
                    break;

                case R.id.menu_options:
                    // Start the preferences activity
                    Intent configurationsIntent = new Intent(PACKAGE_NAME + ".PreferenceActivity");
                    configurationsIntent.putExtra(MainActivity.PACKAGE_NAME + ".configIndex", PreferenceActivity.CURRENT_OPTIONS);
                    requestOptionsOrConfigurationsLauncher.launch(configurationsIntent);
                    break;

                case R.id.menu_refresh:
                    // Check WebServices progressBar
                    if (mWSProgressBar.getVisibility() == View.VISIBLE)
                    {
                        // Cancel the running web service calls
                        CancelWS();
                        toggleMenu(true);
                        mFilterSelected = mPreviousFilter;
                        if (Data.customFilters != null && mFilterSelected < Data.customFilters.size())
                        {
                            PersistentStorage.data.setCurrentFilter(mFilterSelected == 0 ? "" : Data.customFilters.get(mFilterSelected));
                        }
                    }
                    else
                    {
                        // When idle, reloads while keeping the current filter.
                        refreshConfiguration(false);
                    }
                    break;

                case R.id.menu_legend:
                    if (mMaps.isLegendEnabled())
                    {
                        mMaps.setLegendEnabled(false);
                        item.setTitle(getString(R.string.menu_legend_show));
                    }
                    else
                    {
                        mMaps.setLegendEnabled(true);
                        item.setTitle(getString(R.string.menu_legend_hide));
                    }
                    // Returns false for the legend item so the selection is reported as not
                    // consumed.
                    result = false;
                    break;

                case R.id.menu_mapview:
                    MapmodeDialogFragment dialogFragment = new MapmodeDialogFragment();
                    dialogFragment.setMaps(mMaps);
                    dialogFragment.show(getSupportFragmentManager(), "MMENU");
                    break;
                case R.id.menu_location:
                    if (mMaps != null)
                    {
                        // Nothing happens while getFirstMapRun returns true.
                        if (!mMaps.getFirstMapRun())
                        {
                            // Location display needs both location permissions; without them an
                            // information dialog is shown and nothing is toggled.
                            if ((ContextCompat.checkSelfPermission(this,
                                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                                    && (ContextCompat.checkSelfPermission(this,
                                    Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED))
                            {
                                if (mMaps.isLocationEnabled())
                                {
                                    mMaps.enableLocation(false);
                                    item.setTitle(getString(R.string.menu_location_add));
                                }
                                else
                                {
                                    mMaps.enableLocation(true);
                                    item.setTitle(getString(R.string.menu_location_remove));
                                }
                            }
                            else
                            {
                                AlertDialog alert = new AlertDialog.Builder(this).create();
                                alert.setTitle(R.string.app_name);
                                alert.setMessage(getString(R.string.permission_required));
                                alert.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.msg_button_ok),
                                        new DialogInterface.OnClickListener()
                                        {
                                            public void onClick(DialogInterface dialog, int which)
                                            {
                                                // Done nothing
                                            }
                                        });
                                alert.show();
                            }
                        }
                    }
                    break;
                case R.id.menu_search:
                    mSearchItem.expandActionView();
                    break;

                case R.id.menu_selective_results:
                    // Start the selective activity
                    Intent mSelectiveActivity = new Intent(PACKAGE_NAME + ".SelectiveActivity");
                    startActivity(mSelectiveActivity);
                    break;

                case R.id.menu_notifications:
                    Intent mNotificationListActivity = new Intent(this, NotificationListActivity.class);
                    startActivity(mNotificationListActivity);
                    break;

                case R.id.menu_close:
                    // Finish the MainActivity
                    finish();
                    break;

                default:
                    result = super.onOptionsItemSelected(item);
                    break;
            }
        }
        catch (Exception e)
        {
            System.err.println(e.toString());
        }

        return result;
    }

    /**
     * Makes the search box show the filter held by the fragment of the newly selected page. The
     * box is expanded for a non-empty filter and collapsed otherwise, and setQuery with submit
     * reapplies the filter through onQueryTextChange. The last update label is shown only on the
     * map page, the station list is hidden on the list page, the buttons are folded and the
     * keyboard is hidden.
     */
    public void onTabChange(String tabName)
    {
        try
        {
            if (tabName.equalsIgnoreCase(MAPS_TAB_NAME))
            {
                mMaps = getMapsFragment();
                if (mMaps != null)
                {
                    if (mMaps.isLayoutCreated())
                        mMaps.getTextLastUpdate().setVisibility(View.VISIBLE);
                }
                if ((mMaps != null) && (mMaps.getFilter() != null))
                {
                    String filter = mMaps.getFilter();
                    if (filter.equals(""))
                    {
                        if (mSearchItem != null)
                        {
                            mSearchItem.collapseActionView();
                        }
                        if (mSearchView != null)
                        {
                            mSearchView.onActionViewCollapsed();
                        }
                    }
                    else
                    {
                        if (mSearchItem != null)
                        {
                            mSearchItem.expandActionView();
                        }
                        if (mSearchView != null)
                        {
                            mSearchView.onActionViewExpanded();
                        }
                    }
                    if (mSearchView != null)
                    {
                        mSearchView.setQuery(filter, true);
                    }
                }
                else
                {
                    if (mSearchItem != null)
                    {
                        mSearchItem.collapseActionView();
                    }
                    if (mSearchView != null)
                    {
                        mSearchView.onActionViewCollapsed();
                    }
                    if (mSearchView != null)
                    {
                        mSearchView.setQuery("", true);
                    }
                }

                if (fabFilterStatus)
                {
                    hideFabFilter();
                }
                if (fabSortStatus)
                {
                    hideFabSort();
                }
            }
            else if (tabName.equalsIgnoreCase(RECYCLER_TAB_NAME))
            {
                mMaps = getMapsFragment();
                if (mMaps != null)
                {
                    if (mMaps.isLayoutCreated())
                        mMaps.getTextLastUpdate().setVisibility(View.INVISIBLE);
                }
                if (mMaps != null)
                {
                    if (mMaps.isLayoutCreated())
                        mMaps.getStationList().setVisibility(View.INVISIBLE);
                }
                // This branch uses the list fragment already resolved rather than fetching it
                // again; if it has not been resolved yet, the search box is reset to empty.
                if ((mRecyView != null) && (mRecyView.getFilter() != null))
                {
                    String filter = mRecyView.getFilter();
                    if (filter.equals(""))
                    {
                        if (mSearchItem != null)
                        {
                            mSearchItem.collapseActionView();
                        }
                        if (mSearchView != null)
                        {
                            mSearchView.onActionViewCollapsed();
                        }
                    }
                    else
                    {
                        if (mSearchItem != null)
                        {
                            mSearchItem.expandActionView();
                        }
                        if (mSearchView != null)
                        {
                            mSearchView.onActionViewExpanded();
                        }
                    }
                    if (mSearchView != null)
                    {
                        mSearchView.setQuery(filter, true);
                    }
                }
                else
                {
                    if (mSearchItem != null)
                    {
                        mSearchItem.collapseActionView();
                    }
                    if (mSearchView != null)
                    {
                        mSearchView.onActionViewCollapsed();
                    }
                    if (mSearchView != null)
                    {
                        mSearchView.setQuery("", true);
                    }
                }

                if (fabFilterStatus)
                {
                    hideFabFilter();
                }
                if (fabSortStatus)
                {
                    hideFabSort();
                }
            }
            hideSoftKeyboard();
        }
        catch (Exception e)
        {
            System.err.println(e.toString());
        }
    }

    /**
     * Sends the text to the fragment on the current page. On the map page, a non-empty filter also
     * shows the station list and empty text hides it. All text is ignored while an error dialog
     * has been shown this round. It always returns true so SearchView takes no default action.
     */
    @Override
    public boolean onQueryTextChange(String newText)
    {
        if (!mAlertSent)
        {
            if (viewPager.getCurrentItem() == MAPS_TAB_INDEX)
            {
                if (mMaps == null)
                    mMaps = getMapsFragment();
                if ((mMaps != null) && (mMaps.getStationList() != null))
                {
                    if (TextUtils.isEmpty(newText))
                    {
                        mMaps.setFilter("");
                        mMaps.getStationList().setVisibility(View.INVISIBLE);
                    }
                    else
                    {
                        mMaps.setFilter(newText);
                        mMaps.getStationList().setVisibility(View.VISIBLE);
                    }
                }
            }
            else if (viewPager.getCurrentItem() == RECYCLER_TAB_INDEX)
            {
                if (mRecyView == null)
                    mRecyView = getRecyclerViewFragment();
                if (mRecyView != null)
                {
                    if (TextUtils.isEmpty(newText))
                    {
                        mRecyView.setFilter("");
                    }
                    else
                    {
                        mRecyView.setFilter(newText);
                    }
                }
            }
        }
        return true;
    }

    /**
     * Returning false leaves submit to SearchView's default handling; filtering already happens as
     * text changes.
     */
    @Override
    public boolean onQueryTextSubmit(String query)
    {
        return false;
    }

    /**
     * Called by the AutoRefresh listener and by the settings screen launcher; true starts a full
     * reload and false is ignored.
     */
    @Override
    public void onTaskUpdate(boolean result)
    {
        if (result)
        {
            CallWS();
        }
    }

    /**
     * false marks the screen busy: the progress bar shows, the list shows its refresh state and
     * the close item is disabled. true reverses all three. Each target is skipped while it is
     * still null.
     */
    private void toggleMenu(boolean enabled)
    {
        if (enabled)
        {
            if (mWSProgressBar != null)
            {
                mWSProgressBar.setVisibility(View.INVISIBLE);
            }
            if (mRecyView != null)
            {
                mRecyView.setRefreshInProgress(false);
            }
            if (mMenuItemClose != null)
            {
                mMenuItemClose.setEnabled(true);
            }
        }
        else
        {
            if (mWSProgressBar != null)
            {
                mWSProgressBar.setVisibility(View.VISIBLE);
            }
            if (mRecyView != null)
            {
                mRecyView.setRefreshInProgress(true);
            }
            if (mMenuItemClose != null)
            {
                mMenuItemClose.setEnabled(false);
            }
        }
    }

    /**
     * Starts a user-requested reload; setFilter true clears the stored filter first. Pending calls
     * are cancelled. If one still reports running, the user is asked whether to start a new round
     * anyway; otherwise the new round starts at once.
     */
    public void refreshConfiguration(boolean setFilter)
    {
        if (fabFilterStatus)
        {
            hideFabFilter();
            if (fabSortStatus) hideFabSort();
        }

        if (setFilter)
        {
            PersistentStorage.data.setCurrentFilter("");
        }
        CancelWS();
        if (checkWSRunning())
        {
            // Show warning
            AlertDialog alert = new AlertDialog.Builder(this).create();
            alert.setTitle(R.string.app_name);
            alert.setMessage(getString(R.string.msg_update_in_progress_error));
            alert.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.msg_button_yes), (dialog, which) ->
            {
                toggleMenu(false);
                CallWS();
            });
            alert.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.msg_button_no), (dialog, which) ->
            {
                // Done nothing
            });
            alert.show();
        }
        else
        {
            toggleMenu(false);
            CallWS();
        }
    }

    /**
     * Cancelled calls never show a dialog, and only the first failure after CallWS reset
     * mAlertSent does, so a failing chain produces one dialog per round.
     */
    private void showWSErrorMessage(boolean cancelled, String errorMessage)
    {
        if (!cancelled)
        {
            if (!mAlertSent)
            {
                mAlertSent = true;
                AlertDialog alert = new AlertDialog.Builder(this).create();
                alert.setTitle(R.string.app_name);
                alert.setMessage(getString(R.string.msg_connection_error) + ":\n" + errorMessage);
                alert.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.msg_button_ok),
                        (dialog, which) ->
                        {
                            // Done nothing
                        });
                alert.show();
            }
        }
    }

    /**
     * Exposes the pager so other classes can read or change the current page.
     */
    public ViewPager2 getViewPager()
    {
        return viewPager;
    }

    /**
     * Checks the launching intent on every start; because managePushNotificationFlow clears the id
     * extra, the same notification does not reopen its details on later starts.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        Log.i(PACKAGE_NAME, "onStart...");
        managePushNotificationFlow(getIntent());
    }

    /**
     * The new intent is handled directly; setIntent is not called, so getIntent keeps returning
     * the original launch intent.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Check if it is a pushNotification request
        managePushNotificationFlow(intent);
    }

    private void managePushNotificationFlow(Intent intent)
    {
        String notificationRequestID = getNotificationRequestID(intent);
        // Missing, empty or whitespace-only ids are ignored.
        if (notificationRequestID == null || notificationRequestID.trim().isEmpty())
        {
            // Do nothing
        }
        else
        {
            // Overwrites the extra with null on the incoming intent so a later check of the same
            // intent finds no id.
            intent.putExtra(Costanti.NOTIFICATION_REQUEST_ID, (String) null);
            Intent detailsIntent = new Intent(this, NotificationDetailsActivity.class);
            detailsIntent.putExtra(Costanti.NOTIFICATION_REQUEST_ID, notificationRequestID);
            startActivity(detailsIntent);
        }
    }

    /**
     * Returns null when the intent has no extras or the notification id key is absent; the bundle
     * is logged either way.
     */
    private String getNotificationRequestID(Intent intent)
    {
        // Get data.
        String notificationRequestID = null;
        Bundle bundle = intent.getExtras();
        Log.e(TAG, "Bundle: " + bundle);
        if (bundle != null)
        {

            notificationRequestID = bundle.getString(Costanti.NOTIFICATION_REQUEST_ID);
            Log.d(TAG, "NotificationRequestID: " + notificationRequestID);
        }
        else
        {
            Log.e(TAG, "Bundle == null");
        }
        return notificationRequestID;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Log.i(PACKAGE_NAME, "onResume...");
    }

    @Override
    public void onPause()
    {
        super.onPause();
        Log.i(PACKAGE_NAME, "onPause...");
    }

    @Override
    public void onStop()
    {
        super.onStop();
        Log.i(PACKAGE_NAME, "onStop...");
    }

    /**
     * The auto refresh and the calls still running end with this screen.
     */
    @Override
    public void onDestroy()
    {
        // The timer is cancelled before the calls, so it cannot start a new CallWS after they have
        // been stopped.
        if ((futureAutoRefresh != null) && !futureAutoRefresh.isCancelled())
            taskRunner.cancel(mAutoRefresh, futureAutoRefresh, true);
        CancelWS();
        super.onDestroy();
        Log.i(PACKAGE_NAME, "onDestroy...");
    }

    /**
     * Each choice flips that column's direction and then sorts, so picking the same column twice
     * alternates between ascending and descending. The element column starts at -1 and becomes 1
     * on the first pick.
     */
    @Override
    public void onSelectedOrder(int choice)
    {
        mOrderBySelected = choice;
        invertFromLastOrder();
        orderBy();
    }

    /**
     * Flips only the direction of the chosen column; indexes outside 0 to 6 change nothing.
     */
    private void invertFromLastOrder()
    {
        switch (mOrderBySelected)
        {
            case 0:
                mStatNameOrder *= -1;
                break;
            case 1:
                mElementOrder *= -1;
                break;
            case 2:
                mStateOrder *= -1;
                break;
            case 3:
                mValueOrder *= -1;
                break;
            case 4:
                mMuOrder *= -1;
                break;
            case 5:
                mIncrementOrder *= -1;
                break;
            case 6:
                mTimeOrder *= -1;
                break;
            default:
                break;
        }
    }

    /**
     * Applies the chosen column and its stored direction to the list; nothing happens until the
     * list fragment has been resolved, and unknown indexes are ignored.
     */
    private void orderBy()
    {
        if (mRecyView != null)
        {
            switch (mOrderBySelected)
            {
                case 0:
                    mRecyView.orderByStatName(mStatNameOrder);
                    break;
                case 1:
                    mRecyView.orderByDescC(mElementOrder);
                    break;
                case 2:
                    mRecyView.orderByState(mStateOrder);
                    break;
                case 3:
                    mRecyView.orderByValue(mValueOrder);
                    break;
                case 4:
                    mRecyView.orderByMU(mMuOrder);
                    break;
                case 5:
                    mRecyView.orderByIncrement(mIncrementOrder);
                    break;
                case 6:
                    mRecyView.orderByDateTime(mTimeOrder);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Stores the chosen filter's name. Index 0 stores the "no filter" label, which
     * refreshConfiguration(true) then overwrites with "". mPreviousFilter is left unchanged until
     * the settings load confirms the filter, so stopping the reload returns to the old one.
     */
    @Override
    public void onSelectedFilter(int filterNumber)
    {
        mFilterSelected = filterNumber;
        PersistentStorage.data.setCurrentFilter(Data.customFilters.get(mFilterSelected));
        refreshConfiguration(mFilterSelected == 0);
    }

    /**
     * Called through OnReloadDataListener; starts a round the same way the timer does.
     */
    @Override
    public void reloadData()
    {
        CallWS();
    }

    /**
     * Delegates to the pager adapter; callers here check the result for null before use.
     */
    public MapsFragment getMapsFragment()
    {
        return viewPagerAdapter.getMapsFragment();
    }

    public RecyclerViewFragment getRecyclerViewFragment()
    {
        return viewPagerAdapter.getRecyclerViewFragment();
    }
}
