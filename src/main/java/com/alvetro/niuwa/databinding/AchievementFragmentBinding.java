/*
 * Binds the achievement screen's inflated views to an AchievementViewModel and keeps them in step
 * with the model's seventeen observable fields. The constructor pulls 69 views out of the layout
 * through mapBindings, clears the tags on slots 0 to 33, takes slots 34 to 68 from the id table in
 * the static block, and then calls invalidateAll. A change in any observable reaches
 * onFieldChange, which sets that field's bit in dirtyFlags and returns true so the base class
 * schedules a rebind. executeBindings then takes and clears the bits, re-reads only the fields
 * whose bits are set, re-registers their listeners, and writes text, images and visibilities into
 * the views. setViewModel and invalidateAll set bits that every block's mask contains, so either
 * one forces a full pass.
 */
package com.alvetro.niuwa.databinding;

import android.arch.lifecycle.LifecycleOwner;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.ImageViewBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.widget.EnhanceTextView;
import com.alvetro.niuwa.common.widget.IgnoreMoveRecyclerView;
import com.alvetro.niuwa.common.widget.boldfont.BoldTextView;
import com.alvetro.niuwa.common.widget.circleprogressbar.GradientProgressBar;
import com.alvetro.niuwa.common.widget.customview.StudyChartView;
import com.alvetro.niuwa.common.widget.customview.SuperView;
import com.alvetro.niuwa.module.report.ui.achievement.Achievement;
import com.alvetro.niuwa.module.report.ui.achievement.AchievementViewModel;
import com.alvetro.niuwa.module.report.ui.adapter.AchievementBindAdapter;
import com.makeramen.roundedimageview.RoundedImageView;

public class AchievementFragmentBinding extends ViewDataBinding {

    /**
     * No other layouts are included, so mapBindings has no nested bindings to resolve, and
     * hasPendingBindings only has to check this class's own flags.
     */
    @Nullable
    private static final IncludedLayouts includedLayouts;
    @Nullable
    private static final SparseIntArray viewIdsSparseArray;

    static {
        includedLayouts = null;
        // Maps view ids that have no bound expression to fixed slots 34 to 68 of the array that
        // mapBindings returns. For example, completed_lesson goes to slot 36, which the
        // constructor casts into completedLessonLayout. If a slot number changes here, the
        // matching bindings[n] cast in the constructor must change with it, or the wrong view is
        // cast and a ClassCastException can follow.
        viewIdsSparseArray = new SparseIntArray();
        viewIdsSparseArray.put(com.alvetro.niuwa.R.id.container_achievement, 34);
        viewIdsSparseArray.put(com.alvetro.niuwa.R.id.container_progress, 35);
        viewIdsSparseArray.put(com.alvetro.niuwa.R.id.completed_lesson, 36);
        viewIdsSparseArray.put(com.alvetro.niuwa.R.id.completed_song, 37);
        viewIdsSparseArray.put(com.alvetro.niuwa.R.id.completed_vocabs, 38);
        viewIdsSparseArray.put(com.alvetro.niuwa.R.id.completed_sentence, 39);
        viewIdsSparseArray.put(com.alvetro.niuwa.R.id.container_level, 40);
        viewIdsSparseArray.put(com.alvetro.niuwa.R.id.text_current_level, 41);
        viewIdsSparseArray.put(com.alvetro.niuwa.R.id.chart_container, 42);
        viewIdsSparseArray.put(com.alvetro.niuwa.R.id.chart_remark, 43);
        viewIdsSparseArray.put(com.alvetro.niuwa.R.id.img_teacher_test, 44);
        viewIdsSparseArray.put(R.id.img_listen, 45);
        viewIdsSparseArray.put(com.alvetro.niuwa.R.id.text_listen, 46);
        viewIdsSparseArray.put(com.alvetro.niuwa.R.id.practice_listening, 47);
        viewIdsSparseArray.put(R.id.progress_listen, 48);
        viewIdsSparseArray.put(com.alvetro.niuwa.R.id.text_speak, 49);
        viewIdsSparseArray.put(com.alvetro.niuwa.R.id.practice_speaking, 50);
        viewIdsSparseArray.put(R.id.progress_speak, 51);
        viewIdsSparseArray.put(com.alvetro.niuwa.R.id.text_read, 52);
        viewIdsSparseArray.put(com.alvetro.niuwa.R.id.practice_reading, 53);
        viewIdsSparseArray.put(R.id.progress_read, 54);
        viewIdsSparseArray.put(com.alvetro.niuwa.R.id.text_write, 55);
        viewIdsSparseArray.put(com.alvetro.niuwa.R.id.practice_writing, 56);
        viewIdsSparseArray.put(R.id.progress_write, 57);
        viewIdsSparseArray.put(com.alvetro.niuwa.R.id.img_teacher, 58);
        viewIdsSparseArray.put(com.alvetro.niuwa.R.id.img_tips, 59);
        viewIdsSparseArray.put(R.id.tv_tips, 60);
        viewIdsSparseArray.put(R.id.stage_title, 61);
        viewIdsSparseArray.put(R.id.progress_title, 62);
        viewIdsSparseArray.put(R.id.progress_done_num, 63);
        viewIdsSparseArray.put(R.id.progress_special, 64);
        viewIdsSparseArray.put(com.alvetro.niuwa.R.id.top_bar, 65);
        viewIdsSparseArray.put(R.id.back, 66);
        viewIdsSparseArray.put(R.id.title_view, 67);
        viewIdsSparseArray.put(R.id.bg, 68);
    }

