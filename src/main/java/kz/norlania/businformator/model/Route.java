/*
 * Stores a route in an ORMLite table keyed by server id, with a unique number and the track
 * flattened into one text column that getTrackPoints parses back. findRoutesForPoints loads every
 * route and uses positionNear to find where its track comes closest to each point. It does this by
 * projecting the point onto track segments in a local metric frame built by metresFrom. A route
 * qualifies when both points lie within NEAR_METRES of its track and B lies further along than A.
 * Equality and hashing use only the number.
 */
package kz.norlania.businformator.model;

import com.google.android.gms.maps.model.LatLng;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import kz.norlania.businformator.db.DatabaseHelper;
import kz.norlania.businformator.utils.debug.LLog;

/**
 * A bus route: its number, end points and track. Two routes are equal when their numbers are.
 */
@DatabaseTable
public class Route {
    private static final String TAG = Route.class.getSimpleName();

    public static final String FIELD_SERVER_ID = "server_id";
    public static final String FIELD_NUMBER = "number";
    public static final String FIELD_POINT_FROM_RU = "point_from_ru";
    public static final String FIELD_POINT_TO_RU = "point_to_ru";
    public static final String FIELD_TRACK = "track";
    public static final String FIELD_FAVORITE = "favorite";
    public static final String FIELD_ORDER_POS = "order_pos";

    /**
     * A track passes near a point when it comes this close to it, in metres.
     */
    private static final double NEAR_METRES = 400;

    @DatabaseField(columnName = FIELD_SERVER_ID, id = true)
    private int serverId;

    @DatabaseField(columnName = FIELD_NUMBER, unique = true)
    private String number;

    @DatabaseField(columnName = FIELD_POINT_FROM_RU)
    private String pointFromRu;

    @DatabaseField(columnName = FIELD_POINT_TO_RU)
    private String pointToRu;

    /**
     * The track points as "lat,lon;lat,lon;...".
     */
    @DatabaseField(columnName = FIELD_TRACK)
    private String track;

    @DatabaseField(columnName = FIELD_FAVORITE)
    private boolean favorite;

    @DatabaseField(columnName = FIELD_ORDER_POS)
    private int orderPos;

    public Route() {
    }

    public Route(int serverId, String number, String pointFromRu, String pointToRu, List<LatLng> trackPoints) {
        this.serverId = serverId;
        this.number = number;
        this.pointFromRu = pointFromRu;
        this.pointToRu = pointToRu;
        // Points are joined with ";" and coordinates with ",", so two points give
        // "51.1,71.4;51.2,71.5"; the first point gets no leading separator.
        StringBuilder builder = new StringBuilder();
        for (LatLng point : trackPoints) {
            builder.append(builder.length() == 0 ? "" : ";").append(point.latitude).append(",").append(point.longitude);
        }
        this.track = builder.toString();
    }

    /**
     * @return the route with this number, or null
     */
    public static Route getByNumber(DatabaseHelper helper, String number) {
        try {
            List<Route> routes = helper.getRouteDao().queryBuilder()
                    .where().eq(FIELD_NUMBER, new SelectArg(number)).query();
            // Returns the first match; the unique number column allows at most one.
            return routes.isEmpty() ? null : routes.get(0);
        } catch (SQLException e) {
            LLog.e(TAG, "getByNumber - " + e);
            return null;
        }
    }

    /**
     * @return the favourite routes by ascending order position
     */
    public static List<Route> getFavorites(DatabaseHelper helper) {
        try {
            return helper.getRouteDao().queryBuilder().orderBy(FIELD_ORDER_POS, true)
                    .where().eq(FIELD_FAVORITE, new SelectArg(true)).query();
        } catch (SQLException e) {
            LLog.e(TAG, "getFavorites - " + e);
            return new ArrayList<>();
        }
    }

