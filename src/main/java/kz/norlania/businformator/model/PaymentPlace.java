/*
 * Stores a payment location as a row through ORMLite. Each field maps to the column named by one
 * of the FIELD_ constants, so queries can use the same names. ORMLite uses the no-argument
 * constructor to create an object and then sets its fields from the row; the other constructor
 * builds a place in code. getPointGoogle turns the stored coordinates into a Google Maps LatLng,
 * and toString returns the title.
 */
package kz.norlania.businformator.model;

import com.google.android.gms.maps.model.LatLng;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class PaymentPlace{

    /**
     * placeId is the table's primary key and must be unique per row; getFieldId returns it.
     */
    @DatabaseField(columnName = FIELD_ID, unique = true, id = true)
    long placeId;

    @DatabaseField(columnName = FIELD_TITLE)
    String title;

    @DatabaseField(columnName = FIELD_DESCRIPTION)
    String description;

    @DatabaseField(columnName = FIELD_ADDRESS)
    String address;

    @DatabaseField(columnName = FIELD_IS_WORKING)
    boolean isWorking;

    @DatabaseField(columnName = FIELD_LAT)
    private double latitude;

    @DatabaseField(columnName = FIELD_LON)
    private double longitude;

    /**
     * The annotations above use these constants as column names. Changing a value changes the
     * column that ORMLite expects in the table.
     */
    public static final String FIELD_ID = "placeId";
    public static final String FIELD_TITLE = "title";
    public static final String FIELD_ADDRESS = "address";
    public static final String FIELD_DESCRIPTION = "description";
    public static final String FIELD_IS_WORKING = "is_working";
    public static final String FIELD_LAT = "latitiude";
    public static final String FIELD_LON = "longitude";

    public PaymentPlace(){}

    public PaymentPlace(long placeId, String title, String address, double latitude, double longitude, String description, boolean isWorking) {
        this.placeId = placeId;
        this.title = title;
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
        this.description = description;
        this.isWorking = isWorking;
    }

    /**
     * Makes a new LatLng on each call. LatLng clamps latitude to the range -90 to 90 and wraps
     * longitude into the range -180 to 180.
     */
    public LatLng getPointGoogle() {
        return new LatLng(latitude, longitude);
    }

    @Override
    public String toString() {
        return title;
    }

    public String getAddress() {
        return address;
    }

    public String getDescription() {
        return description;
    }

    public long getFieldId() {
        return placeId;
    }

    public boolean isWorking() {
        return isWorking;
    }
}
