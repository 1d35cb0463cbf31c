package money.paybox.pbsdkmvisa.utils;

/**
 * Gateway addresses. All are https, because MvisaService opens them as HttpsURLConnection.
 */
public class Constants {
    private static final String PAYBOX_URL = "https://api.paybox.money/";

    public static final String INIT_PAYMENT_URL = PAYBOX_URL + "init_payment.php";
    public static final String STATUS_URL = PAYBOX_URL + "get_status.php";
    public static final String RECURRING_URL = PAYBOX_URL + "make_recurring_payment.php";
    public static final String SMSBUS_AMOUNT_URL = PAYBOX_URL + "smsbus/get_amount.php";

    /**
     * The merchant's card address; it ends in "/" because the callers append list, add or remove.
     */
    public static String CARD_MERCHANT(String merchantId) {
        return PAYBOX_URL + "v1/merchant/" + merchantId + "/card/";
    }
}
