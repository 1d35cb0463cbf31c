/* Stand-in for the Google Maps SDK (Play services are not served): the map's UI switches, kept. */
package com.google.android.gms.maps;

public final class UiSettings {
    boolean mapToolbarEnabled = true;
    boolean compassEnabled = true;
    boolean myLocationButtonEnabled = true;

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
