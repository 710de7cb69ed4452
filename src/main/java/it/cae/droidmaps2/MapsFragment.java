/*
 * Shows monitoring stations on a Google map as clustered, color-coded markers, alongside a
 * searchable station list and an optional marker for the device's own position. onCreateView
 * inflates the layout and requests the child map asynchronously. onMapReady then asks the host
 * activity, captured in onAttach, either to load data or to refresh. updateMap rebuilds markers,
 * list rows and camera bounds from the shared static Data tables and PersistentStorage settings.
 * Search text goes through setFilter into the list adapter's filter, and a tapped row moves the
 * camera with goTo. enableLocation starts fused location updates delivered by broadcast and
 * listens to shared preferences, whose stored coordinates move the home marker.
 */
package it.cae.droidmaps2;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.FensaLio.WebServices.DataService2.AlertState;
import com.FensaLio.WebServices.DataService2.DataStatus;
import com.FensaLio.WebServices.DataService2.ExtendedElement;
import com.FensaLio.WebServices.DataService2.Station;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import it.cae.droidmaps2.util.LocationUpdates;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fragment itself is the listener for map readiness, cluster and marker clicks, location
 * changes and preference changes. The missing-permission lint check is suppressed because
 * enableLocation tests both location permissions before it requests updates.
 */
