package kz.norlania.businformator.model;

import com.google.android.gms.maps.model.LatLng;

/**
 * One value of the buscoordinates reply, read with Gson; the reply's key is the server id.
 */
public class BusNew {
    private String route;
    private double latitude;
    private double longitude;
    private int angle;
    private String time;
    private transient String serverId;

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getRoute() {
        return route;
    }

    public String getTime() {
        return time;
    }

    public int getAngle() {
        return angle;
    }

    public LatLng getPointGoogle() {
        return new LatLng(latitude, longitude);
    }
}