    /**
     * Each view field holds the view at one slot of the mapBindings result. It is assigned once in
     * the constructor and never replaced, so callers can keep references for the life of the
     * binding.
     */
    @NonNull
    public final RelativeLayout rootLayout;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final TextView averageScoreText;
    @NonNull
    public final RoundedImageView avatarImage;
    @NonNull
    public final TextView nameText;
    @NonNull
    public final ImageView tipsImage;
    @NonNull
    public final RelativeLayout levelContainer;
    @NonNull
    public final RelativeLayout chartContainer;
    @NonNull
    public final StudyChartView studyChart;
    @NonNull
    public final LinearLayout completedLessonLayout;
    @NonNull
    public final LinearLayout completedSentenceLayout;
    @NonNull
    public final LinearLayout completedSongLayout;
    @NonNull
    public final LinearLayout completedVocabsLayout;
    @NonNull
    public final LinearLayout achievementLayout;
    @NonNull
    public final RelativeLayout teacherTestLayout;
    @NonNull
    public final RelativeLayout levelInfoLayout;
    @NonNull
    public final LinearLayout progressLayout;
    @NonNull
    public final TextView listenCountText;
    @NonNull
    public final TextView speakCountText;
    @NonNull
    public final TextView practiceSpeakText;
    @NonNull
    public final TextView writeCountText;
    @NonNull
    public final TextView levelTitleText;
    @NonNull
    public final TextView teacherLabelText;
    @NonNull
    public final TextView nowButtonText;
    @NonNull
    public final ImageView avatarFrameImage;
    @NonNull
    public final ImageView teacherImage;
    @NonNull
    public final ImageView teacherTestImage;
    @NonNull
    public final ImageView tipsIcon;
    @NonNull
    public final ImageView nowButtonIcon;
    @NonNull
    public final TextView levelCompletedText;
    @NonNull
    public final SuperView superView;
    @NonNull
    public final EnhanceTextView metricWatchText;
    @NonNull
    public final EnhanceTextView metricPlayText;
    @NonNull
    public final EnhanceTextView metricReadText;
    @NonNull
    public final EnhanceTextView metricListenText;
    /**
     * Each private view from here down is written by executeBindings and nowhere else apart from
     * the constructor. Its content depends only on the view model, so it is not exposed to
     * callers.
     */
    @NonNull
    private final EnhanceTextView deltaLessonsText;
    @NonNull
    private final EnhanceTextView totalVocabsText;
    @NonNull
    private final RelativeLayout entranceTestLayout;
    @NonNull
    private final EnhanceTextView deltaSentencesText;
    @NonNull
    private final EnhanceTextView totalSentencesText;
    @NonNull
    private final TextView entranceTestText;
    @NonNull
    private final EnhanceTextView levelBottomText;
    @NonNull
    private final RelativeLayout hideEntranceLayout;
    @NonNull
    private final RelativeLayout babyWorksLayout;
    @NonNull
    private final TextView babyWorksText;
    @NonNull
    private final TextView scoreValueText;
    @NonNull
    private final EnhanceTextView deltaSongsText;
    @NonNull
    private final EnhanceTextView totalLessonsText;
    @NonNull
    private final RelativeLayout vocabsLayout;
    @NonNull
    private final EnhanceTextView deltaVocabsText;
    @NonNull
    private final EnhanceTextView totalSongsText;
    @NonNull
    private final RelativeLayout sentencesLayout;
    /**
     * executeBindings never writes these id-table views. The binding only exposes them.
     */
    @NonNull
    public final TextView completedLessonsText;
    @NonNull
    public final TextView listenPracticeText;
    @NonNull
    public final TextView readPracticeText;
    @NonNull
    public final TextView speakPracticeText;
    @NonNull
    public final TextView writePracticeText;
    @NonNull
    public final GradientProgressBar listenProgress;
    @NonNull
    public final GradientProgressBar readProgress;
    @NonNull
    public final GradientProgressBar speakProgress;
    @NonNull
    public final GradientProgressBar writeProgress;
    @NonNull
    public final TextView levelValueText;
    @NonNull
    public final EnhanceTextView listenLabelText;
    @NonNull
    public final EnhanceTextView readLabelText;
    @NonNull
    public final EnhanceTextView speakLabelText;
    @NonNull
    public final EnhanceTextView writeLabelText;
    @NonNull
    public final RelativeLayout topBarLayout;
    @NonNull
    public final BoldTextView boldTitleText;
    @NonNull
    public final IgnoreMoveRecyclerView commentList;
    /**
     * Source of every bound value. It may be null; then every block in executeBindings keeps its
     * defaults, such as 0, false or null strings, and every observable slot is registered with
     * null.
     */
    @Nullable
    private AchievementViewModel viewModel;
    /**
     * Only stored and returned; executeBindings never reads it.
     */
    @Nullable
    private LifecycleOwner lifecycleOwner;
    /**
     * Pending-change mask, guarded by synchronized(this). Bits 0 to 16 match observable slots 0 to
     * 16 (slot n sets 1 << n), bit 0x20000 marks a new view model, and bit 0x40000 marks
     * invalidateAll. It starts at -1, with all bits set, until the constructor's invalidateAll
     * replaces it with 0x40000.
     */
    private long dirtyFlags = -1;

