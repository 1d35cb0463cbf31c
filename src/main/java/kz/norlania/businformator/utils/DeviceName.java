/*
 * Gives the model name, prefixed with the manufacturer unless the model already starts with it.
 */
package kz.norlania.businformator.utils;

import android.os.Build;

public class DeviceName {
    public static String getDeviceName() {
        String model = Build.MODEL;
        return model.startsWith(Build.MANUFACTURER) ? model : Build.MANUFACTURER + " " + model;
    }
}
