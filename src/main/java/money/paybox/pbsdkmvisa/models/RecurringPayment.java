package money.paybox.pbsdkmvisa.models;

/**
 * Payment with recurring profile data added. The profile id is what MVisaSdk.initPayment charges
 * later when it is given the id of the card that holds the profile.
 */
public class RecurringPayment extends Payment {
    private int recurringProfile;
    private String recurringExpDate;
    private float amount;
    /**
     * Currency is kept as a plain string, not as ConfigurationImp.CURRENCY.
     */
    private String currency;

    public RecurringPayment(String status, int id, String redirectUrl, String errorDescription, int errorCode, int profile, String expDate, float amount, String currency) {
        super(status, id, redirectUrl, errorDescription, errorCode);
        this.recurringProfile = profile;
        this.recurringExpDate = expDate;
        this.amount = amount;
        this.currency = currency;
    }

    /**
     * @return Идентификатор рекуррент профиля
     */
    public int getRecurringProfile() {
        return recurringProfile;
    }

    /**
     * @return Дата истечения рекуррент профиля
     */
    public String getRecurringExpDate() {
        return recurringExpDate;
    }

    /**
     * @return Сумма платежа
     */
    public float getAmount() {
        return amount;
    }

    /**
     * @return Валюта платежа
     */
    public String getCurrency() {
        return currency;
    }
}
