/*
 * Shows readings for the first element passed in the launching intent as a list. onCreate reads
 * the PlottedElements extra and, if it holds an element, sends a GetMeasures request for that
 * element's id through a TaskRunner. The listener turns the reply into SelectiveItem rows, or into
 * one row with no value when the reply is null, puts them at the front of the list kept in
 * PersistentStorage.data and writes it. initializeDataGrid then rebuilds the view from that stored
 * list rather than from the reply, so rows stored earlier stay below the new ones.
 */
package it.cae.droidmaps2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.FensaLio.WebServices.DataService2.MeasureValue;
import com.FensaLio.WebServices.DataService2.VectorMeasureValue;

import it.cae.droidmaps2.persistance.TaskRunner;
import it.cae.droidmaps2.proxy.CallWSGetMeasures;
import it.cae.droidmaps2.util.TZConverter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

public class SelectiveActivity extends AppCompatActivity {

    /**
     * Only the element at index 0 is read, both for the request and for the unit, station,
     * description and decimals of every row.
     */
    private PlottedElements mElements;
    /**
     * Adapter data: one map per stored item, keyed by the names DataListAdapter binds; cleared and
     * refilled on every rebuild.
     */
    ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();
    /**
     * Replaced by a new HashMap on each loop pass, so maps already added to mylist are not
     * overwritten.
     */
    HashMap<String, String> map;
    Configuration config;
    ProgressBar myProgressBar;
    /**
     * Looked up again in initializeDataGrid because setContentView in onConfigurationChanged
     * replaces the view this pointed to.
     */
    private LinearLayout mHeaderList;
    private CallWSGetMeasures myWSMeas;
    /**
     * Stays null when no element was passed, so onDestroy then has nothing to cancel.
     */
    private Future<?> futureGetMeasures;
    private DataListAdapter dataListAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        try {
            config = getResources().getConfiguration();
            setContentView(R.layout.selective);

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            if (toolbar != null) {
                setSupportActionBar(toolbar);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
            Window window = this.getWindow();
            // setStatusBarColor only takes effect when the window draws the system bar
            // backgrounds, so the flag is added first.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.primary_dark));

            mHeaderList = (LinearLayout) findViewById(R.id.headerListData);
            // The header stays hidden and the progress bar shown until initializeDataGrid runs.
            mHeaderList.setVisibility(View.INVISIBLE);
            myProgressBar = (ProgressBar)findViewById(R.id.progressBarGraph);
            myProgressBar.setVisibility(View.VISIBLE);
            mElements = (PlottedElements) getIntent().getSerializableExtra("it.cae.droidmaps2.PlottedElements");
            // With no element there is nothing to request; the grid is drawn from what is already
            // stored, which also hides the progress bar.
            if (mElements == null || mElements.ExElements == null || mElements.ExElements.size() <= 0){
                initializeDataGrid();
                return;
            }
            myWSMeas = CallWSGetMeasures.create(PersistentStorage.data.getProtocol(), PersistentStorage.data.getCleanUrl(), "GetMeasures");
            myWSMeas.setParams(PersistentStorage.data);
            myWSMeas.setIsSelective(true);
            // Only the first element's id is requested, matching the row details taken from index
            // 0.
            myWSMeas.getElementIds().add(mElements.ExElements.get(0).elementId);
            myWSMeas.setHttpMethod(1);
            myWSMeas.setNameSpace("cae.it");
            // Whatever the outcome, the grid is rebuilt afterwards. A null result adds a
            // placeholder row and shows the service's last error, or the generic no-result text
            // when that error is empty.
            myWSMeas.setIWSUpdateListener((result, isThreadFinished) -> {
                if (result == null) {
                    addEmptySelective();
                    final AlertDialog alertDialog = new AlertDialog.Builder(SelectiveActivity.this).create();
                    alertDialog.setTitle(R.string.app_name);
                    String errorMessage = myWSMeas.getLastError();
                    if (errorMessage.isEmpty())
                        errorMessage = getString(R.string.msg_no_result);
                    alertDialog.setMessage(errorMessage);
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.msg_button_ok), (DialogInterface.OnClickListener) (dialog, which) -> { });
                    alertDialog.show();
                } else {
                    fillSelectiveItemsFromMeasureValues(result);
                }
                initializeDataGrid();
            });
            TaskRunner taskRunner = new TaskRunner();
            futureGetMeasures = taskRunner.executeAsync(myWSMeas);
        }
        catch (Exception ex)
        {
            // A failure during setup is only printed; the screen stays as far as it got, possibly
            // with the progress bar still showing.
            System.err.println(ex.toString());
        }
    }

    /**
     * Records a failed request as one row with a null value, stamped with the current time.
     * getTime returns the current instant whatever zone the calendar has; the zone matters only
     * when the date is formatted for display. Needs an element at index 0, which exists because
     * this is reached only from the listener set after that check.
     */
    protected void addEmptySelective() {
        ArrayList<SelectiveItem> listItems = new ArrayList<>();
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTimeZone(TZConverter.FromMinutes(PersistentStorage.data.getGMTOffset()));
        Date date = calendar.getTime();
        listItems.add(new SelectiveItem(date, null,
                mElements.ExElements.get(0).measUnitName,
                mElements.ExElements.get(0).stationName,
                mElements.ExElements.get(0).descrC,
                mElements.ExElements.get(0).decimals));
        addSelectivesToPersistentStorage(listItems);
    }

    /**
     * Runs only for configuration changes the activity declares it handles. setContentView
     * replaces every view, so the toolbar is bound again and the list is redrawn from storage.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        try {
            setContentView(R.layout.selective);
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            if (toolbar != null) {
                setSupportActionBar(toolbar);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
            initializeDataGrid();
        }
        catch (Exception ex)
        {
            System.err.println(ex.toString());
        }
    }

    /**
     * A reading still on its way is dropped, so its answer never reaches this finished screen.
     */
    @Override
    protected void onDestroy()
    {
        if (futureGetMeasures != null)
            futureGetMeasures.cancel(true);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        try {
            int id = item.getItemId();
            // The toolbar's up arrow acts as the back button.
            if (id == android.R.id.home) {
                onBackPressed();
                result = true;
            } else {
                result = super.onOptionsItemSelected(item);
            }
        }
        catch (Exception ex)
        {
            System.err.println(ex.toString());
        }
        return result;
    }

    /**
     * Swaps the progress bar for the header, then stops if nothing is stored, leaving an empty
     * list. Otherwise the list and header stay hidden while mylist is refilled with one map per
     * stored item in stored order, and a fresh adapter is attached before both are shown.
     */
    public void initializeDataGrid(){

        try {
            TextView header = (TextView) findViewById(R.id.txtSelectiveResult);
            header.setText(getString(R.string.selective_results));
            mHeaderList.setVisibility(View.VISIBLE);
            myProgressBar.setVisibility(View.INVISIBLE);

            ArrayList<SelectiveItem> selectiveItems = PersistentStorage.data.getSelectiveItems();
            if (selectiveItems == null)
                return;
            ListView listData = (ListView) findViewById(R.id.listData);
            mHeaderList = (LinearLayout) findViewById(R.id.headerListData);
            listData.setVisibility(View.INVISIBLE);
            mHeaderList.setVisibility(View.INVISIBLE);
            try {
                // Without clearing, a second rebuild, such as after a rotation, would list every
                // row twice.
                if (mylist != null && mylist.size() != 0) {
                    mylist.clear();
                }
                if (listData != null && listData.getAdapter() != null && listData.getAdapter().getCount() != 0) {
                    dataListAdapter.notifyDataSetChanged();
                    listData.setAdapter(null);
                }
                String tempFormat = "#0";
                for (int i = 0; i < selectiveItems.size(); i++) {
                    // Pattern from the item's decimals: 2 gives "#0.00", so 3.14159 shows as 3.14;
                    // 0 or a negative count gives "#0", a whole number. DecimalFormat rounds
                    // half-even by default.
                    tempFormat = "#0";
                    int decimals = selectiveItems.get(i).getDecimals();
                    if (decimals > 0)
                        tempFormat += ".";
                    for (int j = 0; j < decimals; j++)
                        tempFormat += "0";
                    DecimalFormat myFormat = new DecimalFormat(tempFormat);

                    // create the item mapping
                    String date = "";
                    // Items with no date keep an empty date cell. Calendar.MONTH counts from zero,
                    // hence the + 1: a March reading has MONTH 2 and shows as 03.
                    if (selectiveItems.get(i).getDateTime() != null) {
                        Calendar calendar = Calendar.getInstance(TZConverter.FromMinutes(PersistentStorage.data.getGMTOffset()));
                        calendar.setTime(selectiveItems.get(i).getDateTime());
                        date = String.format("%02d", calendar.get(Calendar.DATE)) + "/" + String.format("%02d", (calendar.get(Calendar.MONTH) + 1)) + "/" + String.format("%04d", (calendar.get(Calendar.YEAR))) + " " + String.format("%02d", calendar.get(Calendar.HOUR_OF_DAY)) + ":" + String.format("%02d", calendar.get(Calendar.MINUTE));
                    }
                    map = new HashMap<String, String>();
                    map.put("date", date);
                    // A null value, as in the placeholder row, shows the not-available text.
                    String val = selectiveItems.get(i).getValue() != null ? myFormat.format(selectiveItems.get(i).getValue()) : getString(R.string.not_available);
                    map.put("value", val);
                    String mu = selectiveItems.get(i).getMU();
                    map.put("mu", mu);
                    String statName = selectiveItems.get(i).getStationName();
                    map.put("statName", statName);
                    String descC = selectiveItems.get(i).getDescC();
                    map.put("descC", descC);

                    mylist.add(map);
                }

                // fill in the selective_row layout
                dataListAdapter = new DataListAdapter(this, mylist);
                listData.setAdapter(dataListAdapter);
                listData.setVisibility(View.VISIBLE);
                mHeaderList.setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                System.err.println(ex.toString());

            }
        }
        catch (Exception ex)
        {
            System.err.println(ex.toString());
        }
    }

    /**
     * The key at each position of the string array binds to the view id at the same position in
     * the int array, so the two arrays must stay in step.
     */
    class DataListAdapter extends SimpleAdapter {

        public DataListAdapter(Context context, List<? extends Map<String, ?>> data) {
            super(context, data, R.layout.selective_row, new String[]{"date", "value", "mu", "descC", "statName"}, new int[]{R.id.date, R.id.value, R.id.mu, R.id.descC, R.id.statName});
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View vi = super.getView(position, convertView, parent);
            return vi;
        }

    }

    /**
     * Casts the reply to VectorMeasureValue and makes one item from the first value of each
     * MeasureValue, so each must hold at least one value or get(0) throws.
     */
    @SuppressWarnings("unchecked")
    private void fillSelectiveItemsFromMeasureValues(Object result) {
        VectorMeasureValue measureValues = (VectorMeasureValue)result;
        ArrayList<SelectiveItem> listItems = new ArrayList<>();
        for (MeasureValue measure : measureValues) {
            Date date = measure.values.get(0).getDate();
            // The double is boxed into the item, so rows built here never have a null value.
            double value = measure.values.get(0).value;
            listItems.add(new SelectiveItem(date, value,
                    mElements.ExElements.get(0).measUnitName,
                    mElements.ExElements.get(0).stationName,
                    mElements.ExElements.get(0).descrC,
                    mElements.ExElements.get(0).decimals));
        }
        addSelectivesToPersistentStorage(listItems);
    }

    /**
     * Puts the new rows, in their own order, ahead of the stored ones and writes storage. Stored
     * [A, B] with new [C, D] becomes [C, D, A, B], so the latest batch is listed first. A missing
     * stored list starts out empty.
     */
    private void addSelectivesToPersistentStorage(ArrayList<SelectiveItem> listItems) {
        ArrayList<SelectiveItem> selectiveItems = PersistentStorage.data.getSelectiveItems();
        if (selectiveItems == null)
            selectiveItems = new ArrayList<>();
        selectiveItems.addAll(0, listItems);
        PersistentStorage.data.setSelectiveItems(selectiveItems);
        PersistentStorage.write();
    }
}
