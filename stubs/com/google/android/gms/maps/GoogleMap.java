/* Stand-in for Google Play services, which cannot run here: only the members the app calls. */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * A map without tiles: it keeps its camera, type, markers, lines and listeners, paints a plain
 * coloured view with the markers and lines on it (Web Mercator), and turns touches on that view
 * into camera moves, marker clicks and map clicks as a map would.
 */
public final class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    final View view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final Runnable redraw = new Runnable() {
        @Override
        public void run() {
            view.invalidate();
        }
    };
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private int paddingLeft, paddingTop, paddingRight, paddingBottom;
    private Runnable animation;
    private CancelableCallback animationCallback;
    private Marker infoWindowMarker;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private OnCameraMoveListener cameraMoveListener;
    private OnCameraIdleListener cameraIdleListener;

    GoogleMap(Context context) {
        view = new MapView(context);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
        view.invalidate();
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /**
     * Only the flag is kept: no location dot or button is drawn and no permission is checked,
     * while the library throws SecurityException without a location permission.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        cancelAnimation();
        setCamera(update.applyTo(camera));
        handler.post(new Runnable() {
            @Override
            public void run() {
                cameraIdle();
            }
        });
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, 300, null);
    }

    /**
     * The camera reaches the update's position after durationMs, then the map is idle.
     */
    public void animateCamera(CameraUpdate update, int durationMs, final CancelableCallback callback) {
        cancelAnimation();
        final CameraPosition end = update.applyTo(camera);
        animationCallback = callback;
        animation = new Runnable() {
            @Override
            public void run() {
                animation = null;
                animationCallback = null;
                setCamera(end);
                cameraIdle();
                if (callback != null) {
                    callback.onFinish();
                }
            }
        };
        // A duration of zero or less is clamped to zero here, whereas the library throws
        // IllegalArgumentException unless it is strictly positive. The camera also jumps to the
        // end in one step with a single move event, instead of moving through frames.
        handler.postDelayed(animation, Math.max(0, durationMs));
    }

    private void cancelAnimation() {
        if (animation != null) {
            handler.removeCallbacks(animation);
            animation = null;
            if (animationCallback != null) {
                CancelableCallback callback = animationCallback;
                animationCallback = null;
                callback.onCancel();
            }
        }
    }

    private void setCamera(CameraPosition position) {
        camera = position;
        view.invalidate();
        if (cameraMoveListener != null) {
            cameraMoveListener.onCameraMove();
        }
    }

    private void cameraIdle() {
        if (cameraIdleListener != null) {
            cameraIdleListener.onCameraIdle();
        }
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, redraw);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, redraw);
        polylines.add(polyline);
        view.invalidate();
        return polyline;
    }

    public void clear() {
        markers.clear();
        polylines.clear();
        infoWindowMarker = null;
        view.invalidate();
    }

    /**
     * The map has nothing to load: on the next turn of the main thread the camera settles (idle)
     * and the callback is told.
     */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        if (callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    cameraIdle();
                    callback.onMapLoaded();
                }
            });
        }
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        cameraMoveListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    private double worldSize() {
        return 256 * Math.pow(2, camera.zoom) * view.getResources().getDisplayMetrics().density;
    }

    private PointF worldPoint(LatLng point) {
        double sin = Math.sin(Math.toRadians(point.latitude));
        double size = worldSize();
        return new PointF((float) ((point.longitude + 180) / 360 * size),
                (float) ((0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size));
    }

    private float centreX() {
        return paddingLeft + (view.getWidth() - paddingLeft - paddingRight) / 2f;
    }

    private float centreY() {
        return paddingTop + (view.getHeight() - paddingTop - paddingBottom) / 2f;
    }

    /**
     * Bearing is not applied, so the view never rotates, unlike the library's map.
     */
    PointF toScreen(LatLng point) {
        PointF world = worldPoint(point);
        PointF centre = worldPoint(camera.target);
        return new PointF(world.x - centre.x + centreX(), world.y - centre.y + centreY());
    }

    LatLng fromScreen(float x, float y) {
        PointF centre = worldPoint(camera.target);
        double size = worldSize();
        double worldX = centre.x + x - centreX();
        double worldY = centre.y + y - centreY();
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY / size))));
        return new LatLng(lat, worldX / size * 360 - 180);
    }

    /**
     * A marker counts as hit within 24 dp of its position, and the info window as a fixed box
     * above it. The library instead tests the drawn icon and window bounds.
     */
    private void tap(float x, float y) {
        float reach = 24 * view.getResources().getDisplayMetrics().density;
        if (infoWindowMarker != null && infoWindowMarker.isInfoWindowShown() && infoWindowClickListener != null) {
            PointF p = toScreen(infoWindowMarker.getPosition());
            if (Math.abs(x - p.x) < 3 * reach && y < p.y - reach && y > p.y - 3 * reach) {
                infoWindowClickListener.onInfoWindowClick(infoWindowMarker);
                return;
            }
        }
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            PointF p = toScreen(marker.getPosition());
            if (Math.hypot(x - p.x, y - p.y) <= reach) {
                if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                    animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), camera.zoom), 300, null);
                    if (marker.getTitle() != null) {
                        marker.showInfoWindow();
                        infoWindowMarker = marker;
                    }
                }
                return;
            }
        }
        // An open info window stays open on a map click, while the library closes it.
        if (mapClickListener != null) {
            mapClickListener.onMapClick(fromScreen(x, y));
        }
    }

    private class MapView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int touchSlop;
        private float downX, downY, lastX, lastY;
        private boolean dragging;

        MapView(Context context) {
            super(context);
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            switch (mapType) {
                case MAP_TYPE_SATELLITE:
                    canvas.drawColor(0xFF2E4A33);
                    break;
                case MAP_TYPE_HYBRID:
                    canvas.drawColor(0xFF3D5A4A);
                    break;
                case MAP_TYPE_TERRAIN:
                    canvas.drawColor(0xFFD9E4C4);
                    break;
                case MAP_TYPE_NORMAL:
                    canvas.drawColor(0xFFEDE7DA);
                    break;
                default:
                    canvas.drawColor(0xFFCCCCCC);
                    break;
            }
            paint.setStyle(Paint.Style.STROKE);
            for (Polyline line : polylines) {
                paint.setColor(line.getColor());
                paint.setStrokeWidth(line.width);
                List<LatLng> points = line.getPoints();
                for (int i = 1; i < points.size(); i++) {
                    PointF a = toScreen(points.get(i - 1));
                    PointF b = toScreen(points.get(i));
                    canvas.drawLine(a.x, a.y, b.x, b.y, paint);
                }
            }
            paint.setStyle(Paint.Style.FILL);
            float size = 16 * getResources().getDisplayMetrics().density;
            for (Marker marker : markers) {
                PointF p = toScreen(marker.getPosition());
                Drawable icon = marker.icon.resourceId == 0 ? null : ContextCompat.getDrawable(getContext(), marker.icon.resourceId);
                if (icon != null) {
                    icon.setBounds((int) (p.x - size), (int) (p.y - 2 * size), (int) (p.x + size), (int) p.y);
                    icon.draw(canvas);
                } else {
                    paint.setColor(Color.HSVToColor(new float[]{marker.icon.hue, 1f, 0.9f}));
                    canvas.drawCircle(p.x, p.y - size, size / 2, paint);
                }
            }
        }

        /**
         * Only a one-finger drag and a tap are read. Pinch, double-tap and fling do nothing here,
         * and the UiSettings gesture switches are not consulted, unlike the library.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = lastX = event.getX();
                    downY = lastY = event.getY();
                    dragging = false;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                        dragging = true;
                    }
                    if (dragging) {
                        cancelAnimation();
                        setCamera(new CameraPosition(fromScreen(centreX() - event.getX() + lastX,
                                centreY() - event.getY() + lastY), camera.zoom, camera.bearing));
                        lastX = event.getX();
                        lastY = event.getY();
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    if (dragging) {
                        cameraIdle();
                    } else {
                        tap(event.getX(), event.getY());
                    }
                    return true;
                default:
                    return true;
            }
        }
    }
}
