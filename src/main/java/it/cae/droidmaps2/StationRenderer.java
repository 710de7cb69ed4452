/*
 * Single stations get a marker whose icon GraphicUtils builds from the item's color. Clusters get
 * a circle whose color CalculateClusterColor derives from the items' value and trend states and
 * looks up in Data.alertStatesHMap. That color is painted onto the shared mColoredCircleBackground
 * just before IconGenerator draws the icon, and the descriptor is cached in MainActivity under a
 * bucket-and-color key. Groups of two to six stations are drawn as a cluster only when all sit
 * exactly at the cluster position, and their markers carry the sorted station names as title.
 */
package it.cae.droidmaps2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.ViewGroup;

import com.FensaLio.WebServices.DataService2.AlertState;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.ClusterRenderer;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;
import com.google.maps.android.ui.SquareTextView;

import it.cae.droidmaps2.util.GraphicUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * Draws stations as colored markers and groups of stations as colored cluster icons
 * (using IconGenerator).
 */
public class StationRenderer extends DefaultClusterRenderer<StationItem> implements ClusterRenderer<StationItem> {
    /**
     * Draws cluster bitmaps: a padded square text view with the bucket label over the layered
     * circle background.
     */
    private final IconGenerator mIconGenerator;
    private final float mDensity;
    /**
     * Its paint color is changed for each cluster, so it is state shared by every cluster this
     * renderer draws.
     */
    private ShapeDrawable mColoredCircleBackground;
    private final Context context;

    /**
     * mDensity is set before the two helpers because both scale dp sizes by it;
     * makeClusterBackground creates mColoredCircleBackground, which every cluster render needs.
     */
    public StationRenderer(Context context, GoogleMap googleMap, ClusterManager<StationItem> clusterManager) {
        super(context, googleMap, clusterManager);
        this.context = context;
        mDensity = context.getResources().getDisplayMetrics().density;
        mIconGenerator = new IconGenerator(context);
        mIconGenerator.setContentView(makeSquareTextView(context));
        mIconGenerator.setTextAppearance(R.style.amu_ClusterIcon_TextAppearance);
        mIconGenerator.setBackground(makeClusterBackground());
    }

    @Override
    protected void onBeforeClusterItemRendered(StationItem item, MarkerOptions markerOptions) {
        markerOptions.snippet(item.getSnippet());
        markerOptions.title(item.getTitle());
        // The snippet, which carries the station id, stays on the marker too.
        markerOptions.icon(GraphicUtils.CreateStationItemBitmapDescr(context, item.getColor()));
    }

    @Override
    protected void onClusterItemRendered(StationItem clusterItem, Marker marker) {
        // Reset after showing, so later re-renders of the same item do not reopen the window.
        if (clusterItem.infoWindowVisible){
            marker.showInfoWindow();
            clusterItem.infoWindowVisible = false;
        }
    }

    @Override
    protected void onBeforeClusterRendered(Cluster<StationItem> cluster, MarkerOptions markerOptions) {
        // The library's bucket for this cluster size, also used as the icon's label text.
        int bucket = getBucket(cluster);
        int clusterColor = CalculateClusterColor(cluster);
        // Must come before the descriptor is fetched: on a cache miss makeIcon paints the
        // background with the color set here.
        mColoredCircleBackground.getPaint().setColor(clusterColor);
        BitmapDescriptor descriptor = getClusterBitmapDescriptor(bucket, clusterColor);
        markerOptions.icon(descriptor);

        // for small clusters the title lists the sorted station names and the snippet holds the cluster color
        ArrayList<String> stationNames = new ArrayList<String>();
        String concatNames = "";
        if (cluster.getSize() <= 6 && cluster.getSize() > 1) {
            for (int index = 0; index < cluster.getSize(); index++) {
                // the snippet of each item holds the station id
                int stationId = Integer.valueOf(((StationItem) (cluster.getItems().toArray()[index])).getSnippet()).intValue();
                // Every id must be in Data.stationsMap; get returns null for a missing key and
                // reading name then throws.
                stationNames.add(Data.stationsMap.get(stationId).name);
            }

            Collections.sort(stationNames);
            // Joins the names with newlines and no trailing one: Alfa and Beta give "Alfa", a
            // newline, then "Beta".
            for (int i = 0; i < cluster.getSize(); i++) {
                concatNames += stationNames.get(i);
                if (i < cluster.getSize() - 1)
                    concatNames += "\n";
            }
            // The opaque color as a signed decimal string: pure red 0xFFFF0000 gives "-65536".
            markerOptions.snippet(Integer.toString(clusterColor));
            markerOptions.title(concatNames);
        }
    }

