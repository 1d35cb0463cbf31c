package money.paybox.pbsdkmvisa.models;

import java.io.Serializable;

/**
 * An SDK, gateway or network error. Serializable, because the web page sends it in a Bundle.
 */
public class Error implements Serializable {
    private int errorCode;
    private String errorDescription;

    public Error(int errorCode, String errorDescription) {
        this.errorCode = errorCode;
        this.errorDescription = errorDescription;
    }

    /**
     * Код ошибки
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Описание ошибки
     */
    public String getErrorDescription() {
        return errorDescription;
    }
}
