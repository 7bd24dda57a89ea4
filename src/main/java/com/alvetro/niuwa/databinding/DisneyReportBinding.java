/*
 * Binds the lesson report layout to an ScLessonViewModel. The view model's three counters
 * (reportWord, reportSentences, reportOral) are shown as decimal text in wordCount, sentenceCount
 * and oralCount. A setter or an observed counter change sets a bit in dirtyFlags and requests a
 * rebind. executeBindings later takes and clears those bits and rewrites only the text views whose
 * mask matches. Observed counters use registration slots 0 to 2, and onFieldChange maps each slot
 * back to its bit. Instances come from the static inflate and bind methods, which check the root's
 * layout tag before building the binding.
 */
package com.alvetro.niuwa.databinding;

import android.arch.lifecycle.LifecycleOwner;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableInt;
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
import com.alvetro.niuwa.module.disney.ScLessonViewModel;

public class DisneyReportBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps layout view ids to slots 4 to 19 of the array that mapBindings fills. Slots 0 to 3 are
     * not in this map: they are the root and the three counter views, located by their layout
     * tags.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.cover_img, 4);
        sViewsWithIds.put(R.id.divider, 5);
        sViewsWithIds.put(R.id.bg_card, 6);
        sViewsWithIds.put(R.id.icon_image, 7);
        sViewsWithIds.put(R.id.text_learn, 8);
        sViewsWithIds.put(R.id.label, 9);
        sViewsWithIds.put(R.id.content_card, 10);
        sViewsWithIds.put(R.id.title_vocabulary, 11);
        sViewsWithIds.put(R.id.unit_vocabulary, 12);
        sViewsWithIds.put(R.id.split_1, 13);
        sViewsWithIds.put(R.id.title_sentence, 14);
        sViewsWithIds.put(R.id.unit_sentence, 15);
        sViewsWithIds.put(R.id.split_2, 16);
        sViewsWithIds.put(R.id.title_speak, 17);
        sViewsWithIds.put(R.id.unit_speak, 18);
        sViewsWithIds.put(R.id.footer_text, 19);
    }

    @NonNull
    public final TextView oralCount;
    @NonNull
    public final TextView wordCount;
    @NonNull
    public final View headerView;
    @NonNull
    public final TextView sentenceCount;
    @NonNull
    public final View bgCard;
    @NonNull
    public final TextView footerText;
    @NonNull
    public final View contentCard;
    @NonNull
    public final TextView label;
    @NonNull
    public final ConstraintLayout rootLayout;
    @NonNull
    public final View split1;
    @NonNull
    public final View split2;
    @NonNull
    public final TextView textLearn;
    @NonNull
    public final TextView titleSentence;
    @NonNull
    public final TextView titleSpeak;
    @NonNull
    public final TextView titleVocabulary;
    @NonNull
    public final TextView unitSentence;
    @NonNull
    public final TextView unitSpeak;
    @NonNull
    public final TextView unitVocabulary;
    @NonNull
    public final ImageView iconImage;
    @NonNull
    public final ImageView coverImage;
    @Nullable
    private ScLessonViewModel viewModel;
    @Nullable
    private LifecycleOwner lifecycleOwner;
    /**
     * Bits of pending work: 0x1 word counter, 0x2 sentence counter, 0x4 oral counter, 0x8 view
     * model replaced, 0x10 full invalidation. The starting value of -1 is overwritten by
     * invalidateAll in the constructor.
     */
    private long dirtyFlags = -1;

    public DisneyReportBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The 3 is the number of observable registration slots, matching ids 0 to 2 in
        // updateRegistration and onFieldChange. The 20 below is the number of view slots, 0 to 19.
        super(bindingComponent, root, 3);
        final Object[] bindings = mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds);
        this.sentenceCount = (TextView) bindings[2];
        // Slots 0 to 3 are found through their layout tags, which are cleared once the view has
        // been located.
        this.sentenceCount.setTag(null);
        this.oralCount = (TextView) bindings[3];
        this.oralCount.setTag(null);
        this.wordCount = (TextView) bindings[1];
        this.wordCount.setTag(null);
        this.iconImage = (ImageView) bindings[7];
        this.coverImage = (ImageView) bindings[4];
        // Slot 5 holds the view registered under R.id.divider in the static map above.
        this.headerView = (View) bindings[5];
        this.bgCard = (View) bindings[6];
        this.footerText = (TextView) bindings[19];
        this.contentCard = (View) bindings[10];
        this.label = (TextView) bindings[9];
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.split1 = (View) bindings[13];
        this.split2 = (View) bindings[16];
        this.textLearn = (TextView) bindings[8];
        this.titleSentence = (TextView) bindings[14];
        this.titleSpeak = (TextView) bindings[17];
        this.titleVocabulary = (TextView) bindings[11];
        this.unitSentence = (TextView) bindings[15];
        this.unitSpeak = (TextView) bindings[18];
        this.unitVocabulary = (TextView) bindings[12];
        // setRootTag lets DataBindingUtil find this binding from the root view. invalidateAll then
        // schedules the first full pass; without it the counters would keep their layout text
        // until a counter or the view model changes.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Overwrites instead of ORing. 0x10 alone matches every mask in executeBindings (0x19,
            // 0x1a, 0x1c), so all three texts are recomputed anyway.
            dirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any bit still set means executeBindings has not yet consumed a change.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // 7 is the view model's variable id; any other id is left unhandled and reported with
        // false.
        if (7 == variableId) {
            setViewModel((ScLessonViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setViewModel(@Nullable ScLessonViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized (this) {
            // 0x8 is part of all three masks, so a new view model rereads every counter and moves
            // the slot registrations to the new model's observables.
            dirtyFlags |= 0x8L;
        }
        // Tells property listeners of this binding that variable 7 changed, before the rebind is
        // scheduled.
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Nullable
    public ScLessonViewModel getViewModel() {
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
        // Called when an observable registered in a slot changes: slot 0 is reportWord, 1
        // reportSentences, 2 reportOral, as registered in executeBindings. Returning true tells
        // the base class a rebind is needed; unknown slots return false.
        switch (localFieldId) {
            case 0:
                return onWordChanged((ObservableInt) object, fieldId);
            case 1:
                return onSentenceChanged((ObservableInt) object, fieldId);
            case 2:
                return onOralChanged((ObservableInt) object, fieldId);
        }
        return false;
    }

    private boolean onWordChanged(ObservableInt WordChanged, int fieldId) {
        // fieldId 0 is the whole-object id an ObservableInt reports when its value is set; any
        // other id leaves the flags alone and returns false. The same rule holds for the two
        // handlers below.
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onSentenceChanged(ObservableInt SentenceChanged, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    private boolean onOralChanged(ObservableInt OralChanged, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copies and clears the flags under the lock. A change that arrives while this pass runs
        // therefore sets a fresh bit and gets its own pass instead of being lost.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // Read once into a local so a concurrent setViewModel cannot swap the model partway
        // through the pass.
        ScLessonViewModel viewModel = this.viewModel;
        String oralCountText;
        String wordCountText;
        String sentenceCountText;

        // 0x1f covers every flag; with none set, all three texts stay null and no view is touched.
        if ((dirtyFlags & 0x1fL) != 0) {
            // 0x19 means a full pass, a new view model, or a word counter change. Example: if only
            // reportOral changes, dirtyFlags is 0x4, so this block and the sentences block are
            // skipped and only oralCount is rewritten.
            if ((dirtyFlags & 0x19L) != 0) {
                ObservableInt viewModelReportWord = null;
                if (viewModel != null) {
                    // read ViewModel.reportWord
                    viewModelReportWord = viewModel.getReportWord();
                }
                // Puts the current observable in slot 0 and drops the listener on any previous
                // one; with a null view model, null is passed, which only unregisters. A null view
                // model or counter gives the text "0", and a counter holding 12 gives "12".
                updateRegistration(0, viewModelReportWord);
                // read String.valueOf(ViewModel.reportWord.get())
                wordCountText = String.valueOf(viewModelReportWord != null ? viewModelReportWord.get() : 0);
            } else {
                wordCountText = null;
            }
            // 0x1a means a full pass, a new view model, or a sentences counter change (slot 1).
            if ((dirtyFlags & 0x1aL) != 0) {
                ObservableInt viewModelReportSentences = null;
                if (viewModel != null) {
                    // read ViewModel.reportSentences
                    viewModelReportSentences = viewModel.getReportSentences();
                }
                // Same registration step for slot 1; a missing observable again yields "0".
                updateRegistration(1, viewModelReportSentences);
                // read String.valueOf(ViewModel.reportSentences.get())
                sentenceCountText = String.valueOf(viewModelReportSentences != null ? viewModelReportSentences.get() : 0);
            } else {
                sentenceCountText = null;
            }
            // 0x1c means a full pass, a new view model, or an oral counter change (slot 2).
            if ((dirtyFlags & 0x1cL) != 0) {
                ObservableInt viewModelReportOral = null;
                if (viewModel != null) {
                    // read ViewModel.reportOral
                    viewModelReportOral = viewModel.getReportOral();
                }
                updateRegistration(2, viewModelReportOral);
                // read String.valueOf(ViewModel.reportOral.get())
                oralCountText = String.valueOf(viewModelReportOral != null ? viewModelReportOral.get() : 0);
            } else {
                oralCountText = null;
            }
        } else {
            oralCountText = null;
            wordCountText = null;
            sentenceCountText = null;
        }
        // Each setText checks the same mask as the computation above it. A view is written only
        // when its text was actually computed, so the null from a skipped branch never reaches a
        // view.
        if ((dirtyFlags & 0x1aL) != 0) {
            TextViewBindingAdapter.setText(this.sentenceCount, sentenceCountText);
        }
        if ((dirtyFlags & 0x1cL) != 0) {
            TextViewBindingAdapter.setText(this.oralCount, oralCountText);
        }
        if ((dirtyFlags & 0x19L) != 0) {
            TextViewBindingAdapter.setText(this.wordCount, wordCountText);
        }
    }

    @NonNull
    public static DisneyReportBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default DataBindingComponent. The four-argument overload lets DataBindingUtil
        // attach the view to root when attachToRoot is true.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static DisneyReportBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<DisneyReportBinding>inflate(inflater, R.layout.fragment_disney_report, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static DisneyReportBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static DisneyReportBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and binds directly, so no parent layout params are applied to
        // the root.
        return bind(inflater.inflate(R.layout.fragment_disney_report, null, false), bindingComponent);
    }

    @NonNull
    public static DisneyReportBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static DisneyReportBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The layout root carries this tag string. Any other view is rejected with a
        // RuntimeException that shows its actual tag.
        if (!"layout/fragment_disney_report_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new DisneyReportBinding(bindingComponent, view);
    }

}