    /**
     * @return the routes whose track passes near point A and, further along, near point B
     */
    public static List<Route> findRoutesForPoints(DatabaseHelper helper, LatLng from, LatLng to) {
        List<Route> routes = new ArrayList<>();
        try {
            for (Route route : helper.getRouteDao().queryForAll()) {
                List<LatLng> trackPoints = route.getTrackPoints();
                double fromPosition = positionNear(trackPoints, from);
                // A must be near the track and B near it at a later position: A at 3.2 and B at
                // 7.8 qualify, but the reverse order does not, and neither does a B that is never
                // near.
                if (fromPosition >= 0 && positionNear(trackPoints, to) > fromPosition) {
                    routes.add(route);
                }
            }
        } catch (SQLException e) {
            LLog.e(TAG, "findRoutesForPoints - " + e);
        }
        return routes;
    }

    /**
     * @return where the track comes closest to the point (segment index plus the part of that
     * segment), or -1 when it never comes within NEAR_METRES
     */
    private static double positionNear(List<LatLng> trackPoints, LatLng point) {
        // Starting at NEAR_METRES means only spots strictly closer than 400 m count, so a point
        // 300 m away is near and one exactly 400 m away is not.
        double nearest = NEAR_METRES;
        double position = -1;
        // Each pass tests the segment from point i to i + 1; a track with fewer than two points
        // has no segments and gives -1.
        for (int i = 0; i + 1 < trackPoints.size(); i++) {
            // The point is the origin, so a and b are the segment ends relative to it, and the
            // length of the closest spot's vector is the distance.
            double[] a = metresFrom(point, trackPoints.get(i));
            double[] b = metresFrom(point, trackPoints.get(i + 1));
            double dx = b[0] - a[0];
            double dy = b[1] - a[1];
            double length2 = dx * dx + dy * dy;
            // This projects the origin onto the segment, clamped to its ends, and a zero-length
            // segment uses its start. For example, with a = (-100, 50) and b = (100, 50): dx =
            // 200, length2 = 40000, part = 20000 / 40000 = 0.5, so the closest spot is (0, 50).
            double part = length2 == 0 ? 0 : Math.max(0, Math.min(1, -(a[0] * dx + a[1] * dy) / length2));
            double distance = Math.hypot(a[0] + part * dx, a[1] + part * dy);
            // That spot is 50 m away, under the current best, so position becomes i + 0.5; because
            // the test is strict, the earlier segment wins a tie.
            if (distance < nearest) {
                nearest = distance;
                position = i + part;
            }
        }
        return position;
    }

    /**
     * East and north offsets in metres of p from origin (flat within a city).
     */
    private static double[] metresFrom(LatLng origin, LatLng p) {
        // Uses about 111320 m per degree of longitude at the equator, reduced by cos(latitude),
        // and 110540 m per degree of latitude; at latitude 51, 0.001 degree of longitude is about
        // 70 m.
        return new double[]{(p.longitude - origin.longitude) * 111320 * Math.cos(Math.toRadians(origin.latitude)),
                (p.latitude - origin.latitude) * 110540};
    }

    public List<LatLng> getTrackPoints() {
        List<LatLng> points = new ArrayList<>();
        // A missing or empty track gives no points, so findRoutesForPoints never selects that
        // route.
        if (track == null || track.isEmpty()) return points;
        for (String point : track.split(";")) {
            String[] latLon = point.split(",");
            points.add(new LatLng(Double.parseDouble(latLon[0]), Double.parseDouble(latLon[1])));
        }
        return points;
    }

    public int getServerId() {
        return serverId;
    }

    public String getNumber() {
        return number;
    }

    public String getPointFromRu() {
        return pointFromRu;
    }

    public String getPointToRu() {
        return pointToRu;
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

    @Override
    public boolean equals(Object o) {
        // Only the number is compared, which matches hashCode below, so two rows with the same
        // number count as one route in sets and lists.
        return o instanceof Route && number != null && number.equals(((Route) o).number);
    }

    @Override
    public int hashCode() {
        return number == null ? 0 : number.hashCode();
    }

    @Override
    public String toString() {
        return number + ": " + pointFromRu + " - " + pointToRu;
    }
}
