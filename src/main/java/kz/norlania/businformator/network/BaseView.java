/*
 * Callbacks a view implements to learn of request failures.
 */
package kz.norlania.businformator.network;

public interface BaseView {

    void onTimeout();

    void onConnectionError();

    void onUnknownError(String message);

    void onNetworkError();

}
