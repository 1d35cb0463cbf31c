/* Stand-in for the Google Maps SDK (Play services are not served): the map-ready callback. */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
