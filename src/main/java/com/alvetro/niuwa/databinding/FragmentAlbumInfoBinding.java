/*
 * Renders four album views from observable fields of the view model. Each field has a slot, and
 * onFieldChange turns a change in slot n into dirty bit 1 << n; setViewModel adds 0x20 and
 * invalidateAll sets 0x40. executeBindings then takes the bits and, for each view, re-registers
 * its slots on the current model's fields and rewrites the view when that view's own bit, 0x20 or
 * 0x40 is set. The lesson count text reads two fields, so it owns two slots and rebinds when
 * either changes.
 */
package com.alvetro.niuwa.databinding;

import android.arch.lifecycle.LifecycleOwner;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.module.disney.DisneyViewModel;
import com.bumptech.glide.Glide;

/**
 * Binding of fragment_album_info, the album introduction. It shows the DisneyViewModel's album title, cover,
 * lesson count (has of all) and purchase button word; the purchase button is hidden while the album offers none.
 * Dirty bits: 0x1 title, 0x2 cover, 0x4 has, 0x8 all, 0x10 purchase button, 0x20 view model replaced,
 * 0x40 full rebind.
 */
public class FragmentAlbumInfoBinding extends ViewDataBinding {
    /**
     * Maps ids to indices of the mapBindings array; index 0 is the root, which no field uses.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.info_title, 1);
        sViewsWithIds.put(R.id.info_cover, 2);
        sViewsWithIds.put(R.id.info_progress, 3);
        sViewsWithIds.put(R.id.btn_purchase, 4);
    }

    @NonNull
    public final TextView infoTitle;
    @NonNull
    public final ImageView infoCover;
    @NonNull
    public final TextView infoProgress;
    @NonNull
    public final TextView btnPurchase;
    @Nullable
    private DisneyViewModel viewModel;
    @Nullable
    private LifecycleOwner lifecycleOwner;
    private long dirtyFlags = -1;

    public FragmentAlbumInfoBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // Five slots, 0 to 4: title, cover, has, all and purchase button, in the order used by
        // updateRegistration.
        super(bindingComponent, root, 5);
        final Object[] bindings = mapBindings(bindingComponent, root, 5, null, sViewsWithIds);
        this.infoTitle = (TextView) bindings[1];
        this.infoCover = (ImageView) bindings[2];
        this.infoProgress = (TextView) bindings[3];
        this.btnPurchase = (TextView) bindings[4];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Only 0x40 is kept, and it is in every mask, so all four views are rebound.
            dirtyFlags = 0x40L;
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
        // 1 is the variable id for viewModel.
        if (1 == variableId) {
            setViewModel((DisneyViewModel) variable);
            return true;
        }
        return false;
    }

    public void setViewModel(@Nullable DisneyViewModel viewModel) {
        // Stored before 0x20 is set, so the requested pass reads the new model and moves all five
        // slots onto its fields.
        this.viewModel = viewModel;
        synchronized (this) {
            dirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Nullable
    public DisneyViewModel getViewModel() {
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
        // localFieldId is the slot passed to updateRegistration: slot n sets bit 1 << n.
        if (localFieldId >= 0 && localFieldId < 5 && fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 1L << localFieldId;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long flags;
        synchronized (this) {
            // Bits are taken and cleared under the lock, so changes that arrive during the pass
            // wait for the next one.
            flags = dirtyFlags;
            dirtyFlags = 0;
        }
        DisneyViewModel model = viewModel;
        // 0x61 is title (0x1), new model (0x20) or full rebind (0x40); the masks below follow the
        // same pattern with 0x2, 0x4|0x8 and 0x10.
        if ((flags & 0x61L) != 0) {
            ObservableField<String> title = model != null ? model.getTitle() : null;
            updateRegistration(0, title);
            TextViewBindingAdapter.setText(infoTitle, title != null ? title.get() : null);
        }
        if ((flags & 0x62L) != 0) {
            ObservableField<String> cover = model != null ? model.getCover() : null;
            updateRegistration(1, cover);
            String url = cover != null ? cover.get() : null;
            // With a null or empty URL no load starts, and whatever image is already shown stays.
            if (!TextUtils.isEmpty(url)) {
                Glide.with(infoCover.getContext()).load(url).into(infoCover);
            }
        }
        // 0x6c covers has (0x4) and all (0x8): the string needs both numbers, so a change of
        // either rebuilds it.
        if ((flags & 0x6cL) != 0) {
            ObservableInt has = model != null ? model.getHas() : null;
            ObservableInt all = model != null ? model.getAll() : null;
            updateRegistration(2, has);
            updateRegistration(3, all);
            // A missing model or field counts as 0; with has 3 and all 10, the format receives 3
            // and then 10.
            TextViewBindingAdapter.setText(infoProgress, infoProgress.getResources().getString(R.string.album_progress,
                    has != null ? has.get() : 0, all != null ? all.get() : 0));
        }
        if ((flags & 0x70L) != 0) {
            ObservableField<String> button = model != null ? model.getPurchaseButton() : null;
            updateRegistration(4, button);
            String word = button != null ? button.get() : null;
            TextViewBindingAdapter.setText(btnPurchase, word);
            // A null or empty word hides the button; any other word shows it.
            btnPurchase.setVisibility(TextUtils.isEmpty(word) ? View.GONE : View.VISIBLE);
        }
    }

    @NonNull
    public static FragmentAlbumInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.<FragmentAlbumInfoBinding>inflate(inflater, R.layout.fragment_album_info, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentAlbumInfoBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentAlbumInfoBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only a root inflated from this layout carries this tag; any other view ends in a
        // RuntimeException.
        if (!"layout/fragment_album_info_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentAlbumInfoBinding(bindingComponent, view);
    }
}
