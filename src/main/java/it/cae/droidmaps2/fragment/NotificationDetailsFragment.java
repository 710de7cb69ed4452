/*
 * Shows one notification loaded by request ID. onResume reads the ID from the hosting activity's
 * intent extras and asks NotificationDetailsController for the details. When
 * initializeNotificationDetails receives a DTO, it stores it and fills the text views, and if the
 * DTO has areas it requests the map asynchronously. onMapReady then draws circles, single-point
 * markers and polygons coloured by category, and the map-loaded callback fits the camera around
 * the drawn coordinates. The stored notification is state shared with those map callbacks, so it
 * must be in place before the map is requested.
 */
package it.cae.droidmaps2.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.maps.android.SphericalUtil;

import it.cae.droidmaps2.Application;
import it.cae.droidmaps2.Costanti;
import it.cae.droidmaps2.R;
import it.cae.droidmaps2.controller.NotificationDetailsController;
import it.cae.droidmaps2.model.DTO.AreaColor;
import it.cae.droidmaps2.model.DTO.AreaDTO;
import it.cae.droidmaps2.model.DTO.CircleDTO;
import it.cae.droidmaps2.model.DTO.CoordinateDTO;
import it.cae.droidmaps2.model.DTO.NotificationDTO;
import it.cae.droidmaps2.model.DTO.PolygonDTO;
import it.cae.droidmaps2.util.DateConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one notification's details and draws its areas on a map. Both content layouts start
 * hidden. initializeNotificationDetails or manageNotificationDetailsEmpty then decides which one
 * appears.
 */
public class NotificationDetailsFragment extends Fragment implements OnMapReadyCallback
{
	/**
	 * Log tag; it is the fully qualified class name.
	 */
	private String TAG = NotificationDetailsFragment.class.getName();

	//COMPONENTS
	private ConstraintLayout notificationDetailsLayout;
	/**
	 * Shown instead of notificationDetailsLayout by manageNotificationDetailsEmpty; both start
	 * GONE.
	 */
	private LinearLayout emptyNotificationListLayout;
	private TextView eventDate;
	private TextView notificationDate;
	private TextView code;
	private TextView senderName;
	private ImageView icon;
	private TextView event;
	private TextView description;
	/**
	 * The container view of the map fragment, toggled by initializeMap; not the GoogleMap object,
	 * which is kept in mMap once onMapReady runs.
	 */
	private View googleMap;
	/**
	 * Takes the map's place when the notification carries no areas.
	 */
	private LinearLayout noPositionProvidedLayout;

	//MAPS
	private GoogleMap mMap;

	//MODEL
	private NotificationDTO notification;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		final View layout = inflater.inflate(R.layout.notification_details_fragment, container, false);

        notificationDetailsLayout = layout.findViewById(R.id.root_layout_notification_details);
        emptyNotificationListLayout = layout.findViewById(R.id.empty_notification_details);
        eventDate = layout.findViewById(R.id.event_date_notification_details);
        notificationDate = layout.findViewById(R.id.notification_date_notification_details);
        code = layout.findViewById(R.id.code_notification_details);
        senderName = layout.findViewById(R.id.sendername_notification_details);
        icon = layout.findViewById(R.id.icon_notification_details);
        event = layout.findViewById(R.id.event_notification_details);
        description = layout.findViewById(R.id.description_notification_details);
        googleMap = layout.findViewById(R.id.map_notification_details);
        noPositionProvidedLayout = layout.findViewById(R.id.no_position_provided_layout);

		// Neither layout is visible until the controller answers with either a notification or the
		// empty case.
		hideViewComponents();

