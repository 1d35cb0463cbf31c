package money.paybox.pbsdkmvisa.models;

import java.io.Serializable;

/**
 * What a scanned mVisa QR code holds: the fare in whole tenge (0 when it depends on the zones) and
 * the bus the code is fixed in.
 */
public class MVisa implements Serializable {
    private int amount;
    private int busNumber;

    public MVisa(int amount, int busNumber) {
        this.amount = amount;
        this.busNumber = busNumber;
    }

    /**
     * Сумма оплаты
     */
    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    /**
     * Номер автобуса
     */
    public int getBusNumber() {
        return busNumber;
    }
}