@SuppressLint("MissingPermission")
public class MapsFragment extends Fragment
		implements SharedPreferences.OnSharedPreferenceChangeListener, LocationListener, ClusterManager.OnClusterClickListener<StationItem>, ClusterManager.OnClusterInfoWindowClickListener<StationItem>, ClusterManager.OnClusterItemClickListener<StationItem>, ClusterManager.OnClusterItemInfoWindowClickListener<StationItem>,
		OnMapReadyCallback {

	/**
	 * Set in onCreateView; InitializeFragment looks views up in it, and isLayoutCreated reports
	 * whether it is non-null.
	 */
	private View							mView = null;

	/**
	 * Null until onMapReady hands over the map.
	 */
	private GoogleMap						mGoogleMap;
	/**
	 * Last map type applied; updateMap compares it with the stored mode so setMapType runs only on
	 * the first run or after a change.
	 */
	private int                             mMapMode;
	/**
	 * Items built by updateMap; goTo searches them by snippet, which holds the station id as text.
	 */
	private List<StationItem>				mStationItems = new ArrayList<>();
	private StationRenderer					mRenderer;
	/**
	 * Replaced with a new instance on every updateMap that has a context.
	 */
	private ClusterManager<StationItem>		mClusterManager;
	/**
	 * Corners of the station bounds written by setCamera and widened by setCameraWithLocation;
	 * null until setCamera has run.
	 */
	private LatLng							mStationsSW, mStationsNE;
	private TextView						mTextLastUpdate;
	private Marker							mMyLocationMarker;

	/**
	 * One row per station, each a map with "statName" and "statNum" keys; the adapter keeps this
	 * same list instance.
	 */
	private ArrayList<HashMap<String, String>>	mMylist = new ArrayList<>();

	private ListView				mStationList;
	private StationListAdapter		mStationListAdapter;
	/**
	 * Current search text; an empty value keeps the list hidden.
	 */
	private String					mFilter= "";
	/**
	 * Supplied by the host through setMenu; the list click handler collapses the search item
	 * through it.
	 */
	private Menu					mMenu;

	private OnReloadDataListener	mReloadDataListener;
	/**
	 * Stays true until an updateMap that has stations; a change of configuration name sets it back
	 * so the camera is fitted again and the map type reapplied.
	 */
	private boolean					mFirstMapRun = true;

	private FusedLocationProviderClient mFusedLocationClient;
	private boolean						locationUpdatesEnabled = false;
	/**
	 * The camera is widened to include the device position only once per enable; disabling resets
	 * this flag.
	 */
	private boolean						mCameraLocated = false;

	/**
	 * Name of the configuration last drawn, compared in updateMap to detect a switch.
	 */
	private String							mCurrentConfigName = "";

	private static final int MILLISECONDS_PER_SECOND = 1000;
	// Location updates intervals in sec
	public static final int UPDATE_INTERVAL_IN_SECONDS = 30;
	private static final int FASTEST_INTERVAL_IN_SECONDS = 10;

	// Define an object that holds accuracy and frequency parameters
	LocationRequest mLocationRequest;
	/**
	 * 1000 * 30 = 30000 ms between regular location updates.
	 */
	private static final long UPDATE_INTERVAL =
			MILLISECONDS_PER_SECOND * UPDATE_INTERVAL_IN_SECONDS;
	/**
	 * 1000 * 10 = 10000 ms, the shortest gap at which updates are accepted.
	 */
	private static final long FASTEST_INTERVAL =
			MILLISECONDS_PER_SECOND * FASTEST_INTERVAL_IN_SECONDS;

	/**
	 * Inflates the layout, finds the child SupportMapFragment and registers this fragment for
	 * onMapReady. On an exception it still returns mView, which is null if inflation itself
	 * failed.
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		try {
			// La return di onCreateView dice al sistema di disegnare il fragment
			Log.i("it.cae.droidmaps2", getClass().getName() + ".onCreateView...");

			mView = inflater.inflate(R.layout.maps, container, false);

			SupportMapFragment mapFragment = (SupportMapFragment) this.getChildFragmentManager().findFragmentById(R.id.mapFragment);
			// A null map fragment makes the next call throw, and the catch below handles it.
			assert mapFragment != null;
			mapFragment.getMapAsync(this);

			return mView;
		}
		catch (Exception e) {
			System.err.println(e.toString());
			return mView; // We must return if an exception occur
		}
	}



	/**
	 * Runs from onViewCreated and binds the views, the list click handler and the fused location
	 * client. updateMap, setFilter and enableLocation use mStationList and mFusedLocationClient,
	 * so this must have run before them.
	 */
	private void InitializeFragment() {

		try {
			mTextLastUpdate	= (TextView)	mView.findViewById(R.id.textViewLastUpdate);
			mStationList = (ListView) mView.findViewById(R.id.listStation);
			this.mTextLastUpdate.setText(getResources().getString(R.string.label_last_update) + " --");

			// Gives the list the theme's background color; the TypedArray is recycled once the
			// drawable has been read.
			TypedArray a = getActivity().getTheme().obtainStyledAttributes(new int[] { android.R.attr.colorBackground });
			mStationList.setBackground(a.getDrawable(0));
			a.recycle();

			// A tapped row reads its "statNum" and moves the camera to that station, then hides
			// the list, clears the filter and collapses the search view. Nothing happens while no
			// elements are loaded.
			mStationList.setOnItemClickListener((parent, view, position, id) -> {
				try {
					if (Data.basicData.extendedElements != null) {
						goTo( Integer.parseInt(((HashMap<String, String>) mStationList.getItemAtPosition(position)).get("statNum")) );
						mStationList.setVisibility(ListView.INVISIBLE);
						setFilter("");
						mMenu.findItem(R.id.menu_search).collapseActionView();
						((SearchView) mMenu.findItem(R.id.menu_search).getActionView()).onActionViewCollapsed();
					}
				} catch (Exception e) {
					System.err.println(e.toString());
				}
			});
			// initialize the Fused Location Provider client.
			mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
		}
		catch (Exception e)
		{
			System.err.println(e.toString());
		}
	}



	@Override
	public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Log.i("it.cae.droidmaps2", getClass().getName() + ".onViewCreated");

		InitializeFragment();
	}



	/**
	 * When all four static tables are null, nothing has been loaded and a full reload is
	 * requested; otherwise the existing data is redrawn. With no listener, because the host did
	 * not implement the interface, the map stays empty here.
	 */
	@Override
	public void onMapReady(GoogleMap googleMap) {
		this.mGoogleMap = googleMap;
		Log.i("it.cae.droidmaps2", "MapsFragment::onMapReady...");
		if (mReloadDataListener!=null) {
			if (Data.basicData==null && Data.dataStatusHMap==null && Data.stationsMap==null && Data.alertStatesHMap==null )
				mReloadDataListener.reloadData();
			else
				mReloadDataListener.refreshMapAndView();
		}
	}



	@Override
	public void onDestroyView() {
		Log.i("it.cae.droidmaps2", getClass().getName() + ".onDestroyView");
		super.onDestroyView();
	}



	@Override public void onStop () {
		Log.i("it.cae.droidmaps2", getClass().getName() + ".onStop");
		super.onStop();
	}



	@Override 
	public void onAttach (@NonNull Context context) {
		super.onAttach(context);

		try {
			// A host that does not implement OnReloadDataListener makes the cast throw
			// ClassCastException; it is caught and the listener stays null.
			mReloadDataListener = (OnReloadDataListener) context;
		}
		catch (Exception e) {
			System.err.println(e.toString());
		}
	}



	@Override
	public void onDetach () {
		Log.i("it.cae.droidmaps2", getClass().getName() + ".onDetach()");
		super.onDetach();
	}

	/**
	 * Rebuilds markers, list rows and the cluster manager from the Data tables. Each step runs
	 * inside one try block, so an exception ends the update at that point and leaves whatever was
	 * already cleared or added.
	 */
	public void updateMap() {
		Log.i("it.cae.droidmaps2", getClass().getName() + ".updateMap()");


		try {
			// Cambio di configurazione
			if (mCurrentConfigName.compareTo(PersistentStorage.data.getName()) != 0)
			{
				mCurrentConfigName = PersistentStorage.data.getName();
				mFirstMapRun = true;
			}
			// Cancella lista stazioni
			if ( (mMylist!=null) && (mMylist.size()!=0) ) {
				mMylist.clear();
			}
			if (mMyLocationMarker != null)		// Marker della nostra posizione
			{
				mMyLocationMarker.remove();
				mMyLocationMarker = null;
			}

			// clear() removes every marker on the map, cluster markers included, so the items are
			// dropped too and rebuilt below.
			if (mGoogleMap != null) {
				mGoogleMap.clear();
				mStationItems.clear();
			}
			if (Data.stationsMap != null) {
				Data.stationsMap.clear();
				Data.stationsMap = null;
			}
			// Se non ha elementi disegnati esco;
			if (Data.basicData.extendedElements == null) {
				if (mClusterManager != null) {
					mClusterManager.clearItems();
				}
				return;
			}
			// Crea l'hash map delle stazioni dagli elementi.
			createStationsMap();

			// Rows follow HashMap iteration order over the station ids, not the order of the
			// elements.
			for (Map.Entry<Integer, Station> entry : Data.stationsMap.entrySet()) {
				int id = entry.getKey();
				Station station = entry.getValue();
				HashMap<String, String> map = new HashMap<>();
				map.put("statName", station.name);
				map.put("statNum", String.valueOf(id));
				mMylist.add(map);
			}

			// populate info into ListView from resource
			if (mStationListAdapter == null) {
				mStationListAdapter = new StationListAdapter(this.getContext(), mMylist);
			} else {
				mStationListAdapter.resetData(mMylist);
			}
			mStationList.setAdapter(mStationListAdapter);

			int mapMode = PersistentStorage.data.getMapMode();
			if (mFirstMapRun || mMapMode != mapMode) {
				mMapMode = PersistentStorage.data.getMapMode();
				mGoogleMap.setMapType(mMapMode);
			}


			// Recupero coordinate della bounding box "SW" e "NE"
			double plat = 0, plon = 0, minlat = 0, maxlon = 0;

			double lat, lon;
			// Bounds are seeded from the first element, then plat and plon track the smallest
			// latitude and longitude while minlat and maxlon track the largest. Example: stations
			// at (45.1, 9.2) and (45.6, 8.9) give plat 45.1, minlat 45.6, plon 8.9 and maxlon 9.2.
			if (Data.basicData.extendedElements.size() > 0) {
				plat = Data.basicData.extendedElements.get(0).latitude;
				minlat = plat;
				plon = Data.basicData.extendedElements.get(0).longitude;
				maxlon = plon;
			}
			
			for (Map.Entry<Integer, Station> entry : Data.stationsMap.entrySet()) {
				Station station = entry.getValue();
				lat = station.latitude;
				lon = station.longitude;
				LatLng stationLatLng = new LatLng(lat, lon);

				// 1: value state type
				int color, stationState = AlertState.ALARM_STATE_DEFAULT, stationStateType = 1;
				// Non-demo users get the state and state type from the DataStatus of the station's
				// first element. State 0 is mapped to the default state, and type 1 picks the
				// valueColor while any other type picks the trendColor. White is used whenever a
				// table or entry is missing, and demo users always get the default state's
				// valueColor.
				if (PersistentStorage.data.userIsNotDemo() ) {
					if (Data.dataStatusHMap != null) {
						DataStatus dataStatus;
						if ( (station.elementIds.size() > 0) && ((dataStatus = Data.dataStatusHMap.get(station.elementIds.get(0))) != null) ) {
							stationState = dataStatus.stationStateId;
							stationStateType = dataStatus.stationStateTypeId;
						}
						if (Data.alertStatesHMap != null) {
							// State 0 is shown like the default state.
							if (stationState == 0) stationState = AlertState.ALARM_STATE_DEFAULT;
							AlertState alertState = Data.alertStatesHMap.get(stationState);
							if (alertState != null) {
								// Integer.decode accepts "0x", "0X" or "#" prefixes, so "0x00FF00"
								// gives 65280. A value above 0x7FFFFFFF throws
								// NumberFormatException, which ends updateMap in its catch.
								color = (stationStateType == 1) ? Integer.decode(alertState.valueColor) : Integer.decode(alertState.trendColor);
							}
							else
								color = Color.WHITE;
						}
						else color = Color.WHITE;
					}
					else color = Color.WHITE;
				}
				else {
					AlertState alertState = (Data.alertStatesHMap != null) ? Data.alertStatesHMap.get(stationState) : null;
					color = (alertState != null) ? Integer.decode(alertState.valueColor) : Color.WHITE;
				}
				// The color is kept on the shared Station as well as on the marker item.
				station.color = color;
				// The snippet carries the station id as text; goTo and
				// onClusterItemInfoWindowClick rely on it.
				StationItem item = new StationItem(new LatLng( stationLatLng.latitude, stationLatLng.longitude), station.name, String.valueOf(station.id),
						color, stationState, stationStateType);
				mStationItems.add(item);
				if (plat > lat) plat = lat;
				if (minlat < lat) minlat = lat;
				if (plon > lon) plon = lon;
				if (maxlon < lon) maxlon = lon;
			}
			// The camera is fitted only on a first run, so later refreshes keep the user's current
			// view.
			if (mFirstMapRun)
				setCamera(plat, minlat, plon, maxlon);
			mFirstMapRun = false;

			// Add cluster items (markers) to the cluster manager.
			Context context = this.getContext();
			// Without a context, for example when detached, no cluster manager is built and no
			// station markers appear.
			if (context != null) {
				mClusterManager = new ClusterManager<>(context, mGoogleMap);
				mRenderer = new StationRenderer(context, mGoogleMap, mClusterManager);
				mClusterManager.setRenderer(mRenderer);

				// The cluster manager is the camera-idle listener so it reclusters after each pan
				// or zoom.
				mGoogleMap.setOnCameraIdleListener(mClusterManager);
				mClusterManager.getMarkerCollection().setInfoWindowAdapter(new MarkerInfoWindowAdapter(getActivity()));
				mClusterManager.setOnClusterClickListener(this);
				mClusterManager.setOnClusterInfoWindowClickListener(this);
				mClusterManager.setOnClusterItemClickListener(this);
				mClusterManager.setOnClusterItemInfoWindowClickListener(this);
				mClusterManager.addItems(mStationItems);
				mClusterManager.cluster();
			}
		}catch (Exception e) {
			System.err.println(e.toString());
		}
	}

	public boolean getFirstMapRun() {return mFirstMapRun; }

	/**
	 * Stores the bounds corners and fits the camera with 200 px padding. Before the map view is
	 * laid out, newLatLngBounds throws IllegalStateException, so the move is deferred to the first
	 * global layout with 60 px padding.
	 */
	private void setCamera(double plat, double minlat, double plon, double maxlon)
	{
		mStationsSW = new LatLng(plat, plon);
		mStationsNE = new LatLng(minlat, maxlon);
		try {
			if (mGoogleMap != null)
				mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds(mStationsSW, mStationsNE), 200));
		} catch (IllegalStateException e) {
			// layout not yet initialized

			final View view = getView();
			assert view != null;
			if (view.getViewTreeObserver().isAlive()) {
				view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@SuppressWarnings("deprecation")
					@Override
					public void onGlobalLayout() {
						// The listener removes itself so the deferred move runs only once.
						view.getViewTreeObserver().removeOnGlobalLayoutListener(this);

						if (mGoogleMap != null)
							mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds(mStationsSW, mStationsNE), 60));
					}
				});
			}

		}
	}

	/**
	 * Groups elements into stations keyed by stationId. A station is created by its first element
	 * that is not disabled, which supplies the name and position; later elements of that station
	 * are appended whatever their flag. Example: (station 5, element 10, disabled) then (station
	 * 5, element 11) gives station 5 with elementIds [11].
	 */
	private void createStationsMap()
	{
		try
		{
			Data.stationsMap = new HashMap<>();

			for (int i = 0; i < Data.basicData.extendedElements.size(); i++) {
				ExtendedElement element = Data.basicData.extendedElements.get(i);
				if (Data.stationsMap.containsKey(element.stationId)) {
					Data.stationsMap.get(element.stationId).elementIds.add(element.elementId);
				} else {
					if (!element.stationDisabled) {
						Station station = new Station();
						station.id = element.stationId;
						station.name = element.stationName;
						station.latitude = element.latitude;
						station.longitude = element.longitude;
						station.elementIds.add(element.elementId);
						Data.stationsMap.put(station.id, station);
					}
				}
			}
		}
		catch (Exception e)
		{
			System.err.println(e.toString());
		}
	}

	/**
	 * Widens the stored station bounds so they also contain the given point, then fits the camera
	 * with 60 px padding. With SW (45.0, 9.0), NE (45.5, 9.5) and location (44.8, 9.2), the new SW
	 * is (44.8, 9.0). setCamera must have run first, because both corners are read before any
	 * check.
	 */
	public void setCameraWithLocation(LatLng location) {
		double plat = mStationsSW.latitude,
				plon = mStationsSW.longitude,
				minlat = mStationsNE.latitude,
				maxlon = mStationsNE.longitude;

		if (mGoogleMap != null) {
			if (location.latitude < mStationsSW.latitude)
				plat = location.latitude;
			if (location.longitude < mStationsSW.longitude)
				plon = location.longitude;
			if (location.latitude > mStationsNE.latitude)
				minlat = location.latitude;
			if (location.longitude > mStationsNE.longitude)
				maxlon = location.longitude;

			LatLng southwest = new LatLng(plat, plon);
			LatLng northeast = new LatLng(minlat, maxlon);
			mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds(southwest, northeast), 60));
		}
	}

	/**
	 * Finds the item whose snippet equals the station id and animates to it at zoom 14. When the
	 * animation finishes it marks the item's info window visible and opens it if the renderer
	 * currently has a marker for that item.
	 */
	public void goTo(int num) {
		try {

			for (StationItem stationItem : mStationItems) {
				if (Integer.parseInt(stationItem.getSnippet()) == num) {
					mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(stationItem.getPosition().latitude, stationItem.getPosition().longitude), 14), new GoogleMap.CancelableCallback() {
						@Override
						public void onCancel() {
						}

						@Override
						public void onFinish() {
							// attiva finestra info
							stationItem.infoWindowVisible = true;
							Marker m = mRenderer.getMarker(stationItem);
							if (m != null)
								m.showInfoWindow();
						}
					});
					// Only the first matching item is used.
					break;
				}
			}

		} catch (Exception e) {
			System.err.println(e.toString());
		}
	}

	/**
	 * Binds "statName" into station_row. allData is the full list and resData is the subset shown,
	 * so filtering changes the rows without touching allData.
	 */
	class StationListAdapter extends SimpleAdapter {
		Context adContext;
		ArrayList<HashMap<String, String>> allData, resData;

		public StationListAdapter(Context context, List<? extends Map<String, ?>> data) {
			super(context, data, R.layout.station_row, new String[] {"statName"}, new int[] {R.id.statName});
			
			adContext = context;
			// The caller must pass an ArrayList of HashMap<String, String>, otherwise this cast
			// throws.
			allData = (ArrayList<HashMap<String, String>>) data;
			resData = allData;
		}

		/**
		 * Points both lists at the new data, so any previous filter result is discarded until the
		 * filter runs again.
		 */
		public void resetData(ArrayList<HashMap<String, String>> data) {
			allData = data;
			resData = allData;
			notifyDataSetChanged();
		}

        @Override
		public int getCount() {
			return resData.size();
		}

        @Override
		public HashMap<String, String> getItem(int position) {
			return resData.get(position);
		}

        @Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				// The placeholder View is replaced at once by the inflated row; recycled rows are
				// reused and only their text changes.
				if (convertView == null) {
					convertView = new View(adContext);
					// get layout from station_row.xml
					convertView = ((LayoutInflater) adContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.station_row, parent, false);
				}
				// set value into textview
				TextView tw = (TextView)convertView.findViewById(R.id.statName);
				tw.setText(resData.get(position).get("statName"));
			} catch (Exception e) {
				System.err.println(e.getMessage());
			}

			return convertView;
		}

        /**
         * Returns a new Filter on each call; Android runs performFiltering on a worker thread and
         * publishResults on the UI thread.
         */
        @Override
		public android.widget.Filter getFilter() {

			Filter filter = new Filter() {
				@Override
				protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
					if (results != null) {
						resData = (ArrayList<HashMap<String, String>>) results.values;
						notifyDataSetChanged();
					}
				}

				@Override
				protected FilterResults performFiltering(CharSequence constraint) {

					ArrayList<HashMap<String, String>> filteredResults = new ArrayList<>();
					FilterResults results = new FilterResults();

					// Search mode 0 matches names containing the text and mode 1 names starting
					// with it, each with a case-sensitivity setting; any other mode matches
					// nothing. Example: "mi" without case matching finds "Milano" and "Rimini" in
					// mode 0, but only "Milano" in mode 1. An empty or null constraint returns
					// every row.
					if (constraint != null && constraint.length()!=0) {
						for ( int i = 0; i < allData.size(); i++) {
                            if (PersistentStorage.data.getSearchContains()==0)      // contiene
                            {
                                if (PersistentStorage.data.isSearchCase()) {
                                    if (allData.get(i).get("statName").contains(constraint.toString())) {
                                        filteredResults.add(allData.get(i));
                                    }
                                }
                                else
                                {
                                    if (allData.get(i).get("statName").toLowerCase().contains(constraint.toString().toLowerCase())) {
                                        filteredResults.add(allData.get(i));
                                    }
                                }
                            }
                            else if (PersistentStorage.data.getSearchContains()==1) // inizia con
                            {
                                if (PersistentStorage.data.isSearchCase()) {
                                    if (allData.get(i).get("statName").startsWith(constraint.toString())) {
                                        filteredResults.add(allData.get(i));
                                    }
                                }
                                else
                                {
                                    if (allData.get(i).get("statName").toLowerCase().startsWith(constraint.toString().toLowerCase())) {
                                        filteredResults.add(allData.get(i));
                                    }
                                }
                            }
						}
					}
					else {
						filteredResults.addAll(allData);
					}
					results.values = filteredResults;
					results.count = filteredResults.size();
					
					return results;
				}
			};
			return filter;
		}
	}

	public void setMenu(Menu menu) {
		mMenu = menu;
	}
	
	public String getFilter() {
		return mFilter;
	}
	
	public void setFilter(String filter) {
		mFilter = filter;
		// Once results are published, the list is shown only when some rows match and the filter
		// text is not empty.
		mStationListAdapter.getFilter().filter(mFilter, count -> {
			if ( (mStationList.getAdapter().getCount() > 0) && (!mFilter.equals("")) )
				mStationList.setVisibility(ListView.VISIBLE);
			else
				mStationList.setVisibility(ListView.INVISIBLE);
		});
	}
	
	public GoogleMap getMap() {
		return mGoogleMap;
	}
	
	public TextView getTextLastUpdate() {
		return mTextLastUpdate;
	}
	
	/**
	 * InitializeFragment must have run, since it is the method that binds this view.
	 */
	public void setTextLastUpdate(String text) {
		mTextLastUpdate.setText(text);
	}
	
	public ListView getStationList() {
		return mStationList;
	}
	
	public boolean isLayoutCreated() {
		return (mView != null);
	}
	
	/**
	 * Shows or hides the child legend fragment; nothing happens when the layout has none.
	 */
	public void setLegendEnabled(boolean flag) {
		LegendFragment legend = (LegendFragment) this.getChildFragmentManager().findFragmentById(R.id.legendFragment);
		if (legend==null)
			return;

		if (flag) {
			legend.setVisibility(View.VISIBLE);
		} else {
			legend.setVisibility(View.GONE);
		}
	}

	public boolean isLegendEnabled() {
		LegendFragment legend = (LegendFragment) this.getChildFragmentManager().findFragmentById(R.id.legendFragment);
		return (legend != null) && (legend.getVisibility() == View.VISIBLE);
	}

	public boolean isLocationEnabled() {
		return locationUpdatesEnabled;
	}

	/**
	 * Acts only when both fine and coarse location permissions are granted. Enabling listens to
	 * shared preferences and opens the location settings screen if the network provider is off,
	 * then carries on regardless. It requests high-accuracy updates every 30 s, no faster than
	 * every 10 s, delivered to a broadcast PendingIntent. Disabling removes the updates, drops the
	 * home marker and allows the camera to be widened again next time.
	 */
	public void enableLocation(boolean flag) {
		try {
			if ( (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION ) == PackageManager.PERMISSION_GRANTED) &&
					(ContextCompat.checkSelfPermission( getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION ) == PackageManager.PERMISSION_GRANTED) )
			{
				if (flag )
				{
					LocationUpdates.initLastLocation(getActivity());
					PreferenceManager.getDefaultSharedPreferences(getActivity()).registerOnSharedPreferenceChangeListener(this);
					final LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
					final boolean isNetworkProviderEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
					if (!isNetworkProviderEnabled)
						startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					if (mLocationRequest == null) {
						mLocationRequest = LocationRequest.create();
					}
					mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
					mLocationRequest.setInterval(UPDATE_INTERVAL);
					mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
					mLocationRequest.setMaxWaitTime(0);
					mLocationRequest.setSmallestDisplacement(0);
					// Schedule a Broadcast Intent to deliver location updates with the highest accuracy possible.
					mFusedLocationClient.requestLocationUpdates(mLocationRequest, getPendingIntent());
					locationUpdatesEnabled = true;
				}
				else {
					// Get rid of any location updates.
					PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(this);
					// getPendingIntent rebuilds an equivalent intent with the same request code,
					// so this removes the same registration that was requested.
					mFusedLocationClient.removeLocationUpdates(getPendingIntent());
					locationUpdatesEnabled = false;
					if (mMyLocationMarker != null) mMyLocationMarker.remove();
					mMyLocationMarker = null;
					mCameraLocated = false;
				}
			}
		}
		catch (Exception e)
		{
			System.err.println(e.toString());
		}
	}

	/**
	 * Creates the home marker on the first fix and moves it afterwards; the camera is widened to
	 * include the position only for the first fix since enabling.
	 */
	@Override
	public void onLocationChanged(Location location) {
		if (mMyLocationMarker == null) {
			mMyLocationMarker = mGoogleMap.addMarker(new MarkerOptions()
					.position(new LatLng(location.getLatitude(), location.getLongitude()))
					.title(getString(R.string.marker_my_location))
					.snippet("")
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_menu_home))
			);
		} else {
			mMyLocationMarker.setPosition(new LatLng(location.getLatitude(), location.getLongitude()));
		}

		if (!mCameraLocated) {
			setCameraWithLocation(new LatLng(location.getLatitude(), location.getLongitude()));
			mCameraLocated = true;
		}
	}

	/**
	 * A cluster of more than 6 items shows a toast with its size and animates to the bounds of all
	 * its items with 100 px padding. Returning true consumes the click; smaller clusters return
	 * false and get the default handling.
	 */
	@Override
	public boolean onClusterClick(Cluster<StationItem> cluster) {
		if (cluster.getItems().size() > 6) {
			// Show a toast with some info when the cluster is clicked.
			Toast.makeText(getContext(), cluster.getSize() + " " + getResources().getString(R.string.stations), Toast.LENGTH_SHORT).show();

			// Zoom in the cluster. Need to create LatLngBounds and including all the cluster items
			// inside of bounds, then animate to center of the bounds.

			// Create the builder to collect all essential cluster items for the bounds.
			LatLngBounds.Builder builder = LatLngBounds.builder();
			for (ClusterItem item : cluster.getItems()) {
				builder.include(item.getPosition());
			}
			// Get the LatLngBounds
			final LatLngBounds bounds = builder.build();

			// Animate camera to the bounds
			try {
				getMap().animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Event was handled by our code do not launch default behaviour.
			return true;
		}

		// android use default behaviour
		return false;
	}

	@Override
	public void onClusterInfoWindowClick(Cluster<StationItem> cluster) {

	}

	@Override
	public boolean onClusterItemClick(StationItem item) {
		// Returning false leaves the click to the map's default marker handling.
		return false;
	}

	/**
	 * Items with an empty snippet open nothing; any other item opens a MarkerDialogFragment for
	 * that item under the tag "PMENU".
	 */
	@Override
	public void onClusterItemInfoWindowClick(StationItem item) {
		try {
			if ( (item.getSnippet().equals("")) ) {
				return;
			}
			MarkerDialogFragment mf = new MarkerDialogFragment();

			mf.setMarker(item);
			mf.show(getParentFragmentManager(), "PMENU");

		} catch (Exception e) {
			System.err.println(e.toString());
		}
	}

	/**
	 * Runs for a change to any preference key, then reads the last stored latitude and longitude
	 * strings. Only when both are present does it place or move the home marker, and the first
	 * time it also widens the camera. The Location object only carries the parsed coordinates.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		String lat_s = LocationUpdates.getLastLocationUpdate(getActivity(), LocationUpdates.KEY_LOCATION_UPDATES_RESULT_LAT);
		String lon_s = LocationUpdates.getLastLocationUpdate(getActivity(), LocationUpdates.KEY_LOCATION_UPDATES_RESULT_LON);
		if ( (lon_s != null) && (lat_s != null) ) {
			Location lastLocation = new Location("DummyProvider");
			lastLocation.setLatitude(Double.parseDouble(lat_s));
			lastLocation.setLongitude(Double.parseDouble(lon_s));

			if (mMyLocationMarker == null) {
				mMyLocationMarker = mGoogleMap.addMarker(new MarkerOptions()
						.position(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()))
						.title(getString(R.string.marker_my_location))
						.snippet("")
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_menu_home))
				);
			} else {
				mMyLocationMarker.setPosition(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()));
			}

			if ( !mCameraLocated ) {
				setCameraWithLocation(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()));
				mCameraLocated = true;
			}
		}
	}

	/**
	 * An explicit broadcast to LocationUpdatesBroadcastReceiver with a fixed action and request
	 * code 0, so repeated calls yield equivalent PendingIntents. From Android 12 (S) a mutability
	 * flag is required, and FLAG_MUTABLE lets location services add results to the intent.
	 */
	private PendingIntent getPendingIntent() {
		Intent intent = new Intent(getActivity(), LocationUpdatesBroadcastReceiver.class);
		intent.setAction("it.cae.droidmaps2.action.PROCESS_UPDATES");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
			return PendingIntent.getBroadcast(getActivity(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
		else
			return PendingIntent.getBroadcast(getActivity(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

	}

}
