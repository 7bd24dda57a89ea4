/*
 * Picks a baby icon drawable for an age and sets it on the given ImageView, doing nothing when the
 * view is null.
 */
package com.alvetro.niuwa.module.onboading;

import android.widget.ImageView;

import com.alvetro.niuwa.R;

public class BabyInfoUtil {

    /**
     * 根据年龄显示。
     */
    public static void showBabyIcon(int age, ImageView icon) {
        if (null == icon) {
            return;
        }
        // The branches run from the oldest age down and the first match wins: age 3 gets the over2
        // icon, age 1 the plain icon, 0 the 0to2 icon and -1 the zero icon.
        if (age > 5) {
            icon.setImageResource(R.drawable.l_icon_baby_over5);
        } else if (age >= 2) {
            icon.setImageResource(R.drawable.l_icon_baby_over2);
        } else if (age >= 1) {
            icon.setImageResource(R.drawable.l_icon_baby);
        } else if (age >= 0) {
            icon.setImageResource(R.drawable.l_icon_baby_0to2);
        } else {
            icon.setImageResource(R.drawable.l_icon_baby_zero);
        }
    }
}
