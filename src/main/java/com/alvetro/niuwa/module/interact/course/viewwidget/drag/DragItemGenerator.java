/*
 * Builds the views of a drag-and-drop exercise from a DragWidget description. renderData first
 * resolves each item's mapping entry into the item's targetMap, then creates one ImageView per
 * item at a position and size scaled from the item's relative coordinates. It records that pixel
 * geometry on the item and loads the item's image from a local folder. It finishes by handing the
 * widget to a new DragViewCtrlr, which reads those targets, positions and capacities for hit
 * testing and scoring. setFolderName should be called before renderData, because the folder name
 * is part of every image path.
 */
package com.alvetro.niuwa.module.interact.course.viewwidget.drag;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alvetro.niuwa.common.util.ViewUtils;
import com.alvetro.niuwa.logic.imageoptions.ImageOptionsProvider;
import com.alvetro.niuwa.logic.network.http.entity.DragWidget;
import com.alvetro.niuwa.logic.network.http.entity.InteractWidgetItem;
import com.alvetro.niuwa.module.interact.course.presenter.InteractLessonPresenter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DragItemGenerator {

    private static final String TAG = "DragItemGenerator";

    private DragWidget mDragWidget;
    private String mFolderName;

    public DragItemGenerator(DragWidget dragWidget) {
        this.mDragWidget = dragWidget;
    }

    /**
     * Linear search returning the first non-null item whose id equals the given id, or null when
     * none does.
     */
    private InteractWidgetItem findItemById(String id) {
        InteractWidgetItem ret = null;
        for (InteractWidgetItem item : mDragWidget.items) {
            if (item != null && id.equals(item.id)) {
                ret = item;
                break;
            }
        }
        return ret;
    }

    /**
     * Returns this so the call can be chained before renderData.
     */
    public DragItemGenerator setFolderName(String folderName) {
        this.mFolderName = folderName;
        return this;
    }

    /**
     * Each mapping entry is a source item id and its list of target ids. Resolved targets are
     * stored in the source item's targetMap, keyed by target id. Unknown source ids, null target
     * lists, empty target ids and ids with no matching item are skipped silently, so a bad mapping
     * entry only leaves fewer targets.
     */
    private void findDragItemTargets() {
        if (mDragWidget == null || mDragWidget.items == null || mDragWidget.mapping == null) {
            throw new IllegalArgumentException("Items | mapping is null.");
        }
        Set<Map.Entry<String, ArrayList<String>>> entries = mDragWidget.mapping.entrySet();
        for (Map.Entry<String, ArrayList<String>> entry : entries) {
            String srcId = entry.getKey();
            ArrayList<String> tars = entry.getValue();
            InteractWidgetItem srcItem = findItemById(srcId);
            if (srcItem == null || tars == null) {
                continue;
            }
            for (String tarItemId : tars) {
                if (TextUtils.isEmpty(tarItemId)) {
                    continue;
                }
                InteractWidgetItem tarItem = findItemById(tarItemId);
                if (tarItem == null) {
                    continue;
                }
                srcItem.targetMap.put(tarItemId, tarItem);
            }
        }
    }

    /**
     * Targets must be resolved before the views are built, because the controller created at the
     * end does its hit tests through each item's targetMap.
     */
    public void renderData(InterDragView interDragView, Context context, int screenWidth, int screenHeight) {
        // find targets.
        findDragItemTargets();
        // create view and add them to interDragView, and create a DragViewController.
        createAndAddView(interDragView, context, screenWidth, screenHeight);
    }

    private void createAndAddView(InterDragView interDragView, Context context, int screenWidth, int screenHeight) {
        // Default capacities are only generated when the widget supplies none; a non-empty
        // supplied map is left exactly as given.
        boolean needInitCapacity = mDragWidget.targetCapacity == null || mDragWidget.targetCapacity.size() == 0;
        if (needInitCapacity) {
            mDragWidget.targetCapacity = new HashMap<>();
        }
        for (InteractWidgetItem item : mDragWidget.items) {
            ImageView iv = new ImageView(context);
            // Item sizes are fractions of the parent, e.g. width 0.25 on a 1080 px screen gives
            // 270 px.
            int width = (int) (item.width * screenWidth);
            int height = (int) (item.height * screenHeight);
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(width, height);
            // relative coordinates are scaled to the parent size and used as the view's top-left margins.
            float x = item.X * screenWidth;
            float y = item.Y * screenHeight;
            iv.setLeft(0);
            iv.setTop(0);
            param.setMargins((int) x, (int) y, 0, 0);
            // The scaled origin and size are kept on the item so the controller can rebuild its
            // rectangle later, e.g. X 0.5 on 1080 px gives a left of 540.
            item.absPos = new InteractWidgetItem.Point((int) x, (int) y);
            item.size = new InteractWidgetItem.Point(width, height);
            // The tag carries the item so the controller can get from a dragged view back to its
            // data.
            iv.setTag(item);
            int id = ViewUtils.generateViewId();
            item.attachedViewId = id;
            iv.setId(id);
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            interDragView.addView(iv, param);
            // With generated capacities, each non-draggable item, which is a drop target, accepts
            // one item.
            if (!item.draggable && needInitCapacity) {
                mDragWidget.targetCapacity.put(item.id, 1);
            }
            String thumbNormalPath = item.getItemThumbNormal();
            String path = InteractLessonPresenter.PATH_PREFIX + File.separator + mFolderName + File.separator + thumbNormalPath;

            ImageLoader.getInstance().displayImage("file://" + path, iv, ImageOptionsProvider.getInstance().getLocalImageOptions());
        }
        // Created only after all views exist and capacities are filled, since the controller's
        // constructor takes its capacity map from the widget.
        DragViewCtrlr dragViewCtrlr = new DragViewCtrlr(interDragView, mDragWidget);
        interDragView.setDragViewCtrlr(dragViewCtrlr);
    }
}
