package kz.norlania.businformator.connection;

/**
 * Перечисление видов запросов на сервер
 */
public enum  RequestType {
    /**
     * Picks the response handler branch and tells listeners which reply arrived.
     */
    Schedule, BusesPositionForRoute, BusesPositionForSeveralRoutes, BusStopInfo, PaymentPlaces, SendNotification
}
