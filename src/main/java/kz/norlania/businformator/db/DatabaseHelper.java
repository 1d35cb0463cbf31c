/*
 * An OrmLite open helper for businformator.db at version 1, with tables for routes, bus stops,
 * schedules and payment places. onCreate makes the tables and fills routes and stops from the
 * bundled JSON. onUpgrade drops all four tables and runs onCreate again, so server-filled data is
 * gone until it is fetched again. Each DAO getter builds its DAO on first use and returns the same
 * one afterward. addPaymentPlacesToDB stores the server's payment places one element at a time.
 */
package kz.norlania.businformator.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.google.android.gms.maps.model.LatLng;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import kz.norlania.businformator.model.BusStop;
import kz.norlania.businformator.model.PaymentPlace;
import kz.norlania.businformator.model.Route;
import kz.norlania.businformator.model.Schedule;
import kz.norlania.businformator.utils.AssetFile;
import kz.norlania.businformator.utils.debug.LLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The local database. Routes and bus stops come with the app (assets routes.json and
 * busstops.json, loaded when the database is created); schedules and payment places are filled
 * from the server.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String TAG = DatabaseHelper.class.getSimpleName();

    private static final String DATABASE_NAME = "businformator.db";
    private static final int DATABASE_VERSION = 1;

    private final Context mContext;
    private Dao<Route, Integer> mRouteDao;
    private Dao<BusStop, String> mBusStopDao;
    private ScheduleDAO mScheduleDao;
    private PaymentPlaceDAO mPaymentPlaceDao;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        // Errors are only logged: if a table or the JSON fails, the steps done before the failure
        // stay in place and the rest are skipped.
        try {
            TableUtils.createTable(connectionSource, Route.class);
            TableUtils.createTable(connectionSource, BusStop.class);
            TableUtils.createTable(connectionSource, Schedule.class);
            TableUtils.createTable(connectionSource, PaymentPlace.class);
            // The bundled data is loaded only after all four tables exist, since the DAOs insert
            // into them.
            loadRoutesAndBusStops();
        } catch (SQLException | JSONException e) {
            LLog.e(TAG, "onCreate - " + e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // Passing true ignores errors for tables that are not there.
            TableUtils.dropTable(connectionSource, Route.class, true);
            TableUtils.dropTable(connectionSource, BusStop.class, true);
            TableUtils.dropTable(connectionSource, Schedule.class, true);
            TableUtils.dropTable(connectionSource, PaymentPlace.class, true);
        } catch (SQLException e) {
            LLog.e(TAG, "onUpgrade - " + e);
        }
        // Rebuilds the tables and loads the bundled routes and stops again.
        onCreate(db, connectionSource);
    }

    /**
     * routes.json: [{"id", "number", "from", "to", "track": [[lat, lon], ...]}];
     * busstops.json: [{"id", "name", "lat", "lon", "routes": ["number", ...]}].
     */
    private void loadRoutesAndBusStops() throws SQLException, JSONException {
        // Each track point is a two-element array with latitude first, so [51.1, 71.4] becomes
        // LatLng(51.1, 71.4).
        JSONArray routes = new JSONArray(AssetFile.readFromFile("routes.json", mContext));
        for (int i = 0; i < routes.length(); i++) {
            JSONObject route = routes.getJSONObject(i);
            JSONArray track = route.getJSONArray("track");
            List<LatLng> points = new ArrayList<>();
            for (int j = 0; j < track.length(); j++) {
                points.add(new LatLng(track.getJSONArray(j).getDouble(0), track.getJSONArray(j).getDouble(1)));
            }
            // Routes are inserted one by one; any exception ends the whole load, and the routes
            // already inserted stay.
            getRouteDao().create(new Route(route.getInt("id"), route.getString("number"),
                    route.getString("from"), route.getString("to"), points));
        }

        JSONArray busStops = new JSONArray(AssetFile.readFromFile("busstops.json", mContext));
        for (int i = 0; i < busStops.length(); i++) {
            JSONObject busStop = busStops.getJSONObject(i);
            // A stop refers to its routes by number strings, not by route ids.
            JSONArray numbers = busStop.getJSONArray("routes");
            List<String> routeNumbers = new ArrayList<>();
            for (int j = 0; j < numbers.length(); j++) {
                routeNumbers.add(numbers.getString(j));
            }
            getBusStopDao().create(new BusStop(busStop.getString("id"), busStop.getString("name"),
                    busStop.getDouble("lat"), busStop.getDouble("lon"), routeNumbers));
        }
    }

    /**
     * The DAO is looked up once and kept in the field for later calls.
     */
    public Dao<Route, Integer> getRouteDao() throws SQLException {
        if (mRouteDao == null) {
            mRouteDao = getDao(Route.class);
        }
        return mRouteDao;
    }

    public Dao<BusStop, String> getBusStopDao() throws SQLException {
        if (mBusStopDao == null) {
            mBusStopDao = getDao(BusStop.class);
        }
        return mBusStopDao;
    }

    /**
     * Built directly on the helper's connection source instead of through getDao, so the
     * ScheduleDAO query methods are available.
     */
    public ScheduleDAO getScheduleDao() throws SQLException {
        if (mScheduleDao == null) {
            mScheduleDao = new ScheduleDAO(getConnectionSource(), Schedule.class);
        }
        return mScheduleDao;
    }

    public PaymentPlaceDAO getPaymentPlaceDao() throws SQLException {
        if (mPaymentPlaceDao == null) {
            mPaymentPlaceDao = new PaymentPlaceDAO(getConnectionSource(), PaymentPlace.class);
        }
        return mPaymentPlaceDao;
    }

    /**
     * Stores the get-astraplat reply: [{"id", "title", "address", "latitude", "longitude",
     * "description", "is_working"}]. A place whose id is stored already is updated; an element that
     * cannot be read is skipped.
     */
    public void addPaymentPlacesToDB(JSONArray places) {
        // The try block sits inside the loop, so one element that cannot be read is skipped and
        // the rest are still stored.
        for (int i = 0; i < places.length(); i++) {
            try {
                JSONObject place = places.getJSONObject(i);
                // createOrUpdate matches by id, so storing the same reply twice still leaves one
                // row per place.
                getPaymentPlaceDao().createOrUpdate(new PaymentPlace(place.getLong("id"),
                        place.getString("title"), place.getString("address"),
                        place.getDouble("latitude"), place.getDouble("longitude"),
                        place.getString("description"), place.getBoolean("is_working")));
            } catch (JSONException | SQLException e) {
                LLog.e(TAG, "addPaymentPlacesToDB - " + e);
            }
        }
    }
}
