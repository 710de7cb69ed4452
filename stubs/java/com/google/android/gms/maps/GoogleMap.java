// Stand-in for the Google Maps SDK (it needs the Google Play services app, which this host lacks):
// keeps the map's markers, circles, polygons, camera, map type and listeners, and draws them
// through its MapView, written from its callers (the app and android-maps-utils).
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class GoogleMap implements Marker.Host
{
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface CancelableCallback
    {
        void onFinish();

        void onCancel();
    }

    public interface InfoWindowAdapter
    {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMapLoadedCallback
    {
        void onMapLoaded();
    }

    public interface OnCameraIdleListener
    {
        void onCameraIdle();
    }

    public interface OnMarkerClickListener
    {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener
    {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnInfoWindowLongClickListener
    {
        void onInfoWindowLongClick(Marker marker);
    }

    public interface OnMarkerDragListener
    {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnCircleClickListener
    {
        void onCircleClick(Circle circle);
    }

    public interface OnPolygonClickListener
    {
        void onPolygonClick(Polygon polygon);
    }

    final List<Marker> markers = new CopyOnWriteArrayList<>();
    final List<Circle> circles = new CopyOnWriteArrayList<>();
    final List<Polygon> polygons = new CopyOnWriteArrayList<>();
    private final MapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private volatile CameraPosition camera = new CameraPosition(new LatLng(0, 0), CameraUpdateFactory.MIN_ZOOM);
    private int mapType = MAP_TYPE_NORMAL;
    private OnCameraIdleListener cameraIdleListener;
    OnMarkerClickListener markerClickListener;
    OnInfoWindowClickListener infoWindowClickListener;
    OnInfoWindowLongClickListener infoWindowLongClickListener;
    OnCircleClickListener circleClickListener;
    OnPolygonClickListener polygonClickListener;
    InfoWindowAdapter infoWindowAdapter;

    GoogleMap(MapView view)
    {
        this.view = view;
    }

    public int getMapType()
    {
        return mapType;
    }

    public void setMapType(int type)
    {
        mapType = type;
        view.invalidate();
    }

    public UiSettings getUiSettings()
    {
        return uiSettings;
    }

    public CameraPosition getCameraPosition()
    {
        return camera;
    }

    public Projection getProjection()
    {
        return new Projection(camera, view.getWidth(), view.getHeight(), view.density());
    }

    public void moveCamera(CameraUpdate update)
    {
        camera = update.move.apply(camera, view.getWidth(), view.getHeight(), view.density());
        view.cameraMoved();
        handler.post(this::cameraIdle);
    }

    public void animateCamera(CameraUpdate update)
    {
        animateCamera(update, null);
    }

    /** The move is made at once; onFinish and the idle listener follow on the main thread. */
    public void animateCamera(CameraUpdate update, CancelableCallback callback)
    {
        camera = update.move.apply(camera, view.getWidth(), view.getHeight(), view.density());
        view.cameraMoved();
        handler.post(() -> {
            // onCancel is never called here; the SDK animates over time and calls it when a later
            // camera move or a gesture interrupts the animation.
            if (callback != null)
                callback.onFinish();
            cameraIdle();
        });
    }

    private void cameraIdle()
    {
        if (cameraIdleListener != null)
            cameraIdleListener.onCameraIdle();
    }

    public Marker addMarker(MarkerOptions options)
    {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public Circle addCircle(CircleOptions options)
    {
        Circle circle = new Circle(options);
        circles.add(circle);
        view.invalidate();
        return circle;
    }

    public Polygon addPolygon(PolygonOptions options)
    {
        Polygon polygon = new Polygon(options);
        polygons.add(polygon);
        view.invalidate();
        return polygon;
    }

    public List<Marker> getMarkers()
    {
        // The Google Maps SDK has no such getter; here the map's own list is returned, and
        // getCircles and getPolygons do likewise.
        return markers;
    }

    public List<Circle> getCircles()
    {
        return circles;
    }

    public List<Polygon> getPolygons()
    {
        return polygons;
    }

    public void clear()
    {
        view.hideInfoWindow();
        markers.clear();
        circles.clear();
        polygons.clear();
        view.invalidate();
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener)
    {
        cameraIdleListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener)
    {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener)
    {
        infoWindowClickListener = listener;
    }

    public void setOnInfoWindowLongClickListener(OnInfoWindowLongClickListener listener)
    {
        infoWindowLongClickListener = listener;
    }

    /** Kept only: markers are not dragged here. */
    public void setOnMarkerDragListener(OnMarkerDragListener listener)
    {
    }

    public void setOnCircleClickListener(OnCircleClickListener listener)
    {
        circleClickListener = listener;
    }

    public void setOnPolygonClickListener(OnPolygonClickListener listener)
    {
        polygonClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter)
    {
        infoWindowAdapter = adapter;
    }

    /** Called on the main thread once the map view has been laid out. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback)
    {
        // The SDK calls this once the map has finished rendering its tiles; here it only waits for
        // the view to have a size.
        view.whenLaidOut(() -> handler.post(callback::onMapLoaded));
    }

    @Override
    public void changed()
    {
        view.invalidate();
    }

    @Override
    public void remove(Object shape)
    {
        markers.remove(shape);
        view.invalidate();
    }

    @Override
    public void showInfoWindow(Marker marker)
    {
        view.showInfoWindow(marker);
    }

    @Override
    public void hideInfoWindow(Marker marker)
    {
        if (view.infoMarker() == marker)
            view.hideInfoWindow();
    }

    @Override
    public boolean isInfoWindowShown(Marker marker)
    {
        return view.infoMarker() == marker;
    }
}
