/* Stand-in for the Google Maps SDK (Play services are not served): the map's UI switches, kept;
 * the my-location button's switch shows or hides that button on the map's view. */
package com.google.android.gms.maps;

public final class UiSettings {
    private final GoogleMap map;
    boolean mapToolbarEnabled = true;
    boolean compassEnabled = true;
    boolean myLocationButtonEnabled = true;

    UiSettings(GoogleMap map) {
        this.map = map;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
        map.showMyLocationButton();
    }
}
