/*
 * Binds one report list item to a Report. The recommended level goes to levelText through
 * AchievementBindAdapter.getLevelByTarget, and the creation time, converted by
 * DateUtils.isoToDateString, goes to dateText. There are no observable registrations, so the only
 * triggers are setReport (bit 0x1) and invalidateAll (bit 0x2). Both request a rebind that
 * executeBindings consumes. Static inflate and bind methods create the binding after checking the
 * item_baby_report root tag.
 */
package com.alvetro.niuwa.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.DateUtils;
import com.alvetro.niuwa.common.widget.EnhanceTextView;
import com.alvetro.niuwa.module.report.ui.adapter.AchievementBindAdapter;
import com.alvetro.niuwa.module.test.ui.entrancetest.Report;

public class ItemBabyReportBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Views that have ids but no bindings take slots 3 to 7. Slots 0 to 2 are the root, levelText
     * and dateText.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.bg_card, 3);
        sViewsWithIds.put(R.id.label_report, 4);
        sViewsWithIds.put(R.id.text_level, 5);
        sViewsWithIds.put(R.id.text_test_time, 6);
        sViewsWithIds.put(R.id.watch, 7);
    }

    @NonNull
    public final View bgCard;
    @NonNull
    public final ImageView labelReport;
    @NonNull
    public final EnhanceTextView levelText;
    @NonNull
    public final EnhanceTextView dateText;
    @NonNull
    public final TextView levelTitle;
    /**
     * 根布局
     */
    @NonNull
    private final ConstraintLayout rootLayout;
    @NonNull
    public final TextView testTimeText;
    @NonNull
    public final TextView watchText;
    @Nullable
    private Report report;
    /**
     * Bits: 0x1 report set, 0x2 full invalidation. The -1 start is overwritten in the constructor.
     */
    private long dirtyFlags = -1;

    public ItemBabyReportBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // Zero observable slots, since Report is held as a plain variable. Changes inside a Report
        // that is already set do not refresh the views; setReport must be called again.
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
        this.bgCard = (View) bindings[3];
        this.labelReport = (ImageView) bindings[4];
        this.levelText = (EnhanceTextView) bindings[1];
        this.levelText.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.dateText = (EnhanceTextView) bindings[2];
        this.dateText.setTag(null);
        this.levelTitle = (TextView) bindings[5];
        this.testTimeText = (TextView) bindings[6];
        this.watchText = (TextView) bindings[7];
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
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // 5 is the report variable id; other ids return false.
        if (5 == variableId) {
            setReport((Report) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setReport(@Nullable Report Report) {
        this.report = Report;
        synchronized (this) {
            // Either bit falls in the 0x3 mask, so every setReport call redraws both views, even
            // with the same object.
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Nullable
    public Report getReport() {
        return report;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        Report report = this.report;
        // Both triggers share one mask, so any dirty pass updates both views together.
        long reportDirty = dirtyFlags & 0x3L;
        String createAtText = null;
        String recommendLevel;
        if (reportDirty != 0) {
            // A null report leaves both values null. isoToDateString is still called with that
            // null, and getLevelByTarget receives null.
            if (report != null) {
                // read report.createAtTime and report.recommendLevel
                createAtText = report.getCreateAtTime();
                recommendLevel = report.getRecommendLevel();
            } else {
                recommendLevel = null;
            }
            // The conversion runs on every dirty pass, after the read, so dateText gets the
            // converted form and never the raw time string.
            createAtText = DateUtils.isoToDateString(createAtText);
        } else {
            recommendLevel = null;
        }
        // Same check as the computation, so a clean pass never writes the null defaults to the
        // views.
        if (reportDirty != 0) {
            AchievementBindAdapter.getLevelByTarget(this.levelText, recommendLevel);
            TextViewBindingAdapter.setText(this.dateText, createAtText);
        }
    }

    @NonNull
    public static ItemBabyReportBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ItemBabyReportBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<ItemBabyReportBinding>inflate(inflater, R.layout.item_baby_report, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ItemBabyReportBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ItemBabyReportBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.item_baby_report, null, false), bindingComponent);
    }

    @NonNull
    public static ItemBabyReportBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ItemBabyReportBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only the root of item_baby_report carries this tag; any other view raises a
        // RuntimeException showing its tag.
        if (!"layout/item_baby_report_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemBabyReportBinding(bindingComponent, view);
    }

}
