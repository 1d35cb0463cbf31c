/* Stand-in for the Google Maps SDK (Play services are not served): screen points and the visible
 * region from the camera and the map view's size (Web Mercator, 256 dp tiles). */
package com.google.android.gms.maps;

import android.graphics.Point;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final CameraPosition camera;
    private final View view;

    Projection(CameraPosition camera, View view) {
        this.camera = camera;
        this.view = view;
    }

    /** World fractions 0..1 of a longitude and latitude, and back. */
    static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    static double y(double latitude) {
        double s = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    static double longitude(double x) {
        return x * 360 - 180;
    }

    static double latitude(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }

    /** Pixels of one 256 dp tile at zoom 0. */
    static double tilePx(View view) {
        return 256 * view.getResources().getDisplayMetrics().density;
    }

    private double worldPx() {
        return tilePx(view) * Math.pow(2, camera.zoom);
    }

    public Point toScreenLocation(LatLng location) {
        double world = worldPx();
        return new Point(
                (int) Math.round((x(location.longitude) - x(camera.target.longitude)) * world + view.getWidth() / 2.0),
                (int) Math.round((y(location.latitude) - y(camera.target.latitude)) * world + view.getHeight() / 2.0));
    }

    public LatLng fromScreenLocation(Point point) {
        double world = worldPx();
        return new LatLng(latitude(y(camera.target.latitude) + (point.y - view.getHeight() / 2.0) / world),
                longitude(x(camera.target.longitude) + (point.x - view.getWidth() / 2.0) / world));
    }

    public VisibleRegion getVisibleRegion() {
        LatLng southwest = fromScreenLocation(new Point(0, view.getHeight()));
        LatLng northeast = fromScreenLocation(new Point(view.getWidth(), 0));
        return new VisibleRegion(new LatLngBounds(southwest, northeast));
    }
}
