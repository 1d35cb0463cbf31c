package kz.norlania.businformator.utils;

import android.content.Context;
import android.net.ConnectivityManager;

public class Utils {
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    public static int getPixelsFromDp(Context context, float dp){
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    public static int getDirectionIcon(Context context, int icon, int color){
        switch (color){
            case AstraBusApi.TWO:
                icon =  context.getResources().getIdentifier("bus_marker_orange", "mipmap", context.getPackageName());
                break;
            case AstraBusApi.TREE:
                icon = context.getResources().getIdentifier("bus_marker_green", "mipmap", context.getPackageName());
                break;
            case AstraBusApi.ONE:
                icon = context.getResources().getIdentifier("bus_marker_blue", "mipmap", context.getPackageName());
                break;
            case AstraBusApi.FIVE:
                icon = context.getResources().getIdentifier("bus_marker_turquois", "mipmap", context.getPackageName());
                break;
            default: icon =  context.getResources().getIdentifier("bus_marker_red", "mipmap", context.getPackageName());
                break;
        }
        return icon;
    }
}