    /**
     * Reuses icons for clusters with the same bucket and color: bucket 10 with color -65536 uses
     * key "10_-65536". A new descriptor is stored only when the current activity is a
     * MainActivity; otherwise it is built again on the next miss.
     */
    private BitmapDescriptor getClusterBitmapDescriptor(int bucket, int clusterColor) {
        String keyDescr = bucket + "_" + clusterColor;
        BitmapDescriptor descriptor = MainActivity.getBitmapDescrFromMemCache(keyDescr);
        if (descriptor == null) {
            Bitmap bitmap = mIconGenerator.makeIcon(getClusterText(bucket));
            descriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
            if (Application.getInstance().getCurrentActivity() instanceof MainActivity) {
                ((MainActivity) Application.getInstance().getCurrentActivity()).addBitmapDescrToMemoryCache(keyDescr, descriptor);
            }
        }
        return descriptor;
    }

    /**
     * Combines the states of all items into one opaque color. Type 1 items are counted per value
     * state and type 2 items per trend state; other ids and types are not counted. The reduced
     * value and trend then decide which state wins and whether its value or trend color is used.
     */
    private int CalculateClusterColor(Cluster<StationItem> cluster) {
        // Needs a non-empty cluster. This is only a start value: each branch below that reads
        // stateId assigns it first.
        int stateId = cluster.getItems().iterator().next().getStationStateId();
        int color = Color.BLACK;
        int val = 0;
        int trend = 0;
        // 1 = use the value color, 2 = use the trend color
        int colorType;
        int valState1 = 0;
        int valState2 = 0;
        int valState3 = 0;
        int valState4 = 0;
        int valState6 = 0;
        int valState7 = 0;
        int trendState1 = 0;
        int trendState2 = 0;
        int trendState3 = 0;
        int trendState4 = 0;

        for (StationItem clusterItem : cluster.getItems()) {
            if (clusterItem.getStationStateTypeId() == 1) {
                if (clusterItem.getStationStateId() == 1)
                    valState1++;
                else
                if (clusterItem.getStationStateId() == 2)
                    valState2++;
                else
                if (clusterItem.getStationStateId() == 3)
                    valState3++;
                else
                if (clusterItem.getStationStateId() == 4)
                    valState4++;
                else
                if (clusterItem.getStationStateId() == 6)
                    valState6++;
                else
                if (clusterItem.getStationStateId() == 7)
                    valState7++;

            } else if (clusterItem.getStationStateTypeId() == 2) {
                if (clusterItem.getStationStateId() == 1)
                    trendState1++;
                else
                if (clusterItem.getStationStateId() == 2)
                    trendState2++;
                else
                if (clusterItem.getStationStateId() == 3)
                    trendState3++;
                else
                if (clusterItem.getStationStateId() == 4)
                    trendState4++;
            }
        }
        // Worked case: value states 2 and 4 plus one trend state 3 give val 2 and trend 3; both
        // are at most 3 and trend is higher, so stateId and then val become 3 with colorType 2,
        // the trend color of state 3.
        if (valState6 == cluster.getSize()) {
            // se presa a val tutte a 6 (manca)
            colorType = 1;
            val = 6;
        } else if (valState7 == cluster.getSize()){
            // se presa a val tutte a 7 (non operativa)
            colorType = 1;
            val = 7;
        } else {
            // se almeno 1 stazione con valore a 3 (arancio) setto il colore della falda a 3
            if (valState3 > 0)
                val = 3;
            else
            // se nessuno a 3 ma almeno 1 a 2 (giallo) setto il colore val a 2
            if (valState2 > 0)
                val = 2;
            else
            // se nessuno ne a 3 ne a 2 controllo le stazioni a valore a 1 (verde suscettibile miglioramento)
            if (valState1 > 0)
                val = 1;
            // altrimenti se tutte a 4 (verde regolare) setto val a 4
            else
            if (valState4 == cluster.getSize())
                val = 4;
            // viene forzato tutto a 5, trasparente (mancano abbastanza dati)
            else
                val = 5;
            // stessa procedura del valore p l'anomalia
            if (trendState3 > 0)
                trend = 3;
            else
            if (trendState2 > 0)
                trend = 2;
            else
            if (trendState1 > 0)
                trend = 1;
            else
            if (trendState4 == cluster.getSize())
                trend = 4;
            else
                trend = 5;

            // se il valore e' uguale all'anomalia l'etichetta prende il colore del valore (valueColor)
            if (val == trend) {
                colorType = 1;
            } else {
                // Worked case: every item has value state 4 and none has a trend, so val is 4 and
                // trend is 5, as trendState4 is 0 rather than the size; both exceed 3, so val
                // becomes 5 with colorType 2.
                if (val <= 3 && trend > 3)
                    stateId = val;
                if (val > 3 && trend <= 3) {
                    stateId = trend;
                    colorType = 2;
                } else
                    colorType = 1;
                // both states at most 3: the higher one wins
                if (val <= 3 && trend <= 3) {
                    if (val > trend)
                        stateId = val;
                    else {
                        stateId = trend;
                        colorType = 2;
                    }
                }
                // both states above 3: the trend wins unless the value is higher
                if (val > 3 && trend > 3) {
                    if (val <= trend) {
                        val = trend;
                        colorType = 2;
                    }
                } else
                    val = stateId;
            }
        }

        // A state missing from the table leaves the cluster black.
        AlertState stateSpec = Data.alertStatesHMap.get(val);

        if (stateSpec == null) {
            color = Color.BLACK;
        } else {
            // Integer.decode reads decimal text or hex with a 0x or # prefix; text it cannot parse
            // throws NumberFormatException.
            if (colorType == 1)
                color = Integer.decode(stateSpec.valueColor);
            else
                color = Integer.decode(stateSpec.trendColor);
        }
        // Forces full opacity: a decoded 0x00FF8800 becomes 0xFFFF8800, and black stays
        // 0xFF000000.
        color = 0xff000000 | color;
        return color;
    }

