/*
 * Shows the share dialog that appears when a course or unit is completed, and sends the chosen
 * share through ShareFacade. Callers get the fragment from findOrCreateFragment, fill it through
 * setData and the setters, then call show. onCreateView inflates the layout, logs analytics, binds
 * the views and calls the icon hook; onViewCreated applies the icon, background and texts; onStart
 * sizes the window through setWidthHeight. A click is routed by view id, checked against the
 * installed apps, reported and passed to doShare. doShare picks a unit share, a direct share or an
 * image download first, and subclasses adjust layout and text through the protected hooks.
 */
package com.alvetro.niuwa.module.course.main.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.DeviceUtil;
import com.alvetro.niuwa.common.util.xutils.util.ImageStateUtil;
import com.alvetro.niuwa.common.widget.RatioImageView;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.json.UnitDataTemplate;
import com.alvetro.niuwa.logic.share.ShareFacade;
import com.alvetro.niuwa.module.course.main.lisetners.ShareSuccessListener;
import com.alvetro.niuwa.module.share.ShareDialogFragment;
import com.alvetro.niuwa.services.SystemMsgService;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/*
 *
 * 课程完结页面 -- 分享弹窗
 * 注意事项：
 *  {@link AudioVideoShareFragment} 的横屏适配是在代码里进行处理的。
 * */
public class CourseCompleteShareFragment extends DialogFragment implements View.OnClickListener {
    public final static String TAG = CourseCompleteShareFragment.class.getSimpleName();

    public final static String FRAGMENT_TAG = CourseCompleteShareFragment.class.getCanonicalName();
    /**
     * Top icon drawable, applied in onViewCreated; change it with setTopIconRes before the view is
     * created.
     */
    public int topIconRes = R.drawable.popimg_daily_compele;

    /**
     * Registered with ShareFacade after the share call in the Weibo, direct, downloaded-image and
     * unit branches.
     */
    protected ShareSuccessListener mShareSuccessListener;

    private OnDismissListener mOnDismissListener;

    private View mRootView;

    protected RatioImageView mCourseCompleteIcon;

    private String mThumbUrl;
    private String mTitle;
    private String mAbstract;
    private String mPid;
    private int mType;
    private String mAge;
    private String mCat;
    /**
     * A null source is reported and shared as "lesson complete".
     */
    private String mSource;
    private String mUnitID;
    protected RelativeLayout mPengYouQuanContainer;
    protected RelativeLayout mWeiXinContainer;
    /**
     * Event name logged when a lesson share dialog opens; setEventName replaces it.
     */
    private String mEventName = "Lesson Report Share Dialog";

    public View mSingleSocialPengyouquan;
    public View mSingleSocialWeiBo;
    public View mSocialGroup;
    public TextView mTitleTxt;
    public TextView mSubTitle;
    private View mBottomContainer;
    private String mTtl;
    private String mSubTtl;

    /**
     * Width-to-height ratio handed to the RatioImageView in onCreateView.
     */
    public float mRatio;
    public TextView mWeiBoBtn;
    public int mBottomContainerBg;
    /**
     * When non-empty, a lesson share first downloads this image and shares the local file.
     */
    private String mImageUrl;
    private boolean mIsLastSubCourse;
    /**
     * Logged as "Unit ID" in the unit share analytics, while mUnitID is what goes to ShareFacade.
     */
    private int mUnitIndex;
    private UnitDataTemplate mUnitDataTemplete;
    /**
     * Holds the download subscription so onDestroy can cancel it.
     */
    private rx.subscriptions.CompositeSubscription mSubscriptions = new rx.subscriptions.CompositeSubscription();

