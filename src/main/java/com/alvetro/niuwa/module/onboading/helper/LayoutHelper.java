/*
 * Lifts a view above the soft keyboard by giving it a bottom margin equal to the keyboard height
 * and aligning its bottom with the window's visible frame.
 */
package com.alvetro.niuwa.module.onboading.helper;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

public class LayoutHelper {

    public static void relayoutButtonWhileShowSoftKeyBoard(View view, int keyBoardHeight){

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        if(params == null) {
            params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        //填充下面的软键盘
        Rect rect = new Rect();
        view.getWindowVisibleDisplayFrame(rect);

        // A zero or negative height gives a zero margin, so a closed keyboard resets it; a height
        // of 600 gives a 600 px bottom margin.
        params.setMargins(0,0,0,keyBoardHeight <= 0? 0: keyBoardHeight);
        view.setBottom(rect.bottom);
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(params);
    }
}
