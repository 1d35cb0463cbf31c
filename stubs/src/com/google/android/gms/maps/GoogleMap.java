/* Stand-in for the Google Maps SDK (Play services are not served): the map a MapView
 * hands out. It keeps the markers, lines, camera and listeners the code sets, answers the
 * projection from the camera, and turns taps on its view into marker, info-window and map clicks.
 * With my-location and its button on, the button's click goes to its listener and then, unless
 * the listener took it, moves the camera to the device's last known location (LocationManager).
 * Listeners run on the main looper. */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private static final float MIN_ZOOM = 2, MAX_ZOOM = 21;

    final MapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings(this);
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnCameraChangeListener cameraChangeListener;
    private OnMapClickListener mapClickListener;
    private OnMyLocationButtonClickListener myLocationButtonClickListener;
    private boolean myLocationEnabled;
    private InfoWindowAdapter infoWindowAdapter;
    Marker infoMarker;
    View infoView;

    private final Marker.Host host = new Marker.Host() {
        @Override
        public void changed() {
            view.invalidate();
        }

        @Override
        public void remove(Marker marker) {
            markers.remove(marker);
            hideInfoWindow(marker);
            view.invalidate();
        }

        @Override
        public void showInfoWindow(Marker marker) {
            if (!markers.contains(marker) || marker.getTitle() == null)
                return;
            infoMarker = marker;
            infoView = null;
            if (infoWindowAdapter != null) {
                infoView = infoWindowAdapter.getInfoWindow(marker);
                if (infoView == null)
                    infoView = infoWindowAdapter.getInfoContents(marker);
            }
            view.invalidate();
        }

        @Override
        public void hideInfoWindow(Marker marker) {
            if (infoMarker == marker) {
                infoMarker = null;
                infoView = null;
                view.invalidate();
            }
        }

        @Override
        public boolean isInfoWindowShown(Marker marker) {
            return infoMarker == marker;
        }
    };

    GoogleMap(MapView view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(host, options);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        view.invalidate();
        return polyline;
    }

    /** Removes every marker and line. */
    public void clear() {
        markers.clear();
        polylines.clear();
        infoMarker = null;
        infoView = null;
        view.invalidate();
    }

    /** The markers on the map, lowest first (for the view that draws them and the host's checks). */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    /** The lines on the map (for the view that draws them and the host's checks). */
    public List<Polyline> getPolylines() {
        return Collections.unmodifiableList(polylines);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition to = update.move.apply(this);
        camera = new CameraPosition(to.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, to.zoom)));
        view.invalidate();
        handler.post(() -> {
            if (cameraChangeListener != null)
                cameraChangeListener.onCameraChange(camera);
        });
    }

    /** No animation here: the camera goes straight to its end. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Projection getProjection() {
        return new Projection(camera, view);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        showMyLocationButton();
    }

    void showMyLocationButton() {
        view.showMyLocationButton(myLocationEnabled && uiSettings.myLocationButtonEnabled);
    }

    /** The my-location button's click: the listener, else the camera to the device's last fix. */
    void myLocationButtonClick() {
        if (myLocationButtonClickListener != null && myLocationButtonClickListener.onMyLocationButtonClick())
            return;
        LocationManager manager = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
        // The passive provider keeps the newest fix of every provider.
        Location location = manager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
        if (location != null)
            animateCamera(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(location.getLatitude(), location.getLongitude()), camera.zoom));
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        myLocationButtonClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    private static boolean hits(android.graphics.Rect r, int x, int y) {
        return r.left <= x && x <= r.right && r.top <= y && y <= r.bottom;
    }

    /** A tap on the map view at (x, y): the open info window, else the top marker, else the map. */
    void tap(int x, int y) {
        if (infoMarker != null && hits(view.infoWindowRect(infoMarker), x, y)) {
            if (infoWindowClickListener != null)
                infoWindowClickListener.onInfoWindowClick(infoMarker);
            return;
        }
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (hits(view.markerRect(marker), x, y)) {
                if (markerClickListener == null || !markerClickListener.onMarkerClick(marker))
                    marker.showInfoWindow();
                return;
            }
        }
        if (infoMarker != null)
            infoMarker.hideInfoWindow();
        if (mapClickListener != null)
            mapClickListener.onMapClick(getProjection().fromScreenLocation(new Point(x, y)));
    }
}
