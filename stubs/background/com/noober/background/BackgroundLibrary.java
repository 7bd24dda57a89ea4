/*
 * Stand-in for the noober background library (com.noober.background, not served by any
 * registry): it builds view backgrounds from its own layout attributes. No layout of the app uses
 * those attributes, so injecting leaves the activity's inflater as it is.
 */
package com.noober.background;

import android.content.Context;
import android.view.LayoutInflater;

public class BackgroundLibrary {
    public static LayoutInflater inject(Context context) {
        return LayoutInflater.from(context);
    }
}
