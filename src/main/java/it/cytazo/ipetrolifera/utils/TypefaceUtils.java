package it.cytazo.ipetrolifera.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the fonts in assets/fonts once and keeps them.
 */
public class TypefaceUtils {

    private static final Map<String, Typeface> sCache = new HashMap<String, Typeface>();

    /**
     * @param name file name under assets/fonts, e.g. "Roboto-Bold.ttf"; may be null
     * @return the typeface, or null when no name is given or the font cannot be loaded, so the
     * view keeps its default typeface
     */
    public static synchronized Typeface get(Context context, String name) {
        if (name == null) {
            return null;
        }

        Typeface typeface = sCache.get(name);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + name);
            } catch (RuntimeException e) {
                Utils.hardLong("Font not loaded: " + name + " " + e);
                return null;
            }
            sCache.put(name, typeface);
        }
        return typeface;
    }
}
