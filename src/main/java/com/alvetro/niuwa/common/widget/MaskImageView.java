/*
 * Shows images with a mask applied. When a maskBackground bitmap is configured, each
 * BitmapDrawable set on the view is replaced by a new bitmap the size of the mask, in which the
 * mask's opaque areas are cut out of the image. setImageDrawable keeps the drawable the caller
 * passed in and shows the masked copy built by applyMask. It flags MaskableDrawable instances as
 * masked, including those nested in LayerDrawables, and clears the flag on the previous drawable.
 * Detaching from the window sends null through the same path, which unflags the current drawable.
 */
package com.alvetro.niuwa.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.image.MaskableDrawable;

import java.lang.ref.WeakReference;

public class MaskImageView extends ImageView {

    private static final String TAG = RoundRecyclingImageView.class.getSimpleName();

    private Bitmap maskBitmap;
    private WeakReference<Bitmap> cachedBitmap;
    private Drawable originalDrawable;
    private Paint paint;

    public MaskImageView(Context context) {
        super(context);
    }

    public MaskImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MaskImageVIew);
        Drawable drawable = typedArray.getDrawable(R.styleable.MaskImageVIew_maskBackground);
        if (drawable != null) {
            // The attribute must resolve to a BitmapDrawable; its bitmap is used as the mask
            // without copying.
            maskBitmap = ((BitmapDrawable)drawable).getBitmap();
        }
        typedArray.recycle();
    }

    /**
     * Walks LayerDrawable layers depth-first; drawables of any other type, and null, are left
     * alone.
     */
    private static void setMaskedRecursive(Drawable drawable, boolean masked) {
        if (drawable instanceof MaskableDrawable) {
            ((MaskableDrawable) drawable).setMasked(masked);
        } else if (drawable instanceof LayerDrawable) {
            LayerDrawable layerDrawable = (LayerDrawable)drawable;
            int layers = layerDrawable.getNumberOfLayers();
            for (int i=0;i<layers;i++) {
                setMaskedRecursive(layerDrawable.getDrawable(i), masked);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        setImageDrawable(null);
        super.onDetachedFromWindow();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // The original drawable is kept, since getDrawable returns the masked copy, so it can be
        // unmarked after the new one is marked.
        Drawable oldDrawable = originalDrawable;
        originalDrawable = drawable;
        applyMask(drawable);
        // The new drawable is flagged before the old one is cleared, so setting the same drawable
        // twice leaves it unflagged.
        setMaskedRecursive(drawable, true);
        setMaskedRecursive(oldDrawable, false);
    }

    private void applyMask(Drawable drawable) {
        // Anything that cannot be masked is shown unchanged: no mask, a drawable that is not a
        // BitmapDrawable, or one with no bitmap.
        if (maskBitmap == null || !(drawable instanceof BitmapDrawable) || ((BitmapDrawable)drawable).getBitmap() == null) {
            super.setImageDrawable(drawable);
            return;
        }
        // Works on a mutable ARGB_8888 copy so the caller's bitmap is not modified here; a failed
        // copy also falls back to the unmasked drawable.
        Bitmap originalBitmap = ((BitmapDrawable)drawable).getBitmap().copy(Bitmap.Config.ARGB_8888, true);
        if (originalBitmap == null) {
            super.setImageDrawable(drawable);
            return;
        }
        int width = maskBitmap.getWidth();
        int height = maskBitmap.getHeight();
        int original_w = originalBitmap.getWidth();
        int original_h = originalBitmap.getHeight();
        // The image is stretched to exactly the mask's size without filtering, so its aspect ratio
        // is not kept: a 200x100 image under a 100x100 mask becomes 100x100. The intermediate copy
        // is recycled only when scaling returned a different bitmap.
        if (width != original_w || original_h != height) {
            Bitmap dstbmp = Bitmap.createScaledBitmap(originalBitmap, width, height, false);
            if (dstbmp != originalBitmap && originalBitmap != null && !originalBitmap.isRecycled()) {
                originalBitmap.recycle();
            }
            originalBitmap = dstbmp;
        }
        JlglLog.logDebug(TAG, "width = %d, height = %d, original_w = %d, original_h = %d", width, height, original_w, original_h);
        Bitmap alphaBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas maskCanvas = new Canvas(alphaBitmap);
        maskCanvas.save();
        // Starts from a fully transparent canvas, since the color's alpha byte is 00.
        maskCanvas.drawColor(Color.parseColor("#00fff000"));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(null);
        paint.setStyle(Paint.Style.FILL);
        // With SRC_OUT each draw keeps the source only where the destination is transparent. The
        // mask lands unchanged on the empty canvas, and the image then survives only where the
        // mask has no alpha: a mask pixel at full alpha removes the image pixel, at zero alpha
        // leaves it, and at half alpha keeps it at half.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        maskCanvas.drawBitmap(maskBitmap, 0, 0, paint);
        maskCanvas.drawBitmap(originalBitmap, 0, 0, paint);
        paint.setXfermode(null);
        maskCanvas.restore();
        super.setImageDrawable(new BitmapDrawable(getResources(), alphaBitmap));
    }
}
