/*
 * Loads the bundled typeface from a fixed asset path. Each call creates a new Typeface and stores
 * the latest one in a static field.
 */
package com.alvetro.niuwa.common.util;

import android.content.Context;
import android.graphics.Typeface;

public class FontLoader {
    private static Typeface typeface;

    public static Typeface loadFont(Context applicationContext) {
        typeface = Typeface.createFromAsset(applicationContext.getAssets(), "fonts/Ping Hei Text.ttf");
        return typeface;
    }
}
