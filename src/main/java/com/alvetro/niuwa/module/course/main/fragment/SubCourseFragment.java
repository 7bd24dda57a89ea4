/*
 * Shows one card of a course unit, styled by the sub-lesson's type string, and starts the matching
 * lesson screen when the card is tapped. A tap goes through onClick, which first routes shareable,
 * locked or WeChat-unlock courses to the ShareDialogListener. Otherwise it goes to
 * handleUnLoginAndNoBaby, which sends the user to sign-in or onboarding and, once both checks
 * pass, calls handleSubCourseStart. A pending tap is kept in mCurClickId so that login events from
 * the event bus can resume it. Interaction lessons embed a PrepareInteractResView and serve its
 * callbacks, while unknown types offer an app upgrade whose download progress arrives through a
 * broadcast receiver that stays registered for the fragment's lifetime.
 */
package com.alvetro.niuwa.module.course.main.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseFragment;
import com.alvetro.niuwa.common.dialog.BaseNoticeDialog;
import com.alvetro.niuwa.common.dialog.DownloadNetworkDialog;
import com.alvetro.niuwa.common.dialog.DownloadProgressDialog;
import com.alvetro.niuwa.common.util.AppUtil;
import com.alvetro.niuwa.common.util.AppUtils;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.DensityUtils;
import com.alvetro.niuwa.common.util.DeviceUtil;
import com.alvetro.niuwa.common.util.FileUtils;
import com.alvetro.niuwa.common.util.NetworkUtil;
import com.alvetro.niuwa.common.util.StringUtils;
import com.alvetro.niuwa.common.util.storage.StorageDirs;
import com.alvetro.niuwa.common.util.xutils.ClickManager;
import com.alvetro.niuwa.common.util.xutils.CollectionUtils;
import com.alvetro.niuwa.common.util.xutils.util.TaskExecutor;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.imageoptions.ImageOptionsProvider;
import com.alvetro.niuwa.logic.permission.PermissionUtilsKt;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.json.UnitDataTemplate;
import com.alvetro.niuwa.logic.rxbus.EventBus;
import com.alvetro.niuwa.logic.rxbus.event.LoginEvent;
import com.alvetro.niuwa.module.audio.activity.AudioActivity;
import com.alvetro.niuwa.module.course.main.lisetners.ShareDialogListener;
import com.alvetro.niuwa.module.course.model.SubCourseTicket;
import com.alvetro.niuwa.module.flashcard.activity.FlashCardActivity;
import com.alvetro.niuwa.module.interact.course.detail.InteractLessonDetailActivity;
import com.alvetro.niuwa.module.interact.course.viewwidget.InteractLessonTypeEnum;
import com.alvetro.niuwa.module.interact.course.viewwidget.loading.PrepareInteractResView;
import com.alvetro.niuwa.module.mainentrance.MainActivity;
import com.alvetro.niuwa.module.matchgame.MatchGameActivity;
import com.alvetro.niuwa.module.onboading.OnBoardingIntentHelper;
import com.alvetro.niuwa.module.settings.login.SignInActivity;
import com.alvetro.niuwa.module.speak.SpeakActivity;
import com.alvetro.niuwa.module.story.StoryActivity;
import com.alvetro.niuwa.module.unit.fragment.UnitFragment;
import com.alvetro.niuwa.module.video.VideoActivity;
import com.alvetro.niuwa.module.write.WriteActivity;
import com.alvetro.niuwa.receivers.DownloadReceiver;
import com.alvetro.niuwa.services.DownloadService;
import com.alvetro.niuwa.services.SystemMsgService;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yanzhenjie.permission.Action;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import rx.functions.Action1;

/**
 * Holds sub and mCourseData as the card's data. sub must be supplied through setSub, or restored
 * from the saved bundle, before onCreateView runs, since the view setup, sizing and launch logic
 * all read its typ string.
 */
public class SubCourseFragment extends BaseFragment implements View.OnClickListener, PrepareInteractResView.CallBack {

    private static final String TAG = "SubCourseFragment";

    private static final String KEY_SUB_OBJ = "SUB_OBJ";

    private static final String KEY_COURSE_OBJ = "COURSE_OBJ";

    public static final String FRAGMENT_TAG = SubCourseFragment.class.getCanonicalName();

    public static final int FIRST_PAGE = 0;

    /**
     * Sub-lesson shown by this card. Its typ string picks the icon, colours, thumbnail size and
     * target activity, and its status drives the locked look in updateDone.
     */
    public UnitDataTemplate.SubData sub;

    /**
     * Course that owns the sub-lesson. It may be null, in which case every lock, share and payment
     * branch that checks it is skipped.
     */
    public UnitDataTemplate.CourseData mCourseData;

    /**
     * Bundle keys read by the write and speak screens for the resource id, the resource type and
     * the serialized sub-lesson.
     */
    public static final String RID = "rid";

    public static final String SUB_RES_TYPE = "sub_res_type";

    public static final String SUB = "sub";

    /**
     * Card background, filled with a solid colour chosen by lesson type in onCreateView.
     */
    private RoundedImageView outerBackGround;

    /**
     * White overlay on the card. setAlpha makes it half opaque (128 of 255) for locked lessons and
     * fully clear (0) otherwise.
     */
    private RoundedImageView topMask;

    private View view;

    private View innerContainer;

    private View thmbOuterContainer;

    private ImageView taskThmb;

    private ImageView taskThmbMask;

    private ImageView startTaskBtn;

    /**
     * Id of the view whose tap is still pending, or -1 when there is none. Login and child events
     * only resume a lesson start when this equals the card container.
     */
    private int mCurClickId = -1;

    private BaseNoticeDialog networkDlg;

    public static final String COURSE_ID = "courseId";

