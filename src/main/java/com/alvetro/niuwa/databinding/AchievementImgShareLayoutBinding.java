/*
 * Keeps the share card's two texts in step with the view model. setViewModel and invalidateAll
 * mark dirty bits and request a rebind, and onFieldChange marks the bit of whichever observed
 * field changed. executeBindings later takes the bits, re-registers on the current model's fields
 * and rewrites only the texts whose bits are set. The image container and share button are only
 * exposed for the screen's code to use. There is no inflate here: an instance comes only from bind
 * on a view inflated from this layout.
 */
package com.alvetro.niuwa.databinding;

import android.arch.lifecycle.LifecycleOwner;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.module.report.ui.achievement.AchievementViewModel;

/**
 * Binds the share card of the learning report (R.layout.achievement_img_share_layout) to
 * AchievementViewModel: the baby's name and how much of the level is done. Dirty bits: 0x1 name,
 * 0x2 level line, 0x4 new view model, 0x8 full rebind.
 */
public class AchievementImgShareLayoutBinding extends ViewDataBinding {
    @Nullable
    private static final IncludedLayouts sIncludes = null;
    /**
     * Views with an id but no expression, mapped to the index mapBindings stores them at, after
     * the root (0) and the two bound texts (1 and 2).
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.image_container, 3);
        sViewsWithIds.put(R.id.share_to_pengyouquan, 4);
    }

    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    private final TextView nameText;
    @NonNull
    private final TextView levelText;
    /** The part that is shared as a picture. */
    @NonNull
    public final LinearLayout imageContainer;
    @NonNull
    public final TextView shareButton;
    @Nullable
    private AchievementViewModel viewModel;
    @Nullable
    private LifecycleOwner lifecycleOwner;
    /**
     * Starts with every bit set, but the constructor's invalidateAll replaces it with 0x8 before
     * any bind runs.
     */
    private long dirtyFlags = -1;

    public AchievementImgShareLayoutBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // Two observable-field slots, 0 for the name and 1 for the level line, matching
        // onFieldChange and updateRegistration.
        super(bindingComponent, root, 2);
        // Returns five views indexed by the layout's binding tags and by sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.nameText = (TextView) bindings[1];
        this.nameText.setTag(null);
        this.levelText = (TextView) bindings[2];
        this.levelText.setTag(null);
        this.imageContainer = (LinearLayout) bindings[3];
        this.shareButton = (TextView) bindings[4];
        // Links the root to this binding, so DataBindingUtil can find the binding from the view.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigning rather than or-ing loses nothing, because 0x8 is in both masks of
            // executeBindings and so rebinds both texts.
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
        // 7 is the view model's variable id, as in AchievementFragmentBinding.
        if (7 == variableId) {
            // The cast throws ClassCastException if a value of another type is passed under id 7.
            setViewModel((AchievementViewModel) variable);
            return true;
        }
        return false;
    }

    public void setViewModel(@Nullable AchievementViewModel viewModel) {
        // Stored before the bit is set, so the rebind requested below reads the new model.
        this.viewModel = viewModel;
        synchronized (this) {
            dirtyFlags |= 0x4L;
        }
        // Tells listeners of this binding's own viewModel property; the UI rebind is requested
        // separately on the next line.
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Nullable
    public AchievementViewModel getViewModel() {
        return viewModel;
    }

    /**
     * The data-binding library served here (1.3.1) predates lifecycle owners; this layout binds
     * observable fields only, so the owner is just kept for the caller.
     */
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        this.lifecycleOwner = lifecycleOwner;
    }

    @Nullable
    public LifecycleOwner getLifecycleOwner() {
        return lifecycleOwner;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the baby's name, slot 1 the level line; fieldId 0 is a change of the value.
        if (fieldId != 0 || localFieldId < 0 || localFieldId > 1) {
            return false;
        }
        synchronized (this) {
            // Slot 0 sets 0x1 and slot 1 sets 0x2; for example, a new name marks 0x1, so only the
            // first block of executeBindings runs.
            dirtyFlags |= 1L << localFieldId;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Bits are taken and cleared under the lock, so a change that arrives during the pass
            // sets bits for the next pass instead of being lost.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        AchievementViewModel viewModel = this.viewModel;
        // 0xd is name (0x1), new model (0x4) or full rebind (0x8); 0xe below is the level line
        // (0x2) with the same two. A new view model therefore rewrites both texts.
        if ((dirtyFlags & 0xdL) != 0) {
            ObservableField<String> name = viewModel != null ? viewModel.getCurBabyName() : null;
            // Moves slot 0's listener to the field the current model returns; with a null model
            // the slot observes nothing.
            updateRegistration(0, name);
            TextViewBindingAdapter.setText(this.nameText, name != null ? name.get() : null);
        }
        if ((dirtyFlags & 0xeL) != 0) {
            ObservableField<String> level = viewModel != null ? viewModel.getLevelBottomTitle() : null;
            updateRegistration(1, level);
            TextViewBindingAdapter.setText(this.levelText, level != null ? level.get() : null);
        }
    }

    /** Called through DataBindingUtil (DataBinderMapper) for R.layout.achievement_img_share_layout. */
    @NonNull
    public static AchievementImgShareLayoutBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only a root inflated from this layout carries this tag; any other view ends in a
        // RuntimeException.
        if (!"layout/achievement_img_share_layout_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new AchievementImgShareLayoutBinding(bindingComponent, view);
    }
}
