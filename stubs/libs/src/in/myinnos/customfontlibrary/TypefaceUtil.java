/*
 * Stand-in for TypefaceUtil (in.myinnos.customfontlibrary), which no registry here serves: overrideFont
 * loads a font from the app's assets and puts it, by reflection, into the static Typeface field named by
 * its second argument ("SERIF", "MONOSPACE", ...; a short name such as "SANS" names the field that starts
 * with it, SANS_SERIF), so that views using that default typeface draw with the asset font. Failures
 * (missing asset, no such field, a runtime that refuses the write) are logged and leave the fonts as they
 * were.
 */
package in.myinnos.customfontlibrary;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class TypefaceUtil {

    public static void overrideFont(Context context, String defaultFontNameToOverride, String customFontFileNameInAssets) {
        try {
            Typeface custom = Typeface.createFromAsset(context.getAssets(), customFontFileNameInAssets);
            Field field = typefaceField(defaultFontNameToOverride);
            field.setAccessible(true);
            field.set(null, custom);
        } catch (Exception e) {
            Log.e("TypefaceUtil", "Cannot set font " + customFontFileNameInAssets + " in place of "
                    + defaultFontNameToOverride + ": " + e);
        }
    }

    private static Field typefaceField(String name) throws NoSuchFieldException {
        try {
            return Typeface.class.getDeclaredField(name);
        } catch (NoSuchFieldException e) {
            // not an exact field name: look for the field it shortens
        }
        for (Field field : Typeface.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == Typeface.class
                    && field.getName().startsWith(name + "_")) {
                return field;
            }
        }
        throw new NoSuchFieldException(name);
    }
}
