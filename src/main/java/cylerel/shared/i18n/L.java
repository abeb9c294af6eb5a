package cylerel.shared.i18n;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import cylerel.shared.interfaces.SharedFactory;

import lang.CL;

/**
 * The app's strings and other resources, read through the Application, with white-label tags
 * filled in on request.
 */
public final class L {
    private L() {
    }

    private static Resources resources() {
        return SharedFactory.getTwsApp().instance().getResources();
    }

    public static String getString(int id) {
        return SharedFactory.getTwsApp().instance().getString(id);
    }

    public static String getString(int id, Object... args) {
        return SharedFactory.getTwsApp().instance().getString(id, args);
    }

    /**
     * The string with each of the given tags (such as "${mobileTws}") replaced by its white-label
     * value.
     */
    public static String getWhiteLabeledString(int id, String... tags) {
        return CL.applyWhiteLabeledTags(getString(id), tags);
    }

    public static float getDimension(int id) {
        return resources().getDimension(id);
    }

    public static int getDimensionPixels(int id) {
        return resources().getDimensionPixelSize(id);
    }

    public static int getInteger(int id) {
        return resources().getInteger(id);
    }

    public static int getColor(int id) {
        return SharedFactory.getTwsApp().instance().getColor(id);
    }

    public static Drawable getDrawable(int id) {
        return SharedFactory.getTwsApp().instance().getDrawable(id);
    }

    /**
     * The dimensions of an array resource, in pixels.
     */
    public static float[] obtainDimensionsFromTypedArray(int arrayId) {
        TypedArray array = resources().obtainTypedArray(arrayId);
        try {
            float[] ret = new float[array.length()];
            for (int i = 0; i < ret.length; i++) {
                ret[i] = array.getDimension(i, 0);
            }
            return ret;
        } finally {
            array.recycle();
        }
    }
}
