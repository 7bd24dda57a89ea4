/*
 * Binds the unit review screen to a UnitReviewViewModel and a UnitReviewActionsListener. The view
 * model's finished flag decides whether the score is visible and which report-button drawable
 * appears. Its unitReview data supplies the title, both descriptions and the score text.
 * Observable changes and variable setters set bits in dirtyFlags and request a rebind;
 * executeBindings consumes the bits and updates only the views tied to them. Four click listeners
 * built in the constructor all feed _internalCallbackOnClick with a source id that picks the back
 * action on the listener, or the exam, test or report action on the view model.
 */
package com.alvetro.niuwa.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.ImageViewBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.generated.callback.OnClickListener;
import android.graphics.drawable.Drawable;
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
import com.alvetro.niuwa.common.widget.boldfont.BoldTextView;
import com.alvetro.niuwa.logic.network.json.UnitReviewData;
import com.alvetro.niuwa.module.SuperRoadMap.unitreview.UnitReviewActionsListener;
import com.alvetro.niuwa.module.SuperRoadMap.unitreview.UnitReviewViewModel;
import com.makeramen.roundedimageview.RoundedImageView;

public class FragmentUnitReviewBinding extends ViewDataBinding implements OnClickListener.Listener {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Views that have ids but no bound expressions take slots 9 to 12. Slots 0 to 8 are the root
     * and the views with bound text, images, visibility or clicks, located by their layout tags.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.divider, 9);
        sViewsWithIds.put(R.id.tips, 10);
        sViewsWithIds.put(R.id.unit_practise_text, 11);
        sViewsWithIds.put(R.id.unit_test_text, 12);
    }

    @NonNull
    public final ImageView backButton;
    @NonNull
    public final View divider;
    @NonNull
    public final TextView descText;
    @NonNull
    public final BoldTextView titleText;
    @NonNull
    public final TextView unitDescText;
    @NonNull
    public final RoundedImageView examImage;
    @NonNull
    public final TextView practiseText;
    @NonNull
    public final RoundedImageView testImage;
    @NonNull
    public final TextView testText;
    @NonNull
    public final TextView tipsText;
    @NonNull
    public final ImageView reportButton;
    @NonNull
    private final ConstraintLayout rootLayout;
    @NonNull
    private final BoldTextView scoreText;
    // listeners
    @Nullable
    private final View.OnClickListener clickExamListener;
    @Nullable
    private final View.OnClickListener backListener;
    @Nullable
    private final View.OnClickListener reportListener;
    @Nullable
    private final View.OnClickListener testListener;
    /**
     * Read only when the back button is clicked, never in executeBindings, which is why its bit
     * 0x4 is outside every mask there.
     */
    @Nullable
    private UnitReviewActionsListener actionsListener;
    @Nullable
    private UnitReviewViewModel viewModel;
    /**
     * Bits of pending work: 0x1 finished flag (slot 0), 0x2 unitReview field (slot 1), 0x4 actions
     * listener set, 0x8 view model set, 0x10 full invalidation. The -1 start is overwritten by
     * invalidateAll.
     */
    private long dirtyFlags = -1;

    public FragmentUnitReviewBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // Two registration slots (finished in 0, unitReview in 1) and 13 view slots, 0 to 12.
        super(bindingComponent, root, 2);
        final Object[] bindings = mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds);
        this.backButton = (ImageView) bindings[1];
        this.backButton.setTag(null);
        this.divider = (View) bindings[9];
        this.descText = (TextView) bindings[4];
        this.descText.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.scoreText = (BoldTextView) bindings[8];
        this.scoreText.setTag(null);
        this.reportButton = (ImageView) bindings[7];
        this.reportButton.setTag(null);
        this.tipsText = (TextView) bindings[10];
        this.titleText = (BoldTextView) bindings[3];
        this.titleText.setTag(null);
        this.unitDescText = (TextView) bindings[2];
        this.unitDescText.setTag(null);
        this.examImage = (RoundedImageView) bindings[5];
        this.examImage.setTag(null);
        this.practiseText = (TextView) bindings[11];
        this.testImage = (RoundedImageView) bindings[6];
        this.testImage.setTag(null);
        this.testText = (TextView) bindings[12];
        setRootTag(root);
        // listeners
        this.clickExamListener = new OnClickListener(this, 2);
        // Each listener carries a source id for _internalCallbackOnClick: 1 back button, 2 exam
        // image, 3 test image, 4 report button. They are attached to views only in a pass with bit
        // 0x10.
        this.backListener = new OnClickListener(this, 1);
        this.reportListener = new OnClickListener(this, 4);
        this.testListener = new OnClickListener(this, 3);
        // Must run after the listeners exist, because this first full pass is what attaches them
        // to the views.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x10 matches every check in executeBindings (0x1b, 0x19, 0x1a and the listener
            // check). A full pass therefore rereads both observables and reattaches the click
            // listeners.
            dirtyFlags = 0x10L;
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
        // 4 selects the actions listener and 8 the view model; other ids return false.
        if (4 == variableId) {
            setActionsListener((UnitReviewActionsListener) variable);
        } else if (8 == variableId) {
            setViewModel((UnitReviewViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setActionsListener(@Nullable UnitReviewActionsListener ActionsListener) {
        this.actionsListener = ActionsListener;
        synchronized (this) {
            // 0x4 triggers a rebind pass but matches no mask in executeBindings, so no view
            // changes; the new listener is simply read at the next back click.
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Nullable
    public UnitReviewActionsListener getActionsListener() {
        return actionsListener;
    }

    public void setViewModel(@Nullable UnitReviewViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized (this) {
            // 0x8 is in both 0x19 and 0x1a, so a new view model rereads finished and unitReview
            // and moves both slot registrations to its observables.
            dirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }

    @Nullable
    public UnitReviewViewModel getViewModel() {
        return viewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 holds the ObservableBoolean finished and slot 1 the ObservableField of
        // UnitReviewData, matching the updateRegistration calls in executeBindings.
        switch (localFieldId) {
            case 0:
                return onFinishedChanged((ObservableBoolean) object, fieldId);
            case 1:
                return onUnitReviewChanged((ObservableField<UnitReviewData>) object, fieldId);
        }
        return false;
    }

    private boolean onFinishedChanged(ObservableBoolean FinishedChanged, int fieldId) {
        // fieldId 0 is the whole-object id reported when the observable's value is set; any other
        // id is ignored. The unitReview handler below follows the same rule.
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onUnitReviewChanged(ObservableField<UnitReviewData> UnitReviewChanged, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Flags are copied and cleared under the lock, so changes during this pass set new bits
        // and cause another pass.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        UnitReviewActionsListener actionsListener = this.actionsListener;
        Drawable viewModelFinishedGetBooleanReportButtonAndroidDrawableBtnUnitReviewTestreportReportButtonAndroidDrawableBtnUnitReviewUntestreport = null;
        int viewModelFinishedGetViewGONEViewVISIBLE = 0;
        String jsonToJavaUnitReviewJsonValueTtl = null;
        String stringValueOfJsonToJavaUnitReviewJsonValueTestReportScore = null;
        String jsonToJavaUnitReviewJsonValueUnitDesc = null;
        // Read once so the whole pass works from one view model even if setViewModel runs
        // meanwhile.
        UnitReviewViewModel viewModel = this.viewModel;
        String jsonToJavaUnitReviewJsonValueDesc = null;
        UnitReviewData jsonToJavaUnitReviewJsonValue = null;
        boolean viewModelFinishedGetBoolean = false;
        ObservableBoolean viewModelFinished = null;
        ObservableField<UnitReviewData> viewModelUnitReview = null;
        UnitReviewData.TestReport jsonToJavaUnitReviewJsonValueTestReport = null;

        // 0x1b is 0x10, 0x8, 0x2 and 0x1; it leaves out 0x4 because nothing computed here depends
        // on the actions listener.
        if ((dirtyFlags & 0x1bL) != 0) {


            // 0x19 means a full pass, a new view model, or a finished change. A null view model or
            // null observable leaves the flag false.
            if ((dirtyFlags & 0x19L) != 0) {
                if (viewModel != null) {
                    // read ViewModel.finished
                    viewModelFinished = viewModel.getFinished();
                }
                // Registers slot 0 on the current finished observable, dropping any earlier one;
                // null only unregisters.
                updateRegistration(0, viewModelFinished);


                // When finished is true, scoreText becomes VISIBLE and reportButton gets
                // btn_unit_review_testreport. When it is false, including the no-view-model case,
                // scoreText is GONE and the untestreport drawable is used.
                if (viewModelFinished != null) {
                    // read ViewModel.finished.get()
                    viewModelFinishedGetBoolean = viewModelFinished.get();
                }
                if ((dirtyFlags & 0x19L) != 0) {
                    if (viewModelFinishedGetBoolean) {
                        dirtyFlags |= 0x40L | 0x100L;
                    } else {
                        dirtyFlags |= 0x20L | 0x80L;
                    }
                }


                // read ViewModel.finished.get() ? @drawable/btn_unit_review_testreport : @drawable/btn_unit_review_untestreport
                viewModelFinishedGetBooleanReportButtonAndroidDrawableBtnUnitReviewTestreportReportButtonAndroidDrawableBtnUnitReviewUntestreport = viewModelFinishedGetBoolean ? getDrawableFromResource(this.reportButton, R.drawable.btn_unit_review_testreport) : getDrawableFromResource(this.reportButton, R.drawable.btn_unit_review_untestreport);
                // read ViewModel.finished.get() ? View.VISIBLE : View.GONE
                viewModelFinishedGetViewGONEViewVISIBLE = viewModelFinishedGetBoolean ? View.VISIBLE : View.GONE;
            }
            // 0x1a means a full pass, a new view model, or a unitReview change. With no view model
            // or no data, the four strings stay null.
            if ((dirtyFlags & 0x1aL) != 0) {
                if (viewModel != null) {
                    // read ViewModel.unitReview
                    viewModelUnitReview = viewModel.getUnitReview();
                }
                // Registers slot 1 on the current unitReview observable; null only unregisters.
                updateRegistration(1, viewModelUnitReview);


                if (viewModelUnitReview != null) {
                    // read ViewModel.unitReview.get()
                    jsonToJavaUnitReviewJsonValue = viewModelUnitReview.get();
                }


                // The title, test report, unit description and description come straight from the
                // data object's fields; the score string is built afterwards. Example: a
                // testReport with score 85 gives "85".
                if (jsonToJavaUnitReviewJsonValue != null) {
                    // read ViewModel.unitReview.get().ttl
                    jsonToJavaUnitReviewJsonValueTtl = jsonToJavaUnitReviewJsonValue.ttl;
                    // read ViewModel.unitReview.get().testReport
                    jsonToJavaUnitReviewJsonValueTestReport = jsonToJavaUnitReviewJsonValue.testReport;
                    // read ViewModel.unitReview.get().unitDesc
                    jsonToJavaUnitReviewJsonValueUnitDesc = jsonToJavaUnitReviewJsonValue.unitDesc;
                    // read ViewModel.unitReview.get().desc
                    jsonToJavaUnitReviewJsonValueDesc = jsonToJavaUnitReviewJsonValue.desc;
                }


                // read String.valueOf(testReport.score), 0 when there is no test report
                stringValueOfJsonToJavaUnitReviewJsonValueTestReportScore = String.valueOf(jsonToJavaUnitReviewJsonValueTestReport != null ? jsonToJavaUnitReviewJsonValueTestReport.score : 0);
            }
        }
        // The listener fields are final, so they only need attaching on full passes, starting with
        // the constructor's.
        if ((dirtyFlags & 0x10L) != 0) {
            this.backButton.setOnClickListener(this.backListener);
            this.reportButton.setOnClickListener(this.reportListener);
            this.examImage.setOnClickListener(this.clickExamListener);
            this.testImage.setOnClickListener(this.testListener);
        }
        // Uses the same 0x1a mask as the block that computed these strings, so views never get the
        // null defaults of a skipped computation. desc goes to descText, ttl to titleText,
        // unitDesc to unitDescText.
        if ((dirtyFlags & 0x1aL) != 0) {
            TextViewBindingAdapter.setText(this.descText, jsonToJavaUnitReviewJsonValueDesc);
            TextViewBindingAdapter.setText(this.scoreText, stringValueOfJsonToJavaUnitReviewJsonValueTestReportScore);
            TextViewBindingAdapter.setText(this.titleText, jsonToJavaUnitReviewJsonValueTtl);
            TextViewBindingAdapter.setText(this.unitDescText, jsonToJavaUnitReviewJsonValueUnitDesc);
        }
        // Visibility and drawable both follow the finished flag computed under the same 0x19 mask.
        if ((dirtyFlags & 0x19L) != 0) {
            this.scoreText.setVisibility(viewModelFinishedGetViewGONEViewVISIBLE);
            ImageViewBindingAdapter.setImageDrawable(this.reportButton, viewModelFinishedGetBooleanReportButtonAndroidDrawableBtnUnitReviewTestreportReportButtonAndroidDrawableBtnUnitReviewUntestreport);
        }
    }

    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        // localize variables for thread safety
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // actionsListener
        UnitReviewActionsListener actionsListener = this.actionsListener;
        // actionsListener != null
        boolean actionsListenerJavaLangObjectNull = false;
        // viewModel
        UnitReviewViewModel viewModel = this.viewModel;


        // Called by each OnClickListener with the source id it was built with. Listener and view
        // model were copied to locals above, so a concurrent setter cannot null a target between
        // its check and its call. A null target makes the click do nothing, and an unknown id does
        // nothing.
        switch (sourceId) {
            // Id 1, the back button, is the only case that goes to the actions listener.
            case 1: {
                // actionsListener != null
                actionsListenerJavaLangObjectNull = (actionsListener) != (null);
                // actionsListener.onBack()
                if (actionsListenerJavaLangObjectNull) {


                    actionsListener.onBack();
                }
                break;
            }
            // Id 2, examImage, goes to the view model's clickExam.
            case 2: {
                // viewModel != null
                viewModelJavaLangObjectNull = (viewModel) != (null);
                // viewModel.clickExam()
                if (viewModelJavaLangObjectNull) {


                    viewModel.clickExam();
                }
                break;
            }
            // Id 3, testImage, goes to the view model's clickTest.
            case 3: {
                // viewModel != null
                viewModelJavaLangObjectNull = (viewModel) != (null);
                // viewModel.clickTest()
                if (viewModelJavaLangObjectNull) {


                    viewModel.clickTest();
                }
                break;
            }
            // Id 4, reportButton, calls clickReport without checking finished; finished only
            // changes the drawable shown.
            case 4: {
                // viewModel != null
                viewModelJavaLangObjectNull = (viewModel) != (null);
                // viewModel.clickReport()
                if (viewModelJavaLangObjectNull) {


                    viewModel.clickReport();
                }
                break;
            }
        }
    }

    @NonNull
    public static FragmentUnitReviewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default DataBindingComponent; DataBindingUtil attaches to root when
        // attachToRoot is true.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentUnitReviewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<FragmentUnitReviewBinding>inflate(inflater, R.layout.fragment_unit_review, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static FragmentUnitReviewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentUnitReviewBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and binds directly, so no parent layout params are applied.
        return bind(inflater.inflate(R.layout.fragment_unit_review, null, false), bindingComponent);
    }

    @NonNull
    public static FragmentUnitReviewBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentUnitReviewBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only the root of fragment_unit_review carries this tag; any other view raises a
        // RuntimeException showing its tag.
        if (!"layout/fragment_unit_review_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentUnitReviewBinding(bindingComponent, view);
    }

}
