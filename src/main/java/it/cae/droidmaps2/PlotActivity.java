/*
 * Shows one or two measurement series of the elements passed in the starting Intent as a combined
 * line and bar chart, and in landscape also as a scrollable table of timestamped values. onCreate
 * and onConfigurationChanged both run initializeActivity, which picks the layout and then either
 * calls loadAlerts or goes straight to obtainMeasures. loadAlerts calls obtainMeasures from its
 * callback once the alert thresholds are known. The measures callback fills mTwoExElementsArray
 * and then builds the table and the chart. The series flags (mTwoPlots, firstChartIsBar,
 * secondChartIsBar, isRainHistogram), the units, the decimals and mAlertRows are set during
 * loading and read by every later drawing step. A still long press on the chart opens a menu that
 * snapshots the chart layout and saves or exports it with the data.
 */
package it.cae.droidmaps2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.FensaLio.WebServices.DataService2.Alert;
import com.FensaLio.WebServices.DataService2.AlertRow;
import com.FensaLio.WebServices.DataService2.ExtendedElement;
import com.FensaLio.WebServices.DataService2.MeasInfo;
import com.FensaLio.WebServices.DataService2.Settings;
import com.FensaLio.WebServices.DataService2.VectorAlertRow;
import com.FensaLio.WebServices.DataService2.VectorMeasureValue;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.utils.Utils;

import it.cae.droidmaps2.persistance.TaskRunner;
import it.cae.droidmaps2.proxy.CallWSGetMeasures;
import it.cae.droidmaps2.proxy.CallWSGetSettings;
import it.cae.droidmaps2.util.TZConverter;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Future;

/**
 * Registered as the chart's gesture listener so that touches on the chart can open the save/export
 * menu and, in landscape, show or hide the action bar.
 */
public class PlotActivity extends AppCompatActivity implements OnChartGestureListener
{

    /**
     * Holds the plotted elements and the merged rows of date, value1 and value2; obtainMeasures
     * replaces it with a new instance on every load.
     */
    private TwoExElementsArray mTwoExElementsArray;
    private CombinedChart mChart;
    /**
     * The row map most recently built by InitializeDataGrid; each list row gets its own new map,
     * so this field only points at the last one.
     */
    HashMap<String, String> map;
    /**
     * True whenever a second series is drawn, including a lone rain gauge plotted with its
     * histogram clone.
     */
    private boolean mTwoPlots;
    private String sUM1, sUM2;
    /**
     * Backing rows of the landscape list, each keyed by "date", "value1" and "value2"; cleared and
     * refilled on each InitializeDataGrid call.
     */
    ArrayList<HashMap<String, String>> mylist = new ArrayList<>();
    /**
     * Decimal digits of each element, taken from decimals.byteValue(); they size the list number
     * patterns, the Y axis granularity and the alarm padding.
     */
    private int iDecimal1, iDecimal2;
    private DataListAdapter dataListAdapter;
    private LinearLayout mHeaderList;
    /**
     * Axis title views added to the chart layout by initializeLegendAndAxis; they are kept here so
     * that the next call can remove them before adding new ones.
     */
    private TextView xAxisName = null;
    private TextView yLeftAxisName = null;
    private TextView yRightAxisName = null;
    ProgressBar myProgressBar;
    /**
     * Dashed red markers placed by tapping a list row; null while no marker of that axis is shown.
     */
    private LimitLine xMarker = null;
    private LimitLine yMarker = null;
    /**
     * Set only when a single rain gauge is plotted together with a histogram of its own clone.
     */
    private boolean isRainHistogram = false;
    /**
     * Select, for each series, a BarDataSet instead of a LineDataSet in initializePlot, and they
     * also shift bar entries and list markers.
     */
    private boolean firstChartIsBar = false;
    private boolean secondChartIsBar = false;
    private CallWSGetMeasures myWSMeas;
    private CallWSGetSettings mWSGetSettings;
    /**
     * Rows of the first alert returned by the settings call; stays null when alerts are off, the
     * call fails or no alert exists.
     */
    private VectorAlertRow mAlertRows;
    private Future<?> futureGetMeasures;
    private Future<?> futureGetSettings;
    /**
     * Y range of the chart at its first draw; it is captured only while both values are still
     * zero, so later redraws widen for alarms from the data range and not from a range that was
     * already widened.
     */
    private float startingAbsMinY = 0, startingAbsMaxY = 0;
    private boolean legendEnabled = true;
    /**
     * Touch coordinates of the current gesture; onChartLongPressed compares start and end to tell
     * a still press from a drag.
     */
    private float gestureXStart;
    private float gestureYStart;
    private float gestureXEnd;
    private float gestureYEnd;
    private boolean gestureInProgress;
    /**
     * Read again on each initializeActivity call; its orientation chooses the layout and whether
     * the list is built and taps toggle the action bar.
     */
    Configuration configuration;

