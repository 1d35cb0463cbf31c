package kz.norlania.businformator.utils;

public class Consts {

    public final static String PUBLIC_ID = "YOUR_PUBLIC_ID";

    public final static String SERVICE_ENDPOINT = AstraBusApi.getNewUrl();

    /* Default parameters */
    public final static int REQUEST_RIGHT_PANEL_CODE = 20;
    public final static int REQUEST_BUS_INFO_CODE = 21;
    public final static int AMOUNT = 400;
    public final static String DATE_FORMAT = "dd MM yyyy";
    public final static String DATE_FORMAT_FOR_REQUEST = "yyyy-MM-dd";

    /* Payment data */
    public final static String accountId = "test_user@payments.transit.example";
    public final static String invoiceId = "testInvoiceId";

    /* Key for shared preferences*/
    public final static String PREF_USER = "pref_user";
    public final static String PREF_TOKEN = "pref_token";
    public final static String PREF_PHONE = "pref_phone";
    public final static String PREF_ALL_ARRIVALS = "pref_all_arrivals";
    public final static String PREF_LEFT_ARRIVALS = "pref_left_arrivals";
    public final static String PREF_TICKETS = "pref_tickets";
    public final static String PREF_BEACONS = "pref_beacons";
    public static final String PREF_FIRST_PAYMENT_CLICK = "pref_payment_first";
    public final static String PREF_SELECTED_ROUTES = "selected_routes";
    public final static String PREF_LAST_TICKET = "pref_last_ticket";

    public final static String KEY_PHONE = "key_phone";
    public final static String KEY_TICKET = "key_ticket";
    public final static String KEY_EPAY_PAGE = "key_page";
    public final static String KEY_IS_PAYMENT = "is_payment";
    public final static String KEY_NOTIFICATION_TYPE = "type";
    public final static String KEY_SERVER_ID = "serverId";

    public final static String COLOR_GREEN = "#68B06F";
    public final static String COLOR_RED = "#CC3638";
    public final static String COLOR_GREY = "#C2CACD";
}
