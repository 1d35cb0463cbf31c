package money.paybox.pbsdkmvisa.interfaces;

import java.util.ArrayList;

import money.paybox.pbsdkmvisa.models.Card;
import money.paybox.pbsdkmvisa.models.MVisa;
import money.paybox.pbsdkmvisa.models.Payment;
import money.paybox.pbsdkmvisa.models.Status;

/**
 * Callbacks for the scan and payment flow. The SDK's own Error model is written fully qualified
 * because java.lang.Error would otherwise be the name in scope.
 */
public interface MVisaScanListener {
    /**
     * Вызывается когда необходимо получить зоны для мвизы
     *
     * @param busNumber Номер автобуса
     */
    void needSmsbusZones(int busNumber);

    /**
     * QR-код обнаружен
     *
     * @param mVisa Данные мвизы
     * @param cards Список ранее сохраненных карт
     */
    void onQrDetected(MVisa mVisa, ArrayList<Card> cards);

    /**
     * Возвращает статус платежа
     *
     * @param status Статус платежа
     */
    void onPaymentStatus(Status status);

    /**
     * В случае ошибки мвизы
     *
     * @param e Информация об ошибке
     */
    void onMVisaError(money.paybox.pbsdkmvisa.models.Error e);

    /**
     * Возвращает информацию об оплате
     *
     * @param payment Результат оплаты
     */
    void onQrPaymentPaid(Payment payment);

    /**
     * Возвращает список сохраненных карт
     *
     * @param cards Сохраненные карты
     */
    void onListSavedCards(ArrayList<Card> cards);

    /**
     * При удалении сохраненной карты
     *
     * @param card Удаленная карта
     */
    void onCardRemoved(Card card);
}