    @Override
    public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture)
    {
        // Clearing the flag lets the next gesture start record a fresh origin.
        gestureInProgress = false;
    }

    @Override
    public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture)
    {
        // Only the first start callback of a gesture records the origin; the end point is set
        // equal to it, so a press with no translation keeps a zero distance.
        if (!gestureInProgress)
        {
            gestureXStart = me.getX();
            gestureYStart = me.getY();
            gestureXEnd = me.getX();
            gestureYEnd = me.getY();
            gestureInProgress = true;
        }
    }

    @Override
    public void onChartLongPressed(MotionEvent me)
    {
        if (gestureInProgress)
        {
            // Distance in MotionEvent pixels that a finger may move in each direction and still
            // count as a still press.
            float deltaTreshold = 25;

            // Example: a start at (100,200) and an end at (110,215) give distances of 10 and 15,
            // both under 25, so the menu opens; an end at (150,200) gives 50, so the press counts
            // as a drag and the menu stays closed.
            if ((Math.abs(gestureXStart - gestureXEnd) < deltaTreshold) && (Math.abs(gestureYStart - gestureYEnd) < deltaTreshold))
            {
                // A rapid (no dragging), or non moving long press -> ContextMenu
                mChart.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                this.openChartContextMenu();
            }

            // Resetting here means one gesture opens the menu at most once.
            gestureInProgress = false;
        }
    }

    @Override
    public void onChartDoubleTapped(MotionEvent me)
    {
    }

    @Override
    public void onChartSingleTapped(MotionEvent me) {
        // In portrait a single tap does nothing, because the action bar is hidden only in the
        // landscape setup.
        if(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) { //Show/Hide ActionBar on landscape only
            if(this.getSupportActionBar().isShowing()) {
                this.getSupportActionBar().hide();
            } else {
                this.getSupportActionBar().show();
            }
        }

    }

    @Override
    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY)
    {
    }

    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY)
    {
    }

    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY) {
        // Each drag step moves the end point, so a long press that follows a drag fails the
        // distance test.
        if (gestureInProgress)
        {
            gestureXEnd = me.getX();
            gestureYEnd = me.getY();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initializeActivity();
    }

    /**
     * Builds the whole screen from scratch and requests the data again; onConfigurationChanged
     * also calls it. Any exception is only printed, which leaves the progress bar showing.
     */
    private void initializeActivity() {
        try
        {
            configuration = this.getResources().getConfiguration();

            // The landscape layout carries the data list; its header stays invisible until
            // InitializeDataGrid has filled the list.
            if(configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                setContentView(R.layout.plot_por);
            } else {
                setContentView(R.layout.plot_lan);
                mHeaderList = findViewById(R.id.headerListData); //Hide Header label when ListData is hidden
                mHeaderList.setVisibility(View.INVISIBLE);
            }

            // Set a toolbar which will replace the action bar
            Toolbar toolbar = findViewById(R.id.toolbar);
            // The toolbar is optional in the layout; without it there is no support action bar to
            // set up here.
            if (toolbar != null)
            {
                setSupportActionBar(toolbar);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                toolbar.bringToFront();
            }
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.primary_dark));
            // In landscape the action bar gets the primary color at alpha 128 of 255 and starts
            // hidden; single taps on the chart bring it back.
            if(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                int colorWithOpacity;
                int primaryColor = ContextCompat.getColor(this, R.color.primary);

                colorWithOpacity = Color.argb(128, Color.red(primaryColor), Color.green(primaryColor), Color.blue(primaryColor));
                this.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(colorWithOpacity));
                this.getSupportActionBar().hide();
            }

            mChart = findViewById(R.id.chart);
            mChart.setOnChartGestureListener(this);
            // The chart stays hidden behind the progress bar until initializePlot has data to
            // show.
            mChart.setVisibility(View.INVISIBLE);
            mChart.setNoDataText(getString(R.string.no_data_available));
            myProgressBar = findViewById(R.id.progressBarGraph);
            myProgressBar.setVisibility(View.VISIBLE);

            Intent myintent = getIntent();
            // The list of elements to plot arrives serialized in the Intent under this key; a
            // missing extra throws here and the catch below leaves only the progress bar.
            PlottedElements myPlottedElements = (PlottedElements) myintent.getSerializableExtra("it.cae.droidmaps2.PlottedElements");

            //Drop a duplicated second element
            if(myPlottedElements.ExElements.size() > 1 && myPlottedElements.ExElements.get(0).elementId == myPlottedElements.ExElements.get(1).elementId) {

                // Only index 1 is compared with index 0, so the same series is not requested
                // twice.
                myPlottedElements.ExElements.remove(1);
            }

            // Alert thresholds are fetched first only when alarm lines are enabled and the user is
            // not a demo user; that path calls obtainMeasures from its own callback.
            if(PersistentStorage.data.showAlarmLines() && PersistentStorage.data.userIsNotDemo()) {
                loadAlerts(myPlottedElements);
            }
            else
                obtainMeasures(myPlottedElements);
        }
        catch(Exception ex) {
            System.err.println(ex.toString());
        }
    }

    /**
     * Requests the "Alerts" settings of the first element and, when they arrive, keeps the rows of
     * the first alert and then starts the measures request. With an empty element list no request
     * is made and obtainMeasures is never reached.
     */
    private void loadAlerts(PlottedElements myPlottedElements) {
        try {
            mWSGetSettings = CallWSGetSettings.create(PersistentStorage.data.getProtocol(), PersistentStorage.data.getCleanUrl(), "GetSettings");
            mWSGetSettings.setParams(PersistentStorage.data);

            if(myPlottedElements.ExElements.size() > 0) {
                int iId = myPlottedElements.ExElements.get(0).elementId;
                mWSGetSettings.setId(iId);
                mWSGetSettings.getSettingTypes().add("Alerts");
                mWSGetSettings.setHttpMethod(1);
                mWSGetSettings.setNameSpace("cae.it");

                // A null result still moves on to the measures, with mAlertRows left as it was, so
                // the chart is drawn without alarm lines on a first load.
                mWSGetSettings.setIWSUpdateListener((iResult, bCompleted) -> {
                    if(iResult != null) {
                       Settings myCurrentSettings = (Settings)iResult;

                       if(myCurrentSettings.alerts != null && myCurrentSettings.alerts.size() > 0) {
                           Alert firstAlert = myCurrentSettings.alerts.get(0);
                           mAlertRows = firstAlert.alertRows;
                       }
                    }
                    mWSGetSettings = null;
                    try {
                        obtainMeasures(myPlottedElements);
                    } catch (Exception e) {
                        System.err.println(e.toString());
                        // The progress bar is hidden here because a failure in obtainMeasures
                        // would otherwise leave it spinning over an empty chart.
                        myProgressBar.setVisibility(View.GONE);
                    }
                });

                TaskRunner taskRunner = new TaskRunner();
                // The request runs through TaskRunner; the returned Future is kept in
                // futureGetSettings.
                futureGetSettings = taskRunner.executeAsync(mWSGetSettings);
            }
        }
        catch(Exception ex) {
            System.err.println(ex.toString());
        }
    }

    /**
     * Chooses how each element is drawn, builds one GetMeasures request for all series and runs it
     * through TaskRunner. Its callback either shows an error or no-data dialog that finishes the
     * activity, or fills the data and draws the table and the chart.
     */
    private void obtainMeasures(PlottedElements myplottedElements) {
        mTwoExElementsArray = new TwoExElementsArray();

        // dtr is later used as a divisor (marker x position, bar width), so a zero dtr of either
        // element ends the activity here before any request.
        if (myplottedElements.ExElements.get(0).dtr == 0 || myplottedElements.ExElements.size() > 1 && myplottedElements.ExElements.get(1).dtr == 0)
        {
            // Pressing OK closes the activity, because no chart can be drawn with a zero step.
            AlertDialog builder = new AlertDialog.Builder(this).create();
            builder.setTitle(R.string.app_name);
            builder.setMessage(getString(R.string.msg_wrong_dtr));
            builder.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.msg_button_ok), (dialog13, which) -> PlotActivity.this.finish());
            builder.show();
            return;
        }

        // With two elements, each series becomes a bar series exactly when its element is a rain
        // gauge.
        if (myplottedElements.ExElements.size() > 1)
        {
            // two plots
            mTwoPlots = true;
            firstChartIsBar = false;
            secondChartIsBar = false;

            ExtendedElement myExtendedElement1 = myplottedElements.ExElements.get(0);
            ExtendedElement myExtendedElement2 = myplottedElements.ExElements.get(1);

            if (myExtendedElement1.isRainGauge()) {
                firstChartIsBar = true;
            }

            if (myExtendedElement2.isRainGauge()) {
                secondChartIsBar = true;
            }
        }
        else if (myplottedElements.ExElements.size() == 1)
        {
            // one plot
            mTwoPlots = false;
            firstChartIsBar = false;
            secondChartIsBar = false;

            // A lone rain gauge is plotted as two series: its own values and a histogram of a
            // clone of itself. Its id is requested twice, plain and with the histogram
            // elaboration, and each result fills one series.
            if (myplottedElements.ExElements.get(0).isRainGauge())
            {
                // firstChartIsBar stays false, so the gauge's own values are drawn as a line and
                // the clone's histogram as bars on the second series.
                mTwoPlots = true;
                isRainHistogram = true;
                // The clone is appended at index 1, so the code below that reads get(1) finds the
                // histogram element.
                myplottedElements.ExElements.add(myplottedElements.ExElements.get(0).clone());

                secondChartIsBar = true;
            }
        }

        ExtendedElement myExElement = myplottedElements.ExElements.get(0);
        mTwoExElementsArray.setExElement1(myExElement);

        // iDecimal2 and sUM2 keep their old values when only one series is plotted.
        iDecimal1 = mTwoExElementsArray.getExElement1().decimals.byteValue();
        sUM1 = mTwoExElementsArray.getExElement1().measUnitName;

        if (mTwoPlots)
        {
            myExElement = myplottedElements.ExElements.get(1);
            mTwoExElementsArray.setExElement2(myExElement);

            iDecimal2 = mTwoExElementsArray.getExElement2().decimals.byteValue();
            sUM2 = mTwoExElementsArray.getExElement2().measUnitName;
        }

        Object myCallWS;
        // myCallWS, myCallWSMeasures and myWSMeas all refer to the same request object.
        CallWSGetMeasures myCallWSMeasures = (CallWSGetMeasures) (myCallWS = CallWSGetMeasures.create(PersistentStorage.data.getProtocol(), PersistentStorage.data.getCleanUrl(), "GetMeasures"));
        myCallWSMeasures.setParams(PersistentStorage.data);
        myCallWSMeasures.setHttpMethod(1);
        myCallWSMeasures.setNameSpace("cae.it");
        myWSMeas = (CallWSGetMeasures) myCallWS;

        // The histogram elaboration name depends on the interval chosen in the settings; see
        // getRainHistogramElaboration.
        String elaborationName = getRainHistogramElaboration();

        // The lone gauge id goes into the plain id list and, a second time, into dataInfo with the
        // histogram elaboration.
        if (isRainHistogram)
        {
            myWSMeas.getElementIds().add(mTwoExElementsArray.getExElement1().elementId);
            ExtendedElement myExtendedElement1 = myplottedElements.ExElements.get(0);

            MeasInfo myMeasInfo = new MeasInfo();
            myMeasInfo.id = myExtendedElement1.elementId;
            myMeasInfo.elaborationName = elaborationName;
            myWSMeas.dataInfo.add(myMeasInfo);
        }
        else if (mTwoPlots)
        {
            ExtendedElement myExtendedElement1 = myplottedElements.ExElements.get(0);
            ExtendedElement myExtendedElement2 = myplottedElements.ExElements.get(1);

            MeasInfo myMeasInfo = new MeasInfo();
            myMeasInfo.id = myExtendedElement1.elementId;
            if (myExtendedElement1.isRainGauge()) {
                myMeasInfo.elaborationName = elaborationName;
            }
            myWSMeas.dataInfo.add(myMeasInfo);

            MeasInfo myMeasInfo2 = new MeasInfo();
            myMeasInfo2.id = myExtendedElement2.elementId;
            if (myExtendedElement2.isRainGauge()) {
                myMeasInfo2.elaborationName = elaborationName;
            }
            myWSMeas.dataInfo.add(myMeasInfo2);
        }
        else
        {
            ExtendedElement myExtendedElement1 = myplottedElements.ExElements.get(0);

            MeasInfo myMeasInfo = new MeasInfo();
            myMeasInfo.id = myExtendedElement1.elementId;
            if (myExtendedElement1.isRainGauge()) {
                myMeasInfo.elaborationName = elaborationName;
            }
            myWSMeas.dataInfo.add(myMeasInfo);
        }

        // A null result shows the request's last error, or the generic connection message when
        // that error is empty; OK finishes the activity.
        myCallWSMeasures.setIWSUpdateListener((myResult, bCompleted) -> {
            if (myResult == null)
            {
                AlertDialog builder = new AlertDialog.Builder(PlotActivity.this).create();
                builder.setTitle(R.string.app_name);
                String sError = getString(R.string.msg_connection_error);
                if (!myWSMeas.getLastError().equals("")) {
                    sError = myWSMeas.getLastError();
                }
                builder.setMessage(sError);
                builder.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.msg_button_ok), (_dialog, _which) -> PlotActivity.this.finish());
                builder.show();
            }
            else
            {
                // The arrays are filled before the emptiness test, so the table and chart code
                // never run on a result that the test rejects.
                fillPlotArraysFromMeasureValues(myResult);
                VectorMeasureValue myVectorMeasureValue = (VectorMeasureValue)myResult;

                // The data counts as empty only when the single returned series has no values, or
                // both of two returned series have none. Example: two series, the first empty and
                // the second with 10 values, is still plotted.
                if (myVectorMeasureValue.getPropertyCount() == 1 && myVectorMeasureValue.get(0).values.size() == 0 || myVectorMeasureValue.getPropertyCount() == 2 && myVectorMeasureValue.get(0).values.size() == 0 && myVectorMeasureValue.get(1).values.size() == 0)
                {
                    AlertDialog builder = new AlertDialog.Builder(PlotActivity.this).create();
                    builder.setTitle(R.string.app_name);
                    builder.setMessage(getString(R.string.msg_no_data));
                    builder.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.msg_button_ok), (_dialog, _which) -> PlotActivity.this.finish());
                    builder.show();
                }
                else
                {
                    // pack runs before anything reads mTwoExElementsArray.data for the table or
                    // the chart.
                    mTwoExElementsArray.pack();

                    // The data list exists only in the landscape layout, so it is built only
                    // there.
                    if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        InitializeDataGrid();
                    }
                    initializePlot();
                }
            }
        });

        TaskRunner taskRunner = new TaskRunner();
        // The task's Future is kept in futureGetMeasures.
        futureGetMeasures = taskRunner.executeAsync(myWSMeas);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.chart_menu, menu);
        return true;
    }

    /**
     * Toggles the legend and redraws the whole chart, so that initializePlot recomputes the bottom
     * offsets and the axis titles for the new legend state.
     */
    public void changeLegend()
    {
        legendEnabled = !legendEnabled;
        initializePlot();
    }

    /**
     * The whole screen is rebuilt for the new orientation, and the measures are fetched again
     * rather than reused.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        initializeActivity();
    }

    /**
     * Demo users get a different item array; in both cases the index of the chosen item goes to
     * onChartMenuItemSelected.
     */
    private void openChartContextMenu() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme)
                .setTitle(R.string.pmenu_title);
        if(PersistentStorage.data.userIsNotDemo()) {
            builder
                    .setItems(R.array.gmenu, (dialog, which) -> PlotActivity.this.onChartMenuItemSelected(which));
            builder.create().show();
        } else {
            builder
                    .setItems(R.array.gmenu_demo, (dialog, which) -> PlotActivity.this.onChartMenuItemSelected(which));
            builder.create().show();
        }
    }

    /**
     * Item 0 saves and item 1 exports the plotted data together with a bitmap of the chart layout.
     * Both need read and write external storage permission and a writeable archive; otherwise a
     * message dialog is shown. Any other index only takes the snapshot.
     */
    public void onChartMenuItemSelected(int item)
    {
        try
        {
            RelativeLayout relativeLayout = findViewById(R.id.chartlayout);
            Archive.init(this);

            if (Archive.isWriteable())
            {
                // Make sure the drawing cache is enabled for the relativelayout.
                relativeLayout.setDrawingCacheEnabled(true);

                // Tell the relativelayout to update the cache.
                relativeLayout.buildDrawingCache();

                // Create a copy of the cache that can be manipulated.
                Bitmap bitmap = Bitmap.createBitmap(relativeLayout.getDrawingCache());

                // Disable the drawing cache so the normal drawing procedure will happen.
                relativeLayout.setDrawingCacheEnabled(false);

                AlertDialog builder;
                switch (item)
                {
                    case 0: // save to archive
                    {
                        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED  &&
                                ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            // Save passes false as the third argument and export passes true; only
                            // the save path confirms with a dialog that shows Archive.getPath().
                            Archive.exportData(mTwoExElementsArray, bitmap, false, this);
                            builder = new AlertDialog.Builder(PlotActivity.this).create();
                            builder.setTitle(R.string.app_name);
                            builder.setMessage(getString(R.string.file_saved) + " " + Archive.getPath());
                            builder.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.msg_button_ok), (dialog, which) -> {
                            });
                            builder.show();
                        } else {
                            builder = new AlertDialog.Builder(PlotActivity.this).create();
                            builder.setTitle(R.string.app_name);
                            builder.setMessage(getString(R.string.permission_required));
                            builder.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.msg_button_ok), (dialog, which) -> {
                            });
                            builder.show();
                        }

                        break;
                    }
                    case 1: // export
                        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                                ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            // Unlike save, a successful export shows no dialog from here.
                            Archive.exportData(mTwoExElementsArray, bitmap, true, this);
                        } else {
                            builder = new AlertDialog.Builder(PlotActivity.this).create();
                            builder.setTitle(R.string.app_name);
                            builder.setMessage(getString(R.string.permission_required));
                            builder.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.msg_button_ok), (dialog, which) -> {
                            });
                            builder.show();
                        }

                        break;
                }
            } else {
                // Shown when Archive reports that it cannot write, before any permission check.
                AlertDialog builder = new AlertDialog.Builder(PlotActivity.this).create();
                builder.setTitle(R.string.app_name);
                builder.setMessage(getString(R.string.msg_sd_error));
                builder.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.msg_button_ok), (dialog, which) -> {
                });
                builder.show();
            }
        }
        catch (Exception ex) {
            System.err.println(ex.toString());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem pItem)
    {
        boolean bReturn = false;
        try
        {
            // handle menu items
            switch (pItem.getItemId())
            {
                // The legend item redraws the chart through changeLegend and reports the item as
                // handled.
                case R.id.menu_move_legend:
                    changeLegend();
                    bReturn = true;
                    break;
                case android.R.id.home: //Returns to previous activity
                    // The toolbar's up arrow behaves like the back button.
                    onBackPressed();
                    bReturn = true;
                    break;
                default:
                    bReturn = super.onOptionsItemSelected(pItem);
                    break;
            }
        }
        catch (Exception ex)
        {
            System.err.println(ex.toString());
        }
        return bReturn;
    }

    /**
     * Called right after mChart.clear() in initializePlot, so every redraw starts with the same
     * white bordered background and black legend text.
     */
    private void setPlotBackground()
    {
        mChart.getDescription().setEnabled(false);
        mChart.setBackgroundColor(Color.WHITE);
        mChart.setDrawGridBackground(true);
        mChart.setGridBackgroundColor(Color.WHITE);
        mChart.setDrawBorders(true);
        mChart.setBorderColor(Color.BLACK);
        mChart.getLegend().setTextColor(Color.BLACK);
    }

    /**
     * Builds the landscape table from mTwoExElementsArray.data: dates in the configured GMT
     * offset, values rounded to each element's decimals, and rows that place or move the chart
     * markers when tapped. Any failure leaves the list and its header hidden.
     */
    public void InitializeDataGrid()
    {
        try
        {
            TextView lblhValue1 = findViewById(R.id.hValue1);
            TextView lblhValue2 = findViewById(R.id.hValue2);
            // The column headers show the units; with a single series the second column is blanked
            // and squeezed to zero width, and DataListAdapter does the same for each row.
            lblhValue1.setText(sUM1);
            if (mTwoPlots)
            {
                lblhValue2.setText(sUM2);
            }
            else
            {
                lblhValue2.setText("");
                lblhValue2.setWidth(0);
            }

            int j;
            ListView listData = findViewById(R.id.listData);
            mHeaderList = findViewById(R.id.headerListData);
            // The list and its header stay hidden while the rows are rebuilt and become visible
            // only at the end of a successful build.
            listData.setVisibility(View.INVISIBLE);
            mHeaderList.setVisibility(View.INVISIBLE);

            try
            {
                if (mylist != null && mylist.size() != 0)
                {
                    mylist.clear();
                }

                // The old adapter is detached so that the new one set below starts from the
                // cleared rows.
                if (listData != null && listData.getAdapter() != null && listData.getAdapter().getCount() != 0)
                {
                    dataListAdapter.notifyDataSetChanged();
                    listData.setAdapter(null);
                }


                // Both calendars use UTC, so "today" means the same UTC day as the last row.
                Calendar date = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                Calendar todayDate = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                date.setTime((mTwoExElementsArray.data.get(mTwoExElementsArray.data.size()-1)).date);

                j = (mTwoExElementsArray.data.size());

                // if the date is today, avoid to display incomplete day
                if(date.get(Calendar.YEAR) == todayDate.get(Calendar.YEAR) && date.get(Calendar.MONTH) == todayDate.get(Calendar.MONTH)
                        && date.get(Calendar.DAY_OF_MONTH) == todayDate.get(Calendar.DAY_OF_MONTH)){

                    // Trailing rows where both values are null are trimmed only when the last row
                    // falls on today. Example: 100 rows whose last 3 are empty give j = 97; the
                    // loop stops at the first row from the end that has any value. An empty data
                    // list throws at the last-row lookup above and returns through the catch.
                    for(int i=mTwoExElementsArray.data.size()-1; i>=0; i--){
                        if ((mTwoExElementsArray.data.get(i).value1) == null && (mTwoExElementsArray.data.get(i).value2) == null)
                            j = i;
                        else
                            break;
                    }
                }
            }
            catch (Exception e)
            {
                System.err.println(e.toString());
                // Returning here leaves the list and its header invisible.
                return;
            }

            try
            {
                // The pattern gets one zero per decimal: iDecimal1 = 2 gives "#0.00", and 0 gives
                // "#0" with no point.
                String sPattern1 = "#0";

                if (iDecimal1 > 0)
                {
                    sPattern1 += ".";
                }
                for (int i = 0; i < iDecimal1; i++)
                {
                    sPattern1 += "0";
                }
                DecimalFormat myFormat1 = new DecimalFormat(sPattern1);

                String sPattern2 = "#0";
                if (iDecimal2 > 0)
                {
                    sPattern2 += ".";
                }
                for (int i = 0; i < iDecimal2; i++)
                {
                    sPattern2 += "0";
                }

                DecimalFormat myFormat2 = new DecimalFormat(sPattern2);

                for (int i = 0; i < j; i++)
                {
                    map = new HashMap<>();

                    String sDate = "";
                    String sValue1 = "";
                    String sValue2;
                    if ((mTwoExElementsArray.data.get(i)).date != null)
                    {
                        // The zone comes from the configured offset in minutes. Calendar fields 5,
                        // 2 and 1 are DAY_OF_MONTH, MONTH (zero-based, hence +1) and YEAR, so the
                        // text reads dd/MM/yyyy HH:mm.
                        Calendar MyCaldate = Calendar.getInstance(TZConverter.FromMinutes(PersistentStorage.data.getGMTOffset()));
                        MyCaldate.setTime((mTwoExElementsArray.data.get(i)).date);

                        sDate += String.format("%02d", MyCaldate.get(5)) + "/";
                        sDate += String.format("%02d", (MyCaldate.get(2) + 1)) + "/";
                        sDate += String.format("%04d", MyCaldate.get(1)) + " ";
                        sDate += String.format("%02d", MyCaldate.get(Calendar.HOUR_OF_DAY)) + ":";
                        sDate += String.format("%02d", MyCaldate.get(Calendar.MINUTE));
                    }
                    // A row without a date still gets an empty "date" entry, so every row keeps
                    // the same keys for the adapter.
                    map.put("date", sDate);
                    if ((mTwoExElementsArray.data.get(i)).value1 != null)
                    {
                        sValue1 = myFormat1.format((mTwoExElementsArray.data.get(i)).value1);
                    }
                    map.put("value1", sValue1);
                    // The "value2" key is added only when a second series exists.
                    if (mTwoPlots)
                    {
                        sValue2 = "";
                        if ((mTwoExElementsArray.data.get(i)).value2 != null)
                        {
                            sValue2 = myFormat2.format((mTwoExElementsArray.data.get(i)).value2);
                        }
                        map.put("value2", sValue2);
                    }
                    mylist.add(map);
                }
                // A new adapter is made on every build, and the click handler below reads it
                // through dataListAdapter on the next rebuild.
                dataListAdapter = new DataListAdapter(PlotActivity.this, mylist);
                listData.setAdapter(dataListAdapter);

                // registering click event on the listview
                listData.setOnItemClickListener((parent, view, position, id) -> {

                    float xMarkerPosition;
                    double yMarkerPosition;
                    LimitLine currXMarker = null;
                    LimitLine currYMarker = null;
                    boolean xMarkerWasAdded = false;
                    boolean yMarkerWasAdded = false;
                    boolean sameXMarker = false;
                    boolean sameYMarker = false;

                    if(PlotActivity.this.xMarker == null) {
                        xMarkerWasAdded = true;
                        if(mTwoExElementsArray.data.get(position) != null) {

                            if(mTwoExElementsArray.data.get(0) != null) {
                                // The slot is the elapsed time from the first row divided by the
                                // first element's step in milliseconds. Example: dtr 600 s and a
                                // row 30 min after the first give 1,800,000 / 600,000 = 3. A dtr
                                // rewritten for bars in fillPlotArraysFromMeasureValues is the one
                                // used here.
                                xMarkerPosition = (mTwoExElementsArray.data.get(position).date.getTime() - mTwoExElementsArray.data.get(0).date.getTime())/(mTwoExElementsArray.getExElement1().dtr*1000);
                                // With two bar series the marker moves half a slot to the left.
                                if(firstChartIsBar == true && secondChartIsBar == true)
                                    xMarkerPosition -= 0.5f;
                                PlotActivity.this.xMarker = new LimitLine(xMarkerPosition, "");
                                PlotActivity.this.xMarker.setLineWidth(3f);
                                PlotActivity.this.xMarker.setLineColor(Color.RED);
                                PlotActivity.this.xMarker.enableDashedLine(10f, 10f, 0f);
                                mChart.getXAxis().addLimitLine(PlotActivity.this.xMarker);
                            }
                        }
                    }
                    else {
                        if(mTwoExElementsArray.data.get(position) != null) {
                            if(mTwoExElementsArray.data.get(0) != null) {
                                xMarkerPosition = (mTwoExElementsArray.data.get(position).date.getTime() - mTwoExElementsArray.data.get(0).date.getTime())/(mTwoExElementsArray.getExElement1().dtr*1000);
                                if(firstChartIsBar == true && secondChartIsBar == true)
                                    xMarkerPosition -= 0.5f;
                                currXMarker = new LimitLine(xMarkerPosition, "");
                                currXMarker.setLineWidth(3f);
                                currXMarker.setLineColor(Color.RED);
                                currXMarker.enableDashedLine(10f, 10f, 0f);
                                mChart.getXAxis().removeLimitLine(PlotActivity.this.xMarker);
                                // Both limits come from the same formula, so an equal limit means
                                // the same row was tapped again.
                                if (PlotActivity.this.xMarker.getLimit() == currXMarker.getLimit()) //if marker is same, mark for remove
                                    sameXMarker = true;
                            }
                        }
                    }


                    if(PlotActivity.this.yMarker == null) {
                        yMarkerWasAdded = true;

                        // The Y marker always goes on the left axis, even when value2 is plotted
                        // against the right one.
                        if(mTwoExElementsArray.data.get(position).value1 != null) {
                            PlotActivity.this.yMarker = new LimitLine(mTwoExElementsArray.data.get(position).value1.floatValue(), "");
                            PlotActivity.this.yMarker .setLineWidth(3f);
                            PlotActivity.this.yMarker.setLineColor(Color.RED);
                            PlotActivity.this.yMarker.enableDashedLine(10f, 10f, 0f);
                            mChart.getAxisLeft().addLimitLine(PlotActivity.this.yMarker);
                        } else {
                            if(mTwoExElementsArray.data.get(position).value2 != null) {
                                PlotActivity.this.yMarker = new LimitLine(mTwoExElementsArray.data.get(position).value2.floatValue(), "");
                                PlotActivity.this.yMarker .setLineWidth(3f);
                                PlotActivity.this.yMarker.setLineColor(Color.RED);
                                PlotActivity.this.yMarker.enableDashedLine(10f, 10f, 0f);
                                mChart.getAxisLeft().addLimitLine(PlotActivity.this.yMarker);
                            }
                        }
                    } else {

                        if(mTwoExElementsArray.data.get(position).value1 != null) {
                            yMarkerPosition = mTwoExElementsArray.data.get(position).value1.floatValue();
                            currYMarker = new LimitLine((float)yMarkerPosition, "");
                            currYMarker.setLineWidth(3f);
                            currYMarker.setLineColor(Color.RED);
                            currYMarker.enableDashedLine(10f, 10f, 0f);
                        } else {
                            if(mTwoExElementsArray.data.get(position).value2 != null) {
                                yMarkerPosition = mTwoExElementsArray.data.get(position).value2.floatValue();
                                currYMarker = new LimitLine((float)yMarkerPosition, "");
                                currYMarker.setLineWidth(3f);
                                currYMarker.setLineColor(Color.RED);
                                currYMarker.enableDashedLine(10f, 10f, 0f);
                            }
                        }
                        mChart.getAxisLeft().removeLimitLine(PlotActivity.this.yMarker);
                        // A row with no value at all counts as "same", so with the X test passing
                        // it removes the existing markers.
                        if (currYMarker == null || PlotActivity.this.yMarker.getLimit() == currYMarker.getLimit())
                            sameYMarker = true;  //if marker is same or the row has no value, mark for remove
                    }

                    // On the first tap both markers were just added, so this block is skipped; it
                    // only runs when an existing marker was taken off above.
                    if(!xMarkerWasAdded || !yMarkerWasAdded) {
                        if(sameXMarker && sameYMarker) {
                            PlotActivity.this.xMarker = null;
                            PlotActivity.this.yMarker = null;
                        }
                        else {  //Move markers to the selected row
                            if(currXMarker != null && currYMarker != null) {
                                PlotActivity.this.xMarker = currXMarker;
                                mChart.getXAxis().addLimitLine(PlotActivity.this.xMarker);
                                PlotActivity.this.yMarker = currYMarker;
                                mChart.getAxisLeft().addLimitLine(PlotActivity.this.yMarker);
                            }
                        }
                    }
                    // Redraws the chart so that added or removed limit lines show at once.
                    mChart.invalidate();
                });

                listData.setVisibility(View.VISIBLE);
                mHeaderList.setVisibility(View.VISIBLE);
            }
            catch (Exception e)
            {
                System.err.println(e.toString());
            }
        }
        catch (Exception ex)
        {
            System.err.println(ex.toString());
        }
    }

    /**
     * Maps the configured histogram interval to the server elaboration name; an interval that
     * matches no case falls back to the 1-hour name.
     */
    public String getRainHistogramElaboration()
    {
        String MyElaboration = "ElabMvRainHistogram_1hour";
        switch (PersistentStorage.data.getHistogramInterval())
        {
            case PersistentData.HISTOGRAM_INTERVALS.INTERVAL_1H:
                MyElaboration = "ElabMvRainHistogram_1hour";
                break;
            case PersistentData.HISTOGRAM_INTERVALS.INTERVAL_3H:
                MyElaboration = "ElabMvRainHistogram_3hours";
                break;
            case PersistentData.HISTOGRAM_INTERVALS.INTERVAL_6H:
                MyElaboration = "ElabMvRainHistogram_6hours";
                break;
            case PersistentData.HISTOGRAM_INTERVALS.INTERVAL_12H:
                MyElaboration = "ElabMvRainHistogram_12hours";
                break;
            case PersistentData.HISTOGRAM_INTERVALS.INTERVAL_24H:
                MyElaboration = "ElabMvRainHistogram_24hours";
                break;
        }
        return MyElaboration;
    }

    /**
     * Returns how many samples of step dtr fit in the histogram interval: the interval in minutes
     * divided by dtr/60, both integer divisions. Example: 3 hours with dtr 600 gives 180 / 10 =
     * 18. A dtr below 60 makes the divisor zero and throws ArithmeticException; an unmatched
     * interval returns 60.
     */
    public int getBarWidth(int dtr)
    {
        int BarWidth = 60;
        switch (PersistentStorage.data.getHistogramInterval())
        {
            case PersistentData.HISTOGRAM_INTERVALS.INTERVAL_1H:
                BarWidth = (60 / (dtr / 60));
                break;
            case PersistentData.HISTOGRAM_INTERVALS.INTERVAL_3H:
                BarWidth = (180 / (dtr / 60));
                break;
            case PersistentData.HISTOGRAM_INTERVALS.INTERVAL_6H:
                BarWidth = (360 / (dtr / 60));
                break;
            case PersistentData.HISTOGRAM_INTERVALS.INTERVAL_12H:
                BarWidth = (720 / (dtr / 60));
                break;
            case PersistentData.HISTOGRAM_INTERVALS.INTERVAL_24H:
                BarWidth = (1440 / (dtr / 60));
                break;
        }
        return BarWidth;
    }

    /**
     * Rebuilds the chart data, axes, Y range and alarm lines from mTwoExElementsArray; it runs
     * after each load and on each legend toggle. X values are row indices of the merged date
     * array, not times, and the axis formatter turns them back into times.
     */
    public void initializePlot()
    {
        try
        {
            mChart.getLegend().setEnabled(legendEnabled);
            mChart.clear();
            setPlotBackground();

            mChart.setTouchEnabled(true);
            mChart.setDragEnabled(true);

            mChart.setScaleEnabled(true);
            mChart.setScaleXEnabled(true);
            mChart.setScaleYEnabled(true);

            mChart.setPinchZoom(true);

            mChart.setDoubleTapToZoomEnabled(false);
            mChart.setHighlightPerTapEnabled(false);

            LineData lineData = null;
            List<Entry> Values1 = null;
            LineDataSet SeriesA = null;

            List<Entry> Values2 = null;
            LineDataSet SeriesB = null;

            BarData barData = null;
            List<BarEntry> bValues1 = null;
            BarDataSet histoA = null;

            List<BarEntry> bValues2 = null;
            BarDataSet histoB = null;

            CombinedData data = new CombinedData();

            // Line entries are made only for non-null values, so missing samples show as gaps;
            // each entry keeps its row index as x.
            if (firstChartIsBar == false) {
                Values1 = new ArrayList<>();
                Number[] valuesMeas1 = mTwoExElementsArray.toArray(TwoExElementsArray.VALUE1);
                Number[] dates = mTwoExElementsArray.toArray(TwoExElementsArray.DATE);

                for (int i = 0; i < dates.length; i++)
                    if (valuesMeas1[i] != null)
                        Values1.add(new Entry(i, valuesMeas1[i].floatValue()));
                SeriesA = new LineDataSet(Values1, mTwoExElementsArray.getExElement1Desc());
                SeriesA.setColor(ContextCompat.getColor(this, R.color.chart1));
                SeriesA.setValueTextColor(ContextCompat.getColor(this, R.color.chart1));
                SeriesA.setLineWidth(2f);
                SeriesA.setDrawValues(false);
                SeriesA.setDrawCircles(false);
                SeriesA.setAxisDependency(YAxis.AxisDependency.LEFT);
                SeriesA.setDrawFilled(true);
                // The fill area reaches down to the left axis minimum and not to zero, so it stays
                // inside the visible range.
                SeriesA.setFillFormatter((dataSet, dataProvider) -> mChart.getAxisLeft().getAxisMinimum());
                SeriesA.setFillDrawable(ContextCompat.getDrawable(this, R.drawable.fade_blue));
                SeriesA.setFillAlpha(50);
            }
            else {
                bValues1 = new ArrayList<>();
                Number[] valuesMeas1 = mTwoExElementsArray.toArray(TwoExElementsArray.VALUE1);
                Number[] dates = mTwoExElementsArray.toArray(TwoExElementsArray.DATE);

                // Bar x positions are shifted left so that a bar ends at its sample. Example with
                // bar width 6: a single bar series is offset by 3 and spans i-6..i. With two bar
                // series the width is halved to 3 (see the BarData branch below); A is offset by
                // 4.5 and spans i-6..i-3, B is offset by 1.5 and spans i-3..i.
                for (int i = 0; i < dates.length; i++) {
                    if (valuesMeas1[i] != null) {
                        if (firstChartIsBar == true && secondChartIsBar == true)
                            bValues1.add(new BarEntry(i - (getBarWidth(findMinDtr()) / (float) 1.3333334), valuesMeas1[i].floatValue()));
                        else
                            bValues1.add(new BarEntry(i - (getBarWidth(findMinDtr()) / (float)2), valuesMeas1[i].floatValue()));
                    }
                }
                histoA = new BarDataSet(bValues1, mTwoExElementsArray.getExElement1Desc());
                histoA.setColor(ContextCompat.getColor(this, R.color.chart1));
                histoA.setValueTextColor(ContextCompat.getColor(this, R.color.chart1));
                histoA.setDrawValues(false);
                histoA.setBarBorderColor(Color.BLACK);
                histoA.setBarBorderWidth(1);
                histoA.setAxisDependency(YAxis.AxisDependency.LEFT);
                histoA.setGradientColor(ContextCompat.getColor(this, R.color.chart1Low),
                        ContextCompat.getColor(this, R.color.chart1High));
            }

            // The second series becomes a line only when it is neither the rain histogram clone
            // nor a bar series.
            if (mTwoPlots && isRainHistogram == false && secondChartIsBar == false)
            {
                Values2 = new ArrayList<>();
                Number[] valuesMeas2 = mTwoExElementsArray.toArray(TwoExElementsArray.VALUE2);
                Number[] dates = mTwoExElementsArray.toArray(TwoExElementsArray.DATE);

                for (int i = 0; i < dates.length; i++) {
                    if (valuesMeas2[i] != null)
                        Values2.add(new Entry(i, valuesMeas2[i].floatValue()));
                }
                SeriesB = new LineDataSet(Values2, mTwoExElementsArray.getExElement2Desc());
                SeriesB.setColor(ContextCompat.getColor(this, R.color.chart2));
                SeriesB.setValueTextColor(ContextCompat.getColor(this, R.color.chart2));
                SeriesB.setLineWidth(2f);
                SeriesB.setDrawValues(false);
                SeriesB.setDrawCircles(false);

                // The second line shares the left axis only when quantity org, quantity and unit
                // name all match; the same test decides whether the right axis is enabled below
                // and whether initializeLegendAndAxis adds a right title.
                if (mTwoExElementsArray.getExElement1().quantityOrgId == mTwoExElementsArray.getExElement2().quantityOrgId &&
                        mTwoExElementsArray.getExElement1().quantityId == mTwoExElementsArray.getExElement2().quantityId &&
                        mTwoExElementsArray.getExElement1().measUnitName.equals(mTwoExElementsArray.getExElement2().measUnitName))
                {
                    SeriesB.setAxisDependency(YAxis.AxisDependency.LEFT);
                }
                else
                {
                    SeriesB.setAxisDependency(YAxis.AxisDependency.RIGHT);
                }

                SeriesB.setDrawFilled(true);
                // This fill always reaches down to the right axis minimum, whichever axis the
                // series is bound to.
                SeriesB.setFillFormatter((dataSet, dataProvider) -> mChart.getAxisRight().getAxisMinimum());
                SeriesB.setFillDrawable(ContextCompat.getDrawable(this, R.drawable.fade_red));
            }
            else if (mTwoPlots && secondChartIsBar == true){
                bValues2 = new ArrayList<>();
                Number[] valuesMeas2 = mTwoExElementsArray.toArray(TwoExElementsArray.VALUE2);
                Number[] dates = mTwoExElementsArray.toArray(TwoExElementsArray.DATE);

                for (int i = 0; i < dates.length; i++) {
                    if (valuesMeas2[i] != null) {
                        if (firstChartIsBar == true && secondChartIsBar == true)
                            bValues2.add(new BarEntry(i - (getBarWidth(findMinDtr()) / (float)4), valuesMeas2[i].floatValue()));
                        else
                            bValues2.add(new BarEntry(i - (getBarWidth(findMinDtr()) / (float)2), valuesMeas2[i].floatValue()));
                    }
                }
                histoB = new BarDataSet(bValues2, mTwoExElementsArray.getExElement2Desc());
                histoB.setColor(ContextCompat.getColor(this, R.color.chart2));
                histoB.setValueTextColor(ContextCompat.getColor(this, R.color.chart2));
                histoB.setDrawValues(false);
                histoB.setBarBorderColor(Color.BLACK);
                histoB.setBarBorderWidth(1);
                histoB.setAxisDependency(YAxis.AxisDependency.LEFT);
                histoB.setGradientColor(ContextCompat.getColor(this, R.color.chart2Low),
                        ContextCompat.getColor(this, R.color.chart2High));
            }

            // Each combination of line and bar series is put into the CombinedData. With a line
            // and a bar series, the draw order paints the bars after the lines, on top of them.
            // With two bar series the bar width is halved so that they sit side by side.
            if (SeriesA != null && SeriesB != null)
            {
                lineData = new LineData(SeriesA, SeriesB);
                data.setData(lineData);
            }
            else if (SeriesA != null && SeriesB == null) {
                lineData = new LineData(SeriesA);
                data.setData(lineData);

                if (histoB != null) {
                    barData = new BarData(histoB);
                    barData.setBarWidth(getBarWidth(findMinDtr()));

                    data.setData(barData);
                    mChart.setDrawOrder(new CombinedChart.DrawOrder[] {
                            CombinedChart.DrawOrder.LINE, CombinedChart.DrawOrder.BAR
                    });
                }
            }
            else if (SeriesB != null && SeriesA == null)
            {
                if (histoA != null) {
                    barData = new BarData(histoA);
                    barData.setBarWidth(getBarWidth(findMinDtr()));

                    data.setData(barData);
                    mChart.setDrawOrder(new CombinedChart.DrawOrder[] {
                            CombinedChart.DrawOrder.LINE, CombinedChart.DrawOrder.BAR
                    });
                }
                lineData = new LineData(SeriesB);
                data.setData(lineData);
            }
            else if (histoA != null && histoB != null) {
                barData = new BarData(histoA, histoB);
                barData.setBarWidth(getBarWidth(findMinDtr()) / (float)2);
                data.setData(barData);
            }

            // Highlighting is off, so taps go to the gesture listener without selecting values.
            data.setHighlightEnabled(false);
            mChart.setData(data);
            Number[] dates = mTwoExElementsArray.toArray(TwoExElementsArray.DATE);

            // X axis formatter
            final Number[] finalDates = dates;
            // Turns an x index back into an HH:mm label. The index equal to dates.length, which is
            // the axis maximum, reuses the last date plus one smallest step in seconds. The
            // difference between the configured offset and the device's raw offset is added.
            // Example: a configured 60 min on a device at 0 adds 3,600,000 ms, so the label shows
            // station time.
            ValueFormatter vFormatter = new ValueFormatter()
            {
                @Override
                public String getAxisLabel(float value, AxisBase axis) {
                    Date d;

                    GregorianCalendar gc = new GregorianCalendar();
                    int localOffset = gc.getTimeZone().getRawOffset() / 1000/ 60;

                    if((int)value  == finalDates.length) {
                        d = new Date(finalDates[(int)(value)-1].longValue() + (PersistentStorage.data.getGMTOffset() - localOffset) * 60000 + findMinDtr() * 1000);
                    } else {
                        d = new Date(finalDates[(int)(value)].longValue() +  (PersistentStorage.data.getGMTOffset() - localOffset) * 60000);
                    }

                    SimpleDateFormat df = new SimpleDateFormat("HH:mm");
                    return df.format(d);
                }
            };

            // Granularity 1 keeps the labels on whole indices, which the formatter needs for its
            // index lookup.
            XAxis xAxis = mChart.getXAxis();
            xAxis.setGranularityEnabled(true);
            xAxis.setGranularity(1f);

            xAxis.setValueFormatter(vFormatter);
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

            mChart.getAxisLeft().setEnabled(true);

            if (mTwoPlots && isRainHistogram == false)
            {
                if (mTwoExElementsArray.getExElement1().quantityOrgId == mTwoExElementsArray.getExElement2().quantityOrgId &&
                        mTwoExElementsArray.getExElement1().quantityId == mTwoExElementsArray.getExElement2().quantityId &&
                        mTwoExElementsArray.getExElement1().measUnitName.equals(mTwoExElementsArray.getExElement2().measUnitName))
                {
                    mChart.getAxisRight().setEnabled(false);
                }
                else
                {
                    mChart.getAxisRight().setEnabled(true);
                }
            }
            else
            {
                mChart.getAxisRight().setEnabled(false);
            }

            // Only the forced label count depends on the day setting: 1, 2 and 4 days give 5
            // labels, 5 days give 6, 3 and 6 days give 7, and anything else gives 8. The range is
            // always 0 to dates.length, so one extra slot at the end carries the closing time
            // label.
            if (PersistentStorage.data.getDays() == 1)
            {
                xAxis.setLabelCount(5, true);
                xAxis.setAxisMinimum(0.0f);
                xAxis.setAxisMaximum(dates.length);
            } else if (PersistentStorage.data.getDays() == 2) {
                xAxis.setLabelCount(5, true);
                xAxis.setAxisMinimum(0.0f);
                xAxis.setAxisMaximum(dates.length);
            } else if (PersistentStorage.data.getDays() == 3) {
                xAxis.setLabelCount(7, true);
                xAxis.setAxisMinimum(0.0f);
                xAxis.setAxisMaximum(dates.length);
            } else if (PersistentStorage.data.getDays() == 4) {
                xAxis.setLabelCount(5, true);
                xAxis.setAxisMinimum(0.0f);
                xAxis.setAxisMaximum(dates.length);
            } else if (PersistentStorage.data.getDays() == 5) {
                xAxis.setLabelCount(6, true);
                xAxis.setAxisMinimum(0.0f);
                xAxis.setAxisMaximum(dates.length);
            } else if (PersistentStorage.data.getDays() == 6) {
                xAxis.setLabelCount(7, true);
                xAxis.setAxisMinimum(0.0f);
                xAxis.setAxisMaximum(dates.length);
            } else {
                xAxis.setLabelCount(8, true);
                xAxis.setAxisMinimum(0.0f);
                xAxis.setAxisMaximum(dates.length);
            }


            YAxis leftAxis = mChart.getAxisLeft();
            leftAxis.setGranularityEnabled(true);
            // The Y step is one unit of the last shown decimal: 2 decimals give 0.01 and 0
            // decimals give 1.
            leftAxis.setGranularity(1f/(float)Math.pow(10, (double)mTwoExElementsArray.getExElement1().decimals.byteValue()));


            if (mTwoPlots && isRainHistogram == false)
            {
                YAxis rightAxis = mChart.getAxisRight();
                rightAxis.setGranularityEnabled(true);
                rightAxis.setGranularity(1f/(float)Math.pow(10, (double)mTwoExElementsArray.getExElement2().decimals.byteValue()));

                leftAxis.setTextColor(ContextCompat.getColor(this, R.color.chart1));
                rightAxis.setTextColor(ContextCompat.getColor(this, R.color.chart2));

            }

            myProgressBar.setVisibility(View.INVISIBLE);
            mChart.setVisibility(View.VISIBLE);

            if(startingAbsMinY == 0 && startingAbsMaxY == 0)
            {
                startingAbsMinY = mChart.getYChartMin();
                startingAbsMaxY = mChart.getYChartMax();
            }

            float minAbsY = startingAbsMinY, maxAbsY = startingAbsMaxY;
            if(PersistentStorage.data.showAlarmLines() && PersistentStorage.data.userIsNotDemo()) {
                Number alarmMax = findMaxCloser(mAlertRows, startingAbsMaxY);
                Number alarmMin = findMinCloser(mAlertRows, startingAbsMinY);
                // The padding is ten times one unit of the last decimal. Example: iDecimal1 = 2
                // gives 0.1, and 0 gives 10.
                float offset = (float) (1 / Math.pow(10, iDecimal1 - 1));

                // Setting the maximum
                if(alarmMax != null && alarmMax.floatValue() > startingAbsMaxY)
                {
                    maxAbsY = alarmMax.floatValue() + offset; //adds a small space above the line
                    mChart.getAxisLeft().setAxisMaximum(maxAbsY);
                }

                // Setting the minimum
                if(alarmMin != null && alarmMin.floatValue() < startingAbsMinY)
                {
                    minAbsY = alarmMin.floatValue() - offset; //adds a small space below the line
                    mChart.getAxisLeft().setAxisMinimum(minAbsY);
                }
            }

            // The axis titles are laid out after the data is set, since the bottom offset depends
            // on the legend height.
            initializeLegendAndAxis();

            // Adds alarm markers if enabled
            if(PersistentStorage.data.showAlarmLines() && PersistentStorage.data.userIsNotDemo()) {
                // The lower alarm lines are drawn only inside the range computed just above.
                addAlarmMarkers(minAbsY, maxAbsY);
            }

            mChart.invalidate();
        }
        catch (Exception ex)
        {
            System.err.println(ex.toString());
        }
    }

    /**
     * Smallest sample step of the plotted elements, as reported by mTwoExElementsArray; it drives
     * the bar width and the last axis label.
     */
    private int findMinDtr(){
        return mTwoExElementsArray.getMinDtr();
    }

    /**
     * Pools every min and max threshold, sorts them in descending order and returns the first one
     * below absMinY, i.e. the largest threshold under the data. Example: thresholds 5, 20 and 40
     * with a minimum of 10 give 5. No rows, or no lower threshold, give null.
     */
    private Number findMinCloser(VectorAlertRow rows, Number absMinY) {
        if (rows == null)
            return null;

        List<Float> elements = new ArrayList<>();

        for (AlertRow row : rows) {
            if(row.minValue != null)
                elements.add(row.minValue.floatValue());
            if(row.maxValue != null)
                elements.add(row.maxValue.floatValue());
        }
        Collections.sort(elements, Collections.<Float>reverseOrder());
        Float i = null;

        for (Float element : elements) {
            if (element < absMinY.floatValue()) {
                i = element;
                break;
            }
        }
        return i;
    }

    /**
     * Sorts the same pool in ascending order and returns the smallest threshold above absMaxY.
     * Example: thresholds 5, 20 and 40 with a maximum of 30 give 40; null when none is higher.
     */
    private Number findMaxCloser(VectorAlertRow rows, Number absMaxY) {
        if (rows == null)
            return null;

        List<Float> elements = new ArrayList<>();

        for (AlertRow row : rows) {
            if(row.minValue != null)
                elements.add(row.minValue.floatValue());
            if(row.maxValue != null)
                elements.add(row.maxValue.floatValue());
        }
        Collections.sort(elements);
        Float i = null;

        for (Float element : elements) {
            if (element > absMaxY.floatValue()) {
                i = element;
                break;
            }
        }
        return i;
    }

    /**
     * Adds one left-axis line per threshold, colored by the row's alert state. OR-ing with
     * Color.BLACK sets the alpha bits to full, so "#FF0000" becomes 0xFFFF0000. Any exception,
     * including a null mAlertRows, stops adding the remaining lines.
     */
    private void addAlarmMarkers(float minYAxis, float maxYAxis) {
        try
        {
            for (AlertRow alertRow : mAlertRows) {
                String valueColor = Data.alertStatesHMap.get(alertRow.alertStateId).valueColor;
                // Min lines are added only strictly inside the current axis range; max lines below
                // are not checked against the range.
                if (alertRow.minValue != null && alertRow.minValue.floatValue() > minYAxis && alertRow.minValue.floatValue() < maxYAxis) {
                    LimitLine temp = new LimitLine(alertRow.minValue.floatValue(), "");
                    temp.setTextSize(10f);
                    temp.setTextColor(Color.BLACK | Integer.decode(valueColor));
                    temp.setLineWidth(3f);
                    temp.setLineColor(Color.BLACK | Integer.decode(valueColor));
                    mChart.getAxisLeft().addLimitLine(temp);
                }
                // A max line is skipped when some row already has an equal min value, so no two
                // lines share one level.
                if (alertRow.maxValue != null && noMinValueAlready(mAlertRows,alertRow.maxValue)){
                    LimitLine temp = new LimitLine(alertRow.maxValue.floatValue(), "");
                    temp.setTextSize(10f);
                    temp.setTextColor(Color.BLACK | Integer.decode(valueColor));
                    temp.setLineWidth(3f);
                    temp.setLineColor(Color.BLACK | Integer.decode(valueColor));
                    mChart.getAxisLeft().addLimitLine(temp);
                }

            }
        }
        catch(Exception ex) {
            System.err.println(ex.toString());
        }
    }

    /**
     * Returns false as soon as any row's min value equals maxValue as a float; with no match,
     * including an empty row list, it returns true.
     */
    private boolean noMinValueAlready(VectorAlertRow rows, Number maxValue) {
        for (AlertRow row : rows) {
            if(row.minValue != null && row.minValue.floatValue() == maxValue.floatValue())
                return false;
        }
        return true;
    }
    /**
     * Copies the values and dates of the first, and when plotted the second, returned series into
     * arrays, and passes them with labels and the first series' date range to mTwoExElementsArray.
     * Afterwards a bar series with a 60-second step has its dtr set to the histogram interval.
     */
    private void fillPlotArraysFromMeasureValues(Object measureValues)
    {
        VectorMeasureValue myVectorMeasureValue = (VectorMeasureValue)measureValues;

        Number[] dateMeas1 = null, dateMeas2 = null;
        Number[] valueMeas1 = null, valueMeas2 = null;
        int iLen1  = 0, iLen2  = 0;
        Date dataDateStart1  = null;
        Date dataDateEnd1  = null;


        // A missing series or a null values list gives zero-length arrays, so an empty first
        // series is still added without failing.
        if (myVectorMeasureValue.size() <= 0 || myVectorMeasureValue.get(0).values == null)
        {
            iLen1 = 0;
            dataDateStart1 = null;
            dataDateEnd1 = null;
        }
        else
        {
            iLen1 = myVectorMeasureValue.get(0).values.size();
            dataDateStart1 = myVectorMeasureValue.get(0).dataInfo.dateStart;
            dataDateEnd1 = myVectorMeasureValue.get(0).dataInfo.dateEnd;
        }

        valueMeas1 = new Number[iLen1];
        if (myVectorMeasureValue.size() > 0)
        {
            myVectorMeasureValue.get(0).toArray(valueMeas1, true, true);
        }

        // The second arrays are filled only when two series are plotted and the result holds a
        // second entry; otherwise valueMeas2 stays null.
        if (!mTwoPlots || myVectorMeasureValue.size() <= 1)
        {
            iLen2 = 0;
        }
        else
        {
            if(myVectorMeasureValue.get(1).values != null)
                iLen2 =  myVectorMeasureValue.get(1).values.size();
            else
                iLen2 = 0;
            valueMeas2 = new Number[iLen2];
            myVectorMeasureValue.get(1).toArray(valueMeas2, true, true);
        }

        dateMeas1 = new Number[iLen1];
        if (myVectorMeasureValue.size() > 0)
        {
            myVectorMeasureValue.get(0).toDateArray(dateMeas1);
        }

        if (mTwoPlots && myVectorMeasureValue.size() > 1)
        {
            dateMeas2 = new Number[iLen2];
            myVectorMeasureValue.get(1).toDateArray(dateMeas2);
        }
        String EX1_desc = prepareChartDescription(mTwoExElementsArray.getExElement1(), firstChartIsBar);

        mTwoExElementsArray.setFirstDate(dataDateStart1);
        mTwoExElementsArray.setLastDate(dataDateEnd1);
        mTwoExElementsArray.setExElement1Desc(EX1_desc);
        mTwoExElementsArray.addValues1(dateMeas1, valueMeas1);


        // Without a second series only the first is added, and the dtr adjustment below is skipped
        // too.
        if(!mTwoPlots || valueMeas2 == null)
            return;

        // The rain histogram clone and any bar series are labeled as histograms instead of with
        // the element description.
        String EX2_desc = prepareChartDescription(mTwoExElementsArray.getExElement2(), isRainHistogram | secondChartIsBar);
        mTwoExElementsArray.setExElement2Desc(EX2_desc);

        mTwoExElementsArray.addValues2(dateMeas2, valueMeas2);

        // A 60-second bar series is resized to the whole interval: getBarWidth(60) equals the
        // interval in minutes, so 1 hour gives dtr 3600 and 24 hours gives 86400. Marker slots and
        // findMinDtr then use the new step.
        if (firstChartIsBar == true) {
            if (mTwoExElementsArray.getExElement1().dtr == 60)
                mTwoExElementsArray.getExElement1().dtr = getBarWidth(60) * 60;
        }
        if (secondChartIsBar == true) {
            if (mTwoExElementsArray.getExElement2().dtr == 60)
                mTwoExElementsArray.getExElement2().dtr = getBarWidth(60) * 60;
        }
    }

    /**
     * Builds "station-descrC", or "station-" plus the histogram string when alternateDescription
     * is set.
     */
    private String prepareChartDescription(ExtendedElement item, boolean alternateDescription) {
        String description = "";

        description += item.stationName + "-" + item.descrC;
        if(alternateDescription) {
            description = item.stationName + "-" + getResources().getString(R.string.histogram);
        }

        return description;
    }
    /**
     * Places the axis titles as views in the chart layout and sizes the chart offsets around the
     * legend. MAKE_EXTRA_ROOM is true when two plotted elements differ in quantity or unit, which
     * is exactly when the right axis is enabled and needs its own title. The rain histogram clone
     * matches its source, so it gets no right title.
     */
    private void initializeLegendAndAxis() {

        boolean MAKE_EXTRA_ROOM = mTwoPlots &&
                (mTwoExElementsArray.getExElement1().quantityOrgId != mTwoExElementsArray.getExElement2().quantityOrgId ||
                mTwoExElementsArray.getExElement1().quantityId != mTwoExElementsArray.getExElement2().quantityId ||
                !mTwoExElementsArray.getExElement1().measUnitName.equals(mTwoExElementsArray.getExElement2().measUnitName));

        RelativeLayout mCL = findViewById(R.id.chartlayout);
        Legend legend = mChart.getLegend();

        if(legend == null)
            return;

        legend.setWordWrapEnabled(true);

        // The titles from the previous call are removed first, so that redraws do not stack
        // duplicate views.
        if(xAxisName != null)
            mCL.removeView(xAxisName);
        if(yLeftAxisName != null)
            mCL.removeView(yLeftAxisName);
        if(yRightAxisName != null)
            mCL.removeView(yRightAxisName);

        xAxisName = new TextView(PlotActivity.this);
        xAxisName.setText(getResources().getString(R.string.domain_label));

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        if(legend.isEnabled()) {
            // The X title sits above the legend. Example: a legend 20 dp high gives 25 dp of
            // margin and an extra chart bottom offset of (25 + 60) × 0.4 = 34.
            float newBottomOffsetDp = 5f + Utils.convertPixelsToDp(legend.mNeededHeight);
            layoutParams.setMargins(0, 0, 0, (int) Utils.convertDpToPixel(newBottomOffsetDp));
            mChart.setExtraBottomOffset((newBottomOffsetDp + 2.0f * 30.f) * 0.4f);
            mChart.setExtraLeftOffset(15f);
            if(MAKE_EXTRA_ROOM)
                mChart.setExtraRightOffset(15f);
        }
        else {
            // Without a legend the X title keeps a fixed 5 dp margin and the chart a fixed 26 of
            // extra bottom offset.
            layoutParams.setMargins(0, 0, 0, (int) Utils.convertDpToPixel(5f));
            mChart.setExtraBottomOffset(26f);
            mChart.setExtraLeftOffset(15f);
            if(MAKE_EXTRA_ROOM)
                mChart.setExtraRightOffset(15f);
        }

        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        // Unit titles are rotated by -90 degrees to run along the vertical axes.
        yLeftAxisName = new TextView(PlotActivity.this, null);
        yLeftAxisName.setText(sUM1);
        yLeftAxisName.setRotation(-90);

        if(MAKE_EXTRA_ROOM) {
            yRightAxisName = new TextView(PlotActivity.this, null);
            yRightAxisName.setText(sUM2);
            yRightAxisName.setRotation(-90);
        }

        RelativeLayout.LayoutParams layoutParamsLeft = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsLeft.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParamsLeft.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        mCL.addView(xAxisName, layoutParams);
        mCL.addView(yLeftAxisName, layoutParamsLeft);

        if(MAKE_EXTRA_ROOM) {
            RelativeLayout.LayoutParams layoutParamsRight = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParamsRight.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParamsRight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            mCL.addView(yRightAxisName, layoutParamsRight);
        }
    }

    /**
     * Binds "date", "value1" and "value2" of each row map to the three text views of the data_row
     * layout.
     */
    class DataListAdapter extends SimpleAdapter
    {
        public DataListAdapter(Context context, List<? extends Map<String, ?>> data)
        {
            super(context, data, R.layout.data_row, new String[] {"date", "value1", "value2"}, new int[] {R.id.date, R.id.value1, R.id.value2});
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // With a single series the second value view of every row is squeezed to zero width,
            // matching the header.
            View _view = super.getView(position, convertView, parent);
            try
            {
                TextView lbl = _view.findViewById(R.id.value2);
                if(!mTwoPlots)
                {
                    lbl.setWidth(0);
                }
            }
            catch(Exception ex) {
                System.err.println(ex.toString());
            }
            return _view;
        }
    }
}