    /**
     * Returns the fragment already registered under FRAGMENT_TAG, or a new unattached instance if
     * there is none.
     */
    public static CourseCompleteShareFragment findOrCreateFragment(FragmentManager fm) {
        CourseCompleteShareFragment f = (CourseCompleteShareFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (f == null) {
            f = new CourseCompleteShareFragment();
        }
        return f;
    }

    public void setTopIconRes(int topIconRes) {
        this.topIconRes = topIconRes;
    }

    /**
     * @param thumb     -- 分享缩略图 url
     * @param title     -- 分享标题
     * @param ttl       -- 分享描述
     * @param pid       -- 课程id
     * @param type      -- 课程type
     * @param age       -- 分享统计参数
     * @param cat       -- 分享统计参数
     * @param isLast    -- 是否是单元完结信息
     * @param unitIndex -- 单元序号
     * @param unitId    -- 单元id
     * @param template  -- 单元数据
     * @param bgRes     -- 底部背景
     * @param titleTtl  -- 上部标题
     * @param subTtl    -- 下部标语
     * @param ratio     -- 图标宽高比
     * @return this
     */
    public CourseCompleteShareFragment setData(String thumb, String title, String ttl, String pid, int type, String age, String cat, boolean isLast, int unitIndex, String unitId, UnitDataTemplate template, int bgRes, String titleTtl, String subTtl, float ratio) {
        // Only stores the values; they take effect when the view is created, so call this before
        // show.
        this.mThumbUrl = thumb;
        this.mTitle = title;
        this.mAbstract = ttl;
        this.mPid = pid;
        this.mType = type;
        this.mAge = age;
        this.mCat = cat;
        this.mIsLastSubCourse = isLast;
        this.mUnitIndex = unitIndex;
        this.mUnitID = unitId;
        this.mUnitDataTemplete = template;
        this.mBottomContainerBg = bgRes;
        this.mTtl = titleTtl;
        this.mSubTtl = subTtl;
        this.mRatio = ratio;
        return this;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        mOnDismissListener = listener;
    }

    /**
     * Adds the dialog under FRAGMENT_TAG with a commit that tolerates state loss, so it can still
     * be shown after the host has saved its state. A call while it is already added does nothing,
     * and a null manager is ignored.
     */
    public void show(FragmentManager fm) {
        if (fm == null) {
            return;
        }

        try {
            FragmentTransaction ft = fm.beginTransaction();
            if (!isAdded()) {
                ft.add(this, FRAGMENT_TAG);
                ft.commitAllowingStateLoss();
            }
        } catch (IllegalStateException ise) {
            // A failing transaction is logged instead of thrown, and the dialog simply does not
            // appear.
            JlglLog.logErrorWithThrowable(TAG, "ise", ise);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The style must be set before super.onCreateDialog, which builds the dialog from the
        // current theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.FullScreenDialog);

        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // The window animation is set on the attributes before the dialog is returned and shown.
        dialog.getWindow().getAttributes().windowAnimations = R.style.FullScreenExpandCollapseTransDialogStyle;
        return dialog;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 此处设置的是有交集的字段
        mCourseCompleteIcon.setImageResource(topIconRes);
        mBottomContainer.setBackgroundResource(mBottomContainerBg);
        if (mTitleTxt != null) {
            mTitleTxt.setText(this.mTtl);
        }
        // Values set here overwrite those from onCreateView, so the subtitle keeps the text chosen
        // there only when mSubTtl is empty.
        if (mSubTitle != null && !TextUtils.isEmpty(this.mSubTtl)) {
            mSubTitle.setText(this.mSubTtl);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The fragment removes itself when its dialog closes, then notifies the listener; the
        // isAdded check skips dismissing a fragment that is no longer attached.
        if (isAdded()) {
            dismissAllowingStateLoss();
        }

        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A cancel also removes the fragment; the listener is left to onDismiss.
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Sizing happens here because the dialog window exists by onStart; subclasses change it by
        // overriding setWidthHeight.
        setWidthHeight();
    }

    /*
     * dialog 显示的宽度
     * */
    protected void setWidthHeight() {
        // On a 1080px-wide screen the dialog is 1080 * 9 / 10 = 972px wide.
        int dialogWidth = DeviceUtil.getScreenWidth() * 9 / 10;
        Window window = getDialog().getWindow();
        window.setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Analytics are logged on every view creation, before inflation.
        reportLessonReportShareDialog();
        mRootView = inflater.inflate(R.layout.layout_course_complete_share, container, false);

        mRootView.findViewById(R.id.share_to_pengyouquan).setOnClickListener(this);

        mBottomContainer = mRootView.findViewById(R.id.bottom_container);
        mRootView.findViewById(R.id.share_to_wechat).setOnClickListener(this);
        mPengYouQuanContainer = (RelativeLayout) mRootView.findViewById(R.id.pengyouquan_container);
        mRootView.findViewById(R.id.share_to_weibo).setOnClickListener(this);
        mWeiXinContainer = (RelativeLayout) mRootView.findViewById(R.id.weixin_container);
        mCourseCompleteIcon = (RatioImageView) mRootView.findViewById(R.id.course_complete_icon);
        // 单分享方式的处理
        mSocialGroup = mRootView.findViewById(R.id.social_group);
        mSingleSocialPengyouquan = mRootView.findViewById(R.id.share_to_single_pengyouquan);
        mSingleSocialPengyouquan.setOnClickListener(this);
        // share_to_weibo is looked up again, so this field and the listener set above refer to the
        // same first-found view.
        mSingleSocialWeiBo = mRootView.findViewById(R.id.share_to_weibo);
        mWeiBoBtn = (TextView) mRootView.findViewById(R.id.weibo_btn);
        mSingleSocialWeiBo.setOnClickListener(this);

        mCourseCompleteIcon.setRatio(mRatio);

        // Runs after the ratio is set, so an override can adjust the icon height; the base version
        // does nothing.
        setRoundImageViewHeihtWidth();

        mTitleTxt = (TextView) mRootView.findViewById(R.id.title);
        mSubTitle = (TextView) mRootView.findViewById(R.id.subTitle);
        // A lesson share shows getShareText; a unit completion logs the unit event and shows a
        // fixed congratulation line instead.
        if (!mIsLastSubCourse) {
            mSubTitle.setText(getShareText());
        } else { // 单元完结
            Map<String, Object> properties = new HashMap<>();
            properties.put("Unit ID", mUnitIndex);
            AmplitudeTracker.getInstance().logEventWithProperties("Unit Share Dialog", properties);
            mSubTitle.setText("恭喜您学完了本单元！快去告诉大家！");
        }

        return mRootView;
    }

    protected void setRoundImageViewHeihtWidth() {

    }

    protected String getShareText() {
        return getResources().getString(R.string.share_dialog_title);
    }

    /**
     * Only lesson shares are logged here, under mEventName with the course id; unit completion
     * logs its own event in onCreateView.
     */
    protected void reportLessonReportShareDialog() {
        if (!mIsLastSubCourse) {
            Map<String, Object> properties = new HashMap<>();
            properties.put("ID", mPid);
            AmplitudeTracker.getInstance().logEventWithProperties(mEventName, properties);
        }
    }

    @Override
    public void onClick(View v) {
        // Each share path first checks that the target app is installed; if it is not, a message
        // is shown and the dialog stays open.
        switch (v.getId()) {
            // 朋友圈直接分享
            case R.id.share_to_single_pengyouquan:
            case R.id.share_to_pengyouquan:
                if (!com.alvetro.niuwa.common.util.AppInstallChecker.getInstance().isWeChatInstalled()) {
                    SystemMsgService.showMessageResId(R.string.share_error_for_wechat_not_install);
                    return;
                }
                // The reported source is "Unit Complete" for a unit share, otherwise mSource or
                // "lesson complete". The moments buttons report mType, while the WeChat button
                // reports 0.
                String src = mSource == null ? "lesson complete" : mSource;
                ShareDialogFragment.clickReportToAmp(mType, v.getId(), mIsLastSubCourse ? "Unit Complete" : src, mPid);
                doShare(v);
                break;
            case R.id.share_to_wechat:
                if (!com.alvetro.niuwa.common.util.AppInstallChecker.getInstance().isWeChatInstalled()) {
                    SystemMsgService.showMessageResId(R.string.share_error_for_wechat_not_install);
                    return;
                }
                String source = mSource == null ? "lesson complete" : mSource;
                ShareDialogFragment.clickReportToAmp(0, v.getId(), mIsLastSubCourse ? "Unit Complete" : source, mPid);
                doShare(v);
                break;
            case R.id.share_to_qzone:
                if (!com.alvetro.niuwa.common.util.AppInstallChecker.getInstance().isQQInstalled()) {
                    SystemMsgService.showMessageResId(R.string.share_error_for_qq_not_installed);
                    return;
                }
                ShareFacade.share(v.getId(), mTitle, mAbstract, mThumbUrl, mPid, mType, mCat, mAge, getActivity(), null, null, mSource == null ? "lesson complete" : mSource);
                doDismiss();
                break;
            case R.id.share_to_weibo:
                if (!com.alvetro.niuwa.common.util.AppInstallChecker.getInstance().isWeiboInstalled()) {
                    SystemMsgService.showMessageResId(R.string.share_error_for_weibo_not_install);
                    return;
                }

                // The hook runs before ShareFacade.share. This path always shares the lesson
                // fields and never reaches the unit or download branches of doShare.
                onClickShareWeiBo();
                ShareFacade.share(v.getId(), mTitle, mAbstract, mThumbUrl, mPid, mType, mCat, mAge, getActivity(), null, null, mSource == null ? "lesson complete" : mSource);
                ShareFacade.setShareSuccessListener(mShareSuccessListener);
                doDismiss();
                break;
        }
    }

    /**
     * Skips dismissing once the fragment is detached.
     */
    private void doDismiss() {
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }

    private void doShare(View v) {
        // Type 12 shares with the unit id and the getShareUrl link.
        if (mType == 12) {
            String s = mSource == null ? "lesson complete" : mSource;
            ShareFacade.share(v.getId(), mTitle, mAbstract, mThumbUrl, mPid, mType, mCat, mAge, getActivity(), mThumbUrl, getShareUrl(), s, mUnitID);
        } else if (!mIsLastSubCourse) {
            String s = mSource == null ? "lesson complete" : mSource;
            // With an image URL the share waits for the download and happens in downloadShare.
            if (!TextUtils.isEmpty(mImageUrl)) {
                downloadShare(v, s);
            } else {
                ShareFacade.share(v.getId(), mTitle, mAbstract, mThumbUrl, mPid, mType, mCat, mAge, getActivity(), mThumbUrl, getShareUrl(), s, null);
                ShareFacade.setShareSuccessListener(mShareSuccessListener);
                doDismiss();
            }
        } else {
            // Unit shares need mUnitDataTemplete and its data from setData. The icon gets the
            // "completed" suffix, and the share goes out as type 9 with source "unit complete".
            String uniticon = ImageStateUtil.appendSuffix(this.mUnitDataTemplete.data.icon, "completed");
            String shareTitle = "我和" + UserManager.getInstance().getBabyNickname() + "在「咕咚乐园」完成了「" + this.mUnitDataTemplete.data.title + "」单元";
            ShareFacade.share(v.getId(), shareTitle, "赶快和宝贝一起来学吧", uniticon, mPid, 9, mCat, mAge, getActivity(), null, null, "unit complete", mUnitID);
            ShareFacade.setShareSuccessListener(mShareSuccessListener);
            doDismiss();
        }
    }

    // 先异步下载分享图片，再以本地文件进行分享
    private void downloadShare(final View v, final String source) {
        // The download and its blocking wait both run on the io scheduler; the result is delivered
        // on the main thread.
        mSubscriptions.add(Observable.just(mImageUrl).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).map(new Func1<String, File>() {
            @Override
            public File call(String s) {
                // Integer.MIN_VALUE for both sizes is Glide's original-size value, so the source
                // file is fetched as is; get() blocks until the file is available.
                com.bumptech.glide.request.FutureTarget<File> fileFutureTarget = Glide.with(CourseCompleteShareFragment.this).load(mImageUrl)
                        .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE);
                try {
                    return fileFutureTarget.get();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
                // An interrupted or failed download yields null.
                return null;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<File>() {
            @Override
            public void call(File file) {
                // On null nothing is shared and the dialog stays open.
                if (file != null) {
                    // The local file path is passed to ShareFacade alongside the remote thumbnail.
                    ShareFacade.share(v.getId(), mTitle, mAbstract, mThumbUrl, mPid, mType, mCat, mAge, getActivity(), mThumbUrl, getShareUrl(), source, null, file.getAbsolutePath(), null);
                    ShareFacade.setShareSuccessListener(mShareSuccessListener);
                    doDismiss();
                }
            }
        }));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a pending download so its result is not delivered after the fragment is
        // destroyed.
        mSubscriptions.unsubscribe();
    }

    /**
     * The base dialog shares no link; subclasses may return one.
     */
    protected String getShareUrl() {
        return null;
    }

    /**
     * Empty hook called on a Weibo click before sharing.
     */
    protected void onClickShareWeiBo() {

    }

    public void setShareSuccessListener(ShareSuccessListener shareSuccessListener) {
        mShareSuccessListener = shareSuccessListener;
    }

    public void setSource(String source) {
        mSource = source;
    }

    public void setEventName(String eventName) {
        mEventName = eventName;
    }

    public void setImageUrl(String url) {
        mImageUrl = url;
    }

    /**
     * Called from onDismiss, which also runs after a cancel.
     */
    public interface OnDismissListener {
        void onDismiss();
    }
}
