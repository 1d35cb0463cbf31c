/*
 * Loads each font asset at most once and hands back the cached Typeface, keyed by its asset path.
 */
package kz.norlania.businformator.utils.font;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's fonts from assets, each loaded once.
 */
public class TypefaceUtil {
    public static final String ROBOTO_REGULAR = "fonts/Roboto-Regular.ttf";
    public static final String ROBOTO_BOLD = "fonts/Roboto-Bold.ttf";
    public static final String OPEN_SANS_LIGHT = "fonts/OpenSans-Light.ttf";

    private static final Map<String, Typeface> sCache = new HashMap<>();

    /**
     * Synchronized so two threads cannot load the same path twice or change the HashMap at once;
     * the context is used only on the first load of each path.
     */
    public static synchronized Typeface get(Context context, String asset) {
        Typeface typeface = sCache.get(asset);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), asset);
            sCache.put(asset, typeface);
        }
        return typeface;
    }

    /**
     * Shortcuts over get for the regular and bold Roboto faces.
     */
    public static Typeface getTypeface(Context context) {
        return get(context, ROBOTO_REGULAR);
    }

    public static Typeface getTypefaceBold(Context context) {
        return get(context, ROBOTO_BOLD);
    }
}
