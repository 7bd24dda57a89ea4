/*
 * Shows the lesson's purchase word by observing the view model's lesson detail rather than
 * observable fields. setViewModel and setLifecycleOwner set 0x1 and request a rebind.
 * executeBindings detaches detailObserver from the model it last watched and, when both a model
 * and an owner are present, observes the new model's detail with that owner. From then on,
 * detailObserver writes btnPurchase each time the detail changes. Until both are set, nothing is
 * observed and the button keeps its inflated state.
 */
package com.alvetro.niuwa.databinding;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.text.TextUtils;
import android.widget.TextView;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.module.disney.CLesson;
import com.alvetro.niuwa.module.disney.ScLessonViewModel;

/**
 * Binding of activity_disney_course_detail, the album lesson screen. With its lifecycle owner it follows the
 * ScLessonViewModel's lesson detail and shows the lesson's purchase button word on btn_purchase, hidden while the
 * lesson offers none; the screen's code sets the other views. Dirty bits: 0x1 view model or owner replaced,
 * 0x2 full rebind.
 */
public class ActivityDisneyCourseDetailBinding extends ViewDataBinding {
    @Nullable
    private ScLessonViewModel viewModel;
    @Nullable
    private LifecycleOwner lifecycleOwner;
    /**
     * The model whose detail detailObserver is attached to, kept so the observer can be removed
     * from that same model after the model or owner is replaced.
     */
    @Nullable
    private ScLessonViewModel observed;
    private final Observer<CLesson> detailObserver = new Observer<CLesson>() {
        @Override
        public void onChanged(@Nullable CLesson lesson) {
            // A missing lesson or purchase button gives null. For example, a word of "" or null
            // hides btnPurchase, and any other word shows it.
            String word = lesson != null && lesson.purchaseButton != null ? lesson.purchaseButton.button : null;
            TextViewBindingAdapter.setText(btnPurchase, word);
            btnPurchase.setVisibility(TextUtils.isEmpty(word) ? View.GONE : View.VISIBLE);
        }
    };
    private long dirtyFlags = -1;

    @NonNull
    public final TextView btnPurchase;

    public ActivityDisneyCourseDetailBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // No observable-field slots: updates arrive through detailObserver, so onFieldChange
        // always returns false.
        super(bindingComponent, root, 0);
        // The mapped array is not kept; btnPurchase is looked up by id on the next line instead.
        mapBindings(bindingComponent, root, 1, null, null);
        btnPurchase = root.findViewById(R.id.btn_purchase);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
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
            setViewModel((ScLessonViewModel) variable);
            return true;
        }
        return false;
    }

    public void setViewModel(@Nullable ScLessonViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Nullable
    public ScLessonViewModel getViewModel() {
        return viewModel;
    }

    /** The owner whose lifecycle the lesson detail is followed in. */
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        // Marks 0x1 like a new model, because the detail must be observed again under the new
        // owner; a null owner means nothing is observed after the next pass.
        this.lifecycleOwner = lifecycleOwner;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        super.requestRebind();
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
        // The bits are cleared without being read, since every pass detaches and re-attaches the
        // observer whatever was dirty.
        synchronized (this) {
            dirtyFlags = 0;
        }
        if (observed != null) {
            // Detaching first stops a replaced model's detail from still writing btnPurchase, and
            // lets the same observer be attached again, possibly under a new owner.
            observed.getDetail().removeObserver(detailObserver);
            observed = null;
        }
        if (viewModel != null && lifecycleOwner != null) {
            observed = viewModel;
            // Delivery follows the owner's lifecycle; the current detail, if there is one, arrives
            // once the owner is active.
            observed.getDetail().observe(lifecycleOwner, detailObserver);
        }
    }

    @NonNull
    public static ActivityDisneyCourseDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Inflates with the default binding component and returns the binding for that layout.
        return DataBindingUtil.<ActivityDisneyCourseDetailBinding>inflate(inflater, R.layout.activity_disney_course_detail, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityDisneyCourseDetailBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityDisneyCourseDetailBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only a root inflated from this layout carries this tag; any other view ends in a
        // RuntimeException.
        if (!"layout/activity_disney_course_detail_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityDisneyCourseDetailBinding(bindingComponent, view);
    }
}
