package kz.norlania.businformator.network;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import io.reactivex.observers.DisposableObserver;

/**
 * An observer that hands each value to onSuccess and maps errors onto the view's callbacks. The
 * view is held weakly, so a finished screen is not kept alive by a running request.
 */
public abstract class CallbackWrapper<T> extends DisposableObserver<T> {
    private final WeakReference<BaseView> weakReference;

    public CallbackWrapper(BaseView view) {
        weakReference = new WeakReference<>(view);
    }

    protected abstract void onSuccess(T t);

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        BaseView view = weakReference.get();
        if (view == null)
            return;
        if (e instanceof SocketTimeoutException) {
            view.onTimeout();
        } else if (e instanceof ConnectException || e instanceof UnknownHostException) {
            view.onConnectionError();
        } else if (e instanceof IOException) {
            view.onNetworkError();
        } else {
            view.onUnknownError(e.getMessage());
        }
    }

    @Override
    public void onComplete() {
    }
}
