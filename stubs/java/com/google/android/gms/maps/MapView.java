// Stand-in for the Google Maps SDK (it needs the Google Play services app, which this host lacks):
// the map's view: draws a plain background in the map type's colour, then polygons, circles and
// markers at their projected points, and shows a marker's info window; a tap reaches the
// marker, info window, circle or polygon under it.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;

import java.util.ArrayList;
import java.util.List;

final class MapView extends FrameLayout
{
    private static final int[] BACKGROUND = {Color.WHITE, 0xFFE8E4D8, 0xFF2E4A2E, 0xFFD9C9A3, 0xFF3A3A4A};

    GoogleMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Runnable> laidOut = new ArrayList<>();
    private Marker infoMarker;
    private View infoWindow;
    private float downX, downY;

    MapView(Context context)
    {
        super(context);
        setWillNotDraw(false);
    }

    float density()
    {
        return getResources().getDisplayMetrics().density;
    }

    void whenLaidOut(Runnable action)
    {
        if (getWidth() > 0 && getHeight() > 0)
            action.run();
        else
            laidOut.add(action);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        placeInfoWindow();
        if (getWidth() > 0 && getHeight() > 0)
        {
            List<Runnable> actions = new ArrayList<>(laidOut);
            laidOut.clear();
            for (Runnable action : actions)
                action.run();
        }
    }

    void cameraMoved()
    {
        placeInfoWindow();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        canvas.drawColor(BACKGROUND[Math.max(0, Math.min(BACKGROUND.length - 1, map.getMapType()))]);
        Projection projection = map.getProjection();
        float stroke = 2 * density();
        // Polygons always go under circles, each in the order added, and markers over both; the
        // SDK orders polygons and circles by z-index.
        for (Polygon polygon : map.polygons)
        {
            Path path = new Path();
            for (LatLng point : polygon.points)
            {
                Point p = projection.toScreenLocation(point);
                if (path.isEmpty())
                    path.moveTo(p.x, p.y);
                else
                    path.lineTo(p.x, p.y);
            }
            path.close();
            drawShape(canvas, path, polygon.fillColor, polygon.strokeColor, stroke);
        }
        for (Circle circle : map.circles)
        {
            Point c = projection.toScreenLocation(circle.center);
            Path path = new Path();
            path.addCircle(c.x, c.y, (float) projection.metresToPixels(circle.center, circle.radius), Path.Direction.CW);
            drawShape(canvas, path, circle.fillColor, circle.strokeColor, stroke);
        }
        paint.setStyle(Paint.Style.FILL);
        for (Marker marker : map.markers)
        {
            if (!marker.isVisible())
                continue;
            Point p = projection.toScreenLocation(marker.getPosition());
            Bitmap icon = marker.getIcon() != null ? marker.getIcon().getBitmap(getContext()) : null;
            if (icon != null)
            {
                canvas.drawBitmap(icon, p.x - icon.getWidth() / 2f, p.y - icon.getHeight(), null);
            }
            else
            {
                paint.setColor(Color.RED);
                // A plain red dot is drawn for a marker with no icon, where the SDK draws its
                // default red pin.
                canvas.drawCircle(p.x, p.y - 8 * density(), 8 * density(), paint);
            }
        }
    }

    private void drawShape(Canvas canvas, Path path, int fill, int strokeColor, float width)
    {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fill);
        canvas.drawPath(path, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(width);
        paint.setColor(strokeColor);
        canvas.drawPath(path, paint);
    }