    /**
     * A single item never renders as a cluster; more than six items always do.
     */
    @Override
    protected boolean shouldRenderAsCluster(Cluster cluster) {
        // small clusters are rendered as a cluster only when all items share the cluster position
        boolean renderCluster = cluster.getSize() > 6;
        if (cluster.getSize() <= 6 && cluster.getSize() > 1) {
            boolean same = true;
            try {
                for (ClusterItem clusterItem : (Collection<ClusterItem>) cluster.getItems()) {
                    LatLng clusterItemPos = clusterItem.getPosition();
                    LatLng clusterPos = cluster.getPosition();
                    // Exact equality, so only stations stacked on identical coordinates count as
                    // sharing the position.
                    if (!(clusterItemPos.latitude == clusterPos.latitude && clusterItemPos.longitude == clusterPos.longitude)) {
                        same = false;
                    }
                }
            } catch (Exception e) {
                // After an exception the result keeps whatever the loop had found so far.
                System.err.println(e.toString());
            }
            renderCluster = same;
        }
        return renderCluster;
    }


    private SquareTextView makeSquareTextView(Context context) {
        SquareTextView squareTextView = new SquareTextView(context);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        squareTextView.setLayoutParams(layoutParams);
        // IconGenerator puts the label text into the view with this id, so the id must match.
        squareTextView.setId(R.id.amu_text);
        // 12 dp of padding: 24 px at density 2.
        int twelveDpi = (int) (12 * mDensity);
        squareTextView.setPadding(twelveDpi, twelveDpi, twelveDpi, twelveDpi);
        return squareTextView;
    }

    /**
     * Puts mColoredCircleBackground at layer 1, inset 3 dp on every side over a translucent white
     * disc, so a white ring shows around the colored center; at density 3 the ring is 9 px wide.
     */
    private LayerDrawable makeClusterBackground() {
        mColoredCircleBackground = new ShapeDrawable(new OvalShape());
        ShapeDrawable outline = new ShapeDrawable(new OvalShape());
        outline.getPaint().setColor(0x80ffffff); // Transparent white.
        LayerDrawable background = new LayerDrawable(new Drawable[]{outline, mColoredCircleBackground});
        int strokeWidth = (int) (mDensity * 3);
        background.setLayerInset(1, strokeWidth, strokeWidth, strokeWidth, strokeWidth);
        return background;
    }


}
