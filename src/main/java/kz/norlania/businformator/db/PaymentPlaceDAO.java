/*
 * An OrmLite DAO for PaymentPlace rows with long ids, built by DatabaseHelper.getPaymentPlaceDao,
 * that adds a getter for every stored place.
 */
package kz.norlania.businformator.db;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

import kz.norlania.businformator.model.PaymentPlace;

public class PaymentPlaceDAO extends BaseDaoImpl<PaymentPlace, Long> {

    public PaymentPlaceDAO(ConnectionSource connectionSource, Class<PaymentPlace> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Returns every row, or an empty list when none are stored.
     */
    public List<PaymentPlace> getAllPaymentPlaces() throws SQLException {
        return queryForAll();
    }
}