    /**
     * Must get the root of an achievement_fragment layout. bind checks this before calling the
     * constructor.
     */
    public AchievementFragmentBinding(@NonNull DataBindingComponent bindingComponent,
        @NonNull View root) {
        // 17 is the number of observable slots the base class tracks. It must match the local ids
        // 0 to 16 that onFieldChange dispatches on and that executeBindings passes to
        // updateRegistration.
        super(bindingComponent, root, 17);
        // Walks the view tree and fills an array of 69 entries: tagged bound views at their slots
        // 0 to 33, and the ids from viewIdsSparseArray at slots 34 to 68.
        final Object[] bindings = mapBindings(bindingComponent, root, 69,
            includedLayouts, viewIdsSparseArray);
        // Slot 0 is the layout root. Like every tagged view (slots 0 to 33), its tag is cleared
        // once it has been found, so the tag is free for other use.
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.titleText = (TextView) bindings[62];
        this.averageScoreText = (TextView) bindings[20];
        this.averageScoreText.setTag(null);
        this.avatarImage = (RoundedImageView) bindings[1];
        this.avatarImage.setTag(null);
        this.nameText = (TextView) bindings[2];
        this.nameText.setTag(null);
        this.tipsImage = (ImageView) bindings[66];
        this.levelContainer = (RelativeLayout) bindings[42];
        this.chartContainer = (RelativeLayout) bindings[43];
        this.studyChart = (StudyChartView) bindings[17];
        this.studyChart.setTag(null);
        this.completedLessonLayout = (LinearLayout) bindings[36];
        this.completedSentenceLayout = (LinearLayout) bindings[39];
        this.completedSongLayout = (LinearLayout) bindings[37];
        this.completedVocabsLayout = (LinearLayout) bindings[38];
        this.achievementLayout = (LinearLayout) bindings[34];
        this.teacherTestLayout = (RelativeLayout) bindings[45];
        this.levelInfoLayout = (RelativeLayout) bindings[40];
        this.progressLayout = (LinearLayout) bindings[35];
        this.listenCountText = (TextView) bindings[24];
        this.listenCountText.setTag(null);
        this.speakCountText = (TextView) bindings[26];
        this.speakCountText.setTag(null);
        this.practiceSpeakText = (TextView) bindings[25];
        this.practiceSpeakText.setTag(null);
        this.writeCountText = (TextView) bindings[27];
        this.writeCountText.setTag(null);
        this.levelTitleText = (TextView) bindings[16];
        this.levelTitleText.setTag(null);
        this.teacherLabelText = (TextView) bindings[61];
        this.nowButtonText = (TextView) bindings[23];
        this.nowButtonText.setTag(null);
        this.avatarFrameImage = (ImageView) bindings[68];
        this.teacherImage = (ImageView) bindings[58];
        this.teacherTestImage = (ImageView) bindings[44];
        this.tipsIcon = (ImageView) bindings[59];
        this.nowButtonIcon = (ImageView) bindings[22];
        this.nowButtonIcon.setTag(null);
        this.levelCompletedText = (TextView) bindings[19];
        this.levelCompletedText.setTag(null);
        this.superView = (SuperView) bindings[64];
        this.metricWatchText = (EnhanceTextView) bindings[30];
        this.metricWatchText.setTag(null);
        this.metricPlayText = (EnhanceTextView) bindings[32];
        this.metricPlayText.setTag(null);
        this.metricReadText = (EnhanceTextView) bindings[33];
        this.metricReadText.setTag(null);
        this.metricListenText = (EnhanceTextView) bindings[31];
        this.metricListenText.setTag(null);
        this.deltaLessonsText = (EnhanceTextView) bindings[10];
        this.deltaLessonsText.setTag(null);
        this.totalVocabsText = (EnhanceTextView) bindings[11];
        this.totalVocabsText.setTag(null);
        this.entranceTestLayout = (RelativeLayout) bindings[12];
        this.entranceTestLayout.setTag(null);
        this.deltaSentencesText = (EnhanceTextView) bindings[13];
        this.deltaSentencesText.setTag(null);
        this.totalSentencesText = (EnhanceTextView) bindings[14];
        this.totalSentencesText.setTag(null);
        this.entranceTestText = (TextView) bindings[15];
        this.entranceTestText.setTag(null);
        this.levelBottomText = (EnhanceTextView) bindings[18];
        this.levelBottomText.setTag(null);
        this.hideEntranceLayout = (RelativeLayout) bindings[21];
        this.hideEntranceLayout.setTag(null);
        this.babyWorksLayout = (RelativeLayout) bindings[28];
        this.babyWorksLayout.setTag(null);
        this.babyWorksText = (TextView) bindings[29];
        this.babyWorksText.setTag(null);
        this.scoreValueText = (TextView) bindings[3];
        this.scoreValueText.setTag(null);
        this.deltaSongsText = (EnhanceTextView) bindings[4];
        this.deltaSongsText.setTag(null);
        this.totalLessonsText = (EnhanceTextView) bindings[5];
        this.totalLessonsText.setTag(null);
        this.vocabsLayout = (RelativeLayout) bindings[6];
        this.vocabsLayout.setTag(null);
        this.deltaVocabsText = (EnhanceTextView) bindings[7];
        this.deltaVocabsText.setTag(null);
        this.totalSongsText = (EnhanceTextView) bindings[8];
        this.totalSongsText.setTag(null);
        this.sentencesLayout = (RelativeLayout) bindings[9];
        this.sentencesLayout.setTag(null);
        this.completedLessonsText = (TextView) bindings[63];
        this.listenPracticeText = (TextView) bindings[47];
        this.readPracticeText = (TextView) bindings[53];
        this.speakPracticeText = (TextView) bindings[50];
        this.writePracticeText = (TextView) bindings[56];
        this.listenProgress = (GradientProgressBar) bindings[48];
        this.readProgress = (GradientProgressBar) bindings[54];
        this.speakProgress = (GradientProgressBar) bindings[51];
        this.writeProgress = (GradientProgressBar) bindings[57];
        this.levelValueText = (TextView) bindings[41];
        this.listenLabelText = (EnhanceTextView) bindings[46];
        this.readLabelText = (EnhanceTextView) bindings[52];
        this.speakLabelText = (EnhanceTextView) bindings[49];
        this.writeLabelText = (EnhanceTextView) bindings[55];
        this.topBarLayout = (RelativeLayout) bindings[65];
        this.boldTitleText = (BoldTextView) bindings[67];
        this.commentList = (IgnoreMoveRecyclerView) bindings[60];
        // Attaches this binding to the root view, so library lookups from the view find it.
        setRootTag(root);
        // Called last, so that every final field is assigned before the first rebind is scheduled.
        // It sets the flag that opens every block of the first executeBindings pass.
        invalidateAll();
    }

    /**
     * Overwrites dirtyFlags instead of OR-ing into it. Losing earlier bits does no harm: 0x40000
     * is part of every block mask in executeBindings, so every block runs on the next pass.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x40000l;
        }
        // Only schedules the pass; the views change later, when executeBindings runs.
        requestRebind();
    }

    /**
     * Reports true while any bit is set. The flag is cleared at the start of executeBindings, so
     * this turns false as soon as a pass begins.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only variable id 7 is known; it is the same id setViewModel reports through
     * notifyPropertyChanged. Any other id returns false so the caller knows nothing was set. If id
     * 7 gets an object that is not an AchievementViewModel, the cast throws ClassCastException.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (7 == variableId) {
            setViewModel((AchievementViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * The field is written before the lock, and only bit 0x20000 is set under it. The next pass
     * re-reads all seventeen observables of the new model, and its updateRegistration calls move
     * each listener off the old model's fields. For example, setViewModel(null) leads to a pass in
     * which every view gets its default value.
     */
    public void setViewModel(@Nullable AchievementViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            dirtyFlags |= 0x20000l;
        }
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

