/*
 * Shows images cut to the shape of a mask resource, with a border resource drawn on top.
 * setImageDrawable stores the incoming drawable, hands it to applyMask, then calls
 * setRecycling(true) on it and setRecycling(false) on the drawable it replaces. Detaching passes
 * null through the same path. For a BitmapDrawable, applyMask builds a new bitmap the size of the
 * mask. Other drawables, and bitmaps that are missing or cannot be copied, go straight to
 * ImageView.
 */
package com.alvetro.niuwa.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

public class RoundRecyclingImageView extends ImageView {
    private static final String TAG = "RoundRecyclingImageView";
    private Bitmap maskBitmap;
    private Bitmap borderBitmap;
    private WeakReference<Bitmap> cachedBitmap;
    private Paint paint;
    private Drawable sourceDrawable;


    public RoundRecyclingImageView(Context context) {
        super(context);
        init();
    }

    public RoundRecyclingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundRecyclingImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {

    }

    /**
     * Recurses into every layer of a LayerDrawable so nested MaskableDrawables are reached. Null
     * and other drawables fail both instanceof checks and are left alone.
     */
    private static void setDrawableRecycling(Drawable drawable, boolean mode) {

        if (drawable instanceof MaskableDrawable) {
            ((MaskableDrawable) drawable).setRecycling(mode);
        } else if (drawable instanceof LayerDrawable) {
            LayerDrawable layerDrawable = (LayerDrawable) drawable;
            int N = layerDrawable.getNumberOfLayers();
            for (int i = 0; i < N; i++) {
                setDrawableRecycling(layerDrawable.getDrawable(i), mode);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Sending null through setImageDrawable makes the last source get setRecycling(false)
        // before the view detaches.
        setImageDrawable(null);
        super.onDetachedFromWindow();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // sourceDrawable is the caller's drawable, not the masked copy ImageView shows, so the
        // recycling calls follow the original.
        Drawable previousDrawable = sourceDrawable;
        sourceDrawable = drawable;
        applyMask(drawable);
        setDrawableRecycling(drawable, true);
        setDrawableRecycling(previousDrawable, false);
    }

    private void applyMask(Drawable drawable) {
        if (drawable != null && drawable instanceof BitmapDrawable) {
            BitmapDrawable bd = (BitmapDrawable) drawable;
            Bitmap bitmap = bd.getBitmap();
            // Works on a mutable ARGB_8888 copy so the scaling and recycling below never touch the
            // caller's bitmap.
            if (bitmap != null && (bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true)) != null) {
                // Both resources are decoded on every call and copied as mutable ARGB_8888. The
                // mask's size sets the output size, whatever size the view has.
                maskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cd_mask)
                        .copy(Bitmap.Config.ARGB_8888, true);
                borderBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cd_border)
                        .copy(Bitmap.Config.ARGB_8888, true);

                int width = maskBitmap.getWidth();
                int height = maskBitmap.getHeight();
                int original_w = bitmap.getWidth();
                int original_h = bitmap.getHeight();

                // Scales the copy to the mask size. The unscaled copy is recycled only when
                // createScaledBitmap returned a different object.
                if (width != original_w || original_h != height) {
                    Bitmap new_original = Bitmap.createScaledBitmap(bitmap, width, height, false);
                    if (new_original != bitmap) {
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                        bitmap = new_original;
                    }
                }
                JlglLog.logDebug(TAG, "width = %d, height = %d, original_w = %d, original_h = %d",
                        width, height, original_w, original_h);
                // The result starts transparent, because the colour it is cleared to has zero
                // alpha.
                Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(result);
                canvas.save();
                canvas.drawColor(Color.parseColor("#00fff000"));

                Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                bitmapPaint.setShader(null);
                bitmapPaint.setStyle(Paint.Style.FILL);

                // SRC_OUT keeps the source only where the destination is transparent. The mask
                // therefore lands unchanged on the empty result, and the picture drawn next
                // survives only where the mask is transparent, so opaque mask areas become holes.
                bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
                canvas.drawBitmap(maskBitmap, 0, 0, bitmapPaint);

                // The mask is already in the result, so its copy can be recycled before the
                // picture is drawn.
                if (maskBitmap != null && !maskBitmap.isRecycled()) {
                    maskBitmap.recycle();
                    maskBitmap = null;
                }

                canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);

                // Normal SRC_OVER drawing makes the border paint on top of the masked picture.
                bitmapPaint.setXfermode(null);
                canvas.drawBitmap(borderBitmap, 0, 0, bitmapPaint);

                if (borderBitmap != null && !borderBitmap.isRecycled()) {
                    borderBitmap.recycle();
                    borderBitmap = null;
                }
                canvas.restore();
                Drawable result_drawable = new BitmapDrawable(getResources(), result);
                super.setImageDrawable(result_drawable);
            } else {
                // The bitmap was null or could not be copied, so the drawable is shown unmasked.
                super.setImageDrawable(drawable);
            }
        } else {
            super.setImageDrawable(drawable);
        }
    }
}
