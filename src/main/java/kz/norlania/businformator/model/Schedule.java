/*
 * Keeps one route's timetable as an OrmLite table row keyed by the route number; fromJsonObject
 * builds it from a reply object and the getters read it back. The FIELD_* constants name the table
 * columns and, except for the group, the JSON keys too, so parsed and stored objects share one set
 * of names. All timetable values stay the strings the reply carries; only the group is an int.
 */
package kz.norlania.businformator.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The timetable of one route (the route number is the id), as the edges reply gives it.
 */
@DatabaseTable
public class Schedule {
    public static final String FIELD_ROUTE = "route";
    public static final String FIELD_START = "start";
    public static final String FIELD_END = "end";
    public static final String FIELD_FRWD_START = "frwd_start";
    public static final String FIELD_FRWD_END = "frwd_end";
    public static final String FIELD_BKWD_START = "bkwd_start";
    public static final String FIELD_BKWD_END = "bkwd_end";
    public static final String FIELD_INTERVAL = "interval";
    /**
     * 0 city, 1 express, 2 suburban.
     */
    public static final String FIELD_GROUP = "route_group";

    /**
     * id = true makes the route the primary key, so the table holds at most one timetable per
     * route number.
     */
    @DatabaseField(columnName = FIELD_ROUTE, id = true)
    private String route;

    @DatabaseField(columnName = FIELD_START)
    private String start;

    @DatabaseField(columnName = FIELD_END)
    private String end;

    @DatabaseField(columnName = FIELD_FRWD_START)
    private String frwdStart;

    @DatabaseField(columnName = FIELD_FRWD_END)
    private String frwdEnd;

    @DatabaseField(columnName = FIELD_BKWD_START)
    private String bkwdStart;

    @DatabaseField(columnName = FIELD_BKWD_END)
    private String bkwdEnd;

    @DatabaseField(columnName = FIELD_INTERVAL)
    private String interval;

    @DatabaseField(columnName = FIELD_GROUP)
    private int group;

    /**
     * OrmLite needs a no-argument constructor to build the rows it reads; fromJsonObject starts
     * from it as well.
     */
    public Schedule() {
    }

    /**
     * Reads {"route", "start", "end", "frwd_start", "frwd_end", "bkwd_start", "bkwd_end",
     * "interval", "group"}; each key is required.
     */
    public static Schedule fromJsonObject(JSONObject json) throws JSONException {
        Schedule schedule = new Schedule();
        // getString throws JSONException when a key is absent, so one missing field means no
        // Schedule is built at all.
        schedule.route = json.getString(FIELD_ROUTE);
        schedule.start = json.getString(FIELD_START);
        schedule.end = json.getString(FIELD_END);
        schedule.frwdStart = json.getString(FIELD_FRWD_START);
        schedule.frwdEnd = json.getString(FIELD_FRWD_END);
        schedule.bkwdStart = json.getString(FIELD_BKWD_START);
        schedule.bkwdEnd = json.getString(FIELD_BKWD_END);
        schedule.interval = json.getString(FIELD_INTERVAL);
        // The JSON key here is the literal group, not FIELD_GROUP, whose column name is
        // route_group; getInt throws when the key is absent.
        schedule.group = json.getInt("group");
        return schedule;
    }

    public String getRoute() {
        return route;
    }

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }

    public String getFrwdStart() {
        return frwdStart;
    }

    public String getFrwdEnd() {
        return frwdEnd;
    }

    public String getBkwdStart() {
        return bkwdStart;
    }

    public String getBkwdEnd() {
        return bkwdEnd;
    }

    public String getInterval() {
        return interval;
    }
}
