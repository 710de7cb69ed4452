/*
 * Supplies the rows of a RecyclerView of station elements, where each row is an ElementHashMap of
 * string fields, and keeps a filtered, sorted copy of the full list for display. The constructor
 * and resetElements copy the full list into currentElements and rebuild the labels the scroll bar
 * reads. The Filter narrows the full list by the search text, and setOrder followed by
 * orderDataSet re-sorts the visible copy and rebuilds its labels. onBindViewHolder reads a row's
 * fields, gets three colours from global alert data through CalcStateIncrColor, and pushes text
 * and bitmaps into a RecyclerItemViewHolder. Binding relies on state that onCreateViewHolder and
 * CalcStateIncrColor leave in fields.
 */
package it.cae.droidmaps2;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

import com.FensaLio.WebServices.DataService2.AlertState;
import com.FensaLio.WebServices.DataService2.DataStatus;
import com.FensaLio.WebServices.DataService2.ExtendedElement;
import com.turingtechnologies.materialscrollbar.ICustomAdapter;
import com.turingtechnologies.materialscrollbar.INameableAdapter;

import it.cae.droidmaps2.util.GraphicUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable, INameableAdapter, ICustomAdapter {

    /**
     * The colors of the row being bound. CalcStateIncrColor starts each row from -1 (white).
     */
    private int mStateColor = -1;
    private int mIncrementColor = -1;
    private int mValueStateColor = -1;

    /**
     * Raised by setOrder and cleared by orderDataSet, so sorting and rebuilding the labels happen
     * only after an order has been requested.
     */
    private boolean sortInProgress = false;

    /**
     * One label per visible row, index-aligned with currentElements, holding the field the list is
     * sorted by, or the alert state name when sorting by state.
     */
    private ArrayList<String> mLabels;
    private int sortOrder = ElementHashMap.ORDER_BY_STATNAME;
    private int ascDesc = ElementHashMap.ORDER_ASC;
    /**
     * elements is the full unfiltered list and filtering never changes it; currentElements is the
     * copy the RecyclerView shows, which filtering clears and refills.
     */
    private ArrayList<ElementHashMap> elements;
    private ArrayList<ElementHashMap> currentElements;
    private RecyclerViewFragment mViewFragment;

    public RecyclerAdapter(ArrayList<ElementHashMap> elements, RecyclerViewFragment recyclerViewFragment) {
        mViewFragment = recyclerViewFragment;
        refresh(elements);
    }

    /**
     * Replaces both lists and the labels but neither sorts nor notifies; resetElements adds
     * orderDataSet for that. The copy keeps the caller's list intact when the filter clears
     * currentElements.
     */
    private void refresh(ArrayList<ElementHashMap> elements) {
        this.elements = elements;
        currentElements = new ArrayList<>(elements);
        mLabels = refreshLabels(currentElements, sortOrder, ascDesc);
    }

    /**
     * Taken from the parent in onCreateViewHolder and used in onBindViewHolder to build bitmaps,
     * so it is null until the first holder has been created.
     */
    private Context mContext;

    /**
     * Gives the scroll bar's bubble letter: the label's first character, '#' for any digit, or '-'
     * for position -1, no labels, or a null or empty label. For example "12.5" gives '#' and
     * "Arno" gives 'A'.
     */
    @Override
    public Character getCharacterForElement(int element) {
        char c = '-';

        if ((element != -1) && (this.mLabels.size() != 0)) {
            String s = this.mLabels.get(element);

            if ((s != null) && (!s.isEmpty())) {
                c = s.charAt(0);
                if (Character.isDigit(c)) {
                    c = '#';
                }
            }
        }

        return c;
    }

    /**
     * Returns the whole label, or "-" for position -1 or an empty label list; a null label is
     * returned as null.
     */
    @Override
    public String getCustomStringForElement(int element) {
        String text = "-";

        if ((element != -1) && (this.mLabels.size() != 0)) {
            text = this.mLabels.get(element);
        }

        return text;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int resId;
        View v;

        mContext = parent.getContext();

        // Portrait and landscape use different card layouts; both must contain every view id that
        // RecyclerItemViewHolder.newInstance looks up.
        if(mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            resId = R.layout.element_card_portrait;
            v = LayoutInflater.from(mContext).inflate(resId, parent, false);
        } else {
            resId = R.layout.element_card_landscape;
            v = LayoutInflater.from(mContext).inflate(resId, parent, false);
        }

        // The fragment becomes the holder's click listener.
        return RecyclerItemViewHolder.newInstance(v, mViewFragment);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ElementHashMap elementHashMap;
        Bitmap bitmapState;
        Bitmap bitmapIncrement;
        Bitmap bitmapValueState;
        String sanam;
        String sndesc;
        String soval;
        String sincr;
        String sum;
        String sdate;
        String statNum;
        String sast;
        String sensNum;

        // The cast holds because onCreateViewHolder only creates RecyclerItemViewHolder instances.
        RecyclerItemViewHolder recyclerItenHolder = (RecyclerItemViewHolder) holder;
        elementHashMap = currentElements.get(position);

        sanam = elementHashMap.get("statName");
        sndesc = elementHashMap.get("descC");
        soval = elementHashMap.get("value");
        sincr = elementHashMap.get("increment");
        sum = elementHashMap.get("um");
        sdate = elementHashMap.get("dateLastRead");
        statNum = elementHashMap.get("statNum");
        sensNum = elementHashMap.get("sensNum");
        sast = elementHashMap.get("state");

        // Must run before the three bitmaps are built, since it fills the three colour fields for
        // this row.
        CalcStateIncrColor(sensNum);
        bitmapState = GraphicUtils.CreateStationItemBitmap(mContext, mStateColor);
        bitmapIncrement = GraphicUtils.chooseImageIncrement(mContext, sincr, mIncrementColor);
        bitmapValueState = GraphicUtils.CreateStationItemBitmap(mContext, mValueStateColor);

        recyclerItenHolder.setStationName(sanam);
        recyclerItenHolder.setElementName(sndesc);
        recyclerItenHolder.setDateLastRead(sdate);
        recyclerItenHolder.setValue(soval);
        recyclerItenHolder.setIncr(sincr);
        recyclerItenHolder.setUm(sum);
        recyclerItenHolder.setImageState(bitmapState);
        recyclerItenHolder.setImageIncrement(bitmapIncrement);
        recyclerItenHolder.setImageValueState(bitmapValueState);
        // Stored on the holder so the sensor number can be read back later through getSensNum.
        recyclerItenHolder.setSensNum(sensNum);
    }

    /**
     * Each row starts from -1 (white) colours. Any failure (non-numeric sensNum, unknown element,
     * missing alert state, bad color string) is printed, and the colours set so far are kept.
     */
    private void CalcStateIncrColor(String str) {
        mStateColor = mIncrementColor = mValueStateColor = -1;
        try {
            int valueAsId;
            int trendAsId;
            int presenceAsId;
            int alarmId;
            int alarmTypeId;
            int sens;
            boolean validState;

            // A non-numeric sensNum throws here and leaves all three colours at -1.
            sens = Integer.parseInt(str);
            ExtendedElement extendedElement = Data.basicData.extendedElements.getElementByNum(sens);

            DataStatus mVAL = Data.dataStatusHMap.get(extendedElement.elementId);

            // Demo users skip the live status and get the default alert state's value colour for
            // all three images.
            if(PersistentStorage.data.userIsNotDemo()) {
                if (mVAL != null) {
                    valueAsId = mVAL.valueAsId;
                    trendAsId = mVAL.trendAsId;
                    alarmId = mVAL.elementStateId;
                    alarmTypeId = mVAL.elementStateTypeId;
                    presenceAsId = mVAL.presenceAsId;

                    if (Data.alertStatesHMap != null) {
                        // With an alarm, type 1 uses that alert's value colour and any other type
                        // its trend colour; without one, a non-zero valueAsId supplies the trend
                        // colour; with neither, the state colour stays -1.
                        if (alarmId != 0) {
                            if (alarmTypeId == 1) {
                                // Integer.decode reads strings such as "#FF0000" or "0xFF0000",
                                // both giving 16711680.
                                mStateColor = Integer.decode(Data.alertStatesHMap.get(alarmId).valueColor);
                            } else {
                                mStateColor = Integer.decode(Data.alertStatesHMap.get(alarmId).trendColor);
                            }
                        } else if (valueAsId != 0) {
                            mStateColor = Integer.decode(Data.alertStatesHMap.get(valueAsId).trendColor);
                        }

                        // The value image gets its own colour only when valueAsId is non-zero.
                        if (valueAsId != 0) {
                            mValueStateColor = Integer.decode(Data.alertStatesHMap.get(valueAsId).valueColor);
                        }

                        // trend
                        if (DataStatus.isValidState(trendAsId)) {
                            validState = true;
                        } else {
                            validState = false;
                        }

                        // Falling back to the default state means the increment colour is set
                        // whenever status and alert states are present, unlike the other two
                        // colours.
                        if (!validState) {
                            trendAsId = AlertState.ALARM_STATE_DEFAULT; // trend grayed;
                        }

                        mIncrementColor = Integer.decode(Data.alertStatesHMap.get(trendAsId).trendColor);
                    }
                }
            } else {
               AlertState aState = Data.alertStatesHMap.get(AlertState.ALARM_STATE_DEFAULT);
               mStateColor = Integer.decode(aState.valueColor);
               mValueStateColor = Integer.decode(aState.valueColor);
               mIncrementColor = Integer.decode(aState.valueColor);
            }
        } catch (Exception e) {
            // Any failure ends the calculation here; colours set before it are kept.
            System.err.println(e.toString());
        }
    }

    /**
     * Builds one label per element from the field named by the current sort order, so the scroll
     * bar shows the value the list is sorted by. When sorting by state, the stored state is an
     * order number that AlertState.TranscodeOrderToAlarm turns into an alert id, and the label
     * becomes that alert's name.
     */
    private ArrayList<String> refreshLabels(ArrayList<ElementHashMap> elements, int sortOrder, int ascDesc) {
        ArrayList<String> mySpinnerValues = new ArrayList<>();

        //Order label list based on current sort Mode
        String curKey = sortOrderToString(sortOrder);

        String myStringVal;

        for (int i = 0; i < elements.size(); i++) {
                myStringVal = elements.get(i).get(curKey);
                if (sortOrder == ElementHashMap.ORDER_BY_STATE) {
                    int myAlarm = AlertState.TranscodeOrderToAlarm(Integer.parseInt(myStringVal));
                    AlertState myAL = Data.alertStatesHMap.get(myAlarm);
                    myStringVal = myAL.name;
                }
                mySpinnerValues.add(myStringVal);
        }
        return mySpinnerValues;
    }

    @Override
    public int getItemCount() {
        if (currentElements == null) {
            return 0;
        } else {
            return currentElements.size();
        }
    }

    @Override
    public Filter getFilter() {
        // A new Filter each call; Android's Filter runs performFiltering on a worker thread and
        // publishResults on the UI thread.
        return new FilterElement();
    }

    private class FilterElement extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            // Filters the full list, not the visible one, so shortening the search text brings
            // rows back.
            List<ElementHashMap> filteredList = myFilter(elements, constraint);
            filterResults.values = filteredList;
            filterResults.count = filteredList.size();
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults filterResults) {

            if (filterResults != null) {
                try {
                    // Refilled in place, so callers holding the list from getCurrentElements see
                    // the new rows.
                    currentElements.clear();
                    currentElements.addAll((ArrayList<ElementHashMap>) filterResults.values);
                    // The order is unchanged; setOrder only raises sortInProgress so orderDataSet
                    // re-sorts the new rows and rebuilds labels before notifying.
                    setOrder(sortOrder, ascDesc);
                    orderDataSet();
                } catch (Exception e) {
                    System.err.println(e.toString());
                }
            }
        }
    }

    /**
     * Returns the live list, so changes made through it alter what the adapter shows.
     */
    public ArrayList<ElementHashMap> getCurrentElements() {
        return currentElements;
    }

    /**
     * refresh already rebuilt the labels for the current order; orderDataSet sorts only if
     * setOrder was called since the last sort, and always notifies.
     */
    public void resetElements(ArrayList<ElementHashMap> elements) {
        refresh(elements);
        orderDataSet();
    }


    /**
     * Only records the order; it takes effect on the next orderDataSet.
     */
    public void setOrder(int order, int ascDesc) {
        this.sortOrder = order;
        this.ascDesc = ascDesc;
        sortInProgress = true;
    }

    public void orderDataSet() {
        if (sortInProgress) {
            // The order is set on ElementHashMap class-wide just before Collections.sort, which
            // uses the elements' natural ordering; the labels are rebuilt afterwards so they stay
            // aligned by index.
            ElementHashMap.setOrder(sortOrder, ascDesc);
            Collections.sort(currentElements);
            mLabels = refreshLabels(currentElements, sortOrder, ascDesc);
            sortInProgress = false;
        }
        // Notifies on every call, even without sorting, so it also redraws after a reset.
        notifyDataSetChanged();
    }


    /**
     * Keeps elements in which any of six fields matches the text: searchContains 0 means substring
     * and 1 means prefix, and isSearchCase picks case-sensitive or lower-cased comparison. For
     * example, prefix and no case with "ar" keeps "Arno" but not "Parma". Null or empty text
     * copies the whole list; any other searchContains value keeps nothing. A null field throws,
     * and the catch returns only the matches found before it.
     */
    private List<ElementHashMap> myFilter(ArrayList<ElementHashMap> listaElementi, CharSequence constraint) {
        ArrayList<ElementHashMap> newList = new ArrayList<>();
        try {

            if (constraint == null || constraint.length() == 0) {
                newList.addAll(listaElementi);
            } else {

                for (ElementHashMap mElement : listaElementi) {

                    if(PersistentStorage.data.getSearchContains() == 0) {
                        if(PersistentStorage.data.isSearchCase()) {
                            if(mElement.get("statName").contains(constraint.toString()) || mElement.get("descC").contains(constraint.toString()) || mElement.get("value").contains(constraint.toString()) || mElement.get("um").contains(constraint.toString()) || mElement.get("increment").contains(constraint.toString()) || mElement.get("dateLastRead").contains(constraint.toString())) {
                                newList.add(mElement);
                            }
                        } else {
                            if(mElement.get("statName").toLowerCase().contains(constraint.toString().toLowerCase()) || mElement.get("descC").toLowerCase().contains(constraint.toString().toLowerCase()) || mElement.get("value").toLowerCase().contains(constraint.toString().toLowerCase()) || mElement.get("um").toLowerCase().contains(constraint.toString().toLowerCase()) || mElement.get("increment").toLowerCase().contains(constraint.toString().toLowerCase()) || mElement.get("dateLastRead").toLowerCase().contains(constraint.toString().toLowerCase())) {
                                newList.add(mElement);
                            }
                        }
                    } else if(PersistentStorage.data.getSearchContains() == 1) {
                        if(PersistentStorage.data.isSearchCase()) {
                            if(mElement.get("statName").startsWith(constraint.toString()) || mElement.get("descC").startsWith(constraint.toString()) || mElement.get("value").startsWith(constraint.toString()) || mElement.get("um").startsWith(constraint.toString()) || mElement.get("increment").startsWith(constraint.toString()) || mElement.get("dateLastRead").startsWith(constraint.toString())) {
                                newList.add(mElement);
                            }
                        } else {
                            if(mElement.get("statName").toLowerCase().startsWith(constraint.toString().toLowerCase()) || mElement.get("descC").toLowerCase().startsWith(constraint.toString().toLowerCase()) || mElement.get("value").toLowerCase().startsWith(constraint.toString().toLowerCase()) || mElement.get("um").toLowerCase().startsWith(constraint.toString().toLowerCase()) || mElement.get("increment").toLowerCase().startsWith(constraint.toString().toLowerCase()) || mElement.get("dateLastRead").toLowerCase().startsWith(constraint.toString().toLowerCase())) {
                                newList.add(mElement);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            System.err.println(e.toString());
        }
        return newList;
    }

    /**
     * Maps a sort-order constant to the ElementHashMap key that labels the rows; unknown orders
     * fall back to the station name.
     */
    private String sortOrderToString(int sortOrderInt) {
        String sortOrderString;

        switch (sortOrderInt) {
            case ElementHashMap.ORDER_BY_STATNAME:
                sortOrderString = "statName"; //Station Name
                break;
            case ElementHashMap.ORDER_BY_DESC:
                sortOrderString = "descC"; //Element Name
                break;
            case ElementHashMap.ORDER_BY_VALUE:
                sortOrderString = "value"; //Station Value
                break;
            case ElementHashMap.ORDER_BY_UM:
                sortOrderString = "um"; //STation Um
                break;
            case ElementHashMap.ORDER_BY_INCREMENT:
                sortOrderString = "increment"; //STation Increment
                break;
            case ElementHashMap.ORDER_BY_DATETIME:
                sortOrderString = "dateLastRead"; //STation Date
                break;
            case ElementHashMap.ORDER_BY_STATE:
                sortOrderString = "state"; //STation State
                break;
            default:
                sortOrderString = "statName";
        }
        return sortOrderString;
    }
}
