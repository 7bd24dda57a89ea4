/*
 * Stand-in for GuideView (com.blog.www.guideview, not served by any registry): a first-use guide
 * that dims the screen, leaves the target view uncovered and shows components beside it.
 */
package com.blog.www.guideview;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** Collects the settings of one guide; createGuide() makes it. */
public class GuideBuilder {
    /** What happens to the guide, told to the app. */
    public interface OnVisibilityChangedListener {
        void onShown();

        void onDismiss();

        void onComponentClick();

        void onTargetClick();

        void onMaskClick();
    }

    View targetView;
    int alpha = 150;
    int fullingColorId;
    int graphStyle;
    int corner;
    int screenWidth;
    int screenHeight;
    boolean overlayTarget;
    boolean outsideTouchable;
    boolean autoDismiss = true;
    final List<Component> components = new ArrayList<>();
    OnVisibilityChangedListener listener;

    public GuideBuilder setTargetView(View view) {
        targetView = view;
        return this;
    }

    /** 0 (clear) to 255 (opaque) for the mask. */
    public GuideBuilder setAlpha(int alpha) {
        this.alpha = alpha;
        return this;
    }

    public GuideBuilder setFullingColorId(int colorId) {
        fullingColorId = colorId;
        return this;
    }

    /** 0: rounded rectangle around the target, 1: circle. */
    public GuideBuilder setHighTargetGraphStyle(int style) {
        graphStyle = style;
        return this;
    }

    public GuideBuilder setHighTargetCorner(int corner) {
        this.corner = corner;
        return this;
    }

    public GuideBuilder setOverlayTarget(boolean overlay) {
        overlayTarget = overlay;
        return this;
    }

    public GuideBuilder setOutsideTouchable(boolean touchable) {
        outsideTouchable = touchable;
        return this;
    }

    public GuideBuilder setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
        return this;
    }

    /** The guide has no animations here, so these two only accept the setting. */
    public GuideBuilder setShowEnterAnimation(boolean show) {
        return this;
    }

    public GuideBuilder setShowExitAnimation(boolean show) {
        return this;
    }

    /** The mask always covers the whole window here, so this only accepts the setting. */
    public GuideBuilder setFullScreen(boolean fullScreen) {
        return this;
    }

    public GuideBuilder setScreenWidth(int width) {
        screenWidth = width;
        return this;
    }

    public GuideBuilder setScreenHeight(int height) {
        screenHeight = height;
        return this;
    }

    public GuideBuilder addComponent(Component component) {
        components.add(component);
        return this;
    }

    public GuideBuilder setOnVisibilityChangedListener(OnVisibilityChangedListener listener) {
        this.listener = listener;
        return this;
    }

    public Guide createGuide() {
        return new Guide(this);
    }
}
