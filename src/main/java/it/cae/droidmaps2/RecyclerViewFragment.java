/*
 * Shows the monitored elements as a scrolling card list built from the global Data tables, and
 * lets the user plot, locate on the map or run a selective action on them. fillList turns every
 * enabled element into an ElementHashMap of display strings in the shared elementsList, and
 * updateList then rebinds the adapter to that list, re-applying the saved scroll position and any
 * text filter. Menu and card handlers read "sensNum" from the adapter's current rows, fetch the
 * element again with getElementByNum, and pass mPlottedElements to the plot or selective activity.
 * The orderBy methods swap the fast-scroll indicator and ask the adapter to re-sort.
 */
package it.cae.droidmaps2;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.FensaLio.WebServices.DataService2.AlertState;
import com.FensaLio.WebServices.DataService2.DataStatus;
import com.FensaLio.WebServices.DataService2.ExtendedElement;
import com.turingtechnologies.materialscrollbar.AlphabetIndicator;
import com.turingtechnologies.materialscrollbar.CustomIndicator;
import com.turingtechnologies.materialscrollbar.TouchScrollBar;

import it.cae.droidmaps2.util.TZConverter;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

public class RecyclerViewFragment
    extends Fragment
    implements RecyclerItemViewHolder.IViewHolderClick
    {
    /**
     * Root view inflated in onCreateView; setupFastScroll looks the scroll bar up in it, so it
     * must be set before the first setup.
     */
    private View mView;

    private CustomRecyclerView mRecyclerView;
    /**
     * Created on the first reset and reused afterwards, including across configuration changes;
     * handlers index its current rows by the position the view reports.
     */
    private RecyclerAdapter mRecyclerAdapter;

    private TouchScrollBar mTouchScrollBar;

    /**
     * fillList clears and refills this same list object, and resetRecyclerAdapter hands it to the
     * adapter.
     */
    ArrayList<ElementHashMap> elementsList = new ArrayList<ElementHashMap>();

    /**
     * Context menu most recently built; onCardClick enables its add-plot item.
     */
    private Menu cMenu;

    /**
     * Last search text, kept so resetRecyclerAdapter can apply it again after the rows are reset.
     */
    private String mFilter;

    /**
     * Elements handed to the plot and selective activities. Plot, card tap and selective replace
     * its content with one element, while add-plot appends a second only when exactly one is
     * already staged.
     */
    private PlottedElements mPlottedElements = new PlottedElements();
    private boolean mRefreshInProgress = false;
    /**
     * Row restored by resetRecyclerAdapter; onConfigurationChanged captures it before the layout
     * manager is replaced.
     */
    private int mLastFirstVisiblePosition = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.elements_recycler_view, container, false);
        mRecyclerView = (CustomRecyclerView) mView.findViewById(R.id.recyclerView);
        // Must follow the findViewById above, since resetRecyclerAdapter dereferences
        // mRecyclerView.
        setupRecyclerView(mRecyclerView);
        // Long presses then reach onCreateContextMenu, with the row position carried in
        // CustomRecyclerView's menu info.
        registerForContextMenu(mRecyclerView);
        return mView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        // Taken before setupRecyclerView drops the current layout manager; the library returns
        // NO_POSITION when no row is fully visible.
        mLastFirstVisiblePosition = linearLayoutManager.findFirstCompletelyVisibleItemPosition();

        setupRecyclerView(mRecyclerView);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Delegates to the hosting activity; any failure, such as a host of another type, is printed
     * and otherwise ignored.
     */
    private void hideSoftKeyboard() {
        try {
            ((MainActivity) getActivity()).hideSoftKeyboard();
        } catch (Exception ex) {
            System.err.println(ex.toString());
        }
    }

    private void setupRecyclerView(CustomRecyclerView recyclerView) {
        resetRecyclerAdapter();

        setupFastScroll(recyclerView);
    }

    /**
     * The first call builds the adapter over elementsList. Later calls detach adapter and layout
     * manager, then attach the adapter and a fresh LinearLayoutManager so the view lays out from
     * scratch before the refilled list is pushed with resetElements.
     */
    private void resetRecyclerAdapter() {
        if (mRecyclerAdapter == null) {
            mRecyclerAdapter = new RecyclerAdapter(elementsList, this);

            if (mRecyclerView != null)
                mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

            mRecyclerView.setAdapter(mRecyclerAdapter);
        }
        else {
                mRecyclerView.setAdapter(null);

                mRecyclerView.setLayoutManager(null);
                mRecyclerView.setAdapter(mRecyclerAdapter);

                mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

                mRecyclerAdapter.resetElements(elementsList);
        }

        // Restores the saved row; a fresh fragment keeps position 0, the top.
        mRecyclerView.getLayoutManager().scrollToPosition(mLastFirstVisiblePosition);

        // Applied after the rows are reset so the visible set matches the saved search again.
        if (mFilter != null && !mFilter.isEmpty())
                mRecyclerAdapter.getFilter().filter(mFilter);
    }

    private void setupFastScroll(CustomRecyclerView recyclerView) {
        // getContext is null while the fragment is detached, and then nothing is set up.
        if (getContext() == null)
            return;

        // Looked up once and coloured once; later setups keep the same bar.
        if (mTouchScrollBar == null) {
            mTouchScrollBar = (TouchScrollBar) mView.findViewById(R.id.touchScrollBar);
            mTouchScrollBar.setHandleColor(0xffff9100);
        }
    }

    /**
     * Rebuilds rows from the global data, then rebinds; with an authentication error the list ends
     * up empty.
     */
    public void updateList(boolean bHasAuthenticationError)
        {
        fillList(bHasAuthenticationError);
        resetRecyclerAdapter();
        }

    private void fillList(boolean bHasAuthenticationError)
    {
        //Get elements information from basicData
        //into HashMap to use in list

        if (elementsList != null) {
            // Clearing in place keeps the list instance the adapter already holds.
            if (elementsList.size() != 0)
                elementsList.clear();
        }

        // Returning after the clear shows an empty list rather than stale rows.
        if (bHasAuthenticationError)
            return;

        if (Data.basicData.extendedElements == null)
            return;

        //set separatore parte decimale numeri
        DecimalFormat df;

        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        Calendar utcCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

        for (int i = 0; i < Data.basicData.extendedElements.size(); i++) {
            if (Data.basicData.extendedElements.get(i).disabled)
                continue;

            // Pattern example: decimals 2 gives "#0.00", so 3.14159 becomes "3.14"; decimals 0 or
            // less gives "#0", so 12.6 becomes "13".
            String pattern = "#0";
            if ((Data.basicData.extendedElements.get(i).decimals) > 0) {
                pattern += ".";
            }
            for (int j = 0; j < (Data.basicData.extendedElements.get(i).decimals); j++) {
                pattern += "0";
            }
            df = new DecimalFormat(pattern);

            ElementHashMap map = new ElementHashMap();
            map.put("statName", Data.basicData.extendedElements.get(i).stationName);
            map.put("descC", Data.basicData.extendedElements.get(i).descrC);

            String sens = "";
            Double value = null;
            Double increment = null;
            // Any failure in these lookups, such as no status for this element id, leaves value
            // and increment null, so both cells stay blank.
            try {
                int elementId = Data.basicData.extendedElements.get(i).elementId;
                value = DataStatus.getLastValue(Data.dataStatusHMap.get(elementId));
                increment = Data.dataStatusHMap.get(elementId).trend;
            } catch (Exception ex) {
                value = null;
            }

            // -9999.0 marks a missing reading and leaves the cell empty; the replace maps any '.'
            // to the default locale's decimal separator.
            if ((value != null) && (value !=-9999.0)) {
                sens = df.format(value);
                sens = sens.replace('.', symbols.getDecimalSeparator());
            }

            String sinc = "";
            if ((increment != null)  && (increment !=-9999.0)) {
                sinc =  df.format(increment);
                sinc=sinc.replace('.', symbols.getDecimalSeparator());
                // Rising trends get an explicit sign: 1.5 with one decimal shows "+1.5"; negatives
                // already carry '-', and zero shows unsigned.
                if (increment > 0) sinc = "+" + sinc;
            }

            map.put("value", sens);
            map.put("increment", sinc);

            String sdesU = null;
            try {
                sdesU = Data.basicData.extendedElements.get(i).measUnitName;
            } catch (Exception ex) {
           }

            // A missing or empty unit name is stored as "" so the "um" key always exists.
            if ((sdesU == null) || sdesU.equals("")) sdesU = "";
            map.put("um",sdesU);

            // Sentinel year 1900: without a read date it stays, the test below fails and the row
            // shows "...".
            Calendar lastInvalidDate = Calendar.getInstance();
            lastInvalidDate.set(1900,1,1);
            int valid_lastInvalidDate = lastInvalidDate.get(Calendar.YEAR);

            String sdata = "";
            Date dateLastRead = Data.basicData.extendedElements.get(i).getDateLastReadElab();
            if (dateLastRead != null)
                lastInvalidDate.setTime(dateLastRead);

            // Dates in year 1900 or earlier also show "..."; a later date with a missing or -9999
            // value leaves the date cell empty.
            if (lastInvalidDate.get(Calendar.YEAR) > valid_lastInvalidDate) {
                if ((dateLastRead != null) && (value!=null) && (value !=-9999.0)) {

                    Calendar utcLastRead = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                    // The "today" test compares UTC calendar days with utcCal, taken once before
                    // the loop, while the digits come from cal in the configured GMT offset in
                    // minutes. Example: a read at 23:30 UTC today with offset +60 shows "00:30".
                    Calendar cal = Calendar.getInstance(TZConverter.FromMinutes(PersistentStorage.data.getGMTOffset()));
                    utcLastRead.setTime(dateLastRead);
                    cal.setTime(dateLastRead);

                    int currentDay = utcLastRead.get(Calendar.DAY_OF_MONTH);
                    int currentMonth = utcLastRead.get(Calendar.MONTH);
                    int currentYear = utcLastRead.get(Calendar.YEAR);

                    // Same UTC day: show only the time, otherwise the full date
                    if ((utcCal.get(Calendar.YEAR) == currentYear) &&
                            (utcCal.get(Calendar.MONTH) == currentMonth) &&
                            (utcCal.get(Calendar.DAY_OF_MONTH) == currentDay)) {
                        sdata += String.format("%02d", cal.get(Calendar.HOUR_OF_DAY)) + ":";
                        sdata += String.format("%02d", cal.get(Calendar.MINUTE));
                    } else {
                        // Older reads show day/month/year and time; Calendar.MONTH counts from 0,
                        // hence the +1.
                        sdata += String.format("%02d", cal.get(Calendar.DAY_OF_MONTH)) + "/";
                        sdata += String.format("%02d", cal.get(Calendar.MONTH) + 1) + "/";
                        sdata += String.format("%04d", cal.get(Calendar.YEAR)) + " ";
                        sdata += String.format("%02d", cal.get(Calendar.HOUR_OF_DAY)) + ":";
                        sdata += String.format("%02d", cal.get(Calendar.MINUTE));
                    }
                }
            } else {
                sdata = "...";
            }
            map.put("dateLastRead", sdata);

            String statNum = String.valueOf(Data.basicData.extendedElements.get(i).stationId);
            map.put("statNum",statNum);

            // Handlers later find the element again by parsing this key and calling
            // getElementByNum.
            String sensNum = String.valueOf(Data.basicData.extendedElements.get(i).elementId);
            map.put("sensNum", sensNum);

            int elementId = Data.basicData.extendedElements.get(i).elementId;
            DataStatus dataStatus = Data.dataStatusHMap.get(elementId);

            // Rows without a status have no "state" or "valueState" key; alarm ids are stored as
            // their transcoded order values.
            if (dataStatus != null) {
                String elementState = String.valueOf(AlertState.TranscodeAlarmToOrder(dataStatus.elementStateId));
                map.put("state",elementState);

                String valueAsString = String.valueOf(AlertState.TranscodeAlarmToOrder(dataStatus.valueAsId));
                map.put("valueState",valueAsString);
            }

            elementsList.add(map);
        }
    }

    /**
     * Needs the adapter from onCreateView; the text is also kept in mFilter for later resets.
     */
    public void setFilter(String query) {
        mFilter = query;
        mRecyclerAdapter.getFilter().filter(getFilter());
    }

    public String getFilter() {
        return mFilter;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        getActivity().getMenuInflater().inflate(R.menu.recycler_menu, menu);
        menu.setHeaderTitle(R.string.pmenu_title);

        cMenu = menu;

        MenuItem addPlotMenu = cMenu.findItem(R.id.menu_addplot);
        // Add-plot is offered only when exactly one element is staged from an earlier plot or card
        // tap.
        if (mPlottedElements.ExElements.size() == 1)
            addPlotMenu.setEnabled(true);
        else
            addPlotMenu.setEnabled(false);

        CustomRecyclerView.RecyclerViewContextMenuInfo recyclerContextInfo = (CustomRecyclerView.RecyclerViewContextMenuInfo) menuInfo;

        // The position indexes the adapter's current rows, so it refers to the row under the press
        // after any filter or ordering.
        HashMap<String, String> recordedValues = (HashMap<String, String>) mRecyclerAdapter.getCurrentElements().get(recyclerContextInfo.position);

        MenuItem selectiveMenuItem = cMenu.findItem(R.id.menu_execute_selective);

        int elementId = Data.basicData.extendedElements.getElementByNum(Integer.parseInt(recordedValues.get("sensNum"))).elementId;
        // The selective action is enabled only for users that are not demo users.
        if (PersistentStorage.data.userIsNotDemo())
            selectiveMenuItem.setEnabled(true);
        else
            selectiveMenuItem.setEnabled(false);
    }

    @Override
    public boolean onContextItemSelected(MenuItem aItem)
    {
        try {
            Intent intent;

            CustomRecyclerView.RecyclerViewContextMenuInfo info = (CustomRecyclerView.RecyclerViewContextMenuInfo) aItem.getMenuInfo();
            // Any exception here, such as a bad position or an unparsable "sensNum", is printed
            // and the item is reported as handled.
            HashMap<String, String> map = (HashMap<String, String>) mRecyclerAdapter.getCurrentElements().get(info.position);

            switch (aItem.getItemId()) {
                // Switches the pager to the maps tab and centres on the element's station, only
                // when the maps fragment exists.
                case R.id.menu_mapview:
                    int stationId = Data.basicData.extendedElements.getElementByNum(Integer.parseInt(map.get("sensNum"))).stationId;

                    MainActivity mainActivity = (MainActivity) getActivity();
                    Fragment fragment = mainActivity.getMapsFragment();
                    if (fragment != null && fragment instanceof MapsFragment) {
                        mainActivity.getViewPager().setCurrentItem(MainActivity.MAPS_TAB_INDEX);
                        MapsFragment mapsFragment = (MapsFragment) fragment;
                        mapsFragment.goTo(stationId);
                    }
                    return true;
                case R.id.menu_plot:
                    intent = new Intent("it.cae.droidmaps2.PlotActivity");
                    mPlottedElements.ExElements.clear();
                    mPlottedElements.ExElements.add(Data.basicData.extendedElements.getElementByNum(Integer.parseInt(map.get("sensNum"))));
                    intent.putExtra("it.cae.droidmaps2.PlottedElements", mPlottedElements);
                    requestGraphLauncher.launch(intent);
                    return true;
                // Appends the pressed element as the second of the pair and relaunches the plot;
                // with any other count nothing starts, but the item still counts as handled.
                case R.id.menu_addplot:
                    intent = new Intent("it.cae.droidmaps2.PlotActivity");
                    if (mPlottedElements.ExElements.size() == 1)
                    {
                        mPlottedElements.ExElements.add(Data.basicData.extendedElements.getElementByNum(Integer.parseInt(map.get("sensNum"))));
                        intent.putExtra("it.cae.droidmaps2.PlottedElements", mPlottedElements);
                        requestGraphLauncher.launch(intent);
                    }
                    return true;
                case R.id.menu_execute_selective:
                    intent = new Intent("it.cae.droidmaps2.SelectiveActivity");
                    mPlottedElements.ExElements.clear();
                    mPlottedElements.ExElements.add(Data.basicData.extendedElements.getElementByNum(Integer.parseInt(map.get("sensNum"))));
                    intent.putExtra("it.cae.droidmaps2.PlottedElements", mPlottedElements);
                    requestSelectiveLauncher.launch(intent);
                    return true;
            }
        } catch (Exception ex) {
            System.err.println(ex.toString());
            return true;
        }
        // Item ids not handled above go to the default handling.
        return super.onContextItemSelected(aItem);
    }

    /**
     * Registered as field initialisers, so registration happens while the fragment is constructed,
     * before it is created, as registerForActivityResult requires.
     */
    ActivityResultLauncher<Intent> requestGraphLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    int resultCode = result.getResultCode();
                }
            });
    ActivityResultLauncher<Intent> requestSelectiveLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    int resultCode = result.getResultCode();
                }
            });

    /**
     * A card tap plots that element alone, like the plot menu item, and enables add-plot on the
     * last built menu if there is one.
     */
    @Override
    public void onCardClick(View aView, int aPosition, RecyclerItemViewHolder aHolder)
    {
        String sensNum = mRecyclerAdapter.getCurrentElements().get(aPosition).get("sensNum");
        Intent intent;

        intent = new Intent("it.cae.droidmaps2.PlotActivity");
        mPlottedElements.ExElements.clear();
        mPlottedElements.ExElements.add(Data.basicData.extendedElements.getElementByNum(Integer.parseInt(sensNum)));
        intent.putExtra("it.cae.droidmaps2.PlottedElements",mPlottedElements);
        requestGraphLauncher.launch(intent);
        if (cMenu != null)
            cMenu.findItem(R.id.menu_addplot).setEnabled(true);
    }

    /**
     * Scans the current rows for the first exact station name match and puts it at the top of the
     * view; with no match nothing moves, and exceptions are printed.
     */
    public void goTo(String stationName) {
        try {
            ArrayList data = mRecyclerAdapter.getCurrentElements();
            for (int i = 0; i < data.size(); i++) {
                ElementHashMap map = (ElementHashMap) data.get(i);
                if (map.get("statName").equals(stationName)) {
                    scrollToPosition(i);
                    return;
                }
            }
        } catch (Exception ex) {
            System.err.println(ex.toString());
        }
        return;
    }

    private void scrollToPosition(int index) {
        // A null layout manager skips the scroll rather than failing.
        LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        if (layoutManager != null)
            layoutManager.scrollToPositionWithOffset(index, 0);
    }

    /**
     * Text columns get an alphabet indicator; the old indicator is removed first. Needs
     * mTouchScrollBar from setupFastScroll, and direction passes straight to the adapter.
     */
    public void orderByStatName(int direction)
    {
        Context context = getContext();
        if (context == null)
            return;
        AlphabetIndicator indicator = new AlphabetIndicator(getContext());
        mTouchScrollBar.removeIndicator();
        mTouchScrollBar.setIndicator(indicator, true);
        mRecyclerAdapter.setOrder(ElementHashMap.ORDER_BY_STATNAME, direction);
        mRecyclerAdapter.orderDataSet();
    }

    public void orderByDescC(int direction)
    {
        Context context = getContext();
        if (context == null)
            return;
        AlphabetIndicator indicator = new AlphabetIndicator(getContext());
        mTouchScrollBar.removeIndicator();
        mTouchScrollBar.setIndicator(indicator, true);
        mRecyclerAdapter.setOrder(ElementHashMap.ORDER_BY_DESC, direction);
        mRecyclerAdapter.orderDataSet();
    }

    /**
     * Non-text orderings use the CustomIndicator instead of the alphabet one.
     */
    public void orderByState(int direction)
    {
        Context context = getContext();
        if (context == null)
            return;
        CustomIndicator indicator = new CustomIndicator(getContext());
        mTouchScrollBar.removeIndicator();
        mTouchScrollBar.setIndicator(indicator, true);
        mRecyclerAdapter.setOrder(ElementHashMap.ORDER_BY_STATE, direction);
        mRecyclerAdapter.orderDataSet();
    }

    /**
     * Same steps as orderByState, sorting by value.
     */
    public void orderByValue(int direction)
    {
        Context context = getContext();
        if (context == null)
            return;
        CustomIndicator indicator = new CustomIndicator(getContext());
        mTouchScrollBar.removeIndicator();
        mTouchScrollBar.setIndicator(indicator, true);
        mRecyclerAdapter.setOrder(ElementHashMap.ORDER_BY_VALUE, direction);
        mRecyclerAdapter.orderDataSet();
    }

    /**
     * Same steps, sorting by measurement unit.
     */
    public void orderByMU(int direction)
    {
        Context context = getContext();
        if (context == null)
            return;
        CustomIndicator indicator = new CustomIndicator(getContext());
        mTouchScrollBar.removeIndicator();
        mTouchScrollBar.setIndicator(indicator, true);
        mRecyclerAdapter.setOrder(ElementHashMap.ORDER_BY_UM, direction);
        mRecyclerAdapter.orderDataSet();
    }

    /**
     * Same steps, sorting by trend.
     */
    public void orderByIncrement(int direction)
    {
        Context context = getContext();
        if (context == null)
            return;
        CustomIndicator indicator = new CustomIndicator(getContext());
        mTouchScrollBar.removeIndicator();
        mTouchScrollBar.setIndicator(indicator, true);
        mRecyclerAdapter.setOrder(ElementHashMap.ORDER_BY_INCREMENT, direction);
        mRecyclerAdapter.orderDataSet();
    }

    /**
     * Same steps, sorting by last-read date and time.
     */
    public void orderByDateTime(int direction)
    {
        Context context = getContext();
        if (context == null)
            return;
        CustomIndicator indicator = new CustomIndicator(getContext());
        mTouchScrollBar.removeIndicator();
        mTouchScrollBar.setIndicator(indicator, true);
        mRecyclerAdapter.setOrder(ElementHashMap.ORDER_BY_DATETIME, direction);
        mRecyclerAdapter.orderDataSet();
    }

    public boolean isRefreshInProgress() {
        return mRefreshInProgress;
    }

    /**
     * Fast scrolling is disabled for as long as the flag is true.
     */
    public void setRefreshInProgress(boolean refreshInProgress) {
        mRefreshInProgress = refreshInProgress;
        mTouchScrollBar.setEnabled(!mRefreshInProgress);
    }
}
