/*
 * Logs at error level; String.valueOf turns a null message into the text null.
 */
package kz.norlania.businformator.utils.debug;

import android.util.Log;

public class LLog {
    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
