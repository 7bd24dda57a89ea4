/*
 * Holds an EntranceViewModel and a lifecycle owner without rendering anything. Setting the view
 * model or invalidating marks a dirty bit and requests a rebind, and executeBindings only clears
 * the bits. A pass therefore changes no view, and hasPendingBindings turns false afterwards.
 * Instances come from inflate, through DataBindingUtil with the default component, or from bind on
 * a view inflated from this layout.
 */
package com.alvetro.niuwa.databinding;

import android.arch.lifecycle.LifecycleOwner;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.module.test.ui.entrancetest.EntranceViewModel;

/**
 * Binding of entrance_report_fragment, the report list of the entrance test. It holds the EntranceViewModel; the layout binds no expression to
 * it, the screen's code sets its views. Dirty bits: 0x1 view model replaced, 0x2 full rebind.
 */
public class EntranceReportFragmentBinding extends ViewDataBinding {
    @Nullable
    private EntranceViewModel viewModel;
    @Nullable
    private LifecycleOwner lifecycleOwner;
    private long dirtyFlags = -1;

    public EntranceReportFragmentBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // No observable-field slots, so onFieldChange always returns false.
        super(bindingComponent, root, 0);
        // Only the root is mapped, and the result is not kept: no child view is exposed.
        mapBindings(bindingComponent, root, 1, null, null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Replacing pending bits loses nothing, since executeBindings never reads them.
            dirtyFlags = 0x2L;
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
            // The cast throws ClassCastException for a value of another type under id 1.
            setViewModel((EntranceViewModel) variable);
            return true;
        }
        return false;
    }

    public void setViewModel(@Nullable EntranceViewModel viewModel) {
        // Kept only for getViewModel and for listeners told by notifyPropertyChanged(1); no view
        // reads it.
        this.viewModel = viewModel;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Nullable
    public EntranceViewModel getViewModel() {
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
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Clearing is all a pass does, so afterwards hasPendingBindings returns false until
            // the next setter or invalidateAll.
            dirtyFlags = 0;
        }
    }

    @NonNull
    public static EntranceReportFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.<EntranceReportFragmentBinding>inflate(inflater, R.layout.entrance_report_fragment, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static EntranceReportFragmentBinding bind(@NonNull View view) {
        // Binds with the default component.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static EntranceReportFragmentBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only a root inflated from this layout carries this tag; any other view ends in a
        // RuntimeException.
        if (!"layout/entrance_report_fragment_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new EntranceReportFragmentBinding(bindingComponent, view);
    }
}
