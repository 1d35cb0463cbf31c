package money.paybox.pbsdkmvisa.interfaces;

import java.util.HashMap;

/**
 * Entry point of the SDK. Request methods return void, so their results arrive through
 * MVisaScanListener callbacks. For example, getAddedCards is answered by onListSavedCards, and
 * needSmsbusZones is answered with sendSmsbusZones.
 */
public interface MVisaSdk {
    /**
     * Задать слушатель для работы с событиями
     *
     * @param listener Реализация интерфейса слушателя
     */
    void setListener(MVisaScanListener listener);

    /**
     * Начать сканирование
     */
    void initScan();

    /**
     * Передать зоны, запрошенные в <code>MVisaScanListener</code>#needSmsbusZones()
     *
     * @param zoneA Зона А
     * @param zoneB Зона Б
     */
    void sendSmsbusZones(int zoneA, int zoneB);

    /**
     * Провести оплату
     *
     * @param orderId Идентификатор заказа
     * @param cardId  Уникальный идентификатор карты
     */
    void initPayment(String orderId, int cardId, String paymentDescription, HashMap<String, String> extraParams);

    /**
     * Просмотр информации об оплате
     *
     * @param paymentId Идентификатор платежа
     */
    void getPaymentStatus(int paymentId);

    /**
     * Добавление новой карты
     *
     * @param postLink Адрес для pg_post_link
     */
    void addNewCard(String postLink);

    /**
     * Удалить сохраненную карту
     *
     * @param cardId Идентификатор карты
     */
    void removeAddedCard(int cardId);

    /**
     * Получить список сохраненных карт
     */
    void getAddedCards();

    /**
     * Удалить слушатель
     */
    void removeListener();

    /**
     * Получить параметры, устанавливаемые пользователем
     */
    Configuration getConfig();

    /**
     * Получить доступные параметры для установки дизайна экранов SDK
     */
    Design getDesign();
}
