package com.alvetro.niuwa.logic.image;

/**
 * A drawable that an image view tells when it is masked, displayed or released, so that it can
 * keep or let go of its bitmap. The recycling image views pass the flag on to every such layer.
 */
public interface MaskableDrawable {

    void setMasked(boolean masked);

    void setRecycle(boolean recycle);

    void setRecycling(boolean displayed);
}
