/*
 * Shows a set of tappable item images placed against the lesson video's size and reports which
 * result the chosen combination leads to. setData builds a TapViewCtrlr for the selection rules
 * and a TapViewAdapter that supplies item views and their layout; renderView adds them with click
 * listeners. Each tap asks the controller whether the item is now chosen and swaps its thumbnail
 * between the normal and selected image. When the controller resolves a full selection it calls
 * onMatchResult, which forwards the jump id to the InteractListener 150 ms later. setFolderName
 * must precede setData, because the adapter takes the folder at that point.
 */
package com.alvetro.niuwa.module.interact.course.viewwidget.tap;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.xutils.ClickManager;
import com.alvetro.niuwa.logic.imageoptions.ImageOptionsProvider;
import com.alvetro.niuwa.logic.network.http.entity.InteractWidgetItem;
import com.alvetro.niuwa.logic.network.http.entity.TapWidget;
import com.alvetro.niuwa.module.interact.course.InteractLessonActivity;
import com.alvetro.niuwa.module.interact.course.presenter.InteractLessonPresenter;
import com.alvetro.niuwa.module.interact.course.viewwidget.InteractListener;
import com.alvetro.niuwa.module.interact.course.viewwidget.base.InterBaseView;
import com.alvetro.niuwa.module.interact.course.viewwidget.tap.adapter.TapViewAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class InterTapView extends InterBaseView implements ITapView {

    private static final String TAG = "InterTapView";
    private TapViewAdapter adapter;
    private InteractListener mInteractListener = null;

    private TapViewCtrlr mCtrlr;
    private int mLeftMargin;
    private int mBottomMargin;
    private String mFolderName;

    /**
     * One instance serves every item's listener, so its isFastClick state spans taps on different
     * items.
     */
    private ClickManager mClickManager = new ClickManager();
    /**
     * Keeps the item's position and id. The controller decides selection by the id alone; it
     * ignores the position.
     */
    private class TapItemClickListener implements View.OnClickListener {
        private int position = -1;
        private String itemId;

        private TapItemClickListener(int position,String itemId) {
            this.position = position;
            this.itemId = itemId;
        }

        @Override
        public void onClick(View view) {
            if (mCtrlr == null) {
                return;
            }
            // A tap judged too fast is dropped entirely: no sound and no state change.
            if (!mClickManager.isFastClick()) {
                mCtrlr.playTapMusic();
                // True means the item joined the selection. False means it was removed, or the
                // selection was already full, and either way the tapped item shows as unselected.
                if (mCtrlr.onTapItem(itemId,position)) {
                    view.setSelected(true);
                    loadThumb((ImageView) view, ((InteractWidgetItem)view.getTag(R.id.item)).getItemThumbSelected());
                } else {
                    view.setSelected(false);
                    loadThumb((ImageView) view, ((InteractWidgetItem)view.getTag(R.id.item)).getItemThumbNormal());
                }
            }
        }

        private void loadThumb(ImageView thumbIv, String fileName) {
            ImageLoader.getInstance().displayImage("file://" + InteractLessonPresenter.PATH_PREFIX + File.separator + mFolderName + File.separator + fileName, thumbIv, ImageOptionsProvider.getInstance().getLocalImageOptions());
        }
    }

    public InterTapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public InterTapView(Context context) {
        this(context, null);
    }

    @SuppressWarnings("ResourceType")
    private void init(Context context, AttributeSet attrs) {
        // Margins come from integer XML attributes and default to 0 when unset.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.InterTapView);
        mLeftMargin = typedArray.getInteger(R.styleable.InterTapView_tapMarginStart, 0);
        mBottomMargin = typedArray.getInteger(R.styleable.InterTapView_tapBottomMargin, 0);
        typedArray.recycle();
        // Runs on the first global layout only, loading normal thumbnails for the item image views
        // present then. It removes itself so later layouts don't reload them, using the older
        // removal method below API 16.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onGlobalLayout() {
                startLoadImageView();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                else
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    private void renderView(int videoW, int videoH) {
        if (adapter == null) {
            return;
        }
        // Item views of an earlier setData go; the time-out bar, which carries no item, stays.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (getChildAt(i).getTag(R.id.item) != null) {
                removeViewAt(i);
            }
        }
        int pSize = adapter.getCount();
        for (int position = 0; position < pSize; position++) {
            RelativeLayout.LayoutParams lp = adapter.getLayoutParams(position, videoW, videoH);
            View itemView = adapter.getView(position, this);
            // The adapter view's plain tag becomes the item id given to the controller, so every
            // view the adapter returns must carry one.
            itemView.setOnClickListener(new TapItemClickListener(position,itemView.getTag().toString()));
            addView(itemView, lp);
        }
    }

    public void setData(TapWidget widget) {
        // A new controller replaces any earlier one, so the selection starts empty on each call.
        mCtrlr = new TapViewCtrlr(this,widget);
        adapter = new TapViewAdapter(widget, getContext());
        adapter.setFolderName(mFolderName);
        // Item positions and sizes are computed from the lesson video's current width and height.
        renderView(InteractLessonActivity.getVideoW(), InteractLessonActivity.getVideoH());
    }

    private void startLoadImageView() {
        int childCount = getChildCount();
        for (int index = 0; index < childCount; index++) {
            View itemView = getChildAt(index);
            if (itemView instanceof ImageView) {
                InteractWidgetItem item = (InteractWidgetItem) itemView.getTag(R.id.item);
                if(item != null) {
                    ImageLoader.getInstance().displayImage("file://" + InteractLessonPresenter.PATH_PREFIX + File.separator + mFolderName + File.separator + item.getItemThumbNormal(), (ImageView) itemView, ImageOptionsProvider.getInstance().getLocalImageOptions());
                }
            }
        }
    }

    public InterTapView setInteractListener(InteractListener listener) {
        mInteractListener = listener;
        return this;
    }

    public InterTapView setFolderName(String folderName) {
        mFolderName = folderName;
        return this;
    }

    public int getBottomMargin() {
        return mBottomMargin;
    }

    public void setBottomMargin(int bottomMargin) {
        mBottomMargin = bottomMargin;
    }

    public int getLeftMargin() {
        return mLeftMargin;
    }

    public void setLeftMargin(int leftMargin) {
        mLeftMargin = leftMargin;
    }
    
    public interface OnItemClickListener {
        void onItemClick(View parent, View view, int position, long id);
    }

    @Override
    public void reportScore(String uuid, String sign, String clientTime) {
        if (mInteractListener != null) {
        }
    }

    @Override
    public Context getCurrentContext() {
        return getContext();
    }

    @Override
    public void onMatchResult(final String jumpId) {
        // Delivered 150 ms later through the view's message queue. The jump id is "default" when
        // the controller found no mapping or no matching entry.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                removeCallbacks(this);
                if (mInteractListener != null) {
                    mInteractListener.onGainResult(jumpId);
                }
            }
        },150L);
    }

    /**
     * Frees the tap sound of the current controller. It does nothing before setData.
     */
    public void releaseSoundRes() {
        if(mCtrlr!=null) {
            mCtrlr.releaseSoundRes();
        }
    }

    @Override
    public void onSelectItem(int position) {

    }

    @Override
    public void onUnSelectItem(int position) {

    }

}
