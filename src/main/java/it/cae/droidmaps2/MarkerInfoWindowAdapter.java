package it.cae.droidmaps2;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.FensaLio.WebServices.DataService2.Station;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import it.cae.droidmaps2.util.DegreesConverter;
import it.cae.droidmaps2.util.GraphicUtils;

/**
 * Classe PER la gestione della InfoWindow (rendering)
 *
 */
public class MarkerInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    /**
     * Set on each initializeContents call and read by render to choose the icon source and whether
     * the gn row is shown.
     */
    private final Activity mActivity;
    private boolean isSingleValue = true;
    private View mView;


    /**
     * One view is inflated here and reused for every marker, so each render must overwrite every
     * field it shows.
     */
    MarkerInfoWindowAdapter(Activity a) {
        mActivity = a;
        // layout di default
        mView = a.getLayoutInflater().inflate(R.layout.marker_info_contents, null);
    }

    /**
     * Utilizzo custom rendering
     */
    @Override
    public View getInfoWindow(Marker marker) {
        // The title is checked again before each render so that isSingleValue matches this marker.
        initializeContents(marker);
        render(marker, mView);
        return mView;
    }

    /**
     * Utilizzo custom rendering
     *
     */
    @Override
    public View getInfoContents(Marker marker) {
        if (mView == null) {
            initializeContents(marker);
        }
        render(marker, mView);
        return mView;
    }

    /**
     * Inizializza layout standard della InfoWindow
     *
     * @param marker
     */
    private void initializeContents(Marker marker) {
        // controllo: se il titolo contiene piu' di 1 stazione, in 1 riga apparira' il sensore
        // e nell'altra il relativo valore, per cui riservo 2 righe (invece di 1) in altezza
        // e distribuisco le etichette in lat/lon/gn
        try {
            String title = marker.getTitle();
            // Reset first, so an empty or single-line title counts as a single station.
            isSingleValue = true;

            if (!title.equals("")) {
                // A title with a newline, e.g. "A\nB", splits into 2 parts and counts as
                // multi-value.
                if (title.split("\n").length > 1) {
                    isSingleValue = false;
                }
            }
        } catch (Exception ex) {
            // A null title throws on equals and ends up here, so it also counts as multi-value.
            isSingleValue = false;
        }
    }

    /**
     * Rendering della InfoWindow
     *
     * @param marker
     * @param view
     */
    private void render(Marker marker, View view) {
        try {
            // Stays -1 when no color is found, and -1 is then passed to CreateStationItemBitmap.
            int resourceId = -1;

            // leggo id stazione
            String snippet = marker.getSnippet();

            // se singola stazione
            if (isSingleValue) {
                // Here the snippet must be a station number, because a non-numeric value throws
                // and the outer catch skips the rest of the render.
                if (!snippet.equals("")) {
                    // ottengo numero di stazione
                    Integer stationNumber = Integer.valueOf(snippet);

                    // in base al quale ottengo il drawable/resource di colore
                    Station s = Data.stationsMap.get(stationNumber);

                    // An unknown station number leaves resourceId at -1.
                    if (s != null)
                        resourceId = s.color;
                }
            } else {
                String val = marker.getSnippet();
                if (!val.equals("")) {
                    // With multiple values, the snippet is parsed directly as the color resource
                    // id.
                    resourceId = Integer.parseInt(val);
                }
            }

            // estraggo e popolo:
            // icona, titolo, gn, lat, lon
            String title = marker.getTitle();

            // marker home?
            if (title.equals(mActivity.getString(R.string.marker_my_location))) {
                // The home marker is recognized by an exact match with the localized title, and it
                // gets a fixed icon instead of a station bitmap.
                ImageView badge = (ImageView) view.findViewById(R.id.icon);
                badge.setImageResource(R.drawable.ic_menu_home);
            } else {
                Bitmap bitmapwo = GraphicUtils.CreateStationItemBitmap(mActivity.getApplicationContext(), resourceId);
                ImageView badge = (ImageView) view.findViewById(R.id.icon);
                badge.setImageBitmap(bitmapwo);
            }

            // titolo
            TextView titleUi = ((TextView) view.findViewById(R.id.title));
            SpannableString titleText = new SpannableString(title);
            titleText.setSpan(new ForegroundColorSpan(Color.BLACK), 0, titleText.length(), 0);
            titleUi.setText(titleText);

            // lettura parametri markers
            String snippette = marker.getSnippet();

            // gestisco ui
            TextView gnUi = ((TextView) view.findViewById(R.id.gn));
            TextView latUi = ((TextView) view.findViewById(R.id.lat));
            TextView lonUi = ((TextView) view.findViewById(R.id.lon));

            if (snippette != null) {
                String gn = "";
                if (!marker.getSnippet().equals("")) {
                    // An empty snippet gives an empty gn label without the prefix.
                    gn = mActivity.getString(R.string.marker_gn) + " " + marker.getSnippet();
                }

                SpannableString gnText = new SpannableString(gn);
                gnText.setSpan(new ForegroundColorSpan(Color.GRAY), 0, gnText.length(), 0);

                // mostro solo solo qd' un singolo elemento
                if (isSingleValue) {
                    gnUi.setText(gnText);
                    gnUi.setVisibility(View.VISIBLE);
                } else {
                    // In multi-value mode the snippet is a color id, not a station number, so it
                    // is not shown.
                    gnUi.setVisibility(View.GONE);
                }

                // The cast truncates to whole microdegrees, e.g. 45.1234567 * 1E6 = 45123456.7
                // becomes 45123456.
                latUi.setText(mActivity.getString(R.string.marker_lat) + " " + DegreesConverter.E62String(mActivity.getApplicationContext(), (int) (marker.getPosition().latitude * 1E6), 0));
                lonUi.setText(mActivity.getString(R.string.marker_lon) + " " + DegreesConverter.E62String(mActivity.getApplicationContext(), (int) (marker.getPosition().longitude * 1E6), 1));
            } else {
                gnUi.setText("");
                latUi.setText("");
                lonUi.setText("");
            }
        } catch (Exception ex) {
            // A failure part way through leaves the reused view showing some values from the
            // previous marker.
            System.err.println(ex.toString());
        }
    }

}
/* fine MarkerInfoWindowAdapter */
