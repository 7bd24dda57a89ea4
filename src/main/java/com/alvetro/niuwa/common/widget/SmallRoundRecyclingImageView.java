/*
 * An ImageView that shows bitmap images clipped to a small mask shape, with a border drawn over
 * them. setImageDrawable keeps the caller's drawable and passes it to applyMask, which builds and
 * shows a new composed bitmap; any other drawable type is shown unchanged. It also sets a recycle
 * flag on MaskableDrawable layers, marking the current source and unmarking the previous one. The
 * image is cleared when the view is detached from the window.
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

public class SmallRoundRecyclingImageView extends ImageView {

    private static final String TAG = RoundRecyclingImageView.class.getSimpleName();

    /**
     * Decoded again for each composed image and recycled right after drawing, so it is null
     * between calls.
     */
    private Bitmap maskBitmap;

    private Bitmap borderBitmap;

    private WeakReference<Bitmap> bitmapReference;

    private Paint paint;

    private Drawable sourceDrawable;

    public SmallRoundRecyclingImageView(Context context) {
        super(context);
        init();
    }

    public SmallRoundRecyclingImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public SmallRoundRecyclingImageView(
            Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        init();
    }

    private void init() {

    }

    /**
     * Walks LayerDrawable layers recursively so nested MaskableDrawables are reached too. Any
     * other drawable type, or null, is ignored.
     */
    private static void setRecycleFlag(Drawable drawable, boolean recycle) {
        if (drawable instanceof MaskableDrawable) {
            ((MaskableDrawable) drawable).setRecycle(recycle);
        } else if (drawable instanceof LayerDrawable) {
            LayerDrawable layerDrawable = (LayerDrawable)drawable;
            int layersCount = layerDrawable.getNumberOfLayers();
            for (int i = 0; i < layersCount; ++i) {
                setRecycleFlag(layerDrawable.getDrawable(i), recycle);
            }
        }
    }

    @Override protected void onDetachedFromWindow() {
        // Passing null releases the current source and unmarks it through setImageDrawable before
        // the view leaves the window.
        setImageDrawable(null);
        super.onDetachedFromWindow();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // The view shows a composed copy, so the drawable passed in last time is kept here.
        Drawable previousDrawable = sourceDrawable;
        sourceDrawable = drawable;
        applyMask(drawable);
        // The new drawable is marked before the old one is unmarked. If the same drawable is set
        // twice in a row, it ends up unmarked.
        setRecycleFlag(drawable, true);
        setRecycleFlag(previousDrawable, false);
    }

    // Clips the image to the mask shape and draws the border on top of it
    private void applyMask(Drawable srcDrawable) {
        if (!(srcDrawable instanceof BitmapDrawable)) {
            super.setImageDrawable(srcDrawable);
            return;
        }

        // Only a BitmapDrawable reaches this cast; other drawables are shown as they are.
        BitmapDrawable bitmapDrawable = (BitmapDrawable) srcDrawable;
        if (bitmapDrawable.getBitmap() == null) {
            super.setImageDrawable(srcDrawable);
            return;
        }

        Bitmap bitmap = bitmapDrawable.getBitmap();
        // Works on a mutable ARGB_8888 copy, so the recycle calls below only touch this method's
        // own bitmaps. copy returns null on failure, which is handled next.
        Bitmap originalImage = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (originalImage == null) {
            super.setImageDrawable(srcDrawable);
            return;
        }

        // Both resources are decoded and copied to mutable ARGB_8888 on every call, because they
        // are recycled at the end of each composition.
        maskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cd_mask_small).copy(Bitmap.Config.ARGB_8888, true);
        borderBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cd_border_small).copy(Bitmap.Config.ARGB_8888, true);
        int maskWidth = maskBitmap.getWidth();
        int maskHeight = maskBitmap.getHeight();

        int originalWidth = originalImage.getWidth();
        int originalHeight = originalImage.getHeight();
        // When the sizes differ, the copy is stretched to the mask's exact size without filtering.
        // For example, a 200 by 200 image with a 120 by 120 mask becomes 120 by 120, and the
        // intermediate copy is recycled.
        if ((maskWidth != originalWidth) || originalHeight != maskHeight) {
            Bitmap newMaskedImage = Bitmap.createScaledBitmap(originalImage, maskWidth, maskHeight, false);
            if (newMaskedImage != originalImage && originalImage != null && !originalImage.isRecycled()) {
                originalImage.recycle();
            }
            originalImage = newMaskedImage;
        }

        JlglLog.logDebug(TAG, "width = %d, height = %d, original_w = %d, original_h = %d", maskWidth, maskHeight, originalWidth, originalHeight);
        Bitmap newImage = Bitmap.createBitmap(maskWidth, maskHeight, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(newImage);
        c.save();

        c.drawColor(Color.parseColor("#00fff000"));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(null);
        paint.setStyle(Paint.Style.FILL);
        // SRC_OUT keeps source pixels only where the destination is transparent. The mask lands on
        // the empty canvas unchanged, and the image then survives only where the mask is
        // transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));

        c.drawBitmap(maskBitmap, 0, 0, paint);
        if (maskBitmap != null && !maskBitmap.isRecycled()) {
            maskBitmap.recycle();
            maskBitmap = null;
        }

        c.drawBitmap(originalImage, 0, 0, paint);
        // Clearing the mode lets the border draw normally over the clipped image.
        paint.setXfermode(null);

        c.drawBitmap(borderBitmap, 0, 0, paint);

        if (borderBitmap != null && !borderBitmap.isRecycled()) {
            borderBitmap.recycle();
            borderBitmap = null;
        }

        c.restore();
        // The composed bitmap is shown through a new BitmapDrawable, while sourceDrawable keeps
        // the caller's original.
        super.setImageDrawable(new BitmapDrawable(getResources(), newImage));

    }
}