    /**
     * localFieldId is the slot that executeBindings gave to updateRegistration for that
     * observable; slot n maps to dirty bit 1 << n. Returning true tells the base class to schedule
     * a rebind. Changes with a fieldId other than 0, which is the whole-value change that
     * ObservableField and its primitive variants send on set, return false and cause no rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeLevel((ObservableField<Achievement.CurrentLevel>) object, fieldId);
            case 1 :
                return onChangeSpeakAbility((ObservableField<Achievement.SubAbility>) object, fieldId);
            case 2 :
                return onChangeWriteAbility((ObservableField<Achievement.SubAbility>) object, fieldId);
            case 3 :
                return onChangeMetric((ObservableField<Achievement.BasicMetric>) object, fieldId);
            case 4 :
                return onChangeReadAbility((ObservableField<Achievement.SubAbility>) object, fieldId);
            case 5 :
                return onChangeLevelTitle((ObservableField<String>) object, fieldId);
            case 6 :
                return onChangeTotal((ObservableField<Achievement.Progress>) object, fieldId);
            case 7 :
                return onChangeTotalWorks((ObservableInt) object, fieldId);
            case 8 :
                return onChangeCurBabyName((ObservableField<String>) object, fieldId);
            case 9 :
                return onChangeProcessComment((ObservableInt) object, fieldId);
            case 10 :
                return onChangeDelta((ObservableField<Achievement.Progress>) object, fieldId);
            case 11 :
                return onChangeMc((ObservableBoolean) object, fieldId);
            case 12 :
                return onChangeListenAbility((ObservableField<Achievement.SubAbility>) object, fieldId);
            case 13 :
                return onChangeLevelBottomTitle((ObservableField<String>) object, fieldId);
            case 14 :
                return onChangeShowTips((ObservableBoolean) object, fieldId);
            case 15 :
                return onChangeHideEntranceTest((ObservableBoolean) object, fieldId);
            case 16 :
                return onChangeAvatar((ObservableField<String>) object, fieldId);
        }
        // An unknown slot marks nothing dirty and triggers no rebind.
        return false;
    }
    /**
     * Bit 0x1 opens the level block, whose mask 0x60801 also takes the mc bit.
     */
    private boolean onChangeLevel(ObservableField<Achievement.CurrentLevel> viewModelLevel, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x1l;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSpeakAbility(ObservableField<Achievement.SubAbility> viewModelSpeakAbility, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x2l;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeWriteAbility(ObservableField<Achievement.SubAbility> viewModelWriteAbility, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x4l;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeMetric(ObservableField<Achievement.BasicMetric> viewModelMetric, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x8l;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeReadAbility(ObservableField<Achievement.SubAbility> viewModelReadAbility, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x10l;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeLevelTitle(ObservableField<String> viewModelLevelTitle, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x20l;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeTotal(ObservableField<Achievement.Progress> viewModelTotal, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x40l;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeTotalWorks(ObservableInt viewModelTotalWorks, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x80l;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeCurBabyName(ObservableField<String> viewModelCurBabyName, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x100l;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x200 drives only scoreValueText.
     */
    private boolean onChangeProcessComment(ObservableInt viewModelProcessComment, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x200l;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDelta(ObservableField<Achievement.Progress> viewModelDelta, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x400l;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x800 opens both the mc block and the level block, because the visibility of the average
     * score depends on mc as well as on the level's score.
     */
    private boolean onChangeMc(ObservableBoolean viewModelMc, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x800l;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeListenAbility(ObservableField<Achievement.SubAbility> viewModelListenAbility, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x1000l;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeLevelBottomTitle(ObservableField<String> viewModelLevelBottomTitle, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x2000l;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeShowTips(ObservableBoolean viewModelShowTips, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x4000l;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeHideEntranceTest(ObservableBoolean viewModelHideEntranceTest, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x8000l;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x10000 feeds one URL into both avatarImage and studyChart.
     */
    private boolean onChangeAvatar(ObservableField<String> viewModelAvatar, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x10000l;
            }
            return true;
        }
        return false;
    }

    /**
     * Runs the pending updates. Each block below computes values only when its mask meets the
     * snapshot, and each write at the end is guarded by the same mask, so a view is never reset to
     * a default from a block that did not run.
     */
    @Override
    protected void executeBindings() {
        // The snapshot is taken and the shared mask cleared under one lock. A change that arrives
        // during the pass therefore sets fresh bits and schedules another rebind instead of being
        // wiped out.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // Read once, so the whole pass works against one model even if setViewModel runs at the
        // same time.
        AchievementViewModel viewModel = this.viewModel;
        float viewModelLevelPercent = 0f;
        int viewModelMetricPlay = 0;
        String viewModelAvatarGet = null;
        String viewModelCurBabyNameGet = null;
        String nowButtonString = null;
        String listenCountString = null;
        String readCountString = null;
        String speakCountString = null;
        Drawable nowButtonDrawable = null;
        String levelCompletedString = null;
        String averageScoreString = null;
        ObservableBoolean viewModelMc = null;
        String writeCountString = null;
        String viewModelLevelTitleGet = null;
        String metricListenString = null;
        String metricPlayString = null;
        String metricReadString = null;
        String metricWatchString = null;
        String deltaVocabsString = null;
        String deltaSentencesString = null;
        String deltaLessonsString = null;
        String deltaSongsString = null;
        String totalVocabsString = null;
        String totalSentencesString = null;
        String totalLessonsString = null;
        String totalSongsString = null;
        String viewModelLevelBottomTitleGet = null;
        String babyWorksString = null;
        int babyCourseVisibility = 0;
        int vocabVisibility = 0;
        int notBabyCourseVisibility = 0;
        boolean noAverageScore = false;
        int showTipsVisibility = 0;
        int hideEntranceTestVisibility = 0;
        int mcVisibility = 0;
        int viewModelProcessCommentGet = 0;
        // Starts at 0, which is View.VISIBLE, so the average score shows unless the checks below
        // hide it.
        int averageScoreVisibility = 0;
        boolean viewModelMcGet = false;

        // 0x7ffff covers bits 0 to 18, that is, every observable slot plus the view-model and
        // invalidate bits.
        if ((dirtyFlags & 0x7ffffL) != 0) {

            // The level is read again when mc changes, because noAverageScore is needed below to
            // decide the visibility of the average score.
            if ((dirtyFlags & 0x60801L) != 0) {
                ObservableField<Achievement.CurrentLevel> viewModelLevel = null;
                Achievement.CurrentLevel viewModelLevelGet = null;

                if (viewModel != null) {
                    // read viewModel.level
                    viewModelLevel = viewModel.getLevel();
                }
                // Registers a listener on the level field for slot 0; passing null drops any
                // earlier listener.
                updateRegistration(0, viewModelLevel);

                if (viewModelLevel != null) {
                    // read viewModel.level.get()
                    viewModelLevelGet = viewModelLevel.get();
                }

                // The level-only part. An mc change alone skips it, so none of the level strings
                // are rebuilt.
                if ((dirtyFlags & 0x60001L) != 0) {
                    int completedNumber = 0;
                    int entranceTestType = 0;
                    boolean babyCourse = false;
                    boolean vocabVisible = false;
                    String averageScoreStr = null;

                    // With a null level every value keeps its default: not a baby course, percent
                    // 0, completed 0, vocab hidden, entrance type 0.
                    if (viewModelLevelGet != null) {
                        babyCourse = viewModelLevelGet.isBabyCourse();
                        viewModelLevelPercent = viewModelLevelGet.getPercent();
                        completedNumber = viewModelLevelGet.getCompletedNumber();
                        vocabVisible = viewModelLevelGet.isVocabVisible();
                        averageScoreStr = viewModelLevelGet.getAverageScoreStr();
                        entranceTestType = viewModelLevelGet.getEntranceTestType();
                    }
                    if ((dirtyFlags & 0x60001L) != 0) {
                        // These high bits exist only in the local snapshot, since the shared mask
                        // was already cleared, so they never carry over into a later pass.
                        if (babyCourse) {
                            dirtyFlags |= 0x400000L;
                            dirtyFlags |= 0x4000000L;
                        } else {
                            dirtyFlags |= 0x200000L;
                            dirtyFlags |= 0x2000000L;
                        }
                    }
                    if ((dirtyFlags & 0x60001L) != 0) {
                        if (vocabVisible) {
                            dirtyFlags |= 0x100000L;
                        } else {
                            dirtyFlags |= 0x80000L;
                        }
                    }

                    // Worked case: babyCourse true gives entranceTestLayout GONE and vocabsLayout
                    // VISIBLE; false gives the reverse.
                    notBabyCourseVisibility = babyCourse ? View.GONE : View.VISIBLE;
                    babyCourseVisibility = babyCourse ? View.VISIBLE : View.GONE;
                    // For example, completedNumber 5 is formatted into the level_completed_lesson
                    // string, which is later styled by scaleNumberInWhiteText.
                    levelCompletedString = levelCompletedText.getResources()
                            .getString(R.string.level_completed_lesson, Integer.valueOf(completedNumber));
                    vocabVisibility = vocabVisible ? View.VISIBLE : View.GONE;
                    averageScoreString = averageScoreText.getResources()
                            .getString(R.string.average_score, averageScoreStr);

                    // entrance test type 1 shows the "test now" button, anything else the "watch now" button
                    boolean entranceTest = entranceTestType == 1;
                    if ((dirtyFlags & 0x60001L) != 0) {
                        if (entranceTest) {
                            dirtyFlags |= 0x40000000L;
                            dirtyFlags |= 0x400000000L;
                        } else {
                            dirtyFlags |= 0x20000000L;
                            dirtyFlags |= 0x200000000L;
                        }
                    }
                    nowButtonString = nowButtonText.getResources()
                            .getString(entranceTest ? R.string.test_now : R.string.watch_now);
                    // The drawable is loaded through nowButtonIcon's own resources.
                    nowButtonDrawable = getDrawableFromResource(nowButtonIcon,
                            entranceTest ? R.drawable.img_tips_test : R.drawable.img_tips_choose);
                }

                // A null level counts as score 0, so noAverageScore is true and the score is
                // hidden. A score of 72.5 gives false.
                noAverageScore = (viewModelLevelGet != null ? viewModelLevelGet.getAverageScore() : 0f) <= 0f;
                // 0x800000 is set only when a score exists. That bit is what makes the later block
                // read mc.
                if ((dirtyFlags & 0x60801L) != 0) {
                    if (noAverageScore) {
                        dirtyFlags |= 0x1000000L;
                    } else {
                        dirtyFlags |= 0x800000L;
                    }
                }
            }

            // Speak block. It runs on its own bit 0x2 or on a full pass.
            if ((dirtyFlags & 0x60002L) != 0) {
                ObservableField<Achievement.SubAbility> viewModelSpeakAbility = null;
                Achievement.SubAbility viewModelSpeakAbilityGet = null;

                if (viewModel != null) {
                    // read viewModel.speakAbility
                    viewModelSpeakAbility = viewModel.getSpeakAbility();
                }
                updateRegistration(1, viewModelSpeakAbility);

                if (viewModelSpeakAbility != null) {
                    viewModelSpeakAbilityGet = viewModelSpeakAbility.get();
                }
                // A missing speak ability counts as 0 practices, so count_practice is still
                // formatted, with 0.
                int speakTimes = viewModelSpeakAbilityGet != null ? viewModelSpeakAbilityGet.getTimes() : 0;
                speakCountString = practiceSpeakText.getResources()
                        .getString(R.string.count_practice, Integer.valueOf(speakTimes));
            }

            if ((dirtyFlags & 0x60004L) != 0) {
                ObservableField<Achievement.SubAbility> viewModelWriteAbility = null;
                Achievement.SubAbility viewModelWriteAbilityGet = null;

                if (viewModel != null) {
                    // read viewModel.writeAbility
                    viewModelWriteAbility = viewModel.getWriteAbility();
                }
                updateRegistration(2, viewModelWriteAbility);

                if (viewModelWriteAbility != null) {
                    viewModelWriteAbilityGet = viewModelWriteAbility.get();
                }
                // A missing write ability gives 0 practices.
                int writeTimes = viewModelWriteAbilityGet != null ? viewModelWriteAbilityGet.getTimes() : 0;
                writeCountString = writeCountText.getResources()
                        .getString(R.string.count_practice, Integer.valueOf(writeTimes));
            }

            // The four metric numbers come from one BasicMetric object. A null metric leaves all
            // four at 0.
            if ((dirtyFlags & 0x60008L) != 0) {
                ObservableField<Achievement.BasicMetric> viewModelMetric = null;
                Achievement.BasicMetric viewModelMetricGet = null;
                int viewModelMetricWatch = 0;
                int viewModelMetricListen = 0;
                int viewModelMetricRead = 0;

                if (viewModel != null) {
                    // read viewModel.metric
                    viewModelMetric = viewModel.getMetric();
                }
                updateRegistration(3, viewModelMetric);

                if (viewModelMetric != null) {
                    viewModelMetricGet = viewModelMetric.get();
                }

                if (viewModelMetricGet != null) {
                    viewModelMetricWatch = viewModelMetricGet.getWatch();
                    viewModelMetricListen = viewModelMetricGet.getListen();
                    viewModelMetricPlay = viewModelMetricGet.getPlay();
                    viewModelMetricRead = viewModelMetricGet.getRead();
                }

                // Watch and listen values go through NumberFormatter.minutesText; play and read
                // are plain integers, so a read value of 12 becomes "12".
                metricWatchString = com.alvetro.niuwa.common.util.misc.NumberFormatter.minutesText(viewModelMetricWatch);
                metricListenString = com.alvetro.niuwa.common.util.misc.NumberFormatter.minutesText(viewModelMetricListen);
                metricPlayString = Integer.toString(viewModelMetricPlay);
                metricReadString = Integer.toString(viewModelMetricRead);
            }

            if ((dirtyFlags & 0x60010L) != 0) {
                ObservableField<Achievement.SubAbility> viewModelReadAbility = null;
                Achievement.SubAbility viewModelReadAbilityGet = null;

                if (viewModel != null) {
                    // read viewModel.readAbility
                    viewModelReadAbility = viewModel.getReadAbility();
                }
                updateRegistration(4, viewModelReadAbility);

                if (viewModelReadAbility != null) {
                    viewModelReadAbilityGet = viewModelReadAbility.get();
                }
                // A missing read ability gives 0 practices.
                int readTimes = viewModelReadAbilityGet != null ? viewModelReadAbilityGet.getTimes() : 0;
                readCountString = speakCountText.getResources()
                        .getString(R.string.count_practice, Integer.valueOf(readTimes));
            }

            // The title string is used as is; null clears levelTitleText through
            // TextViewBindingAdapter.
            if ((dirtyFlags & 0x60020L) != 0) {
                ObservableField<String> viewModelLevelTitle = null;

                if (viewModel != null) {
                    // read viewModel.levelTitle
                    viewModelLevelTitle = viewModel.getLevelTitle();
                }
                updateRegistration(5, viewModelLevelTitle);

                if (viewModelLevelTitle != null) {
                    viewModelLevelTitleGet = viewModelLevelTitle.get();
                }
            }

            // Totals come from one Progress object. A null object shows "0" for all four counts.
            if ((dirtyFlags & 0x60040L) != 0) {
                ObservableField<Achievement.Progress> viewModelTotal = null;
                Achievement.Progress viewModelTotalGet = null;
                int viewModelTotalLessons = 0;
                int viewModelTotalVocabs = 0;
                int viewModelTotalSentences = 0;
                int viewModelTotalSongs = 0;

                if (viewModel != null) {
                    // read viewModel.total
                    viewModelTotal = viewModel.getTotal();
                }
                updateRegistration(6, viewModelTotal);

                if (viewModelTotal != null) {
                    viewModelTotalGet = viewModelTotal.get();
                }

                if (viewModelTotalGet != null) {
                    viewModelTotalLessons = viewModelTotalGet.getLessons();
                    viewModelTotalVocabs = viewModelTotalGet.getVocabs();
                    viewModelTotalSentences = viewModelTotalGet.getSentences();
                    viewModelTotalSongs = viewModelTotalGet.getSongs();
                }

                totalLessonsString = Integer.toString(viewModelTotalLessons);
                totalVocabsString = Integer.toString(viewModelTotalVocabs);
                totalSentencesString = Integer.toString(viewModelTotalSentences);
                totalSongsString = Integer.toString(viewModelTotalSongs);
            }

            if ((dirtyFlags & 0x60080L) != 0) {
                ObservableInt viewModelTotalWorks = null;

                if (viewModel != null) {
                    // read viewModel.totalWorks
                    viewModelTotalWorks = viewModel.getTotalWorks();
                }
                updateRegistration(7, viewModelTotalWorks);

                // A null totalWorks counts as 0 for the baby_works string.
                int viewModelTotalWorksGet = viewModelTotalWorks != null ? viewModelTotalWorks.get() : 0;
                babyWorksString = babyWorksText.getResources()
                        .getString(R.string.baby_works, Integer.valueOf(viewModelTotalWorksGet));
            }

            if ((dirtyFlags & 0x60100L) != 0) {
                ObservableField<String> viewModelCurBabyName = null;

                if (viewModel != null) {
                    // read viewModel.curBabyName
                    viewModelCurBabyName = viewModel.getCurBabyName();
                }
                updateRegistration(8, viewModelCurBabyName);

                if (viewModelCurBabyName != null) {
                    viewModelCurBabyNameGet = viewModelCurBabyName.get();
                }
            }

            if ((dirtyFlags & 0x60200L) != 0) {
                ObservableInt viewModelProcessComment = null;

                if (viewModel != null) {
                    // read viewModel.processComment
                    viewModelProcessComment = viewModel.getProcessComment();
                }
                updateRegistration(9, viewModelProcessComment);

                // Stays 0 when the field is null and is passed unchanged to setTextResource at the
                // end.
                if (viewModelProcessComment != null) {
                    viewModelProcessCommentGet = viewModelProcessComment.get();
                }
            }

            // Deltas come from a second Progress object with the same fields as the totals. A null
            // object gives 0 everywhere.
            if ((dirtyFlags & 0x60400L) != 0) {
                ObservableField<Achievement.Progress> viewModelDelta = null;
                Achievement.Progress viewModelDeltaGet = null;
                int viewModelDeltaVocabs = 0;
                int viewModelDeltaSentences = 0;
                int viewModelDeltaSongs = 0;
                int viewModelDeltaLessons = 0;

                if (viewModel != null) {
                    // read viewModel.delta
                    viewModelDelta = viewModel.getDelta();
                }
                updateRegistration(10, viewModelDelta);

                if (viewModelDelta != null) {
                    viewModelDeltaGet = viewModelDelta.get();
                }

                if (viewModelDeltaGet != null) {
                    viewModelDeltaVocabs = viewModelDeltaGet.getVocabs();
                    viewModelDeltaSentences = viewModelDeltaGet.getSentences();
                    viewModelDeltaSongs = viewModelDeltaGet.getSongs();
                    viewModelDeltaLessons = viewModelDeltaGet.getLessons();
                }

                deltaVocabsString = Integer.toString(viewModelDeltaVocabs);
                deltaSentencesString = Integer.toString(viewModelDeltaSentences);
                deltaSongsString = Integer.toString(viewModelDeltaSongs);
                deltaLessonsString = Integer.toString(viewModelDeltaLessons);
            }

            if ((dirtyFlags & 0x60800L) != 0) {
                if (viewModel != null) {
                    // read viewModel.mc
                    viewModelMc = viewModel.isMc();
                }
                updateRegistration(11, viewModelMc);

                if (viewModelMc != null) {
                    viewModelMcGet = viewModelMc.get();
                }
                if ((dirtyFlags & 0x60800L) != 0) {
                    if (viewModelMcGet) {
                        dirtyFlags |= 0x4000000000L;
                    } else {
                        dirtyFlags |= 0x2000000000L;
                    }
                }

                // mc true hides babyWorksLayout. This value is fixed here, before the
                // average-score check below can force viewModelMcGet to true.
                mcVisibility = viewModelMcGet ? View.GONE : View.VISIBLE;
            }

            if ((dirtyFlags & 0x61000L) != 0) {
                ObservableField<Achievement.SubAbility> viewModelListenAbility = null;
                Achievement.SubAbility viewModelListenAbilityGet = null;

                if (viewModel != null) {
                    // read viewModel.listenAbility
                    viewModelListenAbility = viewModel.getListenAbility();
                }
                updateRegistration(12, viewModelListenAbility);

                if (viewModelListenAbility != null) {
                    viewModelListenAbilityGet = viewModelListenAbility.get();
                }
                int listenTimes = viewModelListenAbilityGet != null ? viewModelListenAbilityGet.getTimes() : 0;
                listenCountString = listenCountText.getResources()
                        .getString(R.string.count_practice, Integer.valueOf(listenTimes));
            }

            // A null bottom title clears levelBottomText.
            if ((dirtyFlags & 0x62000L) != 0) {
                ObservableField<String> viewModelLevelBottomTitle = null;

                if (viewModel != null) {
                    // read viewModel.levelBottomTitle
                    viewModelLevelBottomTitle = viewModel.getLevelBottomTitle();
                }
                updateRegistration(13, viewModelLevelBottomTitle);

                if (viewModelLevelBottomTitle != null) {
                    viewModelLevelBottomTitleGet = viewModelLevelBottomTitle.get();
                }
            }

            // showTips true shows entranceTestText, and false or null hides it.
            if ((dirtyFlags & 0x64000L) != 0) {
                ObservableBoolean viewModelShowTips = null;
                boolean viewModelShowTipsGet = false;

                if (viewModel != null) {
                    // read viewModel.showTips
                    viewModelShowTips = viewModel.getShowTips();
                }
                updateRegistration(14, viewModelShowTips);

                if (viewModelShowTips != null) {
                    viewModelShowTipsGet = viewModelShowTips.get();
                }
                if ((dirtyFlags & 0x64000L) != 0) {
                    if (viewModelShowTipsGet) {
                        dirtyFlags |= 0x100000000L;
                    } else {
                        dirtyFlags |= 0x80000000L;
                    }
                }

                showTipsVisibility = viewModelShowTipsGet ? View.VISIBLE : View.GONE;
            }

            if ((dirtyFlags & 0x68000L) != 0) {
                ObservableBoolean viewModelHideEntranceTest = null;
                boolean viewModelHideEntranceTestGet = false;

                if (viewModel != null) {
                    // read viewModel.hideEntranceTest
                    viewModelHideEntranceTest = viewModel.getHideEntranceTest();
                }
                updateRegistration(15, viewModelHideEntranceTest);

                if (viewModelHideEntranceTest != null) {
                    viewModelHideEntranceTestGet = viewModelHideEntranceTest.get();
                }

                // hideEntranceTest true gives GONE; false or a null field gives VISIBLE.
                hideEntranceTestVisibility = viewModelHideEntranceTestGet ? View.GONE : View.VISIBLE;
                if ((dirtyFlags & 0x68000L) != 0) {
                    if (viewModelHideEntranceTestGet) {
                        dirtyFlags |= 0x1000000000L;
                    } else {
                        dirtyFlags |= 0x800000000L;
                    }
                }
            }

            // The avatar URL may be null; it is handed on as is.
            if ((dirtyFlags & 0x70000L) != 0) {
                ObservableField<String> viewModelAvatar = null;

                if (viewModel != null) {
                    // read viewModel.avatar
                    viewModelAvatar = viewModel.getAvatar();
                }
                updateRegistration(16, viewModelAvatar);

                if (viewModelAvatar != null) {
                    viewModelAvatarGet = viewModelAvatar.get();
                }
            }
        }

        // mc is only read here when the level has an average score
        if ((dirtyFlags & 0x800000L) != 0) {
            if (viewModel != null) {
                viewModelMc = viewModel.isMc();
            }
            updateRegistration(11, viewModelMc);

            if (viewModelMc != null) {
                viewModelMcGet = viewModelMc.get();
            }
            if ((dirtyFlags & 0x60800L) != 0) {
                if (viewModelMcGet) {
                    dirtyFlags |= 0x4000000000L;
                } else {
                    dirtyFlags |= 0x2000000000L;
                }
            }
        }

        // the average score is hidden when there is no score or the view model is in mc mode
        if ((dirtyFlags & 0x60801L) != 0) {
            // When there is no score, viewModelMcGet is forced to true, so the score is hidden
            // whatever mc says. Traces: score 0 with mc false gives GONE; score 80 with mc false
            // stays VISIBLE; score 80 with mc true gives GONE. mcVisibility was already computed,
            // so babyWorksLayout still follows the real mc value.
            if (noAverageScore) {
                viewModelMcGet = true;
            }
            if ((dirtyFlags & 0x60801L) != 0) {
                if (viewModelMcGet) {
                    dirtyFlags |= 0x10000000L;
                } else {
                    dirtyFlags |= 0x8000000L;
                }
            }
            if (viewModelMcGet) {
                averageScoreVisibility = View.GONE;
            }
        }

        // The visibility is written on the same mask it was computed under. That covers both a
        // level change and an mc change.
        if ((dirtyFlags & 0x60801L) != 0) {
            this.averageScoreText.setVisibility(averageScoreVisibility);
        }
        // Writes only the values from the level's inner block, so an mc-only change leaves these
        // views as they are.
        if ((dirtyFlags & 0x60001L) != 0) {
            AchievementBindAdapter.scaleNumberInWhiteText(this.averageScoreText, averageScoreString);
            // The level percent, 0 when the level is null, drives the progress on studyChart.
            AchievementBindAdapter.setProcess(this.studyChart, viewModelLevelPercent);
            TextViewBindingAdapter.setText(this.nowButtonText, nowButtonString);
            ImageViewBindingAdapter.setImageDrawable(this.nowButtonIcon, nowButtonDrawable);
            AchievementBindAdapter.scaleNumberInWhiteText(this.levelCompletedText, levelCompletedString);
            this.entranceTestLayout.setVisibility(notBabyCourseVisibility);
            this.vocabsLayout.setVisibility(babyCourseVisibility);
            this.sentencesLayout.setVisibility(vocabVisibility);
        }
        // The same avatar URL feeds both the round avatar image and the chart.
        if ((dirtyFlags & 0x70000L) != 0) {
            AchievementBindAdapter.setImageByUrl(this.avatarImage, viewModelAvatarGet);
            AchievementBindAdapter.setImageUrl(this.studyChart, viewModelAvatarGet);
        }
        if ((dirtyFlags & 0x60100L) != 0) {
            TextViewBindingAdapter.setText(this.nameText, viewModelCurBabyNameGet);
        }
        if ((dirtyFlags & 0x61000L) != 0) {
            AchievementBindAdapter.scaleNumberInText(this.listenCountText, listenCountString);
        }
        if ((dirtyFlags & 0x60010L) != 0) {
            AchievementBindAdapter.scaleNumberInText(this.speakCountText, readCountString);
        }
        if ((dirtyFlags & 0x60002L) != 0) {
            AchievementBindAdapter.scaleNumberInText(this.practiceSpeakText, speakCountString);
        }
        if ((dirtyFlags & 0x60004L) != 0) {
            AchievementBindAdapter.scaleNumberInText(this.writeCountText, writeCountString);
        }
        if ((dirtyFlags & 0x60020L) != 0) {
            TextViewBindingAdapter.setText(this.levelTitleText, viewModelLevelTitleGet);
        }
        if ((dirtyFlags & 0x60008L) != 0) {
            TextViewBindingAdapter.setText(this.metricWatchText, metricListenString);
            TextViewBindingAdapter.setText(this.metricPlayText, metricPlayString);
            TextViewBindingAdapter.setText(this.metricReadText, metricReadString);
            TextViewBindingAdapter.setText(this.metricListenText, metricWatchString);
        }
        if ((dirtyFlags & 0x60400L) != 0) {
            TextViewBindingAdapter.setText(this.deltaLessonsText, deltaVocabsString);
            TextViewBindingAdapter.setText(this.deltaSentencesText, deltaSentencesString);
            TextViewBindingAdapter.setText(this.deltaSongsText, deltaLessonsString);
            TextViewBindingAdapter.setText(this.deltaVocabsText, deltaSongsString);
        }
        // Each total goes to the view of the same name.
        if ((dirtyFlags & 0x60040L) != 0) {
            TextViewBindingAdapter.setText(this.totalVocabsText, totalVocabsString);
            TextViewBindingAdapter.setText(this.totalSentencesText, totalSentencesString);
            TextViewBindingAdapter.setText(this.totalLessonsText, totalLessonsString);
            TextViewBindingAdapter.setText(this.totalSongsText, totalSongsString);
        }
        // showTips controls the visibility of entranceTestText.
        if ((dirtyFlags & 0x64000L) != 0) {
            this.entranceTestText.setVisibility(showTipsVisibility);
        }
        if ((dirtyFlags & 0x62000L) != 0) {
            TextViewBindingAdapter.setText(this.levelBottomText, viewModelLevelBottomTitleGet);
        }
        // Hides or shows the whole hideEntranceLayout container.
        if ((dirtyFlags & 0x68000L) != 0) {
            this.hideEntranceLayout.setVisibility(hideEntranceTestVisibility);
        }
        if ((dirtyFlags & 0x60800L) != 0) {
            this.babyWorksLayout.setVisibility(mcVisibility);
        }
        if ((dirtyFlags & 0x60080L) != 0) {
            TextViewBindingAdapter.setText(this.babyWorksText, babyWorksString);
        }
        // scoreValueText receives the raw processComment int through setTextResource.
        if ((dirtyFlags & 0x60200L) != 0) {
            AchievementBindAdapter.setTextResource(this.scoreValueText, viewModelProcessCommentGet);
        }
    }
    /**
     * The no-parent inflate variants go through bind, which checks the root tag. The parent
     * variants leave creation of the binding to DataBindingUtil.inflate. The variants without a
     * component argument use the app's default DataBindingComponent.
     */
    @NonNull
    public static AchievementFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static AchievementFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent, so the root is neither attached nor given layout params from a
        // parent.
        return bind(inflater.inflate(R.layout.achievement_fragment, null, false), bindingComponent);
    }
    @NonNull
    public static AchievementFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static AchievementFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<AchievementFragmentBinding>inflate(inflater, R.layout.achievement_fragment, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static AchievementFragmentBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    /**
     * Accepts only the root of achievement_fragment, recognised by its tag. Any other view,
     * including one with a null tag, throws RuntimeException with the tag it found. Calling equals
     * on the literal keeps a null tag from causing a NullPointerException.
     */
    @NonNull
    public static AchievementFragmentBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        if (!"layout/achievement_fragment_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        // Each call builds a new binding that maps the views and schedules the first full pass.
        return new AchievementFragmentBinding(bindingComponent, view);
    }
}
