/*
 * Carries one payment result. The constructor fixes all five values and only getters follow, so an
 * instance does not change after it is built. It is Serializable, and RecurringPayment extends it
 * with recurring profile data.
 */
package money.paybox.pbsdkmvisa.models;

import java.io.Serializable;

public class Payment implements Serializable {
    private String status;
    private int id;
    private String redirectUrl;
    private String errorDescription;
    private int errorCode;

    /**
     * Values are stored as passed, null strings included.
     */
    public Payment(String status, int id, String redirectUrl, String errorDescription, int errorCode) {
        this.status = status;
        this.id = id;
        this.redirectUrl = redirectUrl;
        this.errorDescription = errorDescription;
        this.errorCode = errorCode;
    }

    /**
     * @return Статус платежа
     */
    public String getStatus() {
        return status;
    }

    /**
     * @return Идентификатор платежа
     */
    public int getId() {
        return id;
    }

    /**
     * Ссылка для страницы оплаты
     */
    public String getRedirectUrl() {
        return redirectUrl;
    }

    /**
     * Сообщение об ошибке
     */
    public String getErrorDescription() {
        return errorDescription;
    }

    /**
     * Код ошибки
     */
    public int getErrorCode() {
        return errorCode;
    }
}
