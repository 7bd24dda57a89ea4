/*
 * Fills the header row from three plain values set by the caller rather than from a view model.
 * Each setter stores its value, sets its own dirty bit and requests a rebind. executeBindings then
 * rewrites only the texts whose bit, or the full-rebind bit, is set. Nothing is observed, so a
 * change inside a Detail that is already set shows only after setHeader is called again or the
 * binding is invalidated. The intro container and preview picture are mapped for the caller but
 * never written here.
 */
package com.alvetro.niuwa.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.module.disney.Detail;

/**
 * Binding of item_disney_header, the first row of an album lesson: the lesson title, the album
 * button with the album title and the album's lesson count, and the preview picture.
 * Dirty bits: 0x1 header, 0x2 album title, 0x4 album count, 0x8 full rebind.
 */
public class ItemDisneyHeaderBinding extends ViewDataBinding {
    /**
     * Maps ids to indices of the mapBindings array, after the root at 0.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.header_title, 1);
        sViewsWithIds.put(R.id.album_enter, 2);
        sViewsWithIds.put(R.id.album_count, 3);
        sViewsWithIds.put(R.id.intro_container, 4);
        sViewsWithIds.put(R.id.header, 5);
    }

    @NonNull
    public final TextView headerTitle;
    @NonNull
    public final TextView albumEnter;
    @NonNull
    public final TextView albumCountText;
    @NonNull
    public final View introContainer;
    @NonNull
    public final ImageView header;
    @Nullable
    private Detail headerData;
    @Nullable
    private String albumTitle;
    /**
     * A primitive, so it is 0 until setAlbumCount runs, and the first bind shows "0".
     */
    private int albumCount;
    private long dirtyFlags = -1;

    public ItemDisneyHeaderBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // No observable slots; onFieldChange always returns false.
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 6, null, sViewsWithIds);
        ((View) bindings[0]).setTag(null);
        this.headerTitle = (TextView) bindings[1];
        this.albumEnter = (TextView) bindings[2];
        this.albumCountText = (TextView) bindings[3];
        this.introContainer = (View) bindings[4];
        this.header = (ImageView) bindings[5];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // No layout variable is handled, so values reach this binding only through the typed
        // setters; false tells a generic caller that the id is unknown.
        return false;
    }

    public void setHeader(@Nullable Detail header) {
        this.headerData = header;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        // Only the UI rebind is requested; listeners of this binding's properties are not
        // notified.
        super.requestRebind();
    }

    @Nullable
    public Detail getHeader() {
        return headerData;
    }

    public void setAlbumTitle(@Nullable String albumTitle) {
        this.albumTitle = albumTitle;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        super.requestRebind();
    }

    public void setAlbumCount(int albumCount) {
        this.albumCount = albumCount;
        synchronized (this) {
            dirtyFlags |= 0x4L;
        }
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long flags;
        synchronized (this) {
            flags = dirtyFlags;
            dirtyFlags = 0;
        }
        // 0x9 is header (0x1) or full rebind (0x8); a null header clears the title.
        if ((flags & 0x9L) != 0) {
            TextViewBindingAdapter.setText(headerTitle, headerData != null ? headerData.title : null);
        }
        if ((flags & 0xaL) != 0) {
            // 0xa is album title (0x2) or full rebind.
            TextViewBindingAdapter.setText(albumEnter, albumTitle);
        }
        // 0xc is count (0x4) or full rebind. For example, setAlbumCount(12) alone sets 0x4, so
        // only this text changes, to "12".
        if ((flags & 0xcL) != 0) {
            TextViewBindingAdapter.setText(albumCountText, String.valueOf(albumCount));
        }
    }

    @NonNull
    public static ItemDisneyHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.<ItemDisneyHeaderBinding>inflate(inflater, R.layout.item_disney_header, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ItemDisneyHeaderBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ItemDisneyHeaderBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only a root inflated from this layout carries this tag; any other view ends in a
        // RuntimeException.
        if (!"layout/item_disney_header_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemDisneyHeaderBinding(bindingComponent, view);
    }
}