    /**
     * Only taps are handled; drags, flings and pinches never move the camera here, unlike the
     * SDK's map, which pans and zooms on them.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            downX = event.getX();
            downY = event.getY();
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP)
        {
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            if (Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop)
                tap(event.getX(), event.getY());
            return true;
        }
        return super.onTouchEvent(event);
    }

    /** The topmost marker under the point, else a clickable polygon or circle, else nothing. */
    private void tap(float x, float y)
    {
        Projection projection = map.getProjection();
        for (int i = map.markers.size() - 1; i >= 0; i--)
        {
            Marker marker = map.markers.get(i);
            if (!marker.isVisible())
                continue;
            Point p = projection.toScreenLocation(marker.getPosition());
            Bitmap icon = marker.getIcon() != null ? marker.getIcon().getBitmap(getContext()) : null;
            float w = icon != null ? icon.getWidth() : 16 * density(), h = icon != null ? icon.getHeight() : 16 * density();
            if (x >= p.x - w / 2 && x <= p.x + w / 2 && y >= p.y - h && y <= p.y)
            {
                // When no listener consumes the click, the SDK also moves the camera to centre the
                // marker; here only the info window is shown.
                if (map.markerClickListener == null || !map.markerClickListener.onMarkerClick(marker))
                    showInfoWindow(marker);
                return;
            }
        }
        LatLng at = projection.fromScreenLocation(new Point((int) x, (int) y));
        for (Polygon polygon : map.polygons)
        {
            if (polygon.isClickable() && inside(projection, polygon.points, x, y))
            {
                if (map.polygonClickListener != null)
                    map.polygonClickListener.onPolygonClick(polygon);
                return;
            }
        }
        for (Circle circle : map.circles)
        {
            Point c = projection.toScreenLocation(circle.center);
            if (circle.isClickable() && Math.hypot(x - c.x, y - c.y) <= projection.metresToPixels(at, circle.radius))
            {
                if (map.circleClickListener != null)
                    map.circleClickListener.onCircleClick(circle);
                return;
            }
        }
        hideInfoWindow();
    }

    private static boolean inside(Projection projection, List<LatLng> points, float x, float y)
    {
        boolean inside = false;
        for (int i = 0, j = points.size() - 1; i < points.size(); j = i++)
        {
            Point a = projection.toScreenLocation(points.get(i)), b = projection.toScreenLocation(points.get(j));
            if ((a.y > y) != (b.y > y) && x < (float) (b.x - a.x) * (y - a.y) / (b.y - a.y) + a.x)
                inside = !inside;
        }
        return inside;
    }

    Marker infoMarker()
    {
        return infoMarker;
    }

    /** The adapter's window, else its contents in a white frame, else title and snippet. */
    void showInfoWindow(Marker marker)
    {
        hideInfoWindow();
        View window = map.infoWindowAdapter != null ? map.infoWindowAdapter.getInfoWindow(marker) : null;
        if (window == null)
        {
            View contents = map.infoWindowAdapter != null ? map.infoWindowAdapter.getInfoContents(marker) : null;
            if (contents == null)
            {
                if (marker.getTitle() == null)
                    return;
                TextView text = new TextView(getContext());
                text.setTextColor(Color.BLACK);
                text.setText(marker.getSnippet() == null ? marker.getTitle() : marker.getTitle() + "\n" + marker.getSnippet());
                contents = text;
            }
            FrameLayout frame = new FrameLayout(getContext());
            frame.setBackgroundColor(Color.WHITE);
            int pad = (int) (6 * density());
            frame.setPadding(pad, pad, pad, pad);
            frame.addView(contents);
            window = frame;
        }
        window.setOnClickListener(v -> {
            if (map.infoWindowClickListener != null)
                map.infoWindowClickListener.onInfoWindowClick(marker);
        });
        window.setOnLongClickListener(v -> {
            if (map.infoWindowLongClickListener != null)
                map.infoWindowLongClickListener.onInfoWindowLongClick(marker);
            return true;
        });
        infoMarker = marker;
        infoWindow = window;
        // The window is added as a live view, so its child views can take touches; the SDK draws
        // an info window as a still image and only reports clicks on the whole window.
        addView(window, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        placeInfoWindow();
    }

    void hideInfoWindow()
    {
        if (infoWindow != null)
            removeView(infoWindow);
        infoWindow = null;
        infoMarker = null;
    }

    /** Above the marker, centred on it. */
    private void placeInfoWindow()
    {
        if (infoWindow == null)
            return;
        infoWindow.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        Point p = map.getProjection().toScreenLocation(infoMarker.getPosition());
        Bitmap icon = infoMarker.getIcon() != null ? infoMarker.getIcon().getBitmap(getContext()) : null;
        float iconHeight = icon != null ? icon.getHeight() : 16 * density();
        infoWindow.setTranslationX(p.x - infoWindow.getMeasuredWidth() / 2f);
        infoWindow.setTranslationY(p.y - iconHeight - infoWindow.getMeasuredHeight());
    }
}
