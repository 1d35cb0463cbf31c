package kz.norlania.businformator.fragments;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import kz.norlania.businformator.R;
import kz.norlania.businformator.TestHost;
import kz.norlania.businformator.activities.MainActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The main screen with its map, driven as a user and the host would. */
public final class MapScreen {
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    public GoogleMap map;

    /** Signs the app, starts the stand-in server, grants location, and starts the main screen. */
    public MapScreen() {
        TestHost.setUp();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        reloadMap();
    }

    /** The map of the map screen now shown. */
    public void reloadMap() {
        GoogleMap[] got = new GoogleMap[1];
        ((MapView) activity.findViewById(R.id.mapView)).getMapAsync(m -> got[0] = m);
        TestHost.waitFor(() -> got[0] != null);
        map = got[0];
        idle(200);
    }

    /** The screen shown in the main container. */
    public Fragment fragment() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /** Picks an item of the drawer's menu; returns the screen shown then. */
    public Fragment drawer(int item) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        idle(100);
        return fragment();
    }

    public void click(int id) {
        activity.findViewById(id).performClick();
        idle(100);
    }

    /** A tap on the map view at a place on the map. */
    public void tap(LatLng place) {
        android.graphics.Point p = map.getProjection().toScreenLocation(place);
        tap(activity.findViewById(R.id.mapView), p.x, p.y);
    }

    /** A tap in the middle of a view. */
    public void tapView(View view) {
        tap(view, view.getWidth() / 2, view.getHeight() / 2);
    }

    private void tap(View view, int x, int y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(now, now, action, x + at[0], y + at[1], 0);
            view.getRootView().dispatchTouchEvent(e);
            e.recycle();
        }
        idle(100);
    }

    public void close() {
        controller.pause().stop().destroy();
    }

    /** The host's last known location of the device. */
    public static void placeDevice(double latitude, double longitude) {
        Location here = new Location(LocationManager.PASSIVE_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, here);
    }

    /** Runs the main looper for the given wall-clock time. */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        TestHost.waitFor(() -> System.currentTimeMillis() >= end);
    }
}
