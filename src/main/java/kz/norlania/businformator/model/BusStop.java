/*
 * Maps a bus stop to an ORMLite table keyed by server id and keeps the routes that serve it as one
 * comma-joined column, split back into a list on read. The static helpers query through
 * DatabaseHelper's DAO; on SQLException they log and return null or an empty list instead of
 * throwing. getNearestBusStops measures every stored stop against a point and records the distance
 * in the unstored tempDistance field, so that value means something only on objects returned by
 * that call.
 */
package kz.norlania.businformator.model;

import android.location.Location;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kz.norlania.businformator.db.DatabaseHelper;
import kz.norlania.businformator.utils.debug.LLog;

/**
 * A bus stop and the numbers of the routes that serve it. The stops on both sides of a street
 * share a name.
 */
@DatabaseTable
public class BusStop {
    private static final String TAG = BusStop.class.getSimpleName();

    public static final String FIELD_SERVER_ID = "server_id";
    public static final String FIELD_NAME = "name";
    public static final String FIELD_LAT = "latitude";
    public static final String FIELD_LON = "longitude";
    public static final String FIELD_ROUTES = "routes";
    public static final String FIELD_FAVORITE = "favorite";
    public static final String FIELD_ORDER_POS = "order_pos";

    /**
     * This is the primary key, which getByServerId passes to queryForId.
     */
    @DatabaseField(columnName = FIELD_SERVER_ID, id = true)
    private String serverId;

    @DatabaseField(columnName = FIELD_NAME)
    private String name;

    @DatabaseField(columnName = FIELD_LAT)
    private double latitude;

    @DatabaseField(columnName = FIELD_LON)
    private double longitude;

    /**
     * Route numbers, comma separated.
     */
    @DatabaseField(columnName = FIELD_ROUTES)
    private String routes;

    @DatabaseField(columnName = FIELD_FAVORITE)
    private boolean favorite;

    @DatabaseField(columnName = FIELD_ORDER_POS)
    private int orderPos;

    /**
     * Metres from the point of the last getNearestBusStops; not stored.
     */
    private double tempDistance;

    /**
     * ORMLite needs a no-argument constructor to build the objects it reads.
     */
    public BusStop() {
    }

    public BusStop(String serverId, String name, double latitude, double longitude, List<String> routeNumbers) {
        this.serverId = serverId;
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
        // For example, ["10", "12"] is stored as "10,12"; an empty list is stored as an empty
        // string, which getRouteNumbers reads back as no routes.
        this.routes = TextUtils.join(",", routeNumbers);
    }

    /**
     * @return the stop with this server id, or null
     */
    public static BusStop getByServerId(DatabaseHelper helper, String serverId) {
        try {
            return helper.getBusStopDao().queryForId(serverId);
        } catch (SQLException e) {
            LLog.e(TAG, "getByServerId - " + e);
            return null;
        }
    }

    public static List<BusStop> getAll(DatabaseHelper helper) {
        try {
            return helper.getBusStopDao().queryForAll();
        } catch (SQLException e) {
            LLog.e(TAG, "getAll - " + e);
            return new ArrayList<>();
        }
    }

    /**
     * @return the favourite stops by ascending order position
     */
    public static List<BusStop> getFavorite(DatabaseHelper helper) {
        try {
            // SelectArg binds the value as a query parameter, and ascending orderPos returns the
            // favourites in their saved order.
            return helper.getBusStopDao().queryBuilder().orderBy(FIELD_ORDER_POS, true)
                    .where().eq(FIELD_FAVORITE, new SelectArg(true)).query();
        } catch (SQLException e) {
            LLog.e(TAG, "getFavorite - " + e);
            return new ArrayList<>();
        }
    }

    /**
     * @return the stops within radius metres of the point, nearest first, each with its distance
     */
    public static List<BusStop> getNearestBusStops(DatabaseHelper helper, double latitude, double longitude, int radius) {
        List<BusStop> nearest = new ArrayList<>();
        // One array is reused for every stop; distanceBetween writes the metres into element 0.
        float[] distance = new float[1];
        for (BusStop busStop : getAll(helper)) {
            Location.distanceBetween(latitude, longitude, busStop.latitude, busStop.longitude, distance);
            // The radius is inclusive: with 500, stops at 120 m and 500 m are kept and one at 510
            // m is not, and 120 is listed before 500.
            if (distance[0] <= radius) {
                busStop.tempDistance = distance[0];
                nearest.add(busStop);
            }
        }
        Collections.sort(nearest, new Comparator<BusStop>() {
            @Override
            public int compare(BusStop lhs, BusStop rhs) {
                return Double.compare(lhs.tempDistance, rhs.tempDistance);
            }
        });
        return nearest;
    }

    /**
     * @return the numbers of the routes serving the stops with this name
     */
    public ArrayList<String> getRoutesForBusStop(DatabaseHelper helper, String name) {
        // A LinkedHashSet drops numbers repeated across stops of the same name and keeps
        // first-seen order, so stops with "10,12" and "12,37" give [10, 12, 37]. On SQLException
        // the numbers gathered so far are returned.
        Set<String> numbers = new LinkedHashSet<>();
        try {
            for (BusStop busStop : helper.getBusStopDao().queryBuilder()
                    .where().eq(FIELD_NAME, new SelectArg(name)).query()) {
                numbers.addAll(busStop.getRouteNumbers());
            }
        } catch (SQLException e) {
            LLog.e(TAG, "getRoutesForBusStop - " + e);
        }
        return new ArrayList<>(numbers);
    }

    /**
     * @return the numbers of the routes serving this stop when it bears that name, else none
     */
    public ArrayList<String> getRoutesForSelectedBusStop(String name) {
        // A null name, or any name other than this stop's, gives an empty list.
        return name != null && name.equals(this.name) ? getRouteNumbers() : new ArrayList<String>();
    }

    private ArrayList<String> getRouteNumbers() {
        // Returns a new mutable list on each call, so callers may change it without touching the
        // stored column.
        return routes == null || routes.isEmpty() ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(routes.split(",")));
    }

    public String getServerId() {
        return serverId;
    }

    public String getName() {
        return name;
    }

    public LatLng getPointGoogle() {
        return new LatLng(latitude, longitude);
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public int getOrderPos() {
        return orderPos;
    }

    public void setOrderPos(int orderPos) {
        this.orderPos = orderPos;
    }

    public double getTempDistance() {
        return tempDistance;
    }

    @Override
    public String toString() {
        // Any view that shows a stop through toString shows its name.
        return name;
    }
}
