/* Stand-in for the Google Maps SDK (Play services are not served): the camera moves the code asks
 * for, on a Web Mercator map of 256 dp tiles. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(map -> new CameraPosition(latLng, zoom));
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(map -> new CameraPosition(map.getCameraPosition().target, zoom));
    }

    public static CameraUpdate zoomIn() {
        return zoomBy(1);
    }

    public static CameraUpdate zoomOut() {
        return zoomBy(-1);
    }

    private static CameraUpdate zoomBy(float amount) {
        return new CameraUpdate(map -> new CameraPosition(map.getCameraPosition().target,
                map.getCameraPosition().zoom + amount));
    }

    /** Fits the bounds into the map less the padding; the map must have been laid out. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(map -> {
            int width = map.view.getWidth() - 2 * padding;
            int height = map.view.getHeight() - 2 * padding;
            if (width <= 0 || height <= 0)
                throw new IllegalStateException("Map size can't be 0. Most likely, layout has not yet occured for the map view.");
            double x1 = Projection.x(bounds.southwest.longitude), x2 = Projection.x(bounds.northeast.longitude);
            double y1 = Projection.y(bounds.southwest.latitude), y2 = Projection.y(bounds.northeast.latitude);
            double tile = Projection.tilePx(map.view);
            double scale = Math.min(width / Math.max(Math.abs(x2 - x1) * tile, 1e-9),
                    height / Math.max(Math.abs(y2 - y1) * tile, 1e-9));
            LatLng center = new LatLng(Projection.latitude((y1 + y2) / 2), Projection.longitude((x1 + x2) / 2));
            return new CameraPosition(center, (float) (Math.log(scale) / Math.log(2)));
        });
    }
}
