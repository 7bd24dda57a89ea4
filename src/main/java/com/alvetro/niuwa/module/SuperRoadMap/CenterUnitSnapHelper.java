/*
 * Chooses the child view a RecyclerView snaps to. Snapping stays off until
 * setEnableSnapTargetView(true) is called. Vertical layouts use LinearSnapHelper's choice of the
 * view nearest the centre. Horizontal layouts ask the registered SnapPositionCallback for an
 * adapter position and snap to the view there, or use the standard choice when no callback is set.
 */
package com.alvetro.niuwa.module.SuperRoadMap;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.LinearSnapHelper;
import android.view.View;

import com.alvetro.log.JlglLog;

public class CenterUnitSnapHelper extends LinearSnapHelper {
    private static final String TAG = "CenterUnitSnapHelper";

    private boolean enableSnapTargetView;
    private SnapPositionCallback mCallBack;

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        JlglLog.logInfo(TAG,"[findSnapView],enableSnapTargetView:%s",enableSnapTargetView);
        // Returning null means there is no snap target, so the list stays wherever the fling or
        // drag stopped.
        if (!enableSnapTargetView) return null;
        // Vertical is tested first, so a layout manager that scrolls both ways takes the standard
        // centre-based choice.
        if (layoutManager.canScrollVertically()) {
            return super.findSnapView(layoutManager);
        } else if (layoutManager.canScrollHorizontally()) {
            if (mCallBack != null) {
                // findViewByPosition returns null when that position is not laid out, which also
                // leaves the list unsnapped.
                return layoutManager.findViewByPosition(mCallBack.getSnapViewPos());
            } else {
                return super.findSnapView(layoutManager);
            }
        }
        // Reached only when the layout manager scrolls in neither direction.
        return null;
    }

    public void setEnableSnapTargetView(boolean enableSnapTargetView) {
        this.enableSnapTargetView = enableSnapTargetView;
        JlglLog.logInfo(TAG,"[setEnableSnapTargetView],enableSnapTargetView:%s",enableSnapTargetView);
    }

    public void setCallBack(SnapPositionCallback callBack) {
        mCallBack = callBack;
    }

    interface SnapPositionCallback {
        int getSnapViewPos();
    }
}
