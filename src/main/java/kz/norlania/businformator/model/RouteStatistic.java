package kz.norlania.businformator.model;

/**
 * Buses on a route now and their average speed in km/h.
 */
public class RouteStatistic {
    private int busesCount;
    private double avgSpeed;

    public RouteStatistic(int busesCount, double avgSpeed) {
        this.busesCount = busesCount;
        this.avgSpeed = avgSpeed;
    }

    public int getBusesCount() {
        return busesCount;
    }

    public double getAvgSpeed() {
        return avgSpeed;
    }
}
