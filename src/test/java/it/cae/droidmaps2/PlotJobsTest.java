/*
 * Opens PlotActivity under Robolectric for chosen element numbers and checks the resulting
 * CombinedChart. The checks cover line series, histogram bars, alarm limit lines, the axis used
 * for a second unit, the landscape data table, error dialogs and the long-press save and share
 * menu. plotIntent reads elements from Data.basicData, which is filled only once launchMain has
 * run, so each test launches main first. plot then waits until the chart turns visible or a new
 * dialog replaces the latest one captured before building.
 */
package it.cae.droidmaps2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.FensaLio.WebServices.DataService2.ExtendedElement;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.LineDataSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.DataService;

/** Plotting, comparing, and saving or sharing a chart, against the data service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PlotJobsTest
{
    private DataService model;

    @Before
    public void setUp()
    {
        StandIns.useDataService();
        model = StandIns.dataService().data();
    }

    /** The plot intent a tap on the element's card sends. */
    private static Intent plotIntent(MainActivity main, int... elementIds)
    {
        // getElementByNum looks elements up by number in the data loaded by the main screen.
        PlottedElements plotted = new PlottedElements();
        for (int id : elementIds)
            plotted.ExElements.add(Data.basicData.extendedElements.getElementByNum(id));
        return new Intent("it.cae.droidmaps2.PlotActivity").putExtra("it.cae.droidmaps2.PlottedElements", plotted);
    }

    /** Opens the plot and waits for its chart, or for a message instead. */
    private static PlotActivity plot(Intent intent)
    {
        // The latest dialog is compared by identity, so any newly shown dialog ends the wait. This
        // covers the error paths where the chart never appears.
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        PlotActivity activity = Robolectric.buildActivity(PlotActivity.class, intent).setup().get();
        CombinedChart chart = activity.findViewById(R.id.chart);
        StandIns.await(() -> chart.getVisibility() == View.VISIBLE || ShadowDialog.getLatestDialog() != before);
        return activity;
    }

    @Test
    public void tappingACardPlotsItsMeasuresWithItsAlarmLines()
    {
        MainActivity main = StandIns.launchMain();
        main.getViewPager().setCurrentItem(MainActivity.RECYCLER_TAB_INDEX, false);
        ShadowLooper.idleMainLooper();
        androidx.recyclerview.widget.RecyclerView list = main.findViewById(R.id.recyclerView);
        List<ElementHashMap> rows = ((RecyclerAdapter) list.getAdapter()).getCurrentElements();
        // Linear search for the row with sensNum "201". If no row matches, get throws an index
        // exception.
        int position = 0;
        while (!rows.get(position).get("sensNum").equals("201"))
            position++;
        // Scrolling first lays the row out; findViewHolderForAdapterPosition returns null for rows
        // that are not laid out.
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        // Resolving the implicit action shows that it reaches PlotActivity.
        assertEquals(PlotActivity.class.getName(), main.getPackageManager().resolveActivity(intent, 0).activityInfo.name);

        PlotActivity activity = plot(intent);
        CombinedChart chart = activity.findViewById(R.id.chart);
        CombinedData data = chart.getData();
        LineDataSet level = data.getLineData().getDataSets().get(0);
        long now = System.currentTimeMillis() / 1000;
        // Midnight is approximated by subtracting only whole hours. At 14:30 the value is 00:30,
        // so (now - fromMidnight) / 900 is 56, and at least 56 + 96 - 8 = 144 quarter-hour entries
        // are required. Note that 96 × 900 s is one day.
        long fromMidnight = now - java.util.Calendar.getInstance().get(java.util.Calendar.HOUR_OF_DAY) * 3600L;
        assertTrue(level.getEntries().size() >= (now - fromMidnight) / 900 + 96 - 8);
        // A single element that is not a rain gauge has no bar data.
        assertEquals(null, data.getBarData());
        List<Float> alarms = new ArrayList<>();
        for (LimitLine line : chart.getAxisLeft().getLimitLines())
            alarms.add(line.getLimit());
        assertEquals(List.of(2.5f, 3.2f, 3.8f), alarms);
        // The axis maximum rises above the highest alarm, 3.8, so the top limit line stays
        // visible.
        assertTrue(chart.getAxisLeft().getAxisMaximum() > 3.8f);

        // in portrait the toolbar lies over the chart inside the window, and its legend item toggles the legend
        View toolbar = activity.findViewById(R.id.toolbar);
        int[] at = new int[2];
        toolbar.getLocationInWindow(at);
        // The toolbar must have a height and fit inside the window's decor view.
        assertTrue(toolbar.getHeight() > 0 && at[1] + toolbar.getHeight() <= activity.getWindow().getDecorView().getHeight());
        StandIns.clickMenu(activity, R.id.menu_move_legend);
        assertFalse(chart.getLegend().isEnabled());
    }

    @Test
    public void aRainGaugeAddsItsHistogramAtTheConfiguredInterval()
    {
        // The histogram interval is read from the configuration when the plot opens, so it is set
        // before launching.
        PersistentStorage.data.setHistogramInterval(PersistentData.HISTOGRAM_INTERVALS.INTERVAL_3H);
        MainActivity main = StandIns.launchMain();
        PlotActivity activity = plot(plotIntent(main, 102));
        CombinedData data = ((CombinedChart) activity.findViewById(R.id.chart)).getData();
        assertEquals(1, data.getLineData().getDataSets().size());
        assertEquals(1, data.getBarData().getDataSets().size());
        assertEquals(18f, data.getBarData().getBarWidth(), 0);
        assertTrue(data.getBarData().getDataSets().get(0).getLabel().endsWith("histogram"));
        int before = StandIns.dataService().requests("GetMeasures");
        // The plot has fetched measures at least once.
        assertTrue(before > 0);
    }

    @Test
    public void inLandscapeTheTableFillsAndARowTapMarksIt()
    {
        MainActivity main = StandIns.launchMain();
        // Qualifiers change after main has launched, so only the plot opens in landscape.
        RuntimeEnvironment.setQualifiers("+land");
        PlotActivity activity = plot(plotIntent(main, 501));
        ListView table = activity.findViewById(R.id.listData);
        StandIns.await(() -> table.getAdapter() != null && table.getAdapter().getCount() > 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.headerListData).getVisibility());
        assertEquals("m", ((android.widget.TextView) activity.findViewById(R.id.hValue1)).getText().toString());

        // Tapping row 4 adds one x-axis limit line at 4. Tapping the same row again removes it, so
        // a row tap toggles the marker.
        table.performItemClick(table.getAdapter().getView(4, null, table), 4, 4);
        CombinedChart chart = activity.findViewById(R.id.chart);
        assertEquals(1, chart.getXAxis().getLimitLines().size());
        assertEquals(4f, chart.getXAxis().getLimitLines().get(0).getLimit(), 0);
        table.performItemClick(table.getAdapter().getView(4, null, table), 4, 4);
        assertEquals(0, chart.getXAxis().getLimitLines().size());
    }

    @Test
    public void anElementWithoutAnIntervalOrWithoutDataShowsWhyAndCloses()
    {
        MainActivity main = StandIns.launchMain();
        // Element 603 fails before any request: the GetMeasures count stays at before, alone and
        // when compared with 201.
        int before = StandIns.dataService().requests("GetMeasures");
        PlotActivity activity = plot(plotIntent(main, 603));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.msg_wrong_dtr), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        assertEquals(before, StandIns.dataService().requests("GetMeasures"));
        // compared with another element, it still has no interval
        plot(plotIntent(main, 603, 201));
        assertEquals(activity.getString(R.string.msg_wrong_dtr), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        assertEquals(before, StandIns.dataService().requests("GetMeasures"));

        // Element 701 returns no data, which gives a different message; its positive button also
        // closes the plot.
        PlotActivity offline = plot(plotIntent(main, 701));
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.msg_no_data), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(offline.isFinishing());
    }

    @Test
    public void comparingTwoElementsOfDifferentUnitsUsesTheRightAxis()
    {
        MainActivity main = StandIns.launchMain();
        // 501 with 101 puts the second series on the right axis and enables that axis. 501 with
        // 201 keeps both series on the left and leaves the right axis disabled.
        PlotActivity activity = plot(plotIntent(main, 501, 101));
        CombinedChart chart = activity.findViewById(R.id.chart);
        List<LineDataSet> series = chart.getData().getLineData().getDataSets();
        assertEquals(2, series.size());
        assertEquals(YAxis.AxisDependency.LEFT, series.get(0).getAxisDependency());
        assertEquals(YAxis.AxisDependency.RIGHT, series.get(1).getAxisDependency());
        assertTrue(chart.getAxisRight().isEnabled());
        assertTrue(series.get(1).getLabel().contains("Air temperature"));

        PlotActivity sameUnit = plot(plotIntent(main, 501, 201));
        CombinedChart same = sameUnit.findViewById(R.id.chart);
        assertEquals(YAxis.AxisDependency.LEFT, same.getData().getLineData().getDataSets().get(1).getAxisDependency());
        assertFalse(same.getAxisRight().isEnabled());
    }

    private static void longPress(View chart)
    {
        // Holding the press for 1000 ms of looper time before ACTION_UP lets the long-press
        // timeout fire while the finger is down.
        long t = SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 100, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aLongPressSavesOrSharesTheChartAndItsData() throws Exception
    {
        // Granting storage permissions lets the first save pass the permission check. The
        // separator "|" is later looked for in the CSV.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PersistentStorage.data.setSeparator("|");
        MainActivity main = StandIns.launchMain();
        PlotActivity activity = plot(plotIntent(main, 301));
        longPress(activity.findViewById(R.id.chart));
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // The long-press menu has two items: 0 saves and 1 shares.
        assertEquals(2, menu.getListView().getAdapter().getCount());
        shadowOf(menu).clickOnItem(0);
        ShadowLooper.idleMainLooper();

        File folder = new File(Archive.getPath());
        // The filter accepts the name with dashes or with spaces. Two files are expected, and the
        // one ending in ".csv" is picked for reading.
        File[] files = folder.listFiles((dir, name) -> name.startsWith("Borgo-Nuovo-Air-temperature") || name.startsWith("Borgo Nuovo-Air temperature"));
        assertEquals(2, files.length);
        File csv = files[0].getName().endsWith(".csv") ? files[0] : files[1];
        List<String> lines = Files.readAllLines(csv.toPath());
        assertTrue(lines.size() > 100);
        assertTrue(lines.get(lines.size() / 2).contains("|"));
        assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().startsWith("File saved: " + Archive.getPath()));

        longPress(activity.findViewById(R.id.chart));
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        // Share opens a chooser that wraps an ACTION_SEND_MULTIPLE intent carrying both files as
        // streams.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        // With write permission denied, save shows the permission message. The permission stays
        // denied for the unmounted case that follows.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        longPress(activity.findViewById(R.id.chart));
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        assertTrue(StandIns.dialogShown(activity.getString(R.string.permission_required)));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        longPress(activity.findViewById(R.id.chart));
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        assertTrue(StandIns.dialogShown(activity.getString(R.string.msg_sd_error)));
    }
}