		return layout;
	}


	private void hideViewComponents()
	{
        notificationDetailsLayout.setVisibility(View.GONE);
        emptyNotificationListLayout.setVisibility(View.GONE);
    }


    /**
     * Finds the SupportMapFragment nested under this fragment by the map container id and asks for
     * the map; onMapReady runs later. With no activity or no child map fragment, nothing is
     * requested and no shapes are drawn.
     */
    private void drawMap()
    {
        if(getActivity() != null)
        {
			final SupportMapFragment supportMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_notification_details);

			if(supportMapFragment != null)
			{
                Log.i(TAG, "supportMapFragment != null");

				supportMapFragment.getMapAsync(this);
			}
        }
    }


	@Override
	public void onMapReady(GoogleMap googleMap)
	{
	    // Kept so the drawing helpers, the listeners and getNotificationDetailsMap can reach the
	    // map after this callback returns.
	    mMap = googleMap;

        updateMap();
	}


    /**
     * Listeners are registered before any shape is added, and the category colour is computed once
     * for all areas. An area that has both a circle and a polygon gets both drawn.
     */
    private void updateMap()
	{
        mMap.getUiSettings().setZoomControlsEnabled(true);
		mMap.getUiSettings().setCompassEnabled(true);

        initializeMapOnClickListener();

        // The notification must already be set when drawMap runs. initializeNotificationDetails
        // calls setNotification before initializeMap for this reason.
        final NotificationDTO tmpNotification = getNotification();
        final List<AreaDTO> areaList = tmpNotification.getArea();

        if(areaList != null && !areaList.isEmpty())
        {
			final AreaColor areaColor = getAreaColor(tmpNotification.getCategory());

			for(AreaDTO areaDTO : areaList)
			{
                if(areaDTO.getCircle() != null)
                {
                    addMapSinglePointOrCircle(areaDTO, areaColor);
                }

                if(areaDTO.getPolygon() != null)
                {
                    addMapPolygon(areaDTO, areaColor);
                }
            }
        }
    }


    /**
     * Groups the map-loaded callback with the two shape click listeners; all three need mMap, so
     * this only runs from onMapReady.
     */
    private void initializeMapOnClickListener()
	{
        initializeOnMapLoadedCallback();
        initializeMapOnCircleClickListener();
        initializeMapOnPolygonClickListener();
    }


    /**
     * Fitting the camera to bounds with padding needs the map to have a size, so centering waits
     * until the map reports it has loaded. The camera set by addMapSinglePoint during drawing is
     * then replaced by this one.
     */
    private void initializeOnMapLoadedCallback()
	{
        mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback()
        {
            @Override
            public void onMapLoaded()
            {
                final List<AreaDTO> areaList = getNotification().getArea();

                centerMap(areaList);
            }
        });
    }


	private void initializeMapOnCircleClickListener()
	{
		mMap.setOnCircleClickListener(new GoogleMap.OnCircleClickListener()
		{
			@Override
			public void onCircleClick(Circle circle)
			{
				// The tag is the area description set in addMapCircle, or null when the area has
				// none.
				showAreaDescDialog(circle.getTag());
			}
		});
    }


	private void initializeMapOnPolygonClickListener()
	{
		mMap.setOnPolygonClickListener(new GoogleMap.OnPolygonClickListener()
		{
			@Override
			public void onPolygonClick(Polygon polygon)
			{
				// Same tag convention as circles, set in addMapPolygon.
				showAreaDescDialog(polygon.getTag());
			}
		});
    }


    /**
     * Shows the area description in a dialog. A null or empty tag, or a fragment with no activity,
     * shows nothing. The cast relies on tags only ever holding the String from getMarkerName.
     */
    private void showAreaDescDialog(final Object tag)
    {
        if(getActivity() != null && tag != null)
        {
            final String tmpTag = (String) tag;

            if(!tmpTag.isEmpty())
            {
				final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                builder.setTitle(R.string.description);
                builder.setMessage(tmpTag);
				// Back and outside touches do not close it; only the close button does.
				builder.setCancelable(false);
               	builder.setPositiveButton(getString(R.string.msg_button_close), new DialogInterface.OnClickListener()
               	{
                	@Override
                	public void onClick(DialogInterface dialog, int which)
                	{
                    	dialog.dismiss();
                	}
               	});

               	builder.create().show();
            }
        }
    }


	/**
	 * Category matching ignores case. Null and unknown categories both get the purple generic
	 * colours. initializeIcon uses the same three codes.
	 */
	private AreaColor getAreaColor(final String category)
	{
		// The application context is used for colour lookup, so this works even when the fragment
		// has no activity.
		final Context context = Application.getInstance().getApplicationContext();

		if(category != null)
		{
			switch(category.toUpperCase())
			{
				case Costanti.MET:
					return new AreaColor(ContextCompat.getColor(context, R.color.met_category_blue_stroke), ContextCompat.getColor(context, R.color.met_category_blue_fill));

				case Costanti.FIRE:
					return new AreaColor(ContextCompat.getColor(context, R.color.fire_category_red_stroke), ContextCompat.getColor(context, R.color.fire_category_red_fill));

				case Costanti.GEO:
					return new AreaColor(ContextCompat.getColor(context, R.color.geo_category_grey_stroke), ContextCompat.getColor(context, R.color.geo_category_grey_fill));

				default:
					return new AreaColor(ContextCompat.getColor(context, R.color.generic_category_purple_stroke), ContextCompat.getColor(context, R.color.generic_category_purple_fill));
			}
		}
		else
		{
			return new AreaColor(ContextCompat.getColor(context, R.color.generic_category_purple_stroke), ContextCompat.getColor(context, R.color.generic_category_purple_fill));
		}
	}


	/**
	 * Draws only when the center has both latitude and longitude; otherwise the area adds nothing.
	 * A null or zero radius gives a plain marker, e.g. radius 0 leads to addMapSinglePoint. Any
	 * other value, e.g. 5000, draws a circle plus a center marker.
	 */
	private void addMapSinglePointOrCircle(final AreaDTO areaDTO, final AreaColor areaColor)
	{
		final CircleDTO circle = areaDTO.getCircle();

		if(circle.getCenter() != null && circle.getCenter().getLatitude() != null && circle.getCenter().getLongitude() != null)
		{
			if(circle.getRadius() != null && circle.getRadius() != 0)
			{
				addMapCircle(areaDTO, areaColor);
			}
			else
			{
				addMapSinglePoint(areaDTO);
			}
		}
	}


	private void addMapCircle(final AreaDTO areaDTO, final AreaColor areaColor)
	{
		// Repeats the caller's null checks so this method does not depend on being reached through
		// addMapSinglePointOrCircle.
		final CircleDTO circle = areaDTO.getCircle();

		if(circle.getCenter() != null && circle.getCenter().getLatitude() != null && circle.getCenter().getLongitude() != null && circle.getRadius() != null)
		{
			final LatLng centerLatLng = new LatLng(circle.getCenter().getLatitude(), circle.getCenter().getLongitude());

			// CircleOptions takes the radius in metres, so the DTO radius is drawn as metres.
			final Circle mapCircle = mMap.addCircle(new CircleOptions().center(centerLatLng).radius(circle.getRadius()).strokeColor(areaColor.getStrokeColor()).fillColor(areaColor.getFillColor()));
			// Without this the circle click listener never fires for this shape.
			mapCircle.setClickable(true);
			// The description travels on the shape so the click listener can show it without
			// looking the area up again.
			mapCircle.setTag(getMarkerName(areaDTO));
		    addMarkerInCircleCenter(centerLatLng, getMarkerName(areaDTO));
		}
	}


	/**
	 * The marker gets a title only when there is a description; a null title would give an empty
	 * info window.
	 */
	private void addMarkerInCircleCenter(final LatLng centerLatLng, final String markerName)
	{
		if(markerName != null)
		{
		    mMap.addMarker(new MarkerOptions().position(centerLatLng).title(markerName).draggable(false).visible(true));
        }
		else
		{
			mMap.addMarker(new MarkerOptions().position(centerLatLng).draggable(false).visible(true));
		}
    }


    /**
     * The caller has already checked that the center has both coordinates. The camera jumps to the
     * point at zoom 12, a view that the map-loaded callback later replaces with fitted bounds.
     */
    private void addMapSinglePoint(final AreaDTO areaDTO)
	{
	    final CoordinateDTO coordinate = areaDTO.getCircle().getCenter();
		final String markerName = getMarkerName(areaDTO);
		final LatLng centerCoordinate = new LatLng(coordinate.getLatitude(), coordinate.getLongitude());

		if(markerName != null)
		{
			mMap.addMarker(new MarkerOptions().position(centerCoordinate).title(markerName).draggable(false).visible(true));
		}
		else
		{
			mMap.addMarker(new MarkerOptions().position(centerCoordinate).draggable(false).visible(true));
		}

		final CameraPosition cameraPosition = new CameraPosition.Builder().target(centerCoordinate).zoom(12).build();

		mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
	}


	/**
	 * Vertices missing latitude or longitude are skipped. If none are left, or the list is null or
	 * empty, no polygon and no marker are added.
	 */
	private void addMapPolygon(final AreaDTO areaDTO, final AreaColor areaColor)
	{
	    final PolygonDTO polygon = areaDTO.getPolygon();

	    if(polygon.getCoordinates() != null && !polygon.getCoordinates().isEmpty())
	    {
		    final List<CoordinateDTO> coordinateList = polygon.getCoordinates();
            final List<LatLng> latLngList = new ArrayList<>();

            for(CoordinateDTO coordinateDTO : coordinateList)
            {
                if(coordinateDTO.getLatitude() != null && coordinateDTO.getLongitude() != null)
                {
                    final LatLng latLng = new LatLng(coordinateDTO.getLatitude(), coordinateDTO.getLongitude());

                    latLngList.add(latLng);
                }
            }

         	if(!latLngList.isEmpty())
	        {
                final Polygon mapPolygon = mMap.addPolygon(new PolygonOptions().addAll(latLngList)
                        .strokeColor(areaColor.getStrokeColor()).fillColor(areaColor.getFillColor()));
                // Needed for the polygon click listener to receive taps.
                mapPolygon.setClickable(true);
                mapPolygon.setTag(getMarkerName(areaDTO));
                addMarkerInPolygonCenter(latLngList, getMarkerName(areaDTO));
            }
        }
    }


    /**
     * Puts the marker at the center of the vertices' bounding box, not at the polygon's centroid.
     * Example: vertices (0,0), (0,2), (2,2) give bounds from (0,0) to (2,2) and a marker at (1,1).
     * For a concave shape this point can fall outside the polygon.
     */
    private void addMarkerInPolygonCenter(final List<LatLng> latLngList, final String markerName)
	{
		final LatLngBounds.Builder latLngBoundsBuilder = new LatLngBounds.Builder();

		for(int i = 0; i < latLngList.size(); i++)
		{
		    latLngBoundsBuilder.include(latLngList.get(i));
		}

		final LatLngBounds latlngBounds = latLngBoundsBuilder.build();
		final LatLng centerLatLngBounds = latlngBounds.getCenter();

		if(markerName != null)
        {
            mMap.addMarker(new MarkerOptions().position(centerLatLngBounds).title(markerName).draggable(false).visible(true));
        }
        else
        {
			mMap.addMarker(new MarkerOptions().position(centerLatLngBounds).draggable(false).visible(true));
        }
    }


    /**
     * Maps an empty description to null, so shapes get a null tag (no dialog) and markers get no
     * title.
     */
    private String getMarkerName(final AreaDTO areaDTO)
	{
        if(areaDTO.getAreaDesc() != null && !areaDTO.getAreaDesc().isEmpty())
		{
            return areaDTO.getAreaDesc();
        }
		else
		{
		    return null;
        }
	}


    /**
     * Builds one bounding box over every circle's extent, every single point and every valid
     * polygon vertex, then moves the camera to fit it. The isCoordinates guard is needed because
     * LatLngBounds.Builder.build throws when no point was included.
     */
    private void centerMap(final List<AreaDTO> areaList)
	{
	    if(areaList != null && !areaList.isEmpty() && isCoordinates(areaList))
	    {
			final LatLngBounds.Builder latLngBoundsBuilder = new LatLngBounds.Builder();

			for(AreaDTO areaDTO : areaList)
			{
				final CircleDTO circle = areaDTO.getCircle();

				if(circle != null && circle.getCenter() != null && circle.getCenter().getLatitude() != null && circle.getCenter().getLongitude() != null)
				{
					final LatLng latLng = new LatLng(circle.getCenter().getLatitude(), circle.getCenter().getLongitude());

					if(circle.getRadius() != null && circle.getRadius() != 0)
					{
						// Offsetting r·√2 along bearings 45° (north-east) and 225° (south-west)
						// reaches opposite corners of the square around the circle, so the bounds
						// enclose the whole circle. Example: r = 1000 m gives offsets of about
						// 1414 m, a box about 2 km on each side.
						final LatLng northWestLatLng = SphericalUtil.computeOffset(latLng, (circle.getRadius() * Math.sqrt(2d)), 45d);
						final LatLng southEastLatLng = SphericalUtil.computeOffset(latLng, (circle.getRadius() * Math.sqrt(2d)), 225d);

						latLngBoundsBuilder.include(northWestLatLng);
						latLngBoundsBuilder.include(southEastLatLng);
					}
					else
					{
						latLngBoundsBuilder.include(latLng);
					}
				}

				if(areaDTO.getPolygon() != null)
				{
					final List<CoordinateDTO> coordinateList = areaDTO.getPolygon().getCoordinates();

					if(coordinateList != null && !coordinateList.isEmpty())
					{
                        for(CoordinateDTO coordinateDTO : coordinateList)
                        {
                            if(coordinateDTO.getLatitude() != null && coordinateDTO.getLongitude() != null)
                            {
                                latLngBoundsBuilder.include(new LatLng(coordinateDTO.getLatitude(), coordinateDTO.getLongitude()));
                            }
                        }
                    }
				}
			}

			final LatLngBounds latLngBounds = latLngBoundsBuilder.build();

	        // 40 pixels of padding keeps shapes and markers off the map edges.
	        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(latLngBounds, 40);

	        mMap.moveCamera(cameraUpdate);
        }
	}


	/**
	 * Returns true at the first circle center or polygon vertex with both coordinates. Its
	 * conditions match what centerMap includes, so a true result guarantees the builder gets at
	 * least one point; the two must change together.
	 */
	private boolean isCoordinates(final List<AreaDTO> areaList)
	{
	    for(AreaDTO areaDTO : areaList)
	    {
	        final CircleDTO circle = areaDTO.getCircle();

	        if(circle != null && circle.getCenter() != null && circle.getCenter().getLatitude() != null && circle.getCenter().getLongitude() != null)
	        {
	            return true;
            }

            if(areaDTO.getPolygon() != null)
            {
                final List<CoordinateDTO> coordinateList = areaDTO.getPolygon().getCoordinates();

                if(coordinateList != null && !coordinateList.isEmpty())
                {
                    for(CoordinateDTO coordinateDTO : coordinateList)
                    {
                        if(coordinateDTO.getLatitude() != null && coordinateDTO.getLongitude() != null)
                        {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }


	@Override
	public void onResume()
	{
		// Details are requested on every resume, not only the first, so returning to the screen
		// reloads them.
		super.onResume();

		final String requestID = getNotificationRequestID();

		if(requestID != null)
		{
			NotificationDetailsController.getSingleton().getNotificationDetails(requestID);
		}
		else
		{
			// With no request ID nothing is loaded, and both content layouts keep their current
			// visibility.
			Toast.makeText(getContext(), getString(R.string.generic_error), Toast.LENGTH_LONG).show();
		}
	}


	/**
	 * The ID comes from the hosting activity's intent extras, not from fragment arguments. Null is
	 * returned when there is no activity, no extras, or no value under the key.
	 */
	private String getNotificationRequestID()
	{
		final Activity activity = getActivity();

		if(activity != null)
		{
			final Bundle bundle = activity.getIntent().getExtras();

			if(bundle != null)
			{
				final String notificationRequestID = bundle.getString(Costanti.NOTIFICATION_REQUEST_ID);

				Log.d(TAG, "notificationRequestID: " + notificationRequestID);

				return notificationRequestID;
			}
			else
			{
				Log.e(TAG, "bundle == null");
			}
		}

		return null;
	}


	/**
	 * A null argument is ignored, leaving the current layout as it is. setNotification must come
	 * before initializeMap because the map callbacks read the stored notification.
	 */
	public void initializeNotificationDetails(final NotificationDTO notificationDTO)
	{
		if(notificationDTO != null)
		{
			setNotification(notificationDTO);

            initializeEventDate(notificationDTO.getOnset());
            initializeNotificationDate(notificationDTO.getSent());
            initializeIcon(notificationDTO.getCategory());
			initializeCode(notificationDTO.getCode());
            initializeSenderName(notificationDTO.getSenderName());
            initializeEvent(notificationDTO.getEvent());
            initializeDescription(notificationDTO.getDescription());
            initializeMap(notificationDTO.getArea());

			// The details layout replaces the empty layout even if manageNotificationDetailsEmpty
			// ran earlier.
			notificationDetailsLayout.setVisibility(View.VISIBLE);
			emptyNotificationListLayout.setVisibility(View.GONE);
		}
	}


    /**
     * Writes "label: date" with the label and its colon in bold; the date is formatted by
     * DateConverter, and "--" is used when it is missing or blank.
     */
    private void initializeEventDate(final String date)
    {
        final String occurred_on = getString(R.string.occurred_on);

        SpannableStringBuilder eventDateString;

        if(date != null && !date.trim().isEmpty())
        {
            eventDateString = new SpannableStringBuilder(occurred_on + ": " + DateConverter.getFormattedDateString(date));
        }
        else
        {
            eventDateString = new SpannableStringBuilder(occurred_on + ": --");
        }

        // End index length+1 takes in the colon right after the label; e.g. a 10-character label
        // bolds [0, 11). The exclusive flags stop the bold from spreading to text typed at either
        // edge.
        eventDateString.setSpan(new StyleSpan(Typeface.BOLD), 0, occurred_on.length()+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        eventDate.setText(eventDateString);
    }


    private void initializeNotificationDate(final String date)
    {
        final String notified_on = getString(R.string.notified_on);

        SpannableStringBuilder notificationDateString;

        if(date != null && !date.trim().isEmpty())
        {
            notificationDateString = new SpannableStringBuilder(notified_on + ": " + DateConverter.getFormattedDateString(date));
        }
        else
        {
            notificationDateString = new SpannableStringBuilder(notified_on + ": --");
        }

        // Same bold span rule as initializeEventDate: label plus colon.
        notificationDateString.setSpan(new StyleSpan(Typeface.BOLD), 0, notified_on.length()+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        notificationDate.setText(notificationDateString);
    }


    /**
     * Matches categories ignoring case, like getAreaColor; null or unknown categories get the
     * default icon.
     */
    private void initializeIcon(final String category)
    {
        if(category != null)
		{
			switch (category.toUpperCase())
			{

				case Costanti.MET:
                    icon.setImageResource(R.drawable.icon_category_weather_medium);
					break;

				case Costanti.FIRE:
                    icon.setImageResource(R.drawable.icon_category_fire_medium);
					break;

				case Costanti.GEO:
                    icon.setImageResource(R.drawable.icon_category_landslide_medium);
					break;

                default:
                    icon.setImageResource(R.drawable.icon_category_default_medium);
            }
        }
        else
		{
            icon.setImageResource(R.drawable.icon_category_default_medium);
        }
    }


	private void initializeCode(final String code)
	{
        if(code != null && !code.trim().isEmpty())
		{
            this.code.setText(code);
        }
        else
		{
            // "--" is the placeholder used by every text field here for a null or blank value.
            this.code.setText("--");
        }
    }


	private void initializeSenderName(final String senderName)
	{
        final String sent_by = getString(R.string.sent_by);

        SpannableStringBuilder senderNameString;

        if(senderName != null && !senderName.trim().isEmpty())
        {
            senderNameString = new SpannableStringBuilder(sent_by + ": " + senderName);
        }
        else
        {
            senderNameString = new SpannableStringBuilder(sent_by + ": --");
        }

        // Bolds "label:" only, leaving the sender name in normal weight.
        senderNameString.setSpan(new StyleSpan(Typeface.BOLD), 0, sent_by.length()+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        this.senderName.setText(senderNameString);
    }


    private void initializeEvent(final String event)
    {
        if(event != null && !event.trim().isEmpty())
        {
            this.event.setText(event);
        }
        else
        {
            this.event.setText("--");
        }
    }


	private void initializeDescription(final String description)
	{
        if(description != null && !description.trim().isEmpty())
        {
            this.description.setText(description);
        }
        else
        {
            this.description.setText("--");
        }
    }


    /**
     * A non-empty list shows the map and starts the draw; a null or empty list shows the
     * no-position layout. A list whose areas have no usable coordinates still shows the map, with
     * no shapes on it.
     */
    private void initializeMap(final List<AreaDTO> aree)
	{
	    if(aree != null && !aree.isEmpty())
	    {
            noPositionProvidedLayout.setVisibility(View.GONE);
			googleMap.setVisibility(View.VISIBLE);

	        drawMap();
        }
	    else
        {
            googleMap.setVisibility(View.GONE);
            noPositionProvidedLayout.setVisibility(View.VISIBLE);
        }
    }


	/**
	 * Called when there is no notification to show; replaces the details layout with the
	 * empty-state layout.
	 */
	public void manageNotificationDetailsEmpty()
	{
        notificationDetailsLayout.setVisibility(View.GONE);
        emptyNotificationListLayout.setVisibility(View.VISIBLE);
	}


    /**
     * Null until onMapReady has run.
     */
    public GoogleMap getNotificationDetailsMap()
    {
        return mMap;
    }


    public NotificationDTO getNotification()
    {
        return notification;
    }


    public void setNotification(NotificationDTO notification)
    {
        this.notification = notification;
    }
}
