/*
 * Plain holder for one bus report (route, title, server id, time, speed, position and heading),
 * with every field set once through the constructor and no accessors in the class.
 */
package kz.norlania.businformator.model;

/**
 * One bus position from the buscoordinates reply, as VolleyRequestManager reads it.
 */
public class Bus {
    private int id;
    private String routeNumber;
    private String title;
    private String serverId;
    private long timestamp;
    private double speed;
    private double latitude;
    private double longitude;
    private int angle;

    public Bus(int id, String routeNumber, String title, String serverId, long timestamp, double speed,
               double latitude, double longitude, int angle) {
        this.id = id;
        this.routeNumber = routeNumber;
        this.title = title;
        this.serverId = serverId;
        this.timestamp = timestamp;
        this.speed = speed;
        this.latitude = latitude;
        this.longitude = longitude;
        this.angle = angle;
    }
}
