/*
 * Shows a map legend built from the shared alert-state table in Data.alertStatesHMap. The view
 * starts hidden, and setVisibility(View.VISIBLE) rebuilds the rows every time before showing them,
 * so the legend follows the current table. Each row is a TextView with a colored station-style
 * bitmap on its left. There is one row per alert state in sorted order, extra trend rows for
 * states 1 to 4, and a last row for the user's own location. getVisibility and setVisibility use
 * the layout found in onCreateView, so the view must exist first.
 */
package it.cae.droidmaps2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.FensaLio.WebServices.DataService2.AlertState;

import it.cae.droidmaps2.util.GraphicUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LegendFragment extends Fragment {

    public static final String TAG = "LegendFragment";

    private LinearLayout mLegendLL;

    public int getVisibility() {
        return mLegendLL.getVisibility();
    }

    /**
     * Hiding leaves the existing rows in place; only showing rebuilds them.
     */
    public void setVisibility(int visibility) {
        if (visibility == View.VISIBLE) {
            populateLegend();
        }
        mLegendLL.setVisibility(visibility);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.legend_window, container, false);
        mLegendLL = view.findViewById(R.id.linearLayoutLegendNew);
        mLegendLL.setVisibility(View.GONE); // Nasconde la legenda inizialmente
        return view;
    }

    private void populateLegend() {
        // A detached fragment has no context for building views or bitmaps, so nothing is rebuilt
        // and the old rows stay.
        if (getContext() == null) {
            return;
        }

        // While the table is still null, the layout keeps whatever rows it already had.
        if (Data.alertStatesHMap != null) {
            Log.d(TAG, "Data.alertStatesHMap: " + Data.alertStatesHMap);
            // Clearing first keeps rows from being duplicated when the legend is shown repeatedly.
            mLegendLL.removeAllViews();

            // Popola la legenda con i dati ordinati di Data.alertStatesHMap
            List<AlertState> sortedAlertStates = getSortedAlertStateList();
            for (AlertState alertState : sortedAlertStates) {
                TextView tv = new TextView(getActivity());
                tv.setText(alertState.name);
                tv.setPadding(5, 0, 0, 0);
                tv.setTextColor(Color.BLACK);
                tv.setTextSize(14);
                tv.setGravity(Gravity.CENTER_VERTICAL); // Centra verticalmente il testo

                // Integer.decode accepts "#RRGGBB", "0x..." or decimal text; for example "#FF0000"
                // gives 0xFF0000. Text it cannot parse throws NumberFormatException out of
                // populateLegend.
                int colorValue = Integer.decode(alertState.valueColor);
                Bitmap bitmapValue = GraphicUtils.CreateStationItemBitmap(getContext(), colorValue);
                Drawable dValue = new BitmapDrawable(getResources(), bitmapValue);

                tv.setCompoundDrawablePadding(10);
                tv.setCompoundDrawablesWithIntrinsicBounds(dValue, null, null, null);
                mLegendLL.addView(tv);
            }

            // Aggiunge gli stati trend per gli alertStateId compresi tra 1 e 4
            for (AlertState alertState : Data.alertStatesHMap.values()) {
                // Trend rows follow the map's value iteration order, not the sorted list, and use
                // trendColor instead of valueColor.
                if (alertState.alertStateId >= 1 && alertState.alertStateId <= 4) {
                    TextView trendTv = new TextView(getActivity());
                    trendTv.setText(alertState.name + " (Trend)");
                    trendTv.setPadding(5, 0, 0, 0);
                    trendTv.setTextColor(Color.BLACK);
                    trendTv.setTextSize(14);
                    trendTv.setGravity(Gravity.CENTER_VERTICAL);

                    int trendColorValue = Integer.decode(alertState.trendColor);
                    Bitmap trendBitmap = GraphicUtils.CreateStationItemBitmap(getContext(), trendColorValue);
                    Drawable trendDrawable = new BitmapDrawable(getResources(), trendBitmap);

                    trendTv.setCompoundDrawablePadding(10);
                    trendTv.setCompoundDrawablesWithIntrinsicBounds(trendDrawable, null, null, null);
                    mLegendLL.addView(trendTv);
                }
            }

            // Aggiunge la voce della posizione corrente
            TextView myselfTv = new TextView(getActivity());
            myselfTv.setText(getResources().getString(R.string.marker_my_location));
            myselfTv.setPadding(5, 0, 0, 0);
            myselfTv.setTextColor(Color.BLACK);
            myselfTv.setTextSize(14);
            myselfTv.setGravity(Gravity.CENTER_VERTICAL);

            // setCompoundDrawables, unlike the intrinsic-bounds call used for the other rows,
            // draws with the drawable's own bounds. The 16x16 setBounds below is what gives the
            // icon its size.
            Drawable myselfIcon = ContextCompat.getDrawable(getActivity(), R.drawable.ic_menu_home_legend);
            Bitmap myselfBitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
            Canvas myselfCanvas = new Canvas(myselfBitmap);
            myselfIcon.setBounds(0, 0, 16, 16);
            myselfIcon.draw(myselfCanvas);

            myselfTv.setCompoundDrawablePadding(10);
            myselfTv.setCompoundDrawables(myselfIcon, null, null, null);
            mLegendLL.addView(myselfTv);
        }
    }

    /**
     * Puts the ALARM_STATE_DEFAULT state first and all other states after it by ascending
     * alertStateId. For example, with default id d and ids {3, 1, d}, the result is d, 1, 3.
     */
    private List<AlertState> getSortedAlertStateList() {
        List<AlertState> sortedList = new ArrayList<>();

        // Aggiunge per primo lo stato con alertStateId == 5
        for (AlertState alertState : Data.alertStatesHMap.values()) {
            if (alertState.alertStateId == AlertState.ALARM_STATE_DEFAULT) {
                sortedList.add(alertState);
            }
        }

        // Copia il resto delle voci, escludendo quella con ID 5
        Map<Integer, AlertState> remainingStates = new HashMap<>(Data.alertStatesHMap);
        // Removal is by map key, so the default entry is dropped only if it is stored under its
        // own id. Working on a copy leaves Data.alertStatesHMap unchanged.
        remainingStates.remove(AlertState.ALARM_STATE_DEFAULT);
        List<AlertState> remainingSortedList = new ArrayList<>(remainingStates.values());

        // Ordina il resto per ID crescente
        Collections.sort(remainingSortedList, (a, b) -> a.alertStateId > b.alertStateId ? 1 : -1);

        sortedList.addAll(remainingSortedList);
        return sortedList;
    }
}
