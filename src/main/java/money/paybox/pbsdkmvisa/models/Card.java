package money.paybox.pbsdkmvisa.models;

/**
 * Saved card as it comes back from the server. Its card id is the identifier that
 * MVisaSdk.initPayment takes; the recurring profile is looked up from it.
 */
public class Card {
    private String status;
    private int cardId;
    private int merchantId;
    private String date;
    private String cardHash;
    /**
     * The default of 0 never survives, because the only constructor always overwrites it.
     */
    private int recurringProfile = 0;

    public Card(String status, int cardId, int merchantId, String date, String cardHash, int recurringProfile) {
        this.status = status;
        this.cardId = cardId;
        this.merchantId = merchantId;
        this.date = date;
        this.cardHash = cardHash;
        this.recurringProfile = recurringProfile;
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
    public int getCardId() {
        return cardId;
    }

    /**
     * Идентификатор мерчанта
     */
    public int getMerchantId() {
        return merchantId;
    }

    /**
     * Дата сохранения
     */
    public String getDate() {
        return date;
    }

    /**
     * Хэш с информацией о карте
     */
    public String getCardHash() {
        return cardHash;
    }

    /**
     * Рекуррент профиль
     */
    public int getRecurringProfile() {
        return recurringProfile;
    }
}
