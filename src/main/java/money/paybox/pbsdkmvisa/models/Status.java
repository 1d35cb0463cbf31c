package money.paybox.pbsdkmvisa.models;

/**
 * Payment state delivered through onPaymentStatus. Unlike Payment it is not Serializable, so it
 * cannot be put into an Intent as it stands.
 */
public class Status {
    private String status;
    private int paymentId;//ИД в системе Paybox
    private boolean captured;//Деньги попали в мерчанта
    private String cardPan;//Номер карты от которой произошла оплата
    private int cardId;//ИД карты

    public Status(String status, int paymentId, boolean captured, String cardPan, int cardId) {
        this.status = status;
        this.paymentId = paymentId;
        this.captured = captured;
        this.cardPan = cardPan;
        this.cardId = cardId;
    }

    /**
     * Ответ от сервера
     */
    public String getStatus() {
        return status;
    }

    /**
     * Уникальный идентификатор
     */
    public int getPaymentId() {
        return paymentId;
    }

    /**
     * Признак списания платежа (используется в двухстадийной оплате)
     */
    public boolean isCaptured() {
        return captured;
    }

    /**
     * Номер карты, произведшей оплату
     */
    public String getCardPan() {
        return cardPan;
    }

    /**
     * Идентификатор карты
     */
    public int getCardId() {
        return cardId;
    }
}
