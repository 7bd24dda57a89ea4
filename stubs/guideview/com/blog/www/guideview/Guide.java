/*
 * Stand-in for GuideView (com.blog.www.guideview, not served by any registry): a first-use guide
 * that dims the screen, leaves the target view uncovered and shows components beside it.
 */
package com.blog.www.guideview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** One guide: a mask view over the activity's window, with the components placed around the target. */
public class Guide {
    private final GuideBuilder builder;
    private boolean checkLocInWindow = true;
    private MaskView mask;

    Guide(GuideBuilder builder) {
        this.builder = builder;
    }

    public void setShouldCheckLocInWindow(boolean check) {
        checkLocInWindow = check;
    }

    /** The target's bounds in window coordinates (or within its parent when not checked in the window). */
    public Rect getTargetRect() {
        Rect rect = new Rect();
        View target = builder.targetView;
        if (target == null) {
            return rect;
        }
        if (checkLocInWindow) {
            int[] location = new int[2];
            target.getLocationInWindow(location);
            rect.set(location[0], location[1], location[0] + target.getWidth(), location[1] + target.getHeight());
        } else {
            target.getHitRect(rect);
        }
        return rect;
    }

    public void show(Activity activity) {
        if (mask != null || activity == null) {
            return;
        }
        ViewGroup content = (ViewGroup) activity.getWindow().getDecorView();
        mask = new MaskView(activity, getTargetRect());
        content.addView(mask, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (Component component : builder.components) {
            View view = component.getView(inflater);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (builder.listener != null) {
                        builder.listener.onComponentClick();
                    }
                }
            });
            mask.addView(view, place(component, view, mask.target, activity));
        }
        if (builder.listener != null) {
            builder.listener.onShown();
        }
    }

    public void dismiss() {
        if (mask == null) {
            return;
        }
        if (mask.getParent() instanceof ViewGroup) {
            ((ViewGroup) mask.getParent()).removeView(mask);
        }
        mask = null;
        if (builder.listener != null) {
            builder.listener.onDismiss();
        }
    }

    private static FrameLayout.LayoutParams place(Component component, View view, Rect target, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int w = view.getMeasuredWidth();
        int h = view.getMeasuredHeight();
        int x;
        int y;
        switch (component.getAnchor()) {
            case Component.ANCHOR_LEFT:
                x = target.left - w;
                y = along(component.getFitPosition(), target.top, target.bottom, h);
                break;
            case Component.ANCHOR_TOP:
                x = along(component.getFitPosition(), target.left, target.right, w);
                y = target.top - h;
                break;
            case Component.ANCHOR_RIGHT:
                x = target.right;
                y = along(component.getFitPosition(), target.top, target.bottom, h);
                break;
            case Component.ANCHOR_BOTTOM:
                x = along(component.getFitPosition(), target.left, target.right, w);
                y = target.bottom;
                break;
            default:
                x = target.centerX() - w / 2;
                y = target.centerY() - h / 2;
                break;
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = x + (int) (component.getXOffset() * density);
        params.topMargin = y + (int) (component.getYOffset() * density);
        return params;
    }

    private static int along(int fit, int start, int end, int size) {
        if (fit == Component.FIT_END) {
            return end - size;
        }
        if (fit == Component.FIT_CENTER) {
            return (start + end - size) / 2;
        }
        return start;
    }

    /** Dims the window except the target; a tap on the target or on the mask goes to the listener. */
    private final class MaskView extends FrameLayout {
        private final Rect target;
        private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        MaskView(Context context, Rect target) {
            super(context);
            this.target = target;
            setWillNotDraw(false);
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            int color = builder.fullingColorId == 0 ? 0xff000000 : context.getResources().getColor(builder.fullingColorId);
            maskPaint.setColor(color);
            maskPaint.setAlpha(builder.alpha);
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), maskPaint);
            if (builder.overlayTarget) {
                return;
            }
            if (builder.graphStyle == 1) {
                canvas.drawCircle(target.exactCenterX(), target.exactCenterY(),
                        Math.max(target.width(), target.height()) / 2f, clearPaint);
            } else {
                canvas.drawRoundRect(new RectF(target), builder.corner, builder.corner, clearPaint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            boolean onTarget = target.contains((int) event.getX(), (int) event.getY());
            if (!onTarget && builder.outsideTouchable) {
                return false;
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (builder.listener != null) {
                    if (onTarget) {
                        builder.listener.onTargetClick();
                    } else {
                        builder.listener.onMaskClick();
                    }
                }
                if (builder.autoDismiss) {
                    dismiss();
                }
            }
            return true;
        }
    }
}