    private String courseId;

    /**
     * Progress dialog for the upgrade download, obtained on the child fragment manager in
     * onCreateView and driven by downloadInterface.
     */
    private DownloadProgressDialog dpdlgFragment;

    private DownloadReceiver mDownloadReceiver;

    /**
     * Index of this card among its siblings. It is reported in analytics and stored in the ticket,
     * and position 0 of a locked WeChat-unlock course opens the unlock prompt without a tap.
     */
    private int position;

    private Dialog updateDialog;

    /**
     * True from onStop until the next onResume, and read by the interact view through hasStop.
     */
    private boolean mHasStop;

    private PrepareInteractResView mPrepareInteractResView;

    private ShareDialogListener mShareDialogListener;

    // Download type 2 is the app upgrade apk started by doAppUpGrade
    private DownloadReceiver.DownloadTaskListener downloadInterface = new DownloadReceiver.DownloadTaskListener() {

        @Override
        public void onDownloadTaskAdded(String downloadID, String url, int downloadType) {
            if (downloadType == 2) {
                if (dpdlgFragment != null && isAdded()) {
                    // The dialog is shown when it is not yet added or not hidden, so a dialog that
                    // is added but hidden is left as it is.
                    if (dpdlgFragment != null && (!dpdlgFragment.isAdded() || !dpdlgFragment.isHidden())) {
                        dpdlgFragment.showIfNotShown(SubCourseFragment.this.getChildFragmentManager());
                    }
                }
            }
            JlglLog.logDebug(TAG, "[onDownloadTaskAdded] id = %s, url = %s, download_type = %d",
                    downloadID,
                    url,
                    downloadType);
        }


        @Override
        public void onDownloadTaskStop(String downloadID, String mUrl, int downloadType) {
        }

        @Override
        public void onDownloadTaskProgress(String id, String url, int downloadType, long progress) {
            if (downloadType == 2) {
                if (isAdded() && dpdlgFragment != null) {
                    // The long progress value is cast to int before it reaches the dialog.
                    dpdlgFragment.setProgress((int) progress);
                }
            }
            JlglLog.logDebug(TAG, "[onDownloadTaskProgress] progress = %d", progress);
        }

        @Override
        public void onDownloadTaskError(String downloadID, String url, int downloadType, int errorCode, String errorInfo) {
            if (downloadType == 2) {
                if (isAdded() && dpdlgFragment != null) {
                    // The dialog is closed and a network error message shown only while the
                    // fragment is still added.
                    dpdlgFragment.dismissAllowingStateLoss();
                    SystemMsgService.showMessage("网络不给力，请稍后再试");
                }
            }
            JlglLog.logDebug(TAG, "[onDownloadTaskError] id = %s, url = %s, download_type = %d",
                    downloadID,
                    url,
                    downloadType);
        }

        @Override
        public void onDownloadTaskComplete(final String downloadID, final String url,
                                           final String filePath, final int downloadType, String musicId) {
            if (downloadType == 2) {
                if (isAdded()) {
                    // The install step runs 500 ms later on the view's thread, after the progress
                    // dialog is closed.
                    getView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if ((dpdlgFragment != null)) {
                                dpdlgFragment.dismissAllowingStateLoss();
                            }
                            // The APK is installed only when its package name and signature set
                            // match the installed app; otherwise the same network error message is
                            // shown.
                            if (isSignedAsInstalledApp(MyApplication.getContext(), filePath)) {
                                AppUtils.installApk(getActivity(), filePath);
                            } else {
                                SystemMsgService.showMessage("网络不给力，请稍后再试");
                            }
                        }
                    }, 500);
                }
            }
            JlglLog.logDebug(TAG, "[onDownloadTaskComplete] id = %s, url = %s, download_type = %d", downloadID,
                    url, downloadType);
        }
    };

    /**
     * Reuses a fragment already registered under the pager-style tag; for example, container 5 and
     * id 2 give android:switcher:5:2. A new instance is only returned, not added, so the caller
     * must attach it and give it data through setSub and setPosition.
     */
    public static SubCourseFragment findOrCreateFragment(FragmentManager fragmentManager, int containerViewId, int id) {
        String tag = makeFragmentName(containerViewId, id);
        SubCourseFragment f = (SubCourseFragment) fragmentManager.findFragmentByTag(tag);
        if (null == f) {
            f = new SubCourseFragment();
        }
        return f;
    }

    /**
     * Debounces taps on the card through isFastClick in onClick.
     */
    private ClickManager mClickManager = new ClickManager();

    private static String makeFragmentName(int containerViewId, int id) {
        return "android:switcher:" + containerViewId + ":" + id;
    }

    /**
     * Returns false for a null context, an empty path, an unreadable archive, an archive with no
     * signatures, a different package name or any exception. Signatures are compared as sets, so
     * their order and any duplicates do not matter, and an installed app with null signatures
     * never matches.
     */
    private static boolean isSignedAsInstalledApp(Context context, String apkPath) {
        if (context == null || TextUtils.isEmpty(apkPath)) {
            return false;
        }
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !context.getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null
                    && new HashSet<Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (Exception e) {
            JlglLog.logErrorWithThrowable(TAG, "error while reading apk signatures.", e);
            return false;
        }
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Stores the card's data. When the view already exists, only the lock state and icon are
     * refreshed through updateDone; the type-specific colours and thumbnail set in onCreateView
     * stay as they were.
     */
    public void setSub(String courseId, UnitDataTemplate.SubData sub, UnitDataTemplate.CourseData courseData) {
        this.courseId = courseId;
        this.mCourseData = courseData;
        this.sub = sub;
        if (view != null) {
            updateDone(this.sub);
        }
    }

    /**
     * Alpha runs from 0 (clear) to 255 (opaque). The image-alpha call is used where supported, and
     * the older int setAlpha of ImageView is used otherwise.
     */
    private void setAlpha(int alpha) {
        if (AppUtil.supportsImageAlpha()) {
            this.topMask.setImageAlpha(alpha);
        } else {
            this.topMask.setAlpha(alpha);
        }
    }

    /**
     * A null sub-lesson or a null type counts as known and returns false. Any type outside the
     * nine listed strings, compared case-sensitively, returns true.
     */
    private boolean isUnknownType(UnitDataTemplate.SubData subData) {
        if (subData == null || subData.typ == null) {
            return false;
        }

        return !(subData.typ.equals("listen") ||
                subData.typ.equals("watch") ||
                subData.typ.equals("exam") ||
                subData.typ.equals("speak") ||
                subData.typ.equals("card") ||
                subData.typ.equals("story") ||
                subData.typ.equals("speakcard") ||
                subData.typ.equals("write") ||
                subData.typ.equals("interaction")
        );
    }

    /**
     * A locked sub-lesson first loses its click listener when the course's weike is available and
     * the type is known. It then regains the listener if the course is interactive,
     * WeChat-unlockable or shareable, so the later checks win and a shareable locked card stays
     * tappable. If no check matches, the listener set in onCreateView is kept. innerContainer,
     * topMask and startTaskBtn must already exist, and subData must be non-null.
     */
    public void updateDone(UnitDataTemplate.SubData subData) {
        if (subData.status.equalsIgnoreCase("locked")) {
            if (mCourseData != null && (!mCourseData.weike.isUnAvailable() &&
                    !isUnknownType(subData))) {
                innerContainer.setClickable(false);
                innerContainer.setOnClickListener(null);
            }

            if (mCourseData != null && mCourseData.isInteractCourse()) {
                innerContainer.setClickable(true);
                innerContainer.setOnClickListener(this);
            }

            if (mCourseData != null && mCourseData.isWeiChatUnlockCourse()) {
                innerContainer.setClickable(true);
                innerContainer.setOnClickListener(this);
            }

            if (mCourseData != null && mCourseData.isShareable()) {
                innerContainer.setClickable(true);
                innerContainer.setOnClickListener(this);
            }

            // Locked cards get the half-opaque white mask and the lock icon whichever branch above
            // ran.
            setAlpha(128);
            startTaskBtn.setImageResource(R.drawable.card_icon_locked);
        } else {
            innerContainer.setClickable(true);
            innerContainer.setOnClickListener(this);
            setAlpha(0);
            // Unlocked cards get the type icon, which a completed status then replaces with the
            // done icon.
            setIconBySubStatus(subData);

            if (subData.status.equalsIgnoreCase("completed")) {
                startTaskBtn.setImageResource(R.drawable.card_icon_done);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState == null) {
            return;
        }

        outState.putParcelable(KEY_SUB_OBJ, sub);
        outState.putParcelable(KEY_COURSE_OBJ, mCourseData);
    }

    @Override
    public void onResume() {
        // Re-enables the card, which handleUnLoginAndNoBaby disables before launching a lesson, so
        // the card is tappable again when the fragment comes back to the front.
        super.onResume();
        mHasStop = false;
        if (innerContainer != null) {
            innerContainer.setClickable(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Restored values replace anything passed through setSub before the fragment was
        // recreated.
        if (savedInstanceState != null) {
            sub = savedInstanceState.getParcelable(KEY_SUB_OBJ);
            mCourseData = savedInstanceState.getParcelable(KEY_COURSE_OBJ);
        }

        // Inflated with no parent, so the root's XML layout params are not resolved against the
        // container.
        view = inflater.inflate(R.layout.sub_course_fragment_layout, null);

        innerContainer = view.findViewById(R.id.course_container);
        innerContainer.setOnClickListener(this);

        dpdlgFragment = DownloadProgressDialog.getInstance(
                getChildFragmentManager());

        // The type-specific views are looked up only when sub is set; onMeasureAndLayout and
        // updateDone later rely on them.
        if (sub != null) {
            ImageView thmb = (ImageView) view.findViewById(R.id.task_item_thmb);
            thmbOuterContainer = view.findViewById(R.id.image_inner_container);
            outerBackGround = (RoundedImageView) view.findViewById(R.id.outer_back_ground);
            topMask = (RoundedImageView) view.findViewById(R.id.top_mask);
            topMask.setImageDrawable(new ColorDrawable(MyApplication.getContext().getResources()
                    .getColor(android.R.color.white)));
            taskThmb = (ImageView) view.findViewById(R.id.task_item_thmb);
            taskThmbMask = (ImageView) view.findViewById(R.id.task_item_thmb_mask);

            String thmbUrl = sub.pic;
            // The raw URL is kept in the view tag so the same picture is not loaded twice. A
            // non-empty URL gets a thumbnail suffix, so a.jpg becomes
            // a.jpg?imageMogr2/thumbnail/640x, while an empty or null URL is passed unchanged.
            if (thmb.getTag() == null || !thmb.getTag().equals(thmbUrl)) {
                String displayUrl = TextUtils.isEmpty(thmbUrl) ? thmbUrl : thmbUrl + "?imageMogr2/thumbnail/640x";
                ImageLoader.getInstance().displayImage(displayUrl, thmb,
                        ImageOptionsProvider.getInstance().getCourseThumbnailOptions());
                thmb.setTag(thmbUrl);
            }

            startTaskBtn = (ImageView) view.findViewById(R.id.start_task_item);
            final TextView typeDescTv = (TextView) view.findViewById(R.id.type_desc_tv);

            // Sizes read in onViewCreated can still be zero before the first layout pass, so the
            // thumbnail sizing runs again once layout is done. The listener then removes itself,
            // using the call that exists on the device's API level, so it runs only once.
            view.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                        @Override
                        public void onGlobalLayout() {
                            onMeasureAndLayout();

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                view.getViewTreeObserver()
                                        .removeOnGlobalLayoutListener(this);
                            } else {
                                view.getViewTreeObserver()
                                        .removeGlobalOnLayoutListener(this);
                            }
                        }
                    });

            // Each type gets an icon, a label, a background colour and a thumbnail mask. card and
            // speakcard share the flashcard look, and any other string gets the unknown look.
            if (sub.typ.equals("listen")) {
                startTaskBtn.setImageResource(R.drawable.card_icon_listen);
                typeDescTv.setText(R.string.type_desc_listen);
                outerBackGround.setImageDrawable(new ColorDrawable(MyApplication.getContext().getResources()
                        .getColor(R.color.listen_color)));
                taskThmbMask.setImageResource(R.drawable.course_mask_listen);
            } else if (sub.typ.equals("watch")) {
                startTaskBtn.setImageResource(R.drawable.card_icon_watch);
                typeDescTv.setText(R.string.type_desc_watch);
                outerBackGround.setImageDrawable(new ColorDrawable(MyApplication.getContext().getResources()
                        .getColor(R.color.watch_color)));
                taskThmbMask.setImageResource(R.drawable.course_mask_watch);
            } else if (sub.typ.equals("exam")) {
                startTaskBtn.setImageResource(R.drawable.card_icon_exam);
                typeDescTv.setText(R.string.type_desc_exam);
                outerBackGround.setImageDrawable(new ColorDrawable(MyApplication.getContext().getResources()
                        .getColor(R.color.exam_color)));
                taskThmbMask.setImageResource(R.drawable.course_mask_flashcard);
            } else if (sub.typ.equals("speak")) {
                startTaskBtn.setImageResource(R.drawable.card_icon_speak);
                typeDescTv.setText(R.string.type_desc_speak);
                outerBackGround.setImageDrawable(new ColorDrawable(MyApplication.getContext().getResources()
                        .getColor(R.color.speak_color)));
                taskThmbMask.setImageResource(R.drawable.course_mask_speak);
            } else if (sub.typ.equals("card") || sub.typ.equals("speakcard")) {
                startTaskBtn.setImageResource(R.drawable.card_icon_flashcard);
                typeDescTv.setText(R.string.type_desc_flashcard);
                outerBackGround.setImageDrawable(new ColorDrawable(MyApplication.getContext().getResources()
                        .getColor(R.color.flashcard_color)));
                taskThmbMask.setImageResource(R.drawable.course_mask_flashcard);
            } else if (sub.typ.equals("story")) {
                startTaskBtn.setImageResource(R.drawable.card_icon_reading);
                typeDescTv.setText(R.string.type_desc_reading);
                outerBackGround.setImageDrawable(new ColorDrawable(MyApplication.getContext().getResources()
                        .getColor(R.color.reading_color)));
                taskThmbMask.setImageResource(R.drawable.course_mask_reading);
            } else if (sub.typ.equals("write")) {
                startTaskBtn.setImageResource(R.drawable.card_icon_write);
                typeDescTv.setText(R.string.type_desc_write);
                outerBackGround.setImageDrawable(new ColorDrawable(MyApplication.getContext().getResources()
                        .getColor(R.color.writting_color)));
                taskThmbMask.setImageResource(R.drawable.course_mask_flashcard);
            } else if (sub.typ.equals("interaction")) {
                startTaskBtn.setImageResource(R.drawable.card_icon_interaction);
                typeDescTv.setText(R.string.type_desc_interact);
                // Interaction cards hide the icon and label and show a PrepareInteractResView in
                // the bottom container instead.
                startTaskBtn.setVisibility(View.GONE);
                typeDescTv.setVisibility(View.GONE);

                mPrepareInteractResView = new PrepareInteractResView(getActivity());
                mPrepareInteractResView.setType(InteractLessonTypeEnum.NORMAL.code);
                if (mCourseData != null) {
                    // The embedded view starts in the unpaid or the paid state, depending on
                    // whether the course still needs payment.
                    if (mCourseData.needInteractCoursePay()) {
                        mPrepareInteractResView.updateUIToUnPayView();
                    } else {
                        mPrepareInteractResView.updateUIToPaySuccessUI();
                    }

                    if (mCourseData.hasSub()) {
                        // Uses the first sub-lesson of the course. The joined id concatenates the
                        // course and sub ids, so course c1 and sub s9 give c1s9.
                        UnitDataTemplate.SubData subData = mCourseData.subs.get(0);
                        String id = mCourseData._id + subData._id;
                        mPrepareInteractResView.initData(mCourseData._id, subData._id, id, null);
                        UnitDataTemplate.ResourseData resourseData = subData.resource;
                        if (resourseData != null && !TextUtils.isEmpty(resourseData._id)) {
                            mPrepareInteractResView.setActionScriptId(resourseData._id);
                        }
                    }
                }

                // Packages are passed only when the list is non-empty.
                if (mCourseData != null && mCourseData.weike != null &&
                        !CollectionUtils.isEmpty(mCourseData.weike.packages)) {
                    mPrepareInteractResView.setData(mCourseData.weike.packages);
                }
                mPrepareInteractResView.setCallBack(this);

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                RelativeLayout cardBottomContainer = (RelativeLayout) view.findViewById(R.id.card_bottom_container);
                cardBottomContainer.addView(mPrepareInteractResView, layoutParams);

                outerBackGround.setImageDrawable(new ColorDrawable(MyApplication.getContext().getResources()
                        .getColor(R.color.interaction_color)));
                taskThmbMask.setImageResource(R.drawable.course_mask_interaction);
            } else {
                startTaskBtn.setImageResource(R.drawable.card_icon_unknown);
                typeDescTv.setText(R.string.type_desc_unknown);
                outerBackGround.setImageDrawable(new ColorDrawable(MyApplication.getContext().getResources()
                        .getColor(R.color.unknown_color)));
                taskThmbMask.setImageResource(R.drawable.course_mask_unknown);
            }
        }

        JlglLog.logInfo(TAG, "courseFinish--->,subCourseFragment,onCreateView-->" + sub._id);

        return view;
    }

    /**
     * When the course still needs payment, the detail screen is opened through TaskExecutor, and
     * any exception is printed. The course and item ids are added only when the course id is
     * non-empty. Otherwise the record-audio permission is requested: granting it starts the
     * embedded view's download, and denying it makes the card tappable again. Nothing happens when
     * there is no embedded view.
     */
    public void goToInteractCourseActivity() {
        if (mCourseData == null) {
            return;
        }

        if (mCourseData.needInteractCoursePay()) {
            TaskExecutor.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Intent intent = new Intent(getActivity(), InteractLessonDetailActivity.class);
                        if (mCourseData != null && !TextUtils.isEmpty(mCourseData._id)) {
                            intent.putExtra("COURSE_ID", mCourseData._id);
                            intent.putExtra("ITEM_ID", mCourseData.itemid);
                        }
                        getActivity().startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            if (getPrepareInteractResView() != null) {
                PermissionUtilsKt.checkPermission(this, getActivity(), Manifest.permission.RECORD_AUDIO, new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        getPrepareInteractResView().startDownload();
                    }
                }, new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        innerContainer.setClickable(true);
                    }
                });
            }
        }
    }

    /**
     * Sets only the icon, not the colours or label. interaction is not listed here, so it gets the
     * unknown icon, though onCreateView hides that icon for interaction cards.
     */
    public void setIconBySubStatus(UnitDataTemplate.SubData subData) {
        if (subData.typ.equals("listen")) {
            startTaskBtn.setImageResource(R.drawable.card_icon_listen);
        } else if (subData.typ.equals("watch")) {
            startTaskBtn.setImageResource(R.drawable.card_icon_watch);
        } else if (subData.typ.equals("exam")) {
            startTaskBtn.setImageResource(R.drawable.card_icon_exam);
        } else if (subData.typ.equals("speak")) {
            startTaskBtn.setImageResource(R.drawable.card_icon_speak);
        } else if (subData.typ.equals("card") || subData.typ.equals("speakcard")) {
            startTaskBtn.setImageResource(R.drawable.card_icon_flashcard);
        } else if (subData.typ.equals("story")) {
            startTaskBtn.setImageResource(R.drawable.card_icon_reading);
        } else if (subData.typ.equals("write")) {
            startTaskBtn.setImageResource(R.drawable.card_icon_write);
        } else {
            startTaskBtn.setImageResource(R.drawable.card_icon_unknown);
        }
    }

    /**
     * Sizes the thumbnail and its mask to the same box, based on the image container's width.
     * listen, exam, card, write and story get a square 60% as wide; watch, speak and interaction
     * get 90% width at a 3:2 ratio; other types, including speakcard, get a 90% square. Two
     * paddings are then taken off the height. For example, a 300 px container with a 2 dp padding
     * of 4 px gives a watch box of 270 by 172 px.
     */
    private void onMeasureAndLayout() {
        int width = thmbOuterContainer.getWidth();
        int height = thmbOuterContainer.getHeight();

        JlglLog.logDebug(TAG, "width = %d, height = %d", width, height);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) taskThmb
                .getLayoutParams();
        RelativeLayout.LayoutParams layoutMaskParams = (RelativeLayout.LayoutParams) taskThmbMask.getLayoutParams();
        int layoutWidth = 0;
        int layoutHeight = 0;
        int margin = 0;
        int padding = DensityUtils.dp2px(2);
        if (sub.typ.equals("listen")) {
            layoutWidth = (int) (width * 0.6f);
            layoutHeight = layoutWidth;
            margin = DensityUtils.dp2px(20);
        } else if (sub.typ.equals("watch") || sub.typ.equals("speak") ||
                sub.typ.equals("interaction")) {
            layoutWidth = (int) (width * 0.9f);
            layoutHeight = (int) (layoutWidth * 2.0f / 3.0f);
            margin = DensityUtils.dp2px(20);
        } else if (sub.typ.equals("exam") || sub.typ.equals("card") || sub.typ.equals("write")) {
            layoutWidth = (int) (width * 0.6f);
            layoutHeight = layoutWidth;
            margin = DensityUtils.dp2px(20);
        } else if (sub.typ.equals("story")) {
            layoutWidth = (int) (width * 0.6f);
            layoutHeight = layoutWidth;
            margin = DensityUtils.dp2px(20);
        } else {
            layoutWidth = (int) (width * 0.9f);
            layoutHeight = layoutWidth;
            margin = DensityUtils.dp2px(20);

        }

        // A missing params object is replaced, and the fixed size set below overrides its
        // match-parent values.
        if (layoutParams == null) {
            layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }

        layoutHeight -= (2 * padding);
        layoutParams.height = layoutHeight;
        layoutParams.width = layoutWidth;
        // The bottom margin is zero, so the 20 dp margin applies only to the top and the sides.
        layoutParams.setMargins(margin, margin, margin, 0);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        taskThmb.setLayoutParams(layoutParams);
        taskThmb.setPadding(0, padding, 0, padding);

        if (layoutMaskParams == null) {
            layoutMaskParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
        layoutMaskParams.height = layoutHeight;
        layoutMaskParams.width = layoutWidth;
        layoutMaskParams.setMargins(margin, margin, margin, 0);
        layoutMaskParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        taskThmbMask.setLayoutParams(layoutMaskParams);
        taskThmbMask.setPadding(0, padding, 0, padding);
    }

    /**
     * Sizes the thumbnail right away and applies the lock state, then may open a prompt without a
     * tap. An interaction course that still needs payment opens the WeChat unlock prompt when
     * wechatget is set and the detail screen otherwise. The card at position 0 of a locked
     * WeChat-unlock course opens the unlock prompt.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        onMeasureAndLayout();
        updateDone(sub);

        if (sub.typ.equals("interaction")
                && mCourseData != null && mCourseData.needInteractCoursePay()) {
            if (mCourseData.wechatget) {
                goToWeiChatUnlockPage(false, true);
            } else {
                goToInteractCourseActivity();
            }
        }

        if (mCourseData != null && mCourseData.isWeiChatUnlockCourse() && mCourseData.isLocked()
                && position == 0) {
            goToWeiChatUnlockPage(false, false);
        }
    }

    /**
     * Shows the bind popup when no WeChat account is bound, and otherwise the unbind description
     * popup, passing both flags through to it. Without a listener nothing is shown.
     */
    private void goToWeiChatUnlockPage(boolean fromAnonymousclick, boolean fromTrail) {
        boolean isLogin = UserManager.getInstance().isWechatBound();
        if (!isLogin) {
            if (mShareDialogListener != null) {
                mShareDialogListener.showWetChatBindPop();
            }
        } else {
            if (mShareDialogListener != null) {
                mShareDialogListener.showWetChatUnBindDescPop(fromAnonymousclick, fromTrail);
            }
        }
    }

    /**
     * The login observer and the download receiver are set up here rather than with the view, so
     * they last until onDestroy, across view recreation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addEventObserver();
        initDownloadReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver();

        if (mPrepareInteractResView != null) {
            mPrepareInteractResView.unRegisterReceiver();
        }
    }

    /**
     * Checks login before the child profile. A logged-out user is sent to sign-in only for a
     * pending card tap, and a user without a child is sent to onboarding. Otherwise a pending tap
     * disables the card against a double launch, starts the lesson and clears mCurClickId so that
     * later login events do not start it again.
     */
    private void handleUnLoginAndNoBaby() {
        if (!UserManager.getInstance().isLoggedIn()) {
            if (mCurClickId == R.id.course_container && isAdded()) {
                SystemMsgService.showMessageResId(R.string.course_login_info);
                startActivity(SignInActivity.makeIntent(getActivity()));
            }
        } else if (!UserManager.getInstance().hasBaby()) {
            if (isAdded()) {
                startActivity(OnBoardingIntentHelper.newBabyOnBoardIntent(getActivity()));
                getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
            }
        } else {
            if (mCurClickId == R.id.course_container) {
                innerContainer.setClickable(false);
                handleSubCourseStart(getActivity());
                mCurClickId = -1;
            }
        }
    }

    /**
     * Sends a Sub Lesson View analytics event. Its Lesson Type property holds the boolean from
     * isFromRoadMap, not a type name.
     */
    private void reportSubLessonView() {
        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put("ID", sub._id);
        properties.put("Position", position);
        properties.put("Type", sub.typ);
        properties.put("Lesson Type", isFromRoadMap());

        AmplitudeTracker.getInstance().logEventWithProperties("Sub Lesson View", properties);
    }

    /**
     * True only when the host activity is MainActivity, and false when the fragment is detached.
     */
    private boolean isFromRoadMap() {
        return getActivity() == null ? false : getActivity() instanceof MainActivity;
    }

    /**
     * Records the tapped id first, so a tap that ends at sign-in can be resumed by the login
     * event. For the card the branches are tried in this order: shareable course, locked course
     * with unavailable weike, locked WeChat-unlock course, a course without interaction payment
     * that has wechatget, and only then the login and child checks. Fast repeat taps and taps
     * while detached start nothing.
     */
    @Override
    public void onClick(View v) {
        if (isAdded()) {
            JlglLog.logDebug(TAG, "sub = %s", sub.toString());
            mCurClickId = v.getId();
            switch (mCurClickId) {
                case R.id.course_container:
                    if (mClickManager.isFastClick()) {
                        return;
                    }

                    if (mCourseData != null && mCourseData.isShareable()) {
                        if (mShareDialogListener != null) {
                            mShareDialogListener.showUnitShareDialog();
                        }
                    } else if (mCourseData != null && mCourseData.weike.isUnAvailable() &&
                            mCourseData.isLocked()) {
                        if (mShareDialogListener != null) {
                            mShareDialogListener.showCourseShareDialog();
                        }
                    } else if (mCourseData != null && mCourseData.isLocked() &&
                            mCourseData.isWeiChatUnlockCourse()) {
                        goToWeiChatUnlockPage(true, false);
                    } else if (mCourseData != null && !mCourseData.hasInteractCoursePay()
                            && mCourseData.wechatget) {
                        goToWeiChatUnlockPage(true, true);
                    } else {
                        handleUnLoginAndNoBaby();
                    }
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        JlglLog.logInfo(TAG, "subcourse onPause-->");
    }

    @Override
    public void onStop() {
        super.onStop();
        mHasStop = true;

        JlglLog.logInfo(TAG, "subcourse onStop-->");
    }

    @Override
    public boolean hasStop() {
        return mHasStop;
    }

    /**
     * Logs the view event and builds a ticket with the course id, sub id, position, type and, when
     * present, the resource id. Every launched screen receives the ticket under
     * PARAM_COURSE_TICKET. speakcard is caught by the speak branch, so the card branch only sees
     * plain card. interaction defers to goToInteractCourseActivity, and an unknown type re-enables
     * the card and offers an app upgrade.
     */
    public void handleSubCourseStart(final Activity activity) {
        if (activity == null) {
            return;
        }

        reportSubLessonView();

        final Intent intent = new Intent();

        SubCourseTicket ticket = new SubCourseTicket();
        UnitDataTemplate.ResourseData res = sub.resource;
        if (res != null) {
            if (!TextUtils.isEmpty(res._id)) {
                ticket.setResourceId(res._id);
            }
        }
        ticket.setCourseId(this.courseId)
                .setTaskId(sub._id).setTaskPostion(position).setTaskType(sub.typ);
        intent.putExtra("PARAM_COURSE_TICKET", ticket);
        JlglLog.logInfo(TAG, "ticket = %s", ticket.toString());

        intent.putExtra("from_practise", true);

        if (sub.typ.equals("listen")) {
            intent.setClass(activity, AudioActivity.class);
            intent.putExtra("extra", true);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
        } else if (sub.typ.equals("watch")) {
            JlglLog.logInfo(TAG, "courseFinish--->,handleSubCourseStart-->" + sub._id);
            intent.setClass(activity, VideoActivity.class);
            intent.putExtra("extra", false);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
        } else if (sub.typ.equals("exam")) {
            intent.setClass(activity, MatchGameActivity.class);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
        } else if (sub.typ.equals("write")) {
            Bundle extras = new Bundle();
            extras.putString(RID, sub.resource._id);
            extras.putString("COURSE_ID", this.courseId);
            extras.putSerializable(SUB, sub);
            intent.setClass(activity, WriteActivity.class);
            intent.putExtras(extras);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
        } else if (sub.typ.equals("speak") || sub.typ.equals("speakcard")) {
            // The speak screen opens only after the record-audio permission is granted; no action
            // is given for a denial.
            PermissionUtilsKt.checkPermission(activity, activity, Manifest.permission.RECORD_AUDIO, new Action<List<String>>() {
                @Override
                public void onAction(List<String> data) {
                    Bundle extras = new Bundle();
                    intent.setClass(activity, SpeakActivity.class);
                    extras.putString(COURSE_ID, courseId);
                    extras.putString(RID, sub.resource._id);
                    extras.putString(SUB_RES_TYPE, sub.resource.typ);
                    extras.putSerializable(SUB, sub);
                    intent.putExtras(extras);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                }
            }, null);
        } else if (sub.typ.equals("card")) {
            intent.setClass(activity, FlashCardActivity.class);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
        } else if (sub.typ.equals("story")) {
            intent.setClass(activity, StoryActivity.class);
            intent.putExtra("PARAM_STORY_FROM_COURSE", true);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
        } else if (sub.typ.equals("interaction")) {
            goToInteractCourseActivity();
        } else {
            innerContainer.setClickable(true);
            if (isAdded()) {
                showUpdateDialog(MyApplication.getApkUpgradeUrl());
            }
        }
    }

    /**
     * Builds a dialog 90% of the screen width, for example 972 px on a 1080 px screen. Confirm
     * checks the network and starts the upgrade only for a non-empty URL, and it closes the dialog
     * either way. A failure to show the dialog is only logged.
     */
    private void showUpdateDialog(final String upgradeUrl) {
        updateDialog = new Dialog(getActivity(), R.style.FullScreenDialog);
        updateDialog.getWindow().getAttributes();
        updateDialog.setContentView(R.layout.confirm_dialog);
        ((TextView) updateDialog.findViewById(R.id.alert_text)).setText("Oops! 需要升级App才能使用此功能");
        ((Button) updateDialog.findViewById(R.id.confirm)).setText("立即升级");
        ((Button) updateDialog.findViewById(R.id.cancel)).setText("等等");
        int screenWidth = DeviceUtil.getScreenWidth();
        int width = (screenWidth * 9) / 10;
        updateDialog.getWindow().setLayout(width,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        updateDialog.setCancelable(true);
        updateDialog.setCanceledOnTouchOutside(true);
        updateDialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDialog.dismiss();
            }
        });
        updateDialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(upgradeUrl)) {
                    checkNetwork(upgradeUrl);
                }
                updateDialog.dismiss();
            }
        });
        try {
            updateDialog.show();
        } catch (Exception e) {
            JlglLog.logErrorWithThrowable(TAG, "error while show updateDialog.", e);
        }
    }

    /**
     * Asks only when non-Wi-Fi downloads are not yet allowed and the network is mobile. The answer
     * is kept in a static flag for the rest of the process. In every other case the download
     * starts at once, even when the fragment is not added.
     */
    private void checkNetwork(final String url) {
        if (!MyApplication.ApkResNoneWifiDownloadEnable && isAdded()) {
            // A mobile network needs the user's consent before downloading without Wi-Fi
            if (NetworkUtil.getNetworkType(getActivity()) == NetworkUtil.NETWORK_MOBILE) {
                networkDlg = DownloadNetworkDialog.getInstance(getChildFragmentManager());
                networkDlg.showDialog(getChildFragmentManager());
                networkDlg.setButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.confirm:
                                // The choice is kept in a static flag, so after a confirm later
                                // upgrades in this process skip the prompt, while after a cancel
                                // the prompt appears again next time.
                                MyApplication.ApkResNoneWifiDownloadEnable = true;
                                doAppUpGrade(url);
                                if (networkDlg != null && networkDlg.isAdded()) {
                                    networkDlg.dismissAllowingStateLoss();
                                }
                                break;
                            case R.id.cancel:
                                MyApplication.ApkResNoneWifiDownloadEnable = false;
                                if (networkDlg != null && networkDlg.isAdded()) {
                                    networkDlg.dismissAllowingStateLoss();
                                }
                                break;
                        }
                    }
                });
            } else {
                doAppUpGrade(url);
            }
        } else {
            doAppUpGrade(url);
        }
    }

    /**
     * Makes sure the APK directory exists, then asks DownloadService to fetch the URL into it. The
     * id is the MD5 of the URL, so repeated requests for one URL share an id, and download_type 2
     * is the value downloadInterface reacts to. A failure to start the service is passed to the
     * crash reporter rather than thrown.
     */
    private void doAppUpGrade(String url) {
        String filePath = StorageDirs.getApkDir(MyApplication.getContext()).getAbsolutePath();
        JlglLog.logInfo(TAG, "filePath = %s", filePath);

        File file = new File(filePath);
        FileUtils.checkAndCreateFile(file, true);

        JlglLog.logInfo(TAG, "downloadLrc lrcUrl = %s", url);

        Intent serviceIntent = new Intent(MyApplication.getContext(), DownloadService.class);
        serviceIntent.setAction(DownloadService.SERVICE_ACTION);
        serviceIntent.putExtra("type", 6);
        serviceIntent.putExtra("_id", StringUtils.md5(url));
        serviceIntent.putExtra("url", url);
        serviceIntent.putExtra("download_type", 2);
        serviceIntent.putExtra("path", filePath);
        try {
            MyApplication.getContext().startService(serviceIntent);
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    /**
     * Registers on the application context for the download service action, so download broadcasts
     * reach downloadInterface.
     */
    private void initDownloadReceiver() {
        mDownloadReceiver = new DownloadReceiver(downloadInterface);

        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadService.SERVICE_ACTION);
        MyApplication.getContext().registerReceiver(mDownloadReceiver, filter);
    }

    private void unregisterReceiver() {
        MyApplication.getContext().unregisterReceiver(mDownloadReceiver);
    }

    /**
     * Subscribes to login events through the fragment's subscriptions; errors on the stream are
     * only logged.
     */
    private void addEventObserver() {
        getSubscriptions().add(EventBus.getInstance()
                .toObservable(LoginEvent.class)
                .subscribe(new Action1<LoginEvent>() {
                    @Override
                    public void call(LoginEvent event) {
                        JlglLog.logInfo(TAG, "login received, LoginEvent = %s", event);
                        switch (event.type) {
                            // login succeeded
                            case 4097:
                                onLoginSucceed();
                                break;
                            // child data gained, then handled like a WeChat bind success
                            case 4103: {
                                onChildGained();
                            }
                            // WeChat bind succeeded
                            case 4117:
                                SystemMsgService.showMessage("绑定成功");
                                UserManager.getInstance().setWechatBound(true);
                                if (mShareDialogListener != null) {
                                    mShareDialogListener.disMissWeChatBindPop();
                                    // The ternary applies to the whole or-chain, so isFistChapter
                                    // is true only when course data exists, the course has no
                                    // interaction payment and wechatget is set.
                                    boolean isFistChapter = mCourseData == null ||
                                            mCourseData.hasInteractCoursePay() || !mCourseData.wechatget ? false : true;
                                    mShareDialogListener.showWetChatUnBindDescPop(false, isFistChapter);
                                }
                                break;
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        JlglLog.logWarnWithThrowable(TAG, "error", throwable);
                    }
                }));
    }

    /**
     * Resumes only a pending card tap; otherwise a login event does nothing here.
     */
    public void onLoginSucceed() {
        if (mCurClickId == R.id.course_container) {
            handleUnLoginAndNoBaby();
        }
    }

    /**
     * Follows the same rule as onLoginSucceed, for the event raised when child data is gained.
     */
    public void onChildGained() {
        if (mCurClickId == R.id.course_container) {
            handleUnLoginAndNoBaby();
        }
    }

    public void setShareDialogListener(ShareDialogListener mShareDialogListener) {
        this.mShareDialogListener = mShareDialogListener;
    }

    /**
     * Replaces the course without refreshing the view; setSub or updateDone has to run for the
     * card to show the change.
     */
    public void setCourseData(UnitDataTemplate.CourseData courseData) {
        this.mCourseData = courseData;
    }

    public PrepareInteractResView getPrepareInteractResView() {
        return mPrepareInteractResView;
    }

    /**
     * Reports this fragment's visibility to the interact view.
     */
    @Override
    public boolean isInteractCourseFragmentVisible() {
        return isVisible();
    }

    @Override
    public void exitCurrentSubCourse() {
        JlglLog.logInfo(TAG, "exitCurrentSubCourse-->");

        if (getParentFragment() != null) {
            Fragment fragment = getParentFragment().getParentFragment();
            if (fragment != null && fragment instanceof UnitFragment) {
                ((UnitFragment)fragment).exitUnit();
            }
        }
    }

    /**
     * Lets the interact view undo the disabling of the card that happens before a lesson launch.
     */
    @Override
    public void enableInnerContainer() {
        if (innerContainer != null) {
            innerContainer.setClickable(true);
        }
    }

    /**
     * Returns false when there is no course data.
     */
    @Override
    public boolean hasCoursePay() {
        if (mCourseData == null) {
            return false;
        }

        return mCourseData.hasInteractCoursePay();
    }

    /**
     * Clears the lock mask and marks weike as interactionavailable, but only when a status string
     * is already set; a null or empty status is left unchanged. The click listener is not changed
     * here.
     */
    public void updateUIAndDataSourceOnReceivedPayResult() {
        setAlpha(0);
        if (mCourseData != null) {
            if (mCourseData.weike != null) {
                if (!TextUtils.isEmpty(mCourseData.weike.status)) {
                    mCourseData.weike.status = "interactionavailable";
                }
            }
        }
    }
}
