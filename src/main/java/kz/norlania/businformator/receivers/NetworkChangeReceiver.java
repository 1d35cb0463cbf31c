/*
 * Relays connectivity broadcasts to the EventBus, so subscribers learn of them without registering
 * a receiver of their own.
 */
package kz.norlania.businformator.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.greenrobot.eventbus.EventBus;

import kz.norlania.businformator.utils.MessageEvent;
import kz.norlania.businformator.utils.Messages;
import kz.norlania.businformator.utils.Utils;

/**
 * Posts CONNECTION_AVAILABLE with the connection state on each connectivity change.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The state is asked of Utils.isNetworkAvailable anew at each broadcast, not read from the
        // intent, and boxed because the event carries an object.
        EventBus.getDefault().post(new MessageEvent(Messages.CONNECTION_AVAILABLE,
                Boolean.valueOf(Utils.isNetworkAvailable(context))));
    }
}
