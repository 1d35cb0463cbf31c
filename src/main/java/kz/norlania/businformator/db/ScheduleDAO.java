/*
 * An OrmLite DAO for Schedule rows with string ids, built by DatabaseHelper.getScheduleDao, that
 * can return all rows or the rows of one group.
 */
package kz.norlania.businformator.db;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

import kz.norlania.businformator.model.Schedule;

public class ScheduleDAO extends BaseDaoImpl<Schedule, String> {

    public ScheduleDAO(ConnectionSource connectionSource, Class<Schedule> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public List<Schedule> getAllSchedules() throws SQLException {
        return queryForAll();
    }

    /**
     * @param group 0 city, 1 express, 2 suburban
     */
    public List<Schedule> getScheduleByGroup(int group) throws SQLException {
        // Matches the column named by Schedule.FIELD_GROUP exactly; a group with no rows gives an
        // empty list.
        return queryForEq(Schedule.FIELD_GROUP, group);
    }
}
